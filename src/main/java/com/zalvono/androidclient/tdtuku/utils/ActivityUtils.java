/*
 * Gathers the Intents the app uses to open its own screens and system pickers. Screens opened from
 * a Context go through start. Picker and crop requests go through startForResult with request
 * codes 1 and 2, where a missing handler shows a toast instead of throwing.
 * startSingleLargeImageActivity passes a thumbnail bitmap through the static Const.mQuickCache and
 * puts only a marker in the Intent.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.zalvono.androidclient.tdtuku.CommentActivity;
import com.zalvono.androidclient.tdtuku.CropImageActivity;
import com.zalvono.androidclient.tdtuku.LivingActivity;
import com.zalvono.androidclient.tdtuku.PersonalActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.SingleLargeImageActivity;

import java.io.File;

/**
 * 常用界面跳转。Context 不是 Activity 时加 FLAG_ACTIVITY_NEW_TASK。
 */
public class ActivityUtils {
	/** 拍照、相册选图的请求码（ModifyPersonDataActivity 的 case 1） */
	public static final int REQUEST_PICK_IMAGE = 1;
	/** 裁剪的请求码（case 2） */
	public static final int REQUEST_CROP_IMAGE = 2;

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			// Android refuses to start an Activity from a non-Activity context, such as the
			// application or a service, unless this flag is set.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 打开大图页。点中的缩略图（ImageView 上已有的位图）放进 Const.mQuickCache，
	 * 并在 "image_detail_bundle_key" 中标记 "bitmap"，大图页先显示它。
	 */
	public static void startSingleLargeImageActivity(Activity activity, Intent intent, View view) {
		intent.setClass(activity, SingleLargeImageActivity.class);
		// The cache is cleared first, so a bitmap left from an earlier tap is not shown when the
		// current view has none.
		Const.mQuickCache = null;
		if (view instanceof ImageView) {
			Drawable drawable = ((ImageView) view).getDrawable();
			// Only a BitmapDrawable with a real bitmap qualifies. Any other drawable leaves both
			// the cache and the bundle marker unset.
			if (drawable instanceof BitmapDrawable
					&& ((BitmapDrawable) drawable).getBitmap() != null) {
				Const.mQuickCache = ((BitmapDrawable) drawable).getBitmap();
				Bundle bundle = new Bundle();
				bundle.putString("bitmap", "bitmap");
				intent.putExtra("image_detail_bundle_key", bundle);
			}
		}
		// Started directly on the Activity, so no NEW_TASK flag is involved.
		activity.startActivity(intent);
	}

	public static void startPersonalActivity(Context context, String userCode) {
		Intent intent = new Intent(context, PersonalActivity.class);
		intent.putExtra(PersonalActivity.USER_CODE_KEY, userCode);
		start(context, intent);
	}

	public static void startLivingActivity(Context context, String id) {
		Intent intent = new Intent(context, LivingActivity.class);
		intent.putExtra("id", id);
		start(context, intent);
	}

	/** 打开评论页，type 1 直播、2 报道 */
	public static void startReportComment(Context context, String id, int type) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		start(context, intent);
	}

	/** 用系统查看器打开图片文件 */
	public static void openImg(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		// The device may have no image viewer, so the start is wrapped here.
		try {
			start(context, intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show(context, R.string.no_app_open_image);
		} catch (RuntimeException e) {
			// 高版本系统不许把 file:// 交给别的应用
			MLog.e("ActivityUtils", "openImg: " + e);
			ToastUtils.show(context, R.string.no_app_open_image);
		}
	}

	/** 拍照，照片写到 output */
	public static void getImageCamera(Activity activity, Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// Camera and gallery share request code 1, so one result branch handles both.
		startForResult(activity, intent, REQUEST_PICK_IMAGE);
	}

	/** 从相册选一张图 */
	public static void getImageGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startForResult(activity, intent, REQUEST_PICK_IMAGE);
	}

	/** 用本应用的裁剪页（CropImageActivity）把 src 的 1:1 中间部分写到 output；width、height 不用（调用处为 0，不限输出尺寸） */
	public static void cropImageUri(Activity activity, Uri src, Uri output, int width, int height) {
		Intent intent = new Intent(activity, CropImageActivity.class);
		// The source image travels as the Intent's data and the destination as EXTRA_OUTPUT.
		intent.setData(src);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		startForResult(activity, intent, REQUEST_CROP_IMAGE);
	}

	private static void startForResult(Activity activity, Intent intent, int requestCode) {
		try {
			// If no app handles the Intent, such as a device without a camera app, the user gets a
			// toast instead of a crash.
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show(activity, R.string.no_app_for_action);
		}
	}
}
