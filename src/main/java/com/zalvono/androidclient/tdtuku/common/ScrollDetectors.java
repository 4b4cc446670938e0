/*
 * Groups the ScrollDetector interface, which declares no methods.
 */
package com.zalvono.androidclient.tdtuku.common;

/**
 * 滚动检测：ScrollDetectorFactory 为一个视图创建的检测器类型
 */
public final class ScrollDetectors {

	public interface ScrollDetector {
	}
}
