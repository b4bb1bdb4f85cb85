/*
 * Hands out one shared card object per bare JID for both personal vCards and organization vCards.
 * getVCard and getOrgVCard memoise these objects in two concurrent maps, so every caller asking
 * for the same contact works on one instance and sees its later updates. Each inner card fills
 * itself from the local vcard table when it is built, using readCache. After a successful load or
 * save it writes the returned XML back through writeCache and posts an event. Both card kinds of a
 * contact share one table row keyed by jid, each in its own column.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Xml;

import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyOrgVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.OrganizationV2ExtensionVCard;
import com.lannonix.unicorn.xmpp.protocol.packet.OrganizationV2IQ;
import com.lannonix.unicorn.xmpp.protocol.provider.OrganizationV2ExtensionVCardProvider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 名片：个人 vCard（vcard-temp，自己的不带 to，群等其他 JID 带 to）和组织架构名片
 * （发往对方 JID 的 urn:xmpp:rooyee:organization:2 查询，内含 urn:xmpp:rooyee:organization:vcard:2 的 vCard）。
 * 读到的内容以 XML 缓存在系统库的 vcard 表（normal、org 两列）
 */
public class RyXMPPVCardManager extends RyXMPPBaseObject implements RyVCardManager {

    /**
     * Source of the system database. When it returns null, reads yield nothing and writes are
     * silently skipped, so cards then live only in memory.
     */
    private final RyDatabaseHelper databaseHelper;
    /**
     * Keyed by bare JID and shared by all getVCard callers. Nothing in this class removes entries,
     * so a card lives as long as this manager.
     */
    private final Map<String, XMPPVCard> vCards = new ConcurrentHashMap<>();
    /**
     * Same scheme as vCards but for organization cards, kept apart because the same JID can have
     * both kinds.
     */
    private final Map<String, XMPPOrgVCard> orgVCards = new ConcurrentHashMap<>();

    public RyXMPPVCardManager(RyXMPPConnection connection, RyDatabaseHelper databaseHelper) {
        super(connection);
        this.databaseHelper = databaseHelper;
    }

    /**
     * Nothing is reset on connect, so cards loaded earlier stay in memory across reconnects.
     */
    @Override
    protected void afterConnected(boolean isReconnected) {
    }

    @Override
    protected void afterDisconnected(boolean willReconnect) {
    }

    @Override
    public RyVCard getVCard(String jid) {
        // Keys are the bare address, so a full JID and its bare form reach the same card. Empty or
        // unparsable input returns null instead of creating a card.
        String bareJid = XMPPUtils.parseBareAddress(jid);
        if (TextUtils.isEmpty(bareJid)) {
            return null;
        }
        // The lock makes the get-then-put atomic, which ConcurrentHashMap alone does not. Without
        // it, two threads could each build a card for one JID, each doing its own database read,
        // and callers would hold different instances.
        synchronized (vCards) {
            XMPPVCard vCard = vCards.get(bareJid);
            if (vCard == null) {
                vCard = new XMPPVCard(bareJid);
                vCards.put(bareJid, vCard);
            }
            return vCard;
        }
    }

    @Override
    public RyOrgVCard getOrgVCard(String jid) {
        String bareJid = XMPPUtils.parseBareAddress(jid);
        if (TextUtils.isEmpty(bareJid)) {
            return null;
        }
        synchronized (orgVCards) {
            XMPPOrgVCard vCard = orgVCards.get(bareJid);
            if (vCard == null) {
                vCard = new XMPPOrgVCard(bareJid);
                orgVCards.put(bareJid, vCard);
            }
            return vCard;
        }
    }

