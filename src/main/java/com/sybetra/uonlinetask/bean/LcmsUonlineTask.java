/*
 * Holds one row of lcms_uonline_task as plain strings, one field per column except the _ID key,
 * with no validation or conversion. It has no database code of its own. Every value, including the
 * created timestamp and the deleted flag, stays text, so callers parse it themselves.
 */
package com.sybetra.uonlinetask.bean;

/**
 *  lcms_uonline_task实体类
 */
public class LcmsUonlineTask {
	
	public String getError_reason() {
		return error_reason;
	}
	public void setError_reason(String error_reason) {
		this.error_reason = error_reason;
	}
	/**
	 * Maps to UONLINE_TASK_ID, not to the autoincrement _ID, which has no field here.
	 */
	private String uonlineTaskId;//UONLINE_TASK_ID
	private String userId;//USER_ID
	private String uonlineTaskName;//UONLINE_TASK_NAME
	private String uonlineTaskUrl;//UONLINE_TASK_URL
	private String uonlineTaskData;//UONLINE_TASK_DATA
	/**
	 * ISDELETED is varchar(2) in the table, so the flag is kept as a string, not a boolean.
	 */
	private String isdeleted;//ISDELETED
	/**
	 * Holds CREATED_DT as text; the misspelled name is part of getCeretedDt and setCeretedDt.
	 */
	private String ceretedDt;//CREATED_DT
	/**
	 * Maps to UONLINE_TASKDATA_ID, which is a separate column from uonlineTaskId.
	 */
	private String uonlineTaskdataId;//UONLINE_TASKDATA_ID
	private String error_reason;//ERROR_REASON
	
	
	/**
	 * These five map to TASK_ID, ACT_ID, SON_ACT_ID, TERMCOURSE_ID and CLASS_ID, all varchar(60)
	 * columns.
	 */
	private String task_id;
	private String act_id;
	private String son_act_id;
	private String termcourse_id;
	private String class_id;
	
	
	
	
	public String getUonlineTaskId() {
		return uonlineTaskId;
	}
	public void setUonlineTaskId(String uonlineTaskId) {
		this.uonlineTaskId = uonlineTaskId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUonlineTaskName() {
		return uonlineTaskName;
	}
	public void setUonlineTaskName(String uonlineTaskName) {
		this.uonlineTaskName = uonlineTaskName;
	}
	public String getUonlineTaskUrl() {
		return uonlineTaskUrl;
	}
	public void setUonlineTaskUrl(String uonlineTaskUrl) {
		this.uonlineTaskUrl = uonlineTaskUrl;
	}
	public String getUonlineTaskData() {
		return uonlineTaskData;
	}
	public void setUonlineTaskData(String uonlineTaskData) {
		this.uonlineTaskData = uonlineTaskData;
	}
	public String getIsdeleted() {
		return isdeleted;
	}
	public void setIsdeleted(String isdeleted) {
		this.isdeleted = isdeleted;
	}
	public String getCeretedDt() {
		return ceretedDt;
	}
	public void setCeretedDt(String ceretedDt) {
		this.ceretedDt = ceretedDt;
	}
	public String getUonlineTaskdataId() {
		return uonlineTaskdataId;
	}
	public void setUonlineTaskdataId(String uonlineTaskdataId) {
		this.uonlineTaskdataId = uonlineTaskdataId;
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
	public String getSon_act_id() {
		return son_act_id;
	}
	public void setSon_act_id(String son_act_id) {
		this.son_act_id = son_act_id;
	}
	

	
	
	
}
