/*
 * Launches a configured application entry from its URL. The listener overload runs off the main
 * thread, fills the token placeholder, and launches only for cloud apps or when the SDK is
 * connected. It posts onStart, onError and onComplete to the main looper. The String overload
 * opens a foreign-scheme URL with a plain intent and hands http, sip and xmppapi URLs to the
 * download-URL overload. That overload shows a download dialog when the entry has a download URL,
 * and otherwise dispatches through startCustomActivityByUrl.
 */
package com.lannonix.unicorn.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.lannonix.barcodescanner.CaptureActivity;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.CustomDialog;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPApplication;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RyServiceCenter;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.fenvavia.imsdroid.screens.ScreenAV;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.services.INgnSipService;
import org.json.JSONObject;

@EBean
public class ApplicationHelper {

    /**
     * rtpManager, sipService and serviceCenter are set by afterInject, so they stay null until it
     * has run; applicationBean is supplied separately as a bean.
     */
    @Inject
    RyRTPManager rtpManager;
    @Inject
    INgnSipService sipService;
    @Inject
    RyServiceCenter serviceCenter;
    @Bean
    ApplicationBean applicationBean;

    @AfterInject
    void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    /**
     * Listener callbacks run on the main thread in the order posted: onStart, then onError only
     * for a RyXMPPException, then onComplete from finally, which is posted even when the launch is
     * refused with a toast.
     */
    @Background
    public void startApplication(Activity activity, RyRTPApplication application, StartApplicationListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        try {
            String url = application.getUrl();
            if (url.contains("{rtp_token}")) {
                url = url.replace("{rtp_token}", rtpManager.getPassport());
            }
            // Cloud apps skip the SDK check; other apps need a connected SDK, otherwise only a
            // toast is shown.
            if (application.isCloudApp()) {
                startApplication(activity, application, url);
            } else {
                if (rtpManager.isSdkConnected()) {
                    startApplication(activity, application, url);
                } else {
                    applicationBean.showToast(activity, R.string.application_sdk_logining_tip);
                }
            }
        } catch (RyXMPPException e) {
            RyLog.e(e.getMessage());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });
        } finally {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
        }

    }

    @UiThread
    public void startApplication(Activity activity, RyRTPApplication application, String url) {
        if (activity != null) {
            if (TextUtils.isEmpty(url)) {
                applicationBean.showToast(activity, activity.getString(R.string.url_must_be_null));
            } else {
                final String downloadUrl = application.getDownloadUrl();
                try {
                    if (url.startsWith("http") || url.startsWith("sip") || url.startsWith("xmppapi")) {

                        startApplication(activity, application, url, downloadUrl);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);

                        String prefix = Uri.parse(url).getScheme();
                        url = prefix.toLowerCase() + url.substring(prefix.length());
                        intent.setData(Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {

                    // Reached when the URL has no scheme (getScheme returns null) or no activity
                    // accepts the intent, so the entry falls back to the download dialog or the
                    // URL dispatcher.
                    startApplication(activity, application, url, downloadUrl);
                }
            }
        }
    }

    /**
     * A non-empty download URL always leads to the dialog here, whatever the URL's scheme; only an
     * empty one dispatches the URL itself.
     */
    @UiThread
    public void startApplication(final Activity activity, RyRTPApplication application, final String url, final String downloadUrl) {
        if (activity != null) {
            if (TextUtils.isEmpty(downloadUrl)) {
                startCustomActivityByUrl(activity, url, application);
            } else {
                CustomDialog dialog = new CustomDialog(activity);
                dialog.setTitle(R.string.download)
                        .setMessage(R.string.no_right_app)
                        .setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                download(activity, downloadUrl);
                            }
                        }).setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Opens the download URL with ACTION_VIEW so another app performs the download; the serial key
     * makes repeated requests run one after another.
     */
    @Background(serial = "download")
    protected void download(Activity activity, String downloadUrl) {
        if (activity != null) {
            Uri uri = Uri.parse(downloadUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    /**
     * Prefix tests use a lowercased copy while values are cut from the original url to keep their
     * case; other schemes get a plain ACTION_VIEW intent, with a toast on failure.
     */
    public void startCustomActivityByUrl(Activity context, String url, RyRTPApplication application) {
        if (!TextUtils.isEmpty(url)) {
            String testUrl = url.toLowerCase();
            if (testUrl.startsWith("sip")) {
                Uri uri = Uri.parse(url);
                // SIP calls start only while registered, otherwise nothing happens. sip:1001@host
                // yields 1001@host.
                if (sipService.isRegistered()) {
                    ScreenAV.makeCall(context, uri.getSchemeSpecificPart(), NgnMediaType.AudioVideo);
                }
            } else if (testUrl.startsWith("http")) {
                String applicationId = null;
                if (application != null) {
                    applicationId = application.getId();
                }
                context.startActivity(RooyeeIntentBuilder.buildBrowser(context, url, applicationId, ""));
            } else if (testUrl.startsWith("xmppapi:")) {
                if (testUrl.contains("?barcode")) {
                    context.startActivityForResult(new Intent(context, CaptureActivity.class), 1);
                }
                if (testUrl.contains("?channel")) {
                    // Server is the text between the first ':' and the last '?', tag the text
                    // after tags=, e.g. xmppapi:svc.host?channel;tags=sales gives svc.host and
                    // sales.
                    int start = url.indexOf(":") + 1;
                    int end = url.lastIndexOf("?");
                    String server = url.substring(start, end);
                    serviceCenter.setServiceServer(server);
                    String tag = "";
                    if (url.contains("tags=")) {
                        tag = url.split("tags=")[1];
                    }
                    String title = application.getTitle();
                    context.startActivity(RooyeeIntentBuilder.buildVisitor(context, title, tag));
                }
                if (testUrl.contains("?navtoorg")) {
                    // The name runs from after ;fullname= to ;callback or the end, then is
                    // URL-decoded, e.g. ;fullname=A%20B;callback=x gives A B; without ;fullname=
                    // it is empty.
                    int start = url.indexOf(";fullname=");
                    int end = url.indexOf(";callback");
                    String fullname;
                    if (start == -1) {
                        fullname = "";
                    } else if (end != -1) {
                        fullname = url.substring(start + ";fullname=".length(), end);
                    } else {
                        fullname = url.substring(start + ";fullname=".length());
                    }
                    fullname = Uri.decode(fullname);
                    context.startActivity(RooyeeIntentBuilder.buildOrganization(context, fullname));
                }
                if (testUrl.contains("?news")) {
                    boolean requiresToken = false;
                    String title = "";
                    String serverurl = "";
                    String extraStr = application.getExtraStr();
                    try {
                        JSONObject jsonObject = new JSONObject(extraStr);
                        requiresToken = jsonObject.getBoolean("requirestoken");
                        title = application.getTitle();
                        serverurl = url;
                        String[] paras = url.split(";");
                        for (String p : paras) {
                            if (p.contains("serverurl=")) {
                                serverurl = p.split("=")[1];
                            }
                        }
                        context.startActivity(RooyeeIntentBuilder.buildNews(context, serverurl, requiresToken, title, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (testUrl.contains("imagepreview;baseurl=") && testUrl.contains(";imagelist=")) {
                    int start = testUrl.indexOf("baseurl=") + "baseurl=".length();
                    int end = testUrl.indexOf(";imagelist=");
                    String baseurl = url.substring(start, end);
                    String imagelist = url.substring(end + ";imagelist=".length(), url.length());
                    String[] imageNameList = imagelist.split(",");
                    for (int i = 0; i < imageNameList.length; i++) {
                        imageNameList[i] = baseurl + imageNameList[i];
                    }
                    context.startActivity(RooyeeIntentBuilder.buildPhotoViewer(context, "", "", true, true, imageNameList));
                }
                String version = null;
                String moduleName = null;
                String bundleURL = null;
                // Keys match case-sensitively on the original url, and a later segment overrides
                // an earlier one.
                String[] paras = url.split(";");
                for (String p : paras) {
                    if (p.startsWith("version=")) {
                        version = p.substring("version=".length(), p.length());
                    }

                    if (p.startsWith("modulename=")) {
                        moduleName = p.substring("modulename=".length(), p.length());
                    }

                    if (p.startsWith("bundleurl=")) {
                        bundleURL = p.substring("bundleurl=".length(), p.length());
                    }
                }
                if (!TextUtils.isEmpty(moduleName)) {
                    try {
                        // Float.valueOf is only a check: a null or non-numeric version is logged
                        // at debug level and processing continues.
                        Float.valueOf(version);
                    } catch (NumberFormatException | NullPointerException e) {
                        RyLog.d("Version is not a number.");
                    }
                    if ("RyNewsApp".equals(moduleName)) {
                    }
                }
            } else {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    applicationBean.showToast(context, context.getString(R.string.can_not_open_url));
                }
            }
        }
    }

    /**
     * Empty bodies let callers override only the callbacks they need.
     */
    public static class StartApplicationListener {
        public void onStart() {
        }

        public void onError() {
        }

        public void onComplete() {
        }
    }

}
