/*
 * Shows one child's step and calorie totals for a single chosen day, split into time slots drawn
 * by a BranchView, and lets the user edit a daily step target. onCreate reads the session and baby
 * ids from the application object, builds the views and a DateManager, then query() posts the
 * day's request and queryTaget() fetches the target. The stepsHttp, getTargetHttp and
 * setTargetHttp callbacks parse the JSON replies. mScore, mCal and mSportDots are shared between
 * query and stepsHttp, and mHandler shows the wait dialog when a request starts; on ID_CANCEL it
 * hides the dialog and writes the totals to the screen. The arrows, the calendar result and a baby
 * switch in onResume each move DateManager first and then call query, so the request carries the
 * new date.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.SportDot;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.AssistUtils;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.DelayHelper;
import com.dralelia.positionshoe.util.ExitHelper;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.MyDialog;
import com.dralelia.positionshoe.util.ValueHelper;
import com.dralelia.positionshoe.util.WaitProgressDialog;
import com.dralelia.positionshoe.view.BranchView;
import com.dralelia.shoe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back icon, target label, calendar icon and both day arrows through the
 * single onClick switch.
 */
public class StepCounterActivity extends BaseActivity implements View.OnClickListener {
	// 返回键
	ImageView ivBack;

	// 日期
	TextView tvDate;

	// 积分
	TextView tvSorce;

	// 热量
	TextView tvCal;

	// 数据
	BranchView mBranchView;

	/**
	 * Source of the session id and current baby id, read again in query, setMax and onResume so a
	 * change made elsewhere is picked up.
	 */
	PositionShoeApplication application;

	/**
	 * Id used by the last request; onResume compares it with the application's value to notice
	 * that another child was selected.
	 */
	private String babyid;
	// 正体
	Typeface cooperTypeFace;

	// 分支点数据
	List<SportDot> mSportDots;

	// 页面日期管理
	DateManager mDateManager;

	// 页面上显示的步数和热量
	int mScore;
	/**
	 * Running totals rebuilt from each reply; query zeroes them when a request is sent, and the
	 * screen shows them only when ID_CANCEL is handled.
	 */
	int mCal;

	// 目标
	int mMyTarget;

	/**
	 * Created lazily on the first arrow click and then shared by both arrows, so its listener is
	 * the one set up at that first click.
	 */
	DelayHelper mDelayHelper;
	private String msessionid;

	private ImageButton step_after;

	private ImageButton step_back;

	/**
	 * Date string of the latest query, compared with todayDate in setBrachVisable to choose the
	 * empty-state text.
	 */
	private String date;

	private ImageView mIimage_calendar;

	/**
	 * Set once in onCreate and not refreshed, so it keeps the day on which the activity was
	 * created.
	 */
	private String todayDate;

	TextView tvNoData;
	

