/*
 * Shows the guide drawables in a ViewPager, one full-size image per page, and moves on to
 * LoginActivity when the last page is tapped. GuideAdapter builds each page on demand and hooks
 * only the last image to onClick. onClick starts the login screen and finishes this one, so back
 * does not return to the guide.
 */
package com.dralelia.positionshoe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralelia.shoe.R;

/**
 * 首次启动的引导页，最后一页点击进入登录
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private int[] guides = { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03, R.drawable.guide04 };
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new GuideAdapter());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return guides.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(GuideActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(guides[position]);
			// With four images, only position 3 gets the listener; earlier pages ignore taps.
			if (position == guides.length - 1) {
				iv.setOnClickListener(GuideActivity.this);
			}
			// The page must be added before it is returned; destroyItem removes it again when the
			// pager drops it.
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
