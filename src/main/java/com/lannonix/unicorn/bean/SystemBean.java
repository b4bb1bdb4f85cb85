/*
 * Offers a call picker for a contact. goToCall reads the contact's mobile and phone numbers from
 * the injected RyJidProperty, shows a toast through ApplicationBean when neither exists, and
 * otherwise shows a dialog that lists the numbers. Picking an entry passes that number and the
 * bean's context to AppUtils.doCallAction.
 */
package com.lannonix.unicorn.bean;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

/**
 * 系统服务相关Bean
 */
@EBean(scope = EBean.Scope.Singleton)
public class SystemBean extends BaseBean {

    @SystemService
    ActivityManager activityManager;
    @SystemService
    TelephonyManager telephonyManager;
    @SystemService
    WifiManager wifiManager;
    @SystemService
    InputMethodManager inputMethodManager;
    @SystemService
    ConnectivityManager connectivityManager;

    @Bean
    ApplicationBean applicationBean;

    @Inject
    RyJidProperty property;

    @AfterInject
    @Override
    protected void afterInject() {
        super.afterInject();
    }

    /**
     * A null activity makes the call do nothing, since both the toast and the dialog need it.
     */
    public void goToCall(Activity activity, final String jid) {
        if (activity != null) {
            // Mobile is added before phone, so when both exist the mobile number is the first
            // dialog entry; empty values are left out.
            List<String> list = new ArrayList<String>();
            if (!TextUtils.isEmpty(property.getMobile(jid))) {
                list.add(property.getMobile(jid));
            }
            if (!TextUtils.isEmpty(property.getPhone(jid))) {
                list.add(property.getPhone(jid));
            }
            // 无电话跳过
            if (list.size() == 0) {
                applicationBean.showToast(activity, R.string.tips_phone_null);
                return;
            }

            // The numbers are copied into a final array so that the click listener can index it by
            // the tapped position which.
            final String[] tels = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                tels[i] = list.get(i);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setItems(tels, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.doCallAction(tels[which], context);
                }
            });
            builder.create().show();
        }
    }
}
