/*
 * Value object for one download record, built with all its columns at once. Only endPos,
 * compeleteSize and status have setters, so the rest is fixed after construction. Every field has
 * a getter except task_name. The longer constructor delegates to the shorter one and then attaches
 * the activity's resource list, which the shorter one leaves null.
 */
package com.download.bean;

import com.download.downloader.DownloaderActInfo;

import java.util.List;

/**
 * One row of download_info: a file to download (url set) or an activity whose resources are
 * fetched (no url, actList set). An activity's empty url is kept as null, the row that the DAO's
 * "url is null" updates look for.
 */
public class DownloadInfo {
	private String threadId;// 下载ID
	/**
	 * startPos, endPos and compeleteSize are ints, so they cannot hold positions beyond
	 * Integer.MAX_VALUE bytes (about 2 GB).
	 */
	private int startPos;// 开始点
	private int endPos;// 结束点
	private int compeleteSize;// 完成度
	private String url;// 下载文件地址
	private String localFliePath;// 本地文件路径
	private int status;// 下载状态
	private String task_id;
	private String task_name;
	private String act_id;
	private String act_name;
	private String chapter_id;
	private String chapter_name;
	private String user_id;
	private String termcourse_id;
	private String task_order_no;
	private String chapter_order_no;
	private String act_order_no;
	/**
	 * Null unless the constructor taking actList was used; the list is stored as given, not
	 * copied.
	 */
	private List<DownloaderActInfo> actList;// 活动的资源列表

	public DownloadInfo(String threadId, int startPos, int endPos,
			int compeleteSize, String url, String localFliePath, int status,
			String task_id, String task_name, String act_id, String act_name,
			String chapter_id, String chapter_name, String user_id,
			String termcourse_id, String task_order_no,
			String chapter_order_no, String act_order_no) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		// Only an exact empty string becomes null; a url made of spaces is kept as it is.
		this.url = "".equals(url) ? null : url;
		this.localFliePath = localFliePath;
		this.status = status;
		this.task_id = task_id;
		this.task_name = task_name;
		this.act_id = act_id;
		this.act_name = act_name;
		this.chapter_id = chapter_id;
		this.chapter_name = chapter_name;
		this.user_id = user_id;
		this.termcourse_id = termcourse_id;
		this.task_order_no = task_order_no;
		this.chapter_order_no = chapter_order_no;
		this.act_order_no = act_order_no;
	}

	public DownloadInfo(String threadId, int startPos, int endPos,
			int compeleteSize, String url, String localFliePath, int status,
			String task_id, String task_name, String act_id, String act_name,
			String chapter_id, String chapter_name, String user_id,
			String termcourse_id, String task_order_no,
			String chapter_order_no, String act_order_no,
			List<DownloaderActInfo> actList) {
		// Delegating first means the url normalization also applies to this constructor, before
		// actList is set.
		this(threadId, startPos, endPos, compeleteSize, url, localFliePath,
				status, task_id, task_name, act_id, act_name, chapter_id,
				chapter_name, user_id, termcourse_id, task_order_no,
				chapter_order_no, act_order_no);
		this.actList = actList;
	}

	public String getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	/**
	 * Overwrites the count; nothing checks it against startPos and endPos.
	 */
	public void setCompeleteSize(int compeleteSize) {
		this.compeleteSize = compeleteSize;
	}

	public String getUrl() {
		return url;
	}

	public String getLocalFliePath() {
		return localFliePath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTask_id() {
		return task_id;
	}

	public String getAct_id() {
		return act_id;
	}

	public String getAct_name() {
		return act_name;
	}

	public String getChapter_id() {
		return chapter_id;
	}

	public String getChapter_name() {
		return chapter_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getTermcourse_id() {
		return termcourse_id;
	}

	public String getTask_order_no() {
		return task_order_no;
	}

	public String getChapter_order_no() {
		return chapter_order_no;
	}

	public String getAct_order_no() {
		return act_order_no;
	}

	/**
	 * Returns the stored list itself, so changes made by callers show up in this object.
	 */
	public List<DownloaderActInfo> getActList() {
		return actList;
	}

}
