/*
 * Builds the collector bean around a Context: getInstance_ returns a new instance on every call,
 * and both the constructor and rebind store the context and rerun the afterInject hook.
 */
package com.lannonix.unicorn.tools;

import android.content.Context;

public final class LocalCrashReportCollector_ extends LocalCrashReportCollector {

    private Context context_;

    private LocalCrashReportCollector_(Context context) {
        context_ = context;
        init_();
    }

    public static LocalCrashReportCollector_ getInstance_(Context context) {
        return new LocalCrashReportCollector_(context);
    }

    private void init_() {
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
