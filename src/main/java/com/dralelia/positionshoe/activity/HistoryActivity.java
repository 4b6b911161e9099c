/*
 * Shows a child's location history on an AMap map and plays it back as a moving marker. A history
 * request for one day (hisdate, yyyyMMdd) returns points that historyHttp trims and de-duplicates
 * into lList. filterQueryIfo then folds runs of nearby points into stays in queryInfos, and also
 * in curqueryInfos when the day is today. clearNoAdress reverse-geocodes each "NO" address one at
 * a time, after which showPointToMap draws markers and a polyline and addBottomViewContent builds
 * one time tab per stay. The seek bar, tabs, marker taps and the once-a-second player all end in
 * Paint, which hands the marker's movement to jumpFirstPoint. A separate last-location request
 * caches battery, position, address and time in PositionShoeApplication, and can fall back to a
 * network location fix when that report is not from today.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.ColumnHorizontalScrollView;
import com.dralelia.positionshoe.bean.QueryInfo;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.CalculaTimer;
import com.dralelia.positionshoe.util.DownImagesAsync;
import com.dralelia.positionshoe.util.ExitHelper;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.ImageHelper;
import com.dralelia.positionshoe.util.LocationProgressDialog;
import com.dralelia.positionshoe.util.UpdateHelper;
import com.dralelia.positionshoe.util.ValueHelper;
import com.dralelia.positionshoe.view.BabyInfoCheckListViewHelper;
import com.dralelia.positionshoe.view.HistroyDialog;
import com.dralelia.shoe.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for marker clicks, info-window clicks, view clicks, map clicks and location
 * fixes, and as the info-window adapter, so the map and every button route into this one object
 * and share its fields. The player's background executor only posts work to a main-thread handler
 * rather than touching views or the map itself.
 */
public class HistoryActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,View.OnClickListener, AMap.InfoWindowAdapter,AMapLocationListener, AMap.OnMapClickListener {
	/** 日期选择广播请求识别码 */
	private static final int SHOW_DATAPICK = 0;
	/** 日期对话框编码 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int NUM2 = 10;
	private Marker[] markers;
	private MapView mapView;
	private AMap aMap;
	private LocationManagerProxy aMapLocManager;
	BabyInfoCheckListViewHelper babyListViewHelper;
	ListView lstBabyList;
	/**
	 * (初领)历史图标
	 */
	private ImageButton calendar2;
	/**
	 * 地理位置
	 */
	private GeocodeSearch geocoderSearch;
	/**
	 * Drives playback ticks. It is static and replaced rather than reused: pauseResumePlayer shuts
	 * the old one down and creates a new one on every toggle, because a shut-down executor accepts
	 * no more tasks. onPause and the end-of-track handler also shut it down.
	 */
	public static ScheduledExecutorService scheduledExecutorService;
	private TextView mBabyListBottom;
	MarkerOptions xOptions = new MarkerOptions();
	MarkerOptions fOptions = new MarkerOptions();
	/**
	 * 地点画点，画线，另一个表情
	 */
	private ArrayList<BitmapDescriptor> gif;
	private ArrayList<BitmapDescriptor> gifl2r;
	private ArrayList<BitmapDescriptor> gifr2l;
	Marker fmarker = new Marker(null);
	/**
	 * Zoom level used whenever Paint or jumpFirstPoint moves the camera. During playback Paint
	 * walks it down to no lower than 3 or up to no higher than 20. The close and location buttons
	 * set it back to 13.
	 */
	private int mZommLevel = 15;
	private MyCallback mCallback = new MyCallback();
	/**item选中ID*/
	private int columnSelectIndex = 0;
	LinearLayout mRadioGroup_content;
	private int mScreenWidth = 0;
	private int mItemWidth = 0;
	private ImageView bottomimage;
	private TextView mHistotytitleview;
	private ImageButton historybackview;
	private TextView mTv_history_help;
	private TextView mTv_history_close;
	private RelativeLayout mLayout_nobandshose;
	private TextView mTtv_noshose;
	private ImageView mImage_his_band;
	private TextView tv_checktime;
	private SeekBar mSeek_progress;
	private String todayDate;
	private String date;
	/**
	 * Records which of the two map types is shown, so the map-mode button knows which one to
	 * switch to.
	 */
	private String amapmode="normal";
	private boolean isQueryLocation=true;
	private Marker mPhoneMarker;
	private ImageButton historybackview2;
	private ImageButton titleimagebutton;
	private ImageView titleimageview1;
	private ImageView titlephoto;
	private ImageView image_history_play;
	private ImageView image_history_switch;
	private boolean isPlay;
	private Circle circle;
	private TextView bottomtext3;
	private ImageView history_imagebutton2;
	private String msessionid;
	private String babyid;
	private String sessionid;
	private TextView bottomtext2;
	private TextView bottomtext;
	private Context context;
	private long today;
	private String imei;
	private String deviceSn;
	private String headurl;
	/**
	 * Position in queryInfos of the stay on display. The seek bar, time tabs, marker taps and the
	 * player all write it, and the player advances it one step per tick.
	 */
	private int index=0;
	/**
	 * Battery percentage from the last-location response, read by render whenever the info window
	 * shows the battery row.
	 */
	private int electricInfo;
	private Marker mMarkerOnEnd;
	private Marker lastMarker;
	private TextView mTv_history_time;
	private ImageView image_main_step;
	/**
	 * Set while the user drags the seek bar, so the player stops overwriting its progress until
	 * the drag ends.
	 */
	protected boolean isTouching;
	/**
	 * True while the track is playing; it gates each player tick and makes onMarkerClick consume
	 * taps.
	 */
	private boolean isPlaying;
	private String beginTime;
	private String endTime;
	private long currentDay;
	private ScrollTask mScrollTask;
	private int mDay;
	private int mMonth;
	private int mYear;
	private Bundle bundle;
	private Fragment fragment;
	private boolean isFirst;
	CalculaTimer calculaTimer;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private ImageLoaderConfiguration config;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView mAmap_mode;
	private RelativeLayout mainLayout;
	private TextView mTv_bottom;
	private ImageView image_history_location;
	RelativeLayout rl_column;
	public ProgressDialog mProgressDialog;
	private String todayYmd;
	private String str2;
	private String str3;
	/**
	 * Day being queried, as yyyyMMdd. queryhistoty appends 000000 and 235959 to it to form the
	 * full-day range, and the location button compares it with today's value to tell whether
	 * another day is on screen.
	 */
	private StringBuffer hisdate;
	/**
	 * Animation progress for jumpFirstPoint. Each frame uses t = sqrt(mInd), adds 0.1, and resets
	 * it to 0.1 once t reaches 0.99. Starting at 0.1, the marker sits about 32% of the way to its
	 * target on the first frame. The tenth frame, with mInd near 1.0, ends the move about 540 ms
	 * later at 60 ms per frame.
	 */
	private double mInd = 0.1;
	/**
	 * Points of the current day after de-duplication, before filterQueryIfo merges nearby ones.
	 */
	ArrayList<QueryInfo> lList = new ArrayList<QueryInfo>();

