package fay.frame.service;

import android.app.Activity;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayService {

	public int screenWidth = 0;
	public int screenHeight = 0;

	/**
	 * S.context must be an Activity. The screen size is read once, here.
	 */
	protected DisplayService() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) S.context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public int dip2px(float dpValue) {
		final float scale = S.context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values to the nearest pixel, e.g. 11dp at density 1.5: 16.5 +
		// 0.5 = 17px.
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dip(float pxValue) {
		final float scale = S.context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 增加屏幕亮度
	 */
	public void screenLightUp(boolean isMax) {
		WindowManager.LayoutParams wl = ((Activity) S.context).getWindow()
				.getAttributes();
		// Steps and limits are on the system setting's 0..255 scale. The window takes 0..1, or a
		// value below 0 while it follows the system setting.
		int brightness = wl.screenBrightness < 0 ? Settings.System.getInt(
				S.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255)
				: Math.round(wl.screenBrightness * 255);
		if (isMax)
			brightness = 255;
		brightness += 20;
		// Past 255 the value is held at 255, then applied to the window and written to the system
		// setting.
		if (brightness > 255) {
			brightness = 255;
		}
		wl.screenBrightness = brightness / 255f;
		((Activity) S.context).getWindow().setAttributes(wl);
		Settings.System.putInt(S.context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, brightness);
	}

	/**
	 * 减少屏幕亮度
	 */
	public void screenLightDown(boolean isMin) {
		WindowManager.LayoutParams wl = ((Activity) S.context).getWindow()
				.getAttributes();
		int brightness = wl.screenBrightness < 0 ? Settings.System.getInt(
				S.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255)
				: Math.round(wl.screenBrightness * 255);
		if (isMin)
			brightness = 30;
		brightness -= 20;
		// Below 30 the value is held at 30, then applied to the window and written to the system
		// setting.
		if (brightness < 30) {
			brightness = 30;
		}
		wl.screenBrightness = brightness / 255f;
		((Activity) S.context).getWindow().setAttributes(wl);
		Settings.System.putInt(S.context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, brightness);

	}
}
