/*
 * Groups stateless helpers: photo metadata extraction into an upload entity, a Gson parse check,
 * package lookups for name, version and channel, text colour spans, pixel conversion, window
 * width, file lookup under the save path and a scale-rotate-scale animation. Most lookups that can
 * fail catch the exception and fall back to "0.0", "0", null, or the entity as filled so far.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Iterator;

public class Utils {

    /**
     * 获取相片拍摄相关信息
     */
    public static UploadFileEntity readPicture(String path, UploadFileEntity fileEntity) {
        // Every tag of every directory is scanned; when the same tag name appears in more than one
        // directory, the last one seen overwrites the earlier value.
        try {
            Metadata metadata = ImageMetadataReader.readMetadata(new File(path));
            Iterator<Directory> it =  metadata.getDirectories().iterator();
            while(it.hasNext()){
               Directory directory = it.next();
               Iterator<Tag> iterator = directory.getTags().iterator();
               while (iterator.hasNext()) {
                   Tag tag = iterator.next();
                   // Matching uses the tag names exactly as the metadata library reports them, so
                   // the spelling and spacing of each string must not change.
                   if(tag.getTagName().equals("Make")) {
                       fileEntity.setMaker(tag.getDescription());
                   } else if(tag.getTagName().equals("Model")) {
                       fileEntity.setModel(tag.getDescription());
                   } else if(tag.getTagName().equals("F-Number")) {
                       fileEntity.setfNumber(tag.getDescription());
                   } else if(tag.getTagName().equals("ISO Speed Ratings")) {
                       fileEntity.setIsoSpeed(tag.getDescription());
                   } else if(tag.getTagName().equals("Exposure Bias Value")) {
                       fileEntity.setExposureBiasValue(tag.getDescription());
                   } else if(tag.getTagName().equals("Focal Length")) {
                       fileEntity.setFocalLength(tag.getDescription());
                   } else if(tag.getTagName().equals("Max Aperture Value")) {
                       fileEntity.setMaxApertureValue(tag.getDescription());
                   } else if(tag.getTagName().equals("Metering Mode")) {
                       fileEntity.setMeteringMode(tag.getDescription());
                   } else if(tag.getTagName().equals("Subject Distance")) {
                       fileEntity.setSubjectDistance(tag.getDescription());
                   } else if(tag.getTagName().equals("Flash")) {
                       fileEntity.setFlash(tag.getDescription());
                   } else if(tag.getTagName().equals("Flash Energy")) {
                       fileEntity.setFlashEnergy(tag.getDescription());
                   } else if(tag.getTagName().equals("Focal Length 35")) {
                       fileEntity.setMm35(tag.getDescription());
                   } 
               }
            }
        } catch (ImageProcessingException e) {
            // A read failure only prints the trace; the entity is returned with whatever fields
            // were set before it.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileEntity;
    }
    
    /**
     * 
     * @param jsonData
     * @return json 数据能否解析为BaseEntity
     */
    public static boolean invalidate(Context context, String jsonData) {
        Gson gson = new Gson();
        Type type = new TypeToken<BaseEntity>(){}.getType();
        try {
            // The parsed value is discarded; only whether Gson throws decides the result, and a
            // throw also shows the network-error toast.
            BaseEntity entity = gson.fromJson(jsonData, type);
        } catch (Exception e) {
            ToastUtils.show(context,context.getResources().getString(R.string.net_error));
            return false;
        }
        return true;
    }



    public static String getAppPkg(Context context) throws NameNotFoundException {

        // Looks up the package by its own name, so the result equals context.getPackageName(); a
        // lookup failure propagates to the caller.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        String pkg = info.packageName;
        return pkg;
    }

    @SuppressWarnings("deprecation")
    public static int getWindowWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns the default display width in pixels.
        int width = wm.getDefaultDisplay().getWidth();
        return width;

    }

    /**
     * 设置某一部分文字的颜色
     * 
     * @param context
     * @param strs
     * @param start
     * @param end
     * @return
     */
    public static SpannableStringBuilder getColorRText(Context context, String strs, int start,
            int end) {
        SpannableStringBuilder style = new SpannableStringBuilder(strs);
        // Colours characters from start inclusive to end exclusive with the title_bg colour; for
        // "abcdef" with 1 and 3, "bc" is coloured. EXCLUSIVE_INCLUSIVE also extends the colour to
        // text later inserted at end.
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.title_bg)), start,
                end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    /**
     * 设置某一部分文字的颜色为白色
     * 
     * @param strs
     * @param start
     * @param end
     * @return
     */
    public static SpannableStringBuilder getColorTextWhite(String strs, int start, int end) {
        SpannableStringBuilder style = new SpannableStringBuilder(strs);
        // 0xffffffff is opaque white in ARGB; the range rules match getColorRText.
        style.setSpan(new ForegroundColorSpan(0xffffffff), start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }
    
    public static  void getUserData(Context context) {
    }

    public static File getFile(Context context, String fileName) {
        String filePath = StorageUtil.getSavePath(context) + File.separator;
        File file = new File(filePath + fileName);
        // A missing file yields null rather than a File object, so callers must check for null.
        if (!file.exists())
            file = null;
        return file;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to "0.0" when the package lookup fails.
        return packInfo == null ? "0.0" : packInfo.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionCode is returned as text, with "0" when the lookup fails.
        return packInfo == null ? "0" : String.valueOf(packInfo.versionCode);
    }

    public static String getChannel(Context context) {
        String value = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the ZALVONO_CHANNEL meta-data value from the application entry; a failed
            // lookup returns null.
            value = appInfo.metaData.getString("ZALVONO_CHANNEL");
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 保留两位小数点
     * 
     * @param s
     * @return
     */
    public static String getNumber(double s) {
        // Rounds to two decimals using the default locale, so 3.14159 becomes "3.14"; some locales
        // use a comma as the separator.
        return String.format("%.2f", s);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: with density 2.0, 45 px gives 22.5 + 0.5
        // = 23 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    
    /**
     * 创建点赞动画
     * @param view
     */
    public static void createPraiseAnimation(View view) {

     // create object animator
        if(view != null) {
            ObjectAnimator scaleAnimator1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.6f);
            scaleAnimator1.setDuration(300);
            ObjectAnimator scaleAnimator2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.6f);
            scaleAnimator2.setDuration(300);
            // The rotation swings from -30 to 30 to 0 degrees in 100 ms; repeat count 2 with
            // REVERSE plays it three times, forward, backward, forward, about 300 ms in all.
            ObjectAnimator rotateAnimator3 = ObjectAnimator.ofFloat(view, "rotation", -30f, 30f, 0f);
            rotateAnimator3.setRepeatMode(ValueAnimator.REVERSE);
            rotateAnimator3.setRepeatCount(2);
            rotateAnimator3.setDuration(100);
            ObjectAnimator scaleAnimator4 = ObjectAnimator.ofFloat(view, "scaleX", 1.6f, 1.0f);
            scaleAnimator4.setDuration(300);
            ObjectAnimator scaleAnimator5 = ObjectAnimator.ofFloat(view, "scaleY", 1.6f, 1.0f);
            scaleAnimator5.setDuration(300);
            
            // play in sequence: scale up, rotate, scale down
            AnimatorSet set = new AnimatorSet();
            // Ordering: scaleY runs with scaleX, the rotation starts after scaleX ends, and the
            // shrink pair starts after the rotation ends, giving roughly 900 ms in total.
            set.play(scaleAnimator1).with(scaleAnimator2);
            set.play(rotateAnimator3).after(scaleAnimator1);
            set.play(scaleAnimator4).with(scaleAnimator5).after(rotateAnimator3);
            set.start();
        }
    }
}
