/*
 * Lets the user create or edit one circular fence on an AMap map. A "bundle" extra switches it to
 * edit mode and prefills the name, radius, centre and id; otherwise the centre comes from the
 * first location fix or a map tap. Every centre choice passes through onMapClick, which redraws
 * the circle, registers a local geofence alert again, moves the camera and starts reverse
 * geocoding to fill the address label. The seek bar sets a radius from 100 to 1000. Save posts the
 * centre, radius and name to the add or update URL, and success returns RESULT_OK so the list
 * screen refetches.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.shoe.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceActivity extends BaseActivity implements
		LocationSource, AMapLocationListener, SeekBar.OnSeekBarChangeListener,View.OnClickListener,AMap.OnMapClickListener,GeocodeSearch.OnGeocodeSearchListener{
	// 地图API
	private MapView mMapView;
	
	private AMap mAMap;
	/**
	 * 当前的gps信息
	 */
	private LocationManagerProxy mLocationManagerProxy;

	// 被触发的广播的event名称
	public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";

	/**
	 * One broadcast PendingIntent serves every add and remove call, so each removeGeoFenceAlert
	 * clears the alert registered before it.
	 */
	private PendingIntent mPendingIntent;

	private Marker mGPSMarker;
	private Circle mCircle;

	/**
	 * Set the first time a centre is chosen; after that, location fixes move only the position
	 * marker and not the fence centre, and radius changes start to take effect.
	 */
	private boolean hasMapClick;
	private TextView mAddfence_tv_address;
	private GeocodeSearch geocoderSearch;
	private TextView mTvSave;

	private EditText mEtFencename;
	/**
	 * True only when the start intent carried the bundle; it selects the update URL and adds the
	 * id to the upload.
	 */
	private boolean isChangeMode;
	
	private int id ;
	private String name;
	private double mLongitude;
	private double mLatitude;
	/**
	 * Radius in metres, kept between 100 and 1000 by the seek bar mapping; 100 is used for a new
	 * fence and when the bundle lacks the key.
	 */
	private int mRadius=100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geofence);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle!=null){
			isChangeMode=true;
			name = bundle.getString("name");
			mRadius = bundle.getInt("radius",100);
			mLongitude = bundle.getDouble("log",0);
			mLatitude = bundle.getDouble("lag",0);
			id = bundle.getInt("id",0);
			
		}
		// initUI has to run first because onMapClick, replayed in edit mode from initAmap, shows
		// mTvSave, and the seek bar must already reflect the radius from the bundle.
		initUI();
		
		initAmap(savedInstanceState);
		

	}
	private void initUI() {
		
		findViewById(R.id.addfence_image_back).setOnClickListener(this);
		mTvSave = (TextView) findViewById(R.id.tv_addfence_save);
		mTvSave.setOnClickListener(this);
		mAddfence_tv_address = (TextView) findViewById(R.id.addfence_tv_address);
		mEtFencename = (EditText) findViewById(R.id.addfence_et_fencename);
		if(isChangeMode){
			mEtFencename.setText(name);
		}
		SeekBar mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		// Progress runs from 0 to 900 and is offset by 100 to give the radius; for example, a
		// stored radius of 250 puts the thumb at progress 150.
		mSeekBar.setMax(900);
		mSeekBar.setProgress(mRadius - 100);
		mSeekBar.setOnSeekBarChangeListener(this);
	}
	
	private void initAmap(Bundle savedInstanceState) {
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.map);
		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mMapView.onCreate(savedInstanceState);

		// 初始化地图控制器对象
		mAMap = mMapView.getMap();
		setUpMap();
		// 定义intent fliter

		IntentFilter fliter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		fliter.addAction(GEOFENCE_BROADCAST_ACTION);
		// Registered once here and unregistered in onDestroy; it receives both connectivity
		// changes and this screen's own geofence action.
		registerReceiver(mGeoFenceReceiver, fliter);

		// 获取当前位置
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// 定义PendingIntent
		Intent intent = new Intent(GEOFENCE_BROADCAST_ACTION);
		mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
				0, intent, 0);
		// One network location request with a minimum interval of 2000 * 1000 ms and a minimum
		// distance of 15 m; fixes arrive in onLocationChanged(AMapLocation).
		mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 2000 * 1000, 15, this);
		// 自定义系统定位小蓝点
		MarkerOptions markOptions = new MarkerOptions();
		markOptions.icon(
				BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(getResources(),
								R.drawable.fence_point))).anchor(0.5f, 0.5f);
		// The marker starts without a position, and updateLocation moves it on each successful
		// fix.
		mGPSMarker = mAMap.addMarker(markOptions);

		// 逆地理编码文字反映（高德地图api）
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// In edit mode the stored centre is replayed through onMapClick so that circle, alert,
		// address and camera match the saved fence, and hasMapClick keeps the first location fix
		// from moving it. This must follow the setup of the proxy, marker and geocoder, which
		// onMapClick uses.
		if(isChangeMode){
			LatLng latLng = new LatLng(mLatitude, mLongitude);
			onMapClick(latLng);
		}
	}
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		mAMap.setLocationSource(this);// 设置定位监听
		mAMap.setMyLocationEnabled(true);
		mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		mAMap.setOnMapClickListener(this); 
	}
	@Override
	public void onLocationChanged(Location location) {
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only an error code of 0 is acted on; the marker follows every such fix, but the centre
		// follows only the first one, before any tap.
		if (amapLocation.getAMapException().getErrorCode() == 0) {
			updateLocation(amapLocation.getLatitude(),
					amapLocation.getLongitude());
			LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
			if (!hasMapClick) onMapClick(latLng);
		}
	}

	private void updateLocation(double latitude, double longtitude) {
		if (mGPSMarker != null) {
			mGPSMarker.setPosition(new LatLng(latitude, longtitude));
		}
	}
	protected void onResume() {
		super.onResume();
		// Fetches the proxy again because onPause destroys it and onStop sets the field to null.
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mMapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing drops the fence alert and location updates, so no alert stays registered while
		// the screen is in the background.
		mLocationManagerProxy.removeGeoFenceAlert(mPendingIntent);
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destroy();

		mMapView.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mGeoFenceReceiver);
		mMapView.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The thumb level is set to the radius the progress stands for, 100 plus progress, for a
		// level-aware thumb drawable.
		seekBar.getThumb().setLevel(100 + progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The radius is committed only when the thumb is released, so the circle and alert update
		// once per drag and not on every tick.
		mRadius = 100 + seekBar.getProgress();
		onRadiusChange(mRadius);
		seekBar.getThumb().setLevel(mRadius);
	}
	private float mZoomLevel = 16f;

	@Override
	public void onMapClick(LatLng latLng) {
		hasMapClick = true;
		mTvSave.setVisibility(View.VISIBLE);

		// The old alert and circle are removed before new ones are added, so only one fence is
		// drawn and registered at a time; the alert expires after 1000 * 60 * 30 ms, which is 30
		// minutes.
		mLocationManagerProxy.removeGeoFenceAlert(mPendingIntent);
		if (mCircle != null) {
			mCircle.remove();
		}
		mLatitude = latLng.latitude;
		mLongitude = latLng.longitude;
		mLocationManagerProxy.addGeoFenceAlert(mLatitude, mLongitude,
				mRadius, 1000 * 60 * 30, mPendingIntent);

		CircleOptions circleOptions = new CircleOptions();
		circleOptions.center(latLng).radius(mRadius)
				.fillColor(Color.argb(130, 237, 202, 180))
				.strokeColor(Color.argb(100, 255, 255, 255));
		mCircle = mAMap.addCircle(circleOptions);
		// The reverse geocode uses a 200 m range in AMAP coordinates; its answer arrives in
		// onRegeocodeSearched and replaces the address label.
		geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(mLatitude, mLongitude),200, GeocodeSearch.AMAP));// 设置异步逆地理编码请求
		mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), mZoomLevel));
	}
	
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}
	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Other result codes are ignored and the previous address stays; a success without a
		// formatted address shows a short toast instead.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName =  result.getRegeocodeAddress().getFormatAddress()+getString(R.string.Location_nearby);
				mAddfence_tv_address.setText(addressName);
			} else {
				Toast.makeText(this, "为搜索到相应地址", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Does nothing before a centre exists, but mRadius has already been updated, so the next
	 * onMapClick draws and registers the new size. Afterwards it registers the alert again and
	 * resizes the circle in place instead of recreating it.
	 */
	private void onRadiusChange(float radius) {
		if (hasMapClick) {
			mLocationManagerProxy.removeGeoFenceAlert(mPendingIntent);
			mLocationManagerProxy.addGeoFenceAlert(mLatitude, mLongitude, radius,1000 * 60 * 30, mPendingIntent);
			if (mCircle != null) {
				mCircle.setRadius(radius);
			}
		}
	}
	private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(GEOFENCE_BROADCAST_ACTION)) {
				Bundle bundle = intent.getExtras();
				bundle.getInt("status");
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.addfence_image_back:
			// An explicit RESULT_CANCELED tells FenceActivity to keep its list without refetching.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_addfence_save:
			uploadFence();
			break;
		}
		
	}
	/**
	 * The form always carries the session id, radius, latitude as "lag", longitude as "log" and
	 * the name text as typed, which may be empty; edit mode adds the id. For example, a new fence
	 * saved without moving the seek bar sends radius "100".
	 */
	private void uploadFence() {
		
		String url;
		if(isChangeMode){
			url=Constant.URL_UPDATESAFEDIYCOLLECT;
		}else{
			url=Constant.URL_ADDSAFEDIYCOLLECT;
		}
		PositionShoeApplication application=(PositionShoeApplication) getApplication();
		String sessionid = application.getSessionid();
		Map<String, String> locationMap=new HashMap<String,String>();
		locationMap.put("sessionid", sessionid);
		if(isChangeMode){
			locationMap.put("id", id+"");
		}
		locationMap.put("radius", mRadius+"");
		locationMap.put("lag", mLatitude+"");
		locationMap.put("log", mLongitude+"");
		locationMap.put("name", mEtFencename.getText().toString());
		if(Tool.isConnectInternet(GeoFenceActivity.this)){
			HttpPostAsyn httpPostAsyn=new HttpPostAsyn(url, locationMap, addfence, null);
			httpPostAsyn.execute();
		}else{
			Toast.makeText(GeoFenceActivity.this, getString(R.string.AddFence_network_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// Requests updates only when no proxy is held, as after deactivate, every 2000 ms or 10 m,
		// and delivers them to onLocationChanged.
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy
					.getInstance(this);
			// 网络定位，参数依次为provider、最短时间间隔(毫秒)、最短距离间隔(米)、定位监听者
			mLocationManagerProxy.requestLocationUpdates(
					LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
	}
	@Override
	public void deactivate() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		// Setting the field to null lets a later activate create and request from a fresh proxy.
		mLocationManagerProxy = null;
		
	}
	/**
	 * On respCode "0" it returns RESULT_OK and closes, which makes FenceActivity refetch. Any
	 * other code or an empty reply leaves the screen open with a failure toast, so the user can
	 * tap save again.
	 */
	HttpPostAsyn.HttpCallBack2 addfence =new HttpPostAsyn.HttpCallBack2() {
		
		@Override
		public void callBack(String result) {
			
			if(TextUtils.isEmpty(result)){
				Toast.makeText(GeoFenceActivity.this, getString(R.string.AddFence_addfence_failure), Toast.LENGTH_LONG).show();
				return;
			}else{
				Log.e("zhoulan", "addfenceresult"+result);
				JSONObject response;
				try {
					response = new JSONObject(result);
					String code=response.getString("respCode");
					if(code.equals("0")){
						setResult(RESULT_OK);
						finish();
						Toast.makeText(GeoFenceActivity.this, getString(R.string.AddFence_addfence_sessce), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(GeoFenceActivity.this, getString(R.string.AddFence_addfence_failure), Toast.LENGTH_SHORT).show();	
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			
		}
	};

	

}
