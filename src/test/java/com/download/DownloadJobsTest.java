package com.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.dortefen.pcourse.SengapActivity;
import com.download.utils.AppContentUtil;
import com.sybetra.uonlinetask.DatabaseService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	private String url;
	private File sd;
	/** javascript: URLs the app sent to the page, in order. */
	private final List<String> js = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		url = StandIn.url();
		Robolectric.buildActivity(SengapActivity.class).setup();
		sd = new File(Environment.getExternalStorageDirectory(), "dortefen/.vedio/tc1/t1/");
	}

	private static byte[] serve(String path, int size) throws Exception {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i * 31 + size);
		}
		File f = new File(StandIn.data, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return bytes;
	}

	private void exec(String service, Object args) {
		((CordovaWebView) AppContentUtil.appwView).exec(service, "", "cb1", args.toString());
	}

	/** Runs the main looper a task at a time, noting each page URL, until done (at most 20 s). */
	private void await(BooleanSupplier done) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long t0 = System.currentTimeMillis();
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			while (!main.isIdle()) {
				main.runOneTask();
				String last = shadowOf(AppContentUtil.appwView).getLastLoadedUrl();
				if (last != null && last.startsWith("javascript:") && (js.isEmpty() || !last.equals(js.get(js.size() - 1)))) {
					js.add(last);
				}
			}
			Thread.sleep(20);
		}
		System.out.println("await ms " + (System.currentTimeMillis() - t0));
		assertTrue(js.toString() + query("select thread_id,status,compelete_size,end_pos,url from download_info"), done.getAsBoolean());
	}

	private static String query(String sql, String... args) {
		SQLiteDatabase db = new com.sybetra.uonlinetask.DatabaseHelper(AppContentUtil.downcontext).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				sb.append(i == 0 ? "" : ",").append(c.getString(i));
			}
			sb.append(';');
		}
		c.close();
		return sb.toString();
	}

	/** An activity row as the page passes it: file url (or ""), folder, name, ids, resources. */
	private JSONArray act(String fileUrl, String actId, String type, String... resources) throws Exception {
		JSONArray res = new JSONArray();
		for (String r : resources) {
			res.put(new JSONArray().put(r).put("BACT002").put("id=" + r).put(url + "/acts/" + r + ".json")
					.put("cl1").put("co1").put("tc1").put("u1"));
			Files.write(serveFile("acts/" + r + ".json").toPath(), ("{\"act\":\"" + r + "\"}").getBytes("UTF-8"));
		}
		return new JSONArray().put(fileUrl).put(sd.getPath() + "/").put(actId + ".temp").put(actId)
				.put("Act " + actId).put("c1").put("Chapter 1").put(res).put(type).put("t1").put("1").put(actId);
	}

	private static File serveFile(String path) {
		File f = new File(StandIn.data, path);
		f.getParentFile().mkdirs();
		return f;
	}

	/** D1/P11: two activities queued from the page, one with a file, one with only resources. */
	@Test
	public void queuedDownloadsFetchResourcesAndFileAndReportEach() throws Exception {
		byte[] bytes = serve("files/d1.mp4", 50000);
		JSONArray task = new JSONArray().put("t1").put("Task 1").put("u1").put("tc1").put("1");
		exec("DownloadActivity", new JSONArray().put(task)
				.put(act(url + "/files/d1.mp4", "d1a", "BACT002", "r1", "r2"))
				.put(act("", "d1b", "BACT014", "r3")));
		await(() -> js.contains("javascript:window.downloadOver('[{\\\"task_id\\\":\\\"t1\\\",\\\"status\\\":\\\"4\\\",\\\"act_id\\\":\\\"d1b\\\"}]');"));
		System.out.println(js);
		assertTrue(js.contains("javascript:window.downloadOver('[{\\\"task_id\\\":\\\"t1\\\",\\\"status\\\":\\\"4\\\",\\\"act_id\\\":\\\"d1a\\\"}]');"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(sd, "d1a.xxpt").toPath()));
		assertFalse(new File(sd, "d1a.temp").exists());
		assertEquals("{\"act\":\"r1\"}", DatabaseService.dao.queryUonlineCourseData("BACT002", "u1", "tc1", "cl1", "co1", "t1", "r1", ""));
		assertEquals("{\"act\":\"r3\"}", DatabaseService.dao.queryUonlineCourseData("BACT002", "u1", "tc1", "cl1", "co1", "t1", "r3", "d1b"));
		assertEquals("4;4;", query("select status from download_info where thread_id in ('d1a','d1b') order by thread_id"));
		assertEquals(0, AppContentUtil.currentDownloadThreadCount);
	}
}
