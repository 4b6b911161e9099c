/*
 * Runs a 60-second countdown on a verification-code TextView. showTime disables and greys the
 * view, then posts a Runnable that shows the remaining seconds and posts itself again every
 * second. When count reaches 0, the view is enabled again, turned green with the underlined
 * tips_register text, and count goes back to 60. reset sets count to 0 so that the next tick ends
 * the countdown.
 */
package com.dralelia.positionshoe.util;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.dralelia.shoe.R;

public class IdentifHelper {
	/**
	 * Counter shared between ticks; it counts down from 60 and is set back to 60 once a countdown
	 * ends.
	 */
	private int count = 60;
	TextView tvIdent;
	Context context;

	public IdentifHelper(TextView tvIdent, int stringID, Context context) {
		this.tvIdent = tvIdent;
		this.context = context;

		settvIdentTv(stringID);
	}

	void settvIdentStyle(boolean canClick) {

		if (canClick) {
			tvIdent.setBackgroundResource(R.drawable.corners_tv_normal_register);
			tvIdent.setTextColor(context.getResources().getColor(
					R.color.bar_green));
			tvIdent.setEnabled(true);
			settvIdentTv(R.string.tips_register);
		} else {
			tvIdent.setEnabled(false);
			tvIdent.setTextColor(context.getResources().getColor(
					R.color.text_color_95));
			// E.g. with count 60 the text is "60" followed by the second_register string.
			tvIdent.setText(count
					+ context.getString(R.string.second_register));
			tvIdent.setBackgroundResource(R.drawable.corners_tv_register);
		}
	}

	void settvIdentTv(int resouceId) {

		tvIdent.setText(Html.fromHtml("<u>"
				+ context.getString(resouceId) + "</u>"));
	}

	/**
	 * 设置发送验证码时间
	 * */
	public void showTime() {

		settvIdentStyle(false);

		tvIdent.post(new Runnable() {
			@Override
			public void run() {
				// The first tick runs at once and shows 60, so the last number shown is 1 and the
				// view is enabled again about 60 s after showTime.
				if (count == 0) {
					settvIdentStyle(true);
					count = 60;
				} else {
					tvIdent.setText(count
							+ context.getString(R.string.second_register));
					count--;
					tvIdent.postDelayed(this, 1000);
				}
			}

		});
	}

	/**
	 * The pending tick sees 0 and restores the clickable style within a second.
	 */
	public void reset() {
		count = 0;
	}
}
