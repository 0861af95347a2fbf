/*
 * Launches SengapActivity the way the manifest would, with a "param" string array, and checks what
 * startup sets up. Each check follows the start: the crash handler, GlobalData.context, the sync
 * dao, and a visible splash; then the startup sync's answer, followed by the index page and its
 * JavaScript interfaces once two seconds of looper time have passed; and finally setInitParam
 * carrying the params after the page finishes.
 */
package com.dortefen.pcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.daldevik.sengap.plugin.CrashHandler;
import com.daldevik.sengap.plugin.GlobalData;
import com.download.utils.AppContentUtil;
import com.sybetra.uonlinetask.DatabaseService;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SengapActivityTest {

	@BeforeClass
	public static void pointTheAppAtTheStandIn() throws Exception {
		StandIn.url();
	}

	/** The launcher as the manifest starts it. */
	@Test
	public void startLoadsThePageAndHandsItTheParams() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SengapActivity.class)
				.putExtra("param", new String[] { "u1", "c'2" });
		SengapActivity activity = Robolectric.buildActivity(SengapActivity.class, intent).setup().get();

		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertSame(activity, GlobalData.context);
		assertNotNull(DatabaseService.dao);
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());

		WebView page = AppContentUtil.appwView;
		ShadowWebView shadow = shadowOf(page);
		// The offline sync started with the activity has nothing queued.
		for (int i = 0; i < 50 && shadow.getLastLoadedUrl() == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("javascript:window.setSynchData('no');", shadow.getLastLoadedUrl());

		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(!splash.isShowing());
		assertEquals("file:///android_asset/WebRoot/html/tempIndex.html", shadow.getLastLoadedUrl());
		assertNotNull(shadow.getJavascriptInterface("Native_DatePicker"));
		assertNotNull(shadow.getJavascriptInterface("poupActInfo"));
		assertNotNull(shadow.getJavascriptInterface("poupCourseInfo"));

		// The Robolectric web view loads nothing on its own, so page-finished is invoked by hand.
		shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
		assertEquals("javascript:window.setInitParam('[\"u1\",\"c\\'2\"]');", shadow.getLastLoadedUrl());

	}
}
