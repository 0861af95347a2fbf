/*
 * Keeps a learner's offline course data in a local database and sends queued work to the course
 * server, reporting progress to a web view. Every static method goes through the shared static
 * dao, which exists only after a DatabaseService has been constructed, so one instance must be
 * built before any static call. Most methods wrap a single dao call in try/catch/finally, print
 * any exception and return an empty string or the dao's result. The long-running jobs run on plain
 * threads: the task upload, the classmate paging, the download status query and the download
 * count. Those jobs deliver their results by posting a JavaScript call to AppContentUtil.appwView
 * through the shared handler, so the call runs on the handler's thread.
 */
package com.sybetra.uonlinetask;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.zentarel.PersonBean;
import com.download.utils.AppContentUtil;
import com.sybetra.uonlinetask.bean.LcmsDownResource;
import com.sybetra.uonlinetask.bean.LcmsRecordAct;
import com.sybetra.uonlinetask.bean.LcmsUonlineAct;
import com.sybetra.uonlinetask.bean.LcmsUonlineTask;
import com.tools.EmptyUtils;
import com.tools.StringUtils;
import com.dortefen.pcourse.utils.AppContextUtils;
import com.dortefen.pcourse.utils.SequenceUUID;

import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONValue;

import org.apache.commons.lang.ObjectUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseService {
	private static Thread studThread = null;
	public static DatabaseDao dao;
	public static Context context;
	/**
	 * Created when the class is first loaded, so it posts to the Looper of the thread that loads
	 * DatabaseService; the web view calls are expected to run there.
	 */
	static Handler handler = new Handler();
	/**
	 * Shared by the teacher and classmate saving paths for the life of the process; classmate IDs
	 * are put here as values keyed by themselves.
	 */
	private static Map userMap = new HashMap();

	/**
	 * Used only by getNowDate, whose format and parse round trip drops milliseconds.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Set at the start of the classmate paging thread and read when the last page is saved, to
	 * print the total run time.
	 */
	private static Date beginDate = null;
	/** The course server; the setting course.server points it elsewhere, such as the stand-in. */
	private static String WEBSITE = System.getProperty("course.server", "http://courses.example");

	/**
	 * Only the first instance creates the dao and stores the context; later instances leave both
	 * static fields unchanged, so a later context is never used.
	 */
	public DatabaseService(Context context) {
		if (dao == null) {
			dao = new DatabaseDao(context);
			this.context = context;
		}
	}

	/**
	 * MyActThread is an inner class, so it needs this instance; its constructor reads the pending
	 * task rows on the calling thread before start() moves the upload to a new thread.
	 */
	public void taskActThread() {
		try {
			new MyActThread().start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询任务表中某个互动
	public static String queryUonlineAct(String act_id, String act_type) {
		try {
			return dao.queryUonlineAct(act_id, act_type);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
		return "";
	}

	// 修改任务表中某个互动
	public static String setActStatus(String act_type, String user_id, String act_id, String point, String proover) {
		try {
			return dao.setActStatus(act_type, user_id, act_id, point, proover);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
		return "";
	}

	// 保存离线课程任务互动
	public static String addUonlineCourseData(String act_type, String user_id, String termcourse_id,
			String class_id, String course_id, String task_id, String act_id, String board_id, String act_data) {
		try {
			LcmsUonlineAct uonlineAct = new LcmsUonlineAct();
			uonlineAct.setAct_type(act_type);
			uonlineAct.setAct_data(act_data);
			uonlineAct.setTermcourse_id(termcourse_id);
			uonlineAct.setClass_id(class_id);
			uonlineAct.setCourse_id(course_id);
			uonlineAct.setUser_id(user_id);
			uonlineAct.setTask_id(task_id);
			uonlineAct.setAct_id(act_id);
			uonlineAct.setBoard_id(board_id);
			// Upsert: an empty or null result for this key set means no row yet, so a new row is
			// added; otherwise the stored act data is replaced.
			String jsonData = dao.queryUonlineCourseData(act_type, user_id, termcourse_id, class_id, course_id,
					task_id, act_id, board_id);
			if (jsonData == null || "".equals(jsonData)) {
				dao.addUonlineAct(uonlineAct);
			} else {
				dao.updateUonlineCourseData(uonlineAct);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
		return "";
	}

	/** 保存同班同学和老师信息
	 * @param termcourse_id     学期课程ID
	 * @param class_id          班级ID 
	 * @param course_id         课程ID
	 * @param conactJson        老师JSON  
	 * @param studurl           同班同学网址
	 */
	public static void addContacts(String termcourse_id, String class_id, String course_id, String conactJson,String studurl) {
		try {
			PersonBean psonBean = new PersonBean();
			if (EmptyUtils.isNotEmpty(conactJson)) {
				// 获取老师JsonArray
				JSONArray clstchrJsonArray = new JSONObject(conactJson).getJSONArray("clstchrList");
				// The old contacts for this term course and class are removed before the teachers
				// are saved, so saving again does not duplicate rows; the classmates saved later
				// are written after this delete.
				dao.delContactsData(termcourse_id, class_id);//保存之前，先删除之前的数据
				if (EmptyUtils.isNotEmpty(clstchrJsonArray)) {
					for (int j = 0; j < clstchrJsonArray.length(); j++) {
						JSONObject jobtchr = clstchrJsonArray.getJSONObject(j);
						//获取老师ID
						String user_id = jobtchr.getString("manager_id");
						//如果map集合不包含，则保存到数据库中。
						if (EmptyUtils.isEmpty(userMap) || EmptyUtils.isEmpty(userMap.get(user_id))) {
							// One PersonBean is reused for every teacher, so each field is
							// overwritten before each addContactsDao call.
							psonBean.setUser_id(user_id);
							psonBean.setRealname(jobtchr.getString("realname"));
							psonBean.setImg_path(jobtchr.getString("img_path"));
							psonBean.setEmail(jobtchr.getString("email"));
							psonBean.setMobileNo(jobtchr.getString("mobileNo"));
							psonBean.setPinyin(jobtchr.getString("pinyin"));
							psonBean.setUsertype("TCHR");
							dao.addContactsDao(psonBean, termcourse_id, class_id, course_id);
						}
					}
				}
				//******后台线程获取同班同学***********************//
				getMyclassmateServer(termcourse_id, class_id , course_id ,studurl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 后台线程逐页获取同班同学列表信息
	 * @param termcourse_id    学期课程ID
	 * @param class_id         班级ID
	 * @param course_id        课程ID
	 * @param httpUrl          同班同学网址
	 */
	public static void getMyclassmateServer(final String termcourse_id, final String class_id , final String course_id ,final String httpUrl){
		if(EmptyUtils.isNotEmpty(httpUrl)){
			// Each call replaces the static studThread, so only the most recent paging thread is
			// referenced.
			studThread =new Thread(){
				public void run() {
					try {
						int classCurrent = 1;//当前页
						int classPages = 2;//总页数
						beginDate=getNowDate();//开始执行时间。
						// The seed values 1 and 2 make the first page request run. After each page
						// the next page number is the server's current page plus one, and paging
						// goes on up to the server's page count, the last page included. A failed
						// page returns an empty map, so parseInt throws and the loop ends.
						while(classCurrent<=classPages){//逐页请求同学列表
							Map tempMap = postStudJsonSmart(termcourse_id,class_id,course_id, httpUrl, classCurrent, classPages);
							classCurrent  =Integer.parseInt(ObjectUtils.toString(tempMap.get("classCurrent")))+1;//下一页
							classPages  =Integer.parseInt(ObjectUtils.toString(tempMap.get("classPages")));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			};
			studThread.start();
		}
	}
	//获取当前的时间
	private  static Date getNowDate(){
		Date nowdate = null;
		try {
			// Example: 12:00:05.750 becomes 12:00:05.000, so the intervals printed from these
			// dates are whole seconds.
			nowdate = sdf.parse(sdf.format(new Date().getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return nowdate;
	}
	
	/**
	 * 请求同班同学的json封装到对象中。
	 * @param termcourse_id    学期课程ID
	 * @param class_id         班级ID
	 * @param course_id        课程ID
	 * @param httpUrl          同班同学网址
	 * @param classCurrent     当前页
	 * @param classPages       总页数
	 * @return
	 */
	private static Map postStudJsonSmart(final String termcourse_id,final String class_id , final String course_id ,final String httpUrl, int classCurrent, int classPages) {
		Map resultMap = new HashMap();
		try {
			//构建url请求参数
			String pageUrl = httpUrl + "&formMap.current=" + classCurrent;
			Date nowdate = getNowDate();
			String jsonString = AppContentUtil.doUrlConnection(pageUrl);//获取同班同学信息
			//调试时间，可删除
			Date nowdate2 = getNowDate();
			long time = nowdate2.getTime() - nowdate.getTime();
			System.out.println("---post请求时间间隔：" + time + "毫秒");

			net.minidev.json.JSONObject studObject = (net.minidev.json.JSONObject) JSONValue.parse(jsonString);
			
			// When the server leaves out the page fields, the page numbers passed in are kept.
			// With a request for page 1 of 2, the map then returns 1 and 2, and the caller asks
			// for page 2 next.
			if (EmptyUtils.isNotEmpty(ObjectUtils.toString(studObject.get("classCurrent")))) {
				classCurrent = Integer.parseInt(ObjectUtils.toString(studObject.get("classCurrent")));
			} 
			if (EmptyUtils.isNotEmpty(ObjectUtils.toString(studObject.get("classPages")))) {
				classPages = Integer.parseInt(ObjectUtils.toString(studObject.get("classPages")));
			}
			// The page numbers are stored before the classmates are parsed, so the caller can
			// still page on when parsing a later entry fails.
			resultMap.put("classCurrent", classCurrent);
			resultMap.put("classPages", classPages);
			
			//获取同学数组
			net.minidev.json.JSONArray studArray = (net.minidev.json.JSONArray) studObject.get("myClass");
			
			//循环保存同学
			for (int j = 0; j < studArray.size(); j++) {
				PersonBean psonBean = new PersonBean();
				//解析同学信息
				net.minidev.json.JSONObject jobstud = (net.minidev.json.JSONObject) JSONValue.parse(studArray.get(j).toString());
				
				//map集合，如果不包含，则保存到数据库中。
				if (EmptyUtils.isEmpty(userMap) || EmptyUtils.isEmpty(ObjectUtils.toString(userMap.get("STUD_ID")))) {
					psonBean.setUser_id(ObjectUtils.toString(jobstud.get("STUD_ID")));
					psonBean.setRealname(ObjectUtils.toString(jobstud.get("REALNAME")));
					psonBean.setImg_path(ObjectUtils.toString(jobstud.get("IMG_PATH")));
					psonBean.setEmail(ObjectUtils.toString(jobstud.get("EMAIL")));
					psonBean.setMobileNo(ObjectUtils.toString(jobstud.get("MOBILE_NO")));
					psonBean.setPinyin(ObjectUtils.toString(jobstud.get("PINYIN")));
					psonBean.setUsertype("STUD");

					// Each saved classmate ID is recorded in the shared userMap with itself as the
					// value.
					userMap.put(ObjectUtils.toString(jobstud.get("STUD_ID")),ObjectUtils.toString(jobstud.get("STUD_ID")));
					dao.addContactsDao(psonBean, termcourse_id, class_id, course_id);
				}
			}
			// On the last page (for example current 3 of 3), the total time since beginDate is
			// printed and closeDb is called.
			if (classCurrent == classPages) {
				Date endDate = getNowDate();
				long time2 = endDate.getTime() - beginDate.getTime();
				System.out.println("----------总执行时间："+(time2 / 1000)+" s");
				closeDb();
			}
			return resultMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	// 删除本地课程缓存任务互动
	public static String delUonlineCourseData() {
		try {
			dao.delUonlineCourseData();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
		return "";
	}
	
	// 删除本地课程的资源文件
	public static String delDownloadCourseData(String termcourse_id, String class_id) {
		try {
			// All downloaded course and resource rows are deleted, not just those of this class;
			// the contacts deletion is the only step limited by termcourse_id and class_id.
			dao.delDownloadCourseData();
			dao.delDownloadResourceData();
			dao.delContactsData(termcourse_id, class_id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
		return "";
	}

	// 删除离线任务
	public static String delUonlineTaskData() {
		try {
			dao.delUonlineTaskData();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
		return "";
	}

	/** 保存需要 提交的任务
	 * @param url
	 * @param data
	 * @param act_type
	 * @param user_id
	 * @param act_id
	 * @param son_act_id
	 * @param termcourse_id
	 * @param class_id
	 * @param task_id
	 * @return
	 */
	public static String addUonlineTask(String url, String data, String act_type, String user_id, String act_id,
			String son_act_id, String termcourse_id, String class_id, String task_id) {
		try {
			LcmsUonlineTask uonlineTask = new LcmsUonlineTask();
			uonlineTask.setUonlineTaskId(SequenceUUID.getSequence());
			uonlineTask.setIsdeleted("N");// 0(N)：未提交, 1(Y)：已提交
			uonlineTask.setUonlineTaskUrl(url);
			uonlineTask.setUonlineTaskData(data);
			uonlineTask.setUonlineTaskName(act_type);
			uonlineTask.setUserId(user_id);
			uonlineTask.setUonlineTaskdataId(SequenceUUID.getSequence());
			uonlineTask.setAct_id(act_id);
			uonlineTask.setSon_act_id(son_act_id);
			uonlineTask.setTermcourse_id(termcourse_id);
			uonlineTask.setClass_id(class_id);
			uonlineTask.setTask_id(task_id);

			//如果act_id存在则更新
			if("BACT014_Complete".equals(act_type)||"BACT004_Complete".equals(act_type)
					||"BACT008_Complete".equals(act_type)){
				List<LcmsUonlineTask> taskList = dao.queryUonlineTaskById(uonlineTask);
				if (taskList != null && taskList.size() > 0) {
					dao.updUonlineTaskById2(uonlineTask);
				} else {
					dao.addUonlineTask(uonlineTask);
				}
			}else{
				// Every other type always adds a new row with two fresh sequence IDs, so repeated
				// submissions queue separately.
				dao.addUonlineTask(uonlineTask);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
		return "";
	}

	// 临时保存分享的最近一次使用
	public static String addRecordAct(String data,String act_type,String user_id,String act_id,String termcourse_id,String class_id,String course_id,String task_id) {
		try {
			LcmsRecordAct lcmsRecordAct = new LcmsRecordAct();
			lcmsRecordAct.setAct_type(act_type);
			lcmsRecordAct.setAct_data(data);
			lcmsRecordAct.setAct_id(act_id);
			lcmsRecordAct.setUser_id(user_id);
			lcmsRecordAct.setTermcourse_id(termcourse_id);
			lcmsRecordAct.setClass_id(class_id);
			lcmsRecordAct.setCourse_id(course_id);
			lcmsRecordAct.setTask_id(task_id);
			// Same upsert rule as addUonlineCourseData: an empty query result means insert,
			// anything else means update.
			String jsonData = dao.queryLcmsRecordAct(lcmsRecordAct);
			if (jsonData == null || "".equals(jsonData)) {
				dao.addLcmsRecordAct(lcmsRecordAct);
			} else {
				dao.updLcmsRecordAct(lcmsRecordAct);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
		return "";
	}

	// 获取上次保存的分享记录
	public static String getRecordAct(String act_type, String user_id, String act_id) {
		String jsonData = "";
		try {
			LcmsRecordAct lcmsRecordAct = new LcmsRecordAct();
			lcmsRecordAct.setAct_type(act_type);
			lcmsRecordAct.setAct_id(act_id);
			lcmsRecordAct.setUser_id(user_id);
			jsonData = dao.queryLcmsRecordAct(lcmsRecordAct);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
		return jsonData;
	}

	/** 获取err_code错误异常
	 * @param user_id
	 * @param task_id
	 * @return
	 */
	public static String getOffLineState(String user_id,String task_id) {
		String jsonData = "";
		try {
			jsonData = dao.getOffLineState(user_id,task_id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
		return jsonData;
	}

	// 查询离线任务
	public static List<LcmsUonlineTask> queryUonlineTaskByTaskId(String task_id, String user_id) {
		// Unlike its neighbours this has no try block and does not call closeDb, so dao exceptions
		// reach the caller.
		return dao.queryUonlineTaskByTaskId(task_id, user_id);
	}

	/** 查询下载的资源文件
	 * @param lcmsDownResource
	 * @return
	 */
	public static List<LcmsDownResource> queryLcmsDownResource(LcmsDownResource lcmsDownResource) {
		List<LcmsDownResource> list = new ArrayList<LcmsDownResource>();
		try {
			list = dao.queryLcmsDownResource(lcmsDownResource);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
		return list;
	}

	// 保存资源文件
	public static void addDownResource(LcmsDownResource lcmsDownResource) {
		try {
			dao.addDownResource(lcmsDownResource);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
	}

	// 删除下载任务
	public static void delDownResource(LcmsDownResource lcmsDownResource) {
		try {
			dao.delDownResource(lcmsDownResource);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
	}

	public static void updDownResource(LcmsDownResource lcmsDownResource, String states) {
		try {
			dao.updDownResource(lcmsDownResource, states);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
	}

	/**
	 * 获取下载的资源文件
	 * @param taskIds      任务ID
	 * @param userId       用户ID
	 * @return
	 */
	public static String getDownloadActStatc(final String taskIds,final String userId) {
		// The query runs on a background thread, and the result is delivered later through
		// window.checkTaskReturn; the returned string is always empty.
		new Thread() {
			public void run() {
				ObjectMapper mapper = new ObjectMapper();
				List resultList = new ArrayList();
				Cursor cursor = dao.getDownloaderByTaskId(taskIds,userId);
				
				if(cursor !=null){
					while (cursor.moveToNext()) {
						String task_id = cursor.getString(cursor.getColumnIndex("task_id"));
						String status = cursor.getString(cursor.getColumnIndex("status"));
						String act_id = cursor.getString(cursor.getColumnIndex("thread_id"));
						// 只返回下载状态为 1、2、3、4 的任务
						if(task_id !=null && !"".equals(task_id) && "1234".indexOf(status)>-1){
							Map jsonMap = new HashMap();
							jsonMap.put("task_id", task_id);
							jsonMap.put("status", status);
							jsonMap.put("act_id", act_id);
							resultList.add(jsonMap);
						}
					}
					try {
						final String jsonString = mapper.writeValueAsString(resultList);
						handler.post(new Runnable() {
							public void run() {
								//返回下载的任务列表和状态
								AppContentUtil.appwView.loadUrl("javascript:window.checkTaskReturn('"+ escapeJsString(jsonString) + "');");
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						closeDb();
					}
					cursor.close();
				}
			};
		}.start();
		return "";
	}

	/**查询学习记录(只有任务*)
	 * @param termcourse_id
	 * @param class_id
	 * @param user_id
	 * @return
	 */
	public static String queryLearnRecord(String termcourse_id,String class_id,String user_id) {
		ObjectMapper mapper = new ObjectMapper();
		String jsonString = "";
		// The dao call is outside the try, so only serialization errors are caught here; an empty
		// string is returned if Jackson fails.
		List list = dao.queryLearnRecord(termcourse_id, class_id,user_id);
		try {
			jsonString = mapper.writeValueAsString(list);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			DatabaseService.closeDb();
		}
		return jsonString;
	}

	/**
	 * The count is read on a background thread and passed to window.querydownNum on the handler's
	 * thread.
	 */
	public static void querydownNum(final String termcourseId,final String userId) {
		new Thread() {
			public void run() {
				try {
					final String count = dao.querydownNum(termcourseId, userId);
					handler.post(new Runnable() {
						public void run() {
							AppContentUtil.appwView.loadUrl("javascript:window.querydownNum('"
									+ escapeJsString(count) + "');");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeDb();
				}
			};
		}.start();
	}

	/** 查询某个互动的数据
	 * @param act_id
	 * @param user_id
	 * @return
	 */
	public static String getSynchDeatil(String act_id,String user_id) {
		ObjectMapper mapper = new ObjectMapper();
		String jsonString = "";
		// The list is serialized by Jackson to a JSON array string; if serialization throws, the
		// empty string is returned.
		List list = dao.getSynchDeatil(act_id,user_id);
		try {
			jsonString = mapper.writeValueAsString(list);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
		return jsonString;
	}

	// 将离线任务同步到服务器
	public class MyActThread extends Thread {
		private HttpPost request;
		private HttpClient client = new DefaultHttpClient();
		private String type = "";// S、D 不上传, N 上传成功后修改成 Y
		private List<LcmsUonlineTask> list;

		public MyActThread() {
			LcmsUonlineTask lcmsUonlineTask = new LcmsUonlineTask();
			// An empty Isdeleted is set on the query bean, and the rows are selected by the
			// current user, term course and class from AppContextUtils.
			lcmsUonlineTask.setIsdeleted("");
			lcmsUonlineTask.setUserId(AppContextUtils.getUser_id());
			lcmsUonlineTask.setTermcourse_id(AppContextUtils.getTermcourse_id());
			lcmsUonlineTask.setClass_id(AppContextUtils.getClass_id());
			list = dao.queryUonlineTask(lcmsUonlineTask);
		}

		public void run() {
			try {
				String url = WEBSITE + "/app/student/userset/getUonlineTaskAct.do";
				int size = list.size();
				for (int i = 0; i < size; i++) {
					LcmsUonlineTask lcmsUonlineTask = list.get(i);
					type = lcmsUonlineTask.getIsdeleted();
					String postUrl = lcmsUonlineTask.getUonlineTaskUrl();
					// The server prefix is stripped, so the stored task URL is sent as a path
					// relative to WEBSITE.
					if (postUrl.indexOf(WEBSITE)!=-1) {
						postUrl = postUrl.replace(WEBSITE, "");
					}
					List<NameValuePair> pairList = new ArrayList<NameValuePair>();
					pairList.add(new BasicNameValuePair("UONLINE_TASK_ID", lcmsUonlineTask.getUonlineTaskId()));
					pairList.add(new BasicNameValuePair("USER_ID", lcmsUonlineTask.getUserId()));
					pairList.add(new BasicNameValuePair("UONLINE_TASK_NAME", lcmsUonlineTask.getUonlineTaskName()));
					pairList.add(new BasicNameValuePair("UONLINE_TASK_URL", postUrl));
					pairList.add(new BasicNameValuePair("UONLINE_TASK_DATA", lcmsUonlineTask.getUonlineTaskData()));
					pairList.add(new BasicNameValuePair("ISDELETED", type));
					pairList.add(new BasicNameValuePair("CREATED_BY", "dorteFen"));
					// Rows marked S or D skip the POST but still count toward the progress
					// percentage.
					if (!"S".equals(type) && !"D".equals(type)) {
						request = new HttpPost(new URI(url));
						// The form is GBK encoded, and both the connection and socket timeouts are
						// set to 50000 ms (50 s) before each request.
						request.setEntity(new UrlEncodedFormEntity(pairList, "GBK"));
						client.getParams().setParameter("http.connection.timeout", 50000);
						client.getParams().setParameter("http.socket.timeout", 50000);
						HttpResponse response = client.execute(request);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							// On HTTP 200 an N row is first marked Y with no error reason, before
							// the response body is read.
							if("N".equals(type)){
								lcmsUonlineTask.setIsdeleted("Y");
								lcmsUonlineTask.setError_reason("");
								dao.updUonlineTask(lcmsUonlineTask);
							}
							HttpEntity entity = response.getEntity();
							if (entity != null) {
								String out = EntityUtils.toString(entity);
								JSONArray objArray = new JSONArray(out);
								for (int j = 0; j < objArray.length(); j++) {
									JSONObject jsonObj = objArray.getJSONObject(j);
									Iterator<String> keyIter = jsonObj.keys();
									while (keyIter.hasNext()) {
										String taskId = keyIter.next();
										String tempStr = ObjectUtils.toString(jsonObj.get(taskId));
										// Each response value has the form "status=====reason"; the
										// reason may be empty. A value without the separator has no
										// index 1, so the exception goes to the outer catch, which
										// reports 'false' and stops the remaining rows.
										String[] tempStrs = tempStr.split("=====", -1);
										String isdeleted = tempStrs[0];
										String error_reason = tempStrs[1];
										// A Y status deletes the row named by the response key;
										// any other status and its reason are written onto the row
										// just sent.
										if("Y".equals(isdeleted)){
											dao.delUonlineTask(taskId);
										}else{
											lcmsUonlineTask.setIsdeleted(isdeleted);
											lcmsUonlineTask.setError_reason(error_reason);
											dao.updUonlineTask(lcmsUonlineTask);
										}
									}
								}
							}
						}
					}
					// Example: with 4 rows, after the first row i is 0 and the value is 1/4*100 =
					// 25.0, which is rounded by StringUtils.roundDouble.
					final double percentage = ((double) (i + 1) / size * 100);
					// 反馈前台消息
					handler.post(new Runnable() {
						public void run() {
							AppContentUtil.appwView.loadUrl("javascript:window.setSynchData('"
									+ StringUtils.roundDouble(percentage) + "');");
						}
					});
				}
				// With no queued rows, the loop never posts, so the page gets "no" instead of a
				// percentage.
				if (size == 0) {
					// 反馈前台消息
					handler.post(new Runnable() {
						public void run() {
							AppContentUtil.appwView.loadUrl("javascript:window.setSynchData('no');");
						}
					});
				}
			} catch (Exception e) {
				// Any exception ends the whole upload and tells the page 'false'; rows already
				// handled keep their updated state.
				handler.post(new Runnable() {
					public void run() {
						AppContentUtil.appwView.loadUrl("javascript:window.setSynchData('false');");
					}
				});
				e.printStackTrace();
			} finally {
				closeDb();
			}
		}
	}
	
	public  static void closeDb() {
	}

	// 转义为 JavaScript 单引号字符串内容
	private static String escapeJsString(String value) {
		// A null value becomes the text "null" through String.valueOf.
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '%') {
				sb.append("\\x25");
			} else if (c == '<') {
				sb.append("\\x3c");
			} else if (c == 0x2028 || c == 0x2029 || c < 0x20) {
				sb.append(String.format("\\x%02x", (int) c).length() == 4 ? String.format("\\x%02x", (int) c) : String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
    
    /**
     * Closes the shared dao's database when the dao exists; with no dao it does nothing.
     */
    public static void closeDb2() {
		if(DatabaseService.dao!=null){
			DatabaseService.dao.closeDb();
		}
	}
}
