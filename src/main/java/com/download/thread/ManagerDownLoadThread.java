/*
 * Runs one Downloader on its own thread: if it has load info, it is marked downloading, run,
 * reported to the manager view's handler and registered by id in the shared downloaders map.
 */
package com.download.thread;

import android.os.Message;

import com.download.DownloadManagerView;
import com.download.bean.LoadInfo;
import com.download.downloader.Downloader;
import com.download.utils.AppContentUtil;

/**
 * 下载线程
 * 
 */
public class ManagerDownLoadThread extends Thread {
	private Downloader downloader;
	public ManagerDownLoadThread(Downloader downloader) {
		this.downloader = downloader;		
	}
	public void run() {
		LoadInfo loadInfo = downloader.getDownloaderInfors();
		if (loadInfo != null) {
			downloader.setState(AppContentUtil.DOWNLOADING);
			downloader.download();
			//通过消息发送的方式去改变UI界面
			Message msg = Message.obtain();			
			msg.obj = loadInfo;
			DownloadManagerView.handler.sendMessage(msg);	
			AppContentUtil.downloaders.put(downloader.getDowloaderId(), downloader);
		} else {
			// No load info means nothing to run, so the thread slot counted before start() is
			// given back.
			AppContentUtil.setCurrentDownloadThreadCount();
		}
	
		
	}

}
