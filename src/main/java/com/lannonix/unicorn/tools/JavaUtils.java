/*
 * Parsing that falls back to a default instead of throwing, and copying any collection, including
 * null, into a new ArrayList.
 */
package com.lannonix.unicorn.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JavaUtils {

    /**
     * 解析失败（null、空串、非数字）时返回 defaultValue
     */
    public static int parseInt(String value, int defaultValue) {
        try {
            // trim lets " 42 " parse. A null value throws NullPointerException here, and it is
            // caught and answered with defaultValue just like overflow or non-digits.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static <T> List<T> collectionToList(Collection<T> collection) {
        return collection == null ? new ArrayList<T>() : new ArrayList<T>(collection);
    }
}
