/*
 * Turns the result of a QR-code scan activity into navigation: joining a group chat, opening a
 * contact's vCard, or opening the scanned text in a browser. The two fragment overloads pass their
 * host activity to the Activity overload, which does all the work.
 */
package com.lannonix.unicorn.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.QRCodeFactory;
import com.lannonix.unicorn.tools.QRCodeResult;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;

public class QRCodeCaptureResultHandler {

    public static void onActivityResult(RyJidProperty property, android.app.Fragment fragment, int resultCode,
                                        Intent data, RyFeatureManager features) {
        onActivityResult(property, fragment.getActivity(), resultCode, data, features);
    }

    public static void onActivityResult(RyJidProperty property, android.support.v4.app.Fragment fragment, int resultCode,
                                        Intent data, RyFeatureManager features) {
        onActivityResult(property, fragment.getActivity(), resultCode, data, features);
    }

    public static void onActivityResult(RyJidProperty property, Activity fragment, int resultCode, Intent data,
                                        RyFeatureManager features) {
        // Cancelled scans and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString(IntentExtra.RESULT_TEXT);

            if (TextUtils.isEmpty(scanResult)) {
                RyLog.d("QRCode result is empty.");
            } else {
                RyLog.d(scanResult);

                // Only API URIs are dispatched by action, and an unrecognised action does nothing.
                // Text that is not an API URI is passed as-is to the browser intent.
                QRCodeResult result = QRCodeFactory.fromText(scanResult);

                if (result.isAPIUri()) {
                    String action = result.getAction();
                    String data1 = result.getData();

                    switch (action) {
                        // The data part of the parsed URI is passed unchanged to the target
                        // builder, both here and for addRoster.
                        case "joinGroupchat":
                            Intent intent = RooyeeIntentBuilder.buildJoinGroupchat(fragment, data1);
                            fragment.startActivity(intent);
                            break;

                        case "addRoster":
                            VCardHelper.start(fragment, data1);
                            break;

                        default:
                            // Do nothing
                            break;
                    }
                } else {
                    fragment.startActivity(RooyeeIntentBuilder.buildBrowser(fragment, scanResult));
                    RyLog.d("Unknown QRCode.");
                }
            }
        }
    }

}
