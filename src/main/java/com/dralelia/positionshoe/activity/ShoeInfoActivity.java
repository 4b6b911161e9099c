/*
 * Shows a shoe's IMEI and lets the user view, change and submit the phone number tied to it.
 * onCreate reads babyid and imei from the launching intent and, when the network is up and babyid
 * is not "-1", posts a lookup whose callback puts the title-bar button into submit mode (field
 * editable) or edit mode (field locked, stored number shown). The button's label is the only
 * record of the mode: in edit mode a tap unlocks the field, and in submit mode a tap checks the
 * number and posts it with the session id. A reply with respCode "0" closes the screen.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.AssistUtils;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.shoe.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 修改鞋子的信息Activity */
public class ShoeInfoActivity extends Activity {
	private EditText etPhone;
	private TextView tvImei, tvSubmit;
	private ImageView bnt_back;
	private String mBabyid;
	String mImei;
	String mobile;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoeinfo);
		// Must run before initView, because it assigns tvSubmit, which initView uses through
		// setSubmitSub and the click listener.
		initNavigationBar();
		initView();

		mBabyid = getIntent().getStringExtra("babyid");
		mImei = getIntent().getStringExtra("imei");
		tvImei.setText(mImei);
		
		if (!CommonUtils.isNetworkAvailable(this)) {//判断网络
			Toast.makeText(this, getString(R.string.ShoeInfo_network_error), Toast.LENGTH_SHORT)
					.show();
		} else {
			// A babyid of "-1" skips the lookup, so the screen stays in the submit mode set by
			// initView; a missing extra (null) does not equal "-1" and still queries.
			if (!"-1".equals(mBabyid)) {
				query();// 查询
			}
		}
	}

	private void initView() {
		etPhone = (EditText) findViewById(R.id.et_phone_shoeinfo);
		tvImei = (TextView) findViewById(R.id.tv_imei_shoeinfo);
		
		getFoucus();
		// Starts in submit mode so the field stays editable until the lookup reports a stored
		// number.
		setSubmitSub();
		
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode is read back from the button text, so these labels must match the
				// string resources used by setSubmitSub and setSubmitEdit.
				String strSubmit = tvSubmit.getText().toString();
				if (getString(R.string.ShoeInfo_edit).equals(strSubmit)) {// 编辑
					setSubmitSub();
				} else if (getString(R.string.ShoeInfo_submit).equals(strSubmit)) {// 提交
					tvImei.getText();
					String phone_number = etPhone.getText().toString();
					// An empty field passes, so submitting blank sends an empty mobile value.
					if (AssistUtils.isPhoneNumeric(phone_number) || "".equals(phone_number)) {
						setShoeMobile(tvImei.getText().toString(),
								phone_number);// 提交手机号码
					} else {
						Toast.makeText(ShoeInfoActivity.this,
								getString(R.string.ShoeInfo_correct_phone_number), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
	}

	// 查询
	private void query() {
		String url = Constant.URL_GETSHOEMOBILE;
		Map<String, String> resultMap = new HashMap<String, String>();
		PositionShoeApplication psApplication = (PositionShoeApplication) getApplication();
		// String concatenation turns a null babyid into the text "null".
		resultMap.put("babyid", "" + mBabyid);
		resultMap.put("imei", mImei);
		resultMap.put("sessionid", psApplication.getSessionid());
		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn(url, resultMap, getMobileHttp, null).execute();
		} else {
			Toast.makeText(this, getString(R.string.ShoeInfo_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	HttpPostAsyn.HttpCallBack2 getMobileHttp = new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			Log.i("hhhtag", "shoeinfo:" + result);
			// Only an empty reply shows a toast; a non-zero respCode or empty data leaves the
			// screen unchanged, and JSON errors are only logged.
			if (TextUtils.isEmpty(result)) {
				showToast(getString(R.string.ShoeInfo_for_failure));
			} else {
				JSONObject response;
				try {
					response = new JSONObject(result);
					String resCode = response.getString("respCode");
					if (resCode.equals("0")) {
						String data = response.getString("data");
						if (data != null && !"".equals(data)) {
							JSONObject jObject = new JSONObject(data);
							String mobile = jObject.getString("mobile");
							// The text "null" is treated like no stored number, so the user lands
							// in submit mode.
							if (mobile == null || "null".equals(mobile)) {//手机号为null，表明没有添加手机号
								setSubmitSub();
							} else {
								setSubmitEdit();
								etPhone.setText(mobile);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public void showToast(String string) {
		if (!TextUtils.isEmpty(string)) {
			Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
		}
	}

	private void initNavigationBar() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.shoe_info);
		title.setVisibility(View.VISIBLE);
		bnt_back = (ImageView) findViewById(R.id.bnt_back);
		bnt_back.setVisibility(View.VISIBLE);
		tvSubmit = (TextView) findViewById(R.id.tv_right_navigationbartitle);
		tvSubmit.setVisibility(View.VISIBLE);

		bnt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShoeInfoActivity.this.finish();
			}
		});
	}

	// 提交手机号码
	private void setShoeMobile(String imei, String mobile) {
		String url = Constant.URL_SETSHOEMOBILE;
		Map<String, String> resultMap = new HashMap<String, String>();
		PositionShoeApplication positionShoeApplication = PositionShoeApplication
				.getInstance();
		String sessionid = positionShoeApplication.getSessionid();
		resultMap.put("sessionid", sessionid);
		resultMap.put("imei", imei);
		resultMap.put("mobile", mobile);
		// As with the lookup, String.valueOf sends a null babyid as "null".
		resultMap.put("babyid", new StringBuilder(String.valueOf(mBabyid)).toString());
		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn(url, resultMap, setMobileHttp,
					null).execute();
		} else {
			Toast.makeText(this, getString(R.string.ShoeInfo_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	HttpPostAsyn.HttpCallBack2 setMobileHttp = new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			String mess = null;
			if (TextUtils.isEmpty(result)) {
				showToast(getString(R.string.ShoeInfo_submit_failure));
			} else {
				JSONObject response;
				try {
					response = new JSONObject(result);
					String resCode = response.getString("respCode");
					// respMsg is read before the code check so the catch block can show it; if
					// parsing fails earlier, the toast shows "null".
					mess = response.getString("respMsg");
					if (!"0".equals(resCode) && "0" != resCode) {
						Toast.makeText(ShoeInfoActivity.this, "" + mess,
								Toast.LENGTH_SHORT).show();
					} else {
						// On success the server message is shown and the screen closes, returning
						// to the caller.
						Toast.makeText(ShoeInfoActivity.this, mess,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(ShoeInfoActivity.this, "" + mess,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Submit mode: field editable and focused, so the next tap sends the number.
	 */
	void setSubmitSub() {
		tvSubmit.setText(getString(R.string.ShoeInfo_submit));
		etPhone.setEnabled(true);
		etPhone.requestFocus();
	}
	
	
	/**
	 * Edit mode: field locked and focus moved to the IMEI view, so the next tap only unlocks the
	 * field.
	 */
	void setSubmitEdit() {
		tvSubmit.setText(getString(R.string.ShoeInfo_edit));
		etPhone.setEnabled(false);
		tvImei.requestFocus();
	}
	
	/**
	 * Makes the IMEI view focusable in touch mode so it, rather than the phone field, can hold
	 * focus.
	 */
	void getFoucus() {
		tvImei.setFocusable(true);
		tvImei.setFocusableInTouchMode(true);
		tvImei.requestFocus();
	}

}
