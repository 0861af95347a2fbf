/*
 * A Cordova plugin action that opens ContactActivity, passing five string arguments from
 * JavaScript as intent extras, and sets AppContentUtil's download flag when a download is running.
 */
package com.zentarel;

import android.content.Intent;

import com.download.utils.AppContentUtil;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ContactReadyActivity extends CordovaPlugin {
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		//判断是否正在下载
		if(AppContentUtil.currentDownloadThreadCount>0)
		{
			AppContentUtil.HAS_DOWNLOAD= true;
		}
		// The argument order must match the extra keys that ContactActivity.init reads: term
		// course, class, course, view type and selected ids.
		Intent intent = new Intent(); 
		intent.putExtra("TERMCOURSE_ID", args.getString(0));
		intent.putExtra("CLASS_ID", args.getString(1));
		intent.putExtra("COURSE_ID", args.getString(2));
		intent.putExtra("VIEW_TYPE", args.getString(3));
		intent.putExtra("user_ids", args.getString(4));
	    intent.setClass(cordova.getActivity(), ContactActivity.class);
	    cordova.getActivity().startActivity(intent);
		return true;
	}
}
