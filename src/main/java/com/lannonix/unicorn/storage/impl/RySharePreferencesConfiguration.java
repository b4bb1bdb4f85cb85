/*
 * Implements RyConfiguration on one private SharedPreferences file. Reads look up the stored value
 * under a key that, for user_ entries, is prefixed with a bare JID, and fall back to the DEFAULTS
 * table. setUserJid fixes the prefix used by the jid-less getters and by every Editor write, so it
 * must be called before a user's user_ settings are read or written, or they go under the plain
 * key name. The typed getters only cast what get returns, so the type stored under a key must
 * match the getter used.
 */
package com.lannonix.unicorn.storage.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.XMPPUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 基于 SharedPreferences 的配置。user_ 开头的项以“用户裸JID/项名”保存，未设置用户时用项名本身。
 * 服务器地址默认指向本机 127.0.0.1:5222，部署时由 sys_host / sys_port 设置。
 */
public class RySharePreferencesConfiguration implements RyConfiguration {

    /**
     * Name of the SharedPreferences file; changing it starts from an empty file, so every read
     * returns its default.
     */
    public static final String PREFERENCES_NAME = "rooyee_configuration";

    /**
     * Both the fallback values and the list of defined keys: a key absent here and never stored
     * makes get throw KeyNotDefinedException. Each value's boxed type decides which getter can
     * read it, e.g. sys_port is an Integer for getInt.
     */
    private static final Map<String, Object> DEFAULTS = new HashMap<>();

    static {
        // One shared immutable set serves as the default of several keys; getStringSet copies it,
        // so callers never modify it.
        Set<String> empty = Collections.emptySet();
        DEFAULTS.put("sys_host", "127.0.0.1");
        DEFAULTS.put("sys_port", 5222);
        DEFAULTS.put("sys_domain", "");
        DEFAULTS.put("sys_http_domain", "");
        DEFAULTS.put("sys_resource", "Android");
        DEFAULTS.put("sys_srv_enable", false);
        DEFAULTS.put("sys_support_http_connection", false);
        DEFAULTS.put("sys_last_login_jid", "");
        DEFAULTS.put("sys_escape_username", false);
        DEFAULTS.put("sys_user_login_history", empty);
        DEFAULTS.put("sys_open_debug", false);
        DEFAULTS.put("sys_show_splash", false);
        DEFAULTS.put("sys_sound_on", true);
        DEFAULTS.put("sys_vibrate_on", true);
        DEFAULTS.put("sys_night_disturb", false);
        DEFAULTS.put("sys_show_content_notification", true);
        DEFAULTS.put("sys_chat_font_size", "normal");
        // Integer, so it must be read through getInt or getLong, which both accept any Number.
        DEFAULTS.put("sys_send_message_timeout", 30);
        DEFAULTS.put("sys_transfer_task", "");
        DEFAULTS.put("sys_hide_extend_buttons", empty);
        DEFAULTS.put("sys_vcard_item_diseditable_set", empty);
        DEFAULTS.put("sys_remove_roaming_data", false);
        DEFAULTS.put("sys_group_head_switch", true);
        DEFAULTS.put("sys_group_search_close", false);
        DEFAULTS.put("sys_destroy_group", true);
        DEFAULTS.put("sys_quit_group", true);
        DEFAULTS.put("sys_is_hide_full_path", false);
        DEFAULTS.put("sys_organization_type", 0);
        DEFAULTS.put("sys_organization_order_first", false);
        DEFAULTS.put("sys_organization_version3", false);
        DEFAULTS.put("sys_organization_root_name", "组织架构");
        DEFAULTS.put("user_password", "");
        DEFAULTS.put("user_need_authenticate", true);
        DEFAULTS.put("user_roaming_message_on", false);
        DEFAULTS.put("user_message_page_size", 20);
        DEFAULTS.put("user_invite_page_size", 20);
        DEFAULTS.put("user_new_message_remind", true);
        DEFAULTS.put("user_reminder_accept_msg", true);
        DEFAULTS.put("user_reminder_show_message_content", true);
        DEFAULTS.put("user_reminder_voice_tip", true);
        DEFAULTS.put("user_reminder_vibrate_tip", true);
        DEFAULTS.put("user_reminder_harass_time", false);
        DEFAULTS.put("user_hide_offline", false);
        DEFAULTS.put("user_group_message_off", false);
        DEFAULTS.put("user_discussion_message_off", false);
        DEFAULTS.put("user_sip_cache", false);
        DEFAULTS.put("user_lock_pattern", "");
        DEFAULTS.put("user_lock_pattern_enable", false);
        DEFAULTS.put("user_lock_pattern_is_set", false);
        DEFAULTS.put("user_lock_pattern_skip", false);
        // A Long default; getInt would narrow it to int, so getLong is the matching getter.
        DEFAULTS.put("user_latest_coworker_timestamp", 0L);
        DEFAULTS.put("user_stick_list", empty);
        DEFAULTS.put("user_no_disturb_list", empty);
        DEFAULTS.put("user_image_fail_hash", empty);
    }

