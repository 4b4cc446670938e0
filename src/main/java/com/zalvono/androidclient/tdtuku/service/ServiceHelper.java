/*
 * Keeps one process-wide binding to the image-handling service in this package. bind sets
 * isBindled at once, while handleService is filled only later when the connection callback runs,
 * and isBinded needs both. unbind checks isBindled alone, so it still releases a binding whose
 * service has disconnected.
 */
package com.zalvono.androidclient.tdtuku.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceHelper {
    
    /**
     * Null until onServiceConnected runs and again after a disconnect.
     */
    public static IHandleImageService handleService;
    
    private static boolean isBindled = false;
    
    private static final String ACTION_IMAGE_HANDLE = "com.zalvono.androidclient.tdtuku.handle_image";

    private static ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing this makes isBinded false; unbind still releases the binding while
            // isBindled is set.
            handleService = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in the AIDL interface so callers use handleService
            // directly.
            handleService = IHandleImageService.Stub.asInterface(service);
        }
    };
    
    public static boolean isBinded() {
        return isBindled && handleService != null;
        
    }
    
    /**
     * Binding is asynchronous, so handleService can still be null right after this returns.
     */
    public static void bind(Context context) {
        if (!isBinded()) {
            context.bindService(new Intent(ACTION_IMAGE_HANDLE).setPackage(context.getPackageName()), mServiceConn, Context.BIND_AUTO_CREATE);
            isBindled = true;
        }
    }
    
    public static void unbind(Context context) {
        if (isBindled) {
            context.unbindService(mServiceConn);
            isBindled = false;
        }
    }
}
