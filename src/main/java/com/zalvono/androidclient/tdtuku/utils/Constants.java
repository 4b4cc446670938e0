/*
 * Shared app-wide constants: activity request codes, intent extra keys, product type numbers,
 * remote URLs and a location category list, plus process-wide static state for image folder
 * scanning (the isScaned flag and the imageFolders list) and a lazily built list of image file
 * extensions.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedList;

public class Constants {
	public static final int BYTE_UNIT = 1024;
	public static final String IS_DELETE = "is_delete";
	public static final int REQUEST_BASE = 0;
	/**
	 * Works out to 1 (0 + 1), directly below the literal codes 2 to 11, so codes 1 to 11 are all
	 * distinct and a new request code must not reuse any of them.
	 */
	public static final int REQUEST_LOCATION = REQUEST_BASE + 1;
	// 启动相机请求码
	public static final int REQUEST_CODE_TAKE_PICTURE = 2;
	public static final int REQUEST_CODE_LOCAL_GALLERY = 3;
	public static final int REQUEST_CODE_PHOTO_ALBUM = 4;
	public static final int REQUEST_CODE_PHOTO_SELECT = 5;
	public static final int REQUEST_CODE_PHOTO_EDIT = 6;
	public static final int REQUEST_CODE_PHOTO_EDIT_CAMERA = 7;
	public static final int REQUEST_CODE_LIVE_PREVIEW = 8;
	public static final int REQUEST_CODE_LIVE_SEND = 9;
	public static final int REQUEST_CODE_PHOTO_DESC = 10;
	public static final int REQUEST_CODE_SETTING_COVER = 11;

	public static final String EXTRA_IS_FROM_DRAFT = "isfromdraft";
	public static final String EXTRA_FILE_ENTITY_LIST = "drawables";
	public static final String EXTRA_REPORT_ENTITY = "ReportEntity";

	public static final int PRODUCT_TYPE_FRAME = 6;
	public static final int PRODUCT_TYPE_TABLE = 7;
	
	public static final String DOWNLIAD_APK_URL = "http://t.cn/R7LmKzZ";
//	活动分享图片
	public static final String ACTIVE_SHARE_IMAGE = "http://cache.imagehost.example/download/app/pic/active/share_active.png";
//	软件图标
	public static final String APP_ICON_URL = "http://service.imagehost.example/tdApi/images/qq_client.png";
	/**
	 * One string with 17 category names joined by "|"; each continued segment ends with "|" so the
	 * names stay separated after concatenation.
	 */
	public static final String LOCATION_DEEP_TYPE = "地名地址信息|风景名胜|交通设施服务|公共设施|"
			+ "道路附属设施|住宿服务|商务住宅|"
			+ "政府机构及社会团体|金融保险服务|科教文化服务|医疗保健服务|"
			+ "体育休闲服务|生活服务|购物服务|餐饮服务|汽车服务|汽车维修";

	/**
	 * Stays null until the first getExtens call builds it.
	 */
	private static LinkedList<String> extens = null;
	public static boolean isScaned;
	/**
	 * Static, so the same list is seen by every caller in the process.
	 */
	public static ArrayList<ImageFolderInfo> imageFolders = new ArrayList<ImageFolderInfo>();

	public static class gridItemEntity {
		public Drawable image;
		public String path;
		public int index;
		public ImageView imageView;
	}

	/**
	 * One record per image folder: pisNum starts at 0 and filePathes starts empty.
	 */
	public static class ImageFolderInfo {
		public Drawable image;
		public String path;
		public int pisNum = 0;
		public String coverPath;

		public ArrayList<String> filePathes = new ArrayList<String>();

	}

	/**
	 * Builds the list on the first call only and then returns that same LinkedList instance each
	 * time, so a change a caller makes is seen by all later callers. Entries are upper case with
	 * no dot, e.g. "JPG".
	 */
	public static LinkedList<String> getExtens() {
		if (extens == null) {
			extens = new LinkedList<String>();
			extens.add("JPEG");
			extens.add("JPG");
			extens.add("PNG");
			extens.add("GIF");
			extens.add("BMP");
		}
		return extens;
	}

}
