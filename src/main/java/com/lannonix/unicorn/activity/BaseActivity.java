/*
 * Base activity for the app: it logs each lifecycle step, reports resume and pause to
 * MobclickAgent, and stays registered with the default EventBus from onCreate until onDestroy.
 * Unless a subclass calls hasActionBar(false) before super.onCreate, it builds a CustomActionBar
 * and forwards the options-menu callbacks to it. closeAllActivities posts an ExitActionEvent, and
 * every instance registered at that moment finishes itself in onEvent.
 */
package com.lannonix.unicorn.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.Window;

import com.lannonix.unicorn.helper.CustomActionBar;
import com.lannonix.unicorn.logs.RyLog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseActivity extends AppCompatActivity {

    /**
     * Read only in onCreate, so a change has effect only when made before super.onCreate runs.
     */
    private boolean hasActionBar = true;
    private ActionBar sysActionBar;   //系统自带actionbar

    protected Context mContext;
    FragmentManager fragmentManager;
    private CustomActionBar actionBar;

    /**
     * Carries no data; its type alone tells every registered activity to finish.
     */
    public static class ExitActionEvent {
    }

    /**
     * Reaches only activities between their onCreate and onDestroy, since those are the ones
     * registered with the default bus.
     */
    public static void closeAllActivities() {
        RyLog.i("close all activities");
        EventBus.getDefault().post(new ExitActionEvent());
    }

    protected void hasActionBar(boolean hasActionBar) {
        this.hasActionBar = hasActionBar;
    }

    protected void onCreate(Bundle savedInstanceState) {
        RyLog.d("onCreate, %s", this);
        Log.d("INFO: 当前Activity", this.getClass().getName());

        // Paired with the unregister in onDestroy; registerStickyEvent also relies on this
        // registration being in place.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        mContext = this;

        sysActionBar = this.getSupportActionBar();

        // With no custom bar, actionBar stays null, so the button, title-bar and listener methods
        // below must be used only by activities that kept hasActionBar true.
        if (hasActionBar) {
            actionBar = new CustomActionBar(this);
            actionBar.onCreate();
        } else {
            if (sysActionBar != null) {
                sysActionBar.hide();
            }
        }
        // 去掉底部菜单的代码, MENU键在底部菜单上
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Sets the private static sHasPermanentMenuKey of ViewConfiguration to false through
            // reflection, so the framework treats the device as having no hardware menu key and
            // shows the overflow menu; any failure is printed and ignored.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSencondButton(boolean isShown) {
        actionBar.showSecondButton(isShown);
    }

    public void setBackButtonText(String text) {
        actionBar.setBackActionText(text);
    }

    public void setBackButtonClickListener(CustomActionBar.ActionBarClickListener clickListener) {
        actionBar.setActionBarListener(clickListener);
    }

    public void setSencondButtonText(String text) {
        actionBar.setSencondButtonText(text);
    }

    public void setSecondActionBarClickListener(CustomActionBar.SecondActionBarClickListener sencondActionBarClickListener) {
        actionBar.setSecondActionBarClickListener(sencondActionBarClickListener);
    }

    @Override
    protected void onStart() {
        RyLog.d("onStart, %s", this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        RyLog.d("onResume, %s", this);
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        RyLog.d("onPause, %s", this);
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        RyLog.d("onStop, %s", this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        RyLog.d("onDestroy, %s", this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The MENU key is swallowed only when there is no custom bar; every other key, and MENU
        // with a bar, goes to the default handling.
        if (hasActionBar) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            RyLog.w("action bar is null, do nothing!");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Swaps plain registration for sticky registration so the latest sticky events are delivered
     * at once; unregistering first is needed because EventBus throws when the same subscriber is
     * registered twice.
     */
    protected void registerStickyEvent() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().registerSticky(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (actionBar != null) {
            actionBar.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (actionBar != null) {
            actionBar.onPrepareOptionsMenu(menu);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (actionBar != null) {
            actionBar.onOptionsItemSelected(item);
        }
        // Returning false lets Android's normal menu handling go on after the custom bar has seen
        // the item.
        return false;
    }

    /**
     * 用于在Actionbar的Menu上显示图标
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Calls the hidden setOptionalIconsVisible(true) on the support MenuBuilder so overflow
        // items show their icons; the class is matched by simple name because it is not public
        // API, and a reflection failure is only printed.
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    public CustomActionBar getCustomActionBar() {
        return actionBar;
    }

    public void hideTitleBar() {
        // Hides both the custom and the system bar; showTitleBar does the reverse in the opposite
        // order.
        actionBar.hide();
        if (sysActionBar != null) {
            sysActionBar.hide();
        }
    }

    public void showTitleBar() {
        if (sysActionBar != null) {
            sysActionBar.show();
        }
        actionBar.show();
    }

    /**
     * Invoked by EventBus for the ExitActionEvent posted by closeAllActivities.
     */
    public void onEvent(ExitActionEvent event) {
        finish();
    }
}
