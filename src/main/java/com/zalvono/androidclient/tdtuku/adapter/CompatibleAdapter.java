/*
 * Extends SimpleAdapter's map-to-view binding for the app's image views. A view binder claims
 * SeveralImageView targets. setViewImage, which SimpleAdapter calls for ImageView targets bound to
 * a string, loads that string as an image address through Universal Image Loader with the shared
 * display options.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.SeveralImageView;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter 的扩展：ImageView 的 String 值按图片地址加载；
 * SeveralImageView 绑定 String[]（如 "images"），null 显示为空。
 */
public class CompatibleAdapter extends SimpleAdapter {

	private DisplayImageOptions mOptions;

	public CompatibleAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mOptions = DisplayImageOptionsUtils.getDisplayImageOptions();
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// Returning true tells SimpleAdapter the view is bound. Returning false leaves
				// every other view to SimpleAdapter's default text and image binding.
				if (view instanceof SeveralImageView) {
					((SeveralImageView) view).setImageUrls(data instanceof String[] ? (String[]) data : new String[0]);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// UILImageView loads through its own displayImage; any other ImageView goes through the
		// global ImageLoader, both with mOptions.
		if (v instanceof UILImageView) {
			((UILImageView) v).displayImage(value, mOptions);
		} else {
			ImageLoader.getInstance().displayImage(value, v, mOptions);
		}
	}
}
