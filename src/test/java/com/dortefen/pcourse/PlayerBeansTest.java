/*
 * Robolectric tests of how VideoBean and BoardBean read the JSON the page gives the players, built
 * with Players.json. They cover where each bean finds a local video, the answer counts, statuses
 * and open flags the beans derive, and how a missing required key stops the parsing.
 * GlobalData.context is set to the application before each test.
 */
package com.dortefen.pcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.daldevik.sengap.plugin.GlobalData;
import com.dortefen.pcourse.board.bean.BoardBean;
import com.dortefen.pcourse.board.view.BoardViewActivity;
import com.dortefen.pcourse.video.bean.VideoBean;
import com.dortefen.pcourse.video.view.VideoViewActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules both players rest on: what the beans make of the page's JSON. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBeansTest {

	@Before
	public void context() {
		GlobalData.context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aDownloadedCopyComesBeforeTheUrl() throws Exception {
		String url = "http://127.0.0.1/v/b9.mp4";
		// With no local file yet, the URL comes back unchanged.
		assertEquals(url, VideoBean.getVideoLocalUrl("b9", "tc9", "t9", url));
		File mp4 = new File(Environment.getExternalStorageDirectory(), "dortefen/vedio/tc9/t9/b9.mp4");
		mp4.getParentFile().mkdirs();
		mp4.createNewFile();
		// BoardBean finds an .mp4 named after the board id under dortefen/vedio/termcourse/task.
		assertEquals(mp4.getPath(), BoardBean.getVideoLocalUrl("b9", "tc9", "t9", url));
		File xxpt = Players.localCopy("tc9", "t9", "b9");
		// Once an .xxpt copy exists in the .vedio folder, both beans prefer it to the .mp4 and to
		// the URL.
		assertEquals(xxpt.getPath(), VideoBean.getVideoLocalUrl("b9", "tc9", "t9", url));
		assertEquals(xxpt.getPath(), BoardBean.getVideoLocalUrl("b9", "tc9", "t9", url));
		// A URL without a dot: the copy is still found.
		assertEquals(xxpt.getPath(), VideoBean.getVideoLocalUrl("b9", "tc9", "t9", ""));
		assertEquals(xxpt.getPath(), BoardBean.getVideoLocalUrl("b9", "tc9", "t9", "v"));
	}

	@Test
	public void answersGiveMarkerStatesAndWhatLiesBeforeTheStartIsDone() throws Exception {
		VideoBean video = new VideoBean();
		video.setData(Players.json("video_time", "6000.7", "video_qa", Players.array(
				"{qa_id:q1,qa_time:5000,is_right:Y,qa_type:'1',qa_title:A}",
				"{qa_id:q2,qa_time:10000,is_right:N,qa_type:'1',qa_title:B}",
				"{qa_id:q3,qa_time:12000,is_right:'',qa_type:'1',qa_title:C}")).toString());
		// Of is_right Y, N and empty, one counts as right, and the statuses 2, 3 and 4 follow
		// those three values in order.
		assertEquals(1, video.video_qa_right_count);
		assertEquals(2, video.actBeanList.get(0).act_status);
		assertEquals(3, video.actBeanList.get(1).act_status);
		assertEquals(4, video.actBeanList.get(2).act_status);
		assertEquals("Y", VideoViewActivity.openActMap.get("q1"));
		// A question answered right is marked Y in openActMap; a wrong one is marked "".
		assertEquals("", VideoViewActivity.openActMap.get("q2"));

		BoardBean board = new BoardBean();
		// An activity's time is read before the keys left out here.
		board.setData(Players.json("video_time", "6000", "video_act",
				Players.array("{act_id:a1,act_poup_time:'00:00:05'}", "{act_id:a2,act_poup_time:'00:01:30'}")).toString());
		// a1's pop-up time lies before the starting video_time and counts as done (Y); a2's lies
		// after it (N).
		assertEquals("Y", BoardViewActivity.openActMap.get("a1"));
		assertEquals("N", BoardViewActivity.openActMap.get("a2"));
	}

	@Test
	public void aMissingRequiredKeyStopsTheReadingThere() throws Exception {
		JSONObject json = Players.json();
		// Keys read before board_html, such as course_id, are set, while those after it stay null
		// in both beans.
		json.remove("board_html");
		VideoBean video = new VideoBean();
		video.setData(json.toString());
		BoardBean board = new BoardBean();
		board.setData(json.toString());
		assertEquals("co1", board.course_id);
		assertNull(board.default_html);
		assertNull(video.videoUrl[0]);
		assertNull(video.videoTitle);
	}
}
