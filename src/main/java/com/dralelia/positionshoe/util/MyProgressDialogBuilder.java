/*
 * Builder whose dialog shows an indeterminate ProgressBar. The constructor sets it as the view, so
 * a later setView replaces it.
 */
package com.dralelia.positionshoe.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 提交时显示的进度对话框；默认显示一个转圈的进度条，setView可换成调用者自己的进度条
 */
public class MyProgressDialogBuilder extends AlertDialog.Builder {

	public MyProgressDialogBuilder(Context context) {
		super(context);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		setView(progressBar);
	}
}
