/*
 * Bridges a Cordova call to the download service. execute pulls the URL, title, storage path and
 * notification id from the JS arguments. startDownloadService makes sure the folder exists, then
 * passes these values to DownloadServices as intent extras.
 */
package com.dortefen.pcourse.notification.plugin;

import android.content.Intent;

import com.dortefen.pcourse.notification.services.DownloadServices;

import java.io.File;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NotificationPlugin extends CordovaPlugin {

	
	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		
		// Arguments are positional and are read whatever the action is. A missing or mistyped
		// entry throws JSONException before any download starts.
		String url = data.getString(0);
		String tital = data.getString(1);
		String sdCardPath = data.getString(2);
		int notifi_id = data.getInt(3);
		
    	startDownloadService(notifi_id, url, tital, sdCardPath);
		
		return super.execute(action, data, callbackContext);
	}
	
	
	 /**
     * 启动下载服务
     * @param url 下载地址
     * @param titalText 通知栏提示文字
     */
    public void startDownloadService(int notifyId ,String url, String titalText ,String sdCardPath){
    	
    	// 判断folder是否存在
		File loadCache=new File(sdCardPath);
		if(!loadCache.exists()){
			// Creates the folder together with any missing parent folders.
			loadCache.mkdirs();
		}
		
    	Intent intent = new Intent(cordova.getActivity(), DownloadServices.class);
    	// These extra keys must match the ones DownloadServices.onStartCommand reads.
    	intent.putExtra("url", url);
		intent.putExtra("notifyId", notifyId);
		intent.putExtra("tital", titalText);
		intent.putExtra("sdcard", sdCardPath);
		cordova.getActivity().startService(intent);
    }

}
