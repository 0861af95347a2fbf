/*
 * Builds a download notification that clears itself when tapped. Its custom content view is the
 * remote_view layout with the title filled in, and DownloadServices later redraws that view with
 * progress.
 */
package com.dortefen.pcourse.notification.bean;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.dortefen.pcourse.R;

public class NotificationBean extends Notification {

	
	private Context mContext;
	
	public NotificationBean(Context mContext, int icon, CharSequence tickerText, long when,String tital) {
		super(icon, tickerText, when);
		this.mContext = mContext;
		// Auto-cancel removes the notification once the user taps it.
		this.flags = Notification.FLAG_AUTO_CANCEL;
	    
		contentView = new RemoteViews(mContext.getPackageName(), R.layout.remote_view);
		contentView.setTextViewText(R.id.tital_notifi, tital);
		
		
	}
	
	
	
}
