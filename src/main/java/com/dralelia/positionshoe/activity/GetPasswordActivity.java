/*
 * Lets a user reset the password with a mobile number, an SMS code and a new password entered
 * twice. A tap on yanzheng checks the number, then calls idHelper.showTime and starts
 * GetSmscodeAsyn. A tap on bnt_right runs validate, then a CommonUtils network check, then
 * getPassword, which posts the form to Constant.URL_GETPWD. The reply arrives in getPasswordHttp:
 * respCode "0" closes the screen, and any other code resets idHelper and shows respMsg. Input
 * problems appear in modal dialogs; network and server problems appear in toasts.
 */
package com.dralelia.positionshoe.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.AssistUtils;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.Constant;
import com.dralelia.positionshoe.util.GetSmscodeAsyn;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.HttpPostAsyn.HttpCallBack2;
import com.dralelia.positionshoe.util.IdentifHelper;
import com.dralelia.shoe.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码：手机号、短信验证码、新密码
 */
public class GetPasswordActivity extends BaseActivity implements OnClickListener {

	private EditText mobile_num, yanzhengma, new_password, etConfirm;
	private TextView yanzheng;
	IdentifHelper idHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpassword);
		initView();
		initTitle();
	}

	private void initView() {
		mobile_num = (EditText) findViewById(R.id.mobile_num);
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		new_password = (EditText) findViewById(R.id.new_password);
		etConfirm = (EditText) findViewById(R.id.new_confirm_password);
		yanzheng = (TextView) findViewById(R.id.yanzheng);

		idHelper = new IdentifHelper(yanzheng, R.string.tips_register, this);
		yanzheng.setOnClickListener(this);
	}

	/**
	 * Makes the shared title bar's title, back icon and right button visible; the back area and
	 * the right button both route to this activity's onClick.
	 */
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.get_password);
		title.setVisibility(View.VISIBLE);
		ImageView bnt_back = (ImageView) findViewById(R.id.bnt_back);
		bnt_back.setVisibility(View.VISIBLE);
		LinearLayout bnt_backlinear = (LinearLayout) findViewById(R.id.bnt_backlinear);
		bnt_backlinear.setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.bnt_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(getString(R.string.GetPassword_finish));
		rightBtn.setOnClickListener(this);
	}

	// 获取手机验证码
	private void getSmsCode() {
		String mobile = mobile_num.getText().toString();
		// The empty check comes first so an empty number gets its own message instead of the
		// format message.
		if (mobile.equals("")) {
			showDialog(getString(R.string.GetPassword_phone_empty));
		} else if (!AssistUtils.isPhoneNumeric(mobile)) {
			showDialog(getString(R.string.GetPassword_correct_phone_number));
		} else {
			// Only a non-empty number that passes isPhoneNumeric gets here; this class never reads
			// the task's result.
			idHelper.showTime();
			new GetSmscodeAsyn(this, mobile).execute();
		}
	}

	/**
	 * Checks the fields in screen order and stops at the first failure, so only one dialog shows
	 * at a time. It returns true only when every field is filled, the number passes isPhoneNumeric
	 * and both passwords match.
	 */
	private boolean validate() {
		String phone = mobile_num.getText().toString();
		if (phone.equals("")) {
			showDialog(getString(R.string.GetPassword_phone_empty));
			return false;
		}
		if (!AssistUtils.isPhoneNumeric(phone)) {
			showDialog(getString(R.string.GetPassword_correct_phone_number));
			return false;
		}
		if (yanzhengma.getText().toString().equals("")) {
			showDialog(getString(R.string.GetPassword_verificationcode_empty));
			return false;
		}
		String psw = new_password.getText().toString();
		if (psw.equals("")) {
			showDialog(getString(R.string.GetPassword_password_empty));
			return false;
		}
		String repsw = etConfirm.getText().toString();
		if (repsw.equals("")) {
			showDialog(getString(R.string.GetPassword_password_confirm));
			return false;
		}
		// Plain string comparison with no trimming, so "abc" and "abc " count as different.
		if (!repsw.equals(psw)) {
			showDialog(getString(R.string.GetPassword_password_wrong));
			return false;
		}
		return true;
	}

	/**
	 * The confirmation field is not sent; validate has already made it equal to newpassword.
	 */
	private void getPassword() {
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("mobile", mobile_num.getText().toString());
		resultMap.put("smscode", yanzhengma.getText().toString());
		resultMap.put("newpassword", new_password.getText().toString());
		// A second connectivity check, through Tool, after the one in onClick; on failure it shows
		// the same network toast.
		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn(Constant.URL_GETPWD, resultMap, getPasswordHttp, null).execute();
		} else {
			Toast.makeText(this, getString(R.string.GetPassword_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	HttpCallBack2 getPasswordHttp = new HttpCallBack2() {

		@Override
		public void callBack(String result) {
			// A null or empty reply counts as failure; a reply that is not JSON, or that lacks
			// respCode, falls into the catch below.
			if (TextUtils.isEmpty(result)) {
				showToast(getString(R.string.GetPassword_for_failure));
			} else {
				try {
					JSONObject response = new JSONObject(result);
					Log.e("result", result);
					// Only the exact string "0" means success; getString throws when respCode is
					// absent.
					if (response.getString("respCode").equals("0")) {
						Toast.makeText(GetPasswordActivity.this,
								getString(R.string.GetPassword_retrievepassword_success), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// Resets idHelper before the failure toast, which appends respMsg, or
						// nothing when optString finds no such key.
						idHelper.reset();
						Toast.makeText(GetPasswordActivity.this,
								getString(R.string.GetPassword_retrievepassword_failure) + response.optString("respMsg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(GetPasswordActivity.this, getString(R.string.GetPassword_retrievepassword_failure),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Back and outside taps cannot cancel this dialog; its single button only dismisses it.
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton(getString(R.string.GetPassword_confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yanzheng:// 短信验证码
			getSmsCode();
			break;
		case R.id.bnt_right:// 找回密码
			if (validate()) {
				if (CommonUtils.isNetworkAvailable(this)) {
					getPassword();
				} else {
					Toast.makeText(this, getString(R.string.GetPassword_network_error), Toast.LENGTH_SHORT).show();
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
}
