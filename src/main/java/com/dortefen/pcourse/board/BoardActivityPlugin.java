/*
 * Cordova plugin that opens BoardViewActivity for any action name, passing the second execute
 * argument to it unparsed as the "flg" intent extra.
 */
package com.dortefen.pcourse.board;

import android.content.Intent;

import com.dortefen.pcourse.board.view.BoardViewActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

public class BoardActivityPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, String flg,
			CallbackContext callbackContext) throws JSONException {
		Intent intent = new Intent();
		intent.setClass(cordova.getActivity(), BoardViewActivity.class);
		intent.putExtra("flg", flg);
		cordova.getActivity().startActivity(intent);
		// Reports the call as handled without sending any result to callbackContext.
		return true;
	}
}
