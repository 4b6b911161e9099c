// Stand-in for the AMap SDK (com.amap.api.maps.model.Marker): a pin on the map, with an info window.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;

public class Marker {
	private final AMap map;
	private LatLng position;
	private Point pixel;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private float anchorU = 0.5f, anchorV = 1f;
	private boolean infoWindowShown;

	/** A marker of the given map (the map makes them in addMarker). */
	public Marker(AMap map) {
		this.map = map;
	}

	/** Takes the look of the options; the map calls it when it adds the marker. */
	public Marker set(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
		anchorU = options.anchorU;
		anchorV = options.anchorV;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		pixel = null;
		if (map != null) map.refresh();
	}

	/** Pins the marker to a point of the screen: it stays there while the map moves. */
	public void setPositionByPixels(int x, int y) {
		pixel = new Point(x, y);
		if (map != null) map.refresh();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public boolean isVisible() {
		// Always true here, unlike the AMap SDK's marker, which reports the visibility set on it.
		return true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void showInfoWindow() {
		infoWindowShown = map != null;
		if (map != null) map.showInfoWindow(this, true);
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		if (map != null) map.showInfoWindow(this, false);
	}

	public void remove() {
		infoWindowShown = false;
		if (map != null) map.remove(this);
	}

	/** Where the marker's image lies on the screen, or null while it has no place. */
	public Rect getBounds(Context context, Projection projection) {
		Point p = pixel != null ? pixel : position != null ? projection.toScreenLocation(position) : null;
		if (p == null) return null;
		int w = 24, h = 24;
		if (icon != null) {
			Bitmap b = icon.getBitmap(context);
			w = b.getWidth();
			h = b.getHeight();
		}
		int left = Math.round(p.x - anchorU * w), top = Math.round(p.y - anchorV * h);
		return new Rect(left, top, left + w, top + h);
	}

	/** Draws the image, or a dot when the marker has none. */
	public void draw(Canvas canvas, Context context, Projection projection) {
		Rect r = getBounds(context, projection);
		if (r == null) return;
		if (icon != null) {
			canvas.drawBitmap(icon.getBitmap(context), null, r, null);
		} else {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFFE5534B);
			canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), r.width() / 2f, paint);
		}
	}
}
