package com.zalvono.androidclient.tdtuku.listener;

/**
 * Implemented by whatever reacts when a title is clicked to expand.
 */
public interface LayoutCollapse {
    /**
     * callback when user has clicked a title to expand
     */
    public void itemExpandable(String title);
}
