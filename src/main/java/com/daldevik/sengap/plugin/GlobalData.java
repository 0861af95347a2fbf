/*
 * Application subclass that exposes a static Context for the plugins and a lazily fetched
 * Application singleton.
 */
package com.daldevik.sengap.plugin;

import android.app.Application;
import android.content.Context;

public class GlobalData extends Application{
	private static GlobalData instance = null;
	public static Context context = null;
	public static GlobalData getInstance() {
		if (instance==null) {
			// context must be set first, and the app's Application class must be GlobalData, or
			// this cast throws.
			instance = (GlobalData) context.getApplicationContext();
		}
		return instance;
	}
}
