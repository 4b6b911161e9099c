/*
 * Shows one baby's profile (photo, name, device IMEI, battery level) and lets the owner edit it,
 * bind or unbind the shoe device, delete the baby, and switch the shoe's working mode. onCreate
 * fills the header from Intent extras and starts two server requests: the mode list (initData) and
 * the baby's current mode (getSelectMode); each onRestart fetches a fresh profile through
 * getBabyInfoHttp. The list and the current mode share modeInfos and mode with MyAdapter, which
 * checks the row whose mode value equals mode. Delete, unbind and mode change each go through a
 * confirmation dialog and then an HttpPostAsyn request, whose callback treats respCode "0" as
 * success.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.BabyInfo;
import com.dralelia.positionshoe.bean.ModeInfo;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.GetBabyInfoHttp;
import com.dralelia.positionshoe.util.GetInfoHttp;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.ImageHelper;
import com.dralelia.positionshoe.util.SessionIdMap;
import com.dralelia.positionshoe.util.ValueHelper;
import com.dralelia.positionshoe.util.WaitProgressDialog;
import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyManagerActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Profile values are first taken from the Intent extras and are replaced when getBabyInfoHttp
	 * delivers a BabyInfo; onClick passes them to BindingShoeActivity and to the unbind dialog.
	 */
	String name;
	String headurl;
	String imei;
	String babyid;
	
	/**
	 * Only the value 1 registers the photo, band and delete click listeners in initView; any other
	 * value also selects the gray icon variants in onCreate.
	 */
	int isMybaby;//1是我的宝宝，0不是
	
	TextView tvName;
	TextView tvImei;
	TextView tvPower;
	ImageView ivPhoto;
	ImageView ivBand;
	ImageView ivDelet;

	WaitProgressDialog mWaitProgressDialog;
	
	/**
	 * Fetches the profile for babyid. Its listener rewrites name, photo, battery and IMEI, and
	 * picks the bind or unbind icon depending on whether an IMEI is present.
	 */
	GetBabyInfoHttp getBabyInfoHttp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_manager);
		// babyid may be "-1", in which case getSelectMode sends no request.
		babyid = getIntent().getStringExtra("babyid");
		isMybaby = getIntent().getIntExtra("isMyBaby", 0);
		if (isMybaby != 1) {
			showIsNoYourBaby();
		}
		getBabyInfoHttp = new GetBabyInfoHttp(new GetInfoHttp.onInfoListener() {
			
			@Override
			public void afterGetInfo(Object info) {
				// A null result returns early, so a failed fetch leaves the current views as they
				// are.
				if (info == null) return;
				BabyInfo baby = (BabyInfo)info;
				
				name = baby.getName();
				headurl = baby.getHeadurl();
				imei = baby.getImei();
				String electricquantity = baby.getElectricQuantity();
				
				ImageHelper.displayImage(headurl, ivPhoto);
				tvName.setText(name);
				// For example, a quantity of "80" shows as "80%"; a value ValueHelper rejects
				// clears the text.
				if (ValueHelper.isValid(electricquantity)) {
					tvPower.setText(electricquantity + "%");
				} else {
					tvPower.setText("");
				}
				if (ValueHelper.isValid(imei)) {
					tvImei.setText(getString(R.string.imei_baby_manager)+imei);
					ivBand.setBackgroundResource(R.drawable.unbing_baby_manager);
					ivDelet.setBackgroundResource(R.drawable.delect_baby_manager);
				} else {
					tvImei.setText(getString(R.string.imei_baby_manager));
					ivBand.setBackgroundResource(R.drawable.bing_baby_manager);
					ivDelet.setBackgroundResource(R.drawable.delect_baby_manager);
				}
				
			}
		});
		// initData and getSelectMode start requests whose callbacks call
		// mAdapter.notifyDataSetChanged, so initView must have created mAdapter by the time those
		// replies arrive.
		initData();
		initTitile();
		initView();
		getSelectMode();
		
		// The extras fill the header at once, so it is not blank while waiting for a server reply.
		// A null or empty electricQuantity leaves the power text untouched.
		name = getIntent().getStringExtra("name");
		headurl = getIntent().getStringExtra("headurl");
		imei = getIntent().getStringExtra("imei");
		String electricquantity = getIntent().getStringExtra("electricQuantity");
		
		ImageHelper.displayImage(headurl, ivPhoto);
		tvName.setText(name);
		if (electricquantity != null && !"".equals(electricquantity)) {
			tvPower.setText(electricquantity + "%");
		}

		// A non-empty IMEI means a device is bound, so the band icon offers unbinding. The gray
		// variants mark a baby that is not the user's own.
		if (imei != null && !"".equals(imei)) {
			tvImei.setText(getString(R.string.imei_baby_manager)+imei);
			if (isMybaby == 1) {
				ivBand.setBackgroundResource(R.drawable.unbing_baby_manager);
				ivDelet.setBackgroundResource(R.drawable.delect_baby_manager);
			} else {
				ivBand.setBackgroundResource(R.drawable.unbing_baby_manager_gray);
				ivDelet.setBackgroundResource(R.drawable.delect_baby_manager_gray);
			}
		} else {
			if (isMybaby == 1) {
				ivBand.setBackgroundResource(R.drawable.bing_baby_manager);
				ivDelet.setBackgroundResource(R.drawable.delect_baby_manager);
			} else {
				ivBand.setBackgroundResource(R.drawable.bing_baby_manager_gray);
				ivDelet.setBackgroundResource(R.drawable.delect_baby_manager_gray);
			}
		}
	}
	
	/**
	 * Refetches the profile when the activity comes back to the front, for example after
	 * BabyAddActivity or BindingShoeActivity return, so that edits and a new binding show up. The
	 * first start relies on the extras instead.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Map<String, String> map = new HashMap<String, String>();
		map.put("babyid", babyid);
		getBabyInfoHttp.execute(map);
	}

	private void initTitile() {
		((TextView) findViewById(R.id.title)).setText(R.string.baby);
		((TextView) findViewById(R.id.title)).setVisibility(View.VISIBLE);
		ImageView bnt_back = (ImageView) findViewById(R.id.bnt_back);
		bnt_back.setVisibility(View.VISIBLE);
		LinearLayout bnt_backlinear = (LinearLayout) findViewById(R.id.bnt_backlinear);
		
		bnt_back.setOnClickListener(this);
		bnt_backlinear.setOnClickListener(this);
	}
	private ListView mListview_mode;
	private MyAdapter mAdapter;
	private void initView() {
		ivPhoto = (ImageView) findViewById(R.id.head_photo);
		tvName = (TextView) findViewById(R.id.tv_name_baby_manager);
		tvImei = (TextView) findViewById(R.id.tv_imei_baby_manager);
		tvPower = (TextView) findViewById(R.id.tv_power_baby_manager);
		mListview_mode=(ListView) findViewById(R.id.listview_mode);
		mAdapter=new MyAdapter();
		mListview_mode.setAdapter(mAdapter);
		mListview_mode.setOnItemClickListener(mAdapter);
		ivBand = (ImageView) findViewById(R.id.iv_band_baby_manager);
		ivDelet = (ImageView) findViewById(R.id.iv_del_baby_manager);
		
		// Non-owners can view the page, but taps on the photo, band and delete icons do nothing.
		if (isMybaby == 1) {
			ivPhoto.setOnClickListener(this);
			ivBand.setOnClickListener(this);
			ivDelet.setOnClickListener(this);
		}

		mWaitProgressDialog = new WaitProgressDialog(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnt_back:
		case R.id.bnt_backlinear:
			finish();
			break;
		case R.id.head_photo:
			Intent intent = new Intent(BabyManagerActivity.this,BabyAddActivity.class);
			intent.putExtra("babyid", babyid);
			startActivity(intent);
			break;
		// With a valid IMEI this asks to unbind the device. Without one it opens
		// BindingShoeActivity with babyid, headurl and name.
		case R.id.iv_band_baby_manager:
			if(ValueHelper.isValid(imei)){
				showDialog(getString(R.string.Mybaby_confirm_bind), babyid, imei);
			} else {
				Intent i = new Intent(this,BindingShoeActivity.class);
				i.putExtra("babyid", babyid);
				i.putExtra("headurl", headurl);
				i.putExtra("name", name);
				startActivity(i);
			}
			break;
		case R.id.iv_del_baby_manager:
			// "-1" passed as the imei acts as a marker that tells showDialog the confirmation
			// means delete, not unbind.
			showDialog(getString(R.string.Mybaby_confirm_deletion), babyid, "-1");
			break;
		default:
			break;
		}

	}
	
	/**
	 * The wait dialog is cancelled first, so it closes on every outcome. An empty reply shows the
	 * delete-failed toast. respCode "0" shows success, sets
	 * PositionShoeApplication.isBabyListChange so the baby list can be reloaded elsewhere, and
	 * closes the page. Any other code shows nothing. A JSON error or a missing respCode shows the
	 * failure toast.
	 */
	HttpPostAsyn.HttpCallBack2 delHttp = new HttpPostAsyn.HttpCallBack2(){
		@Override
		public void callBack(String result) {
			mWaitProgressDialog.cancelDialog();
			if (TextUtils.isEmpty(result)) {
				showToast(getString(R.string.Mybaby_delete_failed));
			} else {
				try {
					JSONObject response = new JSONObject(result);
					Log.e("result", result);
					if (response.getString("respCode").equals("0")) {
						Toast.makeText(BabyManagerActivity.this,
								getString(R.string.Mybaby_delete_babyinformation_success), Toast.LENGTH_SHORT)
								.show();
						PositionShoeApplication.isBabyListChange=true;
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(BabyManagerActivity.this,
							getString(R.string.Mybaby_delete_babyinformation_failure), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Posts sessionid and babyid to URL_DELBABY. When Tool.isConnectInternet returns false,
	 * neither the request nor the wait dialog starts. The dialog caller has already checked
	 * CommonUtils.isNetworkAvailable.
	 */
	private void delete(String babyid){
		Map<String, String>resultMap=new HashMap<String, String>();
		resultMap.put("sessionid", ((PositionShoeApplication)getApplication()).getSessionid());
		resultMap.put("babyid", babyid);
		if(Tool.isConnectInternet(this)){
			mWaitProgressDialog.showDialog();
			new HttpPostAsyn(Constant.URL_DELBABY,resultMap,delHttp,mt).execute();
		}
	}
	
	/**
	 * Timeout hook passed to the delete and unbind requests: it closes the wait dialog and reports
	 * the timeout. The mode requests pass null instead.
	 */
	HttpPostAsyn.MoreTime mt = new HttpPostAsyn.MoreTime() {
		
		@Override
		public void setMoreTime() {
			mWaitProgressDialog.cancelDialog();
			Toast.makeText(BabyManagerActivity.this, getString(R.string.Mybaby_request_timeout), Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Empty or null messages are ignored rather than shown as blank toasts.
	 */
	@Override
	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * setCancelable(false) means only the two buttons close this dialog. The negative button does
	 * nothing else. The positive button checks the network and then routes on imei: "-1" goes to
	 * delete, any other value goes to unBind with that IMEI.
	 */
	private void showDialog(String msg, final String babyid, final String imei) {

		Dialog dialog = new AlertDialog.Builder(BabyManagerActivity.this)
				.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton(getString(R.string.Mybaby_cancal),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						})
				.setPositiveButton(getString(R.string.Mybaby_confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if("-1".equals(imei)){
									if (!CommonUtils.isNetworkAvailable(BabyManagerActivity.this)) {
										Toast.makeText(BabyManagerActivity.this,getString(R.string.Mybaby_network_error), Toast.LENGTH_SHORT)
										.show();
									}else{
										delete(babyid);
									}
								}else{
									if (!CommonUtils.isNetworkAvailable(BabyManagerActivity.this)) {
										Toast.makeText(BabyManagerActivity.this,getString(R.string.Mybaby_network_error), Toast.LENGTH_SHORT)
										.show();
									}else{
										unBind(babyid, imei);
									}
								}
							}
						}).create();

		dialog.show();
	}
	
	/**
	 * On respCode "0" the profile is fetched again, so the IMEI text and band icon update, and the
	 * server's respMsg is shown. respMsg is read before the code check, so a reply without it
	 * lands in the catch block and shows the unbind failure toast.
	 */
	HttpPostAsyn.HttpCallBack2 unbHttp = new HttpPostAsyn.HttpCallBack2() {

		@Override
		public void callBack(String result) {
			mWaitProgressDialog.cancelDialog();
			try {
				if (TextUtils.isEmpty(result)) {
					showToast(getString(R.string.Mybaby_unbund_failure));
				} else {

					JSONObject response = new JSONObject(result);
					Log.e("result", result);
					
					String resC = response.getString("respCode");
					String respMsg = response.getString("respMsg");
					if (resC.equals("0")) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("babyid", babyid);
						getBabyInfoHttp.execute(map);
						Toast.makeText(BabyManagerActivity.this,respMsg, Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(BabyManagerActivity.this,getString(R.string.Mybaby_unbund_failure), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Sends type "1" and the IMEI to URL_MANAGERDEVICE. The wait dialog appears only when
	 * Tool.isConnectInternet lets the request start.
	 */
	private void unBind(String babyid,String imei){
		Map<String, String>resultMap=new SessionIdMap();
		resultMap.put("type", "1");
		resultMap.put("imei", imei);
		if(Tool.isConnectInternet(this)){
			new HttpPostAsyn(Constant.URL_MANAGERDEVICE, resultMap, unbHttp, mt).execute();
			mWaitProgressDialog.showDialog();
		}
	}
	
	void showIsNoYourBaby() {
		Toast.makeText(this, getString(R.string.is_no_your_baby_baby_manager), Toast.LENGTH_SHORT)
				.show();
	}
	private TextView tv_chose, tv_flight_numble;
	/**
	 * Popup opened for mode 6. The chosen number of hours lives only in the text of
	 * tv_flight_numble, and the plus and minus buttons keep it between 1 and 24. The sure button
	 * opens the confirmation dialog for modeInfos.get(position), and cancel dismisses the popup.
	 */
	public void showPopWindow(View parent,final int position) {
		final PopupWindow mPopupMenu = new PopupWindow(this);
		View popmenu = LayoutInflater.from(this).inflate(
				R.layout.guid_popwindow, null);
		tv_chose=(TextView) popmenu.findViewById(R.id.tv_chose);
		// Kept in a field because showDialog(ModeInfo) reads the hour count when the user
		// confirms.
		tv_flight_numble=(TextView) popmenu.findViewById(R.id.tv_flight_numble);
		ImageView iv_flight_add = (ImageView) popmenu
				.findViewById(R.id.iv_flight_add);
		ImageView iv_flight_delect = (ImageView) popmenu
				.findViewById(R.id.iv_flight_delect);
		ImageView iv_flight_cancle = (ImageView) popmenu
				.findViewById(R.id.iv_flight_cancle);
		ImageView iv_flight_sure = (ImageView) popmenu
				.findViewById(R.id.iv_flight_sure);
		iv_flight_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The starting value comes from the inflated layout's text. Each press parses the
				// current text again.
				int hours = Integer.parseInt(tv_flight_numble.getText().toString());
				if(hours<24){
					hours++;
					tv_flight_numble.setText(hours+"");
				}else{
					Toast.makeText(BabyManagerActivity.this, "设置的最大值为24", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		iv_flight_delect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int hours = Integer.parseInt(tv_flight_numble.getText().toString());
				if(hours>1){
					hours--;
					tv_flight_numble.setText(hours+"");
				}else{
					Toast.makeText(BabyManagerActivity.this, "设置的最小值为1", Toast.LENGTH_SHORT).show();
				}
			}
		});
		iv_flight_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(modeInfos.get(position));
			}
		});
		iv_flight_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupMenu.dismiss();
			}
		});
		// The popup is a full-screen, focusable window, and ColorDrawable(0) makes its background
		// fully transparent.
		mPopupMenu.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		mPopupMenu.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		mPopupMenu.setContentView(popmenu);
		mPopupMenu.setTouchable(true);
		mPopupMenu.setFocusable(true);
		mPopupMenu.setOutsideTouchable(true);
		mPopupMenu.setBackgroundDrawable(new ColorDrawable(0));
		mPopupMenu.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	private String sessionid;
	private PositionShoeApplication application;
	/**
	 * Set when the user picks mode 5. setModeHttp reads it after a successful change to store the
	 * first-time tip flag.
	 */
	private boolean isChangeToSafeMode=false;
	/*选择模式*/
	ArrayList<ModeInfo> modeInfos=new ArrayList<ModeInfo>();
	/**
	 * On respCode "0" this shows the server message and, for a switch to mode 5, writes
	 * sp_need_tip=true into the "sp_location" preferences before closing the page. Any other code
	 * shows the failure toast. JSON errors are only logged and show nothing.
	 */
	HttpPostAsyn.HttpCallBack2 setModeHttp=new HttpPostAsyn.HttpCallBack2() {
		
		@Override
		public void callBack(String result) {
			if(TextUtils.isEmpty(result)){
				Toast.makeText(BabyManagerActivity.this,getString(R.string.Mode_get_data_failure), Toast.LENGTH_LONG).show();
			}else{
				try {
					JSONObject response=new JSONObject(result);
					String resC = response.getString("respCode");
					String resM = response.getString("respMsg");
					if(resC.equals("0")){
						Toast.makeText(BabyManagerActivity.this, resM, Toast.LENGTH_SHORT).show();
						if(isChangeToSafeMode){
							//第一次进入安心模式，弹出提示对话框
							SharedPreferences sp=BabyManagerActivity.this.getSharedPreferences("sp_location", MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("sp_need_tip", true);
							editor.commit();
						}
						finish();
					}else{
						Toast.makeText(BabyManagerActivity.this,getString(R.string.Mode_get_data_failure), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Indexed by row position, not by mode value. Row i takes entry i of this array and of
	 * Modelspecification, so the order of modeInfos as received, minus the skipped entry, decides
	 * which icon and description each mode gets. Each array has five entries.
	 */
	private int[] mModeImage = new int[] {
		R.drawable.normal_mode, R.drawable.power_saving_mode,
		R.drawable.safe_mode, R.drawable.urgency_mode,
		R.drawable.flight_mode};
	private int[] Modelspecification = new int[] {
		R.string.introduce_mode_item, R.string.powersaving_mode_item,
		R.string.safety_mode_item, R.string.urgency_mode_item,
		R.string.flight_mode_item};
	
	/**
	 * A value of -1 matches no row, so no mode is checked until htSelectMode stores the server's
	 * value.
	 */
	int mode=-1;//默认的模式为-1
	//获取该宝贝选择的模式，设置默认选择模式
	HttpPostAsyn.HttpCallBack2 htSelectMode=new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			if(TextUtils.isEmpty(result)){
				Toast.makeText(BabyManagerActivity.this,getString(R.string.Mode_get_data_failure), Toast.LENGTH_LONG).show();
			}else{
				Log.e("appdebug", "htSelectMode=" + result);
				try {
					// The reply is nested: data holds an object whose shoeMode holds an object
					// with the integer mode. Each level is read as a string and parsed again.
					JSONObject response = new JSONObject(result);
					String resC = response.getString("respCode");
					if (resC.equals("0")) {
						String data = response.getString("data");
						JSONObject jsonData = new JSONObject(data);
						String shoeMode = jsonData.getString("shoeMode");
						JSONObject jsonShoeMode = new JSONObject(shoeMode);
						 mode= jsonShoeMode.getInt("mode");
						 // Redraws the list so the check mark moves to the row whose mode equals
						 // the new value.
						 mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	};
	/*获取模式列表*/
	HttpPostAsyn.HttpCallBack2 modeListHttp=new HttpPostAsyn.HttpCallBack2() {
		
		@Override
		public void callBack(String result) {
			if(TextUtils.isEmpty(result)){
				Toast.makeText(BabyManagerActivity.this,getString(R.string.Mode_get_data_failure), Toast.LENGTH_LONG).show();
			}else{
				Log.e("appdebug", "moderesult=" + result);
				try {
					JSONObject response = new JSONObject(result);
					String resC = response.getString("respCode");
					if (resC.equals("0")) {
						JSONArray jsonarray = response.getJSONArray("data");
						// Each array entry becomes a ModeInfo with name, mode value and
						// wperiodtime. The entry named "自定义1" is left out. New entries are
						// appended to modeInfos without clearing it.
						for (int i = 0; i < jsonarray.length(); i++) {
							ModeInfo modeInfo = new ModeInfo();
							JSONObject obj = jsonarray.getJSONObject(i);
							String modename = obj.getString("modename");
							modeInfo.setModename(modename);
							int mode = obj.getInt("mode");
							modeInfo.setMode(mode);
							int wperiodtime = obj.getInt("wperiodtime");
							modeInfo.setWperiodtime(wperiodtime);
							if (!modename.equals("自定义1")) {
								modeInfos.add(modeInfo);
							}
						}
						mAdapter.notifyDataSetChanged();	
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	};
	/**
	 * 显示修改模式的提示对话框
	 */
	private void showDialog(final ModeInfo mode ) {
		// The message puts the mode name between two string resources. On confirm, the network is
		// checked with CommonUtils and again with Tool before the request goes out. The request
		// carries babyid, mode and the sessionid saved by initData or getSelectMode.
		Dialog dialog = new AlertDialog.Builder(BabyManagerActivity.this)
		.setTitle(getString(R.string.Mode_reminder))
		.setMessage(getString(R.string.mode_tips_1)+mode.getModename()+getString(R.string.mode_tips_4))
		.setCancelable(false)
		.setNegativeButton(getString(R.string.Mode_cancal), null)
		.setPositiveButton(getString(R.string.Mode_confirm),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (!CommonUtils.isNetworkAvailable(BabyManagerActivity.this)) {
					Toast.makeText(BabyManagerActivity.this,getString(R.string.Mode_network_error), Toast.LENGTH_SHORT)
					.show();
				}else{
					// 得到ID,发送请求，进行切换模式
					Map<String, String> locationMap = new HashMap<String, String>();
					locationMap.put("babyid", babyid+"");
					locationMap.put("mode", mode.getMode()+"");
					locationMap.put("sessionid", sessionid);
					// For mode 6, the popup's hour count is converted to minutes, so 3 hours sends
					// timelong "180". onItemClick opens the popup before this dialog for mode 6,
					// which sets tv_flight_numble first.
					if(mode.getMode()==6){
						int hours = Integer.parseInt(tv_flight_numble.getText().toString());
						locationMap.put("timelong", (60*hours)+"");
					}
					if (Tool.isConnectInternet(BabyManagerActivity.this)) {
						new HttpPostAsyn(Constant.URL_SETSHOEMODE,
								locationMap, setModeHttp, null).execute();
					}else{
						Toast.makeText(BabyManagerActivity.this,getString(R.string.Mode_network_error), Toast.LENGTH_SHORT)
						.show();
					}
				}
			}
		}).create();
		dialog.show();
	}
	/**
	 * Formats a minute count with unit strings. 45 gives 45 minutes. 135 gives 2 hours and 15
	 * minutes. 1500 gives 1 day, then restMinutes = 60 adds 1 hour, and no minute part is added
	 * because 1500 % 60 is 0.
	 */
	private String getTime(int time){
		String totaltime="";
		if(time<60){
			totaltime=time+getString(R.string.mode_minues);
		}else if(time>=60&&time<60*24){
			totaltime+=time/60+getString(R.string.mode_hours);
			if(time%60!=0){
				totaltime+=time%60+getString(R.string.mode_minues);
			}
		}else{
			totaltime+=time/(60*24)+getString(R.string.mode_day);
			int restMinutes = time%(60*24);
			System.out.println(restMinutes);
			if(restMinutes/60!=0){
				totaltime+=restMinutes/60+getString(R.string.mode_hours);
			}
			// Because 1440 is a multiple of 60, time%60 equals restMinutes%60, so this test and the appended
			// value agree.
			if(time%60!=0){
				totaltime+=restMinutes%60+getString(R.string.mode_minues);
			}
		}
		return totaltime;
	}
	
	/**
	 * Asks URL_GETBABYSHOEMODE for the baby's current mode and hands the reply to htSelectMode. It
	 * also stores sessionid for later mode requests.
	 */
	private void getSelectMode(){
		if("-1".equals(babyid)){//宝贝Id为-1时不获取模式
			return;
		}
		application=(PositionShoeApplication) getApplication();
		sessionid = application.getSessionid();
		Map<String, String> locationMap = new HashMap<String, String>() ;
		locationMap.put("babyid", babyid+"");
		locationMap.put("sessionid",sessionid);
		if(Tool.isConnectInternet(this)){
			new HttpPostAsyn(Constant.URL_GETBABYSHOEMODE,locationMap, htSelectMode,null).execute();
		}else{
			Toast.makeText(this,getString(R.string.Mode_network_error), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Requests the list of available modes from URL_GETFACTORY with only the sessionid. The reply
	 * goes to modeListHttp, which fills modeInfos.
	 */
	private void initData(){
		application=(PositionShoeApplication) getApplication();
		sessionid = application.getSessionid();
		Map<String, String> locationMap = new HashMap<String, String>();
		locationMap.put("sessionid",sessionid);
		if(Tool.isConnectInternet(this)){
			new HttpPostAsyn(Constant.URL_GETFACTORY,locationMap, modeListHttp,null).execute();
		}else{
			Toast.makeText(this,getString(R.string.Mode_network_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	 /**
	  * Serves modeInfos as list rows and also handles row taps, so the data and the click logic
	  * share one object.
	  */
	 class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.mode_item, null);
					viewHolder = new ViewHolder();

					viewHolder.mImage_mode = (ImageView) convertView
							.findViewById(R.id.image_mode);
					viewHolder.mTv_mode = (TextView) convertView
							.findViewById(R.id.tv_mode);
					viewHolder.mTtv_mode_specification = (TextView) convertView
							.findViewById(R.id.tv_mode_specification);
					viewHolder.mImage_mode_check = (ImageView) convertView
							.findViewById(R.id.image_mode_check);
					convertView.setTag(viewHolder);

				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// Rows are drawn only once modes have arrived; position indexes both modeInfos and
				// the two resource arrays.
				if (!modeInfos.isEmpty()) {
					ModeInfo modeInfo = modeInfos.get(position);
					if (modeInfo.getMode() == mode) {
						viewHolder.mImage_mode_check
								.setBackgroundResource(R.drawable.choice_btn_mode_item);
					} else {
						viewHolder.mImage_mode_check
								.setBackgroundResource(R.drawable.unchoice_btn_mode_item);
					}
					viewHolder.mImage_mode.setImageResource(mModeImage[position]);
					viewHolder.mTv_mode.setText(modeInfo.getModename());
					viewHolder.mTtv_mode_specification
							.setText(Modelspecification[position]);
				}
				return convertView;
			}
			@Override
			public int getCount() {
				return modeInfos.size();
			}

			@Override
			public Object getItem(int position) {
				// Returns null; rows read modeInfos directly by position instead.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap on the mode that is already active does nothing. Mode 5 sets the safe-mode
				// flag. Mode 6 opens the hour popup first, which leads to the confirmation. Any
				// other mode goes straight to the confirmation dialog.
				if (position < modeInfos.size()) {
					int changtoMode = modeInfos.get(position).getMode();
					modeInfos.get(position).getModename();
					Log.i("appdebug", "changtoMode=" + changtoMode);
					// 如果和当前选择的的模式相同，不做处理
					if (mode == changtoMode) {
					} else {
						if (changtoMode == 5) {
							isChangeToSafeMode=true;
						}
						if(changtoMode==6){
							showPopWindow(view, position);
						}else{
							showDialog(modeInfos.get(position));
						}
							
						
					}
				}
				
			}
			/**
			 * Caches a row's views in the view's tag, so recycled rows skip the findViewById
			 * lookups.
			 */
			class ViewHolder {
				ImageView mImage_mode;
				TextView mTv_mode;
				TextView mTtv_mode_specification;
				ImageView mImage_mode_check;
			}
	 	
	 }
	 
	 
}
