/*
 * Shows the shoe's work modes as a list, marks the one the shoe is using now, and lets the user
 * switch modes after a confirmation dialog. onCreate builds the list and, when the network is up,
 * starts two async POSTs: initData fills modeInfos through modeListHttp, and getSelectMode sets
 * mode through htSelectMode. Both callbacks refresh the adapter, so they may arrive in either
 * order. Tapping a different mode opens showDialog, whose confirm button posts the change;
 * setModeHttp then closes the screen on success.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.ModeInfo;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模式设置
 */
public class ModeActivity extends BaseActivity {
	private PositionShoeApplication application;
	/**
	 * "-1" is the value that makes getSelectMode skip the current-mode request; onCreate replaces
	 * it with the "babyid" intent extra.
	 */
	String babyid = "-1";
	/**
	 * Stays -1 until htSelectMode reads the shoe's mode, so no row is checked before then unless a
	 * server mode number is also -1.
	 */
	int mode = -1;
	private ListView mListview_mode;
	private MyAdapter mAdapter;
	/**
	 * Read from the application by initData and getSelectMode, and sent again with the set-mode
	 * request in showDialog.
	 */
	private String sessionid;// 会话ID

	/**
	 * Set on each row tap and read by setModeHttp after a successful change.
	 */
	private boolean isChangeToSafeMode = false;

	/**
	 * 模式图片
	 */
	private int[] mModeImage = { R.drawable.normal_mode, R.drawable.power_saving_mode, R.drawable.safe_mode, R.drawable.custom_mode };

	/**
	 * 模式说明
	 */
	private int[] Modelspecification = { R.string.introduce_mode_item, R.string.powersaving_mode_item, R.string.safety_mode_item };

