package com.cyvotia.app702455.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class DateUtils {

	/**
	 * The date shown with each feed entry, e.g. "Mar 5, 2024 9:30 AM". Used on the UI thread only
	 * (SimpleDateFormat is not thread safe).
	 */
	public static final DateFormat FEED_ENTRY_FORMATTER = new SimpleDateFormat("MMM d, yyyy h:mm a");
}
