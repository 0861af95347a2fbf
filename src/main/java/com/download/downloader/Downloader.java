/*
 * Runs one download job that fetches a set of activity resources and then a set of files, and
 * reports progress to a UI Handler. DownloaderThred is the entry point: getDownloaderInfors totals
 * sizes and returns null to skip the job, and download() then starts the work. Activity resources
 * are requested one at a time on the calling thread. Files are streamed by one MyThread at a time,
 * and downloadNext is used to start the following stage. The state field, the
 * completeSize/fileSize counters, the AppContentUtil.dao records and the
 * AppContentUtil.downloaders entries are shared by all of these paths and kept in step as each
 * chunk or resource finishes.
 */
package com.download.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.download.bean.DownloadInfo;
import com.download.bean.LoadInfo;
import com.download.utils.AppContentUtil;
import com.sybetra.uonlinetask.DatabaseService;
import com.sybetra.uonlinetask.bean.LcmsDownResource;
import com.sybetra.uonlinetask.bean.LcmsUonlineAct;
import com.tools.EmptyUtils;
import com.dortefen.pcourse.utils.SequenceUUID;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * Extends Service but is built through its own constructor, and onBind returns null, so no client
 * can bind to it.
 */
public class Downloader extends Service {
	/**
	 * MyThread looks up entries by each info's act_id, so the keys here must equal those act_ids.
	 */
	private Map<String, DownloadInfo> infoMap;// 下载文件集合
	/**
	 * loadDownActInfo and download() read entries by act_id and also by this downloader's id, so
	 * an entry must exist under each key that is used.
	 */
	private Map<String, DownloadInfo> infoActMap;
	/**
	 * This value mixes two units: getDownloaderInfors first sets it to the resource count of one
	 * activity, and then adds the byte lengths of the files.
	 */
	private int fileSize; // 文件保存在本地普中大小
	private String dowloaderId;// 下载文件ID
	private String task_id;// 任务课程ID
	private String task_name;// 任务课程名称
	private String user_id;
	private String termcourse_id;
	private Handler mHandler;// 通知消息
	/**
	 * Updated by loadDownActInfo (one per resource) and by MyThread (bytes per chunk). Completion
	 * is detected when this equals fileSize.
	 */
	private int completeSize = 0; // 文件完成大小
	/**
	 * MyThread and loadDownActInfo check this between chunks and between resources, so setting it
	 * to PAUSE from another thread stops them at the next step.
	 */
	private int state = AppContentUtil.INIT; // 下载状态
	/**
	 * Created together with the downloader; starting it runs getDownloaderInfors and then
	 * download().
	 */
	public DownloaderThred downloaderThred = new DownloaderThred(); // 下载线程
	private String task_order_no; // 任务课程顺序
	private String chapter_order_no; // 章节课程顺序
	private String act_order_no; // 活动顺序

	public Downloader(String task_id, String task_name, Handler mHandler,
			String dowloaderId, String user_id, String termcourse_id,
			String task_order_no, String chapter_order_no, String act_order_no) {
		this.task_id = task_id;
		this.task_name = task_name;
		this.mHandler = mHandler;
		this.dowloaderId = dowloaderId;
		this.user_id = user_id;
		this.termcourse_id = termcourse_id;
		this.task_order_no = task_order_no;
		this.chapter_order_no = chapter_order_no;
		this.act_order_no = act_order_no;
	}

	public Map<String, DownloadInfo> getInfoMap() {
		return infoMap;
	}

