/*
 * Registers download jobs sent from the web layer and starts one of them. In args, the first JSON
 * array describes the task and each later array describes one activity. Each activity whose act_id
 * has no Downloader yet in AppContentUtil.downloaders gets one, holding a file-info map (only when
 * there is a URL) and an activity-info map; it is stored under act_id and then initialised.
 * Afterwards, at most one downloader still in the INIT state is started, provided the shared
 * running-thread count is below AppContentUtil.downloadThreadLimit.
 */
package com.download;

import com.download.bean.DownloadInfo;
import com.download.downloader.Downloader;
import com.download.downloader.DownloaderActInfo;
import com.download.utils.AppContentUtil;
import com.tools.EmptyUtils;
import com.dortefen.pcourse.utils.SequenceUUID;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.ObjectUtils;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DownloadActivity extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if(args!=null)
		{
			AppContentUtil.initAppCount(cordova.getActivity());
			//获取任务id，任务名称,userId
			JSONArray taskArgs=args.getJSONArray(0);
			String task_id =taskArgs.getString(0);
			String task_name =taskArgs.getString(1);
			String user_id =taskArgs.getString(2);
			String termcourse_id =taskArgs.getString(3);
			String task_order_no =taskArgs.getString(4);
			// Index 0 holds the task fields, so activities start at index 1; an args holding only
			// the task array registers nothing but may still start a waiting downloader.
			for(int i=1;i<args.length();i++)
			{
				JSONArray actArgs=args.getJSONArray(i);
				String url =actArgs.getString(0);
				String sdcardPath =actArgs.getString(1);
				String fileName =actArgs.getString(2);
				String act_id =actArgs.getString(3);
				String act_name =actArgs.getString(4);
				String chapter_id =actArgs.getString(5);
				String chapter_name =actArgs.getString(6);
				String chapter_order_no =actArgs.getString(10);
				String act_order_no =actArgs.getString(11);
				
				// An act_id that already has a downloader is skipped entirely, so repeating a call
				// for the same activity neither duplicates it nor resets its progress.
				Downloader downloader=AppContentUtil.downloaders.get(act_id);
				if(downloader == null)
				{
					//以act_id为键
					Downloader newDownloader =new Downloader(task_id,task_name,AppContentUtil.downloadHandler,act_id,
							user_id,termcourse_id,task_order_no,chapter_order_no,act_order_no);
					if(null != url && !"".equals(url))
					{
						Map<String, DownloadInfo> infoMap = new TreeMap<String, DownloadInfo>();
						DownloadInfo info = new DownloadInfo(ObjectUtils.toString(SequenceUUID.getSequence().trim()), 0, 0,
								0, url, sdcardPath+fileName,
								AppContentUtil.INIT, task_id,task_name,act_id, act_name,chapter_id, chapter_name,
								user_id, termcourse_id,task_order_no,chapter_order_no,act_order_no);
						DownloadInfo downloadInfo = AppContentUtil.dao.getInfoByUrl3(url,user_id);
						boolean isFileFlg = false;
						String oldpath = "";
						// Progress from an earlier record for the same URL and user is reused only
						// when its partial file still exists: the last five characters of the
						// stored path are replaced with .xxpt, so /d/abcdefghij becomes
						// /d/abcde.xxpt, and that file is checked.
						if(downloadInfo!=null&&!"".equals(downloadInfo.getLocalFliePath()))
						{
							oldpath = downloadInfo.getLocalFliePath();
							if(EmptyUtils.isNotEmpty(oldpath))
							{
								oldpath = oldpath.substring(0, oldpath.length()-5);
							}
							oldpath = oldpath+".xxpt";
							File localFile = new File(oldpath);
							if(localFile.exists())
							{
								isFileFlg = true;
							}
						}
						if(downloadInfo != null && isFileFlg)
						{
							info.setEndPos(downloadInfo.getEndPos());
							info.setCompeleteSize(downloadInfo.getCompeleteSize());
						}
	
						infoMap.put(info.getAct_id(), info);
						newDownloader.setInfoMap(infoMap);
						
					}
					// The activity-info map is set even when the URL is empty, so every registered
					// activity carries its task and activity fields.
					Map<String, DownloadInfo> infoActMap = new TreeMap<String, DownloadInfo>();
					DownloadInfo actInfo = new DownloadInfo(ObjectUtils.toString(SequenceUUID.getSequence().trim()), 0, 0,
							0, "", "", AppContentUtil.INIT, task_id,
							task_name, act_id, act_name, chapter_id, chapter_name,
							user_id, termcourse_id,task_order_no,chapter_order_no,act_order_no,
							DownloaderActInfo.setActMap(taskArgs, actArgs));
					infoActMap.put(actInfo.getAct_id(), actInfo);
					newDownloader.setInfoActMap(infoActMap);
					
					AppContentUtil.downloaders.put(act_id, newDownloader);
					
					// A downloader that fails to initialise is removed again, so the same act_id
					// can be registered on a later call.
					if(!newDownloader.initDownloader())
					{
						AppContentUtil.downloaders.remove(act_id);
						continue;
					}
					if (newDownloader.isdownloading())
					{
						continue;
					}
				}
			}
			// 启动第一个等待中的下载（未超过下载线程上限时）
			if(EmptyUtils.isNotEmpty(AppContentUtil.downloaders))
			{
				for(Map.Entry<String, Downloader> entry:AppContentUtil.downloaders.entrySet())
				{
					Downloader tempDownloader = entry.getValue();
					// Only the first INIT downloader in map order is started per call; the count
					// is raised before start so the next call sees the new total against the
					// limit.
					if(tempDownloader.getState()==AppContentUtil.INIT)
					{
						if(AppContentUtil.currentDownloadThreadCount < AppContentUtil.downloadThreadLimit)
						{
							AppContentUtil.currentDownloadThreadCount++;
							tempDownloader.downloaderThred.start();
							break;
						}
					}
				}
				
			}

		}
		// Returns true for every action, and no result is sent through callbackContext.
		return true;
	}
}
