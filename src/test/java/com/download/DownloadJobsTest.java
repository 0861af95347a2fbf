/*
 * Drives the download feature end to end under Robolectric, with real download threads and JSON
 * arguments sent through the web view's Cordova exec. Files and resource JSON are written into
 * StandIn's data folder, and results are read from three places: the javascript: URLs the app
 * loads into the page, the rows the DAO keeps and the manager screen's list. start resets the
 * static AppContentUtil counters and downloader map before every test. await pumps the main looper
 * so messages posted by download threads reach the page. Gate holds a transfer part way so a pause
 * and a ranged resume can be watched.
 */
package com.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dortefen.pcourse.R;
import com.dortefen.pcourse.SengapActivity;
import com.download.adapter.ListViewAdapter;
import com.download.downloader.Downloader;
import com.download.bean.DownloadInfo;
import com.download.utils.AppContentUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sybetra.uonlinetask.DatabaseDao;
import com.sybetra.uonlinetask.DatabaseService;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.CourseServer;
import server.StandIn;

/**
 * Downloads run on real threads against the server stand-in; the static
 * download state lives on across tests, so each test uses its own user, course and activity ids.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	/**
	 * Base URL from StandIn.url(); file URLs and resource URLs are built on it.
	 */
	private String url;
	/**
	 * Folder given to every activity; a finished file is found here as <act id>.xxpt and its .temp
	 * is gone.
	 */
	private File sd;
	/**
	 * The launched main activity; its shadow records what it starts, such as the manager screen
	 * and the package install.
	 */
	private SengapActivity page;
	/** javascript: URLs the app sent to the page, in order. */
	private final List<String> js = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		url = StandIn.url();
		page = Robolectric.buildActivity(SengapActivity.class).setup().get();
		sd = new File(Environment.getExternalStorageDirectory(), "dortefen/.vedio/tc/t1");
		// Reset because the running count is static. A test that left it at the limit would
		// otherwise keep later queues from ever starting.
		AppContentUtil.currentDownloadThreadCount = 0;
		// Cleared so a downloader id kept from an earlier test cannot be found by this one.
		AppContentUtil.downloaders.clear();
		// In the app both DAOs open the one database file; made once per run here, they may have
		// been made in different tests' data folders.
		AppContentUtil.dao = DatabaseService.dao;
		// Points AppContentUtil at this test's activity rather than one built for an earlier test.
		AppContentUtil.downcontext = page;
	}

	private static byte[] serve(String path, int size) throws Exception {
		// Content is fixed by path size only. For size 3000, byte 1 is (byte) 3031, whose low byte
		// is 215, so -41; adding size makes files of different lengths differ.
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i * 31 + size);
		}
		// Written under StandIn.data at the served path, with parent folders made first; the
		// returned array is compared byte for byte later.
		File f = new File(StandIn.data, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return bytes;
	}

	/**
	 * args.toString() gives the JSON text the plugin parses, and cb1 is the callback id the error
	 * check looks for.
	 */
	private void exec(String service, Object args) {
		((CordovaWebView) AppContentUtil.appwView).exec(service, "", "cb1", args.toString());
		// a handled call gives the page no error result
		assertFalse(String.valueOf(shadowOf(AppContentUtil.appwView).getLastLoadedUrl()).contains("'cb1',false"));
	}

	/** Runs the main looper a task at a time, noting each page URL, until done (at most 20 s). */
	private void await(BooleanSupplier done) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Each round drains every queued main-looper task, then sleeps 20 ms so worker threads can
		// post more.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			while (!main.isIdle()) {
				main.runOneTask();
				// The shadow keeps only the last loaded URL, so it is read after every single
				// task; reading once per round would lose URLs loaded in between.
				String last = shadowOf(AppContentUtil.appwView).getLastLoadedUrl();
				// Only javascript: URLs are kept, and one equal to the previous entry is skipped
				// so repeated identical loads add nothing. A URL that comes back after a different
				// one is recorded again.
				if (last != null && last.startsWith("javascript:") && (js.isEmpty() || !last.equals(js.get(js.size() - 1)))) {
					js.add(last);
				}
			}
			Thread.sleep(20);
		}
		// On timeout the failure message lists every page call recorded so far.
		assertTrue(js.toString(), done.getAsBoolean());
	}

	private static String over(String actId) {
		// The exact call the app makes when an activity of task t1 finishes with status "4".
		// Quotes are escaped because the JSON sits inside a single-quoted script string, e.g.
		// over("d1a") ends with \"act_id\":\"d1a\"}]');.
		return "javascript:window.downloadOver('[{\\\"task_id\\\":\\\"t1\\\",\\\"status\\\":\\\"4\\\",\\\"act_id\\\":\\\"" + actId + "\\\"}]');";
	}

	private static String status(String downloaderId) {
		// The first row for the id gives the status column. With no row, as after a delete, the
		// result is null. The cursor is closed on both paths.
		Cursor c = AppContentUtil.dao.getDownloadInfoByThreadId(downloaderId);
		String s = c.moveToNext() ? c.getString(c.getColumnIndex("status")) : null;
		c.close();
		return s;
	}

	private static JSONArray task(String user, String termcourse) {
		// Task header: id t1, name, user, term course and "1". Every act below refers back to t1.
		return new JSONArray().put("t1").put("Task 1").put(user).put(termcourse).put("1");
	}

	/** An activity as the page passes it: file url (or ""), folder, file name, ids, its resources. */
	private JSONArray act(String fileUrl, String actId, String type, String user, String termcourse, String... resources)
			throws Exception {
		JSONArray res = new JSONArray();
		for (String r : resources) {
			// Each resource is an 8-field array whose URL points at a JSON file on StandIn. That
			// file holds {"act":"<id>"}, which queryUonlineCourseData must later return.
			res.put(new JSONArray().put(r).put("BACT002").put("id=" + r).put(url + "/acts/" + r + ".json")
					.put("cl1").put("co1").put(termcourse).put(user));
			File f = new File(StandIn.data, "acts/" + r + ".json");
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), ("{\"act\":\"" + r + "\"}").getBytes("UTF-8"));
		}
		// The folder ends with "/" and the file name is <actId>.temp; the downloader renames it to
		// .xxpt when done.
		return new JSONArray().put(fileUrl).put(sd.getPath() + "/").put(actId + ".temp").put(actId)
				.put("Act " + actId).put("c1").put("Chapter 1").put(res).put(type).put("t1").put("1").put(actId);
	}

	/** The manager screen as the page opens it. */
	private DownloadManagerView manager(String user, String termcourse) {
		// The plugin only calls startActivity, so the test builds the started intent itself to get
		// a live screen.
		exec("DownloadManagerActivity", new JSONArray().put(user).put(termcourse));
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(DownloadManagerView.class.getName(), intent.getComponent().getClassName());
		DownloadManagerView view = Robolectric.buildActivity(DownloadManagerView.class, intent).setup().get();
		// Lets the list load posted during setup finish before rows are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** The list row of a download: the view tagged with its id sits two levels below the row. */
	private static View row(DownloadManagerView view, String id) {
		return (View) view.findViewById(R.id.listview).findViewWithTag(id).getParent().getParent();
	}

	private static void delete(DownloadManagerView view, String id, int choice) {
		// Tapping the activity name opens the choice dialog. Item 0 deletes only the download;
		// item 1 also removes the local file, as the check on its text confirms.
		row(view, id).findViewById(R.id.line_act_name).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除下载及本地文件", shadowOf(dialog).getItems()[1]);
		shadowOf(dialog).clickOnItem(choice);
		// The deletion and the list refresh run on the main looper, so they are drained before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Activities queued from the page, with a file, with only resources, an installer package. */
	@Test
	public void queuedDownloadsFetchResourcesAndFileAndReportEach() throws Exception {
		byte[] bytes = serve("files/d1.mp4", 50000);
		serve("files/d1.apk", 3000);
		// Three queued activities: a file with two resources, a BACT014 with no file URL and one
		// resource, and an installer package.
		exec("DownloadActivity", new JSONArray().put(task("u1", "tc1"))
				.put(act(url + "/files/d1.mp4", "d1a", "BACT002", "u1", "tc1", "r1", "r2"))
				.put(act("", "d1b", "BACT014", "u1", "tc1", "r3"))
				.put(act(url + "/files/d1.apk", "d1c.apk", "BACT002", "u1", "tc1")));
		// The package is queued last, so its report means the whole queue has run.
		await(() -> js.contains(over("d1c.apk")));
		// the package is installed from its renamed file
		assertEquals(new File(sd, "d1c.apk.xxpt").getPath(), shadowOf(page).getNextStartedActivity().getData().getPath());
		// the file first, then the next in the queue
		assertTrue(js.indexOf(over("d1a")) >= 0 && js.indexOf(over("d1a")) < js.indexOf(over("d1b")));
		// The served bytes arrive unchanged under the renamed name.
		assertArrayEquals(bytes, Files.readAllBytes(new File(sd, "d1a.xxpt").toPath()));
		assertFalse(new File(sd, "d1a.temp").exists());
		// A BACT002 activity stores its resource with an empty board id. Compare r3 below, stored
		// under d1b.
		assertEquals("{\"act\":\"r1\"}", DatabaseService.dao.queryUonlineCourseData("BACT002", "u1", "tc1", "cl1", "co1", "t1", "r1", ""));
		// a board's resources are stored under the board
		assertEquals("{\"act\":\"r3\"}", DatabaseService.dao.queryUonlineCourseData("BACT002", "u1", "tc1", "cl1", "co1", "t1", "r3", "d1b"));
		assertEquals("4", status("d1a"));
		assertEquals("4", status("d1b"));
		// Every slot taken during the queue has been given back.
		assertEquals(0, AppContentUtil.currentDownloadThreadCount);
	}

	/** List by task, chapter and activity with rings, search, tabs, delete, back; a missing file. */
	@Test
	public void managerListsSearchesDeletesAndGoesBack() throws Exception {
		// m1 is served; none.mp4 is never written, so m2's request fails.
		serve("files/m1.mp4", 30000);
		exec("DownloadActivity", new JSONArray().put(task("u2", "tc2"))
				.put(act(url + "/files/m1.mp4", "m1", "BACT002", "u2", "tc2", "r4"))
				.put(act(url + "/files/none.mp4", "m2", "BACT002", "u2", "tc2")));
		// Waits for m2 to record status "3" and for the slot count to drop back to zero.
		await(() -> "3".equals(status("m2")) && AppContentUtil.currentDownloadThreadCount == 0);
		// the file the server does not have: stopped as paused, not reported, its slot freed
		assertTrue(js.contains(over("m1")));
		assertFalse(js.contains(over("m2")));

		DownloadManagerView view = manager("u2", "tc2");
		ListView list = (ListView) view.findViewById(R.id.listview);
		// Four rows: one task, one chapter and the two activities.
		assertEquals(4, list.getAdapter().getCount());
		// The finished m1 hides its progress ring, while the failed m2 keeps the ring and a start
		// button.
		assertEquals(View.GONE, row(view, "m1").findViewById(R.id.progressbars).getVisibility());
		assertEquals(View.VISIBLE, row(view, "m2").findViewById(R.id.progressbars).getVisibility());
		assertEquals(View.VISIBLE, row(view, "m2").findViewById(R.id.btn_start).getVisibility());

		EditText search = (EditText) view.findViewById(R.id.edit_search);
		search.setText("m2");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
		// The search for m2 leaves the task, the chapter and m2.
		assertEquals(3, list.getAdapter().getCount());

		view.findViewById(R.id.btn_resourse).performClick();
		// The resource tab has no rows for this course, so the empty-state layout replaces the
		// list.
		assertEquals(View.VISIBLE, view.findViewById(R.id.linearLayout_nodata).getVisibility());
		assertEquals(View.INVISIBLE, list.getVisibility());
		view.findViewById(R.id.btn_course).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(4, list.getAdapter().getCount());

		// Choice 0 on the unfinished m2 removes its database row and its downloader, and tells the
		// page to change the course status.
		delete(view, "m2", 0);
		assertEquals("javascript:window.changeCourseStatus('m2');", shadowOf(AppContentUtil.appwView).getLastLoadedUrl());
		assertNull(status("m2"));
		assertNull(AppContentUtil.downloaders.get("m2"));
		assertEquals(3, list.getAdapter().getCount());

		view.findViewById(R.id.but_back).performClick();
		// Going back reports the download counts to the page and closes the screen.
		assertEquals("javascript:window.querydownNum('N,');", shadowOf(AppContentUtil.appwView).getLastLoadedUrl());
		assertTrue(view.isFinishing());
	}

	/** The stand-in's file host, holding each ranged answer after 16 KB until opened. */
	static class Gate extends CourseServer {
		/**
		 * Every Range header received, in arrival order.
		 */
		final List<String> ranges = new CopyOnWriteArrayList<String>();
		/**
		 * Released by the test; until then a ranged answer that has sent 16384 bytes stays
		 * blocked.
		 */
		final CountDownLatch open = new CountDownLatch(1);

		Gate() {
			super(StandIn.data);
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Requests without a Range header are served unchanged.
			if (range != null) {
				ranges.add(range);
				// The body stream is wrapped. Each write is flushed so the client sees the bytes
				// at once, and the write that brings the total to 16384 or more then blocks on the
				// latch.
				exchange.setStreams(null, new FilterOutputStream(exchange.getResponseBody()) {
					int sent;

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						out.write(b, off, len);
						out.flush();
						sent += len;
						try {
							if (sent >= 16384) {
								open.await();
							}
						} catch (InterruptedException e) {
							// An interrupt while waiting surfaces as an IOException from the
							// write.
							throw new IOException(e);
						}
					}
				});
			}
			// The parent serves the file, writing through the wrapped stream set above.
			super.handle(exchange);
		}
	}

	/** Paused from its ring and started again from its button, a file resumes where it stopped. */
	@Test
	public void pausedDownloadResumesWithRange() throws Exception {
		byte[] bytes = serve("files/p1.mp4", 65536);
		Gate gate = new Gate();
		// Port 0 lets the system pick a free port; the file URL is built from the port actually
		// bound.
		HttpServer server = CourseServer.start(0, gate);
		String fileUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/p1.mp4";
		try {
			exec("DownloadActivity", new JSONArray().put(task("u5", "tc5")).put(act(fileUrl, "p1", "BACT002", "u5", "tc5")));
			Downloader downloader = AppContentUtil.downloaders.get("p1");
			// At least 16384 bytes have arrived, so the transfer is now blocked inside Gate.
			await(() -> downloader.getInfoMap().get("p1").getCompeleteSize() >= 16384);

			DownloadManagerView view = manager("u5", "tc5");
			// Tapping the ring pauses the download: its state becomes 3 and the start button
			// shows.
			row(view, "p1").findViewById(R.id.progressbars).performClick();
			assertEquals(3, downloader.getState());
			assertEquals(View.VISIBLE, row(view, "p1").findViewById(R.id.btn_start).getVisibility());
			// Releases the blocked server write so the download thread can see the pause and stop.
			gate.open.countDown();
			// The paused info is saved with status "3" under its thread id; stopped is its saved
			// size.
			await(() -> "3".equals(status(downloader.getInfoMap().get("p1").getThreadId())));
			int stopped = downloader.getInfoMap().get("p1").getCompeleteSize();
			assertTrue(stopped < 65536);

			row(view, "p1").findViewById(R.id.btn_start).performClick();
			await(() -> js.contains(over("p1")));
			// The first request starts at 0 and the resume starts at the saved size, e.g. stopped
			// 16384 gives "bytes=16384-65536". The end is the file size both times.
			assertEquals("[bytes=0-65536, bytes=" + stopped + "-65536]", gate.ranges.toString());
			assertArrayEquals(bytes, Files.readAllBytes(new File(sd, "p1.xxpt").toPath()));
			// Once finished, the row no longer has a progress ring.
			assertNull(row(view, "p1").findViewById(R.id.progressbars));
			assertEquals(0, AppContentUtil.currentDownloadThreadCount);
		} finally {
			// Opened again in case the test failed early, so no server thread stays blocked when
			// the server stops with no delay.
			gate.open.countDown();
			server.stop(0);
		}
	}

	/** Each list keeps its own rows; a row reused for a download that is not running loses the pause listener. */
	@Test
	public void adapterRowsKeepTheirListAndListener() throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Two rows with status "2" and "3", both at 10 of 100.
		for (String status : new String[] { "2", "3" }) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("downloaderId", "lv" + status);
			row.put("status", status);
			row.put("fileSize", "100");
			row.put("progress", "10");
			rows.add(row);
		}
		ListViewAdapter adapter = new ListViewAdapter(page, rows, false);
		// A second adapter is built after the first; the first must still count its own two rows.
		new ListViewAdapter(page, new ArrayList<Map<String, String>>(), false);
		assertEquals(2, adapter.getCount());
		View view = adapter.getView(0, null, null);
		// The status "2" row gets a click listener on its ring.
		assertTrue(view.findViewById(R.id.progressbars).hasOnClickListeners());
		// Reusing that view for the status "3" row removes the listener.
		adapter.getView(1, view, null);
		assertFalse(view.findViewById(R.id.progressbars).hasOnClickListeners());
	}

	/** "删除下载" keeps the finished file; "删除下载及本地文件" removes it too. */
	@Test
	public void deleteChoicesKeepOrRemoveTheFile() throws Exception {
		serve("files/k1.mp4", 20000);
		serve("files/k2.mp4", 20000);
		exec("DownloadActivity", new JSONArray().put(task("u6", "tc6"))
				.put(act(url + "/files/k1.mp4", "k1", "BACT002", "u6", "tc6"))
				.put(act(url + "/files/k2.mp4", "k2", "BACT002", "u6", "tc6")));
		await(() -> js.contains(over("k2")));
		DownloadManagerView view = manager("u6", "tc6");
		// k1 is deleted with choice 0 and k2 with choice 1; afterwards only k1's file is still on
		// disk.
		delete(view, "k1", 0);
		delete(view, "k2", 1);
		assertNull(status("k1"));
		assertNull(status("k2"));
		assertTrue(new File(sd, "k1.xxpt").exists());
		assertFalse(new File(sd, "k2.xxpt").exists());
		// With both deleted, the list gives way to the empty-state layout.
		assertEquals(View.VISIBLE, view.findViewById(R.id.linearLayout_nodata).getVisibility());
	}

	/** A download queued in an earlier run is started from the manager with what the database kept. */
	@Test
	public void downloadResumedFromTheDatabaseKeepsItsCourseAndBoard() throws Exception {
		// All slots are taken, so the exec only queues b1 and saves it to the database.
		AppContentUtil.currentDownloadThreadCount = AppContentUtil.downloadThreadLimit; // another one runs
		exec("DownloadActivity", new JSONArray().put(task("u3", "tc3")).put(act("", "b1", "BACT014", "u3", "tc3", "r9")));
		// Dropping the in-memory downloader leaves only the database copy to start from.
		AppContentUtil.downloaders.remove("b1"); // the app starts again
		AppContentUtil.currentDownloadThreadCount = 0;

		DownloadManagerView view = manager("u3", "tc3");
		row(view, "b1").findViewById(R.id.btn_start).performClick();
		await(() -> js.contains(over("b1")));
		// The resource is stored under board b1, so the course and board ids were read back from
		// the database.
		assertEquals("{\"act\":\"r9\"}", DatabaseService.dao.queryUonlineCourseData("BACT002", "u3", "tc3", "cl1", "co1", "t1", "r9", "b1"));
	}

	/** The DAO's status filters: complete, not complete, and the count of unfinished downloads. */
	@Test
	public void daoStatusFilters() throws Exception {
		DatabaseDao dao = AppContentUtil.dao;
		// Downloaders f1..f4 get states 1..4, each with one info of the same status, for user u4
		// and course tc4.
		for (int s = 1; s <= 4; s++) {
			Downloader d = new Downloader("t1", "Task 1", AppContentUtil.downloadHandler, "f" + s, "u4", "tc4", "1", "1", "" + s);
			d.setState(s);
			dao.saveDownloader(d);
			dao.saveInfos(new DownloadInfo("i" + s, 0, 0, 0, "", "", s, "t1", "Task 1", "f" + s, "Act f" + s, "c1",
					"Chapter 1", "u4", "tc4", "1", "1", "" + s), d);
		}
		// The complete filter returns only state 4, and the not-complete filter returns states 1
		// to 3.
		assertEquals("[f4]", ids(dao.getAllDownloader(AppContentUtil.complete, "", "u4", "tc4")));
		assertEquals("[f1, f2, f3]", ids(dao.getAllDownloader(AppContentUtil.notComplete, "", "u4", "tc4")));
		assertEquals("[f1, f2, f3, f4]", ids(dao.getAllDownloader("", "", "u4", "tc4")));
		// A non-empty second argument narrows the result to that downloader id.
		assertEquals("[f2]", ids(dao.getAllDownloader("", "f2", "u4", "tc4")));
		assertEquals("[]", ids(dao.getAllDownloader("", "", "u4", "other")));
		// For these four rows the DAO reports "0,3", with three downloads unfinished.
		assertEquals("0,3", dao.querydownNum("tc4", "u4"));
	}

	/**
	 * Ids are kept in list order, so the assertions also pin the DAO's ordering.
	 */
	private static String ids(List<Downloader> list) {
		List<String> ids = new ArrayList<String>();
		for (Downloader d : list) {
			ids.add(d.getDowloaderId());
		}
		return ids.toString();
	}

	/** Without a network the manager asks to open the settings; "否" closes it. */
	@Test
	public void withoutNetworkTheManagerOffersSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network; the manager checks this when it opens.
		shadowOf(cm).setActiveNetworkInfo(null);
		DownloadManagerView view = manager("u7", "tc7");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有可用的网络", shadowOf(dialog).getTitle());
		// The positive button starts the wireless settings screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(view).getNextStartedActivity().getAction());

		view = manager("u7", "tc7");
		// On a new screen, the negative button closes the manager.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.isFinishing());
	}
}
