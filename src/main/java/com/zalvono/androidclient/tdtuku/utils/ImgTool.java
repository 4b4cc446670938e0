/*
 * Static helpers for local picture files and cached images: downscaling and EXIF-rotating a photo
 * before saving a copy, filtering files by suffix, size and aspect ratio, drawing one bitmap over
 * another, building round avatar display options, and copying an image to a fixed share.jpg.
 * compressFile wraps compressImage and keeps only the written file. Disk-cache lookups go through
 * the ImageLoader singleton, so it must already be initialised.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zalvono.androidclient.tdtuku.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImgTool {
    public static final int CUT_IMG_720_WIDTH = 720;

    public static Bitmap compressImage(Context context, File file, File fileOut) {

        Uri uri = Uri.fromFile(file);
        // 压缩,做到720分辨率
        Bitmap bitmap = ImageUtils.getBitmap4Min(context, uri, CUT_IMG_720_WIDTH);

        // 判断方向矩阵
        int degree = ImageUtils.readPictureDegree(file.getAbsolutePath());
        // degree is the EXIF rotation of the source; any multiple of 360 skips rotation, while 90
        // turns a w x h bitmap into h x w.
        if (bitmap != null && degree % 360 != 0) {
            // 旋转
            Matrix m = new Matrix();
            m.setRotate(degree);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Bitmap canvasBitmap;
            try {
                canvasBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
            } catch (final OutOfMemoryError e) {
                // On OutOfMemoryError the same rotation is retried at half scale, e.g. 1000x800
                // rotated 90 degrees comes out 400x500 instead of 800x1000.
                m.postScale(0.5f, 0.5f);
                canvasBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
            }
            // The unrotated source is recycled once the rotated copy exists, so only the returned
            // bitmap stays live.
            bitmap.recycle();
            bitmap = canvasBitmap;

        }

        if (bitmap == null) {
            System.gc();
            bitmap = null;
        } else {
            // 保存文件
            ImageUtils.saveSDBitmap(context, bitmap, fileOut.getAbsolutePath());
        }

        // Returns the saved bitmap, still live so the caller must recycle it, or null when
        // decoding failed and nothing was saved.
        return bitmap;
    }

    /**
     * Writes the compressed copy to the path from getDuplicateFile, then recycles the bitmap
     * because only the file is wanted; returns that path, or null if decoding failed.
     */
    public static File compressFile(Context context, File preFile) {
        File tempPath = FileUtils.getDuplicateFile(context, Uri.fromFile(preFile));
        Bitmap bitmap = compressImage(context, preFile, tempPath);
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            tempPath = null;
        }
        return tempPath;
    }

    /**
     * Compared against the lowercased file name, so ".JPG" also matches.
     */
    private static final String[] mImageSuffix = new String[] { ".gif", ".png", ".jpg", ".jpeg", ".jpe", ".bmp" };

    public static boolean isImageFile(File file) {
        if (file.isDirectory()) {
            return false;
        }
        String name = file.getName();
        boolean isImage = false;
        for (String str : mImageSuffix) {
            if (name.toLowerCase().endsWith(str)) {
                isImage = true;
                break;
            }
        }

        // The size is decoded even when the suffix check already failed; the shorter side must be
        // at least 480 px, so 640x480 passes and 800x479 fails.
        int[] size = ImageUtils.getBitmapSize(file);
        int width = size[0];
        int height = size[1];
        isImage = Math.min(width, height) >= 480 && isImage;

        // The content check by ImageUtils runs last and must also pass.
        isImage = isImage && ImageUtils.isImageFile(file);
        return isImage;
    }

    public static boolean getImageFileBound(File file) {
        if (file.isDirectory()) {
            return false;
        }
        int[] size = ImageUtils.getBitmapSize(file);
        int width = size[0];
        int height = size[1];
        // Integer division truncates the ratio, so 5999x1000 gives 5 and passes while 6000x1000
        // gives 6 and fails; a width or height of zero throws ArithmeticException.
        if (width / height > 5 || height / width > 5) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks the suffix only, without decoding or reading the file.
     */
    public static boolean isImage(File file) {
        if (file.isDirectory()) {
            return false;
        }
        String name = file.getName();
        boolean isImage = false;
        for (String str : mImageSuffix) {
            if (name.toLowerCase().endsWith(str)) {
                isImage = true;
                break;
            }
        }
        return isImage;
    }

    /**
     * Draws s at the origin, then mask over it shifted right by sx pixels, into a new RGB_565
     * bitmap the size of s; RGB_565 has no alpha, so see-through areas of the result come out
     * opaque.
     */
    public static Bitmap maskImg(Bitmap s, Bitmap mask, int sx) {
        final int w = s.getWidth();
        final int h = s.getHeight();

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(s, 0, 0, null);
        canvas.drawBitmap(mask, sx, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return result;
    }

    /**
     * radiu is in dp and is turned into a pixel corner radius; images are pre-scaled to the full
     * diameter (r * 2 square), and a transparent colour is shown while loading, on failure and for
     * an empty URI.
     */
    public static DisplayImageOptions getAvaterDisplayOptions(Context context, int radiu) {
        int r = DensityUtil.dip2px(context, radiu);
        return new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(r)).cacheInMemory(true)
                .cacheOnDisc(true).showImageForEmptyUri(R.color.transparent).showImageOnFail(R.color.transparent)
                .showImageOnLoading(R.color.transparent).preProcessor(DisplayImageOptionsUtils.thumb(r * 2, r * 2)).build();
    }



    public static File getDisCacheImgFile(String uri) {
        DiskCache discCache = ImageLoader.getInstance().getDiskCache();
        File file = DiskCacheUtils.findInCache(uri, discCache);
        return file;
    }


    public static String getShareImagePath(String uri){
        String path = null;
        try {
            DiskCache discCache = ImageLoader.getInstance().getDiskCache();
            File file = DiskCacheUtils.findInCache(uri, discCache);
            // A URI that is not in the cache ends with a null result, either here or through the
            // catch-all below if no file was found.
            if(!file.exists()){
                return path;
            }
            File parent = file.getParentFile();
            // Fixed name beside the cache entry, so each call overwrites the previous share.jpg in
            // that folder.
            File newfile = new File(parent,"share.jpg");
            FileInputStream fis = new FileInputStream( file );
            try {
                FileOutputStream fos = new FileOutputStream(newfile);
                try {
                    int size = -1;
                    byte[]bt = new byte[4096];
                    while ((size = fis.read( bt ))!=-1){
                        fos.write( bt,0,size );
                    }
                } finally {
                    // Output is closed before input, and each stream is closed even if the copy
                    // fails partway.
                    fos.close();
                }
            } finally {
                fis.close();
            }
            // path is set only after the whole copy succeeds, so any failure returns null.
            path = newfile.getAbsolutePath();
        }catch (Throwable e){
            e.printStackTrace();
        }
        return path;
    }




    /**
     * Copies a local file into share.jpg in the app cache directory, which each call overwrites;
     * returns its path, or null if src is missing or copying fails.
     */
    public static String getShareImagePath(String src,Context context){
        String path = null;
        try {
            File file = new File( src );
            if(!file.exists()){
                return path;
            }

            FileInputStream fis = new FileInputStream( src );
            try {
                File newfile = new File(StorageUtils.getCacheDirectory(context).getAbsolutePath(),"share.jpg");
                FileOutputStream fos = new FileOutputStream(newfile);
                try {
                    int size = -1;
                    byte[]bt = new byte[4096];
                    while ((size = fis.read( bt ))!=-1){
                        fos.write( bt,0,size );
                    }
                } finally {
                    fos.close();
                }
                path = newfile.getAbsolutePath();
            } finally {
                fis.close();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return path;
    }
}
