/*
 * Holds the database file name and version, and the table and column names that PushMessageDao
 * joins into its SQL. Renaming one here changes the statements that DAO builds.
 */
package com.ralnovel.db;

public class DataBaseConstants {
	// 数据库名称常量
	public static final String DATABASE_NAME = "TangClientPhone.db";
	// 数据库版本编号常量
	public static final int DATABASE_VERSION = 1;
	// 主键ID字段
	public static final String ID = "_id";
	// 消息表名称
	public static final String PUSH_MESSAGE_TABLE = "PushMessageTable111";
	
	// 消息字段
	public static final String MSG_CNAME = "MsgCname";
	public static final String MSG_ID = "MsgID";
	public static final String MSG_TYPE = "MsgType";
	public static final String MSG_DATA = "MsgData";
	public static final String MSG_STATUS = "MsgStatus";
	public static final String MSG_GET_DATE = "MsgGetDate";
}
