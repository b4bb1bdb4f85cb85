/*
 * Declares a contact card whose setters each return RyVCard, alongside isCached(), load() and
 * save(). load() and save() both declare RyXMPPException. Three nested event classes take a
 * RyConnection and pass it to RyXMPPEventBase; two also carry a card and one carries only a JID
 * string.
 */
package com.lannonix.unicorn.xmpp.interfaces;

public interface RyVCard {
    boolean isCached();

    String getName();

    /**
     * Every setter returns RyVCard, so calls like setName(a).setEmail(b) can be chained; whether
     * the returned card is the same object is left to the implementation.
     */
    RyVCard setName(String name);

    String getJid();

    String getDescription();

    RyVCard setDescription(String description);

    String getAvatarHash();

    byte[] getAvatar();

    RyVCard setAvatar(byte[] bytes);

    /**
     * telephone or mobile
     * @param isMobile
     */
    String getPhone(boolean isMobile);

    /**
     * telephone or mobile
     * @param isMobile
     */
    RyVCard setPhone(boolean isMobile, String phone);

    String getEmail();

    RyVCard setEmail(String email);

    String getNickName();

    RyVCard setNickName(String nickName);

    String getSex();

    RyVCard setSex(String sex);

    String getSip();

    RyVCard setSip(String sip);

    String getOrganization();

    RyVCard setOrganization(String organization);

    String getOrganizationUnit();

    RyVCard setOrganizationUnit(String organizationUnit);

    /**
     * Declared separately from getPhone(boolean); nothing in this interface makes getMobile()
     * equal to getPhone(true).
     */
    String getMobile();

    RyVCard setMobile(String mobile);

    String getBirthday();

    RyVCard setBirthday(String birthday);

    /**
     * The boolean and the field name together pick one address value, and setAddressField takes
     * the same pair plus the new value.
     */
    String getAddressField(boolean isWork, String fieldName);

    RyVCard setAddressField(boolean isWork, String fieldName, String value);

    /**
     * Reads or writes a value by a field-name string instead of through a named accessor.
     */
    String getField(String fieldName);
    RyVCard setField(String fieldName, String value);

    /**
     * Both load() and save() can fail with RyXMPPException, so callers must handle it on either
     * path.
     */
    void load() throws RyXMPPException;

    void save() throws RyXMPPException;

    /**
     * Wraps the card handed to its constructor and exposes it unchanged through getVCard().
     */
    public class RyEventXMPPVCardLoaded extends RyXMPPEventBase {
        private RyVCard vCard;

        public RyEventXMPPVCardLoaded(RyConnection ryConnection, RyVCard vCard) {
            super(ryConnection);
            this.vCard = vCard;
        }

        public RyVCard getVCard() { return vCard; }
    }

    /**
     * Holds a JID string, not a RyVCard, so listeners get no card object from this event.
     */
    public class RyEventXMPPVCardItemNotFound extends RyXMPPEventBase {
        private String jid;

        public RyEventXMPPVCardItemNotFound(RyConnection ryConnection, String jid) {
            super(ryConnection);
            this.jid = jid;
        }

        public String getJid() { return jid; }
    }

    /**
     * Built the same way as the loaded event, carrying a connection and a card, but it is a
     * distinct class so listeners can tell the two apart by type.
     */
    public class RyEventXMPPVCardCommit extends RyXMPPEventBase {
        private RyVCard vCard;

        public RyEventXMPPVCardCommit(RyConnection ryConnection, RyVCard vCard) {
            super(ryConnection);
            this.vCard = vCard;
        }

        public RyVCard getVCard() { return vCard; }
    }
}
