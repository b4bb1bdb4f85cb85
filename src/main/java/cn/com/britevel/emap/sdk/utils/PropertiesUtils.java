package cn.com.britevel.emap.sdk.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file from the app's assets; an unreadable file gives empty Properties.
 */
public class PropertiesUtils {

    public static Properties getProperties(Context context, String name) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(name);
            properties.load(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }
}
