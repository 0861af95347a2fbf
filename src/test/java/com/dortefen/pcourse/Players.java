/*
 * Shared harness for the player tests. Constructing Players boots SengapActivity with param u1 and
 * waits for the start-up sync's setSynchData call. Helpers then run plugins through the Cordova
 * bridge, open players with a prepared VideoView, move seek bars, set the network state, and read
 * what was sent to web views. ShadowRecordingWebView, once installed as a shadow, logs every
 * loadUrl with its WebView into a static list that the constructor clears, and sent and last
 * filter that list. Controllers made through create are kept so that close can destroy any players
 * still alive.
 */
package com.dortefen.pcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.download.utils.AppContentUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/** The host's part for the player tests: the main page, the plugin bridge, the players' media. */
public class Players {

	/** Keeps every URL a web view is asked to load (Robolectric's keeps the last only). */
	@Implements(WebView.class)
	public static class ShadowRecordingWebView extends ShadowWebView {
		/**
		 * Wrapped by synchronizedList; sent still holds its lock while iterating, as such a list
		 * requires.
		 */
		static final List<Object[]> LOADED = Collections.synchronizedList(new ArrayList<Object[]>());
		@RealObject
		private WebView self;

		@Override
		@Implementation
		protected void loadUrl(String url) {
			LOADED.add(new Object[] { self, url });
			// It still delegates to the shadow it extends, so getLastLoadedUrl keeps working.
			super.loadUrl(url);
		}
	}

	public SengapActivity main;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Starts the launcher as SengapActivityTest does and waits for the start-up sync's answer. */
	public Players() throws InterruptedException {
		ShadowRecordingWebView.LOADED.clear();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SengapActivity.class)
				.putExtra("param", new String[] { "u1" });
		main = Robolectric.buildActivity(SengapActivity.class, intent).setup().get();
		// Polls up to 50 times at 100 ms, about 5 s, for the sync's setSynchData load, then runs 2
		// s of looper time for the splash.
		for (int i = 0; i < 50 && sent(page(), "setSynchData").isEmpty(); i++) {
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	public static WebView page() {
		return AppContentUtil.appwView;
	}

	/** The javascript: calls of window.fn sent to view so far. */
	public static List<String> sent(WebView view, String fn) {
		List<String> out = new ArrayList<String>();
		synchronized (ShadowRecordingWebView.LOADED) {
			for (Object[] load : ShadowRecordingWebView.LOADED) {
				// Matches on the WebView's identity and on the prefix up to the "(", so a function
				// named a never matches calls to ab.
				if (load[0] == view && ((String) load[1]).startsWith("javascript:window." + fn + "(")) {
					out.add((String) load[1]);
				}
			}
		}
		return out;
	}

	/** The last call of window.fn sent to view. */
	public static String last(WebView view, String fn) {
		List<String> calls = sent(view, fn);
		// null when fn was never sent to view.
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}

	public static VideoView video(Activity player) {
		return player.findViewById(R.id.videoview01);
	}

	public static WebView view(Activity player, int id) {
		return player.findViewById(id);
	}

	/** The page runs a plugin through the Cordova bridge; returns the screen it started. */
	public Intent exec(String service, String argsJson) {
		CordovaWebView bridge = (CordovaWebView) shadowOf(page()).getJavascriptInterface("_cordovaNative");
		// The action is always open and the callback id is always cb1; the started screen is read
		// from the main activity.
		bridge.exec(service, "open", "cb1", argsJson);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Builds the started player; its media is prepared with the given length before it shows. */
	public <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent, int duration) {
		ActivityController<T> c = create(type, intent);
		// The duration is set and onPrepared is fired after create but before start, so the later
		// lifecycle steps find a prepared video.
		shadowOf(video(c.get())).setDuration(duration);
		shadowOf(video(c.get())).getOnPreparedListener().onPrepared(null);
		return c.start().postCreate(null).resume().visible();
	}

	public <T extends Activity> ActivityController<T> create(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
		opened.add(c);
		return c;
	}

	/** The page starts service with its JSON while there is no network: the player's dialog exits. */
	public void noNetworkDialogExits(Class<? extends Activity> type, String service, JSONObject json) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network puts the player into its no-network branch.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity player = create(type, exec(service, "[" + json + "]")).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有网络,无法播放此视频", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(video(player)).getVideoPath());
		// Nothing was prepared, so nothing plays (Robolectric's VideoView plays once started).
		video(player).pause();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's effect is checked only after tick has drained the looper.
		tick();
		assertTrue(player.isFinishing());
	}

