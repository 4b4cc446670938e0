// Stand-in for the AMap search SDK's PoiItem: not a real SDK; a plain point-of-interest record. The stand-in
// PoiSearch never returns any.
package com.amap.api.services.core;

public class PoiItem {
	private final String title;
	private final String snippet;
	private String cityName;

	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getCityName() {
		return cityName;
	}
}
