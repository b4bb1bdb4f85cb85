/*
 * Loads jqconfig.properties from the class path once, on first use, and answers key lookups from
 * it. The string and boolean getters both go through the same lazily filled Properties.
 */
package com.velnevik.base.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * 基础库配置：类路径下的 jqconfig.properties（没有该文件时各项为空）。
 * 使用的键：loginInMethod、loginInMethod2、encryptdata、encryptKey、logOutSdcard、logPath、logName。
 */
public class JQApplicationConfig {
    private static Properties properties;

    /**
     * Synchronized so that concurrent first calls load only once. The Properties object is
     * assigned before loading, so a missing file or a load error leaves it empty or partly filled,
     * and loading is never retried.
     */
    private static synchronized Properties getProperties() {
        if (properties == null) {
            properties = new Properties();
            InputStream in = JQApplicationConfig.class.getClassLoader().getResourceAsStream("jqconfig.properties");
            if (in != null) {
                try {
                    properties.load(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    public static String getConfigValue(String key) {
        return getProperties().getProperty(key);
    }

    public static boolean getConfigBooleanValue(String key) {
        // A missing key gives false, as does any text other than true in any letter case.
        return Boolean.parseBoolean(getConfigValue(key));
    }

    public static String getLogPath() {
        return getConfigValue("logPath");
    }

    public static String getLogName() {
        return getConfigValue("logName");
    }
}
