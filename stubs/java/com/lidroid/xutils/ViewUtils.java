// Stand-in for com.lidroid.xutils.ViewUtils (xUtils 2, not served by any registry): sets an activity's
// @ContentView layout and fills its @ViewInject fields with the views of those ids.
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {
    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        for (Class<?> type = activity.getClass(); type != Activity.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    field.setAccessible(true);
                    try {
                        field.set(activity, activity.findViewById(viewInject.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
