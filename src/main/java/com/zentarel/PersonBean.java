/*
 * Plain data holder for one contact: seven string fields, each with a getter and setter that store
 * and return it unchanged, with no checks or defaults, so every field stays null until it is set.
 * Nothing here enforces the STUD or TCHR values noted on usertype. CourseInfoTest fills only
 * user_id and passes the bean to the DAO's addContactsDao.
 */
package com.zentarel;

/**
 *  联系人实体类 (lcms_contact)
 */
public class PersonBean {
	
	private String user_id;//USER_ID
	private String realname;//REALNAME
	private String pinyin;//PINYIN
	private String img_path;//IMG_PATH
	private String email;//EMAIL
	private String mobileNo;//MOBILENO
	private String usertype;//USERTYPE: STUD 同学, TCHR 老师
	
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	public String getUsertype() {
		return usertype;
	}
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	
}