    /**
     * Returns the requested column of the first row whose jid matches, or null when the database
     * is unavailable or no row exists. The finally block closes the cursor even if reading the
     * value throws.
     */
    private String readCache(String jid, String column) {
        SQLiteDatabase db = databaseHelper.getSystemDatabase(false);
        if (db == null) {
            return null;
        }
        Cursor cursor = db.query("vcard", new String[]{column}, "jid=?", new String[]{jid}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Upsert: it tries an update first and inserts only when no row matched, adding jid to the
     * values. Only the given column is written, so storing "org" keeps an existing "normal" value.
     * For example, a first vCard load inserts the row with just normal, and a later org load
     * updates that same row.
     */
    private void writeCache(String jid, String column, String xml) {
        SQLiteDatabase db = databaseHelper.getSystemDatabase(true);
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(column, xml);
        if (db.update("vcard", values, "jid=?", new String[]{jid}) == 0) {
            values.put("jid", jid);
            db.insert("vcard", null, values);
        }
    }

    /**
     * Decides whether requests leave out the to attribute; requests for one's own card are sent
     * without an addressee.
     */
    private boolean isSelf(String jid) {
        return XMPPUtils.sameJid(jid, connection.getJid(), false);
    }

    /**
     * Wraps a Smack VCard. Setters change only the in-memory copy and return this for chaining;
     * nothing reaches the server or the cache until save().
     */
    class XMPPVCard implements RyVCard {

        private final String jid;
        private VCard vCard;
        /**
         * True once the content came from the database or from a successful load or save; a fresh
         * empty card stays false.
         */
        private boolean cached;

        XMPPVCard(String jid) {
            this.jid = jid;
            // Runs inside getVCard's lock, so the database read happens once per JID. If the XML
            // fails to parse, the error is printed and the card starts empty with cached still
            // false.
            String xml = readCache(jid, "normal");
            if (!TextUtils.isEmpty(xml)) {
                try {
                    vCard = VCardProvider.createVCardFromXML(xml);
                    cached = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Guarantees vCard is never null, so the accessors below can delegate without null
            // checks.
            if (vCard == null) {
                vCard = new VCard();
            }
        }

        @Override
        public boolean isCached() {
            return cached;
        }

        @Override
        public String getJid() {
            return jid;
        }

        @Override
        public String getName() {
            return vCard.getField("FN");
        }

        @Override
        public RyVCard setName(String name) {
            vCard.setField("FN", name);
            return this;
        }

        @Override
        public String getDescription() {
            return vCard.getField("DESC");
        }

        @Override
        public RyVCard setDescription(String description) {
            vCard.setField("DESC", description);
            return this;
        }

        @Override
        public String getAvatarHash() {
            return vCard.getAvatarHash();
        }

        @Override
        public byte[] getAvatar() {
            return vCard.getAvatar();
        }

        @Override
        public RyVCard setAvatar(byte[] bytes) {
            vCard.setAvatar(bytes);
            return this;
        }

        @Override
        public String getPhone(boolean isWork) {
            // Phone uses the VOICE entry of the work or home set; the mobile number is a separate
            // work CELL entry, so getPhone(true) and getMobile return different values.
            return isWork ? vCard.getPhoneWork("VOICE") : vCard.getPhoneHome("VOICE");
        }

        @Override
        public RyVCard setPhone(boolean isWork, String phone) {
            if (isWork) {
                vCard.setPhoneWork("VOICE", phone);
            } else {
                vCard.setPhoneHome("VOICE", phone);
            }
            return this;
        }

        @Override
        public String getEmail() {
            // Only the work e-mail is read and written; a home e-mail in a loaded card is not
            // reachable through this pair.
            return vCard.getEmailWork();
        }

        @Override
        public RyVCard setEmail(String email) {
            vCard.setEmailWork(email);
            return this;
        }

        @Override
        public String getNickName() {
            return vCard.getNickName();
        }

        @Override
        public RyVCard setNickName(String nickName) {
            vCard.setNickName(nickName);
            return this;
        }

        @Override
        public String getSex() {
            return vCard.getField("SEX");
        }

        @Override
        public RyVCard setSex(String sex) {
            vCard.setField("SEX", sex);
            return this;
        }

        @Override
        public String getSip() {
            return vCard.getField("SIP");
        }

        @Override
        public RyVCard setSip(String sip) {
            vCard.setField("SIP", sip);
            return this;
        }

        @Override
        public String getOrganization() {
            return vCard.getOrganization();
        }

        @Override
        public RyVCard setOrganization(String organization) {
            vCard.setOrganization(organization);
            return this;
        }

        @Override
        public String getOrganizationUnit() {
            return vCard.getOrganizationUnit();
        }

        @Override
        public RyVCard setOrganizationUnit(String organizationUnit) {
            vCard.setOrganizationUnit(organizationUnit);
            return this;
        }

        @Override
        public String getMobile() {
            return vCard.getPhoneWork("CELL");
        }

        @Override
        public RyVCard setMobile(String mobile) {
            vCard.setPhoneWork("CELL", mobile);
            return this;
        }

        @Override
        public String getBirthday() {
            return vCard.getField("BDAY");
        }

        @Override
        public RyVCard setBirthday(String birthday) {
            vCard.setField("BDAY", birthday);
            return this;
        }

        @Override
        public String getAddressField(boolean isWork, String fieldName) {
            return isWork ? vCard.getAddressFieldWork(fieldName) : vCard.getAddressFieldHome(fieldName);
        }

        @Override
        public RyVCard setAddressField(boolean isWork, String fieldName, String value) {
            if (isWork) {
                vCard.setAddressFieldWork(fieldName, value);
            } else {
                vCard.setAddressFieldHome(fieldName, value);
            }
            return this;
        }

        @Override
        public String getField(String fieldName) {
            return vCard.getField(fieldName);
        }

        @Override
        public RyVCard setField(String fieldName, String value) {
            vCard.setField(fieldName, value);
            return this;
        }

        @Override
        public void load() throws RyXMPPException {
            // Fetches the whole vCard with a GET. The to attribute is set only for other JIDs,
            // matching how the server answers requests for one's own card.
            VCard request = new VCard();
            request.setType(IQ.Type.GET);
            if (!isSelf(jid)) {
                request.setTo(jid);
            }
            Packet reply;
            try {
                reply = getReply(request);
            } catch (RyXMPPException e) {
                // item-not-found is reported as an event before the exception is rethrown, so
                // listeners learn the contact has no vCard while the caller still sees the
                // failure.
                if ("item-not-found".equals(e.getCondition())) {
                    postEvent(new RyEventXMPPVCardItemNotFound(connection, jid));
                }
                throw e;
            }
            // The reply replaces the whole object, discarding any unsaved local edits. A reply of
            // another type leaves the card, the cache and the cached flag unchanged and posts no
            // event.
            if (reply instanceof VCard) {
                vCard = (VCard) reply;
                writeCache(jid, "normal", vCard.getChildElementXML());
                cached = true;
                postEvent(new RyEventXMPPVCardLoaded(connection, this));
            }
        }

        @Override
        public void save() throws RyXMPPException {
            // The XML is captured once and served by the anonymous IQ, so what is sent is the card
            // as it stood when save began.
            final String xml = vCard.getChildElementXML();
            IQ request = new IQ() {
                @Override
                public String getChildElementXML() {
                    return xml;
                }
            };
            request.setType(IQ.Type.SET);
            if (!isSelf(jid)) {
                request.setTo(jid);
            }
            // getReply must succeed before anything else happens. On failure the exception leaves
            // the cache and cached flag untouched, but the in-memory edits remain.
            getReply(request);
            writeCache(jid, "normal", vCard.getChildElementXML());
            cached = true;
            postEvent(new RyEventXMPPVCardCommit(connection, this));
        }
    }

    /**
     * Read-only organization card. vCard stays null until the cache or load() supplies one, and
     * every getter then returns null.
     */
    class XMPPOrgVCard implements RyOrgVCard {

        private final String jid;
        private OrganizationV2ExtensionVCard vCard;

        XMPPOrgVCard(String jid) {
            this.jid = jid;
            String xml = readCache(jid, "org");
            if (!TextUtils.isEmpty(xml)) {
                try {
                    // Namespace processing is turned on so the provider sees element namespaces.
                    // next() moves from the document start to the root element, which the provider
                    // expects to be positioned on. Any failure leaves vCard null, so the card
                    // counts as not cached.
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                    parser.setInput(new StringReader(xml));
                    parser.next();
                    vCard = (OrganizationV2ExtensionVCard) new OrganizationV2ExtensionVCardProvider().parseExtension(parser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public String getJid() {
            return jid;
        }

        /**
         * Copies title, weight and value into the interface's Item, so callers never hold the
         * protocol class. A missing field stays null.
         */
        private Item item(OrganizationV2ExtensionVCard.Item item) {
            return item == null ? null : new Item(item.getTitle(), item.getWeight(), item.getValue());
        }

        @Override
        public Item getName() {
            return vCard == null ? null : item(vCard.getName());
        }

        @Override
        public Item getSip() {
            return vCard == null ? null : item(vCard.getSip());
        }

        @Override
        public Item getNumber() {
            return vCard == null ? null : item(vCard.getNumber());
        }

        @Override
        public Item getPhone() {
            return vCard == null ? null : item(vCard.getPhone());
        }

        @Override
        public Item getMobile() {
            return vCard == null ? null : item(vCard.getMobile());
        }

        @Override
        public Item getEmail() {
            return vCard == null ? null : item(vCard.getEmail());
        }

        @Override
        public Item getPosition() {
            return vCard == null ? null : item(vCard.getPosition());
        }

        @Override
        public Item getGroup() {
            return vCard == null ? null : item(vCard.getGroup());
        }

        @Override
        public Item getFullpath() {
            return vCard == null ? null : item(vCard.getFullpath());
        }

        @Override
        public Item getOrganization() {
            return vCard == null ? null : item(vCard.getOrganization());
        }

        @Override
        public Item getNote1() {
            return vCard == null ? null : item(vCard.getNote1());
        }

        @Override
        public Item getNote2() {
            return vCard == null ? null : item(vCard.getNote2());
        }

        @Override
        public void load() throws RyXMPPException {
            // Unlike the personal card, the request is always addressed to jid, even for one's own
            // JID. An empty extension element in the GET states what is being asked for.
            OrganizationV2IQ request = new OrganizationV2IQ();
            request.setType(IQ.Type.GET);
            request.setTo(jid);
            request.addExtension(new OrganizationV2ExtensionVCard());
            Packet reply = getReply(request);
            // The extension is looked up by element name and namespace. If it is absent or of
            // another class, the card, the cache and the events are all left as they were.
            Object extension = reply.getExtension("vCard", "urn:xmpp:rooyee:organization:vcard:2");
            if (extension instanceof OrganizationV2ExtensionVCard) {
                vCard = (OrganizationV2ExtensionVCard) extension;
                writeCache(jid, "org", vCard.toXML());
                postEvent(new RyEventXMPPVCardOrgLoaded(connection, this));
            }
        }

        /**
         * Derived from vCard rather than kept as a flag, so a cache entry that failed to parse
         * reads as not cached.
         */
        @Override
        public boolean isCached() {
            return vCard != null;
        }
    }
}
