/*
 * Runs RySharePreferencesConfiguration over the test application. It covers the built-in defaults,
 * the exception for undeclared keys, how user_ keys are kept per account while sys_ keys are
 * shared, and which account an editor writes to.
 */
package com.lannonix.unicorn.storage.impl;

import android.app.Application;

import com.lannonix.unicorn.storage.interfaces.RyConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RySharePreferencesConfigurationTest {

    private RyConfiguration configuration;

    @Before
    public void setUp() {
        configuration = new RySharePreferencesConfiguration(RuntimeEnvironment.getApplication());
    }

    @Test
    public void defaultsPointTheConnectionAtThisMachine() {
        // With nothing saved, the defaults name the local host on XMPP's client port 5222, an
        // empty last-login jid and an empty stick list.
        assertEquals("127.0.0.1", configuration.getString("sys_host"));
        assertEquals(5222, configuration.getInt("sys_port"));
        assertEquals("", configuration.getString("sys_last_login_jid"));
        assertTrue(configuration.getStringSet("user_stick_list").isEmpty());
    }

    @Test
    public void undefinedKeyThrowsKeyNotDefined() {
        try {
            // Only declared keys can be read; an unknown one must throw KeyNotDefinedException, so
            // reaching fail() means it did not.
            configuration.getBoolean("sys_no_such_flag");
            fail();
        } catch (RyConfiguration.KeyNotDefinedException expected) {
        }
    }

    @Test
    public void userKeysAreKeptPerAccountAndSystemKeysAreShared() {
        // The resource part is dropped: values set as alice@host/phone read back under the bare
        // alice@host.
        configuration.setUserJid("alice@host/phone");
        configuration.edit().putBoolean("user_hide_offline", true).putString("sys_domain", "host").apply();

        configuration.setUserJid("bob@host");
        // bob has no saved value, so the declared default false comes back, while the sys_domain
        // written during alice's session is seen by bob too.
        assertFalse(configuration.getBoolean("user_hide_offline"));
        assertEquals("host", configuration.getString("sys_domain"));
        assertTrue(configuration.getBoolean("alice@host", "user_hide_offline"));
    }

    @Test
    public void editorWritesUnderTheUserSetAfterItWasOpened() {
        // The editor is opened before carol is set, yet apply stores under carol, the user current
        // at write time.
        RyConfiguration.Editor editor = configuration.edit();
        configuration.setUserJid("carol@host");
        editor.putString("user_password", "secret").apply();

        assertEquals("secret", configuration.getString("carol@host", "user_password"));
    }
}
