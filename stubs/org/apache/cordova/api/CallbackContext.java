// Stand-in for Cordova 2.x (not served by any registry): sends a plugin's results back to the page.
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;

public class CallbackContext {
	private final String callbackId;
	private final CordovaWebView webView;
	private boolean finished = false;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	/**
	 * The result reaches the page as
	 * javascript:cordova.callbackFromNative('id',success,status,message,keepCallback);
	 * once the callback is finished (no keepCallback), later results are dropped.
	 */
	public void sendPluginResult(PluginResult result) {
		// A repeated result is dropped silently here, whereas Cordova logs a warning before
		// dropping it.
		if (finished) {
			return;
		}
		finished = !result.getKeepCallback();
		boolean success = result.getStatus() == PluginResult.Status.OK
				|| result.getStatus() == PluginResult.Status.NO_RESULT;
		webView.loadUrl("javascript:cordova.callbackFromNative('" + callbackId + "'," + success + ","
				+ result.getStatus().ordinal() + "," + result.getMessage() + "," + result.getKeepCallback() + ");");
	}

	public void success(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(int message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}
}
