// Stand-in for Cordova 2.x (not served by any registry): what a plugin's `cordova` offers.
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {
	Activity getActivity();
}
