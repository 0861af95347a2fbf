/*
 * Turns the board JSON for one video task into public fields for the board view: video addresses,
 * message counts, points and two lists of acts. Entries in video_act are parsed into ActBean
 * objects and their points are summed and formatted. BoardViewActivity.openActMap records which
 * act popup times fall before the recorded video time. Entries in video_qa are parsed into QaBean
 * objects and mirrored into a new ActBean list whose statuses come from is_right. getVideoLocalUrl
 * prefers a downloaded copy on external storage to the server URL.
 */
package com.dortefen.pcourse.board.bean;

import android.os.Environment;

import com.download.utils.AppContentUtil;
import com.daldevik.sengap.plugin.GlobalData;
import com.tools.EmptyUtils;
import com.dortefen.pcourse.board.view.BoardViewActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardBean {
	public String board_id;
	public String task_id;
	public String termcourse_id;
	public String class_id;
	public String user_id;
	public String course_id;
	public String board_html;
	public String default_html;
	public String pro_over;
	public String act_type;
	public String realname;
	public String headImage;
	/**
	 * Index 0 holds the local copy or server URL from getVideoLocalUrl, 1 the SD URL and 2 the HD
	 * URL; unset entries stay null.
	 */
	public String[] videoUrl = new String[3]; // url地址
	public String videoTitle; // 视频标题
	public int video_time = 0; // 视频时间
	public String is_permit = "N";

	public String video_user_id = "";

	public String must_need;

	public int qa_rcount = 0;
	/**
	 * Reassigned twice on every getVideoLocalUrl call; after a call it points at the hidden .vedio
	 * directory.
	 */
	private static File fileCache = null;

	public int demand_time = 0;
	public double need_point = 0;
	/**
	 * Stays null unless video_act or video_qa is present, and video_qa replaces any list built
	 * from video_act.
	 */
	public List<ActBean> actBeanList;

	public String old_point = "";
	public String new_point = "";
	public String new_over = "";
	/**
	 * Built as act_id,user_point,act_status entries joined by "&", e.g. "a1,5,2&a2,null,1";
	 * setData appends to whatever value it already holds.
	 */
	public String all_act_status = "";

	public List<QaBean> qaBeanList = new ArrayList<QaBean>();

	public String msgAllCount = "";
	public String msg_stuMessageCount = "";
	public String msg_courseInfoCount = "";
	public String msg_letterCount = "";
	public String next_act_id = "";

	public String course_type = "";
	public String toolsessionid = "";

	public String show_qa = "";

	public int video_qa_right_count = 0;
	public int freque = 64;

	public void setData(String json) {
		JSONObject tmpObj;
		try {
			AppContentUtil.initAppCount(GlobalData.context);
			DecimalFormat df = new DecimalFormat("#.#");
			// Keys read with a bare getString, board_id through toolsessionid and videoUrl, are
			// required: a missing one throws JSONException and every later assignment is skipped.
			tmpObj = new JSONObject(json);

			board_id = tmpObj.getString("board_id");
			task_id = tmpObj.getString("task_id");
			termcourse_id = tmpObj.getString("termcourse_id");
			class_id = tmpObj.getString("class_id");
			user_id = tmpObj.getString("user_id");
			course_id = tmpObj.getString("course_id");
			board_html = tmpObj.getString("board_html");
			default_html = tmpObj.getString("default_html");
			pro_over = tmpObj.getString("pro_over");
			act_type = tmpObj.getString("act_type");

			realname = tmpObj.getString("realname");
			headImage = tmpObj.getString("headImage");

			msgAllCount = tmpObj.getString("msgAllCount");
			msg_stuMessageCount = tmpObj.getString("msg_stuMessageCount");
			msg_courseInfoCount = tmpObj.getString("msg_courseInfoCount");
			msg_letterCount = tmpObj.getString("msg_letterCount");

			next_act_id = tmpObj.getString("next_act_id");
			course_type = tmpObj.getString("course_type");
			toolsessionid = tmpObj.getString("toolsessionid");
			// 设置本地视频地址
			videoUrl[0] = getVideoLocalUrl(board_id, termcourse_id, task_id,
					tmpObj.getString("videoUrl"));
			// Optional keys are read only when present, not JSON null and not empty; otherwise the
			// field keeps its default.
			if (tmpObj.isNull("show_qa") == false
					&& "".equals(tmpObj.getString("show_qa")) == false)
				show_qa = tmpObj.getString("show_qa");

			if (tmpObj.isNull("videoSdUrl") == false
					&& "".equals(tmpObj.getString("videoSdUrl")) == false) {
				videoUrl[1] = tmpObj.getString("videoSdUrl");
			}

			if (tmpObj.isNull("videoHdUrl") == false
					&& "".equals(tmpObj.getString("videoHdUrl")) == false) {
				videoUrl[2] = tmpObj.getString("videoHdUrl");
			}

			if (tmpObj.isNull("videoTitle") == false) {
				videoTitle = tmpObj.getString("videoTitle");
			}
			if (tmpObj.isNull("is_permit") == false) {
				is_permit = tmpObj.getString("is_permit");
			}

			double double_videoTime = 0;
			// 视频播放时间
			if (tmpObj.isNull("video_time") == false
					&& "".equals(tmpObj.getString("video_time")) == false) {
				try {
					double_videoTime = Double.parseDouble(tmpObj
							.getString("video_time"));
				} catch (Exception e) {
					double_videoTime = 0;
					e.printStackTrace();
				}
			}

			// The cast truncates, so "125.7" becomes 125, and an unparsable value gives 0.
			video_time = (int) double_videoTime;
			if (tmpObj.isNull("must_need") == false
					&& "".equals(tmpObj.getString("must_need")) == false)
				must_need = tmpObj.getString("must_need");

			// getInt also accepts a numeric string, so "3" gives 3; a non-numeric string throws
			// and ends parsing.
			if (tmpObj.isNull("qa_rcount") == false
					&& "".equals(tmpObj.getString("qa_rcount")) == false)
				qa_rcount = tmpObj.getInt("qa_rcount");

			if (tmpObj.isNull("demand_time") == false
					&& "".equals(tmpObj.getString("demand_time")) == false)
				demand_time = tmpObj.getInt("demand_time");

			if (tmpObj.isNull("need_point") == false
					&& "".equals(tmpObj.getString("need_point")) == false)
				need_point = tmpObj.getDouble("need_point");

			if (tmpObj.isNull("video_user_id") == false
					&& "".equals(tmpObj.getString("video_user_id")) == false)
				video_user_id = tmpObj.getString("video_user_id");

			if (tmpObj.isNull("video_act") == false) {
				JSONArray video_act = tmpObj.getJSONArray("video_act"); // 又很多组组成
				if (video_act != null) {

					actBeanList = new ArrayList<ActBean>(video_act.length());
					Double stuPoint = 0.0;
					for (int i = 0; i < video_act.length(); i++) {

						ActBean actInfo = new ActBean();
						actInfo.setData(video_act.getJSONObject(i).toString());
						actBeanList.add(actInfo);
						// The comparison is strict: with video_time 300, an act popping at 300 is
						// marked "N" and one at 299 is marked "Y".
						if (video_time > actInfo.act_poup_time) {
							BoardViewActivity.openActMap.put(actInfo.act_id,
									"Y");
						} else {
							BoardViewActivity.openActMap.put(actInfo.act_id,
									"N");
						}
						// Empty, "0" and non-numeric points are skipped.
						if (actInfo.user_point != null
								&& "".equals(actInfo.user_point) == false
								&& "0".equals(actInfo.user_point) == false) {
							try {
								stuPoint = stuPoint
										+ Double.parseDouble(actInfo.user_point);
							} catch (NumberFormatException e) {
							}
						}
						// Runs for every act, including those whose points were skipped above.
						all_act_status += actInfo.act_id + ","
								+ actInfo.user_point + "," + actInfo.act_status
								+ "&";
					}

					// Drops the trailing "&", and an empty array leaves the string empty.
					if ("".equals(all_act_status) == false) {
						all_act_status = all_act_status.substring(0,
								all_act_status.length() - 1);
					}
					// Formats with at most one decimal, so 4.0 + 6.0 gives "10" and 2.5 + 1.0
					// gives "3.5".
					old_point = df.format(stuPoint);
				}
			}

			if (tmpObj.isNull("video_qa") == false) {
				JSONArray video_qa = tmpObj.getJSONArray("video_qa"); // 又很多组组成
				if (video_qa != null) {
					qaBeanList = new ArrayList<QaBean>(video_qa.length());
					// Discards any list built from video_act; from here the acts are built from
					// the questions.
					actBeanList = new ArrayList<ActBean>();
					for (int i = 0; i < video_qa.length(); i++) {
						QaBean qaBean = new QaBean();
						ActBean actInfo = new ActBean();
						qaBean.setData(video_qa.getJSONObject(i).toString());
						// Each question becomes an act keyed by its qa_id that pops at qa_time.
						actInfo.act_id = qaBean.qa_id;
						qaBeanList.add(qaBean);
						if (EmptyUtils.isNotEmpty(qaBean.is_right)
								&& "Y".equals(qaBean.is_right)) {
							video_qa_right_count++;
						}
						actInfo.act_poup_time = qaBean.qa_time;
						// Empty is_right gives status 4 with pro_over "0", "N" gives 3 with "N",
						// and "Y" gives 2 with "Y"; any other value leaves status 0 and pro_over
						// null.
						if (EmptyUtils.isEmpty(qaBean.is_right)) {
							actInfo.act_status = 4;
							actInfo.pro_over = "0";
						} else if (EmptyUtils.isNotEmpty(qaBean.is_right)
								&& "N".equals(qaBean.is_right)) {
							actInfo.act_status = 3;
							actInfo.pro_over = "N";
						} else if (EmptyUtils.isNotEmpty(qaBean.is_right)
								&& "Y".equals(qaBean.is_right)) {
							actInfo.act_status = 2;
							actInfo.pro_over = "Y";
						}

						actBeanList.add(actInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 客户端本地视频播放地址, 使优先使用本地者再使用服务器数据
	 * 
	 * @param board_id
	 * @param termcourse_id
	 * @param task_id
	 * @param serveUrl
	 * @return
	 */
	public static String getVideoLocalUrl(String board_id,
			String termcourse_id, String task_id, String serveUrl) {
		// 处理视频文件下载,视频可以播放的的话,走视频播放
		fileCache = new File(Environment.getExternalStorageDirectory(),
				"/dortefen/vedio" + "/" + termcourse_id + "/" + task_id + "/");
		// Takes the suffix from the last dot, e.g. ".mp4" from "a/b.mp4". A URL without a dot
		// gives no suffix.
		String exName = serveUrl.lastIndexOf(".") < 0 ? "" : serveUrl.substring(serveUrl.lastIndexOf("."));
		// The visible copy is named board_id plus the URL suffix: board b1, course t, task k and a
		// .mp4 URL give vedio/t/k/b1.mp4 under external storage.
		File file = new File(fileCache, board_id + exName);
		fileCache = new File(Environment.getExternalStorageDirectory(),
				"/dortefen/.vedio" + "/" + termcourse_id + "/" + task_id
						+ "/");
		String filNameString = ".xxpt";
		File f = new File(fileCache, board_id + filNameString);
		// The hidden .xxpt copy is checked before the visible copy, and the server URL is returned
		// only when neither file exists.
		if (f.exists()) {
			return f.getPath();
		} else if (file.exists()) {
			return file.getPath();
		} else {
			return serveUrl;
		}
	}
}
