/*
 * Drives BoardViewActivity under Robolectric the way the web page does. Each test has the page
 * call BoardActivityPlugin with a board JSON, opens the intent it starts through the Players
 * helper, then plays, seeks and answers through views, the recording WebView shadow and the
 * poupCourseInfo bridge. Assertions read the javascript: URLs sent to the main page and to the
 * player's own WebViews, along with the marker drawables and the static openActMap. A new Players
 * is made before each test and closed after it. Answers from the bridge are posted to the main
 * looper, so tests idle it before checking their effects.
 */
package com.dortefen.pcourse.board.view;

import static com.dortefen.pcourse.Players.arg;
import static com.dortefen.pcourse.Players.last;
import static com.dortefen.pcourse.Players.marker;
import static com.dortefen.pcourse.Players.page;
import static com.dortefen.pcourse.Players.pageFinished;
import static com.dortefen.pcourse.Players.playTo;
import static com.dortefen.pcourse.Players.sent;
import static com.dortefen.pcourse.Players.video;
import static com.dortefen.pcourse.Players.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortefen.pcourse.Players;
import com.dortefen.pcourse.R;
import com.dortefen.pcourse.video.view.VideoViewActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The board player as the page starts it through BoardActivityPlugin. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Players.ShadowRecordingWebView.class)
public class BoardViewActivityTest {
	/**
	 * Base of the bundled board pages; the directory and activity WebViews are checked against
	 * URLs built on it.
	 */
	private static final String BOARD = "file:///android_asset/WebRoot/html/act/board/";
	/**
	 * Runs the page, opens players and records what they send; replaced for every test.
	 */
	private Players p;

	@Before
	public void startMain() throws Exception {
		p = new Players();
	}

	@After
	public void closePlayers() {
		p.close();
	}

	/** Two timed activities: a1 at 5 s not done, a2 at 10 s done wrong (1 point); not yet started. */
	private static JSONObject activities() throws Exception {
		// a1 has no user_point, which the directory later reports as null. The h:m:s poup times
		// make a1 pop at 5000 ms and a2 at 10000 ms of playback.
		return Players.json("pro_over", "N", "toolsessionid", "note", "video_act", Players.array(
				"{act_id:a1,act_poup_time:'00:00:05',act_status:4,act_type:BACT003,must_need:Y,need_point:'3',"
						+ "pop_msg:'He said \"hi\"',pop_voice:'',is_commit:N,act_require_message:'',act_name:Act1,act_type_name:T}",
				"{act_id:a2,act_poup_time:'00:00:10',act_status:3,user_point:'1',act_type:BACT003,must_need:Y,need_point:'3',"
						+ "pop_msg:'',pop_voice:'',is_commit:Y,act_require_message:'',act_name:Act2,act_type_name:T}"));
	}

	/**
	 * The local copy for tc1/t1/b1 is made before the page call, so the player opens the file on
	 * disk. The JSON goes in wrapped as a one-element array, which is the plugin's argument form,
	 * and duration is the length the video reports.
	 */
	private ActivityController<BoardViewActivity> play(JSONObject json, int duration) throws Exception {
		Players.localCopy("tc1", "t1", "b1");
		return p.open(BoardViewActivity.class, p.exec("BoardActivityPlugin", "[" + json + "]"), duration);
	}

	/**
	 * The default case: both activities on a 20 s video, already opened and playing.
	 */
	private BoardViewActivity play() throws Exception {
		return play(activities(), 20000).get();
	}


	/**
	 * The player registers its bridge under the name poupCourseInfo on several WebViews; the cast
	 * lets a test call it as page JavaScript would.
	 */
	private static BoardViewActivity.JsInterface js(WebView view) {
		return (BoardViewActivity.JsInterface) shadowOf(view).getJavascriptInterface("poupCourseInfo");
	}

