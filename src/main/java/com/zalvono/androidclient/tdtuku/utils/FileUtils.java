/*
 * Static file and storage helpers. They map file extensions to MIME types, open or resolve URIs,
 * and build timestamped image files in the cache, DCIM or picture folders, copying bytes into the
 * last of these. They also list storage roots without duplicates, save string arrays to the "data"
 * SharedPreferences as one '#'-joined string, and find upload entries whose source file has gone.
 * The methods share no state, apart from that preferences file used by the get/set pair.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileUtils {

    /**
     * 获取文件的MIME type 类型
     *
     * @param f 文件对象
     * @return 文件MIME type 类型，未知扩展名时为null
     */
    public static String getMIMEType(File f) {
        String type = null;
        String fName = f.getName();
        /* 获取扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1,
                fName.length()).toLowerCase();
        /* 依扩展名的类型决定MimeType */
        if (end.equals("pdf")) {
            type = "application/pdf";
        } else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||
                end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio/*";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video/*";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
                end.equals("jpeg") || end.equals("bmp")) {
            type = "image/*";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        }
        return type;
    }

    public static InputStream getInputStream(Context context, Uri mUri) {
        InputStream in = null;
        try {
            // file URIs are opened straight from their path, and all others through the
            // ContentResolver. A FileNotFoundException is swallowed, so callers must check for a
            // null stream.
            if (mUri.getScheme().equals("file")) {
                in = new FileInputStream(mUri.getPath());
            } else {
                in = context.getContentResolver().openInputStream(mUri);
            }
        } catch (FileNotFoundException e) {

        }
        return in;
    }

    /**
     * 获取Uri对应的文件路径
     */
    public static String getUriString(Context context, Uri uri) {
        String filePath = null;
        if (uri != null) {
            if (uri.getScheme().equals("file")) {
                filePath = uri.getPath();
            } else {
                // For non-file URIs the path is read from column index 1 of the first row returned
                // by the query.
                Cursor cursor = context.getContentResolver().query(uri, null, null, null,
                        null);
                try {
                    cursor.moveToFirst();
                    filePath = cursor.getString(1);
                } finally {
                    // The cursor is closed in finally, even if reading the row throws.
                    cursor.close();
                }
            }
        }
        return filePath;
    }

    public static Uri getDuplicateUri(Context context, Uri uri) {
        File file = getDuplicateFile(context, uri);
        return Uri.fromFile(file);
    }

    public static File getDuplicateFile(Context context, Uri uri) {
        MyApplication application = ((MyApplication) context.getApplicationContext());
        File rootFile = application.getCacheFile();
        // The name is the MD5 of the URI path followed by the current milliseconds and ".jpg".
        // Repeated calls for the same URI therefore give different files.
        File targetFile = new File(rootFile, MD5.md5String(uri.getPath())
                + System.currentTimeMillis() + ".jpg");
        if (!targetFile.exists()) {
            try {
                // A failed createNewFile is only printed, so the returned File may not exist on
                // disk.
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return targetFile;
    }

    public static File getOutputMediaFile() {
        File mediaStorageDir = StorageUtil.getDcimDir();
        // If no DCIM folder comes from StorageUtil, the public DCIM directory is used instead.
        if (mediaStorageDir == null) {
            mediaStorageDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }
        // The timestamp has one-second resolution. Two calls within the same second return the
        // same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }

    public static File getOutputMediaPicture(Context context, File file) {
        String path = StorageUtil.getMediaPicturePath(context);
        File targetFileRoot = new File(path);
        if (targetFileRoot == null || !targetFileRoot.isDirectory()) {
            // A missing target folder is created. The result of mkdirs is not checked.
            targetFileRoot.mkdirs();
        }
        File mediaFile = null;
        // A null or missing source returns null and copies nothing.
        if (file != null && file.exists()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            mediaFile = new File(targetFileRoot.getAbsolutePath()
                    + File.separator + "IMG_" + timeStamp + ".jpg");
            copyFile(file, mediaFile);
        }
        return mediaFile;
    }

    private static void copyFile(File src, File dest) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(src.getAbsoluteFile());
            fos = new FileOutputStream(dest.getAbsolutePath());
            // Copies one byte per read call until read returns -1. An IOException is printed and
            // may leave a partial destination file.
            int num = fis.read();
            while (num != -1) {
                fos.write(num);
                num = fis.read();
            }
        } catch (IOException e) {
            System.out.println(e.toString());
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }
    }

    /**
     * Close errors are printed instead of thrown, so the second stream in copyFile is still closed
     * when the first fails.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
        }
    }

    /**
     * 获取存储路径列表，依次为外部存储目录、内部存储、外部存储卡（去重）
     *
     * @return 路径列表
     * @see Dev_MountInfo
     */
    public static ArrayList<String> getStroge() {
        boolean addLock;
        ArrayList<String> disk_paths = new ArrayList<String>();
        // The external storage directory is always first. The internal and external device paths
        // are appended only when their trimmed text differs from every entry so far. For example,
        // if the internal path equals the external storage directory, it is not added twice.
        disk_paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        Dev_MountInfo dsm = Dev_MountInfo.getInstance();
        Dev_MountInfo.DevInfo temp = dsm.getInternalInfo();
        if (null != dsm.getInternalInfo()) {
            addLock = true;
            String path = temp.getPath();
            int len = disk_paths.size();
            for (int i = 0; i < len; i++) {
                if (path.trim().equals(disk_paths.get(i).toString().trim())) {
                    addLock = false;
                    break;
                }
            }
            if (addLock)
                disk_paths.add(path);
        }

        temp = dsm.getExternalInfo();
        if (null != temp) {
            String path = temp.getPath();
            addLock = true;
            int len = disk_paths.size();
            for (int i = 0; i < len; i++) {
                if (path.trim().equals(disk_paths.get(i).toString().trim())) {
                    addLock = false;
                    break;
                }
            }
            if (addLock)
                disk_paths.add(path);
        }

        return disk_paths;
    }

    // 用#分割
    public static String[] getSharedPreference(String key, Context act) {
        final String regularEx = "#";
        String str = "";
        SharedPreferences sp = act.getSharedPreferences("data", Context.MODE_PRIVATE);
        str = sp.getString(key, "");
        // Stored values end with a trailing '#', and split drops trailing empty strings, so
        // {"a","b"} is saved as "a#b#" and reads back as {"a","b"}. A missing key yields a
        // one-element array holding "". A value that itself contains '#' comes back as several
        // elements.
        String[] values = str.split(regularEx);
        return values;
    }

    public static void setSharedPreference(String key, String[] value, Context act) {
        final String regularEx = "#";
        String str = "";
        SharedPreferences sp = act.getSharedPreferences("data", Context.MODE_PRIVATE);
        // A null or empty array writes nothing, so any earlier stored value stays.
        if (value != null && value.length > 0) {
            for (String svalue : value) {
                str += svalue;
                str += regularEx;
            }
            SharedPreferences.Editor et = sp.edit();
            et.putString(key, str);
            // commit writes synchronously on the calling thread.
            et.commit();
        }
    }

    /**
     * 判断文件是否已被删除
     * <p>
     * TODO 目前仅判断是否存在
     * </p>
     */
    public static int checkFileIsDelete(ArrayList<UploadFileEntity> uploadFileEntities) {
        // Returns the index of the first entry whose source file does not exist. Null entries and
        // empty paths are skipped, and -1 means every checked file exists.
        for (int i = 0; i < uploadFileEntities.size(); i++) {
            UploadFileEntity uploadFileEntity = uploadFileEntities.get(i);
            if (uploadFileEntity != null && !TextUtils.isEmpty(uploadFileEntity
                    .getSourceImageFile().getAbsolutePath())) {
                File file = new File(uploadFileEntity.getSourceImageFile().getAbsolutePath());
                if (file == null || !file.exists()) {
                    return i;
                }
            }
        }
        return -1;
    }
}
