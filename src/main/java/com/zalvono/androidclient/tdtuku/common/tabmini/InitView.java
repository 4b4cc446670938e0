/*
 * Read through getAnnotation in BaseLayout's constructor, which needs runtime retention; it
 * applies to classes only.
 */
package com.zalvono.androidclient.tdtuku.common.tabmini;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * BaseLayout 子类的布局：layoutId 为要加载的布局，supportLoading 为是否加上加载中 / 重试视图
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InitView {

	int layoutId();

	/**
	 * Defaults to true, so pages get the overlays unless they turn them off.
	 */
	boolean supportLoading() default true;
}
