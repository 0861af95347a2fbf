/*
 * Holds one static Context for UI code; it stays null until init runs, and each later init
 * replaces it.
 */
package fay.frame.ui;

import android.content.Context;

/**
 * UI entry point of the framework, initialised by Frame.init alongside S and F.
 */
public class U {

	public static Context context = null;

	/**
	 * Replaces the shared context on every call.
	 */
	public static void init(Context _context) {
		context = _context;
	}
}