	// 更新界面
	static final int ID_SHOW = 0xE9;
	/**
	 * Handled by hiding the wait dialog and showing mScore and mCal; sent after a steps reply, a
	 * target-set reply or a timeout.
	 */
	static final int ID_CANCEL = 0xEA;
	static final int ID_UPDATE_SCORE = 0xEB;
	/**
	 * Built with no Looper argument, so it is bound to the thread that creates the activity, and
	 * messages from the callbacks are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ID_SHOW:
				wpDialog.showDialog();
				break;

			case ID_CANCEL:
				wpDialog.cancelDialog();
				// The totals reach the screen only here, so after a timeout they show the zeros
				// that query set when the request was sent.
				tvSorce.setText(mScore + "");
				tvCal.setText(mCal + "");
				break;

			default:
				break;
			}
		}

	};
	WaitProgressDialog wpDialog;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_counter);
		application = (PositionShoeApplication) getApplication();
		msessionid = application.getSessionid();
		babyid = application.getBabyid();
		// Same yyyy-MM-dd pattern as DateManager.getDate, which lets setBrachVisable compare the
		// two strings directly.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		todayDate = formatter.format(curDate); 
		Log.e("tester", "testerdate1=" + todayDate);
		mSportDots = new ArrayList<SportDot>();
		wpDialog = new WaitProgressDialog(this);
		// mSportDots and wpDialog must exist before this call, because initview runs query, which
		// shows the dialog, and the reply clears the list.
		initview();
		queryTaget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String baby = application.getBabyid();		
		 // On a mismatch the day goes back to today and both totals read 0 before new requests
		 // run; query itself updates babyid, so the next resume only re-queries after a further
		 // change.
		 if (!babyid.equals(baby)) {
			mDateManager.reset();
			tvCal.setText("0");
			tvSorce.setText("0");
			query();
			queryTaget();
		}
		
	}

	private void initview() {
		cooperTypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/CooperBlack.ttf");

		ivBack = (ImageView) findViewById(R.id.iv_back_step_counter);
		mIimage_calendar = (ImageView) findViewById(R.id.image_calendar);
		step_after = (ImageButton) findViewById(R.id.step_after);
		step_back = (ImageButton) findViewById(R.id.step_back);
		step_after.setOnClickListener(this);
		step_back.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		mIimage_calendar.setOnClickListener(this);
		tvDate = (TextView) findViewById(R.id.tv_date_step_counter);
		tvSorce = (TextView) findViewById(R.id.tv_step_point_icon);
		tvCal = (TextView) findViewById(R.id.tv_step_cal_icon);
		tvSorce.setTypeface(cooperTypeFace);
		tvCal.setTypeface(cooperTypeFace);
		tvDate.setOnClickListener(this);
		findViewById(R.id.tv_target_step_counter).setOnClickListener(this);
		tvNoData = (TextView) findViewById(R.id.tv_nodata_step_counter);
		mBranchView = (BranchView) findViewById(R.id.branch_view);

		// The constructor does not call updateUI, so the label is set explicitly on the next line.
		mDateManager = new DateManager(tvDate, step_after);
		tvDate.setText(mDateManager.getDateName());
		query();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back_step_counter:
			finish();
			break;
		case R.id.tv_target_step_counter:
			setTarget();
			break;
		case R.id.image_calendar:
			Intent intent = new Intent(StepCounterActivity.this,
					CalendarActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.step_back:
			// The shown date and label change at once, while the request waits for the DelayHelper
			// listener to call query.
			mDateManager.reduceOneDay();
			if (mDelayHelper == null) {
				mDelayHelper = new DelayHelper(
						new DelayHelper.onDelayListener() {
							@Override
							public void onDelayOperate() {
								// query shows Toasts and sends handler messages, so it is posted
								// to the UI thread whichever thread runs onDelayOperate.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										query();
									}
								});
							}
						});
			}
			mDelayHelper.click();
			break;
		case R.id.step_after:
			mDateManager.addOneDay();
			if (mDelayHelper == null) {
				mDelayHelper = new DelayHelper(
						new DelayHelper.onDelayListener() {
							@Override
							public void onDelayOperate() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										query();
									}
								});
							}
						});
			}
			mDelayHelper.click();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 matches the startActivityForResult call for the calendar; a cancelled
		// pick changes nothing.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String date = data.getStringExtra("date"); // 得到新Activity
														// 关闭后返回的数据

			ValueHelper.printLog("date:" + date);

			// Expects year, month and day as three dash-separated integers; the month is 1-based
			// here, and setDate subtracts 1 for Calendar.
			String[] dateString = date.split("-");

			int year = Integer.valueOf(dateString[0]);
			int month = Integer.valueOf(dateString[1]);
			int day = Integer.valueOf(dateString[2]);

			mDateManager.setDate(year, month, day);
			query();
		}
	}

	/**
	 * 访问网络 查询目标步数
	 */
	private void queryTaget() {
		// The target is requested only when connected, without a wait dialog or timeout listener,
		// so a failure just leaves mMyTarget as it was.
		Map<String, String> locationMaps = new HashMap<>();
		locationMaps.put("babyid", babyid);
		locationMaps.put("sessionid", msessionid);
		if (Tool.isConnectInternet(this)) {
			HttpPostAsyn hNetUtil;
			hNetUtil = new HttpPostAsyn(
					Constant.URL_GETTARGETSTEP, locationMaps,
					getTargetHttp, null);
			hNetUtil.execute();
		}
	}

