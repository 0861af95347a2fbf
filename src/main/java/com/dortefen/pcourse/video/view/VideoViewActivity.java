/*
 * Plays one course video, local or http, in a VideoViewCustom and drives lesson pages in three
 * WebViews that share one JavaScript bridge. onCreate parses the launch extra into a VideoBean and
 * builds the views. A thread then posts uIRefresh to the main thread every bean.freque ms; it
 * moves the seek bar, detects the end, unlocks seeking after the required minutes and pops a
 * question page at each qa_time. The static openActMap, with actionIndex and actionHasReach,
 * tracks pending questions. getVideoComplete and getStuActPercent compute progress, which goes to
 * the host page through javascript: URLs and to the caller through result code 2.
 */
package com.dortefen.pcourse.video.view;

import android.annotation.SuppressLint;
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
import com.dortefen.pcourse.utils.AppContextUtils;
import com.dortefen.pcourse.utils.MyWebChromeClient;
import com.dortefen.pcourse.video.bean.ActBean;
import com.dortefen.pcourse.video.bean.QaBean;
import com.dortefen.pcourse.video.bean.VideoBean;
import com.dortefen.pcourse.video.util.EncryptUtils;
import com.dortefen.pcourse.video.util.FatherCallBack;
import com.dortefen.pcourse.video.util.SpinnerAdapter;
import com.dortefen.pcourse.video.util.VideoViewCustom;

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
 * Registers itself as the video view's prepared, completion and error listener and as the touch
 * listener of the course area. The seek bar built in initProcessBar gets its own anonymous change
 * listener.
 */
