/*
 * Counts, in static fields shared by every activity that extends this class, how many are started
 * and how many are paused, and uses those counts to decide when to show the draw-password screen.
 * Per-instance flags let each instance count at most once. onStop waits 3 seconds and then calls
 * dealwith. That call either sets needPassword when the app process is in the background, or opens
 * DrawPasswordActivity at once when no instance is started. A later onStart or onRestart uses up
 * needPassword through isneedDrawPSW, and while a listed special page is showing its flag blocks
 * both checks.
 */
package com.dralelia.positionshoe.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.util.DrawPSWSharedPreferenceManager;
import com.dralelia.positionshoe.util.ValueHelper;

import java.util.List;

public class BaseActivity extends Activity {
	/**
	 * Number of instances between a counted start and stop, shared by all subclasses.
	 */
	private static int count = 0;
	/**
	 * Number of instances paused and not yet started or stopped again; dealwith acts only when
	 * this is zero.
	 */
	private static int pausecount = 0;
	private static boolean needPassword = false;
	private static final String[] SPECIAL_PAGES={
			"com.dralelia.positionshoe.activity.LoginActivity",
			"com.dralelia.positionshoe.activity.DrawPasswordActivity",
			"com.dralelia.positionshoe.activity.PersonalCenterActivity",
			"com.dralelia.positionshoe.activity.MessageActivity",
			"com.dralelia.positionshoe.activity.StepCounterActivity"};
	/**
	 * Only two slots, so only the first two entries of SPECIAL_PAGES can raise a flag; the later
	 * ones are still matched by isSpecial() and skip the delayed check in onStop.
	 */
	private static boolean[] SPECIAL_FLAGS = new boolean[2];
	private PositionShoeApplication mAp;

	DrawPSWSharedPreferenceManager spManager = new DrawPSWSharedPreferenceManager();
	/**
	 * Per-instance guards: onCreate and onStart both call addCount, and bstart keeps that pair
	 * from counting the instance twice; bpause does the same for pauses.
	 */
	private boolean bstart = false;
	private boolean bpause = false;
	
	Handler mHandler = new Handler();
	
	public static boolean isNeedPassword() {
		return needPassword;
	}

	public static void setNeedPassword(boolean needPassword) {
		BaseActivity.needPassword = needPassword;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spManager.creatSharedPreferences(this);
		mAp = (PositionShoeApplication) this.getApplication();
		mAp.addActivity(this);
		addCount();
		
	}

	protected void onStart() {
		addCount();
		this.isneedDrawPSW();
		super.onStart();
	}
	
	protected void onPause() {
		addPauseCount();
		super.onPause();
	}

	protected void onRestart() {
		addCount();
		this.isneedDrawPSW();
		super.onRestart();
	}

	protected void onStop() {
		reduceCount();
		ValueHelper.printLog("isSpecialPageON:"+isSpecialPageON());
		if(!isSpecial()&&!isSpecialPageON()){
			// Runs 3000 ms later; moving from A to B, B's onCreate makes count 2 and A's stop
			// brings it to 1 and clears pausecount, so dealwith then does nothing.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dealwith();
				}
			}, 3000);
		}
		super.onStop();
	
	}
	
	synchronized void dealwith(){
		// Screen-off example: the only started activity pauses (pausecount 1) and stops (count 0,
		// pausecount 0); after the delay, a background importance sets needPassword, otherwise
		// count 0 opens the password screen directly.
		if(pausecount==0){
			if(isAppInBackground()){
				needPassword=true;
				ValueHelper.printLog(getLocalClassName() + ":进入后台");
			}else{
				if(count==0){
					ValueHelper.printLog(getLocalClassName() + ":锁屏");
					startDrawPSW();
					needPassword = false;
				}
			}
		}
	}
	void startDrawPSW(){
		startActivity(new Intent(this, DrawPasswordActivity.class));
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAp.removeActivity(this);
	}

	DrawPSWSharedPreferenceManager getSharedPreferenceManager() {
		return spManager;
	}

	synchronized void isneedDrawPSW() {
		// needPassword is cleared after launching, so one background spell opens the screen once.
		if (!isSpecialPageON()&& needPassword&& spManager.isUserOpenDrawPsw()) {
			startDrawPSW();
			needPassword = false;
		}
	}
	
	// True when this app's process is found with an importance below foreground
	public boolean isAppInBackground() {  
		boolean isInBackground = false;
        ActivityManager activityManager =(ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
        String packageName = getApplicationContext().getPackageName();  
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
        if (appProcesses == null)  
            return false;  
        for (RunningAppProcessInfo appProcess : appProcesses) {  
            if (appProcess.processName.equals(packageName)  
                    && appProcess.importance > RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
            	isInBackground = true;  
                break;  
            }  
        }  
        return isInBackground;  
    } 

	void addCount() {
		if(!bstart){
			bstart = true;
			count++;
			isSpecial(true);
		}
		// Any start also clears this instance's pause mark, so a restarted activity no longer
		// counts as paused.
		reducePauseCount();
	}

	void reduceCount() {
		if(bstart){
			bstart = false;
			count--;
			isSpecial(false);
		}
		reducePauseCount();
	}
	
	void addPauseCount() {
		if(!bpause){
			bpause = true;
			pausecount++;
		}
	}

	void reducePauseCount() {
		if(bpause){
			bpause = false;
			pausecount--;
		}
	}
	
	boolean isSpecialPageON(){
		boolean flag = false;
		for(boolean b : SPECIAL_FLAGS){
			if(b)
				flag = true;
		}
		return flag;
	}
	
	boolean isSpecial(){
		boolean flag = false;
		for(int i=0;i<SPECIAL_PAGES.length;i++){
			if(getLocalClassName().equals(SPECIAL_PAGES[i])){
				flag = true;
			}
		}
		return flag;
	}
	
	boolean isSpecial(boolean switchON){
		boolean flag = false;
		for(int i=0;i<SPECIAL_PAGES.length;i++){
			if(getLocalClassName().equals(SPECIAL_PAGES[i])){
				// Keeps matches at index 2 or above from writing past the two-slot array.
				if(i<SPECIAL_FLAGS.length)
					SPECIAL_FLAGS[i] = switchON;
				flag = true;
			}
		}
		return flag;
	}
	
	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	void specialPageFinsh(){
		// Clears the slot of the first listed page before finishing, without waiting for onStop.
		SPECIAL_FLAGS[0]=false;
		this.finish();
	}
}
