/*
 * Lets the signed-in user reset their password using an SMS code. The mobile number from the
 * application's user info is shown read-only. Tapping the code view starts IdentifHelper's
 * countdown and requests a code for that number. Tapping modify runs validate() and a network
 * check, then posts mobile, new password and code through HttpPostAsyn. The reply reaches
 * updatePasswordHttp, and mt reports a timeout.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.GetSmscodeAsyn;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.HttpPostAsyn.HttpCallBack2;
import com.dralelia.positionshoe.util.IdentifHelper;
import com.dralelia.shoe.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements OnClickListener {
	
	private TextView mTv_phone;
	/**
	 * yanzhengma takes the SMS code; new_password and etConfirm must hold the same text before
	 * modify() is reached.
	 */
	private EditText yanzhengma, new_password, etConfirm;
	private TextView yanzheng;
	private Button btn_modify;
	/**
	 * Created in initView with the yanzheng view, so onClick depends on initView having run first.
	 */
	IdentifHelper idHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initView();
		initTitle();
		

	}

	private void initView() {
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		new_password = (EditText) findViewById(R.id.new_password);
		etConfirm = (EditText) findViewById(R.id.new_confirm_password);
		yanzheng = (TextView) findViewById(R.id.yanzheng);
		mTv_phone = (TextView) findViewById(R.id.tv_phone);
		// getSmsCode reads the number back from this view, so the text set here is the number a
		// code is sent to.
		mTv_phone.setText(PositionShoeApplication.getInstance().getUserInfo().getMobile());
		btn_modify = (Button) findViewById(R.id.btn_modify);
		btn_modify.setFocusable(true);
		btn_modify.setFocusableInTouchMode(true);
		// Focus starts on the button rather than on any of the edit fields.
		btn_modify.requestFocus();
		
		idHelper = new IdentifHelper(yanzheng, R.string.tips_register, this);
		yanzheng.setOnClickListener(this);
		
		btn_modify.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.modify_password);
		title.setVisibility(View.VISIBLE);
		ImageView bnt_back = (ImageView) findViewById(R.id.bnt_back);
		bnt_back.setVisibility(View.VISIBLE);
		LinearLayout bnt_backlinear = (LinearLayout) findViewById(R.id.bnt_backlinear);
		// The back arrow's wrapping layout, not the image, carries the click that onClick's
		// bnt_backlinear case finishes on.
		bnt_backlinear.setOnClickListener(this);
	}

	/**
	 * Builds the form with keys mobile, newpassword and smscode. The request is only started when
	 * Tool reports a connection; otherwise a network-error toast is shown.
	 */
	private void modify() {
		PositionShoeApplication psApplication=(PositionShoeApplication) getApplication();
		String mobile=psApplication.getUserInfo().getMobile();
		String newpassword=new_password.getText().toString();
		String smscode=yanzhengma.getText().toString();
	Map<String, String> resultMap=new HashMap<String, String>();
	resultMap.put("mobile", mobile);
	resultMap.put("newpassword", newpassword);
	resultMap.put("smscode", smscode);
		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn(Constant.URL_UPDATEPWD, resultMap, updatePasswordHttp, mt).execute();
		} else {
			Toast.makeText(this, getString(R.string.ChangePassword_network_error), Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * An empty reply shows the failure toast. Otherwise respCode "0" closes the screen with a
	 * success toast, and any other code shows the server's respMsg. Malformed JSON or a missing
	 * key lands in the catch, which shows a generic failure toast.
	 */
	HttpCallBack2 updatePasswordHttp = new HttpCallBack2() {

		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) {
				showToast(getString(R.string.ChangePassword_modify_failure));
			} else {
				try {
					JSONObject response = new JSONObject(result);
					Log.e("result", result);
					String resultCode = response.getString("respCode");

					if (resultCode.equals("0")) {
						finish();
						Toast.makeText(ChangePasswordActivity.this, getString(R.string.ChangePassword_changepassword_successfully),
								Toast.LENGTH_SHORT).show();
					} else {
						String respMsg = response.getString("respMsg");

						Toast.makeText(ChangePasswordActivity.this, respMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ChangePasswordActivity.this, getString(R.string.ChangePassword_changepassword_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	HttpPostAsyn.MoreTime mt = new HttpPostAsyn.MoreTime() {

		@Override
		public void setMoreTime() {
			Toast.makeText(ChangePasswordActivity.this, getString(R.string.ChangePassword_request_timeout), Toast.LENGTH_SHORT)
					.show();
		}
	};
	/**
	 * Checks run in order: new password, confirmation, match, then code. The first failure shows
	 * one dialog and returns false. For example, a filled password with an empty confirmation
	 * reports the confirmation even if the code is also empty.
	 */
	private boolean validate() {
		String psw = new_password.getText().toString();
		
		if (psw.equals("") || psw == null) {
			showDialog(getString(R.string.ChangePassword_password_empty));
			return false;
		}
		String repsw = etConfirm.getText().toString();
		if (repsw.equals("") || repsw == null) {
			showDialog(getString(R.string.ChangePassword_password_confirm));
			return false;
		}

		// Compared exactly with no trimming, so "abc " and "abc" count as different.
		if (!repsw.equals(psw)) {
			showDialog(getString(R.string.ChangePassword_password_wrong));
			return false;
		}
		String yanzheng=yanzhengma.getText().toString();
		if(yanzheng.equals("")||yanzheng==null){
			showDialog(getString(R.string.ChangePassword_verificationcode_empty));
			return false;
		}
		
		
		return true;
	}
	/**
	 * Non-cancelable dialog whose single button only dismisses it.
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)

		.setPositiveButton(getString(R.string.ChangePassword_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	 public boolean isPhoneNumeric(String str) { 
	        // Requires exactly 11 digits starting with 1, plus a second-and-third-digit rule. For
	        // example, "13000000000" matches through 3[0-9]. In the 5x range, 54 is excluded, so
	        // "15400000000" fails.
	        Pattern pattern = Pattern.compile("1(3[0-9]|4[0-9]|5([0-3]|[5-9])|6[0-9]|7[0-9]|8[0-9]|9[0-9])[0-9]{8}"); 
	        return pattern.matcher(str).matches();    
	   } 
	 /**
	  * Empty text shows a prompt; a number matching isPhoneNumeric starts GetSmscodeAsyn; anything
	  * else shows an invalid-number toast.
	  */
	 private void getSmsCode() {
			String mobile = mTv_phone.getText().toString().trim();
			
			boolean phoneNumeric = isPhoneNumeric("" + mobile);
			    
				if (mobile.equals("")) {
					Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				} else if (phoneNumeric) {
					GetSmscodeAsyn gsAsyn = new GetSmscodeAsyn(this, mobile);
					
					gsAsyn.execute();
				} else {
					Toast.makeText(this, "该手机号码无效", Toast.LENGTH_LONG).show();
				}
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yanzheng://短信验证码
			// The countdown starts before getSmsCode checks the number, so it runs in every
			// branch.
			idHelper.showTime();
			getSmsCode();
			break;
		case R.id.btn_modify://修改密码
			if (validate()) {
				if (CommonUtils.isNetworkAvailable(this)) {
					modify();
				} else {
					Toast.makeText(this, getString(R.string.ChangePassword_network_error), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.bnt_backlinear:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}

	}

}
