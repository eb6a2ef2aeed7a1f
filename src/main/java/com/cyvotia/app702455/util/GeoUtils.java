package com.cyvotia.app702455.util;

import android.location.Address;
import android.net.Uri;

public final class GeoUtils {

	/**
	 * The address lines joined by ", " and URL-encoded, for a maps query (geo:0,0?q=...).
	 */
	public static String getAddressForMaps(Address address) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (i > 0) {
				text.append(", ");
			}
			text.append(address.getAddressLine(i));
		}
		return Uri.encode(text.toString());
	}
}
