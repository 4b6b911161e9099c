/*
 * Lets the user edit a saved circular fence on an AMap map and upload the change. The fence's
 * name, radius, centre and id arrive in the starting Intent, and the radius sets the first zoom
 * level. After that the radius follows the map scale and is recomputed on every camera change.
 * When the camera settles, the centre is read from the camera position and reverse-geocoded into
 * an address line. The change button posts id, radius, centre and name: a reply code of "0"
 * finishes with RESULT_OK, and the back button finishes with RESULT_CANCELED.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.content.Intent;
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

public class ChangeFenceActivity extends BaseActivity implements View.OnClickListener,
AMap.OnCameraChangeListener, AMapLocationListener,AMap.OnMarkerClickListener, AMap.InfoWindowAdapter{
	
	private MapView mapView;
	private ImageView mFence_image_back;
	private ImageView mChange_image_change_fence;
	private EditText ed_changefencename_;
	private TextView mChangefence_tv_address;
	private GeocodeSearch geocoderSearch;
	/**
	 * Map centre from the last settled camera; these stay 0.0 until onCameraChangeFinish runs, and
	 * they are the coordinates uploadFence sends.
	 */
	private double latitude,longitude;
	private AMap aMap;
	/**
	 * Fence centre from the Intent: lag is used as latitude and log as longitude.
	 */
	private double log,lag;
	private String name;
	private int radius,id;
	/**
	 * Zoom for a 100 m radius; onCreate shifts it by the fence radius, and onCameraChange later
	 * overwrites it with the live zoom.
	 */
	private float mZoomLevel=16.49f;
	private LocationManagerProxy aMapLocManager;
	private Marker mMarkerFence,mMarkerPlus,mMarkerReduse;
	/**
	 * Radius in metres shown in the info window and uploaded; it starts as the Intent radius and
	 * is then overwritten on each camera change.
	 */
	int r=100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_fence);
		Intent intent=getIntent();
		if (intent!=null) {
			name = intent.getStringExtra("name");
			radius = intent.getIntExtra("radius", 100);
			log = intent.getDoubleExtra("log", 0.0D);
			lag = intent.getDoubleExtra("lag", 0.0D);
			id = intent.getIntExtra("id", 0);
		}
		r=radius;
		// a larger radius needs a lower zoom level, a smaller one a higher
		if (r>100) {
			// Each 10 m away from 100 moves the zoom by 0.15: radius 200 gives 16.49 - 1.5 =
			// 14.99, and radius 50 gives 16.49 + 0.75 = 17.24.
			mZoomLevel -= (float) (((r-100)/10.0f)* 0.15);
		}else if (r<100) {
			mZoomLevel += (float) (((100-r)/10.0f)* 0.15);
		}
		Log.e("yexiaoli", "changemZoomLevel="+mZoomLevel);
		initUI();
		// initAmap assigns aMap, so it must run before the camera move below.
		initAmap(savedInstanceState);
		Log.e("yexiaoli", "changeradius="+radius);
		Log.e("yexiaoli", "changeid="+id);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lag, log),mZoomLevel));
	}
	private void initUI() {
		mFence_image_back=(ImageView) findViewById(R.id.chenagefence_image_back);
		mFence_image_back.setOnClickListener(this);
		mChange_image_change_fence=(ImageView) findViewById(R.id.change_image_change_fence);
		mChange_image_change_fence.setOnClickListener(this);
		mChangefence_tv_address=(TextView) findViewById(R.id.changefence_tv_address);
		ed_changefencename_=(EditText) findViewById(R.id.changefence_et_fencename);
		ed_changefencename_.setText(name);
	}
	/**
	 * Ties the MapView to the activity's saved state and configures the map only the first time
	 * aMap is obtained; a new geocoder is created on every call.
	 */
	private void initAmap(Bundle savedInstanceState) {
		mapView = (MapView)findViewById(R.id.map4);
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap=mapView.getMap();
			setUpMap();
			aMap.setMyLocationEnabled(false);
			aMap.getUiSettings().setAllGesturesEnabled(true);
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMapLocManager = LocationManagerProxy.getInstance(this);
			aMap.setInfoWindowAdapter(this);
		
			
		}
		geocoderSearch = new GeocodeSearch(this);
	}
	private void setUpMap() {
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		addMarkers();
	}
	/**
	 * Adds three markers at the fence centre and then pins each one to a fixed screen pixel, so
	 * they stay put while the map moves beneath them. The fence icon goes at mid-width, a third of
	 * the way down less 10 px. The plus and minus icons go a fifth of the width to its right and
	 * left, a quarter of the way down plus 20 px.
	 */
	private void addMarkers() {
		Display display  =getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();
		LatLng latlng=new LatLng(lag, log);
		mMarkerFence = aMap.addMarker(new MarkerOptions()
	    .title("比例尺："+mZoomLevel)
	    .position(latlng)
	    .icon(BitmapDescriptorFactory.fromResource(R.drawable.addfence_fence)));
		// Showing the info window goes through getInfoContents, which prints the current radius.
		mMarkerFence.showInfoWindow();
		
		mMarkerFence.setPositionByPixels(width/2, height/3-10);
		
		ImageView mIv_plus = new ImageView(this);

		mMarkerPlus = aMap.addMarker(new MarkerOptions()
		.position(latlng)
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.r_add)));
		
		mMarkerPlus.setPositionByPixels(width/2+width/5, height/4+20);

		ImageView mIv_reduse = new ImageView(this);
		

		mMarkerReduse= aMap.addMarker(new MarkerOptions()
		.position(latlng)
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.r_reduct)));
		
		
		mMarkerReduse.setPositionByPixels(width/2-width/5, height/4+20);
		
		
	}
	/**
	 * Returning null keeps the map's default window frame and leaves the inside to
	 * getInfoContents.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
	@Override
	public View getInfoContents(Marker marker) {
			View infoContent=getLayoutInflater().inflate(R.layout.fence_info_window, null);
			render(marker, infoContent);
			return infoContent;
	}	 
	/**
	 * The label is built from r, not from the marker, so it shows whatever radius the last camera
	 * change or click left.
	 */
	public void render(Marker marker, View view) {
		TextView titleUi = ((TextView) view.findViewById(R.id.fence_title));
		titleUi.setText("半径"+r+"M");
	}
	/**
	 * Plus adds 10 m and zooms out by 0.15, and minus removes 10 m and zooms in by 0.15, matching
	 * the 0.15-per-10 m rule in onCreate; any other marker gives a zoom by 0. Returning false
	 * keeps the map's default click handling.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		float by=0;
		if (marker.equals(mMarkerPlus)) {
			by=-0.15f;
			r += 10;
		}else if (marker.equals(mMarkerReduse)) {
			by =0.15f;
			r -= 10;
		}
		Log.e("yexiaoli", "r="+r);
		 aMap.animateCamera(CameraUpdateFactory.zoomBy(by));
		 return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chenagefence_image_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
			case R.id.change_image_change_fence:
				uploadFence();
				break;
		default:
			break;
		}
	}
	/**
	 * Sends the centre set by onCameraChangeFinish rather than the Intent centre, together with
	 * the current r and the edited name.
	 */
	private void uploadFence(){
	PositionShoeApplication application = (PositionShoeApplication) getApplication();
	String sessionid = application.getSessionid();
	String uri = Constant.URL_UPDATESAFEDIYCOLLECT;
	Map<String, String> locationMap = new HashMap<String, String>();
	locationMap.put("sessionid", sessionid);
	locationMap.put("id", "" + id);
	locationMap.put("radius", "" + r);
	locationMap.put("lag", "" + latitude);
	locationMap.put("log", "" + longitude);
	locationMap.put("name", ed_changefencename_.getText().toString());
	if (Tool.isConnectInternet(this)) {
		new HttpPostAsyn(uri, locationMap, changefence, null).execute();

	}else {
		Toast.makeText(this, getString(R.string.ChangeFence_network_error), Toast.LENGTH_SHORT).show();
	}
	}
	
	/**
	 * An empty reply or a code other than "0" shows a failure message and keeps the screen open; a
	 * JSON error is only logged.
	 */
	HttpPostAsyn.HttpCallBack2 changefence= new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			if(TextUtils.isEmpty(result)){
				Toast.makeText(ChangeFenceActivity.this, getString(R.string.ChangeFence_changefence_failure), Toast.LENGTH_LONG).show();
			}else{
				Log.e("yexiaoli", "changefenceresult"+result);
				try {
					JSONObject response = new JSONObject(result);
					String resC = response.getString("respCode");
					if (resC.equals("0")) {
						setResult(RESULT_OK);
						finish();
						Toast.makeText(ChangeFenceActivity.this, getString(R.string.ChangeFence_changefence_sessce), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(ChangeFenceActivity.this, getString(R.string.ChangeFence_changefence_failure), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	};
	
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		mZoomLevel=cameraPosition.zoom;
		Log.e("yexiaoli", "mymZoomLevel="+mZoomLevel);
		float scalePerPixel = aMap.getScalePerPixel();

		// Derives the radius from the screen scale as 68 pixels' worth of metres, so 1.5 m per
		// pixel gives r = 102. This overwrites the ±10 from marker clicks, which therefore take
		// effect through the zoom they trigger.
		r=(int) (68*scalePerPixel);

		Log.e("yexiaoli", "camerar="+r);
	}
	@Override
	public void onCameraChangeFinish(CameraPosition cameraposition) {
		float scale=aMap.getScalePerPixel();
		Log.e("yexiaoli", "scale="+scale);
		// Re-shows the fence info window so its label picks up the radius the camera change just
		// set.
		mMarkerFence.showInfoWindow();
		// Reads the centre from the camera's string form: after the first colon, the first
		// comma-separated part without "(" is the latitude and the second without ")" is the
		// longitude. A different string layout would make the parses below throw.
		String lan=cameraposition.toString();
		String endlan= lan.split(":")[1].trim();
		String lat=endlan.split(",")[0].trim().replace("(", "");
		String lon=endlan.split(",")[1].trim().replace(")", "");
		Log.e("yexiaoli", "lan="+lan);
		latitude=Double.parseDouble(lat);
		longitude=Double.parseDouble(lon);
		Log.e("yexiaoli", "endlan="+endlan);
		Log.e("yexiaoli", "latitude="+latitude);
		Log.e("yexiaoli", "longitude="+longitude);
		// Each settle replaces the previous listener; the address text changes only when rCode is
		// 0 and a formatted address is present.
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				if (rCode == 0) {
					if (result != null && result.getRegeocodeAddress() != null
							&& result.getRegeocodeAddress().getFormatAddress() != null) {
						String desc = new StringBuilder(String.valueOf(result.getRegeocodeAddress().getFormatAddress())).append(getString(R.string.Location_nearby)).toString();
						mChangefence_tv_address.setText(desc);
					}
				}
			}
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
			}
		});
		// Searches for addresses within 200 m of the centre, with the point given in AMap
		// coordinates.
		geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200, GeocodeSearch.AMAP));
		
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		
		// Recentres on a location fix at the current zoom, but only when the fix carries an extras
		// bundle.
		if (amapLocation != null) {
			double geoLat = amapLocation.getLatitude();
			double geoLng = amapLocation.getLongitude();
			Bundle locBundle = amapLocation.getExtras();
			Log.e("yexiaoli", "location="+amapLocation.toString());
			if (locBundle != null) {
				String cityCode = locBundle.getString("citycode");
				String desc = locBundle.getString("desc");
				String provider = locBundle.getString("provider");
				Log.e("yexiaoli", "cityCode="+cityCode);
				Log.e("yexiaoli", "desc="+desc);
				Log.e("yexiaoli", "provider="+provider);
				//以下为移动地图到定位位置
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoLat, geoLng),mZoomLevel));
				aMap.getUiSettings().setAllGesturesEnabled(true);
			}
		} 
		
	}
	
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


}
