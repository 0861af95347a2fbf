/*
 * Shows a native date picker and passes the chosen date back to the page by calling its JavaScript
 * setTime function. getTime posts the work to the handler's thread, builds the dialog preset to
 * the current date, and on selection loads a javascript: URL into the web view.
 */
package com.daldevik.sengap.plugin;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Handler;
import android.widget.DatePicker;

import java.util.Calendar;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class Native_DatePicker {

	/**
	 * Created with no Looper argument, so it posts to the thread that constructed this object,
	 * which must have a Looper.
	 */
	Handler handler = new Handler();
	DatePickerDialog pickerDialog;
	/**
	 * Reused by each selection: it first holds the plain date text, then its JSON form.
	 */
	String data;
	Activity activity = null;

	CordovaWebView cordovaWebView = null;

	public Native_DatePicker(Activity activity, CordovaWebView cordovaWebView) {
		this.activity = activity;
		this.cordovaWebView = cordovaWebView;
	}

	public void getTime() {

		handler.post(new Runnable() {

			@Override
			public void run() {
				Calendar cd = Calendar.getInstance();
				// 以json对象形式获取时间，然后传给javascript，利用json框架实现

				pickerDialog = new DatePickerDialog(activity,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								try {
									// Calendar months are zero-based, hence the +1; month index 0
									// and day 5 give year-1-5, with no zero padding.
									data = String.valueOf(year) + "-"
											+ String.valueOf((monthOfYear + 1))
											+ "-" + String.valueOf(dayOfMonth);

									JSONObject jsonObject = new JSONObject();
									jsonObject.put("date", data);
									data = jsonObject.toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The JSON text is inserted unquoted, so setTime receives an
								// object like {"date":"..."} rather than a string.
								cordovaWebView.loadUrl("javascript:setTime("
										+ data + ")");
							}
						}, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),
						cd.get(Calendar.DAY_OF_MONTH));

				pickerDialog.show();

			}
		});

	}

}
