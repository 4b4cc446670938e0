/*
 * Shows short centred toasts from a resource or a string, optionally with an icon. The text-only
 * show methods first compare the message with the no-network string; on a match, myToast shows it
 * instead with a warning icon in one shared toast. That shared toast is cancelled by a delayed
 * runnable on a static Handler, which is bound to the thread that loads the class.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvono.androidclient.tdtuku.R;

/**
 * Description: Toast工具类
 */
public class ToastUtils {
    /**
     * Single instance reused by myToast; cancelToastRunnable is posted only after this has been
     * set.
     */
    private static Toast mToast;

    private static Handler mHandler = new Handler();

    public static void show(Context ctx, String msg) {
        if (ctx == null) return;
        // A match means myToast has already shown the message, so the plain toast is skipped.
        if (toastNetworkError(ctx, msg)) return;
        getToast(ctx, msg).show();
    }

    public static void show(Context ctx, int resId) {
        if (ctx == null) return;
        if (toastNetworkError(ctx, resId)) return;
        getToast(ctx, resId).show();
    }

    public static void show(Context ctx, int resId, int resIcon) {
        if (ctx == null) return;
        // The icon variants do not go through the no-network check.
        getToast(ctx, resId, resIcon).show();
    }

    public static void show(Context ctx, String msg, int resIcon) {
        if (ctx == null) return;
        getToast(ctx, msg, resIcon).show();
    }

    @SuppressLint("ShowToast")
    private static Toast getToast(Context ctx, int resId) {
        Toast toast = Toast.makeText(ctx, resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public static void showBottom(Context ctx, int resId) {
        if (ctx == null) return;
        getBottomToast(ctx, resId).show();
    }

    private static Toast getBottomToast(Context ctx, int resId) {
        // Keeps the platform's default gravity near the bottom, unlike the centred toasts.
        Toast toast = Toast.makeText(ctx, resId, Toast.LENGTH_SHORT);
        return toast;
    }

    @SuppressLint("ShowToast")
    private static Toast getToast(Context ctx, String text) {
        Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    private static Toast getToast(Context ctx, int resId, int resIcon) {
        Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        TextView tv = new TextView(ctx);
        // 设置内容View
        tv.setText(resId);
        // The icon is drawn to the left of the text at its intrinsic size.
        tv.setCompoundDrawablesWithIntrinsicBounds(resIcon, 0, 0, 0);
        toast.setView(tv);
        return toast;
    }

    private static Toast getToast(Context ctx, String resId, int resIcon) {
        Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        TextView tv = new TextView(ctx);
        // 设置内容View
        tv.setText(resId);
        tv.setCompoundDrawablesWithIntrinsicBounds(resIcon, 0, 0, 0);
        toast.setView(tv);
        return toast;
    }

    private static Runnable cancelToastRunnable = new Runnable() {
        public void run() {
            mToast.cancel();
        }
    };

    public static void myToast(Context ctx, String resId, int resIcon) {
        // Removing the pending cancel before posting a new one restarts the one-second window, so
        // repeated calls keep the toast visible for 1000 ms after the last call.
        mHandler.removeCallbacks(cancelToastRunnable);
        if (mToast == null) {
            mToast = new Toast(ctx);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView tv = (TextView) inflater.inflate(R.layout.collect_toast_view, null);
        // 设置内容View
        tv.setText(resId);
        Drawable drawable = ctx.getResources().getDrawable(resIcon);
        // Here the icon sits above the text, and the view is fixed at 160 dp wide.
        tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        tv.setWidth(DensityUtil.dip2px(ctx, 160));
        mToast.setView(tv);
        mHandler.postDelayed(cancelToastRunnable, 1000);
        mToast.show();
    }

    private static boolean toastNetworkError(Context context, int resId) {
        // Resolves the resource to text so both overloads compare by string value.
        String msg = context.getResources().getString(resId);
        return toastNetworkError(context, msg);
    }

    private static boolean toastNetworkError(Context context, String msg) {
        String error = context.getString(R.string.none_network_info);
        // Only an exact match with the none_network_info string is intercepted.
        if (error.equals(msg)) {
            myToast(context, error, R.drawable.loadingfailed_c_jingtanhao);
            return true;
        }
        return false;
    }

}
