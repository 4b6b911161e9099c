// Stand-in for the AMap SDK (com.amap.api.maps.AMap): the map behind a MapView. It keeps markers, circles,
// lines, the camera and the listeners; its MapView draws them and hands it taps (see MapView.onTouchEvent).
package com.amap.api.maps;

import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No map tiles are loaded or drawn: the map is only the state kept in these fields and drawn by
 * its MapView, unlike the AMap SDK, which fetches and renders map tiles.
 */
public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int LOCATION_TYPE_LOCATE = 1;
	static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
	final List<Circle> circles = new CopyOnWriteArrayList<Circle>();
	final List<PolylineOptions> polylines = new CopyOnWriteArrayList<PolylineOptions>();
	private LatLng target = new LatLng(39.90923, 116.397428);
	private float zoom = 10;
	int mapType = MAP_TYPE_NORMAL;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private boolean myLocationEnabled;
	LatLng myLocation;
	private LocationSource locationSource;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
		refresh();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	/** Turning it on activates the location source: its fixes show as a blue dot (and move the camera when locating). */
	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource != null && enabled != myLocationEnabled) {
			if (enabled) {
				locationSource.activate(new LocationSource.OnLocationChangedListener() {
					@Override
					public void onLocationChanged(Location location) {
						myLocation = new LatLng(location.getLatitude(), location.getLongitude());
						if (myLocationType == LOCATION_TYPE_LOCATE) moveCamera(CameraUpdateFactory.newLatLng(myLocation));
						else refresh();
					}
				});
			} else {
				locationSource.deactivate();
				myLocation = null;
			}
		}
		myLocationEnabled = enabled;
		refresh();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this).set(options);
		markers.add(marker);
		refresh();
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(this, options);
		circles.add(circle);
		refresh();
		return circle;
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
		refresh();
	}

	/** Takes off every marker, circle and line. */
	public void clear() {
		for (Marker marker : markers) marker.remove();
		circles.clear();
		polylines.clear();
		refresh();
	}

	/** The markers that lie within the view. */
	public List<Marker> getMapScreenMarkers() {
		List<Marker> onScreen = new ArrayList<Marker>();
		Projection projection = getProjection();
		for (Marker marker : markers) {
			Rect r = marker.getBounds(view.getContext(), projection);
			if (r != null && Rect.intersects(r, new Rect(0, 0, view.getWidth(), view.getHeight()))) onScreen.add(marker);
		}
		return onScreen;
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	public Projection getProjection() {
		return new Projection(target, zoom, view.getWidth(), view.getHeight());
	}

	/** Metres per screen pixel at the camera's centre. */
	public float getScalePerPixel() {
		return (float) (Math.cos(Math.toRadians(target.latitude)) * 2 * Math.PI * 6378137 / (256 * Math.pow(2, zoom)));
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			LatLngBounds b = update.bounds;
			int w = view.getWidth(), h = view.getHeight();
			if (w == 0 || h == 0) {
				DisplayMetrics dm = view.getResources().getDisplayMetrics();
				w = dm.widthPixels;
				h = dm.heightPixels;
			}
			double dx = Projection.x(b.northeast.longitude) - Projection.x(b.southwest.longitude);
			double dy = Projection.y(b.southwest.latitude) - Projection.y(b.northeast.latitude);
			double fit = Math.min(Math.max(1, w - 2 * update.padding) / Math.max(dx, 1e-9),
					Math.max(1, h - 2 * update.padding) / Math.max(dy, 1e-9));
			zoom = (float) (Math.log(fit) / Math.log(2));
			target = new LatLng(Projection.latitude((Projection.y(b.southwest.latitude) + Projection.y(b.northeast.latitude)) / 2),
					(b.southwest.longitude + b.northeast.longitude) / 2);
		} else {
			if (update.target != null) target = update.target;
			if (!Float.isNaN(update.zoom)) zoom = update.zoom;
			zoom += update.zoomBy;
		}
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		refresh();
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(getCameraPosition());
			onCameraChangeListener.onCameraChangeFinish(getCameraPosition());
		}
	}

	/** The plain map does not animate: the camera moves at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** The camera moves at once; the callback hears the end through the main looper. */
	public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
		// durationMs is ignored and onCancel is never called, whereas the SDK animates the camera
		// over durationMs before onFinish.
		moveCamera(update);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onFinish();
				}
			});
		}
	}

	/** Redraws the map; markers and circles call it when they change. */
	public void refresh() {
		view.refresh();
	}

	/** Marker.remove and Circle.remove come here. */
	public void remove(Object overlay) {
		markers.remove(overlay);
		circles.remove(overlay);
		if (overlay instanceof Marker) showInfoWindow((Marker) overlay, false);
		refresh();
	}

	/**
	 * Marker.showInfoWindow/hideInfoWindow come here. Showing asks the InfoWindowAdapter for the window
	 * (getInfoWindow, else getInfoContents; without either a plain title/snippet label) and puts it above the
	 * marker in the MapView; a click on it goes to the OnInfoWindowClickListener.
	 */
	public void showInfoWindow(final Marker marker, final boolean show) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showInfoWindow(marker, show);
				}
			});
			return;
		}
		View window = null;
		if (show && markers.contains(marker)) {
			if (infoWindowAdapter != null) {
				window = infoWindowAdapter.getInfoWindow(marker);
				if (window == null) window = infoWindowAdapter.getInfoContents(marker);
			}
			if (window == null) {
				TextView label = new TextView(view.getContext());
				label.setBackgroundColor(0xFFFFFFFF);
				label.setText(marker.getTitle() + (marker.getSnippet() != null ? "\n" + marker.getSnippet() : ""));
				window = label;
			}
			window.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
				}
			});
		}
		view.setInfoWindow(marker, window);
	}

	/** A tap on the view at (x, y): the top marker there hears it, else the map click listener. */
	void click(float x, float y) {
		Projection projection = getProjection();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			Rect r = marker.getBounds(view.getContext(), projection);
			if (r != null && r.contains((int) x, (int) y)) {
				if (onMarkerClickListener != null) onMarkerClickListener.onMarkerClick(marker);
				return;
			}
		}
		if (onMapClickListener != null) onMapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
	}

	/** A drag by (dx, dy) pixels moves the map with the finger. */
	void drag(float dx, float dy) {
		if (!uiSettings.gesturesEnabled) return;
		Point centre = new Point(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy));
		moveCamera(CameraUpdateFactory.newLatLng(getProjection().fromScreenLocation(centre)));
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}
}