	/** 历史轨迹查询回调 */
	HttpPostAsyn.HttpCallBack2 historyHttp = new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			// The loading dialog shown by queryhistoty is closed before anything else, so every
			// outcome, including an empty body or a parse error, leaves the screen usable. A
			// response whose respCode is not "0" falls through with no message and nothing drawn.
			mProgressDialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(context, getString(R.string.ActivityHistory_data_loadfailure), Toast.LENGTH_LONG).show();
			} else {
				try {
					Log.e("yexiaoli", "httpmresult=" + result);
					JSONObject response = new JSONObject(result);
					String resC = response.getString("respCode");
					if (resC.equals("0")) {
						Log.e("yexiaoli", "yexiaolili");
						JSONArray jsonarray = response.getJSONArray("data");
						// Each successful response replaces the previous day's points rather than
						// adding to them.
						lList.clear();
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject temp = (JSONObject) jsonarray.get(i);
							Double latitude = temp.getDouble("latitude");
							Double longitude = temp.getDouble("longitude");
							String desc = temp.getString("desc");
							// When the address contains the R.string.ActivityHistory_near text,
							// everything from its last occurrence onward is cut off and the
							// literal suffix is appended, so every such address ends the same way.
							if (desc.contains(getString(R.string.ActivityHistory_near))) {
								int start = desc.lastIndexOf(getString(R.string.ActivityHistory_near));
								desc = desc.substring(0, start) + "附近";
							}
							String time = temp.getString("time");
							// The first point is always kept. Later points are kept only when
							// their time differs from the last kept point, so a repeated timestamp
							// is dropped.
							if (lList.size() < 1) {
								QueryInfo queryInfo = new QueryInfo(new LatLng(latitude, longitude), desc, time);
								lList.add(queryInfo);
							} else if (!time.equals(lList.get(lList.size() - 1).getTime())) {
								// Seconds since midnight come from the HH:mm:ss part after the
								// space. For example, 10:02:30 gives 36150 and a previous 10:00:00
								// gives 36000. The 150 s gap is under 180, so the address-less
								// point overwrites the previous one instead of being added. A "NO"
								// point that follows another "NO" point skips this test and is
								// appended.
								if ("NO".equals(desc) && !"NO".equals(lList.get(lList.size() - 1).getDesc())) {
									// 无地址的点与上一个点相隔3分钟以内时替换上一个点
									String subtime = time.split(" ")[1].substring(0, 8);
									int h = Integer.valueOf(subtime.split(":")[0]);
									int m = Integer.valueOf(subtime.split(":")[1]);
									int s = Integer.valueOf(subtime.split(":")[2]);
									int sumtime = h * 60 * 60 + m * 60 + s;
									String subtime1 = lList.get(lList.size() - 1).getTime().split(" ")[1].substring(0, 8);
									int h1 = Integer.valueOf(subtime1.split(":")[0]);
									int m1 = Integer.valueOf(subtime1.split(":")[1]);
									int s1 = Integer.valueOf(subtime1.split(":")[2]);
									int sumtime1 = h1 * 60 * 60 + m1 * 60 + s1;
									Log.e("yxl", "sumtime=" + sumtime);
									Log.e("yxl", "subtime1=" + sumtime1);
									QueryInfo queryInfo = new QueryInfo(new LatLng(latitude, longitude), desc, time);
									if (sumtime - sumtime1 < 180) {
										Log.e("yxl", "sumtime-sumtime1=" + (sumtime - sumtime1));
										lList.set(lList.size() - 1, queryInfo);
									} else {
										lList.add(queryInfo);
									}
								} else {
									QueryInfo queryInfo = new QueryInfo(new LatLng(latitude, longitude), desc, time);
									lList.add(queryInfo);
								}
							}
						}
						// Merging, geocoding and drawing all continue from filterQueryIfo, and
						// only on this success path.
						filterQueryIfo();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/** 宝贝信息查询回调 */
	HttpPostAsyn.HttpCallBack2 babyInfoHttp = new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			// Unlike the other two callbacks, this one does not touch mProgressDialog.
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(context, getString(R.string.ActivityHistory_data_loadfailure), Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject response = new JSONObject(result);
					String resC = response.getString("respCode");
					String respMsg = response.getString("respMsg");
					Log.e("1111223", respMsg);
					Log.e("resC111111", "" + resC);
					if (resC.equals("0")) {
						// Every entry in data overwrites the name label and head image, so with
						// several entries the last one stays shown, and headurl keeps that entry's
						// URL too.
						JSONArray jsonarray = response.getJSONArray("data");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject temp = (JSONObject) jsonarray.get(i);
							String headImg = temp.getString("headImg");
							String name = temp.getString("name");
							bottomtext.setText(name);
							Log.e("headImg", "" + headImg);
							headurl = headImg;
							imageLoader.displayImage(headImg, bottomimage, options);
							new DownImagesAsync(headImg, context).execute();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/** 最后位置查询回调 */
	HttpPostAsyn.HttpCallBack2 locationInfoHttp = new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			mProgressDialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(context, getString(R.string.ActivityHistory_data_loadfailure), Toast.LENGTH_LONG).show();
			} else {
				// time stays null unless respCode is "0". For "1", the cleared desc keeps the
				// later date check from running.
				String time = null;
				try {
					JSONObject response = new JSONObject(result);
					String resC = response.getString("respCode");
					response.getString("respMsg");
					Log.e("yexiaoli", "yexiaoliyang=" + resC);
					if (resC.equals("0")) {
						JSONObject data = response.getJSONObject("data");
						Log.e("22222", "json");
						// The latest battery level, position, address and time are cached in the
						// PositionShoeApplication singleton. The location button reads them back
						// from there instead of asking the server again.
						electricInfo = data.getInt("electricInfo");
						String locationInfo = data.getString("locationInfo");
						JSONObject locationInfos = new JSONObject(locationInfo);
						double longitude = locationInfos.getDouble("longitude");
						double latitude = locationInfos.getDouble("latitude");
						desc = locationInfos.getString("desc");
						PositionShoeApplication.getInstance().setElectric(electricInfo);
						PositionShoeApplication.getInstance().setLongitude(longitude);
						PositionShoeApplication.getInstance().setLatitude(latitude);
						Log.e("yexiaoli", "yexiaolihistory=" + desc);
						// Here the text from the last R.string.ActivityHistory_near onward is
						// removed with no suffix added, unlike the history points.
						if (desc.contains(getString(R.string.ActivityHistory_near))) {
							int start = desc.lastIndexOf(getString(R.string.ActivityHistory_near));
							desc = desc.substring(0, start);
						}
						PositionShoeApplication.getInstance().setDesc(desc);
						time = locationInfos.getString("time");
						PositionShoeApplication.getInstance().setLasttime(time);
						Log.e("yexiaoli", "longitude=" + longitude);
						Log.e("yexiaoli", "latitude=" + latitude);
						Log.e("yexiaoli", "desc=" + desc);
						Log.e("yexiaoli", "time=" + time);
						// An address of "NO" is replaced by a reverse-geocoded one within 200 m.
						// The listener stores it with the R.string.Location_nearby suffix, then
						// repeats the is-today check on the cached time. Because this listener is
						// set on the same geocoderSearch that filterQueryIfo uses, each one
						// replaces the other.
						if ("NO".equals(desc)) {
							// 无地址时逆地理编码
							geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
								@Override
								public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
									if (rCode == 0 && result != null && result.getRegeocodeAddress() != null
											&& result.getRegeocodeAddress().getFormatAddress() != null) {
										desc = result.getRegeocodeAddress().getFormatAddress()
												+ getString(R.string.Location_nearby);
										PositionShoeApplication.getInstance().setDesc(desc);
										PositionShoeApplication.getInstance().getLongitude();
										PositionShoeApplication.getInstance().getLatitude();
									}
									// Compares the part of the cached time before the space with
									// todayDate, which is formatted yyyy-MM-dd.
									if (PositionShoeApplication.getInstance().getLasttime().split(" ")[0].equals(todayDate)) {
										Log.e("yexiaoli", "ymy");
									} else {
										if (aMapLocManager == null) {
											aMapLocManager = LocationManagerProxy.getInstance(HistoryActivity.this);
										}
										// Network-only updates, at most every 2000000 ms and 100
										// m, give the map a position when there is no report from
										// today. onLocationChanged recentres the camera on the
										// fix.
										aMapLocManager.requestLocationUpdates(
												LocationProviderProxy.AMapNetwork, 2000000,
												100, HistoryActivity.this);
										Toast.makeText(context,
												getString(R.string.ActivityHistory_today_nodate),
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
								}
							});
							geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200, GeocodeSearch.AMAP));
						}
					} else if (resC.equals("1")) {
						// respCode "1" clears the address both here and in the application cache.
						desc = "";
						PositionShoeApplication.getInstance().setDesc("");
					}
					// For a usable address, a last report from an earlier day triggers the same
					// network-location fallback as the geocoding path.
					if (desc != null && !"".equals(desc) && !"NO".equals(desc)) {
						if (time.split(" ")[0].equals(todayDate)) {
							Log.e("yexiaoli", "ymy");
						} else {
							if (aMapLocManager == null) {
								aMapLocManager = LocationManagerProxy.getInstance(HistoryActivity.this);
							}
							aMapLocManager.requestLocationUpdates(
									LocationProviderProxy.AMapNetwork, 2000000,
									100, HistoryActivity.this);
							Toast.makeText(context,
									getString(R.string.ActivityHistory_today_nodate),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Log.e("yexiaoli", "yxl6desc=" + desc);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 保证去掉title时让布局填充整个屏幕 */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature requested just above only works because it comes before the content
		// view is set; Android throws if a window feature is requested after content has been
		// added.
		setContentView(R.layout.history_mainfragment);
		//获取屏幕分辨率
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth=dm.widthPixels;
		// Each time tab is one third of the screen wide, so three tabs fill the strip at a time.
		mItemWidth=mScreenWidth/3;

        new UpdateHelper(HistoryActivity.this).Update();

		context = this;
		today = getToday();
		PositionShoeApplication application = (PositionShoeApplication) getApplication();
		/** 屏幕常亮 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// todayYmd (yyyyMMdd) seeds hisdate, so the first history request is for today. date and
		// todayDate (yyyy-MM-dd) start equal, and later code treats date equal to todayDate as
		// "showing today".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());
		todayYmd = formatter.format(curDate);
		hisdate = new StringBuffer();
		hisdate.append(todayYmd.substring(0, 4))
				.append(todayYmd.substring(4, 6)).append(todayYmd.substring(6, 8));
		Log.e("yexiaoli", "yexialihisdate=" + hisdate);

		//没有轨迹显示的日期
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate2 = new Date(System.currentTimeMillis());
		date = formatter2.format(curDate2);

		SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate3 = new Date(System.currentTimeMillis());
		todayDate = formatter3.format(curDate3);
		msessionid = application.getSessionid();
		babyid = application.getBabyid();
		Log.e("yexiaoli", "hisbabyid=" + babyid);
		// A fresh single-thread executor replaces the static one, so an executor left from an
		// earlier instance is not reused.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		mScrollTask=new ScrollTask();
		// The dialog cannot be cancelled by the user. It stays up until a request callback or a
		// baby-list callback dismisses or cancels it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.ActivityHistory_data_load));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		/** 获取日历 */
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DATE);
		// Order matters: the image loader must be configured before babyInfoHttp displays a head
		// image. initViews (which ends in initAmap) and initBottomViews must both run before
		// queryhistoty, which clears aMap and mRadioGroup_content.
		imageLoader();
		/** 初始化 */
		initViews(savedInstanceState);
		/**底部历史*/
		initBottomViews();
		/**默认定位本地*/
		if (babyid == null||babyid.equals("")) {
			// 初始化定位，只采用网络定位
			if (aMapLocManager == null) {
				aMapLocManager = LocationManagerProxy.getInstance(this);
			}
			// With no child id there is nothing to query, so the map is centred on the phone's own
			// network location instead.
			aMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 2000000, 100, this);
			Toast.makeText(context, getString(R.string.ActivityHistory_today_nodate), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The baby list reloads when either the global change flag or the application's URL-change
		// flag is set. Each flag is cleared after use, so one change causes one reload.
		if (PositionShoeApplication.isBabyListChange) {
			babyListViewHelper.upData();
			PositionShoeApplication.isBabyListChange = false;
		}
		PositionShoeApplication application= (PositionShoeApplication) getApplication();
		if(application.isUrlchange){
			
			babyListViewHelper.upData();
			application.setUrlchange(false);
		}
	}

	/**
	 * 底部历史时间段
	 */
	private void initBottomViews() {
		mColumnHorizontalScrollView=(ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content=(LinearLayout)findViewById(R.id.mRadioGroup_content);


		rl_column=(RelativeLayout)findViewById(R.id.rl_column);

	}
	/** 得到当前时间并转化 */
	private long getToday() {
		return new Date().getTime();
	}
	/** 查询历史数据 */
	private void queryhistoty() {
		// The battery row is hidden while a new day loads; showPointToMap turns it back on only
		// when that day is today.
		isShowElectric = false;
		lList.clear();
		// Map, raw points and tabs are cleared before the request, so a failed or empty response
		// leaves an empty screen rather than the previous day's track.
		aMap.clear();
		mRadioGroup_content.removeAllViews();
		Map<String, String> locationMap = new HashMap<String, String>();
		locationMap.put("babyid", babyid);
		Log.e("yexiaoli", "queryhistorybabyid=" + babyid);
		// The range covers the whole day: hisdate followed by 000000, up to hisdate followed by
		// 235959.
		locationMap.put("beginTime", hisdate + "000000");
		Log.e("yexiaoli", "beginTime" + "000000");
		locationMap.put("endTime", hisdate + "235959");
		Log.e("yexiaoli", "endTime" + todayYmd);
		locationMap.put("sessionid", msessionid);

		StringBuffer sb = new StringBuffer();

		// date may come from CalendarActivity without leading zeros. A one-character month or day
		// gets a 0 in front, so month 3 and day 7 become 03 and 07, giving a yyyy-MM-dd title.
		String year=date.split("-")[0];
		String month=date.split("-")[1];
		String day=date.split("-")[2];
		StringBuffer curdate;
		if (month.length()==1)
		{
			if (day.length()==1){
				curdate = sb.append(year).append("-").append("0").append(month).append("-").append("0").append(day);
			}else{
				curdate = sb.append(year).append("-").append("0").append(month).append("-").append(day);
			}

		}else
		{
			if (day.length()==1){
				curdate = sb.append(year).append("-").append(month).append("-").append("0").append(day);
			}else{
				curdate = sb.append(year).append("-").append(month).append("-").append(day);
			}
		}



		// mTv_history_help is hidden only in history mode (the switch button hides it, the close
		// button shows it again), so the date title and calendar button appear only there.
		if (mTv_history_help.getVisibility() == View.GONE) {
			mHistotytitleview.setText(curdate);
			/** 不管是不是当天历史轨迹日期都设为可编辑 */
			calendar2.setVisibility(View.VISIBLE);
		} else {
			mHistotytitleview.setText("宝贝在这儿");
			calendar2.setVisibility(View.GONE);
		}
		mProgressDialog.show();
		// The loading dialog is shown again for each request. historyHttp closes it, or it is
		// closed right away when offline.
		if (Tool.isConnectInternet(context)) {
			new HttpPostAsyn(Constant.URL_GETLOCATIONHIS, locationMap, historyHttp, null)
					.execute();
		} else {
			mProgressDialog.dismiss();
			Toast.makeText(context, getString(R.string.ActivityHistory_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Merges consecutive points of lList into stays. Each anchor point absorbs following points
	 * that are less than 100 m from it, measured from the anchor rather than the previous point,
	 * and takes the last absorbed point's time as its end time. For A, B, C, D with B and C near A
	 * and D farther, A is added with end time C. i is then set to 2, so the outer increment lands
	 * on D, which is added on its own as the last point.
	 */
	private void filterQueryIfo() {

		Log.e("yexiaoli", "yexiaolilList.size()=" + lList.size());
		queryInfos.clear();
		// curqueryInfos is rebuilt only for today, so it keeps today's stays while another day is
		// being viewed.
		if (todayDate.equals(date)) {
			curqueryInfos.clear();
		}
		int size = lList.size();
		LatLng latLng2;
		LatLng latng;
		QueryInfo queryInfo;
		for (int i = 0; i < size; i++) {
			queryInfo = lList.get(i);
			latng = queryInfo.getLa();
			if (i != size - 1) {
				// Each absorbed point also advances i, so when every remaining point is absorbed
				// the outer loop ends right after the anchor is added. When a far point breaks the
				// run, i = j - 1 overrides those increments.
				for (int j = i + 1; j < size; j++) {
					QueryInfo queryInfo2 = lList.get(j);
					latLng2 = queryInfo2.getLa();
					float dis = AMapUtils.calculateLineDistance(latng, latLng2);
					if (dis < 100) {
						queryInfo.setEndTime(queryInfo2.getTime());
						// The anchor is added here only when its run reaches the end of the list;
						// otherwise it is added when a far point ends the run.
						if (j == size - 1) {
							Log.e("yexiaoli", "distance1=" + dis);

							queryInfos.add(queryInfo);
							if (todayDate.equals(date)) {
								curqueryInfos.add(queryInfo);
							}
						}
						// 已合并的点跳过
						i++;
					} else {
						Log.e("yexiaoli", "distance2=" + dis);

						queryInfos.add(queryInfo);
						if (todayDate.equals(date)) {
							curqueryInfos.add(queryInfo);
						}
						i = j - 1;
						break;
					}
				}
			} else {

				queryInfos.add(queryInfo);
				if (todayDate.equals(date)) {
					curqueryInfos.add(queryInfo);
				}
			}
		}
		Log.i("yexiaoli", "queryInfossize123=" + queryInfos.size());
		Log.i("yexiaoli", "querycurInfossize123=" + curqueryInfos.size());
		// With no stays, only messages are shown and the map stays empty; today adds a second,
		// today-specific message.
		if (queryInfos.size() == 0) {
			if (todayDate.equals(date)) {
				Toast.makeText(context, getString(R.string.ActivityHistory_today_nodate), Toast.LENGTH_LONG).show();
			}
			Toast.makeText(context, getString(R.string.ActivityHistory_nodata), Toast.LENGTH_LONG).show();
		} else {

			/** 历史记录逆地理编码 */
			geocoderSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
			// Reverse geocoding walks the stays one at a time, starting at mGeocodeSearchIndex.
			// resetTraceUI and the end of the previous walk both set it to 0.
			clearNoAdress(mGeocodeSearchIndex);
		}



	}

	/**
	 * Index of the stay whose address is being looked up. It must equal the index passed to
	 * clearNoAdress, because the listener writes its result to queryInfos at this index.
	 */
	int mGeocodeSearchIndex;

	/**
	 * Walks queryInfos from index. Stays that already have an address are skipped by recursion. A
	 * "NO" stay starts an asynchronous lookup and returns, and the listener resumes the walk at
	 * the next index through handler3. Past the end, the map and tabs are drawn and the index
	 * returns to 0 for the next day.
	 */
	private void clearNoAdress(int index) {
		if (index >= queryInfos.size()) {
			showPointToMap();
			addBottomViewContent();
			mGeocodeSearchIndex = 0;
			Toast.makeText(this,getString(R.string.ActivityHistory_filetoloadfailure), Toast.LENGTH_SHORT).show();
			return;
		}
		QueryInfo queryInfo = queryInfos.get(index);
		if (queryInfo.getDesc().equals("NO")) {
			LatLng latlng = queryInfo.getLa();
			geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(latlng.latitude, latlng.longitude), 200, GeocodeSearch.AMAP));
		} else {
			mGeocodeSearchIndex = index + 1;
			clearNoAdress(mGeocodeSearchIndex);
		}
	}

	GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
		@Override
		public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		}

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			// Failed or empty lookups still advance the walk, so one failure leaves that stay's
			// address as "NO" without stalling the rest.
			if (rCode == 0) {
				if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					String desc = result.getRegeocodeAddress().getFormatAddress();

					queryInfos.get(mGeocodeSearchIndex).setDesc(desc);
				}
			}
			// Posting through handler3 resumes the walk from the handler's thread rather than from
			// inside the geocoder callback.
			handler3.sendEmptyMessage(mGeocodeSearchIndex + 1);
		}
	};
	/**
	 * msg.what carries the next index. Storing it before the call keeps mGeocodeSearchIndex
	 * aligned with the stay being processed.
	 */
	Handler handler3 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mGeocodeSearchIndex = msg.what;
			clearNoAdress(mGeocodeSearchIndex);
		};
	};
	/** 添加底部时间段按钮 */
	private void addBottomViewContent() {
		// Builds one tab per stay, from curqueryInfos for today and from queryInfos otherwise. Tab
		// i matches queryInfos index i because showPointToMap, which runs first, copies
		// curqueryInfos into queryInfos for today.
		mRadioGroup_content.removeAllViews();
		int count=0;
		if (todayDate.equals(date)) {
			count=curqueryInfos.size();
		}else{
			count+=queryInfos.size();
		}
		mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content, rl_column);
		for(int i=0; i< count; i++){
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 1;
			params.rightMargin = 1;
			TextView columnTextView=new TextView(this);
			columnTextView.setBackgroundResource(R.drawable.selector_hitory_time_bg);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(5, 5, 5, 5);
			columnTextView.setId(i);
			columnTextView.setEms(7);
			columnTextView.setMinLines(2);
			columnTextView.setTextSize(12);
			QueryInfo info;
			String time;
			String endTime;
			if (todayDate.equals(date)) {
				info = curqueryInfos.get(i);
				time = info.getTime();
				endTime = info.getEndTime();
			}else{
				info = queryInfos.get(i);
				time = info.getTime();
				endTime = info.getEndTime();
			}
			// Labels use characters 0 to 5 of the part after the space. A time ending 08:15:30
			// shows 08:15, and a merged stay shows its start and end, such as 08:15-09:40.
			if(endTime!=null){
				columnTextView.setText(time.split(" ")[1].substring(0, 5)+"-"+endTime.split(" ")[1].substring(0, 5));
			}else{
				columnTextView.setText(time.split(" ")[1].substring(0, 5));
			}
			columnTextView.setTextColor(Color.WHITE);
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A click marks only the clicked tab as selected and shows that stay as a user
					// choice, so Paint skips its automatic zoom steps.
					for(int i=0;i<mRadioGroup_content.getChildCount();i++){
						View localView=mRadioGroup_content.getChildAt(i);
						if(localView!=v){
							localView.setSelected(false);
						}
						else{
							localView.setSelected(true);
							index = i;
							Paint(index,true);
						}
					}
				}
			});
			mRadioGroup_content.addView(columnTextView,i,params);
		}
	}

	/**将轨迹展示到地图*/
	private void showPointToMap(){
		// Draws the whole day: a start icon on the first stay, an end icon on the last, and a
		// small icon on each stay between them, kept in mPointMarks. One polyline joins them in
		// order. A single stay gets only the start icon.
		QueryInfo info;
		PolylineOptions polylineOptions=new PolylineOptions();
		polylineOptions.color(Color.argb(200, 255, 105, 67));
		polylineOptions.width(4);
		MarkerOptions pointOptions=new MarkerOptions();
		pointOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.historywalk1));
		pointOptions.anchor(0.5f, 0.5f);
		Marker pointMark;
		// For today, queryInfos becomes a shallow copy of curqueryInfos. Both lists then share the
		// same QueryInfo objects, and the seek bar, tabs and Paint all index today's stays.
		if (todayDate.equals(date)) {
			queryInfos.clear();
			queryInfos = (ArrayList<QueryInfo>) curqueryInfos.clone();
			Log.i("yexiaoli", "showqueryInfos="+queryInfos.toString());
			Log.i("yexiaoli", "showcurqueryInfos="+curqueryInfos);

		}
		for (int i = 0; i < queryInfos.size(); i++) {
			info = queryInfos.get(i);
			if (i == 0) {
				// 起点
				MarkerOptions pointStart=new MarkerOptions();
				pointStart.icon(BitmapDescriptorFactory.fromResource(R.drawable.start));
				pointStart.anchor(0.5f, 0.5f);
				pointStart.position(info.getLa());
				aMap.addMarker(pointStart);
			} else if (i == queryInfos.size() - 1) {
				// 终点
				MarkerOptions pointEnd=new MarkerOptions();
				pointEnd.icon(BitmapDescriptorFactory.fromResource(R.drawable.end));
				pointEnd.anchor(0.5f, 0.5f);
				pointEnd.position(info.getLa());
				aMap.addMarker(pointEnd);
				info.getLa();
			} else {
				// 点
				pointOptions.position(info.getLa());
				pointMark=aMap.addMarker(pointOptions);
				mPointMarks.add(pointMark);
			}
			polylineOptions.add(info.getLa());
		}
		aMap.addPolyline(polylineOptions);
		// The seek bar runs from 0 to size - 1, one step per stay.
		mSeek_progress.setMax(queryInfos.size() - 1);
		// Today's view shows the battery row and drops the moving marker, so Paint creates a fresh
		// one and centres on it.
		if (todayDate.equals(date)) {
			isShowElectric = true;
			mChildMarkerb = null;
		}
		// Starts on the last stay. Paint needs at least one stay, since queryInfos.get(-1) throws
		// on an empty list.
		Paint(queryInfos.size() - 1, false);
		if (mapView != null) {
			mapView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Asks the server for the child's last report, which locationInfoHttp handles. Offline, only a
	 * message is shown and no dialog is touched.
	 */
	private void queryLastLocation() {

		Map<String, String> locationMap = new HashMap<String, String>();
		locationMap.put("babyid", babyid);
		locationMap.put("sessionid", msessionid);
		if (Tool.isConnectInternet(context)) {
			new HttpPostAsyn(Constant.URL_GETLOCATIONINFO, locationMap,
					locationInfoHttp, null).execute();
		} else {
			Toast.makeText(context, getString(R.string.ActivityHistory_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Sets up the shared image loader: a 2 MB LRU memory cache and a disk cache in the app's
	 * imageloader/Cache directory. The default head drawable shows while loading, for empty URLs
	 * and on failure. Images get round corners of radius 100 and use RGB_565 bitmaps, which take
	 * two bytes per pixel.
	 */
	private void imageLoader() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),"imageloader/Cache");
		Log.e("TAG", "cacheDir:" + cacheDir.getPath());
		config = new ImageLoaderConfiguration.Builder(this)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.build();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.enroll_head_default)
				.showImageForEmptyUri(R.drawable.enroll_head_default)
				.showImageOnFail(R.drawable.enroll_head_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(100)).build();
		imageLoader = ImageLoader.getInstance();

		imageLoader.init(config);
	}

	private void querybabyimg() {
		Map<String, String> babyimgMap = new HashMap<String, String>();
		babyimgMap.put("babyid", babyid);
		babyimgMap.put("sessionid", msessionid);
		if (Tool.isConnectInternet(context)) {
			new HttpPostAsyn(Constant.URL_GETBABY, babyimgMap, babyInfoHttp, null)
					.execute();
		} else {
			Toast.makeText(context, getString(R.string.ActivityHistory_network_error),
					Toast.LENGTH_SHORT).show();
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("yexiaoli", "dianhua");
		// Only a confirmed pick from CalendarActivity reloads. resetTraceUI runs first, so the old
		// track, markers and player state are gone before the new day's request.
		if (requestCode == SHOW_DATAPICK
				&& resultCode == Activity.RESULT_OK) {
			resetTraceUI();// 重置
			date = data.getStringExtra("date");
			Log.e("yexiaoli", "date=" + date);
			String dateString[] = date.split("-");
			mYear = Integer.parseInt(dateString[0]);
			mMonth = Integer.parseInt(dateString[1]);
			mDay = Integer.parseInt(dateString[2]);
			StringBuffer sb = new StringBuffer();
			// Builds hisdate as yyyyMMdd with zero padding, so month 3 and day 7 become the year
			// followed by 0307. The padding 0 is appended as an int, which StringBuffer writes as
			// the digit 0.
			if (mMonth < 10) {
				if (mDay < 10) {
					hisdate = sb.append(mYear).append("0").append(mMonth).append(0)
							.append(mDay);
				} else {
					hisdate = sb.append(mYear).append("0").append(mMonth).append(mDay);
				}
			} else {
				if (mDay < 10) {
					hisdate = sb.append(mYear).append(mMonth).append(0).append(mDay);
				} else {
					hisdate = sb.append(mYear).append(mMonth).append(mDay);
				}
			}

			Log.e("yexiaoli", "hisdate=" + hisdate);
			queryhistoty();
		}
	}

	/** 重置界面UI效果 */
	private void resetTraceUI() {
		// Both indexes go back to 0, so a new day starts at its first stay and its first geocoding
		// step.
		index = 0;
		mGeocodeSearchIndex = 0;
		aMap.clear();
		mPointMarks.clear();
		// aMap.clear() has already removed the moving marker from the map. Dropping the reference
		// makes the next Paint create a new one.
		mChildMarkerb = null;
		resetPlayer();
	}

	// 重置播放图标
	private void resetPlayer() {
		isPlaying = false;
		image_history_play.setImageResource(R.drawable.icon_play);
	}
	/**
	 * 初始化
	 */
	private void initViews(Bundle savedInstanceState) {
		bottomimage = (ImageView) findViewById(R.id.bottomimage);
		historybackview2 =  (ImageButton) findViewById(R.id.historybackview);
		mHistotytitleview = (TextView) findViewById(R.id.histotytitleview);
		mHistotytitleview.setOnClickListener(this);
		mTv_history_help = (TextView) findViewById(R.id.tv_history_help);
		mTv_history_help.setOnClickListener(this);
		mTv_history_close = (TextView) findViewById(R.id.tv_history_close);
		mTv_history_close.setOnClickListener(this);
		calendar2 = (ImageButton) findViewById(R.id.calendar2);
		mAmap_mode = (ImageView) findViewById(R.id.amap_mode);
		mAmap_mode.setOnClickListener(this);
		mHistotytitleview.setText("宝贝在这儿");
		calendar2.setVisibility(View.GONE);

		titlephoto = (ImageView) findViewById(R.id.titlephoto);

		historybackview2.setOnClickListener(this);
		calendar2.setOnClickListener(this);
		mLayout_nobandshose = (RelativeLayout) findViewById(R.id.layout_nobandshose);
		mTtv_noshose = (TextView) findViewById(R.id.tv_noshose);
		mImage_his_band = (ImageView) findViewById(R.id.image_his_band);
		bottomtext = (TextView) findViewById(R.id.bottomtext);
		bottomtext2 = (TextView) findViewById(R.id.bottomtext2);
		bottomtext3 = (TextView) findViewById(R.id.bottomtext3);
		mTv_bottom = (TextView) findViewById(R.id.tv_bottom);
		lstBabyList = (ListView) findViewById(R.id.lst_history);
		mBabyListBottom = (TextView) findViewById(R.id.lst_history_bottom);
		// The helper drives the child list in lstBabyList. setHeadImage always reloads last
		// location and history for the chosen child. changeBabyId reloads only when the
		// application's needUpdate flag is set, then clears the flag.
		babyListViewHelper = new BabyInfoCheckListViewHelper(lstBabyList,
				mBabyListBottom, HistoryActivity.this,
				new BabyInfoCheckListViewHelper.onInfoToastListener() {
					@Override
					public void changeBabyId(String id, String babyImgUrl) {
						babyListViewHelper.setVisable(!babyListViewHelper
								.isVisable());
						babyid = id;
						ImageHelper.displayImage(babyImgUrl,titlephoto);
						PositionShoeApplication  poapp=PositionShoeApplication.getInstance();
						ValueHelper.printLog("update:"+poapp.isNeedUpdate());
						if(poapp.isNeedUpdate()){
							queryLastLocation();
							queryhistoty();
							poapp.setNeedUpdate(false);
							mLayout_nobandshose.setVisibility(View.GONE);
							image_history_switch.setVisibility(View.VISIBLE);
							image_history_location.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void setHeadImage(String id, String babyImgUrl) {
						babyid = id;
						ImageHelper.displayImage(babyImgUrl,titlephoto);
						queryLastLocation();
						queryhistoty();
						mLayout_nobandshose.setVisibility(View.GONE);
						image_history_switch.setVisibility(View.VISIBLE);
						image_history_location.setVisibility(View.VISIBLE);
					}
					@Override
					public void hasNoBaby() {
						// Hops to the UI thread before touching views. It shows an add-child
						// prompt whose image opens BabyAddActivity, and hides the switch and
						// location buttons.
						HistoryActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mLayout_nobandshose.setVisibility(View.VISIBLE);

								mTtv_noshose.setText("还没有添加宝贝哦");
								mImage_his_band
										.setImageResource(R.drawable.his_add);
								mImage_his_band
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														HistoryActivity.this,
														BabyAddActivity.class);
												startActivity(intent);
											}
										});
								image_history_switch.setVisibility(View.GONE);
								image_history_location.setVisibility(View.GONE);
								mProgressDialog.cancel();
							}
						});

					}

					@Override
					public void hasNOBinded(String byid) {
						// byid must be a decimal integer, since Integer.parseInt throws otherwise.
						// It is kept in mybyid and sent to BindingShoeActivity under the "byid"
						// extra.
						mybyid=Integer.parseInt(byid);
						mProgressDialog.dismiss();
						mLayout_nobandshose.setVisibility(View.VISIBLE);
						mTtv_noshose.setText("还没有给宝宝绑定鞋子哦");
						mImage_his_band
								.setImageResource(R.drawable.his_band);
						mImage_his_band
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v){
										Intent intent=new Intent(
												HistoryActivity.this,
												BindingShoeActivity.class
										);
										intent.putExtra("byid",mybyid);
                                        startActivity(intent);

									}
								});
						image_history_switch.setVisibility(View.GONE);
						image_history_location.setVisibility(View.GONE);
					}
				});
		babyListViewHelper
				.setOnScrollListener(new BabyInfoCheckListViewHelper.onListViewScrollListener() {

					@Override
					public void update(int lenght) {

					}

					@Override
					public void onScroll(boolean isBottom) {
						// The footer text reflects whether the list is scrolled to its bottom.
						if (isBottom) {
							mBabyListBottom.setText("没有更多宝贝");
						} else {
							mBabyListBottom.setText("上拉查看更多");
						}
					}
				});
		titlephoto.setOnClickListener(this);
		mainLayout = (RelativeLayout) findViewById(R.id.layout_history_title);
		mainLayout.setOnClickListener(this);
		image_history_play = (ImageView) findViewById(R.id.image_history_play);
		image_history_play.setOnClickListener(this);
		image_history_switch = (ImageView) findViewById(R.id.image_history_switch);
		image_history_switch.setOnClickListener(this);
		image_history_location = (ImageView) findViewById(R.id.image_history_location);
		image_history_location.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// A long press opens HistroyDialog only in select mode 5. Its accurate-location
				// action reloads last location and history once LocationProgressDialog reports a
				// new place. Returning false leaves the long press unconsumed, so Android still
				// delivers the ordinary click on release.
				if(PositionShoeApplication.getSelectMode()==5){
					HistroyDialog dialog=new HistroyDialog(HistoryActivity.this
							,new HistroyDialog.onHistroyDialogListener() {
						@Override
						public void AccurateLocation() {
							LocationProgressDialog.getInstance(HistoryActivity.this, new LocationProgressDialog.OnLocationListener() {
								@Override
								public void LocationNewPlace() {
									queryLastLocation();
									queryhistoty();
								}
							});

						}
					});
					dialog.showTips();
				}
				return false;
			}
		});
		image_history_location.setOnClickListener(this);
		history_imagebutton2 = (ImageView) findViewById(R.id.history_imagebutton2);
		mSeek_progress = (SeekBar) findViewById(R.id.seek_progress);
		mSeek_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the thumb jumps to its position as a user choice; progress changes
				// during the drag are ignored.
				isTouching = false;
				index = seekBar.getProgress();
				Paint(index,true);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTouching = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {

			}
		});
		mTv_history_time = (TextView) findViewById(R.id.tv_history_time);

		history_imagebutton2.setOnClickListener(this);
		mList_time = (ListView) findViewById(R.id.list_time);
		initAmap(savedInstanceState);
	}
	/**
	 * 地图字段的初始化(地图宽，定位，显示细节)
	 *
	 * @param savedInstanceState
	 */
	private void initAmap(Bundle savedInstanceState) {

		mapView = (MapView) findViewById(R.id.map2);
		// MapView needs onCreate with the saved state before getMap is used. The other lifecycle
		// calls are forwarded in onResume, onPause, onDestroy and onSaveInstanceState.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// The null check makes map setup run once. The activity itself becomes every map listener
		// and the info-window adapter, and the phone's own location layer stays off.
		if (aMap == null) {
			aMap = mapView.getMap();
			/* 定位 */
			aMap.setMyLocationEnabled(false);
			aMap.setOnMarkerClickListener(this);
			aMap.setOnInfoWindowClickListener(this);
			aMap.getUiSettings().setAllGesturesEnabled(true);
			aMap.getUiSettings().setZoomControlsEnabled(false);// 不显示放大缩小
			aMap.setInfoWindowAdapter(this);
			aMap.setOnMapClickListener(this);
			aMapLocManager = LocationManagerProxy.getInstance(this);// 初始化
		}
		geocoderSearch = new GeocodeSearch(this);

	}

	/**
	 * queryInfos holds the stays of the day on screen and is what Paint, the tabs and the seek bar
	 * index. curqueryInfos keeps today's stays while another day is viewed, so returning to today
	 * can redraw without a new request.
	 */
	private ArrayList<QueryInfo> queryInfos = new ArrayList<QueryInfo>();
	private ArrayList<QueryInfo> curqueryInfos = new ArrayList<QueryInfo>();

	@Override
	public View getInfoContents(Marker marker) {
		/* 自定义弹出框 */
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		// Each call inflates a new view, which render fills from the marker's title and snippet.
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * A missing title or snippet becomes empty text rather than leaving the layout's own text.
	 */
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			titleUi.setText(title);
		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			snippetUi.setText(snippet);
		} else {
			snippetUi.setText("");
		}

		View layout_electric = view.findViewById(R.id.layout_electric);
		// Battery bands are 88-100, 68-87, 38-67, 20-37, 1-19 and 0, each with its own icon; 70,
		// for example, shows power75. A value outside 0-100 keeps the layout's icon but still
		// prints the number with a percent sign.
		if (isShowElectric) {
			layout_electric.setVisibility(View.VISIBLE);
			ImageView iv_electric = (ImageView) view.findViewById(R.id.iv_electric);
			TextView  tv_electric = (TextView)  view.findViewById(R.id.tv_electric);
			int electric = electricInfo;
			if (electric >= 88 && electric <= 100) {
				iv_electric.setImageResource(R.drawable.power100);
			} else if (electric >= 68 && electric < 88) {
				iv_electric.setImageResource(R.drawable.power75);
			} else if (electric >= 38 && electric < 68) {
				iv_electric.setImageResource(R.drawable.power50);
			} else if (electric >= 20 && electric < 38) {
				iv_electric.setImageResource(R.drawable.power25);
			} else if (electric > 0 && electric < 20) {
				iv_electric.setImageResource(R.drawable.power20);
			} else if (electric==0) {
				iv_electric.setImageResource(R.drawable.power0);
			}
			tv_electric.setText(electric+"%");
		} else {
			layout_electric.setVisibility(View.GONE);
		}
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		// Returning null keeps the map's default info-window frame, with the body supplied by
		// getInfoContents.
		return null;
	}

	/**
	 * Address of the stay or report last handled. Paint, locationInfoHttp and the location button
	 * all write it, and the button copies it into the application cache.
	 */
	private String desc = new String();

	/** 画点 */
	protected void Paint(final int i,boolean isFromUser) {
		// Shows stay i. It reads the stay's time range and address and makes sure the moving
		// marker exists. During playback it adjusts the zoom, then labels the marker, highlights
		// the matching tab and animates the marker there. isFromUser is true for seek-bar, tab and
		// marker picks, which skip the zoom steps.
		desc = queryInfos.get(i).getDesc();
		String time = queryInfos.get(i).getTime();//起始时间
		String endTime=queryInfos.get(i).getEndTime();
		Message msg = new Message();
		msg.what = 1;
		handler2.sendMessage(msg);
		Log.e("yexiaoli", "painti=" + i);
		// With no moving marker yet, one is created anchored at its bottom centre and laid flat on
		// the map, and the camera animates to the stay at mZommLevel.
		if (mChildMarkerb == null) {
			MarkerOptions markerOptionb=new MarkerOptions();
			markerOptionb.anchor(0.5f, 1.0f);
			markerOptionb.icon(BitmapDescriptorFactory.fromResource(R.drawable.locationbacn));
			markerOptionb.setFlat(true);// 设置marker平贴地图效果
			mChildMarkerb=aMap.addMarker(markerOptionb);
			// 中心点
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(queryInfos.get(i).getLa(), mZommLevel));
		}else if(i>0&&!isFromUser){
			// During playback only, the gap between stays i-1 and i is converted to pixels using
			// the current metres-per-pixel scale. For example, 800 m at 2 m/px is 400 px, above
			// 330, so the map zooms out step by step, centred on stay i-1, until the gap fits in
			// 330 px or the level reaches 3. A gap of 210 px or less zooms in until it exceeds 210
			// or the level reaches 20.
			float scale = aMap.getScalePerPixel();
			float realDistance = AMapUtils.calculateLineDistance(queryInfos.get(i).getLa(), queryInfos.get(i - 1).getLa());
			int numPx=(int) (realDistance/scale);
			if(numPx>330){
				while (numPx>330&&mZommLevel>3) {
					// mZommLevel-- passes the level from before the step to moveCamera, so the
					// camera trails the field by one step. The scale is re-read after each move.
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(queryInfos.get(i - 1).getLa(), mZommLevel--));
					scale = aMap.getScalePerPixel();
					realDistance = AMapUtils.calculateLineDistance(queryInfos.get(i).getLa(), queryInfos.get(i - 1).getLa());
					numPx=(int) (realDistance/scale);
				}
			}else{
				while (numPx<=210&&mZommLevel<20) {
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(queryInfos.get(i - 1).getLa(), mZommLevel++));
					scale = aMap.getScalePerPixel();
					realDistance = AMapUtils.calculateLineDistance(queryInfos.get(i).getLa(), queryInfos.get(i - 1).getLa());
					numPx=(int) (realDistance/scale);
				}
			}
		}
		// 标点
		if(endTime!=null){
			// The marker title uses the same HH:mm or HH:mm-HH:mm format as the tabs, and the
			// snippet holds the address shown in the info window.
			mChildMarkerb.setTitle(time.split(" ")[1].substring(0, 5)+"-"+endTime.split(" ")[1].substring(0, 5));
		}else{
			mChildMarkerb.setTitle(time.split(" ")[1].substring(0, 5));
		}
		mChildMarkerb.setSnippet(desc);
		selectTab(i);
		// 中心点
		jumpFirstPoint(i);
		Log.e("yexiaoli", "" + queryInfos.get(i).getLa());
		Log.e("yexiaoli", "" + queryInfos.get(i).getTime());
	}

	/**
	 * Scrolls the tab strip so the chosen tab is centred and marks only that tab selected. For
	 * example, a 360 px tab starting at 720 on a 1080 px screen gives x = 180 + 720 - 540 = 360. A
	 * position with no tab changes nothing.
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex=tab_postion;
		View checkView = mRadioGroup_content.getChildAt(tab_postion);
		if(checkView!=null){
			int width=checkView.getMeasuredWidth();
			int l=checkView.getLeft();
			int x=width/2+l-mScreenWidth/2;
			mColumnHorizontalScrollView.smoothScrollTo(x, 0);
			for(int j=0;j<mRadioGroup_content.getChildCount();j++){
				final View curView=mRadioGroup_content.getChildAt(j);
				boolean ischeck;
				if(curView==checkView){
					ischeck=true;

				}else{
					ischeck=false;

				}
				final boolean checked=ischeck;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						curView.setSelected(checked);
					}
				});
			}
		}
	}

	/**
	 * Its message cases do nothing; the location button uses this handler only to post the delayed
	 * re-enable of shouldLocation.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:

					break;
				case 2:
					break;
			}
		};
	};

	/**
	 * Receives the index to show in msg.what. An index past the last stay ends playback: it resets
	 * index, shuts down the executor and gives gestures back. Any other index is painted as an
	 * automatic step.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what >= queryInfos.size()) {
				// 关闭定时器
				index = 0;
				scheduledExecutorService.shutdown();
				aMap.getUiSettings().setAllGesturesEnabled(true);
				return;
			}
			Paint(msg.what,false);
		}
	};
	/**
	 * Markers for the stays between start and end, collected by showPointToMap and cleared by
	 * resetTraceUI.
	 */
	ArrayList<Marker> mPointMarks=new ArrayList<Marker>();
	/**
	 * Moving marker that Paint places; null means the next Paint creates it and recentres the
	 * camera.
	 */
	private Marker mChildMarkerb;
	private ListView mList_time;
	/** 中心点平滑移动 */
	private void jumpFirstPoint(final int i) {
		// Slides the moving marker to stay i in straight-line steps. It starts from stay i-1, or,
		// for the first stay, from a spot 300 px above it on screen. After the last frame the
		// camera centres on the stay and the info window opens. At the final stay, the player icon
		// and gestures are also reset.
		final long start = SystemClock.currentThreadTimeMillis();
		Log.i("liyang", "start=" + start);
		Log.i("liyang", "starti=" + i);
		final Projection proj = aMap.getProjection();
		final Point startPoint;
		if (i == 0) {
			startPoint = proj.toScreenLocation(queryInfos.get(i).getLa());
			startPoint.offset(0, -300);
		} else {
			startPoint = proj.toScreenLocation(queryInfos.get(i - 1).getLa());
		}
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.currentThreadTimeMillis() - start;
				double t = Math.sqrt(mInd);
				// Each coordinate is t parts target and 1 - t parts start, so t = 0.5 puts the
				// marker halfway.
				double lng = queryInfos.get(i).getLa().longitude * t + (1 - t) * startLatLng.longitude;
				double lat = queryInfos.get(i).getLa().latitude * t + (1 - t) * startLatLng.latitude;
				// Frames repost themselves only while a moving marker exists; once resetTraceUI
				// clears it, the next frame stops the chain without touching the map.
				if (mChildMarkerb != null) {
					mChildMarkerb.setPosition(new LatLng(lat, lng));
					if (t < 0.99) {
						Log.i("liyang", "if,t=" + t);
						mInd += 0.1;
						handler.postDelayed(this, 60);
					} else {
						Log.i("liyang", "else,t=" + t);
						mInd = 0.1;
						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(queryInfos.get(i).getLa(), mZommLevel));
						mChildMarkerb.showInfoWindow();
						if (i == queryInfos.size() - 1) {
							resetPlayer();
							aMap.getUiSettings().setAllGesturesEnabled(true);
						}
					}
				}
			}
		});
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// While stopped, a tap on a marker whose position exactly equals a stay's coordinates
		// paints that stay; every matching stay is painted in list order. It then returns false,
		// leaving the map's own tap handling in place. During playback it returns true, so the tap
		// is consumed.
		boolean isEvent = true;
		if (!isPlaying) {
			LatLng position = marker.getPosition();
			for (QueryInfo queryInfo : queryInfos) {
				LatLng la = queryInfo.getLa();
				if (position.latitude == la.latitude) {
					if (position.longitude == la.longitude) {
						index = queryInfos.indexOf(queryInfo);
						Paint(index,true);
					}
				}
			}
			return false;
		}
		return isEvent;
	}

	class MyCallback implements AMap.CancelableCallback {

		@Override
		public void onFinish() {
			float scale = aMap.getScalePerPixel();
			float realDistance = AMapUtils.calculateLineDistance(queryInfos.get(index - 2).getLa(), queryInfos.get(index - 1).getLa());
			int numPx=(int) (realDistance/scale);
			if (numPx > 500) {
				aMap.animateCamera(CameraUpdateFactory.zoomOut(), 1000, this);
			} else {
				int markersSize = aMap.getMapScreenMarkers().size();
				if (markersSize > 6){
					aMap.animateCamera(CameraUpdateFactory.zoomIn(), 1000, this);
				} else {
					aMap.animateCamera(CameraUpdateFactory
							.newLatLng(queryInfos.get(index).getLa()));
					jumpFirstPoint(index);
				}
			}
		}

		@Override
		public void onCancel() {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		/* 显示地图 */
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		/* 暂停 */
		mapView.onPause();
		// Leaving the screen stops the playback ticks and gives gestures back, then location
		// updates are released.
		if (!scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdown();
			aMap.getUiSettings().setAllGesturesEnabled(true);
		}
		// 停止定位
		stopLocation();
	}

	/**
	 * 销毁定位
	 */
	private void stopLocation() {
		// Removes this listener, destroys the proxy and nulls the field. Every request path
		// therefore re-creates the proxy with getInstance when it is null.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Forwarded so the MapView can release its map along with the activity.
		mapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 添加marker
	 *
	 * @param desc2
	 */
	private void addMarkersToMap(Double latitude, Double longitude,
								 String desc2, String time) {
		isShowElectric = true;
		LatLng latLng = new LatLng(latitude, longitude);
		Log.e("latitude", "latitude:" + latitude);
		MarkerOptions lOptions=new MarkerOptions();
		lOptions.position(latLng);
		lOptions.anchor(0.5f, 1f);
		lOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.locationbacn));
		lOptions.title(time.split(" ")[1].substring(0, 5));
		lOptions.snippet(desc2);

		mPhoneMarker = aMap.addMarker(lOptions);
		if (!desc2.contains("附近")) {
			CircleOptions options = new CircleOptions();
			circle = aMap.addCircle(options.center(latLng)
					// 设置圆中心点
					.radius(300)// 设置圆半径 单位米
					.strokeColor(Color.argb(100, 255, 255, 255))// 边框颜色
					.fillColor(Color.argb(130, 237, 202, 180))
					// 设置圆形的填充颜色
					.strokeWidth(7));
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mZommLevel));
		mPhoneMarker.showInfoWindow();

		aMap.getUiSettings().setAllGesturesEnabled(true);
	}

	/**
	 * infowindow点击事件
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		Log.e("yexiaoli", "windowmaker=" + marker);
		Log.e("yexiaoli", "windowmPhoneMarker=" + mPhoneMarker);
		// The test is on the marker's visibility, not the window's: a visible marker has its
		// window hidden, and otherwise the window is shown.
		if (marker.isVisible()) {
			Log.e("yexiaoli", "隐藏");
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
			Log.e("yexiaoli", "显示");
		}
	}

	private class ScrollTask implements Runnable{
		@Override
		public void run() {
			android.os.Message msg = new android.os.Message();
			msg.what = index++;
			handler.handleMessage(msg);
		}
	}

	int mybyid=-1;
	@Override
	public void onClick(View v) {
		// Any click other than the photo first hides the child list, so the list closes when the
		// user moves to another control.
		if(v.getId()!=R.id.titlephoto){
			babyListViewHelper.setVisable(false);
		}
		switch (v.getId()) {

			case R.id.titlephoto:
				// The photo toggles the child list only outside history mode, where rl_column is
				// hidden.
				if (rl_column.getVisibility()!=View.VISIBLE) {
					babyListViewHelper.setVisable(!babyListViewHelper
							.isVisable());
				}
				break;
			case R.id.historybackview: // 点击返回
				finish();
				break;
			case R.id.histotytitleview: // 点击日历
				// The title opens the calendar only in history mode, when the switch button is
				// hidden.
				if (image_history_switch.getVisibility() == View.VISIBLE) {

				} else {
					Intent intent_calendar = new Intent(HistoryActivity.this,
							CalendarActivity.class);
					startActivityForResult(intent_calendar, SHOW_DATAPICK);
				}
				break;
			case R.id.calendar2: // 点击日历
				Intent intent_calendar2 = new Intent(HistoryActivity.this,
						CalendarActivity.class);
				startActivityForResult(intent_calendar2, SHOW_DATAPICK);
				break;
			case R.id.tv_history_help: // 点击帮助
				Intent intent_help = new Intent(HistoryActivity.this,
						HelpActivity.class);
				startActivity(intent_help);
				break;
			case R.id.tv_history_close:
				// Close returns to today's live view. History controls hide, the main tab bar
				// reappears, the track is reset, and today's cached stays are redrawn if there are
				// any. mZommLevel is set after drawing, so 13 takes effect on the next camera
				// move.
				date = todayDate;
				mHistotytitleview.setText("宝贝在这儿");
				calendar2.setVisibility(View.GONE);
				rl_column.setVisibility(View.GONE);
				mTv_history_close.setVisibility(View.GONE);
				aMap.getUiSettings().setAllGesturesEnabled(true);
				image_history_switch.setVisibility(View.VISIBLE);
				image_history_location.setVisibility(View.VISIBLE);
				mAmap_mode.setVisibility(View.VISIBLE);
				MainActivity.shareInstance().setTabHostVisible(true);
				isPlay = !isPlay;
                resetTraceUI();
                mTv_history_help.setVisibility(View.VISIBLE);
				if (curqueryInfos.size() == 0) {
					Toast.makeText(context, getString(R.string.ActivityHistory_today_nodate),
							Toast.LENGTH_SHORT).show();
				}else{
                    queryInfos.clear();
                    showPointToMap();
					addBottomViewContent();
					mZommLevel = 13;
				}
				break;
			case R.id.amap_mode:
				// Switches between the standard and satellite map types.
				if(amapmode.equals("normal")){
					aMap.setMapType(AMap.MAP_TYPE_SATELLITE);//设置卫星地图
					amapmode="satellite";
				}else{
					aMap.setMapType(AMap.MAP_TYPE_NORMAL);//设置普通地图
					amapmode="normal";
				}
				break;
			case R.id.image_history_play: // 停止或开始
				// Play needs at least one stay. Otherwise messages report that there is no data,
				// with an extra one when the day is today.
				if (queryInfos != null && !queryInfos.isEmpty()) {
					pauseResumePlayer();
				} else {
					//当日没数据
					if (todayDate.equals(date)) {
						Toast.makeText(context, getString(R.string.ActivityHistory_today_nodate),
								Toast.LENGTH_LONG).show();
					}
					//非当日没数据
					Toast.makeText(getApplicationContext(), getString(R.string.ActivityHistory_nodata), Toast.LENGTH_LONG)
							.show();
				}

				break;
			case R.id.image_history_switch:
				// Enters history mode for today. hisdate is rebuilt from todayDate's characters
				// 0-4, 5-7 and 8-10, turning yyyy-MM-dd into yyyyMMdd, and today's cached stays
				// are drawn without a new request. With none cached, a message is shown and the
				// method returns.
				date = todayDate;
				StringBuffer sb = new StringBuffer();
				hisdate = sb.append(todayDate.substring(0, 4))
						.append(todayDate.substring(5, 7)).append(todayDate.substring(8, 10));
				mHistotytitleview.setText(todayDate);
				calendar2.setVisibility(View.VISIBLE);
				rl_column.setVisibility(View.VISIBLE);
				mTv_history_close.setVisibility(View.VISIBLE);
				image_history_switch.setVisibility(View.GONE);
				image_history_location.setVisibility(View.GONE);
				mTv_history_help.setVisibility(View.GONE);
				mAmap_mode.setVisibility(View.GONE);
				MainActivity.shareInstance().setTabHostVisible(false);
				isPlay = !isPlay;
				if (curqueryInfos == null || curqueryInfos.isEmpty()) {
					Toast.makeText(context, getString(R.string.ActivityHistory_today_nodate),
							Toast.LENGTH_LONG).show();
					return;
				}
                queryInfos.clear();
				showPointToMap();
				break;
			case R.id.image_history_location: // 地址按钮
				// shouldLocation limits the button to one use per 5 seconds; the delayed runnable
				// posted on handler2 re-enables it.
				if(!shouldLocation){
					Toast.makeText(this, "休息一会儿吧，亲！", Toast.LENGTH_LONG).show();
					break;
				}
				shouldLocation=false;
                handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						shouldLocation=true;
					}
				},5000);
				mZommLevel = 13;
				Log.e("yexiaoli", "locationgdate1=" + todayDate);
				mHistotytitleview.setText("宝贝在这儿");
				calendar2.setVisibility(View.GONE);
				date = todayDate;
				StringBuffer sbs = new StringBuffer();
				StringBuffer todayHisdate = sbs.append(todayDate.substring(0, 4))
						.append(todayDate.substring(5, 7)).append(todayDate
								.substring(8, 10));
				Log.e("yexiaoli", "locationghisdatewai=" + hisdate);
				Log.e("yexiaoli", "locationgdate3wai=" + todayHisdate);
				// If another day was on screen, hisdate goes back to today and both requests run
				// again, resetting the timer if one exists.
				if (!hisdate.toString().equals(todayHisdate.toString())) {
					Log.e("yexiaoli", "locationghisdate=" + hisdate);
					Log.e("yexiaoli", "locationgdate3=" + todayHisdate);
					hisdate = todayHisdate;
					if (calculaTimer!=null) {
						calculaTimer.reset();
					}
					queryLastLocation();
					queryhistoty();
				}
				if (calculaTimer==null) {
                    calculaTimer=new CalculaTimer(1);
				}

				// CalculaTimer decides whether the server is asked again. Otherwise the cached
				// last report is used: if it is from today and stays exist, they are redrawn. If
				// it is older or missing, a network location fix is requested instead.
				if (calculaTimer.activation()) {
					queryLastLocation();
					queryhistoty();
				} else {
					Log.e("yexiaoli", "else");
					PositionShoeApplication.getInstance().setDesc(desc);
					double longitude = PositionShoeApplication.getInstance()
							.getLongitude();
					double latitude = PositionShoeApplication.getInstance().getLatitude();
					String lasttime = PositionShoeApplication.getInstance()
							.getLasttime();
					Log.e("yexiaoli", "yexiaolilasttime=" + lasttime);
					if (lasttime!=null) {

						Log.e("yexiaoli", "elselasttime=" + lasttime.split(" ")[0]);
						Log.e("yexiaoli", "elsedate1=" + todayDate);
						if (lasttime.split(" ")[0].equals(todayDate)) {
							Log.e("yexiaoli", "ymy");
							if (queryInfos.size() == 0) {

							} else {
								aMap.clear();
								showPointToMap();
							}
						} else {

							// 初始化定位，只采用网络定位
							if (aMapLocManager == null) {
								aMapLocManager = LocationManagerProxy
										.getInstance(this);
							}
							aMapLocManager.requestLocationUpdates(
									LocationProviderProxy.AMapNetwork, 2000000,
									100, this);
							Toast.makeText(context,
									getString(R.string.ActivityHistory_today_nodate),
									Toast.LENGTH_SHORT).show();
						}
					}else{
						if (aMapLocManager == null) {
							aMapLocManager = LocationManagerProxy.getInstance(this);
						}
						aMapLocManager.requestLocationUpdates(
								LocationProviderProxy.AMapNetwork, 2000000,
								100, this);
						Toast.makeText(context,
								getString(R.string.ActivityHistory_today_nodate),
								Toast.LENGTH_SHORT).show();
					}

				}
				aMap.getUiSettings().setAllGesturesEnabled(true);
				break;
			default:
				break;
		}
	}
	/**
	 * Throttle flag for the location button; it is false for 5 seconds after each accepted press.
	 */
	private boolean shouldLocation=true;

	/**
	 * 播放状态的改变
	 */
	private void pauseResumePlayer() {
		// Toggles playback. At the end of the track, index wraps to 0, and starting from 0 resets
		// the seek bar's range. The old executor is always shut down and a new one created, so
		// only the newest schedule keeps ticking. Gestures are off while playing and back on when
		// paused.
		isShowElectric = false;
		if (index == queryInfos.size())
			index = 0;
		if (index == 0) {
			mSeek_progress.setMax(queryInfos.size() - 1);
		}
		isPlaying = !isPlaying;
		scheduledExecutorService.shutdown();
		aMap.getUiSettings().setAllGesturesEnabled(true);
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		aMap.getUiSettings().setAllGesturesEnabled(false);
		if (!isPlaying) {// 第一次不能停止
			image_history_play.setImageResource(R.drawable.icon_play);
			aMap.getUiSettings().setAllGesturesEnabled(true);
		} else {// 第一次处理
			image_history_play.setImageResource(R.drawable.icon_pause);
			// Ticks start after 1 s and repeat 1 s after each run ends. Each tick sends the
			// current index to handler, then advances it; for example, index 3 paints stay 3 and
			// leaves the bar at 4. isPlaying is checked on the main thread, so a tick queued just
			// before a pause does nothing.
			scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					// one step a second; index, map and seek bar are handled on the main thread
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (isPlaying) {
								try {
									Message msg = new Message();
									msg.what = index++;
									handler.sendMessage(msg);
									if (!isTouching) {
										mSeek_progress.setProgress(index);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}, 1, 1, TimeUnit.SECONDS);
		}
	}
	class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		@Override
		public int getCount() {
			return queryInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			TextView tv_item_time;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.listtime_item, null);
				tv_item_time = (TextView) view.findViewById(R.id.tv_item_time);
				view.setTag(tv_item_time);
			} else {
				view = convertView;
				tv_item_time = (TextView) view.getTag();
			}
			QueryInfo info = queryInfos.get(position);
				String time = info.getTime();
				String endTime=info.getEndTime();
				if(endTime!=null){
					tv_item_time.setText(time.split(" ")[1].substring(0, 5)+"-"+endTime.split(" ")[1].substring(0, 5));
				}else{
					tv_item_time.setText(time.split(" ")[1].substring(0, 5));
				}

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			index = position;
			Paint(index,true);
		}

	}
	/**
	 * Whether render adds the battery row. showPointToMap sets it for today's track; loading a new
	 * day or toggling the player clears it.
	 */
	private boolean isShowElectric;
	@Override
	public void onLocationChanged(AMapLocation location) {
		// A fix with an extras bundle moves the camera there at zoom 16, re-enables gestures and
		// shows the map. The bundle's city code and address are only logged.
		if (location != null) {
			double geoLat = location.getLatitude();
			double geoLng = location.getLongitude();
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				// 定位成功回调信息，设置相关消息
				String cityCode = locBundle.getString("citycode");
				String desc = locBundle.getString("desc");
				Log.e("yexiaoli", "cityCode=" + cityCode);
				Log.e("yexiaoli", "locationdesc=" + desc);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						geoLat, geoLng), 16f));
				aMap.getUiSettings().setAllGesturesEnabled(true);
				mapView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * These empty bodies satisfy the plain Android LocationListener methods that
	 * AMapLocationListener also declares.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Key events go to ExitHelper.exit, whose result decides whether the event is consumed.
		return ExitHelper.exit(this, keyCode);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Tapping the map closes an open child list and hides the text below it.
		if(lstBabyList.getVisibility()==View.VISIBLE){
			babyListViewHelper.setVisable(false);
			mTv_bottom.setVisibility(View.GONE);
		}
	}
}
