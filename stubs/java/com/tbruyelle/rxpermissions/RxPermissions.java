// Stand-in for com.tbruyelle.rxpermissions.RxPermissions (RxPermissions for RxJava 1, not served by any
// registry): asks the platform for runtime permissions through a headless fragment and emits the answers.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.ReplaySubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits true once when every permission is granted, else false.
     */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).toList().map(new Func1<List<Permission>, Boolean>() {
            @Override
            public Boolean call(List<Permission> answers) {
                for (Permission permission : answers) {
                    if (!permission.granted) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Emits one Permission per name (granted ones at once, the others after the user answers), then
     * completes.
     */
    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> granted = new ArrayList<Permission>();
        List<String> toAsk = new ArrayList<String>();
        for (String permission : permissions) {
            // Activity.checkSelfPermission exists only from API level 23; RxPermissions itself
            // treats every permission as granted below that level without calling it.
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(new Permission(permission, true, false));
            } else {
                toAsk.add(permission);
            }
        }
        if (toAsk.isEmpty()) {
            return Observable.from(granted);
        }
        PermissionsFragment fragment = new PermissionsFragment();
        fragment.permissions = toAsk.toArray(new String[toAsk.size()]);
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        return Observable.concat(Observable.from(granted), fragment.answers);
    }

    public static class PermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        String[] permissions;
        final ReplaySubject<Permission> answers = ReplaySubject.create();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            for (int i = 0; i < names.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                answers.onNext(new Permission(names[i], granted, !granted && shouldShowRequestPermissionRationale(names[i])));
            }
            answers.onCompleted();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
