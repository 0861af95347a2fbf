/*
 * Pauses a running download when its progress bar is clicked; ListViewAdapter attaches one per bar
 * while that download's status is downloading. It finds the Downloader through the registry in
 * AppContentUtil and shows the start button again on pause.
 */
package com.download.adapter;

import android.view.View;
import android.widget.Button;

import com.download.bean.DownloadInfo;
import com.download.downloader.Downloader;
import com.download.utils.AppContentUtil;
import com.tools.EmptyUtils;

import java.util.Map;

public class ProgressOnClickListener implements View.OnClickListener{
	private String downloaderId = null;
	private Button btn_start = null;
	
	public ProgressOnClickListener(String downloaderId,Button btn_start) {
		this.downloaderId = downloaderId;
		this.btn_start = btn_start;
	}
	
	@Override
	public void onClick(View v) {
		// A click only acts while the start button is hidden. downloaderId is a key into
		// downloaders, which must hold it.
		if(this.btn_start.getVisibility()==View.GONE || this.btn_start.getVisibility()==View.INVISIBLE){
			// A null registry entry makes getInfoMap throw a NullPointerException here.
			Downloader downloader = AppContentUtil.downloaders.get(this.downloaderId);
			Map<String, DownloadInfo> infoMap = downloader.getInfoMap();
			if (EmptyUtils.isNotEmpty(infoMap)) {
				DownloadInfo di = infoMap.get(downloader.getDowloaderId());
				String localFliePath = di.getLocalFliePath();
				// Pausing needs both a local file path and CAN_PAUSE. The start button becomes
				// visible first, so a second click on the bar does nothing.
				if(EmptyUtils.isNotEmpty(localFliePath) && AppContentUtil.CAN_PAUSE){
					this.btn_start.setVisibility(View.VISIBLE);
					downloader.setState(AppContentUtil.PAUSE);
					downloader.pause();
				}else{
					if(!AppContentUtil.CAN_PAUSE){
						AppContentUtil.toastMsg("数据准备中，请稍后！");
					}
				}
			} else {
				AppContentUtil.toastMsg("当前活动不支持此功能！");
			}
		}
	}

}
