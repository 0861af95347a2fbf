/*
 * Immutable snapshot of one downloader's progress: the constructor fixes all three values, which
 * are only read afterwards, so each update needs a new instance.
 */
package com.download.bean;

/**
 * Progress of one downloader for the UI: total size, completed size and the downloader id.
 */
public class LoadInfo {
	private int fileSize;// 文件大小
	private int complete;// 完成度
	private String downloaderId;// 下载器标识

	public LoadInfo(int fileSize, int complete, String downloaderId) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.downloaderId = downloaderId;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}

	public String getDownloaderId() {
		return downloaderId;
	}

}
