package com.cyvotia.app702455.util;

import android.view.View;

public final class UIUtils {

	/**
	 * The lowest positive view id that no view in parentView uses yet.
	 */
	public static int getNextViewId(View parentView) {
		int id = 1;
		while (parentView.findViewById(id) != null) {
			id++;
		}
		return id;
	}
}
