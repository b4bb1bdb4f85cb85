/*
 * Wraps one shared Jackson ObjectMapper, set to ignore unknown properties, together with a set of
 * org.json lookups. None of the parsing methods throws on bad input. Each returns null, an empty
 * list, an empty string or the caller's default instead.
 */
package cn.com.britevel.oa.utils;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 工具：Jackson 对象映射（忽略未知字段）与 org.json 取值（取不到时返回默认值）
 */
public class JsonUtils {
    /**
     * Shared by every method and handed out by getObjectMapper, so changing its configuration
     * through that getter affects all readers.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    /** 解析失败返回 null */
    public static <T> T readValue(String json, Class<T> clazz) {
        try {
            // A null json also makes Jackson throw, which is caught and returns null.
            return objectMapper.readValue(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 解析 JSON 数组，失败或为空返回空列表 */
    public static <T> List<T> readListValue(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            // The collection type carries the element class; with a plain List.class the elements
            // would come back as maps. A JSON null literal yields null, not an empty list.
            return objectMapper.readValue(json, objectMapper.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** 序列化失败返回 "" */
    public static String writeValueAsString(Object value) {
        try {
            return objectMapper.writeValueAsString(value);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getString(String json, String key, String defaultValue) {
        try {
            // Malformed or null json ends in the catch and returns defaultValue, as does a missing
            // key through optString.
            return new JSONObject(json).optString(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static JSONObject getJSONObject(String json, JSONObject defaultValue) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static JSONObject getJSONObject(String json, String key, JSONObject defaultValue) {
        try {
            JSONObject value = new JSONObject(json).optJSONObject(key);
            // optJSONObject gives null when the key is missing or the value is not an object, so
            // both cases return the default.
            return value == null ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static JSONArray getJSONArray(String json, String key, JSONArray defaultValue) {
        try {
            // Parses the string and delegates to the overload below; only the parse can throw, so
            // only it needs the catch.
            return getJSONArray(new JSONObject(json), key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String key, JSONArray defaultValue) {
        // A null object, or a key whose value is missing or not an array, returns the default.
        JSONArray value = jsonObject == null ? null : jsonObject.optJSONArray(key);
        return value == null ? defaultValue : value;
    }
}
