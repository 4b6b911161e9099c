/*
 * Shows the system-message tab layout. Every key press goes to ExitHelper.exit, and its result
 * decides whether the key is consumed.
 */
package com.dralelia.positionshoe.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dralelia.positionshoe.util.ExitHelper;
import com.dralelia.shoe.R;

/**
 * 消息页的系统消息标签
 */
public class SystemMessageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return ExitHelper.exit(this, keyCode);
	}
}
