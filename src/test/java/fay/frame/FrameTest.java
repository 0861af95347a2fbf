/*
 * Robolectric tests that run the fay.frame services through a BaseActivity subclass, in the way an
 * app would use them. Each test first builds a Screen activity, because the assertions expect
 * Frame.context, F.activityList and the S services to be filled during that activity's setup. The
 * @Before method clears S's ifInit flag so that every test builds the services again. The helpers
 * capture standard output (printed), write temporary text files (book) and read Robolectric's
 * record of how a view's background was drawn (drawing). The HTTP test talks to the local server
 * that StandIn starts and to files placed in StandIn.data.
 */
package fay.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import fay.frame.data.Bean;
import fay.frame.function.F;
import fay.frame.service.HttpService;
import fay.frame.service.IOService;
import fay.frame.service.NetWorkTools;
import fay.frame.service.PhoneService;
import fay.frame.service.S;
import fay.frame.service.TextService;
import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	/** A screen built on BaseActivity, as the players are. */
	public static class Screen extends BaseActivity {
		/**
		 * Last id passed to action; it stays 0 until a view that uses ol as its click listener is
		 * clicked.
		 */
		int clicked;

		@Override
		public void action(int id) {
			clicked = id;
		}
	}

	/** A row type for DBService. */
	public static class Score extends Bean {
		/**
		 * Values read back by cursor2BeanArr land in these fields, while rows are written through
		 * paramMap under the same names.
		 */
		public String name;
		public int points;
		public float rate;
	}

	@Before
	public void newProcess() throws Exception {
		// S builds its services once per process; each test is a fresh app.
		java.lang.reflect.Field f = S.class.getDeclaredField("ifInit");
		f.setAccessible(true);
		// The receiver is null because the flag is static; false lets the next Screen setup build
		// the services again instead of keeping the previous test's.
		f.setBoolean(null, false);
	}

	/** A BaseActivity screen starts Frame and the S services, used as the players use them. */
	@Test
	public void baseActivityStartsFrameAndItsServices() throws Exception {
		// setup() runs create, start and resume, so whatever onCreate prepares exists before the
		// asserts below.
		ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
		Screen a = screen.get();
		assertSame(a, Frame.context);
		assertTrue(F.activityList.contains(a));
		assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNotNull(S.appService);
		assertNotNull(S.fileService);
		assertNotNull(S.iOService);
		assertNotNull(S.sdCardService);
		assertTrue(S.displayService.screenWidth > 0);
		View v = new View(a);
		v.setId(7);
		// The assert expects ol to hand the clicked view's id, 7, to action.
		v.setOnClickListener(a.ol);
		v.performClick();
		assertEquals(7, a.clicked);

		// The players' pause position.
		S.spService.save("pausePosition", "4200");
		assertEquals("4200", S.spService.get("pausePosition"));

		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		// The shadowed ConnectivityManager is given a connected Wi-Fi network, then a disconnected
		// mobile one, then no active network; isAvailableNetWork is expected to be true only for
		// the first.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetWorkTools.isAvailableNetWork());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		assertFalse(NetWorkTools.isAvailableNetWork());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetWorkTools.isAvailableNetWork());

		// Recolouring draws the view through a colour matrix; restoring puts back its own look.
		v.setBackgroundColor(Color.RED);
		// layout gives the view an 8 by 6 size so its background can be drawn into a bitmap; (4,
		// 3) is a pixel near its middle.
		v.layout(0, 0, 8, 6);
		S.viewService.view2Gray(v);
		assertTrue(drawing(v).contains("with ColorMatrixColorFilter"));
		S.viewService.view2Color(v);
		assertFalse(drawing(v).contains("ColorMatrix"));
		// Besides the filter being gone, the restored bitmap must still hold the red set above.
		assertEquals(Color.RED, ((BitmapDrawable) v.getBackground()).getBitmap().getPixel(4, 3));
		S.viewService.view2DARK(v);
		assertTrue(drawing(v).contains("with ColorMatrixColorFilter"));
		S.viewService.view2Light(v);
		assertFalse(drawing(v).contains("ColorMatrix"));

		// Rows of a Bean subclass.
		S.dBService.createTable(new Score());
		S.dBService.insert(score("ann", 7, 0.5f));
		S.dBService.insert(score("bob", 7, 1.5f));
		Score q = new Score();
		// select is expected to match on every key in paramMap: points 7 alone matches both rows,
		// and adding name bob leaves one.
		q.paramMap.put("points", 7);
		q.paramMap.put("name", "bob");
		ArrayList<Bean> found = S.dBService.cursor2BeanArr(S.dBService.select(q), q);
		assertEquals(1, found.size());
		Score bob = (Score) found.get(0);
		assertEquals("bob", bob.name);
		assertEquals(7, bob.points);
		assertEquals(1.5f, bob.rate, 0);
		// update sets param's columns on the rows that match bean's.
		Score to = new Score();
		to.paramMap.put("points", 8);
		S.dBService.update(q, to);
		// q now looks for bob at 8 points, so a count of 1 shows that the update changed bob's
		// row.
		q.paramMap.put("points", 8);
		assertEquals(1, S.dBService.select(q).getCount());
		// Deleting by q's keys removes bob; an empty Score then selects every row, and only ann is
		// left.
		S.dBService.del(q);
		found = S.dBService.cursor2BeanArr(S.dBService.select(new Score()), new Score());
		assertEquals(1, found.size());
		assertEquals("ann", ((Score) found.get(0)).name);

		// Brightness steps by 20 on the setting's 0..255 scale, held within 30..255; the window
		// takes 0..1.
		ContentResolver cr = a.getContentResolver();
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 100);
		S.displayService.screenLightUp(false);
		assertEquals(120, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(120 / 255f, a.getWindow().getAttributes().screenBrightness, 0);
		S.displayService.screenLightDown(false);
		assertEquals(100, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
		PhoneService phone = new PhoneService() {};
		// With true the step goes straight to the limit: from 100, down gives 30, and up
		// afterwards gives 255.
		phone.screenLightDown(true);
		assertEquals(30, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(30 / 255f, a.getWindow().getAttributes().screenBrightness, 0);
		phone.screenLightUp(true);
		assertEquals(255, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));

		// Storage is marked mounted before getSDPath; createDir is then expected to return the
		// notes folder under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		S.sdCardService.getSDPath();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "notes"),
				S.sdCardService.createDir("notes"));

		// destroy must take the activity off F.activityList, which setup put it on.
		screen.destroy();
		assertFalse(F.activityList.contains(a));
	}

	/** Books: the mapped-file pager, the character reader and printData. */
	@Test
	public void textService() throws Exception {
		Robolectric.buildActivity(Screen.class).setup();
		// 60 characters, so the first book is 123 bytes: two copies of abc and then xyz.
		String abc = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZabcdefgh";
		TextService pages = new TextService(book((abc + abc + "xyz").getBytes()));
		pages.nextPage();
		pages.nextPage();
		// The asserts expect pages one abc long: after two nextPage calls, prePage prints one copy
		// of abc.
		assertEquals(abc, printed(pages::prePage).trim());
		// A book shorter than a page prints whole on its first nextPage.
		assertEquals("xyz", printed(new TextService(book("xyz".getBytes()))::nextPage).trim());
		String utf8 = "第1章 ab你好，世界。";
		TextService chinese = new TextService(book(utf8.getBytes(StandardCharsets.UTF_8)));
		// The multi-byte UTF-8 characters must come back whole, not split at a page boundary.
		assertTrue(printed(chinese::nextPage).contains(utf8));

		// The path is relative to the working directory of the test run; readNext is expected to
		// give the file's characters one per call, in order.
		TextService chars = new TextService("WebRoot/html/tempIndex.html");
		assertEquals('<', chars.readNext());
		assertEquals('!', chars.readNext());

		String digits = book("0123456789".getBytes()).getPath();
		// Arguments 3 and 5 are expected to print the digits at offsets 3 to 5, "345", after two
		// spaces.
		assertTrue(printed(() -> pages.printData(digits, 3, 5, false)).contains("  345"));
	}

	/** HttpService against the server stand-in; IOService lets go of the files it reads. */
	@Test
	public void httpAndFiles() throws Exception {
		Robolectric.buildActivity(Screen.class).setup();
		String url = StandIn.url();
		// The server has no such file, and doPostByJson is expected to give null rather than
		// throw.
		assertNull(HttpService.doPostByJson(url + "/none.json"));

		HttpPost post = new HttpPost(url);
		// The body is read back as UTF-8 and must keep the Chinese name as written, with a JSON
		// content type.
		HttpService.setJSONObject(new JSONObject().put("name", "张三"), post);
		assertEquals("{\"name\":\"张三\"}", EntityUtils.toString(post.getEntity(), "UTF-8"));
		assertTrue(post.getEntity().getContentType().getValue().startsWith("application/json"));

		// An offset set on one thread is not taken by another thread's download.
		Files.write(new File(StandIn.data, "part.dat").toPath(), "0123456789".getBytes());
		// Offset 4 set on this thread: the download below reports 6 of the 10 bytes, while the
		// other thread, which set no offset, reports all 10.
		HttpService.setHttpHeader("4");
		// A one-cell array lets the lambda hand back its result; join makes that write visible
		// here before the assert.
		HashMap<?, ?>[] other = new HashMap[1];
		Thread t = new Thread(() -> other[0] = HttpService.getDownLoadMap(url + "/part.dat"));
		t.start();
		t.join();
		assertEquals(10L, other[0].get(HttpService.KEY_LENGTH));
		assertEquals(6L, HttpService.getDownLoadMap(url + "/part.dat").get(HttpService.KEY_LENGTH));

		File image = book("not an image".getBytes());
		IOService.getLocalBitmap(image.getPath());
		// After getLocalBitmap fails on a non-image, no open descriptor of this process may point
		// at the file; /proc/self/fd exists only on Linux, so this check needs a Linux host.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(image.getCanonicalPath(), fd.getCanonicalPath());
		}
	}

	/** Preferences outlive the screen that saved them; cleared reads empty, unknown reads null. */
	@Test
	public void preferencesRoundTrip() {
		// The first screen is finished before anything is saved, so the value must outlive it and
		// be read through the next screen.
		Robolectric.buildActivity(Screen.class).setup().get().finish();
		assertNull(S.spService.get("videoPausePosition"));
		S.spService.save("videoPausePosition", "91000");
		Robolectric.buildActivity(Screen.class).setup();
		assertEquals("91000", S.spService.get("videoPausePosition"));
		S.spService.save("videoPausePosition", "");
		assertEquals("", S.spService.get("videoPausePosition"));
	}

	/**
	 * Only paramMap is filled; the fields keep their defaults, and insert is expected to read the
	 * values from the map.
	 */
	static Score score(String name, int points, float rate) {
		Score s = new Score();
		s.paramMap.put("name", name);
		s.paramMap.put("points", points);
		s.paramMap.put("rate", rate);
		return s;
	}

	/**
	 * Like Runnable but allowed to throw, so method references such as pages::prePage fit.
	 */
	interface Step {
		void run() throws Exception;
	}

	/** What the step prints to standard output. */
	static String printed(Step step) throws Exception {
		// System.out is put back in finally, so a failing step still leaves the real stream in
		// place.
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Autoflush with UTF-8 matches the decoding at the return, so Chinese output compares
		// equal.
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			step.run();
		} finally {
			System.setOut(out);
		}
		return b.toString("UTF-8");
	}

	static File book(byte[] text) throws Exception {
		File f = File.createTempFile("book", ".txt");
		Files.write(f.toPath(), text);
		return f;
	}

	/** How the view's background bitmap was drawn (Robolectric's record of it). */
	static String drawing(View v) {
		// Throws ClassCastException unless the background is a BitmapDrawable; the description
		// lists the drawing steps, such as a ColorMatrixColorFilter.
		return shadowOf(((BitmapDrawable) v.getBackground()).getBitmap()).getDescription();
	}
}
