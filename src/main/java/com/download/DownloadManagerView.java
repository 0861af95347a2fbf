/*
 * Lists one user's downloads for one course as a flattened tree of task, chapter and activity
 * rows, and lets the user start, pause or delete each download. onCreate checks the network, then
 * init() binds the views and reads USER_ID and TERMCOURSE_ID from the intent, then showListView
 * queries AppContentUtil.dao, merges each result with the shared AppContentUtil.downloaders cache,
 * nests the rows in TreeMaps and flattens them for ListViewAdapter. Progress arrives through the
 * static main-looper handler, which finds a row by its downloaderId tag, updates its
 * RoundProgressBar and registers the bar in AppContentUtil.ProgressBars. delDownload and
 * startDownload work on the same static caches, and they claim a slot in
 * currentDownloadThreadCount, below downloadThreadLimit, before starting a ManagerDownLoadThread.
 */
package com.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.download.adapter.ListViewAdapter;
import com.download.adapter.ProgressOnClickListener;
import com.download.adapter.RoundProgressBar;
import com.download.bean.DownloadInfo;
import com.download.bean.LoadInfo;
import com.download.downloader.Downloader;
import com.download.thread.ManagerDownLoadThread;
import com.download.utils.AppContentUtil;
import com.tools.EmptyUtils;
import com.dortefen.pcourse.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.apache.commons.lang.ObjectUtils;

/**
 * Acts as the click listener for its own buttons, the editor-action listener for the search box
 * and the scroll listener for the list, so each callback below tells its sources apart by
 * comparing views or action ids.
 */
public class DownloadManagerView extends Activity implements View.OnClickListener,TextView.OnEditorActionListener,AbsListView.OnScrollListener {
	/**
	 * Static so that the static handler and showProgress can reach the list without an instance;
	 * it is assigned in init() and read by delDownload when it locates a finished row.
	 */
	private static ListView listView=null;
	/**
	 * Bound to the main looper, whichever thread loads this class. Every message must carry a
	 * LoadInfo in obj; showProgress does nothing before init() has set the static listView.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			LoadInfo loadInfo = (LoadInfo) msg.obj;
			showProgress(loadInfo);
		}
	};

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Writes the static field through an instance reference, so the replacement is shared by every
	 * instance and is returned by getHandler.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}	
	
    private Button but_search;
    private EditText edit_search;
	private ListViewAdapter adapter = null;

	private Button back_btn;
	private Button btn_course, btn_resourse;
	
	/**
	 * Passed into every new ListViewAdapter; the complete listener switches it to true once, and
	 * nothing in this class switches it back.
	 */
	private Boolean flg=false;
	
	/**
	 * Rebuilt on every showListView call as a flat row list: a task row, then each of its chapter
	 * rows, each followed by that chapter's activity rows.
	 */
	List< Map<String, String> > datas = null;
	  
	private String downStatus= AppContentUtil.notComplete;
	
	/**
	 * Starts as N; the back handler may replace it with the task id of a row whose url contains
	 * .apk, and the back buttons finish the activity only while it is not the literal Y.
	 */
	private String MUST_UPDATE="N";
	private String user_id="";
	private String termcourse_id="";
	//当前下载的数量
	public String dCounts="";
	private Button btn_top_left_back_down;
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        
        AppContentUtil.initAppCount(this);
        setContentView(R.layout.manager_view);  

        // The result is ignored here, so without a network the settings dialog is shown while the
        // list still loads underneath it.
        checkNetWork();
        
