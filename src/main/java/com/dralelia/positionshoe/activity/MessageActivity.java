/*
 * Shows a two-tab message screen whose tabs host LocationMessageActivity and SystemMessageActivity
 * as embedded activities, each labeled by a TextView from tab_text. Every key press goes to
 * ExitHelper, which decides whether it is consumed.
 */
package com.dralelia.positionshoe.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TabHost;
import android.widget.TextView;

import com.dralelia.positionshoe.util.ExitHelper;
import com.dralelia.shoe.R;

/**
 * 消息框
 * 
 */
public class MessageActivity extends TabActivity {
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initTabHost();
	}

	/**
	 * 初始化TabHost
	 */
	private void initTabHost() {
		mTabHost = getTabHost();// 得到这个Activity的TabHost
		// Removes any existing tabs first, so calling this again does not add duplicates.
		mTabHost.clearAllTabs();
		// 为每一个Tab按钮设置文字和内容
		mTabHost.addTab(mTabHost
				.newTabSpec("Title1")
				.setContent(new Intent(this, LocationMessageActivity.class))
				.setIndicator(getCustomView(0)));
		mTabHost.addTab(mTabHost
				.newTabSpec("Title2")
				.setContent(new Intent(this, SystemMessageActivity.class))
				.setIndicator(getCustomView(1)));
	}

	/**
	 * 得到自定义的View
	 * 
	 * @param index
	 *            下标
	 * @return View
	 */
	private TextView getCustomView(int index) {
		TextView tv_view = (TextView) getLayoutInflater().inflate(
				R.layout.tab_text, null);
		// Indexes other than 0 and 1 keep whatever text the tab_text layout sets.
		switch (index) {
		case 0:
			tv_view.setText("位置消息");
			break;
		case 1:
			tv_view.setText("系统消息");
			break;
		}
		return tv_view;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.messahe, menu);
		return true;
	}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event){
			
			// Every key is handed to ExitHelper, and its result is returned directly, so no key
			// reaches super.onKeyDown.
			return ExitHelper.exit(MessageActivity.this, keyCode);
		}
}
