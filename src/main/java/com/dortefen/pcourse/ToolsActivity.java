/*
 * Cordova plugin that reads a type from data[0]. "openURL" opens data[1] with a VIEW intent.
 * "airURL" opens data[1] if the package named in data[2] is installed. Otherwise it copies the
 * bundled fat.apk from assets to external storage, starts the installer only when the copy
 * succeeded, and calls returnClick in the shared web view. Any failure shows a toast; execute
 * always returns true and never uses callbackContext.
 */
package com.dortefen.pcourse;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.download.utils.AppContentUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ToolsActivity extends CordovaPlugin {
	/**
	 * A directory path under external storage, not a file name; the APK inside it is always called
	 * fat.apk.
	 */
	private static String fatapkname = "/dortefen/download/";

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		try {
			// The action argument is ignored; only the type in data[0] chooses the branch, and
			// unknown types do nothing.
			String type = data.getString(0);// 判断用途
			if ("openURL".equals(type)) {// 普通链接
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("" + data.getString(1));
				intent.setData(content_url);
				cordova.getActivity().startActivity(intent);
			} else if ("airURL".equals(type)) {// fatapk程序打开链接
				// A null or empty data[2] counts as not installed and leads to the install branch.
				if (checkApkExist(data.getString(2))) {
					
					String uriStr = data.getString(1);
					Uri uri=Uri.parse(uriStr);
					Intent intent = new Intent("android.intent.action.VIEW",uri);
					cordova.getActivity().startActivity(intent);
					 
				} else {
					Toast.makeText(cordova.getActivity(), "需要安装fat应用,请先安装！", Toast.LENGTH_SHORT).show();
					if (copyBigDataToSD(fatapkname)) {// copy到sd卡下, 失败时不安装
						installAPK(fatapkname);// 执行安装
					}
					// 重载页面
					AppContentUtil.appwView.loadUrl("javascript:window.returnClick('');");
				}
			}

		} catch (Exception e) {
			// Missing array elements (JSONException) and failures to start an activity all end
			// here.
			Toast.makeText(cordova.getActivity(), "打开网址出现错误！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * 判断应用是否已安装
	 */
	public boolean checkApkExist(String packageName) {
		// Null or empty names return false without querying the package manager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// An unknown package makes the lookup throw NameNotFoundException, which is mapped to
			// false.
			cordova.getActivity()
					.getPackageManager().getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装app
	 * 
	 * @param apkname
	 */
	public void installAPK(String apkname) {// 执行安装APK方法
		// The argument is ignored; the path is always external storage plus fatapkname plus
		// fat.apk, the same file copyBigDataToSD writes.
		String apkName = "fat.apk";
		String fileName = Environment.getExternalStorageDirectory() + fatapkname + apkName;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		cordova.getActivity().startActivity(intent);
	}

	/**
	 * 拷贝数据到根目录
	 * 
	 * @param apkname
	 * @return 拷贝成功时为 true
	 */
	public boolean copyBigDataToSD(String apkname) {// 复制APK到SD卡的方法
		try {
			String apkName = "fat.apk";
			// The result of mkdirs is not checked; if the directory cannot be made, opening the
			// output throws and the method returns false.
			File myDataPath = new File(Environment.getExternalStorageDirectory(), fatapkname);
			if (!myDataPath.exists()) {
				myDataPath.mkdirs();
			}
			File outFile = new File(myDataPath, apkName);
			// 每次都用自带的安装包覆盖，不沿用共享目录里已有的文件
			InputStream myInput = cordova.getActivity().getAssets().open(apkName);
			OutputStream myOutput = null;
			try {
				myOutput = new FileOutputStream(outFile);
				byte[] buffer = new byte[8192];
				// Copies in 8192-byte chunks until read returns -1 at end of stream.
				int length = myInput.read(buffer);
				while (length > 0) {
					myOutput.write(buffer, 0, length);
					length = myInput.read(buffer);
				}
				myOutput.flush();
			} finally {
				// Both streams are closed even when a write fails; the exception then reaches the
				// outer catch and false is returned.
				if (myOutput != null) {
					myOutput.close();
				}
				myInput.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
