// Stand-in for Cordova 2.x (not served by any registry): the base class of the app's plugins.
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
	public CordovaInterface cordova;

	public void initialize(CordovaInterface cordova) {
		this.cordova = cordova;
	}

	/** The page's raw arguments, a JSON array text. */
	public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
		return execute(action, new JSONArray(rawArgs), callbackContext);
	}

	/** False: the action is not handled, which the page gets as an error result. */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}
}
