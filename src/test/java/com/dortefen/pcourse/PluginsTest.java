/*
 * Drives the app's Cordova plugins through the web view's exec bridge under Robolectric, then
 * checks what came back to the page, which activities or services were started, and which toasts,
 * dialogs and database rows resulted. start() builds the launcher and turns the main looper until
 * its startup sync has answered. exec() calls a service with the fixed callback id "cb" and
 * returns the URL last loaded into the page. callback() and message() build and parse such result
 * URLs, and db() reaches a dao's SQLite database by reflection. Every test shares the static web
 * view AppContentUtil.appwView and the static daos, so cleanUp removes the rows written for USER
 * after each test.
 */
package com.dortefen.pcourse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.download.downloader.Downloader;
import com.download.utils.AppContentUtil;
import com.sybetra.uonlinetask.DatabaseDao;
import com.sybetra.uonlinetask.DatabaseService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StandIn;

/** The page calls each plugin through the bridge as config.xml registers it. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	/**
	 * User id carried by every row these tests write, so cleanUp can delete exactly those rows;
	 * the download counts are compared against a baseline because rows of other users may remain.
	 */
	static final String USER = "plugins-user";
	private SengapActivity activity;

	/**
	 * Runs once per class, before any activity is built.
	 */
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.url();
	}

	/** The launcher started, its startup sync answered and its page loaded. */
	static SengapActivity start() throws Exception {
		// setup() takes the activity through create, start and resume.
		SengapActivity activity = Robolectric.buildActivity(SengapActivity.class).setup().get();
		// Polls at most 100 times, 50 ms apart, until the startup sync's setSynchData result is
		// loaded; each idle runs what other threads posted to the main looper, and String.valueOf
		// covers the null returned while nothing has loaded yet.
		for (int i = 0; i < 100 && !String.valueOf(lastUrl()).contains("setSynchData"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Runs main-looper tasks delayed by up to two seconds; SengapActivityTest shows this is
		// what closes the splash and loads tempIndex.html.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return activity;
	}

	static String lastUrl() {
		// Every answer reaches the page as a javascript: URL, and ShadowWebView keeps the last
		// one; if a call loads nothing, the earlier URL is returned unchanged.
		return shadowOf(AppContentUtil.appwView).getLastLoadedUrl();
	}

	/** The page's _cordovaNative.exec; returns what came back to the page. */
	static String exec(String service, String action, String args) {
		((CordovaWebView) AppContentUtil.appwView).exec(service, action, "cb", args);
		// Runs the callback the plugin posted to the UI thread, so the returned URL is this call's
		// answer.
		ShadowLooper.idleMainLooper();
		return lastUrl();
	}

	static String callback(boolean success, int status, String message, boolean keep) {
		// message must already be JSON text; for example, callback(false, 3, "\"INVALID_ACTION\"",
		// false) gives javascript:cordova.callbackFromNative('cb',false,3,"INVALID_ACTION",false);
		return "javascript:cordova.callbackFromNative('cb'," + success + "," + status + "," + message + "," + keep + ");";
	}

	/** The message of a result that came back to the page. */
	static Object message(String url) throws Exception {
		// Cuts away the prefix up to the status and the trailing keep flag, leaving only the
		// message; nextValue then yields a String, Integer, JSONArray and so on, depending on what
		// the plugin sent.
		return new JSONTokener(url.replaceAll("^javascript:cordova.callbackFromNative\\('cb',\\w+,\\d+,(.*),\\w+\\);$", "$1")).nextValue();
	}

	/** The app's own database behind a dao. */
	static SQLiteDatabase db(DatabaseDao dao) throws Exception {
		// dbHelper is private to DatabaseDao, so it is opened by reflection and its writable
		// database is used for direct queries and deletes.
		Field helper = DatabaseDao.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		return ((android.database.sqlite.SQLiteOpenHelper) helper.get(dao)).getWritableDatabase();
	}

	/** An installed app with a launcher activity. */
	static void install(Context context, String pkg) throws Exception {
		// Registers pkg.Main with a MAIN/LAUNCHER filter, so the package manager finds a launch
		// activity for pkg; a package that was never registered has none, which the tests use for
		// the "not installed" cases.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@After
	public void cleanUp() throws Exception {
		// Rows of this test user must not reach later tests (the startup sync, the download counts).
		if (DatabaseService.dao != null) {
			// Removes queued sync tasks and download rows of USER; other users' rows stay.
			db(DatabaseService.dao).delete("lcms_uonline_task", "USER_ID=?", new String[] { USER });
		}
		if (AppContentUtil.dao != null) {
			db(AppContentUtil.dao).delete("download_info", "user_id=?", new String[] { USER });
		}
	}

	/** The exit prompt; cancel keeps the app, 确认 finishes it. */
	@Test
	public void appToolsFinishAsksBeforeFinishing() throws Exception {
		activity = start();
		// The argument is a bare JSON string, not an array.
		String result = exec("AppTools", "finish", "\"finish\"");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getMessage().toString());
		// The plugin hands the bare tag on to the base plugin, which is no JSON array.
		assertTrue(result, result.startsWith("javascript:cordova.callbackFromNative('cb',false,4,"));
		// Cancel only closes the dialog.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());
		// A second call shows a new dialog, and its positive button finishes the activity.
		exec("AppTools", "finish", "\"finish\"");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	/** Another app, the wireless settings, the installer, the SMS composer. */
	@Test
	public void intentPluginsStartWhatThePageAsks() throws Exception {
		activity = start();
		install(activity, "com.x.y");
		// The '#' separators stand for dots, as the started component's package com.x.y shows.
		exec("CallOtherApp", "", "\"com#x#y\"");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.x.y", started.getComponent().getPackageName());
		// com.x.z has no launcher activity registered, so nothing is started.
		exec("CallOtherApp", "", "\"com#x#z\"");
		assertNull(shadowOf(activity).getNextStartedActivity());

		exec("Connection", "", "[]");
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// The relative path is resolved under external storage; the installer still starts even
		// though the callback reports status 4.
		String result = exec("InstallApp", "", "\"dortefen/download/a.apk\"");
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "dortefen/download/a.apk")), started.getData());
		assertEquals("application/vnd.android.package-archive", started.getType());
		assertTrue(result, result.startsWith("javascript:cordova.callbackFromNative('cb',false,4,"));

		exec("Message", "", "\"10086\"");
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, started.getAction());
		assertEquals("smsto:10086", started.getDataString());
	}

	/** InstallApp refuses a path that leaves external storage, also one to a sibling with its name as prefix. */
	@Test
	public void installAppRefusesPathsOutsideStorage() throws Exception {
		activity = start();
		// For example, if the storage directory is named sdcard, this reaches sdcard2/a.apk, whose
		// full path begins with the storage path as a string; only a check on whole path
		// components refuses it.
		String sibling = "../" + Environment.getExternalStorageDirectory().getName() + "2/a.apk";
		for (String path : new String[] { "../a.apk", "dortefen/../../a.apk", sibling }) {
			// Each path gets status 3 with INVALID_ACTION, and no installer starts.
			assertEquals(callback(false, 3, "\"INVALID_ACTION\"", false), exec("InstallApp", "", "\"" + path + "\""));
			assertNull(path, shadowOf(activity).getNextStartedActivity());
		}
		// dortefen/../a.apk normalizes to a.apk directly inside storage, so it is accepted.
		exec("InstallApp", "", "\"dortefen/../a.apk\"");
		assertTrue(shadowOf(activity).getNextStartedActivity().getData().getPath().endsWith("/a.apk"));
	}

	/** A link, a link for an installed app, the installer when the app is missing, a bad call. */
	@Test
	public void toolsOpenLinksOrOfferTheApp() throws Exception {
		activity = start();
		exec("ToolsActivity", "", "[\"openURL\",\"http://127.0.0.1/x\"]");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://127.0.0.1/x", started.getDataString());

		install(activity, "com.air.app");
		// With com.air.app registered, airURL opens the given link.
		exec("ToolsActivity", "", "[\"airURL\",\"air://open\",\"com.air.app\"]");
		assertEquals("air://open", shadowOf(activity).getNextStartedActivity().getDataString());

		// The bundled fat.apk (a stand-in from stubs/assets) is copied over a file another app left at
		// the shared path, and the installer opens the copy.
		File copy = new File(Environment.getExternalStorageDirectory(), "dortefen/download/fat.apk");
		copy.getParentFile().mkdirs();
		copy.createNewFile();
		// com.air.none is not registered, so the app is offered for installation instead of the
		// link being opened.
		String result = exec("ToolsActivity", "", "[\"airURL\",\"air://open\",\"com.air.none\"]");
		assertEquals("需要安装fat应用,请先安装！", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:window.returnClick('');", result);
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(copy.getPath(), installer.getData().getPath());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/assets/fat.apk")), Files.readAllBytes(copy.toPath()));

		// openURL without a URL argument starts nothing and only shows a toast.
		exec("ToolsActivity", "", "[\"openURL\"]");
		assertEquals("打开网址出现错误！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** With EE installed: SSO ticket and key from the IM server, the key on the clipboard, EE launched. */
	@Test
	public void eeCallSignsOnAndLaunchesEe() throws Exception {
		activity = start();
		install(activity, "cn.com.im.ee");
		// Success with status 1 and keep true.
		assertEquals(callback(true, 1, "\"OK\"", true), exec("EEcallActivity", "call", "[\"ee100\",\"http://127.0.0.1/ee.apk\"]"));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard holds Base64 (NO_WRAP) of UTF-8 text; the pattern requires '@'-separated
		// fields, including a ticket beginning ST- followed by hex digits and dashes.
		String text = new String(Base64.decode(clipboard.getText().toString(), Base64.NO_WRAP), "UTF-8");
		assertTrue(text, text.matches("EEIMAndroid:%clientKey%1@null@ST-[-0-9a-f]+@%clientKey%"));
		assertEquals("cn.com.im.ee", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	/** Without EE: a toast, its installer fetched by DownloadServices, an error result. */
	@Test
	public void eeCallWithoutEeDownloadsIt() throws Exception {
		activity = start();
		// Failure with status 5, keep still true.
		assertEquals(callback(false, 5, "\"ERROR\"", true), exec("EEcallActivity", "call", "[\"ee100\",\"http://127.0.0.1/ee.apk\"]"));
		assertEquals("你还未安装EE，请先安装！", ShadowToast.getTextOfLatestToast());
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals("com.dortefen.pcourse.notification.services.DownloadServices", service.getComponent().getClassName());
		assertEquals("http://127.0.0.1/ee.apk", service.getStringExtra("url"));
		assertEquals("/sdcard/dortefen/download", service.getStringExtra("sdcard"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Counts of (not) completed downloads; the download states of activities and tasks. */
	@Test
	public void downloadCountsAndStates() throws Exception {
		activity = start();
		// Loads the counts before the baselines are read.
		AppContentUtil.initAppCount(activity);
		// Baselines, because rows from earlier launches may already exist.
		int done = count("complete"), notDone = count("notComplete");
		// Per the assertions below, state 4 counts as complete while states 2 and 3 count as not
		// complete, so complete rises by 1, not complete by 2, and the empty status (all) by 3.
		download("a1", "t1", 4);
		download("a2", "t1", 2);
		download("a3", "t2", 3);
		assertEquals(done + 1, count("complete"));
		assertEquals(notDone + 2, count("notComplete"));
		assertEquals(done + notDone + 3, count(""));

		// The activity ids are joined by ',' inside one string; a9 has no row and is therefore
		// absent from the answer.
		String result = exec("checkVedioActivity", "", "[\"a1','a2','a9\",\"" + USER + "\",\"\"]");
		// The message is a string that itself holds a JSON array.
		String json = new JSONArray((String) message(result)).toString();
		assertTrue(json, json.contains("{\"a1\":\"4\"}") && json.contains("{\"a2\":\"2\"}") && !json.contains("a9"));

		// The task-id call answers at once, read before the main looper runs: its query thread hands
		// the result to the UI thread, which loads it into the page later.
		((CordovaWebView) AppContentUtil.appwView).exec("checkVedioActivity", "", "cb", "[\"\",\"" + USER + "\",\"t2\"]");
		assertEquals(callback(true, 1, "\"\"", false), lastUrl());
		// Waits, without idling, until the query thread has posted something to the main looper.
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		// Posted but not yet run, so the page has not received the rows.
		assertFalse(lastUrl().contains("checkTaskReturn"));
		for (int i = 0; i < 100 && !lastUrl().contains("checkTaskReturn"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Strips the checkTaskReturn wrapper, leaving the JSON array of rows.
		String arg = lastUrl().replaceAll("^javascript:window.checkTaskReturn\\('(.*)'\\);$", "$1");
		JSONObject row = new JSONArray(arg).getJSONObject(0);
		assertEquals("t2 3 a3", row.get("task_id") + " " + row.get("status") + " " + row.get("act_id"));
	}

	private static int count(String status) throws Exception {
		// "complete", "notComplete", or "" for all rows; the message is an Integer.
		return (Integer) message(exec("GetDownLoadCountActivity", "", "[\"" + status + "\"]"));
	}

	private static void download(String act, String task, int state) {
		// Saved straight through the dao with the chosen state; nothing is downloaded.
		Downloader down = new Downloader(task, task, null, act, USER, "tc1", "1", "1", "1");
		down.setState(state);
		AppContentUtil.dao.saveDownloader(down);
	}

	/** A task queued for the sync; a shared or updated note replaces its queued row. */
	@Test
	public void uonlineTaskQueuesRows() throws Exception {
		activity = start();
		// queue waits for each row before making the next call, so _ID order follows call order;
		// d2's second note replaces its first, leaving three rows.
		queue("[\"http://127.0.0.1/addNote.do\",\"a=1\",\"addNote\",\"" + USER + "\",\"d1\"]");
		queue("[\"http://127.0.0.1/note.do\",\"n=1\",\"shareNote\",\"" + USER + "\",\"d2\"]");
		queue("[\"http://127.0.0.1/note.do\",\"n=2\",\"shareNote\",\"" + USER + "\",\"d2\"]");
		queue("[\"http://127.0.0.1/note.do\",\"n=3\",\"shareNote\",\"" + USER + "\",\"d3\"]");
		Cursor rows = db(DatabaseService.dao).rawQuery("select UONLINE_TASK_NAME, UONLINE_TASK_DATA, UONLINE_TASKDATA_ID, ISDELETED"
				+ " from lcms_uonline_task where USER_ID=? order by _ID", new String[] { USER });
		StringBuilder all = new StringBuilder();
		while (rows.moveToNext()) {
			all.append(rows.getString(0) + " " + rows.getString(1) + " " + rows.getString(2) + " " + rows.getString(3) + ";");
		}
		rows.close();
		assertEquals("addNote a=1 d1 N;shareNote n=2 d2 N;shareNote n=3 d3 N;", all.toString());
	}

	/**
	 * Calls the plugin without idling, then polls up to 100 times, 50 ms apart, for a row with
	 * this data; after the timeout it returns silently, and the caller's assertion reports the
	 * missing row.
	 */
	private void queue(String args) throws Exception {
		((CordovaWebView) AppContentUtil.appwView).exec("UonlineTaskActivity", "", "cb", args);
		// The second argument is the task data stored in UONLINE_TASK_DATA.
		String data = new JSONArray(args).getString(1);
		for (int i = 0; i < 100; i++) {
			Cursor c = db(DatabaseService.dao).rawQuery("select count(*) from lcms_uonline_task where USER_ID=? and"
					+ " UONLINE_TASK_DATA=?", new String[] { USER, data });
			c.moveToFirst();
			int n = c.getInt(0);
			c.close();
			if (n > 0) {
				break;
			}
			Thread.sleep(50);
		}
	}
}
