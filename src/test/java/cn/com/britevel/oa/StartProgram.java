/*
 * Walks the app from its welcome screen to the main tabs as a user would and prints what each
 * screen shows. start brings up the EMAP server and the XMPP service, then opens each activity
 * through DeviceHost from the intent its predecessor started and types into and taps the controls
 * that move on. It picks each next screen by the intent's target class, so the function
 * introduction may repeat and the gesture-PIN and loading screens are opened only when the flow
 * leads to them. show and next both finish with settle, which waits about 300 ms and prints a
 * newly shown dialog, using lastDialog so none is printed twice. Standard error goes to a log file
 * for the run and is restored in the finally block, after the connection is closed and EMAP is
 * stopped.
 */
package cn.com.britevel.oa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.com.britevel.oa.fragmenttabviewpager.FragmentTabViewPager;
import cn.com.britevel.oa.module.login.GeneralLoginActivity;
import cn.com.britevel.oa.module.login.LoadingDataActivity;
import cn.com.britevel.oa.module.login.PinLoginActivity;
import cn.com.britevel.oa.module.login.WelcomeActivity;
import cn.com.britevel.oa.module.mine.setting.FunctionIntroduceActivity;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/**
 * The program as a user starts it (README "Start"; not a test: surefire runs it only when named with -Dtest):
 * the application from the manifest, then each screen from the intent the one before started, typing and tapping
 * as a person would, printing what each screen shows. Starts the EMAP stand-in in this JVM and the XMPP stand-in
 * unless one answers. User: -Dstart.user (default zhangsan, from stubs/servers/emap-seed.json), password
 * -Dstart.password. The app's own log lines go to $stub.run.dir/start-app.log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    /**
     * Captured when the object is built; start redirects only System.err, so say keeps writing to
     * the console.
     */
    private final PrintStream out = System.out;
    private final DeviceHost host = new DeviceHost();
    /**
     * The dialog printed last, compared by identity in settle so the same dialog is not printed on
     * every settle.
     */
    private Dialog lastDialog;

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user", "zhangsan");
        Application app = RuntimeEnvironment.getApplication();
        // The log goes under stub.run.dir when that is set, otherwise under a stub-run folder in
        // java.io.tmpdir.
        File log = new File(System.getProperty("stub.run.dir", new File(System.getProperty("java.io.tmpdir"), "stub-run").getPath()),
                "start-app.log");
        log.getParentFile().mkdirs();
        PrintStream err = System.err;
        // From here on, anything written to standard error, the app's log lines included, lands in
        // the file; FileOutputStream truncates an earlier log, and autoflush writes lines as they
        // come.
        System.setErr(new PrintStream(new FileOutputStream(log), true, "UTF-8"));
        EmapServer emap = EmapTestSupport.start();
        XmppTestSupport.start();
        try {
            say("应用", "BaseApplication 已启动（清单中的 application），EMAP 与 XMPP 替身服务在 127.0.0.1");
            // a normal permission: the system grants it at install
            shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
            // the device's ANDROID_ID, which EMAP's bindDevice binds to the user for the push stand-in
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e2b7d4086");

            Activity screen = show(host.open(WelcomeActivity.class, null));
            say("系统", "权限请求 " + Arrays.toString(host.answerPermissions(screen, true)) + "：允许");
            Intent next = host.next(screen);
            // The welcome screen may lead to the function introduction; after 立即体验, the intent
            // that screen starts is opened as a fresh WelcomeActivity, and the loop repeats until
            // the welcome screen starts something else.
            while (is(next, FunctionIntroduceActivity.class)) {
                screen = show(host.open(FunctionIntroduceActivity.class, next));
                say("操作", "点击“立即体验”");
                screen.findViewById(R.id.function_introduce_enter_tv).performClick();
                screen = show(host.open(WelcomeActivity.class, host.next(screen)));
                next = host.next(screen);
            }

            screen = show(host.open(GeneralLoginActivity.class, next));
            ((EditText) screen.findViewById(R.id.et_username)).setText(user);
            ((EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("start.password", "Passw0rd"));
            say("操作", "输入用户名 " + user + " 和密码，点击“登录”");
            screen.findViewById(R.id.but_login).performClick();
            // The local next settles after host.next, so a dialog raised by the login shows in the
            // output.
            next = next(screen);
            final RyConnection connection = RooyeeUI.getInstance().getConnection();
            // Waits until the message connection reports connected, so the JID printed below is
            // the signed-in one.
            host.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return connection.isConnected();
                }
            });
            say("即时通讯", "已登录 " + connection.getFullJid() + "（口令为 EMAP 签发的令牌）");

            // The gesture-PIN and loading screens are opened only when the previous intent names
            // them; otherwise next passes straight on.
            if (is(next, PinLoginActivity.class)) {
                screen = show(host.open(PinLoginActivity.class, next));
                say("操作", "点击“不需要手势”");
                screen.findViewById(R.id.tv_gesture_notNeed_pass).performClick();
                next = next(screen);
            }
            if (is(next, LoadingDataActivity.class)) {
                screen = show(host.open(LoadingDataActivity.class, next));
                say("操作", "等待首次数据下载");
                next = next(screen);
            }

            MainActivity main = host.open(MainActivity.class, next);
            settle();
            FragmentTabViewPager pager = (FragmentTabViewPager) main.findViewById(R.id.tab_view_pager);
            ViewGroup tabs = (ViewGroup) pager.findViewById(cn.com.britevel.oa.fragmenttabviewpager.R.id.fragment_tab_viewpager_buttons_layout);
            say("MainActivity", "标签栏 " + DeviceHost.texts(tabs));
            // Tabs are tapped in order, and after each settle the pager's current fragment is
            // taken as that tab's page.
            for (int i = 0; i < tabs.getChildCount(); i++) {
                tabs.getChildAt(i).performClick();
                settle();
                Fragment tab = pager.getCurrentShowFragment();
                say("标签 " + DeviceHost.texts(tabs.getChildAt(i)) + " " + tab.getClass().getSimpleName(),
                        DeviceHost.texts(tab.getView()).toString());
                RecyclerView modules = (RecyclerView) tab.getView().findViewById(R.id.rl_oa_module);
                // Only pages holding an rl_oa_module list print module rows; for the rest
                // findViewById returns null.
                if (modules != null) {
                    say("  应用模块", rows(modules).toString());
                }
            }
        } finally {
            // DeviceHost is stopped first, then the message connection and the EMAP server, and
            // standard error is put back before the closing line names the log file.
            host.stop();
            RooyeeUI.getInstance().getConnection().disconnect();
            emap.stop();
            System.setErr(err);
            say("结束", "应用日志见 " + log);
        }
    }

    private static boolean is(Intent intent, Class<?> type) {
        // An intent with no explicit component never matches; otherwise the class name must equal
        // the type's fully qualified name.
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
    }

    private void say(String where, String what) {
        out.println("[" + where + "] " + what);
    }

    /** Prints the screen and the dialog it shows, if any. */
    private Activity show(Activity activity) throws Exception {
        settle();
        say(activity.getClass().getSimpleName(), DeviceHost.texts(activity.getWindow().getDecorView()).toString());
        return activity;
    }

    private void settle() throws Exception {
        // A wall-clock deadline 300 ms ahead; the condition stays false until it passes, so
        // host.await is asked to wait out roughly that long.
        final long until = System.currentTimeMillis() + 300;
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is looked at, and only if it is new and still showing; when
        // two dialogs open within one settle, only the later is printed.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            say("对话框", DeviceHost.texts(dialog.getWindow().getDecorView()).toString());
        }
    }

    /**
     * settle runs in finally, so dialogs are printed even when host.next throws.
     */
    private Intent next(Activity activity) throws Exception {
        try {
            return host.next(activity);
        } finally {
            settle();
        }
    }

    /** What each row of a list shows, the rows off screen included. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders are created and bound directly, never attached or recycled, so every item in
            // the adapter is rendered; an adapter with 12 items yields 12 strings.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            rows.add(DeviceHost.texts(row).toString());
        }
        return rows;
    }
}