    private final SharedPreferences preferences;
    /**
     * Volatile so a user switch made on one thread is seen by reads and Editor writes on other
     * threads.
     */
    private volatile String userJid;

    public RySharePreferencesConfiguration(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void setUserJid(String jid) {
        // Only the bare JID is kept, so the same user gets the same prefix whichever resource logs
        // in.
        userJid = XMPPUtils.parseBareAddress(jid);
    }

    /**
     * Maps a logical key to the stored name, e.g. user_password with jid a@b/x becomes
     * a@b/user_password, while sys_ keys, and any key when jid is null or empty, stay unchanged.
     */
    private static String storedKey(String jid, String key) {
        if (key.startsWith("user_") && jid != null && jid.length() > 0) {
            return XMPPUtils.parseBareAddress(jid) + "/" + key;
        }
        return key;
    }

    private Object get(String jid, String key) {
        // getAll returns every stored entry whatever its type, so one lookup serves all typed
        // getters; a missing entry reads as null.
        Object value = preferences.getAll().get(storedKey(jid, key));
        if (value == null) {
            // Defaults are looked up by the unprefixed key, so each user starts from the same
            // user_ defaults.
            value = DEFAULTS.get(key);
        }
        // Throws only for keys that are neither stored nor in DEFAULTS; a stored key missing from
        // DEFAULTS is still returned.
        if (value == null && !DEFAULTS.containsKey(key)) {
            throw new KeyNotDefinedException(key);
        }
        return value;
    }

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(userJid, key);
    }

    @Override
    public boolean getBoolean(String jid, String key) {
        // Unboxes the stored or default value; a value stored with another type makes this cast
        // throw ClassCastException.
        return (Boolean) get(jid, key);
    }

    @Override
    public int getInt(String key) {
        // Going through Number lets an Integer or a Long be read either way; a long larger than
        // int range is truncated by intValue.
        return ((Number) get(userJid, key)).intValue();
    }

    @Override
    public long getLong(String key) {
        return ((Number) get(userJid, key)).longValue();
    }

    @Override
    public String getString(String key) {
        return getString(userJid, key);
    }

    @Override
    public String getString(String jid, String key) {
        return (String) get(jid, key);
    }

    @Override
    public Set<String> getStringSet(String key) {
        return getStringSet(userJid, key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getStringSet(String jid, String key) {
        // Returns a copy so callers can change the set without touching the default or the value
        // stored in preferences.
        return new HashSet<>((Set<String>) get(jid, key));
    }

    @Override
    public Editor edit() {
        // Puts are buffered in this editor and only reach the file on apply or commit; each call
        // to edit starts a new batch.
        final SharedPreferences.Editor editor = preferences.edit();
        return new Editor() {
            @Override
            public Editor putBoolean(String key, boolean value) {
                // The prefix is taken from userJid at put time, so switching user between a put
                // and apply keeps the earlier user's key.
                editor.putBoolean(storedKey(userJid, key), value);
                return this;
            }

            @Override
            public Editor putInt(String key, int value) {
                editor.putInt(storedKey(userJid, key), value);
                return this;
            }

            @Override
            public Editor putLong(String key, long value) {
                editor.putLong(storedKey(userJid, key), value);
                return this;
            }

            @Override
            public Editor putString(String key, String value) {
                editor.putString(storedKey(userJid, key), value);
                return this;
            }

            @Override
            public Editor putStringSet(String key, Set<String> value) {
                // The caller's set is copied so later changes to it do not change the stored
                // value; null is passed through, and for SharedPreferences that removes the key,
                // so later reads fall back to the default.
                editor.putStringSet(storedKey(userJid, key), value == null ? null : new HashSet<>(value));
                return this;
            }

            @Override
            public void apply() {
                // apply writes to disk asynchronously and reports nothing, whereas commit blocks
                // and returns whether the write succeeded.
                editor.apply();
            }

            @Override
            public boolean commit() {
                return editor.commit();
            }
        };
    }
}
