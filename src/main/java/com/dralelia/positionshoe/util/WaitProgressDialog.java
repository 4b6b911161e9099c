/*
 * Wraps one indeterminate ProgressDialog built with the shared please-wait text and drawable.
 * showDialog and cancelDialog act on that same dialog, so one instance can be shown again after it
 * has been cancelled.
 */
package com.dralelia.positionshoe.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.dralelia.shoe.R;

public class WaitProgressDialog {

	ProgressDialog progressDialog;
	public static String WAIT_QUERY_PHONE;
	public static String WAIT_LOCATION_RESULT;
	static String TAG=WaitProgressDialog.class.getSimpleName();
	static Context mContext;
	
	/**
	 * 构造器,初始化dialog
	 * @param context
	 */
	public WaitProgressDialog(Context context){
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setMessage(context.getString(R.string.please_wait_http));
		this.progressDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_black));
		this.progressDialog.setIndeterminate(true);
	}
	
	/**
	 * 弹窗
	 */
	public void showDialog(){
		this.progressDialog.show();
	}
	
	/**
	 * 隐藏
	 */
	public void cancelDialog(){
		// Uses cancel rather than dismiss, so any cancel listener on the dialog is notified as
		// well.
		this.progressDialog.cancel();
	}
}
