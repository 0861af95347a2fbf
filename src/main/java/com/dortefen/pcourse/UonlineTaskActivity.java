/*
 * Cordova plugin that turns one call's arguments into an LcmsUonlineTask and stores it on a new
 * thread, so execute returns at once. The arguments are, in order: URL, request data, task name,
 * user id and activity id. The new task gets a fresh id from SequenceUUID and isdeleted "N". Tasks
 * named shareNote or updNote update a matching row if one exists and are added otherwise; all
 * other tasks are always added.
 */
package com.dortefen.pcourse;

import com.sybetra.uonlinetask.DatabaseService;
import com.sybetra.uonlinetask.bean.LcmsUonlineTask;
import com.dortefen.pcourse.utils.SequenceUUID;

import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class UonlineTaskActivity extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {

		// A missing argument throws JSONException here, so nothing is saved and true is still
		// returned.
		try {
			LcmsUonlineTask uonlineTask = new LcmsUonlineTask();
			uonlineTask.setUonlineTaskId(SequenceUUID.getSequence());// 任务ID

			uonlineTask.setIsdeleted("N");// 是否删除

			uonlineTask.setUonlineTaskUrl(data.getString(0));// URL

			uonlineTask.setUonlineTaskData(data.getString(1));// 请求数据

			uonlineTask.setUonlineTaskName(data.getString(2));// 任务名称

			uonlineTask.setUserId(data.getString(3));// 用户ID

			// The same data[4] value goes into both the taskdata id and act_id.
			uonlineTask.setUonlineTaskdataId(data.getString(4));// 活动
			uonlineTask.setAct_id(data.getString(4));// the note upsert looks rows up by ACT_ID
			// 调用线程方法
			taskThread(uonlineTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 保存任务数据,线程
	 * 
	 * @param uonlineTask
	 */
	public void taskThread(LcmsUonlineTask uonlineTask) {
		try {
			MyThread mythread = new MyThread(uonlineTask);
			mythread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Carries one task to the database off the calling thread; each call to taskThread starts its
	 * own thread.
	 */
	public class MyThread extends Thread {
		private LcmsUonlineTask lcmsUonlineTask;

		public MyThread(LcmsUonlineTask lcmsUonlineTask) {
			this.lcmsUonlineTask = lcmsUonlineTask;
		}

		@Override
		public void run() {
			try {
				// 笔记分享/更新：已存在则更新，否则新增
				if ("shareNote".equals(lcmsUonlineTask.getUonlineTaskName()) || "updNote".equals(lcmsUonlineTask.getUonlineTaskName())) {
					List<LcmsUonlineTask> listUonlineTask = DatabaseService.dao.queryUonlineTaskById(lcmsUonlineTask);
					if (listUonlineTask != null && listUonlineTask.size() > 0) {
						DatabaseService.dao.updUonlineTaskById(lcmsUonlineTask);
					} else {
						DatabaseService.dao.addUonlineTask(lcmsUonlineTask);
					}
				} else {
					DatabaseService.dao.addUonlineTask(lcmsUonlineTask);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// closeDb runs after every attempt, whether it succeeded or failed.
				DatabaseService.closeDb();
			}
		}
	}

}
