// Stand-in for the AMap SDK (com.amap.api.maps.MapView): a view that draws its AMap plainly (background by map
// type, lines, circles, markers, the "my location" dot, info windows as child views) and turns touches into
// map clicks, marker clicks and drags.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private final Map<Marker, View> infoWindows = new LinkedHashMap<Marker, View>();
	private float downX, downY;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public AMap getMap() {
		return map;
	}

	// the plain map has no tiles to load or keep: its lifecycle calls have nothing to do
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	void refresh() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(this::refresh);
			return;
		}
		requestLayout();
		invalidate();
	}

	void setInfoWindow(Marker marker, View window) {
		View old = infoWindows.remove(marker);
		if (old != null) removeView(old);
		if (window != null) {
			infoWindows.put(marker, window);
			addView(window, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Projection projection = map.getProjection();
		for (Map.Entry<Marker, View> e : infoWindows.entrySet()) {
			Rect m = e.getKey().getBounds(getContext(), projection);
			View v = e.getValue();
			if (m == null) {
				v.layout(0, 0, 0, 0);
				continue;
			}
			int w = v.getMeasuredWidth(), h = v.getMeasuredHeight(), x = m.centerX() - w / 2;
			v.layout(x, m.top - h, x + w, m.top);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(map.mapType == AMap.MAP_TYPE_SATELLITE ? 0xFF3D5240 : 0xFFF1EEE8);
		Projection projection = map.getProjection();
		for (PolylineOptions line : map.polylines) line.draw(canvas, projection);
		for (Circle circle : map.circles) circle.draw(canvas, projection);
		for (Marker marker : map.markers) marker.draw(canvas, getContext(), projection);
		if (map.myLocation != null) {
			Point p = projection.toScreenLocation(map.myLocation);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFF2F7DE1);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}

	/** A tap (down and up within the touch slop) is a click at that point; a longer move drags the map. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Unlike the AMap SDK, the map moves only once the finger lifts, and there is no pinch
		// zoom or fling.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX, dy = event.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(dx) <= slop && Math.abs(dy) <= slop) map.click(event.getX(), event.getY());
			else map.drag(dx, dy);
		}
		return true;
	}
}
