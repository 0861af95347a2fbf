/*
 * Mutable holder for one notification-bar download; every field is null or 0 until its setter
 * runs, and nothing is checked.
 */
package com.dortefen.pcourse.notification.bean;

import android.app.Notification;

/**
 * One file download shown in the notification bar: its url, title, notification id, target
 * folder and notification.
 */
public class DownloadTask {

	private String url;
	/**
	 * tital has a setter but no getter, so once set it cannot be read back through this class.
	 */
	private String tital;
	private int notifyID;
	private String sdCardPath;
	private Notification notification;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTital(String tital) {
		this.tital = tital;
	}

	public int getNotifyID() {
		return notifyID;
	}

	public void setNotifyID(int notifyID) {
		this.notifyID = notifyID;
	}

	public String getSdCardPath() {
		return sdCardPath;
	}

	public void setSdCardPath(String sdCardPath) {
		this.sdCardPath = sdCardPath;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

}
