package com.cyvotia.app702455.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that tells whether its bitmap was recycled, and draws nothing then instead
 * of failing.
 */
public class SafeBitmapDrawable extends BitmapDrawable {

	public SafeBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public boolean isRecycled() {
		Bitmap bitmap = getBitmap();
		return bitmap == null || bitmap.isRecycled();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!isRecycled()) {
			super.draw(canvas);
		}
	}
}
