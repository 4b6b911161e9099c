/*
 * Turns a base month plus month and year jumps into a 42-cell grid for an adapter view. The
 * constructor resolves the shown month, fills dayNumber and finds today's cell; getView then
 * colours each cell from those positions and traceList. Callers join getShowYear, getShowMonth and
 * getDateByClickItem into a date, and use the start and end positions to tell whether a tapped
 * cell belongs to the shown month.
 */
package com.dralelia.positionshoe.bean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 月历表格的适配器：6行7列（周日开头），前后补上月和下月的日子；
 * 有轨迹的日子用 calendar_green 标出，今天用粗体
 */
public class CalendarView extends BaseAdapter {

	private static final int CELLS = 42;
	private Context context;
	private Resources res;
	private int showYear;                 		//显示的年
	private int showMonth;                		//显示的月 1-12
	private int startPosition;            		//本月1号的位置
	private int endPosition;              		//本月最后一天的位置
	private int todayPosition = -1;       		//今天的位置，不在本页为-1
	private int[] dayNumber = new int[CELLS];
	private ArrayList<HistoryTraceInfo> traceList;

	/**
	 * jumpMonth、jumpYear 是相对 year_c 年 month_c 月要翻过的月数和年数；day_c 是今天（0 表示不标出）
	 */
	public CalendarView(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c,
			int day_c, ArrayList<HistoryTraceInfo> traceList) {
		this.context = context;
		this.res = rs;
		this.traceList = traceList;
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() zeroes the time fields, and Calendar rolls overflowing months: month_c 12 with
		// jumpMonth 1 gives month index 12, which becomes January of the next year.
		c.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		showYear = c.get(Calendar.YEAR);
		showMonth = c.get(Calendar.MONTH) + 1;
		// Gives 0 for Sunday through 6 for Saturday, which is the column of day 1.
		startPosition = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Example: a 30-day month starting on Wednesday gives start 3 and end 32. Even the widest
		// case, 6 + 31 - 1 = 36, stays below 42.
		endPosition = startPosition + c.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
		c.add(Calendar.MONTH, -1);
		int lastMonthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < CELLS; i++) {
			if (i < startPosition) {
				// Counts up to the previous month's last day: a 31-day month and startPosition 3
				// give 29, 30, 31.
				dayNumber[i] = lastMonthDays - startPosition + 1 + i;
			} else if (i <= endPosition) {
				dayNumber[i] = i - startPosition + 1;
			} else {
				// With endPosition 32, cell 33 holds 1.
				dayNumber[i] = i - endPosition;
			}
		}
		// Today is marked only when the shown month is the base month and day_c is positive.
		if (showYear == year_c && showMonth == month_c && day_c > 0) {
			todayPosition = startPosition + day_c - 1;
		}
	}

	@Override
	public int getCount() {
		return CELLS;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tvtext);
		tv.setText(String.valueOf(dayNumber[position]));
		if (position < startPosition || position > endPosition) {
			tv.setTextColor(res.getColor(R.color.calendar_other_month));
		} else if (hasTrace(dayNumber[position])) {
			tv.setTextColor(res.getColor(R.color.calendar_green));
		} else {
			tv.setTextColor(res.getColor(R.color.calendar_current_month));
		}
		// Set on every call because a recycled convertView may still be bold.
		tv.setTypeface(position == todayPosition ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		return convertView;
	}

	/** 轨迹日期的格式为 yyyy-M-d */
	private boolean hasTrace(int day) {
		// No zero padding, so day 5 of month 3 gives year-3-5, the form the traces store. Each
		// cell scans the whole list.
		String date = showYear + "-" + showMonth + "-" + day;
		for (HistoryTraceInfo info : traceList) {
			if (date.equals(info.getDate())) {
				return true;
			}
		}
		return false;
	}

	public int getStartPositon() {
		return startPosition;
	}

	public int getEndPosition() {
		return endPosition;
	}

	/** 点击位置的日子，两位数字，如 "05" */
	public String getDateByClickItem(int position) {
		// Cells outside startPosition to endPosition hold a day from a neighbouring month, so
		// check the position before joining the day with getShowMonth.
		return twoDigits(dayNumber[position]);
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	/** 显示的月，两位数字，如 "03"，与日子拼成 yyyy-MM-dd */
	public String getShowMonth() {
		return twoDigits(showMonth);
	}

	private String twoDigits(int n) {
		return (n < 10 ? "0" : "") + n;
	}
}
