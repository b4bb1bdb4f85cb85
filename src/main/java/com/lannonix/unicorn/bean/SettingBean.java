/*
 * Stores and reads user settings through the injected RyConfiguration: lock-pattern flags, message
 * notification switches, a quiet-hours check, per-jid no-disturb and stick lists, and the
 * organization display type. Setters go through the private save overloads, and each overload
 * opens an editor, puts one value and applies it. Lock-pattern getters first read the last login
 * jid, and when it is non-empty they use the jid-scoped lookup overload. The no-disturb and stick
 * lists are edited by copying the stored set, changing the copy and saving the whole set back. The
 * APK-install flag is kept only in a static field and is never written to RyConfiguration.
 */
package com.lannonix.unicorn.bean;

import android.text.TextUtils;

import com.lannonix.unicorn.common.contans.PreferencesConstants;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.JavaUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

/**
 * 设置相关Bean
 */
@EBean(scope = EBean.Scope.Singleton)
public class SettingBean extends BaseBean {

    private static final String TAG = "SettingBean";

    /**
     * Static, so the flag is shared by every instance in the process and is false again after the
     * process restarts.
     */
    private static boolean mIsInstallingApk = false; // 是否正在安装

    @Inject
    RyConfiguration mRyConfiguration;

    @AfterInject
    @Override
    protected void afterInject() {
        super.afterInject();
    }

