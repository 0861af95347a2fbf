/*
 * Cordova plugin entry point that ignores the action name and starts VideoViewActivity from the
 * host activity. It passes the raw argument string as the "flg" extra and reports every call as
 * handled.
 */
package com.dortefen.pcourse.video;

import android.content.Intent;

import com.dortefen.pcourse.video.view.VideoViewActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

public class VideoActivityPlugin extends CordovaPlugin {
	@Override
	public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException 
	{
		//调用底层窗口的方法(跳转)，跳转至VideoViewActivity窗口
		Intent intent = new Intent();
		intent.setClass(this.cordova.getActivity(), VideoViewActivity.class);
		intent.putExtra("flg", rawArgs);
		this.cordova.getActivity().startActivity(intent);
		// Every action opens the activity.
		return true;
	}
	
}
