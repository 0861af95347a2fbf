/*
 * Holds one activity record that setData fills from a JSON string. The popup time is converted
 * from a clock string to milliseconds through VideoUtil.changVideoTime. pro_over is derived from
 * act_status. A missing or mistyped required key stops parsing at that key, so fields read earlier
 * keep their values and later ones stay unset, and the error is only logged.
 */
package com.dortefen.pcourse.video.bean;

import com.dortefen.pcourse.video.util.VideoUtil;

import fay.frame.debug.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class ActBean {
	public int act_poup_time;

	public int act_status;

	public String pop_voice;

	public String act_id;

	public String pro_over;

	public String must_need;

	public String is_commit;

	public String act_require_message;

	public String act_name;

	public String act_type_name;

	public String need_point;

	public String act_type;

	public String user_point;

	public String pop_msg;

	public void setData(String data)
	{
		try {
			JSONObject jsonObject = new JSONObject(data);
			act_id = jsonObject.getString("act_id");
		
			
			// Clock text becomes milliseconds, e.g. "00:01:30.5" gives 0 + 60000 + 30000 + 5 =
			// 90005.
			act_poup_time = VideoUtil.changVideoTime(jsonObject
					.getString("act_poup_time"));
			act_status = jsonObject.getInt("act_status");
			act_type = jsonObject.getString("act_type");
			// user_point is optional: isNull is true for both an absent key and JSON null, and in
			// either case the field stays null.
			if(!jsonObject.isNull("user_point"))
			{
				user_point = jsonObject.getString("user_point");
			}
			must_need = jsonObject.getString("must_need");
			need_point = jsonObject.getString("need_point");
			pop_msg= jsonObject.getString("pop_msg");
			pop_voice= jsonObject.getString("pop_voice");
			is_commit= jsonObject.getString("is_commit");
			act_require_message= jsonObject.getString("act_require_message");
			act_name= jsonObject.getString("act_name");
			act_type_name= jsonObject.getString("act_type_name");
			// Only status 2 counts as finished; every other status, including 3 and 4, maps to
			// "N".
			if(act_status ==2)
			{
				pro_over = "Y";//完成
			}
			else
			{
				pro_over = "N";//3未完成，4未答题
			}
		
		} catch (JSONException e) {
			Debug.out(e);
		}

	}
}
