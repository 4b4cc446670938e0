/*
 * Creates a ScrollDetectors.ScrollDetector for a given view, so callers can choose the detector
 * type.
 */
package com.zalvono.androidclient.tdtuku.common;

import android.view.View;

public interface ScrollDetectorFactory {

    public abstract ScrollDetectors.ScrollDetector newScrollDetector(final View view);

}
