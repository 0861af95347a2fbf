/*
 * Parses the video page's JSON payload into public fields for the player. setData reads the
 * required keys first, so a missing one stops parsing there and leaves all later fields at their
 * defaults. Optional keys are read only when present, non-null and non-empty. The main stream URL
 * goes through getVideoLocalUrl so that a downloaded copy is preferred. Each video_qa entry
 * becomes a QaBean plus a derived ActBean, and its id is also written into the static
 * VideoViewActivity.openActMap, which is state shared outside this bean.
 */
package com.dortefen.pcourse.video.bean;

import android.os.Environment;

import com.download.utils.AppContentUtil;
import com.daldevik.sengap.plugin.GlobalData;
import com.tools.EmptyUtils;
import com.dortefen.pcourse.video.view.VideoViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoBean {
	/**
	 * Slot 0 holds the main URL, which may be a local path; slot 1 holds the SD URL and slot 2 the
	 * HD URL. Slots 1 and 2 stay null when the payload lacks them.
	 */
	public String[] videoUrl = new String[3];

	/**
	 * Parsed video_time truncated toward zero, e.g. "125.9" gives 125; it stays 0 when the key is
	 * absent, empty or unparseable.
	 */
	public int video_time = 0;

	public int demand_time = 0;

	public int qa_rcount = 0;

	public double need_point = 0.0;

	public String videoTitle;

	public String is_permit = "N";

	public String must_need;

	public String video_user_id = "";

	public List<QaBean> qaBeanList = new ArrayList<QaBean>();

	/**
	 * Stays null until a payload containing video_qa is parsed.
	 */
	public List<ActBean> actBeanList;

	public String old_point = "";

	public String new_point = "";

	public String new_over = "";

	public String all_act_status = "";

	public String user_id;

	public String course_id;

	public String board_id;

	public String task_id;

	public String board_html;

	public String default_html;

	public String pro_over;

	public String act_type;

	public String realname;

	public String headImage;

	public String msgAllCount = "";

	public String msg_stuMessageCount = "";

	public String msg_courseInfoCount = "";

	public String msg_letterCount = "";

	public String next_act_id = "";

	public String class_id;

	public String toolsessionid = "";

	public String course_type = "";

	public String show_qa = "";

	/**
	 * Incremented for each question whose is_right is "Y", and never reset inside setData.
	 */
	public int video_qa_right_count = 0;

	public String is_son = "";

	public int freque = 64;

	public String termcourse_id;

	public void setData(String data)
	{
		try
		{
			AppContentUtil.initAppCount(GlobalData.context);
			JSONObject jsonObject = new JSONObject(data);
			board_id = jsonObject.getString("board_id");
			// 获取视频检测相关数据
			task_id = jsonObject.getString("task_id");
			termcourse_id = jsonObject.getString("termcourse_id");
			class_id = jsonObject.getString("class_id");
			user_id = jsonObject.getString("user_id");
			course_id = jsonObject.getString("course_id");

			board_html = jsonObject.getString("board_html");
			default_html = jsonObject.getString("default_html");
			pro_over = jsonObject.getString("pro_over");
			act_type = jsonObject.getString("act_type");
			realname = jsonObject.getString("realname");
			headImage = jsonObject.getString("headImage");

			msgAllCount = jsonObject.getString("msgAllCount");
			msg_stuMessageCount = jsonObject.getString("msg_stuMessageCount");
			msg_courseInfoCount = jsonObject.getString("msg_courseInfoCount");
			msg_letterCount = jsonObject.getString("msg_letterCount");

			next_act_id = jsonObject.getString("next_act_id");
			course_type = jsonObject.getString("course_type");

			toolsessionid = jsonObject.getString("toolsessionid");

			String videoUrlNet = jsonObject.getString("videoUrl");
			// Needs board_id, termcourse_id and task_id, so those keys must be parsed before this
			// call.
			videoUrl[0] = getVideoLocalUrl(board_id, termcourse_id, task_id, videoUrlNet);

			if (!jsonObject.isNull("show_qa")
					&& !"".equals(jsonObject.getString("show_qa")))
			{
				show_qa = jsonObject.getString("show_qa");
			}

			if (!jsonObject.isNull("videoSdUrl")
					&& !"".equals(jsonObject.getString("videoSdUrl")))
			{
				videoUrl[1] = jsonObject.getString("videoSdUrl");
			}
			if (!jsonObject.isNull("videoHdUrl")
					&& !"".equals(jsonObject.getString("videoHdUrl")))
			{
				videoUrl[2] = jsonObject.getString("videoHdUrl");
			}

			if (!jsonObject.isNull("videoTitle"))
			{
				videoTitle = jsonObject.getString("videoTitle");
			}
			if (!jsonObject.isNull("is_permit"))
			{
				is_permit = jsonObject.getString("is_permit");
			}
			// A non-numeric video_time is caught here and falls back to 0.0 instead of aborting
			// the rest of setData.
			double videoTime = 0.0;
			if (!jsonObject.isNull("video_time")
					&& !"".equals(jsonObject.getString("video_time")))
			{
				try
				{
					videoTime = Double.parseDouble(jsonObject
							.getString("video_time"));
				} catch (Exception e)
				{
					videoTime = 0.0;
					e.printStackTrace();
				}
			}
			video_time = (int) videoTime;
			if (!jsonObject.isNull("must_need")
					&& !"".equals(jsonObject.getString("must_need")))
			{
				must_need = jsonObject.getString("must_need");
			}
			if (!jsonObject.isNull("qa_rcount")
					&& !"".equals(jsonObject.getString("qa_rcount")))
			{
				// Unlike video_time, a non-numeric value here throws JSONException, which skips
				// every later key, including video_qa and is_son.
				qa_rcount = jsonObject.getInt("qa_rcount");
			}
			if (!jsonObject.isNull("demand_time")
					&& !"".equals(jsonObject.getString("demand_time")))
			{
				demand_time = jsonObject.getInt("demand_time");
			}
			if (!jsonObject.isNull("need_point")
					&& !"".equals(jsonObject.getString("need_point")))
			{
				need_point = jsonObject.getDouble("need_point");
			}
			if (!jsonObject.isNull("video_user_id")
					&& !"".equals(jsonObject.getString("video_user_id")))
			{
				video_user_id = jsonObject.getString("video_user_id");
			}

			if (!jsonObject.isNull("video_qa"))
			{
				JSONArray videoQaJsonArray = jsonObject
						.getJSONArray("video_qa");
				if (videoQaJsonArray != null)
				{
					// Both lists are rebuilt on each parse rather than appended to.
					qaBeanList = new ArrayList<QaBean>(
							videoQaJsonArray.length());
					actBeanList = new ArrayList<ActBean>();
					for (int i = 0; i < videoQaJsonArray.length(); i++)
					{
						QaBean qaBean = new QaBean();

						ActBean actBean = new ActBean();

						// The entry is round-tripped through its text so QaBean.setData can parse
						// it; if the entry is malformed, the partly filled QaBean is still added.
						qaBean.setData(videoQaJsonArray.getJSONObject(i)
								.toString());
						// The derived ActBean reuses the question's id and time, while its status
						// comes from is_right.
						actBean.act_id = qaBean.qa_id;

						qaBeanList.add(qaBean);
						if (EmptyUtils.isNotEmpty(qaBean.is_right)
								&& "Y".equals(qaBean.is_right))
						{
							video_qa_right_count += 1;
						}
						actBean.act_poup_time = qaBean.qa_time;
						// is_right maps as follows: empty gives status 4 with pro_over "0", "N"
						// gives 3, and "Y" gives 2. Any other value leaves act_status at 0 and
						// pro_over null.
						if (EmptyUtils.isEmpty(qaBean.is_right))
						{
							actBean.act_status = 4;// 没有答题
							actBean.pro_over = "0";
						} else if (EmptyUtils.isNotEmpty(qaBean.is_right)
								&& "N".equals(qaBean.is_right))
						{
							actBean.act_status = 3;// 未完成
							actBean.pro_over = "N";
						} else if (EmptyUtils.isNotEmpty(qaBean.is_right)
								&& "Y".equals(qaBean.is_right))
						{
							actBean.act_status = 2;// 已完成
							actBean.pro_over = "Y";
						}
						actBeanList.add(actBean);

						// A question gets "Y" when its time is below video_time; e.g. video_time
						// 300 with qa_time 120 gives "Y", and with qa_time 300 it gives "". Keys
						// from earlier parses stay in the static map.
						if (video_time > qaBean.qa_time)
						{
							VideoViewActivity.openActMap
									.put(qaBean.qa_id, "Y");
						} else
						{
							VideoViewActivity.openActMap.put(qaBean.qa_id, "");
						}

					}

				}
			}
			if (!jsonObject.isNull("is_son")
					&& !"".equals(jsonObject.getString("is_son")))
			{
				is_son = jsonObject.getString("is_son");
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Static scratch value reassigned on every call, so concurrent calls share it.
	 */
	private static File fileCache;

	/**
	 * Prefers the ".xxpt" file under /dortefen/.vedio/<termcourse_id>/<task_id>/, then board_id
	 * plus the URL's extension under /dortefen/vedio/..., else the URL itself. E.g. board_id 7
	 * and ".../a.mp4" give vedio/.../7.mp4.
	 */
	public static String getVideoLocalUrl(String board_id, String termcourse_id, String task_id, String videoUrl)
	{
		fileCache = new File(Environment.getExternalStorageDirectory(),
				"/dortefen/vedio/" + termcourse_id + "/" + task_id + "/");
		// A URL without a dot gives no suffix.
		String videoName = videoUrl.lastIndexOf(".") < 0 ? "" : videoUrl.substring(videoUrl.lastIndexOf("."));
		File file = new File(fileCache, board_id + videoName);
		fileCache = new File(Environment.getExternalStorageDirectory(),
				"/dortefen/.vedio/" + termcourse_id + "/" + task_id + "/");
		String xxptVideoName = ".xxpt";
		File xxptFile = new File(fileCache, board_id + xxptVideoName);
		String localUrl = "";
		// The hidden .vedio copy is checked first, so it wins when both local files exist.
		if (xxptFile.exists())
		{
			localUrl = xxptFile.getPath();
		} else if (file.exists())
		{
			localUrl = file.getPath();
		} else
		{
			localUrl = videoUrl;
		}

		return localUrl;
	}

}
