/*
 * An Android screen where the user pans a map under a fence pin to choose a center, sizes a radius
 * with plus and minus markers, names the fence and posts it to a server. onCreate builds the views
 * and then the map, which adds the three markers and starts location updates; each location fix
 * carrying extras moves the camera there. Every camera change recomputes the radius r from the map
 * scale, and every finished move parses the center into latitude and longitude and starts a
 * reverse-geocode lookup that fills the address text. uploadFence sends these values, and the
 * addfence callback finishes with RESULT_OK when respCode is "0".
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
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

public class AddFenceActivity extends BaseActivity implements
		View.OnClickListener, AMap.OnCameraChangeListener, AMapLocationListener,
		AMap.OnMarkerClickListener, AMap.InfoWindowAdapter {
	private ImageView mFence_image_back;
	private ImageView mAddfence_image_add_fence;
	private TextView mAddfence_tv_address;
	// 定义AMap 对象
	private AMap aMap;
	// 定义 LocationManagerProxy 对象
	private LocationManagerProxy aMapLocManager;
	// 定义 mapView对象
	private MapView mapView;
	// 得到缩放值
	private float mZoomLevel = 16.49f;
	// marker对象
	private Marker mMarkerFence, mMarkerPlus, mMarkerReduse;
	// 纬度
	private double latitude;
	// 经度
	private double longitude;

	private GeocodeSearch geocoderSearch;
	private EditText ed_fencename;
	private PositionShoeApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_fence);
		initUI();
		initAmap(savedInstanceState);
	}

	private void initUI() {
		mFence_image_back = (ImageView) findViewById(R.id.addfence_image_back);
		mFence_image_back.setOnClickListener(this);
		mAddfence_image_add_fence = (ImageView) findViewById(R.id.addfence_image_add_fence);
		mAddfence_image_add_fence.setOnClickListener(this);
		mAddfence_tv_address = (TextView) findViewById(R.id.addfence_tv_address);
		ed_fencename = (EditText) findViewById(R.id.addfence_et_fencename);
	}

	/**
	 * 初始化地图
	 */
	private void initAmap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map3);
		// 此方法必须重写
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap(); // 能够对地图进行一些操作
			// 设置地图属性
			setUpMap();
			// 不在地图上显示我的位置
			aMap.setMyLocationEnabled(false);
			aMap.getUiSettings().setAllGesturesEnabled(true);
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMapLocManager = LocationManagerProxy.getInstance(this);
			aMap.setInfoWindowAdapter(this);
			// Updates come from the "lbs" provider every 60 * 1000 ms (60 s) or after 100 m of
			// movement, until stopLocation removes them in onDestroy.
			aMapLocManager.requestLocationUpdates(
					"lbs", 60 * 1000, 100, this);
		}
		// 初始化Geocoder
		geocoderSearch = new GeocodeSearch(this);
	}

	private void setUpMap() {
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		addMarkers(); // 往地图上添加marker
	}

	/*
	 * 往地图上添加marker
	 */
	private void addMarkers() {
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight(); // java中实际屏幕的高度
		int width = display.getWidth(); // java中实际屏幕的宽度
		LatLng latlng = new LatLng(36.061, 103.834);
		mMarkerFence = aMap.addMarker(new MarkerOptions()
				.title("比例尺：" + mZoomLevel).position(latlng)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.addfence_fence)));
		mMarkerFence.showInfoWindow();
		// Markers are pinned to screen pixels, so they stay put while the map pans under them; on
		// a 1080x1920 display the fence sits at (540, 630).
		mMarkerFence.setPositionByPixels(width / 2, (height / 3) - 10);
		ImageView imageView = new ImageView(this);
		/**
		 * 添加半径的
		 */
		mMarkerPlus = aMap.addMarker(new MarkerOptions()
				.position(latlng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.r_add)));
		// Plus sits at width/2 + width/5 and height/4 + 20, e.g. (756, 500) on 1080x1920; minus
		// mirrors it at (324, 500).
		mMarkerPlus.setPositionByPixels(width / 2 + width / 5, height / 4 + 20);

		ImageView imageView1 = new ImageView(this);

		mMarkerReduse = aMap.addMarker(new MarkerOptions()
				.position(latlng)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.r_reduct)));
		mMarkerReduse
				.setPositionByPixels(width / 2 - width / 5, height / 4 + 20);
	}

	@Override
	public View getInfoWindow(Marker marker) {

		// Returning null lets the map draw its default window frame around the view built by
		// getInfoContents.
		return null;
	}

	/**
	 * 自定义一个图文混排的InfoWindow
	 */
	public View getInfoContents(com.amap.api.maps.model.Marker marker) {
		View infoContent = getLayoutInflater().inflate(
				R.layout.fence_info_window, null);
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * Radius in meters, shown in the info window and sent by uploadFence; starts at 100, changes
	 * by 10 per marker click and is recomputed on every camera change.
	 */
	int r = 100;

	/**
	 * 自定义infowinfow窗口
	 */
	public void render(Marker marker, View view) {

		TextView titleUi = ((TextView) view.findViewById(R.id.fence_title));
		// Text reflects r at render time; onCameraChangeFinish calls showInfoWindow to refresh it
		// after each move.
		titleUi.setText("半径" + r + "M");

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// A click on the fence marker keeps the delta at 0, so the camera animates without
		// zooming; plus zooms out by 0.155 and minus zooms in by 0.155, and the resulting camera
		// change then recomputes r from the scale.
		Float zoomDelta = 0f;
		if (marker.equals(mMarkerPlus)) {
			zoomDelta = -0.155f;
			r = r + 10;
		} else if (marker.equals(mMarkerReduse)) {

			zoomDelta = 0.155f;
			r = r - 10;
		}
		Log.e("yexiaoli", "r=" + r);
		aMap.animateCamera(CameraUpdateFactory.zoomBy(zoomDelta));
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addfence_image_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.addfence_image_add_fence:
			uploadFence();
			break;

		}

	}

	/**
	 * Coordinates are whatever the last finished camera move stored; before any move finishes they
	 * are the field defaults of 0.0.
	 */
	private void uploadFence() {
		application = (PositionShoeApplication) getApplication();
		String sessionid = application.getSessionid();
		Map<String, String> map = new HashMap<String, String>();
		map.put("sessionid", sessionid);
		map.put("radius", "" + r);
		map.put("lag", "" + latitude);
		map.put("log", "" + longitude);
		map.put("name", ed_fencename.getText().toString());
		// Without a connection only the network error toast is shown and nothing is sent.
		if (Tool.isConnectInternet(this)) {
			HttpPostAsyn httpPostAsyn = new HttpPostAsyn(
					Constant.URL_ADDSAFEDIYCOLLECT, map, this.addfence,
					null);
			httpPostAsyn.execute();
		} else {
			Toast.makeText(this, getString(R.string.AddFence_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		stopLocation();
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// Clearing the field afterwards makes a repeated call skip the removal.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * 相机发生改变时回调
	 */
	@Override
	public void onCameraChange(CameraPosition arg0) {
		mZoomLevel = arg0.zoom;
		Log.e("yexiaoli", "mymZoomLevel=" + mZoomLevel);
		float scale = aMap.getScalePerPixel();
		// Scale is meters per pixel, so r is the length of 68 pixels on the ground; at 1.5 m per
		// pixel r = (int) 102.0 = 102.
		r = (int) (68 * scale);
		Log.e("yexiaoli", "camerar=" + r);
	}

	/**
	 * 相机移动结束时回调
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		float scale = aMap.getScalePerPixel();
		Log.e("yexiaoli", "scale=" + scale);
		mMarkerFence.showInfoWindow();
		String lan = arg0.toString();
		// Takes the second colon-separated piece of the position text, then the first two comma
		// fields with the parentheses stripped; a piece "(36.061,103.834)" yields 36.061 and
		// 103.834, and any other layout throws here.
		String endlan = lan.split(":")[1].trim();
		String lat = endlan.split(",")[0].trim().replace("(", "");
		String lon = endlan.split(",")[1].trim().replace(")", "");
		Log.e("yexiaoli", "lan=" + lan);
		latitude = Double.parseDouble(lat);
		longitude = Double.parseDouble(lon);
		Log.e("yexiaoli", "endlan=" + endlan);
		Log.e("yexiaoli", "latitude=" + latitude);
		Log.e("yexiaoli", "longitude=" + longitude);

		// 设置监听事件
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

			@Override
			public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
			}

			@Override
			public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
				// Only a status code of 0 with a non-null formatted address updates the text,
				// adding the nearby suffix.
				if (arg1 == 0) {
					if (arg0 != null && arg0.getRegeocodeAddress() != null
							&& arg0.getRegeocodeAddress().getFormatAddress() != null) {
						String addressName = arg0.getRegeocodeAddress().getFormatAddress() + getString(R.string.Location_nearby);
						mAddfence_tv_address.setText(addressName);
					}
				}
			}
		});
		// 逆转地理编码查询
		geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(
				new LatLonPoint(latitude, longitude), 200, "autonavi"));
	}

	/**
	 * 定位状态回调
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * 高德定位回调
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// 纬度
			double lat = location.getLatitude();
			// 经度
			double lan = location.getLongitude();
			Bundle bundle = location.getExtras();
			Log.e("yexiaoli", "location=" + location.toString());
			if (bundle != null) {
				String citycode = bundle.getString("citycode");
				String desc = bundle.getString("desc");
				String provider = bundle.getString("provider");
				Log.e("yexiaoli", "cityCode=" + citycode);
				Log.e("yexiaoli", "desc=" + desc);
				Log.e("yexiaoli", "provider=" + provider);
				// The camera moves only when the fix carries extras, keeping the zoom last stored
				// in mZoomLevel.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						lat, lan), mZoomLevel));
				aMap.getUiSettings().setAllGesturesEnabled(true);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	HttpPostAsyn.HttpCallBack2 addfence = new HttpPostAsyn.HttpCallBack2() {

		@Override
		public void callBack(String result) {
			// A null or empty reply counts as failure.
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(AddFenceActivity.this, getString(R.string.AddFence_addfence_failure), Toast.LENGTH_LONG)
						.show();
			} else {
				Log.e("yexiaoli", "addfenceresult" + result);
				try {
					JSONObject object = new JSONObject(result);
					String respcode = object.getString("respCode");
					// Only respCode "0" closes the screen with RESULT_OK; a reply without respCode
					// throws JSONException, which is only printed, so no toast appears.
					if (respcode.equals("0")) {
						setResult(Activity.RESULT_OK);
						finish();
						Toast.makeText(AddFenceActivity.this,
								getString(R.string.AddFence_addfence_sessce), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AddFenceActivity.this,
								getString(R.string.AddFence_addfence_failure), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	};
	

}
