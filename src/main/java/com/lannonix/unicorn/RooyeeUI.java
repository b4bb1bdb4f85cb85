/*
 * Process-wide singleton that keeps the application Context and a RooyeeConfig, and hands out
 * services by asking RoboGuice's injector for that stored context. init must run with an
 * Application before inject or any getter, since each of them passes the stored context to
 * RoboGuice. login builds the user's JID and saves it, with the encrypted password, into the
 * injected RyConfiguration. The two bean getters use generated getInstance_ factories instead of
 * the injector.
 */
package com.lannonix.unicorn;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.SessionBean;
import com.lannonix.unicorn.bean.SessionBean_;
import com.lannonix.unicorn.rest.RestfulApiManager;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.AlgorithmUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyClientConfig;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RySearch;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;

import de.greenrobot.event.EventBus;

import roboguice.RoboGuice;

public class RooyeeUI {
    /**
     * The lint warning is suppressed because the static instance holds a Context; init accepts
     * only an Application, which lives as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile RooyeeUI instance;

    private Context context;
    private RooyeeConfig mRooyeeConfig;

    /**
     * Double-checked locking: the volatile field makes a thread that skips the lock see a fully
     * built instance, and the second null check inside the lock stops two threads that both saw
     * null from each creating one.
     */
    public static RooyeeUI getInstance() {
        if (instance == null) {
            synchronized (RooyeeUI.class) {
                if (instance == null) {
                    instance = new RooyeeUI();
                }
            }
        }
        return instance;
    }


    /**
     * Being public, this also lets callers build a separate object with its own null context,
     * unrelated to the one getInstance returns.
     */
    public RooyeeUI() {
    }

    public RooyeeConfig getRooyeeConfig() {
        return mRooyeeConfig;
    }

    public void setRooyeeConfig(RooyeeConfig rooyeeConfig) {
        mRooyeeConfig = rooyeeConfig;
    }

    /**
     * Rejects an Activity or any other non-Application Context so the static singleton never keeps
     * one; the check is on the object's type, so getApplicationContext() from an Activity passes.
     * RoboGuice is then told to work without generated annotation databases.
     */
    public void init(Context context) throws RuntimeException {
        if (!(context instanceof Application)) {
            throw new RuntimeException("context must be application context!");
        }
        this.context = context;
        RoboGuice.setUseAnnotationDatabases(false);
    }

    public void inject(Object object) {
        RoboGuice.getInjector(context).injectMembers(object);
    }

    /**
     * Example: user "alice" with an empty or null domain takes the domain from "sys_domain", so if
     * that is "host" the JID is "alice@host"; a non-empty domain is used as given.
     */
    public void login(String user, String domain, String password) {
        String jid;
        if (!TextUtils.isEmpty(domain)) {
            jid = user + "@" + domain;
        } else {
            jid = user + "@" + getConfiguration().getString("sys_domain");
        }

        // The JID goes straight to the configuration, while the two values below are batched in an
        // editor and written together by apply.
        getConfiguration().setUserJid(jid);
        RyConfiguration.Editor editor = getConfiguration().edit();
        editor.putString("sys_last_login_jid", jid);
        // The password is saved only in the form AlgorithmUtils.encryptString returns, not as
        // typed.
        editor.putString("user_password", AlgorithmUtils.encryptString(password));
        editor.apply();
    }


    public EventBus getEventBus() {
        return RoboGuice.getInjector(context).getInstance(EventBus.class);
    }

    public RyConfiguration getConfiguration() {
        return RoboGuice.getInjector(context).getInstance(RyConfiguration.class);
    }

    public RyConnection getConnection() {
        return RoboGuice.getInjector(context).getInstance(RyConnection.class);
    }

    public RyPresenceManager getPresenceManager() {
        return RoboGuice.getInjector(context).getInstance(RyPresenceManager.class);
    }

    public RyMessageManager getMessageManager() {
        return RoboGuice.getInjector(context).getInstance(RyMessageManager.class);
    }

    public RyGroupChatManager getGroupChatManager() {
        return RoboGuice.getInjector(context).getInstance(RyGroupChatManager.class);
    }

    public RyDiscussionManager getDiscussionManager() {
        return RoboGuice.getInjector(context).getInstance(RyDiscussionManager.class);
    }

    public RyJidProperty getJidProperty() {
        return RoboGuice.getInjector(context).getInstance(RyJidProperty.class);
    }

    public RyFeatureManager getFeatureManager() {
        return RoboGuice.getInjector(context).getInstance(RyFeatureManager.class);
    }

    public ImageLoader getImageLoader() {
        return RoboGuice.getInjector(context).getInstance(ImageLoader.class);
    }

    public RyRTPManager getRtpManager() {
        return RoboGuice.getInjector(context).getInstance(RyRTPManager.class);
    }

    public RyCoworkersManager getCoworkersManager () { return RoboGuice.getInjector(context).getInstance(RyCoworkersManager.class);}

    public RyVCardManager getVCardManager() {
        return RoboGuice.getInjector(context).getInstance(RyVCardManager.class);
    }

    public RyClientConfig getClientConfig() {
        return RoboGuice.getInjector(context).getInstance(RyClientConfig.class);
    }

    public RySearch getSearch() {
        return RoboGuice.getInjector(context).getInstance(RySearch.class);
    }

    /**
     * Uses the generated ApplicationBean_ factory with the stored context, not the RoboGuice
     * injector, so it also needs init first.
     */
    public ApplicationBean getApplicationBean() {
        return ApplicationBean_.getInstance_(context);
    }

    public SessionBean getSessionBean() {
        return SessionBean_.getInstance_(context);
    }

    public RestfulApiManager getApiManager() {
        return RoboGuice.getInjector(context).getInstance(RestfulApiManager.class);
    }
}