        // init() must come first, because it sets listView and the user and course ids that the
        // query uses.
        init(); //控件初始化
        // An empty search key lists every download for the user and course.
        showListView(""); // 初始化listview
    }
    
    private void init() {
    	listView = (ListView) findViewById(R.id.listview);
    	back_btn = (Button) findViewById(R.id.but_back);
    	back_btn.setOnClickListener(this);
    	
    	but_search = (Button) findViewById(R.id.but_search);
    	but_search.setOnClickListener(this);
    	
    	btn_course = (Button) findViewById(R.id.btn_course);
    	btn_course.setOnClickListener(this);
    	
    	btn_resourse = (Button) findViewById(R.id.btn_resourse);
    	btn_resourse.setOnClickListener(this);
    	
    	// Resolves the green color once and stores it in a shared static field before showListView
    	// builds any adapter.
    	AppContentUtil.COLOR_MO_LV = getResources().getColor(R.color.mogreen);

		edit_search=(EditText)findViewById(R.id.edit_search);
		edit_search.setOnEditorActionListener(this);
		
		btn_top_left_back_down=(Button)findViewById(R.id.btn_top_left_back_down);
		btn_top_left_back_down.setOnClickListener(this);
    
		Intent intent = getIntent();
		// Either extra may be null when the caller omits it; both values go straight into the dao
		// query and into deleteDownload.
		user_id=intent.getStringExtra("USER_ID");
		termcourse_id=intent.getStringExtra("TERMCOURSE_ID");
    }
    
    /**
     * 查询并显示下载列表
     */
    public void showListView(String searchKey){
    	// One try wraps both the query and the visibility updates, so any failure only prints the
    	// stack trace and leaves the previous list and panels as they were.
    	try{
    		
        datas=new ArrayList< Map<String, String> >();
        // Replaced on every call and keyed by act_id; the back button handler later scans its
        // values for apk urls.
        AppContentUtil.dataMap = new TreeMap<String, Map>();
        int hasDataCount=0;
        List<Downloader> list = AppContentUtil.dao.getAllDownloader("",searchKey,user_id,termcourse_id); //得到所有下载
    	if(list!=null&&!list.isEmpty()) {
		    Map< String, Map> resultMap = new TreeMap<String, Map>();
		    for (int i = 0; i < list.size(); i++)
		    {
		    	Downloader downloader = list.get(i);
	    		// A cached Downloader is preferred over the fresh dao object, so rows show the
	    		// live state and progress of running threads, and start or delete act on the same
	    		// instance; new ones are added to the cache here.
	    		if(!AppContentUtil.downloaders.isEmpty() && AppContentUtil.downloaders.get( downloader.getDowloaderId() ) != null)
	    		{  
    				downloader = AppContentUtil.downloaders.get( downloader.getDowloaderId() );
	    		}
	    		else
	    		{
		    		AppContentUtil.downloaders.put(downloader.getDowloaderId(), downloader);
	    		}	    		
	    		
		    	// Downloaders with no infoActMap entries stay in the cache but get no row and do
		    	// not count towards hasDataCount.
		    	if( downloader.getInfoActMap() == null || "".equals( downloader.getInfoActMap() ) || downloader.getInfoActMap().size() <= 0 )
		    	{
		    		continue;
		    	}	
		    	
		    	// Each field comes from the infoActMap entry keyed by the downloader's own id; if
		    	// that key is absent, get returns null and the resulting exception, caught by the
		    	// outer try, ends the whole rebuild.
		    	String act_id = downloader.getInfoActMap().get( downloader.getDowloaderId() ).getAct_id();
		    	String act_name = downloader.getInfoActMap().get( downloader.getDowloaderId() ).getAct_name();
		    	String chapter_id = downloader.getInfoActMap().get( downloader.getDowloaderId() ).getChapter_id();
		    	String chapter_name = downloader.getInfoActMap().get( downloader.getDowloaderId() ).getChapter_name();
		    	String url = downloader.getInfoActMap().get( downloader.getDowloaderId() ).getUrl();
		    	
		    	// Builds resultMap as task_id to {task_id, name, chapterMap}, chapterMap as
		    	// chapter_id to {chapter_id, name, actMap}, and actMap as act_id to the row map.
		    	// Being TreeMaps, every level sorts by string key, so task ids "10" and "9" come
		    	// out as "10" before "9".
		    	Map task_Map = resultMap.get( downloader.getTask_id() );
		    	if( task_Map == null || "".equals( task_Map ) )
		    	{
		    		task_Map = new TreeMap();
		    		task_Map.put("chapterMap", new TreeMap() );
		    		task_Map.put("task_id", downloader.getTask_id() );
		    		task_Map.put("name", downloader.getTask_name() );
		    	}
		    	Map chapterMap = (Map) task_Map.get("chapterMap") ;
		    	if( chapterMap == null || "".equals( chapterMap ) )
		    	{
		    		chapterMap = new TreeMap();
		    	}
		    	Map chapter_Map = (Map) chapterMap.get( chapter_id ) ;
		    	if( chapter_Map == null || "".equals( chapter_Map ) )
		    	{
		    		chapter_Map = new TreeMap();
		    		chapter_Map.put("actMap", new TreeMap() );
		    		chapter_Map.put("chapter_id", chapter_id );
		    		chapter_Map.put("name", chapter_name );
		    	}  	
		    	
		    	Map actMap = (Map) chapter_Map.get("actMap") ;
		    	
    	  		// All row values are strings; sizes and progress are turned into text with +"" and
    	  		// the state with ObjectUtils.toString.
    	  		Map<String, String> map = new TreeMap<String, String>();
    	  		map.put("name", act_name);//当前任务名字
    	  		map.put("chapter_id", chapter_id ); 
    	  		map.put("chapter_name", chapter_name );
    	  		map.put("task_id", downloader.getTask_id()); 
    	  		map.put("task_name", downloader.getTask_name());
    	  		
        		map.put("fileSize", downloader.getFileSize()+""); //文件大小 
        		map.put("progress", downloader.getCompleteSize() + ""); //文件进度
        		map.put("status", ObjectUtils.toString( downloader.getState() ) ); //状态
        		
        		map.put("downloaderId", downloader.getDowloaderId() ); //下载器id
        		map.put("act_id", act_id ); //活动id
        		map.put("act_name", act_name ); //活动名称
        		map.put("url", url ); //url地址
        		      
    	  		AppContentUtil.dataMap.put(act_id, map);

    	  		// The chain of puts back into the parent maps stores any map created above for
    	  		// this row; for existing maps they put back the same object.
    	  		actMap.put( act_id, map );
    	  		chapter_Map.put( "actMap", actMap );
    	  		chapterMap.put( chapter_id, chapter_Map );
    	  		task_Map.put( "chapterMap", chapterMap );
    	  		
    	  		resultMap.put(downloader.getTask_id(), task_Map);
    	  		
				// Counts activity rows only; zero selects the no-data panel below.
				hasDataCount+=1;
			}
		   
		    // Flattens depth first in key order. For example, task T1 with chapter c1 holding acts
		    // a1 and a2 yields four rows: T1, c1, a1, a2.
		    if( EmptyUtils.isNotEmpty( resultMap ) )
		    {
		    	Iterator< Entry< String, Map > > rIterator = resultMap.entrySet().iterator();
		    	
		    	//taskIterator
		    	while( rIterator.hasNext() )
		    	{
		    		Entry<String,  Map > taskEntry = rIterator.next();
		    		Map task_Map = taskEntry.getValue();
		    		if(EmptyUtils.isNotEmpty( task_Map ))
		    		{
			    		Map tMap = new TreeMap();
			    		tMap.put("task_id", task_Map.get("task_id") );
			    		tMap.put("name", task_Map.get("name") );
			    		
			    		datas.add( tMap );
			    		
			    		Map chapterMap = (Map) task_Map.get( "chapterMap" );
			    		
			    		if( EmptyUtils.isNotEmpty( chapterMap ) )
			    		{
					    	Iterator< Entry< String, Map > > cIterator = chapterMap.entrySet().iterator();
					    	
					    	//chapterIterator
					    	while( cIterator.hasNext() )
					    	{
					    		Entry<String,  Map > chapterEntry = cIterator.next();
					    		Map chapter_Map = chapterEntry.getValue();
					    		Map cMap = new TreeMap();
					    		// The chapter row keeps a reference to its own actMap rather than
					    		// a copy.
					    		cMap.put("actMap", chapter_Map.get("actMap"));
					    		cMap.put("chapter_id", chapter_Map.get("chapter_id") );
					    		cMap.put("name", chapter_Map.get("name") );
					    		
					    		datas.add( cMap );
					    		
					    		Map actMap = (Map) chapter_Map.get( "actMap" );
					    		
					    		if( EmptyUtils.isNotEmpty( actMap ) )
					    		{
							    	Iterator< Entry< String, Map > > aIterator = actMap.entrySet().iterator();
							    	
							    	//actIterator
							    	while( aIterator.hasNext() )
							    	{
							    		Entry<String,  Map > actEntry = aIterator.next();
							    		Map act_Map = actEntry.getValue();
							    		// Each activity row is a fresh TreeMap, so the adapter's
							    		// rows are separate objects from the entries held in
							    		// dataMap.
							    		Map aMap = new TreeMap();
							    		aMap.put("name", act_Map.get("name"));
							    		aMap.put("chapter_id", act_Map.get("chapter_id") );
							    		aMap.put("chapter_name", act_Map.get("chapter_name") );
							    		aMap.put("task_id", act_Map.get("task_id") );
							    		aMap.put("task_name", act_Map.get("task_name") );
							    		aMap.put("fileSize", act_Map.get("fileSize") );
							    		aMap.put("progress", act_Map.get("progress") );
							    		aMap.put("status", act_Map.get("status") );
							    		aMap.put("downloaderId", act_Map.get("downloaderId") );
							    		aMap.put("act_id", act_Map.get("act_id") );
							    		aMap.put("act_name", act_Map.get("act_name") );
							    		aMap.put("url", act_Map.get("url") );								    		
							    		datas.add( aMap );
							    		
							    	}
					    		}

					    	}
			    		}	    		
		    		}
		    	}
		    }
		    // Runs only when the query returned something; for an empty result the previous
		    // adapter is kept and is hidden by the no-data panel, because hasDataCount is zero.
		    setListView(datas);
    	}
    	LinearLayout linearLayout_nodata = (LinearLayout) findViewById(R.id.linearLayout_nodata);
		if(hasDataCount==0){
			linearLayout_nodata.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
    	}else{
    		linearLayout_nodata.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
    	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    private void setListView( List< Map<String, String> > datas) 
    {
    	// A new adapter is created on every rebuild, so all visible rows are bound again from the
    	// new datas list.
    	adapter = new ListViewAdapter(this,datas,flg);
    	listView.setAdapter(adapter);  
        
        listView.setOnScrollListener(this);
    	adapter.notifyDataSetChanged();
    }
    
    public void refresh(){
    	// Only redraws from the current adapter's data without querying again, unlike
    	// showListView.
    	adapter.notifyDataSetChanged();
    	
   }
    
	public static void showProgress(LoadInfo loadInfo){
		   //当前进度
		
		    View v = listView == null ? null : listView.findViewWithTag(loadInfo.getDownloaderId());

		    if (v != null)
		    {
		    
			    // The tagged view must sit two levels below the row's LinearLayout, otherwise this
			    // cast throws on the main thread.
			    LinearLayout  linear =  (LinearLayout) v.getParent().getParent();
			
				if(linear!=null ){
					RoundProgressBar bar = (RoundProgressBar) linear.findViewById(R.id.progressbars);
					if(bar!=null ){
					
					Button but=(Button)linear.findViewById(R.id.btn_start);
					// The start button is hidden while a progress ring is shown for the row.
					but.setVisibility(View.INVISIBLE);
					
					bar.setMax(loadInfo.getFileSize());
					bar.setProgress(loadInfo.getComplete());
					bar.setDowloadId( loadInfo.getDownloaderId() );

					View.OnClickListener proListener = new ProgressOnClickListener( loadInfo.getDownloaderId() , but);
					bar.setOnClickListener(proListener);
					
					// Bytes are converted to MB and rounded to a whole number before the 0.1 floor
					// applies. For 5,767,168 bytes, 5.5 rounds to 6 and shows as 6.0 MB; for
					// 307,200 bytes, 0.29 rounds to 0 and shows as 0.1 MB, so any file under 0.5
					// MB shows 0.1 MB.
					float size = loadInfo.getFileSize();
					
					if (size > 0){
						size = Math.round(size / 1024f / 1024f);  
						if (size < 0.1){
							size = 0.1f;
						}
						TextView fileSize = (TextView) linear.findViewById(R.id.file_size);
						fileSize.setText("文件大小：" + size + " MB");	     // 设置全部文件大小		    	
				    }else{ //如果文件大小小于0，默认赋值为0.1MB
				    		 TextView fileSize = (TextView) linear.findViewById(R.id.file_size);
				    		 fileSize.setText("文件大小：" + 0.1 + " MB");	     // 设置全部文件大小
				    }
					// Registering the bar here is how delDownload later finds the row of an
					// unfinished download.
					AppContentUtil.ProgressBars.put( loadInfo.getDownloaderId(), bar);
					
					}
				}
		    }
		    
		}
	
	public void delDownload( final String downloaderId ){
		// Item 0 removes only the record; item 1, checked later as which==1, also removes the
		// local file.
		String[] chooseArry = { "删除下载","删除下载及本地文件"};
		// Looked up when the dialog is built; a download missing from the cache makes the click
		// handler throw into its own catch.
		final Downloader downloader= AppContentUtil.downloaders.get(downloaderId); 
		new AlertDialog.Builder(this)
		.setTitle("温馨提示")
		.setItems(chooseArry,
		    new DialogInterface.OnClickListener()
		{
		   @Override
		   public void onClick(DialogInterface dialog, int which)
		   {
			   try{
			   if(AppContentUtil.DOWNLOADING==downloader.getState())
			   {			
						AppContentUtil.setCurrentDownloadThreadCount();
						downloader.setState(AppContentUtil.PAUSE);
			   }
		
			   // Removes by downloaderId, while showListView keys this map by act_id.
			   AppContentUtil.dataMap.remove(downloaderId);//删除视图缓存数据
	
			   AppContentUtil.dao.deleteDownload(user_id,downloaderId); //删除数据库
			   // 转义后再拼入脚本，防止注入
			   String jsDownloaderId = downloaderId.replace("\\", "\\\\").replace("'", "\\'");
			   // Tells the page in the shared web view that this download's course status changed,
			   // passing the escaped id inside single quotes.
			   AppContentUtil.appwView.loadUrl("javascript:window.changeCourseStatus('"+jsDownloaderId+"');");
			   
			   Downloader downloader = AppContentUtil.downloaders.get(downloaderId) ;
			   
			   int status = downloader.getState();
			   if(AppContentUtil.DOWNLOADING==status )//正在下载时停止线程，并且改为等待状态
			   {
					downloader.setState(AppContentUtil.PAUSE);
					AppContentUtil.downloaders.get(downloaderId).pause();
			   }		   
		
			   // Unfinished rows are found through their registered progress bar and finished rows
			   // through the list tag; in both cases the row's views are cleared, and showListView
			   // at the end rebuilds the list.
			   if(AppContentUtil.COMPLETE!=status){
				   RoundProgressBar bar = AppContentUtil.ProgressBars.get(downloaderId);	
				   LinearLayout  layout =(LinearLayout)bar.getParent().getParent();
				   layout.removeAllViews();
			   }else{
				   LinearLayout  layout =(LinearLayout)listView.findViewWithTag(downloaderId).getParent().getParent();
				   layout.removeAllViews();
			   }
			   
			   // The info map is taken before it is cleared, so the file path is still available
			   // for the which==1 branch.
			   Map< String, DownloadInfo> infoMap = downloader.getInfoMap(); //下载集合
			   downloader.setInfoMap(null);
			   // The id is dropped from every shared cache so no later progress update or scan
			   // finds it.
			   AppContentUtil.downloaders.remove(downloaderId);
			   AppContentUtil.ProgressBars.remove(downloaderId);
			   AppContentUtil.percentMap.remove(downloaderId);
			   
			   if(which==1){ //删除本地文件
					if(EmptyUtils.isNotEmpty( infoMap ))
					{	
						// Only the first entry's path is used; the loop breaks as soon as dir_path
						// is set.
						Iterator< Entry< String, DownloadInfo > > entries = infoMap.entrySet().iterator(); //取第一个下载的本地文件路径
						
						String dir_path="";
						while (entries.hasNext()) 
						{
							Map.Entry<String, DownloadInfo > entry = entries.next();
							DownloadInfo downloadInfo = entry.getValue();
							String filepath = ObjectUtils.toString( downloadInfo.getLocalFliePath() ) ;//文件路径
							if("".equals(dir_path)){
								dir_path=filepath;
								break;
							}
						}
						
						if(!"".equals(dir_path)){
						    File dirFile = new File(dir_path);
						    delFile(dirFile);
						    // a finished file was renamed to .xxpt
						    delFile(new File(dir_path.substring(0, dir_path.length()-5)+".xxpt"));
						    
						}
				  }
			   }
				// closeDbFlag stays true only if no entry scanned is DOWNLOADING, INIT or
				// COMPLETE. The first INIT or PAUSE entry found below the thread limit takes a
				// slot and is started, and the loop stops there, so entries after it are not
				// checked for the flag.
				boolean closeDbFlag=true;
				//检测正在下载的
				Iterator< Entry< String, Downloader> > entries = AppContentUtil.downloaders.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry< String, Downloader> entry = entries.next();
					Downloader tempDownloader = entry.getValue();
					if(tempDownloader.getState()==AppContentUtil.DOWNLOADING||tempDownloader.getState()==AppContentUtil.INIT||tempDownloader.getState()==AppContentUtil.COMPLETE){ //还有下载线程
						closeDbFlag=false;
					}
					if((tempDownloader.getState()==AppContentUtil.INIT||tempDownloader.getState()==AppContentUtil.PAUSE)&&AppContentUtil.currentDownloadThreadCount<AppContentUtil.downloadThreadLimit)
					{
						//有等待的线程下载
						AppContentUtil.currentDownloadThreadCount+=1;
						new ManagerDownLoadThread(tempDownloader).start();
						break;
					}
					
				}
				
				if(closeDbFlag&&!AppContentUtil.is_download_manager_page){ //没有下载的了并且不在下载管理页面则关闭数据库
					AppContentUtil.closeDao();
				}
			   
				// Rebuilds the list so the deleted download's rows disappear.
				showListView(""); //重新刷新数据
			   }catch(Exception e){
				   e.printStackTrace();
			   }
		   }
		   }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
           }
			}).show();
	}
	/**
	 * Opening a stream first only checks that the file can be read, printing a trace when it is
	 * missing. A plain file is then deleted; for a directory, File.delete succeeds only when it is
	 * empty.
	 */
	public static void delFile(File file) { 
		try{
			FileInputStream fis = new FileInputStream(file);
			fis.close();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		if (file.isFile()) {   
	      file.delete(); return;  
	    }  
	    if (file.isDirectory()) {  
	      file.delete();
	    }
	  }

	/**
	 * 删除下载数据
	 */
	public void delDown(View v){
		// The tag must be text with an equals sign; the part after the first one is used, so
		// downloaderId=42 gives 42, and a tag without one throws.
		String downloaderId = v.getTag().toString();
		if( EmptyUtils.isNotEmpty( downloaderId ) )
		{
			downloaderId = downloaderId.split("=")[1];
			if( EmptyUtils.isNotEmpty( downloaderId ) )
			{
				delDownload(downloaderId);
			}
		}
	}
	
	
	
	/**
	 * 开始或暂停下载
	 */
	public void startDownload( View v){
		
		// Without a network this only shows the settings dialog and returns.
		if(checkNetWork()){	
    	
		// Unlike delDown, this button's tag is the row Map, and the id is read from its
		// downloaderId key.
		String downloaderId = (String)  ( (Map)v.getTag() ).get("downloaderId") ; //下载器id		
		Downloader downloader = AppContentUtil.downloaders.get(downloaderId);
		Map< String,DownloadInfo > infoMap = downloader.getInfoMap(); //下载器的下载信息集合
		
    			int status = downloader.getState();//下载器状态
			if(AppContentUtil.DOWNLOADING==status)//正在下载时暂停
			{
				String localFliePath="";
				if( EmptyUtils.isNotEmpty( infoMap ) ) //有下载信息
				{				
					// The local path comes from the info entry keyed by the downloader's own id.
					DownloadInfo di = infoMap.get(downloaderId);
					localFliePath = di.getLocalFliePath();
				}				
				
				// Pausing needs both a known local path and CAN_PAUSE; with CAN_PAUSE set but no
				// path yet, the tap does nothing.
				if(EmptyUtils.isNotEmpty(localFliePath) && AppContentUtil.CAN_PAUSE)//停止下载线程
				{
					 AppContentUtil.downloaders.get(downloaderId).pause();
					 AppContentUtil.downloaders.put(downloaderId, AppContentUtil.downloaders.get(downloaderId) );
				}else if(!AppContentUtil.CAN_PAUSE){
					 Toast.makeText(this, "数据准备中，请稍后！", Toast.LENGTH_SHORT).show();
				}
			
			}else if( (AppContentUtil.PAUSE == status||AppContentUtil.INIT==status) && ( !downloader.isdownloading() || AppContentUtil.COMPLETE != downloader.getState() ) )
			{
				// A slot is claimed by incrementing the counter before the thread starts; at the
				// limit the tap is ignored and the download keeps its PAUSE or INIT state.
				if(AppContentUtil.currentDownloadThreadCount<AppContentUtil.downloadThreadLimit) //当前下载的线程小于限制下载线程数
				{
					AppContentUtil.currentDownloadThreadCount+=1;
					new ManagerDownLoadThread(downloader).start();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		AppContentUtil.set_btn_status="OFF";
		// Reports the download count to the web page on every destroy, not only when leaving by
		// the back buttons.
		AppContentUtil.appwView.loadUrl("javascript:window.querydownNum('N,"+dCounts+"');");
		DownloadManagerView.this.finish();
		super.onDestroy();
	}

	/**
	 * Returns true when a network is available; otherwise it shows a dialog whose Yes opens
	 * wireless settings and whose No closes this activity, and it returns false at once without
	 * waiting for the answer.
	 */
	public boolean checkNetWork(){
		if(!isOpenNetwork())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("没有可用的网络").setMessage("是否对网络进行设置?");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						String sdkVersion = Build.VERSION.SDK;
						Intent intent;
						// The SDK string is parsed as a number; above API 10 the public settings
						// action is used, and on older versions the wireless settings component is
						// named explicitly.
						if (Integer.valueOf(sdkVersion) > Build.VERSION_CODES.GINGERBREAD_MR1)
						{
							intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						} else
						{
							intent = new Intent();
							ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
							intent.setComponent(comp);
							intent.setAction("android.intent.action.VIEW");
						}
						startActivity(intent);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
					DownloadManagerView.this.finish();
				}
			}).show();
			return false;
		}
		return true;
	}
	/**
	 * 判断网络是否已经开
	 */
	private boolean isOpenNetwork()
	{
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as unavailable, as does one that reports itself not available.
		if (connManager.getActiveNetworkInfo() != null)
		{
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	View.OnClickListener complete = new View.OnClickListener() {
		public void onClick(View v) {
			// Acts only on the first click, switching the adapter flag and reloading the list.
			if(!flg){
				flg=true;
				downStatus=	AppContentUtil.complete;
				showListView(""); 
			}		
		}
	};
	
	@Override
	public void onClick(View v) {
		if( v.equals( back_btn ) || v.equals(btn_top_left_back_down))
		{
			// Looks for the first row whose url contains .apk and records its task id in
			// MUST_UPDATE unless that already reads Y; the loop stops at the first such row.
			if(AppContentUtil.dataMap!=null&&!AppContentUtil.dataMap.isEmpty()){
			  Iterator< Entry< String, Map> > entries = AppContentUtil.dataMap.entrySet().iterator();
			    while (entries.hasNext()) 
			    {
			    	Entry<String,  Map > entry = entries.next();
			    	String downloaderId = entry.getKey();
			    	Map  map = AppContentUtil.dataMap.get(downloaderId);
			    	String url=String.valueOf( map.get("url") );
			    	String task_id= String.valueOf( map.get("task_id") );
			    	if(url.indexOf(".apk")>-1){//包含apk的
			    		if(!"Y".equals(MUST_UPDATE)){//是否强制
			    			MUST_UPDATE=task_id;//标识当前任务id
			    		}
			    		break;
			    	}
			    }
			}
			// The back buttons report the download count to the web page before finishing, unless
			// MUST_UPDATE is Y.
			if(!"Y".equals(MUST_UPDATE)){//是否强制更新应用
				 //用户中心更新下载数量
				AppContentUtil.appwView.loadUrl("javascript:window.querydownNum('N,"+dCounts+"');");
				DownloadManagerView.this.finish(); 
			}

		}else if( v.equals( btn_course ) ){
			btn_course.setBackgroundResource(R.drawable.download_tab_press_down);
			btn_resourse.setBackgroundResource(R.drawable.download_tab_press_up);
			Resources resource = getBaseContext().getResources();
			ColorStateList selectedColor = resource.getColorStateList(R.color.blue2);
			ColorStateList normalColor= resource.getColorStateList(R.color.gray04);
			btn_course.setTextColor(selectedColor);
			btn_resourse.setTextColor(normalColor);
			// Selecting the course tab restores the highlight and reloads the full unfiltered
			// list.
			showListView("");
		}else if(v.equals( btn_resourse )){			
			btn_resourse.setBackgroundResource(R.drawable.download_tab_press_down);
			btn_course.setBackgroundResource(R.drawable.download_tab_press_up);
			Resources resource = getBaseContext().getResources();
			ColorStateList selectedColor = resource.getColorStateList(R.color.blue2);
			ColorStateList normalColor= resource.getColorStateList(R.color.gray04);
			btn_course.setTextColor(normalColor);
			btn_resourse.setTextColor(selectedColor);
			
			// The resource tab runs no query; it only shows the no-data panel and hides the list.
			LinearLayout linearLayout_nodata = (LinearLayout) findViewById(R.id.linearLayout_nodata);
			linearLayout_nodata.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		}
	}

	public void installApk(Context mContext , File apkFile)   
	{   
		// Does nothing if the file is missing. The new-task flag lets the given Context start the
		// installer even when it is not an Activity.
		if(apkFile.exists())   
		{   
			Intent i = new Intent(Intent.ACTION_VIEW);   
			i.setDataAndType(Uri.parse("file://"+ apkFile.toString()), "application/vnd.android.package-archive");   
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			mContext.startActivity(i);   
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String searchString = v.getText().toString();
	    // Only the search action is handled; returning false lets the framework apply its default
	    // handling as well. An empty box lists every download again.
	    switch (actionId) {  
	        case EditorInfo.IME_ACTION_SEARCH : {  
	            if (searchString != null) {   
	            	showListView(searchString);  //查询设置数据值   
	            	collapseSoftInputMethod(); //收起软键盘
	            	
	            	// Moving focus to the search button takes it off the edit text once the
	            	// keyboard is hidden.
	            	but_search.setFocusable(true);    
	            	but_search.setFocusableInTouchMode(true);    
	            	but_search.requestFocus();  
	            	but_search.requestFocusFromTouch();   
	            	    
	            }   
	            break;
	        }
	        default:{
	            break;  
	        }
	    }   
	    return false;  
	}

	 // 收起软键盘 
    public void collapseSoftInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
    }
    
	/** 滚动时记录当前可见项对应的任务id */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Builds a comma-led list of task ids for the visible positions: with firstVisibleItem 3
		// and visibleItemCount 2 it reads positions 3 and 4, giving ",id3,id4", and any position
		// without an entry adds the text null.
		String taskIds = "";
		for (int i = firstVisibleItem; i < firstVisibleItem+visibleItemCount; i++) {
			taskIds +=","+AppContentUtil.currentTaskMap.get(i);
		}
		AppContentUtil.currentTaskID=taskIds;
	}

	private void searchRoundProgressBarViews( ViewGroup viewGroup, boolean isRefersh)   
	{  
	}
	
	/** 滚动状态改变时调用 */  
	@Override  
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{  
		switch (scrollState)
		{  
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
				searchRoundProgressBarViews(view, false);
			break;  
			
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  
				searchRoundProgressBarViews(view, false); 
			break;  
			
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  
				searchRoundProgressBarViews(view, true);
			break;  
		}  
	}
}
