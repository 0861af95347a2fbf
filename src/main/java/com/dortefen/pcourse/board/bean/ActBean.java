/*
 * Parses one act entry from a board's JSON into public fields and derives pro_over from its
 * status; BoardBean.setData builds one per video_act element.
 */
package com.dortefen.pcourse.board.bean;

import com.dortefen.pcourse.video.util.VideoUtil;

import fay.frame.debug.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class ActBean {
	public String act_id;
	public int act_poup_time;
	public int act_status;
	public String act_type;
	public String user_point;
	public String must_need;
	public String need_point;
	public String pop_msg;
	public String pop_voice;
	public String is_commit;
	public String act_require_message;
	public String act_name;
	public String act_type_name;
	
	public String pro_over;
	
	public void setData(String json) {
		JSONObject jb = null;
		// A missing key makes getString or getInt throw, and the catch only logs, so fields after
		// the failing key keep their previous values.
		try {
			jb = new JSONObject(json);
			act_id = jb.getString("act_id");
			
			// 秒
			act_poup_time = VideoUtil.changVideoTime(jb.getString("act_poup_time"));
			act_status = jb.getInt("act_status");
			act_type = jb.getString("act_type");
			// user_point stays null when the key holds JSON null, and string concatenation then
			// writes it as "null".
			if (jb.isNull("user_point") == false) {
				user_point = jb.getString("user_point");
			}
			
			must_need = jb.getString("must_need");
			need_point = jb.getString("need_point");
			pop_msg = jb.getString("pop_msg");
			pop_voice = jb.getString("pop_voice");
			is_commit = jb.getString("is_commit");
			act_require_message = jb.getString("act_require_message");
			
			act_name = jb.getString("act_name");
			act_type_name = jb.getString("act_type_name");
			
			// Status 2 maps to "Y", and every other status, e.g. 3, maps to "N".
			if(act_status == 2 ){
				pro_over = "Y";
			}else{
				pro_over = "N";
			}
			
		} catch (JSONException e) {
			Debug.out(e);
		}
	}
}