	/** A streamed video: a seek shows the speed dialog, whose task (every 3 s) ends with the player. */
	public static void speedTaskEndsWithThePlayer(ActivityController<?> c) {
		seek(c.get(), 3000);
		TextView speed = ShadowDialog.getLatestDialog().findViewById(R.id.txtProgress);
		// The player is torn down before time moves, and then the text is blanked. Seven seconds
		// cover two 3 s periods, so any task that outlived the player would write the text again.
		c.pause().stop().destroy();
		speed.setText("");
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		assertEquals("", speed.getText().toString());
	}

	/** A wifi-only tablet: no mobile network at all. */
	public static void wifiOnly(Activity player) {
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE));
		// A null mobile entry, rather than a disconnected one, stands for a device with no mobile
		// network.
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Lets the players' refresh loops (a thread posting every 64 ms) run. */
	public static void tick() throws InterruptedException {
		// Sleeps first so the refresh thread has posted, then waits up to 250 × 20 ms for work to
		// appear before draining the looper.
		Thread.sleep(200);
		for (int i = 0; i < 250 && ShadowLooper.shadowMainLooper().isIdle(); i++) {
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	public static void playTo(Activity player, int position) throws InterruptedException {
		video(player).seekTo(position);
		tick();
	}

	public static void seek(Activity player, int progress) {
		SeekBar bar = player.findViewById(R.id.progressBar);
		bar.setProgress(progress);
		// The listener is called with fromUser true, as it would be for a drag by the user.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
	}

	/** The page's part: the load of url into view finishes. */
	public static void pageFinished(WebView view) {
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
	}

	/** The text of the one string argument of a javascript: call, unescaped. */
	public static String arg(String call) {
		String s = call.substring(call.indexOf("('") + 2, call.lastIndexOf("')"));
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A backslash followed by u takes the next four hex digits as one char; any other
			// backslash keeps the next char as it is.
			if (c == '\\' && s.charAt(i + 1) == 'u') {
				b.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 5;
			} else if (c == '\\') {
				b.append(s.charAt(++i));
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	/** The drawable of the i-th question's or activity's marker on the seek bar. */
	public static int marker(Activity player, int i) {
		FrameLayout bar = player.findViewById(R.id.processBarContainer);
		// Child 0 is skipped because the markers start at index 1 of the container.
		return background(bar.getChildAt(i + 1));
	}

	public static int background(View view) {
		// The resource id the background drawable was inflated from, which is comparable with
		// R.drawable values.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	public void close() {
		for (ActivityController<?> c : opened) {
			// Only players not yet destroyed are destroyed, so a test that tore down its own
			// player is not repeated here.
			if (!c.get().isDestroyed()) {
				c.destroy();
			}
		}
	}

	public static File localCopy(String termcourse, String task, String board) throws IOException {
		// The .vedio folder and the .xxpt extension are the copy that both beans prefer.
		File f = new File(Environment.getExternalStorageDirectory(), "dortefen/.vedio/" + termcourse + "/" + task + "/" + board + ".xxpt");
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	/** The JSON the page hands the players: every key the beans require, then extra pairs. */
	public static JSONObject json(Object... pairs) throws JSONException {
		// The keys are unquoted, which org.json's parser accepts. Extra pairs are put afterwards,
		// so they replace defaults of the same name, as video_time does in PlayerBeansTest.
		JSONObject o = new JSONObject("{board_id:b1,task_id:t1,termcourse_id:tc1,class_id:c1,user_id:u1,course_id:co1,"
				+ "board_html:'file:///board.html',default_html:'file:///tip.html',pro_over:'0',act_type:BACT002,"
				+ "realname:Li,headImage:'h.png',msgAllCount:'3',msg_stuMessageCount:'1',msg_courseInfoCount:'2',"
				+ "msg_letterCount:'0',next_act_id:b2,course_type:'1',toolsessionid:'note,question,bookmark',"
				+ "videoUrl:'http://127.0.0.1/v/b1.mp4',videoTitle:第一讲,video_time:'0',need_point:'2',video_user_id:vu1}");
		for (int i = 0; i < pairs.length; i += 2) {
			o.put((String) pairs[i], pairs[i + 1]);
		}
		return o;
	}

	public static JSONArray array(String... objects) throws JSONException {
		// Joins the object texts into one array text, so each object can use the same unquoted
		// syntax.
		return new JSONArray("[" + String.join(",", objects) + "]");
	}
}
