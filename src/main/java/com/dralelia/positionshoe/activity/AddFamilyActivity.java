/*
 * Screen for adding a family member. The user enters a mobile number, requests an SMS code and
 * picks a form of address in CallNameDialog. On submit, validate checks the three inputs and a
 * network check follows. addFamily then posts the mobile, code, name and session id to the server.
 * The server's message is shown as a toast, and the screen closes only when respCode is "0".
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.AssistUtils;
import com.dralelia.positionshoe.util.CallNameDialog;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.GetSmscodeAsyn;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.IdentifHelper;
import com.dralelia.shoe.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddFamilyActivity extends BaseActivity implements View.OnClickListener {
	private ImageView bnt_back;
	private EditText mobile_num, yanzhengma;
	private Button btn_add_family;
	private TextView yanzheng;
	TextView tvCallname;
	IdentifHelper idHelper;
	/**
	 * Becomes true only after a name is chosen in CallNameDialog. Until then, validate rejects the
	 * form and addFamily sends an empty name.
	 */
	boolean hadChange;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_family);
		hadChange = false;
		initNavigationBar();
		initView();
	}

	private void initView() {
		mobile_num = (EditText) findViewById(R.id.mobile_num);
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		tvCallname = (TextView) findViewById(R.id.callname);
		btn_add_family = (Button) findViewById(R.id.btn_add_family);
		yanzheng = (TextView) findViewById(R.id.yanzheng);
		// Giving focus to the code label keeps the first EditText from taking focus when the
		// screen opens.
		yanzheng.setFocusable(true);
		yanzheng.setFocusableInTouchMode(true);
		yanzheng.requestFocus();
		// The helper runs the countdown shown on the code label, which starts when showTime is
		// called from onClick.
		idHelper = new IdentifHelper(yanzheng, R.string.tips_register, this);
		yanzheng.setOnClickListener(this);
		btn_add_family.setOnClickListener(this);
		tvCallname.setOnClickListener(this);
	}

	// 添加家庭成员
	private void addFamily() {
		Map<String, String> resultMap = new HashMap<String, String>();
		// Reads the session id from the application, so the user must already be logged in for the
		// request to carry a valid session.
		PositionShoeApplication psApplication = (PositionShoeApplication) getApplication();
		String mobile = mobile_num.getText().toString();
		String smscode = yanzhengma.getText().toString();
		String name = "";
		// The label text is sent only once the user has picked a name; before that it holds
		// placeholder text.
		if (hadChange) {
			name = tvCallname.getText().toString();
		}
		resultMap.put("mobile", mobile);
		resultMap.put("smscode", smscode);
		resultMap.put("name", name);
		resultMap.put("sessionid", psApplication.getSessionid());
		// Network state is checked again here even though onClick has already checked it through
		// CommonUtils.
		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn(Constant.URL_ADDFAMILY, resultMap, addFamilyHttp, null).execute();
		} else {

			Toast.makeText(this, getString(R.string.AddFamily_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showToast(String str) {
		if (!TextUtils.isEmpty(str)) {
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}

	HttpPostAsyn.HttpCallBack2 addFamilyHttp = new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			// An empty result, such as no server reply, gets the generic failure toast.
			if (TextUtils.isEmpty(result)) {
				showToast(getString(R.string.AddFamily_for_failure));
			} else {
				Log.e("shoe_debug", "addfamilyresult=" + result);
				JSONObject response;
				try {
					response = new JSONObject(result);

					String resC = response.getString("respCode");
					String respMsg = response.getString("respMsg");
					// On success the activity finishes, and the server's respMsg is shown whether
					// the call succeeded or not.
					if (resC.equals("0")) {
						finish();
						Toast.makeText(AddFamilyActivity.this, respMsg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AddFamilyActivity.this, respMsg, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e1) {
					Toast.makeText(AddFamilyActivity.this, getString(R.string.AddFamily_add_failure), Toast.LENGTH_SHORT).show();
					e1.printStackTrace();
				}
			}
		}

	};

	// 获取手机验证码
	private void getSmsCode() {
		// Checks for an empty number, then the phone format through AssistUtils. Only a number
		// that passes both reaches GetSmscodeAsyn.
		String mobile = mobile_num.getText().toString();
		if (mobile.equals("") || mobile == null) {
			showDialog(getString(R.string.GetPassword_phone_empty));
		} else if (!AssistUtils.isPhoneNumeric(mobile)) {
			showDialog(getString(R.string.GetPassword_correct_phone_number));
		} else {
			GetSmscodeAsyn getSmscodeAsyn = new GetSmscodeAsyn(this, mobile);
			getSmscodeAsyn.execute();
		}
	}

	// 初始化标题
	private void initNavigationBar() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.add_family);
		title.setVisibility(View.VISIBLE);
		bnt_back = (ImageView) findViewById(R.id.bnt_back);
		bnt_back.setVisibility(View.VISIBLE);
		LinearLayout bnt_backlinear = (LinearLayout) findViewById(R.id.bnt_backlinear);
		bnt_back.setOnClickListener(this);
		bnt_backlinear.setOnClickListener(this);
	}

	/**
	 * Checks mobile, then code, then name, stopping at the first failure with a dialog. The name
	 * check also fails while hadChange is false, even if the label has text.
	 */
	private boolean validate() {
		String mobile = mobile_num.getText().toString();
		if (mobile.equals("") || mobile == null) {
			showDialog(getString(R.string.AddFamily_phone_empty));
			return false;
		}
		String yanzheng = yanzhengma.getText().toString();
		if (yanzheng.equals("") || yanzheng == null) {
			showDialog(getString(R.string.AddFamily_verificationcode_empty));
			return false;
		}

		String name = tvCallname.getText().toString();
		if (!hadChange || name.equals("") || name == null) {
			showDialog(getString(R.string.AddFamily_appellation_empty));
			return false;
		}

		return true;
	}

	/**
	 * A non-cancelable notice whose single OK button only dismisses it.
	 */
	private void showDialog(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(AddFamilyActivity.this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton(getString(R.string.AddFamily_confirm), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {

					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bnt_back:
			finish();
			break;
		case R.id.callname:
			String mname = tvCallname.getText().toString();
			// The placeholder text is treated as empty, so the dialog opens blank the first time.
			if (getString(R.string.baby_call_add_family).equals(mname)) {
				mname = "";
			}

			CallNameDialog dialog = new CallNameDialog(AddFamilyActivity.this, mname, onsureListener,
					R.style.CallNameDialog);
			dialog.show();
			break;
		case R.id.yanzheng:

			// Only emptiness is checked here. The countdown starts before getSmsCode checks the
			// number's format.
			String mobile = mobile_num.getText().toString();
			if (mobile.equals("") || mobile == null) {
				showDialog(getString(R.string.AddFamily_phone_empty));
				return;
			} else {
				idHelper.showTime();
				getSmsCode();
			}
			break;
		case R.id.btn_add_family:
			// Validation runs before the network check, so input errors are reported even when
			// offline.
			if (validate()) {
				if (!CommonUtils.isNetworkAvailable(this)) {
					Toast.makeText(this, getString(R.string.AddFamily_network_error), Toast.LENGTH_SHORT).show();
					return;
				}
				addFamily();
			}
			break;
		case R.id.bnt_backlinear:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Records that a real name was picked and shows it, which lets both validate and addFamily use
	 * the label text.
	 */
	CallNameDialog.OnSureClickListener onsureListener = new CallNameDialog.OnSureClickListener() {

		@Override
		public void setCallName(String callname) {
			hadChange = true;
			tvCallname.setText(callname);

		}
	};

}
