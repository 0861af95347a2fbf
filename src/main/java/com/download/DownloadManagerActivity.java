/*
 * Opens DownloadManagerView for the user and term course given as the first two strings in args,
 * first setting AppContentUtil.HAS_DOWNLOAD when any download thread is counted as running; this
 * code sets that flag but never clears it.
 */
package com.download;

import android.content.Intent;

import com.download.utils.AppContentUtil;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DownloadManagerActivity extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if(AppContentUtil.currentDownloadThreadCount>0)
		{
			AppContentUtil.HAS_DOWNLOAD =true;
		}
		Intent intent=new Intent();
		intent.putExtra("USER_ID", args.getString(0));
		intent.putExtra("TERMCOURSE_ID", args.getString(1));
		intent.setClass(cordova.getActivity(),DownloadManagerView.class);
		cordova.getActivity().startActivity(intent);
		return true;
	}

}
