// Stand-in for Cordova 2.x (not served by any registry): a plugin's result for the page.
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {
	/**
	 * Cordova's enum has four more statuses ahead of INVALID_ACTION, so the ordinals from there on
	 * differ.
	 */
	public enum Status { NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR }

	private final Status status;
	private final String message;
	private boolean keepCallback = false;

	public PluginResult(Status status) {
		this(status, status.name());
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = JSONObject.quote(message);
	}

	public PluginResult(Status status, int message) {
		this.status = status;
		this.message = String.valueOf(message);
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	public boolean getKeepCallback() {
		return keepCallback;
	}

	public Status getStatus() {
		return status;
	}

	/** The message as JavaScript: a quoted string or a number. */
	public String getMessage() {
		return message;
	}
}
