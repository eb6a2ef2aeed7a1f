/*
 * Holds the app's colour and header settings and applies the header part of them to an activity's
 * title area. The fields start with white backgrounds and black text and are read and written
 * through the accessors. apply checks the device orientation and then hasHeader to choose one of
 * three looks: a hidden title area, the header image, or the app name as text. apply needs the
 * activity's layout to already contain the titletext and titleimage views.
 */
package com.cyvotia.app702455.config;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotia.app702455.R;

public class Theme {
	private int headerBGColor = Color.WHITE;
	private int sectionHeaderBGColor = Color.WHITE;
	private int headerTitleColor = Color.BLACK;
	private int descriptionColor = Color.BLACK;
	private int descriptionTitleColor = Color.BLACK;
	/**
	 * Kept separately from descriptionTitleColor, and setting one leaves the other unchanged. The
	 * default "#000000" matches the default Color.BLACK.
	 */
	private String descriptionTitleColorHTMLRGB = "#000000";
	private String headerImageUrl;
	
	/**
	 * When true, apply shows the bundled header drawable in portrait instead of the app name. It
	 * is false by default.
	 */
	private boolean hasHeader = false;

	public final int getHeaderBGColor() {
		return headerBGColor;
	}

	public final void setHeaderBGColor(int headerBGColor) {
		this.headerBGColor = headerBGColor;
	}
	
	public final int getSectionHeaderBGColor () {
		return sectionHeaderBGColor;
	}

	public final void setSectionHeaderBGColor(int sectionHeaderBGColor) {
		this.sectionHeaderBGColor = sectionHeaderBGColor;
	}

	public final int getHeaderTitleColor() {
		return headerTitleColor;
	}

	public final void setHeaderTitleColor(int headerTitleColor) {
		this.headerTitleColor = headerTitleColor;
	}

	public final int getDescriptionColor() {
		return descriptionColor;
	}

	public final void setDescriptionColor(int descriptionColor) {
		this.descriptionColor = descriptionColor;
	}

	public final int getDescriptionTitleColor() {
		return descriptionTitleColor;
	}

	public final void setDescriptionTitleColor(int descriptionTitleColor) {
		this.descriptionTitleColor = descriptionTitleColor;
	}

	
	
	public final String getDescriptionTitleColorHTMLRGB() {
		return descriptionTitleColorHTMLRGB;
	}

	public final void setDescriptionTitleColorHTMLRGB(
			String descriptionTitleColorHTMLRGB) {
		this.descriptionTitleColorHTMLRGB = descriptionTitleColorHTMLRGB;
	}

	public final boolean isHasHeader() {
		return hasHeader;
	}

	public final void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	public final String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public final void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}

	/**
	 * Landscape takes priority over hasHeader: both title views are hidden and the window goes
	 * full screen, whatever hasHeader says. Only the text branch uses headerBGColor, and
	 * headerImageUrl plays no part here because the image comes from R.drawable.header. Both views
	 * are used without a null check, so the layout must contain them.
	 */
	public final void apply(Activity activity,String appName) {
		TextView titletext = (TextView) activity.findViewById(R.id.titletext);
		ImageView titleimage = (ImageView) activity.findViewById(R.id.titleimage);

		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleimage.setVisibility(View.GONE);
			titletext.setVisibility(View.GONE);
			// Passing the same flag as both value and mask turns on only FLAG_FULLSCREEN and
			// leaves the other window flags as they were. The portrait branches do not clear it
			// again.
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (hasHeader) {
				titletext.setVisibility(View.GONE);
				titleimage.setImageResource(R.drawable.header);
				titleimage.setVisibility(View.VISIBLE);
		} else {
			titleimage.setVisibility(View.GONE);
			titletext.setVisibility(View.VISIBLE);
			titletext.setText(appName);
			titletext.setBackgroundColor(headerBGColor);
		}
	}
}