public class VideoViewActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        android.widget.SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    /* 起始播放时间，单位毫秒 */
    private int pausePosition = 0;
    private VideoViewCustom videoView;
    private RelativeLayout rlHead;
    private RelativeLayout rlCourselearning;
    private WebView webView;
    private WebView actwebview;
    private WebView readyDataView;
    private LinearLayout llCourse;
    private PopupWindow pop;
    private Button btnTopMenu;
    private SharedPreferences sharedata;
    private Button btn_top_prev;
    private Button btn_top_left_back;
    private TextView btn_top_title;
    private TextView tvcourseLearning;
    private TextView tvcourseCategories;
    private TextView tvSMSascension;
    private TextView tvCurrentTime;
    private TextView tvTotalTime;
    private Button btnPlay;
    private Button btnZoom;
    private Button btnNotes;
    private Button btnQuestion;
    private Button btnBookmark;
    private Button btnMessage;
    private SeekBar progressBar;
    private SimpleDateFormat formatter;
    private VideoBean bean;
    /**
     * Length in milliseconds, read in onPrepared; it stays 0 until the media is prepared.
     * getVideoComplete treats 0 as "not prepared" and falls back to bean.pro_over. It is the seek
     * bar maximum and the divisor for marker positions in upDatePoint.
     */
    private float duration; // 视频时长
    private FrameLayout processBarContainer = null;
    /**
     * True only when the parsed bean has a non-empty actBeanList. It gates marker building,
     * question lookup and every state update from the pages.
     */
    private boolean ifHasAction = false;
    private int[] actionIcon = null;
    private ImageView[] actionImgArr = null;
    /**
     * Index of the first act whose status is 1 or 4, found by findNextQa or findNextPoint. It is
     * -1 before a search and equals the list size when no such act exists. The seek listener
     * blocks seeks past that act's popup time.
     */
    private int actionHasReach = -1;
    private boolean isLocalVideo = true;
    /**
     * Index of the next question that uIRefresh may pop. A value at or beyond qaBeanList.size()
     * means none is pending. It is reset to 0 when the completion summary is shown.
     */
    private int actionIndex = 0;
    /**
     * Raw offset of the default time zone. It is subtracted before a millisecond count is
     * formatted with HH:mm:ss, so the count prints as elapsed time. For example, at a raw offset
     * of 28800000 ms, 90000 ms minus the offset formats as 00:01:30 in that zone.
     */
    private int timeOffset;
    private int displayHeight;
    private int displayWidth;
    private Thread tUIRefresh = null;
    /**
     * Loop condition of the refresh thread. onStop and onDestroy clear it, and onRestart sets it
     * again before starting a new thread.
     */
    private boolean refreshFlag = true;
    /**
     * Created on the first http playback (or on restart) and reused. Its ifRefresh flag switches
     * network sampling on while the buffering dialog is up.
     */
    private SpeedTest tools = null;
    private TextView txtSpeed = null;
    private ProgressDialog progressDialog;
    /**
     * Pixel width of one marker image, measured on a background thread after layout and used by
     * upDatePoint to keep markers from overlapping.
     */
    private int pointWidth = 0;
    private AlertDialog dialogNetWork = null;
    private TextView txtToast = null;
    /**
     * Makes the demand-time progress report in uIRefresh fire only once per activity instance; it
     * is set false right after the report.
     */
    private boolean isEnabled = true;
    private Handler handler2 = new Handler();
    private Handler handler = new Handler();
    /**
     * Whether the play and zoom buttons are showing over the video. onTouch toggles it and runPlay
     * clears it after the timeout.
     */
    private Boolean display = false;
    private Boolean screenOrientation = false;// true为横屏，false为竖屏
    private SharedPreferences.Editor sharedataEditor;
    /**
     * When true, the next checkEboardComplete skips the host checkEboardComplete call once and
     * clears the flag; editBoardTime is still sent.
     */
    private Boolean firstLoadBoard = false;// 第一次加载视频状态
    /**
     * Set once playback reaches the end, from onCompletion or from uIRefresh. Afterwards, pages
     * that report an answer run onCompletion_v instead of resuming, and the back key always takes
     * the exit path.
     */
    private boolean completeFlg = false;
    /**
     * Set by onPause once a position has been saved. While it is true, onPrepared only dismisses
     * the buffering dialog and skips the seek, bar rebuild and autoplay.
     */
    private boolean onpuse = false;
    /**
     * Only the first playback error shows a toast; later errors just resume silently.
     */
    private boolean firstViedoError = true;
    /**
     * Marks a launch that replays a video whose bean was left in AppContextUtils by the bridge's
     * reStudyKnow or nextKnow.
     */
    private boolean reStudyKnow = false;// 标记是否打开重新学习
    // 视频时长
    private double allposiotion = 0;
    // 阅读进度
    private String stuactPercent = "0";
    /**
     * Static, so it is shared across instances; onCreate clears it so that entries from a previous
     * video do not carry over. Keys are question ids. "Y" means shown or skipped, "N" means still
     * due, and a missing entry counts as due in uIRefresh.
     */
    public static Map<String, String> openActMap = new HashMap<String, String>();
    /**
     * Position of the last user seek. uIRefresh measures from it to dismiss the buffering dialog
     * after 3000 ms of play, and to send a progress report every 60000 ms.
     */
    private int oldSeekPosit = 0;
    /**
     * Time of the first back press. A second press within 2000 ms leaves the video.
     */
    private long preTimeOfKeyBack = 0;
    /**
     * Set to the full duration on completion so getVideoComplete counts the whole video; while 0
     * the current position is used instead.
     */
    private double nowVideoTime = 0;
    /**
     * Last position sampled by uIRefresh. onConfigurationChanged seeks back to it after resizing
     * the surface.
     */
    private int currentTime = 0;
    private VideoDirViewClient videoDirViewClient;
    /**
     * Client for the actwebview pages. It is reassigned in actwebviewDispose, so after initialize
     * it belongs to actwebview, and readyDataView keeps the earlier instance.
     */
    private VideoViewClient videoViewClient;

    /*
     * 监听Home键
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // Keys and values of the close-system-dialogs broadcast that tell a home press apart from
        // a long press.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A home press calls onPause directly. That saves the position and sends a progress
            // report, just as leaving the activity would.
            if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    onPause();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    // 长按Home键，不做处理
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map is static, so it is emptied first; otherwise questions marked "Y" for another
        // video would never pop here.
        openActMap.clear();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video);

        sharedataEditor = getSharedPreferences("data", MODE_PRIVATE).edit();

        // The extra is either a serialized video description for VideoBean.setData or one of the
        // replay markers tested in initData.
        String testData = getIntent().getStringExtra("flg");

        // Drops the first and last character of the extra. A null extra, or one shorter than two
        // characters, throws here and the activity never starts.
        testData = testData.substring(1, testData.length() - 1);

        // Must run before initialize, which reads bean for titles, tools, ids and video URLs.
        initData(testData);
        // 初始化动作
        initialize();
        initNetWorkDialog();
        // Started last because uIRefresh reads videoView, bean and formatter, which initialize
        // sets up.
        startVedioThread();
    }

    /**
     * Builds the bean from the launch data, or reuses a bean kept in AppContextUtils for a replay.
     * ifHasAction is derived from the result.
     */
    private void initData(String data) {
        nowVideoTime = 0D;
        bean = new VideoBean();

        // Replay launches reuse the bean left in AppContextUtils.videoBean or videoSonBean, whose
        // video_time was reset to 0 by the bridge before finishing.
        if ("reStudyKnow".equals(data)) {
            this.reStudyKnow = true;
            bean = AppContextUtils.videoBean;
        } else if ("sonReStudyKnow".equals(data)) {
            this.reStudyKnow = true;
            bean = AppContextUtils.videoSonBean;
        } else {
            bean.setData(data);
        }
        // onPrepared, changeVideoQaState and findNextQa use the same index in qaBeanList and
        // actBeanList, so the code relies on both lists having matching length and order.
        if (bean.actBeanList != null && !bean.actBeanList.isEmpty()) {
            this.ifHasAction = true;
        }
    }

    /*
     * 初始化video控件 1.初始化界面 2.初始化事件
     */
    @SuppressLint("SetJavaScriptEnabled")
	public void initialize() {
        // Screen size is taken once, in the orientation at creation. onConfigurationChanged swaps
        // width and height from these values.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 设备分辨率
        displayHeight = dm.heightPixels;
        displayWidth = dm.widthPixels;
        // Format Time
        formatter = new SimpleDateFormat("HH:mm:ss");
        // Paired with formatter; see timeOffset.
        timeOffset = TimeZone.getDefault().getRawOffset();
        txtToast = (TextView) this.findViewById(R.id.txtToast);

        rlHead = (RelativeLayout) findViewById(R.id.rl_head);
        rlCourselearning = (RelativeLayout) findViewById(R.id.rl_course_learning);
        llCourse = (LinearLayout) this.findViewById(R.id.ll_course);
        // 顶部菜单
        btnTopMenu = (Button) this.findViewById(R.id.btn_top_menu);
        btn_top_prev = (Button) this.findViewById(R.id.btn_top_prev);
        btn_top_left_back = (Button) this.findViewById(R.id.btn_top_left_back);
        btn_top_title = (TextView) this.findViewById(R.id.btn_top_title);
        // 程序容器
        videoView = (VideoViewCustom) this.findViewById(R.id.videoview01);
        // 课程学习
        tvcourseLearning = (TextView) this.findViewById(R.id.tv_course_learning);
        // 课程目录
        tvcourseCategories = (TextView) this.findViewById(R.id.tv_course_categories);
        // 当前时间显示
        tvCurrentTime = (TextView) this.findViewById(R.id.tv_current_time);
        // 全部时间显示
        tvTotalTime = (TextView) this.findViewById(R.id.tv_total_time);

        // 网络容器
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setPluginsEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        videoDirViewClient = new VideoDirViewClient();
        webView.setWebViewClient(videoDirViewClient);
        // Pages call the bridge as poupCourseInfo.*. All three WebViews register the same
        // interface name, each with its own JsInterface instance.
        webView.addJavascriptInterface(new JsInterface(), "poupCourseInfo");
        webView.setWebChromeClient(new MyWebChromeClient(this));

        readyDataView = (WebView) findViewById(R.id.readyDataView);
        // Loads readyData.html with the ids it needs set on the client first. It also creates the
        // first VideoViewClient.
        readyDataDispose();

        // 视频加载页面网络初始化
        actwebview = (WebView) findViewById(R.id.actwebview);
        // Configures actwebview and replaces videoViewClient with a new client. From here on,
        // setters on the field affect only actwebview's pages.
        actwebviewDispose();

        // 播放按钮
        btnPlay = (Button) this.findViewById(R.id.btn_play);
        // 放大按钮
        btnZoom = (Button) this.findViewById(R.id.btn_zoom_in);
        // 视频笔记按钮
        btnNotes = (Button) this.findViewById(R.id.btn_notes);
        // 视频问答按钮
        btnQuestion = (Button) this.findViewById(R.id.btn_question);
        // 视频书签按钮
        btnBookmark = (Button) this.findViewById(R.id.btn_bookmark);
        // 视频消息按钮
        btnMessage = (Button) this.findViewById(R.id.btn_message);
        // 未读显示
        tvSMSascension = (TextView) this.findViewById(R.id.tv_sms_ascension);

        // The unread badge is hidden for a null count, "0" or the literal text "undefined"; any
        // other text is shown as is.
        if (bean.msgAllCount == null || "0".equals(bean.msgAllCount) || "undefined".equals(bean.msgAllCount)) {
            tvSMSascension.setVisibility(View.GONE);
        } else {
            tvSMSascension.setText(bean.msgAllCount);
            tvSMSascension.setVisibility(View.VISIBLE);
        }
        // Taps on the course area toggle the play and zoom buttons; see onTouch.
        rlCourselearning.setOnTouchListener(this);
        // 顶部左侧菜单按钮添加事件
        btnTopMenu.setOnClickListener(ocl);
        btn_top_prev.setOnClickListener(ocl);
        btn_top_left_back.setOnClickListener(ocl);
        // 课程学习事件
        tvcourseLearning.setOnClickListener(ocl);
        // 课程目录事件
        tvcourseCategories.setOnClickListener(ocl);
        // 视频全屏或者半屏事件
        btnZoom.setOnClickListener(ocl);
        // 视频播放按钮添加时间
        btnPlay.setOnClickListener(ocl);
        btnNotes.setOnClickListener(ocl);
        btnQuestion.setOnClickListener(ocl);
        btnBookmark.setOnClickListener(ocl);
        btnMessage.setOnClickListener(ocl);

        // Portrait layout gives the video full width and 1/2.5 of the screen height. For example,
        // on a 1280 px tall screen the video is 512 px high.
        videoView.setDimensions(displayWidth, (int) (displayHeight / 2.5));
        // Sets the first URL in bean.videoUrl as the source, seeks to the saved position and
        // starts playback.
        action_btnVideoFormat(0);
        videoView.requestFocus();
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);

        // 视频标题名称
        btn_top_title.setText(bean.videoTitle);
        sharedata = getSharedPreferences("data", MODE_PRIVATE);

        ListView popListView = new ListView(getApplicationContext());
        popListView.setCacheColorHint(0);
        popListView.setVerticalScrollBarEnabled(false);
        SpinnerAdapter adapter = new SpinnerAdapter(getApplicationContext());
        popListView.setAdapter(adapter);

        // Drop-down menu 270 px wide and full height. Passing true makes it focusable, so it takes
        // key events while open.
        pop = new PopupWindow(popListView, 270, ViewGroup.LayoutParams.MATCH_PARENT, true);

        pop.setBackgroundDrawable(new ColorDrawable(0));
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("SetJavaScriptEnabled")
			@Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (videoView.isPlaying()) {
                    videoPause();
                }
                rlCourselearning.setVisibility(View.GONE);

                // A non-empty tag makes the back key on this page take the double-press exit path
                // instead of asking the page to finish; see onKeyDown.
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

                // Row 0 opens the act introduction and row 1 the comments page. Any other row
                // still shows actwebview with whatever it last loaded.
                if (position == 0) { // 课件介绍
                    actwebview.loadUrl("file:///android_asset/WebRoot/html/act/board/actIntro.html");
                } else if (position == 1) { // 介绍和评论
                    actwebview.loadUrl("file:///android_asset/WebRoot/html/act/board/actCommt.html");
                }

                actwebview.setVisibility(View.VISIBLE);
                // 关闭菜单
                pop.dismiss();
            }
        });
        // 判断是否存在视频笔记问题书签工具
        if (EmptyUtils.isNotEmpty(bean.toolsessionid)) {
            // toolsessionid is a comma list; "note", "question" and "bookmark" each reveal their
            // button, and unknown tokens are ignored. With no tools the message button is hidden.
            String[] toolParam = bean.toolsessionid.split(",");
            for (String too_id : toolParam) {
                if ("note".equals(too_id)) {
                    btnNotes.setVisibility(View.VISIBLE);
                } else if ("question".equals(too_id)) {
                    btnQuestion.setVisibility(View.VISIBLE);
                } else if ("bookmark".equals(too_id)) {
                    btnBookmark.setVisibility(View.VISIBLE);
                }
            }
        } else {
            btnMessage.setVisibility(View.GONE);
        }

        //二级以上目录显示
        if (EmptyUtils.isNotEmpty(bean.actBeanList)
                && EmptyUtils.isEmpty(bean.qaBeanList)) {
            // The directory tab appears only when the video has acts but no questions.
            tvcourseCategories.setVisibility(View.VISIBLE);
        }
    }

    
    
    
    
    /**
     * Sets up readyDataView with the same settings and bridge as the directory view, then loads
     * readyData.html. The long-click listener consumes long presses, so the WebView's default
     * long-press handling never runs.
     */
    private void readyDataDispose(){
    	readyDataView.getSettings().setPluginsEnabled(true);
        readyDataView.getSettings().setJavaScriptEnabled(true);
        readyDataView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        readyDataView.getSettings().setAllowFileAccess(true);
        videoViewClient = new VideoViewClient();
        readyDataView.setWebViewClient(videoViewClient);
        readyDataView.addJavascriptInterface(new JsInterface(), "poupCourseInfo");
        readyDataView.setWebChromeClient(new MyWebChromeClient(this));
        readyDataView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The ids are set on the client before the page load is started.
        videoViewClient.setUser_id(bean.user_id);
        videoViewClient.setBoard_id(bean.board_id);
        videoViewClient.setTask_id(bean.task_id);
        videoViewClient.setTermcourse_id(bean.termcourse_id);
        videoViewClient.setClass_id(bean.class_id);
        videoViewClient.setCourse_id(bean.course_id);
        videoViewClient.setAct_type_id(bean.act_type);

        readyDataView.loadUrl("file:///android_asset/WebRoot/html/act/board/readyData.html");
    }
    
    
    
    /**
     * Sets up actwebview without loading anything; the menu, message center, question popups and
     * the completion summary load their pages later.
     */
    @SuppressLint("SetJavaScriptEnabled")
	private void actwebviewDispose(){
    	actwebview.getSettings().setPluginsEnabled(true);
        actwebview.getSettings().setJavaScriptEnabled(true);
        actwebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        actwebview.getSettings().setAllowFileAccess(true);
        videoViewClient = new VideoViewClient();
        actwebview.setWebViewClient(videoViewClient);
        actwebview.addJavascriptInterface(new JsInterface(), "poupCourseInfo");
        actwebview.setWebChromeClient(new MyWebChromeClient(this));
        actwebview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }
    
    
    /*
     * 初始化网络窗口
     */
    private void initNetWorkDialog() {
        // Single-button dialog; its only action closes the activity, because a network video
        // cannot play without a connection.
        dialogNetWork = new AlertDialog.Builder(this)
                .setMessage("没有网络,无法播放此视频")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
    }

    /*
     * 启动播放线程
     */
    private void startVedioThread() {
        // Refresh work is posted to handler, created on the main thread, because uIRefresh touches
        // views and the player.
        final Runnable rUIRefresh = new Runnable() {
            public void run() {
                VideoViewActivity.this.uIRefresh();
            }
        };

        // Video process refresh Thread
        tUIRefresh = new Thread() {
            // Sleeps, posts one refresh, then tests refreshFlag, so one more refresh can be posted
            // after the flag is cleared. A freque of 0 posts as fast as the thread can loop.
            public void run() {
                do {
                    try {
                        // An interrupt only logs; the loop still posts and continues while
                        // refreshFlag is set.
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

    /**
     * 
     * initProcessBar:(初始化跳点). <br/>
     *
     */
    private void initProcessBar() {
        // Runs from onPrepared on every prepare, once duration is known; progress values are
        // milliseconds because the maximum is the duration.
        progressBar = (SeekBar) this.findViewById(R.id.progressBar);
        processBarContainer = (FrameLayout) findViewById(R.id.processBarContainer);
        progressBar.setMax((int) duration);
        progressBar.setProgress(bean.video_time);

        // Touches right of the seek bar's right edge are swallowed. Other touches store the x
        // coordinate as the bar's tag and are forwarded, so taps on the marker layer still move
        // the bar.
        processBarContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (((int) event.getX()) > progressBar.getRight()) {
                    return true;
                } else {
                    progressBar.setTag((int) event.getX());
                    progressBar.onTouchEvent(event);
                    return false;
                }
            }
        });

        // Separate listener for this bar that updates question state before any seek is allowed.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int preProcess = 0;

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                preProcess = seekBar.getProgress();
                // Captures the position at the start of a drag; onPrepared and onRestart resume
                // from pausePosition.
                pausePosition = videoView.getCurrentPosition();
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {

                if (fromUser) {
                    // After a user move, every question at or after the new position becomes "N"
                    // (due again) and every earlier one "Y" (skipped). For example, with qa_time
                    // 30000 and 90000 and a seek to 60000, the first is "Y" and the second "N".
                    if (ifHasAction) {
                        for (int i = 0; i < bean.qaBeanList.size(); i++) {
                            if (bean.qaBeanList.get(i).qa_time >= progress) {
                                openActMap.put(bean.qaBeanList.get(i).qa_id,
                                        "N");
                            } else {
                                openActMap.put(bean.qaBeanList.get(i).qa_id,
                                        "Y");
                            }
                        }
                    }
                    // The seek start feeds uIRefresh's 3-second dialog dismissal and 60-second
                    // report timer.
                    oldSeekPosit = progress;
                    if (ifHasAction && null != bean.qaBeanList) {
                        findNextQa(progress);
                    }
                    // The seek is carried out only when there are no acts, no pending act
                    // (actionHasReach equals the list size), or the bar is not past the pending
                    // act's popup time; otherwise no seek is issued.
                    if (!ifHasAction || actionHasReach >= bean.actBeanList.size()
                            || progressBar.getProgress() <= bean.actBeanList.get(actionHasReach).act_poup_time) {
                        // A target more than 3000 ms behind the buffered (secondary) progress
                        // seeks straight away. Anything nearer or beyond shows the buffering
                        // dialog and resumes speed sampling first.
                        if (progress < progressBar.getSecondaryProgress() - 3000) {
                            // 设置快进、快退的帧位置
                            videoView.seekTo(progress);
                            seekBar.setProgress(progress);
                        } else {
                            if (tools != null) {
                                tools.ifRefresh = true;
                            }
                            // For local video no dialog exists, so the exception from show() is
                            // caught and the seek still happens. Local secondary progress is the
                            // full duration, so only the last 3 s reach this branch.
                            try {
                                progressDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            seekBar.setProgress(progress);
                            videoView.seekTo(progress);
                        }
                    }
                }
            }
        });
        // Local files count as fully buffered. Network video starts at 0, and only onRestart
        // raises it, to the restored position.
        if (isLocalVideo) {
            progressBar.setSecondaryProgress((int) duration);
        } else {
            progressBar.setSecondaryProgress(0);
        }
        // Adds one marker per act to the container. Status 1 to 4 picks dian1 to dian4; other
        // statuses get no background. Each marker is tagged with its index.
        if (ifHasAction) {
            actionIcon = new int[]{R.drawable.dian1, R.drawable.dian2,
                    R.drawable.dian3, R.drawable.dian4};
            actionImgArr = new ImageView[bean.actBeanList.size()];
            // 加载qa坐标
            if (ifHasAction) {
                for (int i = 0; i < bean.actBeanList.size(); i++) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    ImageView img = new ImageView(this);
                    // Markers are placed at their default position here; upDatePoint moves them
                    // along the bar once their width is known.
                    if (bean.actBeanList.get(i).act_status == 1) {
                        img.setBackgroundResource(R.drawable.dian1);
                    } else if (bean.actBeanList.get(i).act_status == 2) {
                        img.setBackgroundResource(R.drawable.dian2);
                    } else if (bean.actBeanList.get(i).act_status == 3) {
                        img.setBackgroundResource(R.drawable.dian3);
                    } else if (bean.actBeanList.get(i).act_status == 4) {
                        img.setBackgroundResource(R.drawable.dian4);
                    }
                    actionImgArr[i] = img;
                    processBarContainer.addView(img, lp);
                    actionImgArr[i].setTag(i);
                }
                // Chooses the next due question from the resume position, or from the saved
                // video_time on a first start.
                if (pausePosition > 0) {
                    findNextQa(pausePosition);
                } else {
                    findNextQa(bean.video_time);
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Set before onCompletion_v so its recursion keeps draining pending questions.
        completeFlg = true;
        onCompletion_v(null);
    }

    /**
     * Each call handles one due ("N") entry of openActMap. It reports progress, marks the entry
     * "Y" and, while completeFlg is set, calls itself for the next one. Only when nothing is due
     * does it show the end-of-video summary. HashMap order decides which due entry goes first.
     */
    public void onCompletion_v(MediaPlayer mp) {
        if (videoView != null) {
            // Makes getVideoComplete count the full length from here on, even if the position
            // reads short at the end.
            nowVideoTime = videoView.getDuration();
        }
        if (EmptyUtils.isNotEmpty(openActMap)) {
            Iterator<Map.Entry<String, String>> iter = openActMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if ("N".equals(entry.getValue())) {
                    checkEboardComplete();
                    entry.setValue("Y");
                    actionIndex++;
                    if (completeFlg) {
                        onCompletion_v(null);
                    }
                    return;
                }
            }
        }

        // Summary page setup: the play icon is restored, actionIndex goes back to the first
        // question, and the client is switched to the "lasttip" type with the ids and next act.
        btnPlay.setBackgroundResource(R.drawable.play);
        actionIndex = 0;
        videoViewClient.setBoard_id(bean.board_id);
        videoViewClient.setTask_id(bean.task_id);
        videoViewClient.setTermcourse_id(bean.termcourse_id);
        videoViewClient.setUser_id(bean.user_id);
        videoViewClient.setClass_id(bean.class_id);
        videoViewClient.setCourse_id(bean.course_id);
        videoViewClient.setNext_act_id(bean.next_act_id);
        videoViewClient.setIs_son(bean.is_son);
        videoViewClient.setType("lasttip");

        // Counts questions not answered right, but only when acts exist and qa_rcount is positive;
        // otherwise 0 is passed to the summary.
        int nodoCount = 0;
        if (ifHasAction && bean.qa_rcount > 0) {
            for (QaBean qaBean : bean.qaBeanList) {
                if (!"Y".equals(qaBean.is_right)) {
                    nodoCount++;
                }
            }
        }
        videoViewClient.setNeed_point(bean.need_point + "");
        videoViewClient.setNodoCount(nodoCount + "");
        videoViewClient.setCourse_type(bean.course_type);

        // Refreshes progress. Only the BACT004 branch writes the stuactPercent field, which then
        // grants need_point when it reads "100" or "Y".
        checkEboardComplete();
        if ("100".equals(stuactPercent) || "Y".equals(stuactPercent)) {
            videoViewClient.setStupoint(bean.need_point + "");
        }
        // The summary page comes from bean.default_html rather than a bundled asset.
        actwebview.loadUrl(bean.default_html);
        actwebview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Any exception while dismissing the buffering dialog leaves the video paused after setup
        // instead of playing.
        boolean error = false;
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                tools.ifRefresh = false;
            }
        } catch (Exception e1) {
            error = true;
        }
        // After onPause the whole setup is skipped, so re-preparation does not move the position
        // or rebuild the bar.
        if (!onpuse) {
            // Resume order: the last pause or drag position if non-zero, else the saved
            // bean.video_time.
            if (pausePosition != 0) {
                videoView.seekTo(pausePosition);
            } else {
                videoView.seekTo(bean.video_time);
            }
            onpuse = false;
            // Get Video duration
            duration = videoView.getDuration();
            // Double copy of the duration that uIRefresh compares the position against to detect
            // the end.
            allposiotion = videoView.getDuration();
            // 视频总时长
            tvTotalTime.setText(formatter.format(duration - timeOffset));

			/* 判断动画节点时间有黑屏状况，如果有黑屏状况，用视频时间 */
            if (ifHasAction) {
                // Act and question times past the end are pulled to duration - freque - 100 + i,
                // which keeps them inside the last refresh tick and in list order. For example,
                // duration 300000, freque 500, i 2 gives 299402.
                for (int i = 0; i < bean.actBeanList.size(); i++) {
                    if (bean.actBeanList.get(i).act_poup_time > duration) {
                        bean.actBeanList.get(i).act_poup_time = (int) duration
                                - bean.freque - 100 + i;
                    }
                    if (bean.qaBeanList.get(i).qa_time > duration) {
                        bean.qaBeanList.get(i).qa_time = (int) duration
                                - bean.freque - 100 + i;
                    }
                }
            }
            // The markers and question state are built only now, because they need the real
            // duration.
            initProcessBar();
            progressBar.setMax((int) duration);

            // Autoplay unless dialog dismissal failed or the directory page is showing.
            if (error) {
                videoPause();
            } else {
                if (webView != null && webView.getVisibility() == View.VISIBLE) {
                    videoPause();
                } else {
                    videoPlay();
                }
            }
            // Waits on a background thread, polling every 50 ms, until the first marker has a
            // laid-out width. Then it records that width and repositions all markers on the main
            // thread.
            new Thread() {
                public void run() {
                    if (ifHasAction) {
                        while (actionImgArr[0].getWidth() == 0) {
                            SystemClock.sleep(50);
                        }
                        handler.post(new Runnable() {
                            public void run() {
                                pointWidth = actionImgArr[0].getWidth();
                                upDatePoint();
                            }
                        });
                    }
                };
            }.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only the first error shows a toast. resume() then retries the playback, and returning
        // true marks the error as handled.
        if (firstViedoError) {
            firstViedoError = false;
            Toast.makeText(getApplicationContext(), "视频出错，重新播放", Toast.LENGTH_SHORT).show();
        }
        videoView.resume();
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Only user moves seek. The label shows duration times the fraction moved; with max equal
        // to duration, progress 150000 of 600000 shows 00:02:30.
        if (fromUser) {
            // 当前时间
            tvCurrentTime.setText(formatter.format(duration * ((float) progress / seekBar.getMax()) - timeOffset));
            seekBar.setProgress(progress);
            videoView.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /*
     * Video Finish
     */
    public void videoFinish() {
        // Finish activity
        finish();
    }

    /**
     * Counts display width: every character outside the 0x00 to 0xff range is replaced by two
     * asterisks before measuring. For example, "ab" plus one CJK character counts 4. The 128, 50
     * and 4000 limits match the 64, 25 and 2000 CJK-character messages.
     */
    public int getWordLength(String str) {
        str = str.replaceAll("[^\\x00-\\xff]", "**");

        return str.length();
    }

    // 转义拼接到JS字符串中的特殊字符
    private String escapeJs(String str) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, it's becomes it\'s inside the single-quoted argument.
        return str.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @SuppressLint("InflateParams")
    public void add_note() {
        // Note dialog. The caller has already paused the video, and both buttons restart playback
        // if it is not running.
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.add_note, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel_add_note);
        final Button sureBtn = (Button) view.findViewById(R.id.btn_sure_add_note);
        final EditText editText_note_tile = (EditText) view.findViewById(R.id.editText_note_tile);
        final EditText editText_note_content = (EditText) view.findViewById(R.id.editText_note_content);
        final CheckBox checkshare = (CheckBox) view.findViewById(R.id.Checkshare);
        final TextView tv_share = (TextView) view.findViewById(R.id.TextView_share);

        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.addContentView(view, params);
        // Outside touches do not close it, so playback resumes only through the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note_tile = editText_note_tile.getText().toString();
                String note_content = editText_note_content.getText().toString();
                // Checks run in order: empty title, empty content, title width over 128, content
                // width over 4000. The first failure shows a toast and keeps the dialog open.
                if (EmptyUtils.isEmpty(note_tile)) {
                    Toast.makeText(VideoViewActivity.this, "笔记标题不能为空!",
                            Toast.LENGTH_SHORT).show();
                } else if (EmptyUtils.isEmpty(note_content)) {
                    Toast.makeText(VideoViewActivity.this, "笔记内容不能为空!",
                            Toast.LENGTH_SHORT).show();
                } else if (getWordLength(note_tile) > 128) {
                    Toast.makeText(VideoViewActivity.this, "笔记标题长度不能超过64个汉字!",
                            Toast.LENGTH_SHORT).show();
                } else if (getWordLength(note_content) > 4000) {
                    Toast.makeText(VideoViewActivity.this, "笔记内容长度不能超过2000个汉字!",
                            Toast.LENGTH_SHORT).show();
                } else {

                    String is_communion;
                    if (checkshare.isChecked()) {
                        is_communion = "Y";
                    } else {
                        is_communion = "N";
                    }
                    // Hands the note to the host page's addToolNoteBoard with escaped text and a
                    // Y/N sharing flag.
                    AppContentUtil.appwView
                            .loadUrl("javascript:window.addToolNoteBoard('"
                                    + escapeJs(note_tile) + "','" + escapeJs(note_content)
                                    + "','" + is_communion + "');");
                    if (!videoView.isPlaying()) {
                        videoPlay();
                    }
                    dialog.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!videoView.isPlaying()) {
                    videoPlay();
                }
                dialog.dismiss();
            }
        });
        // Tapping the label toggles the checkbox as if the box itself were tapped.
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkshare.isChecked()) {
                    checkshare.setChecked(false);
                } else {
                    checkshare.setChecked(true);
                }
            }
        });
    }

    /**
     * Question dialog, same flow as add_note. Titles are limited to width 50 and content to width
     * 4000.
     */
    public void add_question() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.add_question, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel_add_qst);
        final Button sureBtn = (Button) view.findViewById(R.id.btn_sure_add_qst);
        final EditText editText_qst_tile = (EditText) view.findViewById(R.id.editText_qst_tile);
        final EditText editText_qst_content = (EditText) view.findViewById(R.id.editText_qst_content);

        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.addContentView(view, params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qst_tile = editText_qst_tile.getText().toString();
                String qst_content = editText_qst_content.getText().toString();
                // Validation order: empty title, empty content, title width, content width; the
                // first failure keeps the dialog open.
                if (EmptyUtils.isEmpty(qst_tile)) {
                    Toast.makeText(VideoViewActivity.this, "问题标题不能为空!",
                            Toast.LENGTH_SHORT).show();
                } else if (EmptyUtils.isEmpty(qst_content)) {
                    Toast.makeText(VideoViewActivity.this, "问题内容不能为空!",
                            Toast.LENGTH_SHORT).show();
                } else if (getWordLength(qst_tile) > 50) {
                    Toast.makeText(VideoViewActivity.this, "问题标题长度不能超过25个汉字!",
                            Toast.LENGTH_SHORT).show();
                } else if (getWordLength(qst_content) > 4000) {
                    Toast.makeText(VideoViewActivity.this, "问题内容长度不能超过2000个汉字!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Sends the escaped title and content to the host page's addToolQuestionBoard.
                    AppContentUtil.appwView
                            .loadUrl("javascript:window.addToolQuestionBoard('"
                                    + escapeJs(qst_tile) + "','" + escapeJs(qst_content)
                                    + "');");
                    if (!videoView.isPlaying()) {
                        videoPlay();
                    }
                    dialog.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!videoView.isPlaying()) {
                    videoPlay();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Bookmark dialog with a single title field, limited to width 50.
     */
    public void add_bookmark() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.add_bookmark, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel_add_bmrk);
        final Button sureBtn = (Button) view.findViewById(R.id.btn_sure_add_bmrk);
        final EditText editText_bmrk_tile = (EditText) view.findViewById(R.id.editText_bmrk_tile);
        // Prefilled from the video title, so confirming immediately creates a bookmark named after
        // the video.
        editText_bmrk_tile.setText("关于  " + bean.videoTitle + " 的书签");
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.addContentView(view, params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bmrk_tile = editText_bmrk_tile.getText().toString();
                if (EmptyUtils.isEmpty(bmrk_tile)) {
                    Toast.makeText(VideoViewActivity.this, "书签标题不能为空!",
                            Toast.LENGTH_SHORT).show();
                } else if (getWordLength(bmrk_tile) > 50) {
                    Toast.makeText(VideoViewActivity.this, "书签标题长度不能超过25个汉字!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Sends the escaped title to the host page's addToolBookmarkBoard.
                    AppContentUtil.appwView
                            .loadUrl("javascript:window.addToolBookmarkBoard('"
                                    + escapeJs(bmrk_tile) + "');");
                    if (!videoView.isPlaying()) {
                        videoPlay();
                    }
                    dialog.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!videoView.isPlaying()) {
                    videoPlay();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the unread counts for three message kinds. Tapping the middle area opens the message
     * center page in actwebview instead of resuming the video.
     */
    public void msgInfo() {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.msginfo, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout msg_rLayout = (RelativeLayout) view.findViewById(R.id.linearLayoutMid);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel_msg);
        LinearLayout layoutAdd1 = (LinearLayout) view.findViewById(R.id.layoutAdd1);
        LinearLayout layoutAdd2 = (LinearLayout) view.findViewById(R.id.layoutAdd2);
        LinearLayout layoutAdd3 = (LinearLayout) view.findViewById(R.id.layoutAdd3);
        LinearLayout layoutAdd4 = (LinearLayout) view.findViewById(R.id.layoutAdd4);
        LinearLayout layoutAdd5 = (LinearLayout) view.findViewById(R.id.layoutAdd5);
        LinearLayout layoutAdd6 = (LinearLayout) view.findViewById(R.id.layoutAdd6);
        LinearLayout layoutnodata = (LinearLayout) view.findViewById(R.id.linearLayout_nodata);
        boolean hasMsg = false;

        // Each count is parsed with Integer.parseInt, so non-numeric text throws here. A positive
        // count reveals its two rows and fills in the number.
        if (EmptyUtils.isNotEmpty(bean.msg_stuMessageCount) && Integer.parseInt(bean.msg_stuMessageCount) > 0) {
            layoutAdd1.setVisibility(View.VISIBLE);
            layoutAdd2.setVisibility(View.VISIBLE);
            TextView tv_stu_msg_count = (TextView) view.findViewById(R.id.tv_stu_msg_count);
            tv_stu_msg_count.setText(bean.msg_stuMessageCount);
            hasMsg = true;
        }
        if (EmptyUtils.isNotEmpty(bean.msg_courseInfoCount) && Integer.parseInt(bean.msg_courseInfoCount) > 0) {
            layoutAdd3.setVisibility(View.VISIBLE);
            layoutAdd4.setVisibility(View.VISIBLE);
            TextView tv_course_info_count = (TextView) view.findViewById(R.id.tv_course_info_count);
            tv_course_info_count.setText(bean.msg_courseInfoCount);
            hasMsg = true;
        }
        if (EmptyUtils.isNotEmpty(bean.msg_letterCount) && Integer.parseInt(bean.msg_letterCount) > 0) {
            layoutAdd5.setVisibility(View.VISIBLE);
            layoutAdd6.setVisibility(View.VISIBLE);
            TextView tv_letter_count = (TextView) view.findViewById(R.id.tv_letter_count);
            tv_letter_count.setText(bean.msg_letterCount);
            hasMsg = true;
        }
        // The empty-state row shows only when none of the three counts is positive.
        if (!hasMsg) {
            layoutnodata.setVisibility(View.VISIBLE);
        }

        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.addContentView(view, params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Opens the message center page. The tag "btn_message" lets the back key leave through the
        // double-press path, and the menu and dialog are both closed.
        msg_rLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetJavaScriptEnabled")
			@Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoPause();
                }
                rlCourselearning.setVisibility(View.GONE);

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
                // 关闭菜单
                pop.dismiss();
                dialog.dismiss();
            }
        });
        // Closing the dialog resumes playback.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!videoView.isPlaying()) {
                    videoPlay();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Bridge exposed to all three WebViews as poupCourseInfo. Methods that change layout or finish
     * the activity post their work to handler2, which was created with the activity on the main
     * thread.
     */
    class JsInterface {
        public String getVideoLength() {
            // Duration as float text, for example "600000.0"; it is "0.0" before the media is
            // prepared.
            return duration + "";
        }

        /**
         * Seeks directly, without updating openActMap or the question index.
         */
        public void seek(int time) {
            videoView.seekTo(time);
        }

        public void pause() {
            videoPause();
        }

        public void play() {
            videoPlay();
        }

        public String getCurPosition() {
            return videoView.getCurrentPosition() + "";
        }

        /**
         * Lets a page lock or unlock seeking; uIRefresh also changes this state for BACT004
         * videos.
         */
        public void setBarEnabled(boolean ifEnable) {
            progressBar.setEnabled(ifEnable);
        }

        public void toastMsg(String msg) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }

        /**
         * Shares a text made of a fixed prefix plus msg through a chooser. NEW_TASK is set on the
         * inner intent.
         */
        public void share(String msg) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, "高教通");
            intent.putExtra(Intent.EXTRA_TEXT, "http://www.course.example" + msg);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "分享"));
        }

        /**
         * 
         * reStudyKnow:(重新学习). <br/>
         *
         */
        public void reStudyKnow() {
            // Replay: video_time is reset and the map cleared, so the next launch starts at 0 and
            // every question pops again.
            handler2.post(new Runnable() {
                public void run() {
                    bean.video_time = 0;
                    openActMap.clear();
                    // A sub-video returns result code 2 with its id, points, position and
                    // progress, plus the "reStudyKnow" marker; the parent video tells the host
                    // page to relaunch it instead.
                    if ("Y".equals(bean.is_son)) {
                        AppContextUtils.videoSonBean = bean;
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("video_id", bean.board_id);
                        resultIntent.putExtra("user_point", bean.new_point);
                        resultIntent.putExtra("position", videoView.getCurrentPosition());
                        resultIntent.putExtra("pro_over", bean.new_over);
                        resultIntent.putExtra("reStudyKnow", "reStudyKnow");
                        setResult(2, resultIntent);
                        finish();
                    } else {
                        // The bean is stored for initData to pick up on the relaunch with the
                        // "reStudyKnow" extra.
                        AppContextUtils.videoBean = bean;
                        finish();
                        if (!"Y".equals(bean.is_son)) {
                            AppContextUtils.getAppViewContext().loadUrl(
                                    "javascript:window.reStudyKnow('reStudyKnow');");
                        }
                    }
                }
            });
        }

        /**
         * 
         * nextKnow:(学习下一个视频). <br/>
         *
         */
        public void nextKnow() {
            // Same reset as reStudyKnow. Only a parent video asks the host page to open the next
            // one; a sub-video just finishes without setting a result.
            handler2.post(new Runnable() {
                public void run() {
                    bean.video_time = 0;
                    openActMap.clear();
                    AppContextUtils.videoBean = bean;
                    finish();
                    if (!"Y".equals(bean.is_son)) {
                        AppContextUtils.getAppViewContext().loadUrl(
                                "javascript:window.nextKnow();");
                    }
                }
            });
        }

        /**
         * 
         * goBack:(返回). <br/>
         *
         */
        public void goBack() {
            // Reports progress and, for a sub-video only, returns result code 2 and finishes. A
            // parent video stays open.
            handler2.post(new Runnable() {
                public void run() {
                    checkEboardComplete();
                    setFatherActStatus();
                    if ("Y".equals(bean.is_son)) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("video_id", bean.board_id);
                        resultIntent.putExtra("user_point", bean.new_point);
                        resultIntent.putExtra("position", videoView.getCurrentPosition());
                        resultIntent.putExtra("pro_over", bean.new_over);
                        resultIntent.putExtra("reStudyKnow", "");
                        setResult(2, resultIntent);
                        finish();
                    }
                }
            });
        }

        /**
         * Returns the percent part of getVideoComplete ("Y" once finished). As a side effect it
         * posts a FatherCallBack and updates bean.new_over and new_point.
         */
        public String getFatherActStatus() {
            return setFatherActStatus();
        }

        public void videoQaAction(final String qaId, final String state,
                final String isright, final String addright) {
            // Called when a question page reports an answer. The question is marked shown, its
            // correctness and marker updated, and addright is added to the right-answer count.
            handler2.post(new Runnable() {
                public void run() {
                    // ObjectUtils.toString turns null into "", so a missing id or state skips the
                    // update. A non-numeric or out-of-range state throws in Byte.parseByte.
                    if (!"".equals(ObjectUtils.toString(state)) && !"".equals(ObjectUtils.toString(qaId))) {
                        byte tempState = Byte.parseByte(state);
                        openActMap.put(qaId, "Y");
                        changeVideoQaState(qaId, tempState, 0, isright);
                    }
                    // addright must be an integer string; it raises video_qa_right_count, which
                    // getStuActPercent compares with qa_rcount.
                    if (EmptyUtils.isNotEmpty(addright)) {
                        bean.video_qa_right_count = bean.video_qa_right_count + Integer.parseInt(addright);
                    }
                    // Closes the question page, selects the learning tab and clears the page, so
                    // it does not keep running behind the video.
                    actwebview.setVisibility(View.GONE);
                    btnPlay.setBackgroundResource(R.drawable.play);
                    rlCourselearning.setVisibility(View.VISIBLE);
                    tvcourseCategories.setBackgroundResource(0);
                    tvcourseLearning.setBackgroundResource(R.drawable.bg_tab_selected);
                    tvcourseCategories.setTextColor(getResources().getColor(R.color.lightGrey));
                    tvcourseLearning.setTextColor(getResources().getColor(R.color.listBg));
                    actwebview.loadUrl("");

                    // After the end of the video, answering goes on to drain remaining questions
                    // and the summary; otherwise playback resumes.
                    if (completeFlg) {
                        onCompletion_v(null);
                    } else {
                        videoPlay();
                    }
                }
            });
        }

        public void setAction(final String index, final String state,
                final String point) {
            // Act result from a page. A point of null, "" or "null" counts as 0. The directory
            // string is updated first, then the bean and marker, before the page closes.
            handler2.post(new Runnable() {
                public void run() {
                    if (!"".equals(ObjectUtils.toString(state)) && !"".equals(ObjectUtils.toString(index))) {
                        byte tempState = Byte.parseByte(state);
                        double tempPoint = 0;
                        // The text "null" is checked as well as a real null, since pages can pass
                        // either.
                        if (point != null && !"".equals(point) && !"null".equals(point)) {
                            tempPoint = Double.parseDouble(point);
                        }
                        // changeBeanValue rewrites all_act_status and tells the host page;
                        // changeActionState updates the act, its marker and the directory page.
                        changeBeanValue(index, state, tempPoint);
                        changeActionState(index, tempState, tempPoint);
                    }
                    actwebview.setVisibility(View.GONE);
                    btnPlay.setBackgroundResource(R.drawable.play);
                    rlCourselearning.setVisibility(View.VISIBLE);
                    tvcourseCategories.setBackgroundResource(0);
                    tvcourseLearning.setBackgroundResource(R.drawable.bg_tab_selected);
                    tvcourseCategories.setTextColor(getResources().getColor(R.color.lightGrey));
                    tvcourseLearning.setTextColor(getResources().getColor(R.color.listBg));
                    actwebview.loadUrl("");

                    if (completeFlg) {
                        onCompletion_v(null);
                    } else {
                        videoPlay();
                    }
                }
            });
        }

        public void setAction2(final String index, final String state,
                final String point) {
            // Same state updates as setAction, but the page stays open and playback is not
            // touched.
            handler2.post(new Runnable() {
                public void run() {
                    if (!"".equals(ObjectUtils.toString(state)) && !"".equals(ObjectUtils.toString(index))) {
                        byte tempState = Byte.parseByte(state);
                        double tempPoint = 0;
                        if (point != null && !"".equals(point) && !"null".equals(point)) {
                            tempPoint = Double.parseDouble(point);
                        }
                        changeBeanValue(index, state, tempPoint);
                        changeActionState(index, tempState, tempPoint);
                    }
                }
            });
        }

        /**
         * Navigates actwebview without changing its tag or the client type.
         */
        public void goAct(String url) {
            actwebview.loadUrl(url);
        }

        /**
         * The following methods pass straight through to DatabaseService and return its string
         * result to the page.
         */
        public String getUonlineAct(String act_id, String act_type) {
            return DatabaseService.queryUonlineAct(act_id, act_type);
        }

        /**
         * 
         * setActStatus:(设置课件状态). <br/>
         *
         */
        public String setActStatus(String act_type, String user_id, String act_id, String point, String proover) {
            return DatabaseService.setActStatus(act_type, user_id, act_id, point, proover);
        }

        public String addRecordAct(String data, String act_type, String user_id, String act_id, String termcourse_id, String class_id, String course_id, String task_id) {
            return DatabaseService.addRecordAct(data, act_type, user_id, act_id, termcourse_id, class_id, course_id, task_id);
        }

        /**
         * 
         * getRecordAct:(获取课件做题记录). <br/>
         *
         * @param act_type
         * @param user_id
         * @param act_id
         * @return
         */
        public String getRecordAct(String act_type, String user_id, String act_id) {
            return DatabaseService.getRecordAct(act_type, user_id, act_id);
        }

        public void getVideoQaInfo(String qaInfo) {

        }

        /**
         * 
         * addUonlineCourseData:(存储课件数据). <br/>
         *
         */
        public String addUonlineCourseData(String act_type, String user_id, String termcourse_id, String class_id, String course_id, String task_id, String act_id,
                String board_id, String act_data) {
            return DatabaseService.addUonlineCourseData(act_type, user_id, termcourse_id, class_id, course_id, task_id, act_id, board_id, act_data);
        }

        /**
         * 
         * queryUonlineCourseData:(查询课程数据). <br/>
         *
         */
        public String queryUonlineCourseData(String act_type, String user_id, String termcourse_id, String class_id, String course_id, String task_id, String act_id,
                String board_id) {
            // Empty string is returned when the query throws. The database is closed in every
            // case, including after an exception.
            String jsonData = "";
            try {
                jsonData = DatabaseService.dao.queryUonlineCourseData(act_type, user_id, termcourse_id, class_id, course_id, task_id, act_id, board_id);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseService.closeDb();
            }
            return jsonData;
        }

        public String addUonlineTask(String url, String data, String act_type, String user_id, String act_id,
                String son_act_id, String termcourse_id, String class_id, String task_id) {
            return DatabaseService.addUonlineTask(url, data, act_type, user_id, act_id, son_act_id, termcourse_id, class_id, task_id);
        }

        public String getLearnRecord(String termcourse_id, String class_id,
                String user_id) {
            return DatabaseService.queryLearnRecord(termcourse_id, class_id, user_id);
        }

        /**
         * Returns "Y,WIFI", "Y,GPRS" or "N,". Wi-Fi is tested last, so it wins when both are
         * connected, and a connected network sets "Y" even if the active network was reported
         * unavailable.
         */
        public String checkConnectionFct() {
            String hasNet = "N";
            String netType = "";
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                hasNet = "N";
                netType = "";
            } else if (!networkInfo.isAvailable()) {
                hasNet = "N";
            }
            NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null && NetworkInfo.State.CONNECTED == mobileInfo.getState()) {
                hasNet = "Y";
                netType = "GPRS";
            }
            // Wi-Fi state is read from getNetworkInfo without a null check.
            NetworkInfo.State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (NetworkInfo.State.CONNECTED == wifi) {
                hasNet = "Y";
                netType = "WIFI";
            }

            // Comma-joined so the page can split the flag from the type.
            return hasNet + "," + netType;
        }

        /**
         * 
         * goMarketFlash:(跳转到flash地址). <br/>
         *
         */
        public void goMarketFlash() {
            // Opens the store listing for a fixed package through a market: URI; startActivity
            // throws when no app handles that scheme.
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("market://details?id=com.adobe.flashplayer");
            installIntent.setData(data);
            startActivity(installIntent);
        }

        /**
         * 
         * checkFlash:(检查是否安装Flash). <br/>
         *
         * @return
         */
        public String checkFlash() {
            // Scans every installed package for the same fixed package name and returns "Y" at the
            // first match, else "N".
            String installed = "N";
            final List<PackageInfo> infoList = getPackageManager()
                    .getInstalledPackages(PackageManager.GET_SERVICES);
            for (PackageInfo info : infoList) {
                if ("com.adobe.flashplayer".equals(info.packageName)) {
                    installed = "Y";
                    break;
                }
            }
            return installed;
        }
    }

    /**
     * Click handler shared by the header, tab and tool buttons, dispatched on view id.
     */
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 绑定点击事件
            switch (v.getId()) {
                case R.id.btn_top_prev:
                    // Both back buttons report progress twice (checkEboardComplete and
                    // setFatherActStatus) before finishing; unlike the back key, they set no
                    // activity result for sub-videos.
                    checkEboardComplete();
                    setFatherActStatus();
                    videoFinish();
                    break;
                case R.id.btn_top_left_back:
                    checkEboardComplete();
                    setFatherActStatus();
                    videoFinish();
                    break;
                case R.id.btn_top_menu:
                    // The menu is offset 205 px left and 13 px down from the menu button.
                    pop.showAsDropDown(btnTopMenu, -205, 13);
                    break;
                case R.id.tv_course_learning:// 课程学习
                    // Learning tab: shows the video, hides the directory, swaps tab styling and
                    // resumes playback.
                    btnPlay.setBackgroundResource(R.drawable.play);
                    // 显示视频
                    rlCourselearning.setVisibility(View.VISIBLE);
                    // 隐藏课程目录
                    webView.setVisibility(View.GONE);
                    tvcourseCategories.setBackgroundResource(0);
                    // 设置焦点
                    tvcourseLearning.setBackgroundResource(R.drawable.bg_tab_selected);
                    // 课程目录取消焦点
                    tvcourseCategories.setTextColor(getResources().getColor(R.color.lightGrey));
                    //课程学习设置焦点
                    tvcourseLearning.setTextColor(getResources().getColor(R.color.listBg));

                    // 开启视频
                    if (!videoView.isPlaying()) {
                        videoPlay();
                    }
                    break;
                case R.id.tv_course_categories:// 课程目录
                    // 隐藏视频
                    rlCourselearning.setVisibility(View.GONE);
                    tvcourseLearning.setBackgroundResource(0);
                    // 设置焦点
                    tvcourseCategories.setBackgroundResource(R.drawable.bg_tab_selected);
                    //课程学习设置失去焦点
                    tvcourseLearning.setTextColor(getResources().getColor(R.color.lightGrey));
                    // 课程目录设置焦点
                    tvcourseCategories.setTextColor(getResources().getColor(R.color.listBg));
                    // Directory tab: playback pauses and the directory client gets the ids and
                    // all_act_status, which the page uses to draw act states.
                    if (videoView.isPlaying()) {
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

                    // The directory page is loaded only while webView has no tag; a tagged view
                    // keeps its current page.
                    if (webView.getTag() == null || "".equals(webView.getTag())) {
                        webView.loadUrl("file:///android_asset/WebRoot/html/act/board/video_dir.html");
                    }

                    webView.setVisibility(View.VISIBLE);
                    break;
                // The icon shows the action the next tap will take: pause while playing, play
                // while paused.
                case R.id.btn_play:
                    // 如果当前视频正在播放
                    if (videoView.isPlaying()) {
                        videoPause();
                        btnPlay.setBackgroundResource(R.drawable.play);
                    } else {
                        videoPlay();
                        btnPlay.setBackgroundResource(R.drawable.videopause);
                    }
                    break;
                case R.id.btn_zoom_in:
                    // Toggles the requested orientation; the layout change happens in
                    // onConfigurationChanged.
                    if (screenOrientation) {
                        sharedataEditor.commit();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        btnZoom.setBackgroundResource(R.drawable.zoom_in);
                        screenOrientation = false;
                    } else {
                        sharedataEditor.commit();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        screenOrientation = true;
                        btnZoom.setBackgroundResource(R.drawable.zoom_out);
                    }
                    break;
                case R.id.btn_notes:
                    // Each tool button pauses first, so the dialog's buttons can resume with
                    // videoPlay.
                    if (videoView.isPlaying()) {
                        videoPause();
                    }
                    add_note();
                    pop.dismiss();
                    break;
                case R.id.btn_question:
                    if (videoView.isPlaying()) {
                        videoPause();
                    }
                    add_question();
                    pop.dismiss();
                    break;
                case R.id.btn_bookmark:
                    if (videoView.isPlaying()) {
                        videoPause();
                    }
                    add_bookmark();
                    pop.dismiss();
                    break;
                case R.id.btn_message:
                    if (videoView.isPlaying()) {
                        videoPause();
                    }
                    msgInfo();
                    pop.dismiss();
                    break;
                default:
                    break;

            }
        }
    };

    /*
     * 隐藏播放按钮
     */
    private Runnable runPlay = new Runnable() {
        // Hides the overlay buttons after the timeout started in onTouch.
        public void run() {
            btnPlay.setVisibility(View.GONE);
            btnZoom.setVisibility(View.GONE);
            display = false;
            handlerPlay.removeCallbacks(runPlay);
        }
    };
    /**
     * Declared after runPlay; that works because runPlay reads this field only when it runs, after
     * construction.
     */
    private Handler handlerPlay = new Handler();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN acts, so one tap toggles once whatever the move and up events.
        int action = event.getAction();
        switch (action) {
            // 按下
            case MotionEvent.ACTION_DOWN:
                // Shows the buttons with the icon for the current state and hides them again after
                // 5000 ms.
                if (!display) {
                    btnPlay.setVisibility(View.VISIBLE);
                    btnZoom.setVisibility(View.VISIBLE);
                    if (videoView.isPlaying()) {
                        btnPlay.setBackgroundResource(R.drawable.videopause);
                    } else {
                        btnPlay.setBackgroundResource(R.drawable.play);
                    }
                    display = true;
                    handlerPlay.postDelayed(runPlay, 5000);
                } else {
                    // A second tap hides them at once and cancels the pending hide.
                    handlerPlay.removeCallbacks(runPlay);
                    btnPlay.setVisibility(View.GONE);
                    btnZoom.setVisibility(View.GONE);
                    display = false;
                }
                break;
        }
        // Consumes every touch, so views beneath the course area do not receive them.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape fills the screen, using the portrait measurements swapped (720 by 1280 becomes
        // 1280 by 720), and hides the header, course area, tool buttons and badge.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 判断是否为横屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoView.setDimensions(displayHeight, displayWidth);
            videoView.getHolder().setFixedSize(displayHeight, displayWidth);
            rlHead.setVisibility(View.GONE);
            llCourse.setVisibility(View.GONE);
            btnNotes.setVisibility(View.GONE);
            btnQuestion.setVisibility(View.GONE);
            btnBookmark.setVisibility(View.GONE);
            btnMessage.setVisibility(View.GONE);
            tvSMSascension.setVisibility(View.GONE);
        } else {
            // Portrait clears fullscreen and restores the 1/2.5-height video.
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            videoView.setDimensions(displayWidth,
                    (int) (this.displayHeight / 2.5));
            videoView.getHolder().setFixedSize(this.displayWidth,
                    (int) (displayHeight / 2.5));
            rlHead.setVisibility(View.VISIBLE);
            llCourse.setVisibility(View.VISIBLE);
            // All four tool buttons become visible here, whatever toolsessionid allowed in
            // initialize.
            btnNotes.setVisibility(View.VISIBLE);
            btnQuestion.setVisibility(View.VISIBLE);
            btnBookmark.setVisibility(View.VISIBLE);
            btnMessage.setVisibility(View.VISIBLE);
            // The badge returns for any count other than null or "0".
            if (bean.msgAllCount != null && !"0".equals(bean.msgAllCount)) {
                tvSMSascension.setVisibility(View.VISIBLE);
            }
        }
        // Seeks back to the position of the last refresh tick, since resizing the surface can
        // disturb playback.
        videoView.seekTo(currentTime);
    }

    @Override
    protected void onPause() {// 事件监听
        super.onPause();
        // Nothing happens before playback has started. Otherwise the video pauses, the position is
        // saved under "pausePosition" through S.spService for onRestart, and progress is reported.
        if (videoView.getCurrentPosition() > 0) {
            if (videoView != null) {
                videoView.pause();// 暂停
            }
            // Stored as text; onRestart parses it back with Integer.parseInt.
            S.spService.save("pausePosition", ObjectUtils.toString(videoView.getCurrentPosition()));
            onpuse = true;
            // Progress is reported on every pause, including home presses routed through the
            // receiver.
            checkEboardComplete();
            btnPlay.setBackgroundResource(R.drawable.play);
        }
    }

    @Override
    protected void onStop() {// 事件监听
        super.onStop();
        // Ends the refresh thread after its current sleep; onRestart starts a new one.
        refreshFlag = false;
        handler.removeCallbacks(tUIRefresh);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same stop as onStop, in case onStop did not run.
        refreshFlag = false;
        handler.removeCallbacks(tUIRefresh);
        // Stops the speed sampler, which would otherwise repost itself every 3000 ms.
        if (tools != null) {
            tools.mHandler.removeCallbacks(tools.mRunnable);
        }
        if (videoView != null) {
            // Releases the player when the activity is torn down.
            videoView.stopPlayback();
        }
    }

    @Override
    public void action(int index) {

    }

    /*
     * 捕获back事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Exit path when actwebview is absent, not showing an untagged page, or the video
                // has ended. An untagged visible page instead gets asked whether the act is
                // finished.
                if (actwebview == null || (actwebview != null && !(actwebview.getVisibility() == View.VISIBLE && EmptyUtils.isEmpty(actwebview.getTag())))
                        || completeFlg) {
                    // A first press, or one 2000 ms or more after the last, only shows a toast and
                    // consumes the key. For example, presses at t and t+1500 exit; a press at
                    // t+2500 shows the toast again.
                    if (preTimeOfKeyBack == 0
                            || System.currentTimeMillis() - preTimeOfKeyBack >= 2000) {
                        preTimeOfKeyBack = System.currentTimeMillis();
                        Toast.makeText(this,
                                "再按一次返回键,退出本视频的学习",
                                Toast.LENGTH_SHORT).show();
                        return true;
                    } else {
                        // Leaving reports progress. A sub-video also returns result code 2 with
                        // id, points, position and progress before finishing.
                        checkEboardComplete();
                        setFatherActStatus();
                        if ("Y".equals(bean.is_son)) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("video_id", bean.board_id);
                            resultIntent.putExtra("user_point", bean.new_point);
                            resultIntent.putExtra("position", videoView.getCurrentPosition());
                            resultIntent.putExtra("pro_over", bean.new_over);
                            resultIntent.putExtra("reStudyKnow", "");
                            setResult(2, resultIntent);
                        }
                        finish();
                    }
                } else if (actwebview != null ) {
                	if( !completeFlg) {
                		// The page decides whether to close itself; the key is not consumed here.
                		actwebview.loadUrl("javascript:window.checkActFinish();");
                	}
				}
            default:
                break;
        }
        return false;
    }

    /*
     * Video pause
     */
    public void videoPause() {
        videoView.pause();
        // Records where playback stopped so onPrepared and onRestart resume from there.
        pausePosition = videoView.getCurrentPosition();
    }

    private void videoPlay() {
        // 视频播放加入进水表判断
        dimiSpeedProcess();
        // The buffering dialog is dismissed before starting, so it never stays over playing video.
        videoView.start();
    }

    /**
     * 
     * changeVideoQaState:(改变视频QA题状态). <br/>
     *
     */
    private void changeVideoQaState(String id, byte state, double point, String isright) {
        // Marks a question answered and recolours the matching marker. The search leaves index at
        // the 1-based position of the match, or at the list size when none matches.
        if (!ifHasAction) {
            return;
        }
        // For example, with ids a, b and c and id b, index ends at 2 and element 1 is updated.
        int index = 0;
        for (QaBean qa : bean.qaBeanList) {
            index++;
            if (qa.qa_id.equals(id)) {
                break;
            }
        }
        // Rechecks the id, so an id not in the list changes nothing.
        if (index > 0 && bean.qaBeanList.get(index - 1).qa_id.equals(id)) {
            bean.qaBeanList.get(index - 1).is_right = isright;
            // Only a correct answer with show_qa "Y" gives status 2; every other answer sets
            // status 3. The act at the same index is updated, relying on the two lists being
            // aligned.
            if ("Y".equals(bean.show_qa) && "Y".equals(isright)) {
                bean.actBeanList.get(index - 1).act_status = 2;
                actionImgArr[index - 1].setBackgroundResource(R.drawable.dian2);
            } else {
                bean.actBeanList.get(index - 1).act_status = 3;
                actionImgArr[index - 1].setBackgroundResource(R.drawable.dian3);
            }
        }
        // Looks one refresh interval ahead, so the question just answered at the current position
        // is not picked again.
        findNextQa(videoView.getCurrentPosition() + bean.freque);
    }

    /**
     * 
     * changeActionState:(改变action状态). <br/>
     *
     */
    private void changeActionState(String id, byte state, double point) {
        if (!ifHasAction) {
            return;
        }
        // Linear search for the act id. It relies on ifHasAction meaning the list is non-empty,
        // since index - 1 is read without a bounds check.
        int index = 0;
        for (ActBean act : bean.actBeanList) {
            index++;
            if (act.act_id.equals(id)) {
                break;
            }
        }
        // Only an act whose pro_over is set and not yet "Y" or "100" changes, so finished acts
        // keep their recorded state and points.
        if (bean.actBeanList.get(index - 1).act_id.equals(id)
                && bean.actBeanList.get(index - 1).pro_over != null
                && !"".equals(bean.actBeanList.get(index - 1).pro_over)
                && !"Y".equals(bean.actBeanList.get(index - 1).pro_over)
                && !"100".equals(bean.actBeanList.get(index - 1).pro_over)) {
            if (index > 0) {
                bean.actBeanList.get(index - 1).act_status = state;
                if (state == 2) {
                    bean.actBeanList.get(index - 1).user_point = point + "";
                    bean.actBeanList.get(index - 1).pro_over = "Y";
                }
                bean.actBeanList.get(index - 1).is_commit = "Y";
                // actionIcon holds four drawables, so state must be between 1 and 4 to pick one.
                actionImgArr[index - 1].setBackgroundResource(actionIcon[state - 1]);
            }
            // The directory page is told the new state and point for the same id.
            webView.loadUrl("javascript:window.setdirState('" + id + "','"
                    + state + "', '" + point + "')");
        }
        // Recomputes the next act from one refresh interval ahead of the current position.
        findNextPoint(videoView.getCurrentPosition() + bean.freque);
    }

    /**
     * 
     * findNextPoint:(查找下一个action). <br/>
     *
     * @param authTime
     */
    private void findNextPoint(long authTime) {
        // Act-list counterpart of findNextQa. It first finds the first act with status 1 or 4,
        // resets it to 1, restores its marker and tells the directory page; with none found,
        // actionHasReach ends at the list size.
        if (ifHasAction) {
            // 将第一个节点为未学习或者再学一次的找到
            actionHasReach = -1;
            for (int i = 0; i < bean.actBeanList.size(); i++) {
                if (bean.actBeanList.get(i).act_status == 1
                        || bean.actBeanList.get(i).act_status == 4) {
                    actionHasReach = i;
                    actionImgArr[i].setBackgroundResource(R.drawable.dian1);
                    bean.actBeanList.get(i).act_status = 1;
                    ((WebView) findViewById(R.id.webview))
                            .loadUrl("javascript:window.setdirState('" + bean.actBeanList.get(i).act_id + "','"
                                    + bean.actBeanList.get(i).act_status + "', '" + bean.actBeanList.get(i).user_point + "')");
                    break;
                }
                // Runs for every act that does not match, so after a full pass with no match
                // actionHasReach equals the list size.
                actionHasReach = bean.actBeanList.size();
            }
            // 找到 当前值小于act_poup_time的值,表示为下一个要弹出的act
            for (int k = 0; k < bean.actBeanList.size(); k++) {
                // The first act whose popup time is still ahead becomes the next one.
                if (authTime < bean.actBeanList.get(k).act_poup_time) {
                    actionIndex = k;
                    return;
                }
                // Before the pending act, or with none pending, any act not yet "Y" in openActMap
                // is chosen; otherwise the index moves past the end.
                if (actionHasReach <= -1 || actionHasReach >= bean.actBeanList.size() || k < actionHasReach) {
                    actionIndex = bean.actBeanList.size();
                    if (!"Y".equals(openActMap.get(bean.actBeanList.get(k).act_id))) {
                        actionIndex = k;
                        return;
                    }
                    continue;
                }
                // Stops without changing the index once the pending act's popup time has passed
                // and it is no longer open.
                int state = bean.actBeanList.get(actionHasReach).act_status;
                if (authTime > bean.actBeanList.get(actionHasReach).act_poup_time
                        && state != 1 && state != 4) {
                    return;
                }
                // A still-open pending act is made the next target.
                if (state == 1) {
                    actionIndex = actionHasReach;
                    return;
                }
            }
        }
    }

    /**
     * 
     * upDatePoint:(更新跳点). <br/>
     *
     */
    private void upDatePoint() {
        // Lays markers out along the bar in proportion to act_poup_time / duration, shifting them
        // so that none overlaps its left neighbour and all remaining ones still fit before the
        // right edge.
        if (ifHasAction) {
            int index = 0;
            int preX = 0;
            double x;
            for (ActBean act : bean.actBeanList) {
                long point = act.act_poup_time;
                // Proportional x in pixels. For example, act 10000 of 100000 on a 1000 px bar
                // gives 100.
                x = (int) (point / duration * progressBar.getWidth());
                // Acts past the end are pinned to the right edge.
                if (point > duration) {
                    x = progressBar.getWidth();
                } else {
                    // When fewer than the remaining markers fit to the right, x is moved left. For
                    // example, with width 1000, marker width 20 and two acts at 99000 and 99500,
                    // they land at 960 and 980, ending exactly at the edge.
                    if (progressBar.getWidth() - x <= (bean.actBeanList
                            .size() - index)
                            * pointWidth) {
                        x = point
                                / duration
                                - ((double) pointWidth
                                * (bean.actBeanList.size() - index) - (progressBar
                                .getWidth() - x))
                                / progressBar.getWidth();
                    } else if (x - preX < pointWidth) {
                        // Too close to the previous marker, so x is pushed right just far enough.
                        // For example, acts at 10000 and 11000 give 100 and then 120 instead of
                        // 110.
                        x = point / duration
                                + ((double) pointWidth - (x - preX))
                                / progressBar.getWidth();
                    } else {
                        x = point / duration;
                    }
                    x = x * progressBar.getWidth();
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // Markers are vertically centred in the container and positioned only by their
                // left margin.
                lp.gravity = Gravity.CENTER_VERTICAL;
                lp.leftMargin = (int) x;
                actionImgArr[index].setLayoutParams(lp);
                index++;
                preX = (int) x;
            }
        }
    }

    /**
     * 
     * uIRefresh:(刷新主线程). <br/>
     *
     */
	private synchronized void uIRefresh() {
        // Runs on the main thread every bean.freque ms. It samples the position and, while
        // playing, also handles dialog dismissal, periodic reports, end detection, seek locking
        // and question popups.
        int curent = videoView.getCurrentPosition();
        currentTime = curent;
        if (videoView.isPlaying()) {
            // 进水表判断：播放位置超过拖动位置3秒，则进水表消失
            if (EmptyUtils.isNotEmpty(tools) && tools.ifRefresh && curent - oldSeekPosit > 3000) {
                // For example, after a seek to 60000 the buffering dialog closes once playback
                // passes 63000.
                dimiSpeedProcess();
            }
            // Sends a progress report every 60000 ms of playback counted from the last seek or
            // report.
            if (curent - oldSeekPosit > 60000) {
                oldSeekPosit = curent;
                checkEboardComplete();
            }
            // Progress is in milliseconds because the bar maximum is the duration.
            progressBar.setProgress(curent);
            // 当前时间
            tvCurrentTime.setText(formatter.format(curent - timeOffset));
            // 当前时间大于总时间
            if (videoView.getCurrentPosition() >= allposiotion) {
                // Ends the video here too, since the completion callback is not the only path to
                // the end.
                videoView.pause();
                completeFlg = true;
                onCompletion_v(null);
            } else {
                // Unfinished BACT004 videos lock seeking until demand_time whole minutes have
                // played. For example, with demand_time 5 the bar stays locked at 299999 ms and
                // unlocks at 300000.
                if (!"Y".equals(bean.pro_over) && "BACT004".equals(bean.act_type)) {
                    // Integer division gives whole minutes played.
                    if (bean.demand_time > 0 && videoView.getCurrentPosition() / 60000 < bean.demand_time) {
                        progressBar.setEnabled(false);
                    } else {
                        progressBar.setEnabled(true);
                    }
                }
                //当前时间大于要求看的时间（要求信息不为空）
                if (isEnabled && bean.demand_time > 0 && videoView.getCurrentPosition() >= bean.demand_time * 60 * 1000 && !"Y".equals(bean.pro_over) && "BACT004".equals(bean.act_type)) {
					/* 进度条可以使用 */
                    progressBar.setEnabled(true);
                    // Reached once when the required minutes have played. The report values are in
                    // minutes, for example 330000 ms is 5.5, and pro_over becomes "Y" afterwards,
                    // so the locking check above stops.
                    double videoTime = videoView.getCurrentPosition() / (60 * 1000.0);
                    double demand_time = bean.demand_time;
                    double stuvideoTime = bean.video_time / (60 * 1000.0);
                    // The ids joined with "&" are passed through EncryptUtils.encrypt before
                    // reaching the host page.
                    String parameter_str = EncryptUtils.encrypt(bean.termcourse_id + "&"
                                    + bean.class_id + "&"
                                    + bean.task_id + "&"
                                    + bean.board_id + "&"
                                    + bean.video_user_id);
                    setFatherActStatus();
                    double video_alltime = allposiotion / (60 * 1000.0);
                    // This local hides the field of the same name, so onCompletion_v does not see
                    // this value.
                    String stuactPercent = getStuActPercent(videoTime, demand_time, video_alltime);
                    // 更新观看时间
                    AppContentUtil.appwView.loadUrl("javascript:window.updVedioTime('" + bean.user_id + "','"
                                    + parameter_str + "','" + videoTime + "','" + video_alltime + "','"
                                    + bean.need_point + "','" + bean.act_type + "','" + bean.user_id + "','"
                                    + bean.board_id + "','" + stuvideoTime + "','" + demand_time + "','"
                                    + stuactPercent + "','" + bean.pro_over + "','" + bean.need_point + "','"
                                    + bean.termcourse_id + "','" + bean.class_id + "','" + bean.task_id + "');");
                    // Marks the video finished, so neither this report nor the seek lock runs
                    // again.
                    bean.pro_over = "Y";
                    isEnabled = false;
                }
				/*
				 * 以下是弹出act的动作
				 */
                if (actionIndex < bean.qaBeanList.size()) {
					/* 当前的视频播放时间 */
                    if (videoView.getCurrentPosition() >= bean.qaBeanList.get(actionIndex).qa_time) {
                        // A question at or before the current position pops only while its entry
                        // is missing, empty or "N"; a "Y" entry is skipped and the search moves
                        // on. With qa_time 120000, it pops at the first tick at or after 120000.
                        if (openActMap.get(bean.qaBeanList.get(actionIndex).qa_id) == null
                                || "".equals(openActMap.get(bean.qaBeanList.get(actionIndex).qa_id)) || "N".equals(openActMap.get(bean.qaBeanList.get(actionIndex).qa_id))) {
                            // Pauses the video and shows the question page.
                            popupVideoQaHtml(actionIndex, videoView.getCurrentPosition());
                        } else {
                            // Skipped question: mark it and look for the next one from the current
                            // position.
                            openActMap.put(bean.qaBeanList.get(actionIndex).qa_id, "Y");
                            findNextQa(videoView.getCurrentPosition());
                        }
                    }
                }
            }
        }
    }

    /**
     * 
     * popupVideoQaHtml:(弹出视频问答). <br/>
     *
     * @param index
     * @param authTime
     */
    private void popupVideoQaHtml(int index, long authTime) {
        // Pauses the video, points the client at this question and loads bean.board_html in
        // actwebview. The question is marked "Y" at once, so later ticks do not open it again
        // before the answer arrives.
        videoPause();
        videoViewClient.setType("videoQa");
        videoViewClient.setQaId(bean.qaBeanList.get(actionIndex).getQa_id());
        videoViewClient.setQaTime(bean.qaBeanList.get(actionIndex).qa_time);
        videoViewClient.setUser_id(bean.user_id);
        videoViewClient.setAct_id(bean.board_id);
        // The question page reads these too; this client never got them
        videoViewClient.setTermcourse_id(bean.termcourse_id);
        videoViewClient.setClass_id(bean.class_id);
        videoViewClient.setTask_id(bean.task_id);
        videoViewClient.setCourse_type(bean.course_type);
        actwebview.loadUrl(bean.board_html);
        actwebview.setVisibility(View.VISIBLE);
        // The caller passes actionIndex, so index and actionIndex name the same question.
        openActMap.put(bean.qaBeanList.get(index).qa_id, "Y");
        // Moves actionIndex on so the next refresh looks at the following question.
        findNextQa(authTime);
    }

    /**
     * 
     * findNextQa:(查找下一个qa). <br/>
     *
     * @param authTime
     */
    private void findNextQa(long authTime) {
		/* 将第一个节点为未学习或者再学一次的找到 */
        actionHasReach = -1;
        // Same first pass as findNextPoint. The first act with status 1 or 4 becomes
        // actionHasReach and is reset to 1; its marker is restored only when show_qa is "Y".
        for (int i = 0; i < bean.actBeanList.size(); i++) {
            if (bean.actBeanList.get(i).act_status == 1
                    || bean.actBeanList.get(i).act_status == 4) {
                actionHasReach = i;
                if ("Y".equals(bean.show_qa)) {
					/* 跳点状态未完成 */
                    actionImgArr[i].setBackgroundResource(R.drawable.dian1);
                }
                bean.actBeanList.get(i).act_status = 1;
                break;
            }
            // With no open act, this leaves actionHasReach at the question list size.
            actionHasReach = bean.qaBeanList.size();
        }
		/* 找到 当前值小于qa_time的值,表示为下一个要弹出的qa */
        for (int k = 0; k < bean.qaBeanList.size(); k++) {
            // Returns the first question still ahead of authTime. For example, with times 30000
            // and 90000, a first entry "Y", no open act and authTime 60000, the result is index 1.
            if (authTime < bean.qaBeanList.get(k).qa_time) {
                actionIndex = k;
                break;
            }
            // Questions before the open act, or any when none is open, are chosen as soon as one
            // is not "Y", so skipped-over due questions pop first.
            if (actionHasReach <= -1
                    || actionHasReach >= bean.actBeanList.size() || k < actionHasReach) {
				/* 跳点不为已完成的act，弹出act */
                if (!"Y".equals(openActMap.get(bean.qaBeanList.get(k).qa_id))) {
                    actionIndex = k;
                    break;
                }
                continue;
            }
            // Stops without changing actionIndex once authTime is past the open act's question and
            // that act is no longer open.
            int state = bean.actBeanList.get(actionHasReach).act_status;
            if (authTime > bean.qaBeanList.get(actionHasReach).qa_time
                    && state != 1 && state != 4) {
                return;
            }
            // An open act pulls the index to its own question.
            if (state == 1) {
                actionIndex = actionHasReach;
                break;
            }
        }
    }
/**计算学习进度*/
    public String getStuActPercent(double videoTime, double finishTime,
                                   double video_alltime) {
        // "#" formats whole numbers. Video percent is played minutes over required minutes, capped
        // at 100; with no requirement it is played over total length.
        DecimalFormat df = new DecimalFormat("#");
        String videoPercent = "0";
        String qaPercent = "0";
        String stuactPercent;
		/* 必修时间内当前时间和设定时间比较 */
        if (finishTime > 0) {
            // For example, 3 of 5 required minutes gives "60"; 7 of 5 gives "100".
            if (videoTime <= finishTime) {
                videoPercent = df.format(videoTime / finishTime * 100);
            } else {
                videoPercent = df.format(finishTime / finishTime * 100);
            }
        } else {
            // With no requirement and no known length, the video percent stays "0".
            if (video_alltime > 0) {
                videoPercent = df.format(videoTime / video_alltime * 100);
            }
        }
		/* 如果设置了问题数量且答对数量达到要求 */
        if (bean.qa_rcount > 0 && bean.video_qa_right_count >= bean.qa_rcount) {
            // Questions count as 100 only once the right-answer count reaches qa_rcount; partial
            // answers count as 0.
            qaPercent = "100";
        }

		/* 如果都在 */
        if (finishTime > 0 && bean.qa_rcount > 0) {
            // With both requirements the result is the integer average. For example, 61 and 0 give
            // 30; 60 and 100 give 80.
            stuactPercent = df.format((Integer.parseInt(videoPercent) + Integer
                    .parseInt(qaPercent)) / 2);
        } else {
            if (finishTime > 0) {
                stuactPercent = df.format(Integer.parseInt(videoPercent));
            } else {
                if (bean.qa_rcount > 0) {
                    stuactPercent = df.format((Integer.parseInt(videoPercent) + Integer
                            .parseInt(qaPercent)) / 2);
                } else {
                    stuactPercent = df.format(Integer.parseInt(videoPercent));
                }
            }
        }
        return stuactPercent;
    }

    /**
     * Stops speed sampling and closes the buffering dialog. Exceptions are swallowed; for local
     * video progressDialog is null and nothing happens.
     */
    private synchronized void dimiSpeedProcess() {
        try {
            if (progressDialog != null) {
                tools.ifRefresh = false;
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows txtToast with its left margin derived from author and type.
     */
    private void toast(String msg, int author, int type) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        txtToast.setText(msg);
        // Type 0 uses author as the margin. Type 1 adds half the text width minus 15, and any
        // other type adds the full width minus 10; for a width of 100 and author 200 these give
        // 235 and 290.
        switch (type) {
            case 0:
                lp.leftMargin = author;
                break;
            case 1:
                lp.leftMargin = txtToast.getWidth() / 2 + author - 15;
                break;
            default:
                lp.leftMargin = txtToast.getWidth() + author - 10;
                break;
        }
        txtToast.setLayoutParams(lp);
        txtToast.setVisibility(View.VISIBLE);
    }

    /**
     * 
     * action_btnVideoFormat:(设置视频地址并开始播放). <br/>
     *
     * @param i 视频地址下标
     */
    private void action_btnVideoFormat(int i) {
        // Keeps the current position (0 on the first call) so the new source resumes where the old
        // one stopped.
        pausePosition = videoView.getCurrentPosition();
        int start_time = bean.video_time;
        // Only URLs starting with "http:" take the network branch, which needs a connection and
        // shows the buffering dialog; anything else is opened as a local path.
        if (bean.videoUrl[i].startsWith("http:")) {
            // 网络视频
            isLocalVideo = false;
            // Without a network the source is not set and the no-network dialog appears; the seek
            // and start below still run.
            if (NetWorkTools.isAvailableNetWork()) {
                videoView.setVideoPath(bean.videoUrl[i]);
                // A single SpeedTest is reused; on reuse its first-sample skip is turned off.
                if (tools == null) {
                    tools = new SpeedTest();
                } else {
                    tools.ifRefresh = true;
                    tools.ifFirst = false;
                }
                // The buffering dialog is built once, with a custom layout whose text view shows
                // the measured speed.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(
                            VideoViewActivity.this, "", "", true, true);
                    DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            // Back while buffering reports progress and leaves the video; other
                            // keys pass through.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                setFatherActStatus();
                                dialog.dismiss();
                                finish();
                                return true;
                            } else {
                                return false;
                            }
                        }
                    };
                    progressDialog.setOnKeyListener(onKeyListener);
                    // Not cancelable, so only the back-key handler above or a dismiss call closes
                    // it.
                    progressDialog.setCancelable(false);
                    progressDialog.setContentView(R.layout.download);
                    txtSpeed = (TextView) progressDialog
                            .findViewById(R.id.txtProgress);
                }
                progressDialog.show();
            } else {
                // Recreated if missing before it is shown.
                if (dialogNetWork == null) {
                    initNetWorkDialog();
                }
                dialogNetWork.show();
            }
        } else {
            // 本地视频
            isLocalVideo = true;
            // Local files are marked fully buffered later, in initProcessBar.
            videoView.setVideoPath(bean.videoUrl[i]);
        }
        // Seeks before starting; onPrepared seeks again to the same rule once the media is ready.
        if (pausePosition != 0) {
            videoView.seekTo(pausePosition);
        } else {
            videoView.seekTo(start_time);
        }
        videoView.start();
    }

    /**
     * Measures download speed from the per-interface counters in /proc/self/net/dev. Every 3000 ms
     * it sums the received-byte increase on eth0, rmnet0 and wlan0 and shows it in the buffering
     * dialog.
     */
    class SpeedTest {
        private boolean ifFirst = true;
        public boolean ifRefresh = true;
        private FileReader fr = null;
        private BufferedReader bufr = null;
        public double speed;
        public final String DEV_FILE = "/proc/self/net/dev";
        String[] ethData = {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
                "0", "0", "0", "0", "0", "0"};
        String[] gprsData = {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
                "0", "0", "0", "0", "0", "0"};
        String[] wifiData = {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
                "0", "0", "0", "0", "0", "0"};
        /**
         * Previous sample of twelve counters: received bytes, received packets, sent bytes and
         * sent packets for each of the three interfaces.
         */
        String[] data = {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
                "0", "0"};
        final String ETHLINE = "eth0";
        final String WIFILINE = "wlan0";
        final String GPRSLINE = "rmnet0";
        /**
         * Reposts itself every 3000 ms whether sampling is on or not; only onDestroy removes it.
         */
        private Runnable mRunnable = new Runnable() {
            public void run() {
                if (ifRefresh) {
                    refresh();
                }
                mHandler.postDelayed(mRunnable, 3000);
            }
        };
        /**
         * Created on the main thread, so speed text is set on the UI thread.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // The first sample is skipped because the stored counters start at 0, making
                    // the first delta the whole total since boot.
                    if (ifFirst) {
                        ifFirst = false;
                    } else {
                        // Bytes over 3 s divided by 3072 (3 times 1024) give KB/s. For example,
                        // 614400 bytes shows "200 kb/s".
                        speed = (Long) msg.obj / 3072;
                        txtSpeed.setText((int) speed + " kb/s ");
                    }
                }
            }
        };

        public SpeedTest() {
            if (mHandler != null) {
                // Field initializers run before the constructor body, so the handler exists and
                // the first sample runs at once.
                mHandler.postDelayed(mRunnable, 0);
            }
        }

        /**
         * Reads the counter file, parses the lines for the three interfaces, then posts the
         * received-byte delta since the previous call.
         */
        public void refresh() {
            try {
                fr = new FileReader(DEV_FILE);
                bufr = new BufferedReader(fr, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String line;
                while ((line = bufr.readLine()) != null) {
                    // The interface name is before ":" and the counters after it. Counter field 0
                    // is received bytes, 1 received packets, 8 sent bytes and 9 sent packets.
                    String data_temp[] = line.trim().split(":");
                    if (line.contains(ETHLINE)) {
                        // The counters are separated by runs of spaces, so empty pieces are
                        // skipped to keep field positions fixed.
                        String p[] = data_temp[1].trim().split(" ");
                        int j = 0;
                        for (int k = 0; k < p.length; k++) {
                            if (p[k].length() > 0) {
                                ethData[j] = p[k];
                                j++;
                            }
                        }
                    } else if (line.contains(GPRSLINE)) {
                        String p[] = data_temp[1].trim().split(" ");
                        int j = 0;
                        for (int k = 0; k < p.length; k++) {
                            if (p[k].length() > 0) {
                                gprsData[j] = p[k];
                                j++;
                            }
                        }
                    } else if (line.contains(WIFILINE)) {
                        String p[] = data_temp[1].trim().split(" ");
                        int j = 0;
                        for (int k = 0; k < 16; k++) {
                            wifiData[j] = p[k];
                            if (wifiData[j].trim().equals("")) {
                                wifiData[j] = "0";
                            }
                            j++;
                        }
                    }
                }
                fr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Difference between each current counter and the previous sample stored in data.
            long[] delta = {Long.parseLong(ethData[0])
                    - Long.parseLong(data[0]),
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
                    Long.parseLong(wifiData[9]) - Long.parseLong(data[11])};
            // Stores the current counters as the baseline for the next delta.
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
            // Only received bytes are summed, so the speed reflects download only.
            long traffic_data = delta[0] + delta[4] + delta[8];
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = traffic_data;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Returns the percent part of the "percent&points" string from getVideoComplete; for example,
     * "Y&5" gives "Y". Calling it also posts a FatherCallBack.
     */
    private String setFatherActStatus() {
        String completeInfo = getVideoComplete();
        return completeInfo.split("&")[0];
    }

    private String getVideoComplete() {
        // Computes progress as "percent&points", posts a FatherCallBack with it and stores both
        // parts on the bean for the result intents.
        DecimalFormat df = new DecimalFormat("#");
        String video_id = bean.board_id;
        double video_time;
        String qaPercent = "0";
        int qa_rcount = 0;
        double finish_time = 0L;
        String videoPercent;
        String stuactPercent;
        // After completion, nowVideoTime holds the full length; otherwise the live position is
        // used.
        if (!(nowVideoTime > 0)) {
            video_time = videoView.getCurrentPosition();
        } else {
            video_time = nowVideoTime;
        }
        double video_time_temp = video_time;
        double video_alltime = videoView.getDuration();
        // Before the media is prepared, duration is 0 and the stored pro_over is reported
        // unchanged.
        if (duration > 0) {
            if (bean.qa_rcount == 0
                    || "".equals(ObjectUtils.toString(bean.qa_rcount))) {
                qa_rcount = 0;
            } else {
                qa_rcount = bean.qa_rcount;
            }

            // Required minutes are converted to milliseconds and capped at the video length.
            if (!("".equals(ObjectUtils.toString(bean.demand_time))) && bean.demand_time > 0) {
                finish_time = Double.parseDouble(ObjectUtils.toString(bean.demand_time)) * 60 * 1000;
            } else {
                finish_time = 0L;
            }
            if (finish_time > 0) {
                if (finish_time > video_alltime) {
                    finish_time = video_alltime;
                }
                // The percent is not capped here. For example, 150000 of a 300000 ms requirement
                // gives "50", and 400000 gives "133", which becomes "Y" below.
                videoPercent = df.format(video_time_temp / finish_time * 100);
            } else {
                if (video_alltime > 0) {
                    videoPercent = df.format(video_time_temp / video_alltime * 100);
                } else {
                    // With no requirement and no known length, the video counts as fully watched.
                    videoPercent = "100";
                }
            }
            // Question percent is 100 only when the number of right answers reaches qa_rcount.
            if (qa_rcount > 0) {
                int right_qacount = 0;
                if (bean.qaBeanList != null) {
                    for (int i = 0; i < bean.qaBeanList.size(); i++) {
                        if ("Y".equals(bean.qaBeanList.get(i).is_right)) {
                            right_qacount++;
                        }
                    }
                    if (right_qacount >= bean.qa_rcount) {
                        qaPercent = "100";
                    }
                }
            }

            // For example, "50" with all required questions right averages to "75".
            if (finish_time > 0 && qa_rcount > 0) {
                stuactPercent = df.format((Integer.parseInt(videoPercent) + Integer
                        .parseInt(qaPercent)) / 2);
            } else {
                if (finish_time > 0) {
                    stuactPercent = df.format(Integer.parseInt(videoPercent));
                } else {
                    if (qa_rcount > 0) {
                        stuactPercent = df.format((Integer
                                .parseInt(videoPercent) + Integer
                                .parseInt(qaPercent)) / 2);
                    } else {
                        stuactPercent = df.format(Integer.parseInt(videoPercent));
                    }
                }
            }
        } else {
            // Unprepared media: pro_over may already be "Y", "N" or a number.
            stuactPercent = bean.pro_over;
        }
        // Any numeric value of 100 or more is turned into "Y".
        if (!("".equals(ObjectUtils.toString(stuactPercent))) && !"Y".equals(stuactPercent) && !"N".equals(stuactPercent) && Double.parseDouble(stuactPercent) >= 100) {
            stuactPercent = "Y";
        }
        // Points are granted only for a finished video: need_point if "Y", else "0".
        String bact = "";
        if (!("Y".equals(stuactPercent))) {
            bact = "0";
        } else {
            bact = bean.need_point + "";
        }
        // Stays true unless both the stored and new percents are numeric and the stored one is
        // higher, so a report never lowers saved progress. For example, stored "80" and new "75"
        // reports "80".
        boolean tempFlg = true;
        if (!"".equals(ObjectUtils.toString(stuactPercent)) && !"N".equals(stuactPercent)
                && !"Y".equals(stuactPercent) && !"".equals(bean.pro_over)
                && !"N".equals(bean.pro_over)) {
            if (!"Y".equals(bean.pro_over) && !"100".equals(bean.pro_over)) {
                if (Double.parseDouble(bean.pro_over) > Double.parseDouble(stuactPercent)) {
                    tempFlg = false;
                }
            }
        }
        // An already finished video always reports "Y", whatever the new value.
        if (!"Y".equals(bean.pro_over) && !"100".equals(bean.pro_over)) {
            if (tempFlg) {
                handler2.post(new FatherCallBack(video_id, stuactPercent,
                        bact, videoView.getCurrentPosition(), bean.act_type));
            } else {
                handler2.post(new FatherCallBack(video_id, bean.pro_over, bact,
                        videoView.getCurrentPosition(), bean.act_type));
            }
        } else {
            // The position sent is the live player position, even after completion.
            handler2.post(new FatherCallBack(video_id, "Y", bact, videoView
                    .getCurrentPosition(), bean.act_type));
        }
        // Read by the result intents for sub-videos and by checkEboardComplete.
        bean.new_over = stuactPercent;
        bean.new_point = bact;
        return stuactPercent + "&" + bact;
    }

    /**
     * 
     * checkEboardComplete:(检查视频是否已经为完成状态). <br/>
     *
     */
    private void checkEboardComplete() {
        // Reports progress to the host page. BACT004 videos send watched minutes through
        // updVedioTime; other types send old and new percent through checkEboardComplete, then the
        // position through editBoardTime.
        boolean tempFlg = true;
        // Recomputes bean.new_over and new_point before they are compared with the stored
        // progress.
        if (!"BACT004".equals(bean.act_type)) {
            setFatherActStatus();
            String new_over = bean.new_over;
            String new_point = bean.new_point;
            if (!"Y".equals(bean.pro_over) && !"100".equals(bean.pro_over)) {
                // A numeric new percent lower than the stored one suppresses the host call, so
                // saved progress is not lowered.
                if (!("".equals(bean.pro_over)) && !"N".equals(bean.pro_over)
                        && !"".equals(new_over) && !"N".equals(new_over)
                        && !"Y".equals(new_over)
                        && Double.parseDouble(bean.pro_over) > Double.parseDouble(new_over)) {
                    tempFlg = false;
                }
                // firstLoadBoard skips exactly one host call; editBoardTime below still runs.
                if (tempFlg && !firstLoadBoard) {
                    if (new_over == "Y") {
                        new_over = "100";
                    }
                    AppContentUtil.appwView.loadUrl("javascript:window.checkEboardComplete('"
                            + bean.pro_over + "','" + new_over + "','"
                            + bean.termcourse_id + "','" + bean.class_id
                            + "','" + bean.task_id + "','" + bean.user_id
                            + "','" + bean.board_id + "', '" + new_point
                            + "', '" + bean.old_point + "', '" + bean.need_point + "');");
                }
            }
            if (firstLoadBoard) {
                firstLoadBoard = false;
            }
            // The position in milliseconds is sent on every check, finished or not.
            AppContentUtil.appwView.loadUrl("javascript:window.editBoardTime('"
                    + videoView.getCurrentPosition() + "','"
                    + bean.board_id + "','" + bean.user_id
                    + "','" + bean.need_point + "');");
        } else {
            // Values are in minutes; the stuactPercent field computed here is what onCompletion_v
            // reads.
            double videoTime = videoView.getCurrentPosition()
                    / (60 * 1000.0);
            double demand_time = bean.demand_time;
            double stuvideoTime = bean.video_time / (60 * 1000.0);
            String parameter_str = EncryptUtils.encrypt(bean.termcourse_id
                    + "&" + bean.class_id + "&"
                    + bean.task_id + "&"
                    + bean.board_id + "&"
                    + bean.video_user_id);
            setFatherActStatus();
            double video_alltime = allposiotion / (60 * 1000.0);
            stuactPercent = getStuActPercent(videoTime, demand_time,
                    video_alltime);
            AppContentUtil.appwView.loadUrl("javascript:window.updVedioTime('"
                    + bean.user_id + "','" + parameter_str + "','"
                    + videoTime + "','" + video_alltime + "','"
                    + bean.need_point + "','" + bean.act_type + "','"
                    + bean.user_id + "','" + bean.board_id + "','"
                    + stuvideoTime + "','" + demand_time + "','"
                    + stuactPercent + "','" + bean.pro_over + "','"
                    + bean.need_point + "','" + bean.termcourse_id + "','"
                    + bean.class_id + "','" + bean.task_id + "');");

        }
    }

    public void changeBeanValue(String act_id, String state, Double point) {
        // all_act_status is a "&"-joined list of "id,point,status" entries. The matching id gets
        // the new status, and the new point only when it is positive.
        if (bean.all_act_status != null
                && !"".equals(bean.all_act_status)) {
            // For example, "a1,0,1&a2,3.0,2" with a1, state 2 and point 4.5 becomes
            // "a1,4.5,2&a2,3.0,2". An entry with fewer than three fields throws.
            String oldVstr[] = bean.all_act_status.split("&");
            String newVstr = "";
            for (int j = 0; j < oldVstr.length; j++) {
                String dirState[] = oldVstr[j].split(",");

                String act_id_temp = dirState[0];
                String user_point_temp = dirState[1];
                String act_status_temp = dirState[2];

                // Every entry is rewritten, so unmatched ones keep their text as it was.
                if (act_id_temp.equals(act_id)) {
                    act_status_temp = state;
                    if (point > 0) {
                        user_point_temp = point + "";
                    }
                }
                newVstr += act_id_temp + "," + user_point_temp + ","
                        + act_status_temp + "&";
            }
            // Removes the trailing "&" added after the last entry.
            if (!"".equals(newVstr)) {
                newVstr = newVstr.substring(0, newVstr.length() - 1);
            }
            bean.all_act_status = newVstr;

            // The host page is told even when no entry matched the id.
            AppContentUtil.appwView
                    .loadUrl("javascript:window.editEboardActStatu('"
                            + act_id + "','" + state + "','"
                            + point + "');");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Playback resumes only when no act page is covering the video.
        if (actwebview.getVisibility() == View.INVISIBLE
                || actwebview.getVisibility() == View.GONE) {
            // progressBar is assigned in initProcessBar, after the first prepare; until then the
            // saved position is not restored.
            if (EmptyUtils.isNotEmpty(S.spService.get("pausePosition")) && EmptyUtils.isNotEmpty(progressBar)) {
                pausePosition = Integer.parseInt(S.spService.get("pausePosition"));
                // Network video with a connection resumes with buffering feedback: the position is
                // marked as buffered, speed sampling restarts and the dialog is shown.
                if (!isLocalVideo && NetWorkTools.isAvailableNetWork()) {
                    // 设置快进、快退的帧位置
                    if (pausePosition != 0) {
                        videoView.seekTo(pausePosition);
                        // The restored position becomes the buffered mark, so seeks behind it skip
                        // the dialog.
                        progressBar.setSecondaryProgress(pausePosition);
                    } else {
                        videoView.seekTo(bean.video_time);
                        progressBar.setSecondaryProgress(bean.video_time);
                    }
                    // Reuses the same SpeedTest and dialog setup as action_btnVideoFormat.
                    if (tools == null) {
                        tools = new SpeedTest();
                    } else {
                        tools.ifRefresh = true;
                        tools.ifFirst = false;
                    }
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(
                                VideoViewActivity.this, "", "", true, true);
                        DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    setFatherActStatus();
                                    finish();
                                    dialog.dismiss();
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        };
                        progressDialog.setOnKeyListener(onKeyListener);
                        progressDialog.setCancelable(false);
                        progressDialog.setContentView(R.layout.download);
                        txtSpeed = (TextView) progressDialog
                                .findViewById(R.id.txtProgress);
                    }
                    progressDialog.show();
                } else {
                    if (pausePosition != 0) {
                        videoView.seekTo(pausePosition);
                    } else {
                        videoView.seekTo(bean.video_time);
                    }
                }
            }
            // Starts playback even when no saved position was restored.
            videoView.start();
        }
        // onStop ended the refresh loop; it runs again whatever page is showing
        refreshFlag = true;
        startVedioThread();
    }
}
