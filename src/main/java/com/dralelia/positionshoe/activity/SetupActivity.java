/*
 * Settings screen for a signed-in user. It shows the baby's avatar and nickname from the
 * application's UserInfo, a switch for the drawn-password lock and an update check, and links to
 * the profile, password, feedback and about screens. The switch state is read from the
 * shared-preference manager in onCreate and again in onStart, so a change made in
 * DrawPasswordActivity shows on return. Logout saves the current baby id under the username, marks
 * the logout, closes all activities through the application and opens LoginActivity.
 */
package com.dralelia.positionshoe.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.UserInfo;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.ImageHelper;
import com.dralelia.positionshoe.util.UpdateHelper;
import com.dralelia.positionshoe.view.MySlipSwitch;
import com.dralelia.shoe.R;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SetupActivity extends BaseActivity implements View.OnClickListener {

	private Button user_exit;
	private TextView edit_password;
	private TextView feed_back;

	private TextView about_us;
	/**
	 * 宝贝资料
	 */
	private TextView tvData;
	private String msessionid;
	/**
	 * Cached switch state. onCreate reads it before initView because initView applies it to the
	 * switch.
	 */
	boolean userOpenDrawPsw;
	MySlipSwitch mSlipSwitch;
	/**
	 * 宝贝昵称
	 */
	private TextView tvName;
	/**
	 * 宝贝头像
	 */
	private ImageView ivPhoto;
	UpdateHelper mUpdateHelper;
	/**
	 * 软件更新
	 */
	private TextView tvUpdate;
	/**
	 * 版本有更新
	 */
	private TextView tvHasUpdate;

	private RelativeLayout rlUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);

		initNavigationBar();
		userOpenDrawPsw = getSharedPreferenceManager()
				.isUserOpenDrawPsw();
		mUpdateHelper = new UpdateHelper(this);
		// initView runs before the update listener is registered, so tvHasUpdate is already bound
		// when the listener can fire.
		initView();

		// 检查是否需要更新
		mUpdateHelper.setIsUpdate(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				// Only status 0 makes the new-version label visible; other statuses leave it as
				// the layout set it.
				case 0:
					tvHasUpdate.setVisibility(View.VISIBLE);
					break;
				}
			}
		});

		PositionShoeApplication application = (PositionShoeApplication) getApplication();
		msessionid = application.getSessionid();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Re-read on every start because DrawPasswordActivity, opened from the switch, may have
		// changed the setting.
		userOpenDrawPsw = getSharedPreferenceManager()
				.isUserOpenDrawPsw();
		mSlipSwitch.setSwitchState(userOpenDrawPsw);

		// Without a network the method returns here, so the avatar and nickname are not refreshed,
		// though the switch above has already been synced.
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.Setup_network_error), Toast.LENGTH_SHORT).show();
			return;
		}


		UserInfo info = PositionShoeApplication.getInstance()
				.getUserInfo();

		if (info != null) {
			String headImg = info.getHeadImg();
			String username = info.getUsername();
			ImageHelper.displayImage(headImg, ivPhoto);

			// A username holding the literal text "null" is treated as missing, and the layout's
			// text stays in place.
			if (username != null && !username.equals("null")) {
				tvName.setText(username);
			}
		}
	}

	private void initView() {
		user_exit = (Button) findViewById(R.id.user_exit);
		edit_password = (TextView) findViewById(R.id.edit_password);
		feed_back = (TextView) findViewById(R.id.feed_back);
		about_us = (TextView) findViewById(R.id.about_us);

		tvData = (TextView) findViewById(R.id.data_setup);
		tvName = (TextView) findViewById(R.id.tv_name_setup);
		ivPhoto = (ImageView) findViewById(R.id.iv_photo_setup);
		tvUpdate = (TextView) findViewById(R.id.update_setup);
		tvHasUpdate = (TextView) findViewById(R.id.has_new_version_setup);
		rlUpdate = (RelativeLayout) findViewById(R.id.rl_update_setup);

		edit_password.setOnClickListener(this);
		user_exit.setOnClickListener(this);
		feed_back.setOnClickListener(this);
		about_us.setOnClickListener(this);
		tvData.setOnClickListener(this);
		tvUpdate.setOnClickListener(this);
		rlUpdate.setOnClickListener(this);

		mSlipSwitch = (MySlipSwitch) findViewById(R.id.mySlipSwitch1_setup);
		mSlipSwitch.setImageResource(R.drawable.on_bg_slipswitch,
				R.drawable.off_bg_slipswitch, R.drawable.dot_slipswitch);
		mSlipSwitch.setSwitchState(userOpenDrawPsw);

		mSlipSwitch.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {

			@Override
			public void onSwitched(boolean isSwitchOn) {
				// Turning the switch off opens DrawPasswordActivity with need_turn_off, and
				// turning it on opens it without that flag; both pass need_title. The switch is
				// not reverted here, and onStart resyncs it from preferences.
				if (!isSwitchOn) {// 删除密码
					Intent i = new Intent(SetupActivity.this,
							DrawPasswordActivity.class);
					i.putExtra("need_title", true);
					i.putExtra("need_turn_off", true);
					startActivity(i);
				} else {// 设置
					Intent i = new Intent(SetupActivity.this,
							DrawPasswordActivity.class);
					i.putExtra("need_title", true);
					startActivity(i);
				}

			}
		});

	}

	/**
	 * Logout confirmation; the cancel button does nothing beyond closing the dialog.
	 */
	private void showDialog(String msg) {
		Dialog dialog = new AlertDialog.Builder(this)
				.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton(getString(R.string.Setup_cancalr),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						})
				.setPositiveButton(getString(R.string.Setup_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								PositionShoeApplication mAp = (PositionShoeApplication) getApplication();
								SharedPreferences sp = SetupActivity.this
										.getSharedPreferences("key",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = sp.edit();
								// 以当前登录的用户名id作为key存取babyid
								edit.putString(mAp.getUsername(),
										mAp.getBabyid());
								// commit writes synchronously, so the baby id is stored before
								// exitAll closes the activities.
								edit.commit();
								getSharedPreferenceManager().setIsLoginOff(true);
								mAp.exitAll();
								Intent intent = new Intent(SetupActivity.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
							}
						}).create();
		dialog.show();
	}

	/**
	 * 初始化导航条
	 */
	private void initNavigationBar() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.setup);
		title.setVisibility(View.VISIBLE);
		ImageView bnt_back = (ImageView) findViewById(R.id.bnt_back);

		bnt_back.setVisibility(View.VISIBLE);
		// The back image and its surrounding layout both finish this screen.
		bnt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout bnt_backlinear = (LinearLayout) findViewById(R.id.bnt_backlinear);
		bnt_backlinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}

	@Override
	public void onClick(View v) {
		// rl_update_setup and update_setup fall through to the same update check. user_exit only
		// asks for confirmation, and the logout itself happens in showDialog's positive button.
		switch (v.getId()) {
		case R.id.data_setup:
			Intent intent = new Intent(SetupActivity.this,
					PersonalDataActivity.class);
			startActivity(intent);
			break;
		case R.id.edit_password:// 修改密码
			Intent intentpassword = new Intent(SetupActivity.this,
					ChangePasswordActivity.class);
			startActivity(intentpassword);
			break;
		case R.id.rl_update_setup:
		case R.id.update_setup:
			// 升级版本
			mUpdateHelper.checkUpdate();

			break;
		case R.id.feed_back:// 意见反馈
			Intent intentfeed = new Intent(SetupActivity.this,
					FeedbackActivity.class);
			startActivity(intentfeed);
			break;
		case R.id.about_us:// 关于我们
			Intent intentus = new Intent(SetupActivity.this,
					AboutUsActivity.class);
			startActivity(intentus);
			break;

		case R.id.user_exit:// 退出当前账号
			showDialog(getString(R.string.Setup_logout));

			break;
		}
	}

}
