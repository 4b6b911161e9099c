// Stand-in for the AMap SDK (com.amap.api.maps.model.BitmapDescriptor): a marker's image.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor {
	private final int resId;
	private Bitmap bitmap;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		this.resId = resId;
		this.bitmap = bitmap;
	}

	/** The image; a resource is decoded on first use, a missing one becomes a plain square. */
	public Bitmap getBitmap(Context context) {
		if (bitmap == null) {
			try {
				bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			} catch (RuntimeException e) {
				// no such resource: fall through to the plain square
			}
			if (bitmap == null) {
				bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(0xFFE5534B);
			}
		}
		return bitmap;
	}
}
