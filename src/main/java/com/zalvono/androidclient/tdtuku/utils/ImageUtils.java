/*
 * Image helpers that read sizes and EXIF rotation, decode with power-of-two sampling, save or
 * encode bitmaps, sniff formats from file headers, and build MediaStore selection strings. Most
 * return null, 0, false or TYPE_UNKNOWN on failure rather than throwing; getBitmap is the
 * exception and throws IOException. Helpers that replace a bitmap by scaling or rotating it
 * recycle the one they replace.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 图片工具：尺寸、方向、解码缩放、压缩保存、格式识别、截图。
 * compressImage/compressFile/getShareImagePath 与 ImgTool 同一做法，直接交给 ImgTool。
 */
public class ImageUtils {
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_JPG = 1;
	public static final int TYPE_PNG = 2;
	public static final int TYPE_GIF = 3;
	public static final int TYPE_BMP = 4;
	public static final int TYPE_WEBP = 5;

	/** 长宽比上限，超过视为不合格的长图 */
	private static final float MAX_PROPORTION = 5f;

	/** 宽、高（像素），读不出时为 {0, 0} */
	public static int[] getBitmapSize(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (file != null) {
			BitmapFactory.decodeFile(file.getPath(), options);
		}
		// With inJustDecodeBounds nothing is allocated. An unreadable file leaves the outputs at
		// -1, clamped here to 0, which callers treat as "not an image".
		return new int[] { Math.max(options.outWidth, 0), Math.max(options.outHeight, 0) };
	}

