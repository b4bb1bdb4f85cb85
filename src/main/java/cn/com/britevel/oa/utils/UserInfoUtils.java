/*
 * Keeps a map of user records keyed by user id, stored as one JSON string under "USER_INFO_MAPS"
 * in shared preferences and cached in a static field. Every read goes through getUserInfoMaps,
 * which parses the stored string only when the cache is empty. Every write changes that map and
 * then calls saveUserInfo2SP, which serializes it back and clears the cache so the next read
 * parses again. Callers edit the cached map and its beans in place, so their edits are kept only
 * once a save follows. setDefaultUserInfo makes the given bean the only one flagged as default.
 */
package cn.com.britevel.oa.utils;

import android.text.TextUtils;

import cn.com.britevel.oa.module.login.UserInfoBean;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UserInfoUtils {

	private UserInfoUtils() {
		super();
	}

	/**
	 * Cache of the parsed map; it is null before the first read and again after every save.
	 */
	private static HashMap<String, UserInfoBean> userInfoMap;

	/**
	 * 获取当前用户的信息
	 */
	public static UserInfoBean getCurrentUserInfoBean() {
		Map<String, UserInfoBean> userInfoBeanMap = getUserInfoMaps();
		if (userInfoBeanMap != null
				&& !TextUtils.isEmpty(C.USER_NAME)) {
			// Returns null when nothing is stored or C.USER_NAME is empty.
			return userInfoBeanMap.get(C.USER_NAME);
		}

		return null;
	}

	/**
	 * 获取默认的用户
	 */
	public static UserInfoBean getDefaultUserInfo() {

		Map<String, UserInfoBean> userInfoBeanMap = getUserInfoMaps();

		if (userInfoBeanMap != null) {
			// Returns the first bean flagged as default in HashMap iteration order, so the result
			// is unspecified if several carry the flag; returns null if none does.
			for (String userid : userInfoBeanMap.keySet()) {
				UserInfoBean bean = userInfoBeanMap.get(userid);
				if (bean != null && bean.isDefaultUser()) {
					return bean;
				}
			}
		}
		return null;
	}

	public static void setDefaultUserInfo(UserInfoBean userInfoBean) {
		if (userInfoBean != null) {
			HashMap<String, UserInfoBean> userInfoBeanMap = getUserInfoMaps();

			if (userInfoBeanMap == null) {
				userInfoBeanMap = new HashMap<String, UserInfoBean>();
			}
			// Clears the flag on every stored bean first, so the given one ends up the only
			// default.
			for (String userid : userInfoBeanMap.keySet()) {
				UserInfoBean bean = userInfoBeanMap.get(userid);
				if (bean != null && bean.isDefaultUser()) {
					bean.setDefaultUser(false);
				}
			}

			userInfoBean.setDefaultUser(true);
			// Stored under the bean's user id, replacing any earlier record for that id.
			userInfoBeanMap.put(userInfoBean.getUserId(), userInfoBean);
			saveUserInfo2SP(userInfoBeanMap);
		}
	}

	public static void delUser() {

		HashMap<String, UserInfoBean> userInfoBeanMap = getUserInfoMaps();

		if (userInfoBeanMap != null) {
			// Keeps the record but removes its default flag and resets both the gesture and finger
			// flags to -1.
			UserInfoBean bean = userInfoBeanMap
					.get(C.USER_NAME);
			if (bean != null) {
				bean.setDefaultUser(false);
				bean.setGestureFlag(-1);
				bean.setFingerFlag(-1);
			}
			userInfoBeanMap.put(C.USER_NAME, bean);
			saveUserInfo2SP(userInfoBeanMap);
		}
	}
	public static void delUser_complete() {

		HashMap<String, UserInfoBean> userInfoBeanMap = getUserInfoMaps();

		// Unlike delUser, this removes the record under C.USER_NAME entirely.
		if (userInfoBeanMap != null && !TextUtils.isEmpty(C.USER_NAME)) {
			userInfoBeanMap.remove(C.USER_NAME);
			saveUserInfo2SP(userInfoBeanMap);
		}
	}
	/**
	 * 获取用户信息maps
	 */
	public static HashMap<String, UserInfoBean> getUserInfoMaps() {

		if (userInfoMap == null) {
			try {
				String userInfos = (String) Utils.SharedPreferencesUtils.getParam(
						"USER_INFO_MAPS", "");
				// An empty or missing stored string leaves the cache null, so callers get null and
				// build a fresh map.
				if (!TextUtils.isEmpty(userInfos)) {
					userInfoMap = JsonUtils.getObjectMapper().readValue(userInfos, 
							new TypeReference<HashMap<String,UserInfoBean>>(){});
				}
			} catch (IOException e) {
				// On a parse failure the trace is printed and null is returned; the next call
				// tries to parse again.
				e.printStackTrace();
			}
		}
		return userInfoMap;
	}

	/**
	 * 保存用户信息
	 */
	public static void saveUserInfo(UserInfoBean userInfoBean) {
		if (userInfoBean != null) {
			HashMap<String, UserInfoBean> userInfoBeanMap = getUserInfoMaps();

			if (userInfoBeanMap == null) {
				userInfoBeanMap = new HashMap<String, UserInfoBean>();
			}
			userInfoBeanMap.put(userInfoBean.getUserId(), userInfoBean);
			saveUserInfo2SP(userInfoBeanMap);
		}
	}

	/**
	 * 将用户信息userInfoMaps保存到SP
	 * 
	 * @param userInfoMaps
	 */
	private static void saveUserInfo2SP(HashMap<String, UserInfoBean> userInfoMaps) {

		try {
			String userStr = "";
			if (userInfoMaps != null) {
				// Strips newline, tab and carriage-return characters from the JSON, so "{\n\t...}"
				// is stored as "{...}".
				userStr = JsonUtils.getObjectMapper().writeValueAsString(userInfoMaps).replaceAll("[\\n\\t\\r]", "");
			}
			Utils.SharedPreferencesUtils.setParam("USER_INFO_MAPS",
					userStr);
		} catch (JsonProcessingException e) {
			// serialization failed: the stored value is left unchanged
			return;
		} finally {
			// Runs on success and failure alike, so the next getUserInfoMaps call reads the
			// preferences again.
			userInfoMap = null;
		}
	}
}
