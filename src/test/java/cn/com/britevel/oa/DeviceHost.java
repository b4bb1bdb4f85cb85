package cn.com.britevel.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.britevel.oa.db.dbManager.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.DbManager;

/**
 * What the device does around the app under Robolectric: time passes on the main looper, the services the app
 * starts run (one instance each; stopped ones are destroyed), the permission dialog gets the user's answer, and
 * the screen an activity starts is built from its intent.
 */
public class DeviceHost {

    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private final Map<String, Integer> lastStartIds = new HashMap<>();
    private int startId;

    /** Lets time pass until done holds (30 s at most). */
    public void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("nothing happened within 30 s");
            }
            runServices();
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The next screen the activity starts (the permission dialog included). */
    public Intent next(final Activity activity) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Answers the permission dialog the activity shows: allow grants every permission asked, else all are denied. */
    public String[] answerPermissions(Activity activity, boolean allow) throws Exception {
        Intent request = next(activity);
        if (!REQUEST_PERMISSIONS.equals(request.getAction())) {
            throw new AssertionError("no permission request but " + request);
        }
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            shadowOf(app).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return names;
    }

    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<?> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        // A service that stopped itself with its last start id (or with none) is destroyed, as the system does.
        for (java.util.Iterator<Map.Entry<String, ServiceController<?>>> it = services.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ServiceController<?>> service = it.next();
            org.robolectric.shadows.ShadowService shadow = shadowOf(service.getValue().get());
            int id = shadow.getStopSelfId();
            if (shadow.isStoppedBySelf() && (id <= 0 || id == lastStartIds.get(service.getKey()))) {
                it.remove();
                service.getValue().destroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            lastStartIds.put(name, ++startId);
            service.withIntent(intent).startCommand(0, startId);
        }
    }

    /**
     * Stops the services still running and clears the app's databases, as uninstalling does: xUtils keeps the first
     * Application of the JVM, so its database files outlive a test.
     */
    public void stop() throws Exception {
        for (ServiceController<?> service : services.values()) {
            service.destroy();
        }
        services.clear();
        DBManager databases = DBManager.newInstance();
        for (DbManager db : new DbManager[]{databases.getBaseDB(), databases.getUserDB()}) {
            if (db != null) {
                db.dropDb();
            }
        }
        databases.close();
    }

    /** Taps the shown view under root that has the text: the tap goes to the nearest view that handles it. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!view.performClick() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a view shows, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
