/*
 * Holds the directory parameters for a board page, filled through setters before the page loads.
 * When a page finishes, onPageFinished packs them into one JSON object, tags the WebView with "Y",
 * and calls window.getDirectory with the JSON text as a single escaped string argument.
 */
package com.dortefen.pcourse.board.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardDirViewClient extends WebViewClient {
	/**
	 * board_id, act_type_id and all_act_status start as "", while the other ids start as null.
	 * JSONObject.put with a null value stores no mapping, so unset ids are left out of the JSON.
	 */
	private String board_id = "";
	private String act_type_id = "";

	private String course_id;
	private String user_id;
	private String class_id;
	private String termcourse_id;
	private String task_id;
	private String all_act_status = "";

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

	/**
	 * Runs for every finished page load, so values set after a load are only sent on the next one.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {

		/* 向视频采播板发送目录参数,包进Json。 */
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
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Replaces any tag object the view held before.
		view.setTag("Y");
		view.loadUrl("javascript:window.getDirectory('" + jsString(outData.toString())
				+ "')");
		super.onPageFinished(view, url);
	}

	private static String jsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '%' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}


}
