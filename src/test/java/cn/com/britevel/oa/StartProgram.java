package cn.com.britevel.oa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.britevel.oa.module.login.GeneralLoginActivity;
import cn.com.britevel.oa.module.login.LoadingDataActivity;
import cn.com.britevel.oa.module.login.PinLoginActivity;
import cn.com.britevel.oa.module.login.WelcomeActivity;
import cn.com.britevel.oa.module.mine.setting.FunctionIntroduceActivity;

import com.lannonix.unicorn.RooyeeUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/**
 * The program as a user starts it (README "Start"): the application from the manifest, then each screen from the
 * intent the one before it started, typing and tapping as a person would; prints what each screen shows.
 * User: -Dstart.user (default zhangsan, from stubs/servers/emap-seed.json).
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    private static final List<Object> kept = new ArrayList<>();
    private static final Map<String, ServiceController<?>> services = new HashMap<>();
    private static int startId;

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user", "zhangsan");
        Application app = RuntimeEnvironment.getApplication();
        say("应用", app.getClass().getSuperclass().getSimpleName() + " 已启动");
        EmapServer emap = EmapTestSupport.start();
        XmppTestSupport.start();
        try {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.USE_FINGERPRINT);
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.9";
            Activity screen = show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
            Intent next = next(screen);
            while (next.getComponent().getClassName().equals(FunctionIntroduceActivity.class.getName())) {
                screen = show(Robolectric.buildActivity(FunctionIntroduceActivity.class, next).setup().get());
                screen.findViewById(R.id.function_introduce_enter_tv).performClick();
                screen = show(Robolectric.buildActivity(WelcomeActivity.class, next(screen)).setup().get());
                next = next(screen);
            }
            screen = show(Robolectric.buildActivity(GeneralLoginActivity.class, next).setup().get());
            ((EditText) screen.findViewById(R.id.et_username)).setText(user);
            ((EditText) screen.findViewById(R.id.et_password)).setText("Passw0rd");
            say("操作", "用户名 " + user + "，点击登录");
            screen.findViewById(R.id.but_login).performClick();
            next = next(screen);
            if (next.getComponent().getClassName().equals(PinLoginActivity.class.getName())) {
                screen = show(Robolectric.buildActivity(PinLoginActivity.class, next).setup().get());
                await(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return RooyeeUI.getInstance().getConnection().isConnected();
                    }
                });
                say("即时通讯", "已登录 " + RooyeeUI.getInstance().getConnection().getFullJid());
                say("操作", "点击不需要手势");
                screen.findViewById(R.id.tv_gesture_notNeed_pass).performClick();
                next = next(screen);
            }
            if (next.getComponent().getClassName().equals(LoadingDataActivity.class.getName())) {
                screen = show(Robolectric.buildActivity(LoadingDataActivity.class, next).setup().get());
                next = next(screen);
            }
            screen = show(Robolectric.buildActivity(MainActivity.class, next).setup().get());
        } finally {
            emap.stop();
        }
    }

    private static void say(String where, String what) {
        System.out.println("[" + where + "] " + what);
    }

    private static Activity show(Activity activity) {
        kept.add(activity);
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        say(activity.getClass().getSimpleName(), texts.toString());
        return activity;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs the services the app starts and stops, one instance each, as the system would. */
    @SuppressWarnings("unchecked")
    private static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<?> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> service = services.get(name);
            if (service == null) {
                say("服务", intent.getComponent().getShortClassName() + " 启动");
                service = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Lets time pass on the main looper as it does on a device, running what the app starts, until done holds. */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            runServices();
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Waits (running the main looper) for the screen to start the next one, printing any dialog it shows meanwhile. */
    private static Intent next(final Activity activity) throws Exception {
        final Dialog[] seen = new Dialog[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != seen[0] && dialog.isShowing()) {
                    seen[0] = dialog;
                    List<String> texts = new ArrayList<>();
                    texts(dialog.getWindow().getDecorView(), texts);
                    say("对话框", texts.toString());
                }
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }
}
