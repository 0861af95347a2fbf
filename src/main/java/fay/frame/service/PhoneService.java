package fay.frame.service;

import android.app.Activity;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
* @ClassName: PhoneService
* @Description: 手机相关信息
*/
public class PhoneService
{
	/*屏幕宽高*/
	public int screenWidth = 0;
	public int screenHeight = 0;
	/*初始化屏幕宽高*/
	protected PhoneService()
	{
		// The cast requires S.init to have been given an Activity. Width and height are read once
		// here, so later rotation or resizing does not update them.
		DisplayMetrics  dm  = new DisplayMetrics  (); 
		((Activity)S.context).getWindowManager().getDefaultDisplay().getMetrics(dm); 
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	/*
	* * 描述：根据手机的分辨率从 dp 的单位 转成为 px(像素) *
	*/
	public int dip2px(float dpValue)
	{ 
		final float scale = S.context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f); 
	}
	/*
	* * 描述：根据手机的分辨率从 px(像素) 的单位 转成为 dp *
	*/
	public int px2dip(float pxValue)
	{
		final float scale = S.context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f); 
	}
	/**
	* 屏幕调亮
	*/
	public void screenLightUp(boolean max)
	{
		WindowManager.LayoutParams wl = ((Activity)S.context).getWindow().getAttributes();
		// The window takes 0..1, or a value below 0 while it follows the system setting.
		int brightness = wl.screenBrightness < 0 ? Settings.System.getInt(S.context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255) : Math.round(wl.screenBrightness * 255);
		if (max) brightness = 255;
		// Brightness moves in steps of 20 on the 0–255 scale. A result above 255 is clamped, and
		// the result is written to the window and the system setting.
		brightness += 20;
		if (brightness > 255)
		{
			brightness = 255;
		}
		wl.screenBrightness = brightness / 255f;
		((Activity)S.context).getWindow().setAttributes(wl);
		Settings.System.putInt(S.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
				brightness);
	}

	/**
	* 屏幕调暗
	*/
	public void screenLightDown(boolean max)
	{
		WindowManager.LayoutParams wl = ((Activity)S.context).getWindow().getAttributes();
		int brightness = wl.screenBrightness < 0 ? Settings.System.getInt(S.context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255) : Math.round(wl.screenBrightness * 255);
		if (max) brightness = 30;
		// Steps down by 20, with a floor of 30. A result below 30 is clamped, and the result is
		// written to the window and the system setting.
		brightness -= 20;
		if (brightness < 30)
		{
			brightness = 30;
		}
		wl.screenBrightness = brightness / 255f;
		((Activity)S.context).getWindow().setAttributes(wl);
		Settings.System.putInt(S.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
				brightness);
	}
}
