/*
 * Drives VideoViewActivity under Robolectric as the page starts it through VideoActivityPlugin,
 * with timed questions (video_qa) in place of board activities. Players opens the plugin's intent
 * against a local copy of the video; tests then play, seek, rotate and answer through views and
 * the poupCourseInfo bridge. Assertions read the javascript: URLs sent to the main page and to the
 * player's WebViews, the marker drawables, and the static openActMap. A new Players is made for
 * every test. Bridge calls are posted to the main looper, so tests idle it before checking.
 */
package com.dortefen.pcourse.video.view;

import static com.dortefen.pcourse.Players.arg;
import static com.dortefen.pcourse.Players.background;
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
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortefen.pcourse.Players;
import com.dortefen.pcourse.R;
import com.dortefen.pcourse.utils.AppContextUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The video player as the page starts it through VideoActivityPlugin. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Players.ShadowRecordingWebView.class)
public class VideoViewActivityTest {
	/**
	 * Base of the bundled board pages used for the expected WebView URLs.
	 */
	private static final String BOARD = "file:///android_asset/WebRoot/html/act/board/";
	private Players p;

	@Before
	public void startMain() throws Exception {
		p = new Players();
	}

	@After
	public void closePlayers() {
		p.close();
	}

	/** Two questions not yet answered, at 5 s and 10 s; one right answer is required. */
	private static JSONObject questions() throws Exception {
		return Players.json("act_type", "BACT001", "qa_rcount", "1", "show_qa", "Y", "video_qa", Players.array(
				"{qa_id:'q1',qa_time:5000,is_right:'',qa_type:'1',qa_title:'Q1'}",
				"{qa_id:'q2',qa_time:10000,is_right:'',qa_type:'1',qa_title:'Q2'}"));
	}

	/**
	 * The local copy is made before the page call, so the player opens the file on disk; the JSON
	 * goes in as a one-element array.
	 */
	private ActivityController<VideoViewActivity> play(JSONObject json, int duration) throws Exception {
		Players.localCopy("tc1", "t1", "b1");
		return p.open(VideoViewActivity.class, p.exec("VideoActivityPlugin", "[" + json + "]"), duration);
	}

	/**
	 * The default case: the two questions on a 20 s video, already opened and playing.
	 */
	private VideoViewActivity play() throws Exception {
		return play(questions(), 20000).get();
	}

	/**
	 * The player registers its bridge as poupCourseInfo; the cast lets a test call it as page
	 * JavaScript would.
	 */
	private static VideoViewActivity.JsInterface js(WebView view) {
		return (VideoViewActivity.JsInterface) shadowOf(view).getJavascriptInterface("poupCourseInfo");
	}

