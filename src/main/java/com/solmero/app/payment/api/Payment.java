/*
 * Entry point for starting a payment flow: the constructor locates the plugin jar and its output
 * directory from a stored time value, and each public call sets a global pay mode, validates the
 * builder, stores it in a static field and hands off to PaymentDexUpdata, which checks or fetches
 * the jar on a background thread. The pay mode must be set before checkParams runs, because the
 * order-number and price checks depend on it. callDestroy clears the static builder and request
 * objects shared by every Payment instance.
 */
package com.solmero.app.payment.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solmero.app.payment.builder.PaymentBuilder;
import com.solmero.app.payment.builder.PaymentBuilderRequest;
import com.solmero.app.payment.config.ServerConfig;
import com.solmero.app.payment.conn.PaymentDexUpdata;
import com.solmero.app.payment.maker.PaymentActivity;
import com.solmero.app.payment.util.PaymentPrefs;
import com.solmero.app.payment.util.PaymentUtilsEx;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

public class Payment implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so the builder saved by the latest call on any instance is the one seen everywhere,
	 * and callDestroy clears it for all.
	 */
	public static PaymentBuilder paymentBuilder = null;
	public static PaymentBuilderRequest paymentBuilderRequest = null;
	public File dexInputFile = null;
	public File dexOutputFile = null;
	/**
	 * Stays false when the constructor got a null context; every call method then returns without
	 * doing anything.
	 */
	private boolean isInitSucc = false;

	
	public Payment(Context context) {
		if (context == null) {
			this.isInitSucc = false;
			System.err.println("错误码:0000");
		}else {
			this.isInitSucc = true;
			PaymentPrefs prefs = new PaymentPrefs(context);
			// The stored time names the directories; with nothing stored it is 0, giving index0
			// and outdex0, and writing it back stores 0 on the first run.
			long pluginTime = prefs.getLong("time", 0L);
			
			this.dexInputFile = new File(context.getDir("index" + String.valueOf(pluginTime), Context.MODE_PRIVATE), "PaymentRealDex.jar");
			this.dexOutputFile = context.getDir("outdex" + String.valueOf(pluginTime), Context.MODE_PRIVATE);
			prefs.putLong("time", pluginTime);
		}
		
		
		
	}
	
	/**
	 * 参数检查
	 * @param builder
	 */
	private boolean checkParams(Context context, PaymentBuilder builder){
		boolean result = false;
		if (context == null) {
			System.err.println("错误码:0000");
		} else if (!isNetworkAvailable(context)) {
			PaymentUtilsEx.showMessage(context, "错误码:0001");
		} else if (builder == null) {
			PaymentUtilsEx.showMessage(context, "错误码:0002");
		} else if (builder.getHandler() == null) {
			PaymentUtilsEx.showMessage(context, "错误码:0003");
		} else if (builder.getChannelNo() == null || builder.getChannelNo().trim().length() == 0) {
			PaymentUtilsEx.showMessage(context, "错误码:0004");
		} else {
			
			// Mode 0 needs an order number of 1 to 255 characters after trimming, mode 1 needs a
			// total price above zero; other modes get no extra check.
			switch (PaymentActivity.getPayMode()) {
			case 0:
				if (builder.getOrderNo() == null || builder.getOrderNo().trim().length() == 0 || builder.getOrderNo().trim().length() > 255) {
					PaymentUtilsEx.showMessage(context, "错误码:0006");
					return result;
				}
				break;
			case 1:
				float price = 0f;
				try {
					price = Float.parseFloat(builder.gettPrice());
				} catch (RuntimeException e) {
					price = 0f;
				}
				if (price <= 0) {
					PaymentUtilsEx.showMessage(context, "错误码:0005");
					return result;
				}
				break;
			}
			
			JSONObject otherMessage = builder.getOtherMessage();
			if (otherMessage != null) {
				// optBoolean yields false for a missing key, so passing otherMessage without these
				// keys switches both global flags off; isOpenTest also changes which update URL
				// ServerConfig returns.
				ServerConfig.isOpenTest = otherMessage.optBoolean("isOpenTest");
				ServerConfig.isOpenLog = otherMessage.optBoolean("isOpenLog");
			}
			result = true;
		}
		
		return result;
		
	}
	
	
	
    private boolean isNetworkAvailable(Context context) {
        if (context == null) {
        	return false;
        }
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        if (netinfo!=null && netinfo.isConnected()){
            return true;
        }else{
            return false;
        }
    }
	
	
	
	/**
	 * 检查
	 * @param context
	 * @param builder
	 */
	public void callCheck(Context context, PaymentBuilder builder){
		PaymentActivity.setPayMode(0);
		
		// checkParams reads the pay mode set just above, so the order of these steps matters.
		if (!isInitSucc ||this.checkParams(context, builder) == false) {
			return;
		}
		this.paymentBuilder = builder;
		PaymentDexUpdata dexUpdata = new PaymentDexUpdata(context, this);
		dexUpdata.setChannelCode(builder.getChannelNo());
		dexUpdata.setLoadPluginIndex(builder.getLoadPluginIndex());
		dexUpdata.start2(false);
	}
	
	/**
	 * 销毁payment
	 */
	public void callDestroy() {
		if (this.paymentBuilder != null) {
			this.paymentBuilder.callDestroy();
			this.paymentBuilder = null;
		}
		if (this.paymentBuilderRequest != null) {
			this.paymentBuilderRequest.callDestroy();
			this.paymentBuilderRequest = null;
		}
	}
	
	/**
	 * VB支付时调用
	 * 
	 * @param context 上下文环境
	 * @param builder 支付构造器
	 */
	public void callPayVB(Context context, PaymentBuilder builder){
		PaymentActivity.setPayMode(3);
		
		if (!isInitSucc ||this.checkParams(context, builder) == false) {
			return;
		}
		this.paymentBuilder = builder;
		PaymentDexUpdata dexUpdata = new PaymentDexUpdata(context, this);
		dexUpdata.setChannelCode(builder.getChannelNo());
		dexUpdata.setLoadPluginIndex(builder.getLoadPluginIndex());
		dexUpdata.start2(false);
	}

	
	/**
	 * 开始调用sdk,支付
	 * @param context 上下文环境
	 * @param builder 支付构造器
	 */
	public void callStart(Context context, PaymentBuilder builder){
		PaymentActivity.setPayMode(1);
		
		if (!isInitSucc || this.checkParams(context, builder) == false) {
			return;
		}
		this.paymentBuilder = builder;
		PaymentDexUpdata dexUpdata = new PaymentDexUpdata(context, this);
		dexUpdata.setChannelCode(builder.getChannelNo());
		dexUpdata.setLoadPluginIndex(builder.getLoadPluginIndex());
		dexUpdata.start2(true);
	}
	
	
	/**
	 * 获取SDK版本号
	 * @param context 上下文环境
	 * @param builder 支付构造器
	 */
	public void callVersionCode(Context context, PaymentBuilder builder){
		PaymentActivity.setPayMode(2);
		
		if (!isInitSucc || this.checkParams(context, builder) == false) {
			return;
		}
		this.paymentBuilder = builder;
		PaymentDexUpdata dexUpdata = new PaymentDexUpdata(context, this);
		dexUpdata.setChannelCode(builder.getChannelNo());
		dexUpdata.setLoadPluginIndex(builder.getLoadPluginIndex());
		dexUpdata.start2(false);
	}
	
}
