/*
 * Lazily creates one manager holding a single default OkHttpClient. getInstance is synchronized so
 * concurrent first calls cannot create two.
 */
package cn.com.britevel.emap.sdk.utils;

import com.squareup.okhttp.OkHttpClient;

/**
 * The one OkHttpClient that every EMAP post goes through.
 */
public class CROkHttpClientManager {

    private static CROkHttpClientManager instance;

    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static synchronized CROkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new CROkHttpClientManager();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
