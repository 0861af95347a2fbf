/*
 * Holds the shared static state of the download feature and the helpers around it. Download state
 * codes, per-act maps of downloaders, progress bars and data, and the count of running download
 * threads live here and are read and written by the UI handler and by ManagerDownLoadThread
 * without locks. initAppCount must run before toastMsg or the handler's completion path, since
 * both use the context it stores. downloadHandler drives the UI from progress messages and, when a
 * download completes, renames its file, notifies the web view through JavaScript and starts the
 * next waiting downloader within the thread limit.
 */
package com.download.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.download.DownloadManagerView;
import com.download.adapter.RoundProgressBar;
import com.download.bean.DownloadInfo;
import com.download.bean.LoadInfo;
import com.download.downloader.Downloader;
import com.download.thread.ManagerDownLoadThread;
import com.sybetra.uonlinetask.DatabaseDao;
import com.tools.EmptyUtils;
import com.dortefen.pcourse.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.cordova.CordovaWebView;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * 与业务相关的工具类
 * 
 */
public class AppContentUtil {
	
	/**
	 * 下载状态
	 */
	public static final int COMPLETE = 4;
	/**
	 * Compared against Downloader.getState(); INIT and PAUSE downloaders are the ones the
	 * completion handler may start next.
	 */
	public static final int DOWNLOADING = 2;
	public static final int INIT = 1;
	public static final int PAUSE = 3;
	
	public static DatabaseDao dao;
	public static Context  downcontext;
	/**
	 * The completion handler starts threads only while the count below is under this limit; the
	 * count is raised before each start and lowered by setCurrentDownloadThreadCount.
	 */
	public static int  downloadThreadLimit = 1;
	public static int  currentDownloadThreadCount  = 0 ; //当前下载线程数
	public static String  notComplete =  "notComplete";
	public static Map  percentMap     =  new   TreeMap();
	public static Map  progressMap  =  new   TreeMap();
	/**
	 * Keyed by act id; on completion the inner map's "status" entry is set to "4", the same number
	 * as COMPLETE.
	 */
	public static  Map<String,Map> dataMap  =  new TreeMap();
	public static String  complete =  "complete";
	public static boolean is_download_manager_page = false ; //判断当前界面是否是下载管理界面
	
	/**
	 * 管理下载声明的下载器
	 */
	public static Map<String, Downloader> downloaders = new TreeMap<String, Downloader>();
	/**
	 * 管理下载任务的下载进度
	 */	
	public  static Map <String,RoundProgressBar>  ProgressBars = new TreeMap<String,RoundProgressBar>();
	
	/**
	 * 保存文件大小取值的方式
	 * 1 获取 2  没有获取到
	 */
	public  static Map<String,String>  DownFileSizeTypeMap = new TreeMap<String,String>();
	
	
	/**
	 * 离线打开或关闭 
	 */
	public  static String   set_btn_status = "OFF";  // OFF 默认 ON 开启
	
	public static boolean HAS_DOWNLOAD = false;
	public static int COLOR_MO_LV = 0;
	public static boolean CAN_PAUSE = false;
	/**
	 * Matched by substring containment against an act id, so progress is drawn only for rows whose
	 * id appears inside this string.
	 */
	public static String currentTaskID = "";
	public static Map currentTaskMap = new TreeMap();
	
  /**
	 * 应用的WebView视图
	 */
	public static CordovaWebView appwView;

	/**
	 * 业务初始化
	 */
	public static void initAppCount(Context context){
		// Only the first call creates the DAO and stores the context; later calls with another
		// context change nothing.
		if(dao==null){
			dao = new DatabaseDao(context);
			downcontext = context;
		}
	}
	
