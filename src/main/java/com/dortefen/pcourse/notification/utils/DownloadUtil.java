/*
 * Fetches one URL over HTTP GET into a file in a folder while another thread may poll its
 * progress. downloadFile runs on the calling thread and writes the three volatile fields as it
 * goes. setOnDownloadListener reads those fields and hands them to the listener once. The counters
 * are never reset, so each instance serves a single download.
 */
package com.dortefen.pcourse.notification.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into a folder. The progress is not pushed: each call to
 * setOnDownloadListener reports the current state to the listener, so a timer that calls it
 * periodically polls the download.
 */
public class DownloadUtil {

	/**
	 * Volatile so that a polling thread sees the values written by the downloading thread; only
	 * downloadFile writes them.
	 */
	private volatile int mDownloadedSize = 0;
	// 0 while the size is unknown, negative after a failure
	private volatile int mTotalSize = 0;
	private volatile File mFile;

	/**
	 * 下载进度回调
	 */
	public interface IOnDownloadListener {
		/**
		 * @param progress bytes written so far
		 * @param totalSize total bytes, 0 while unknown, negative when the download failed
		 * @param downFile the file being written, null before it is opened
		 */
		void updateNotification(int progress, int totalSize, File downFile);
	}

	/**
	 * Reports the current progress to the listener at once.
	 */
	public void setOnDownloadListener(IOnDownloadListener listener) {
		listener.updateNotification(mDownloadedSize, mTotalSize, mFile);
	}

	/**
	 * 下载文件到目录 (blocking). The file is named after the last segment of the url's path.
	 */
	public void downloadFile(String url, String dir) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL fileUrl = new URL(url);
			String path = fileUrl.getPath();
			// Takes the text after the last slash of the path, with the query already excluded:
			// /files/a.mp4 gives a.mp4.
			String fileName = path.substring(path.lastIndexOf("/") + 1);
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File file = new File(folder, fileName);

			conn = (HttpURLConnection) fileUrl.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			mFile = file;
			// The size is published only once the file is open, so a finished report never
			// meets an older file of the same name.
			int length = conn.getContentLength();
			// getContentLength returns -1 when the server sends no length, which leaves mTotalSize
			// at 0 (unknown).
			if (length > 0) {
				mTotalSize = length;
			}
			byte[] buffer = new byte[1024 * 4];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				mDownloadedSize += len;
			}
			fos.close();
			// Cleared so that the finally block does not close the stream a second time.
			fos = null;
			// A server that sent no length gets the written size, which marks the file complete.
			if (mTotalSize <= 0) {
				mTotalSize = mDownloadedSize;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// mDownloadedSize keeps the count of bytes written before the failure.
			mTotalSize = -1;
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
	}
}
