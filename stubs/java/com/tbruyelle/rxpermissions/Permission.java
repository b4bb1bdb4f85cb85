// Stand-in for com.tbruyelle.rxpermissions.Permission (RxPermissions for RxJava 1, not served by any
// registry): the answer for one runtime permission.
package com.tbruyelle.rxpermissions;

public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
