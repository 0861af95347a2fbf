/*
 * Cordova plugin whose execute shows a confirm-to-exit dialog for the argument "finish", bundled
 * with static holders that cache device, battery, storage and package details. init stores a
 * Context once, and PhoneInfo and AppInfo read it, while BatteryInfo and the dialog read
 * GlobalData.context instead, so both must be set before those parts run. Each nested holder fills
 * its public static fields only when its own init is called; until then the fields keep their
 * defaults.
 */
package com.daldevik.sengap.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

public class AppTools extends CordovaPlugin{
	/**
	 * Shared by PhoneInfo and AppInfo and held statically for the life of the process once set.
	 */
	private static Context context = null;
	private static boolean isInit = false;
	/**
	 * @param context
	 * 
	 * 初始化工具类
	 */
	public static void init(Context context){
		// Only the first call stores its context; later calls are ignored until reFresh clears
		// isInit.
		if(!isInit){
			AppTools.context = context ;
			AppTools.isInit = true;
		}
	}
	/**
	 * Clears the flag and re-runs init with the context already held, so the stored context stays
	 * the same; does nothing if init was never given a non-null context.
	 */
	public static void reFresh() {
		if (context!=null) {
			isInit = false;
			init(context);
		}
		
	}
	
	@Override
	public boolean execute(String action, String args, CallbackContext callbackContext)throws JSONException {
		// Arguments arrive with JSON quotes, e.g. "\"finish\"" becomes finish; the stripped value,
		// not the raw one, is passed on to the base class.
		final String tag = args.replace("\"", "");
		if (tag.equals("finish")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(GlobalData.context);
			builder.setMessage("确认退出吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// GlobalData.context must be an Activity here, since the cast on the next line
					// fails otherwise.
					dialog.dismiss();
					((Activity)GlobalData.context).finish();
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog ad = builder.create();
			ad.show();
		}
		// The dialog is shown without waiting for a choice; the result is whatever the base class
		// returns.
		return super.execute(action, tag, callbackContext);
	}
	
	/**
	 *手机电池信息类
	 */
	public static final class BatteryInfo {
		public static int  batHealth;
		public static int  batLevel;
		public static int  batPlugged;
		public static boolean  batPresent;
		public static int  batScale;
		public static int  batStatus;
		public static int  batTemp;
		public static int  batVolt;
		public static String  batTechnology;
		/**
		 * Kept static so onReceive can unregister the very receiver it belongs to.
		 */
		private static BroadcastReceiver mBroadcastReceiver = null ;
		private static boolean ifBatCheck = false;
		
		public static void init() {
			// Nothing is registered unless GlobalData.context is an Activity, leaving the fields
			// at their previous values.
			if(GlobalData.context instanceof Activity){
				ifBatCheck = false;
				//注册电池改变接收器
				IntentFilter mIntentFilter = new IntentFilter();
				mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
				mBroadcastReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// ifBatCheck is cleared by init, so each init stores only the first
						// battery broadcast after it.
						if(ifBatCheck)
							return ;
						String action = intent.getAction();
						if (action.equals(android.content.Intent.ACTION_BATTERY_CHANGED)) {
							batHealth = intent.getIntExtra("health", 0);
							batStatus = intent.getIntExtra("status", 0);
							// batLevel is measured against batScale, e.g. level 45 with scale 100
							// is 45 percent.
							batLevel = intent.getIntExtra("level", 0);
							batScale = intent.getIntExtra("scale", 0);
							batPlugged = intent.getIntExtra("plugged", 0);
							batPresent = intent.getBooleanExtra("present", false);
							batVolt = intent.getIntExtra("voltage", 0);
							batTemp = intent.getIntExtra("temperature", 0);
							batTechnology = intent.getStringExtra("technology");
							// onReceive runs on the main thread, so this sleep pauses it for 150
							// ms; the flag is then set before unregistering so any broadcast still
							// queued is ignored.
							SystemClock.sleep(150);
							ifBatCheck = true;
							GlobalData.context.unregisterReceiver(mBroadcastReceiver);
						}
					}
				};
				// ACTION_BATTERY_CHANGED is sticky, so registering usually delivers the current
				// state at once, which is what fills the fields.
				GlobalData.context.registerReceiver(mBroadcastReceiver, mIntentFilter);
			}
		}
	}
	/**
	 *手机信息类
	 */
	public static final class PhoneInfo {
		/**
		 * Set once in the static block when the class is first loaded, so later init calls do not
		 * change them.
		 */
		public final static String ua;
		public final static String OSVer;
		public final static String deviceCountryCode;
		public final static String deviceLanguage;
		public static int    screenW;
		public static int    screenH;
		public static float  xdpi;
		public static float  ydpi;
		public static String IMEI;	//设备ID
		public static String IMSI;	
		public static String ICCID;	//sim卡序列号
		public static String bogoMIPS;	//cpu频率
		public static String processor;	//CPU型号
		public static void init() {
			// Screen metrics are read only when AppTools.context is an Activity; otherwise the
			// previous values remain.
			if(AppTools.context instanceof Activity){
				DisplayMetrics dm = new DisplayMetrics();
				((Activity)AppTools.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				PhoneInfo.screenW = dm.widthPixels;
				PhoneInfo.screenH = dm.heightPixels;
				PhoneInfo.xdpi = dm.xdpi;
				PhoneInfo.ydpi = dm.ydpi;
			}
			// 获取设备imei号
			TelephonyManager tm = (TelephonyManager) AppTools.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
			{
				IMEI = tm.getDeviceId();
			}
			// A missing ID or the literal text null becomes an empty string, so IMEI is never null
			// after this; IMSI and ICCID get no such treatment and may be null.
			if ((IMEI == null) || (IMEI.equalsIgnoreCase("null")))
			{
				IMEI = "";
			}
			TelephonyManager tManager = (TelephonyManager) AppTools.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tManager != null) {
				IMSI = tManager.getSubscriberId();
				ICCID = tManager.getSimSerialNumber();
			}
			// Fills processor and bogoMIPS; each stays null if the command fails or its key is
			// absent.
			getCpu();
			System.out.println("ua="+ua+" IMSI="+IMSI+" ICCID="+ICCID+" IMEI="+IMEI);
			System.out.println("screenW="+screenW+" screenH="+screenH+" " +
					""+"xdpi="+xdpi+" ydpi="+ydpi);
		}
		
		static{
			ua = Build.MODEL;
			OSVer = Build.VERSION.RELEASE;
			deviceCountryCode = Locale.getDefault().getCountry();
			deviceLanguage = Locale.getDefault().getLanguage();
		}
		
		private static void getCpu() {
			InputStream in = null;
			try {
				String args[] = new String[2];
				args[0] = "/system/bin/cat";
				args[1] = "/proc/cpuinfo";
				ProcessBuilder cmd = new ProcessBuilder(args);
				Process process = cmd.start();
				in = process.getInputStream();
				Properties p = new Properties();
				// Properties splits each line at the first colon, equals sign or whitespace, so a
				// line such as BogoMIPS : 38.40 yields key BogoMIPS with value 38.40; with
				// duplicate keys, as in multi-core output, the last line wins.
				p.load(in);
				processor = p.getProperty("Processor");
				bogoMIPS = p.getProperty("BogoMIPS");
			} catch (IOException ex) {
				System.out.println(ex.toString());
			} finally {
				// The stream is closed even when load throws; the process itself is not waited on.
				if(in!=null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}      
		} 
	}
	
	/**
	 *手机SD卡信息类
	 */
	public static final class SDCard {
		public static String SDCardPath = "";
		/**
		 * Builds the path with a trailing slash so callers can append a file name directly; it is
		 * recomputed on every call.
		 */
		public static void init() {
			// 获取外部存储的目录即SDCard
			SDCardPath = Environment.getExternalStorageDirectory() + "/"; 
		}
	}
	
	/**
	 *应用信息类
	 */
	public static final class AppInfo {
		public static String pakageName;
		public static String versionName;
		
		/**
		 * Fills package name and versionName from AppTools.context; with no context both stay
		 * unchanged, and any lookup failure is only printed.
		 */
		public static void init() {
			try
			{
				if (AppTools.context != null)
				{
					PackageManager pm = AppTools.context.getPackageManager();
					pakageName = AppTools.context.getPackageName();
					PackageInfo pi = pm.getPackageInfo(pakageName, 0);
					versionName = pi.versionName;
				}
			}
			catch (Exception ex)
			{
				System.out.println(ex);
			}
		}
	}
}