	public void setInfoMap(Map<String, DownloadInfo> infoMap) {
		this.infoMap = infoMap;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTermcourse_id() {
		return termcourse_id;
	}

	public void setTermcourse_id(String termcourse_id) {
		this.termcourse_id = termcourse_id;
	}

	/**
	 * 判断是否正在下载
	 * 
	 * @return
	 */
	public boolean isdownloading() {
		return this.state == AppContentUtil.DOWNLOADING;
	}

	/**
	 * 获取Downloader的下载信息
	 */
	public LoadInfo getDownloaderInfors() {
		// The total is rebuilt from scratch on every call, so repeated calls do not add to the
		// previous result.
		completeSize = 0;
		//设置文件下载类型
		AppContentUtil.DownFileSizeTypeMap.put(dowloaderId,"1");
		LoadInfo loadInfo;
		// When resuming, only completed amounts are summed again; fileSize keeps its earlier
		// total.
		if (AppContentUtil.DOWNLOADING == this.state) { // 如果下载线程是继续执行状态
			if (EmptyUtils.isNotEmpty(infoMap)) {
				for (Map.Entry<String, DownloadInfo> entry : infoMap.entrySet()) {
					DownloadInfo info = entry.getValue();
					completeSize += info.getCompeleteSize();
				}
			}
			if (EmptyUtils.isNotEmpty(infoActMap)) {
				for (Map.Entry<String, DownloadInfo> entry : infoActMap
						.entrySet()) {
					DownloadInfo info = entry.getValue();
					completeSize += info.getCompeleteSize();
				}
			}
			loadInfo = new LoadInfo(fileSize, completeSize, dowloaderId);
		} else {// 如果是初始化状态
			// Init path: fileSize is rebuilt from scratch. The activity part counts resources, and
			// the file part adds bytes.
			fileSize = 0;

			// 只统计第一个非空的活动
			if (EmptyUtils.isNotEmpty(infoActMap)) {
				for (Map.Entry<String, DownloadInfo> entry : infoActMap
						.entrySet()) {
					DownloadInfo info = entry.getValue();
					if (info != null) {
						List<DownloaderActInfo> fileList = info.getActList();
						// Counts the resources already marked "Y" in the database. For example, 3
						// done out of 5 adds 3 to completeSize, and the activity is not marked
						// complete.
						int completeAct = actCompleteNum(info.getAct_id());
						completeSize += completeAct;
						if (completeAct == fileList.size()) {
							AppContentUtil.dao.updataInfos(info.getAct_id(),
									completeAct, "", AppContentUtil.COMPLETE, this.user_id);
							this.infoActMap.get(info.getAct_id()).setStatus(AppContentUtil.COMPLETE);
						}
						// Only the first non-null activity is counted; the break skips any others.
						fileSize = fileList.size();
						break;
					}
				}
			}

			if (EmptyUtils.isNotEmpty(infoMap)) {
				for (Map.Entry<String, DownloadInfo> entry : infoMap.entrySet()) {
					DownloadInfo info = entry.getValue();
					if (info.getUrl() != null && !"".equals(info.getUrl())) {
						// An empty user id is passed here, while initDownloader checks records
						// with the info's own user id.
						if (this.isFirstInit(info.getUrl(), "")) {
							int endPos = this.init(info);
							// If any file length cannot be read, the whole job is skipped: a null
							// result makes DownloaderThred release its thread slot without
							// downloading.
							if (endPos <= 0) {
								return null;
							}
							//设置文件下载类型
							AppContentUtil.DownFileSizeTypeMap.put(dowloaderId,"2");
							// Stores the probed length as the end position, so the next call takes
							// the else branch and reads it back from the database.
							AppContentUtil.dao.updataInfosPos(endPos,
									info.getUrl(), "", "");
						} else {
							// Files that were already probed take their size and progress from the
							// stored record and do not contact the server again.
							DownloadInfo tempInfo = AppContentUtil.dao
									.getInfoByUrl(info.getUrl());
							if (tempInfo != null) {
								completeSize += tempInfo.getCompeleteSize();
								fileSize += tempInfo.getEndPos();
							}
						}
					}
				}
			}
			loadInfo = new LoadInfo(fileSize, completeSize, dowloaderId);
			String status = AppContentUtil.dao.selectDownload(dowloaderId,
					this.user_id);
			// The status is parsed as an int; a job already stored as COMPLETE returns null, so it
			// is not downloaded again.
			int nowStatus = Integer.parseInt(status);
			if (AppContentUtil.COMPLETE == nowStatus) {
				loadInfo = null;
			} else {
				AppContentUtil.dao.updataDownloader(dowloaderId, completeSize,
						this.state, fileSize);
			}
		}
		return loadInfo;
	}

	/**
	 * 初始化Downloader
	 * 
	 * @return
	 */
	public boolean initDownloader() {
		// Returns true when at least one of the two maps has entries, which means there is
		// something to download.
		boolean dflag = false; // 是否下载
		if (EmptyUtils.isNotEmpty(this.infoMap)
				|| EmptyUtils.isNotEmpty(this.infoActMap)) {
			dflag = true;
			String status = AppContentUtil.dao.selectDownload(dowloaderId,
					this.user_id);
			// An empty status means no downloader record exists yet for this id and user, so the
			// record is created once.
			if ("".equals(status)) {// 首次保存健
				AppContentUtil.dao.saveDownloader(this);
			}
		}

		// 保存任务课程
		if (dflag && EmptyUtils.isNotEmpty(infoMap)) {
			if (EmptyUtils.isNotEmpty(infoMap)) {
				for (Map.Entry<String, DownloadInfo> entry : infoMap.entrySet()) {
					DownloadInfo info = entry.getValue();
					// File records are saved only when none exists yet for the URL and user, so
					// earlier progress is kept.
					if (this.isFirst(info.getUrl(), info.getUser_id())) {
						// 保存单个task里的课程
						AppContentUtil.dao.saveInfos(info, this);
					}
				}
			}
		}

		// 保存活动
		if (dflag && EmptyUtils.isNotEmpty(infoActMap)) {
			for (Map.Entry<String, DownloadInfo> entry : infoActMap.entrySet()) {
				DownloadInfo info = entry.getValue();
				// Activity records are always reset to INIT and saved again, unlike file records.
				info.setStatus(AppContentUtil.INIT);
				AppContentUtil.dao.saveInfos(info, this);

				// 设置表状态 并下载
				DownloaderActInfo.setDownResource(info);

			}
		}

		return dflag;
	}

	/**
	 * 初始化文件下载,创建文件和获取文件长度
	 * 
	 * @param info
	 * @return 文件长度,获取失败时为0
	 */
	private int init(DownloadInfo info) {
		// Opens a connection only to learn the content length. It then creates the parent folder
		// and a local file of that length, and returns the length, or 0 on any failure.
		HttpURLConnection conn = null;
		RandomAccessFile randomAccessFile = null;
		int temp_len = 0;
		int urlSize = 0;
		try {
			URL url = new URL(info.getUrl());
			// 打开HttpURLConnection连接
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000); // 设置超时为5秒
			conn.setRequestMethod("GET"); // 设置请求方式为GET

			// HttpURLConnection gives -1 when the server sends no length; in that case fileSize
			// and endPos stay unchanged.
			temp_len = conn.getContentLength(); // 根据响应获取文件大小
			// 判断路径是否存在，如果不存在就创建文件夹和文件
			File check_file = new File(info.getLocalFliePath());
			// 创建文件夹
			String dir = info.getLocalFliePath().substring(0,
					info.getLocalFliePath().lastIndexOf("/"));
			File check_dir = new File(dir);
			if (!check_dir.exists()) {
				check_dir.mkdirs();
			}

			// Example: a Content-Length of 1048576 adds 1048576 to fileSize, sets endPos to
			// 1048576 and is returned.
			if (temp_len > 0) {
				urlSize = temp_len;
				this.fileSize += temp_len;
				info.setEndPos(temp_len);
			}
			// The file is pre-sized so that MyThread can later seek to any offset inside it.
			randomAccessFile = new RandomAccessFile(check_file, "rwd"); // 随机访问文件
			randomAccessFile.setLength(temp_len); // 设置本地文件请求的长度
		} catch (Exception e) {
			// 表示下载失败，结束
			e.printStackTrace();
		} finally {
			// 一定要记得关闭流
			if (conn != null)
				conn.disconnect();
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return urlSize;
	}

	/**
	 * 判断文件是否第一次下载
	 * 
	 * @param urlstr
	 * @return true 首次下载
	 */
	private boolean isFirst(String urlstr, String user_id) {
		// True when the database holds no record for this URL and user.
		return AppContentUtil.dao.hasNoInfos(urlstr, user_id);
	}

	/**
	 * 判断文件是否需要初始化
	 * 
	 * @param urlStr
	 * @return true 需要初始化
	 */
	private boolean isFirstInit(String urlStr, String user_id) {
		return AppContentUtil.dao.isFirstInit(urlStr, user_id);
	}

	/**
	 * 活动已下载完成的资源数
	 * 
	 * @param actId
	 * @return
	 */
	private int actCompleteNum(String actId) {

		// Counts rows for this activity and user whose status is "Y"; loadDownActInfo writes that
		// status for each resource it finishes.
		LcmsDownResource lcmsDownResource = new LcmsDownResource();
		lcmsDownResource.setAct_id(actId);
		lcmsDownResource.setUser_id(this.user_id);
		lcmsDownResource.setStatus("Y");

		List<LcmsDownResource> list = AppContentUtil.dao
				.queryLcmsDownResource(lcmsDownResource);

		return list.size();
	}

	/**
	 * 正式开始下载文件
	 */
	public void download() {
		// Activities come first. downFlg allows the file stage only once the activity stage
		// reports that it is done, or when there are no activities.
		boolean downFlg = false;

		if (EmptyUtils.isNotEmpty(this.infoActMap)) {

			// If activities exist but the state is not DOWNLOADING, downFlg stays false and no
			// file is started.
			if (this.state == AppContentUtil.DOWNLOADING) { // 如果下载线程是继续执行状态
				// 循环判断是否这些活动都执行完了
				for (Map.Entry<String, DownloadInfo> entry : infoActMap
						.entrySet()) {
					DownloadInfo info = entry.getValue();

					int completeNum = this.actCompleteNum(info.getAct_id());
					if (completeNum < this.infoActMap.get(info.getAct_id())
							.getActList().size()) {// 未完成

						// 状态4：已下载完成
						if (AppContentUtil.COMPLETE != info.getStatus()) {
							List<DownloaderActInfo> fileList = this.infoActMap
									.get(info.getAct_id()).getActList();
							// The downloader id is passed as the activity key, so loadDownActInfo
							// reads infoActMap and AppContentUtil.downloaders under that id.
							downFlg = loadDownActInfo(fileList,
									this.dowloaderId);
							// At most one unfinished activity is downloaded per call; the file
							// stage starts only if it finished fully.
							break;
						} else {
							downFlg = true;
						}
					} else {
						downFlg = true;
					}
				}
			}

		} else {
			// With no activities, the file stage can start at once.
			downFlg = true;
		}

		if (downFlg && EmptyUtils.isNotEmpty(infoMap)) {
			if (this.state == AppContentUtil.DOWNLOADING) { // 如果下载线程是继续执行状态
				AppContentUtil.CAN_PAUSE = true;

				for (Map.Entry<String, DownloadInfo> entry : infoMap.entrySet()) {
					DownloadInfo info = entry.getValue();
					// 状态4：已下载完成
					if (AppContentUtil.COMPLETE != info.getStatus()) {
						info.setStatus(this.state);
						AppContentUtil.dao.updataInfos(info.getAct_id(),
								info.getCompeleteSize(), info.getUrl(),
								this.state, info.getUser_id());

						AppContentUtil.dao.updataDownloader(info.getAct_id(),
								completeSize, this.state, fileSize);

						// Starts a single thread for the first unfinished file and returns. The
						// next file is started through downloadNext when this one reaches its end.
						new MyThread(info.getAct_id(), info.getStartPos(),
								info.getEndPos(), info.getCompeleteSize(),
								info.getUrl()).start();

						return;
					} else {
						// Files already complete are recorded as complete with their progress set
						// to fileSize.
						AppContentUtil.dao.updataDownloader(info.getAct_id(),
								fileSize, AppContentUtil.COMPLETE, fileSize);
					}
				}
			}
		}
	}

	/**
	 * 循环整个下载器
	 */
	public void downloadNext() {
		// Called when a file or activity finishes. If the totals match, the job is closed and its
		// thread slot is released; otherwise the next unfinished stage is started.
		if (this.completeSize == this.fileSize) {
			this.state = AppContentUtil.COMPLETE;
			AppContentUtil.dao.updataDownloader(this.dowloaderId,
					completeSize, this.state, fileSize);
			AppContentUtil.setCurrentDownloadThreadCount();
		} else {
			boolean downFlg = false;
			// Unlike download(), downFlg starts false and is set only by loadDownActInfo here. So
			// a file thread starts only if an activity pass in this same call returned true.
			if (EmptyUtils.isNotEmpty(this.infoActMap) && this.state == AppContentUtil.DOWNLOADING) {
				// 循环判断是否这些活动都执行完了
				for (Map.Entry<String, DownloadInfo> entry : infoActMap
						.entrySet()) {
					DownloadInfo info = entry.getValue();

					int completeNum = this.actCompleteNum(info.getAct_id());
					if (completeNum < this.infoActMap.get(info.getAct_id())
							.getActList().size()) {// 未完成

						// 状态4：已下载完成
						if (AppContentUtil.COMPLETE != info.getStatus()) {
							downFlg = loadDownActInfo(this.infoActMap
									.get(info.getAct_id()).getActList(),
									this.dowloaderId);
							break;
						}
					}
				}
			}

			if (downFlg && EmptyUtils.isNotEmpty(infoMap) && this.state == AppContentUtil.DOWNLOADING) {
				AppContentUtil.CAN_PAUSE = true;

				for (Map.Entry<String, DownloadInfo> entry : infoMap.entrySet()) {
					DownloadInfo info = entry.getValue();
					// 状态4：已下载完成
					if (AppContentUtil.COMPLETE != info.getStatus()) {
						// 下载
						info.setStatus(this.state);
						AppContentUtil.dao.updataInfos(info.getAct_id(),
								info.getCompeleteSize(), info.getUrl(),
								this.state, info.getUser_id());
						AppContentUtil.dao.updataDownloader(info.getAct_id(),
								info.getCompeleteSize(), this.state, fileSize);
						new MyThread(info.getAct_id(), info.getStartPos(),
								info.getEndPos(), info.getCompeleteSize(),
								info.getUrl()).start();
						return;
					} else {
						AppContentUtil.dao.updataDownloader(info.getAct_id(),
								fileSize, AppContentUtil.COMPLETE, fileSize);
					}
				}
			}
		}
	}

	/**
	 * 删除下载
	 * 
	 * @throws Exception
	 */
	public void delDown() throws Exception {
		AppContentUtil.dao.deleteDownload(this.user_id, this.dowloaderId);
	}

	/**
	 * 活动数据下载
	 * 
	 * @param actInfoList
	 * @param act_id
	 * @return 全部下载完成时为true
	 */
	public boolean loadDownActInfo(List<DownloaderActInfo> actInfoList, String act_id) {
		boolean returnFlg = false;
		// One object is reused for every resource; setKey_id gives each stored row a new key.
		LcmsUonlineAct lcmsUonlineAct = new LcmsUonlineAct();
		int count = actInfoList.size();
		DownloaderActInfo downloaderActInfo;
		int num = 0;
		try {
			DownloadInfo downloadInfoAct = this.infoActMap.get(act_id);
			for (int i = 0; i < actInfoList.size(); i++) {
				downloaderActInfo = actInfoList.get(i);
				String resStr;
				// 下载活动数据
				if(!"N".equals(ObjectUtils.toString(downloaderActInfo.getStates()))){
					resStr = DownloaderActInfo.requestByHttpPost(
							downloaderActInfo.getActUrl() + "?"
									+ downloaderActInfo.getActData(), null);
					// 下载数据存表
					lcmsUonlineAct.setAct_id(downloaderActInfo.getAct_id());
					lcmsUonlineAct.setAct_type(downloaderActInfo.getAct_type());
					lcmsUonlineAct.setAct_data(resStr);
					lcmsUonlineAct.setKey_id(SequenceUUID.getSequence());
					lcmsUonlineAct.setUser_id(downloaderActInfo.getUser_id());
					lcmsUonlineAct.setTermcourse_id(downloaderActInfo
							.getTermcourse_id());
					lcmsUonlineAct.setClass_id(downloaderActInfo.getClass_id());
					lcmsUonlineAct.setCourse_id(downloaderActInfo
							.getCourse_id());
					lcmsUonlineAct.setTask_id(downloaderActInfo.getTask_id());
					lcmsUonlineAct.setBoard_id(downloaderActInfo.getBoard_id());

					AppContentUtil.dao.addUonlineAct(lcmsUonlineAct);
				}else{
					resStr = "YES";
				}

				// A null or "NO" response is not counted. Such a resource stays unmarked, so num
				// cannot reach count and the method returns false.
				if (resStr != null && !"NO".equals(resStr)) {
					num++;
					// 保存活动表资源状态表
					LcmsDownResource lcmsDownResource = new LcmsDownResource();
					lcmsDownResource.setAct_id(act_id);
					lcmsDownResource.setSon_act_id(downloaderActInfo.getAct_id());
					lcmsDownResource.setAct_type(downloaderActInfo.getAct_type());
					lcmsDownResource.setTermcourse_id(downloaderActInfo
							.getTermcourse_id());
					lcmsDownResource.setUser_id(downloaderActInfo.getUser_id());
					DatabaseService.updDownResource(lcmsDownResource, "Y");

					// 保存AppContentUtil.downloaders状态
					this.completeSize++;
					AppContentUtil.downloaders.get(act_id)
							.setCompleteSize(this.completeSize);
					AppContentUtil.downloaders.get(act_id)
							.setFileSize(this.fileSize);
					// 发送消息给UI
					Message message = Message.obtain();
					message.what = 1;
					this.infoActMap.get(act_id).setCompeleteSize(num);
					message.obj = downloadInfoAct;
					message.arg1 = num;
					// The job is marked complete here only when it has no files, because otherwise
					// fileSize also includes file bytes.
					if (this.completeSize == this.fileSize
							&& EmptyUtils.isEmpty(infoMap)) {
						this.state = AppContentUtil.COMPLETE;
						AppContentUtil.downloaders.get(act_id)
								.setState(this.state);
					}
					// Example: with 4 resources that all succeed, num reaches 4 on the last one,
					// so the result is true and downloadNext runs before the last message is sent.
					if (count == num) {
						returnFlg = true;
						// 活动下载完成
						if (EmptyUtils.isEmpty(infoMap)) {
							AppContentUtil.dao.updataInfos(act_id, num,
									"", AppContentUtil.COMPLETE, this.user_id);
							this.infoActMap.get(act_id).setStatus(AppContentUtil.COMPLETE);
						}
						this.downloadNext();
					}

					// Progress for activities is sent to the UI only when the job has no files.
					if (EmptyUtils.isEmpty(infoMap)) {
						mHandler.sendMessage(message);
					}

					// A pause request is seen after each counted resource; progress is saved and
					// the method stops early.
					if (this.state == AppContentUtil.PAUSE) {
						AppContentUtil.dao.updataInfos(act_id, num, "", AppContentUtil.PAUSE,
								this.user_id);
						AppContentUtil.dao
								.updataDownloader(act_id, completeSize, AppContentUtil.PAUSE,
										fileSize);
						return false;
					}
				}

			}
		} catch (Exception e) {

			// Any exception ends in PAUSE: the count reached so far is saved and a what=-1 message
			// tells the UI that it failed.
			this.state = AppContentUtil.PAUSE;
			AppContentUtil.dao.updataInfos(act_id, num, null, this.state,
					this.user_id);
			AppContentUtil.dao
					.updataDownloader(act_id, num, this.state, fileSize);

			Message message = Message.obtain();
			message.what = -1;
			message.obj = this.infoActMap.get(act_id);
			mHandler.sendMessage(message);

			returnFlg = false;
			e.printStackTrace();
		}
		return returnFlg;
	}

	/**
	 * 暂停当前下载线程
	 */
	public void pause() {
		// Running threads are not interrupted; they stop when they next read the state.
		this.state = AppContentUtil.PAUSE;
		AppContentUtil.setCurrentDownloadThreadCount();
	}

	/**
	 * 
	 * 开启线程下载
	 */
	public class MyThread extends Thread {
		/**
		 * Key into infoMap and AppContentUtil.downloaders; download() passes the info's act_id.
		 */
		private String threadId; // 线程ID
		private int startPos; // 开始点
		private int endPos; // 结束点
		private int compeleteSize; // 完成度
		private String urlstr; // 下载器网络标识

		public MyThread(String threadId, int startPos, int endPos,
				int compeleteSize, String urlstr) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			try {
				URL url = new URL(this.urlstr);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000); // 设置超时为5秒
				conn.setRequestMethod("GET"); // 设置请求方式为GET
				// 设置获取实体数据的范围 必须设置
				conn.setRequestProperty("Range", "bytes="
						+ (startPos + compeleteSize) + "-" + endPos);

				// Writing resumes where the last run stopped. Example: startPos 0, compeleteSize
				// 400 and endPos 1000 give the header bytes=400-1000 and a seek to 400.
				randomAccessFile = new RandomAccessFile(infoMap
						.get(this.threadId).getLocalFliePath(), "rwd");
				randomAccessFile.seek(startPos + compeleteSize);
				is = conn.getInputStream();
				byte[] buffer = new byte[1024 * 4]; // 4KB的缓存
				int length = -1;
				// Each 4KB read updates both the file's own progress and the job total, and sends
				// one progress message.
				while ((length = is.read(buffer)) != -1) {
					randomAccessFile.write(buffer, 0, length);
					compeleteSize += length;
					completeSize += length;
					infoMap.get(this.threadId).setCompeleteSize(compeleteSize);
					Message message = Message.obtain();
					message.what = 1;
					infoMap.get(this.threadId).setCompeleteSize(compeleteSize);
					message.obj = infoMap.get(this.threadId);
					message.arg1 = completeSize;

					// Example: startPos 0 and endPos 1000 end this file when 1000 bytes have been
					// counted; downloadNext then runs on this thread before the message is sent.
					if (compeleteSize == endPos - startPos) { // 如果下载完毕
						infoMap.get(this.threadId).setStatus(AppContentUtil.COMPLETE);
						AppContentUtil.dao.updataInfos(this.threadId,
								compeleteSize, this.urlstr, AppContentUtil.COMPLETE, user_id);
						downloadNext();
					}

					// 保存Download状态
					AppContentUtil.downloaders.get(this.threadId)
							.setCompleteSize(completeSize);
					AppContentUtil.downloaders.get(this.threadId).setFileSize(
							fileSize);
					// The job is complete when the byte total reaches fileSize. This can only
					// happen if fileSize holds no activity resource count.
					if (completeSize == fileSize) {
						state = AppContentUtil.COMPLETE;
						AppContentUtil.downloaders.get(this.threadId)
								.setState(state);
					}
					// 发送消息,进度条需要显示实时进度
					mHandler.sendMessage(message);
					// The pause is checked after each chunk; the bytes already written are saved
					// so the Range header can resume from them later.
					if (state == AppContentUtil.PAUSE) {
						AppContentUtil.dao.updataInfos(this.threadId,
								compeleteSize, this.urlstr, state, user_id);
						AppContentUtil.dao.updataDownloader(
								infoMap.get(this.threadId).getAct_id(),
								completeSize, state, fileSize);
						break;
					}
				}
			} catch (Exception e) {
				// 表示文件下载失败了
				e.printStackTrace();

				Message message = Message.obtain();
				// An error that happens after all bytes arrived is still reported as complete
				// (what=1); otherwise the job is paused and reported as failed (what=-1).
				if (completeSize == fileSize) {
					state = AppContentUtil.COMPLETE;
					message.arg1 = completeSize;
					message.what = 1;
				} else {
					state = AppContentUtil.PAUSE;
					message.what = -1;
					// frees the thread slot, as pause() does
					AppContentUtil.setCurrentDownloadThreadCount();
				}

				if (AppContentUtil.downloaders != null
						&& AppContentUtil.downloaders.get(threadId) != null)
					AppContentUtil.downloaders.get(threadId).setState(state);
				AppContentUtil.dao.updataInfos(this.threadId, compeleteSize,
						this.urlstr, state, user_id);
				// A message is sent only while this file's entry is still in infoMap.
				if (EmptyUtils.isNotEmpty(infoMap)
						&& EmptyUtils.isNotEmpty(infoMap.get(this.threadId))) {
					// 更新DOWNLOAD LOG
					AppContentUtil.dao.updataDownloader(
							infoMap.get(this.threadId).getAct_id(),
							completeSize, state, fileSize);
					message.obj = infoMap.get(this.threadId);
					mHandler.sendMessage(message);
				}

			} finally {
				// Closing errors are only printed, so they do not change the state that was
				// already saved.
				try {
					if (is != null)
						is.close();
					if (randomAccessFile != null)
						randomAccessFile.close();
					if (conn != null)
						conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 开启线程
	 */
	public class DownloaderThred extends Thread {
		public void run() {
			// Rebuilds the totals, and also probes and creates files on first run, before anything
			// is downloaded.
			LoadInfo loadInfo = getDownloaderInfors();
			if (loadInfo != null) {
				// The state must be DOWNLOADING before download() runs, because each stage there
				// checks it.
				setState(AppContentUtil.DOWNLOADING);
				download();
			} else {//不下载
				// A skipped job, for example one already complete or one whose file length could
				// not be read, gives back its thread slot.
				AppContentUtil.setCurrentDownloadThreadCount();
			}
		}
	}

	/**
	 * 获取状态
	 * 
	 * @return
	 */
	public int getState() {
		return state;
	}

	/**
	 * 设置状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public String getDowloaderId() {
		return dowloaderId;
	}

	public void setDowloaderId(String dowloaderId) {
		this.dowloaderId = dowloaderId;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getTask_name() {
		return task_name;
	}

	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}

	public int getCompleteSize() {
		return completeSize;
	}

	public void setCompleteSize(int completeSize) {
		this.completeSize = completeSize;
	}

	public Map<String, DownloadInfo> getInfoActMap() {
		return infoActMap;
	}

	public void setInfoActMap(Map<String, DownloadInfo> infoActMap) {
		this.infoActMap = infoActMap;
	}

	public String getTask_order_no() {
		return task_order_no;
	}

	public void setTask_order_no(String task_order_no) {
		this.task_order_no = task_order_no;
	}

	public String getChapter_order_no() {
		return chapter_order_no;
	}

	public void setChapter_order_no(String chapter_order_no) {
		this.chapter_order_no = chapter_order_no;
	}

	public String getAct_order_no() {
		return act_order_no;
	}

	public void setAct_order_no(String act_order_no) {
		this.act_order_no = act_order_no;
	}

}
