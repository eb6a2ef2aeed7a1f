package com.cyvotia.app702455.history;

/**
 * One place in the history: the url shown, its section name and the view that shows it.
 * Two locations are equal when their urls are equal.
 */
public class HistoryLocation {
	public String url;
	public String section;
	public int view;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HistoryLocation)) {
			return false;
		}
		String other = ((HistoryLocation) o).url;
		return url == null ? other == null : url.equals(other);
	}

	@Override
	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	}
}
