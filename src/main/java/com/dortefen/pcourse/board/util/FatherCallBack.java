/*
 * Pushes one activity's status into the app's web view by calling the page function
 * window.setFatherActStatus with five string arguments. The constructor only captures the values;
 * run() builds a javascript: URL from them, passing each through jsString so that a quote or line
 * break inside a value cannot end its single-quoted JavaScript literal.
 */
package com.dortefen.pcourse.board.util;

import com.dortefen.pcourse.utils.AppContextUtils;

public class FatherCallBack implements Runnable {

	private String act_type;
	private String act_id;
	private String pro_over;
	private String user_point;
	private float duration;

	public FatherCallBack(String act_id, String pro_over, String user_point,
			float duration,String act_type_id) {
		this.act_id = act_id;
		this.pro_over = pro_over;
		this.user_point = user_point;
		this.duration = duration;
		this.act_type = act_type_id;
	}
	
	public void run() {
		AppContextUtils
				.getAppViewContext()
				.loadUrl(
						"javascript:window.setFatherActStatus('" + jsString(act_id)
								+ "','" + jsString(pro_over) + "','" + jsString(user_point) + "','"
								+ jsString(duration) + "','"+jsString(this.act_type)+"');");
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
