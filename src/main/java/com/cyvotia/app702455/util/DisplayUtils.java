package com.cyvotia.app702455.util;

import android.content.res.Resources;
import android.util.TypedValue;

public final class DisplayUtils {

	/**
	 * Pixels for the given density-independent pixels on this device's display.
	 */
	public static int getDIP(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				Resources.getSystem().getDisplayMetrics());
	}
}
