/*
 * Handles a gesture-pattern screen whose behaviour is chosen by three boolean intent extras. In
 * set mode it either records a new pattern drawn twice or, when turning off, checks the drawn
 * pattern and disables it. Outside set mode it checks the pattern and either just closes or logs
 * in with saved credentials. LocusPassWordView reports each finished pattern to the listener in
 * initUI, which branches on isSetMode, isTrunOff and isNeedLogin. For the login path, query()
 * posts to the login URL, loginHttp stores the session id, and toLogin() opens MainActivity.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.Md5Utils;
import com.dralelia.positionshoe.util.ValueHelper;
import com.dralelia.positionshoe.view.LocusPassWordView;
import com.dralelia.shoe.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DrawPasswordActivity extends BaseActivity {

	private RelativeLayout rlTitle;
	private TextView mTvTitile;
	private TextView mTvForget;
	private LocusPassWordView mPwdView;
	/**
	 * The first drawing of the set flow, kept until the confirmation drawing; cleared when the two
	 * differ.
	 */
	private String firstPSW;
	/**
	 * Created only in query(); loginHttp and mt dismiss it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * 0 while waiting for the first drawing of a new pattern, 1 while waiting for its
	 * confirmation.
	 */
	private int mCount = 0;
	public static final String NEED_TITLE = "need_title";
	public static final String NEED_TURN_OFF = "need_turn_off";
	public static final String NEED_LOGIN = "need_login";
	/**
	 * All three flags come from the extras above and default to false when absent.
	 */
	boolean isSetMode;
	boolean isTrunOff;
	boolean isNeedLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_pwd);
		isSetMode = getIntent().getBooleanExtra(NEED_TITLE, false);
		isTrunOff = getIntent().getBooleanExtra(NEED_TURN_OFF, false);
		isNeedLogin = getIntent().getBooleanExtra(NEED_LOGIN, false);
		// The title bar is only set up in set mode. initUI runs afterwards and looks up mTvTitile
		// and mTvForget again.
		if (isSetMode) {
			initTitle();
		}
		initUI();
	}

	void initTitle() {
		rlTitle = (RelativeLayout) findViewById(R.id.navi_draw_pwd);
		rlTitle.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.draw_password);
		title.setVisibility(View.VISIBLE);
		ImageView bnt_back = (ImageView) findViewById(R.id.bnt_back);
		bnt_back.setVisibility(View.VISIBLE);
		bnt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DrawPasswordActivity.this.finish();
			}
		});
		LinearLayout bnt_backlinear = (LinearLayout) findViewById(R.id.bnt_backlinear);
		bnt_backlinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DrawPasswordActivity.this.finish();
			}
		});
		mTvForget = (TextView) findViewById(R.id.tv_forget_draw_pwd);
		mTvForget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showToLoginDialog();
			}
		});
		mTvTitile = (TextView) findViewById(R.id.tv_draw_pwd);
		// When not turning off, the forget link is hidden and the prompt asks for the pattern to
		// set.
		if (!isTrunOff) {
			mTvForget.setVisibility(View.GONE);
			mTvTitile.setText("请输入要设置的密码");
		}
	}

	void initUI() {
		mTvTitile = (TextView) findViewById(R.id.tv_draw_pwd);
		mTvForget = (TextView) findViewById(R.id.tv_forget_draw_pwd);
		mTvForget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showToLoginDialog();
			}
		});
		mPwdView = (LocusPassWordView) findViewById(R.id.mPassWordView_draw_pwd);
		mPwdView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String password) {

				// Patterns that ValueHelper.isValid rejects are ignored without feedback. Strings
				// shorter than 4 characters are cleared and refused.
				if (ValueHelper.isValid(password)) {
					if (password.length() < 4) {
						mPwdView.clearPassword();
						Toast.makeText(DrawPasswordActivity.this, "密码必须大于4位", Toast.LENGTH_SHORT).show();
						return;
					}
					if (isSetMode) {
						if (isTrunOff) {
							String userdpsw = getSharedPreferenceManager().getUserDrawPsw();

							// The MD5 of the drawn string, with an empty second argument, is
							// compared to whatever getUserDrawPsw returns.
							if (md5.toMd5(password,"").equals(userdpsw)) {

								getSharedPreferenceManager().setUserDrawPswState(false);
								Toast.makeText(DrawPasswordActivity.this, "手势密码已关闭", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								mPwdView.markError();
								Toast.makeText(DrawPasswordActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
							}
						} else {

							// Two-step entry. For example, drawing "1235" stores it and sets
							// mCount to 1. A second "1235" saves it and enables the pattern, while
							// "1236" resets to step 0 with an error mark.
							if (mCount == 0) {
								mTvTitile.setText("请确认密码");
								mPwdView.clearPassword();
								firstPSW = password;
								mCount++;
							} else if (mCount == 1) {
								if (password.equals(firstPSW)) {
									getSharedPreferenceManager().setUserDrawPsw(password);
									getSharedPreferenceManager().setUserDrawPswState(true);
									// the gesture login logs in with the password of this session's login
									String pwd = PositionShoeApplication.getInstance().getPassword();
									// A null session password leaves LoginActivity's stored
									// password untouched.
									if (pwd != null) {
										getSharedPreferences(LoginActivity.FILE, MODE_PRIVATE).edit().putString(LoginActivity.PASSWORD, pwd).commit();
									}
									Toast.makeText(DrawPasswordActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
									finish();
								} else {
									firstPSW=null;
									mCount = 0;
									mTvTitile.setText("请输入要设置的密码");
									mPwdView.markError();
									Toast.makeText(DrawPasswordActivity.this, "两次密码不一致请重新输入", Toast.LENGTH_SHORT).show();
								}
							}
						}
					} else {
						String userdpsw="";
						// The login path compares against getUserDrawPswLogin; the plain unlock
						// path uses getUserDrawPsw.
						if (isNeedLogin) {
							userdpsw = getSharedPreferenceManager().getUserDrawPswLogin();
						} else {
							userdpsw = getSharedPreferenceManager().getUserDrawPsw();
						}
						if (md5.toMd5(password,"").equals(userdpsw)) {
							if (isNeedLogin) {
								// On a match, query() logs in with the saved credentials instead
								// of just closing.
								query();
							} else {
								finish();
							}
						} else {
							mPwdView.markError();
							Toast.makeText(DrawPasswordActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	/**
	 * Cancel only dismisses. Confirm flags the stored mobile through setWicthOneNeedChangePSW,
	 * opens LoginActivity with stop_to_dpsw set to true, and closes this screen.
	 */
	private void showToLoginDialog() {
		Dialog dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.to_login_drao_code))
				.setCancelable(false)
				.setNegativeButton(getString(R.string.MainRightFragment_cancal), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).setPositiveButton(getString(R.string.MainRightFragment_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						String userid = getSharedPreferenceManager().getUserMobile();
						PositionShoeApplication.setWicthOneNeedChangePSW(userid);
						Intent intent = new Intent();
						intent.setClass(DrawPasswordActivity.this, LoginActivity.class);
						intent.putExtra("stop_to_dpsw", true);
						startActivity(intent);
						finish();
					}

				}).create();
		dialog.show();

	}

	/**
	 * Shared hasher used by every pattern comparison in the completion listener.
	 */
	Md5Utils md5 = new Md5Utils();

	// In set mode every key is consumed; otherwise only the back key is left unhandled.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In set mode the screen can still be left through the title's back views, which call
		// finish().
		if (isSetMode) {
			return true;
		} else {
			return keyCode != KeyEvent.KEYCODE_BACK;
		}

	}

	/**
	 * respCode, respMsg and data.sessionid are all read before the code is checked. A reply
	 * without data therefore throws and lands in the catch, which shows respMsg if it was already
	 * read. An empty reply shows the login-failed toast.
	 */
	HttpPostAsyn.HttpCallBack2 loginHttp = new HttpPostAsyn.HttpCallBack2() {

		@Override
		public void callBack(String result) {

			progressDialog.dismiss();

			if (TextUtils.isEmpty(result)) {

				showToast(getString(R.string.Login_login_failed));
			} else {
				ValueHelper.printLog("Login:" + result);
				String mess = null;
				try {
					JSONObject response = new JSONObject(result);
					String resC = response.getString("respCode");
					mess = response.getString("respMsg");
					JSONObject data = response.getJSONObject("data");
					String sessionid = data.getString("sessionid");

					if (resC.equals("0")) {
						// The session id is stored before toLogin() opens MainActivity.
						PositionShoeApplication.getInstance().setSessionid(sessionid);
						toLogin();
						Toast.makeText(DrawPasswordActivity.this, getString(R.string.Login_login_success), Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {
						Toast.makeText(DrawPasswordActivity.this, "" + mess, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// mess is still null when parsing failed before respMsg was read, such as on
					// invalid JSON; the time_out_http text is shown then.
					if (mess == null) {
						mess = getString(R.string.time_out_http);
					}

					Toast.makeText(DrawPasswordActivity.this, "" + mess, Toast.LENGTH_SHORT).show();

					progressDialog.dismiss();

					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * Timeout handler that closes the progress dialog opened in query() and shows a timeout toast.
	 */
	HttpPostAsyn.MoreTime mt = new HttpPostAsyn.MoreTime() {

		@Override
		public void setMoreTime() {
			progressDialog.dismiss();

			Toast.makeText(DrawPasswordActivity.this, getString(R.string.Login_request_timeout), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Credentials come from the "saveUserNamePwd" preferences. If either is missing, the user is
	 * sent to LoginActivity instead. The progress dialog is shown before the connectivity check
	 * and dismissed again when there is no connection.
	 */
	private void query() {
		SharedPreferences sp = getSharedPreferences("saveUserNamePwd", MODE_PRIVATE);
		String username = sp.getString("name", "");
		String pwd = sp.getString("password", "");

		if (!ValueHelper.isValid(username) || !ValueHelper.isValid(pwd)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("mobile", username);
		resultMap.put("pwd", pwd);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.Login_login));
		progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.progress_black));
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		if (Tool.isConnectInternet(this)) {

			new HttpPostAsyn(Constant.URL_LOGIN, resultMap, loginHttp, mt).execute();

		} else {
			progressDialog.dismiss();
			Toast.makeText(this, getString(R.string.Login_network_error), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Clears the logged-off flag, marks the application for update and the baby list as changed,
	 * then opens MainActivity and closes this screen.
	 */
	public void toLogin() {
		SharedPreferences spName = getSharedPreferences("saveUserNamePwd", MODE_PRIVATE);
		SharedPreferences spBabyID = getSharedPreferences("key", MODE_PRIVATE);

		String username = spName.getString("name", "");

		// The baby id is stored under the username as key. The literal string "null" is the
		// default and means no binding, in which case setBabyid is skipped.
		String bindingBabyId = spBabyID.getString(username, "null");

		getSharedPreferenceManager().setIsLoginOff(false);
		PositionShoeApplication application = (PositionShoeApplication) getApplication();
		application.setNeedUpdate(true);
		PositionShoeApplication.isBabyListChange = true;
		if (bindingBabyId.equals("null")) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, MainActivity.class);

			application.setBabyid(bindingBabyId);
			startActivity(intent);
			finish();
		}
	}
}
