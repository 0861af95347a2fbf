/*
 * Cordova plugin that opens the SMS composer addressed to the number in its argument, with quotes
 * stripped and an empty body.
 */
package com.daldevik.sengap.plugin;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

public class Message extends CordovaPlugin{

	@Override
	public boolean execute(String action, String args, CallbackContext callbackContext)
			throws JSONException {
		  String name = args.replace("\"", "");
	        Uri smsToUri = Uri.parse("smsto:"+name);
	        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
	        mIntent.putExtra("sms_body", "");
	        // NEW_TASK is required when GlobalData.context is not an Activity, since starting an
	        // activity from any other context needs it.
	        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        GlobalData.context.startActivity(mIntent);
	        
		return super.execute(action, args, callbackContext);
	}

}
