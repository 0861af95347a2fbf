/*
 * Carries eight course values set by its setters and, once the WebView finishes loading a page,
 * hands them to the page as one JSON string through window.getDirectory. The setters must run
 * before the load completes, because onPageFinished reads the fields at that moment and sends
 * nothing later.
 */
package com.dortefen.pcourse.video.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDirViewClient extends WebViewClient {

	private String task_id;
	private String termcourse_id;
	private String class_id;
	private String user_id;
	private String course_id;
	/**
	 * The three fields that start as an empty string always yield a JSON key unless set to null;
	 * the five that start null are left out of the JSON until set, because JSONObject.put drops a
	 * key whose value is null.
	 */
	private String board_id="";
	private String act_type_id ="";
	private String all_act_status="";
	

	public String getAll_act_status() {
		return all_act_status;
	}

	public void setAll_act_status(String all_act_status) {
		this.all_act_status = all_act_status;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getTermcourse_id() {
		return termcourse_id;
	}

	public void setTermcourse_id(String termcourse_id) {
		this.termcourse_id = termcourse_id;
	}

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getAct_type_id() {
		return act_type_id;
	}

	public void setAct_type_id(String act_type_id) {
		this.act_type_id = act_type_id;
	}

	public String getBoard_id() {
		return board_id;
	}

	public void setBoard_id(String board_id) {
		this.board_id = board_id;
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String s) {
		// Backslashes are doubled before quotes are escaped; in the other order, a'b would become
		// a\'b and then a\\'b, which ends the literal early.
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		JSONObject outData = new JSONObject();
		try {
			outData.put("ACT_TYPE", this.getAct_type_id());
			outData.put("TASK_ID", this.getTask_id());
			outData.put("TERMCOURSE_ID", this.getTermcourse_id());
			outData.put("CLASS_ID", this.getClass_id());
			outData.put("USER_ID", this.getUser_id());
			outData.put("BOARD_ID", this.getBoard_id());
			outData.put("COURSE_ID", this.getCourse_id());
			outData.put("ALL_ACT_STATUS", this.getAll_act_status());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		view.setTag("Y");
		// The escaped JSON goes in as the single argument, so the page receives one string and
		// parses it itself.
		view.loadUrl("javascript:window.getDirectory('"+escapeJs(outData.toString())+"')");
		super.onPageFinished(view, url);
	}
}
