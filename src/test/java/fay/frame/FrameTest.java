package fay.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import fay.frame.data.Bean;
import fay.frame.function.F;
import fay.frame.service.NetWorkTools;
import fay.frame.service.S;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	/** A screen built on BaseActivity, as the players are. */
	public static class Screen extends BaseActivity {
		int clicked;

		@Override
		public void action(int id) {
			clicked = id;
		}
	}

	/** A row type for DBService. */
	public static class Score extends Bean {
		public String name;
		public int points;
		public float rate;
	}

	@Before
	public void newProcess() throws Exception {
		// S builds its services once per process; each test is a fresh app.
		java.lang.reflect.Field f = S.class.getDeclaredField("ifInit");
		f.setAccessible(true);
		f.setBoolean(null, false);
	}

	/** F1: a BaseActivity screen starts Frame and the S services, used as the players use them. */
	@Test
	public void baseActivityStartsFrameAndItsServices() throws Exception {
		Screen a = Robolectric.buildActivity(Screen.class).setup().get();
		assertSame(a, Frame.context);
		assertTrue(F.activityList.contains(a));
		assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNotNull(S.appService);
		assertNotNull(S.fileService);
		assertNotNull(S.iOService);
		assertNotNull(S.sdCardSerVice);
		assertTrue(S.phoneService.screenWidth > 0);
		View v = new View(a);
		v.setId(7);
		v.setOnClickListener(a.ol);
		v.performClick();
		assertEquals(7, a.clicked);

		// The players' pause position.
		S.spService.save("pausePosition", "4200");
		assertEquals("4200", S.spService.get("pausePosition"));

		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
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
		v.layout(0, 0, 8, 6);
		S.viewService.view2Gray(v);
		assertTrue(drawing(v).contains("with ColorMatrixColorFilter"));
		S.viewService.view2Color(v);
		assertFalse(drawing(v).contains("ColorMatrix"));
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
		q.pagramMap.put("points", 7);
		q.pagramMap.put("name", "bob");
		ArrayList<Bean> found = S.dBService.cursor2BeanArr(S.dBService.select(q), q);
		assertEquals(1, found.size());
		Score bob = (Score) found.get(0);
		assertEquals("bob", bob.name);
		assertEquals(7, bob.points);
		assertEquals(1.5f, bob.rate, 0);
		S.dBService.del(q);
		found = S.dBService.cursor2BeanArr(S.dBService.select(new Score()), new Score());
		assertEquals(1, found.size());
		assertEquals("ann", ((Score) found.get(0)).name);
	}

	/** Preferences outlive the screen that saved them; cleared reads empty, unknown reads null. */
	@Test
	public void preferencesRoundTrip() {
		Robolectric.buildActivity(Screen.class).setup().get().finish();
		assertNull(S.spService.get("videoPausePosition"));
		S.spService.save("videoPausePosition", "91000");
		Robolectric.buildActivity(Screen.class).setup();
		assertEquals("91000", S.spService.get("videoPausePosition"));
		S.spService.save("videoPausePosition", "");
		assertEquals("", S.spService.get("videoPausePosition"));
	}

	static Score score(String name, int points, float rate) {
		Score s = new Score();
		s.pagramMap.put("name", name);
		s.pagramMap.put("points", points);
		s.pagramMap.put("rate", rate);
		return s;
	}

	/** How the view's background bitmap was drawn (Robolectric's record of it). */
	static String drawing(View v) {
		return shadowOf(((BitmapDrawable) v.getBackground()).getBitmap()).getDescription();
	}
}
