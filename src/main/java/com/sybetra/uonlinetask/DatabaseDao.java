/*
 * Wraps one SQLite database, reached through DatabaseHelper, that holds the app's offline learning
 * data: course contacts, offline tasks waiting to be synchronised, cached activity JSON,
 * downloadable resources and download progress. Every method asks the shared helper for a database
 * handle on each call, runs one or a few statements with bound arguments, and maps cursor rows
 * onto beans, maps or strings. Download bookkeeping uses two kinds of download_info rows.
 * saveDownloader writes one row per downloader, with its id in thread_id. saveInfos writes per-URL
 * rows that point back through downloader_id, and getAllDownloader and getInfos join the two in
 * Java. Most methods catch and print exceptions and return an empty result, while the
 * download_info methods without a try block let exceptions reach the caller.
 */
package com.sybetra.uonlinetask;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentarel.PersonBean;
import com.download.bean.DownloadInfo;
import com.download.downloader.Downloader;
import com.download.downloader.DownloaderActInfo;
import com.download.utils.AppContentUtil;
import com.sybetra.uonlinetask.bean.LcmsDownResource;
import com.sybetra.uonlinetask.bean.LcmsRecordAct;
import com.sybetra.uonlinetask.bean.LcmsUonlineAct;
import com.sybetra.uonlinetask.bean.LcmsUonlineTask;
import com.tools.EmptyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.ObjectUtils;

public class DatabaseDao {
	/**
	 * Shared by every method; each call asks it for a handle instead of keeping one, and closeDb
	 * is the only place it is closed.
	 */
	private DatabaseHelper dbHelper;

	/**
	 * Each DAO instance builds its own helper from the given context, so separate instances never
	 * share one helper.
	 */
	public DatabaseDao(Context context) {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
	}

