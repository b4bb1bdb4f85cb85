/*
 * Opens the vCard view for a JID, adding FLAG_ACTIVITY_NEW_TASK when the caller's context is not
 * an Activity.
 */
package com.lannonix.unicorn.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lannonix.unicorn.tools.XMPPUtils;

/**
 * @description: 捕获vCard 用并转向vCard 试图
 */
public class VCardHelper {

    public static final boolean OPEN_ORGAN_VCARD = false;

    public static void start(Context context, String jid){

    	// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
    	// context, such as a Service.
    	boolean newTaskFlag = context instanceof  Activity ? false : true;

		start(context, jid, newTaskFlag);
    }

    public static void start(@NonNull Context context, String jid, boolean newTaskFlag){

        // A null or empty JID opens nothing.
        if(TextUtils.isEmpty(jid)) return;

        XMPPUtils.parseBareAddress(jid);

        Intent intent = RooyeeIntentBuilder.buildVcard(context, jid, true);

        // setFlags replaces every flag on the built intent rather than adding to them.
        if(newTaskFlag) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    	context.startActivity(intent);
    }



}
