/*
 * Storage helpers for downloads: they build file paths under the app's external or private
 * directories, create and delete files, check network and free space before a download, start
 * install, open and uninstall intents, and reconcile DownloadTaskMgr records with the files on
 * disk. A saveLocation of 1 selects the external files/imgs directory and any other value the
 * internal files directory, and APK paths are that directory plus the name plus ".apk".
 * isCanDownload chains the network, mount and space checks. getAppInDevice and getDownloadedApps
 * pass records through getDeviceFile, which sets status and result from the file's current length.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.ImgEntity;
import com.zalvono.androidclient.tdtuku.task.download.DownloadTaskMgr;
import com.zalvono.androidclient.tdtuku.task.download.FileBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StorageUtil {

    private static final String TAG = "StorageUtil";
    /**
     * MIME type for APK files, given as the intent type when installation is started.
     */
    public static final String INSTALL_URL = "application/vnd.android.package-archive";
    /**
     * 启动页图片
     */
    public static final String LOADING_IMG_FILE_NAME = "loading_img.jpg";


    /**
     * 是否安装 SD 卡
     *
     * @return true or false
     */
    public static boolean getStorageState() {
        // True only when the state is MEDIA_MOUNTED; read-only mounts and every other state count
        // as no storage.
        String dirState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(dirState);
    }

    /**
     * @param curApkSize 下一个要下载的App的大小 （Byte）
     * @return 1：有空间，-1：其余不能下载
     */
    public static int isCanDownload(Context ctx, long curApkSize) {
        // Starts at -1 and becomes 1 only if network, mounted storage and free space all pass.
        // Each failing check shows its own toast and ends the chain, so at most one toast appears.
        int isCanDown = -1;
        // 网络是否可用
        boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(ctx);

        if (!isCanNetWork) {
            ToastUtils.show(ctx, R.string.none_network_info);
        } else {
            // SD卡是否存在
            boolean isStorage = getStorageState();
            if (isStorage) {
                // 是否有充足的内存空间
                boolean isEnoughMemory = hasEnoughMemory(1, curApkSize);
                if (isEnoughMemory) {
                    isCanDown = 1;// 可以下载
                } else {
                    ToastUtils.show(ctx, R.string.none_enough_memory_str);
                }
            } else {
                // 没有SD卡
                ToastUtils.show(ctx, R.string.no_sd_device_info);
            }

        }

        return isCanDown;
    }

    /**
     * 通过文件安装包名
     *
     * @param pkgName       要安装的包名
     * @param saveLocation
     */
    public static void installPkgByPath(Context context, String pkgName,
                                        int saveLocation) {

        // The file is looked up at the path derived from saveLocation, not at a stored save path.
        String path = getFilePath(context, pkgName, saveLocation);
        File file = new File(path);
        if (file != null && file.exists()) {
            MLog.d("安装路径：" + path + " ,文件大小：" + file.length());
            // Files in the app's private directory get mode 644 so other apps, including the
            // installer started below, can read them; external files skip this step.
            if (saveLocation != 1) {
                try {
                    // 修改APK权限 当前可读
                    Runtime.getRuntime().exec("chmod 644 " + file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK is required to start an activity from a context that may not be an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), INSTALL_URL);
            context.startActivity(intent);
        } else {
            MLog.e(TAG, "没有找到要安装的文件:" + path);
        }
    }

    /**
     * Directory chosen by saveLocation, both choices ending in a separator, then name plus ".apk";
     * e.g. name "abc" with location 2 gives <filesDir>/abc.apk.
     */
    public static String getFilePath(Context ctx, String pkgName,
                                     int saveLocation) {
        String savePath = "";
        if (saveLocation == 1) {
            savePath = getExternalStoragePath(ctx);
        } else {
            savePath = getInternalStoragePath(ctx);
        }
        return savePath + pkgName + ".apk";
    }

    /**
     * 打开安装包(通过intent可以执运行)
     */
    public static void openApk(final Context ctx, final String pkgName) {
        Intent intent = new Intent();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which leads to the else branch.
        intent = ctx.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } else {
            MLog.e("mylog", "errr: 在打开应用程序时，没有找到对应应用程序!");
        }
    }

    /**
     * 卸载应用
     *
     * @param ctx     上下文
     * @param appName 应用程序名称
     */
    public static void uninstallApk(final Context ctx, final String appName) {
        // appName is used directly as the package name in the package: URI that ACTION_DELETE
        // expects.
        Uri packageURI = Uri.parse("package:" + appName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * 删除指定安装包
     *
     * @param pkgName       要删除的包名
     * @param context
     * @param saveLocation
     */
    public static boolean removePkgFile(final String pkgName,
                                        final Context context, final int saveLocation) {

        // Same path rule as getFilePath. Returns false both when no file exists and when deletion
        // fails.
        String path = "";
        if (saveLocation == 1) {
            path = getExternalStoragePath(context);
        } else {
            path = getInternalStoragePath(context);
        }
        path += pkgName + ".apk";
        File file = new File(path);
        if (file != null && file.exists()) {
            MLog.d(TAG, "删除磁盘中的存储文件:" + pkgName + " ,saveLocation:"
                    + saveLocation);
            return file.delete();
        }

        return false;
    }

    public static boolean removeFile(String filePath) {
        if (StringUtils.isEmpty(filePath)) return false;
        // The dot test looks only at the file name, so a dot in a directory name does not stop
        // ".jpg" from being added.
        if (!new File(filePath).getName().contains("."))
            filePath += ".jpg";
        File file = new File(filePath);
        if (file != null && file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static boolean forceDelete(File f) {
        // Tries delete up to ten times, requesting garbage collection before each attempt. Stops
        // at the first success and returns false if all ten fail.
        boolean result = false;
        int tryCount = 0;
        while (!result && tryCount++ < 10) {
            System.gc(); // 回收资源
            result = f.delete(); // 删除文件
        }
        return result;
    }

    public static boolean copyFile(String filePath) {
        // Only reports whether the path exists; nothing is copied.
        File file = new File(filePath);
        if (file != null && file.exists()) {
            return true;
        }
        return false;
    }

    public static File rename(String filePath) {
        // Returns the file at the original path with "1" appended, and only if both the original
        // and that sibling already exist. Nothing is created or renamed here, and every other case
        // gives null.
        if (StringUtils.isEmpty(filePath)) return null;
        File f1 = new File(filePath);
        if (f1 != null && f1.exists()) {
            copyFile(filePath);
            f1 = new File(f1.getPath() + "1");
            if (f1 != null && f1.exists()) {
                return f1;
            }
        }
        return null;
    }

    private static boolean del(File f) {
        if (f != null && f.exists()) {
            return f.delete();
        }
        return false;
    }

    /**
     * 创建指定的安装包的名称
     *
     * @param pkgName       要安装的包名
     * @param saveLocation
     */
    public static File createPkgFile(String pkgName, int saveLocation, Context context) {
        // Creates missing parent directories and an empty APK file at the saveLocation path; an
        // existing file is returned as is. Any exception yields null.
        String path = "";
        if (saveLocation == 1) {
            path = getExternalStoragePath(context);
        } else {
            path = getInternalStoragePath(context);
        }
        path += pkgName;
        path += ".apk";
        File file = null;
        try {
            file = new File(path);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            file = null;
        }
        return file;
    }

    /**
     * 创建保存的文件
     *
     * @param path         文件全路径，包括文件名
     * @param isDelPreFile 是否删除之前相同名称的文件
     */
    public static File createFile(String path, Context ctx, boolean isDelPreFile) {
        MLog.d("创建文件存储位置：path=" + path);

        // With isDelPreFile an existing file is deleted and recreated empty; without it the
        // existing file and its contents are returned untouched. Any exception is logged and
        // yields null.
        File file = null;
        try {
            file = new File(path);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            } else {
                if (isDelPreFile) {
                    file.delete();
                    file.createNewFile();
                }
            }
        } catch (Exception e) {
            MLog.i("StorageUtils", "create file error: " + e.toString());
            file = null;
        }

        return file;
    }

    /**
     * 对图片进行重命名,返回新名字的路径
     *
     * @param file 要进行重命名的File对象
     * @return 重命名 后的路径
     */
    public static String renameImgFile(File file) {
        // Returns null for non-image content. For images, a name that already contains a dot is
        // returned unchanged. Otherwise the type's suffix from ImageUtils is appended, the file is
        // renamed, and the suffixed path is returned whatever renameTo reports.
        String path = null;
        // 进行重命名
        int imgType = ImageUtils.getImageType(file);
        if (ImageUtils.isImageType(imgType)) {
            path = file.getPath();
            boolean flag = isAddSuffix(file);
            if (!flag) {
                path += ImageUtils.getPrefix4Type(imgType);
                file.renameTo(new File(path));
                MLog.d("重命名后的路径:" + path);
            }
        } else {
            MLog.e("mylog", "对文件进行重命名时，没有检测到该文件的格式后缀 imgType=" + imgType);
        }
        return path;
    }

    /**
     * 判断文件名是否已带后缀
     */

    private static boolean isAddSuffix(File file) {
        boolean flag = false;
        String name = file.getName();
        // Any dot counts, so "photo.v2" is treated as already having a suffix.
        if (name.contains("."))
            flag = true;
        return flag;

    }

    /**
     * 通过包名判断外部存储中的安装包文件是否存在
     *
     * @param pkgName 包名
     */
    public static boolean isAppExit(final String pkgName,
                                    final Context context) {
        // Only the external location is checked, whatever saveLocation the download used.
        String path = getExternalStoragePath(context);
        path += pkgName + ".apk";
        File apk = new File(path);
        MLog.d("未下载完毕文件的大小: pkgName=" + pkgName + " ,size=" + apk.length());
        if (apk != null && apk.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 获取设备中的Apk文件
     *
     * @param ownerID
     */
    public static FileBean getAppInDevice(Context context, String ownerID,String fileID) {
        // loc is 1 with mounted external storage and 2 otherwise, but getAppInDb does not read it.
        int loc;
        boolean hasExternalSD = getStorageState();
        if (hasExternalSD) {
            loc = 1;
        } else {
            loc = 2;
        }
        // Null when no record matches; otherwise the record is updated from the file at its stored
        // save path.
        FileBean appBean = getAppInDb(context, ownerID, fileID, loc);
        if (appBean != null) {
            File file = new File(appBean.getSavePath());
            if (file != null) {
                appBean = getDeviceFile(context, file, appBean);
            }
        }
        return appBean;
    }

    /**
     * 获取已下载的当前文件
     *
     * @param context
     * @param file
     * @param appBean
     * @return
     */
    private static FileBean getDeviceFile(Context context, File file,
                                          FileBean appBean) {
        // File.length() is 0 for a missing file, so a missing file reads as zero bytes and falls
        // into the pause branch unless isDlSuccess holds.
        appBean.setDownloadedBytes(file.length());
        MLog.d("file==" + file.getPath() + ", 已下载文件大小:" + appBean.getDownloadedBytes()
                + " , 文件总大小：" + appBean.getApkBytes() + " ,文件大小="
                + file.length());
        if (appBean.isDlSuccess()) {
            // 下载已经完成
            appBean.setStatus(FileBean.Status.FINISHED);
            appBean.setResult(FileBean.Result.SUCCESS);
            MLog.d(appBean.getFileID() + "文件下载完成");

        } else if (appBean.getDownloadedBytes() > appBean.getApkBytes()) {
            // 如果文件大小> 文件的总大小,此文件已经下载坏掉了,需要删除重新下载
            MLog.d("删除磁盘中的损坏文件 downloadBytes="
                    + appBean.getDownloadedBytes() + " ,apkBytes="
                    + appBean.getApkBytes());
            // An oversized file is treated as corrupt: e.g. apkBytes 1000 and 1200 bytes on disk
            // deletes it and sets result DOWNLOAD so it is fetched again, with status left
            // unchanged. The deleted path is rebuilt from fileID and saveLocation, not from
            // getSavePath.
            removePkgFile(appBean.getFileID(), context,
                    appBean.getSaveLocation());
            appBean.setResult(FileBean.Result.DOWNLOAD);
        } else {
            // 文件未下载完，处于暂停状态
            appBean.setStatus(FileBean.Status.FINISHED);
            // A partial file keeps status FINISHED, and only the PAUSE result tells it apart from
            // a finished download.
            appBean.setResult(FileBean.Result.PAUSE);
            MLog.d(appBean.getFileID() + "文件处于暂停状态");
        }
        return appBean;
    }

    /**
     * 获取数据库中要下载的Apk文件
     *
     * @param ownerID
     */
    public static FileBean getAppInDb(Context context, String ownerID, String fileID,
                                      int saveLocation) {
        // Records are fetched by owner and file ID and then filtered again. The first entry whose
        // fileID and ownerID both match is returned, and saveLocation plays no part.
        List<FileBean> dbApps = DownloadTaskMgr.getInstance().getDBDlRecord(context, ownerID, fileID);
        int size = dbApps.size();
        FileBean dbBean = null;
        for (int i = 0; i < size; i++) {
            dbBean = dbApps.get(i);
            if (fileID.equals(dbBean.getFileID())
                    && ownerID.equals(dbBean.getOwnerID())) {
                return dbBean;
            }
        }
        return null;
    }

    /**
     * 是否已经成功安装了
     *
     * @param context 上下文
     * @param pkg     应用程序包名
     */
    public static boolean isAppInstall(String pkg, Context context) {
        boolean result = false;
        try {
            // A missing package throws NameNotFoundException, which is swallowed so the result
            // stays false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    pkg, 0);
            if (packageInfo != null)
                result = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * 获取启动图片的存储位置
     *
     * @param ctx
     * @return
     */
    public static String getLoadingImgSavePath(Context ctx) {
        // Resolves to <filesDir>/loadingimg/loading_img.jpg; the directory is not created here.
        String path = getInternalStoragePath(ctx) + "loadingimg"
                + File.separator + LOADING_IMG_FILE_NAME;
        return path;
    }

    /**
     * 获取音频文件的存储路径
     *
     * @param ctx
     * @param cityCode
     * @return
     */
    public static String getMp3SavePath(Context ctx, String cityCode) {
        // getSavePath has no trailing separator, so one is added before cityCode; e.g. code "010"
        // gives .../files/arm/010.amr.
        String parh = StorageUtil.getSavePath(ctx) + File.separator + cityCode + ".amr";
        return parh;
    }

    public static String getSavePath(Context ctx) {
        // Built as a string from the external storage root; nothing here creates the directory.
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + "Android" + File.separator
                + "data" + File.separator + ctx.getPackageName()
                + File.separator + "files" + File.separator + "arm";
        return path;
    }

    public static String getCacheSavePath(Context ctx) {
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + "Android" + File.separator
                + "data" + File.separator + ctx.getPackageName()
                + File.separator + "cache";
        return path;
    }


    public static String getExternalStoragePath(Context context) {
        String path = "";
        // Ends with a separator so callers can append a file name directly, as getFilePath does.
        path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Android" + File.separator + "data"
                + File.separator + context.getPackageName() + File.separator
                + "files" + File.separator + "imgs" + File.separator;
        return path;
    }

    public static String getMediaPicturePath(Context context) {
        String path = "";
        path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Android" + File.separator + "data"
                + File.separator + context.getPackageName() + File.separator
                + "mediapicture" + File.separator;
        return path;
    }

    /**
     * 获取大图存放文件夹路径
     *
     * @param ctx
     * @return
     */
    public static String getLargeImagePath(Context ctx) {
        String path = "";
        // Empty string when external storage is not mounted. Otherwise DCIM/LargeImage is created
        // with a single-level mkdir and returned with a trailing separator.
        if (getStorageState()) {
            File dir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    "LargeImage");
            if (!dir.exists())
                dir.mkdir();
            path = dir.getAbsolutePath() + File.separator;
        }
        return path;
    }

    /**
     * 获取内部存储数据的位置 ，data/data中
     *
     * @param context
     * @return
     */
    public static String getInternalStoragePath(Context context) {
        String path = "";
        // The app-private files directory, with a trailing separator like getExternalStoragePath.
        path = context.getFilesDir().getAbsolutePath() + File.separator;
        return path;
    }

    /**
     * 获取内存剩余空间 单位：兆
     *
     * @param flag 1（外部存储） / 其他（内部存储）
     * @return float 单位：兆
     */
    public static float getMemorySize(int flag) {
        long blockSize = 0;
        long availableBlocks = 0;

        // 获取存储空间剩余存储空间大小等信息
        File path;
        if (flag == 1) {// 外部存储
            path = Environment.getExternalStorageDirectory();
        } else {
            // Any flag other than 1 measures Environment.getRootDirectory().
            path = Environment.getRootDirectory();
        }
        StatFs stat = new StatFs(path.getPath());
        blockSize = stat.getBlockSize();
        availableBlocks = stat.getAvailableBlocks();
        // Blocks times block size is computed as a long before converting to float megabytes; e.g.
        // 262144 free blocks of 4096 bytes give 1073741824 bytes, which is 1024.0.
        float memory = availableBlocks * blockSize * 1.0f / (1024 * 1024);

        return memory;
    }

    /**
     * 判断可用空间大小是否够用
     *
     * @param sizeMb 传入需要存储文件大小 单位：兆
     * @return true（空间可用） ，false（空间不可用）
     */
    public static boolean isAvaiableSpace(int flag, float sizeMb) {
        boolean zen = false;
        // 可用的剩余空间 单位:兆
        float availableSpare = getMemorySize(flag);
        // The test is strictly greater, so free space exactly equal to the request counts as not
        // enough.
        if (availableSpare > sizeMb)
            zen = true;
        return zen;
    }

    /**
     * 下一个要下载的文件，是否有充足的内存空间
     *
     * @param flag
     * @param apkSize 文件的大小
     * @return
     */
    private static boolean hasEnoughMemory(int flag, long apkSize) {
        // 所有下载任务的总大小
        float allSize = DownloadTaskMgr.getInstance().getAllDlAppMemory();
        // 下一个文件的大小
        float curApkSize = (float) (apkSize * 1.0 / (1024 * 1024));

        // Example: queued downloads totalling 50 MB plus a 10485760-byte file (10.0 MB) need more
        // than 60 MB free on the chosen storage.
        allSize += curApkSize;
        return isAvaiableSpace(flag, allSize);
    }

    /**
     * 获得当前状态，目前总是返回下载
     *
     * @param context
     * @param pkgName 包名
     * @return ImgEntity.Action
     */
    public static ImgEntity.Action getAppState(Context context,
                                               String pkgName) {
        // Both arguments are ignored.
        return ImgEntity.Action.DOWNLOAD;
    }

    /**
     * 获取已下载的Apks列表
     *
     * @return ArrayList
     */
    public static ArrayList<FileBean> getDownloadedApps(String ownerID, Context ctx) {
        ArrayList<FileBean> downloadList = new ArrayList<FileBean>();
        // Null or empty records give an empty list, never null.
        ArrayList<FileBean> dbAppList = DownloadTaskMgr.getInstance().getDBRecord(ownerID, ctx);
        if (dbAppList != null && dbAppList.size() > 0) {
            int size = dbAppList.size();
            for (int i = 0; i < size; i++) {
                FileBean fileBean = dbAppList.get(i);
                if (fileBean != null) {
                    // Records still downloading are skipped. The rest go through getDeviceFile,
                    // which may delete oversized files as a side effect.
                    boolean isInDownLoading = DownloadTaskMgr.getInstance()
                            .isInDownload(fileBean.getFileID());
                    if (!isInDownLoading) {
                        // 不处于下载中的状态
                        String path = fileBean.getSavePath();
                        MLog.d("path============" + path);
                        FileBean app = getDeviceFile(ctx,
                                new File(path), fileBean);
                        MLog.d("app===================" + app.toString()
                                + " , isSuccess=" + app.isDlSuccess());
                        downloadList.add(app);
                    }
                }
            }
        }
        return downloadList;
    }

    public static ArrayList<FileBean> sorList(
            ArrayList<FileBean> downloadList) {
        // 按创建时间降序排列
        Comparator<FileBean> comparator = new Comparator<FileBean>() {
            // Newest creation date first; if either item is null the two compare as equal.
            public int compare(FileBean a, FileBean b) {
                if (b != null && a != null) {
                    return b.getFileCreateData().compareTo(a.getFileCreateData());
                }
                return 0;
            }
        };
        // Sorts the given list in place and returns the same instance.
        Collections.sort(downloadList, comparator);
        return downloadList;
    }

    /**
     * 从数据库中获取AppBean
     *
     * @param dbAppList 数据库中的app列表
     * @param pkgName   包名
     * @return 如果数据库中含有指定的包名，则返回对应AppList，否则null
     */
    private static FileBean getAppInDB(ArrayList<FileBean> dbAppList, String pkgName) {
        // Linear search for the first non-null record whose fileID equals pkgName, or null.
        int size = dbAppList.size();
        FileBean temp;
        for (int i = 0; i < size; i++) {
            temp = dbAppList.get(i);
            if (temp != null && pkgName.equals(temp.getFileID())) {
                return temp;
            }
        }
        return null;
    }

    /**
     * 判断文件是否存在
     *
     * @param path
     * @return
     */
    private static boolean isExistFile(File path) {
        if (path == null)
            return false;
        return path.exists();
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath
     * @return
     */
    public static boolean isFileExist(String filePath) {
        File file = new File(filePath);
        // True only if the path exists on disk.
        boolean zen = isExistFile(file);
        return zen;
    }

    /**
     * 创建相册文件夹
     *
     * @return null 不创建文件夹
     */
    public static File getDcimDir() {
        File file = null;
        if (getStorageState()) {
            // DCIM/SINOIMAGE, created with any missing parents. Null when storage is unmounted or
            // the directory cannot be created.
            file = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    "SINOIMAGE");
            if (file.exists() || file.mkdirs()) {
                return file;
            }
        }
        return null;
    }
}
