/*
 * Forwards the "params" intent extra to the shared web view as a single-quoted argument of
 * window.setAirParam, then finishes at once without showing any screen.
 */
package com.dortefen.pcourse;

import android.app.Activity;
import android.os.Bundle;

import com.download.utils.AppContentUtil;

public class AirActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		String params = getIntent().getStringExtra("params");
		// 转义后放入 JS 单引号字符串
		if (params != null) {
			params = params.replace("\\", "\\\\").replace("'", "\\'");
		}
		AppContentUtil.appwView.loadUrl("javascript:window.setAirParam('"+params+"');");
	
		this.finish();
	 	
	}
	
	
}
