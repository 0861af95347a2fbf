/*
 * Runs background downloads and shows their progress in the notification bar. onStartCommand turns
 * each start intent into a DownloadTask keyed by URL and starts a MyRunnable thread. That thread
 * schedules a MyTimerTask on the shared timer and then runs the download. The timer task hands its
 * listener to the task's DownloadUtil, and the listener posts percentages, completion or failure
 * to MyHandler. MyHandler redraws the notification and stops the service once no task is left in
 * the map.
 */
package com.dortefen.pcourse.notification.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.download.utils.AppContentUtil;
import com.dortefen.pcourse.R;
import com.dortefen.pcourse.notification.bean.DownloadTask;
import com.dortefen.pcourse.notification.bean.NotificationBean;
import com.dortefen.pcourse.notification.utils.DownloadUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Title: DownloadServices
 * Description:  下载Service
 * 
 */
public class DownloadServices extends Service {

	protected Timer mTimer;
	protected NotificationManager mNotificationManager;
	protected Notification mNotification;
	private Context mContext = this;
	/**
	 * Active tasks, keyed by download URL. The map is synchronized because the main thread adds
	 * entries while the listener's thread removes them.
	 */
	protected Map<String, DownloadTask> map_downloadtask;


	private final int DOWN_LOADING = 0;
	private final int DOWN_COMPLETE = 1;
	private final int DOWN_ERR = 2;

	private final int TIMER_PERIOD = 1500;
	private PendingIntent updatePendingIntent = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Cancelling the shared timer stops progress polling for every task at once.
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTimer = new Timer();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		map_downloadtask = Collections.synchronizedMap(new HashMap<String, DownloadTask>());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// restarted after its process was killed: the tasks went with it
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		String mUrl = intent.getExtras().getString("url");
		String tital = intent.getExtras().getString("tital");
		int mNotifyId = intent.getExtras().getInt("notifyId");
		String sdCardPath = intent.getExtras().getString("sdcard");
		

		// 初始化Notification
		mNotification = new NotificationBean(DownloadServices.this, R.drawable.download, "开始下载", System.currentTimeMillis(),tital);
		
		// A URL that is still in the map only triggers a toast, so it is not started a second time
		// while in progress.
		if (map_downloadtask.containsKey(mUrl)) {
			Toast.makeText(mContext, "已存在此下载任务", Toast.LENGTH_SHORT).show();
		} else {
			DownloadTask mDownloadTask = new DownloadTask();
			mDownloadTask.setUrl(mUrl);
			mDownloadTask.setTital(tital);
			mDownloadTask.setNotifyID(mNotifyId);
			mDownloadTask.setSdCardPath(sdCardPath);
			mDownloadTask.setNotification(mNotification);
			map_downloadtask.put(mUrl, mDownloadTask);
			new Thread(new MyRunnable(mDownloadTask)).start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	class MyRunnable implements Runnable {

		private DownloadUtil mDownUtil = new DownloadUtil();
		private DownloadTask mDownTask;
		private Handler mHandler;
		private TimerTask mTimerTask;

		public MyRunnable(DownloadTask downTask) {
			mDownTask = downTask;
			// The handler is built here, on the main thread that calls onStartCommand. Its
			// messages are therefore handled on the main looper, where the notification and toast
			// calls run.
			mHandler = new MyHandler(mDownUtil, mDownTask, mHandler);
			mTimerTask = new MyTimerTask(mDownUtil, mHandler, mDownTask);
		}

		@Override
		public void run() {
			// The timer fires immediately and then every 1500 ms. downloadFile runs on this
			// thread.
			mTimer.schedule(mTimerTask, 0, TIMER_PERIOD);
			mDownUtil.downloadFile(mDownTask.getUrl(), mDownTask.getSdCardPath());
		}
	}

	class MyHandler extends Handler {
		private DownloadUtil mDownUtil;
		private Handler mHandler;
		private DownloadTask downloadTask;

		public MyHandler(DownloadUtil downUtil, DownloadTask downloadTask,
				Handler handler) {
			this.downloadTask = downloadTask;
			this.mDownUtil = downUtil;
			this.mHandler = handler;
		}

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case DOWN_LOADING:
				((Notification) msg.obj).contentView.setProgressBar(R.id.pb, 100, msg.arg1, false);
				((Notification) msg.obj).contentView.setTextViewText(R.id.tv, "下载" + msg.arg1 + "%");
				mNotificationManager.notify(msg.arg2, (Notification) msg.obj);
				break;
			case DOWN_COMPLETE:
				// Drops queued progress messages so a late one can't redraw the bar after
				// completion.
				removeMessages(DOWN_LOADING);
				File updateFile = (File) msg.obj;
				// Takes the text after the last dot: course.apk gives apk. A name with no dot
				// yields the whole name, because lastIndexOf returns -1.
				String fileType = updateFile.getName().substring(updateFile.getName().lastIndexOf(".") + 1);  
				if("apk".equals(fileType)){
					Toast.makeText(DownloadServices.this.mContext, "下载完成，请点击通知栏中的下载文件进行安装！", Toast.LENGTH_SHORT).show();
					Uri uri = Uri.fromFile(updateFile);  
					Intent installIntent =new Intent(Intent.ACTION_VIEW);  
					installIntent.setDataAndType(uri, "application/vnd.android.package-archive");    
					updatePendingIntent = PendingIntent.getActivity(DownloadServices.this, 0, installIntent, 0);  
					Notification tempNotification = downloadTask.getNotification();
					tempNotification.contentIntent = updatePendingIntent;  
					mNotificationManager.notify(msg.arg2, tempNotification);
					// 转义路径，避免破坏JS字符串
					String filePath = updateFile.getPath().replace("\\", "\\\\").replace("'", "\\'");
					AppContentUtil.appwView.loadUrl("javascript:" + "window." + "installApk" + "('" + filePath + "');");
				}else{
					Toast.makeText(DownloadServices.this.mContext, "下载完成！", Toast.LENGTH_SHORT).show();
				}
				stopService();
				break;
			case DOWN_ERR:
				removeMessages(DOWN_LOADING);
				// Removing the URL lets the same download be requested again and lets stopService
				// see an empty map.
				map_downloadtask.remove(((DownloadTask) msg.obj).getUrl());
				Toast.makeText(DownloadServices.this.mContext, "下载失败", Toast.LENGTH_SHORT).show();
				stopService();
				break;
			}
		}

