// Stand-in for com.tencent.bugly.crashreport.inner.InnerApi (Bugly crash report; no served version has
// InnerApi.context): gives the code the application Context, taken from the running process.
package com.tencent.bugly.crashreport.inner;

import android.content.Context;

public class InnerApi {
    public static Context context = currentApplication();

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
