/*
 * Creates and versions the local SQLite database "dortefen.db". onCreate builds six tables in a
 * fixed order, and onUpgrade adds only the contact table when coming from version 1. Any other
 * upgrade path, or a failed contact-table creation, falls back to running onCreate again. Table
 * and column names here are the ones that queries against these tables must use.
 */
package com.sybetra.uonlinetask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private final String TAG = "log_tag";
	private final static String DB_NAME = "dortefen.db";
	/**
	 * SQLiteOpenHelper compares this with the stored version on open and calls onUpgrade when this
	 * one is higher, for example 1 to 2.
	 */
	private final static int version = 2;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One try wraps every create, so a failure skips all later tables and is only printed.
		// onCreate still returns normally, so the database counts as created.
		try {
			createUonlineTask(db);
			createDownload(db);
			createUonlineAct(db);
			createContacts(db);
			createActRecord(db);
			createDownResource(db);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
  
	
	/**
	 * 创建本地缓存表
	 * @param db
	 */
	public void createUonlineTask(SQLiteDatabase db) {
		StringBuffer taskSql=new StringBuffer();
 		// Column names mirror the fields of LcmsUonlineTask, except _ID, which has no matching
 		// field there.
 		taskSql.append(" create table lcms_uonline_task("); 
	 		taskSql.append(" _ID integer PRIMARY KEY AUTOINCREMENT, ");
			taskSql.append(" UONLINE_TASK_ID varchar(60), ");
			taskSql.append(" USER_ID varchar(60),");
			taskSql.append(" UONLINE_TASK_NAME varchar(60),");
			taskSql.append(" UONLINE_TASKDATA_ID varchar(60),");
			taskSql.append(" UONLINE_TASK_URL text,");
			taskSql.append(" UONLINE_TASK_DATA text,");
			taskSql.append(" ISDELETED varchar(2),");
			taskSql.append(" ERROR_REASON text,");
			
			
			taskSql.append(" TASK_ID varchar(60),");
			taskSql.append(" ACT_ID varchar(60),");
			taskSql.append(" SON_ACT_ID varchar(60),");
			taskSql.append(" TERMCOURSE_ID varchar(60),");
			taskSql.append(" CLASS_ID varchar(60),");
			
			// SQLite fills CREATED_DT on insert when no value is given.
			taskSql.append(" CREATED_DT DATETIME DEFAULT CURRENT_TIMESTAMP" ); 
 		taskSql.append(")");
		db.execSQL(taskSql.toString());
	}

	// 创建下载记录表
	public void createDownload(SQLiteDatabase db) {
		// Column names, including the spelling compelete_size, must match exactly in any query
		// against this table.
		db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id char, start_pos integer, end_pos integer, compelete_size integer,url char, status char,localfile char,task_id text,task_name text,act_id text,act_name text,chapter_id text,chapter_name text,downloader_id char,user_id text,termcourse_id char,task_order_no char,chapter_order_no char,act_order_no char,type char)");
	}

	/**
	 * 创建act缓存表
	 * @param db （字段说明： KEY_ID 主键ID,ACT_TYPE 任务类型,ACT_DATA
	 *            数据对象，ACT_ID
	 */
	public void createUonlineAct(SQLiteDatabase db) {
		StringBuffer actSql = new StringBuffer();
		actSql.append(" create table lcms_uonline_act(");
		actSql.append(" key_id integer PRIMARY KEY AUTOINCREMENT, ");
		// Columns with no declared type get no type affinity in SQLite and keep whatever value
		// type is inserted.
		actSql.append(" act_type, ");
		actSql.append(" act_data, ");
		actSql.append(" act_id, ");
		actSql.append(" termcourse_id, ");
		actSql.append(" class_id, ");
		actSql.append(" course_id, ");
		actSql.append(" task_id, ");
		actSql.append(" user_id, ");
		actSql.append(" board_id, ");
		actSql.append(" proover, ");
		actSql.append(" point, ");
		actSql.append(" created_dt DATETIME DEFAULT CURRENT_TIMESTAMP)");
		db.execSQL(actSql.toString());
	}
	
	/**
	 * 创建act记录表
	 * @param db （字段说明： KEY_ID 主键ID,ACT_TYPE 任务类型,ACT_DATA
	 *            数据对象，ACT_ID
	 */
	public void createActRecord(SQLiteDatabase db) {
		StringBuffer actSql = new StringBuffer();
		actSql.append(" create table lcms_record_act(");
		actSql.append(" key_id integer PRIMARY KEY AUTOINCREMENT, ");
		actSql.append(" act_type, ");
		actSql.append(" act_data, ");
		actSql.append(" act_id, ");
		actSql.append(" termcourse_id, ");
		actSql.append(" class_id, ");
		actSql.append(" course_id, ");
		actSql.append(" task_id, ");
		actSql.append(" user_id, ");
		actSql.append(" created_dt DATETIME DEFAULT CURRENT_TIMESTAMP)");
		db.execSQL(actSql.toString());
	}
	
	/**
	 * 创建联系人缓存表
	 * @param db
	 */
	public void createContacts(SQLiteDatabase db) {
		StringBuffer actSql = new StringBuffer();
		actSql.append(" create table lcms_contact(");
		actSql.append(" _id integer PRIMARY KEY AUTOINCREMENT, ");
		// lcms_contact is also the table that onUpgrade creates for databases still at version 1.
		actSql.append(" user_id, ");
		actSql.append(" realname, ");
		actSql.append(" pinyin, ");
		actSql.append(" img_path, ");
		actSql.append(" email, ");
		actSql.append(" mobileNo, ");
		actSql.append(" usertype, ");
		actSql.append(" termcourse_id, ");
		actSql.append(" class_id, ");
		actSql.append(" course_id, ");
		actSql.append(" created_dt DATETIME DEFAULT CURRENT_TIMESTAMP)");
		db.execSQL(actSql.toString());
	}
	
	/**
	 * 创建下载资源表
	 * @param db （字段说明： KEY_ID 主键ID,ACT_TYPE 任务类型,ACT_DATA
	 *            数据对象，ACT_ID
	 */
	public void createDownResource(SQLiteDatabase db) {
		StringBuffer actSql = new StringBuffer();
		actSql.append(" create table lcms_down_resource(");
		actSql.append(" key_id integer PRIMARY KEY AUTOINCREMENT, ");
		actSql.append(" act_url text,");
		actSql.append(" act_type varchar(60),");
		actSql.append(" act_data text,");
		actSql.append(" act_id varchar(60),");
		actSql.append(" son_act_id varchar(60),");
		
		actSql.append(" termcourse_id varchar(60),");
		actSql.append(" class_id varchar(60),");
		actSql.append(" course_id varchar(60),");
		actSql.append(" task_id varchar(60),");
		actSql.append(" user_id varchar(60),");
		actSql.append(" status varchar(2),");
		actSql.append(" created_dt DATETIME DEFAULT CURRENT_TIMESTAMP)");
		db.execSQL(actSql.toString());
	}

	/**
	 * 从版本1升级时补建联系人表；其他情况或补建失败时重新执行建表。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {

		// Traced from 1 to 2, createContacts runs in a transaction and the method returns. Every
		// other oldVersion skips the switch and runs onCreate.
		switch (oldVersion) {
		case 1:
			if (currentVersion > oldVersion) {
				db.beginTransaction();

				try {
					createContacts(db);
					db.setTransactionSuccessful();
				} catch (Throwable e) {
					// break leaves only the switch. finally still ends the transaction without
					// success, which rolls it back, and control then reaches onCreate below.
					break;
				} finally {
					db.endTransaction();
				}
			}
			return;
		}

		onCreate(db);
	}

}