	/**
	 * 根据内容弹出提示信息
	 */
	public static void toastMsg(String msg){
		// Uses the context stored by initAppCount, so that call must come first.
		Toast.makeText(downcontext, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 预留的关闭数据库连接入口，目前不做任何操作
	 */
	public static void closeDao(){
	}
	
	/**
	 * 安装apk
	 */
	public static void installApk(Context mContext, File apkFile) {
	    // Nothing happens when the file is missing. NEW_TASK is added because the given context
	    // need not be an activity.
	    if (apkFile.exists()) {
	     Intent i = new Intent(Intent.ACTION_VIEW);
	     i.setDataAndType(Uri.parse("file://" + apkFile.toString()),"application/vnd.android.package-archive");
	     i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     mContext.startActivity(i);
	    } 
	}
	

	/**
	 * 设置当前下载线程数 
	 */
	public static void setCurrentDownloadThreadCount() {
		// The count never drops below zero, so an extra release cannot push it negative and open
		// more slots than the limit.
		if (currentDownloadThreadCount>0){
			currentDownloadThreadCount = currentDownloadThreadCount - 1;
		}
	}


	 /** 
     * 获得一个字符串长度,一个汉字作为 2 个字符 
     *  
     * @param s 
     * @return 
     */  
	
    public static int getWordLength(String s) {  
        int length = 0;  
        for (int i = 0; i < s.length(); i++) {  
            // Each char index is checked on its own: values 0 to 255 count 1, anything else 2.
            // Example: "ab中" gives 1 + 1 + 2 = 4.
            int ascii = Character.codePointAt(s, i);  
            if (ascii >= 0 && ascii <= 255)  
                length++;  
            else  
                length += 2;  
  
        }  
        return length;  
    }  
  
    /** 
     * 按一个汉字作为两个字符 来截取字符串 
     *  
     * @param orignal 
     * @param count 
     *            要截取的字节数 
     * @return 
     */  
    public static String  subString(String orignal ,int count )throws UnsupportedEncodingException{
    	if(orignal==null||"".equals(orignal)){
    		 return orignal;
    	 }
	     // 将字符串转换为UTF-8字符格式
    	 orignal = new String(orignal.getBytes(), "UTF-8");
	     // Cutting happens only when count is positive and below the GBK byte length; otherwise
	     // the text is returned whole.
	     if (count > 0 && count < orignal.getBytes("GBK").length) {
	      StringBuffer buff = new StringBuffer();
	      for (int i = 0; i < count; i++) {
	       char c = orignal.charAt(i);
	       buff.append(c);
	       // Each char isChinese accepts lowers count, so it uses two units of the budget.
	       // Example: "中文abc" with count 4 has GBK length 7; after "中" count is 3, after "文" it is
	       // 2, and the loop stops with "中文".
	       if (isChinese(c)) {
	        count--;
	       }
	      }
		 // When the cut text weighs as much as the whole, nothing was lost and no ellipsis is
		 // added; in the example 4 differs from 7, so "中文..." is returned.
		 if (getWordLength(orignal)==getWordLength(buff.toString())){
			  orignal = buff.toString();
		 }else{
			  orignal = buff.toString()+"...";
		 }
	  }
	  return orignal;
   }
    

   private static boolean isChinese(char c) {
	 // Besides ideographs, CJK symbols and punctuation, halfwidth and fullwidth forms and general
	 // punctuation also count, so such marks take two units in subString.
	 Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
	 if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
	       || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
	       || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
	       || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
	       || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
	       || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
	       || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
	  return true;
	 }
	 return false;
  }
	
   
   /**
	 * 发送一个简单的stream请求
	 */
	public static  String doUrlConnection(String httpUrl){
		URL url;
		try {
			// A malformed URL yields "protocol_no_support" and any I/O failure "server_error", so
			// callers must check for these strings rather than catch exceptions.
			url = new URL(httpUrl.toString());
			StringBuffer document = new StringBuffer();
			try {
		           HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
		           // Only the connect step is bounded to 5 seconds; no read timeout is set here.
		           urlCon.setConnectTimeout(5000); //连接超时5秒
                   urlCon.setRequestMethod("GET"); 
                   final BufferedReader reader = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
		           String Result;
                   while(( Result = reader.readLine()) != null)
                   {
                	   
                        // Lines are joined without their line breaks, so a multi-line body comes
                        // back as one line.
                        document.append(Result);
                   }     	           
                   reader.close();
		   } catch (IOException e) {
			   return "server_error";
		   }
		   return document.toString();
		} catch (MalformedURLException e) {
			return "protocol_no_support";
		}
	   
	}
	
	
	/**
	 * 转义放入JavaScript单引号字符串中的内容
	 */
	private static String escapeJsString(String s) {
		// Prepares a value for the single-quoted argument of a javascript: URL. Backslash and both
		// quote marks are escaped so the literal cannot end early; newline, return and
		// U+2028/U+2029 because JavaScript treats them as line ends inside strings; % becomes \x25
		// so URL loading cannot read it as a percent escape; < becomes \x3c.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '%': sb.append("\\x25"); break;
				case '<': sb.append("\\x3c"); break;
				case (char) 0x2028: sb.append("\\u2028"); break;
				case (char) 0x2029: sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 接收下载消息
	 */
	public static Handler downloadHandler = new Handler() 
	{
		// Runs on the looper of the thread that loaded this class. msg.obj must be a DownloadInfo;
		// what -1 hides the act's start button and what 1 carries the completed length in arg1.
		// Any exception, such as a missing progress bar for -1, is only printed.
		public void handleMessage(Message msg) 
		{		
			try{
				  DownloadInfo downloadinfo = (DownloadInfo) msg.obj;
				  switch (msg.what) 
				  {
					  case -1:
					      RelativeLayout relativelayout = (RelativeLayout) ProgressBars.get(downloadinfo.getAct_id()).getParent();
					      Button   but = (Button) relativelayout.findViewById(R.id.btn_start);
					      but.setVisibility(View.GONE);
						  break;
					  case 1:
						  // The downloader is looked up even when no bar is shown, since the
						  // completion check below reads its state and size.
						  int length = msg.arg1;
						  Downloader downloader = downloaders.get(downloadinfo.getAct_id());
						  RoundProgressBar roundprogressbar = ProgressBars.get(downloadinfo.getAct_id());
						  RelativeLayout layout = null;
						   if(roundprogressbar!=null){
			    			  // The first time the bar is not yet marked "2" while
			    			  // DownFileSizeTypeMap holds "2" for this act, the bar's maximum
			    			  // becomes the file size and the bar is marked "2", so this setup
			    			  // runs once per bar.
			    			  if(EmptyUtils.isEmpty(roundprogressbar.getOver_getfile_size_type())||(EmptyUtils.isNotEmpty(roundprogressbar.getOver_getfile_size_type())&&!"2".equals(roundprogressbar.getOver_getfile_size_type()))){
									 //判断“文件类型”是否 “文件大小”类型
									if(EmptyUtils.isNotEmpty(DownFileSizeTypeMap.get(downloadinfo.getAct_id()))&&"2".equals(DownFileSizeTypeMap.get(downloadinfo.getAct_id()))){
										roundprogressbar.setMax( downloader.getFileSize());
										roundprogressbar.setOver_getfile_size_type("2");
										//显示进度
										LoadInfo loadinfo = new LoadInfo(downloader.getFileSize(),downloader.getCompleteSize(),downloader.getDowloaderId());
										DownloadManagerView.showProgress(loadinfo);
									 }
			    			 }
							layout = (RelativeLayout) roundprogressbar.getParent();
							// Only acts of the current task get their bar updated; the start
							// button is hidden unless the download is paused.
							if (currentTaskID.indexOf(downloadinfo.getAct_id())>-1){
								roundprogressbar.setDowloadId(downloadinfo.getAct_id());
								roundprogressbar.setProgress(length);
								// 未暂停时隐藏开始按钮
								if (downloader.getState()!=PAUSE){
									Button  btnstart = (Button) layout.findViewById(R.id.btn_start);
									btnstart.setVisibility(View.INVISIBLE);
								}	
						     }
						   }
							// Completion is handled once, on the message carrying the whole size, shown row or not
							if (downloader.getState()==COMPLETE && length==downloader.getFileSize()){
								//把文件名称修改一下
								String oldpath = downloadinfo.getLocalFliePath();
								if(EmptyUtils.isNotEmpty(oldpath)){
									File file = new File(oldpath);
									// Drops the last five characters and appends ".xxpt"; for
									// example "data/file.part" becomes "data/file.xxpt". The
									// install step below rebuilds the same name.
									String newpath = oldpath.substring(0,oldpath.length()-5)+".xxpt";
									file.renameTo(new File(newpath));
								}
								//下载完成，不再响应暂停按钮
								CAN_PAUSE = false;
    							Toast.makeText(downcontext, downloadinfo.getAct_name()+" 下载完成！", Toast.LENGTH_SHORT).show();
    							// Ids are quoted with JSONObject.quote, then the whole JSON text
    							// is escaped again for the JavaScript string, so quotes in an id
    							// break neither the JSON nor the script.
    							String returnStr = "[{\"task_id\":"+JSONObject.quote(String.valueOf(downloadinfo.getTask_id()))+",\"status\":\"4\",\"act_id\":"+JSONObject.quote(String.valueOf(downloadinfo.getAct_id()))+"}]";
    							appwView.loadUrl("javascript:window.downloadOver('"+escapeJsString(returnStr)+"');");
    							Map tempdata = dataMap.get(downloadinfo.getAct_id());
        						if(tempdata!=null&&!"".equals(tempdata)){
        							tempdata.put("status","4");
        							dataMap.put(downloadinfo.getAct_id(),tempdata);
        						}
    							//移除进度条和开始按钮
    							if(layout!=null){
    								layout.removeView(layout.findViewById(R.id.progressbars));
    								layout.removeView(layout.findViewById(R.id.btn_start));
    							}
    							// With the bar gone from the map, later messages for this act skip
    							// the bar updates; the layout itself is only touched when the row
    							// was shown.
    							ProgressBars.remove(downloadinfo.getAct_id()) ;	
										    							   
    							String localfile = downloadinfo.getLocalFliePath();
    							// 如果是安装包，则下载后立即安装
    							if(localfile!=null&&!"".equals(localfile)&& localfile.indexOf(".apk")>-1){
    								File openFile = new File(localfile.substring(0,localfile.length()-5)+".xxpt");
        							installApk(downcontext,openFile);	
        						// 否则启动下一个等待中的下载
        						}else{		
								     boolean isFree = true;
	        						 // Iteration follows TreeMap key order, so the waiting
	        						 // downloader with the smallest act id starts first. One in
	        						 // INIT or PAUSE starts only while the thread count is under
	        						 // the limit; the count is raised before start() and the loop
	        						 // stops after one start.
	        						 for (Map.Entry<String, Downloader> entry : downloaders.entrySet()) {
	 									    Downloader tempDownLoader = entry.getValue();
										    // isFree turns false when any downloader checked
										    // before a break is downloading, initial or complete.
										    if (tempDownLoader.getState()==DOWNLOADING||tempDownLoader.getState()==INIT
										    		||tempDownLoader.getState()==COMPLETE){
												    isFree = false;
										    }
										    if((tempDownLoader.getState()==INIT||tempDownLoader.getState()==PAUSE)
										            &&currentDownloadThreadCount<downloadThreadLimit){
											    currentDownloadThreadCount++;
												new  ManagerDownLoadThread(tempDownLoader).start();
												break;
											} 
									}
	      		 					// Reached only when no checked downloader was downloading,
	      		 					// initial or complete and the download manager page is not
	      		 					// showing.
	      		 					if(isFree&&(AppContentUtil.is_download_manager_page==false)){
	      	     						closeDao();
	      	        				}
        					} 
						  }  
			 
				  }
				  }catch(Exception ex){
					  ex.printStackTrace();
				  }
			
		}
	};
	
	
	/**
	 * 测试
	 */
	public  void   testJson(String str){
		StringBuffer   jsonSufr = new StringBuffer();
		jsonSufr.append("  [{\"LAST_STUDY_ACT\" : \"9fecc2427f00000122d555b2ccab67fd\",\"remainderday\":\"\",\"taskDynaList2\":[{\"allpoint\":\"0\",\"qawrong\":\"-\",\"finished_dt\":\"\",\"userpoint\":0,\"my_must_act\":\"0\",\"proover\":\"\",\"do_finish\":\"Y\",\"task_id\":\"9fecc0a87f00000122d555b2ce5764c0\",\"started_dt\":\"\"},{\"allpoint\":\"10\",\"qawrong\":\"-\",\"finished_dt\":\"\",\"userpoint\":0,\"my_must_act\":\"0\",\"proover\":\"\",\"do_finish\":\"Y\",\"task_id\":\"9fecc1ff7f00000122d555b24bcf24d7\",\"started_dt\":\"\"},{\"allpoint\":\"0\",\"qawrong\":\"-\",\"finished_dt\":\"\",\"userpoint\":0,\"my_must_act\":\"0\",\"proover\":\"\",\"do_finish\":\"Y\",\"task_id\":\"9fecc0b57f00000122d555b2f27a483a\",\"started_dt\":\"\"},{\"allpoint\":\"0\",\"qawrong\":\"-\",\"finished_dt\":\"\",\"userpoint\":0,\"my_must_act\":\"0\",\"proover\":\"\",\"do_finish\":\"Y\",\"task_id\":\"9fecc0b97f00000122d555b2dc1a89a4\",\"started_dt\":\"\"},{\"allpoint\":\"0\",\"qawrong\":\"-\",\"finished_dt\":\"\",\"userpoint\":0,\"my_must_act\":\"0\",\"proover\":\"\",\"do_finish\":\"Y\",\"task_id\":\"9fecc0bd7f00000122d555b2dbe2ffac\",\"started_dt\":\"\"},{\"allpoint\":\"0\",\"qawrong\":\"-\",\"finished_dt\":\"\",\"userpoint\":0,\"my_must_act\":\"0\",\"proover\":\"\",\"do_finish\":\"Y\",\"task_id\":\"9fecc0c07f00000122d555b2b5d9e84d\",\"started_dt\":\"\"},{\"allpoint\":\"0\",\"qawrong\":\"-\",\"finished_dt\":\"\",\"userpoint\":0,\"my_must_act\":\"0\",\"proover\":\"\",\"do_finish\":\"Y\",\"task_id\":\"9fecc0c37f00000122d555b2ef0a67b8\",\"started_dt\":\"\"},{\"allpoint\":\"0\",\"qawrong\":\"-\",\"finished_dt\":\"\",\"userpoint\":0,\"my_must_act\":\"0\",\"proover\":\"\",\"do_finish\":\"Y\",\"task_id\":\"9fecc0c67f00000122d555b2f22bb1ba\",\"started_dt\":\"\"},{\"allpoint\":\"0\",\"qawrong\":\"-\",\"finished_dt\":\"\",\"userpoint\":0,\"my_must_act\":\"0\",\"proover\":\"\",\"do_finish\":\"Y\",\"task_id\":\"9fecc0c97f00000122d555b2bf2039f0\",\"started_dt\":\"\"},{\"allpoint\":\"0\",\"qawrong\":\"-\",\"finished_dt\":\"\",\"userpoint\":0,\"my_must_act\":\"0\",\"proover\":\"\",\"do_finish\":\"Y\",\"task_id\":\"9fecc0cc7f00000122d555b217c40b30\",\"started_dt\":\"\"},{\"allpoint\":\"0\",\"qawrong\":\"-\",\"finished_dt\":\"\",\"userpoint\":0,\"my_must_act\":\"0\",\"proover\":\"\",\"do_finish\":\"Y\",\"task_id\":\"9fecc0cf7f00000122d555b2b7e682a8\",\"started_dt\":\"\"},{\"allpoint\":\"0\",\"qawrong\":\"-\",\"finished_dt\":\"\",\"userpoint\":0,\"my_must_act\":\"0\",\"proover\":\"\",\"do_finish\":\"Y\",\"task_id\":\"9fecc0d27f00000122d555b269aecb86\",\"started_dt\":\"\"}],\"days\":0,\"current\":\"2014-08-05\",\"preposeList\":[],\"LAST_STUDY_TASK\":\"9fecc2187f00000122d555b2ed8a1eb0\"} ] ");
		String jsonstr = jsonSufr.toString();
		// All spaces are removed, inside values too, and one leading "[" and one trailing "]" are
		// cut so the text parses as a single object.
		String  sendstr = jsonstr.replace(" ","");

		if (sendstr.startsWith("[")){
			sendstr = sendstr.substring(1,sendstr.length());
		}
		if (sendstr.endsWith("]")){
			sendstr = sendstr.substring(0,sendstr.length()-1);
		}

		try {
			 ObjectMapper mapper = new ObjectMapper();
			 Map<String,Map<String,Object>> stuff = mapper.readValue(sendstr, Map.class);    
	   	     System.out.println("****************************************************");
		   	    if (EmptyUtils.isNotEmpty(stuff.get("current"))){
		   	    System.out.println("current=="+String.valueOf(stuff.get("current")));
		   	    }
		   	    if (EmptyUtils.isNotEmpty(stuff.get("LAST_STUDY_TASK"))){
		   	    System.out.println("LAST_STUDY_TASK=="+String.valueOf(stuff.get("LAST_STUDY_TASK")));
		   	    }
		   	    if (EmptyUtils.isNotEmpty(stuff.get("LAST_STUDY_ACT"))){
		   	    System.out.println("LAST_STUDY_ACT=="+String.valueOf(stuff.get("LAST_STUDY_ACT")));
		   	    }
		   	    System.out.println("****************************************************");
			    Object taskdynalist = stuff.get("taskDynaList2");
			    if (EmptyUtils.isNotEmpty(taskdynalist)){
				 //用户DynaList数据集合
				 String taskDynaList = mapper.writeValueAsString(taskdynalist);
				 List<LinkedHashMap<String,String>> taskDynaLists = mapper.readValue(taskDynaList,List.class); 
				 for(int i=0;i<taskDynaLists.size();i++){
					//获取课程DynaList的值
					Map<String,String> dynamap = taskDynaLists.get(i);
					for(Map.Entry<String,String> entry: dynamap.entrySet()){
					  String key = entry.getKey();
				      String value = String.valueOf(entry.getValue());
				      System.out.println(key+"="+value);
			   	   }
					System.out.println("----------------------------------");
				 }
			}
			 System.out.println("****************************************************");
		    } catch (JsonParseException e) {
			       e.printStackTrace();
		    } catch (JsonMappingException e) {
			       e.printStackTrace();
		    } catch (IOException e) {
			     e.printStackTrace();
		    }
	  }

	
}
