/*
 * Runnable that reports an activity's result to the page. It loads a javascript: URL calling
 * window.setFatherActStatus with five single-quoted arguments: act_id, pro_over, user_point,
 * duration and act_type. Each value passes through jsString, so it stays one JavaScript string
 * literal.
 */
package com.dortefen.pcourse.video.util;

import com.dortefen.pcourse.utils.AppContextUtils;

public class FatherCallBack implements Runnable
{

	private String act_id;

	private String pro_over;

	private String user_point;

	private float duration;

	private String act_type;

	public FatherCallBack(String act_id, String pro_over, String user_point,
			float duration, String act_type)
	{
		this.act_id = act_id;
		this.pro_over = pro_over;
		this.user_point = user_point;
		this.duration = duration;
		this.act_type = act_type;
	}

	public void run()
	{
		// duration is sent as float text, e.g. 12.5f becomes '12.5'.
		AppContextUtils.getAppViewContext().loadUrl(
				"javascript:window.setFatherActStatus(" + jsString(act_id) + ","
						+ jsString(pro_over) + "," + jsString(user_point) + ","
						+ jsString(String.valueOf(duration))
						+ "," + jsString(act_type) + ");");
	}

	private static String jsString(String value)
	{
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '.' || c == '-'
					|| c == '_')
			{
				sb.append(c);
			} else
			{
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++)
				{
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.append('\'').toString();
	}

}
