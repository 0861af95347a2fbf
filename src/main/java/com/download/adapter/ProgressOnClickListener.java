package com.download.adapter;

import android.view.View;
import android.widget.Button;

import com.download.bean.DownloadInfo;
import com.download.downloader.Downloader;
import com.download.utils.AppContentUtil;
import com.tools.EmptyUtils;

import java.util.Map;

/**
 * Pauses a download when its progress bar is clicked.
 */
public class ProgressOnClickListener implements View.OnClickListener{
	private String url = null;
	private Button btn_start = null;
	
	public ProgressOnClickListener(String url,Button btn_start) {
		this.url = url;
		this.btn_start = btn_start;
	}
	
	@Override
	public void onClick(View v) {
		// 8 and 4 are View.GONE and View.INVISIBLE, so a click only acts while the start button is
		// hidden. url is a key into downloaders, which must hold it.
		if(this.btn_start.getVisibility()==8 || this.btn_start.getVisibility()==4){
			Downloader downloader = AppContentUtil.downloaders.get(this.url);
			Map<String, DownloadInfo> infoMap = downloader.getInfoMap();
			Boolean iS = EmptyUtils.isNotEmpty(infoMap);
			if (iS) {
				DownloadInfo di = infoMap.get(downloader.getDowloaderId());
				String localFliePath = di.getLocalFliePath();
				// Pausing needs a local file path and CAN_PAUSE. It shows the start button again.
				if(EmptyUtils.isNotEmpty(localFliePath) && AppContentUtil.CAN_PAUSE){
					this.btn_start.setVisibility(View.VISIBLE);
					downloader.setState(3);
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
