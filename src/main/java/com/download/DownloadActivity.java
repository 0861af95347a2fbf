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
			JSONArray tempargs1=args.getJSONArray(0);
			String task_id =tempargs1.getString(0);
			String task_name =tempargs1.getString(1);
			String user_id =tempargs1.getString(2);
			String termcourse_id =tempargs1.getString(3);
			String task_order_no =tempargs1.getString(4);
			for(int i=1;i<args.length();i++)
			{
				JSONArray tempargs2=args.getJSONArray(i);
				String url =tempargs2.getString(0);
				String sdcardPath =tempargs2.getString(1);
				String fileName =tempargs2.getString(2);
				String act_id =tempargs2.getString(3);
				String act_name =tempargs2.getString(4);
				String chapter_id =tempargs2.getString(5);
				String chapter_name =tempargs2.getString(6);
				String chapter_order_no =tempargs2.getString(10);
				String act_order_no =tempargs2.getString(11);
				
				Downloader downloader=AppContentUtil.downloaders.get(act_id);
				if(downloader == null)
				{
					//以act_id为键
					Downloader newDownloader =new Downloader(task_id,task_name,AppContentUtil.downloadHandler,act_id,
							user_id,termcourse_id,task_order_no,chapter_order_no,act_order_no);
					if(null != url && !"".equals(url))
					{
						String _act_id =act_id;
						int _startPos =0;	//开始位置
						int _endPos =0;		//结束位置
						int _compeleteSize=0; //完成度
						String _act_name =act_name; 
						String _chapter_id =chapter_id;
						String _chapter_name =chapter_name;
						String _task_id =task_id; 
						String _task_name=task_name;
						String _user_id=user_id;
						String _termcourse_id =termcourse_id;
						String _task_order_no =task_order_no;
						String _chapter_order_no =chapter_order_no;
						String _act_order_no =act_order_no;
						
						Map<String, DownloadInfo> infoMap = new TreeMap<String, DownloadInfo>();
						DownloadInfo info = new DownloadInfo(ObjectUtils.toString(SequenceUUID.getSequence().trim()), _startPos, _endPos,
								_compeleteSize, url, sdcardPath+fileName,
								1, _task_id,_task_name,_act_id, _act_name,_chapter_id, _chapter_name,
								_user_id, _termcourse_id,_task_order_no,_chapter_order_no,_act_order_no);
						DownloadInfo downloadInfo = AppContentUtil.dao.getInfoByUrl3(url,_user_id);
						boolean isFileFlg = false;
						String oldpath = "";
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
					Map<String, DownloadInfo> infoActMap = new TreeMap<String, DownloadInfo>();
					DownloadInfo actInfo = new DownloadInfo(ObjectUtils.toString(SequenceUUID.getSequence().trim()), 0, 0,
							0, "", "", 1, task_id,
							task_name, act_id, act_name, chapter_id, chapter_name,
							user_id, termcourse_id,task_order_no,chapter_order_no,act_order_no,
							DownloaderActInfo.setActMap(tempargs1, tempargs2));
					infoActMap.put(actInfo.getAct_id(), actInfo);
					newDownloader.setInfoActMap(infoActMap);
					
					AppContentUtil.downloaders.put(act_id, newDownloader);
					
					Map<String, Downloader> downloaders=AppContentUtil.downloaders;
					
					boolean dflag = newDownloader.initDownloader();
					if(!dflag)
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
					String key = entry.getKey();
					Downloader tempDownloader = entry.getValue();
					if(tempDownloader.getState()==1)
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
		return true;
	}
}
