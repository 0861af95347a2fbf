/*
 * Robolectric tests of the JsInterfaceCourse object that SengapActivity gives its page as
 * poupCourseInfo, calling its methods directly as page script would. start boots the activity,
 * lets the start-up sync and the splash run, and returns that interface. sent steps the main
 * looper one task at a time and collects the javascript: URLs loaded into the page, which is how
 * asynchronous answers are observed. rows counts table rows through a fresh DatabaseHelper, and
 * serve writes files under StandIn.data. startPage starts a fresh activity for every test, and
 * clearData empties the task, course and download tables afterwards.
 */
package com.dortefen.pcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.download.downloader.Downloader;
import com.download.utils.AppContentUtil;
import com.sybetra.uonlinetask.DatabaseHelper;
import com.sybetra.uonlinetask.DatabaseService;
import com.zentarel.PersonBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.StandIn;

/** The main page's poupCourseInfo, called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class CourseInfoTest {
	/**
	 * Static so that the tests can read the intents this activity started; every start replaces
	 * it.
	 */
	static SengapActivity activity;
	private SengapActivity.JsInterfaceCourse page;
	private String server;

	/** Starts the launcher, lets its start sync and splash finish, and gives the page's poupCourseInfo. */
	static SengapActivity.JsInterfaceCourse start() throws Exception {
		StandIn.url();
		if (DatabaseService.dao != null) {
			// Tasks another test left queued would make the start's sync send them.
			DatabaseService.delUonlineTaskData();
		}
		activity = Robolectric.buildActivity(SengapActivity.class).setup().get();
		// When the start-up sync has not loaded anything yet, wait for its first load so that the
		// splash time below runs after it.
		if (shadowOf(AppContentUtil.appwView).getLastLoadedUrl() == null) {
			sent(1);
		}
		// Two seconds of looper time let the splash pass before the interface is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return (SengapActivity.JsInterfaceCourse) shadowOf(AppContentUtil.appwView).getJavascriptInterface("poupCourseInfo");
	}

	/** The next n URLs the app loads into the page from its threads, run one main-thread task at a time. */
	static List<String> sent(int n) throws InterruptedException {
		ShadowWebView web = shadowOf(AppContentUtil.appwView);
		ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
		List<String> urls = new ArrayList<String>();
		String last = web.getLastLoadedUrl();
		// At most 500 rounds. An idle round sleeps 20 ms so background threads can post, so a load
		// that never comes returns fewer than n URLs instead of blocking.
		for (int i = 0; i < 500 && urls.size() < n; i++) {
			if (main.isIdle()) {
				Thread.sleep(20);
				continue;
			}
			main.runOneTask();
			// Each load passes a new string, so a repeated text still counts.
			if (web.getLastLoadedUrl() != last) {
				last = web.getLastLoadedUrl();
				urls.add(last);
			}
		}
		return urls;
	}

	static int rows(String sql, String... args) {
		// The helper is closed in finally even if the query throws.
		DatabaseHelper helper = new DatabaseHelper(DatabaseService.context);
		try {
			Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
			int count = cursor.getCount();
			cursor.close();
			return count;
		} finally {
			helper.close();
		}
	}

	static File serve(String path, byte[] content) throws Exception {
		File file = new File(StandIn.data, path);
		// Parent directories are created so that nested paths such as covers/c71.png can be
		// written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	@Before
	public void startPage() throws Exception {
		page = start();
		server = StandIn.url();
	}

	@After
	public void clearData() {
		// Empties what the tests write, so the next start's sync finds nothing queued.
		page.delUonlineTaskData();
		page.delUonlineCourseData();
		page.delDownloadCourseData("", "");
	}

	@Test
	public void courseDataIsStoredMarkedAndCleared() {
		page.addUonlineCourseData("BACT004", "u1", "tc1", "cl1", "co1", "t1", "a1", "b1", "{\"time\":30}");
		assertEquals("{\"time\":30}", page.queryUonlineCourseData("BACT004", "u1", "tc1", "cl1", "co1", "t1", "a1", "b1"));
		assertEquals("{\"time\":30}", page.getUonlineAct("a1", "BACT004"));
		assertEquals("", page.getOffLineState("u1", "t1"));
		page.setActStatus("BACT004", "u1", "a1", "90", "Y");
		// getOffLineState lists entries as &act,status,score; setActStatus with score "90" and
		// status "Y" on a1 gives "&a1,Y,90", where before it gave "".
		assertEquals("&a1,Y,90", page.getOffLineState("u1", "t1"));
		page.delUonlineCourseData();
		assertEquals("", page.queryUonlineCourseData("BACT004", "u1", "tc1", "cl1", "co1", "t1", "a1", "b1"));
	}

	@Test
	public void offlineTasksAreQueuedFoundAndCleared() {
		page.addUonlineTask(server + "/app/act/save.do", "{\"score\":5}", "BACT001", "u2", "a2", "", "tc2", "cl2", "t2");
		assertEquals("Y", page.queryUonlineTaskByTaskId("t2", "u2"));
		// The lookup is keyed on both task and user, so the same task under u9 finds nothing.
		assertEquals("", page.queryUonlineTaskByTaskId("t2", "u9"));
		// getLearnRecord gives the queued tasks for this termcourse, class and user as a JSON
		// array of act id, deleted flag and task id.
		assertEquals("[{\"ACT_ID\":\"a2\",\"ISDELETED\":\"N\",\"TASK_ID\":\"t2\"}]", page.getLearnRecord("tc2", "cl2", "u2"));
		page.delUonlineTaskData();
		assertEquals("", page.queryUonlineTaskByTaskId("t2", "u2"));
		assertEquals("[]", page.getLearnRecord("tc2", "cl2", "u2"));
	}

	@Test
	public void recordActIsKeptAndGivenBack() {
		assertEquals("", page.getRecordAct("SHOT", "u3", "a3"));
		page.addRecordAct("{\"img\":\"s1\"}", "SHOT", "u3", "a3", "tc3", "cl3", "co3", "t3");
		assertEquals("{\"img\":\"s1\"}", page.getRecordAct("SHOT", "u3", "a3"));
	}

	/** Insert or update: course data on its eight ids, *_Complete tasks on act, son act and user, record acts on type, act and user. */
	@Test
	public void upsertsUpdateTheirRowAndInsertOtherwise() {
		page.addUonlineCourseData("BACT004", "u1", "tc1", "cl1", "co1", "t1", "a1", "b1", "old");
		page.addUonlineCourseData("BACT004", "u1", "tc1", "cl1", "co1", "t1", "a1", "b1", "new");
		page.addUonlineCourseData("BACT004", "u1", "tc1", "cl1", "co1", "t1", "a1", "b2", "other");
		assertEquals("new", page.queryUonlineCourseData("BACT004", "u1", "tc1", "cl1", "co1", "t1", "a1", "b1"));
		assertEquals("other", page.queryUonlineCourseData("BACT004", "u1", "tc1", "cl1", "co1", "t1", "a1", "b2"));
		// Old and new share all eight ids, so new replaces old; b2 differs, so it adds a row,
		// leaving 2 rows for a1.
		assertEquals(2, rows("select * from lcms_uonline_act where act_id=?", "a1"));

		String url = server + "/app/act/save.do";
		page.addUonlineTask(url, "d1", "BACT004_Complete", "u1", "a1", "s1", "tc1", "cl1", "t1");
		page.addUonlineTask(url, "d2", "BACT004_Complete", "u1", "a1", "s1", "tc1", "cl1", "t1");
		page.addUonlineTask(url, "d3", "BACT004_Complete", "u1", "a1", "s2", "tc1", "cl1", "t1");
		page.addUonlineTask(url, "e1", "BACT001", "u1", "a1", "s1", "tc1", "cl1", "t1");
		page.addUonlineTask(url, "e2", "BACT001", "u1", "a1", "s1", "tc1", "cl1", "t1");
		// d2 replaces d1 because they share the act, son act s1 and user; d3, with s2, is new.
		// Both BACT001 tasks are inserted, because only *_Complete names are upserted: 1 + 1 + 2 =
		// 4 rows.
		assertEquals(4, rows("select * from lcms_uonline_task where ACT_ID=?", "a1"));
		assertEquals(1, rows("select * from lcms_uonline_task where UONLINE_TASK_NAME=? and SON_ACT_ID=? and UONLINE_TASK_DATA=?",
				"BACT004_Complete", "s1", "d2"));

		page.addRecordAct("r1", "SHOT", "u1", "a1u", "tc1", "cl1", "co1", "t1");
		page.addRecordAct("r2", "SHOT", "u1", "a1u", "tc1", "cl1", "co1", "t1");
		page.addRecordAct("r3", "SHOT", "u2", "a1u", "tc1", "cl1", "co1", "t1");
		// r2 replaces r1 for u1, while u2's r3 is a separate row, making 2 rows for a1u.
		assertEquals("r2", page.getRecordAct("SHOT", "u1", "a1u"));
		assertEquals("r3", page.getRecordAct("SHOT", "u2", "a1u"));
		assertEquals(2, rows("select * from lcms_record_act where act_id=?", "a1u"));
	}

	@Test
	public void downloadStatesAndCountsReachThePageAndAreCleared() throws Exception {
		// Three downloaders under task t4 and termcourse tc4: two for user u4, with states 2 and
		// 4, and one for u5. They are saved through the DAO directly.
		for (Object[] d : new Object[][] { { "d1", "u4", 2 }, { "d2", "u4", 4 }, { "d3", "u5", 2 } }) {
			Downloader down = new Downloader("t4", "task 4", null, (String) d[0], (String) d[1], "tc4", "1", "1", "1");
			down.setState((Integer) d[2]);
			DatabaseService.dao.saveDownloader(down);
		}
		for (String cl : new String[] { "cl4", "cl5" }) {
			// One contact in each of the classes cl4 and cl5, so that clearing one class can be
			// shown to keep the other.
			PersonBean mate = new PersonBean();
			mate.setUser_id("m-" + cl);
			DatabaseService.dao.addContactsDao(mate, "tc4", cl, "co4");
		}

		// The call returns "" at once; the states come later as a checkTaskReturn load.
		assertEquals("", page.getDownloadActStatc("t4", "u4"));
		String url = sent(1).get(0);
		String prefix = "javascript:window.checkTaskReturn('";
		assertTrue(url, url.startsWith(prefix) && url.endsWith("');"));
		// The argument is JSON with quotes escaped as backslash-quote. Cutting off the prefix and
		// the 3-character "');" tail and then unescaping gives the array, which holds only u4's
		// two rows.
		JSONArray states = new JSONArray(url.substring(prefix.length(), url.length() - 3).replace("\\\"", "\""));
		assertEquals(2, states.length());
		assertEquals(Arrays.asList("t4", "2", "d1"), Arrays.asList(states.getJSONObject(0).getString("task_id"),
				states.getJSONObject(0).getString("status"), states.getJSONObject(0).getString("act_id")));
		assertEquals("4", states.getJSONObject(1).getString("status"));

		assertEquals("", page.querydownNum("tc4", "u4"));
		assertEquals(Arrays.asList("javascript:window.querydownNum('0,1');"), sent(1));

		page.delDownloadCourseData("tc4", "cl4");
		page.querydownNum("tc4", "u4");
		// Deleting tc4/cl4's download data changes the second count from 1 to 0, and the contact
		// checks below show that cl5's contact survives.
		assertEquals(Arrays.asList("javascript:window.querydownNum('0,0');"), sent(1));
		assertEquals(0, DatabaseService.dao.queryAllContactsListDao("tc4", "cl4", "co4").size());
		assertEquals(1, DatabaseService.dao.queryAllContactsListDao("tc4", "cl5", "co4").size());
		// cl5's contact is removed here rather than being left for clearData.
		page.delDownloadCourseData("tc4", "cl5");
	}

	/** Covers fetched into the cache, a missing one announced empty, a cached one given without a fetch. */
	@Test
	public void coversAreCachedAndAnnounced() throws Exception {
		serve("covers/c71.png", new byte[] { 1, 2, 3 });
		File c72 = serve("covers/c72.jpg", new byte[] { 4, 5 });
		File cache = new File(Environment.getExternalStorageDirectory(), "xuexipingtai/tc7/imgcache");

		// Three comma-joined URLs in one call. The answers arrive in order, each naming the file's
		// stem and its cached path, or an empty path for the file the server does not have.
		page.imageLoader(server + "/covers/c71.png," + server + "/covers/c72.jpg," + server + "/covers/none.png", "tc7");
		assertEquals(Arrays.asList("javascript:window.loadImgOk('c71','" + new File(cache, "c71.png") + "');",
				"javascript:window.loadImgOk('c72','" + new File(cache, "c72.jpg") + "');",
				"javascript:window.loadImgOk('none','');"), sent(3));
		// The cached copy holds exactly the bytes that were served.
		assertTrue(Arrays.equals(new byte[] { 4, 5 }, Files.readAllBytes(new File(cache, "c72.jpg").toPath())));

		// With the served copy gone, the answer still gives the cached path, so the cache is
		// checked before any fetch.
		c72.delete();
		page.imageLoader(server + "/covers/c72.jpg", "tc7");
		assertEquals(Arrays.asList("javascript:window.loadImgOk('c72','" + new File(cache, "c72.jpg") + "');"), sent(1));
	}

	@Test
	public void aUrlsTextIsRead() throws Exception {
		serve("pages/p8.txt", "line one\nline two\n".getBytes("UTF-8"));
		serve("pages/p8gbk.txt", "课程页面\n".getBytes("GBK"));
		// testJavaUrl joins lines with no separator; a missing page gives server_error, and a URL
		// without a scheme gives protocol_no_support.
		assertEquals("line oneline two", page.testJavaUrl(server + "/pages/p8.txt"));
		assertEquals("server_error", page.testJavaUrl(server + "/pages/none.txt"));
		assertEquals("protocol_no_support", page.testJavaUrl("pages/p8.txt"));
		// downLoadPage decodes with the charset it is given; a missing page gives "".
		assertEquals("课程页面", page.downLoadPage(server + "/pages/p8gbk.txt", "GBK"));
		assertEquals("", page.downLoadPage(server + "/pages/none.txt", "GBK"));
	}

	/** Toast, dialogs. */
	@Test
	public void toastAndDialogsShow() {
		page.toastMsg("已保存");
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());

		page.AlertDialogTest();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("确定框", shadowOf(alert).getTitle().toString());
		assertEquals("简单消息框", shadowOf(alert).getMessage().toString());

		page.openVoiceDialog();
		Dialog voice = ShadowDialog.getLatestDialog();
		assertTrue(voice.isShowing());
		// With an empty title, the confirm button shows a toast and keeps the dialog open; cancel
		// then closes it.
		voice.findViewById(R.id.btn_sure_add_qst).performClick();
		assertEquals("问题标题不能为空!", ShadowToast.getTextOfLatestToast());
		assertTrue(voice.isShowing());
		voice.findViewById(R.id.btn_cancel_add_qst).performClick();
		assertFalse(voice.isShowing());
	}

	/** Share, network state, Flash check and market. */
	@Test
	public void shareNetworkAndFlash() {
		page.share("/course/9");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// share sends the path appended to a fixed site address, wrapped in a chooser.
		assertEquals("http://www.portal.example/course/9", send.getStringExtra(Intent.EXTRA_TEXT));

		ShadowConnectivityManager net = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The answer is a Y or N flag, a comma, and the network type, which is empty when there is
		// no active network. Robolectric's default state gives GPRS, connecting wifi gives WIFI,
		// and disconnecting both gives "N,".
		assertEquals("Y,GPRS", page.checkConnectionFct());
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("Y,WIFI", page.checkConnectionFct());
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			net.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					NetworkInfo.State.DISCONNECTED));
		}
		net.setActiveNetworkInfo(null);
		assertEquals("N,", page.checkConnectionFct());

		// checkFlash looks up the package name in the package manager, so installing a PackageInfo
		// under that name turns N into Y.
		assertEquals("N", page.checkFlash());
		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		shadowOf(activity.getPackageManager()).installPackage(flash);
		assertEquals("Y", page.checkFlash());
		page.goMarketFlash();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.adobe.flashplayer", market.getDataString());
	}
}
