/*
 * A Cordova plugin with two outcomes. When the package in PKG is installed, it builds a login key
 * from args[0], copies the key to the clipboard and launches that app. Otherwise it shows a toast
 * and starts DownloadServices with the URL in args[1]. In both cases it returns true and sends one
 * result, OK or ERROR, kept open for later calls. The action string is never compared with ACTION,
 * so every action takes this path.
 */
package com.dortefen.pcourse;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.dortefen.pcourse.notification.services.DownloadServices;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 调用EE，未安装时下载安装包
 * 
 */
public class EEcallActivity extends CordovaPlugin {
	public static final String ACTION = "call";

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		PluginResult mPlugin;
		String PKG = "cn.com.im.ee";
		if(checkApkExist(PKG)){
			// args[0] is read only on this branch; a missing index throws JSONException before any
			// result is sent.
			callEE(PKG,data.getString(0));
			mPlugin = new PluginResult(PluginResult.Status.OK);
		}else{
			Toast.makeText(cordova.getActivity(), "你还未安装EE，请先安装！", Toast.LENGTH_SHORT).show();
			mPlugin = new PluginResult(PluginResult.Status.ERROR);
			// Notification id 1 and the download folder are fixed here, and args[1] is read only
			// when the package is missing.
			startDownloadService(1,data.getString(1), "ee教育安卓版", "/sdcard/dortefen/download");
		}
		
		// 保持回调，利于重复使用
		mPlugin.setKeepCallback(true);		
		callbackContext.sendPluginResult(mPlugin);
		return true;
	}
	
    public boolean checkApkExist(String packageName){
        if(packageName == null || "".equals(packageName)){
        	return false;
        }
        try {
        	cordova.getActivity().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
	/**
	 * 连接ee入口方法。
	 * @param PKG
	 * @param eeNo
	 */
	private void callEE(String PKG,String eeNo){
    	Map<String, String> formMap = new HashMap<String, String>();
		Map<String, String> keyMap = new HashMap<String, String>();
		
		formMap.put("loginName", eeNo);
		// The login name yields a ticket, and the trimmed ticket yields the key. The key is on the
		// clipboard before the app is launched.
		String getKey = ToolCallEE.getServiceXml(formMap).trim();
		keyMap.put("mainTicket",getKey);
		String key = ToolCallEE.getKeyXml(keyMap).trim();
		ToolCallEE.setClipBoard(cordova.getActivity(), "1", null, key);//将key放入剪切板
		intentEEim(PKG);
		
		
    }
	
    /**
     * 启动ee
     * @param PKG
     */
    private  void intentEEim(String PKG){
    	PackageManager packageManager = cordova.getActivity().getPackageManager();  
        // Returns null when the package has no launchable activity, and setFlags then throws.
        Intent intent = packageManager.getLaunchIntentForPackage(PKG);  
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		cordova.getActivity().startActivity(intent);
    }
    
	/**
	 * 开启下载服务
	 */
    public void startDownloadService(int notifyId,String url,String tital,String sdCardPath) {
		Intent i = new Intent(cordova.getActivity(), DownloadServices.class);
		i.putExtra("url",url);
		i.putExtra("notifyId",notifyId);
		i.putExtra("tital",tital);
		i.putExtra("sdcard",sdCardPath);
		cordova.getActivity().startService(i);

	}
}
