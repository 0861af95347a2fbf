/*
 * Cordova plugin that launches another installed app by package name. execute turns the argument
 * into a package name, checks it with checkApkExist, and starts that app's launch intent through
 * GlobalData.context.
 */
package com.daldevik.sengap.plugin;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

public class CallOtherApp extends CordovaPlugin{

	@Override
	public boolean execute(String action, String args, CallbackContext callbackContext)
			throws JSONException {
		// Quotes are stripped and # stands for a dot, so "a#b#c" becomes a.b.c.
		String pkgname = args.replace("#", ".").replace("\"", "");
		boolean result = checkApkExist(pkgname);
		if (result) {
			PackageManager pckManager = GlobalData.context.getPackageManager();
			Intent intent = pckManager.getLaunchIntentForPackage(pkgname.trim());
			if (intent != null) {
				// NEW_TASK is needed when the starting context may not be an Activity;
				// RESET_TASK_IF_NEEDED applies when an existing task of that app is brought
				// forward.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				GlobalData.context.startActivity(intent);
			}
		}
		return super.execute(action, args, callbackContext);
	}
	
	public boolean checkApkExist(String data)
	{
		// 检查包名对应的APK是否存在
		if (data == null || "".equals(data)) return false;

		try
		{
			PackageManager pm = GlobalData.context.getPackageManager();
			// Only existence matters; GET_UNINSTALLED_PACKAGES also accepts apps removed with
			// their data kept, which may have no launch intent.
			pm.getApplicationInfo(data, PackageManager.GET_UNINSTALLED_PACKAGES);
			
			return true;      
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

}
