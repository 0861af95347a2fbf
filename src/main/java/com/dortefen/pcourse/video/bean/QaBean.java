/*
 * Holds one quiz question record, with plain getters and setters over public fields. setData
 * parses a JSON string into those fields, and qa_time is read directly as an int rather than as
 * clock text. Parsing stops at the first missing or mistyped key, so fields read earlier are kept
 * and the error is only logged.
 */
package com.dortefen.pcourse.video.bean;

import fay.frame.debug.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class QaBean{
	public  String qa_id;

	public  int qa_time;

	public  String is_right;
	
	public  String qa_type;
	
	public  String qa_title;

	public int getQa_time() {
		return qa_time;
	}

	public void setQa_time(int qa_time) {
		this.qa_time = qa_time;
	}

	public String getQa_id() {
		return qa_id;
	}

	public void setQa_id(String qa_id) {
		this.qa_id = qa_id;
	}

	public String getIs_right() {
		return is_right;
	}

	public void setIs_right(String is_right) {
		this.is_right = is_right;
	}

	public String getQa_type() {
		return qa_type;
	}

	public void setQa_type(String qa_type) {
		this.qa_type = qa_type;
	}

	public String getQa_title() {
		return qa_title;
	}

	public void setQa_title(String qa_title) {
		this.qa_title = qa_title;
	}

	public void setData(String data)
	{
		try {
			JSONObject jsonObject = new JSONObject(data);
			qa_id = jsonObject.getString("qa_id");
			// getInt also accepts a numeric string such as "12", but a non-numeric value throws
			// and leaves the later fields unset.
			qa_time = jsonObject.getInt("qa_time");
			is_right = jsonObject.getString("is_right");
			qa_type = jsonObject.getString("qa_type");
			qa_title = jsonObject.getString("qa_title");
		} catch (JSONException e) {
			Debug.out(e);
		}
		
	}
}
