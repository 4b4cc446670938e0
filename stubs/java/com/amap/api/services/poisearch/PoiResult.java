// Stand-in for the AMap search SDK's PoiResult: not a real SDK; a plain page of search results. The stand-in
// PoiSearch never returns one (it answers with an error code).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
	private final PoiSearch.Query query;
	private final ArrayList<PoiItem> pois;
	private final List<SuggestionCity> suggestionCitys;
	private final int pageCount;

	public PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, List<SuggestionCity> suggestionCitys, int pageCount) {
		this.query = query;
		this.pois = pois;
		this.suggestionCitys = suggestionCitys;
		this.pageCount = pageCount;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	public List<SuggestionCity> getSearchSuggestionCitys() {
		return suggestionCitys;
	}

	public int getPageCount() {
		return pageCount;
	}
}
