/*
 * Sends an IMEI to the server, either binding it to an existing baby or adding it as a new device.
 * The IMEI is typed, picked from a remembered list, or returned by the QR scanner through
 * onActivityResult. The bind button validates it, and bingding picks the request from byid.
 * Replies arrive in HttpCallBack2 fields, and a respCode of "0" sets
 * PositionShoeApplication.isBabyListChange and closes the screen. Focus listeners on the root
 * layout and the IMEI field show or hide the remembered list and the soft keyboard.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dtr.zxing.activity.CaptureActivity;
import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.BabyInfo;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.ImageHelper;
import com.dralelia.positionshoe.util.WaitProgressDialog;
import com.dralelia.positionshoe.view.RememberListViewHelper;
import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindingShoeActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private EditText etImei;
	/**
	 * Request code for the scanner; onActivityResult reacts only to results carrying it.
	 */
	static final int REQUEST_CODE = 233;
	/**
	 * Shadows Activity.RESULT_OK (-1), so onActivityResult accepts only a scanner result code of
	 * 9.
	 */
	public static final int RESULT_OK = 9;
	private ImageView ivBingding;
	private ImageView ivQRCode;
	ListView lsvImei;

	private ImageView ivHead;

	TextView tvName;

	WaitProgressDialog wpDoalog;
	RememberListViewHelper remListViewHelper;

	/**
	 * Baby to bind to, or -1 when none was passed, which makes bingding add the device instead.
	 */
	private int byid;
	private String headurl = null;
	private String name;

	RelativeLayout reLyout;

	/**
	 * Timeout handler passed to every request this screen sends.
	 */
	HttpPostAsyn.MoreTime mt = new HttpPostAsyn.MoreTime() {

		@Override
		public void setMoreTime() {
			Toast.makeText(BindingShoeActivity.this,
					getString(R.string.BindingShoe_request_timeout), Toast.LENGTH_SHORT).show();
		}
	};

	HttpPostAsyn.HttpCallBack2 httpAddShoes = new HttpPostAsyn.HttpCallBack2() {

		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) { 
				showToast(getString(R.string.BindingShoe_submit_failure)); 
			} else {
				String mess = null;
				try {
					JSONObject response = new JSONObject(result);
					Log.e("result", result);
					String resC = response.getString("respCode");
					String respMsg = response.getString("respMsg");
					mess = respMsg;
					// On success the flag marks the baby list as changed before this screen
					// finishes.
					if ("0".equals(resC) || "0" == resC) {
						Toast.makeText(BindingShoeActivity.this, getString(R.string.BindingShoe_add_success),Toast.LENGTH_SHORT).show();
						PositionShoeApplication.isBabyListChange = true;
						BindingShoeActivity.this.finish();
					} else {
						Toast.makeText(BindingShoeActivity.this, mess,Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(BindingShoeActivity.this, mess,Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
		
	};

	HttpPostAsyn.HttpCallBack2 httpBindBaby = new HttpPostAsyn.HttpCallBack2() {

		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) {
				// The wait dialog is shown only by BindBaby, so this callback closes it on both
				// the empty and the parsed path.
				wpDoalog.cancelDialog();
				showToast(getString(R.string.BindingShoe_submit_failure));       
			} else {
				String mess = null;
				try {
					JSONObject response = new JSONObject(result);
					Log.e("result", result);
					String resC = response.getString("respCode");
					String respMsg = response.getString("respMsg");
					mess = respMsg;
					if ("0".equals(resC) || "0" == resC) {
						PositionShoeApplication.isBabyListChange = true;
						BindingShoeActivity.this.finish();
						Toast.makeText(BindingShoeActivity.this, getString(R.string.BindingShoe_success), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BindingShoeActivity.this, "" + mess,Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(BindingShoeActivity.this, "" + mess,Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				wpDoalog.cancelDialog();
			}
		}
	};
	HttpPostAsyn.HttpCallBack2 getBabyListHttp = new HttpPostAsyn.HttpCallBack2() {

		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) {
				showToast(getString(R.string.BindingShoe_for_failure));
			} else {
				try {
					JSONObject response = new JSONObject(result);
					Log.e("result", result);
					String resC = response.getString("respCode");
					// Only a respCode of "0" with a non-empty data field is parsed; each array
					// entry becomes one BabyInfo built from its id, name, sex, birthday, callyou,
					// headImg and isbind keys.
					if (resC.equals("0")) {
						String data = response.getString("data");
						if (data != null && !"".equals(data)) {
							JSONArray jsonarray = response
									.getJSONArray("data");
							List<BabyInfo> BabyList = new ArrayList<BabyInfo>();
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject temp = (JSONObject) jsonarray.get(i);
								String id = temp.getString("id");
								String name = temp.getString("name");
								int sex = temp.getInt("sex");
								String headurl = temp.getString("headImg");
								String birthday = temp.getString("birthday");
								String callyou = temp.getString("callyou");
								int isbind = temp.getInt("isbind");
								BabyInfo babyInfo = new BabyInfo(id, name,
										sex, birthday, callyou, headurl,isbind);
								BabyList.add(babyInfo);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_shoe);
		// A string "babyid" extra wins over the int "byid" extra and must parse as an integer;
		// with neither, byid is -1.
		byid = getIntent().hasExtra("babyid") ? Integer.parseInt(getIntent().getStringExtra("babyid")) : getIntent().getIntExtra("byid", -1);
		headurl = getIntent().getStringExtra("headurl");
		name=getIntent().getStringExtra("name");
		intiView();
	}

	private void intiView() {
		reLyout=(RelativeLayout) findViewById(R.id.rl_binding_shoe);
		// A focusable root lets a tap on empty space take focus from the IMEI field, which through
		// onFocusChange hides the keyboard and the list.
		reLyout.setFocusable(true);
		reLyout.setFocusableInTouchMode(true);
		reLyout.setOnFocusChangeListener(this);
		reLyout.setOnClickListener(this);
		wpDoalog = new WaitProgressDialog(this);
		this.initNavigationBar();
		this.etImei = (EditText) findViewById(R.id.et_sim);
		ivBingding = (ImageView) findViewById(R.id.btn_bingding_binding_shoes);
		ivQRCode = (ImageView) findViewById(R.id.btn_qrcode_binding_shoes);
		ivHead=(ImageView) findViewById(R.id.iv_head_binding_shoe);
		lsvImei=(ListView) findViewById(R.id.lsv_binding_shoe);
		tvName=(TextView) findViewById(R.id.tv_name_binding_shoe);
		// Picking a remembered IMEI fills the field and moves focus to the bind button.
		remListViewHelper=new RememberListViewHelper(lsvImei, this, new RememberListViewHelper.onListenter() {
			
			@Override
			public void updateImei(String imei) {
				etImei.setText(imei);
				ivBingding.requestFocus();
			}
		});
		etImei.addTextChangedListener(mTextWatcher);
		etImei.setOnFocusChangeListener(this);
		ivBingding.setFocusable(true);
		ivBingding.setFocusableInTouchMode(true);
		// Starting focus on the button keeps the IMEI field, and with it the remembered list,
		// inactive until touched.
		ivBingding.requestFocus();
		
		int res=getIntent().getIntExtra("res", 0);
		// The cases have no break and fall through: res -1 shows the extra image, fetches the baby
		// list and wires the views; -2 skips the image; any other value only wires the views.
		switch (res) {
		case -1:
			ImageView iv = (ImageView) this.findViewById(R.id.image_regist_two);
			iv.setVisibility(View.VISIBLE);
		case -2:
			if (!CommonUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, getString(R.string.BindingShoe_network_error), Toast.LENGTH_SHORT).show();
			} else {
				getBabyList();
			}
		default:
			ivBingding.setOnClickListener(this);
			ivQRCode.setOnClickListener(this);
			tvName.setText(name);			
			ImageHelper.displayImage(headurl, ivHead);
			break;
		}	
	}

	private void bingding() {
		PositionShoeApplication psApplication = (PositionShoeApplication) this
				.getApplication();
		String imei = this.etImei.getText().toString();
		String sessionid = psApplication.getSessionid();
		if(byid != -1){
			this.BindBaby(imei, sessionid, "" + byid);
		} else {
			this.AddShoes(imei, sessionid);
		}
	}

	private void BindBaby(String imei, String sessionid, String babyId) {
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("babyid", babyId);
		resultMap.put("sessionid", sessionid);
		resultMap.put("imei", imei);
		resultMap.put("mobile", "");
		// Sends an empty mobile and type "0"; only this path shows the wait dialog, closed in
		// httpBindBaby.
		resultMap.put("type", "0");
		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn(Constant.URL_BINDDEVICE, resultMap, httpBindBaby, mt).execute();
			wpDoalog.showDialog();
		} else {
			Toast.makeText(this, getString(R.string.BindingShoe_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	private void AddShoes(String imei, String sessionid) {
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("sessionid", sessionid);
		resultMap.put("imei", imei);
		resultMap.put("type", "0");
		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn(Constant.URL_MANAGERDEVICE, resultMap,	httpAddShoes, mt).execute();          
		} else {
			Toast.makeText(this, getString(R.string.BindingShoe_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	private boolean validate() {
		boolean valid = false;
		String imei = etImei.getText().toString();
		// getText().toString() yields a string, so only the empty case fails; any non-empty text
		// passes whatever its length.
		if (imei.equals("") || imei == null) {
			Toast.makeText(this, getString(R.string.BindingShoe_correct_imei),Toast.LENGTH_SHORT).show();
		} else
			valid = true;
		return valid;
	}

	private void initNavigationBar() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.bindingshoe);
		title.setVisibility(View.VISIBLE);

		ImageView bnt_back = (ImageView) findViewById(R.id.bnt_back);

		bnt_back.setVisibility(View.VISIBLE);
		LinearLayout bnt_backlinear = (LinearLayout) this
				.findViewById(R.id.bnt_backlinear);
		bnt_backlinear.setOnClickListener(this);
		bnt_back.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			// The scanner's text comes under "yanzhengma"; an empty or missing value shows the
			// failure toast instead.
			String yanzheng = data.getStringExtra("yanzhengma");
			if (yanzheng != null && !"".equals(yanzheng)) {
				etImei.setText(yanzheng);
			} else {
				Toast.makeText(this, getString(R.string.BindingShoe_for_failure), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnt_back:
			BindingShoeActivity.this.finish();
			break;  
		case R.id.rl_binding_shoe:
			reLyout.requestFocus();
			break;
		case R.id.btn_bingding_binding_shoes:
			String imei=etImei.getText().toString();
			// Only a 15-character IMEI is remembered, and it is stored before the network and
			// emptiness checks, so it is kept even when no request is sent.
			if(imei!=null&&imei.length()==15){
				remListViewHelper.updateDate(imei);
			}
			
			if (!CommonUtils.isNetworkAvailable(this)) { 
				Toast.makeText(this, getString(R.string.BindingShoe_network_error), Toast.LENGTH_SHORT).show();
				break; 
			}
			if (validate()) {
				this.bingding();
			}
			break;
		case R.id.btn_qrcode_binding_shoes:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.bnt_backlinear:
			BindingShoeActivity.this.finish();
			break;	
		}
	}

	private void getBabyList() {
		Map<String, String> resultMap = new HashMap<String, String>();
		String sessionid = ((PositionShoeApplication) this.getApplication())
				.getSessionid();
		resultMap.put("sessionid", sessionid);
		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn(Constant.URL_GETBABY, resultMap, getBabyListHttp, mt)
					.execute();
		} else {
			Toast.makeText(this, getString(R.string.BindingShoe_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	TextWatcher mTextWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// beforeTextChanged sees the text before the edit, so focus moves only on the next
			// change once 15 characters are present; the field losing focus then hides the
			// keyboard via onFocusChange.
			if (etImei.getText().toString().length() == 15) {
                // 软键盘消失
				ivBingding.requestFocus();
				
            }
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Wired to the IMEI field and the root layout: the list shows while the field has focus
		// and hides, together with the keyboard, when the root takes focus.
		if(hasFocus){
			if(v.getId()==R.id.et_sim){
				remListViewHelper.setVisable(true);
			}else{
				remListViewHelper.setVisable(false); 
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
			}
		}else{
			if(v.getId()==R.id.et_sim){
				remListViewHelper.setVisable(false);
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
			}else{
				// The root losing focus shows the list again.
				remListViewHelper.setVisable(true);
			}
		}
		
	}

}