	/** EXIF 方向：0、90、180、270 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				// Other orientation values, including the flipped ones, map to 0.
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** 旋转；得到新图时回收原图 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// Any multiple of 360, including 0, returns the same bitmap untouched; negative degrees
		// rotate the other way.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.setRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				m, true);
		if (rotated != bitmap) {
			// The input is recycled whenever a new bitmap comes back, so callers must use only the
			// returned one.
			bitmap.recycle();
		}
		return rotated;
	}

	/** 按 maxHeight 取样解码（高度不小于 maxHeight 的最小取样），file 用来读尺寸 */
	public static Bitmap getBitmap(Context context, Uri uri, int maxHeight, File file)
			throws IOException {
		int height = getBitmapSize(file)[1];
		int sample = 1;
		// Picks the largest power-of-two sample that keeps the decoded height at least maxHeight:
		// height 4000 with maxHeight 1000 gives sample 4 and a decoded height of 1000. file and
		// uri must point to the same image for this to hold.
		while (maxHeight > 0 && height / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** 解码并缩放到短边不超过 minSide，失败为 null */
	public static Bitmap getBitmap4Min(Context context, Uri uri, int minSide) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// A first bounds-only pass gets the size. The stream is then reopened because the
			// first decode consumed it.
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			int min = Math.min(options.outWidth, options.outHeight);
			if (min <= 0) {
				return null;
			}
			int sample = 1;
			// The sample stops growing before the short side would fall below minSide: 3000x2000
			// with minSide 600 gives sample 2 and decodes 1500x1000.
			while (min / (sample * 2) >= minSide) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			if (bitmap == null) {
				return null;
			}
			int curMin = Math.min(bitmap.getWidth(), bitmap.getHeight());
			if (curMin > minSide) {
				// Continuing the example, scale 0.6 yields 900x600. With minSide 500, the sample-4
				// decode is 750x500 and no scaling is needed.
				float scale = (float) minSide / curMin;
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
						Math.round(bitmap.getWidth() * scale),
						Math.round(bitmap.getHeight() * scale), true);
				if (scaled != bitmap) {
					bitmap.recycle();
				}
				bitmap = scaled;
			}
			return bitmap;
		} catch (IOException e) {
			MLog.e("ImageUtils", "getBitmap4Min: " + e);
			return null;
		} catch (OutOfMemoryError e) {
			MLog.e("ImageUtils", "getBitmap4Min: " + e);
			return null;
		}
	}

	public static Bitmap compressImage(Context context, File file, File fileOut) {
		return ImgTool.compressImage(context, file, fileOut);
	}

	public static File compressFile(Context context, File file) {
		return ImgTool.compressFile(context, file);
	}

	public static String getShareImagePath(String uri) {
		return ImgTool.getShareImagePath(uri);
	}

	/** 保存并让媒体库收录 */
	public static void saveSDBitmap(Context context, Bitmap bitmap, String path) {
		if (saveSDBitmapNoNotice(bitmap, path)) {
			// The media scanner runs only when the file was written successfully.
			scanMedia(context, new File(path));
		}
	}

	/** 按后缀存为 PNG 或 JPEG（质量 90） */
	public static boolean saveSDBitmapNoNotice(Bitmap bitmap, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The extension check ignores case. Any other extension, including .jpg, .gif or none,
			// is written as JPEG.
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			return bitmap.compress(format, 90, out);
		} catch (IOException e) {
			MLog.e("ImageUtils", "save " + path + ": " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void scanMedia(Context context, File file) {
		if (file != null) {
			// The application context keeps the scanner connection from holding on to an activity.
			MediaScannerConnection.scanFile(context.getApplicationContext(),
					new String[] { file.getAbsolutePath() }, null, null);
		}
	}

	/** JPEG 字节 */
	public static byte[] toByteArray(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	/**
	 * 把 View 画成图片字节；compress 为 true 时是 JPEG（质量 50），否则 PNG。View 没有尺寸时为 null。
	 */
	public static byte[] drawViewOntoBitmap(View view, boolean compress) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(compress ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG,
				compress ? 50 : 100, out);
		// The snapshot is recycled once encoded, because only the bytes are returned.
		bitmap.recycle();
		return out.toByteArray();
	}

	/** 分享用的图标：View 的截图；画不出时用应用图标 */
	public static byte[] getDefaultIcon(View view, boolean compress) {
		byte[] data = drawViewOntoBitmap(view, compress);
		// The app icon is used only when the view exists but has no size. An icon that is not a
		// BitmapDrawable leaves the result null.
		if (data == null && view != null) {
			Context context = view.getContext();
			Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
			if (icon instanceof BitmapDrawable) {
				data = toByteArray(((BitmapDrawable) icon).getBitmap(), compress ? 50 : 100);
			}
		}
		return data;
	}

	/** 按文件头识别格式 */
	public static int getImageType(File file) {
		byte[] h = new byte[12];
		int n = 0;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// A single read of at most 12 bytes. An empty file gives -1, which fails every length
			// test below and yields TYPE_UNKNOWN.
			n = in.read(h);
		} catch (IOException e) {
			return TYPE_UNKNOWN;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// JPEG files open with the bytes FF D8 FF.
		if (n >= 3 && (h[0] & 0xff) == 0xFF && (h[1] & 0xff) == 0xD8 && (h[2] & 0xff) == 0xFF) {
			return TYPE_JPG;
		}
		// The PNG signature is byte 0x89 followed by 'PNG'.
		if (n >= 4 && (h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G') {
			return TYPE_PNG;
		}
		if (n >= 4 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F' && h[3] == '8') {
			return TYPE_GIF;
		}
		if (n >= 2 && h[0] == 'B' && h[1] == 'M') {
			return TYPE_BMP;
		}
		// WebP is a RIFF container whose bytes 8-11 read 'WEBP'. Bytes 4-7 hold the size and are
		// not checked.
		if (n >= 12 && h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F' && h[8] == 'W'
				&& h[9] == 'E' && h[10] == 'B' && h[11] == 'P') {
			return TYPE_WEBP;
		}
		return TYPE_UNKNOWN;
	}

	public static boolean isImageType(int type) {
		return type != TYPE_UNKNOWN;
	}

	/** 格式对应的文件后缀 */
	public static String getPrefix4Type(int type) {
		switch (type) {
		case TYPE_JPG:
			return ".jpg";
		case TYPE_PNG:
			return ".png";
		case TYPE_GIF:
			return ".gif";
		case TYPE_BMP:
			return ".bmp";
		case TYPE_WEBP:
			return ".webp";
		default:
			return "";
		}
	}

	/** 文件内容是可识别的图片格式 */
	public static boolean isImageFile(File file) {
		return file != null && file.isFile() && isImageType(getImageType(file));
	}

	/** 短边不小于 minSide */
	public static boolean isQualifiedImageFile(File file, int minSide) {
		int[] size = getBitmapSize(file);
		return size[0] > 0 && size[1] > 0 && Math.min(size[0], size[1]) >= minSide;
	}

	/** 长宽比不超过 5 */
	public static boolean isQualifiedImageProportion(File file) {
		int[] size = getBitmapSize(file);
		if (size[0] <= 0 || size[1] <= 0) {
			return false;
		}
		// Long side over short side: 1000x5000 gives 5 and passes, while 1000x6000 gives 6 and
		// fails.
		float ratio = (float) Math.max(size[0], size[1]) / Math.min(size[0], size[1]);
		return ratio <= MAX_PROPORTION;
	}

	/** 以小尺寸实际解码一次，能得到图片才为 true */
	public static boolean canBeDecoded(File file) {
		int[] size = getBitmapSize(file);
		if (size[0] <= 0 || size[1] <= 0) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		int sample = 1;
		// Samples so the decoded longer side is between 100 and 199 pixels where possible; for
		// example, 4000 gives sample 32 and 125 pixels. This keeps the test cheap in memory.
		while (Math.max(size[0], size[1]) / (sample * 2) >= 100) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			return false;
		}
		// Only success matters, so the test bitmap is freed at once.
		bitmap.recycle();
		return true;
	}

	public static boolean getIsBitmap(Context context, File file) {
		return file != null && file.exists() && canBeDecoded(file);
	}

	/** 只取这些图片 id 的缩略图的查询条件；ids 为 null 时不限 */
	public static String selectionFilter(List<String> imageIds) {
		if (imageIds == null) {
			return null;
		}
		// Each id is quoted by sqlEscapeString, which doubles embedded single quotes, so a value
		// cannot end the literal early.
		return MediaStore.Images.Thumbnails.IMAGE_ID + " in (" + joinEscaped(imageIds.toArray(
				new String[imageIds.size()])) + ")";
	}

	/** 追加到查询条件后，排除已选中的图片路径；没有时为空串 */
	public static String selectionFilter(String[] selectedPaths) {
		if (selectedPaths == null || selectedPaths.length == 0) {
			return "";
		}
		// Begins with " and " so it can be appended straight to an existing selection; the
		// empty-string case appends nothing.
		return " and " + MediaStore.Images.Media.DATA + " not in (" + joinEscaped(selectedPaths)
				+ ")";
	}

	private static String joinEscaped(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(values[i])));
		}
		return sb.toString();
	}
}
