/*
 * Static helpers that store and read string and boolean values in private SharedPreferences files
 * by file name and key, and that get resource IDs by reflection. Writers put one value and commit
 * synchronously, and readers fall back to a supplied default or a fixed one.
 */
package com.velnevik.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class UIHelpler {

	private static final Logger logger = Logger.getLogger(UIHelpler.class);

	/**
	 * Commits on the given editor, so any other pending edits on it are written too, and the
	 * commit result is ignored.
	 */
	public static void clearRecord(SharedPreferences.Editor edit, String key) {
		edit.remove(key);
		edit.commit();
	}
	
	public static String getRecord(Context mContext, String fileName,
			String key, String... defaultVal) {
		SharedPreferences sPreferences=mContext.getSharedPreferences(fileName, mContext.MODE_PRIVATE);
		String defaultStr="";
		// Only the first vararg counts; with none, a missing key reads as the empty string.
		if(defaultVal.length>0){
			defaultStr=defaultVal[0];
		}
		return sPreferences.getString(key, defaultStr);
	}
	
	public static SharedPreferences.Editor getEditor(Context mContext, String name){
		SharedPreferences sPreferences=mContext.getSharedPreferences(name, mContext.MODE_PRIVATE);
		return sPreferences.edit();
	}
	

	public static SharedPreferences.Editor addSetting(Context mContext,
			String fileName, String key, String val) {
		SharedPreferences sPreferences=mContext.getSharedPreferences(fileName, mContext.MODE_PRIVATE);
		SharedPreferences.Editor editor=getEditor(mContext, fileName);
		editor.putString(key, val);
		editor.commit();
		// Returns a fresh editor, not the one just committed, so the value is already stored when
		// the caller gets it.
		return sPreferences.edit();
	}

	public static boolean getBooleanRecord(Context mContext, String fileName,
			String name, boolean... defaultBool) {
		SharedPreferences sPreferences=mContext.getSharedPreferences(fileName, mContext.MODE_PRIVATE);
		// With no default supplied, a missing key reads as true.
		boolean flag=true;
		if(defaultBool.length>0){
			flag=defaultBool[0];
		}
		return sPreferences.getBoolean(name, flag);
	}
	

	public static SharedPreferences.Editor addBoolean(Context mContext,
			String fileName, String key, Boolean val) {
		SharedPreferences sPreferences=mContext.getSharedPreferences(fileName, mContext.MODE_PRIVATE);
		SharedPreferences.Editor editor=getEditor(mContext, fileName);
		editor.putBoolean(key, val);
		editor.commit();
		return sPreferences.edit();
	}


	/**
	 * Keys are always field names of classType. With no names or a blank first name, each public
	 * field's static int value is read. Otherwise names[0] is split on commas: "a,b" resolves a
	 * and b in the resource type named by the class's simple name, and stores them under the first
	 * two field names.
	 */
	public static Map<String, Integer> getSourceIDS(final Context context, Class<?> classType, String... names)
			throws IllegalArgumentException {
		Field[] fIDs = classType.getFields();
		final String sourceType = classType.getSimpleName();
		final long start = System.currentTimeMillis();
		Map<String, Integer> sourceIDS = new HashMap<String, Integer>();
		int[] ids = new int[fIDs.length];
		int count=fIDs.length;
		boolean singelID=false;
		String[] soureNames=null;
		if(names.length>0&&!names[0].trim().equals("")){
			soureNames=names[0].split(",");
			count=soureNames.length;
			ids=new int[count];
			singelID=true;
		}
		for (int i = 0; i < count; i++) {
			try {
				Field fld = fIDs[i];
				String sourceName = fld.getName();
				int nID;
				if(singelID){
					nID=context.getResources().getIdentifier(soureNames[i],
							sourceType, context.getPackageName());
				}else{
					nID = fld.getInt(null);
				}
				ids[i] = nID;
				sourceIDS.put(sourceName, nID);
			} catch (Exception e) {
				Log.e("get SourceIDS Excetion ", e.getMessage());
				// on failure return what has been collected so far, without logging
				return sourceIDS;
			}
		}

		for (String key : sourceIDS.keySet()) {
			int myid = sourceIDS.get(key);
			Log.e(key + " = ", myid + "");
		}

		final long total = System.currentTimeMillis() - start;
		Log.e("total time", total + "");

		return sourceIDS;
	}

	public static int getSourceID(Class<?> classType, String name) {
		try {
			// getField finds only public fields; a missing, inaccessible or non-int field logs the
			// error and yields 0.
			Field fld = classType.getField(name);
			if (fld != null) {
				return fld.getInt(null);
			}
		} catch (NoSuchFieldException e) {
			logger.error("", e);
		} catch (IllegalAccessException e) {
			logger.error("", e);
		} catch (IllegalArgumentException e) {
			logger.error("", e);
		}
		return 0;
	}

	
}
