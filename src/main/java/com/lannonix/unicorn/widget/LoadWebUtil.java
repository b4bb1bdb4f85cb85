/*
 * Keeps three shared WebViews with JavaScript on, each loading a splash page bundled in the app's
 * assets, so a caller can take one that is already loaded. getInstance creates them on the first
 * call and reloads all three pages on every call. getWebView then picks one by a flag string.
 */
package com.lannonix.unicorn.widget;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lannonix.unicorn.tools.LogUtil;

public class LoadWebUtil {

    private Context context;
    private static LoadWebUtil loadUtil;
    /**
     * Static, so they are shared by all callers; they are built from the Context of the first
     * getInstance call.
     */
    private static WebView webView1, webView2, webView3;

    private LoadWebUtil(Context context) {
        LogUtil.d("LoadWebUtil init");
        webView1 = new WebView(context);
        webView2 = new WebView(context);
        webView3 = new WebView(context);
        initSettings(context, webView1);
        initSettings(context, webView2);
        initSettings(context, webView3);
    }

    private void initSettings(Context context, WebView w) {
        WebSettings webSettings = w.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
    }

    public static void getInstance(Context context) {
        if (loadUtil == null) {
            loadUtil = new LoadWebUtil(context);
        }
        loadPage();
    }

    private static void loadPage() {
        webView1.loadUrl("file:///android_asset/app_splash-MOA.html");
        webView2.loadUrl("file:///android_asset/app_splash-rwxc.html");
        webView3.loadUrl("file:///android_asset/app_splash.html");
    }

    public static void loadSpecifyUrl(String flag){ }

    public static WebView getWebView(String flag) {
        WebView web;
        switch (flag) {
            case "MOA":
                web = webView1;
                break;
            case "任务小橙":
                web = webView2;
                break;
            // Any other flag gets the third view with the default splash page.
            default:
                web = webView3;
                break;
        }
        return web;
    }
}