	/**
	 * 访问网络进行查询
	 */
	private void query() {
		// Two separate connectivity checks guard the request, CommonUtils here and Tool below;
		// either failing shows the same network-error Toast.
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this,
					getString(R.string.StepCounter_network_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 获取宝贝编号
		babyid = application.getBabyid();
		// With an invalid baby id nothing is sent and no message is shown.
		if (ValueHelper.isValid(babyid)) {
			// 判断日期
			date = mDateManager.getDate();
			Map<String, String> locationMap = new HashMap<>();
			locationMap.put("babyid", babyid);
			// Begin and end are the same day, so the reply covers only the displayed date.
			locationMap.put("beginDate", date);
			locationMap.put("endDate", date);
            Log.e("tester", "testerdate="+date);
			locationMap.put("sessionid", msessionid);
			if (Tool.isConnectInternet(this)) {
				HttpPostAsyn hNetUtil;
				hNetUtil = new HttpPostAsyn(
						Constant.URL_GETSEPTHELFHOURSINFO,
						locationMap, stepsHttp, mt);
				hNetUtil.execute();
				// Totals are zeroed when the request is sent, so a timeout displays 0 rather than
				// the previous day's numbers.
				mScore = 0;
				mCal = 0;
				Message msg = new Message();
				msg.what = ID_SHOW;
				mHandler.sendMessage(msg);
			} else {
				Toast
						.makeText(
								this,
								getString(R.string.StepCounter_network_error),
								Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取网路设置数据
	 */
	HttpPostAsyn.HttpCallBack2 getTargetHttp = new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			// 解析json
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(
						StepCounterActivity.this,
						getString(R.string.StepCounter_data_loadfailure),
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject response = new JSONObject(result);
				// A respCode other than "0" leaves mMyTarget unchanged without telling the user;
				// parse errors are only printed.
				String resC = response.getString("respCode");
				if (resC.equals("0")) {

					JSONObject jsonObject = response.getJSONObject("data");
					mMyTarget = jsonObject.getInt("targetStep");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 获取网络数据
	HttpPostAsyn.HttpCallBack2 stepsHttp = new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			// 解析json
			if (!TextUtils.isEmpty(result)) {
				try {
					Log.e("tester", "stepresult="+result);
					JSONObject response = new JSONObject(result);
					String resC = response.getString("respCode");
					// Cleared before respCode is checked, so an error reply also empties the
					// chart.
					mSportDots.clear();
					if (resC.equals("0")) {

						JSONArray dataList = new JSONArray(response
								.getString("data"));
						if (dataList != null) {

							mScore = 0;
							mCal = 0;
							Log.e("tester", "dataList.length()="+dataList.length());
							// Entries are keyed by their "start - end" string: a repeated slot
							// replaces the stored values and adjusts totals by the difference.
							// Example: A 100, B 50, A 120 gives 100, then 150, then 150 - 100 +
							// 120 = 170, with list [A 120, B 50].
							for (int i = 0; i < dataList.length(); i++) {
								JSONObject data = (JSONObject) dataList.get(i);
								SportDot dot = new SportDot();
								String startTime = data.getString("startTime");
								String endTime = data.getString("endTime");
								String time = startTime + " - " + endTime;
								int steps = data.getInt("steps");
								// Calories arrive as a double and are truncated toward zero, so
								// 12.9 counts as 12.
								int cal = (int) data.getDouble("cal");
								// The first entry is added directly because the inner loop over an
								// empty list would never reach its append branch.
								if (i > 0) {
									for (int j = 0; j < mSportDots.size(); j++) {
										String oldTime = mSportDots.get(j)
												.getTime();
										if (time.equals(oldTime)) {
											// 替换之前的数据
											int oldSteps = mSportDots.get(j)
													.getSteps();
											mSportDots.get(j).setTime(time);
											mSportDots.get(j).setSteps(steps);
											mScore = mScore - oldSteps + steps;
											int oldCal = mSportDots.get(j)
													.getCal();
											mSportDots.get(j).setCal(cal);
											mCal = mCal - oldCal + cal;
											break;
										} else {
											// Appending only after comparing with the last stored
											// slot adds the dot once, and only when no slot
											// matched.
											if (j == mSportDots.size() - 1) {
												// 不存在添加到集合中
												dot.setTime(time);
												dot.setCal(cal);
												dot.setSteps(steps);
												mScore = mScore + steps;
												mCal = mCal + cal;
												mSportDots.add(dot);
												break;
											}
										}
									}

								} else {
									dot.setTime(time);
									mScore = mScore + steps;
									dot.setSteps(steps);
									mCal = mCal + cal;
									dot.setCal(cal);
									mSportDots.add(dot);
								}
							}
						}
						// The list is never null here; visibility depends only on whether any slot
						// was parsed.
						if (mSportDots == null || mSportDots.size() < 1) {
							setBrachVisable(false);
						} else {

							setBrachVisable(true);
						}
					}else{
						// An error reply hides the chart and shows the server's respMsg text.
						setBrachVisable(false);
						String respMsg = response.getString("respMsg");
						Toast.makeText(StepCounterActivity.this, respMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					setBrachVisable(false);	
					e.printStackTrace();
				}


				// The chart receives the list even after an error, when it is empty or holds the
				// slots parsed before the exception.
				mBranchView.setSportDots(mSportDots);
				mBranchView.invalidate();
			}
			// ID_CANCEL is sent even for an empty reply, which closes the dialog but leaves the
			// list and chart as they were.
			Message msg = new Message();
			msg.what = ID_CANCEL;
			mHandler.sendMessage(msg);
		}

	};

	/**
	 * 超时接口
	 */
	HttpPostAsyn.MoreTime mt = new HttpPostAsyn.MoreTime() {

		@Override
		public void setMoreTime() {
			// A timeout closes the dialog and shows the totals, which query had set to 0.
			Message msg = new Message();
			msg.what = ID_CANCEL;
			mHandler.sendMessage(msg);
			Toast.makeText(StepCounterActivity.this,
					getString(R.string.FamilyManager_request_timeout),
					Toast.LENGTH_SHORT).show();

		}
	};

	/**
	 * Used by DateManager for both the request date and the label.
	 */
	SimpleDateFormat yMd_Format = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());
	SimpleDateFormat MDHMSFormat = new SimpleDateFormat("MMDDHHMMSS",
			Locale.getDefault());
	SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyyMMdd",
			Locale.getDefault());

	/**
	 * 半小时序号对应的时间段，如 "0:30 - 1:00"
	 */
	public String getTimeString(int index) {
		// index counts half hours from midnight, so 3 gives "1:30 - 2:00" and 47 gives "23:30 -
		// 24:00".
		String time = "";
		time = time + getHourString(index);
		time = time + " - ";
		return time + getHourString(index + 1);
	}

	/**
	 * 半小时序号对应的时刻
	 */
	public String getHourString(int index) {
		String time = "";
		// Hours are not zero-padded: index 0 gives "0:00" and index 21 gives "10:30".
		int startHours = index / 2;
		time = time + startHours + ":";
		if (index % 2 != 0) {
			time = time + "30";
		} else {
			time = time + "00";
		}
		return time;
	}

	/**
	 * Holds the displayed day in a Calendar; each change refreshes the date label and hides the
	 * forward arrow when the day is today.
	 */
	class DateManager {
		private TextView tvDate;
		private Calendar calendar;
		private ImageButton ibtnNext;

		public DateManager(TextView tvDate, ImageButton ibtnNext) {
			this.tvDate = tvDate;
			this.ibtnNext = ibtnNext;
			calendar = Calendar.getInstance();
		}

		/**
		 * Replaces the calendar with the current time, undoing any earlier moves.
		 */
		public void reset() {
			calendar = Calendar.getInstance();
			updateUI();
		}

		public void addOneDay() {
			// Calendar.add carries across month and year ends, so one day after a month's last day
			// is the 1st of the next month.
			calendar.add(Calendar.DATE, 1);
			updateUI();
		}

		public void reduceOneDay() {
			calendar.add(Calendar.DATE, -1);
			updateUI();
		}

		public void addDay(int day) {
			calendar.add(Calendar.DATE, day);
			updateUI();
		}

		public void reduceDay(int day) {
			calendar.add(Calendar.DATE, -day);
			updateUI();
		}

		public void setDate(int year, int month, int day) {
			calendar.set(Calendar.YEAR, year);
			// Calendar.MONTH is 0-based, so a month of 12 is stored as 11.
			calendar.set(Calendar.MONTH, month - 1);
			calendar.set(Calendar.DATE, day);
			updateUI();
		}

		public void setDate(String date) {
			// The same year, month, day order as the int overload, taken from the string's pieces
			// 0, 1 and 2 by AssistUtils.getDateInt.
			calendar.set(Calendar.YEAR, AssistUtils.getDateInt(date, 0));
			calendar.set(Calendar.MONTH, AssistUtils.getDateInt(date, 1) - 1);
			calendar.set(Calendar.DATE, AssistUtils.getDateInt(date, 2));
			updateUI();
		}

		public String getDate() {
			return yMd_Format.format(calendar.getTime());
		}

		/**
		 * A howLongToToday result of 0, 1 or 2 becomes the label for today, yesterday or the day
		 * before yesterday; any other value shows the yyyy-MM-dd string.
		 */
		public String getDateName() {
			String sdate = yMd_Format.format(calendar.getTime());

			int day = ValueHelper.howLongToToday(yMd_Format.format(calendar
					.getTime()));
			switch (day) {
			case 0:
				sdate = "今天";
				break;
			case 1:
				sdate = "昨天";
				break;
			case 2:
				sdate = "前天";
				break;

			default:
				break;
			}

			return sdate;
		}

		public void updateUI() {
			// The forward arrow is hidden while the shown day is labelled today and shown
			// otherwise.
			if (ibtnNext != null) {
				if (setTextViewString()) {
					ibtnNext.setVisibility(View.GONE);
				} else {
					ibtnNext.setVisibility(View.VISIBLE);
				}
			}
		}

		public boolean setTextViewString() {
			if (tvDate != null) {
				tvDate.setText(getDateName());
			}
			// The check compares the label text, so it depends on howLongToToday returning 0 for
			// the current day.
			return getDateName().equals("今天");
		}
	}

	/**
	 * 玩家操作，修改玩家的目标值
	 */
	void setTarget() {
		// The dialog opens with the current mMyTarget, and the listener compares the entered text
		// with it.
		MyDialog.OnSureClickListener listener = new MyDialog.OnSureClickListener() {
			@Override
			public void getText(String sorce) {
				// The comparison is on strings, so "08000" differs from 8000 and is submitted.
				if (!sorce.equals(mMyTarget + "")) {// 目标值改变时才提交
					if (Tool.isConnectInternet(StepCounterActivity.this)) {
						setMax(sorce);
					} else {
						Toast.makeText(
								StepCounterActivity.this,
								getString(R.string.StepCounter_network_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			private void setMax(String sorce) {
				HttpPostAsyn hNetUtil;
				Map<String, String> setMap = new HashMap<>();

				// The baby id is refreshed from the application so the target is set for the
				// currently selected child.
				babyid = application.getBabyid();
				setMap.put("babyid", babyid);
				setMap.put("sessionid", msessionid);
				setMap.put("targetStep", sorce);
				hNetUtil = new HttpPostAsyn(
						Constant.URL_SETTARGETSTEP, setMap, setTargetHttp, mt);
				hNetUtil.execute();
				Message msg = new Message();
				msg.what = ID_SHOW;
				mHandler.sendMessage(msg);
			}

			HttpPostAsyn.HttpCallBack2 setTargetHttp = new HttpPostAsyn.HttpCallBack2() {
				// 解析json
				@Override
				public void callBack(String result) {
					try {
						// An empty or malformed reply throws into the catch and leaves mMyTarget
						// unchanged; ID_CANCEL is sent in every case.
						JSONObject response = new JSONObject(result);
						String resC = response.getString("respCode");
						if (resC.equals("0")) {
							JSONObject jsonObject = response.getJSONObject("data");
							mMyTarget = jsonObject.getInt("targetWalkingDistance");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = ID_CANCEL;
					mHandler.sendMessage(msg);
				}

			};

		};
		MyDialog dialog = new MyDialog(this, listener, R.style.MyDialog,
				mMyTarget);
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ExitHelper.exit decides how each key is handled, and its return value tells Android
		// whether the event was consumed.
		return ExitHelper.exit(this, keyCode);
	}

	

	/**
	 * 控制分支图是不是可见
	 * 
	 * @param visible
	 */
	private void setBrachVisable(boolean visible) {
		// With no data, the message depends on the last queried date: for today it tells the user
		// the shoe battery is empty and should be charged, and for other days it says there is no
		// data for the day.
		if (visible) {
			tvNoData.setVisibility(View.GONE);
			mBranchView.setVisibility(View.VISIBLE);
		} else {
			tvNoData.setVisibility(View.VISIBLE);
			mBranchView.setVisibility(View.GONE);
			Log.e("tester", "checkerdate="+date);
			Log.e("tester", "checkerdate1="+todayDate);
			if (todayDate.equals(date)) 
			{
				tvNoData.setText("鞋子没电了，请尽快充电哦!");
			}else
			{	
			tvNoData.setText("暂无本日数据");
			}
		}
	}

	
	/**
	 * 获得本机信息,IMSI,IMEI,MAC,手机品牌,手机型号等
	 * 
	 */

	public void getLocalInfo() {
		// MAC获取
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Takes the MAC from the current Wi-Fi connection, subscriber and device ids from
		// TelephonyManager, Build fields and screen size, and passes each value to
		// ValueHelper.printLog.
		WifiInfo info = wifi.getConnectionInfo();
		ValueHelper.printLog("MAC:" + info.getMacAddress());
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		ValueHelper.printLog("手机品牌:" + Build.BRAND);

		ValueHelper.printLog("IMEI:" + tm.getDeviceId());

		ValueHelper.printLog("IMSI:" + tm.getSubscriberId());

		ValueHelper.printLog("系统版本号:" + Build.VERSION.RELEASE);

		ValueHelper.printLog("手机型号:" + Build.MODEL);

		ValueHelper.printLog("DISPLAY:" + Build.DISPLAY);

		ValueHelper.printLog("PRODUCT:" + Build.PRODUCT);

		ValueHelper.printLog("DEVICE:" + Build.DEVICE);

		ValueHelper.printLog("BOARD:" + Build.BOARD);
		ValueHelper.printLog("CPU_ABI:" + Build.CPU_ABI);

		ValueHelper.printLog("CPU_ABI2:" + Build.CPU_ABI2);
		ValueHelper.printLog("MANUFACTURER:" + Build.MANUFACTURER);

		ValueHelper.printLog("MODEL:" + Build.MODEL);

		ValueHelper.printLog("BOOTLOADER:" + Build.BOOTLOADER);

		ValueHelper.printLog("HARDWARE:" + Build.HARDWARE);
		ValueHelper.printLog("SERIAL:" + Build.SERIAL);
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm with the default display's size in pixels, read on the next lines.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		ValueHelper.printLog("width:" + width);
		ValueHelper.printLog("height:" + height);
	}

}
