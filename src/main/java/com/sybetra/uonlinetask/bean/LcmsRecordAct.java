/*
 * Mutable String holder for one lcms_record_act row, with a getter and a setter for each of its
 * eight columns and no checks; unset values are null.
 */
package com.sybetra.uonlinetask.bean;

/**
 *  lcms_record_act实体类
 */
public class LcmsRecordAct {
	
	/**
	 * Holds the same activity columns as LcmsUonlineAct, without its key_id and board_id.
	 */
	private String act_type;//ACT_TYPE
	/**
	 * act_data is an opaque String here; callers handle any structure inside it.
	 */
	private String act_data;//ACT_DATA
	private String act_id;//ACT_ID
	private String termcourse_id;//TERMCOURSE_ID
	private String class_id;//CLASS_ID
	private String course_id;//COURSE_ID
	private String task_id;//TASK_ID
	private String user_id;//USER_ID
	
	public String getAct_type() {
		return act_type;
	}
	public void setAct_type(String act_type) {
		this.act_type = act_type;
	}
	public String getAct_data() {
		return act_data;
	}
	public void setAct_data(String act_data) {
		this.act_data = act_data;
	}
	public String getAct_id() {
		return act_id;
	}
	public void setAct_id(String act_id) {
		this.act_id = act_id;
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
	public String getTask_id() {
		return task_id;
	}
	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
}
