/*
 * Wraps a single SharedPreferences file, named by U.getAppcode() and opened in private mode,
 * behind typed save and get methods. Each call reopens the file through the given Context, so any
 * Context of the app reaches the same store. Saves use commit and return its success flag. Getters
 * fall back to an empty string, 0 or false when a key is absent, unless an overload takes a
 * default.
 */
package cn.com.britevel.oa.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences封装工具类
 */
public class SharePreferencesUtils {
	/**
	 * Evaluated once when the class loads, so the file name stays fixed for the life of the
	 * process.
	 */
	private static final String NAME = U.getAppcode();
	private static SharePreferencesUtils instance;
	
	/**
	 * Lazy singleton without locking. The class has no instance fields, so every instance would
	 * behave the same.
	 */
	public static SharePreferencesUtils getInstance() {
		if (null == instance) {
			instance = new SharePreferencesUtils();
		}
		return instance;
	}
	
	public boolean save(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		// commit writes synchronously and returns true only if the new value reached storage.
		return edit.commit();
	}

	public boolean save(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}

	public boolean save(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, value);
		return edit.commit();
	}
	
	public boolean save(Context context, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(key, value);
		return edit.commit();
	}

	public String getStringValue(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * The primitive long default of 0 is autoboxed into the returned Long.
	 */
	public Long getLongValue(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getLong(key, 0);
	}
	
	public boolean getBooleanValue(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}
	
	public boolean getBooleanValue(Context context, String key, boolean defValue) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}
	
	public int getIntValue(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

	public int getIntValue(Context context, String key, int defaultint) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getInt(key, defaultint);
	}

	public boolean contain(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.contains(key);
	}

	public void cleanUp(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// Removes every key in this file. The commit result is discarded.
		sp.edit().clear().commit();
	}

	/**
	 * 从SharedPreference中删除指定内容
	 * @param context
	 * @param key 需要删除的内容key
	 */
	public void cleanSpecifiedData(Context context, String key){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// Uses apply, so unlike the save methods the removal is written asynchronously and reports
		// no result.
		sp.edit().remove(key).apply();
	}
}
