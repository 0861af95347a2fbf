/*
 * Holds activity, learner and score values set through its setters and, when the WebView finishes
 * a page, calls one page function chosen by type. "lasttip" sends four score values to
 * setVideoLasttip or setLasttip depending on is_son; "videoQa" sends seven separate values to
 * setActParam; any other type, null included, sends nineteen values to setActParam packed as one
 * JSON string. All values are read at page-finish time, so the setters must run before loading
 * ends.
 */
package com.dortefen.pcourse.video.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoViewClient extends WebViewClient {

	public  String course_type;
	public String is_son;
	public String next_act_id;
	private String realname;//真实姓名
	private String headImage;//头像路径
	public String stupoint;//学生积分
	public String nodoCount;
	public String type;
	private String task_id;
	private String termcourse_id;
	private String class_id;
	private String user_id;
	private String course_id;
	/**
	 * act_id and the five other fields that start as an empty string always appear in the JSON
	 * branch unless set to null; fields left null are dropped from the JSON by JSONObject.put, but
	 * print as the text null in the two positional branches.
	 */
	private String act_id = "";
	/**
	 * Starts at 0 and is sent only in the videoQa branch, where string concatenation turns it into
	 * a quoted decimal such as '30'.
	 */
	private int qaTime;
	private String qaId;
	
	private String act_type_name;
	private String act_name;
	private String is_commit;

	private String need_point;// 当前环节的积分
	private String pro_over;

	private String board_id="";

	private String act_type_id ="";
	private String pop_msg = "";
	private String pop_voice ="";
	private String act_require_message="";
	

	public String getIs_son() {
		return is_son;
	}

	public void setIs_son(String is_son) {
		this.is_son = is_son;
	}

	public String getCourse_type() {
		return course_type;
	}

	public void setCourse_type(String course_type) {
		this.course_type = course_type;
	}

	public String getNext_act_id() {
		return next_act_id;
	}

	public void setNext_act_id(String next_act_id) {
		this.next_act_id = next_act_id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getStupoint() {
		return stupoint;
	}

	public void setStupoint(String stupoint) {
		this.stupoint = stupoint;
	}

	public String getNodoCount() {
		return nodoCount;
	}

	public void setNodoCount(String nodoCount) {
		this.nodoCount = nodoCount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	/**
	 * Private, unlike the other getters, so act_id can be set from outside but not read.
	 */
	private String getAct_id() {
		return act_id;
	}

	public void setAct_id(String act_id) {
		this.act_id = act_id;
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

	public String getPop_msg() {
		return pop_msg;
	}

	public void setPop_msg(String pop_msg) {
		this.pop_msg = pop_msg;
	}

	public String getPop_voice() {
		return pop_voice;
	}

	public void setPop_voice(String pop_voice) {
		this.pop_voice = pop_voice;
	}

	public String getAct_require_message() {
		return act_require_message;
	}

	public void setAct_require_message(String act_require_message) {
		this.act_require_message = act_require_message;
	}

	public String getAct_type_name() {
		return act_type_name;
	}

	public void setAct_type_name(String act_type_name) {
		this.act_type_name = act_type_name;
	}

	public String getAct_name() {
		return act_name;
	}

	public void setAct_name(String act_name) {
		this.act_name = act_name;
	}

	public String getIs_commit() {
		return is_commit;
	}

	public void setIs_commit(String is_commit) {
		this.is_commit = is_commit;
	}

	public String getNeed_point() {
		return need_point;
	}

	public void setNeed_point(String need_point) {
		this.need_point = need_point;
	}

	public String getPro_over() {
		return pro_over;
	}

	public void setPro_over(String pro_over) {
		this.pro_over = pro_over;
	}
	
	public int getQaTime() {
		return qaTime;
	}

	public void setQaTime(int qaTime) {
		this.qaTime = qaTime;
	}

	public String getQaId() {
		return qaId;
	}

	public void setQaId(String qaId) {
		this.qaId = qaId;
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String s) {
		// Backslashes are doubled first; escaping quotes first would turn a'b into a\'b and then
		// a\\'b, which closes the literal early. Only the JSON branch below calls this.
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// equals is called on the literal, so a null type falls through to the JSON branch instead
		// of throwing.
		if ("lasttip".equals(this.getType())) {
			// Only an is_son of exactly "Y" picks the video variant; null or any other value picks
			// setLasttip. Both get need_point, nodoCount, stupoint and next_act_id in that order,
			// each wrapped in single quotes.
			if("Y".equals(this.getIs_son())){
				view.loadUrl("javascript:window.setVideoLasttip('" + this.getNeed_point() + "','"
						+ this.getNodoCount() + "','" + this.getStupoint() + "','"+this.getNext_act_id()+"')");
			}else{
				view.loadUrl("javascript:window.setLasttip('" + this.getNeed_point() + "','"
						+ this.getNodoCount() + "','" + this.getStupoint() + "','"+this.getNext_act_id()+"')");
			}
			
		}
		else if("videoQa".equals(this.getType())){
			// setActParam receives seven positional strings here (qaTime, qaId, act_id, user_id,
			// termcourse_id, class_id, task_id), whereas the default branch calls the same
			// function with one JSON string, so the page function is reached with two argument
			// shapes.
			view.loadUrl("javascript:window.setActParam('" + this.getQaTime() + "','"
					+ this.getQaId() + "','" +this.getAct_id()+ "','" +this.getUser_id()+ "','" +this.getTermcourse_id()+ "','"+this.getClass_id()+ "','"+this.getTask_id()+"')");
		}
		else {
			JSONObject outData = new JSONObject();
			try {
				outData.put("ACT_ID", this.getAct_id());
				outData.put("ACT_TYPE", this.getAct_type_id());
				outData.put("TASK_ID", this.getTask_id());
				outData.put("TERMCOURSE_ID", this.getTermcourse_id());
				outData.put("CLASS_ID", this.getClass_id());
				outData.put("USER_ID", this.getUser_id());
				outData.put("REALNAME", this.getRealname());
				outData.put("HEADIMG_PATH", this.getHeadImage());
				outData.put("COURSE_ID", this.getCourse_id());
				outData.put("BOARD_ID", this.getBoard_id());
				outData.put("COURSE_TYPE", this.getCourse_type());
				outData.put("POP_MSG", this.getPop_msg());
				outData.put("POP_VOICE", this.getPop_voice());
				outData.put("ACT_REQUIRE_MESSAGE", this.getAct_require_message());
				outData.put("ACT_TYPE_NAME", this.getAct_type_name());
				outData.put("ACT_NAME", this.getAct_name());
				outData.put("IS_COMMIT", this.getIs_commit());
				outData.put("NEED_POINT", this.getNeed_point());
				outData.put("PRO_OVER", this.getPro_over());

			} catch (JSONException e) {
				// A JSON error is only printed; the call below still runs with whatever keys were
				// put before it.
				e.printStackTrace();
			}
			view.loadUrl("javascript:window.setActParam('" + escapeJs(outData.toString()) + "')");
		}
		super.onPageFinished(view, url);
	}

}