	// 增加 联系人
	public void addContactsDao(PersonBean psonBean, String termcourse_id,
			String class_id, String course_id) {
		// Stores one contact tagged with the term course, class and course it belongs to, which
		// the contact queries filter on; usertype is stored so queryContactsListDao can filter by
		// it. Insert failures are printed and swallowed, so the caller gets no signal.
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "insert into lcms_contact(user_id, realname, pinyin, img_path,email,mobileNo,usertype, termcourse_id, class_id, course_id) values (?,?,?,?,?,?,?,?,?,?)";
			Object[] bindArgs = { psonBean.getUser_id(),
					psonBean.getRealname(), psonBean.getPinyin(),
					psonBean.getImg_path(), psonBean.getEmail(),
					psonBean.getMobileNo(), psonBean.getUsertype(),
					termcourse_id, class_id, course_id };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询 全部联系人
	 * 
	 * @param termcourse_id
	 *            : 学期课程ID
	 * @param class_id
	 *            : 班级ID
	 * @param course_id
	 *            : 课程ID
	 * @return
	 */
	public List<PersonBean> queryAllContactsListDao(String termcourse_id,
			String class_id, String course_id) {
		List<PersonBean> personBeanList = new ArrayList<PersonBean>();
		// Returns every contact of the given term course, class and course, or an empty list when
		// none match. usertype is not selected, so the returned beans leave it unset.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select user_id, realname, pinyin, img_path, email, mobileNo from lcms_contact where termcourse_id = ? and class_id = ? and course_id = ?";
		sql += " order by pinyin";
		Cursor cursor = db.rawQuery(sql, new String[] { termcourse_id,
				class_id, course_id });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PersonBean pBean = new PersonBean();
				pBean.setUser_id(cursor.getString(0));
				pBean.setRealname(cursor.getString(1));
				pBean.setPinyin(cursor.getString(2));
				pBean.setImg_path(cursor.getString(3));
				pBean.setEmail(cursor.getString(4));
				pBean.setMobileNo(cursor.getString(5));
				personBeanList.add(pBean);
			}
			cursor.close();
		}
		return personBeanList;
	}

	/**
	 * 查询 联系人
	 * 
	 * @param searchKey
	 *            : 搜索关键字
	 * @param usertype
	 *            : 身份标识
	 * @return
	 */
	public List<PersonBean> queryContactsListDao(String searchKey,
			String usertype, String termcourse_id, String class_id,
			String course_id) {
		List<PersonBean> personBeanList = new ArrayList<PersonBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Same column order as queryAllContactsListDao, so the index-based mapping below must
		// change together with this select list.
		String sql = "select user_id, realname, pinyin, img_path, email, mobileNo from lcms_contact where usertype = ? and termcourse_id = ? and class_id = ? and course_id = ?";

		String[] args;
		// 根据用户姓名关键字查询
		if (EmptyUtils.isNotEmpty(searchKey)) {
			sql += " and realname like ?";
			// The key is wrapped in % on both sides so LIKE matches anywhere in the name:
			// searchKey "an" binds "%an%" as the fifth argument, matching the fifth placeholder.
			// With an empty key the extra condition and argument are both left out, keeping
			// placeholders and arguments equal in number.
			args = new String[] { usertype, termcourse_id, class_id,
					course_id, "%" + searchKey + "%" };
		} else {
			args = new String[] { usertype, termcourse_id, class_id,
					course_id };
		}
		// Appended after the optional LIKE so ORDER BY always comes last in the statement.
		sql += " order by pinyin";
		Cursor cursor = db.rawQuery(sql, args);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PersonBean pBean = new PersonBean();
				pBean.setUser_id(cursor.getString(0));
				pBean.setRealname(cursor.getString(1));
				pBean.setPinyin(cursor.getString(2));
				pBean.setImg_path(cursor.getString(3));
				pBean.setEmail(cursor.getString(4));
				pBean.setMobileNo(cursor.getString(5));
				personBeanList.add(pBean);
			}
			cursor.close();
		}
		return personBeanList;
	}

	/**
	 * 保存下线任务
	 * 
	 * @param uonlineTask
	 *            : 保存对象
	 * */
	public void addUonlineTask(LcmsUonlineTask uonlineTask) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// ERROR_REASON and CREATED_DT are not in the column list; updUonlineTask fills the
			// first later, and the task queries read the second and order by it.
			String sql = "insert into lcms_uonline_task(UONLINE_TASK_ID,USER_ID, UONLINE_TASK_NAME,UONLINE_TASK_URL,UONLINE_TASK_DATA,UONLINE_TASKDATA_ID, ISDELETED,TASK_ID,ACT_ID, SON_ACT_ID,TERMCOURSE_ID, CLASS_ID) values (?,?,?,?,?,?,?,?,?,?,?,?)";
			Object[] bindArgs = { uonlineTask.getUonlineTaskId(),
					uonlineTask.getUserId(), uonlineTask.getUonlineTaskName(),
					uonlineTask.getUonlineTaskUrl(),
					uonlineTask.getUonlineTaskData(),
					uonlineTask.getUonlineTaskdataId(),
					uonlineTask.getIsdeleted(), uonlineTask.getTask_id(),
					uonlineTask.getAct_id(), uonlineTask.getSon_act_id(),
					uonlineTask.getTermcourse_id(), uonlineTask.getClass_id() };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除下线任务
	 * 
	 * @param uonlineTaskId
	 *            : 任务ID
	 * */
	public void delUonlineTask(String uonlineTaskId) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// An unknown id deletes nothing and raises no error.
			String sql = "delete from lcms_uonline_task where UONLINE_TASK_ID = ?";
			Object[] bindArgs = { uonlineTaskId };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空下线数据
	 */
	public void delUonlineCourseData() {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Clears the whole activity cache for every user, not only the current one.
			String sql = "delete  from lcms_uonline_act";
			db.execSQL(sql, new String[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空联系人数据
	 */
	public void delContactsData(String termcourse_id, String class_id) {
		try {
			// Both ids must be non-empty, otherwise nothing is deleted. course_id is not part of
			// the filter, so contacts of every course under that term course and class are
			// removed.
			if (EmptyUtils.isNotEmpty(termcourse_id)
					&& EmptyUtils.isNotEmpty(class_id)) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String sql = "delete  from lcms_contact where termcourse_id = ? and class_id = ? ";
				Object[] bindArgs = { termcourse_id, class_id };
				db.execSQL(sql, bindArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wipes every download_info row, both downloader rows and per-URL rows, for all users.
	 */
	public void delDownloadCourseData() {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "delete  from download_info";
			db.execSQL(sql, new String[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wipes every resource row for all users.
	 */
	public void delDownloadResourceData() {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "delete  from lcms_down_resource";
			db.execSQL(sql, new String[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空LCMS_UONLINE_TASK表的数据
	 */
	public void delUonlineTaskData() {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Removes every offline task for all users, whatever its ISDELETED value.
			String sql = "delete  from lcms_uonline_task";
			db.execSQL(sql, new String[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新下线任务
	 * 
	 * @param uonlineTask
	 *            : 更新对象
	 * */
	public void updUonlineTask(LcmsUonlineTask uonlineTask) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Only ISDELETED and ERROR_REASON change. A null error reason is bound as SQL NULL and
			// clears any earlier reason.
			String sql = "update lcms_uonline_task set ISDELETED = ?, ERROR_REASON = ? where UONLINE_TASK_ID=?";
			Object[] bindArgs = { uonlineTask.getIsdeleted(),
					uonlineTask.getError_reason(), uonlineTask.getUonlineTaskId() };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新下线任务
	 * 
	 * @param uonlineTask
	 *            : 更新对象
	 * */
	public void updUonlineTaskById(LcmsUonlineTask uonlineTask) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Matching only ACT_ID and USER_ID overwrites UONLINE_TASK_DATA on every task of that
			// activity, including rows with different SON_ACT_ID values; updUonlineTaskById2
			// narrows the match to one child activity.
			String sql = "update lcms_uonline_task set UONLINE_TASK_DATA = ? where  ACT_ID=? AND USER_ID=?";
			Object[] bindArgs = { uonlineTask.getUonlineTaskData(),
					uonlineTask.getAct_id(), uonlineTask.getUserId() };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updUonlineTaskById2(LcmsUonlineTask uonlineTask) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Same update restricted to one SON_ACT_ID. A task stored with a null SON_ACT_ID never
			// matches, because "= ?" is not true for NULL.
			String sql = "update lcms_uonline_task set UONLINE_TASK_DATA = ? where ACT_ID=? AND SON_ACT_ID=? AND USER_ID=?";
			Object[] bindArgs = { uonlineTask.getUonlineTaskData(),
					uonlineTask.getAct_id(), uonlineTask.getSon_act_id(),
					uonlineTask.getUserId() };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按条件查询下线任务
	 * 
	 * @param uonlineTask
	 *            : 查询条件
	 * */
	public List<LcmsUonlineTask> queryUonlineTaskById(
			LcmsUonlineTask uonlineTask) {
		List<LcmsUonlineTask> uonlineTaskList = new ArrayList<LcmsUonlineTask>();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			StringBuffer sqlbuf = new StringBuffer();
			// "where 1=1" lets each optional filter below append " AND ..." without tracking
			// whether it is the first condition. Unlike queryUonlineTask, no ISDELETED value is
			// excluded by default.
			sqlbuf.append("select UONLINE_TASK_ID,USER_ID, UONLINE_TASK_NAME,UONLINE_TASK_URL,UONLINE_TASK_DATA, ISDELETED, CREATED_DT from  lcms_uonline_task where 1=1");
			int i = 0;
			// Six slots, one per optional filter. i counts the filled slots and is also the next
			// free index, so the values sit at 0..i-1 in the same order as their placeholders.
			String[] args = new String[6];

			// 是否删除
			if (uonlineTask.getIsdeleted() != null
					&& !"".equals(uonlineTask.getIsdeleted())) {
				sqlbuf.append(" AND ISDELETED=?");
				args[i] = uonlineTask.getIsdeleted();
				i++;
			}

			// 任务名称
			if (uonlineTask.getUonlineTaskName() != null
					&& !"".equals(uonlineTask.getUonlineTaskName())) {
				sqlbuf.append(" AND UONLINE_TASK_NAME=?");
				args[i] = uonlineTask.getUonlineTaskName();
				i++;
			}

			// 学习模块ACT_ID
			if (uonlineTask.getAct_id() != null
					&& !"".equals(uonlineTask.getAct_id())) {
				sqlbuf.append(" AND ACT_ID=?");
				args[i] = uonlineTask.getAct_id();
				i++;
			}

			// 子活动ID
			if (uonlineTask.getSon_act_id() != null
					&& !"".equals(uonlineTask.getSon_act_id())) {
				sqlbuf.append(" AND SON_ACT_ID=?");
				args[i] = uonlineTask.getSon_act_id();
				i++;
			}

			// 用户ID
			if (uonlineTask.getUserId() != null
					&& !"".equals(uonlineTask.getUserId())) {
				sqlbuf.append(" AND USER_ID=?");
				args[i] = uonlineTask.getUserId();
				i++;
			}

			// 学期课程 ID
			if (uonlineTask.getTermcourse_id() != null
					&& !"".equals(uonlineTask.getTermcourse_id())) {
				sqlbuf.append(" AND TERMCOURSE_ID=?");
				args[i] = uonlineTask.getTermcourse_id();
				i++;
			}

			// 新数组
			String[] newArgs = new String[i];
			int k = 0;
			for (int j = 0; j < args.length; j++) {
				if (args[j] != null) {
					newArgs[k] = args[j];
					k++;
				}
			}

			Cursor cursor = db.rawQuery(sqlbuf.toString(), newArgs);
			while (cursor.moveToNext()) {
				if (cursor != null) {
					LcmsUonlineTask lcmsUonlineTask = new LcmsUonlineTask();
					lcmsUonlineTask.setUonlineTaskId(cursor.getString(0));
					lcmsUonlineTask.setUserId(cursor.getString(1));
					lcmsUonlineTask.setUonlineTaskName(cursor.getString(2));
					lcmsUonlineTask.setUonlineTaskUrl(cursor.getString(3));
					lcmsUonlineTask.setUonlineTaskData(cursor.getString(4));
					lcmsUonlineTask.setIsdeleted(cursor.getString(5));
					lcmsUonlineTask.setCeretedDt(cursor.getString(6));
					uonlineTaskList.add(lcmsUonlineTask);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return uonlineTaskList;
	}

	/**
	 * 查询下线任务
	 * 
	 * @param uonlineTask
	 *            : 查询条件
	 * */
	public List<LcmsUonlineTask> queryUonlineTask(LcmsUonlineTask uonlineTask) {
		List<LcmsUonlineTask> uonlineTaskList = new ArrayList<LcmsUonlineTask>();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			StringBuffer sqlbuf = new StringBuffer();
			// Rows with ISDELETED 'S' or 'D' are always excluded here, so passing either value as
			// the isdeleted filter adds a contradictory condition and returns an empty list. A
			// NULL ISDELETED also fails the != tests and is never returned.
			sqlbuf.append("select UONLINE_TASK_ID,USER_ID, UONLINE_TASK_NAME,UONLINE_TASK_URL,UONLINE_TASK_DATA, ISDELETED, CREATED_DT from lcms_uonline_task where 1=1 AND ISDELETED != 'S' AND ISDELETED != 'D'");
			int i = 0;
			// Four slots for the four optional filters below, filled in placeholder order.
			String[] args = new String[4];

			if (uonlineTask.getIsdeleted() != null
					&& !"".equals(uonlineTask.getIsdeleted())) {
				sqlbuf.append(" AND ISDELETED=?");
				args[i] = uonlineTask.getIsdeleted();
				i++;
			}
			if (uonlineTask.getTermcourse_id() != null
					&& !"".equals(uonlineTask.getTermcourse_id())) {
				sqlbuf.append(" AND TERMCOURSE_ID=?");
				args[i] = uonlineTask.getTermcourse_id();
				i++;
			}
			if (uonlineTask.getClass_id() != null
					&& !"".equals(uonlineTask.getClass_id())) {
				sqlbuf.append(" AND CLASS_ID=?");
				args[i] = uonlineTask.getClass_id();
				i++;
			}
			// 用户ID
			if (uonlineTask.getUserId() != null
					&& !"".equals(uonlineTask.getUserId())) {
				sqlbuf.append(" AND USER_ID=?");
				args[i] = uonlineTask.getUserId();
				i++;
			}
			// Rows come back oldest CREATED_DT first, since no direction is given.
			sqlbuf.append(" order by CREATED_DT");
			// 新数组
			String[] newArgs = new String[i];
			int k = 0;
			for (int j = 0; j < args.length; j++) {
				if (args[j] != null) {
					newArgs[k] = args[j];
					k++;
				}
			}
			Cursor cursor = null;
			// With no filter the statement has no placeholders, so null is passed instead of an
			// argument array.
			if (i > 0) {
				cursor = db.rawQuery(sqlbuf.toString(), newArgs);
			} else {
				cursor = db.rawQuery(sqlbuf.toString(), null);
			}
			while (cursor.moveToNext()) {
				if (cursor != null) {
					LcmsUonlineTask lcmsUonlineTask = new LcmsUonlineTask();
					lcmsUonlineTask.setUonlineTaskId(cursor.getString(0));
					lcmsUonlineTask.setUserId(cursor.getString(1));
					lcmsUonlineTask.setUonlineTaskName(cursor.getString(2));
					lcmsUonlineTask.setUonlineTaskUrl(cursor.getString(3));
					lcmsUonlineTask.setUonlineTaskData(cursor.getString(4));
					lcmsUonlineTask.setIsdeleted(cursor.getString(5));
					lcmsUonlineTask.setCeretedDt(cursor.getString(6));
					uonlineTaskList.add(lcmsUonlineTask);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return uonlineTaskList;
	}

	/**
	 * 根据任务ID查询下线任务
	 * 
	 * @param taskId
	 *            : 任务ID
	 * @param user_id
	 *            : 用户ID
	 * */
	public List<LcmsUonlineTask> queryUonlineTaskByTaskId(String taskId,
			String user_id) {
		List<LcmsUonlineTask> uonlineTaskList = new ArrayList<LcmsUonlineTask>();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Both ids must match exactly; the same seven columns are mapped as in the other task
			// queries.
			String sql = "select UONLINE_TASK_ID,USER_ID, UONLINE_TASK_NAME,UONLINE_TASK_URL,UONLINE_TASK_DATA, ISDELETED, CREATED_DT from  lcms_uonline_task where TASK_ID=? and USER_ID=?";
			String[] bindArgs = { taskId, user_id };
			Cursor cursor = db.rawQuery(sql, bindArgs);
			while (cursor.moveToNext()) {
				if (cursor != null) {
					LcmsUonlineTask lcmsUonlineTask = new LcmsUonlineTask();
					lcmsUonlineTask.setUonlineTaskId(cursor.getString(0));
					lcmsUonlineTask.setUserId(cursor.getString(1));
					lcmsUonlineTask.setUonlineTaskName(cursor.getString(2));
					lcmsUonlineTask.setUonlineTaskUrl(cursor.getString(3));
					lcmsUonlineTask.setUonlineTaskData(cursor.getString(4));
					lcmsUonlineTask.setIsdeleted(cursor.getString(5));
					lcmsUonlineTask.setCeretedDt(cursor.getString(6));
					uonlineTaskList.add(lcmsUonlineTask);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return uonlineTaskList;
	}

	/**
	 * 查询学习记录
	 * 
	 * @param termCourseId
	 *            : 学期课程周期ID
	 * @param classId
	 *            ： 班级ID
	 * @param userId
	 *            ： 用户ID
	 * @return
	 */
	public List queryLearnRecord(String termCourseId, String classId,
			String userId) {
		List list = new ArrayList();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Only tasks with an ACT_ID are returned. Each one becomes a TreeMap keyed TASK_ID,
			// ACT_ID and ISDELETED, so callers read values by those exact upper-case keys.
			String sql = "select TASK_ID, ACT_ID, ISDELETED from lcms_uonline_task where TERMCOURSE_ID=? and CLASS_ID=? and USER_ID=? and ACT_ID is not null";
			String[] bindArgs = { termCourseId, classId, userId };
			Cursor cursor = db.rawQuery(sql, bindArgs);
			while (cursor.moveToNext()) {
				if (cursor != null) {
					Map map = new TreeMap();
					map.put("TASK_ID", cursor.getString(0));
					map.put("ACT_ID", cursor.getString(1));
					map.put("ISDELETED", cursor.getString(2));
					list.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Closes the helper that every method of this instance draws handles from.
	 */
	public void closeDb() {
		dbHelper.close();
	}

	/**
	 * 判断表里是否有数据
	 * 
	 * @param urlstr
	 * @param user_id
	 * @return
	 */
	public boolean hasNoInfos(String urlstr, String user_id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// count(*) always yields exactly one row, so moveToFirst always lands on it. The method
		// returns true when no row exists for this URL and user.
		String sql = "select count(*)  from download_info where url=? and user_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { urlstr, user_id });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count == 0;
	}

	/**
	 * A URL counts as first-time unless the last stored end_pos read is positive; no rows also
	 * gives true. Example: rows with end_pos 500 then 0 leave count at 0 and return true. With an
	 * empty user_id the check spans every user's rows for the URL.
	 */
	public boolean isFirstInit(String urlstr, String user_id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select end_pos  from download_info where url=?";
		Cursor cursor;
		if (user_id != null && !"".equals(user_id)) {
			sql += " and user_id=?";
			cursor = db.rawQuery(sql, new String[] { urlstr, user_id });
		} else {
			cursor = db.rawQuery(sql, new String[] { urlstr });
		}
		boolean flg = true;
		int count = 0;
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		if (count > 0) {
			flg = false;
		}
		cursor.close();
		return flg;
	}

	/**
	 * 根据状态统计课程的个数
	 * 
	 * @param status
	 *            : 课程状态
	 * @return
	 */
	public int getCourseCountByStatus(String status) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// type "1" restricts the count to the downloader rows that saveDownloader writes, which
		// always store type "1".
		String sql = "select count(*)  from download_info where type = ?";
		Cursor cursor = null;
		// /未完成
		if (status != null && !"".equals(status)
				&& AppContentUtil.notComplete.equals(status)) {
			// The status code is compared as the string form of AppContentUtil.COMPLETE; the first
			// argument fills the type placeholder and the second fills this one.
			sql += " and status <> ? ";
			cursor = db.rawQuery(
					sql,
					new String[] { "1",
							ObjectUtils.toString(AppContentUtil.COMPLETE) });
		}
		// 已完成
		else if (status != null && !"".equals(status)
				&& AppContentUtil.complete.equals(status)) {
			sql += " and status = ? ";
			cursor = db.rawQuery(
					sql,
					new String[] { "1",
							ObjectUtils.toString(AppContentUtil.COMPLETE) });
		}
		// 其他状态: 全部
		else {
			// Any other status, including null or empty, counts every downloader row.
			cursor = db.rawQuery(sql, new String[] { "1" });
		}
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Creates the downloader row. thread_id holds the downloader id, start_pos and compelete_size
	 * start at 0, end_pos is the file size, and type is always "1", which getAllDownloader and
	 * getCourseCountByStatus filter on. url and act_id are not written, and querydownNum picks
	 * these rows out by "act_id is null". There is no try block, so insert errors propagate.
	 */
	public void saveDownloader(Downloader down) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into download_info(thread_id, start_pos, end_pos, compelete_size, status, task_id, task_name,type, user_id,termcourse_id, task_order_no, chapter_order_no, act_order_no) values (? ,? ,? ,? ,? ,? ,? ,?,?,?,?,?,?)";
		Object[] bindArgs = { down.getDowloaderId(), 0, down.getFileSize(), 0,
				down.getState(), down.getTask_id(), down.getTask_name(), "1",
				down.getUser_id(), down.getTermcourse_id(),
				down.getTask_order_no(), down.getChapter_order_no(),
				down.getAct_order_no() };
		db.execSQL(sql, bindArgs);
	}

	/**
	 * Writes one per-URL row. downloader_id is filled with down's act_id, and getInfos and
	 * updataInfos look these rows up by that value. task_name is taken from the parent downloader,
	 * not from down.
	 */
	public void saveInfos(DownloadInfo down, Downloader downloader) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into download_info(thread_id, start_pos, end_pos, compelete_size, url, localfile, status, task_id, task_name, act_id, act_name,chapter_id,chapter_name,downloader_id,user_id,termcourse_id, task_order_no, chapter_order_no, act_order_no) values (? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,?, ?, ?,?,?,?)";
		Object[] bindArgs = { down.getThreadId(), down.getStartPos(),
				down.getEndPos(), down.getCompeleteSize(), down.getUrl(),
				down.getLocalFliePath(), down.getStatus(), down.getTask_id(),
				downloader.getTask_name(), down.getAct_id(),
				down.getAct_name(), down.getChapter_id(),
				down.getChapter_name(), down.getAct_id(), down.getUser_id(),
				down.getTermcourse_id(), down.getTask_order_no(),
				down.getChapter_order_no(), down.getAct_order_no() };
		db.execSQL(sql, bindArgs);
	}

	/**
	 * 根据下载ID查找下载情况
	 * 
	 * @param download_id
	 *            : 下载ID
	 * @return
	 */
	public Map<String, DownloadInfo> getInfos(String download_id, String searchKey,
			String user_id, String termcourse_id) {
		Map<String, DownloadInfo> result = new TreeMap<String, DownloadInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Selects the per-URL rows that saveInfos linked to this downloader for one user and term
		// course; the column order here fixes the positional DownloadInfo constructor arguments
		// below.
		String sql = "select thread_id, start_pos, end_pos, compelete_size, url, localfile, status, task_id, task_name,act_id, act_name,chapter_id, chapter_name, user_id, termcourse_id from download_info where downloader_id = ? and user_id = ? and termcourse_id = ?";
		String[] args;
		// 按活动名称关键字查询
		if (searchKey != null && !"".equals(searchKey)) {
			// Keeps only rows whose act_name contains the key. If nothing matches, the map stays
			// empty, and getAllDownloader then drops the downloader.
			sql += " and act_name like ?";
			args = new String[] { download_id, user_id, termcourse_id,
					"%" + searchKey + "%" };
		} else {
			args = new String[] { download_id, user_id, termcourse_id };
		}
		Cursor cursor = db.rawQuery(sql, args);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				LcmsDownResource lcmsDownResource = new LcmsDownResource();
				// This bean only serves as the filter for queryDownloaderActInfo: act_id is set to
				// the downloader id and user_id to the current user.
				lcmsDownResource.setAct_id(download_id);
				lcmsDownResource.setUser_id(user_id);
				// 如果是url
				if (!"".equals(ObjectUtils.toString(cursor.getString(4)))) {
					DownloadInfo info = new DownloadInfo(cursor.getString(0),
							cursor.getInt(1), cursor.getInt(2),
							cursor.getInt(3), cursor.getString(4),
							cursor.getString(5), cursor.getInt(6),
							cursor.getString(7), cursor.getString(8),
							cursor.getString(9), cursor.getString(10),
							cursor.getString(11), cursor.getString(12),
							cursor.getString(13), cursor.getString(14), "", "",
							"");
					// The key is fixed per downloader, so with several URL rows a later row
					// overwrites an earlier one; the map holds at most one "_url" and one "_act"
					// entry.
					result.put(download_id + "_url", info);
					// 如果是活动信息
				} else {
					// A nested query on the same database for each URL-less row; it attaches the
					// resources stored in lcms_down_resource for this downloader and user.
					List<DownloaderActInfo> list = queryDownloaderActInfo(lcmsDownResource);
					DownloadInfo info = new DownloadInfo(cursor.getString(0),
							cursor.getInt(1), cursor.getInt(2),
							cursor.getInt(3), cursor.getString(4),
							cursor.getString(5), cursor.getInt(6),
							cursor.getString(7), cursor.getString(8),
							cursor.getString(9), cursor.getString(10),
							cursor.getString(11), cursor.getString(12),
							cursor.getString(13), cursor.getString(14), "", "",
							"", list);
					result.put(download_id + "_act", info);
				}
			}

			cursor.close();
		}
		return result;
	}

	/**
	 * 根据url查找下载情况
	 * 
	 * @param urlstr
	 *            : url 地址
	 * @return
	 */
	public DownloadInfo getInfoByUrl(String urlstr) {
		DownloadInfo info = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Rows from all users are considered. A null compelete_size is excluded, and the row with
		// the largest progress is taken. The result is null when nothing matches.
		String sql = "select thread_id, start_pos, end_pos, compelete_size, url, localfile, status, task_id,task_name, act_id,act_name,chapter_id,chapter_name, user_id, termcourse_id from download_info where url = ? and compelete_size is not null order by compelete_size desc";
		Cursor cursor = db.rawQuery(sql, new String[] { urlstr });
		if (cursor.moveToNext()) {
			info = new DownloadInfo(cursor.getString(0), cursor.getInt(1),
					cursor.getInt(2), cursor.getInt(3), cursor.getString(4),
					cursor.getString(5), cursor.getInt(6), cursor.getString(7),
					cursor.getString(8), cursor.getString(9),
					cursor.getString(10), cursor.getString(11),
					cursor.getString(12), cursor.getString(13),
					cursor.getString(14), "", "", "");
		}
		cursor.close();
		return info;
	}

	/**
	 * 根据url查找下载情况 去掉当前用户
	 * 
	 * @param urlstr
	 *            : url 地址
	 * @return
	 */
	public DownloadInfo getInfoByUrl3(String urlstr, String user_id) {
		DownloadInfo info = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Returns the row whose compelete_size equals the URL's overall maximum, but only if that
		// row belongs to another user. Example: user A at 800 and user B at 300; called for B it
		// returns A's row, and called for A the top row is A's own, so the result is null even
		// though B's row exists.
		String sql = "select di1.thread_id, di1.start_pos, di1.end_pos, di1.compelete_size, di1.url, di1.localfile, di1.status, di1.task_id,di1.task_name, di1.act_id,di1.act_name,di1.chapter_id,di1.chapter_name, di1.user_id, di1.termcourse_id from download_info di1 where di1.url = ?";
		sql += " and di1.compelete_size=(select max(di2.compelete_size) from download_info di2 where di2.url = ?)";
		sql += " and di1.user_id <> ?";

		Cursor cursor = db.rawQuery(sql, new String[] { urlstr, urlstr,
				user_id });
		if (cursor.moveToNext()) {
			info = new DownloadInfo(cursor.getString(0), cursor.getInt(1),
					cursor.getInt(2), cursor.getInt(3), cursor.getString(4),
					cursor.getString(5), cursor.getInt(6), cursor.getString(7),
					cursor.getString(8), cursor.getString(9),
					cursor.getString(10), cursor.getString(11),
					cursor.getString(12), cursor.getString(13),
					cursor.getString(14), "", "", "");
		}
		cursor.close();
		return info;
	}

	/**
	 * 得到所有下载项列表
	 * 
	 * @param status
	 *            : 课程状态
	 * @return
	 */
	public List<Downloader> getAllDownloader(String status, String searchKey,
			String user_id, String termcourse_id) {
		List<Downloader> downloader = new ArrayList<Downloader>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Only downloader rows (type "1") of one user and term course are listed. Each branch
		// below appends its status filter before the shared ORDER BY on task, chapter and activity
		// order numbers.
		String sql = "select task_id, task_name, thread_id, end_pos, compelete_size, status, user_id, termcourse_id from download_info where type = ? ";
		// user_id
		sql += " and user_id = ?";
		// term_course_id
		sql += " and termcourse_id = ?";
		Cursor cursor = null;
		Map<String, DownloadInfo> map = null;
		// /未完成
		if (status != null && !"".equals(status)
				&& AppContentUtil.notComplete.equals(status)) {
			sql += " and status <> ? ";
			sql += " order by task_order_no,chapter_order_no, act_order_no";
			cursor = db.rawQuery(
					sql,
					new String[] { "1", user_id, termcourse_id,
							ObjectUtils.toString(AppContentUtil.COMPLETE) });
		}
		// 已完成
		else if (status != null && !"".equals(status)
				&& AppContentUtil.complete.equals(status)) {
			sql += " and status = ? ";
			sql += " order by task_order_no,chapter_order_no, act_order_no";
			cursor = db.rawQuery(
					sql,
					new String[] { "1", user_id, termcourse_id,
							ObjectUtils.toString(AppContentUtil.COMPLETE) });
		} else {
			sql += " order by task_order_no,chapter_order_no, act_order_no";
			cursor = db.rawQuery(sql, new String[] { "1", user_id,
					termcourse_id });
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Downloader down = new Downloader(cursor.getString(0),
						cursor.getString(1), AppContentUtil.downloadHandler,
						cursor.getString(2), cursor.getString(6),
						cursor.getString(7), "", "", "");
				// File size, progress and state come from the stored row, not from the
				// constructor.
				down.setFileSize(cursor.getInt(3));
				down.setCompleteSize(cursor.getInt(4));
				down.setState(cursor.getInt(5));
				// One extra query per downloader. searchKey is applied only in this query, not to
				// the outer select.
				map = getInfos(down.getDowloaderId(), searchKey, user_id,
						termcourse_id);
				Map<String, DownloadInfo> infoMap = new TreeMap<String, DownloadInfo>();
				// The URL entry is re-keyed to the bare downloader id, and infoMap is only set
				// when a URL row exists.
				if (map.get(down.getDowloaderId() + "_url") != null) {
					infoMap.put(down.getDowloaderId(), map.get(down.getDowloaderId()+"_url"));
					down.setInfoMap(infoMap);
				}
				Map<String, DownloadInfo> infoActMap = new TreeMap<String, DownloadInfo>();
				// infoActMap is always set, and it holds a null value when the downloader has no
				// URL-less row.
				infoActMap.put(down.getDowloaderId(), map.get(down.getDowloaderId() + "_act"));			
				down.setInfoActMap(infoActMap);
				// A downloader whose getInfos result is empty is left out, which is how searchKey
				// filters this list: no act_name match means no entry.
				if (EmptyUtils.isNotEmpty(map)) {
					downloader.add(down);
				}
			}
			cursor.close();
		}
		return downloader;
	}

	/**
	 * 获取同一模块的下载情况
	 * 
	 * @param actids
	 *            : 模块ID
	 * @param user_id
	 *            : 用户ID
	 * @return
	 */
	public Cursor getDownloaderByActId1(String actids, String user_id) {
		// Returns an open cursor with columns thread_id, status and user_id; the caller must close
		// it.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select  thread_id, status, user_id from download_info where  ";
		sql += "  thread_id in ('" + actids + "') and user_id in ('" + user_id
				+ "')";
		return db.rawQuery(sql, new String[] {});
	}

	/**
	 * 获取task同一模块的下载情况
	 * 
	 * @param task_id
	 *            : 任务ID
	 * @param user_id
	 *            : 用户ID
	 * @return
	 */
	public Cursor getDownloaderByTaskId(String task_id, String user_id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Returns an open cursor with columns task_id, status, thread_id and user_id; the caller
		// must close it.
		String sql = "select task_id, status, thread_id, user_id from download_info where";
		sql += " task_id in ('" + task_id + "') and user_id in ('" + user_id
				+ "')";
		return db.rawQuery(sql, new String[] {});
	}

	/**
	 * Same lookup as getDownloaderByActId1 but across all users, returning task_id, task_name,
	 * thread_id and status in an open cursor the caller closes.
	 */
	public Cursor getDownloaderByActId2(String actids) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select task_id, task_name, thread_id, status from download_info where  ";
		sql += "  thread_id in ('" + actids + "')";
		return db.rawQuery(sql, new String[] {});
	}

	public void updataInfos(String threadId, int compeleteSize, String urlstr,
			int status, String userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Updates the per-URL rows whose downloader_id equals threadId for this user. urlstr is
		// only tested and never bound. When it is null or empty, the update is limited to rows
		// without a URL; otherwise every row of that downloader changes.
		String sql = "update download_info set compelete_size=?, status = ? where downloader_id=? and user_id=?";
		if (urlstr == null || "".equals(urlstr)) {
			sql += " and url is null";
		}
		Object[] bindArgs = { compeleteSize, status, threadId, userId };
		db.execSQL(sql, bindArgs);
	}

	/**
	 * 根据任务终止位置(终止位置小于文件大小视为:暂停下载)
	 * 
	 * @param endpos
	 * @param actUrl
	 * @param act_id
	 * @param user_id
	 */
	public void updataInfosPos(int endpos, String actUrl, String act_id,
			String user_id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// args[0] is always the new end_pos as text, filling the SET placeholder, and the filters
		// follow in placeholder order. With no URL the condition becomes "url is null", which adds
		// no placeholder. Example: endpos 1024, no URL, act_id "A", user "U" gives i = 3 and args
		// {"1024","A","U"}.
		String sql = "update download_info set end_pos = ? where 1=1 ";
		int i = 0;
		String[] args = new String[4];
		args[i] = endpos + "";
		i++;

		if (actUrl != null && !"".equals(actUrl)) {
			sql += " and url =?";
			args[i] = actUrl;
			i++;
		} else {
			sql += " and url is null";
		}

		if (act_id != null && !"".equals(act_id)) {
			sql += " and act_id =?";
			args[i] = act_id;
			i++;
		}

		if (user_id != null && !"".equals(user_id)) {
			sql += " and user_id =?";
			args[i] = user_id;
			i++;
		}

		// Trims the four-slot array to the i filled entries so the argument count equals the
		// placeholder count.
		String[] newArgs = new String[i];
		int k = 0;
		for (int j = 0; j < args.length; j++) {
			if (args[j] != null) {
				newArgs[k] = args[j];
				k++;
			}
		}
		db.execSQL(sql, newArgs);
	}

	/**
	 * 更新下载后状态
	 * 
	 * @param state
	 */
	public void updataDownloader(String downloaderId, int complete, int state,
			int filesize) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Writes final progress onto the downloader row found by thread_id, for every user holding
		// that id, since user_id is not in the filter. filesize is stored in end_pos.
		String sql = "update download_info set compelete_size=?, status = ?, end_pos = ? where thread_id=?";
		Object[] bindArgs = { complete, state, filesize, downloaderId };
		db.execSQL(sql, bindArgs);
	}

	public Cursor getDownloadInfoByThreadId(String threadId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// select * returns columns in table order; the caller must close the cursor and should
		// read columns by name.
		String sql = "select *  from download_info where thread_id=?";
		return db.rawQuery(sql, new String[] { threadId });
	}

	public Cursor getDownloadInfoByActId(String act_id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Matches the per-URL rows of an activity for all users; the caller must close the
		// returned cursor.
		String sql = "select *  from download_info where act_id = ?";
		return db.rawQuery(sql, new String[] { act_id });
	}

	public void deleteDownload(String user_id, String dowlaod_id)
			throws Exception {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The id is matched three ways for this user: as thread_id (the downloader row), as act_id
		// (the per-URL rows) and as act_id in lcms_down_resource. The deletes run as separate
		// statements without a transaction, and exceptions propagate, so a failure midway leaves
		// the earlier deletions in place.
		db.delete("download_info", "thread_id=? and user_id=?", new String[] {
				dowlaod_id, user_id });
		db.delete("download_info", "act_id=? and user_id=?", new String[] {
				dowlaod_id, user_id });
		db.delete("lcms_down_resource", "act_id=? and user_id=?", new String[] {
				dowlaod_id, user_id });
	}

	/**
	 * urlstr is matched against thread_id, so it must be a downloader id. The method returns the
	 * status of the last matching row as text, or "" when none matches.
	 */
	public String selectDownload(String urlstr, String user_id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select thread_id ,status from download_info where thread_id= ? and user_id = ? ";
		Cursor cursor = db.rawQuery(sql, new String[] { urlstr, user_id });
		String status = "";
		if (cursor != null) {
			while (cursor.moveToNext()) {
				status = cursor.getString(1);
			}
			cursor.close();
		}
		return status;
	}

	/**
	 * Adds a cached activity JSON row without checking for an existing one. Calling it twice with
	 * the same keys leaves two rows, and the query methods then return whichever the cursor yields
	 * last.
	 */
	public void addUonlineAct(LcmsUonlineAct lcmsUonlineAct) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "insert into lcms_uonline_act(act_type, act_data, act_id, user_id, termcourse_id, class_id, course_id, task_id, board_id) values (?,?,?,?,?,?,?,?,?)";
			Object[] bindArgs = {
					lcmsUonlineAct.getAct_type(),
					lcmsUonlineAct.getAct_data(),
					lcmsUonlineAct.getAct_id(),
					lcmsUonlineAct.getUser_id(),
					lcmsUonlineAct.getTermcourse_id(),
					lcmsUonlineAct.getClass_id(),
					lcmsUonlineAct.getCourse_id(),
					lcmsUonlineAct.getTask_id(),
					lcmsUonlineAct.getBoard_id()
					};
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String queryUonlineAct(String act_id, String act_type) {
		String actJson = "";
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Matches only act_id and act_type, across all users and courses. The act_data of the
			// last row read wins, and "" is returned when no row matches or on error.
			String sql = "select act_data from lcms_uonline_act where act_id=? and act_type=?";
			String[] bindArgs = { act_id, act_type };
			Cursor cursor = db.rawQuery(sql, bindArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					actJson = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actJson;
	}
	
	/**
	 * All eight keys must match exactly. A null argument makes rawQuery throw, which is caught, so
	 * the result is "" just as when no row exists.
	 */
	public String queryUonlineCourseData(String act_type, String user_id, String termcourse_id, String class_id, String course_id, String task_id, String act_id, String board_id) {
		String actJson = "";
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "select act_data from lcms_uonline_act where act_type=? and user_id=? and termcourse_id=? and class_id=? and course_id=? and task_id=? and act_id=? and board_id=?";
			String[] bindArgs = { act_type, user_id, termcourse_id, class_id, course_id, task_id, act_id, board_id };
			Cursor cursor = db.rawQuery(sql, bindArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					actJson = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actJson;
	}

	/**
	 * Overwrites act_data only on an existing row matching all eight keys and never inserts, so a
	 * row must first be added with addUonlineAct. The return value is always "".
	 */
	public String updateUonlineCourseData(LcmsUonlineAct lcmsUonlineAct) {
		String actJson = "";
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "update lcms_uonline_act set act_data=? where act_type=? and user_id=? and termcourse_id=? and class_id=? and course_id=? and task_id=? and act_id=? and board_id=?";
			Object[] bindArgs = { lcmsUonlineAct.getAct_data(), lcmsUonlineAct.getAct_type(), lcmsUonlineAct.getUser_id(),
					lcmsUonlineAct.getTermcourse_id(), lcmsUonlineAct.getClass_id(), lcmsUonlineAct.getCourse_id() ,lcmsUonlineAct.getTask_id(), lcmsUonlineAct.getAct_id(), lcmsUonlineAct.getBoard_id() };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actJson;
	}

	/**
	 * Sets point and proover on every matching row for this user; the return value is always "",
	 * whether or not a row matched.
	 */
	public String setActStatus(String act_type, String user_id, String act_id,
			String point, String proover) {
		String actJson = "";
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "update lcms_uonline_act set point=?,proover=? where act_type=? and act_id=? and user_id=?";
			Object[] bindArgs = { point, proover, act_type, act_id, user_id };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actJson;
	}

	/**
	 * Only activities with proover set are reported. Each row appends "&act_id,proover,point", so
	 * two rows give for example "&A1,p1,5&A2,p2,3" with a leading "&". A null point becomes "null"
	 * through string concatenation, and no rows give "".
	 */
	public String getOffLineState(String user_id, String task_id) {
		String actJson = "";
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "select act_id, proover, point from lcms_uonline_act where user_id=? and task_id=? and proover is not null";
			String[] bindArgs = { user_id, task_id };
			Cursor cursor = db.rawQuery(sql, bindArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					actJson += "&" + cursor.getString(0) + ","
							+ cursor.getString(1) + "," + cursor.getString(2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actJson;
	}

	/**
	 * 新增 LcmsRecordAct对象
	 * 
	 * @param lcmsRecordAct
	 *            : 新增对象
	 * */
	public void addLcmsRecordAct(LcmsRecordAct lcmsRecordAct) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Inserts without checking for an existing row with the same act_type, act_id and
			// user_id.
			String sql = "insert into lcms_record_act(act_type, act_data, act_id, user_id, termcourse_id, class_id, course_id, task_id) values (?,?,?,?,?,?,?,?)";
			Object[] bindArgs = { lcmsRecordAct.getAct_type(),
					lcmsRecordAct.getAct_data(), lcmsRecordAct.getAct_id(),
					lcmsRecordAct.getUser_id(), lcmsRecordAct.getTermcourse_id(),
					lcmsRecordAct.getClass_id(), lcmsRecordAct.getCourse_id(),
					lcmsRecordAct.getTask_id() };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改 LcmsRecordAct对象
	 * 
	 * @param lcmsRecordAct
	 *            : 修改对象
	 * */
	public void updLcmsRecordAct(LcmsRecordAct lcmsRecordAct) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			StringBuffer sqlbuf = new StringBuffer();
			// act_data and act_type always take the first two slots, matching the SET placeholder
			// and the act_type placeholder. act_id and user_id narrow the update only when given,
			// so with neither set every row of that act_type is overwritten.
			sqlbuf.append("update lcms_record_act set act_data = ? where act_type=?");

			int i = 0;
			String[] args = new String[4];

			args[i] = lcmsRecordAct.getAct_data();
			i++;
			args[i] = lcmsRecordAct.getAct_type();
			i++;

			if (lcmsRecordAct.getAct_id() != null
					&& !"".equals(lcmsRecordAct.getAct_id())) {
				sqlbuf.append(" and act_id = ?");
				args[i] = lcmsRecordAct.getAct_id();
				i++;
			}
			if (lcmsRecordAct.getUser_id() != null
					&& !"".equals(lcmsRecordAct.getUser_id())) {
				sqlbuf.append(" and user_id = ?");
				args[i] = lcmsRecordAct.getUser_id();
				i++;
			}

			// 新数组
			String[] newArgs = new String[i];
			int k = 0;
			for (int j = 0; j < args.length; j++) {
				if (args[j] != null) {
					newArgs[k] = args[j];
					k++;
				}
			}

			db.execSQL(sqlbuf.toString(), newArgs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询 LcmsRecordAct对象 (学习模块信息)
	 * 
	 * @param lcmsRecordAct
	 *            : 查询对象条件
	 * @return 学习模块数据
	 * */
	public String queryLcmsRecordAct(LcmsRecordAct lcmsRecordAct) {
		String actData = "";
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			StringBuffer sqlbuf = new StringBuffer();
			// act_type is always bound first. Without act_id and user_id, any row of that type can
			// supply the result, and the last row read wins; "" is returned when none matches or
			// on error.
			sqlbuf.append("select act_data from lcms_record_act where act_type=?");

			int i = 0;
			String[] args = new String[3];

			args[i] = lcmsRecordAct.getAct_type();
			i++;

			if (lcmsRecordAct.getAct_id() != null
					&& !"".equals(lcmsRecordAct.getAct_id())) {
				sqlbuf.append(" and act_id = ?");
				args[i] = lcmsRecordAct.getAct_id();
				i++;
			}
			if (lcmsRecordAct.getUser_id() != null
					&& !"".equals(lcmsRecordAct.getUser_id())) {
				sqlbuf.append(" and user_id = ?");
				args[i] = lcmsRecordAct.getUser_id();
				i++;
			}

			// 新数组
			String[] newArgs = new String[i];
			int k = 0;
			for (int j = 0; j < args.length; j++) {
				if (args[j] != null) {
					newArgs[k] = args[j];
					k++;
				}
			}

			Cursor cursor = null;
			if (i > 0) {
				cursor = db.rawQuery(sqlbuf.toString(), newArgs);
			} else {
				cursor = db.rawQuery(sqlbuf.toString(), null);
			}

			if (cursor != null) {
				while (cursor.moveToNext()) {
					actData = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actData;
	}

	/**
	 * 查询 下线任务 和 下载资源
	 * 
	 * @param termCourseId
	 *            : 学期课程周期ID
	 * @param userId
	 *            ： 用户ID
	 * @return
	 */
	public String querydownNum(String termCourseId, String userId) {
		int uonlineCount = 0;//下线任务数目
		int downCount = 0;//下载资源数目
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Counts rows by stepping through the cursor rather than with count(*). Tasks whose
			// ISDELETED is 'N' or NULL are not counted, because "!= 'N'" is not true for NULL.
			String sql = "select _ID from lcms_uonline_task where TERMCOURSE_ID=? and USER_ID=? and ISDELETED!='N'";
			Cursor cursor1 = db.rawQuery(sql, new String[] { termCourseId,userId });
			if (cursor1 != null) {
				while (cursor1.moveToNext()) {
					uonlineCount++;
				}
				cursor1.close();
			}
			
			// "act_id is null" selects the downloader rows written by saveDownloader, not their
			// per-URL rows, and only statuses '1', '2' and '3' are counted.
			sql = "select _id from download_info dwi where act_id is null and dwi.status in ('1','2','3') and dwi.termcourse_id=? and user_id=?";
			Cursor cursor2 = db.rawQuery(sql, new String[] { termCourseId,userId });
			if (cursor2 != null) {
				while (cursor2.moveToNext()) {
					downCount++;
				}
				cursor2.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The two counts are joined with a comma: 3 tasks and 1 download give "3,1", and an error
		// before either count gives "0,0".
		return uonlineCount+","+downCount;
	}

	/**
	 * 查询 lcms_down_resource对象
	 * 
	 * @param lcmsDownResource
	 *            : 查询对象条件
	 * @return list 数组对象
	 * */
	public List<LcmsDownResource> queryLcmsDownResource(
			LcmsDownResource lcmsDownResource) {
		List<LcmsDownResource> lcmsDownResourceList = new ArrayList<LcmsDownResource>();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			StringBuffer sqlbuf = new StringBuffer();
			// Filters on any non-empty field of the bean, with seven slots for seven filters, and
			// returns beans holding only act_url and status. With no filter set, every row is
			// returned.
			sqlbuf.append("select act_url, status from lcms_down_resource where 1=1");

			int i = 0;
			String[] args = new String[7];

			if (lcmsDownResource.getAct_id() != null
					&& !"".equals(lcmsDownResource.getAct_id())) {
				sqlbuf.append(" and act_id = ?");
				args[i] = lcmsDownResource.getAct_id();
				i++;
			}
			if (lcmsDownResource.getSon_act_id() != null
					&& !"".equals(lcmsDownResource.getSon_act_id())) {
				sqlbuf.append(" and son_act_id = ?");
				args[i] = lcmsDownResource.getSon_act_id();
				i++;
			}
			if (lcmsDownResource.getTermcourse_id() != null
					&& !"".equals(lcmsDownResource.getTermcourse_id())) {
				sqlbuf.append(" and termcourse_id = ?");
				args[i] = lcmsDownResource.getTermcourse_id();
				i++;
			}
			if (lcmsDownResource.getClass_id() != null
					&& !"".equals(lcmsDownResource.getClass_id())) {
				sqlbuf.append(" and class_id = ?");
				args[i] = lcmsDownResource.getClass_id();
				i++;
			}
			if (lcmsDownResource.getTask_id() != null
					&& !"".equals(lcmsDownResource.getTask_id())) {
				sqlbuf.append(" and task_id = ?");
				args[i] = lcmsDownResource.getTask_id();
				i++;
			}
			if (lcmsDownResource.getUser_id() != null
					&& !"".equals(lcmsDownResource.getUser_id())) {
				sqlbuf.append(" and user_id = ?");
				args[i] = lcmsDownResource.getUser_id();
				i++;
			}
			if (lcmsDownResource.getStatus() != null
					&& !"".equals(lcmsDownResource.getStatus())) {
				sqlbuf.append(" and status = ?");
				args[i] = lcmsDownResource.getStatus();
				i++;
			}

			// 新数组
			String[] newArgs = new String[i];
			int k = 0;
			for (int j = 0; j < args.length; j++) {
				if (args[j] != null) {
					newArgs[k] = args[j];
					k++;
				}
			}

			Cursor cursor = null;
			if (i > 0) {
				cursor = db.rawQuery(sqlbuf.toString(), newArgs);
			} else {
				cursor = db.rawQuery(sqlbuf.toString(), null);
			}
			if (cursor != null) {
				while (cursor.moveToNext()) {
					if (cursor != null) {
						LcmsDownResource downResource = new LcmsDownResource();
						downResource.setAct_url(cursor.getString(0));
						downResource.setStatus(cursor.getString(1));
						lcmsDownResourceList.add(downResource);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lcmsDownResourceList;
	}

	/**
	 * 查询 lcms_down_resource对象
	 * 
	 * @param lcmsDownResource
	 *            : 查询对象条件
	 * @return list 数组对象
	 * */
	public List<DownloaderActInfo> queryDownloaderActInfo(
			LcmsDownResource lcmsDownResource) {
		List<DownloaderActInfo> lcmsDownResourceList = new ArrayList<DownloaderActInfo>();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			StringBuffer sqlbuf = new StringBuffer();
			// Same optional filters as queryLcmsDownResource, but every selected column is mapped
			// into DownloaderActInfo, and ObjectUtils.toString turns NULL values into "".
			sqlbuf.append("select act_url, act_data,act_id, act_type, user_id, termcourse_id, class_id,course_id,task_id,son_act_id from lcms_down_resource where 1=1");

			int i = 0;
			String[] args = new String[7];

			if (lcmsDownResource.getAct_id() != null
					&& !"".equals(lcmsDownResource.getAct_id())) {
				sqlbuf.append(" and act_id = ?");
				args[i] = lcmsDownResource.getAct_id();
				i++;
			}
			if (lcmsDownResource.getSon_act_id() != null
					&& !"".equals(lcmsDownResource.getSon_act_id())) {
				sqlbuf.append(" and son_act_id = ?");
				args[i] = lcmsDownResource.getSon_act_id();
				i++;
			}
			if (lcmsDownResource.getTermcourse_id() != null
					&& !"".equals(lcmsDownResource.getTermcourse_id())) {
				sqlbuf.append(" and termcourse_id = ?");
				args[i] = lcmsDownResource.getTermcourse_id();
				i++;
			}
			if (lcmsDownResource.getClass_id() != null
					&& !"".equals(lcmsDownResource.getClass_id())) {
				sqlbuf.append(" and class_id = ?");
				args[i] = lcmsDownResource.getClass_id();
				i++;
			}
			if (lcmsDownResource.getTask_id() != null
					&& !"".equals(lcmsDownResource.getTask_id())) {
				sqlbuf.append(" and task_id = ?");
				args[i] = lcmsDownResource.getTask_id();
				i++;
			}
			if (lcmsDownResource.getUser_id() != null
					&& !"".equals(lcmsDownResource.getUser_id())) {
				sqlbuf.append(" and user_id = ?");
				args[i] = lcmsDownResource.getUser_id();
				i++;
			}
			if (lcmsDownResource.getStatus() != null
					&& !"".equals(lcmsDownResource.getStatus())) {
				sqlbuf.append(" and status = ?");
				args[i] = lcmsDownResource.getStatus();
				i++;
			}

			// 新数组
			String[] newArgs = new String[i];
			int k = 0;
			for (int j = 0; j < args.length; j++) {
				if (args[j] != null) {
					newArgs[k] = args[j];
					k++;
				}
			}

			Cursor cursor = null;
			if (i > 0) {
				cursor = db.rawQuery(sqlbuf.toString(), newArgs);
			} else {
				cursor = db.rawQuery(sqlbuf.toString(), null);
			}
			if (cursor != null) {
				while (cursor.moveToNext()) {
					if (cursor != null) {
						DownloaderActInfo actInfo = new DownloaderActInfo();
						actInfo.setActUrl(ObjectUtils
								.toString(cursor.getString(0)));
						actInfo.setActData(ObjectUtils
								.toString(cursor.getString(1)));
						// 有子活动ID时, act_id 取子活动ID, board_id 取其所属活动ID
						if(!"".equals(ObjectUtils.toString(cursor.getString(9)))){
							actInfo
							.setAct_id(ObjectUtils.toString(cursor
									.getString(9)));
							actInfo.setBoard_id(ObjectUtils.toString(cursor
									.getString(2)));
						}else{
							actInfo
							.setAct_id(ObjectUtils.toString(cursor
									.getString(2)));
							actInfo.setBoard_id("");
						}
						
						actInfo.setAct_type(ObjectUtils.toString(cursor
									.getString(3)));

						actInfo.setUser_id(ObjectUtils.toString(cursor
								.getString(4)));
						actInfo
								.setTermcourse_id(ObjectUtils.toString(cursor
										.getString(5)));
						actInfo.setClass_id(ObjectUtils
								.toString(cursor.getString(6)));
						actInfo
								.setCourse_id(ObjectUtils.toString(cursor
										.getString(7)));
						actInfo.setTask_id(ObjectUtils
								.toString(cursor.getString(8)));
						lcmsDownResourceList.add(actInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lcmsDownResourceList;
	}
	
	/**
	 * 新增 lcms_down_resource对象
	 * 
	 * @param lcmsDownResource
	 *            : 新增对象
	 * */
	public void addDownResource(LcmsDownResource lcmsDownResource) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Adds one resource row with no duplicate check; delDownResource and updDownResource
			// later match it by the same optional fields.
			String sql = "insert into lcms_down_resource(act_url, act_type, act_data, act_id, son_act_id, termcourse_id, class_id, course_id, task_id, user_id, status) values (?,?,?,?,?,?,?,?,?,?,?)";
			Object[] bindArgs = { lcmsDownResource.getAct_url(),
					lcmsDownResource.getAct_type(),
					lcmsDownResource.getAct_data(), lcmsDownResource.getAct_id(),
					lcmsDownResource.getSon_act_id(),
					lcmsDownResource.getTermcourse_id(),
					lcmsDownResource.getClass_id(),
					lcmsDownResource.getCourse_id(),
					lcmsDownResource.getTask_id(),
					lcmsDownResource.getUser_id(),
					lcmsDownResource.getStatus()
					};
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除 lcms_down_resource对象
	 * 
	 * @param lcmsDownResource
	 *            : 删除条件
	 * */
	public void delDownResource(LcmsDownResource lcmsDownResource) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			StringBuffer sqlbuf = new StringBuffer();
			// Only the filters that are set are appended to "where 1=1", so a bean with every
			// field empty deletes the whole table.
			sqlbuf.append("delete from lcms_down_resource where 1=1");

			int i = 0;
			String[] args = new String[7];

			if (lcmsDownResource.getAct_id() != null
					&& !"".equals(lcmsDownResource.getAct_id())) {
				sqlbuf.append(" and act_id = ?");
				args[i] = lcmsDownResource.getAct_id();
				i++;
			}
			if (lcmsDownResource.getSon_act_id() != null
					&& !"".equals(lcmsDownResource.getSon_act_id())) {
				sqlbuf.append(" and son_act_id = ?");
				args[i] = lcmsDownResource.getSon_act_id();
				i++;
			}
			if (lcmsDownResource.getTermcourse_id() != null
					&& !"".equals(lcmsDownResource.getTermcourse_id())) {
				sqlbuf.append(" and termcourse_id = ?");
				args[i] = lcmsDownResource.getTermcourse_id();
				i++;
			}
			if (lcmsDownResource.getClass_id() != null
					&& !"".equals(lcmsDownResource.getClass_id())) {
				sqlbuf.append(" and class_id = ?");
				args[i] = lcmsDownResource.getClass_id();
				i++;
			}
			if (lcmsDownResource.getTask_id() != null
					&& !"".equals(lcmsDownResource.getTask_id())) {
				sqlbuf.append(" and task_id = ?");
				args[i] = lcmsDownResource.getTask_id();
				i++;
			}
			if (lcmsDownResource.getUser_id() != null
					&& !"".equals(lcmsDownResource.getUser_id())) {
				sqlbuf.append(" and user_id = ?");
				args[i] = lcmsDownResource.getUser_id();
				i++;
			}
			if (lcmsDownResource.getStatus() != null
					&& !"".equals(lcmsDownResource.getStatus())) {
				sqlbuf.append(" and status = ?");
				args[i] = lcmsDownResource.getStatus();
				i++;
			}

			// 新数组
			String[] newArgs = new String[i];
			int k = 0;
			for (int j = 0; j < args.length; j++) {
				if (args[j] != null) {
					newArgs[k] = args[j];
					k++;
				}
			}

			db.execSQL(sqlbuf.toString(), newArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新 lcms_down_resource的状态
	 * 
	 * @param lcmsDownResource
	 *            : 更新条件
	 * @param states
	 *            : 新状态
	 * */
	public void updDownResource(LcmsDownResource lcmsDownResource,
			String states) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			StringBuffer sqlbuf = new StringBuffer();
			sqlbuf.append("update lcms_down_resource set status = ? where 1=1");

			int i = 0;
			// Nine slots: one for the new value and eight for optional filters.
			String[] args = new String[9];

			args[i] = states;
			i++;

			// The bean's status acts as the old-status filter, so states "2" with status "1" only
			// moves rows currently at "1"; with no status given, rows change whatever their
			// current status.
			if (lcmsDownResource.getStatus() != null
					&& !"".equals(lcmsDownResource.getStatus())) {
				sqlbuf.append(" and status = ?");
				args[i] = lcmsDownResource.getStatus();
				i++;
			}

			if (lcmsDownResource.getAct_id() != null
					&& !"".equals(lcmsDownResource.getAct_id())) {
				sqlbuf.append(" and act_id = ?");
				args[i] = lcmsDownResource.getAct_id();
				i++;
			}
			if (lcmsDownResource.getSon_act_id() != null
					&& !"".equals(lcmsDownResource.getSon_act_id())) {
				sqlbuf.append(" and son_act_id = ?");
				args[i] = lcmsDownResource.getSon_act_id();
				i++;
			}
			if (lcmsDownResource.getTermcourse_id() != null
					&& !"".equals(lcmsDownResource.getTermcourse_id())) {
				sqlbuf.append(" and termcourse_id = ?");
				args[i] = lcmsDownResource.getTermcourse_id();
				i++;
			}
			if (lcmsDownResource.getClass_id() != null
					&& !"".equals(lcmsDownResource.getClass_id())) {
				sqlbuf.append(" and class_id = ?");
				args[i] = lcmsDownResource.getClass_id();
				i++;
			}
			if (lcmsDownResource.getTask_id() != null
					&& !"".equals(lcmsDownResource.getTask_id())) {
				sqlbuf.append(" and task_id = ?");
				args[i] = lcmsDownResource.getTask_id();
				i++;
			}
			if (lcmsDownResource.getUser_id() != null
					&& !"".equals(lcmsDownResource.getUser_id())) {
				sqlbuf.append(" and user_id = ?");
				args[i] = lcmsDownResource.getUser_id();
				i++;
			}
			if (lcmsDownResource.getAct_type() != null
					&& !"".equals(lcmsDownResource.getAct_type())) {
				sqlbuf.append(" and act_type = ?");
				args[i] = lcmsDownResource.getAct_type();
				i++;
			}

			// 新数组
			String[] newArgs = new String[i];
			int k = 0;
			for (int j = 0; j < args.length; j++) {
				if (args[j] != null) {
					newArgs[k] = args[j];
					k++;
				}
			}

			db.execSQL(sqlbuf.toString(), newArgs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询离线下线具体任务(含成功与失败原因)
	 * 
	 * @param act_id
	 *            : 活动ID
	 * @param user_id
	 *            : 学生ID
	 * @return
	 */
	public List getSynchDeatil(String act_id, String user_id) {
		List list = new ArrayList();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Builds one TreeMap per task of the activity for this user. ObjectUtils.toString
			// turns NULL into "", so ERROR_REASON is "" for tasks without a stored reason.
			String sql = "select ACT_ID, SON_ACT_ID, UONLINE_TASK_ID, UONLINE_TASK_NAME, ERROR_REASON from lcms_uonline_task where ACT_ID=? and USER_ID=?";
			Cursor cursor = db.rawQuery(sql, new String[] { act_id, user_id });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Map map = new TreeMap();
					map.put("ACT_ID", ObjectUtils.toString(cursor.getString(0)));
					map.put("SON_ACT_ID",
							ObjectUtils.toString(cursor.getString(1)));
					map.put("UONLINE_TASK_ID",
							ObjectUtils.toString(cursor.getString(2)));
					map.put("UONLINE_TASK_NAME",
							ObjectUtils.toString(cursor.getString(3)));
					map.put("ERROR_REASON",
							ObjectUtils.toString(cursor.getString(4)));
					list.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
