/*
 * Replaces the WebView's own JavaScript alert and confirm dialogs with native dialogs on the given
 * activity. The buttons of each dialog resolve the JsResult the page is waiting on.
 */
package com.dortefen.pcourse.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页的alert/confirm以原生对话框显示
 */
public class MyWebChromeClient extends WebChromeClient {
	private Activity activity;

	public MyWebChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		new AlertDialog.Builder(activity)
				.setTitle("温馨提示")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						}).setCancelable(false).show();
		// Returning true tells the WebView that this client shows the dialog and will resolve
		// result; because the dialog cannot be cancelled, the OK button is the only way to resolve
		// it.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		new AlertDialog.Builder(activity)
				.setTitle("温馨提示")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// cancel() makes the page's confirm() return false; OK above makes
								// it return true.
								result.cancel();
							}
						}).setCancelable(false).show();
		return true;
	}
}
