/*
 * Runs the page's offline sync through SengapActivity.JsInterfaceCourse: tasks are queued with
 * addUonlineTask, synchData sends them, and the progress URLs sent to the page are read back with
 * CourseInfoTest.sent. Results are checked through StandIn.server.tasks, getSynchDeatil and
 * getLearnRecord. courseServer swaps DatabaseService's static WEBSITE, so tests can point the sync
 * at their own server or a closed port; every test clears the queue and restores the address
 * afterwards.
 */
package com.dortefen.pcourse;

import static com.dortefen.pcourse.CourseInfoTest.sent;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.sybetra.uonlinetask.DatabaseService;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The offline sync against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private SengapActivity.JsInterfaceCourse page;
	private String server;

	/**
	 * Points the course server at url. DatabaseService reads the setting course.server when it
	 * loads, which may have been in an earlier test of this sandbox.
	 */
	static void courseServer(String url) throws Exception {
		// The field is private and static, hence setAccessible and a null target.
		Field website = DatabaseService.class.getDeclaredField("WEBSITE");
		website.setAccessible(true);
		website.set(null, url);
	}

	@Before
	public void startPage() throws Exception {
		page = CourseInfoTest.start();
		server = StandIn.url();
		courseServer(server);
	}

	@After
	public void clearQueue() throws Exception {
		// Removes queued tasks so they are not sent by the next test.
		page.delUonlineTaskData();
		// Restores the address for tests that pointed it at their own server or a closed port.
		courseServer(server);
	}

	/** The accepted task is sent as a GBK form and deleted, the refused one keeps its status and reason and is not sent again. */
	@Test
	public void synchDataSendsTheQueueAndKeepsRefusedTasks() throws Exception {
		// The first task has user u5; the second has an empty user id and is refused.
		page.addUonlineTask(server + "/app/act/save.do", "答案=A&x", "BACT001", "u5", "a5", "", "tc5", "cl5", "t5");
		page.addUonlineTask(server + "/app/act/save.do", "{}", "BACT001", "", "a6", "", "tc5", "cl5", "t6");
		// Baseline of what the server has already received.
		int received = StandIn.server.tasks.size();

		assertEquals("", page.synchData());
		// With two queued tasks, the page receives 50 and then 100.
		assertEquals(Arrays.asList("javascript:window.setSynchData('50');", "javascript:window.setSynchData('100');"), sent(2));

		assertEquals(received + 1, StandIn.server.tasks.size());
		Map<String, String> task = StandIn.server.tasks.get(received);
		// Only the path of the task URL is received, and the data keeps its non-ASCII text.
		assertEquals(Arrays.asList("u5", "BACT001", "/app/act/save.do", "答案=A&x", "N"), Arrays.asList(task.get("USER_ID"),
				task.get("UONLINE_TASK_NAME"), task.get("UONLINE_TASK_URL"), task.get("UONLINE_TASK_DATA"), task.get("ISDELETED")));
		// The accepted task is no longer queued.
		assertEquals("", page.queryUonlineTaskByTaskId("t5", "u5"));

		JSONObject refused = new JSONArray(DatabaseService.getSynchDeatil("a6", "")).getJSONObject(0);
		assertEquals("no USER_ID", refused.getString("ERROR_REASON"));
		// The refused task keeps status S and is not deleted.
		assertEquals("[{\"ACT_ID\":\"a6\",\"ISDELETED\":\"S\",\"TASK_ID\":\"t6\"}]", page.getLearnRecord("tc5", "cl5", ""));

		page.synchData();
		// Nothing is left to send, so the second run answers 'no' and the server count stays
		// unchanged.
		assertEquals(Arrays.asList("javascript:window.setSynchData('no');"), sent(1));
		assertEquals(received + 1, StandIn.server.tasks.size());
	}

	/** A status with an empty reason is kept on its row, and the next row is still sent. */
	@Test
	public void synchDataKeepsAStatusWithAnEmptyReason() throws Exception {
		// Its own server on a free loopback port, replying with a body that names only t8.
		HttpServer reply = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		reply.createContext("/", exchange -> {
			// The request body is read before the reply is sent.
			exchange.getRequestBody().readAllBytes();
			byte[] body = "[{\"t8\":\"S=====\"}]".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		reply.start();
		courseServer("http://127.0.0.1:" + reply.getAddress().getPort());
		page.addUonlineTask(server + "/app/act/save.do", "{}", "BACT001", "u8", "a8", "", "tc8", "cl8", "t8");
		page.addUonlineTask(server + "/app/act/save.do", "{}", "BACT001", "u8", "a9", "", "tc8", "cl8", "t9");

		page.synchData();
		assertEquals(Arrays.asList("javascript:window.setSynchData('50');", "javascript:window.setSynchData('100');"), sent(2));
		// Both rows still end up with status S, as getLearnRecord shows.
		reply.stop(0);
		assertEquals("[{\"ACT_ID\":\"a8\",\"ISDELETED\":\"S\",\"TASK_ID\":\"t8\"},{\"ACT_ID\":\"a9\",\"ISDELETED\":\"S\",\"TASK_ID\":\"t9\"}]",
				page.getLearnRecord("tc8", "cl8", "u8"));
	}

	/** Server down: 'false', and the task stays queued. */
	@Test
	public void synchDataReportsFalseWhenTheServerIsDown() throws Exception {
		// Binding and then closing the socket leaves a loopback port with no listener, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		courseServer("http://127.0.0.1:" + closed.getLocalPort());
		page.addUonlineTask(server + "/app/act/save.do", "{}", "BACT001", "u7", "a7", "", "tc7", "cl7", "t7");

		page.synchData();
		assertEquals(Arrays.asList("javascript:window.setSynchData('false');"), sent(1));
		// The task remains queued with status N.
		assertEquals("[{\"ACT_ID\":\"a7\",\"ISDELETED\":\"N\",\"TASK_ID\":\"t7\"}]", page.getLearnRecord("tc7", "cl7", "u7"));
	}
}
