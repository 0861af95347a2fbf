/*
 * Cordova plugin that reports which downloads exist in the local download database. With a task id
 * list in args[2], it starts MyStateThread, which queries by task and user and later pushes the
 * result into the web view through window.checkTaskReturn. In that case execute itself answers
 * with an empty string. Otherwise it queries by args[0] and args[1] on the calling thread and
 * answers with a JSON array of thread_id-to-status maps.
 */
package com.dortefen.pcourse;

import android.database.Cursor;

import com.download.utils.AppContentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 检查任务或课程是否有下载文件
 */
public class checkVedioActivity extends CordovaPlugin {
	/** Reset at the start of every execute call; MyStateThread keeps its own. */
	private List list = null;
	private ObjectMapper objectMapper = null;
	private String jsonString = "";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		AppContentUtil.initAppCount(cordova.getActivity());
		list = new ArrayList();
		objectMapper = new ObjectMapper();
		jsonString = "";
		try {
			// getString throws when args has fewer than three entries, and the catch then leaves
			// jsonString empty.
			if (args.getString(2) != null && !"".equals(args.getString(2))) {
				getCheckState(args.getString(2), args.getString(1));
			} else {
				Cursor cursor = AppContentUtil.dao.getDownloaderByActId1(args
						.getString(0), args.getString(1));
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String downloader_id = cursor.getString(cursor
								.getColumnIndex("thread_id"));
						String status = cursor.getString(cursor
								.getColumnIndex("status"));
						if (downloader_id != null
								&& !"".equals(downloader_id)
								&& "1234".indexOf(status) > -1) {// 文件已存在
							Map map = new HashMap();
							map.put(downloader_id, status);
							list.add(map);
						}
					}
					// Serialized only when the cursor is non-null, so a null cursor answers with
					// an empty string.
					jsonString = objectMapper.writeValueAsString(list);
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
		callbackContext.success(jsonString);
		callbackContext.sendPluginResult(mPlugin);
		return super.execute(action, args, callbackContext);
	}

	public void getCheckState(String task_ids, String user_id) {

		new MyStateThread(task_ids, user_id).start();
	}

	/**
	 * Queries on its own thread and reports back through JavaScript, because execute has already
	 * answered before it finishes.
	 */
	public class MyStateThread extends Thread {
		private String taskIds;
		private String userId;

		public MyStateThread(String task_ids, String user_id) {
			taskIds = task_ids;
			userId = user_id;
		}

		@Override
		public void run() {
			// 每个线程用自己的结果，不与后来的调用共用
			List list = new ArrayList();
			String jsonString;
			Cursor cursor = AppContentUtil.dao.getDownloaderByTaskId(taskIds,
					userId);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String task_id = cursor.getString(cursor
							.getColumnIndex("task_id"));
					String status = cursor.getString(cursor
							.getColumnIndex("status"));
					String act_id = cursor.getString(cursor
							.getColumnIndex("thread_id"));
					if (task_id != null && !"".equals(task_id)
							&& "1234".indexOf(status) > -1) {// 文件已存在
						// Each matching row becomes a map of task_id, status and act_id, with
						// act_id read from the thread_id column.
						Map map = new HashMap();
						map.put("task_id", task_id);
						map.put("status", status);
						map.put("act_id", act_id);
						list.add(map);
					}
				}
				try {
					jsonString = objectMapper.writeValueAsString(list);
					// escape for use inside a single-quoted JavaScript string
					final String jsArg = jsonString.replace("\\", "\\\\").replace(
							"'", "\\'");
					// The JSON travels as a single-quoted string argument, not as an object
					// literal, and is loaded on the UI thread.
					cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							AppContentUtil.appwView
									.loadUrl("javascript:window.checkTaskReturn('"
											+ jsArg + "');");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor.close();
			}

		}
	}
}