	/**
	 * 各个模式信息集合
	 */
	ArrayList<ModeInfo> modeInfos = new ArrayList<ModeInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mode);
		babyid = getIntent().getStringExtra("babyid");
		initTitleUI();
		initUI();
		// Without a network no request is sent, so modeInfos stays empty and the list shows zero
		// rows.
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.Mode_network_error), Toast.LENGTH_SHORT).show();
		}
		else {
			// Both requests are async; neither waits for the other.
			initData();
			getSelectMode();
		}
	}

	/**
	 * 为标题栏设置View
	 */
	private void initTitleUI() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.Mode_work_mode));
		title.setVisibility(View.VISIBLE);
		ImageView bnt_back = (ImageView) findViewById(R.id.bnt_back);
		bnt_back.setVisibility(View.VISIBLE);
		LinearLayout bnt_backlinear = (LinearLayout) findViewById(R.id.bnt_backlinear);
		bnt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The back icon and the layout around it both close the screen, so a tap anywhere on the
		// larger area works.
		bnt_backlinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取鞋子当前使用的模式
	 */
	private void getSelectMode() {
		// Without a real baby id, the list still loads but no row gets the check mark.
		if (!"-1".equals(babyid)) {
			application = (PositionShoeApplication) getApplication();
			// 获取当前的sessionid
			sessionid = application.getSessionid();
			Map<String, String> locationMap = new HashMap<String, String>();
			locationMap.put("babyid", "" + babyid);
			locationMap.put("sessionid", sessionid);
			// A second connectivity check through Tool, separate from the CommonUtils check in
			// onCreate.
			if (Tool.isConnectInternet(ModeActivity.this)) {
				new HttpPostAsyn(Constant.URL_GETBABYSHOEMODE, locationMap, htSelectMode, null).execute();
			}
			else {
				Toast.makeText(this, getString(R.string.Mode_network_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 服务端返回当前模式的状态时
	 */
	HttpPostAsyn.HttpCallBack2 htSelectMode = new HttpPostAsyn.HttpCallBack2() {

		@Override
		public void callBack(String result) {
			// An empty or null body counts as failure; mode keeps its old value.
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(ModeActivity.this, getString(R.string.Mode_get_data_failure), Toast.LENGTH_LONG).show();
			}
			else {
				Log.e("yexiaoli", "htSelectMode=" + result);
				try {
					JSONObject response = new JSONObject(result);
					// Any respCode other than "0" is dropped without a message.
					if (response.getString("respCode").equals("0")) {
						String data = response.getString("data");
						// The mode sits two objects deep, as in {"data":{"shoeMode":{"mode":2}}};
						// each level is read as a string and parsed again.
						String shoeMode = new JSONObject(data).getString("shoeMode");
						JSONObject jsonShoeMode = new JSONObject(shoeMode);
						mode = jsonShoeMode.getInt("mode");
						// Redraws the rows so the check mark moves to the row whose mode equals
						// the new value.
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	};

	/**
	 * 获取所有模式服务端返回
	 */
	HttpPostAsyn.HttpCallBack2 modeListHttp = new HttpPostAsyn.HttpCallBack2() {

		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(ModeActivity.this, getString(R.string.Mode_get_data_failure), Toast.LENGTH_LONG).show();
			}
			else {
				Log.e("yexiaoli", "moderesult=" + result);
				try {
					JSONObject response = new JSONObject(result);
					// Each array entry becomes a ModeInfo appended in server order, and the row
					// position also picks the picture and description, so server order decides
					// which text goes with which mode.
					if (response.getString("respCode").equals("0")) {
						JSONArray jsonarray = response.getJSONArray("data");
						for (int i = 0; i < jsonarray.length(); i++) {
							ModeInfo modeInfo = new ModeInfo();
							JSONObject jsonObject = jsonarray.getJSONObject(i);
							modeInfo.setModename(jsonObject.getString("modename"));
							modeInfo.setMode(jsonObject.getInt("mode"));
							modeInfo.setWperiodtime(jsonObject.getInt("wperiodtime"));
							modeInfos.add(modeInfo);
						}
						mAdapter.notifyDataSetChanged();
						return;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	};

	/**
	 * 获取数据
	 */
	private void initData() {
		application = (PositionShoeApplication) getApplication();
		// 获取当前的sessionid
		sessionid = application.getSessionid();
		Map<String, String> locationMap = new HashMap<String, String>();
		locationMap.put("sessionid", sessionid);
		if (Tool.isConnectInternet(ModeActivity.this)) {
			new HttpPostAsyn(Constant.URL_GETFACTORY, locationMap, modeListHttp, null).execute();
		}
		else {
			Toast.makeText(this, getString(R.string.Mode_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One MyAdapter object serves as both the row source and the click listener.
	 */
	private void initUI() {
		mListview_mode = (ListView) findViewById(R.id.listview_mode);
		mAdapter = new MyAdapter();
		mListview_mode.setAdapter(mAdapter);
		mListview_mode.setOnItemClickListener(mAdapter);
	}

	/**
	 * 设置模式时服务端返回消息
	 */
	HttpPostAsyn.HttpCallBack2 setModeHttp = new HttpPostAsyn.HttpCallBack2() {

		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(ModeActivity.this, getString(R.string.Mode_get_data_failure), Toast.LENGTH_LONG).show();
			}
			else {
				try {
					JSONObject response = new JSONObject(result);
					String resC = response.getString("respCode");
					String resM = response.getString("respMsg");
					// On success the server's respMsg is shown; any other code gets the generic
					// failure toast and the screen stays open.
					if (resC.equals("0")) {
						Toast.makeText(ModeActivity.this, resM, Toast.LENGTH_SHORT).show();
						// Only a switch to safe mode sets sp_need_tip in the "sp_location"
						// preferences. commit writes synchronously, so the flag is saved before
						// finish.
						if (isChangeToSafeMode) {
							SharedPreferences sp = getSharedPreferences("sp_location", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("sp_need_tip", true);
							editor.commit();
						}
						finish();
					}
					else {
						Toast.makeText(ModeActivity.this, getString(R.string.Mode_get_data_failure), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 设置模式时，弹出提示框
	 */
	private void showDialog(final ModeInfo modeInfo) {
		// The message joins mode_tips_1, the mode name and mode_tips_4. Because
		// setCancelable(false) is set, only the two buttons close the dialog, and the null cancel
		// listener just dismisses it.
		Dialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.Mode_reminder)).setMessage(getString(R.string.mode_tips_1) + modeInfo.getModename() + getString(R.string.mode_tips_4)).setCancelable(false)
				.setNegativeButton(getString(R.string.Mode_cancal), null).setPositiveButton(getString(R.string.Mode_confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The network is checked again at confirm time, since the dialog may have
						// stayed open for a while.
						if (!CommonUtils.isNetworkAvailable(ModeActivity.this)) {
							Toast.makeText(ModeActivity.this, getString(R.string.Mode_network_error), Toast.LENGTH_SHORT).show();
						}
						else {
							Map<String, String> locationMap = new HashMap<String, String>();
							locationMap.put("babyid", babyid + "");
							// The server's mode number, not the row position, identifies the
							// target mode.
							locationMap.put("mode", modeInfo.getMode() + "");
							locationMap.put("sessionid", sessionid);
							if (Tool.isConnectInternet(ModeActivity.this)) {
								new HttpPostAsyn(Constant.URL_SETSHOEMODE, locationMap, setModeHttp, null).execute();
							}
							else {
								Toast.makeText(ModeActivity.this, getString(R.string.Mode_network_error), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}).create();
		dialog.show();
	}

	/**
	 * 分钟数转为时间文字
	 */
	private String getTime(int time) {
		// Builds the text from the largest unit down. Example: 45 gives 45 minutes, and 135 gives
		// 2 hours then 15 minutes.
		String s = "";
		if (time < 60) {
			s += time + getString(R.string.mode_minues);
		}
		else if ((time >= 60) && (time < 60 * 24)) {
			s += time / 60 + getString(R.string.mode_hours);
			if (time % 60 != 0) {
				s += time % 60 + getString(R.string.mode_minues);
			}
		}
		else {
			// Example: 1530 gives 1 day, leaving 90 minutes, which shows as 1 hour then 30
			// minutes. 1500 leaves 60, so it shows 1 day 1 hour with no minutes part.
			s += time / (60 * 24) + getString(R.string.mode_day);
			int restMinutes = time % (60 * 24);
			System.out.println(restMinutes);
			if (restMinutes / 60 != 0) {
				s += restMinutes / 60 + getString(R.string.mode_hours);
			}
			// time % 60 equals restMinutes % 60 here because a day is a whole number of hours.
			if (time % 60 != 0) {
				s += restMinutes % 60 + getString(R.string.mode_minues);
			}
		}
		return s;
	}

	class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			// The row count is capped by both the fetched modes and the three descriptions.
			// Example: four modes from the server still give three rows, and none arrived gives
			// zero.
			return Math.min(modeInfos.size(), Modelspecification.length);
		}

		@Override
		public Object getItem(int position) {
			// Rows read modeInfos by position directly, so no item object is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView mImage_mode;
			TextView mTv_mode;
			TextView mTtv_mode_specification;
			ImageView mImage_mode_check;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row keeps its looked-up child views in the tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.mode_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mImage_mode = (ImageView) convertView.findViewById(R.id.image_mode);
				viewHolder.mTv_mode = (TextView) convertView.findViewById(R.id.tv_mode);
				viewHolder.mTtv_mode_specification = (TextView) convertView.findViewById(R.id.tv_mode_specification);
				viewHolder.mImage_mode_check = (ImageView) convertView.findViewById(R.id.image_mode_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (!modeInfos.isEmpty()) {
				ModeInfo modeInfo = modeInfos.get(position);
				// The check image is picked on every bind, since a reused row may have been
				// checked for another position.
				if (modeInfo.getMode() == mode) {
					viewHolder.mImage_mode_check.setBackgroundResource(R.drawable.choice_btn_mode_item);
				} else {
					viewHolder.mImage_mode_check.setBackgroundResource(R.drawable.unchoice_btn_mode_item);
				}
				// Picture and description come from the arrays by row index; getCount keeps
				// position within the description array.
				viewHolder.mImage_mode.setImageResource(mModeImage[position]);
				viewHolder.mTv_mode.setText(modeInfo.getModename());
				viewHolder.mTtv_mode_specification.setText(Modelspecification[position]);
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps beyond the loaded list do nothing.
			if (position < modeInfos.size()) {
				int changtoMode = modeInfos.get(position).getMode();
				// Tapping the mode already in use opens no dialog.
				if (mode != changtoMode) {
					// 5 为安全模式
					isChangeToSafeMode = changtoMode == 5;
					showDialog(modeInfos.get(position));
				}
			}
		}
	}
}