	@Test
	public void opensWithTitleLocalCopyMarkersAndTools() throws Exception {
		// The copy is kept so the video path can be compared with it.
		File copy = Players.localCopy("tc1", "t1", "b1");
		Intent intent = p.exec("BoardActivityPlugin", "[" + activities() + "]");
		assertEquals(BoardViewActivity.class.getName(), intent.getComponent().getClassName());
		BoardViewActivity b = p.open(BoardViewActivity.class, intent, 20000).get();

		assertEquals("第一讲", ((TextView) b.findViewById(R.id.btn_top_title)).getText().toString());
		assertEquals(copy.getPath(), shadowOf(video(b)).getVideoPath());
		// One marker per activity: a1 is next to come (dian1), and a2 was done wrong (status 3,
		// dian3).
		assertEquals(R.drawable.dian1, marker(b, 0));
		assertEquals(R.drawable.dian3, marker(b, 1));
		assertEquals("javascript:window.setdirState('a1','1', 'null')", last(view(b, R.id.webview), "setdirState"));
		// With toolsessionid "note" only the notes button shows and the bookmark stays gone.
		assertEquals(View.VISIBLE, b.findViewById(R.id.btn_notes).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.btn_bookmark).getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.tv_course_categories).getVisibility());

		// A second player for another board_id; the helper checks that its speed task stops
		// together with that player.
		Players.speedTaskEndsWithThePlayer(p.open(BoardViewActivity.class,
				p.exec("BoardActivityPlugin", "[" + activities().put("board_id", "b7") + "]"), 20000));
	}

	@Test
	public void noNetworkForAnHttpVideoShowsTheDialogThatExits() throws Exception {
		p.noNetworkDialogExits(BoardViewActivity.class, "BoardActivityPlugin", activities());
	}

	@Test
	public void playPauseAndSeek() throws Exception {
		BoardViewActivity b = play();
		// The player is already playing when opened, so the first click pauses it.
		b.findViewById(R.id.btn_play).performClick();
		assertFalse(video(b).isPlaying());
		b.findViewById(R.id.btn_zoom_in).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, b.getRequestedOrientation());
		// Players.seek moves the bar as a user would, so the player's own skip check runs.
		Players.seek(b, 7000);
		// a1 (5 s) is not done: the seek past it is refused; a2 (10 s) is still to come.
		assertEquals(0, video(b).getCurrentPosition());
		assertEquals("N", BoardViewActivity.openActMap.get("a2"));
		Players.seek(b, 3000);
		assertEquals(3000, video(b).getCurrentPosition());
		assertEquals("N", BoardViewActivity.openActMap.get("a1"));
	}

	@Test
	public void activitiesPopUpOnTimeAndTheirAnswersReachTheMainPage() throws Exception {
		BoardViewActivity b = play();
		WebView act = view(b, R.id.actwebview);
		WebView dir = view(b, R.id.webview);
		// playTo advances playback to the given millisecond and lets the player's timer react.
		playTo(b, 5000);
		assertEquals(View.VISIBLE, act.getVisibility());
		assertFalse(video(b).isPlaying());
		assertEquals("file:///board.html", shadowOf(act).getLastLoadedUrl());
		// When the activity pops, the position reached is reported to the main page. The
		// completion check is sent only on leaving.
		assertEquals("javascript:window.editBoardTime('5000','b1','u1','2.0');", last(page(), "editBoardTime"));
		assertTrue(sent(page(), "checkEboardComplete").isEmpty());
		// setActParam is sent only after the activity page reports it has finished loading.
		pageFinished(act);
		JSONObject param = new JSONObject(arg(last(act, "setActParam")));
		assertEquals("a1", param.getString("ACT_ID"));
		// Double quotes in pop_msg are turned into HTML entities before the text goes into the
		// JSON.
		assertEquals("He said &quot;hi&quot;", param.getString("POP_MSG"));

		// The point string "3" comes back formatted as a float, '3.0'. Both the main page and the
		// directory page hear of the change.
		js(act).setAction("a1", "2", "3");
		// The bridge call runs on the main thread's queue, so the looper must be idled before
		// checking.
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:window.editEboardActStatu('a1','2','3.0');", last(page(), "editEboardActStatu"));
		assertTrue(sent(dir, "setdirState").contains("javascript:window.setdirState('a1','2', '3.0')"));
		assertEquals(R.drawable.dian2, marker(b, 0));
		assertTrue(video(b).isPlaying());
		// An answer to a question not in the list changes no activity.
		js(act).videoQaAction("q9", "2", "Y", "");
		ShadowLooper.idleMainLooper();
		// a2's marker keeps dian3.
		assertEquals(R.drawable.dian3, marker(b, 1));

		// a2 comes again; setAction2 records it and leaves its page open.
		playTo(b, 10000);
		assertEquals(View.VISIBLE, act.getVisibility());
		js(act).setAction2("a2", "2", "1");
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:window.editEboardActStatu('a2','2','1.0');", last(page(), "editEboardActStatu"));
		// a2's marker moves from dian3 to dian2 once it is answered with status 2.
		assertEquals(R.drawable.dian2, marker(b, 1));
		assertEquals(View.VISIBLE, act.getVisibility());

		// A board without activities: an answer changes nothing and play goes on.
		BoardViewActivity none = play(Players.json(), 20000).get();
		js(view(none, R.id.actwebview)).setAction("a1", "2", "3");
		ShadowLooper.idleMainLooper();
		assertTrue(video(none).isPlaying());
	}

	@Test
	public void childVideoResultSetsTheActivityAndTheLoopRunsAgain() throws Exception {
		// The controller is kept so the parent's lifecycle can be driven around the child video.
		ActivityController<BoardViewActivity> c = play(activities(), 20000);
		BoardViewActivity b = c.get();
		WebView act = view(b, R.id.actwebview);
		playTo(b, 5000);
		// The child needs its own local copy, keyed by the board_id a1 that execVideo passes.
		Players.localCopy("tc1", "t1", "a1");
		js(act).execVideo(Players.json("board_id", "a1", "is_son", "Y", "videoTitle", "子视频").toString());
		ShadowActivity.IntentForResult started = shadowOf(b).getNextStartedActivityForResult();
		// The child is started for a result with request code 1, and the result is later fed back
		// with that intent.
		assertEquals(1, started.requestCode);
		assertEquals(VideoViewActivity.class.getName(), started.intent.getComponent().getClassName());
		// The parent is paused and stopped before the child opens, as happens when the child
		// covers it.
		c.pause().stop();
		Thread.sleep(200);

		ActivityController<VideoViewActivity> cc = p.open(VideoViewActivity.class, started.intent, 20000);
		VideoViewActivity child = cc.get();
		// 10000 of the child's 20000 ms, which is why its result carries pro_over "50".
		video(child).seekTo(10000);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the confirm toast; the second one finishes the child
		// with result code 2.
		child.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次返回键,退出本视频的学习", ShadowToast.getTextOfLatestToast());
		child.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(child.isFinishing());
		assertEquals(2, shadowOf(child).getResultCode());
		Intent result = shadowOf(child).getResultIntent();
		assertEquals("50", result.getStringExtra("pro_over"));
		cc.pause().stop().destroy();

		// restart, receiveResult, then resume: the order Android uses when an activity returns
		// from a child.
		c.restart();
		shadowOf(b).receiveResult(started.intent, 2, result);
		c.resume();
		// The child result sets a1 to status 3 with 0.0 points, so its marker turns dian3 and play
		// resumes.
		assertEquals("javascript:window.editEboardActStatu('a1','3','0.0');", last(page(), "editEboardActStatu"));
		assertEquals(R.drawable.dian3, marker(b, 0));
		assertTrue(video(b).isPlaying());
		// The refresh loop runs again: the next activity comes on time.
		playTo(b, 10000);
		assertEquals(View.VISIBLE, act.getVisibility());
		assertFalse(video(b).isPlaying());
	}

	@Test
	public void noteDialogDirectoryMessageCentreAndMenu() throws Exception {
		BoardViewActivity b = play();
		b.findViewById(R.id.btn_notes).performClick();
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.editText_note_tile)).setText("T");
		note.findViewById(R.id.btn_sure_add_note).performClick();
		assertEquals("笔记内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) note.findViewById(R.id.editText_note_content)).setText("C");
		note.findViewById(R.id.btn_sure_add_note).performClick();
		// The last argument is 'N' because the share toggle was not touched.
		assertEquals("javascript:window.addToolNoteBoard('T','C','N');", last(page(), "addToolNoteBoard"));

		WebView dir = view(b, R.id.webview);
		b.findViewById(R.id.tv_course_categories).performClick();
		assertEquals(BOARD + "video_dir.html", shadowOf(dir).getLastLoadedUrl());
		pageFinished(dir);
		// Each activity gives act_id, user_point and act_status joined by commas, and activities
		// are joined by '&' in list order. a1's missing user_point shows as null.
		assertEquals("a1,null,4&a2,1,3", new JSONObject(arg(last(dir, "getDirectory"))).getString("ALL_ACT_STATUS"));
		// Goes back from the directory to the learning view.
		b.findViewById(R.id.tv_course_learning).performClick();

		WebView act = view(b, R.id.actwebview);
		b.findViewById(R.id.btn_message).performClick();
		// The middle row of the message dialog opens the message centre in the activity WebView.
		ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutMid).performClick();
		assertEquals(BOARD + "message_center_board.html", shadowOf(act).getLastLoadedUrl());
		b.findViewById(R.id.btn_top_menu).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		assertEquals(BOARD + "actCommt.html", shadowOf(act).getLastLoadedUrl());
		pageFinished(act);
		// The comment page is given the user's REALNAME in its parameters.
		assertEquals("Li", new JSONObject(arg(last(act, "setActParam"))).getString("REALNAME"));
	}

	@Test
	public void backReportsProgressToTheMainPage() throws Exception {
		BoardViewActivity b = play();
		// 3000 of 20000 ms played.
		video(b).seekTo(3000);
		// On this player btn_top_prev is the back control; it reports progress and finishes.
		b.findViewById(R.id.btn_top_prev).performClick();
		assertTrue(b.isFinishing());
		// Video 15% of its third, no activity done yet: 5%; the page's pro_over N is passed on.
		assertEquals("javascript:window.checkEboardComplete('N','5','tc1','c1','t1','u1','b1', '0', '1', '2.0');",
				last(page(), "checkEboardComplete"));
		assertEquals("javascript:window.editBoardTime('3000','b1','u1','2.0');", last(page(), "editBoardTime"));
		// setFatherActStatus is posted rather than sent at once, so the looper is idled first.
		ShadowLooper.idleMainLooper();
		// Progress '5' is sent, the position goes as a float, and the act type is BACT002.
		assertEquals("javascript:window.setFatherActStatus('b1','5','0','3000.0','BACT002');", last(page(), "setFatherActStatus"));

		// A board with a demand time, in a locale with a decimal comma.
		Locale.setDefault(Locale.GERMANY);
		// A 120 s video whose demand_time is 1. The 1 makes progress count against 60000 ms, so
		// 30000 ms gives 50 rather than 25.
		BoardViewActivity d = play(Players.json("demand_time", "1"), 120000).get();
		video(d).seekTo(30000);
		d.findViewById(R.id.btn_top_prev).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:window.setFatherActStatus('b1','50','0','30000.0','BACT002');", last(page(), "setFatherActStatus"));
	}

	@Test
	public void atTheEndOpenActivitiesComeFirstThenTheTipThenStudyAgain() throws Exception {
		BoardViewActivity b = play();
		WebView act = view(b, R.id.actwebview);
		// At the end of the video, open activities are offered again before the tip.
		playTo(b, 20000);
		pageFinished(act);
		// a1 comes first: it was never done.
		assertEquals("a1", new JSONObject(arg(last(act, "setActParam"))).getString("ACT_ID"));
		js(act).setAction("a1", "2", "3");
		ShadowLooper.idleMainLooper();
		pageFinished(act);
		// a2 follows because it was done wrong, even though it was answered.
		assertEquals("a2", new JSONObject(arg(last(act, "setActParam"))).getString("ACT_ID"));
		js(act).setAction("a2", "2", "1");
		ShadowLooper.idleMainLooper();
		pageFinished(act);
		// Only after both activities does the activity page load the tip.
		assertEquals("javascript:window.setLasttip('2.0','0','4','b2')", last(act, "setLasttip"));

		// reStudyKnow finishes the player and tells the main page, which then calls the plugin
		// again.
		js(act).reStudyKnow();
		ShadowLooper.idleMainLooper();
		assertTrue(b.isFinishing());
		assertEquals("javascript:window.reStudyKnow('reStudyKnow');", last(page(), "reStudyKnow"));
		// The plugin also accepts the bare string "reStudyKnow" in place of a JSON array.
		BoardViewActivity again = p.open(BoardViewActivity.class, p.exec("BoardActivityPlugin", "\"reStudyKnow\""), 20000).get();
		// Both markers are dian2: the answers given in the previous player are kept.
		assertEquals(R.drawable.dian2, marker(again, 0));
		assertEquals(R.drawable.dian2, marker(again, 1));
		// nextKnow comes through the directory WebView's bridge, and it also finishes the player.
		js(view(again, R.id.webview)).nextKnow();
		ShadowLooper.idleMainLooper();
		assertTrue(again.isFinishing());
		assertEquals("javascript:window.nextKnow();", last(page(), "nextKnow"));
	}

	@Test
	public void bact004AsksItsQuestionsAndLocksTheBarUntilTheDemandTime() throws Exception {
		// A video_act list too: the questions replace it, and the end still shows the tip.
		BoardViewActivity b = play(Players.json("act_type", "BACT004", "demand_time", "1", "qa_rcount", "1", "video_qa",
				Players.array("{qa_id:q1,qa_time:5000,is_right:'',qa_type:'1',qa_title:Q}"),
				"video_act", Players.array("{act_id:a1,act_poup_time:'00:00:05'}")), 120000).get();
		WebView act = view(b, R.id.actwebview);
		playTo(b, 5000);
		// The bar is locked from the first question until the demand time.
		assertFalse(b.findViewById(R.id.progressBar).isEnabled());
		pageFinished(act);
		// For questions setActParam takes positional strings: the time, the qa_id, then the board,
		// user and course keys.
		assertEquals("javascript:window.setActParam('5000','q1','b1','u1','tc1','c1','t1')", last(act, "setActParam"));
		js(act).videoQaAction("q1", "2", "Y", "1");
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.dian2, marker(b, 0));
		playTo(b, 60000);
		// demand_time 1 unlocks the bar at 60000 ms.
		assertTrue(b.findViewById(R.id.progressBar).isEnabled());
		// Exactly one updVedioTime is sent, and it is sent when the demand time is reached.
		assertEquals(Arrays.asList("javascript:window.updVedioTime('u1','dGMxJmMxJnQxJmIxJnZ1MQ==','1.0','2.0','2.0','BACT004',"
				+ "'u1','b1','0.0','1.0','100','0','2.0','tc1','c1','t1');"), sent(page(), "updVedioTime"));
		playTo(b, 120000);
		// Even with questions in place of the activity list, the end loads the tip.
		assertEquals("file:///tip.html", shadowOf(act).getLastLoadedUrl());
	}

	@Test
	public void poupCourseInfoControlsThePlayerAndKeepsData() throws Exception {
		BoardViewActivity b = play();
		// The bridge on readyDataView has the same JsInterface type as the one on the activity
		// page.
		BoardViewActivity.JsInterface js = js(view(b, R.id.readyDataView));
		js.seek(4000);
		// Position and length come back as strings; the length is formatted as a float.
		assertEquals("4000", js.getCurPosition());
		assertEquals("20000.0", js.getVideoLength());
		js.pause();
		assertFalse(video(b).isPlaying());
		js.setBarEnabled(false);
		assertFalse(b.findViewById(R.id.progressBar).isEnabled());
		js.goAct("file:///act.html");
		assertEquals("file:///act.html", shadowOf(view(b, R.id.actwebview)).getLastLoadedUrl());
		js.addUonlineCourseData("BACT003", "u1", "tc1", "c1", "co1", "t1", "a1", "b1", "{\"d\":2}");
		// Data stored with a key set can be read back with the same eight keys.
		assertEquals("{\"d\":2}", js.queryUonlineCourseData("BACT003", "u1", "tc1", "c1", "co1", "t1", "a1", "b1"));
		js.toastMsg("hi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		// "Y," plus the connection type while any network is up; with only wifi up, the type is
		// WIFI.
		assertTrue(js.checkConnectionFct().startsWith("Y,"));
		Players.wifiOnly(b);
		assertEquals("Y,WIFI", js.checkConnectionFct());
		js.share("/s/1");
		// Sharing starts a chooser that wraps the send intent in EXTRA_INTENT.
		assertTrue(shadowOf(b).getNextStartedActivity().hasExtra(Intent.EXTRA_INTENT));
	}
}
