/*
 * A Cordova plugin that counts courses in the DAO whose status equals args[0] and returns that
 * number to JavaScript through the callback.
 */
package com.dortefen.pcourse;

import com.download.utils.AppContentUtil;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取已下载的资源总数
 * 
 */
public class GetDownLoadCountActivity extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		AppContentUtil.initAppCount(cordova.getActivity());
		int count =AppContentUtil.dao.getCourseCountByStatus(args.getString(0));

		PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
		// The count travels in this success result; the OK result sent next carries no value.
		callbackContext.success(count);
	 
		callbackContext.sendPluginResult(mPlugin);
	
		return super.execute(action, args, callbackContext);
	}
}
