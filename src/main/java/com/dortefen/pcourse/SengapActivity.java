/*
 * Hosts the app's Cordova web view and the JavaScript bridge its pages call. onCreate installs a
 * crash handler as the default uncaught-exception handler and then calls startView. startView
 * loads the bundled tempIndex.html behind a splash screen, registers three bridge objects,
 * publishes appView through static helpers and starts a task sync on the shared DatabaseService.
 * When that page reports it has finished loading, onMessage passes the launch intent's "param"
 * strings into it as a JSON array. Most JsInterfaceCourse methods forward directly to static
 * DatabaseService calls and return their strings. onDestroy pauses active downloads before the
 * activity is torn down.
 */
package com.dortefen.pcourse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.download.downloader.Downloader;
import com.download.utils.AppContentUtil;
import com.daldevik.sengap.plugin.CrashHandler;
import com.daldevik.sengap.plugin.GlobalData;
import com.daldevik.sengap.plugin.Native_DatePicker;
import com.sybetra.uonlinetask.DatabaseService;
import com.sybetra.uonlinetask.bean.LcmsUonlineTask;
import com.tools.MyScrollLayout;
import com.tools.OnViewChangeListener;
import com.dortefen.pcourse.utils.AppContextUtils;
import com.dortefen.pcourse.utils.MyWebChromeClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;

