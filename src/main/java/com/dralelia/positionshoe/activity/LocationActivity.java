/*
 * Shows a tracked child's last known position and today's route on an AMap map, with a right-side
 * sliding menu for choosing which child to show. On create it reads the session and baby ids from
 * the application object and posts HTTP requests; the JSON callbacks store results in the
 * application singleton and in this activity's fields. History points that lie within 100 metres
 * of each other are merged, drawn as markers joined by a polyline, and can be replayed one per
 * second from a single-thread scheduler that hops to the UI thread. Paint adjusts the zoom for
 * each point and jumpFirstPoint animates a moving marker towards it. The replay loop, the seek bar
 * and the callbacks share index, queryInfos, mChildMarkerb, mPhoneMarker and desc, while the
 * static views and image loader let changeLocationUI refresh the header once an instance has run
 * initViews.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.BabyInfo;
import com.dralelia.positionshoe.bean.QueryInfo;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.ActivityUtils;
import com.dralelia.positionshoe.util.DownImagesAsync;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.LocationProgressDialog;
import com.dralelia.positionshoe.util.ModeListViewHelper;
import com.dralelia.shoe.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for marker clicks, info window clicks, view clicks and menu
 * selections, and it supplies the map's info window content; initAmap registers it with the map.
 */
public class LocationActivity extends SlidingFragmentActivity implements
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, View.OnClickListener, MainRightFragment.OnArticleSelectedListener, AMap.InfoWindowAdapter {
	/**
	 * Set in onCreate and returned by getInstance, so it refers to the most recently created
	 * instance.
	 */
	public static LocationActivity instance;
	/**
	 * Created in initContent and replaced on each play press; the handler, onPause and onDestroy
	 * shut it down to stop a running replay.
	 */
	public static ScheduledExecutorService scheduledExecutorService;
	/**
	 * Pixel offset above the first history point where its drop-in animation in jumpFirstPoint
	 * starts.
	 */
	private static final int HEAD_DENSITY = 300;
	/**
	 * Seeds mZommLevel, the zoom level that Paint tracks by hand while stepping the camera.
	 */
	private static final int INITIAL_ZOOM_LEVEL = 16;
	MarkerOptions xOptions = new MarkerOptions(); // 手机图标
	MarkerOptions fOptions = new MarkerOptions();
	Marker fmarker = new Marker(null);
	/** 最后标记点上显示电量 */
	private boolean isShowElectric = true;
	
	/**
	 * Handles the response to querybabyimg. Only a respCode of "0" is processed; every object in
	 * the data array overwrites headurl and the header name and image, so with several entries the
	 * last one stays on screen. Missing keys or bad JSON raise an exception that is printed and
	 * swallowed, which leaves the header unchanged.
	 */
	HttpPostAsyn.HttpCallBack2 babyInfoHttp = new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject response = null;
					response = new JSONObject(result);
					String resC = response.getString("respCode");
					String respMsg = response.getString("respMsg");
					Log.e("1111223", respMsg);
					Log.e("resCaaaaa", "" + resC);
					if (resC.equals("0")) {
						JSONArray jsonarray = response.getJSONArray("data");
						Log.e("yexiaoli", "jsonarray="+jsonarray);
						Log.e("yexiaoli", "jsonarraylength0="+jsonarray.length());
						for (int i = 0; i < jsonarray.length(); i++) {
							Log.e("yexiaoli", "jsonarraylength="+jsonarray.length());
							// 便利数组
							JSONObject temp = (JSONObject) jsonarray.get(i);
							String headImg = temp.getString("headImg");
							String username = temp.getString("name");
							Log.e("yexiaoli", "username="+username);
							Log.e("yexiaoli", headImg+"");
							headurl=headImg;
							tv_main_name.setText(username);
							imageLoader.displayImage(headurl,titlephoto,options);
							ProgressBar progressBar = new ProgressBar(LocationActivity.this); 
							progressBar.setIndeterminate(true);
							mProgressDialog = new AlertDialog.Builder(LocationActivity.this)
									.setView(progressBar)
									.setTitle(
											getString(R.string.Location_query_location_information))
									.create();
							mProgressDialog.show();
							new DownImagesAsync(headurl, LocationActivity.this)
							.execute();
							// The dialog is dismissed right after the download task is started,
							// not when the task finishes.
							mProgressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Handles the response to queryLastLocation. An empty response shows a load-failure toast. On
	 * respCode "0" it reads the battery level and a nested location object, then stores battery,
	 * coordinates, description and time in the application singleton. On "1" it clears the
	 * description. It always removes the previous markers, but it draws a new one only when the
	 * description is usable.
	 */
	HttpPostAsyn.HttpCallBack2 locationInfoHttp = new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) {
				Log.e("yexiaoli", "locaresult");
				Toast.makeText(LocationActivity.this,
						getString(R.string.Location_data_loadfailure),
						Toast.LENGTH_SHORT).show();
			} else {
				Log.e("yexiaoli", "result="+result);
				// These zero defaults are only kept when respCode is not "0"; in that case desc
				// decides whether anything is drawn.
				double longitude = 0;
				double latitude = 0;
				int electric = 0;
				String locationInfo = null;
				String time = null;
				try {
					JSONObject response = null;
					response = new JSONObject(result);
					String resC = response.getString("respCode");
					String respMsg = response.getString("respMsg");
					Log.e("yexiaoli", "resC="+resC);
					if (resC.equals("0")) {
						JSONObject data = response.getJSONObject("data");
						Log.e("22222","json");
						electric = data.getInt("electricInfo");	
						locationInfo = data.getString("locationInfo");
						// locationInfo arrives as a JSON string inside data, so it is parsed a
						// second time.
						JSONObject locationInfos = new JSONObject(locationInfo);
						longitude = locationInfos.getDouble("longitude");
						latitude = locationInfos.getDouble("latitude");
						desc = locationInfos.getString("desc");
						// Cuts the description at the last occurrence of the "near" resource
						// string, so "A" + near + "B" becomes "A".
						if(desc.contains(getString(R.string.ActivityHistory_near))){
							int start =desc.lastIndexOf(getString(R.string.ActivityHistory_near));
							desc	=	desc.substring(0,start);
						}
						
						time = locationInfos.getString("time");
						Log.e("yexiaoli", "localongitude:" + longitude);
						Log.e("yexiaoli", "localatitude:" + latitude);
						Log.e("yexiaoli", "locadesc="+desc);
						// A description of "NO" starts an asynchronous reverse geocode within 200
						// metres of the point. The shared geocoderSearch gets a fresh listener on
						// each response.
						if("NO".equals(desc)){
							geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                                @Override
                                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                                    // Only a result code of 0 with a non-null formatted address is
                                    // used; the "nearby" resource string is appended to it.
                                    if (rCode == 0) {
                                        if (result != null && result.getRegeocodeAddress() != null
                                                && result.getRegeocodeAddress().getFormatAddress() != null) {
                                       	 desc = result.getRegeocodeAddress().getFormatAddress() + getString(R.string.Location_nearby);
                                             PositionShoeApplication.getInstance().setDesc(desc);
		                                     // The listener reads the coordinates and time back
		                                     // from the application singleton rather than from
		                                     // captured locals. They are stored a few lines below,
		                                     // before this asynchronous result can be delivered.
		                                     double longitude = PositionShoeApplication.getInstance().getLongitude();
		                                     double latitude = PositionShoeApplication.getInstance().getLatitude();
		                                     String	lasttime = PositionShoeApplication.getInstance().getLasttime();
		                                     // This is the only place where a location whose
		                                     // description was "NO" gets a marker, because the
		                                     // check further down skips "NO".
		                                     addMarkersToMap(latitude, longitude,desc,lasttime);
                                        }
                                    }
                                }

                                @Override
                                public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
                                }
                            });
							LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
                            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                            geocoderSearch.getFromLocationAsyn(query);
						}
						PositionShoeApplication.getInstance().setElectric(electric);
						PositionShoeApplication.getInstance().setLongitude(longitude);
						PositionShoeApplication.getInstance().setLatitude(latitude);
						PositionShoeApplication.getInstance().setDesc(desc);
						PositionShoeApplication.getInstance().setLasttime(time);
					} else if (resC.equals("1")) {
						// Clearing desc here makes the check below draw nothing. The stored empty
						// description also makes the location button show the no-data toast.
						desc="";
						PositionShoeApplication.getInstance().setDesc("");
					}
					
					// Old markers are removed first so that a redraw leaves a single last-location
					// marker. mChildMarkerb is also set to null, so the next Paint creates a new
					// replay marker.
					if (mPhoneMarker != null) {
						mPhoneMarker.remove();
						Log.e("yexiaoli","yxl1");
					}
					if (mChildMarkerb != null) {
						mChildMarkerb.remove();
						mChildMarkerb = null;
						Log.e("yexiaoli","yxl3");
					}
					if(desc!=null&&!"".equals(desc)&&!"NO".equals(desc)){
						Log.e("yexiaoli","yxl5");
						Log.e("yexiaoli", "yxl5longitude:" + longitude);
						Log.e("yexiaoli", "yxl5latitude:" + latitude);
						Log.e("yexiaoli", "yxl5desc="+desc);
						addMarkersToMap(latitude, longitude,desc,time);
					}else{
						Log.e("yexiaoli", "yxl6desc="+desc);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
		}
	};
	
	/**
	 * The replay loop and ScrollTask call handleMessage directly instead of sending messages, so
	 * it runs on the caller's thread. The index check runs after the caller's post-increment: with
	 * three points, the calls with what = 0, 1 and 2 see index 1, 2 and 3 and paint. The fourth
	 * call sees index 4 > 3, which resets index, stops the scheduler and re-enables map gestures.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (index > queryInfos.size()) {
				index = 0;
				scheduledExecutorService.shutdown();
				aMap.getUiSettings().setAllGesturesEnabled(true);
			} else {
				Paint(msg.what);
			}
		};
	};
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
		};
	};
	/**
	 * The position and description of the last-location marker, set by addMarkersToMap.
	 */
	private LatLng lastLatLng;
	private String currentDesc;
	private long currentTime;
	private Marker lastMarker;
	private String desc;
	private String deviceSn;
	private TextView tv_time;
	/**
	 * The last-location marker. Clicks on it toggle its info window, and it is removed when a
	 * replay starts.
	 */
	private Marker mPhoneMarker;
	private boolean isPlaying;
	private ImageView image_main_play;
	private ImageView history_imagebutton;
	private BitmapDescriptor mBitmapDescriptor;
	/**
	 * The current replay position, shared by the seek bar, the scheduled replay task and handler.
	 */
	public int index;
	private String currentDateTime;
	private String todayYmd;
	private ImageView image_main_step;
	private SharedPreferences mSp;
	private boolean getTodayTrace;
	private boolean isFirst;
	private String headurl;
	/**
	 * The next entries hold decoded view and timing state. Among them, queryInfos holds the merged
	 * history and stays null until filterQueryIfo first runs.
	 */
	private Marker[] markers;
	private ImageLoaderConfiguration config;
	private GeocodeSearch geocoderSearch;
	/**
	 * The moving replay marker. When it is null, the next Paint creates it and centres the camera.
	 */
	private Marker mChildMarkerb;
	private SeekBar mSeekBar;
	private Bitmap bit;
	private String msessionid;
	private String babyid;
	private static ImageLoader imageLoader ;
	private ArrayList<QueryInfo> queryInfos;
    /**
     * Collects every history point marker added by showPointToMap across all history responses.
     */
    ArrayList<Marker> arrayList = new ArrayList<Marker>();
	private String imei;
	ModeListViewHelper lsvHelper;
	private int count;
	private ListView lsvMode;
	/**
	 * Reused for different dialogs: the progress dialog from initContent and the one built in
	 * babyInfoHttp.
	 */
	private Dialog mProgressDialog;
	private ArrayList<BitmapDescriptor> gif;
	private ArrayList<BitmapDescriptor> gifr2l;
	private ArrayList<BitmapDescriptor> gifl2r;
	/** 当前滑块在地图比例 */
	private float mZommLevel = INITIAL_ZOOM_LEVEL;
	private static  DisplayImageOptions options ;
	private String sessionid;
	private static int flag=0;
	/**
	 * Interpolation progress of the jumpFirstPoint animation. It starts at 0.1, rises by 0.1 per
	 * frame and is reset to 0.1 when a point is reached.
	 */
	private double mInd = 0.1;
	private static Bitmap bitmap1;
	private Fragment fragment;
	/**
	 * Static so that changeLocationUI can update the header; it is set only in initViews.
	 */
	private static ImageView titlephoto;
	private static TextView tv_main_name;
	private  MapView mapView = null;
	ImageView image_main_right; 
	
	private AMap aMap;
	private MainRightFragment mRightFrag;
	private ImageView image_main_location;
	private ImageView image_main_history;
	private Button getlocation;
	private MarkerOptions lOptions;
	private File file;
	
	/**
	 * Posts babyid and sessionid to the baby info URL, and babyInfoHttp handles the reply.
	 * Offline, it shows a toast and sends nothing. changeUI calls it when no baby is selected.
	 */
	private void querybabyimg(){
		Map<String, String> babyimgMap = new HashMap<String, String>();
		babyimgMap.put("babyid", babyid);
		babyimgMap.put("sessionid", msessionid);
		if (Tool.isConnectInternet(this)) {
			HttpPostAsyn locationPost = new HttpPostAsyn(
					Constant.URL_GETBABY,
					babyimgMap, babyInfoHttp, null);
			locationPost.execute();
		} else {
			Toast.makeText(this, getString(R.string.Location_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 将一个View对象转换为Bitmap
	 * 
	 * @param view
	 *            需要转换的View对象
	 * @return 转换后得到的Bitmap对象
	 */
	public static Bitmap convertViewToBitmap(View view) {
		// Measures the view with no size limits, then forces a fixed 250 x 120 pixel layout
		// whatever the measured size was. It returns the view's own drawing cache bitmap.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, 250, 120);
		view.buildDrawingCache();
		return view.getDrawingCache();
	}
	/**
	 * Sets up Universal Image Loader with a 2 MB LRU memory cache and an unlimited disk cache in
	 * the app's "imageloader/Cache" directory. The display options use the default head drawable
	 * while loading, for an empty URI and on failure, and round the image corners. It must run
	 * before any displayImage call, which is why initContent calls it before initViews.
	 */
	private void imageLoader(){
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "imageloader/Cache");    
		Log.e("TAG", "cacheDir:"+cacheDir.getPath());  
		config = new ImageLoaderConfiguration.Builder(this)  
        .denyCacheImageMultipleSizesInMemory()  
        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))  
        .memoryCacheSize(2 * 1024 * 1024)  
        .diskCacheSize(50 * 1024 * 1024)  
        .diskCacheFileCount(100)  
        .diskCache(new UnlimitedDiskCache(cacheDir))  
        .build();  
		 options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.enroll_head_default) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.enroll_head_default)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.enroll_head_default) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(100))
		.build(); // 创建配置过的DisplayImageOption对象
		file = cacheDir;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Puts the sliding menu on the right, opens it with a swipe anywhere on screen and fades
		// it at 0.35.
		super.onCreate(savedInstanceState);
		  instance=this;
		setContentView(R.layout.my_main); // 设置Activity要显示的view		
		//右侧设置页面
		setBehindContentView(R.layout.slidingmenu_menu_2);
		// Registers the activity with the application. The back-press dialog later calls exitAll
		// on the same application object.
		PositionShoeApplication.getInstance().addActivity(this);
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setFadeDegree(0.35f);		
		menu.setBehindOffsetRes(R.dimen.activity_sliding_offset); 
		// On a fresh start a new menu fragment is created with a selection listener. After
		// recreation, the fragment that the FragmentManager restored is looked up instead.
		if (savedInstanceState == null){
			FragmentTransaction transaction = this.getSupportFragmentManager()
					.beginTransaction();
			MainRightFragment.OnSelectBabyListener selectBabyLister = new MainRightFragment.OnSelectBabyListener() {
				@Override
				public void setBaby(BabyInfo baby) {
					// Selecting a baby in the menu updates the header name and image and asks the
					// mode list helper for the selected mode. lsvHelper already exists by then,
					// because initContent runs before any selection can arrive.
					tv_main_name.setText(baby.getName());
					headurl = baby.getHeadurl();
					
					imageLoader.displayImage(headurl, titlephoto, options);
					lsvHelper.getSelectMode();
				}
			};
			mRightFrag = new MainRightFragment(this, menu, selectBabyLister);		
			transaction.replace(R.id.slidingmenu_menu_2, mRightFrag);
			transaction.commit();
		}else{		
			mRightFrag = (MainRightFragment) getSupportFragmentManager()
					.findFragmentById(R.id.slidingmenu_menu_2);
		}		
		initContent(savedInstanceState);
	}
	public static LocationActivity getInstance() {
		return instance;
	}
	/**
	 * 初始化内容
	 * 
	 * @param savedInstanceState
	 */
	private void initContent(Bundle savedInstanceState) {
		// Runs the startup steps in order: create the scheduler, compute today's date strings,
		// read the session and baby ids, request the last location, show a progress dialog, set up
		// images and views, then request today's history. The ids must be read before the requests
		// and imageLoader before initViews, because initViews calls displayImage.
		mSp = getSharedPreferences("flags", MODE_PRIVATE);
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		mScrollTask = new ScrollTask();
		// The pattern yields a 14-digit timestamp, and todayYmd is the 8-digit day from which
		// queryhistoty builds its range.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		currentDateTime = formatter.format(curDate);
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");
		Date curDate2 = new Date(System.currentTimeMillis());
		Log.e("yexiaoli", "curDate2="+curDate2);
		todayYmd = formatter2.format(curDate2);
		Log.e("yexiaoli", todayYmd);
		PositionShoeApplication application = PositionShoeApplication.getInstance();
		msessionid = application.getSessionid();
		babyid = application.getBabyid();
		Log.e("babyid", ""+babyid);
		queryLastLocation();
		// queryhistoty shows this same dialog again and dismisses it right after starting its
		// request, so the dialog closes before the history response arrives.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(getString(R.string.Location_please_wait));
		mProgressDialog.show();
		imageLoader();
		initViews(savedInstanceState);
		convertViewToBitmap(titlephoto);
		queryhistoty();
		
	}
	
	/**
	 * 查询最后一次定位信息
	 */
	private void queryLastLocation() {	
		// Posts babyid and sessionid to the last-location URL, and locationInfoHttp handles the
		// reply. It is also called from the location button in mode 5 and from changeUI.
		Map<String, String> locationMap = new HashMap<String, String>();
		locationMap.put("babyid", babyid);
		locationMap.put("sessionid", msessionid);
		if (Tool.isConnectInternet(this)) {
			HttpPostAsyn locationPost = new HttpPostAsyn(
					Constant.URL_GETLOCATIONINFO,
					locationMap, locationInfoHttp, null);
			locationPost.execute();
		} else {
			Toast.makeText(this, getString(R.string.Location_network_error),
					Toast.LENGTH_SHORT).show();
		}
		Log.e("yexiaoli", "locaquery=");
	}

	/**
	 * 初始化界面内容
	 */
	private void initViews(Bundle savedInstanceState) {
		// mapView.onCreate must receive the saved state before initAmap calls getMap.
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// 切换模型
		lsvMode = (ListView) findViewById(R.id.lst_location);
		lsvHelper = new ModeListViewHelper(lsvMode, this);	
		image_main_right = (ImageView) findViewById(R.id.image_main_right);
		titlephoto=(ImageView)findViewById(R.id.titlephoto);
		Log.e("headurl222222222", ""+headurl); 
		imageLoader.displayImage(headurl, titlephoto, options);
		tv_main_name = (TextView)findViewById(R.id.tv_main_name);
		image_main_play = (ImageView) findViewById(R.id.image_main_play);
		image_main_play.setOnClickListener(this);
		history_imagebutton = (ImageView) findViewById(R.id.history_imagebutton);
		tv_time = (TextView) findViewById(R.id.tv_time);
		mSeekBar = (SeekBar) findViewById(R.id.seek_progress);
		// While the user drags, isTouching stops the replay loop from moving the thumb. On
		// release, index jumps to the thumb's position and that point is painted if any history
		// was loaded.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTouching = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isTouching = false;
				
				index =seekBar.getProgress();
				if (!lList.isEmpty()) {
					Paint(index);
				}
			}});
		image_main_right.setOnClickListener(this);
		image_main_location = (ImageView) findViewById(R.id.image_main_location);
		image_main_step = (ImageView) findViewById(R.id.image_main_step);
		image_main_history = (ImageView) findViewById(R.id.image_main_history);
		image_main_step.setOnClickListener(this);
		history_imagebutton.setOnClickListener(this);
		image_main_history.setOnClickListener(this);
		titlephoto.setOnClickListener(this);
		image_main_location.setOnClickListener(this);
		initAmap();
	}

	/**
	 * 初始化 AMap 对象
	 */
	private void initAmap() {
		// The null check attaches the listeners only once per activity, while a new geocoder is
		// created on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
			// 设置为false 表示不显示自带定位小圆点，默认为true显示
			aMap.setMyLocationEnabled(false);
			// 标记marker 点击事件
			aMap.setOnMarkerClickListener(this);
			// Infowindow 点击事件
			aMap.setOnInfoWindowClickListener(this);
			//隐藏缩放按钮
			aMap.getUiSettings().setZoomControlsEnabled(false);
			//设置可视化InfoWindow
			aMap.setInfoWindowAdapter(this);
		}
		geocoderSearch = new GeocodeSearch(this);
	}

	/**
	 * 重置播放控制器
	 */
	private void resetPlayer() {
		// Called when the replay reaches the last point, so the next press starts playback again.
		isPlaying = false;
		image_main_play.setImageResource(R.drawable.icon_play);
	}
	
	/**
	 * 往地图上添加标记点
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param desc
	 *            描述
	 * @param time
	 *            时间
	 */	
	private void addMarkersToMap(Double latitude, Double longitude, String desc, String time) {
		// Turning isShowElectric on makes render show the battery level in this marker's info
		// window.
		isShowElectric = true;
		Log.e("yexiaoli", "yexiaoliyang");
		Log.e("yexiaoli", "yexiaoli="+latitude);
		Log.e("yexiaoli", "yexiaoli="+longitude);
		Log.e("yexiaoli", "yexiaoli="+desc);
		Log.e("yexiaoli", "yexiaoli="+time);
		lastLatLng = new LatLng(latitude, longitude);
		currentDesc = desc;
				
		lOptions = new MarkerOptions();
		lOptions.position(lastLatLng);
		lOptions.perspective(true);
		lOptions.anchor(0.5f, 1);
		lOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.locationbacn));
		// For a time of the form "date clock", the title is the clock part after the first space;
		// a time with no space throws ArrayIndexOutOfBoundsException.
		lOptions.title(time.split(" ")[1]);
		lOptions.snippet(currentDesc);
		mPhoneMarker = aMap.addMarker(lOptions);
		mPhoneMarker.showInfoWindow();
		Log.e("yexiaoli", "haveheadurl456");
		// Always zooms to level 16 and does not change mZommLevel.
		CameraUpdate mUpdate = CameraUpdateFactory.newLatLngZoom(lastLatLng,
				16);
		aMap.moveCamera(mUpdate);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();	
		ActivityUtils.clearAll();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();		
		// Leaving the screen stops a running replay scheduler and gives map gestures back.
		if (!scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdown();
			aMap.getUiSettings().setAllGesturesEnabled(true);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();		
		scheduledExecutorService.shutdown();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map state saved here comes back through savedInstanceState in onCreate and
		// initViews.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlephoto:
				// Tapping the head image toggles the mode list.
				lsvHelper.setVisable();		
				break;
			case R.id.image_main_right:
				toggle();
				break;
			case R.id.image_main_step:
				// 计步器跳转
				Intent intent = new Intent();
				intent.setClass(this, StepCounterActivity.class);
				startActivity(intent);
				break;
			case R.id.image_main_history:
				// 打开历史记录界面
				Intent intent1 = new Intent();
				intent1.setClass(this, HistoryActivity.class);
				startActivity(intent1);
				break;
			case R.id.image_main_location:
				PositionShoeApplication application = PositionShoeApplication.getInstance();		
				// In mode 5, LocationProgressDialog receives a listener that asks for the last
				// location again. In every other mode, the marker is redrawn from the values
				// cached in the application singleton, and an empty, null or "null" description
				// shows the no-data toast.
				int selectmode = PositionShoeApplication.getSelectMode();
				if (selectmode == 5) {
					LocationProgressDialog.getInstance(this,
							new LocationProgressDialog.OnLocationListener() {
								@Override
								public void LocationNewPlace() {
									queryLastLocation();
								}
							});
				} else {
					double longitude = PositionShoeApplication.getInstance()
							.getLongitude();
					double latitude = PositionShoeApplication.getInstance()
							.getLatitude();
					String desc = PositionShoeApplication.getInstance().getDesc();
					String	lasttime = PositionShoeApplication.getInstance().getLasttime();
					if (desc != null && !"".equals(desc) && !"null".equals(desc)) {
						if (mPhoneMarker != null) {
							mPhoneMarker.remove();
						}
						if (mChildMarkerb != null) {
							mChildMarkerb.remove();
							mChildMarkerb = null;
						}
						addMarkersToMap(latitude, longitude, desc,lasttime);
					} else {
						Toast.makeText(this,
								getString(R.string.Location_nodata),
								Toast.LENGTH_SHORT).show();
					}
				}					
				break;			
			// 播放
			case R.id.image_main_play:
				// 数据异常情况
				if (this.lList.isEmpty()) {
					Toast.makeText(this, getString(R.string.Location_nodata),
							Toast.LENGTH_LONG).show();
					break;
				}else{
				isShowElectric = false;
				Log.e("yexiaoli", "locationlList2="+lList.size());
				// An index at or past the end resets to 0, so pressing play after a finished
				// replay starts from the first point.
				if (index >= queryInfos.size()) {
					index = 0;
				}
				isPlaying = !isPlaying;
				if (mPhoneMarker != null) {
					mPhoneMarker.remove();
					Log.e("yexiaoli","yxl1");
				}
				
				// The old scheduler is shut down and a new one is created, so at most one replay
				// task is scheduled. Gestures stay disabled after a pause too, until the replay
				// ends or the activity pauses.
				scheduledExecutorService.shutdown();
				aMap.getUiSettings().setAllGesturesEnabled(true);
				scheduledExecutorService.shutdown();
				aMap.getUiSettings().setAllGesturesEnabled(true);
				scheduledExecutorService = Executors
						.newSingleThreadScheduledExecutor();
				aMap.getUiSettings().setAllGesturesEnabled(false);
				if (!isPlaying) {
					// 停止播放
					image_main_play.setImageResource(R.drawable.icon_play);
				} else {
					// 开始播放
					image_main_play.setImageResource(R.drawable.icon_pause);
					// One second after starting and then one second after each run, the task moves
					// to the UI thread, passes the current index to handler and increments it. The
					// seek bar follows unless the user is dragging it. Exceptions are caught
					// inside the UI-thread runnable so that a failing step does not stop the
					// replay.
					scheduledExecutorService.scheduleWithFixedDelay(
							new Runnable() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (isPlaying) {
												try {
													Message msg = new Message();
													msg.what = index++;
													handler.handleMessage(msg);
													if(!isTouching){
														mSeekBar.setProgress(index);
													}
												} catch (Exception e) {
													// 不影响幻灯片正常播放
													e.printStackTrace();
												}
											}
										}
									});
								}
							}, 1, 1, TimeUnit.SECONDS);
				}
			}
				break;
			default:
				break;
		}
	}

	/**
	 * 保存到本地，将图片保存为jpg
	 * 
	 * @param bmp
	 */
	public boolean saveBitmap2file(Bitmap bmp, String filename) {
		// Writes the bitmap as a JPEG at quality 100 to the app's files directory under the given
		// name, and returns the result of compress.
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(getFilesDir().getPath()
					+ File.separator + filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bmp.compress(format, quality, stream);
	}

	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * Fills the title and snippet, using empty text when either is null. While isShowElectric is
	 * true, it picks a battery icon from the level stored in the application: 88–100 full, 68–87
	 * three quarters, 38–67 half, 20–37 quarter, 1–19 low, and 0 empty. For example, 70 shows the
	 * three-quarter icon and "70%". Values outside 0–100 keep the layout's default icon but still
	 * show the number.
	 */
	public void render(Marker marker, View view) {
		//这里处理标题内容
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			titleUi.setText(title);
		} else {
			titleUi.setText("");
		}
		// 处理描述内容
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			snippetUi.setText(snippet);
		} else {
			snippetUi.setText("");
		}
		//处理电量信息
		View layout_electric = view.findViewById(R.id.layout_electric);
		if (isShowElectric) {
			layout_electric.setVisibility(View.VISIBLE);
			ImageView iv_electric = (ImageView)view.findViewById(R.id.iv_electric);
			TextView tv_electric = (TextView) view.findViewById(R.id.tv_electric);
			int electric = PositionShoeApplication.getInstance().getElectric();
			if(electric>=88&&electric<=100){
				iv_electric.setImageResource(R.drawable.power100);
			}else if(electric>=68&&electric<88){
				iv_electric.setImageResource(R.drawable.power75);

			}else if(electric>=38&&electric<68){
				iv_electric.setImageResource(R.drawable.power50);
			}else if(electric>=20&&electric<38){
				iv_electric.setImageResource(R.drawable.power25);
			}else if(electric>0&&electric<20){
				iv_electric.setImageResource(R.drawable.power20);

			}else if(electric==0){
				iv_electric.setImageResource(R.drawable.power0);

			}
			tv_electric.setText(electric+"%");
		} else {
			layout_electric.setVisibility(View.GONE);
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * 地图滑块
	 */
	private class ScrollTask implements Runnable {
		/**
		 * Runs one replay step on the calling thread: it passes the current index to handler and
		 * then advances it.
		 */
		public void run() {
			Message msg = new Message();
			msg.what = index++;
			handler.handleMessage(msg);
		}
	}

	/**
	 * Shows merged history point i on the replay marker. For every point after the first, it zooms
	 * so that the line from the previous point spans about 230 to 330 pixels, measured as distance
	 * in metres divided by metres per pixel. Example: 500 m at 1 m/px is 500 px, so one zoom-out
	 * is done; if that gives 2 m/px, the line is 250 px and the loop stops. The zoom stays between
	 * levels 3 and 20.
	 */
	protected void Paint(int i) {
		desc = queryInfos.get(i).getDesc();
		String time = queryInfos.get(i).getTime();
		String endTime = queryInfos.get(i).getEndTime();
		Message msg = new Message();
		msg.what = 1;
		handler2.sendMessage(msg);
		
		Log.e("liyang", "i="+i);
		
		// The first call after a reset creates the replay marker and centres the camera on the
		// point at the tracked zoom.
		if (mChildMarkerb == null) {
			MarkerOptions markerOptionb = new MarkerOptions();
			markerOptionb.anchor(0.5f, 1);
			markerOptionb.icon(BitmapDescriptorFactory.fromResource(R.drawable.locationbacn));
			mChildMarkerb = aMap.addMarker(markerOptionb);
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					queryInfos.get(i).getLa(), mZommLevel));
		} else if (i > 0) {
			float scale = aMap.getScalePerPixel();
			float length = 0;
			int result = 0;
			length = AMapUtils.calculateLineDistance(
					queryInfos.get(i).getLa(), queryInfos.get(i-1).getLa());
			result = (int) (length / scale);
			if (result > 330) {
				while (result > 330 && mZommLevel > 3) {// 如果像素（距离）大于330，那么缩小比例尺
					aMap.moveCamera(CameraUpdateFactory.zoomOut());
					mZommLevel--;
					scale = aMap.getScalePerPixel();
					length = AMapUtils.calculateLineDistance(queryInfos.get(i).getLa(), queryInfos.get(i - 1).getLa());
					result = (int) (length / scale);
				}
			} else {
				while (result <= 230 && mZommLevel < 20) {// 如果像素值小于230 那么变大比例尺 ，并且比例尺最多放大到20
					aMap.moveCamera(CameraUpdateFactory.zoomIn());
					mZommLevel++;
					scale = aMap.getScalePerPixel();// 1个像素值=n米
					length = AMapUtils
							.calculateLineDistance(
									queryInfos.get(i).getLa(), queryInfos.get(i - 1).getLa());
					result = (int) (length / scale);
				}
			}
		}
		// A merged point with a different end time gets the title "start-end", built from the
		// clock parts of both times; otherwise the title is its own clock time.
		if (endTime == null || endTime.equals(time)) {
			mChildMarkerb.setTitle(time.split(" ")[1]);
		} else {
			mChildMarkerb.setTitle(new StringBuilder(time.split(" ")[1])
					.append("-").append(endTime.split(" ")[1]).toString());
		}
		mChildMarkerb.setSnippet(desc);
		jumpFirstPoint(i);
		Log.e("history", ""+queryInfos.get(i).getLa());
		Log.e("Date", ""+queryInfos.get(i).getTime());
	}

	
	/**
	 * 地图点飞行动画效果
	 * 
	 * @param i
	 */
	private void jumpFirstPoint(final int i) {
		// Moves the replay marker to point i in frames posted 60 ms apart. Each frame places it at
		// t·target + (1−t)·start, with t = √mInd, so it starts fast and slows near the target;
		// about eleven frames cover the move. The first point drops in from 300 pixels above
		// itself, and every later point glides from the previous one. On arrival the camera
		// recentres and the info window opens, and after the last point the player resets and
		// gestures return.
		final long start = SystemClock.currentThreadTimeMillis();

		Log.i("liyang", "start=" + start);

		Projection proj = aMap.getProjection();
		Point startPoint = null;
		if (i == 0) {
			// 这里设置大头针初始位置临时加了300个像素，可以改相应参数调节
			startPoint = proj.toScreenLocation(queryInfos.get(i).getLa());
			
			startPoint.offset(0, -HEAD_DENSITY);
		} else {
			startPoint = proj.toScreenLocation(queryInfos.get(i - 1).getLa());
		}
		
		// Converting back through the projection turns the pixel offset into a map coordinate.
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);

		new BounceInterpolator();
		// The posted Runnable is dispatched to its own run method, not to handler.handleMessage,
		// so the end-of-replay check is not triggered here.
		handler.post(new Runnable() {

			@Override
			public void run() {

				long elapsed = SystemClock.currentThreadTimeMillis() - start;
				double t = (Math.sqrt(mInd));
				double lng = t * queryInfos.get(i).getLa().longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * queryInfos.get(i).getLa().latitude + (1 - t)
						* startLatLng.latitude;
				mChildMarkerb.setPosition(new LatLng(lat, lng));

				mChildMarkerb.setPosition(new LatLng(lat, lng));
				// 不断请求
				if (Math.sqrt(mInd) < 1.0) {
					mInd = mInd + 0.1;
					handler.postDelayed(this, 60);
				} else {
					mInd = 0.1;
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							queryInfos.get(i).getLa(), mZommLevel));
					mChildMarkerb.showInfoWindow();
					if (i == queryInfos.size() - 1) {
						resetPlayer();
						
						aMap.getUiSettings().setAllGesturesEnabled(true);
					}
				}
			}
		});
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.equals(mPhoneMarker)) {
			if (marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
			} else {
				marker.showInfoWindow();
			}
		}
		return false;
	}

	/**
	 * 查询当天的历史里程
	 */
	private void queryhistoty() {
		// Asks for history from the start of today to its last second, todayYmd + "000000" to
		// todayYmd + "235959"; historyHttp handles the reply.
		Map<String, String> locationMap = new HashMap<String, String>();
		locationMap.put("babyid", babyid);
		locationMap.put("beginTime", new StringBuilder(todayYmd)
				.append("00").append("00").append("00").toString());
		Log.e("beginTime" , todayYmd);
		locationMap.put("endTime", new StringBuilder(todayYmd)
				.append("23").append("59").append("59").toString());
		Log.e("endTime" , currentDateTime);
		locationMap.put("sessionid", msessionid);
		mProgressDialog.show();
		if (Tool.isConnectInternet(this)) {
			HttpPostAsyn locationPost = new HttpPostAsyn(
					Constant.URL_GETLOCATIONHIS,
					locationMap, historyHttp, null);
			locationPost.execute();
		} else {
			Toast.makeText(this, getString(R.string.Location_network_error),
					Toast.LENGTH_SHORT).show();
		}
		mProgressDialog.dismiss();

	}
	/** 历史信息点的列表 */
	ArrayList<QueryInfo> lList=new ArrayList<QueryInfo>();
	/**
	 * Clears the raw history first, so every response replaces the old points, even a failed one.
	 * Each entry becomes a QueryInfo. Entries with "NO" are still added, and a separate reverse
	 * geocode fills in their description later. filterQueryIfo puts the same objects into
	 * queryInfos, so a description that arrives after filtering still appears in Paint. A respCode
	 * other than "0" leaves lList empty, so playback shows the no-data toast.
	 */
	HttpPostAsyn.HttpCallBack2 historyHttp = new HttpPostAsyn.HttpCallBack2() {

		@Override
		public void callBack(String result) {
			lList.clear();
			Log.e("224242",result+"");
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(LocationActivity.this,
						getString(R.string.Location_data_loadfailure),
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					Log.e("yexiaoli", "locationresult="+result);
					JSONObject response = null;
					response = new JSONObject(result);
					String resC = response.getString("respCode");
					if (resC.equals("0")) {				
						Log.e("yexiaoli", "yexioalilili");
						JSONArray jsonarray = response.getJSONArray("data");
						for (int i = 0; i < jsonarray.length(); i++) {
							// 便利数组
							JSONObject temp = (JSONObject) jsonarray.get(i);
							final Double latitude = temp.getDouble("latitude");
							final Double longitude = temp.getDouble("longitude");
							String desc = temp.getString("desc");
							if(desc.contains(getString(R.string.ActivityHistory_near))){
								int start =desc.lastIndexOf(getString(R.string.ActivityHistory_near));
								desc	=	desc.substring(0,start);
							}
							final String time = temp.getString("time");
								if(!"NO".equals(desc)){
									// 封装实体bean数据
									QueryInfo queryInfo = new QueryInfo(new LatLng(
											latitude, longitude), desc, time);
									lList.add(queryInfo);
								}else{
									final QueryInfo queryInfo = new QueryInfo(new LatLng(
											latitude, longitude), desc, time);
									lList.add(queryInfo);
									// Each "NO" point gets its own GeocodeSearch, so the replies
									// cannot overwrite each other's listener.
									GeocodeSearch pointSearch = new GeocodeSearch(LocationActivity.this);
									pointSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
		                                @Override
		                                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		                                	if (rCode == 0) {
                                                if (result != null && result.getRegeocodeAddress() != null
                                                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                                               	 String desc = result.getRegeocodeAddress().getFormatAddress() + getString(R.string.Location_nearby);
                                               	queryInfo.setDesc(desc);
                                                }
                                            }
		                                }
		
		                                @Override
		                                public void onGeocodeSearched(
		                                        GeocodeResult geocodeResult, int resultCode) {
		                                }
		                            });
		                            LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
		                            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		                            pointSearch.getFromLocationAsyn(query);
									
								}
							}
						Log.e("yexiaoli", "locationlList1="+lList.size());
						filterQueryIfo();	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * 筛选出大于100米的点
	 */
	private void filterQueryIfo() {
		// Merges each run of points that lie within 100 metres of the run's first point into that
		// first point and sets its end time to the last merged point's time. The j++ in the inner
		// loop skips the merged points. Example: A, B and C are within 100 m of A and D is
		// farther; A is kept with C's time as end, then D is added as the last element. A run that
		// reaches the end of the list is added when k hits the last index. Points that were not
		// merged keep a null end time.
		queryInfos = new ArrayList<QueryInfo>();
		Log.e("yexiaoli", "locationlList3="+lList.size());
		for (int j = 0; j < lList.size(); j++) {
			
				QueryInfo queryInfo = lList.get(j);
				LatLng latng = queryInfo.getLa();
				if (j == lList.size()-1 ) {
					queryInfos.add(queryInfo);
					break;
				}
				for (int k = j + 1; k < lList.size(); k++) {
					QueryInfo queryInfo2 = lList.get(k);
					LatLng latLng2 = queryInfo2.getLa();
					boolean result = (AMapUtils.calculateLineDistance(latng,
							latLng2) < 100) ;
				if(!result){
					queryInfos.add(queryInfo);
						break;
				}else{
					queryInfo.setEndTime(queryInfo2.getTime());
					if(k==lList.size()-1){
						queryInfos.add(queryInfo);
					}
					j++;
				}
			}
		}
		Log.e("yexiaoli", "123456="+queryInfos.size());
		// The seek bar range is 0 to size − 1, matching the indices that Paint accepts.
		mSeekBar.setMax(queryInfos.size() - 1);
    showPointToMap();
	}
	/**
	 * 画线
	 */
	
	
	private void showPointToMap() {
		// Adds one marker per merged point and a semi-transparent polyline through them in list
		// order. The camera is then fitted to all points with 10 pixels of padding.
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.color(Color.argb(200, 255, 105, 67));
		polylineOptions.width(4);

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (QueryInfo info : queryInfos) {
			MarkerOptions pointOptions = new MarkerOptions();
			pointOptions.icon(BitmapDescriptorFactory
					.fromResource(com.dralelia.shoe.R.drawable.historywalk1));
			pointOptions.position(info.getLa());
			pointOptions.anchor(0.5f, 0.5f);
			Marker pointMark = aMap.addMarker(pointOptions);
			arrayList.add(pointMark);

			polylineOptions.add(info.getLa());
			
			builder.include(info.getLa());
		}
		Log.e("yexiaoli", "arrayListsize="+arrayList.size());

		aMap.addPolyline(polylineOptions);

		LatLngBounds bounds = builder.build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
	}
		@Override
	public void onInfoWindowClick(Marker marker) {

		// Tapping the last-location marker's info window hides it; other windows stay open.
		if (marker.equals(mPhoneMarker)) {
			marker.hideInfoWindow();
		}
	}

	/**
	 * 屏蔽系统按钮 操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is always taken over to ask for confirmation before exiting; other keys
		// keep their default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			showDialog(getString(R.string.Location_exit));// 退出码
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showDialog(String msg) {
		// The dialog cannot be cancelled, so the user must choose a button; the cancel button only
		// closes it. Confirming stores the current baby id under the username in the "key"
		// preferences, commits the change synchronously, and then calls exitAll on the
		// application.
		Dialog dialog = new AlertDialog.Builder(this).setMessage(msg)
				.setCancelable(false)
				.setNegativeButton(getString(R.string.Location_cancal), // 取消
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
							}
						})
				.setPositiveButton(getString(R.string.Location_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						PositionShoeApplication mAp = (PositionShoeApplication) getApplication();
						/** 保存界面状态 */
						SharedPreferences sp = getSharedPreferences("key",
								MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						String username = mAp.getUsername();
						String currentBabyid = mAp.getBabyid();
						edit.putString(username, currentBabyid);
						Log.e("yexiaoli", "mAp.getUsername()="+mAp.getUsername());
						Log.e("yexiaoli", "mAp.getBabyid()="+mAp.getBabyid());
						edit.commit();
						mAp.exitAll();
					}
				}).create();
		dialog.show();// 不可以按退出键 再退出
	}
	/**
	 * Refreshes the screen after a baby is selected in the menu. It reads the ids again and takes
	 * the header from the selected baby, or requests the baby info when none is selected. It then
	 * clears every map overlay and requests the last location and history again.
	 */
	private void changeUI(){
		PositionShoeApplication application = (PositionShoeApplication) getApplication();
		msessionid = application.getSessionid();
		babyid = application.getBabyid();
		Log.e("babyid", ""+babyid);
 		BabyInfo selectbayb = application.getSelectBaby();
 		if(selectbayb!=null){
 		headurl = selectbayb.getHeadurl();
 		Log.e("yexiaoli", "locationheadurl="+headurl);
 		String name = selectbayb.getName();
 		tv_main_name.setText(name);
 		}else{
 			querybabyimg();
 		}
 		imageLoader.displayImage(headurl, titlephoto, options);
 		aMap.clear();
 		queryLastLocation();
 		queryhistoty();
		
	}
	@Override
	public void onArticleSelected(String babyid) {
		changeUI();
	}
	/**
	 * Static, so it depends on the static views that initViews set. With no selected baby, headurl
	 * stays null and the loader shows the default head image for an empty URI.
	 */
	public static void changeLocationUI(){
		PositionShoeApplication application = PositionShoeApplication.getInstance();
 		BabyInfo selectbayb = application.getSelectBaby();
 		String headurl = null;
 		if(selectbayb!=null){
 	 		headurl = selectbayb.getHeadurl();
 	 		String name = selectbayb.getName();
 	 		
 	 		tv_main_name.setText(name);
 		}
 		imageLoader.displayImage(headurl, titlephoto, options);
	}
	
	/** 进度条滑动标识 */
	protected boolean isTouching;

	/**
	 * Created in initContent.
	 */
	private ScrollTask mScrollTask;
}
