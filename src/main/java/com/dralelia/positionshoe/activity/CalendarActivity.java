/*
 * Shows a month calendar on a ViewPager of 1200 pages that opens on page 120 with today's month,
 * so 120 months lie before it and 1079 after. Swiping or the previous and next buttons call
 * updateDateInfos. That call shifts the stored year and month by the page difference and writes a
 * zero-padded year-month to the header.
 */
package com.dralelia.positionshoe.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dralelia.shoe.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager mPager;
	MyAdapter mAdapter;

	private TextView mTv_date;
	private int mCurYear, mCurMonth, mCurDay;
	private String mCurDate;
	/**
	 * Page of the month held in mCurYear and mCurMonth; updateDateInfos measures jumps from it.
	 */
	private int mPosition = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calendar);
		mTv_date = (TextView) findViewById(R.id.btn_date);
		findViewById(R.id.btn_previous).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		getDateOfToday();
		mAdapter = new MyAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(mPosition);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateDateInfos(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	private void updateDateInfos(int position) {
		int jumpMonth = position - mPosition;
		int mCurYear = this.mCurYear;
		int stepYear = 0;
		int stepMonth = this.mCurMonth + jumpMonth;
		// Examples: month 12 plus 1 gives 13, so year +1 and month 1; month 12 plus 12 gives 24, a
		// multiple of 12, so year +1 and month 12; month 1 minus 1 gives 0, which takes the else
		// branch to year -1 and month 12.
		if (stepMonth > 0) {
			if (stepMonth % 12 == 0) {
				stepYear = this.mCurYear + stepMonth / 12 - 1;
				stepMonth = 12;
			} else {
				stepYear = this.mCurYear + stepMonth / 12;
				stepMonth = stepMonth % 12;
			}
		} else {
			// Java division and remainder round toward zero, so a step month of -11 gives year -1
			// and month 1, and -12 gives year -2 and month 12.
			stepYear = this.mCurYear - 1 + stepMonth / 12;
			stepMonth = stepMonth % 12 + 12;
		}
		this.mCurYear = stepYear;
		this.mCurMonth = stepMonth;
		this.mPosition = position;
		updateDate(this.mCurYear + "-" + this.mCurMonth);
	}

	/**
	 * 功能：更新日期显示
	 */
	public void updateDate(String date) {

		StringBuffer sb = new StringBuffer();
		Log.e("yexiaoli", "calendarcudate=" + date);
		String year = date.split("-")[0];
		String month = date.split("-")[1];
		StringBuffer cudate;
		// Pads a one-digit month, so month 3 shows as 03.
		if (month.length() == 1) {
			cudate = sb.append(year).append("-").append("0").append(month);
		} else {
			cudate = sb.append(year).append("-").append(month);
		}
		Log.e("yexiaoli", "calendarcudate=" + cudate);

		mTv_date.setText(cudate);

	}

	/**
	 * 功能：获取当前系统时间，并赋值给mTv_date控件 参数：无参
	 */

	private void getDateOfToday() {
		Date date = new Date();
		// Unpadded pattern so the split parts parse straight to ints; the header adds its own zero
		// below.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		mCurDate = sdf.format(date);
		String[] ymd = mCurDate.split("-");
		mCurYear = Integer.parseInt(ymd[0]);
		mCurMonth = Integer.parseInt(ymd[1]);
		mCurDay = Integer.parseInt(ymd[2]);
		if (mCurMonth < 10) {
			mTv_date.setText("" + mCurYear + "-" + "0" + this.mCurMonth);
		} else {
			mTv_date.setText("" + mCurYear + "-" + mCurMonth);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_previous: {
			// mPosition moves first, so the onPageSelected that setCurrentItem triggers sees a
			// jump of 0 and leaves the date unchanged.
			updateDateInfos(mPosition - 1);
			mPager.setCurrentItem(mPosition, true);
			break;
		}
		case R.id.btn_next: {
			updateDateInfos(mPosition + 1);
			mPager.setCurrentItem(mPosition, true);
			break;
		}
		}
	}

	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// 1200 pages, with the start page 120 leaving room for months on both sides.
			return 10 * 120;
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment for each page index; it receives only the index, not the year or
			// month.
			return new CalendarFragment(position);
		}

	}

}
