/*
 * Exercises the contact features the page reaches. The poupCourseInfo.addContacts JavaScript
 * interface saves teachers from JSON and fetches classmate rosters from StandIn on a thread into
 * DatabaseService.dao. The ContactReadyActivity plugin starts ContactActivity to browse contacts
 * or choose them. Each test uses a fresh course id and waits in startApp for the startup sync to
 * answer the page. Results are read through DAO queries, adapter rows and the last javascript: URL
 * loaded into the web view.
 */
package com.zentarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortefen.pcourse.R;
import com.dortefen.pcourse.SengapActivity;
import com.download.utils.AppContentUtil;
import com.sybetra.uonlinetask.DatabaseService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** addContacts, ContactReadyActivity and ContactActivity, started from the page. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Teachers t1 and t2, with pinyin W and Z, inside a clstchrList object.
	 */
	private static final String TEACHERS = "{\"clstchrList\":[" + teacher("t1", "王老师", "W") + ","
			+ teacher("t2", "张老师", "Z") + "]}";
	/**
	 * Static, so it keeps counting across tests and tc runs tc1, tc2 and so on.
	 */
	private static int run = 0;
	private String tc;
	private SengapActivity main;

	@Before
	public void startApp() throws Exception {
		StandIn.url();
		tc = "tc" + (++run); // DatabaseService.dao outlives the test: each test its own course
		// Started with param holding the user id u1.
		main = Robolectric.buildActivity(SengapActivity.class,
				new Intent().putExtra("param", new String[] { "u1" })).setup().get();
		// The offline sync started with the app answers the page first (nothing queued).
		for (int i = 0; i < 50 && !"javascript:window.setSynchData('no');".equals(lastJs()); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the page's delayed load
	}

	private static String teacher(String id, String name, String pinyin) {
		return "{\"manager_id\":\"" + id + "\",\"realname\":\"" + name + "\",\"img_path\":\"\",\"email\":\"" + id
				+ "@x.cn\",\"mobileNo\":\"139\",\"pinyin\":\"" + pinyin + "\"}";
	}

	/** A roster of n classmates s1..sn on the stand-in; its URL with the query the app appends to. */
	private String roster(int n, String... imgs) throws Exception {
		JSONArray all = new JSONArray();
		for (int i = 1; i <= n; i++) {
			// The first imgs.length classmates get pinyin "A" and an image. The others take "LWZ"
			// at i % 3, so s1 is W, s2 Z, s3 L, and L covers s3, s6, s9 and s12. s3 is the only
			// one named 李雷.
			all.put(new JSONObject().put("STUD_ID", "s" + i).put("REALNAME", i == 3 ? "李雷" : "学生" + i)
					.put("PINYIN", i <= imgs.length ? "A" : "LWZ".substring(i % 3, i % 3 + 1))
					.put("IMG_PATH", i <= imgs.length ? imgs[i - 1] : "").put("EMAIL", "s" + i + "@x.cn")
					.put("MOBILE_NO", "138" + i));
		}
		// Saved as <tc>.json, so each test's roster has its own path.
		Files.write(new File(StandIn.data, tc + ".json").toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
		// The query already has class_id, so the app adds its own parameters after it.
		return StandIn.url() + "/" + tc + ".json?class_id=c1";
	}

	/** The page's poupCourseInfo.addContacts, then the roster thread's end (bounded). */
	private void addContacts(String json, String studurl) throws Exception {
		// The object the activity registered on the web view under that name.
		Object page = shadowOf(AppContentUtil.appwView).getJavascriptInterface("poupCourseInfo");
		Method m = page.getClass().getMethod("addContacts", String.class, String.class, String.class, String.class,
				String.class);
		m.setAccessible(true);
		Field f = DatabaseService.class.getDeclaredField("studThread");
		f.setAccessible(true);
		// Cleared first; a non-null value after the call means this call started a roster thread.
		f.set(null, null);
		m.invoke(page, tc, "c1", "k1", json, studurl);
		Thread t = (Thread) f.get(null);
		// Null when no thread was started, as with an empty teachers' JSON; otherwise it is joined
		// for up to 10 s and must have ended.
		if (t != null) {
			t.join(10000);
			assertFalse(t.isAlive());
		}
	}

	private List<String> rows(String type) {
		List<String> ids = new ArrayList<String>();
		// Ids of stored contacts of one type for this course, class c1 and k1, with no name
		// filter.
		for (PersonBean p : DatabaseService.dao.queryContactsListDao("", type, tc, "c1", "k1")) {
			ids.add(p.getUser_id());
		}
		return ids;
	}

	/** The page's ContactReadyActivity plugin; the screen it starts, after its first query. */
	private ContactActivity open(String viewType, String userIds) throws Exception {
		ContactActivity a = start(viewType, userIds);
		// Lets the screen's delayed first query run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return a;
	}

	/** The screen the plugin starts, before its delayed first query; the plugin gives the page no error. */
	private ContactActivity start(String viewType, String userIds) throws Exception {
		((CordovaWebView) AppContentUtil.appwView).exec("ContactReadyActivity", "", "cb1",
				new JSONArray().put(tc).put("c1").put("k1").put(viewType).put(userIds).toString());
		// The failure message shows the last URL loaded.
		assertFalse(lastJs(), lastJs().contains("'cb1',false"));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
	}

	private static String lastJs() {
		return shadowOf(AppContentUtil.appwView).getLastLoadedUrl();
	}

	private static String text(ContactActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View row(ContactActivity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.listview_ct);
		// A new row view built by the adapter, not the one on screen; clicks on it still act on
		// the adapter's data.
		return list.getAdapter().getView(i, null, list);
	}

	/** Teachers from the JSON, classmates from every roster page; a second call replaces the rows. */
	@Test
	public void addContactsStoresTeachersAndEveryRosterPage() throws Exception {
		// 25 classmates span three roster pages, and s25 is only on the last.
		addContacts(TEACHERS, roster(25));
		assertEquals(2, rows("TCHR").size());
		assertEquals(25, rows("STUD").size());
		assertTrue(rows("STUD").contains("s25")); // the third, last page

		// The second call leaves only its own teacher and ten classmates.
		addContacts("{\"clstchrList\":[" + teacher("t3", "赵老师", "Z") + "]}", roster(10));
		assertEquals("[t3]", rows("TCHR").toString());
		assertEquals(10, rows("STUD").size());
	}

	/** Edges: an empty teachers' JSON does nothing; a failing roster keeps the teachers. */
	@Test
	public void addContactsWithoutTeachersOrRoster() throws Exception {
		// StandIn does not serve this path, so no classmates are saved while the teachers stay.
		addContacts(TEACHERS, StandIn.url() + "/none.json?x=1");
		assertEquals(2, rows("TCHR").size());
		assertTrue(rows("STUD").isEmpty());

		addContacts("", roster(5)); // as written: only a teachers' JSON starts the saving
		assertEquals(2, rows("TCHR").size());
		assertTrue(rows("STUD").isEmpty());

		// An empty teacher list clears the teachers, and the roster is still fetched.
		addContacts("{\"clstchrList\":[]}", roster(5));
		assertTrue(rows("TCHR").isEmpty());
		assertEquals(5, rows("STUD").size());
		ContactActivity a = open("view", "");
		assertEquals("我的同学（5）", text(a, R.id.btn_my_clsmt));
		// With no teachers stored, the teachers' tab is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.btn_my_tchr).getVisibility());
	}

	/** Browse: tabs with counts, letter index, search, rows to the page, back. */
	@Test
	public void browseContacts() throws Exception {
		addContacts(TEACHERS, roster(12));
		ContactActivity a = open("view", "");
		// In view mode the bar holding the complete button is hidden.
		assertEquals(View.GONE, ((View) a.findViewById(R.id.btn_top_comp).getParent()).getVisibility());
		assertEquals("我的同学（12）", text(a, R.id.btn_my_clsmt));
		assertEquals("我的老师（2）", text(a, R.id.btn_my_tchr));
		LinearLayout index = (LinearLayout) a.findViewById(R.id.layout_index);
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < index.getChildCount(); i++) {
			letters.append(((TextView) index.getChildAt(i)).getText());
		}
		// The index holds the classmates' pinyin initials in order, then "#".
		assertEquals("LWZ#", letters.toString());

		EditText search = (EditText) a.findViewById(R.id.edit_search);
		search.setText("李");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) a.findViewById(R.id.listview_ct);
		// Searching 李 leaves s3 alone, and the tab count follows the search.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("我的同学（1）", text(a, R.id.btn_my_clsmt));
		// In view mode a row tap sends the classmate's id to the page and closes the screen.
		list.performItemClick(row(a, 0), 0, 0);
		assertEquals("javascript:window.showStuInfo('s3');", lastJs());
		assertTrue(a.isFinishing());

		// start skips the idle, so the teachers' tab is tapped before the delayed first query
		// runs.
		a = start("view", ""); // the tab tapped before the first query
		a.findViewById(R.id.btn_my_tchr).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		list = (ListView) a.findViewById(R.id.listview_ct);
		assertEquals(2, list.getAdapter().getCount());
		// A search without a teacher keeps the teachers' tab.
		search = (EditText) a.findViewById(R.id.edit_search);
		search.setText("李");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_my_tchr).getVisibility());
		assertEquals("我的老师（0）", text(a, R.id.btn_my_tchr));
		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Teachers sort by pinyin W then Z, so row 1 is t2.
		list.performItemClick(row(a, 1), 1, 1);
		assertEquals("javascript:window.showTchInfo('t2');", lastJs());

		a = open("view", "");
		// The back key tells the page and closes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:window.changeBackKey();", lastJs());
		assertTrue(a.isFinishing());
	}

	/** Choose: rows and boxes toggle the selection; complete and back give it to the page. */
	@Test
	public void chooseContacts() throws Exception {
		addContacts(TEACHERS, roster(12));
		// The user-ids string preselects s4 as "id=name,".
		ContactActivity a = open("choose", "s4=学生4,");
		assertEquals(View.VISIBLE, ((View) a.findViewById(R.id.btn_top_comp).getParent()).getVisibility());
		// Rows sort by pinyin: L (s3, s6, s9, s12) first.
		View s3 = row(a, 0), s6 = row(a, 1);
		CheckBox box3 = (CheckBox) s3.findViewById(R.id.Check_ct);
		assertEquals(View.VISIBLE, ((View) box3.getParent()).getVisibility());
		assertFalse(box3.isChecked());
		ListView list = (ListView) a.findViewById(R.id.listview_ct);
		// s4's position is found by scanning the adapter's PersonBean items.
		int s4 = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("s4".equals(((PersonBean) list.getAdapter().getItem(i)).getUser_id())) {
				s4 = i;
			}
		}
		assertTrue(((CheckBox) row(a, s4).findViewById(R.id.Check_ct)).isChecked());

		// In choose mode the list's item click neither calls the page nor closes the screen.
		list.performItemClick(s3, 0, 0); // no page call, the screen stays
		assertFalse(a.isFinishing());
		s3.findViewById(R.id.linearLayout_ct_itme).performClick(); // row tap checks
		assertTrue(box3.isChecked());
		assertNotNull(s3.getBackground());
		s6.findViewById(R.id.Check_ct).performClick(); // box tap checks
		// The selection string is appended in check order after the preselected s4.
		assertEquals("s4=学生4,s3=李雷,s6=学生6,", ContactActivity.user_ids);
		s3.findViewById(R.id.linearLayout_ct_itme).performClick(); // and unchecks
		assertFalse(box3.isChecked());
		assertNull(s3.getBackground());
		a.findViewById(R.id.btn_top_comp).performClick();
		// Unchecking s3 removed it, so completing sends only s4 and s6.
		assertEquals("javascript:window.callBackChooseUser('s4=学生4,s6=学生6,');", lastJs());
		assertTrue(a.isFinishing());

		a = open("choose", "");
		// Row 0 is s3, so the back key sends s3's entry.
		row(a, 0).findViewById(R.id.Check_ct).performClick();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:window.callBackChooseUser('s3=李雷,');", lastJs());
	}

	/** Avatars: a cached file is shown at once; another is fetched from img_path, then the page caches it. */
	@Test
	public void avatarsFromCacheOrServer() throws Exception {
		File png = new File(StandIn.data, tc + ".png");
		// The app's icon is served as <tc>.png, and both classmates use its URL with pinyin A.
		Files.copy(new File("src/main/res/drawable/icon.png").toPath(), png.toPath());
		String url = StandIn.url() + "/" + tc + ".png";
		addContacts(TEACHERS, roster(2, url, url));
		// A cached copy exists only for s2, so s2's row gets a drawable at once.
		File cached = new File(Environment.getExternalStorageDirectory(), "dortefen/" + tc + "/imgcache/s2/s2.png");
		cached.getParentFile().mkdirs();
		Files.copy(png.toPath(), cached.toPath());
		ContactActivity a = open("view", "");
		View s1 = row(a, 0), s2 = row(a, 1);
		assertNotNull(((CircularImageView) s2.findViewById(R.id.cirImgView_ct)).getDrawable());
		// s1's image is fetched from img_path on a thread; this waits up to 5 s for it to enter
		// the adapter cache.
		for (int i = 0; i < 100 && ListViewAdapter.imgCache.get(url) == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull(ListViewAdapter.imgCache.get(url));
		// Building s1's row again once the image is cached asks the page to store it: the URL,
		// s1's cache folder and s1.png.
		row(a, 0);
		assertEquals("javascript:window.downActImgs(" + js(url) + "," + js("dortefen/" + tc + "/imgcache/s1") + ","
				+ js("s1.png") + ");", lastJs());
	}

	private static String js(String s) {
		StringBuilder sb = new StringBuilder("'");
		for (char c : s.toCharArray()) {
			sb.append(Character.isLetterOrDigit(c) && c < 128 ? String.valueOf(c)
					: String.format("\\u%04x", (int) c));
		}
		return sb.append("'").toString();
	}
}