	/**
	 * The view must be a TextView; any other view fails the cast.
	 */
	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void opensWithTitleLocalCopyMarkersAndTools() throws Exception {
		File copy = Players.localCopy("tc1", "t1", "b1");
		// toolsessionid "note,bookmark" turns on both tools, while the question button stays
		// hidden.
		Intent intent = p.exec("VideoActivityPlugin", "[" + questions().put("toolsessionid", "note,bookmark") + "]");
		assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
		VideoViewActivity v = p.open(VideoViewActivity.class, intent, 20000).get();

		assertEquals("第一讲", text(v.findViewById(R.id.btn_top_title)));
		assertEquals(copy.getPath(), shadowOf(video(v)).getVideoPath());
		// A 20000 ms video shows a total time ending in 00:20.
		assertTrue(text(v.findViewById(R.id.tv_total_time)).endsWith("00:20"));
		// One marker per question: the next one to come, then one not answered.
		assertEquals(R.drawable.dian1, marker(v, 0));
		assertEquals(R.drawable.dian4, marker(v, 1));
		assertEquals(View.VISIBLE, v.findViewById(R.id.btn_notes).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.btn_question).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.btn_bookmark).getVisibility());
		assertEquals("3", text(v.findViewById(R.id.tv_sms_ascension)));

		WebView ready = view(v, R.id.readyDataView);
		// The ready-data page is loaded when the player opens.
		assertEquals(BOARD + "readyData.html", shadowOf(ready).getLastLoadedUrl());
		pageFinished(ready);
		// The page's parameters arrive only after it reports it has finished loading.
		JSONObject param = new JSONObject(arg(last(ready, "setActParam")));
		assertEquals("tc1", param.getString("TERMCOURSE_ID"));
		assertEquals("BACT001", param.getString("ACT_TYPE"));

		// A second player for board b7; the helper checks that its speed task stops with that
		// player.
		Players.speedTaskEndsWithThePlayer(p.open(VideoViewActivity.class,
				p.exec("VideoActivityPlugin", "[" + questions().put("board_id", "b7") + "]"), 20000));
	}

	@Test
	public void noNetworkForAnHttpVideoShowsTheDialogThatExits() throws Exception {
		p.noNetworkDialogExits(VideoViewActivity.class, "VideoActivityPlugin", questions());
	}

	@Test
	public void playPauseFullScreenAndSeek() throws Exception {
		// The controller is kept so a configuration change can be delivered.
		ActivityController<VideoViewActivity> c = play(questions(), 20000);
		VideoViewActivity v = c.get();
		View play = v.findViewById(R.id.btn_play);
		// The player starts out playing, so the first click pauses and the second resumes.
		play.performClick();
		assertFalse(video(v).isPlaying());
		play.performClick();
		assertTrue(video(v).isPlaying());
		// While playing, the button shows the pause drawable.
		assertEquals(R.drawable.videopause, background(play));

		View zoom = v.findViewById(R.id.btn_zoom_in);
		zoom.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, v.getRequestedOrientation());
		assertEquals(R.drawable.zoom_out, background(zoom));
		Configuration land = new Configuration(v.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The rotation must be delivered as a configuration change before the header hides.
		c.configurationChange(land);
		assertEquals(View.GONE, v.findViewById(R.id.rl_head).getVisibility());
		zoom.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, v.getRequestedOrientation());
		assertEquals(R.drawable.zoom_in, background(zoom));

		// The user moves the seek bar: questions after the position are to come again.
		Players.seek(v, 3000);
		assertEquals(3000, video(v).getCurrentPosition());
		assertEquals("N", VideoViewActivity.openActMap.get("q1"));
		assertEquals("N", VideoViewActivity.openActMap.get("q2"));
		// The next question can't be skipped.
		Players.seek(v, 8000);
		assertEquals(3000, video(v).getCurrentPosition());
		// At the end, q2 (still to come) is closed with one report; then the final one.
		int reports = sent(page(), "editBoardTime").size();
		playTo(v, 20000);
		assertEquals(reports + 2, sent(page(), "editBoardTime").size());
	}

	@Test
	public void questionsPopUpOnTimeAndTheAnswerResumesPlay() throws Exception {
		VideoViewActivity v = play();
		WebView act = view(v, R.id.actwebview);
		// 100 ms before q1's time nothing has popped.
		playTo(v, 4900);
		assertEquals(View.GONE, act.getVisibility());

		playTo(v, 5000);
		assertEquals(View.VISIBLE, act.getVisibility());
		assertFalse(video(v).isPlaying());
		assertEquals("file:///board.html", shadowOf(act).getLastLoadedUrl());
		pageFinished(act);
		assertEquals("javascript:window.setActParam('5000','q1','b1','u1','tc1','c1','t1')", last(act, "setActParam"));
		// A right answer ("Y") hides the page, resumes play, marks q1 dian2 and makes q2 the next
		// one (dian1).
		js(act).videoQaAction("q1", "2", "Y", "1");
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, act.getVisibility());
		assertTrue(video(v).isPlaying());
		assertEquals(R.drawable.dian2, marker(v, 0));
		assertEquals(R.drawable.dian1, marker(v, 1));
		// An answer to a question not in the list changes none.
		js(act).videoQaAction("q9", "3", "N", "");
		// setAction with an unknown id must be ignored as well.
		js(act).setAction("q9", "3", "0");
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.dian1, marker(v, 1));

		playTo(v, 10000);
		pageFinished(act);
		assertEquals("javascript:window.setActParam('10000','q2','b1','u1','tc1','c1','t1')", last(act, "setActParam"));
		// A wrong answer turns q2's marker to dian3, and play still resumes.
		js(act).videoQaAction("q2", "3", "N", "");
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.dian3, marker(v, 1));
		assertTrue(video(v).isPlaying());

		// A video without questions: answers change nothing and play goes on.
		VideoViewActivity none = play(Players.json(), 20000).get();
		js(view(none, R.id.actwebview)).videoQaAction("q1", "2", "Y", "");
		js(view(none, R.id.actwebview)).setAction("q1", "2", "3");
		ShadowLooper.idleMainLooper();
		assertTrue(video(none).isPlaying());
	}

	@Test
	public void afterLeavingDuringAQuestionTheLoopRunsAgain() throws Exception {
		ActivityController<VideoViewActivity> c = play(questions(), 20000);
		VideoViewActivity v = c.get();
		WebView act = view(v, R.id.actwebview);
		playTo(v, 5000);
		// The player leaves while q1's page is up and then comes back.
		c.pause().stop();
		Thread.sleep(200);
		c.restart().resume();
		// The answer is given only after the return.
		js(act).videoQaAction("q1", "2", "Y", "1");
		ShadowLooper.idleMainLooper();
		assertTrue(video(v).isPlaying());
		// q2 still pops on time, so the timer loop was started again.
		playTo(v, 10000);
		assertEquals(View.VISIBLE, act.getVisibility());
		assertFalse(video(v).isPlaying());
	}

	@Test
	public void noteQuestionAndBookmarkDialogsSendToTheMainPage() throws Exception {
		VideoViewActivity v = play();
		v.findViewById(R.id.btn_notes).performClick();
		// Opening the note dialog pauses the video.
		assertFalse(video(v).isPlaying());
		Dialog note = ShadowDialog.getLatestDialog();
		// With an empty title, saving shows a toast and the dialog stays open.
		note.findViewById(R.id.btn_sure_add_note).performClick();
		assertEquals("笔记标题不能为空!", ShadowToast.getTextOfLatestToast());
		assertTrue(note.isShowing());
		((EditText) note.findViewById(R.id.editText_note_tile)).setText("It's");
		((EditText) note.findViewById(R.id.editText_note_content)).setText("a\nb");
		// The share toggle makes the last argument 'Y'.
		note.findViewById(R.id.TextView_share).performClick();
		note.findViewById(R.id.btn_sure_add_note).performClick();
		assertEquals("javascript:window.addToolNoteBoard('It\\'s','a\\nb','Y');", last(page(), "addToolNoteBoard"));
		// Saving closes the dialog and resumes play.
		assertTrue(video(v).isPlaying());

		v.findViewById(R.id.btn_question).performClick();
		Dialog question = ShadowDialog.getLatestDialog();
		((EditText) question.findViewById(R.id.editText_qst_tile)).setText("Q");
		((EditText) question.findViewById(R.id.editText_qst_content)).setText("C");
		question.findViewById(R.id.btn_sure_add_qst).performClick();
		assertEquals("javascript:window.addToolQuestionBoard('Q','C');", last(page(), "addToolQuestionBoard"));

		v.findViewById(R.id.btn_bookmark).performClick();
		Dialog bookmark = ShadowDialog.getLatestDialog();
		bookmark.findViewById(R.id.btn_sure_add_bmrk).performClick();
		// The bookmark dialog's default text is built around the course title.
		assertEquals("javascript:window.addToolBookmarkBoard('关于  第一讲 的书签');", last(page(), "addToolBookmarkBoard"));
	}

	@Test
	public void directoryMessageCentreAndMenuOpenTheirPages() throws Exception {
		VideoViewActivity v = play();
		WebView dir = view(v, R.id.webview);
		WebView act = view(v, R.id.actwebview);
		v.findViewById(R.id.tv_course_categories).performClick();
		// Opening the directory pauses the video.
		assertFalse(video(v).isPlaying());
		assertEquals(BOARD + "video_dir.html", shadowOf(dir).getLastLoadedUrl());
		pageFinished(dir);
		// The directory page is given the BOARD_ID in its parameters.
		assertEquals("b1", new JSONObject(arg(last(dir, "getDirectory"))).getString("BOARD_ID"));
		v.findViewById(R.id.tv_course_learning).performClick();
		// Going back to learning hides the directory and resumes play.
		assertEquals(View.GONE, dir.getVisibility());
		assertTrue(video(v).isPlaying());

		v.findViewById(R.id.btn_message).performClick();
		Dialog msg = ShadowDialog.getLatestDialog();
		// The student message count is shown in the dialog, and row layoutAdd6 is hidden.
		assertEquals("1", text(msg.findViewById(R.id.tv_stu_msg_count)));
		assertEquals(View.GONE, msg.findViewById(R.id.layoutAdd6).getVisibility());
		msg.findViewById(R.id.linearLayoutMid).performClick();
		assertEquals(BOARD + "message_center_board.html", shadowOf(act).getLastLoadedUrl());
		pageFinished(act);
		assertEquals("Li", new JSONObject(arg(last(act, "setActParam"))).getString("REALNAME"));

		v.findViewById(R.id.btn_top_menu).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) menu.getContentView()).performItemClick(null, 0, 0);
		assertEquals(BOARD + "actIntro.html", shadowOf(act).getLastLoadedUrl());
		assertFalse(menu.isShowing());
	}

	@Test
	public void backReportsProgressToTheMainPage() throws Exception {
		VideoViewActivity v = play();
		video(v).seekTo(3000);
		// On this player btn_top_left_back reports progress and finishes.
		v.findViewById(R.id.btn_top_left_back).performClick();
		assertTrue(v.isFinishing());
		// 15% of the video and no right answer yet of the one required: 7%.
		assertEquals("javascript:window.checkEboardComplete('0','7','tc1','c1','t1','u1','b1', '0', '', '2.0');",
				last(page(), "checkEboardComplete"));
		assertEquals("javascript:window.editBoardTime('3000','b1','u1','2.0');", last(page(), "editBoardTime"));
		// setFatherActStatus is posted, so the looper is idled before it is checked.
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:window.setFatherActStatus('b1','7','0','3000.0','BACT001');", last(page(), "setFatherActStatus"));

		// Back while the video still loads: the stored status N is passed on.
		VideoViewActivity loading = p.create(VideoViewActivity.class,
				p.exec("VideoActivityPlugin", "[" + questions().put("pro_over", "N") + "]")).get();
		loading.findViewById(R.id.btn_top_left_back).performClick();
		assertTrue(loading.isFinishing());
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:window.setFatherActStatus('b1','N','0','0.0','BACT001');", last(page(), "setFatherActStatus"));
	}

	@Test
	public void endTipThenStudyAgainFromTheCachedBeanAndNextKnow() throws Exception {
		VideoViewActivity v = play();
		WebView act = view(v, R.id.actwebview);
		// Here the end loads the tip directly, although neither question was answered.
		playTo(v, 20000);
		assertEquals(View.VISIBLE, act.getVisibility());
		assertEquals("file:///tip.html", shadowOf(act).getLastLoadedUrl());
		pageFinished(act);
		// The tip is given its arguments once its page has loaded.
		assertEquals("javascript:window.setLasttip('2.0','2','null','b2')", last(act, "setLasttip"));

		js(act).reStudyKnow();
		ShadowLooper.idleMainLooper();
		assertTrue(v.isFinishing());
		assertEquals("javascript:window.reStudyKnow('reStudyKnow');", last(page(), "reStudyKnow"));
		// The plugin also accepts the bare string "reStudyKnow".
		Intent again = p.exec("VideoActivityPlugin", "\"reStudyKnow\"");
		VideoViewActivity v2 = p.open(VideoViewActivity.class, again, 20000).get();
		// The cached bean's video_time is reset to 0, so the new player starts from the beginning
		// and q1 is next again.
		assertEquals(0, AppContextUtils.videoBean.video_time);
		assertEquals(R.drawable.dian1, marker(v2, 0));

		// nextKnow comes through the directory WebView's bridge and finishes the player.
		js(view(v2, R.id.webview)).nextKnow();
		ShadowLooper.idleMainLooper();
		assertTrue(v2.isFinishing());
		assertEquals("javascript:window.nextKnow();", last(page(), "nextKnow"));
	}

	@Test
	public void bact004LocksTheBarUntilTheDemandTimeThenReportsIt() throws Exception {
		// pro_over "10" is passed through as the '10' argument of updVedioTime.
		VideoViewActivity v = play(Players.json("act_type", "BACT004", "demand_time", "1", "pro_over", "10"), 120000).get();
		SeekBar bar = v.findViewById(R.id.progressBar);
		// At 30000 ms the demand time of 1, or 60000 ms, is not reached: the bar is locked and
		// nothing is reported.
		playTo(v, 30000);
		assertFalse(bar.isEnabled());
		assertTrue(sent(page(), "updVedioTime").isEmpty());
		playTo(v, 60000);
		assertTrue(bar.isEnabled());
		// URL-safe Base64 of tc1&c1&t1&b1&vu1
		assertEquals(Arrays.asList("javascript:window.updVedioTime('u1','dGMxJmMxJnQxJmIxJnZ1MQ==','1.0','2.0','2.0','BACT004',"
				+ "'u1','b1','0.0','1.0','100','10','2.0','tc1','c1','t1');"), sent(page(), "updVedioTime"));
	}

	@Test
	public void poupCourseInfoControlsThePlayerAndKeepsData() throws Exception {
		VideoViewActivity v = play();
		// The bridge on the directory WebView gives the same JsInterface.
		VideoViewActivity.JsInterface js = js(view(v, R.id.webview));
		js.seek(4000);
		assertEquals("4000", js.getCurPosition());
		assertEquals("20000.0", js.getVideoLength());
		js.pause();
		assertFalse(video(v).isPlaying());
		// play resumes the video after pause.
		js.play();
		assertTrue(video(v).isPlaying());
		js.setBarEnabled(false);
		assertFalse(v.findViewById(R.id.progressBar).isEnabled());
		js.goAct("file:///act.html");
		assertEquals("file:///act.html", shadowOf(view(v, R.id.actwebview)).getLastLoadedUrl());
		js.addRecordAct("{\"a\":1}", "BACT002", "u1", "a1", "tc1", "c1", "co1", "t1");
		// A stored record is read back by act type, user and act id.
		assertEquals("{\"a\":1}", js.getRecordAct("BACT002", "u1", "a1"));
		js.toastMsg("hi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		assertTrue(js.checkConnectionFct().startsWith("Y,"));
		// After wifiOnly the connection type reports as WIFI.
		Players.wifiOnly(v);
		assertEquals("Y,WIFI", js.checkConnectionFct());
		js.share("/s/1");
		// Sharing starts a chooser whose wrapped send intent has a text ending in the path given.
		Intent send = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/s/1"));
	}
}
