/*
 * Cordova plugin that opens the system package installer for an APK given as a path relative to
 * external storage, refusing any path that resolves outside that directory.
 */
package com.daldevik.sengap.plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

public class InstallApp extends CordovaPlugin{

	@Override
	public boolean execute(String action, String args, CallbackContext callbackContext)
			throws JSONException {
		String apkPath = args.replace("\"", "");
		File baseDir = Environment.getExternalStorageDirectory();
		String filePath = baseDir+ "/"+apkPath;
		File file = new File(filePath);
		// Rejected paths return false without calling the base class, e.g. ../x.apk resolves above
		// the storage root.
		if (!isInsideDir(baseDir, file)) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(file),
				"application/vnd.android.package-archive");
		GlobalData.context.startActivity(intent);
		// The base class receives the full path rather than the raw argument.
		return super.execute(action, filePath, callbackContext);
	}

	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String base = baseDir.getCanonicalPath();
			// The trailing separator makes /sdcard/ a prefix of /sdcard/a.apk but not of
			// /sdcard2/a.apk.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			// Canonical paths resolve .. and symlinks before comparing; an IO failure counts as
			// outside.
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
