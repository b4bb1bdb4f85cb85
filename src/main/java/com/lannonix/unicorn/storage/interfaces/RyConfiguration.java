/*
 * Contract for typed configuration values: the jid-less getters read for the user set by
 * setUserJid, the jid overloads read for any given user, and Editor gathers writes that only take
 * effect once apply or commit is called.
 */
package com.lannonix.unicorn.storage.interfaces;

import java.util.Set;

/**
 * 配置项：sys_ 开头的为系统设置，user_ 开头的按当前用户（setUserJid）分别保存；
 * 既没有保存也没有默认值的项读取时抛出 KeyNotDefinedException
 */
public interface RyConfiguration {

    /**
     * Sets the user whose user_ values the jid-less getters and Editor writes use; call it before
     * touching user_ settings for that user.
     */
    void setUserJid(String jid);

    boolean getBoolean(String key);

    /**
     * Reads a user_ value of the given user without changing the current user; sys_ keys ignore
     * the jid.
     */
    boolean getBoolean(String jid, String key);

    int getInt(String key);

    long getLong(String key);

    String getString(String key);

    String getString(String jid, String key);

    Set<String> getStringSet(String key);

    Set<String> getStringSet(String jid, String key);

    Editor edit();

    interface Editor {

        Editor putBoolean(String key, boolean value);

        Editor putInt(String key, int value);

        Editor putLong(String key, long value);

        Editor putString(String key, String value);

        Editor putStringSet(String key, Set<String> value);

        void apply();

        boolean commit();
    }

    /**
     * Unchecked, so callers need not catch it; it is thrown when a key was neither stored nor
     * given a default.
     */
    class KeyNotDefinedException extends RuntimeException {

        public KeyNotDefinedException(String key) {
            super("configuration key not defined: " + key);
        }
    }
}
