/*
 * Shows a month-by-month step calendar in a ViewPager of 1200 pages, where page 120 is the month
 * current at start-up and each page is a StepCalendarFragment for one month offset. The header
 * label is first filled from today's date and then kept in step with the visible page. Swipes
 * arrive through onPageSelected and the previous/next buttons through onClick. Both feed
 * updateDateInfos, which moves mCurYear and mCurMonth by the difference between the new page and
 * the last one.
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

public class StepCalendarActivity extends FragmentActivity implements View.OnClickListener {
	private TextView mTv_date;

	MyAdapter mAdapter;

	private ViewPager mPager;
	/**
	 * Index of the last page shown, which is the base for each month jump; it starts at 120, the
	 * page that maps to the current month.
	 */
	private int mPosition = 120;
	private int mCurYear, mCurMonth, mCurDay;
	private String mCurDate;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calendar);
		// Must be looked up before getDateOfToday runs, because that method writes to this label.
		mTv_date=(TextView) findViewById(R.id.btn_date);
		findViewById(R.id.btn_previous).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		getDateOfToday();
		mAdapter = new MyAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(mPosition);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				updateDateInfos(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// With the start page at 120, this allows 120 months before the start month and 1079
			// after it.
			return 1200;
		}

		@Override
		public Fragment getItem(int position) {
			return new StepCalendarFragment(position);
		}
	}
	
	private void updateDateInfos(int position){
		int jumpMonth = 0;
		int year_c = 0;
		int month_c = 0;
		// The jump is relative, so mCurYear and mCurMonth move from where they were rather than
		// being recomputed from today. Example: month 12 with jump +1 gives 13, which is not a
		// multiple of 12, so the year goes up by one and the month becomes 1. Month 3 with jump -3
		// gives 0, so the year becomes year - 1 + 0 and the month 12 + 0 = 12.
		jumpMonth = position - mPosition;
		year_c = mCurYear;
		month_c = mCurMonth + jumpMonth;
		if (month_c > 0) {
			if(month_c%12 == 0){
				year_c = mCurYear + month_c/12 - 1;
				month_c = 12;
			} else {
				year_c = mCurYear + month_c/12;
				month_c = month_c%12;
			}
		} else {
			year_c = mCurYear - 1 + month_c/12;
			month_c = 12 + month_c%12;
			if ((month_c % 12) == 0) {
			}
		}
		
		mCurYear = year_c;
		mCurMonth = month_c;
		mPosition = position;
		updateDate(mCurYear + "-" + mCurMonth);
	}
	
	public void updateDate(String date){
		StringBuffer sb = new StringBuffer();
		Log.e("yexiaoli", "calendarcudate="+date);
		String year=date.split("-")[0];
		String month=date.split("-")[1];
		// Pads a one-digit month, so month 3 is shown as 03.
		if(month.length()==1){
		sb=sb.append(year).append("-").append("0").append(month);
		}else{
		sb=sb.append(year).append("-").append(month);
		}
		mTv_date.setText(sb);
	}
	
	private void getDateOfToday() {
		Date date = new Date();
		// The pattern has no padding, so each part of the split parses as a plain int.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		mCurDate = sdf.format(date);
		String[] ymd = mCurDate.split("-");
		mCurYear = Integer.parseInt(ymd[0]);
		mCurMonth = Integer.parseInt(ymd[1]);
		mCurDay = Integer.parseInt(ymd[2]);
		if(mCurMonth<10){
		mTv_date.setText(mCurYear + "-0" + mCurMonth);
		}else{
		mTv_date.setText(mCurYear + "-" + mCurMonth);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_previous:
			// updateDateInfos has already moved mPosition, so the onPageSelected fired by
			// setCurrentItem sees a jump of zero and leaves the date as set here.
			updateDateInfos(mPosition - 1);
			mPager.setCurrentItem(mPosition, true);
			break;
		case R.id.btn_next:
			updateDateInfos(mPosition + 1);
			mPager.setCurrentItem(mPosition, true);
			break;
		default:
			break;
		}
	}
}
