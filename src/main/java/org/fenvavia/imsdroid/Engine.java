/*
 * Exposes a single Engine whose lifecycle calls do nothing and report false. It hands out fresh
 * configuration, SIP and history service objects that keep no state: writes are refused, reads
 * ignore their defaults, the SIP side is never registered and history is always empty. Callers can
 * use these services without any start call beforehand, since none of them depends on the engine
 * being started.
 */
package org.fenvavia.imsdroid;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.fenvavia.ngn.model.NgnHistoryEvent;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.services.INgnHistoryService;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.sip.NgnSipSession;

/**
 * Single engine instance giving access to no-op Fenvavia services.
 */
public class Engine {

    /**
     * The instance is created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final Engine instance = new Engine();
    private static class ConfigurationService implements INgnConfigurationService {

        private static final String TAG = ConfigurationService.class.getSimpleName();

        @Override
        public void start() {
            Log.d(TAG, "start: " );

        }

        @Override
        public void stop() {
            Log.d(TAG, "stop: " );

        }

        /**
         * Every put and commit reports false, meaning the value was not stored, and nothing is
         * kept between calls.
         */
        @Override
        public boolean putString(String entry, String value, boolean commit) {
            return false;
        }

        @Override
        public boolean putString(String entry, String value) {
            return false;
        }

        @Override
        public boolean putInt(String entry, int value, boolean commit) {
            return false;
        }

        @Override
        public boolean putInt(String entry, int value) {
            return false;
        }

        @Override
        public boolean putFloat(String entry, float value, boolean commit) {
            return false;
        }

        @Override
        public boolean putFloat(String entry, float value) {
            return false;
        }

        @Override
        public boolean putBoolean(String entry, boolean value, boolean commit) {
            return false;
        }

        @Override
        public boolean putBoolean(String entry, boolean value) {
            return false;
        }

        /**
         * The getters ignore defaultValue: getString returns null, and the numeric and boolean
         * getters return zero or false, so callers relying on their default receive these values
         * instead.
         */
        @Override
        public String getString(String entry, String defaultValue) {
            return null;
        }

        @Override
        public int getInt(String entry, int defaultValue) {
            return 0;
        }

        @Override
        public float getFloat(String entry, float defaultValue) {
            return 0;
        }

        @Override
        public boolean getBoolean(String entry, boolean defaultValue) {
            return false;
        }

        @Override
        public boolean commit() {
            return false;
        }
    }

    private static class SipService implements INgnSipService {

        @Override
        public String getDefaultIdentity() {
            // Returns the class's simple name, SipService, rather than a SIP address.
            return getClass().getSimpleName();
        }

        @Override
        public boolean register(Context context) {
            return false;
        }

        @Override
        public boolean unRegister() {
            return false;
        }

        @Override
        public boolean isRegistered() {
            return false;
        }

        @Override
        public NgnSipSession.ConnectionState getRegistrationState() {
            // Reports NONE, which matches register always failing and isRegistered returning
            // false.
            return NgnSipSession.ConnectionState.NONE;
        }
    }

    private static class HistoryService implements INgnHistoryService{

        @Override
        public void deleteEvent(int id) {

        }

        @Override
        public List<NgnHistoryEvent> getEvents() {
            // A new empty list is built on each call, so callers may modify it without affecting
            // later results.
            return new ArrayList<NgnHistoryEvent>();
        }
    }

    private Engine() {

    }

    public static Engine getInstance() {
        return instance;
    }

    public void setMainActivity(Activity activity) {
    }

    /**
     * start reports failure, and isStarted returns false whatever was called before.
     */
    public boolean start() {
        return false;
    }

    public boolean stop() {
        return false;
    }

    public boolean isStarted() {
        return false;
    }

    /**
     * Each call builds a new service object; since none holds state, separate instances behave
     * identically.
     */
    public static INgnConfigurationService getConfigurationService() {
        return new ConfigurationService();
    }

    public static INgnSipService getSipService() {
        return new SipService();
    }

    public static INgnHistoryService getHistoryService() {
        return new HistoryService();
    }
}
