// Stand-in for Cordova 2.x (not served by any registry): the web view holding the page. It hands the
// page the object "_cordovaNative", whose exec(service, action, callbackId, argsJson) runs the plugin
// that res/xml/config.xml registers under the service name.
package org.apache.cordova;

import android.content.res.XmlResourceParser;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class CordovaWebView extends WebView {
	private final DroidGap cordova;
	private final Map<String, String> pluginClasses = new HashMap<String, String>();
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	public CordovaWebView(DroidGap cordova) {
		super(cordova);
		this.cordova = cordova;
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				CordovaWebView.this.cordova.onMessage("onPageFinished", url);
			}
		});
		loadPluginClasses();
		addJavascriptInterface(this, "_cordovaNative");
	}

	private void loadPluginClasses() {
		int id = getResources().getIdentifier("config", "xml", getContext().getPackageName());
		XmlResourceParser xml = getResources().getXml(id);
		try {
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
					// Only the name and value attributes are read. Cordova also honours a plugin's
					// onload attribute and creates such plugins at startup, but in this stub every
					// plugin is created on first use by getPlugin.
					pluginClasses.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			Log.e("CordovaWebView", "config.xml unreadable", e);
		}
	}

	/** The plugin registered under service, created once. */
	public CordovaPlugin getPlugin(String service) throws ReflectiveOperationException {
		CordovaPlugin plugin = plugins.get(service);
		if (plugin == null && pluginClasses.containsKey(service)) {
			plugin = (CordovaPlugin) Class.forName(pluginClasses.get(service)).newInstance();
			plugin.initialize(cordova);
			plugins.put(service, plugin);
		}
		return plugin;
	}

	/** Called by the page; results come back through the callback id. */
	public String exec(String service, String action, String callbackId, String argsJson) {
		CallbackContext callbackContext = new CallbackContext(callbackId, this);
		try {
			CordovaPlugin plugin = getPlugin(service);
			if (plugin == null) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
			} else if (!plugin.execute(action, argsJson, callbackContext)) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
			}
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
		} catch (ReflectiveOperationException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
		}
		// This stub always returns null, whereas Cordova's exposed exec returns the queued result
		// messages to the page.
		return null;
	}
}
