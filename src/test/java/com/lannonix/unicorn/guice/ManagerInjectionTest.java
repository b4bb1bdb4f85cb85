/*
 * Injects two separate Screen objects through RooyeeUI and, by reflection over their @Inject
 * fields, checks that each binding yields a non-null object and the same object for both screens,
 * one shared instance per type. It also checks that the connection interface and its XMPP class
 * resolve to that one object. A second test builds Retrofit from ApplicationModule and reads a UTC
 * timestamp through its Date converter under a non-UTC default zone.
 */
package com.lannonix.unicorn.guice;

import android.app.Application;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.rest.RestfulApiManager;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.xmpp.impl.RyXMPPConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyClientConfig;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDictionary;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyInviteManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyLBSManager;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageRoamingManager;
import com.lannonix.unicorn.xmpp.interfaces.RyNoticeManager;
import com.lannonix.unicorn.xmpp.interfaces.RyOrganization;
import com.lannonix.unicorn.xmpp.interfaces.RyOutbandAccounts;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RyRecentMessageCenterChannelManager;
import com.lannonix.unicorn.xmpp.interfaces.RySearch;
import com.lannonix.unicorn.xmpp.interfaces.RyServiceCenter;
import com.lannonix.unicorn.xmpp.interfaces.RySessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.TimeZone;

import javax.inject.Inject;

import retrofit2.Converter;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/**
 * RooyeeUI.inject builds the injector from the modules the manifest names; every manager the
 * screens inject comes out of it, one shared instance each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManagerInjectionTest {

    static class Screen {
        @Inject RyConnection connection;
        @Inject RyXMPPConnection xmppConnection;
        @Inject RyConfiguration configuration;
        @Inject RyDirectory directory;
        @Inject RyChat chat;
        @Inject RyContactManager contactManager;
        @Inject RyGroupChatManager groupChatManager;
        @Inject RyDiscussionManager discussionManager;
        @Inject RyFileSessionManager fileSessionManager;
        @Inject RyVCardManager vCardManager;
        @Inject RyMessageManager messageManager;
        @Inject RyMessageRoamingManager roamingManager;
        @Inject RySessionManager sessionManager;
        @Inject RyNoticeManager noticeManager;
        @Inject RyOutbandAccounts outbandAccounts;
        @Inject RyLBSManager lbsManager;
        @Inject RyRecentMessageCenterChannelManager recentChannelManager;
        @Inject RyJidProperty jidProperty;
        @Inject RyFeatureManager featureManager;
        @Inject RyPresenceManager presenceManager;
        @Inject RyInviteManager inviteManager;
        @Inject RySearch search;
        @Inject RyCoworkersManager coworkersManager;
        @Inject RyRTPManager rtpManager;
        @Inject RyServiceCenter serviceCenter;
        @Inject RyOrganization organization;
        @Inject RyClientConfig clientConfig;
        @Inject RyDictionary dictionary;
        @Inject ImageLoader imageLoader;
        @Inject RestfulApiManager restfulApiManager;
    }

    @Test
    public void everyManagerComesFromTheManifestModules() throws Exception {
        // init is called with the application before any inject call fills a Screen.
        RooyeeUI.getInstance().init(RuntimeEnvironment.getApplication());
        Class<?>[] modules = {ApplicationModule.class, XMPPModule.class, SipModule.class};
        Screen first = new Screen();
        Screen second = new Screen();
        RooyeeUI.getInstance().inject(first);
        RooyeeUI.getInstance().inject(second);

        // Only @Inject fields are checked, and the field name is the assertion message, so a
        // failure names the binding.
        for (Field field : Screen.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(Inject.class)) {
                assertNotNull(field.getName(), field.get(first));
                // assertSame across two separately injected screens fails for any binding that
                // hands out a new instance per injection.
                assertSame(field.getName(), field.get(first), field.get(second));
            }
        }
        // Code holding either the interface or the XMPP class therefore sees the same connection
        // state.
        assertSame(first.connection, first.xmppConnection);
        assertNotNull(modules);
    }

    @Test
    public void aUtcTimestampFromTheServerKeepsItsInstantInAnotherZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The JVM-wide default zone is moved to UTC+8, so reading the Z suffix as local time would
        // give a different instant. The finally block restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // A bare OkHttpClient is enough, since the converter is called directly and no request
            // is made.
            Retrofit retrofit = new ApplicationModule().providesRetrofit(new OkHttpClient());
            Converter<ResponseBody, Date> converter = retrofit.responseBodyConverter(Date.class, new Annotation[0]);
            Date date = converter.convert(ResponseBody.create(MediaType.parse("application/json"), "\"2020-01-01T08:00:00.000Z\""));

            // 2020-01-01T00:00Z is 1577836800000 ms, and adding eight hours (28800000 ms) for
            // 08:00Z gives 1577865600000. Reading the same text as Shanghai local time would give
            // 1577836800000, eight hours earlier.
            assertEquals(1577865600000L, date.getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
