/*
 * Reports network changes to the web page. On each connectivity broadcast it works out whether
 * mobile data or Wi-Fi is connected. At most once per five seconds, it then calls
 * window.checkConnectionBack in the shared web view with a Y/N flag and the network type. The last
 * report time is kept in AppContextUtils, so the limit holds across receiver instances.
 */
package com.dortefen.pcourse.notification.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.download.utils.AppContentUtil;
import com.dortefen.pcourse.utils.AppContextUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String hasNet = "N";
		String netType = "";
		/** 获取连接管理服务的对象 */
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		/** 获取 NetworkInfo 对象 */
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			hasNet = "N";
			netType = "";
		} else {
			boolean networkAvailable = networkInfo.isAvailable();
			if (networkAvailable) {
			} else {
				hasNet = "N";
			}
		}
		/** 获取当前的网络连接信息 */
		NetworkInfo mobileInfo = connManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		State mobile = mobileInfo == null ? null : mobileInfo.getState();
		if (State.CONNECTED == mobile) {
			hasNet = "Y";
			netType = "GPRS";
		}
		/**
		 * getActiveNetworkInfo() 方法需要 android.Manifest.permission.
		 * ACCESS_NETWORK_STATE 权限
		 */
		State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		// Wi-Fi is checked after mobile, so WIFI wins when both are connected.
		if (State.CONNECTED == wifi) {
			hasNet = "Y";
			netType = "WIFI";
		}
		// 5秒内只回调一次
		long currentime = System.currentTimeMillis();
		boolean isSub = true;
		// A stored time of 0 means nothing has been reported yet. Example: reports at 10000 ms and
		// 13000 ms are 3000 ms apart, so the second is dropped. Because dropped calls don't update
		// the stored time, it stays 10000 and the next report passes from 15000 ms on.
		if(AppContextUtils.getLastTime()>0){
			if((currentime-AppContextUtils.getLastTime()) < 5000L){				
				isSub = false;
			}
		}
		if(isSub){
			AppContextUtils.setLastTime(currentime);
			if(AppContentUtil.appwView != null){
				AppContentUtil.appwView.loadUrl("javascript:" + "window." + "checkConnectionBack" + "('" + hasNet + "','"+netType+"');");
			}
		}
		
	}
}