public class SengapActivity extends DroidGap implements
		OnViewChangeListener, View.OnClickListener {

	private MyScrollLayout mScrollLayout = null;
	private ImageView[] mImageViews = null;
	/**
	 * Page count for the scroll layout; setCurPoint treats an index at or beyond it as leaving the
	 * pages and removes the indicator strip.
	 */
	private int mViewCount = 0;
	/**
	 * Index of the indicator image currently shown as disabled; setCurPoint compares against it to
	 * ignore reselecting the same page.
	 */
	private int mCurSel = 0;
	private LinearLayout linear = null;
	private String icon = "index01,index02,index03,index04";
	public LayoutInflater inflate = null;
	/**
	 * Screen width in pixels, filled in by startView from the display metrics.
	 */
	private int width = 0;
	public static final String ENCODING = "UTF-8";
	/**
	 * Created during field initialisation, before onCreate runs; startView and synchData both call
	 * taskActThread on this same instance.
	 */
	private DatabaseService dataService = new DatabaseService(getActivity());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is initialised with this activity and installed before startView runs, so
		// failures while the page loads already reach it.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		// Set before startView, so the activity is already reachable through GlobalData for
		// anything startView starts.
		GlobalData.context = this;
		startView();

		try {
			// The flag is looked up by name at run time so the code also runs where the constant
			// does not exist. A missing field is ignored silently, while an access failure only
			// logs a warning.
			Field needsMenuKey = WindowManager.LayoutParams.class
					.getField("FLAG_NEEDS_MENU_KEY");
			getWindow().addFlags(needsMenuKey.getInt(null));
		} catch (NoSuchFieldException e) {
			// Ignore since this field won't exist in most versions of Android
		} catch (IllegalAccessException e) {
			Log
					.w("feelyou.info",
							"Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()",
							e);
		}

	}

	private void startView() {
		// 获取屏幕参数
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// DroidGap reads this property while loading, so it must be set before loadUrl.
		super.setIntegerProperty("splashscreen", R.drawable.qidong);
		// Both branches load the same page with the same 2000 value. The param extra is not used
		// here; onMessage reads it again once the page has finished.
		String[] param = getIntent().getStringArrayExtra("param");
		if (param != null && param.length > 0) {
			super.loadUrl("file:///android_asset/WebRoot/html/tempIndex.html",
					2000);
		} else {

			super.loadUrl("file:///android_asset/WebRoot/html/tempIndex.html",
					2000);
		}

		final WebSettings ws = appView.getSettings();
		ws.setPluginState(WebSettings.PluginState.ON);
		// Page script reaches each object as a window global under the given name; poupActInfo's
		// JsInterface declares no methods.
		appView.addJavascriptInterface(
				new Native_DatePicker(this, appView), "Native_DatePicker");

		appView
				.addJavascriptInterface(new JsInterface(), "poupActInfo");
		appView.addJavascriptInterface(
				new JsInterfaceCourse(), "poupCourseInfo");
		// Returning true consumes every long press, so the WebView's own long-press handling never
		// runs.
		appView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				return true;
			}
		});

		// Static copies of appView let other classes, such as ToolsActivity, call loadUrl on this
		// view.
		AppContentUtil.appwView = appView;
		AppContextUtils.setAppViewContext(appView);
		AppContextUtils.setAppActivity(getActivity());
		appView.setWebChromeClient(new MyWebChromeClient(this));
		dataService.taskActThread();
	}

	/**
	 * JS和java交互
	 */
	class JsInterface {
	}

	/**
	 * Page script calls these methods through the name poupCourseInfo. Each result is a String so
	 * it can cross into JavaScript; an empty string stands for no data.
	 */
	class JsInterfaceCourse {
		/* *****************增加/编辑/删除/查询课程活动数据******************* */
		/**
		 * @Title: addUonlineCourseData
		 * @Description: 增加课程活动数据
		 */
		public String addUonlineCourseData(String act_type, String user_id,
				String termcourse_id, String class_id, String course_id,
				String task_id, String act_id, String board_id, String act_data) {
			return DatabaseService.addUonlineCourseData(act_type,
					user_id, termcourse_id, class_id, course_id, task_id,
					act_id, board_id, act_data);
		}

		/**
		 * @Title: queryUonlineCourseData
		 * @Description: 查询课程活动数据
		 */
		public String queryUonlineCourseData(String act_type, String user_id,
				String termcourse_id, String class_id, String course_id,
				String task_id, String act_id, String board_id) {
			// If the query throws, the empty string is returned. closeDb runs after both success
			// and failure.
			String resultStr = "";
			try {
				resultStr = DatabaseService.dao.queryUonlineCourseData(
						act_type, user_id, termcourse_id, class_id, course_id,
						task_id, act_id, board_id);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseService.closeDb();
			}
			return resultStr;
		}

		/* ******************增加/编辑/删除/查询离线任务数据******************* */
		/**
		 * @Title: delUonlineCourseData
		 * @Description: 删除课程活动数据
		 */
		public String delUonlineCourseData() {
			return DatabaseService.delUonlineCourseData();
		}

		/**
		 * 
		 * @Title: delDownloadCourseData
		 * @Description: 删除课程下载数据
		 */
		public String delDownloadCourseData(String termcourse_id,
				String class_id) {
			return DatabaseService.delDownloadCourseData(
					termcourse_id, class_id);
		}

		/**
		 * @Title: delUonlineTaskData
		 * @Description: 删除离线任务数据
		 */
		public String delUonlineTaskData() {
			return DatabaseService.delUonlineTaskData();
		}

		/* ******************暂未分类******************* */

		// URL测试
		public String testJavaUrl(String url) {
			// Returns whatever doUrlConnection produces for the raw URL passed in by the page.
			return AppContentUtil.doUrlConnection(url);
		}

		// =========================================
		/**
		 * @Title: getUonlineAct
		 * @Description: 查询离线活动表中的数据
		 */
		public String getUonlineAct(String act_id, String act_type) {
			return DatabaseService.queryUonlineAct(act_id, act_type);
		}

		/**
		 * @Title: addUonlineTask
		 * @Description: 增加任务数据
		 * @return
		 */
		public String addUonlineTask(String uonlineDataUrl, String data,
				String uonlineTaskName, String user_id, String act_id,
				String son_act_id, String termcourse_id, String class_id,
				String task_id) {
			return DatabaseService.addUonlineTask(uonlineDataUrl, data,
					uonlineTaskName, user_id, act_id, son_act_id,
					termcourse_id, class_id, task_id);
		}

		/**
		 * @Title: setActStatus
		 * @Description: 设置活动是否完成
		 * @return
		 */
		public String setActStatus(String act_type, String user_id,
				String act_id, String point, String proover) {
			return DatabaseService.setActStatus(act_type, user_id, act_id,
					point, proover);
		}

		/**
		 * @Title: addRecordAct
		 * @Description: 添加截屏活动记录
		 * @return
		 */
		public String addRecordAct(String data, String act_type,
				String user_id, String act_id, String termcourse_id,
				String class_id, String course_id, String task_id) {
			return DatabaseService.addRecordAct(data, act_type, user_id,
					act_id, termcourse_id, class_id, course_id, task_id);
		}

		/**
		 * @Title: getRecordAct
		 * @Description: 获取课程一点通运行画板记录
		 * @return
		 */
		public String getRecordAct(String act_type, String user_id,
				String act_id) {
			return DatabaseService.getRecordAct(act_type, user_id, act_id);
		}

		/**
		 * @Title: getOffLineState
		 * @Description: 获取活动离线状态
		 * @return
		 */
		public String getOffLineState(String user_id, String task_id) {
			return DatabaseService.getOffLineState(user_id, task_id);
		}

		/**
		 * @Title: queryUonlineTaskByTaskId
		 * @Description: 根据任务ID查询任务，判断是否存在
		 * @return
		 */
		public String queryUonlineTaskByTaskId(String uonlineTaskId,
				String userId) {
			String textStr = "";
			List<LcmsUonlineTask> li = DatabaseService
					.queryUonlineTaskByTaskId(uonlineTaskId, userId);
			// Returns "Y" when at least one task matches. It returns "" when none match, including
			// when the list is null.
			if (li != null && li.size() > 0) {
				textStr = "Y";
			}
			return textStr;
		}

		/**
		 * @Title: getDownloadActStatc
		 * @Description: 获取课程一点通活动下载状态
		 * @return
		 */
		public String getDownloadActStatc(String taskIds, String user_id) {
			return DatabaseService.getDownloadActStatc(taskIds, user_id);
		}

		/**
		 * @Title: getLearnRecord
		 * @Description: 获取课在线程记录
		 * @return
		 */
		public String getLearnRecord(String termcourse_id, String class_id,
				String user_id) {
			return DatabaseService.queryLearnRecord(termcourse_id,
					class_id, user_id);
		}

		/**
		 * @Title: synchData
		 * @Description: 同步离线数据到云端
		 */
		public String synchData() {
			// Starts the same sync that startView starts and returns "" at once, without waiting
			// for it to finish.
			dataService.taskActThread();
			return "";
		}

		/**
		 * @Title: querydownNum
		 * @Description: 查询下载数
		 */
		public String querydownNum(String termcourse_id, String user_id) {
			// The query's result is discarded, so the page always receives "".
			DatabaseService.querydownNum(termcourse_id, user_id);
			return "";
		}

		// @Title: imageLoader
		// @Description: 异步加载课程封面
		public void imageLoader(String imgs, String termcourse_id) {
			ImageLoaderActivity.getImageLoader(imgs, termcourse_id);
		}

		/*******************************************************************************
		 * @Title: downLoadPage
		 * @Description: 判断页面加载的方法，通过加载一个URL路径来判断是否联网
		 * @param Url
		 *            页面地址
		 * @param closeLine
		 *            页面字符集
		 * @return 正常情况下会返回页面内容，非正常情况会返回空串。
		 */
		public String downLoadPage(String Url, String closeLine) {
			// readLine strips line terminators and the lines are joined with no separator, so a
			// page reading "a\nb" comes back as "ab". closeLine is used as the charset name for
			// decoding. On any failure (bad URL, unknown charset, I/O error) the text read so far
			// is still returned, which may be empty.
			String downloadSourceStr = "";
			URL pageUrl;
			BufferedReader in = null;// 读取缓存中的数据
			String newline = null;
			StringBuffer pageBuffer = new StringBuffer();
			try {
				pageUrl = new URL(Url);// 获取Url
				// 按指定的字符集读取页面
				in = new BufferedReader(new InputStreamReader(pageUrl
						.openStream(), closeLine));
				while ((newline = in.readLine()) != null) {
					pageBuffer.append(newline);
				}
			} catch (Exception e) {
				// Appending the empty string leaves the buffer as it was, so partial content
				// survives a failure.
				pageBuffer.append(downloadSourceStr);
				e.printStackTrace();
			} finally {
				try {
					// The reader is closed only if it was created; a failure inside close is
					// printed and does not change the result.
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return pageBuffer.toString();
		}

		/**
		 * @Title: toastMsg
		 * @Description: 显示Toast提示
		 */
		public void toastMsg(String msg) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
					.show();
		}

		/**
		 * @Title: share
		 * @Description: 分享到第三方应用
		 */
		public void share(String shareUrl) {
			// Sends plain text made of a fixed prefix followed by shareUrl, through a chooser so
			// the user picks the target app.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "高教通");
			intent.putExtra(Intent.EXTRA_TEXT, "http://www.portal.example"
					+ shareUrl);
			intent
					.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
			SengapActivity.this.startActivity(Intent.createChooser(
					intent, "分享"));
		}

		/**
		 * @Title: checkConnectionFct
		 * @Description: 检查网络连接状态
		 * @return
		 */
		public String checkConnectionFct() {
			// Both values start as "N" and "". The active-network branch only reassigns those same
			// values, so the result depends only on the two per-type checks below. Wi-Fi is
			// checked last and overrides mobile: both connected gives "Y,WIFI", mobile only gives
			// "Y,GPRS", and neither gives "N,".
			String curConnType = "";
			String isCon = "N";
			ConnectivityManager conn = (ConnectivityManager) SengapActivity.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = conn.getActiveNetworkInfo();
			if (net == null) {
				isCon = "N";
				curConnType = "";
			} else {

				boolean available = net.isAvailable();
				if (available == false) {
					isCon = "N";
				}
			}

			// 无移动网络的设备上返回null
			NetworkInfo mobileInfo = conn
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo != null
					&& NetworkInfo.State.CONNECTED == mobileInfo.getState()) {
				isCon = "Y";
				curConnType = "GPRS";
			}
			NetworkInfo wifiInfo = conn
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null
					&& NetworkInfo.State.CONNECTED == wifiInfo.getState()) {
				isCon = "Y";
				curConnType = "WIFI";
			}
			return isCon + "," + curConnType;
		}

		/**
		 * @Title: goMarketFlash
		 * @Description: 去安装Flash
		 */
		public void goMarketFlash() {
			// Opens the store listing for the package named in the URI.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("market://details?id=com.adobe.flashplayer"));
			SengapActivity.this.startActivity(intent);
		}

		/**
		 * Scans every installed package for an exact package-name match. Returns "Y" on the first
		 * hit and "N" if none matches.
		 */
		public String checkFlash() {
			List<PackageInfo> paklist = getPackageManager()
					.getInstalledPackages(PackageManager.GET_SERVICES);
			for (PackageInfo pak : paklist) {
				if ("com.adobe.flashplayer".equals(pak.packageName)) {
					return "Y";
				}
			}

			return "N";
		}

		/**
		 * Shows a fixed message box; the button's listener does nothing, and tapping the button
		 * only closes the dialog.
		 */
		public void AlertDialogTest() {
			new AlertDialog.Builder(SengapActivity.this).setTitle("确定框")
					.setMessage("简单消息框").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {

								}
							}).show();
		}

		/**
		 * 
		 * @Title: addContacts
		 * @Description: 保存混聊信息
		 */
		public void addContacts(String termcourse_id, String class_id,
				String course_id, String conactJson, String studurl) {
			DatabaseService.addContacts(termcourse_id, class_id, course_id,
					conactJson, studurl);
		}

		/**
		 * Inflates add_question into a styled Dialog. The confirm button only shows a toast and
		 * leaves the dialog open; the cancel button dismisses it.
		 */
		public void openVoiceDialog() {
			// 加载布局
			View view = LayoutInflater.from(SengapActivity.this).inflate(
					R.layout.add_question, null);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// 取消按钮
			Button btn_cancel_add_qst = (Button) view
					.findViewById(R.id.btn_cancel_add_qst);
			// 确定按钮
			Button btn_sure_add_qst = (Button) view
					.findViewById(R.id.btn_sure_add_qst);

			// Declared final so the cancel listener can dismiss it.
			final Dialog dialog = new Dialog(SengapActivity.this,
					R.style.dialog);
			dialog.addContentView(view, layoutParams);
			dialog.show();
			// 点击确定按钮
			btn_sure_add_qst.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(SengapActivity.this, "问题标题不能为空!",
							Toast.LENGTH_SHORT).show();
				}
			});
			// 点击取消按钮
			btn_cancel_add_qst.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		}
	}

	/**
	 * ************************屏幕触摸监听***************************
	 */

	private void setCurPoint(int index) {

		// Negative indexes and the current index are ignored. An index at or beyond mViewCount
		// removes and hides the indicator strip and leaves mCurSel unchanged. Example: with
		// mCurSel 0, mViewCount 4 and index 2, image 0 is re-enabled, image 2 is disabled and
		// mCurSel becomes 2.
		if (index < 0 || mCurSel == index) {
			return;
		}
		if (index >= mViewCount) {
			linear.removeAllViews();
			linear.setVisibility(View.GONE);
			appView.removeView(linear);
		} else {
			mImageViews[mCurSel].setEnabled(true);
			mImageViews[index].setEnabled(false);

			mCurSel = index;
		}
	}

	@Override
	public void OnViewChange(int view) {
		// Called by the scroll layout when the visible page changes, so the indicator follows
		// swipes.
		setCurPoint(view);
	}

	@Override
	public void onClick(View v) {

		// Each clickable indicator must carry an Integer tag: a null tag fails on unboxing and any
		// other type fails the cast. The indicator is updated before the layout scrolls.
		int pos = (Integer) (v.getTag());
		setCurPoint(pos);
		mScrollLayout.snapToScreen(pos);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A null configuration skips super entirely; both orientation cases do nothing.
		if (newConfig != null) {
			super.onConfigurationChanged(newConfig);
			switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE: // 现在是横屏
				break;
			case Configuration.ORIENTATION_PORTRAIT: // 现在是竖屏
				break;
			}
		}

	}

	@Override
	public Object onMessage(String id, Object data) {
		// Only the finished load of tempIndex.html triggers this step. A null param extra becomes
		// "[]". Backslashes are escaped before quotes; the other order would double the backslash
		// added in front of each quote. Example: param {"it's"} gives ["it's"], sent as ["it\'s"],
		// which the page reads back as ["it's"].
		if (id.equals("onPageFinished")
				&& data.toString().indexOf("tempIndex.html") > 0) {
			String[] param = getIntent().getStringArrayExtra("param");
			JSONArray jsonData = new JSONArray();
			if (param != null) {
				for (String string : param) {
					jsonData.put(string);
				}
			}
			// 转义后放入 JS 单引号字符串
			appView
					.loadUrl("javascript:window.setInitParam('"
							+ jsonData.toString().replace("\\", "\\\\").replace("'", "\\'") + "');");
		}
		// Every message, including the one handled above, is still passed to DroidGap.
		return super.onMessage(id, data);
	}

	/**
	 * APP退出时处理下载任务
	 */
	@Override
	public void onDestroy() {
		// 暂停进行中的下载并关闭数据库
		Map<String, Downloader> map = AppContentUtil.downloaders;
		// Only downloaders whose state equals 2 are paused; the others are left as they are.
		// closeDb2 runs only when the map has at least one entry.
		if (map != null && !map.isEmpty()) {
			Iterator<Map.Entry<String, Downloader>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Downloader> entry = iter.next();
				Downloader val = entry.getValue();
				if (2 == val.getState()) {
					// 暂停
					val.pause();
				}
			}
			DatabaseService.closeDb2();
		}
		super.onDestroy();
	}

}
