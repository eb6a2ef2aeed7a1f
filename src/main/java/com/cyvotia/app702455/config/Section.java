package com.cyvotia.app702455.config;

/**
 * One section of the app as config.json lists it: its name, its type (rss, album, html or
 * message), the URL of its content and the file name of its icon under assets/tabbar_images.
 */
public class Section {
	private final String sectionName;
	private final String sectionType;
	private final String url;
	/**
	 * Null when the section has no icon.
	 */
	private final String iconPath;

	public Section(String sectionName, String sectionType, String url, String iconPath) {
		this.sectionName = sectionName;
		this.sectionType = sectionType;
		this.url = url;
		this.iconPath = iconPath;
	}

	public final String getSectionName() {
		return sectionName;
	}

	public final String getSectionType() {
		return sectionType;
	}

	public final String getUrl() {
		return url;
	}

	public final String getIconPath() {
		return iconPath;
	}
}
