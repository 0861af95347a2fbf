/*
 * Builds the list of child resources for a download and writes them to the local download table;
 * it also offers a plain HTTP POST helper. setActMap turns one server JSON row into
 * DownloaderActInfo holders, filled only through setters. setDownResource reads such a list back
 * from a DownloadInfo and replaces the stored rows for that download with one row per child.
 */
package com.download.downloader;

import com.download.bean.DownloadInfo;
import com.sybetra.uonlinetask.DatabaseService;
import com.sybetra.uonlinetask.bean.LcmsDownResource;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 资源Bean
 * 
 */
public class DownloaderActInfo {
	private String act_id;
	private String act_type;
	private String actData;
	private String actUrl;
	private String class_id;
	private String course_id;
	private String termcourse_id;
	private String user_id;
	private String board_id;
	private String task_id;
	private String states;

	
	public String getBoard_id() {
		return board_id;
	}

	public void setBoard_id(String board_id) {
		this.board_id = board_id;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}


	public String getAct_id() {
		return act_id;
	}

	public void setAct_id(String act_id) {
		this.act_id = act_id;
	}

	public String getAct_type() {
		return act_type;
	}

	public void setAct_type(String act_type) {
		this.act_type = act_type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getActUrl() {
		return actUrl;
	}

	public void setActUrl(String actUrl) {
		this.actUrl = actUrl;
	}

	public String getActData() {
		return actData;
	}

	public void setActData(String actData) {
		this.actData = actData;
	}

	public String getStates() {
		return states;
	}

	public void setStates(String states) {
		this.states = states;
	}

	
	
	/**
	 * 封装单击“下载”按钮时返回插入到downLoad表的资源列表
	 * @param taskArgs
	 * @param jsonArr
	 * @return
	 */
	public static List<DownloaderActInfo> setActMap(JSONArray taskArgs, JSONArray jsonArr) {
		// The list is returned even when parsing fails part way, so the caller may get only the
		// rows read before the bad one, or an empty list.
		List<DownloaderActInfo> actList = new ArrayList<DownloaderActInfo>();
		try {
			// Outer index 7 holds the resource rows; each row is an array whose positions 0 to 7
			// map, in order, to act id, type, data, URL, class, course, term course and user.
			JSONArray resources = jsonArr.getJSONArray(7);
			for (int i = 0; i < resources.length(); i++) {
				JSONArray sonjsar = resources.getJSONArray(i);
				DownloaderActInfo act = new DownloaderActInfo();
				act.setAct_id(sonjsar.getString(0));
				act.setAct_type(sonjsar.getString(1));
				act.setActData(sonjsar.getString(2));
				act.setActUrl(sonjsar.getString(3));
				act.setClass_id(sonjsar.getString(4));
				act.setCourse_id(sonjsar.getString(5));
				act.setTermcourse_id(sonjsar.getString(6));
				act.setUser_id(sonjsar.getString(7));
				// Board id is copied from outer index 3 only when outer index 8 equals "BACT014",
				// otherwise it is the empty string. Task id always comes from outer index 9, so
				// every row from one call shares the same task.
				if ("BACT014".equals(jsonArr.getString(8))) {
					act.setBoard_id(jsonArr.getString(3));
				} else {
					act.setBoard_id("");
				}
				act.setTask_id(jsonArr.getString(9));
				actList.add(act);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return actList;
	}
		
	
	/**
	 *  下载前  把要下载的内容插入到downLoad表
	 * @param info 
	 */
	public static void setDownResource(DownloadInfo info) {
		try {
			// One record object is reused for every insert: the four key fields set here stay
			// fixed, and the per-child fields below are overwritten on each pass.
			LcmsDownResource down = new LcmsDownResource();
			down.setAct_id(info.getAct_id());
			down.setUser_id(info.getUser_id());
			down.setTermcourse_id(info.getTermcourse_id());
			down.setTask_id(info.getTask_id());
			// 先删除 !
			DatabaseService.delDownResource(down);
			List<DownloaderActInfo>  actList = info.getActList();
			for (int i = 0; i < actList.size(); i++) {
				DownloaderActInfo act = actList.get(i);
				down.setAct_url(act.getActUrl());
				down.setAct_data(act.getActData());
				down.setAct_type(act.getAct_type());
				down.setClass_id(act.getClass_id());
				down.setCourse_id(act.getCourse_id());
				// The child's own act id goes into son_act_id while act_id keeps the parent id
				// from the DownloadInfo; every new row starts with status "N".
				down.setSon_act_id(act.getAct_id());
				down.setStatus("N");
				DatabaseService.addDownResource(down);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 通过HttpPost形式请求
	 * 
	 * @param path
	 *            请求的地址
	 * @param params
	 *            参数（当前未随请求发送）
	 * @return 响应内容，状态码非200时返回"NO"
	 * @throws Exception
	 */
	public static String requestByHttpPost(String path, List<NameValuePair> params)
			throws Exception {
		// A fresh client is made per call and its connection manager shut down before returning.
		// Network failures escape as exceptions rather than as the "NO" result.
		HttpPost httpPost = new HttpPost(path);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpPost);
		String result = "";
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} else {
			result = "NO";
		}
		httpClient.getConnectionManager().shutdown();
		return result;
	}

}
