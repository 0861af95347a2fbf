// Stand-in for Cordova 2.x (not served by any registry): the activity that holds the page's web view
// (appView) and is the plugins' `cordova`.
package org.apache.cordova;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CordovaInterface;

public class DroidGap extends Activity implements CordovaInterface {
	protected CordovaWebView appView;
	private final Map<String, Integer> integerProperties = new HashMap<String, Integer>();
	protected Dialog splashDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new CordovaWebView(this);
		setContentView(appView);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	public void setIntegerProperty(String name, int value) {
		integerProperties.put(name, value);
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	/** Shows the splash screen image for time ms, then loads url. */
	public void loadUrl(final String url, int time) {
		Integer splash = integerProperties.get("splashscreen");
		if (splash != null) {
			ImageView image = new ImageView(this);
			image.setImageResource(splash);
			splashDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			splashDialog.setContentView(image);
			splashDialog.show();
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (splashDialog != null) {
					splashDialog.dismiss();
				}
				loadUrl(url);
			}
		}, time);
	}

	/** Messages from the web view, such as ("onPageFinished", url). */
	public Object onMessage(String id, Object data) {
		// Always returns null and ignores every message, unlike Cordova's DroidGap, which acts on
		// some of them, such as showing or hiding the splash screen.
		return null;
	}
}