    /**
     * Each call opens its own editor, so two settings changed one after another are applied as two
     * separate writes.
     */
    private void save(String key, boolean value) {
        RyConfiguration.Editor editor = mRyConfiguration.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void save(String key, String value) {
        RyConfiguration.Editor editor = mRyConfiguration.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void save(String key, Set<String> value) {
        RyConfiguration.Editor editor = mRyConfiguration.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    // /////////////////////////////////////////////////////////////////
    // //////////////////////////手势密码///////////////////////////////
    // /////////////////////////////////////////////////////////////////

    /**
     * 设置锁屏手势
     *
     * @param value 手势
     */
    public void setLockPattern(String value) {
        save("user_lock_pattern", value);
    }

    /**
     * 设置一个标签位，判断是否已经设置了锁屏手势
     *
     * @param isSet
     */
    public void setLockPatternSet(boolean isSet) {
        save("user_lock_pattern_is_set", isSet);
    }

    /**
     * 设置一个标签位，判断锁屏手势是否启用
     *
     * @param enable
     */
    public void setLockPatternEnable(boolean enable) {
        save("user_lock_pattern_enable", enable);
    }

    /**
     * 获取锁屏手势
     *
     * @return the lock pattern string
     */
    public String getLockPattern() {
        // When a last login jid exists, the pattern is looked up with the two-argument overload
        // keyed by that jid. With no jid, or an empty one, the plain key is read instead. The
        // three lock-pattern flag getters below make the same jid-or-plain choice.
        String jid = mRyConfiguration.getString("sys_last_login_jid");
        return (!TextUtils.isEmpty(jid)) ?
                mRyConfiguration.getString(jid, "user_lock_pattern") :
                mRyConfiguration.getString("user_lock_pattern");
    }

    /**
     * 判断是否已经设置锁屏手势
     */
    public boolean isLockPatternSet() {
        String jid = mRyConfiguration.getString("sys_last_login_jid");
        return (!TextUtils.isEmpty(jid)) ?
                mRyConfiguration.getBoolean(jid, "user_lock_pattern_is_set") :
                mRyConfiguration.getBoolean("user_lock_pattern_is_set");
    }

    /**
     * 判断是否启用锁屏手势
     */
    public boolean isLockPatternEnable() {
        String jid = mRyConfiguration.getString("sys_last_login_jid");
        return (!TextUtils.isEmpty(jid)) ?
                mRyConfiguration.getBoolean(jid, "user_lock_pattern_enable") :
                mRyConfiguration.getBoolean("user_lock_pattern_enable");
    }

    /**
     * skip sign lock pattern
     */
    public boolean isSkipLockPattern() {
        String jid = mRyConfiguration.getString("sys_last_login_jid");
        return (!TextUtils.isEmpty(jid)) ?
                mRyConfiguration.getBoolean(jid,
                        "user_lock_pattern_skip") :
                mRyConfiguration.getBoolean("user_lock_pattern_skip");
    }

    public void setSkipLockPattern(boolean isSkip) {
        save("user_lock_pattern_skip", isSkip);
    }

    // /////////////////////////////////////////////////////////////////
    // /////////////////////消息通知设置///////////////////////////////
    // /////////////////////////////////////////////////////////////////

    public boolean isNotifyMessageEnable() {
        return mRyConfiguration.getBoolean("user_reminder_accept_msg");
    }

    public boolean isMessageVoiceEnable() {
        return mRyConfiguration.getBoolean("user_reminder_voice_tip");
    }

    public boolean isMessageVibrateEnable() {
        return mRyConfiguration.getBoolean("user_reminder_vibrate_tip");
    }

    public boolean isMessageShowContentEnable() {
        return mRyConfiguration.getBoolean("user_reminder_show_message_content");
    }

    /**
     * 是否启用消息免打扰功能
     */
    public boolean isMessageAntiHarassmentEnable() {
        // True only when the quiet-hours switch is on and the current time also falls inside the
        // fixed window; isOpenMessageAntiHarassment returns the switch alone.
        return (mRyConfiguration.getBoolean("user_reminder_harass_time")
                && isInMessageAntiHarassmentTime());
    }


    public boolean isOpenMessageAntiHarassment() {
        return mRyConfiguration.getBoolean("user_reminder_harass_time");
    }
    /*
     * 判断当前是否处于防骚扰时段
     *
     * @return True if the time is in the message anti-harassment time, False
     *         otherwise.
     */
    private boolean isInMessageAntiHarassmentTime() {
        // Builds the current time as an HHMM number and tests it against a fixed window from 23:00
        // to 08:00, with both ends included.
        boolean inTime = false;
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // Zero padding keeps the HHMM number correct. At 12:05 the padded text "1205" gives 1205,
        // which is outside the window, while the unpadded "125" would give 125 and fall inside it.
        String hours = (hour < 10) ? "0" + hour : "" + hour;
        String minutes = (minute < 10) ? "0" + minute : "" + minute;
        int start = 2300;
        int end = 800;
        try {
            int current = JavaUtils.parseInt(hours + minutes, 0);
            // The window wraps past midnight, so it is an OR of two ranges. 23:15 gives 2315 >=
            // 2300, 07:59 gives 759 <= 800, and 08:00 gives 800, which is still inside. 12:30
            // gives 1230 and matches neither range.
            if (current >= start || current <= end) {
                inTime = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inTime;
    }

    public void setMessageNotify(boolean enable) {
        save("user_reminder_accept_msg", enable);
    }

    public void setMessageVoice(boolean enable) {
        save("user_reminder_voice_tip", enable);
    }

    public void setMessageVibrate(boolean enable) {
        save("user_reminder_vibrate_tip", enable);
    }

    public void setMessageShowContent(boolean enable) {
        save("user_reminder_show_message_content", enable);
    }

    public void setMessageAntiHarassment(boolean enable) {
        save("user_reminder_harass_time", enable);
    }

    /**
     * The set ignores a duplicate jid, but the whole list is still saved back even when nothing
     * changed.
     */
    public void addDistuibSet(String jid) {
        Set<String> sets = getDisturbSet();
        sets.add(jid);

        save("user_no_disturb_list", sets);
    }

    /**
     * Removing a jid that is not in the list still rewrites the unchanged set.
     */
    public void removeDistuibSet(String jid) {
        Set<String> sets = getDisturbSet();
        if (sets.contains(jid)) {
            sets.remove(jid);
        }

        save("user_no_disturb_list", sets);
    }

    public boolean isDisturb(String jid) {
        Set<String> sets = getDisturbSet();
        return sets.contains(jid);
    }

    /**
     * Returns a new HashSet copied from the stored set, so callers can add or remove entries
     * without touching the instance RyConfiguration returned. Changes persist only after save.
     */
    public Set<String> getDisturbSet() {
        Set<String> set = new HashSet<String>(mRyConfiguration.getStringSet("user_no_disturb_list"));
        return set;
    }

    /**
     * 获取组织架构展现形式
     */
    public int getOrganizationType() {
        // A missing sys_organization_type key leaves the type at 0, and the two checks below
        // compare that value against the PreferencesConstants types.
        int type = 0;
        try {
            type = mRyConfiguration.getInt("sys_organization_type");
        } catch (RyConfiguration.KeyNotDefinedException e) {}
        return type;
    }

    /**
     * 是否是级联组织架构
     */
    public boolean isOrganizationTypeCascading() {
        return getOrganizationType() == PreferencesConstants.OrganizationType.CASCADING;
    }

    /**
     * 是否是树形组织架构
     */
    public boolean isOrganizationTypeTree() {
        return getOrganizationType() == PreferencesConstants.OrganizationType.TREE;
    }

    /**
     * 是否隐藏完整岗位路径
     */
    public boolean isHideFullPath() {
        boolean flag = false;
        try {
            // Any exception from the lookup, including a missing key, yields false.
            flag = mRyConfiguration.getBoolean("sys_is_hide_full_path");
        } catch (Exception e) {}
        return flag;
    }

    /**
     * 是否正在安装apk
     */
    public boolean isInstallingApk() {
        return mIsInstallingApk;
    }

    /**
     * 设置安装状态
     *
     * @param isInstalling
     */
    public void setInstallApkStatus(final boolean isInstalling) {
        mIsInstallingApk = isInstalling;
    }

    /**
     * 置顶消息
     */
    public void addStickSet(String jid) {
        // Uses the same copy-modify-save steps as the no-disturb list, on the user_stick_list key;
        // getStickSet likewise returns a fresh copy.
        Set<String> sets = getStickSet();
        sets.add(jid);

        save("user_stick_list", sets);
    }

    public void removeStickSet(String jid) {
        Set<String> sets = getStickSet();
        if (sets.contains(jid)) {
            sets.remove(jid);
        }

        save("user_stick_list", sets);
    }

    public boolean isStick(String jid) {
        Set<String> sets = getStickSet();
        return sets.contains(jid);
    }

    public Set<String> getStickSet() {
        Set<String> set = new HashSet<String>(mRyConfiguration.getStringSet("user_stick_list"));
        return set;
    }

}
