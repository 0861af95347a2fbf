/*
 * Follows the download path from page to file. The page's Cordova call to NotificationPlugin
 * starts DownloadServices, which fetches the file from StandIn into the folder it was given while
 * updating a notification. It ends with a toast and, for an apk, with an install intent and a
 * JavaScript call. Other tests cover the EEcallActivity fallback that hands off to the same
 * service, and the connectivity receiver that reports to the page through checkConnectionBack,
 * throttled by AppContextUtils' last-report time. Downloads and the start's sync run off the main
 * thread, so await polls while idling the main looper.
 */
package com.dortefen.pcourse.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortefen.pcourse.R;
import com.dortefen.pcourse.SengapActivity;
import com.dortefen.pcourse.notification.services.DownloadServices;
import com.dortefen.pcourse.utils.AppContextUtils;
import com.download.utils.AppContentUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.StandIn;

/** The notification download service, the connectivity receiver and the page's call that starts the service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
	/**
	 * Base URL of StandIn; downloads are served from its files folder.
	 */
	private String url;
	/**
	 * Services started by the plugin are recorded on this activity's shadow.
	 */
	private SengapActivity page;
	/**
	 * The target folder passed to the service; downloaded files are read back from it.
	 */
	private File dir;

	@Before
	public void start() throws Exception {
		url = StandIn.url();
		page = Robolectric.buildActivity(SengapActivity.class).setup().get();
		// The start's offline sync answers the page from its own thread: let that land first, so that
		// the page's last URL is what the call under test sent.
		await(() -> String.valueOf(shadowOf(AppContentUtil.appwView).getLastLoadedUrl()).contains("setSynchData"));
		// Downloads go to a dortefen/download folder under external storage.
		dir = new File(Environment.getExternalStorageDirectory(), "dortefen/download");
	}

	/**
	 * Writes size bytes under StandIn.data/files so the server can hand them out, and returns them
	 * for comparison. Each byte depends on its index and on the size; for size 5000, byte 0 is
	 * (byte) 5000, which is 136, or -120 signed.
	 */
	private static byte[] serve(String name, int size) throws Exception {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i * 7 + size);
		}
		File f = new File(StandIn.data, "files/" + name);
		// The files folder may not exist yet.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return bytes;
	}

	/** The page's call; gives the intent of the service it starts. */
	private Intent fromPage(String name, int id) throws Exception {
		((CordovaWebView) AppContentUtil.appwView).exec("NotificationPlugin", "", "cb1",
				new JSONArray().put(url + "/files/" + name).put("Title " + name).put(dir.getPath()).put(id).toString());
		// getNextStartedService consumes the intent, so each call reads the one it caused.
		Intent intent = shadowOf(page).getNextStartedService();
		assertEquals(DownloadServices.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The service started as Android would run it. */
	private ServiceController<DownloadServices> notify(String name, int id) throws Exception {
		// startCommand(0, 1) runs onStartCommand with no flags and start id 1, as Android does on
		// a first start.
		return Robolectric.buildService(DownloadServices.class, fromPage(name, id)).create().startCommand(0, 1);
	}

	/**
	 * Up to 500 rounds of 20 ms, about 10 s. Each round idles the main looper so toasts and
	 * notifications posted from the download thread arrive, and the final assert fails the test on
	 * timeout.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static Notification notification(int id) {
		// Notifications are looked up by the id the page passed.
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	/** A file into the folder given, a progress notification, the done toast; the same URL twice refused. */
	@Test
	public void notificationDownloadFetchesTheFile() throws Exception {
		byte[] bytes = serve("n1.pdf", 300000);
		ServiceController<DownloadServices> service = notify("n1.pdf", 7);
		// The same URL again, with start id 2, while the first download is still running.
		service.withIntent(fromPage("n1.pdf", 7)).startCommand(0, 2);
		assertEquals("已存在此下载任务", ShadowToast.getTextOfLatestToast());

		await(() -> "下载完成！".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "n1.pdf").toPath()));
		Notification n = notification(7);
		assertEquals(R.layout.remote_view, n.contentView.getLayoutId());
		// The RemoteViews are inflated into a real view tree so the widget values can be read.
		View shown = n.contentView.apply(page, new FrameLayout(page));
		assertEquals("Title n1.pdf", ((TextView) shown.findViewById(R.id.tital_notifi)).getText().toString());
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.pb)).getProgress());
		assertEquals("下载100%", ((TextView) shown.findViewById(R.id.tv)).getText().toString());

		// restarted by the system after its process was killed: no intent, so it stops
		DownloadServices restarted = Robolectric.buildService(DownloadServices.class).create().get();
		// Called directly so the null intent reaches onStartCommand together with
		// START_FLAG_RETRY.
		restarted.onStartCommand(null, Service.START_FLAG_RETRY, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	/** An apk ends with the install intent in its notification and JS installApk; a missing file fails. */
	@Test
	public void apkOffersInstallAndMissingFileFails() throws Exception {
		serve("app.apk", 5000);
		notify("app.apk", 8);
		await(() -> "下载完成，请点击通知栏中的下载文件进行安装！".equals(ShadowToast.getTextOfLatestToast()));
		File apk = new File(dir, "app.apk");
		// The notification's content intent carries the install intent for the downloaded file.
		Intent install = shadowOf(notification(8).contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The page is also told the apk path through installApk.
		assertEquals("javascript:window.installApk('" + apk.getPath() + "');", shadowOf(AppContentUtil.appwView).getLastLoadedUrl());

		// none.apk was never served, so the request fails.
		notify("none.apk", 9);
		await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed download leaves no file behind.
		assertFalse(new File(dir, "none.apk").exists());
	}

	/** EEcall's fallback when EE is missing hands the apk to the same service. */
	@Test
	public void eeFallbackStartsTheDownloadService() throws Exception {
		((CordovaWebView) AppContentUtil.appwView).exec("EEcallActivity", "", "cb1", new JSONArray().put("ee1").put(url + "/files/ee.apk").toString());
		Intent intent = shadowOf(page).getNextStartedService();
		assertEquals(DownloadServices.class.getName(), intent.getComponent().getClassName());
		assertEquals(url + "/files/ee.apk", intent.getStringExtra("url"));
		// The service reads the title from the extra "tital", spelled as it is here.
		assertEquals("ee教育安卓版", intent.getStringExtra("tital"));
	}

	/** A connectivity change reaches the page, at most once in 5 seconds. */
	@Test
	public void connectivityChangeIsReported() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// A last time of 0 lets the first change through the 5 s throttle.
		AppContextUtils.setLastTime(0);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast reaches the receiver only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:window.checkConnectionBack('Y','WIFI');", shadowOf(AppContentUtil.appwView).getLastLoadedUrl());

		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The previous report was under 5 s ago, so nothing new is sent and the last URL is
		// unchanged.
		assertEquals("javascript:window.checkConnectionBack('Y','WIFI');", shadowOf(AppContentUtil.appwView).getLastLoadedUrl());

		// Six seconds ago is past the 5 s limit, so this change is reported.
		AppContextUtils.setLastTime(System.currentTimeMillis() - 6000);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:window.checkConnectionBack('N','');", shadowOf(AppContentUtil.appwView).getLastLoadedUrl());

		// a device without a mobile data radio
		shadowOf(wifi).setConnectionStatus(NetworkInfo.State.CONNECTED);
		// No info for the mobile type; the receiver must still report the wifi connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		AppContextUtils.setLastTime(0);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:window.checkConnectionBack('Y','WIFI');", shadowOf(AppContentUtil.appwView).getLastLoadedUrl());
	}
}