		private void stopService() {
			// The service stops only when every task has finished or failed; other downloads keep
			// it alive.
			if (map_downloadtask.isEmpty()) {
				DownloadServices.this.stopSelf(-1);
			}
		}
	}

	class MyTimerTask extends TimerTask {
		private Handler mHandler;
		private DownloadUtil mDownUtil;
		private DownloadTask mDownTask;
		private DownloadUtil.IOnDownloadListener mListener;

		public MyTimerTask(DownloadUtil downUtil, Handler handler,
				DownloadTask downTask) {
			this.mHandler = handler;
			this.mDownUtil = downUtil;
			this.mDownTask = downTask;
			this.mListener = new DownloadUtil.IOnDownloadListener() {
				@Override
				public void updateNotification(int progress, int totalSize,
						File downFile) {

					if (totalSize > 0) {
						// The percentage uses integer division: 512 of 2048 bytes gives 25.
						int rate = progress * 100 / totalSize;
						mHandler.obtainMessage(DOWN_LOADING, rate,
								mDownTask.getNotifyID(),
								mDownTask.getNotification()).sendToTarget();

					} else if (totalSize == 0) {
						mHandler.obtainMessage(DOWN_LOADING, 0,
								mDownTask.getNotifyID(),
								mDownTask.getNotification()).sendToTarget();

					} else {
						// A negative size counts as failure; cancel stops this timer task from
						// firing again.
						cancel();
						mHandler.obtainMessage(DOWN_ERR, mDownTask)
								.sendToTarget();
					}

					// A download is complete when the file on disk reaches the reported size. The
					// task is removed from the map before DOWN_COMPLETE is sent, so stopService
					// finds it gone.
					if (totalSize > 0 && downFile != null
							&& totalSize == (int) downFile.length()) {
						cancel();
						map_downloadtask.remove(mDownTask.getUrl());
						mHandler.obtainMessage(DOWN_COMPLETE, downFile)
								.sendToTarget();
					}
				}
			};
		}

		@Override
		public void run() {
			// Each tick only re-registers the listener; progress arrives when DownloadUtil calls
			// it.
			mDownUtil.setOnDownloadListener(mListener);
		}
	}
}
