/*
 * A single Robolectric test used as a manual launcher. It starts SengapActivity, advances real and
 * looper time in the steps the app's start-up needs, and prints each URL the WebView was last told
 * to load and each named JavaScript interface found on it. It asserts nothing; its output is meant
 * to be read.
 */
package com.dortefen.pcourse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.download.utils.AppContentUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The README's start: the host's part of running the launcher. It builds SengapActivity with the
 * intent extra param (-Dparam=a,b), makes the page-finished callback that Robolectric's WebView
 * does not make, and prints what came out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		String param = System.getProperty("param", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SengapActivity.class)
				.putExtra("param", param.isEmpty() ? new String[0] : param.split(","));
		Robolectric.buildActivity(SengapActivity.class, intent).setup();
		WebView page = AppContentUtil.appwView;
		ShadowWebView shadow = shadowOf(page);
		// The offline sync thread started with the activity answers the page first.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// The sync thread only posts its load, so the looper must be drained after the wait before
		// the load appears.
		ShadowLooper.idleMainLooper();
		System.out.println("sent: " + shadow.getLastLoadedUrl());
		// The splash shows for 2 s, then the page loads.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		String url = shadow.getLastLoadedUrl();
		System.out.println("page loaded: " + url);
		for (String name : new String[] { "Native_DatePicker", "poupActInfo", "poupCourseInfo", "_cordovaNative" }) {
			System.out.println("object handed to the page: " + name + " = " + shadow.getJavascriptInterface(name));
		}
		// The client may load a follow-up URL in answer to this call; that URL is printed next.
		shadow.getWebViewClient().onPageFinished(page, url);
		System.out.println("sent: " + shadow.getLastLoadedUrl());
	}
}
