/*
 * Pauses an ImageLoader while a PLA_AbsListView is touch-scrolled or flung, as the two flags
 * select, and resumes it when scrolling stops. Each scroll callback is then passed on to an
 * optional external listener, so this listener can wrap one that already exists. With the
 * three-argument constructor there is no external listener, and the callbacks only affect loading.
 */
package com.zalvono.androidclient.tdtuku.common;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseScrollListener implements PLA_AbsListView.OnScrollListener {

	private final PLA_AbsListView.OnScrollListener externalListener;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private ImageLoader imageLoader;

	public PauseScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		this(imageLoader, pauseOnScroll, pauseOnFling, null);
	}

	public PauseScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
			PLA_AbsListView.OnScrollListener customListener) {
		this.imageLoader = imageLoader;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		externalListener = customListener;
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (externalListener != null) {
			externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// States 0, 1 and 2 mean idle, touch scroll and fling; any other value only reaches the
		// forwarding below.
		switch (scrollState) {
		case 0: // idle
			// Idle always resumes loading, even if neither flag paused it.
			imageLoader.resume();
			break;
		case 1: // touch scroll
			if (pauseOnScroll) {
				imageLoader.pause();
			}
			break;
		case 2: // fling
			if (pauseOnFling) {
				imageLoader.pause();
			}
			break;
		}
		if (externalListener != null) {
			externalListener.onScrollStateChanged(view, scrollState);
		}
	}
}
