// Stand-in for com.lidroid.xutils.view.annotation.ViewInject (xUtils 2, not served by any registry): the
// view id that ViewUtils.inject puts into a field.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
