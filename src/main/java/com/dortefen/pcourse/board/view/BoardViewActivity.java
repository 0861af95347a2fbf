/*
 * Plays one lesson video, either a local file or an "http:" stream, marks its activity points on
 * the seek bar, stops at each point to show an activity page, and reports learning progress to the
 * host page through JavaScript calls. onCreate turns the "flg" extra into a BoardBean, builds the
 * three web views, starts the video through action_btnVideoFormat and starts a thread that posts
 * uIRefresh to the main thread every bean.freque ms. uIRefresh moves the bar, opens activity or
 * question pages, and on reaching the end hands over to onCompletion_v. The pages call back
 * through JsInterface (setAction, videoQaAction), which update the bean, the markers and the next
 * target, then resume or finish. The static openActMap ("Y"/"N" per act or question id),
 * actionIndex, actionHasReach, pausePosition and completeFlg are shared by all of these paths, and
 * progress leaves through setFatherActStatus and checkEboardComplete.
 */
package com.dortefen.pcourse.board.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.download.utils.AppContentUtil;
import com.sybetra.uonlinetask.DatabaseService;
import com.tools.EmptyUtils;
import com.dortefen.pcourse.R;
import com.dortefen.pcourse.board.bean.ActBean;
import com.dortefen.pcourse.board.bean.BoardBean;
import com.dortefen.pcourse.video.util.EncryptUtils;
import com.dortefen.pcourse.board.util.FatherCallBack;
import com.dortefen.pcourse.board.util.SpinnerAdapter;
import com.dortefen.pcourse.board.util.VideoUtil;
import com.dortefen.pcourse.utils.AppContextUtils;
import com.dortefen.pcourse.utils.MyWebChromeClient;
import com.dortefen.pcourse.video.util.VideoViewCustom;
import com.dortefen.pcourse.video.view.VideoViewActivity;

import fay.frame.BaseActivity;
import fay.frame.service.NetWorkTools;
import fay.frame.service.S;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.ObjectUtils;

/**
 * Also acts as MediaPlayer listener for the video view and as the touch listener that shows and
 * hides the play and zoom overlay on the learning area.
 */
public class BoardViewActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,SeekBar.OnSeekBarChangeListener,View.OnTouchListener {
	private int displayHeight;
	private int displayWidth;
	private WebView webView;
	private WebView readyDataView;
	private WebView actwebview;
	private VideoViewCustom videoView;
	private SeekBar progressBar;
	private TextView tvCurrentTime;
	private TextView tvTotalTime;
	private Button btnPlay;
	/**
	 * Video length in ms, set in onPrepared; it stays 0 until then, and upDatePoint and the time
	 * labels divide by or format it.
	 */
	private float duration;
	/**
	 * Last position in ms saved on pause, at the start of a drag or before a child video starts;
	 * onPrepared and action_btnVideoFormat resume from it when it is non-zero.
	 */
	private int pausePosition = 0;
	private Button btnZoom;
	private FrameLayout processBarContainer = null;
	/**
	 * True only when bean.actBeanList is non-empty; every later index into actBeanList or
	 * actionImgArr sits behind this flag.
	 */
	private boolean ifHasAction = false;
    /**
     * Marker drawables indexed by state - 1, so only states 1 to 4 have an icon.
     */
    private int[] actionIcon = null;
	/**
	 * One marker per act, in actBeanList order, so index i here always matches act i.
	 */
	private ImageView[] actionImgArr = null;
	/**
	 * Index of the first act with status 1 or 4 as found by findNextPoint; set to the list size
	 * when none is pending, and to -1 only before the first search.
	 */
	private int actionHasReach = -1;
	/**
	 * False when the current URL starts with "http:"; this decides whether the secondary progress
	 * shows the whole video as buffered.
	 */
	private boolean isLocalVideo = true;
	private Thread tUIRefresh = null;
	/**
	 * Loop condition of the refresh thread, tested after each sleep and post, so one more refresh
	 * is posted after it turns false.
	 */
	private boolean refreshFlag = true;
	/**
	 * Download-speed meter for the buffering dialog; it is created only for streamed sources.
	 */
	private SpeedTest tools = null;
	private TextView txtSpeed = null;
	/**
	 * Measured width in px of one marker, needed by upDatePoint to keep markers from overlapping.
	 */
	private int pointWidth = 0;
	private AlertDialog dialogNetWork = null;
	private TextView txtToast = null;
	private Handler handler2 = new Handler();
	private Handler handler = new Handler();
	/**
	 * Whether the play and zoom buttons are showing; onTouch flips it and runPlay clears it.
	 */
	private Boolean display = false;
	/**
	 * True after the zoom button requested landscape.
	 */
	private Boolean screenOrientation = false;
	/**
	 * Set when uIRefresh opens an activity page; the checkEboardComplete call that follows then
	 * skips its progress report once and clears the flag.
	 */
	private Boolean firstLoadBoard = false;
	private RelativeLayout rlHead;
	private RelativeLayout rlCourselearning;
	private LinearLayout llCourse;
	private TextView tvcourseLearning;
	private TextView tvcourseCategories;
	private ProgressDialog progressDialog;
	private Button btnTopMenu;
	private Button btn_top_prev;
	private Button btn_top_left_back;
	private TextView btn_top_title;
	private Button btnNotes;
	private Button btnQuestion;
	private Button btnBookmark;
	private Button btnMessage;
	private BoardViewClient videoViewClient;
	private BoardDirViewClient videoDirViewClient;
	private BoardBean bean;
	private PopupWindow pop;
	private SimpleDateFormat formatter;
	/**
	 * Raw time-zone offset; the formatter works in the default zone, so subtracting it makes a
	 * millisecond count print as elapsed time. With a +8 h zone, 90000 - 28800000 prints as
	 * 00:01:30.
	 */
	private int timeOffset;
	private TextView tvSMSascension;
	/**
	 * Set when playback reaches the end; activity callbacks then go on with onCompletion_v instead
	 * of resuming the video.
	 */
	private boolean completeFlg = false;
	/**
	 * Set by onPause after it paused a started video; onPrepared skips its whole seek and start
	 * setup while this is true.
	 */
	private boolean onpuse = false;
	/**
	 * Limits the error toast to the first failure; later errors only resume.
	 */
	private boolean firstViedoError = true;
	/**
	 * Set when the activity was opened with the "reStudyKnow" flag and reuses the bean left in
	 * AppContextUtils.
	 */
	private boolean reStudyKnow = false;
	private SharedPreferences.Editor sharedataEditor;
	private SharedPreferences sharedata;
	//操作过的活动记录
	public static Map<String,String> openActMap = new HashMap<String, String>();
	/**
	 * Duration as reported at prepare time; uIRefresh treats reaching it as the end of the video.
	 */
	private double allposiotion = 0.0;
	/**
	 * Last completion percent computed for "BACT004" videos; "100" earns need_point on the summary
	 * page.
	 */
	private String stuactPercent="0";
	/**
	 * Position of the last user seek or the last periodic save; it drives the 3 s buffering check
	 * and the 60 s save in uIRefresh.
	 */
	private int oldSeekPosit = 0;

