/*
 * Checks the native shell around the page: the chrome client turning alert and confirm into
 * dialogs, downloads being paused on exit, AirActivity forwarding another app's params, the date
 * picker answering setTime, and CrashHandler chaining to the previous default handler.
 * PluginsTest.start, lastUrl and exec supply the shared launch and bridge calls.
 */
package com.dortefen.pcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.util.Log;

import com.daldevik.sengap.plugin.Native_DatePicker;
import com.download.downloader.Downloader;
import com.download.utils.AppContentUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** The shell around the page. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.url();
	}

	/** The page's alert and confirm as native dialogs; confirm answers OK or cancel. */
	@Test
	public void alertAndConfirmBecomeDialogs() throws Exception {
		PluginsTest.start();
		WebChromeClient chrome = shadowOf(AppContentUtil.appwView).getWebChromeClient();
		final List<Boolean> answers = new ArrayList<Boolean>();
		// Records each result that reaches the page's receiver.
		JsResult.ResultReceiver page = new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
				answers.add(result.getResult());
			}
		};
		// An alert answered with OK, a confirm cancelled, and a confirm answered with OK.
		String[] calls = { "alert", "confirm", "confirm" };
		int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE };
		JsResult[] results = new JsResult[calls.length];
		for (int i = 0; i < calls.length; i++) {
			results[i] = new JsResult(page);
			boolean handled = calls[i].equals("alert")
					? chrome.onJsAlert(AppContentUtil.appwView, "file:///x", "msg" + i, results[i])
					: chrome.onJsConfirm(AppContentUtil.appwView, "file:///x", "msg" + i, results[i]);
			assertTrue(handled);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
			assertEquals("msg" + i, shadowOf(dialog).getMessage().toString());
			dialog.getButton(buttons[i]).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(dialog.isShowing());
		}
		// Robolectric's JsResult records a cancel instead of answering the receiver.
		assertEquals("[true, true]", answers.toString());
		// The cancelled confirm shows up only as a cancel on its JsResult, so answers holds the
		// alert's and the last confirm's true.
		assertTrue(shadowOf(results[1]).wasCancelled());
		assertFalse(shadowOf(results[2]).wasCancelled());
	}

	/** On exit running downloads are paused, the others keep their state. */
	@Test
	public void exitPausesRunningDownloads() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SengapActivity.class);
		ActivityController<SengapActivity> app = Robolectric.buildActivity(SengapActivity.class, intent).setup();
		// After exit, each state 2 becomes 3 and states 1 and 4 stay unchanged, giving "3143".
		int[] states = { 2, 1, 4, 2 };
		try {
			for (int i = 0; i < states.length; i++) {
				Downloader down = new Downloader("t", "t", null, "exit" + i, "u", "tc", "1", "1", "1");
				down.setState(states[i]);
				// downloaders is a static map shared across tests, hence the clear in finally.
				AppContentUtil.downloaders.put("exit" + i, down);
			}
			// Exit is driven through the full lifecycle down to destroy.
			app.pause().stop().destroy();
			String after = "";
			for (int i = 0; i < states.length; i++) {
				after += AppContentUtil.downloaders.get("exit" + i).getState();
			}
			assertEquals("3143", after);
		} finally {
			AppContentUtil.downloaders.clear();
		}
	}

	/** Another app starts AirActivity, which hands its params to the page and finishes; exit still closes the launcher. */
	@Test
	public void airActivityPassesParamsToThePage() throws Exception {
		SengapActivity launcher = PluginsTest.start();
		ComponentName air = new ComponentName(launcher, AirActivity.class);
		// Other apps can only start AirActivity if it is exported.
		assertTrue(launcher.getPackageManager().getActivityInfo(air, 0).exported);
		// Only create() runs; AirActivity finishes from there.
		AirActivity done = Robolectric.buildActivity(AirActivity.class, new Intent().setComponent(air).putExtra("params", "a=1&b='2'")).create().get();
		// The quotes in the params are escaped for the single-quoted JavaScript string.
		assertEquals("javascript:window.setAirParam('a=1&b=\\'2\\'');", PluginsTest.lastUrl());
		assertTrue(done.isFinishing());
		// The launcher built before AirActivity still takes the exit dialog and finishes.
		PluginsTest.exec("AppTools", "finish", "\"finish\"");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(launcher.isFinishing());
	}

	/** The date dialog; the chosen date goes to the page's setTime. */
	@Test
	public void datePickerSendsTheChosenDate() throws Exception {
		PluginsTest.start();
		Native_DatePicker picker = (Native_DatePicker) shadowOf(AppContentUtil.appwView).getJavascriptInterface("Native_DatePicker");
		picker.getTime();
		ShadowLooper.idleMainLooper();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// DatePicker months are zero-based, so 2 is March; the page receives 2024-3-5 with no zero
		// padding.
		dialog.updateDate(2024, 2, 5);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:setTime({\"date\":\"2024-3-5\"})", PluginsTest.lastUrl());
	}

	/** An uncaught exception is logged by CrashHandler and passed to the handler it replaced. */
	@Test
	public void crashHandlerLogsAndPassesOnUncaughtExceptions() throws Exception {
		// The default handler is JVM-wide, so it is restored in finally.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> system = new ArrayList<Throwable>();
		// Stands in for the handler CrashHandler is expected to pass exceptions on to.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				system.add(e);
			}
		});
		try {
			// Two launches in a row must still pass the exception on exactly once.
			Robolectric.buildActivity(SengapActivity.class).setup();
			Robolectric.buildActivity(SengapActivity.class).setup();
			RuntimeException crash = new RuntimeException("boom");
			Thread thread = new Thread(() -> {
				throw crash;
			}, "worker");
			thread.start();
			thread.join();
			assertEquals(1, system.size());
			assertSame(crash, system.get(0));
			boolean logged = false;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashHandler")) {
				// A matching entry has ERROR level, the same throwable, and the thread's name in
				// its message.
				logged |= item.type == Log.ERROR && item.throwable == crash && item.msg.contains("worker");
			}
			assertTrue(logged);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
