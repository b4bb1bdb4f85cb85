/*
 * Declares per-address property lookups, each taking a jid and returning a string or a Type
 * category. It also defines the event that reports which properties of an address changed, and a
 * small Configuration interface.
 */
package com.lannonix.unicorn.xmpp.interfaces;

public interface RyJidProperty {
    enum Type {
        contact,
        discuss,
        groupchat,
        customerService,
        serviceCenter,
        application;
    }

    public class RyEventPropertyChange extends RyXMPPEventBase {
        private String jid;
        private boolean mIsNickNameChanged;
        private boolean mIsHeadImageChanged;
        private boolean mIsNumberChanged;
        private boolean mIsPositionChanged;
        private boolean mIsGroupChanged;
        private boolean mIsEmailChanged;

        /**
         * The six flags follow a fixed order: nickname, head image, number, position, group,
         * email. All are booleans, so swapping two arguments compiles and silently reports the
         * wrong change. More than one flag can be true in a single event.
         */
        public RyEventPropertyChange(RyConnection ryConnection, String jid,boolean isNickNameChanged,boolean isHeadImageChanged,
                                     boolean isNumberChanged,boolean isPositionChanged,boolean isGroupChanged,boolean isEmailChanged) {
            super(ryConnection);

            this.jid = jid;

            mIsNickNameChanged = isNickNameChanged;
            mIsHeadImageChanged = isHeadImageChanged;
            mIsNumberChanged = isNumberChanged;
            mIsPositionChanged = isPositionChanged;
            mIsGroupChanged = isGroupChanged;
            mIsEmailChanged = isEmailChanged;
        }

        public String getJid() {
            return jid;
        }

        public boolean isNickNameChanged() {
            return mIsNickNameChanged;
        }

        public boolean isHeadImageChanged() {
            return mIsHeadImageChanged;
        }

        public boolean isNumberChanged() {
            return mIsNumberChanged;
        }

        public boolean isPositionChanged() {
            return mIsPositionChanged;
        }

        public boolean isGroupChanged() {
            return mIsGroupChanged;
        }

        /**
         * Spelled isEMailChanged, with a capital M, unlike the field and the constructor
         * parameter.
         */
        public boolean isEMailChanged() {
            return mIsEmailChanged;
        }
    }

    String getEmail(String jid);
    String getGroup(String jid);
    String getMobile(String jid);
    String getNickName(String jid);
    String getPhone(String jid);
    String getPosition(String jid);
    String getSip(String jid);
    /**
     * Returns one of the Type categories above, the only lookup here that does not return a
     * string.
     */
    Type getType(String jid);

    interface Configuration {
        boolean isPreferenceShowOrgName();

        String getDefaultDiscussName();
    }
}