	//按下Home键时暂停
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a "homekey" reason runs onPause; a long press on Home and other reasons are
			// ignored.
			if(intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")){
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if(TextUtils.equals(reason, SYSTEM_HOME_KEY)){
					onPause();
				}else if(TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)){
					// 长按Home键，不做处理
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The map is static and so outlives earlier instances; clearing it here starts each
			// launch with no act or question marked as seen.
			openActMap.clear();
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.video);
			sharedataEditor = getSharedPreferences("data", MODE_PRIVATE).edit();
			String flg = getIntent().getStringExtra("flg");
			// Drops the first and last character, so "{reStudyKnow}" becomes "reStudyKnow"; a
			// missing extra or one shorter than two characters throws here.
			flg = flg.substring(1,flg.length()-1);
			// The order matters: initialize reads bean, initialize also starts the video, and the
			// refresh thread that reads the video view is started only after both.
			initData(flg);
			//initialize 控件
			initialize();
			initNetWorkDialog();
			startVedioThread();
	}
	
	//初始化数据
	private void initData(String data) {
		bean = new BoardBean();
		// The restudy path takes the bean stored by JsInterface.reStudyKnow, whose video_time was
		// reset to 0, so the replay starts from the beginning.
		if("reStudyKnow".equals(data)){
			reStudyKnow = true;
			bean = AppContextUtils.boardBean;
		}else{
			bean.setData(data);
		}
		// EmptyUtils is not used here, so an empty list also leaves ifHasAction false.
		if(bean.actBeanList!=null && !bean.actBeanList.isEmpty()){
			ifHasAction = true;
		}
	}

	//初始化控件
	public void initialize()
	{
		//获取显示对象
		DisplayMetrics dm = new DisplayMetrics();
		// Sizes are measured once here, in whatever orientation the screen has at creation;
		// onConfigurationChanged reuses them, swapped for landscape.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		//获取显示对象高
		displayHeight = dm.heightPixels;

		//获取显示对象宽
		displayWidth = dm.widthPixels;

		//存放时间的对象
		formatter = new SimpleDateFormat("HH:mm:ss");

		//时间戳
		timeOffset = TimeZone.getDefault().getRawOffset();

		txtToast = (TextView)findViewById(R.id.txtToast);

		//顶部
		rlHead = (RelativeLayout)findViewById(R.id.rl_head);

		//学习和目录
		rlCourselearning = (RelativeLayout)findViewById(R.id.rl_course_learning);
		llCourse = (LinearLayout)findViewById(R.id.ll_course);
		btnTopMenu = (Button)findViewById(R.id.btn_top_menu);
		btn_top_prev = (Button)findViewById(R.id.btn_top_prev);
		btn_top_left_back = (Button)findViewById(R.id.btn_top_left_back);
		btn_top_title = (TextView)findViewById(R.id.btn_top_title);

		//video
		videoView = (VideoViewCustom)findViewById(R.id.videoview01);
		tvcourseLearning = (TextView)findViewById(R.id.tv_course_learning);
		tvcourseCategories = (TextView)findViewById(R.id.tv_course_categories);

		//时间及总时间
		tvCurrentTime =  (TextView)findViewById(R.id.tv_current_time);
		tvTotalTime = (TextView)findViewById(R.id.tv_total_time);

		// Directory view: it loads video_dir.html through BoardDirViewClient when the directory
		// tab is chosen.
		webView = (WebView)findViewById(R.id.webview);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		videoDirViewClient = new BoardDirViewClient();
		webView.setWebViewClient(videoDirViewClient);
		// Each web view gets its own JsInterface as "poupCourseInfo", but every instance works on
		// this activity's shared fields.
		webView.addJavascriptInterface(new JsInterface(), "poupCourseInfo");
		webView.setWebChromeClient(new MyWebChromeClient(BoardViewActivity.this));

		readyDataView = (WebView)findViewById(R.id.readyDataView);
		readyDataView.getSettings().setPluginsEnabled(true);
		readyDataView.getSettings().setJavaScriptEnabled(true);
		readyDataView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		readyDataView.getSettings().setAllowFileAccess(true);
		videoViewClient = new BoardViewClient();
		readyDataView.setWebViewClient(videoViewClient);
		readyDataView.addJavascriptInterface(new JsInterface(), "poupCourseInfo");
		readyDataView.setWebChromeClient(new MyWebChromeClient(BoardViewActivity.this));
		// Returning true consumes the long press, so the page gets no default long-press handling.
		readyDataView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		videoViewClient.setUser_id(bean.user_id);
		videoViewClient.setBoard_id(bean.board_id);
		videoViewClient.setTask_id(bean.task_id);
		videoViewClient.setTermcourse_id(bean.termcourse_id);
		videoViewClient.setClass_id(bean.class_id);
		videoViewClient.setCourse_id(bean.course_id);
		videoViewClient.setAct_type_id(bean.act_type);

		// readyDataView loads its page once with the ids set above on its own client.
		readyDataView.loadUrl("file:///android_asset/WebRoot/html/act/board/readyData.html");
		actwebview = (WebView)findViewById(R.id.actwebview);
		actwebview.getSettings().setPluginsEnabled(true);
		actwebview.getSettings().setJavaScriptEnabled(true);
		actwebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		actwebview.getSettings().setAllowFileAccess(true);
		// From here on videoViewClient is the client of actwebview; readyDataView keeps the first
		// instance, so every later setter call reaches only the activity page.
		videoViewClient = new BoardViewClient();
		actwebview.setWebViewClient(videoViewClient);
		actwebview.addJavascriptInterface(new JsInterface(), "poupCourseInfo");
		actwebview.setWebChromeClient(new MyWebChromeClient(BoardViewActivity.this));
		actwebview.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// Publishes the activity web view for other code that reaches it through AppContextUtils.
		AppContextUtils.setActwebview(actwebview);

		//底部控制按钮
		btnPlay = (Button)findViewById(R.id.btn_play);
		btnZoom = (Button)findViewById(R.id.btn_zoom_in);
		btnNotes = (Button)findViewById(R.id.btn_notes);
		btnQuestion = (Button)findViewById(R.id.btn_question);
		btnBookmark = (Button)findViewById(R.id.btn_bookmark);
		btnMessage = (Button)findViewById(R.id.btn_message);
		tvSMSascension = (TextView)findViewById(R.id.tv_sms_ascension);

		// The badge shows only for a count that is not null, "0" or "undefined".
		if(bean.msgAllCount !=null && !"0".equals(bean.msgAllCount) && !"undefined".equals(bean.msgAllCount)){
			tvSMSascension.setText(bean.msgAllCount);
			tvSMSascension.setVisibility(View.VISIBLE);
		}else{
			tvSMSascension.setVisibility(View.GONE);
		}

		//注册事件
		rlCourselearning.setOnTouchListener(this);

		btnTopMenu.setOnClickListener(ocl);
		btn_top_prev.setOnClickListener(ocl);
		btn_top_left_back.setOnClickListener(ocl);
		tvcourseLearning.setOnClickListener(ocl);
		tvcourseCategories.setOnClickListener(ocl);
		btnZoom.setOnClickListener(ocl);
		btnPlay.setOnClickListener(ocl);
		btnNotes.setOnClickListener(ocl);
		btnQuestion.setOnClickListener(ocl);
		btnBookmark.setOnClickListener(ocl);
		btnMessage.setOnClickListener(ocl);

		// Portrait video height is 1/2.5 of the screen height, e.g. 1280 px gives 512 px.
		videoView.setDimensions(displayWidth, (int)(displayHeight/2.5));
		action_btnVideoFormat(0);
		videoView.requestFocus();
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		btn_top_title.setText(bean.videoTitle);
		sharedata = getSharedPreferences("data", MODE_PRIVATE);

		ListView listView = new ListView(getApplicationContext());

		listView.setCacheColorHint(0);
		listView.setVerticalScrollBarEnabled(false);
		SpinnerAdapter adapter = new SpinnerAdapter(getApplicationContext());
		listView.setAdapter(adapter);

		//设置宽
		pop = new PopupWindow(listView, 270, ViewGroup.LayoutParams.FILL_PARENT ,true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		//popview的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Menu item 0 loads the activity intro page and item 1 the comment page; either
				// way the video pauses and the page is shown.
				if(videoView.isPlaying()){
					videoPause();
				}
				rlCourselearning.setVisibility(View.GONE);
				// A non-empty tag keeps onKeyDown from asking this page whether the activity is
				// finished.
				actwebview.setTag("btn_question");
				videoViewClient.setBoard_id(bean.board_id);
				videoViewClient.setTask_id(bean.task_id);
				videoViewClient.setTermcourse_id(bean.termcourse_id);
				videoViewClient.setUser_id(bean.user_id);
				videoViewClient.setRealname(bean.realname);
				videoViewClient.setHeadImage(bean.headImage);
				videoViewClient.setClass_id(bean.class_id);
				videoViewClient.setCourse_id(bean.course_id);
				videoViewClient.setAct_type_id(bean.act_type);
				if(position==0){
					actwebview.loadUrl("file:///android_asset/WebRoot/html/act/board/actIntro.html");
				}else if(position==1){
					actwebview.loadUrl("file:///android_asset/WebRoot/html/act/board/actCommt.html");
				}
				actwebview.setVisibility(View.VISIBLE);
				pop.dismiss();
			}
		});
		//eboard 功能菜单
		if(EmptyUtils.isNotEmpty(bean.toolsessionid)){
			// toolsessionid is a comma list; only "note", "question" and "bookmark" turn on a
			// button, e.g. "note,bookmark" shows two of them and other names are ignored.
			String[] toolParam = bean.toolsessionid.split(",");
			for (String too_id : toolParam) {
				if("note".equals(too_id)){
					btnNotes.setVisibility(View.VISIBLE);
				}else if("question".equals(too_id)){
					btnQuestion.setVisibility(View.VISIBLE);
				}else if("bookmark".equals(too_id)){
					btnBookmark.setVisibility(View.VISIBLE);
				}
			}
		}

		//有活动且没有试题时显示目录
		if(EmptyUtils.isNotEmpty(bean.actBeanList) && EmptyUtils.isEmpty(bean.qaBeanList)){
			// The directory tab is offered only for videos with acts and without questions.
			tvcourseCategories.setVisibility(View.VISIBLE);
		}
	}

	private void initNetWorkDialog()
	{
		// Built once and reused by action_btnVideoFormat when a stream has no network; its only
		// button closes the activity.
		dialogNetWork = new AlertDialog.Builder(this)
		.setMessage("没有网络,无法播放此视频")
		.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BoardViewActivity.this.finish();
			}
		}).create();
	}

	/**
	 * Posted through handler so uIRefresh always runs on the main thread, never on the timer
	 * thread.
	 */
	Runnable rUIRefresh = new Runnable(){
		@Override
		public void run() {
			uIRefresh();
		}
	};

	private void startVedioThread(){
		// Each call makes a new thread; onRestart calls this again because onStop ended the
		// previous loop.
		tUIRefresh = new Thread() {
			public void run() {
				do {
					try {
						// bean.freque is the refresh period in ms; onPrepared also uses it as a
						// safety margin for act times.
						Thread.sleep(bean.freque);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.post(rUIRefresh);
				} while (refreshFlag);
			}
		};
		tUIRefresh.start();
	}

	private void initProcessBar() {
		// Bar range is the video length in ms, so progress and act_poup_time share one scale.
		progressBar = (SeekBar)findViewById(R.id.progressBar);
		processBarContainer = (FrameLayout)findViewById(R.id.processBarContainer);
		progressBar.setMax((int)duration);
		progressBar.setProgress(bean.video_time);
		// Touches right of the bar's end are swallowed; others are forwarded to the bar, so taps
		// anywhere on the strip seek, and the x position is kept in the bar's tag.
		processBarContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if((int)event.getX()>progressBar.getRight()) return true;
				progressBar.setTag((int)event.getX());
				progressBar.onTouchEvent(event);
				return false;
			}
		});
		// This listener is the one attached to the bar; it decides whether a drag may seek past
		// acts that are not yet done.
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int preProcess = 0;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				preProcess = seekBar.getProgress();
				pausePosition = videoView.getCurrentPosition();
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if(fromUser) {
					//拖动位置之后的活动标记为N，之前的标记为Y
					if(ifHasAction){
						for(int i = 0; i < bean.actBeanList.size(); i++){
							if(bean.actBeanList.get(i).act_poup_time > progress){
								openActMap.put(bean.actBeanList.get(i).act_id, "N");
							}else{
								openActMap.put(bean.actBeanList.get(i).act_id, "Y");
							}
						}
					}
					// Restarts the 3 s buffering and 60 s save counters in uIRefresh from the new
					// position.
					oldSeekPosit = progress;
					findNextPoint(progress);
					// findNextPoint just ran, so actionHasReach is not -1 here; seeking happens
					// with no acts, with all acts done, or when the bar is not past the first
					// pending act's pop time, and otherwise the drag moves nothing.
					if(ifHasAction==false || actionHasReach>=bean.actBeanList.size() || (progressBar.getProgress()<=bean.actBeanList.get(actionHasReach).act_poup_time)){
						// A target more than 3 s before the buffered mark seeks at once; otherwise
						// the buffering dialog and speed meter come on first. Local files mark the
						// whole video buffered, so only the last 3 s count.
						if(progress<(progressBar.getSecondaryProgress()-3000)) {
							videoView.seekTo(progress);
							seekBar.setProgress(progress);
						} else {
							if(tools!= null) tools.ifRefresh = true;
							// The dialog exists only once a stream was opened; for local files the
							// exception is caught and the seek below still runs.
							try{progressDialog.show();}catch(Exception e){e.printStackTrace();}
							seekBar.setProgress(progress);
							videoView.seekTo(progress);
						}
					}
				}
			}
		});
		// Local files count as fully buffered; streams start with nothing buffered.
		if(isLocalVideo){
			progressBar.setSecondaryProgress((int)duration);
		}else {
			progressBar.setSecondaryProgress(0);
		}
		//添加活动图标
		if(ifHasAction){
			actionIcon = new int[]{R.drawable.dian1,R.drawable.dian2,R.drawable.dian3,R.drawable.dian4};
			// Markers are added to the bar's container and placed later by upDatePoint, once their
			// width is known.
			actionImgArr = new ImageView[bean.actBeanList.size()];
			for(int i = 0; i < bean.actBeanList.size(); i++){
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				ImageView img = new ImageView(this);
				// Status 1 to 4 picks the matching marker; any other status leaves the marker
				// without a background.
				if(bean.actBeanList.get(i).act_status==1){
					img.setBackgroundResource(R.drawable.dian1);
				}else if(bean.actBeanList.get(i).act_status==2){
					img.setBackgroundResource(R.drawable.dian2);
				}else if(bean.actBeanList.get(i).act_status==3){
					img.setBackgroundResource(R.drawable.dian3);
				}else if(bean.actBeanList.get(i).act_status==4){
					img.setBackgroundResource(R.drawable.dian4);
				}
				actionImgArr[i] = img;
				processBarContainer.addView(img,lp);
				actionImgArr[i].setTag(i);
			}
			// The first target is found from where playback will resume: the paused position, or
			// else the saved video_time.
			if(pausePosition > 0){
				findNextPoint(pausePosition);
			}else{
				findNextPoint(bean.video_time);
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// The player's own end event; completeFlg makes later activity callbacks continue here
		// instead of playing.
		completeFlg=true;
		onCompletion_v(null);
	}
	/**
	 * End-of-video handling, reached from onCompletion, from uIRefresh and from callbacks when
	 * completeFlg is set. It first opens the act at actionIndex if it was not seen, then opens any
	 * act still marked "N", and only when none is left shows the summary page.
	 */
	public void onCompletion_v(MediaPlayer mp)
	{
		//vpop
		if (ifHasAction && ("BACT004").equals(bean.act_type)==false && actionIndex<bean.actBeanList.size()){

			// A seen act has a non-empty entry that is not "N"; each call moves actionIndex on by
			// one, so with completeFlg the recursion walks past all seen acts and ends at the list
			// size.
			if(!EmptyUtils.isEmpty(openActMap.get(bean.actBeanList.get(actionIndex).act_id)) && !("N").equals(openActMap.get(bean.actBeanList.get(actionIndex).act_id))){
				checkEboardComplete();
				openActMap.put(bean.actBeanList.get(actionIndex).act_id, "Y");
				//激活下一个活动点
				actionIndex++;
				if(completeFlg){
					onCompletion_v(null);
				}
			}else{
				// Opens the act at actionIndex and marks it "Y" at once, so coming back here after
				// it only moves on.
				videoPause();
				//关闭top右上角弹出菜单
				pop.dismiss();
				videoViewClient.setBoard_id(bean.board_id);
				videoViewClient.setTask_id(bean.task_id);
				videoViewClient.setTermcourse_id(bean.termcourse_id);
				videoViewClient.setUser_id(bean.user_id);
				videoViewClient.setRealname(bean.realname);
				videoViewClient.setHeadImage(bean.headImage);
				videoViewClient.setClass_id(bean.class_id);
				videoViewClient.setCourse_id(bean.course_id);
				videoViewClient.setAct_id(bean.actBeanList.get(actionIndex).act_id);
				videoViewClient.setAct_type_id(bean.actBeanList.get(actionIndex).act_type);
				videoViewClient.setPop_msg(bean.actBeanList.get(actionIndex).pop_msg);
				videoViewClient.setPop_voice(bean.actBeanList.get(actionIndex).pop_voice);
				videoViewClient.setAct_require_message(bean.actBeanList.get(actionIndex).act_require_message);
				videoViewClient.setAct_name(bean.actBeanList.get(actionIndex).act_name);
				videoViewClient.setAct_type_name(bean.actBeanList.get(actionIndex).act_type_name);
				videoViewClient.setIs_commit(bean.actBeanList.get(actionIndex).is_commit);
				videoViewClient.setNeed_point(bean.actBeanList.get(actionIndex).need_point);
				videoViewClient.setPro_over(bean.actBeanList.get(actionIndex).pro_over);
				videoViewClient.setCourse_type(bean.course_type);
				actwebview.loadUrl(bean.board_html);
				actwebview.setVisibility(View.VISIBLE);
				checkEboardComplete();
				//表示做过了操作则为Y
				openActMap.put(bean.actBeanList.get(actionIndex).act_id, "Y");
				// Recomputes actionIndex from the current position so the next act is ready when
				// the page closes.
				findNextPoint(videoView.getCurrentPosition());
			}
		}else{
			// Iterates in HashMap order, so when several acts are still "N" which one is taken
			// first is not fixed; returning here keeps the summary page back until none is left.
			if(EmptyUtils.isNotEmpty(openActMap)){
				for(Iterator<Map.Entry<String,String>> it = openActMap.entrySet().iterator(); it.hasNext();){
					Map.Entry<String,String> entry = it.next();
					if("N".equals(entry.getValue())){
						checkEboardComplete();
						//激活下一个活动点
						entry.setValue("Y");
						actionIndex++;
						if(completeFlg){
							onCompletion_v(null);
						}
						return;
					}
				}
			}
			btnPlay.setBackgroundResource(R.drawable.play);
			// Resetting to 0 lets a replay start its act checks from the first act.
			actionIndex = 0;
			videoViewClient.setBoard_id(bean.board_id);
			videoViewClient.setTask_id(bean.task_id);
			videoViewClient.setTermcourse_id(bean.termcourse_id);
			videoViewClient.setUser_id(bean.user_id);
			videoViewClient.setClass_id(bean.class_id);
			videoViewClient.setCourse_id(bean.course_id);
			videoViewClient.setNext_act_id(bean.next_act_id);
			videoViewClient.setType("lasttip");
			DecimalFormat df = new DecimalFormat("#.#");
			int nodoCount = 0;
			String stupoint = "";
			//视频学习
			if(ifHasAction){
				//视频有活动的场合
				double point = 0.0;
				// Sums user_point of done acts (status 2) and counts the rest; statuses 2 ("3.5"),
				// 2 ("4") and 1 give point 7.5, shown as "7.5", and nodoCount 1.
				for(ActBean act:bean.actBeanList){
					if(act.act_status==2){
						if(act.user_point!=null && !"".equals(act.user_point))
							point += Double.parseDouble(act.user_point);
					}else{
						nodoCount++;
					}
				}
				stupoint = df.format(point);
			}
			// need_point is sent for every video type; the student's points depend on the branch
			// below.
			videoViewClient.setNeed_point(bean.need_point+"");
			// 设置学生没有做的活动数量
			videoViewClient.setNodoCount(nodoCount+"");
			videoViewClient.setCourse_type(bean.course_type);
			checkEboardComplete();
			// "BACT004" videos load default_html and get need_point only when the last percent was
			// "100"; other types get the summed act points and board_html.
			if(("BACT004").equals(bean.act_type) == false){
				videoViewClient.setStupoint(stupoint);
				actwebview.loadUrl(bean.board_html);
			}else{
				if("100".equals(stuactPercent)){
					videoViewClient.setStupoint(bean.need_point+"");
				}
				actwebview.loadUrl(bean.default_html);
			}
			actwebview.setVisibility(View.VISIBLE);
		}
	}

	//媒体资源文件加载完毕
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Any exception while closing the buffering dialog, such as a missing speed meter, is
		// recorded and keeps the video paused below.
		boolean error = false;
		try{
            if(progressDialog!=null){
                progressDialog.dismiss();
                tools.ifRefresh = false;
            }
		}catch(Exception e){
			error = true;
		}
		// A prepare that follows onPause skips all of this, so a restored surface does not jump
		// back to an old position.
		if (onpuse==false){
			int videoPausePosition = 0;
			// Resume priority: the "videoPausePosition" saved before a child video, used once and
			// then cleared, then pausePosition, then the bean's video_time.
			String num = S.spService.get("videoPausePosition");
			if(num != null && !"".equals(num)){
				videoPausePosition = Integer.parseInt(num);
			}
			if(videoPausePosition!=0){
				videoView.seekTo(videoPausePosition);
				S.spService.save("videoPausePosition", "");
			}else{
				if(pausePosition!=0){
					videoView.seekTo(pausePosition);
				}else{
					videoView.seekTo(bean.video_time);
				}
			}
			onpuse = false;
			// The length is read only now that the media is prepared; before this duration is 0.
			duration = videoView.getDuration();
			//设置总进度
			this.allposiotion = videoView.getDuration();
			// The formatter prints a ms count as a clock time, e.g. 600000 prints as 00:10:00.
			tvTotalTime.setText(formatter.format(duration-timeOffset));
			//如果活动弹出时间超过视频时长，将其置为视频结束前的时间
			if(ifHasAction){
				// Acts timed after the end are moved to duration - freque - 100 + i, so they are
				// reached before the end and never share a time; for 600000 ms, freque 500 and
				// acts 3 and 4 this gives 599403 and 599404.
				for (int i = 0; i < bean.actBeanList.size(); i++) {
					if(bean.actBeanList.get(i).act_poup_time>duration){
						//避免活动弹出错过(视频加载需要时间)如果活动时间和视频时间一样则加上序号 不要同时弹出
						bean.actBeanList.get(i).act_poup_time = (int)duration - bean.freque - 100 + i ;
					}
				}
			}
			// Markers and target are built only here, after duration is known, since their
			// positions scale by it.
			initProcessBar();
			progressBar.setMax((int)duration);

			// Stays paused when the directory page is showing or the dialog step failed.
			if(error || (webView!=null && webView.getVisibility() == View.VISIBLE)){
                videoPause();
            }else{
                videoPlay();
            }
			// Waits off the main thread until the first marker has been laid out, checking every
			// 50 ms, then measures it and places all markers on the main thread.
			new Thread(){
				@Override
				public void run() {
					if(ifHasAction){
						while(actionImgArr[0].getWidth()==0){
							SystemClock.sleep(50);
						}
						handler.post(new Runnable(){
							@Override
							public void run() {
								pointWidth = actionImgArr[0].getWidth();
								upDatePoint();
							}
						});
					}
				}
			}.start();
    	}
	}

	@Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
		// Only the first error shows a toast; every error resumes the view, and returning true
		// marks it handled, so MediaPlayer does not go on to the completion listener.
		if(firstViedoError){
			//只提示第一次出错
			firstViedoError = false;
			Toast.makeText(this.getApplicationContext(), "视频出错，重新播放", Toast.LENGTH_SHORT).show();
		}
		videoView.resume();
    return true;
    }
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		if(fromUser) {
			// The time shown is the progress share of the bar times the length; progress 30000 of
			// max 60000 with a 60000 ms video shows 00:00:30.
			tvCurrentTime.setText(formatter.format(duration*((float)progress/seekBar.getMax())-timeOffset));
			seekBar.setProgress(progress);
			videoView.seekTo(progress);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	/**
	 * Required by BaseActivity; nothing here reacts to the code.
	 */
	@Override
	public void action(int code) {
	}
	
	/**
	 * One listener for all top and bottom buttons, told apart by view id.
	 */
	View.OnClickListener ocl = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			  switch(v.getId()){
			  	 // Back and previous both save progress, report to the parent page and close, in
			  	 // that order, so the report sees the final position.
			  	 case R.id.btn_top_prev:{
			  		checkEboardComplete();
			  		setFatherActStatus();
			  		videoFinish();
					break;
				}
			  	 case R.id.btn_top_left_back:{
			  		checkEboardComplete();
			  		setFatherActStatus();
			  		videoFinish();
					break;
				}
				case R.id.btn_top_menu:{
					//Popup Window
					pop.showAsDropDown(btnTopMenu, -205, 13);
					break;
				}
				// Learning tab: shows the video area, hides the directory and plays if stopped.
				case R.id.tv_course_learning:{
					btnPlay.setBackgroundResource(R.drawable.play);
					rlCourselearning.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					tvcourseCategories.setBackgroundResource(0);
	  				tvcourseLearning.setBackgroundResource(R.drawable.bg_tab_selected);
	  				tvcourseCategories.setTextColor(getResources().getColor(R.color.lightGrey));
	  				tvcourseLearning.setTextColor(getResources().getColor(R.color.listBg));
	  				if(!videoView.isPlaying()){
	  					videoPlay();
		  			}
					break;
				}
				// Directory tab: pauses and fills the directory client before its page can ask for
				// the ids.
				case R.id.tv_course_categories:{
					rlCourselearning.setVisibility(View.GONE);
					tvcourseLearning.setBackgroundResource(0);
					tvcourseCategories.setBackgroundResource(R.drawable.bg_tab_selected);
					tvcourseLearning.setTextColor(getResources().getColor(R.color.lightGrey));
					tvcourseCategories.setTextColor(getResources().getColor(R.color.listBg));
					if(videoView.isPlaying()){
		  				videoPause();
		  			}

					videoDirViewClient.setBoard_id(bean.board_id);
					videoDirViewClient.setAll_act_status(bean.all_act_status);
					videoDirViewClient.setUser_id(bean.user_id);
					videoDirViewClient.setAct_type_id(bean.act_type);
					videoDirViewClient.setTermcourse_id(bean.termcourse_id);
					videoDirViewClient.setTask_id(bean.task_id);
					videoDirViewClient.setClass_id(bean.class_id);
					videoDirViewClient.setCourse_id(bean.course_id);
					// The directory page loads only while the view has no tag, so an existing page
					// is not reloaded.
					if(webView.getTag()==null || "".equals(webView.getTag())){
						webView.loadUrl("file:///android_asset/WebRoot/html/act/board/video_dir.html");
					}
					webView.setVisibility(View.VISIBLE);
					break;
				}
				// The button image shows the action a tap will do next.
				case R.id.btn_play:{
					if(videoView.isPlaying()){
						videoPause();
						btnPlay.setBackgroundResource(R.drawable.play);
					}else{
						videoPlay();
						btnPlay.setBackgroundResource(R.drawable.videopause);
					}
					break;
				}
				
				// Only the orientation is requested here; the layout change itself happens in
				// onConfigurationChanged.
				case R.id.btn_zoom_in:{
					if(screenOrientation){
						sharedataEditor.commit();
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						btnZoom.setBackgroundResource(R.drawable.zoom_in);
						screenOrientation = false;
					}else{
						sharedataEditor.commit();
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						screenOrientation = true;
						btnZoom.setBackgroundResource(R.drawable.zoom_out);
					}
					break;
				}
				case R.id.btn_notes:{
					// Each tool pauses the video and opens its dialog; the dialog's buttons start
					// it again.
					if(videoView.isPlaying()){videoPause();}
					add_note();
					pop.dismiss();
					break;
				}
				case R.id.btn_question:{
					if(videoView.isPlaying()){videoPause();}
					add_question();
					pop.dismiss();
					break;
				}
				case R.id.btn_bookmark:{
					if(videoView.isPlaying()){videoPause();}
					add_bookmark();
					pop.dismiss();
					break;
				}
				case R.id.btn_message:{
					if(videoView.isPlaying()){videoPause();}
					msgInfo();
					pop.dismiss();
					break;
				}
			    default:break;
			}
		}
	};

	/**
	 * Hides the overlay five seconds after onTouch showed it.
	 */
	private Runnable runPlay = new Runnable(){
		@Override
		public void run() {
			btnPlay.setVisibility(View.GONE);
			btnZoom.setVisibility(View.GONE);
			display = false;
			handlerPlay.removeCallbacks(runPlay);
		}
	};
	private Handler handlerPlay = new Handler();

	public void videoFinish()
	{
		finish();
	}
	//计算弹出窗体文本的长度 
	public int getWordLength(String word){
		// Any character outside 0x00-0xff counts as two, so "ab中" measures 4; the limits below
		// allow half as many wide characters, e.g. 128 for 64.
		return word.replaceAll("[^\\x00-\\xff]", "**").length();
	}

	//转义后拼入javascript字符串
	private static String escapeJs(String text){
		// Backslashes are escaped first so those added by later steps are not doubled; "It's"
		// becomes "It\'s", which keeps the single-quoted JavaScript arguments intact.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * 添加笔记方法
	 */
	public void add_note(){
		// Note dialog: nothing is sent until both fields pass the checks below, and the video
		// plays again on either button.
		LayoutInflater factory   =   LayoutInflater.from(BoardViewActivity.this); 
		final View view = factory.inflate(R.layout.add_note,null); 
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel_add_note);
		final Button sureBtn = (Button) view.findViewById(R.id.btn_sure_add_note);
		final EditText editText_note_tile = (EditText) view.findViewById(R.id.editText_note_tile);
		final EditText editText_note_content = (EditText) view.findViewById(R.id.editText_note_content);
		final CheckBox checkshare = (CheckBox) view.findViewById(R.id.Checkshare);
		final TextView tv_share = (TextView) view.findViewById(R.id.TextView_share);

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.addContentView(view, params);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		//事件监听
		sureBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and the first failure shows its toast and leaves the dialog
				// open: empty title, empty content, title over 128 units, content over 4000 units.
				final String note_tile = editText_note_tile.getText().toString();
				final String note_content = editText_note_content.getText().toString();
				if(EmptyUtils.isEmpty(note_tile)){Toast.makeText(BoardViewActivity.this, "笔记标题不能为空!", Toast.LENGTH_SHORT).show();} 
				else if(EmptyUtils.isEmpty(note_content)){Toast.makeText(BoardViewActivity.this, "笔记内容不能为空!", Toast.LENGTH_SHORT).show();} 
				else if(getWordLength(note_tile)>128){Toast.makeText(BoardViewActivity.this, "笔记标题长度不能超过64个汉字!", Toast.LENGTH_SHORT).show();}
				else if(getWordLength(note_content)>4000){Toast.makeText(BoardViewActivity.this, "笔记内容长度不能超过2000个汉字!", Toast.LENGTH_SHORT).show();}
				else{
					// "Y" marks the note as shared when the box is ticked.
					String is_communion = "N";
					if(checkshare.isChecked()){is_communion = "Y";}
					// The note goes to the host page's addToolNoteBoard, not to this activity's
					// web views.
					AppContentUtil.appwView.loadUrl("javascript:window.addToolNoteBoard('"+escapeJs(note_tile)+"','"+escapeJs(note_content)+"','"+is_communion+"');");
                    if(!videoView.isPlaying()){
			  			videoPlay();
		  			}
					dialog.dismiss();
				}	
			}
		});
		
		cancelBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!videoView.isPlaying()){
					videoPlay();
				}
				dialog.dismiss();
			}
		});
		
		tv_share.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the label flips the box, as a tap on the box would.
				if(checkshare.isChecked()){
					checkshare.setChecked(false);
				}else{
					checkshare.setChecked(true);
				}
				
			}
		});
	}
	
	
	/**
	 * 添加问题方法
	 */
	public void add_question(){
		
		LayoutInflater factory   =   LayoutInflater.from(BoardViewActivity.this); 
		final View view = factory.inflate(R.layout.add_question,null); 
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel_add_qst);
		final Button sureBtn = (Button) view.findViewById(R.id.btn_sure_add_qst);
		final EditText editText_qst_tile = (EditText) view.findViewById(R.id.editText_qst_tile);
		final EditText editText_qst_content = (EditText) view.findViewById(R.id.editText_qst_content);
		
		final Dialog dialog = new Dialog(this, R.style.dialog);
		
		dialog.addContentView(view, params);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		//事件监听
		sureBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same checks as the note dialog, but a question title allows only 50 units.
				final String qst_tile = editText_qst_tile.getText().toString();
				final String qst_content = editText_qst_content.getText().toString();
				if(EmptyUtils.isEmpty(qst_tile)){Toast.makeText(BoardViewActivity.this, "问题标题不能为空!", Toast.LENGTH_SHORT).show();} 
				else if(EmptyUtils.isEmpty(qst_content)){Toast.makeText(BoardViewActivity.this, "问题内容不能为空!", Toast.LENGTH_SHORT).show();} 
				else if(getWordLength(qst_tile)>50){Toast.makeText(BoardViewActivity.this, "问题标题长度不能超过25个汉字!", Toast.LENGTH_SHORT).show();}
				else if(getWordLength(qst_content)>4000){Toast.makeText(BoardViewActivity.this, "问题内容长度不能超过2000个汉字!", Toast.LENGTH_SHORT).show();}
				else{
					AppContentUtil.appwView.loadUrl("javascript:window.addToolQuestionBoard('"+escapeJs(qst_tile)+"','"+escapeJs(qst_content)+"');");
                    if(!videoView.isPlaying()){
			  			videoPlay();
		  			}
					dialog.dismiss();
				}

			}
		});
		
		cancelBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!videoView.isPlaying()){
		  			videoPlay();
	  			}
				dialog.dismiss();
			}
		});

	}
	/**
	 * 添加书签方法
	 */
	public void add_bookmark(){
		
		LayoutInflater factory   =   LayoutInflater.from(BoardViewActivity.this); 
		final View view = factory.inflate(R.layout.add_bookmark,null); 
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel_add_bmrk);
		final Button sureBtn = (Button) view.findViewById(R.id.btn_sure_add_bmrk);
		final EditText editText_bmrk_tile = (EditText) view.findViewById(R.id.editText_bmrk_tile);
		// Prefilled so the bookmark names this video; the user can change it before saving.
		editText_bmrk_tile.setText("关于  "+bean.videoTitle+" 的书签");
		final Dialog dialog = new Dialog(this, R.style.dialog);
		
		dialog.addContentView(view, params);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		//事件监听
		sureBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String bmrk_tile = editText_bmrk_tile.getText().toString();
				if(EmptyUtils.isEmpty(bmrk_tile)){Toast.makeText(BoardViewActivity.this, "书签标题不能为空!", Toast.LENGTH_SHORT).show();} 
				else if(getWordLength(bmrk_tile)>50){Toast.makeText(BoardViewActivity.this, "书签标题长度不能超过25个汉字!", Toast.LENGTH_SHORT).show();}
				else{
					AppContentUtil.appwView.loadUrl("javascript:window.addToolBookmarkBoard('"+escapeJs(bmrk_tile)+"');");
                    if(!videoView.isPlaying()){
			  			videoPlay();
		  			}
					dialog.dismiss();
				}
			}
		});
		
		cancelBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!videoView.isPlaying()){
		  			videoPlay();
	  			}
				dialog.dismiss();
			}
		});

	}
	/**
	 * 消息提醒
	 */
	public void msgInfo(){
	
		LayoutInflater factory   =   LayoutInflater.from(BoardViewActivity.this); 
		final View view = factory.inflate(R.layout.msginfo,null); 
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final RelativeLayout msg_rLayout = (RelativeLayout) view.findViewById(R.id.linearLayoutMid);
		final Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel_msg);
		final LinearLayout layoutAdd1 = (LinearLayout) view.findViewById(R.id.layoutAdd1);
		final LinearLayout layoutAdd2 = (LinearLayout) view.findViewById(R.id.layoutAdd2);
		final LinearLayout layoutAdd3 = (LinearLayout) view.findViewById(R.id.layoutAdd3);
		final LinearLayout layoutAdd4 = (LinearLayout) view.findViewById(R.id.layoutAdd4);
		final LinearLayout layoutAdd5 = (LinearLayout) view.findViewById(R.id.layoutAdd5);
		final LinearLayout layoutAdd6 = (LinearLayout) view.findViewById(R.id.layoutAdd6);
		final LinearLayout layoutnodata = (LinearLayout) view.findViewById(R.id.linearLayout_nodata);
		boolean hasMsg = false;
		
		// Each count shows its two rows only when it parses as more than 0; text that is not a
		// number throws from parseInt.
		if(EmptyUtils.isNotEmpty(bean.msg_stuMessageCount) && Integer.parseInt(bean.msg_stuMessageCount)>0){
			layoutAdd1.setVisibility(View.VISIBLE);
			layoutAdd2.setVisibility(View.VISIBLE);
			TextView tv_stu_msg_count = (TextView) view.findViewById(R.id.tv_stu_msg_count);
	  		tv_stu_msg_count.setText(bean.msg_stuMessageCount);
			hasMsg = true;
		}
		
		if(EmptyUtils.isNotEmpty(bean.msg_courseInfoCount) && Integer.parseInt(bean.msg_courseInfoCount)>0){
			layoutAdd3.setVisibility(View.VISIBLE);
			layoutAdd4.setVisibility(View.VISIBLE);
			TextView tv_course_info_count = (TextView) view.findViewById(R.id.tv_course_info_count);
	  		tv_course_info_count.setText(bean.msg_courseInfoCount);
			
			hasMsg = true;
		}
		
		if(EmptyUtils.isNotEmpty(bean.msg_letterCount) && Integer.parseInt(bean.msg_letterCount)>0){
			layoutAdd5.setVisibility(View.VISIBLE);
			layoutAdd6.setVisibility(View.VISIBLE);
			TextView tv_letter_count = (TextView) view.findViewById(R.id.tv_letter_count);
	  		tv_letter_count.setText(bean.msg_letterCount);
			hasMsg = true;
		}
		
		// With no count above 0 only the no-data row is shown.
		if(hasMsg==false){layoutnodata.setVisibility(View.VISIBLE);}
		
		final Dialog dialog = new Dialog(this, R.style.dialog);
		
		dialog.addContentView(view, params);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		//事件监听
		msg_rLayout.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(videoView.isPlaying()){
					videoPause();
				}
				rlCourselearning.setVisibility(View.GONE);
				// A non-empty tag keeps the back key from asking this page whether the activity is
				// finished.
				actwebview.setTag("btn_message");
				videoViewClient.setBoard_id(bean.board_id);
				videoViewClient.setTask_id(bean.task_id);
				videoViewClient.setTermcourse_id(bean.termcourse_id);
				videoViewClient.setUser_id(bean.user_id);
				videoViewClient.setRealname(bean.realname);
				videoViewClient.setHeadImage(bean.headImage);
				videoViewClient.setClass_id(bean.class_id);
				videoViewClient.setCourse_id(bean.course_id);
				actwebview.loadUrl("file:///android_asset/WebRoot/html/act/board/message_center_board.html");
				actwebview.setVisibility(View.VISIBLE);
				pop.dismiss();
				dialog.dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!videoView.isPlaying()){
		  			videoPlay();
	  			}
				dialog.dismiss();
			}
		});

	}
	

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only ACTION_DOWN is handled, so each touch toggles the overlay once, and returning true
        // takes in the whole gesture.
        int action = event.getAction();

        switch (action) {

            case MotionEvent.ACTION_DOWN:{
            	if(display==false){
	            	btnPlay.setVisibility(View.VISIBLE);
	    			btnZoom.setVisibility(View.VISIBLE);
	    			
	    			if(videoView.isPlaying()){
						btnPlay.setBackgroundResource(R.drawable.videopause);
					}else{
						btnPlay.setBackgroundResource(R.drawable.play);
					}
	            	
	            	display = true;
	            	// When the overlay is shown it is hidden again after 5000 ms unless the next
	            	// touch hides it first.
	            	handlerPlay.postDelayed(runPlay, 5000);
            	}else{
            		// Hiding by touch cancels the pending auto-hide, so it cannot fire after a
            		// later show.
            		handlerPlay.removeCallbacks(runPlay);
            		btnPlay.setVisibility(View.GONE);
	    			btnZoom.setVisibility(View.GONE);
            		display = false;
            	}
		    	break;
            }
        }

        return true;

    }
    /**
     * Position in ms copied by every uIRefresh; onConfigurationChanged seeks back to it.
     */
    private int currentTime = 0;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses the sizes measured in initialize swapped, so a 720x1280 portrait
            // measure gives a 1280x720 video, and all the side controls are hidden.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoView.setDimensions(displayHeight, displayWidth);
            videoView.getHolder().setFixedSize(displayHeight, displayWidth);
            //顶部
    		rlHead.setVisibility(View.GONE);
    		llCourse.setVisibility(View.GONE);
    		btnNotes.setVisibility(View.GONE);
    		btnQuestion.setVisibility(View.GONE);
    		btnBookmark.setVisibility(View.GONE);
    		btnMessage.setVisibility(View.GONE);
    		tvSMSascension.setVisibility(View.GONE);
        } else {
        	// Portrait clears full screen and brings the 1/2.5-height video and the controls back.
        	WindowManager.LayoutParams attr =  this.getWindow().getAttributes();  
        	attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        	this.getWindow().setAttributes(attr);  
        	this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
            videoView.setDimensions(displayWidth, (int)(displayHeight/2.5));
            videoView.getHolder().setFixedSize(displayWidth, (int)(displayHeight/2.5));
            //顶部
    		rlHead.setVisibility(View.VISIBLE);
    		llCourse.setVisibility(View.VISIBLE);
    		btnNotes.setVisibility(View.VISIBLE);
    		btnQuestion.setVisibility(View.VISIBLE);
    		btnBookmark.setVisibility(View.VISIBLE);
    		btnMessage.setVisibility(View.VISIBLE);
    		// The badge comes back for any count that is not null and not "0".
    		if(bean.msgAllCount !=null && !"0".equals(bean.msgAllCount)){
				tvSMSascension.setVisibility(View.VISIBLE);
			}
        }
        // Returns to the last position seen by uIRefresh after the resize.
        videoView.seekTo(currentTime);
    }

    //返回按钮的当前时间
   private long preTimeOfKeyBack = 0;
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent keyevent)
   {
       // Stays false for other keys and for the first two back branches; only the first press of
       // the double-back exit returns true.
       boolean flg = false;
       if(keyCode == KeyEvent.KEYCODE_BACK)
       {
       		// While an activity page is open, untagged and the video not at its end, back asks the
       		// page through checkActFinish instead of leaving.
       		if(actwebview != null && actwebview.getVisibility() == View.VISIBLE && EmptyUtils.isEmpty(actwebview.getTag()) && completeFlg ==false){
			   actwebview.loadUrl("javascript:window.checkActFinish();");
       		}else if(preTimeOfKeyBack != 0 && System.currentTimeMillis() - preTimeOfKeyBack < 2000){
	           checkEboardComplete();
			   setFatherActStatus();
			   finish(); 
	       }else{
	           preTimeOfKeyBack = System.currentTimeMillis();
	           Toast.makeText(this, "再按一次返回键,退出本视频的学习", Toast.LENGTH_SHORT).show();
	           flg = true;
	       }   
       }
       return flg;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing is saved before playback has moved; otherwise the position goes to
		// "pausePosition" for onRestart and onpuse stops the next prepare from seeking.
		if(videoView.getCurrentPosition()>0){
			if(videoView!=null){videoView.pause();}
			S.spService.save("pausePosition",ObjectUtils.toString(videoView.getCurrentPosition()));
			onpuse=true;
			checkEboardComplete();
			btnPlay.setBackgroundResource(R.drawable.play);
		}
    }

	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the refresh thread after its current sleep; onRestart starts a new one.
		refreshFlag = false;
		handler.removeCallbacks(tUIRefresh);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		refreshFlag = false;
		handler.removeCallbacks(tUIRefresh);
		// Stops the speed meter's repeating post, which would otherwise keep running after the
		// activity is gone.
		if(tools != null){
			tools.mHandler.removeCallbacks(tools.mRunnable);
		}
		if(videoView!=null){
			videoView.stopPlayback();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Playback restarts only when no activity page covers the video.
		if(actwebview.getVisibility() == View.INVISIBLE || actwebview.getVisibility() == View.GONE){
			// Needs a saved position and a built bar; the bar exists only after the first
			// onPrepared.
			if(EmptyUtils.isNotEmpty(S.spService.get("pausePosition")) && EmptyUtils.isNotEmpty(progressBar)){
				
				pausePosition = Integer.parseInt(S.spService.get("pausePosition"));		
				// Streams with network seek to the saved point, mark it buffered and show the
				// buffering dialog, built here if it is missing; otherwise only the seek is done.
				if(isLocalVideo==false && NetWorkTools.isAvailableNetWork()){
					if(pausePosition!=0){
						videoView.seekTo(pausePosition);
						progressBar.setSecondaryProgress(pausePosition);
					}else{
						videoView.seekTo(bean.video_time);
						progressBar.setSecondaryProgress(bean.video_time);
					}			
					if(tools == null){
						tools = new SpeedTest();
					}else{
						tools.ifRefresh = true;
						tools.ifFirst = false;
					}
					if(progressDialog == null){
			    		progressDialog = ProgressDialog.show(BoardViewActivity.this,"","", true,true);
			    		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if(keyCode == KeyEvent.KEYCODE_BACK){
						       		   setFatherActStatus();
						       		   finish();
						       		   dialog.dismiss();
						       		   return true;
					       		   }
					       		   else{
					       			   return false;
					       		   }
							}
						};
			    		progressDialog.setOnKeyListener(onKeyListener);
			    		progressDialog.setCancelable(false);
			    		progressDialog.setContentView(R.layout.download);
			    		txtSpeed = (TextView) progressDialog.findViewById(R.id.txtProgress);
			    	}
			    	progressDialog.show();
				}else{
					if(pausePosition!=0){
						videoView.seekTo(pausePosition);
					}else{
						videoView.seekTo(bean.video_time);
					}
				}
			}
			// Starts even when nothing was saved, from wherever the view stands.
			videoView.start();
		}
		// onStop ended the refresh loop; it runs again whatever page is showing (a child video too)
		refreshFlag = true;
		startVedioThread();
	}
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	 	// Request 1 is the child video started by execVideo or restudy, and result 2 carries its
	 	// outcome.
	 	if(requestCode ==1 && resultCode==2) {
			 String video_id = data.getStringExtra("video_id");
			 String point = data.getStringExtra("user_point");
			 String pro_over = data.getStringExtra("pro_over");
			 String reStudyKnowFlg = data.getStringExtra("reStudyKnow");
			 //处理返回数据
			 String state = "3";
			 // The child counts as done (state 2) only for pro_over "Y" or "100"; anything else,
			 // e.g. "60", gives state 3.
			 if("Y".equals(pro_over) || "100".equals(pro_over)){state = "2";}
			 String index = video_id;
			 // state is never empty, so this only drops a null or empty video_id, which
			 // ObjectUtils.toString turns into "".
			 if(!"".equals(ObjectUtils.toString(state)) && !"".equals(ObjectUtils.toString(index))){
			 	byte tempState = Byte.parseByte(state);
			 	double tempPoint = 0.0;
			 	if(point!=null && !"".equals(point) && !"null".equals(point) ){tempPoint = Double.parseDouble(point);}

					//修改bean
					changeBeanValue(index,state,tempPoint);
					//改变活动点的状态
					changeActionState(index,tempState,tempPoint);
			 }
			 actwebview.setVisibility(View.GONE);
			 btnPlay.setBackgroundResource(R.drawable.play);
			 rlCourselearning.setVisibility(View.VISIBLE);

			 tvcourseCategories.setBackgroundResource(0);
			 tvcourseLearning.setBackgroundResource(R.drawable.bg_tab_selected);
			 tvcourseCategories.setTextColor(getResources().getColor(R.color.lightGrey));
			 tvcourseLearning.setTextColor(getResources().getColor(R.color.listBg));
			 actwebview.loadUrl("");
			 if(completeFlg){
				 onCompletion_v(null);
			 }else{
				 //进入视频
				 onpuse = false;
				 videoPlay();
			 }
			 //重新学习
			 if("reStudyKnow".equals(reStudyKnowFlg)){
				 Intent vIntent = new Intent();
				 vIntent.setClass(webView.getContext(),VideoViewActivity.class);
				 vIntent.putExtra("flg","{sonReStudyKnow}");
				 // Saved under "videoPausePosition" so this activity's next prepare resumes here
				 // after the new child returns.
				 pausePosition = videoView.getCurrentPosition();
				 S.spService.save("videoPausePosition",pausePosition+"");
				 startActivityForResult(vIntent,1);
			 }
	 	}
		
	}
	/**
	 * Next item to pop: an index into actBeanList for videos with acts, and into qaBeanList in
	 * question mode. uIRefresh, onCompletion_v and findNextPoint all move it.
	 */
	private int actionIndex = 0;
	
	/**
	 * Callers pass act ids and question ids; an id not in actBeanList changes nothing and only
	 * finds the next target.
	 */
	private void changeActionState(String id, byte state, double point){
		if(!ifHasAction) return;
		int index = 0;
		// index ends one past the match, or at the list size when nothing matched; the id check at
		// index - 1 below then fails for a miss.
		for(ActBean act:bean.actBeanList){
			index++;
			if(act.act_id.equals(id)){
				break;
			}
		}
		// 如果活动没有截止则活动状态可以被改变
		if(bean.actBeanList.get(index-1).act_id.equals(id) && bean.actBeanList.get(index-1).pro_over!=null && !"".equals(bean.actBeanList.get(index-1).pro_over)){
			// Only an act whose pro_over is set and not yet "Y" or "100" changes; a finished act
			// keeps its state and score.
			if(!"Y".equals(bean.actBeanList.get(index-1).pro_over) && !"100".equals(bean.actBeanList.get(index-1).pro_over)){
				if(index>0){
					bean.actBeanList.get(index-1).act_status = state;
					if(state == 2){
						bean.actBeanList.get(index-1).user_point = point+"";
						bean.actBeanList.get(index-1).pro_over = "Y";
					}
					bean.actBeanList.get(index-1).is_commit = "Y";
					// state must be 1 to 4 here, since it picks actionIcon[state - 1].
					actionImgArr[index-1].setBackgroundResource(actionIcon[state-1]);
				}
				((WebView) findViewById(R.id.webview)).loadUrl("javascript:window.setdirState('"+ id +"','"+ state +"', '"+ point +"')");
			}
		}
		// Looks one refresh period ahead so an act due right now is not missed when the video
		// resumes.
		findNextPoint(videoView.getCurrentPosition()+bean.freque);
	}
	
	/**
	 * First pass: the first act with status 1 or 4 becomes actionHasReach; status 4 is turned back
	 * into 1 and the directory page is told. Second pass: picks actionIndex. Example: acts at
	 * 10000, 20000, 30000 ms with status 2, 1, 1, a1 marked "Y", authTime 25000: actionHasReach is
	 * 1, k=0 is passed over as seen, and k=1 gives actionIndex 1, so the act at 20000 pops on the
	 * next refresh.
	 */
	private void findNextPoint(long authTime) {
		if (ifHasAction){
			// After this loop actionHasReach is never -1 for a non-empty list: it is the pending
			// index or the list size.
			actionHasReach = -1;
			for(int i = 0; i < bean.actBeanList.size(); i++){
				if(bean.actBeanList.get(i).act_status==1 || bean.actBeanList.get(i).act_status==4){
					actionHasReach = i;
					actionImgArr[i].setBackgroundResource(R.drawable.dian1);
					bean.actBeanList.get(i).act_status = 1;					
					((WebView) findViewById(R.id.webview)).loadUrl("javascript:window.setdirState('"+ bean.actBeanList.get(i).act_id +"','"+ bean.actBeanList.get(i).act_status +"', '"+ bean.actBeanList.get(i).user_point +"')");
				    break;
				}else{
					actionHasReach = bean.actBeanList.size();
				}
			}
			// The first act still ahead of authTime wins; past that, the pending act is chosen
			// once k reaches it, and before it the first act not marked "Y".
			for(int k = 0; k < bean.actBeanList.size(); k++){
				if(authTime<bean.actBeanList.get(k).act_poup_time){
					actionIndex = k;
					break;
				}else if(actionHasReach>-1 && actionHasReach<bean.actBeanList.size() && k>=actionHasReach){
					//进度条已经走到可以启动的活动
					int state = bean.actBeanList.get(actionHasReach).act_status;
					if(authTime>bean.actBeanList.get(actionHasReach).act_poup_time && (state!=1 && state!=4)){
						break;
					}
					if(state == 1){
						actionIndex = actionHasReach;
						break;
					}
				}else{
					// Stays at the list size when every act up to here was seen, which makes
					// uIRefresh stop popping acts.
					actionIndex = bean.actBeanList.size();
					if(!("Y").equals(openActMap.get(bean.actBeanList.get(k).act_id))){
						actionIndex = k;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Places each marker at its share of the bar width, pushed left when too close to the end for
	 * the markers still to come, or right when it would overlap the one before; acts past the end
	 * sit at the right edge.
	 */
	private void upDatePoint(){		
		if(ifHasAction){
			int index = 0, x = 0, preX = 0;
			for(ActBean act:bean.actBeanList){
				double temp = 0;
				long point = act.act_poup_time;
				// Example with a 600 px bar, a 600000 ms video and 20 px markers: acts at 300000
				// and 305000 give 300, then 305 pushed by 15 to 320; an act at 590000 as the last
				// marker gives 590 pulled back to 580, so it ends at 600.
				x =(int)(point/duration*progressBar.getWidth());
				if(point>duration){
					x = progressBar.getWidth();
				}else{
					if(progressBar.getWidth()-x <= (bean.actBeanList.size()-index)*pointWidth){
						temp = point/duration-(pointWidth*(bean.actBeanList.size()-index)-(progressBar.getWidth()-x))/(progressBar.getWidth()+0.0);
						x = (int)(temp*progressBar.getWidth());
					}else if(x-preX < pointWidth){
						temp = point/duration+(pointWidth-(x-preX))/(progressBar.getWidth()+0.0);
						x = (int)(temp*progressBar.getWidth());
					}else{
						temp = point/duration;
						x = (int)(temp*progressBar.getWidth());
					}
				}
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);  
				lp.gravity = Gravity.CENTER_VERTICAL;  
				lp.leftMargin = x;  
				actionImgArr[index].setLayoutParams(lp);
				index++;
				preX = x;
			}
		}
	}

	/**
	 * Runs on the main thread every bean.freque ms and does nothing while paused: it checks
	 * buffering, saves progress, moves the bar, then detects the end, an act's pop time or a
	 * question's time.
	 */
	private synchronized void uIRefresh(){
		final int curent = videoView.getCurrentPosition();
		this.currentTime = curent;
		
		if(videoView.isPlaying()){
			
			// The buffering dialog closes once playback is more than 3 s past the last seek.
			if(EmptyUtils.isNotEmpty(tools) && tools.ifRefresh){
				if((curent-oldSeekPosit)>3000){
					dimiSpeedProcess();
				}
			}
			//每1分钟保存一次数据
			if(curent-oldSeekPosit>60000){
				// Progress is saved once per minute of play since the last seek or save.
				oldSeekPosit = curent;
				checkEboardComplete();
			}
			
			progressBar.setProgress(curent);
			tvCurrentTime.setText(formatter.format(curent-timeOffset));
				
			//播放完成后暂停并显示播放按钮
			if(videoView.getCurrentPosition()>=allposiotion){
				videoView.pause();
				completeFlg =true;
				onCompletion_v(null);
			}else{
				//进度栏控制
				if("Y".equals(bean.pro_over) == false && ("BACT004").equals(bean.act_type)){
					if( bean.demand_time > 0 && videoView.getCurrentPosition()/60000 < bean.demand_time){
						progressBar.setEnabled(false);
					}else{
						progressBar.setEnabled(true);
					}
				}

				// Act mode follows the same seen/unseen rule as onCompletion_v; all other videos
				// use the question branch below.
				if(ifHasAction && ("BACT004").equals(bean.act_type)==false){
					//vpop
					if(actionIndex<bean.actBeanList.size() && videoView.getCurrentPosition() >=bean.actBeanList.get(actionIndex).act_poup_time){
						if(!EmptyUtils.isEmpty(openActMap.get(bean.actBeanList.get(actionIndex).act_id)) && !("N").equals(openActMap.get(bean.actBeanList.get(actionIndex).act_id))){
							checkEboardComplete();
							openActMap.put(bean.actBeanList.get(actionIndex).act_id, "Y");
							//激活下一个活动点
							actionIndex++;
							if(completeFlg){
								onCompletion_v(null);
							}
						}else{
							videoPause();
							//关闭top右上角弹出菜单
							pop.dismiss();
							videoViewClient.setBoard_id(bean.board_id);
							videoViewClient.setTask_id(bean.task_id);
							videoViewClient.setTermcourse_id(bean.termcourse_id);
							videoViewClient.setUser_id(bean.user_id);
							videoViewClient.setRealname(bean.realname);
							videoViewClient.setHeadImage(bean.headImage);
							videoViewClient.setClass_id(bean.class_id);
							videoViewClient.setCourse_id(bean.course_id);
							videoViewClient.setAct_id(bean.actBeanList.get(actionIndex).act_id);
							videoViewClient.setAct_type_id(bean.actBeanList.get(actionIndex).act_type);
							videoViewClient.setPop_msg(bean.actBeanList.get(actionIndex).pop_msg);
							videoViewClient.setPop_voice(bean.actBeanList.get(actionIndex).pop_voice);
							videoViewClient.setAct_require_message(bean.actBeanList.get(actionIndex).act_require_message);
							videoViewClient.setAct_name(bean.actBeanList.get(actionIndex).act_name);
							videoViewClient.setAct_type_name(bean.actBeanList.get(actionIndex).act_type_name);
							videoViewClient.setIs_commit(bean.actBeanList.get(actionIndex).is_commit);
							videoViewClient.setNeed_point(bean.actBeanList.get(actionIndex).need_point);
							videoViewClient.setPro_over(bean.actBeanList.get(actionIndex).pro_over);
							videoViewClient.setCourse_type(bean.course_type);
							actwebview.loadUrl(bean.board_html);
							actwebview.setVisibility(View.VISIBLE);
							// Keeps the save right after opening the page from reporting progress;
							// checkEboardComplete clears it again.
							firstLoadBoard = true;
							checkEboardComplete();
							//表示做过了操作则为Y
							openActMap.put(bean.actBeanList.get(actionIndex).act_id, "Y");
							findNextPoint(videoView.getCurrentPosition());
						}

					}
				}else{
					//达到要求学习时间时更新视频学习时间
					if(isEnabled==true && bean.demand_time>0 && videoView.getCurrentPosition() >=bean.demand_time*60*1000 && "Y".equals(bean.pro_over) == false && ("BACT004").equals(bean.act_type)){
						//视频完成到一定时间的场合，状态进度栏的进度
						progressBar.setEnabled(true);
						// Reached once per activity when the demand time is met: the bar unlocks
						// and the host gets the minutes played.
						double videoTime = videoView.getCurrentPosition()/60000.0;
						double demand_time = bean.demand_time;
						double stuvideoTime = bean.video_time/60000.0;
						String parameter_str = EncryptUtils.encrypt(bean.termcourse_id + "&" + bean.class_id + "&" + bean.task_id + "&" + bean.board_id + "&" + bean.video_user_id);
						setFatherActStatus();
						double video_alltime = allposiotion/60000.0;
						String stuactPercent = getStuActPercent(videoTime,demand_time,video_alltime);
						AppContentUtil.appwView.loadUrl("javascript:window.updVedioTime('"+ bean.user_id +"','"+parameter_str+"','"+ videoTime +"','"+ video_alltime +"','"+ bean.need_point +"','"+ bean.act_type +"','"+
								bean.user_id +"','"+ bean.board_id +"','"+ stuvideoTime +"','"+ demand_time +"','" + stuactPercent + "','"+ bean.pro_over +"','"+bean.need_point+"','"+bean.termcourse_id+"','"+bean.class_id+"','"+bean.task_id+"');");
						bean.pro_over = "Y";
						// pro_over "Y" and isEnabled false keep this report from repeating on
						// later refreshes.
						isEnabled = false;
					}
					//vqa
					//过了问题的时间 问题还没有做 question弹出
					//如果没有下一道题则判定当前是不是最后一题
					if(bean.qaBeanList!=null&&actionIndex<bean.qaBeanList.size()&&bean.qaBeanList.get(actionIndex)!=null&&videoView.getCurrentPosition()>=bean.qaBeanList.get(actionIndex).getQa_time()){
						if((EmptyUtils.isEmpty(openActMap.get(bean.qaBeanList.get(actionIndex).getQa_id())) || ("N").equals(openActMap.get(bean.qaBeanList.get(actionIndex).getQa_id())))&&(bean.qaBeanList.size()>actionIndex+1&&videoView.getCurrentPosition() < bean.qaBeanList.get(actionIndex+1).getQa_time()||bean.qaBeanList.size()==actionIndex+1)){
							videoPause();
							videoViewClient.setType("videoQa");
							videoViewClient.setQaId(bean.qaBeanList.get(actionIndex).getQa_id());
							videoViewClient.setQaTime(bean.qaBeanList.get(actionIndex).getQa_time());
							videoViewClient.setUser_id(bean.user_id);
							videoViewClient.setAct_id(bean.board_id);
							// The question page reads these too; this client never got them
							videoViewClient.setTermcourse_id(bean.termcourse_id);
							videoViewClient.setClass_id(bean.class_id);
							videoViewClient.setTask_id(bean.task_id);
							videoViewClient.setCourse_type(bean.course_type);
							actwebview.loadUrl(bean.board_html);
							actwebview.setVisibility(View.VISIBLE);
							// Moves on at once, so the same question is not opened again on the
							// next refresh while its page is showing.
							actionIndex++;
						}
					}
				}
			}
		}
	}

	/**
	 * Bridge for page scripts. Methods that rebuild the screen post through handler2 to the main
	 * thread; the others act directly on the views or call DatabaseService.
	 */
	class JsInterface{
		public String getVideoLength(){
			// Returned as a float string, e.g. "600000.0", and "0.0" before the video is prepared.
			return duration + "";
		}
		
		public void seek(int time){
			videoView.seekTo(time);
		}
		public void pause(){
			videoPause();
		}
		public void play(){
			videoPlay();
		}

		public String getCurPosition(){
			// Position in ms as text, e.g. "61000".
			return videoView.getCurrentPosition() + "";
		}

		public void setBarEnabled(boolean ifEnable){
			progressBar.setEnabled(ifEnable);
		}
		
		public void toastMsg(String msg){
			Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
		}

		/**
		 * Opens the system share chooser with msg added to a fixed base address; the new-task flag
		 * is set on the inner intent.
		 */
		public void share(String msg){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, "高教通");
			intent.putExtra(Intent.EXTRA_TEXT, "http://www.share-host.example"+msg);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, "分享"));
		}

		public void reStudyKnow(){
			// Resets the start to 0, clears seen marks and leaves the bean for the next instance,
			// which reads it when opened with "reStudyKnow"; then asks the host page to start it.
			handler2.post(new Runnable() {
				public void run() {
					bean.video_time=0;
					openActMap.clear();
					AppContextUtils.boardBean = bean;
					finish();
					AppContextUtils.getAppViewContext().loadUrl("javascript:window.reStudyKnow('reStudyKnow');");
				}
			});
		}

		public void nextKnow(){
			// Same reset as reStudyKnow, but the host page is asked to move to the next item
			// instead.
			handler2.post(new Runnable() {
				public void run() {
					bean.video_time=0;
					openActMap.clear();
					AppContextUtils.boardBean = bean;
					finish();
					AppContextUtils.getAppViewContext().loadUrl("javascript:window.nextKnow();");
				}
			});
		}
		
		public String getFatherActStatus(){
			return setFatherActStatus();
		}

		//处理确认action
		public void videoQaAction(final String qaId,final String state,String isright,final String addright){
			 // Marks the question seen, updates its state, adds addright to the correct-answer
			 // count that getStuActPercent compares with qa_rcount, then closes the page and
			 // resumes or finishes.
			 handler2.post(new Runnable() {
				 public void run() {
					 //处理返回数据
					 if(!"".equals(ObjectUtils.toString(state)) && !"".equals(ObjectUtils.toString(qaId))){
						 byte tempState = Byte.parseByte(state);
						 openActMap.put(qaId, "Y");
						 changeActionState(qaId,tempState,0);
					 }
					 if(EmptyUtils.isNotEmpty(addright)){
					 	// addright must be a whole number, or parseInt throws.
					 	bean.video_qa_right_count =bean.video_qa_right_count+Integer.parseInt(addright);
					 }
					 actwebview.setVisibility(View.GONE);
					 btnPlay.setBackgroundResource(R.drawable.play);
					 rlCourselearning.setVisibility(View.VISIBLE);
					 tvcourseCategories.setBackgroundResource(0);
					 tvcourseLearning.setBackgroundResource(R.drawable.bg_tab_selected);
					 tvcourseCategories.setTextColor(getResources().getColor(R.color.lightGrey));
					 tvcourseLearning.setTextColor(getResources().getColor(R.color.listBg));
					 actwebview.loadUrl("");
					 if(completeFlg){
						 onCompletion_v(null);
					 }else{
						 //进入视频
						 videoPlay();
					 }

				 }
			 });
		 }

		//处理确认action
		public void setAction(final String index,final String state,final String point){
			// Full result of an activity page: bean and markers are updated, the page is closed,
			// and the video resumes or, at the end, goes on with onCompletion_v.
			handler2.post(new Runnable() {
				public void run() {
					//处理返回数据
					if(!"".equals(ObjectUtils.toString(state)) && !"".equals(ObjectUtils.toString(index))){
						byte tempState = Byte.parseByte(state);
						double tempPoint = 0.0;
						if(point!=null && !"".equals(point) && !"null".equals(point) ){tempPoint = Double.parseDouble(point);}
						//修改bean
						changeBeanValue(index,state,tempPoint);
						//改变活动点的状态
						changeActionState(index,tempState,tempPoint);
					}
					actwebview.setVisibility(View.GONE);
					btnPlay.setBackgroundResource(R.drawable.play);
					rlCourselearning.setVisibility(View.VISIBLE);
					tvcourseCategories.setBackgroundResource(0);
	  				tvcourseLearning.setBackgroundResource(R.drawable.bg_tab_selected);
	  				tvcourseCategories.setTextColor(getResources().getColor(R.color.lightGrey));
	  				tvcourseLearning.setTextColor(getResources().getColor(R.color.listBg));
	  				actwebview.loadUrl("");
	  				if(completeFlg){
	  					onCompletion_v(null);
	  				}else{
	  					//进入视频
	  					videoPlay();
	  				}
				}
			});
		}

		//只修改活动状态，不关闭活动页面
		public void setAction2(final String index,final String state,final String point){
			// Unlike setAction it also leaves the video paused and the view unchanged.
			handler2.post(new Runnable() {
				public void run() {
					//处理返回数据
					if(!"".equals(ObjectUtils.toString(state)) && !"".equals(ObjectUtils.toString(index))){
						byte tempState = Byte.parseByte(state);
						double tempPoint = 0.0;
						if(point!=null && !"".equals(point) && !"null".equals(point) ){tempPoint = Double.parseDouble(point);}
						//修改bean
						changeBeanValue(index,state,tempPoint);
						//改变活动点的状态
						changeActionState(index,tempState,tempPoint);
					}

				}
			});
		}

		public void goAct(final String url){
			// Runs on the bridge's calling thread, with no post to the main thread.
			actwebview.loadUrl(url);
		}
		
		/*响应js调用UONLINE 本地库方法*/
		public String getUonlineAct(String act_id,String act_type){
			// These pass page calls to DatabaseService and return its string results to the page
			// unchanged.
			return DatabaseService.queryUonlineAct(act_id,act_type);
		}
		/*响应js调用UONLINE setActStatus*/
		public String setActStatus(String act_type,String user_id,String act_id,String point,String proover){
			return DatabaseService.setActStatus(act_type,user_id,act_id,point,proover);
		}
		/*响应js调用UONLINE addRecordAct*/
		public String addRecordAct(String data,String act_type, String user_id,String act_id,String termcourse_id,String class_id,String course_id,String task_id){
			return DatabaseService.addRecordAct(data,act_type, user_id,act_id,termcourse_id,class_id,course_id,task_id);
		}
		/*响应js调用UONLINE getRecordAct*/
		public String getRecordAct(String act_type,String user_id,String act_id){
			return DatabaseService.getRecordAct(act_type,user_id,act_id);
		}
		/*响应js调用UONLINE 视频获取提问试题答案*/
		public void getVideoQaInfo(String qaInfo){
		}
		/*响应js调用UONLINE 添加UonlineCourseData*/
		public String addUonlineCourseData(String act_type,String user_id,String termcourse_id,String class_id,String course_id,String task_id,String act_id,String board_id,String act_data){
			return DatabaseService.addUonlineCourseData(act_type, user_id, termcourse_id, class_id, course_id, task_id, act_id, board_id, act_data);
		}
		/*响应js调用UONLINE 获取UonlineCourseData*/
		public String queryUonlineCourseData(String act_type,String user_id,String termcourse_id,String class_id,String course_id,String task_id,String act_id,String board_id){
			// Returns "" when the query throws, and always closes the database afterwards.
			String jsonData = "";
			try{
				jsonData = DatabaseService.dao.queryUonlineCourseData(act_type, user_id, termcourse_id, class_id, course_id, task_id, act_id, board_id);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				DatabaseService.closeDb();
			}
			return jsonData;
		}
		
		/*响应js调用UONLINE 添加addUonlineTask*/
		public String addUonlineTask(String url,String data,String act_type,String user_id,String act_id,String son_act_id,String termcourse_id,String class_id,String task_id){
			return DatabaseService.addUonlineTask(url, data,act_type,user_id,act_id,son_act_id,termcourse_id,class_id,task_id);
		}

		/*响应js调用UONLINE 获取学习记录*/
		public String getLearnRecord(String termcourse_id,String class_id,String user_id){
			return DatabaseService.queryLearnRecord(termcourse_id, class_id, user_id);
		}
		
		/*判断网络是否连接*/
		public String checkConnectionFct(){
			// Returns "Y,WIFI", "Y,GPRS" or "N,"; wifi is checked last, so it wins when both are
			// connected.
			String hasNet = "N";
			String netType = "";
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);   
	        NetworkInfo networkInfo =  connManager.getActiveNetworkInfo(); 
			if (networkInfo == null){
				hasNet = "N";
				netType = "";
			} 
	        else{
	        	boolean available = networkInfo.isAvailable(); 
	        	if (available==false){
	        		hasNet = "N";
	        	}
	        }
	        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        if(mobileInfo != null && NetworkInfo.State.CONNECTED == mobileInfo.getState()){
	        	hasNet = "Y";
	        	netType = "GPRS";
	        }
	        // Overrides the mobile result; an active network that is neither connected mobile nor
	        // wifi stays "N".
	        NetworkInfo.State wifi =connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	        if(NetworkInfo.State.CONNECTED ==wifi){
	        	hasNet = "Y";
	        	netType = "WIFI";
	        }
	        return hasNet + "," + netType;
		}

		/*跳转市场下载FLASH插件*/
		public void goMarketFlash(){
			// Opens the store page for the plugin package that checkFlash looks for.
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setData(Uri.parse("market://details?id=com.adobe.flashplayer"));
			startActivity(installIntent);
		}
		
		/*判断FLASH插件是否下载*/
		public String checkFlash(){
			// "Y" only when that exact package name is installed.
			PackageManager manager = getPackageManager();
	        List<PackageInfo> infos = manager.getInstalledPackages(PackageManager.GET_SERVICES);
	        for (PackageInfo info : infos) {
	            if ("com.adobe.flashplayer".equals(info.packageName)) {
	                return "Y";
	            }
            }
			return "N";
		}

		/**
		 * Starts the child video with its data wrapped in braces, the form its "flg" parser
		 * strips, and saves the position so this video can resume when it returns.
		 */
		public void execVideo(String data) {
			Intent vIntent;
			try{
				vIntent = new Intent();
				vIntent.setClass(webView.getContext(),VideoViewActivity.class);
				// Request code 1 routes the child's result to onActivityResult.
				vIntent.putExtra("flg", "{"+data+"}");
				pausePosition = videoView.getCurrentPosition();
				S.spService.save("videoPausePosition",pausePosition+"");
				startActivityForResult(vIntent,1);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	 
	/**
	 * Opens videoUrl[i], resumes from pausePosition or else the saved video_time, and starts
	 * playing; a stream without network shows only the no-network dialog.
	 */
	private void action_btnVideoFormat(int i) {
		pausePosition = videoView.getCurrentPosition();
		int start_time = bean.video_time;
		// Only the "http:" prefix counts as a stream; every other path, "https:" included, goes
		// down the local branch.
		if(bean.videoUrl[i].startsWith("http:")){
			isLocalVideo = false;
			if(NetWorkTools.isAvailableNetWork()){
				videoView.setVideoPath(bean.videoUrl[i]);
				//进度条处理
		    	if(tools == null){
		    		tools = new SpeedTest();
		    	}else{
		    		tools.ifRefresh = true;
		    		tools.ifFirst = false;
		    	}
		    	if(progressDialog == null){
		    		progressDialog = ProgressDialog.show(BoardViewActivity.this,"","", true,true);
		    		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			    		   @Override
			    		   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			    		   	   if(keyCode == KeyEvent.KEYCODE_BACK){
			    		   		   setFatherActStatus();
			    		   		   dialog.dismiss();
			    		   		   finish();
			    		   		   return true;
			    		   	   }
			    		   	   else{
			    		   		   return false;
			    		   	   }	    		    
			    		   }
		    		};
		    		progressDialog.setOnKeyListener(onKeyListener);
		    		progressDialog.setCancelable(false);
		    		progressDialog.setContentView(R.layout.download);
		    		txtSpeed = (TextView) progressDialog.findViewById(R.id.txtProgress);
		    	}
				progressDialog.show();
			}else{
				if(dialogNetWork == null){
					initNetWorkDialog();
				}
				dialogNetWork.show();
			}
		}else{
			isLocalVideo = true;
			videoView.setVideoPath(bean.videoUrl[i]);
		}
		// Seek and start run on both branches, even after the no-network dialog.
		if(pausePosition != 0){
			videoView.seekTo(pausePosition);
		} else{
			videoView.seekTo(start_time);
		}
		
		videoView.start();
	}
	/**
	 * 更新父页面
	 * @return 当前进度
	 */
	private String setFatherActStatus(){
		// Computes the progress and points sent to the parent page, never lowers a progress
		// already stored, and keeps the result in new_over and new_point for checkEboardComplete;
		// the return value is the computed progress.
		String video_id = bean.board_id;
		String pro_over = "N";
		String user_point = "0";
		DecimalFormat df = new DecimalFormat("#.#");
		// With acts, the video counts as one more share next to the acts. Example: 3 acts, 1 done
		// with "4" points, 300000 of 600000 ms played: 25 + 12.5 = 37.5, formatted as "38", with
		// points "4".
		if(ifHasAction ==true){
			int completeActCount = 0;
			double point=0.0;
			for(ActBean act:bean.actBeanList){
				if(act.act_status==2){
					completeActCount++;
					if(act.user_point!=null && !"".equals(act.user_point))
						point += Double.parseDouble(act.user_point);
				}
			}
			double act_progress = (completeActCount+0.0)/(bean.actBeanList.size()+1)*100;
			double video_progress;
			if(videoView.getCurrentPosition()>0){
				video_progress = (videoView.getCurrentPosition()+0.0)/videoView.getDuration()*(100.0/(bean.actBeanList.size()+1));
			}else{
				// At position 0 the video's share counts as fully watched.
				video_progress = 100.0/(bean.actBeanList.size()+1);
			}
			video_progress = video_progress+act_progress;
			user_point = df.format(point);
			DecimalFormat df1 = new DecimalFormat("#");
			pro_over = df1.format(video_progress);
		}else {
			// With a demand time: "Y" once it is reached, else the percent of minutes played, e.g.
			// 4 of 10 minutes gives "40"; need_point is awarded once this or the stored value is
			// finished.
			if(bean.demand_time>0){
				int currentTime = videoView.getCurrentPosition();
				if(currentTime >= bean.demand_time*60*1000){
					pro_over = "Y";
				}else{
					double videoTime = VideoUtil.formatDou(videoView.getCurrentPosition()/60000.0);
					double demand_time = bean.demand_time;
					int proOver = (int)(videoTime/demand_time*100);
					pro_over=ObjectUtils.toString(proOver);
				}

				if("Y".equals(pro_over)||"100".equals(pro_over)||"Y".equals(bean.pro_over)||"100".equals(bean.pro_over)){
					user_point = bean.need_point+"";
				}
			}else {
				// Without a demand time the progress is the share of the length played, in whole
				// percent.
				int proOver = (int)((videoView.getCurrentPosition()+0.0)/videoView.getDuration()*100);
				pro_over=ObjectUtils.toString(proOver);
				if("Y".equals(pro_over)||"100".equals(pro_over)||"Y".equals(bean.pro_over)||"100".equals(bean.pro_over)){
					user_point = bean.need_point+"";
				}
			}
		}

		// A finished video always reports "Y"; otherwise a lower new percent is replaced by the
		// stored one, so "60" stored and "40" computed still reports "60".
		if("Y".equals(bean.pro_over)|| "100".equals(bean.pro_over)){
			handler2.post(new FatherCallBack(video_id, "Y", user_point, videoView.getCurrentPosition(), bean.act_type));
		}else{
			boolean tempFlg = true;
			//防止控件来回刷进度
			if(!"".equals(pro_over) && !"N".equals(pro_over)&& !"Y".equals(pro_over)){
				if(!"".equals(bean.pro_over) && !"N".equals(bean.pro_over) && Double.parseDouble(bean.pro_over)>Double.parseDouble(pro_over)) {
					tempFlg = false;
				}
			}
			if(tempFlg){
				handler2.post(new FatherCallBack(video_id, pro_over, user_point, videoView.getCurrentPosition(), bean.act_type));
			}else{
				handler2.post(new FatherCallBack(video_id,bean.pro_over,user_point, videoView.getCurrentPosition(), bean.act_type));
			}
		}
		// The unclamped value is kept, so checkEboardComplete does its own comparison with the
		// stored progress.
		bean.new_over = pro_over;
		bean.new_point = user_point;
		return pro_over;
	}

	public void videoPause(){
		// The position is read after pausing so the saved value matches where the video stopped.
		videoView.pause();
		pausePosition = videoView.getCurrentPosition();
		S.spService.save("pausePosition",pausePosition+"");
	}
	
	private void videoPlay(){
		// Closing the buffering dialog first also stops the speed meter's refresh.
		dimiSpeedProcess();
		videoView.start();
	}
	/**
	 * check视频是否完成
	 * 1.更新course表的进度
	 * 2.更新eboard视频播放时间
	 */
	private void checkEboardComplete(){
		// Two paths: most types refresh the parent, report course progress unless it is finished
		// or would drop, and always save the watch position; "BACT004" sends minutes played and a
		// completion percent instead.
		if("BACT004".equals(bean.act_type) == false){
			setFatherActStatus();
			String new_over = bean.new_over;
			String new_point = bean.new_point;
			//防止控件来回刷进度
			boolean tempFlg = true;
			// Nothing is reported once the stored progress is "Y" or "100", nor when it is larger
			// than the new value.
			if(!"Y".equals(bean.pro_over) && "100".equals(bean.pro_over) == false){
				if(!"".equals(bean.pro_over) && !"N".equals(bean.pro_over) && !"".equals(new_over) && !"N".equals(new_over) && !"Y".equals(new_over) && Double.parseDouble(bean.pro_over)>Double.parseDouble(new_over)) {
					tempFlg = false;
				}
				// The report is skipped once right after uIRefresh opens an activity page.
				if(tempFlg && firstLoadBoard==false){
					if(new_over == "Y"){
						new_over = "100";
					}
					AppContentUtil.appwView.loadUrl("javascript:window.checkEboardComplete('"+ bean.pro_over +"','"+ new_over +"','"+
							bean.termcourse_id +"','"+ bean.class_id +"','"+ bean.task_id +"','"+ bean.user_id +"','"+ bean.board_id +"', '"+ new_point +"', '"+ bean.old_point + "', '"+ bean.need_point +"');");
				}
			}
			if(firstLoadBoard){
				firstLoadBoard = false;
			}
			// The watch position is saved even when the progress report was skipped.
			AppContentUtil.appwView.loadUrl("javascript:window.editBoardTime('"+videoView.getCurrentPosition()+"','"+bean.board_id+"','"+bean.user_id+"','"+bean.need_point+"');");
		}else{
			double videoTime = videoView.getCurrentPosition()/60000.0;
			double demand_time = bean.demand_time;
			double stuvideoTime = bean.video_time/60000.0;
			String parameter_str = EncryptUtils.encrypt(bean.termcourse_id + "&" + bean.class_id + "&" + bean.task_id + "&" + bean.board_id + "&" + bean.video_user_id);

			setFatherActStatus();
			double video_alltime = allposiotion/60000.0;
			// Stored so that onCompletion_v can award need_point when it is "100".
			stuactPercent = getStuActPercent(videoTime,demand_time,video_alltime);
			AppContentUtil.appwView.loadUrl("javascript:window.updVedioTime('"+ bean.user_id +"','"+parameter_str+"','"+ videoTime +"','"+ video_alltime +"','"+ bean.need_point +"','"+ bean.act_type +"','"+
					bean.user_id +"','"+ bean.board_id +"','"+ stuvideoTime +"','"+ demand_time +"','" + stuactPercent + "','"+ bean.pro_over +"','"+bean.need_point+"','"+bean.termcourse_id+"','"+bean.class_id+"','"+bean.task_id+"');");
		}
	}
	//更新all_act_status中对应活动的状态和得分
	 public void changeBeanValue(String act_id,String state,Double point){
		 //修改bean
		if(bean.all_act_status == null || "".equals(bean.all_act_status)){
			return;
		 }
		// all_act_status holds "id,point,status" entries joined by "&"; every entry needs three
		// fields or the index reads below throw. Example: "a1,0,1&a2,3,2" with a1, "2", 5.0
		// becomes "a1,5.0,2&a2,3,2".
		String[] oldVstr = bean.all_act_status.split("&");
		String newVstr = "";
		for(int j=0;j<oldVstr.length;j++) {
			String[] dirState = oldVstr[j].split(",");
			String act_id_temp = dirState[0];
			String user_point_temp = dirState[1];
			String act_status_temp = dirState[2];
			if(act_id_temp.equals(act_id)){
				act_status_temp = state;
				// A point of 0 keeps the old score and changes only the status.
				if(point>0){
					user_point_temp = ""+point;
				}
			}
			newVstr = newVstr +act_id_temp+","+user_point_temp+","+act_status_temp+"&";
		}
		if(!"".equals(newVstr)){
			// Drops the trailing "&" added after the last entry.
			newVstr = newVstr.substring(0, newVstr.length()-1);
		}
		bean.all_act_status = newVstr;
		// The host page gets the same change, so its copy stays in step with the bean.
		AppContentUtil.appwView.loadUrl("javascript:window.editEboardActStatu('"+ act_id +"','"+ state +"','"+ point +"');");
	 }
	 /**
	  * Video share is minutes against the demand time, capped at 100, or else against the whole
	  * length; with questions it is averaged with 0 or 100. Example: 7.5 of 10 minutes gives 75,
	  * and 75 + 0 halved gives "37".
	  */
	 public String getStuActPercent(double videoTime,double finishTime,double video_alltime){
		String stuactPercent;
		DecimalFormat df = new DecimalFormat("#");
		String videoPercent="0";
		String qaPercent="0";
		// Capping at finishTime keeps the video share at most 100, e.g. 12 of 10 minutes gives
		// 100.
		if(finishTime>0){
			videoTime = videoTime>finishTime?finishTime:videoTime;
			videoPercent= df.format(videoTime/finishTime*100);
		}else if(video_alltime>0){
			videoPercent= df.format(videoTime/video_alltime*100);
		}
		// The question share is all or nothing: 100 only once the right answers reach qa_rcount.
		if(bean.qa_rcount>0 && bean.video_qa_right_count>=bean.qa_rcount){
			qaPercent="100";
		}

		//视频完成度算法
		if(finishTime>0 && bean.qa_rcount>0){
			// Integer division, so an odd sum loses its half.
			stuactPercent = df.format((Integer.parseInt(videoPercent)+Integer.parseInt(qaPercent))/2);
		}else if(finishTime>0){
			stuactPercent = df.format(Integer.parseInt(videoPercent));
		}else if(bean.qa_rcount>0){
			stuactPercent = df.format((Integer.parseInt(videoPercent)+Integer.parseInt(qaPercent))/2);
		}else{
			stuactPercent = df.format(Integer.parseInt(videoPercent));
		}
		return stuactPercent;
	}

	/**
	 * One-shot guard for the demand-time report in uIRefresh.
	 */
	private boolean isEnabled = true;
	/**
	 * Measures download speed by reading the interface counters every 3000 ms, taking the change
	 * since the last read and showing it in the buffering dialog.
	 */
	class SpeedTest{
		public double speed;
		public boolean ifRefresh = true;
		private boolean ifFirst = true;
		private FileReader fr = null;
		private BufferedReader bufr = null;
		/**
		 * Each interface line in this file holds 16 counters after "name:"; columns 0 and 1 are
		 * received bytes and packets, 8 and 9 sent bytes and packets.
		 */
		public final String DEV_FILE = "/proc/self/net/dev";
		/**
		 * Start at "0" so an interface missing from the file adds nothing to the sum.
		 */
		String[] ethData = new String[]{"0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"};
		String[] gprsData = new String[]{"0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"};
		String[] wifiData = new String[]{"0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"};
		/**
		 * Previous readings in order: eth0 received bytes, received packets, sent bytes, sent
		 * packets, then the same four for rmnet0 and for wlan0.
		 */
		String[] data = new String[]{"0","0","0","0","0","0","0","0","0","0","0","0"};
		final String ETHLINE = "eth0";
		final String WIFILINE = "wlan0";
		final String GPRSLINE = "rmnet0";
		
		private Runnable mRunnable;
		private Handler mHandler;
		
		public SpeedTest() {
			mRunnable = new Runnable() {			
				@Override
				public void run() {
					// The loop keeps rescheduling itself while ifRefresh is off, reading nothing,
					// until onDestroy removes it.
					if(ifRefresh) refresh();
					mHandler.postDelayed(mRunnable, 3000);//消息循环
				}
			};	
			mHandler = new Handler() {			
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The first result is skipped, since it was measured against the zero start
					// values and holds the whole counter.
					if(msg.what == 1){
						if(ifFirst){
							ifFirst = false;
						}else{
							// bytes / 3072 is bytes per 3 s in KB per second; 3145728 bytes gives
							// 1024 kb/s.
							speed = ((Long)msg.obj) / 3072;
							txtSpeed.setText(((int)speed) + " kb/s ");
						}
					}						
				}
			};
			// The first reading runs at once, so the second, three seconds later, is the first one
			// shown.
			if(mHandler!=null) mHandler.postDelayed(mRunnable, 0);
		}
		
		/**
		 * Reads and parses the counter file, works out the change, stores the new values and hands
		 * the received-bytes total to mHandler.
		 */
		public void refresh() {	
			try {
				fr = new FileReader(DEV_FILE);
				bufr = new BufferedReader(fr, 500);		
			} catch (Exception e) {
				e.printStackTrace();
			}
			String line;
			try {
				while ((line = bufr.readLine()) != null) {
					// Splitting on ":" leaves the counters in element 1; a line is matched if it
					// contains the interface name anywhere.
					String[] data_temp = line.trim().split(":");
					if (line.contains(ETHLINE)) {
						// Runs of spaces give empty tokens, which are skipped so the counters pack
						// into indexes 0 to 15.
						String[] netData = data_temp[1].trim().split(" "); 
			            int j=0;
			            for(int k=0;k<netData.length;k++){ 
				         	if(netData[k].length()>0){ 
				         		ethData[j] = netData[k];
					            j++;
				         	}
			            }
					} else if (line.contains(GPRSLINE)) {
						String[] netData = data_temp[1].trim().split(" "); 
			            int j=0;
			            for(int k=0;k<netData.length;k++){ 
			             if(netData[k].length()>0){ 
			            	  gprsData[j] = netData[k];
				              j++;
			            	  }
			            }
					}else if (line.contains(WIFILINE)) {
						String[] netData = data_temp[1].trim().split(" ");
			             int j=0;
			             for(int k=0;k<16;k++){ 
				              wifiData[j]  = netData[k];
				              if(wifiData[j].trim().equals(""))
					               wifiData[j] = "0";
				              j++;
			             }
					}
				}
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Changes since the last read, in the same order as data.
			long[] delta = new long[]{
				Long.parseLong(ethData[0]) - Long.parseLong(data[0]),
				Long.parseLong(ethData[1]) - Long.parseLong(data[1]),
				Long.parseLong(ethData[8]) - Long.parseLong(data[2]),
				Long.parseLong(ethData[9]) - Long.parseLong(data[3]),
				Long.parseLong(gprsData[0]) - Long.parseLong(data[4]),
				Long.parseLong(gprsData[1]) - Long.parseLong(data[5]),
				Long.parseLong(gprsData[8]) - Long.parseLong(data[6]),
				Long.parseLong(gprsData[9]) - Long.parseLong(data[7]),
				Long.parseLong(wifiData[0]) - Long.parseLong(data[8]),	
				Long.parseLong(wifiData[1]) - Long.parseLong(data[9]),
				Long.parseLong(wifiData[8]) - Long.parseLong(data[10]),
				Long.parseLong(wifiData[9]) - Long.parseLong(data[11])
			};
			// The new readings become the base for the next delta.
			data[0] = ethData[0];
			data[1] = ethData[1]; 
			data[2] = ethData[8]; 
			data[3] = ethData[9];
			data[4] = gprsData[0];
			data[5] = gprsData[1]; 
			data[6] = gprsData[8]; 
			data[7] = gprsData[9]; 
			data[8] = wifiData[0];
			data[9] = wifiData[1]; 
			data[10] = wifiData[8]; 
			data[11] = wifiData[9]; 
			
			// Only received bytes of the three interfaces count toward the speed.
			long traffic_data = delta[0] + delta[4] + delta[8];
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.obj = traffic_data;
			mHandler.sendMessage(msg);
		}
	}
	
	//关闭缓冲进度框
	private synchronized void dimiSpeedProcess(){
		// Stops the speed refresh and closes the dialog; any exception here is dropped so playback
		// goes on.
		try{
			if(this.progressDialog!=null){
				tools.ifRefresh = false;
				this.progressDialog.dismiss();
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Shows msg in txtToast placed by author: type 0 puts its left edge there, 1 centres it 15 px
	 * left of it, other types put its right edge 10 px left of it; width 100, author 200 and type
	 * 1 give margin 235.
	 */
	private void toast(String msg, int author, int type){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);   
        txtToast.setText(msg);
        switch(type){
        case 0:
			lp.leftMargin = author;
			break;
		case 1:
			lp.leftMargin = txtToast.getWidth()/2 + author - 15;
			break;
		default:
			lp.leftMargin = txtToast.getWidth() + author -10;
			break;
		}
        txtToast.setLayoutParams(lp);
        txtToast.setVisibility(View.VISIBLE);
	}
}
