/*
 * Shows the login screen, unless the intent does not ask to skip it and the user has gesture login
 * on and is not logged off; in that case it opens the gesture-password screen instead. On start it
 * refills the username, and the password when the remember flag is "yes", from the saveUserNamePwd
 * preferences. The login button checks that both fields are filled and that the network is up,
 * then posts mobile and pwd asynchronously. The response callback parses the JSON. On respCode "0"
 * it stores the session id, saves credentials through remember(), and moves to MainActivity
 * through toLogin(). query() must create progressDialog before either callback runs, since both
 * dismiss it.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.ExitHelper;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.shoe.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity{
	private CheckBox cb_remenber_password;
	private EditText login_username, login_password;
	private Button loginBtn, forget_password;
	private ProgressDialog progressDialog;
	/**
	 * Private preferences file holding the username, the password and the remember flag under
	 * NAME, PASSWORD and ISMEMORY.
	 */
	public static final String FILE = "saveUserNamePwd";
	public static final String SERSSIONID = "sessionid";
	public static final String NAME = "name";
	/**
	 * Intent extra key. When true, onCreate skips the gesture redirect, onStart leaves the
	 * password field empty, and remember() does not keep the password for gesture login.
	 */
	public static final String STOP_TO_DRAWPSW = "stop_to_dpsw";
	public static final String PASSWORD = "password";
	/**
	 * Holds YES or NO as read from preferences in onStart.
	 */
	private String isMemory = ""; // 是否记住密码
	final String ISMEMORY = "isMemory";
	static String name, password;
	SharedPreferences mSharedPreferences;
	static String YES = "yes";
	static String NO = "no";
	boolean stopDPSW;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		
		//跳过手势密码登录
		stopDPSW = getIntent().getBooleanExtra(STOP_TO_DRAWPSW, false);
		
		//判断手势密码状态 ----- 决定是否显示手势密码页面
		if (!stopDPSW) {
			// The redirect happens only when gesture login is on and the user has not logged off;
			// the return skips all view setup below.
			boolean isUserON = getSharedPreferenceManager().isUserOpenDrawPswLogin();
			if (isUserON) {
				boolean isUserLoginOff = getSharedPreferenceManager().getIsLoginOff();
				if (!isUserLoginOff) {
					Intent intent = new Intent(this,DrawPasswordActivity.class);
					intent.putExtra("need_login", true);
					startActivity(intent);
					specialPageFinsh();	
					return;
				}
			}
		}
		
		// remember() writes through this field; onStart reopens the same file.
		mSharedPreferences = getSharedPreferences(FILE, Context.MODE_PRIVATE);
		
		login_username = (EditText) findViewById(R.id.login_username);
		login_username.requestFocus();
		login_password = (EditText) findViewById(R.id.login_password);
		forget_password = (Button) findViewById(R.id.forget_password);
		loginBtn = (Button) findViewById(R.id.user_login_button);
		cb_remenber_password = (CheckBox) findViewById(R.id.cb_remenber_password);
		// Requesting focus on the button after the username field leaves the button holding focus.
		loginBtn.setFocusable(true);
		loginBtn.setFocusableInTouchMode(true);
		loginBtn.requestFocus();

		forget_password.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,GetPasswordActivity.class);
				startActivity(intent);
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// validate() shows its own dialog on an empty field, so nothing else happens here
				// in that case.
				if (validate()) {
					if (!CommonUtils.isNetworkAvailable(LoginActivity.this)) {
						Toast.makeText(LoginActivity.this,getString(R.string.Login_network_error),Toast.LENGTH_SHORT).show();
					} else {
						login();
					}
				}
			}
		});
	}

	@Override
    protected void onStart() {
		//重置非用户操作状态
		PositionShoeApplication.getInstance().reset();
		// Runs on every start, before super.onStart, so the gesture state is cleared each time
		// this screen becomes visible.
		getSharedPreferenceManager().setUserDrawPswState(false);
        super.onStart();
		mSharedPreferences = getSharedPreferences(FILE, Context.MODE_PRIVATE);
		//读取保存的用户名密码
		isMemory = mSharedPreferences.getString(ISMEMORY, NO);
		name = mSharedPreferences.getString(NAME, "");
		login_username.setText(name);
		if (isMemory.equals(YES)) {
			cb_remenber_password.setChecked(true);
			password = mSharedPreferences.getString(PASSWORD, "");
			// The box is still checked when stopDPSW is set; only the password text is withheld.
			if (!stopDPSW) login_password.setText(password);
		}
    }

	/** 保存用户名密码 */
	public void remember() {
		// The username is committed on its own first; the password and flag go out in a second
		// commit on the same editor.
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString(LoginActivity.NAME, login_username.getText().toString().trim());
		edit.commit();
		// The application always receives the typed password, whatever the checkbox says.
		PositionShoeApplication.getInstance().setPassword(login_password.getText().toString().trim());
		// The password is kept only if the box is checked, or for this user's gesture login (not being switched off)
		if (cb_remenber_password.isChecked() || (!stopDPSW && getSharedPreferenceManager().isUserOpenDrawPswLogin())) {
			edit.putString(LoginActivity.PASSWORD, login_password.getText().toString().trim());
		} else {
			edit.remove(LoginActivity.PASSWORD);
		}
		// The two branches cover both checkbox states, so ISMEMORY is rewritten on every
		// successful login.
		if (cb_remenber_password.isChecked()) {
			edit.putString(ISMEMORY, YES);
		} else if (!cb_remenber_password.isChecked()) {
			edit.putString(ISMEMORY, NO);
		}
		edit.commit();

	}

	/**
	 * Returns true only when both raw fields are non-empty. The username is checked first, so at
	 * most one dialog appears per tap.
	 */
	private boolean validate() {
		boolean result = false;
		String username = login_username.getText().toString();
		if (username.equals("") || username == null) {
			showDialog(getString(R.string.Login_name_empty));

		} else {
			String pwd = login_password.getText().toString();
			if (pwd.equals("") || pwd == null) {
				showDialog(getString(R.string.Login_password_empty));
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Non-cancelable dialog whose only button just closes it.
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.Login_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void register(View view) {
		startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
	}

	/**
	 * Both values are trimmed before sending, unlike the untrimmed checks in validate().
	 */
	public void login() {
		String username = login_username.getText().toString().trim();
		String pwd = login_password.getText().toString().trim();
		query(username, pwd);

	}
	
	/**
	 * Looks up a baby id stored in the "key" preferences under the username; the literal "null"
	 * default means none is stored. MainActivity's confirm dialog writes these entries. Both
	 * branches open MainActivity and finish this screen; only a found id is also set on the
	 * application.
	 */
	public void toLogin(){
		SharedPreferences sp = getSharedPreferences("key", Context.MODE_PRIVATE);
		String username = login_username.getText().toString();
		String bindingBabyId = sp.getString(username, "null");
		// Marks the user as logged in, so a later onCreate may redirect to the gesture screen.
		getSharedPreferenceManager().setIsLoginOff(false);
		Log.e("jdoe", "username="+username);
		Log.e("jdoe", "bindingBabyId="+bindingBabyId);
		PositionShoeApplication application = (PositionShoeApplication) getApplication();
		application.setNeedUpdate(true);
		PositionShoeApplication.isBabyListChange = true;
		if(bindingBabyId.equals("null")){
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			application.setBabyid(bindingBabyId);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * The progress dialog is shown before the connectivity check. It is closed by loginHttp, by
	 * mt, or right away when offline.
	 */
	private void query(String username, String pwd) {
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("mobile", username);
		resultMap.put("pwd", pwd);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.Login_login));
		progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.progress_black));
		progressDialog.setIndeterminate(true);
		// 让ProgressDialog显示
		progressDialog.show();
		if (Tool.isConnectInternet(LoginActivity.this)) {
			// loginHttp receives the response body; mt is called when the request runs out of
			// time.
			new HttpPostAsyn(Constant.URL_LOGIN, resultMap, loginHttp, mt).execute();
		} else {
			progressDialog.dismiss();
			Toast.makeText(LoginActivity.this,getString(R.string.Login_network_error), Toast.LENGTH_SHORT).show();
		}

	}
	
	HttpPostAsyn.HttpCallBack2 loginHttp = new HttpPostAsyn.HttpCallBack2() {

		@Override
		public void callBack(String result) {
			progressDialog.dismiss();

			if (TextUtils.isEmpty(result)) {
				showToast(getString(R.string.Login_login_failed));
			} else {
				// 响应中含有sessionid，不输出内容
				Log.e("jdoe", "loginresult length=" + result.length());
				String mess = null;
				try {
					// data.sessionid is read before respCode is checked. An error reply lacking it
					// throws into the catch, where the already-read respMsg is shown.
					JSONObject response = new JSONObject(result);
					String resC = response.getString("respCode");
					mess = response.getString("respMsg");
					JSONObject data = response.getJSONObject("data");
					String sessionid = data.getString(SERSSIONID);
					if (resC.equals("0")) {
						PositionShoeApplication.getInstance().setSessionid(sessionid);
						Toast.makeText(LoginActivity.this,getString(R.string.Login_login_success), Toast.LENGTH_SHORT).show();
						remember();
						toLogin();	
					}else{
						Toast.makeText(LoginActivity.this, mess+"", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
					// mess is still null only when parsing failed before respMsg was read, so the
					// time-out text is used then.
					if(mess==null){
						mess=getString(R.string.time_out_http);
					}
					Toast.makeText(LoginActivity.this, mess+"", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					e1.printStackTrace();
				}
			}
		}

	};

	HttpPostAsyn.MoreTime mt = new HttpPostAsyn.MoreTime() {
		@Override
		public void setMoreTime() {
			progressDialog.dismiss();
			Toast.makeText(LoginActivity.this, getString(R.string.Login_request_timeout), Toast.LENGTH_SHORT).show();

		}

	};

	@Override
	public void showToast(String msg) {
		if(!TextUtils.isEmpty(msg)){
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handed to ExitHelper, whose return value decides whether the event is
		// consumed.
		return ExitHelper.exit(this, keyCode);
	}
}
