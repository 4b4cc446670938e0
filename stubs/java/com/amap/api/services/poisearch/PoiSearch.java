// Stand-in for the AMap search SDK's PoiSearch: not a real SDK and no POI server; every search is answered on
// the main thread through the listener with no result and ERROR_CODE_UNKNOW_HOST (the server cannot be reached).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class PoiSearch {
	/** The AMap search error code for "server host unknown": there is no POI server behind this stand-in. */
	public static final int ERROR_CODE_UNKNOW_HOST = 27;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	/** What to search for; with no POI server nothing reads it. */
	public static class Query {
		public Query(String keyword, String category, String city) {
		}

		public void setPageSize(int pageSize) {
		}

		public void setPageNum(int pageNum) {
		}

		public void setLimitDiscount(boolean limitDiscount) {
		}

		public void setLimitGroupbuy(boolean limitGroupbuy) {
		}
	}

	/** Where to search; with no POI server nothing reads it. */
	public static class SearchBound {
		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
	}

	public void searchPOIAsyn() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(null, ERROR_CODE_UNKNOW_HOST);
				}
			}
		});
	}
}
