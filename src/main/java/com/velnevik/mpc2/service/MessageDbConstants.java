/*
 * Names the offline message table and its columns; BaseColumns adds the standard row id column
 * name.
 */
package com.velnevik.mpc2.service;

import android.provider.BaseColumns;

class MessageDbConstants implements BaseColumns {
	
	public static final String TABLE_NAME = "t_message";
	public static final String APPCODE = "appCode";
	public static final String USERCODE = "userCode";
	public static final String CONTENT = "content";
	public static final String SENDTIME = "sendTime";
	

}
