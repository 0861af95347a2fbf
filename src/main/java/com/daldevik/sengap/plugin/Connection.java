/*
 * Cordova plugin that opens the system wireless settings screen through GlobalData.context for any
 * action and arguments, then returns the base class's result.
 */
package com.daldevik.sengap.plugin;

import android.content.Intent;
import android.provider.Settings;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

public class Connection extends CordovaPlugin{
	@Override
	public boolean execute(String action, String args, CallbackContext callbackContext)
			throws JSONException {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		GlobalData.context.startActivity(intent);
		return super.execute(action, args, callbackContext);
	}

}
