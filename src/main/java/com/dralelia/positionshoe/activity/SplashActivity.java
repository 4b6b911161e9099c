/*
 * Shows a splash image with an alpha animation. When the animation ends, it opens the guide screen
 * on the very first launch and the login screen on later ones, then finishes itself. It also
 * forwards its resume and pause events to JPush.
 */
package com.dralelia.positionshoe.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.dralelia.shoe.R;

public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		ImageView mImg = (ImageView) findViewById(R.id.imageView1);
		
		Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		mImg.setAnimation(alphaAnimation);
		
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Log.e("splashActivity","******onAnimationStart*******");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.e("splashActivity","******onAnimationRepeat*******");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.e("splashActivity","******onAnimationEnd*******");
				Intent intent = new Intent();
				// The "hasOpened" flag in the private "hasOpen" preferences is written as true
				// before the guide starts, so every later launch goes to login. commit writes it
				// synchronously.
				SharedPreferences sps = getSharedPreferences("hasOpen", MODE_PRIVATE);
				boolean hasOpened = sps.getBoolean("hasOpened", false);
				if(!hasOpened){
					intent.setClass(SplashActivity.this, GuideActivity.class);
					SharedPreferences.Editor editor = sps.edit();
					editor.putBoolean("hasOpened", true);
					editor.commit();
				}else{
					intent.setClass(SplashActivity.this, LoginActivity.class);
				}
				
				startActivity(intent);
				// Finished so that pressing back from the next screen does not return to the
				// splash.
				SplashActivity.this.finish();
			}
			
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush needs these lifecycle calls from each activity to track the app's foreground
		// state.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
