/*
 * Keeps a local SQLite copy of an organization directory of groups and users served over XMPP, and
 * exposes it as a tree of nodes that load lazily. On a first connection it uses service discovery
 * to choose which organization protocol the server speaks. It then rebuilds the "organization"
 * table, either from per-group IQ queries (the legacy rtp namespace) or by downloading an XML
 * document in one of two formats from URLs the server returns. Every rebuild deletes all rows and
 * rewrites them inside one transaction, stores the new version string, swaps in a fresh root node
 * and posts a change event. While mIsUpdating is set, read methods return empty results. Group
 * nodes fetch online and total counts and queue presence-subscription IQs on the connection's task
 * executor.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.RyFileUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyClientConfig;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyOrganization;
import com.lannonix.unicorn.xmpp.interfaces.RyOrganizationNode;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.organization.Organization;
import com.lannonix.unicorn.xmpp.protocol.organization.OrganizationCount;
import com.lannonix.unicorn.xmpp.protocol.organization.OrganizationGroup;
import com.lannonix.unicorn.xmpp.protocol.organization.OrganizationItem;
import com.lannonix.unicorn.xmpp.protocol.packet.OrganizationV2ExtensionDownload;
import com.lannonix.unicorn.xmpp.protocol.packet.OrganizationV2ExtensionDownload3;
import com.lannonix.unicorn.xmpp.protocol.packet.OrganizationV2IQ;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionOrganizationCount;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpIQ;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RyXMPPOrganization extends RyXMPPBaseObject implements RyOrganization {

    /**
     * The order of these names fixes the cursor indexes that nodeFromCursor reads: id is 0, type
     * is 4 and weight is 15. Inserting or reordering a name here must be mirrored there, and every
     * query in this class passes this array.
     */
    final String[] COLUMNS_ORGANIZATION = new String[] {"id", "groupid", "parent",
            "jid", "type", "name",
            "sex", "py", "pyinitials", "sip"
            , "phone", "mobile", "position", "email"
            , "number", "weight",
    };

    private RyPresenceManager presenceManager;
    private RyDatabaseHelper databaseHelper;
    private Configuration configuration;
    private RyXMPPOrganizationNode root;
    /**
     * Holds the feature namespace returned by getOrgVersion. The legacy
     * "urn:xmpp:rtp:v2:organization" value sends rebuilds and counts through the old IQ classes,
     * and any other value, including null when discovery threw, sends them through
     * OrganizationV2IQ.
     */
    private String whichOrganization;
    /**
     * Holds the HTTP body during a download. It is kept as a field, reset to null before each URL
     * loop and closed once parsing ends.
     */
    private InputStream inputStream;

    /**
     * update() sets this before an HTTP rebuild. organizationChanged or update's finally block
     * clears it. Every query method and node lookup checks it so that nothing reads the table
     * while its rows are deleted and rewritten.
     */
    private volatile boolean mIsUpdating = false;
    /**
     * Sets how long a group's fetched online and total counts stay valid in getOnline and
     * getCount. Nodes read the field on each call, so setCountUpdateInterval takes effect at once.
     */
    private long countUpdateInterval = 60 * 1000; // one minute
    /**
     * Becomes true once subscibeAllPresence has queued subscriptions for every group. While true,
     * getChildren sends no per-group subscriptions, and afterConnected clears it so that each
     * connection subscribes again.
     */
    private boolean isSubscribeAll = false;
    private boolean disablePresence = false;
    RyClientConfig clientConfig;

    /**
     * When the connection is already up at construction, the first-connection setup runs right
     * away with isReconnected false.
     */
    public RyXMPPOrganization(RyXMPPConnection connection,
            RyPresenceManager presenceManager,
            RyClientConfig clientConfig,
            RyDatabaseHelper databaseHelper,
            Configuration configuration) {
        super(connection);
        this.presenceManager = presenceManager;
        this.databaseHelper = databaseHelper;
        this.configuration = configuration;
        this.clientConfig = clientConfig;
        if (connection.isConnected()) {
            afterConnected(false);
        }
    }

    @Override
    protected void afterConnected(boolean isReconnected) {
        // Clearing this lets the next getAllUser call queue presence subscriptions again on the
        // new session.
        isSubscribeAll = false;
        // Protocol discovery and the presence listener are set up only when isReconnected is
        // false, so a reconnect does not register a second listener.
        if (!isReconnected) {
            try {
                // If discovery throws, the exception is only logged, and whichOrganization keeps
                // its earlier value, which is null on the first connection.
                whichOrganization = getOrgVersion(connection.getXMPPConnection());
            } catch (XMPPException e) {
                RyLog.e(e.getMessage());
                e.printStackTrace();
            }
            // Matches presence packets that carry an "x" extension in the organization v2
            // namespace. The listener treats each such packet as notice that a new organization
            // version is available.
            PacketFilter presenceFilter = new AndFilter(new PacketExtensionFilter("x", "urn:xmpp:rooyee:organization:2"), new PacketTypeFilter(Presence.class));
            PacketListener presenceListener = new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    // The new-version event is posted from the connection's task executor rather
                    // than inside processPacket.
                    connection.submitTask(new Runnable() {
                        @Override
                        public void run() {
                            postEvent(new RyEventXMPPOrganizationNewVersion(connection, RyXMPPOrganization.this));
                        }
                    });
                    // With autoUpdate on, each notice starts a daemon thread that runs
                    // update(true), which returns early when the local version already equals the
                    // remote one.
                    if (configuration.autoUpdate()) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                update(true);
                            }
                        }, "organization thread");
                        thread.setDaemon(true);
                        thread.start();
                    }
                }
            };
            addPacketListener(presenceListener, presenceFilter);
        }
        // Also checks for a newer organization after every connect and reconnect. It runs on a
        // daemon thread, so that thread does not keep the process alive.
        if (configuration.autoUpdate()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    update(true);
                }
            }, "organization thread");
            thread.setDaemon(true);
            thread.start();
        }
        // A fresh root has no cached children, so the tree is reloaded from the database on the
        // next getChildren call.
        newRoot();
    }

    @Override
    protected void afterDisconnected(boolean willReconnect) {
    }

    /**
     * Writes one group row, then its users, then recurses depth-first into its subgroups, with the
     * top-level call passing "" as parent. In the legacy namespace, users come from
     * Organization.getItems. Otherwise one OrganizationV2IQ Items request is sent per group, so a
     * tree of N groups costs N round trips while the caller's transaction stays open.
     */
    private void writeGroup(SQLiteDatabase db, OrganizationGroup organizationGroup, String parent)
            throws RyXMPPException {
        RyLog.d("write group id %s name %s parent %s", organizationGroup.getId(), organizationGroup.getTitle(), parent);
        boolean isOldOrganization = "urn:xmpp:rtp:v2:organization".equals(whichOrganization);

        ContentValues groupContentValues = new ContentValues();
        groupContentValues.put("type", RyOrganizationNode.NodeType.group.ordinal());
        groupContentValues.put("groupid", organizationGroup.getId());
        groupContentValues.put("parent", parent);
        groupContentValues.put("name", organizationGroup.getTitle());
        groupContentValues.put("weight", organizationGroup.getWeight());
        db.replace("organization", null, groupContentValues);
        Collection<OrganizationItem> itemCollection = null;
        if (isOldOrganization) {
            Organization o = Organization.getOrganization(connection.getXMPPConnection());
            itemCollection = o.getItems(organizationGroup.getId());
        }
        else {
            OrganizationV2IQ iq = new OrganizationV2IQ();
            iq.setTo(connection.getServiceName());
            iq.setLanguage(connection.getLanguage());
            OrganizationV2IQ.Items gi = new OrganizationV2IQ.Items();
            gi.setGroupid(organizationGroup.getId());
            iq.setItems(gi);
            // The cast assumes the reply is an OrganizationV2IQ. A group without an items element
            // in the reply writes no user rows.
            OrganizationV2IQ reply = (OrganizationV2IQ) getReply(iq, 15 * 1000);
            if (reply.getItems() != null) {
                itemCollection = reply.getItems().getItems();
            }
        }
        if (itemCollection != null) {
            for (OrganizationItem item : itemCollection) {
                ContentValues itemContentValues = new ContentValues();
                itemContentValues.put("type", RyOrganizationNode.NodeType.user.ordinal());
                itemContentValues.put("parent", organizationGroup.getId());
                itemContentValues.put("name", item.getName());
                itemContentValues.put("jid", item.getJid());
                itemContentValues.put("sex", item.getSex());
                itemContentValues.put("py", item.getPy());
                itemContentValues.put("pyinitials", item.getPyInitials());
                itemContentValues.put("phone", item.getPhone());
                itemContentValues.put("sip", item.getSip());
                itemContentValues.put("mobile", item.getMobile());
                itemContentValues.put("position", item.getPosition());
                itemContentValues.put("email", item.getEmail());
                itemContentValues.put("number", item.getNumber());
                // User rows take the enclosing group's weight, not a per-user value.
                itemContentValues.put("weight", organizationGroup.getWeight());
                db.replace("organization", null, itemContentValues);
            }
        }
        // Recursion depth equals the depth of the group tree, and each child records this group's
        // id as its parent.
        for (OrganizationGroup item : organizationGroup.getGroups()) {
            writeGroup(db, item, organizationGroup.getId());
        }
    }

    /**
     * Does a full rebuild through IQs. Inside one transaction it deletes every row, fetches the
     * top-level groups and writes each one recursively. An exception from the fetch or from
     * writeGroup skips setTransactionSuccessful, so endTransaction rolls the delete back and the
     * old rows remain. When the database helper returns null, nothing happens.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateByIQ(String newVersion) throws RyXMPPException {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.organization, true);
        if (db != null) {
            final int apiLevel = android.os.Build.VERSION.SDK_INT;
            // beginTransactionNonExclusive exists only from API 11 (HONEYCOMB), so older devices
            // fall back to the exclusive beginTransaction.
            if (apiLevel >= Build.VERSION_CODES.HONEYCOMB) {
                db.beginTransactionNonExclusive();
            }
            else {
                db.beginTransaction();
            }
            try {
                RyLog.d("clear old organization data");
                // Because the delete runs inside the transaction, a later failure restores the
                // previous rows.
                db.delete("organization", null, null);
                Collection<OrganizationGroup> groupCollection = null;
                if ("urn:xmpp:rtp:v2:organization".equals(whichOrganization)) {
                    Organization o = Organization.getOrganization(connection.getXMPPConnection());
                    groupCollection = o.getGroups();
                }
                else {
                    OrganizationV2IQ iq = new OrganizationV2IQ();
                    iq.setTo(connection.getServiceName());
                    iq.setLanguage(connection.getLanguage());
                    OrganizationV2IQ.Groups groups = new OrganizationV2IQ.Groups();
                    iq.setGroups(groups);
                    // 15 * 10000 is 150000, ten times the 15 * 1000 used for each per-group
                    // request in writeGroup.
                    OrganizationV2IQ reply = (OrganizationV2IQ) getReply(iq, 15 * 10000);
                    groupCollection = reply.getGroups().getGroups();
                }
                for (OrganizationGroup group : groupCollection) {
                    writeGroup(db, group, "");
                }
                db.setTransactionSuccessful();
                // The version is saved after the transaction is marked successful but before
                // endTransaction commits it in the finally block.
                RyXMPPConfig.setStringValue(connection, databaseHelper, "organization_version", newVersion);
                RyLog.d("rebuild root node");
                newRoot();
                // Besides posting RyEventXMPPOrganizationChanged, this clears mIsUpdating.
                organizationChanged();
                RyLog.d("update success!");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Builds one user row for the version-2 download format. The py and pyInitials arguments are
     * not stored. When weight is missing or empty it becomes "100".
     */
    private void writeItem(SQLiteDatabase db, String groupId, String itemJid, String itemName, String itemSax, String py, String pyInitials, String phone, String sip, String mobile, String position, String email, String number, String weight) {
        ContentValues itemContentValues = new ContentValues();
        itemContentValues.put("type", RyOrganizationNode.NodeType.user.ordinal());
        itemContentValues.put("parent", groupId);
        itemContentValues.put("name", itemName);
        itemContentValues.put("jid", itemJid);
        itemContentValues.put("sex", itemSax);

        // pinyin and initials are computed locally from the name
        StringBuilder pyBuilder = new StringBuilder();
        StringBuilder pyInitialsBuilder = new StringBuilder();
        final int length = itemName.length();
        // For each character that has a pinyin reading, the full reading goes into py and its
        // first letter into pyinitials. Other characters go into both unchanged, so a name like
        // "Tom" gives "Tom" in both columns.
        for (int i = 0; i < length; i++) {
            final char c = itemName.charAt(i);
            String py_new = Pinyin.toPinyin(c);
            if (!TextUtils.isEmpty(py_new)) {
                pyBuilder.append(py_new);
                pyInitialsBuilder.append(py_new.charAt(0));
            }
            else {
                pyBuilder.append(c);
                pyInitialsBuilder.append(c);
            }
        }

        itemContentValues.put("py", pyBuilder.toString());
        itemContentValues.put("pyinitials", pyInitialsBuilder.toString());
        itemContentValues.put("phone", phone);
        itemContentValues.put("sip", sip);
        itemContentValues.put("mobile", mobile);
        itemContentValues.put("position", position);
        itemContentValues.put("email", email);
        itemContentValues.put("number", number);
        itemContentValues.put("weight", TextUtils.isEmpty(weight) ? "100" : weight);
        // replace inserts a new row, or, when a unique constraint of the table conflicts, deletes
        // the old row and inserts this one.
        db.replace("organization", null, itemContentValues);
    }

    /**
     * Expects the parser to be positioned on an <items> start tag. It reads that tag's groupid
     * attribute as the parent of every nested <item>, writes one row per item, and stops at the
     * first </items>, leaving the parser on that end tag.
     */
    private void parseItems(SQLiteDatabase db, XmlPullParser parser, String version) throws Exception {
        boolean done = false;
        String groupId = parser.getAttributeValue("", "groupid");
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("item")) {
                    writeItem(db, groupId,
                            parser.getAttributeValue("", "jid"),
                            parser.getAttributeValue("", "name"),
                            parser.getAttributeValue("", "sex"),
                            parser.getAttributeValue("", "py"),
                            parser.getAttributeValue("", "pyinitials"),
                            parser.getAttributeValue("", "phone"),
                            parser.getAttributeValue("", "sip"),
                            parser.getAttributeValue("", "mobile"),
                            parser.getAttributeValue("", "position"),
                            parser.getAttributeValue("", "email"),
                            parser.getAttributeValue("", "number"),
                            parser.getAttributeValue("", "weight"));

                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("items")) {
                    done = true;
                }
            }
        }

    }

    /**
     * Expects the parser to be on a <group> start tag. It writes the group row and recurses into
     * nested <group> elements with its own id as their parent. An XmlPullParser reports the same
     * depth for a start tag and its matching end tag, so only the </group> at initialDepth ends
     * this call. For example, a group opened at depth 2 ignores its child's </group> at depth 3.
     * Elements other than group inside a group, including items, are passed over, so user rows
     * come only from items that the top-level loop in updateByHttp reaches.
     */
    private void parseGroup(SQLiteDatabase db, XmlPullParser parser, String parent, String version) throws Exception {
        boolean done = false;
        int initialDepth = parser.getDepth();
        String id = parser.getAttributeValue("", "id");
        ContentValues groupContentValues = new ContentValues();
        groupContentValues.put("type", RyOrganizationNode.NodeType.group.ordinal());
        groupContentValues.put("groupid", id);
        groupContentValues.put("parent", parent);
        groupContentValues.put("name", parser.getAttributeValue("", "title"));
        groupContentValues.put("weight", parser.getAttributeValue("", "weight"));
        db.replace("organization", null, groupContentValues);

        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("group")) {
                    parseGroup(db, parser, id, version);
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("group") && initialDepth == parser.getDepth()) {
                    done = true;
                }
            }
        }
    }

    /**
     * Asks the server, through an OrganizationV2IQ carrying the version-2 download extension, for
     * URLs of the organization document. It downloads from the first URL that answers with a
     * success status and parses the document into the table inside a transaction. It returns true
     * only after a full parse. It returns false on any other error condition from the IQ, a
     * missing download extension, no database, no successful URL, or any exception.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean updateByHttp(String newVersion) {
        SQLiteDatabase db = null;
        try {
            OrganizationV2IQ iq = new OrganizationV2IQ();
            iq.setTo(connection.getServiceName());
            iq.setLanguage(connection.getLanguage());
            Packet reply = null;
            OrganizationV2ExtensionDownload download = new OrganizationV2ExtensionDownload();
            iq.addExtension(download);
            int retryCount = 3;
            // only item-not-found is tolerated while requesting
            for (int i = retryCount; i > 0; i--) {
                try {
                    reply = getReply(iq, 15 * 10000);
                }
                catch (RyXMPPException ryXMPPException) {
                    if ("item-not-found".equals(ryXMPPException.getCondition())) {

                    }
                    else {
                        return false;
                    }
                }
            }
            // The download extension is looked up by the version-2 download namespace; a reply
            // without it ends the update before the database is touched.
            OrganizationV2ExtensionDownload replyDownload = (OrganizationV2ExtensionDownload) reply.getExtension("urn:xmpp:rooyee:organization:download:2");
            if (replyDownload == null) {
                return false;
            }
            db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.organization, true);
            if (db == null) {
                return false;
            }
            final int apiLevel = android.os.Build.VERSION.SDK_INT;
            if (apiLevel >= Build.VERSION_CODES.HONEYCOMB) {
                db.beginTransactionNonExclusive();
            }
            else {
                db.beginTransaction();
            }
            try {
                db.delete("organization", null, null);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                final CyclicBarrier barrier = new CyclicBarrier(replyDownload.getUrls().size());
                // Reset so the check after the loop can tell whether any URL produced a body.
                inputStream = null;
                // take the first url that answers successfully
                for (String url : replyDownload.getUrls()) {
                    {
                        OkHttpClient okHttpClient = new OkHttpClient();
                        // host names are resolved through the connection
                        okHttpClient = okHttpClient.newBuilder().dns(new Dns() {
                            @Override
                            public List<InetAddress> lookup(String s) throws UnknownHostException {
                                try {
                                    String hostname = connection.getIpByName(s);
                                    return Arrays.asList(InetAddress.getAllByName(hostname));
                                } catch (IOException e) {
                                    throw new UnknownHostException("query dns failed");
                                }
                            }
                        }).build();
                        Request request = new Request.Builder().url(url).build();
                        Call call = okHttpClient.newCall(request);
                        Response response = call.execute();
                        // A successful body is left open because it is read below and closed in
                        // the finally block. Only unsuccessful responses are closed here.
                        if (response.isSuccessful()) {
                            inputStream = response.body().byteStream();
                            if (inputStream != null) {
                                break;
                            }
                        }
                        response.close();
                    }
                }
                // When no URL succeeded, returning here skips setTransactionSuccessful, so the
                // finally block's endTransaction rolls back the delete.
                if (inputStream == null) {
                    return false;
                }
                try {
                    // InputStreamReader without a charset decodes with the platform default
                    // charset.
                    parser.setInput(new InputStreamReader(inputStream));
                    // Walks top-level events. A <group> start is handed to parseGroup and an
                    // <items> start to parseItems. Each returns positioned on its own end tag, and
                    // parser.next() below moves past it. The document's root element and other
                    // tags are skipped.
                    while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                        int eventType = parser.getEventType();
                        String tagName = parser.getName();
                        if (eventType == XmlPullParser.START_TAG) {
                            if ("group".equals(tagName)) {
                                parseGroup(db, parser, "", newVersion);
                            }
                            else if ("items".equals(tagName)) {
                                parseItems(db, parser, newVersion);
                            }
                        }
                        parser.next();
                    }
                }
                finally {
                    RyFileUtils.closeQuietly(inputStream);
                }
                // Reached only after the whole document parsed. A parse exception jumps to the
                // outer catch, and the finally block rolls back.
                db.setTransactionSuccessful();
                RyXMPPConfig.setStringValue(connection, databaseHelper, "organization_version", newVersion);
                RyLog.d("rebuild root node");
                newRoot();
                organizationChanged();
                RyLog.d("update success!");
            } finally {
                db.endTransaction();
            }
        }
        catch (Exception e) {
            // A failed update still posts the change event through organizationChanged, which also
            // clears mIsUpdating.
            RyLog.e("update failed! %s", e.getMessage());
            organizationChanged();
            return false;
        }
        return true;
    }

    /**
     * Builds a user row for the compact version-3 format, which carries only jid, name and weight.
     * Pinyin columns are derived from the name as in writeItem, and an empty weight becomes "100".
     */
    private void writeItem3(SQLiteDatabase db, String groupId, String itemJid, String itemName, String weight) {
        ContentValues itemContentValues = new ContentValues();
        itemContentValues.put("type", RyOrganizationNode.NodeType.user.ordinal());
        itemContentValues.put("parent", groupId);
        itemContentValues.put("name", itemName);
        itemContentValues.put("jid", itemJid);

        StringBuilder pyBuilder = new StringBuilder();
        StringBuilder pyInitialsBuilder = new StringBuilder();
        final int length = itemName.length();
        for (int i = 0; i < length; i++) {
            final char c = itemName.charAt(i);
            String py_new = Pinyin.toPinyin(c);
            if (!TextUtils.isEmpty(py_new)) {
                pyBuilder.append(py_new);
                pyInitialsBuilder.append(py_new.charAt(0));
            }
            else {
                pyBuilder.append(c);
                pyInitialsBuilder.append(c);
            }
        }

        itemContentValues.put("py", pyBuilder.toString());
        itemContentValues.put("pyinitials", pyInitialsBuilder.toString());
        itemContentValues.put("weight", TextUtils.isEmpty(weight) ? "100" : weight);
        db.replace("organization", null, itemContentValues);
    }

    /**
     * Expects the parser on an <is> start tag. Its "g" attribute is the parent group id, and each
     * nested <i> element supplies "j" (jid), "n" (name) and "w" (weight). It stops at the first
     * </is>.
     */
    private void parseItems3(SQLiteDatabase db, XmlPullParser parser, String version) throws Exception {
        boolean done = false;
        String groupId = parser.getAttributeValue("", "g");
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("i")) {
                    writeItem3(db, groupId,
                            parser.getAttributeValue("", "j"),
                            parser.getAttributeValue("", "n"),
                            parser.getAttributeValue("", "w"));
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("is")) {
                    done = true;
                }
            }
        }
    }

    /**
     * Same recursion and depth rule as parseGroup, using the compact names: element "g" with
     * attributes "i" (id), "t" (title) and "w" (weight). A missing or empty weight falls back to
     * clientConfig.getOrganizationWeight() as a string.
     */
    private void parseGroup3(SQLiteDatabase db, XmlPullParser parser, String parent, String version) throws Exception {
        boolean done = false;
        int initialDepth = parser.getDepth();
        String id = parser.getAttributeValue("", "i");
        ContentValues groupContentValues = new ContentValues();
        groupContentValues.put("type", RyOrganizationNode.NodeType.group.ordinal());
        groupContentValues.put("groupid", id);
        groupContentValues.put("parent", parent);
        groupContentValues.put("name", parser.getAttributeValue("", "t"));
        String weight = parser.getAttributeValue("", "w");
        if (TextUtils.isEmpty(weight)) weight = String.valueOf(clientConfig.getOrganizationWeight());
        groupContentValues.put("weight", weight);
        db.replace("organization", null, groupContentValues);

        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("g")) {
                    parseGroup3(db, parser, id, version);
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("g") && initialDepth == parser.getDepth()) {
                    done = true;
                }
            }
        }
    }

    /**
     * Same flow as updateByHttp, but it requests the version-3 download extension and parses the
     * compact g/is/i tags. The request loop breaks on the first reply. Each item-not-found waits
     * 3000 ms and asks again, for at most four attempts (i from 3 down to 0), or about 12 seconds
     * of waiting. If every attempt reports item-not-found, reply is still null, and the method
     * ends through the outer catch, returning false.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean updateByHttp3(String newVersion) {
        SQLiteDatabase db = null;
        try {
            OrganizationV2IQ iq = new OrganizationV2IQ();
            iq.setTo(connection.getServiceName());
            iq.setLanguage(connection.getLanguage());
            Packet reply = null;
            OrganizationV2ExtensionDownload3 download = new OrganizationV2ExtensionDownload3();
            iq.addExtension(download);
            int retryCount = 3;
            // on item-not-found wait and ask again
            for (int i = retryCount; i >= 0; i--) {
                try {
                    reply = getReply(iq, 15 * 10000);
                    break;
                }
                catch (RyXMPPException ryXMPPException) {
                    if ("item-not-found".equals(ryXMPPException.getCondition())) {
                        // sleep is static and pauses the current thread. An InterruptedException
                        // reaches the outer catch and the method returns false.
                        Thread.currentThread().sleep(3000);
                        continue;
                    }
                    else {
                        return false;
                    }
                }
            }
            OrganizationV2ExtensionDownload3 replyDownload = (OrganizationV2ExtensionDownload3) reply.getExtension("urn:xmpp:rooyee:organization:download:3");
            if (replyDownload == null) {
                return false;
            }
            db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.organization, true);
            if (db == null) {
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                db.beginTransactionNonExclusive();
            }
            else {
                db.beginTransaction();
            }
            try {
                db.delete("organization", null, null);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                final CyclicBarrier barrier = new CyclicBarrier(replyDownload.getUrls().size());
                inputStream = null;
                for (String url : replyDownload.getUrls()) {
                    {
                        OkHttpClient okHttpClient = new OkHttpClient();
                        okHttpClient = okHttpClient.newBuilder().dns(new Dns() {
                            @Override
                            public List<InetAddress> lookup(String s) throws UnknownHostException {
                                try {
                                    String hostname = connection.getIpByName(s);
                                    return Arrays.asList(InetAddress.getAllByName(hostname));
                                } catch (IOException e) {
                                    throw new UnknownHostException("query dns failed");
                                }
                            }
                        }).build();
                        Request request = new Request.Builder().url(url).build();
                        Call call = okHttpClient.newCall(request);
                        Response response = call.execute();
                        if (response.isSuccessful()) {
                            inputStream = response.body().byteStream();
                            if (inputStream != null) {
                                break;
                            }
                        }
                        response.close();
                    }
                }
                if (inputStream == null) {
                    return false;
                }
                try {
                    parser.setInput(new InputStreamReader(inputStream));
                    while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                        int eventType = parser.getEventType();
                        String tagName = parser.getName();
                        if (eventType == XmlPullParser.START_TAG) {
                            if ("g".equals(tagName)) {
                                parseGroup3(db, parser, "", newVersion);
                            }
                            else if ("is".equals(tagName)) {
                                parseItems3(db, parser, newVersion);
                            }
                        }
                        parser.next();
                    }
                }
                finally {
                    RyFileUtils.closeQuietly(inputStream);
                }
                db.setTransactionSuccessful();
                RyXMPPConfig.setStringValue(connection, databaseHelper, "organization_version", newVersion);
                RyLog.d("rebuild root node");
                newRoot();
                organizationChanged();
                RyLog.d("update success!");
            } finally {
                db.endTransaction();
            }
        }
        catch (Exception e) {
            RyLog.e("update failed! %s", e.getMessage());
            organizationChanged();
            return false;
        }
        return true;
    }

    /**
     * Returns false when disconnected. In the legacy namespace it always rebuilds through
     * updateByIQ, ignoring ifUpdate and storing "" as the version. Otherwise it compares the
     * remote and local versions. For example, with ifUpdate true and both versions "5" it returns
     * false without downloading, while ifUpdate false forces the download. The synchronized
     * check-and-set lets only one HTTP rebuild run at a time, and a concurrent caller gets false.
     */
    @Override
    public boolean update(boolean ifUpdate, boolean isDownloadVersion3) {
        if (connection.isConnected()) {
            if ("urn:xmpp:rtp:v2:organization".equals(whichOrganization)) {
                try {
                    updateByIQ("");
                    return true;
                }
                catch (RyXMPPException e) {
                    RyLog.e(e.getMessage());
                }
            }
            else {
                boolean started = false;
                try {
                    final String newVersion = getRemoteVersion();
                    if (newVersion == null) {
                        RyLog.d("get remote version failed, may be server not support");
                        return false;
                    }
                    if (ifUpdate && TextUtils.equals(newVersion, getLocalVersion())) {
                        RyLog.d("organization cache is last version");
                        return false;
                    }
                    else {
                        synchronized (this) {
                            if (mIsUpdating) return false;
                            mIsUpdating = true;
                        }
                        // Records that this call owns mIsUpdating, so the finally block never
                        // clears a flag that another caller set.
                        started = true;

                        if (isDownloadVersion3) return updateByHttp3(newVersion);
                        return updateByHttp(newVersion);
                    }

                }
                catch (RyXMPPException e) {
                    RyLog.e(e.getMessage());
                }
                finally {
                    // This runs on every exit from the try block, but clears the flag only when
                    // this call set it.
                    if (started) mIsUpdating = false;
                }
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean update(boolean ifUpdate) {
        // The download format comes from the Configuration passed to the constructor.
        return update(ifUpdate, configuration.isDownloadVersion3());
    }

    /**
     * Runs service discovery against the server domain and returns the first of three known
     * organization namespaces in the order the server lists its features. When none match, it
     * falls back to the plain organization namespace. Discovery failures surface as XMPPException.
     */
    private String getOrgVersion(Connection connection) throws XMPPException {
        ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
        DiscoverInfo infoResult = sdm.discoverInfo(connection.getServiceName());
        Iterator<DiscoverInfo.Feature> iter = infoResult.getFeatures();
        JSONArray jsonfeatures = new JSONArray();
        while (iter.hasNext()) {
            DiscoverInfo.Feature feature = iter.next();
            jsonfeatures.put(feature.getVar());
            if (feature.getVar().equals("urn:xmpp:rtp:v2:organization")) {
                return "urn:xmpp:rtp:v2:organization";
            }
            else if (feature.getVar().equals("urn:xmpp:rooyee:organization:2")) {
                return "urn:xmpp:rooyee:organization:2";
            }
            else if (feature.getVar().equals("urn:xmpp:rooyee:organization")) {
                return "urn:xmpp:rooyee:organization";
            }

        }

        return "urn:xmpp:rooyee:organization";
    }

    @Override
    public RyOrganizationNode getRoot() {
        return root;
    }

    @Override
    synchronized public Collection<RyOrganizationNode> getAllUser() {
        List<RyOrganizationNode> results = new ArrayList<RyOrganizationNode>();
        if (isUpdating()) return results;
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.organization, false);
        if (db == null) return results;

        String whereClause = String.format("%s=?", "type");
        String[] whereArgs = {Integer.toString(RyOrganizationNode.NodeType.user.ordinal())};
        Cursor cursor = db.query("organization", COLUMNS_ORGANIZATION, whereClause, whereArgs, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                results.add(nodeFromCursor(null, cursor));
            }
        }
        finally {
            cursor.close();
        }
        subscibeAllPresence();
        return results;
    }

    /**
     * Reads every group row synchronously, then queues one presence-subscription IQ of type SET
     * per group on the connection's executor. A failing request is printed and the loop continues.
     * The flag is set before the database check, so a null database also counts as subscribed
     * until the next connection.
     */
    private void subscibeAllPresence() {
        if (isSubscribeAll) return;
        isSubscribeAll = true;
        final List<RyOrganizationNode> groups = new ArrayList<RyOrganizationNode>();
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.organization, false);
        if (db == null) return;
        String whereClause = String.format("%s=?", "type");
        String[] whereArgs = {Integer.toString(RyOrganizationNode.NodeType.group.ordinal())};
        Cursor cursor = db.query("organization", COLUMNS_ORGANIZATION, whereClause, whereArgs, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                groups.add(nodeFromCursor(null, cursor));
            }
        }
        finally {
            cursor.close();
        }

        connection.submitTask(new Runnable() {
            @Override
            public void run() {
                for (RyOrganizationNode group : groups) {
                    if (group.getType() == RyOrganizationNode.NodeType.user) {
                        continue;
                    }
                    OrganizationV2IQ iq = new OrganizationV2IQ();
                    iq.setType(IQ.Type.SET);
                    iq.setTo(connection.getServiceName());
                    OrganizationV2IQ.Presence presence = new OrganizationV2IQ.Presence();
                    presence.setGroupid(group.getGroupId());
                    iq.setPresence(presence);
                    try {
                        getReply(iq);
                    }
                    catch (RyXMPPException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public Collection<RyOrganizationNode> getNodeByJid(String jid) {
        List<RyOrganizationNode> results = new ArrayList<RyOrganizationNode>();
        if (isUpdating()) return results;
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.organization, false);
        if (db == null) return results;

        String whereClause = String.format("%s=?", "jid");
        String[] whereArgs = {jid};
        Cursor cursor = db.query("organization", COLUMNS_ORGANIZATION, whereClause, whereArgs, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                results.add(nodeFromCursor(null, cursor));
            }
        }
        finally {
            cursor.close();
        }
        return results;
    }

    @Override
    public RyOrganizationNode getGroupNodeByGroupId(String groupid) {
        RyOrganizationNode result = null;
        if (isUpdating()) return result;
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.organization, false);
        if (db == null) return result;

        String whereClause = String.format("%s=?", "groupid");
        String[] whereArgs = {groupid};
        Cursor cursor = db.query("organization", COLUMNS_ORGANIZATION, whereClause, whereArgs, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                result = nodeFromCursor(null, cursor);
            }
        }
        finally {
            cursor.close();
        }
        return result;
    }

    @Override
    public long getCountUpdateInterval() {
        return countUpdateInterval;
    }

    @Override
    public void setCountUpdateInterval(long ms) {
        countUpdateInterval = ms;
    }

    @Override
    public boolean isUpdating() {
        return mIsUpdating;
    }

    @Override
    public boolean check() throws RyXMPPException {
        final String newVersion = getRemoteVersion();
        if (newVersion == null) {
            RyLog.d("get remote version failed, may be server not support");
            return false;
        }

        if (TextUtils.equals(newVersion, getLocalVersion())) {
            return false;
        }
        return true;
    }

    @Override
    public String getLocalVersion() {
        // Before any successful HTTP rebuild this is "", which also matches a remote version of
        // "".
        return RyXMPPConfig.getStringValue(connection, databaseHelper, "organization_version", "");
    }

    /**
     * Sends a snapshot IQ and returns its version, or "" when the reply has no snapshot element.
     */
    private String getRemoteVersion() throws RyXMPPException {
        OrganizationV2IQ snapshotIQ = new OrganizationV2IQ();
        snapshotIQ.setTo(connection.getServiceName());
        OrganizationV2IQ.Snapshot s = new OrganizationV2IQ.Snapshot();
        snapshotIQ.setSnapshot(s);

        OrganizationV2IQ reply = (OrganizationV2IQ) getReply(snapshotIQ);
        return reply.getSnapshot() != null ? reply.getSnapshot().getVersion() : "";
    }

    /**
     * Called after a successful rebuild and from the failure catch of both download paths, so
     * listeners hear about failures too.
     */
    private void organizationChanged() {
        RyLog.d("post RyEventXMPPOrganizationChanged event");
        mIsUpdating = false;
        postEvent(new RyEventXMPPOrganizationChanged(connection, this));
    }

    // column indexes follow COLUMNS_ORGANIZATION
    private RyXMPPOrganizationNode nodeFromCursor(RyXMPPOrganizationNode parent, Cursor cursor) {
        return new RyXMPPOrganizationNode(parent
                , cursor.getLong(0)
                , cursor.getString(1)
                , cursor.getString(2)
                , cursor.getString(3)
                , RyOrganizationNode.NodeType.values()[cursor.getInt(4)]
                , cursor.getString(5)
                , cursor.getString(6)
                , cursor.getString(7)
                , cursor.getString(8)
                , cursor.getString(9)
                , cursor.getString(10)
                , cursor.getString(11)
                , cursor.getString(12)
                , cursor.getString(13)
                , cursor.getString(14)
                , cursor.getInt(15)
        );
    }

    /**
     * Synchronized with getAllUser and update's flag check. Drops the old tree, whose children
     * were cached per node.
     */
    synchronized private void newRoot() {
        root = new RyXMPPOrganizationNode();
    }

    /**
     * Reads the outer instance's connection, database helper, mIsUpdating, countUpdateInterval and
     * isSubscribeAll. Children load from the table once and are cached in list. The parent is
     * either handed in by getChildren or looked up later by parentId.
     */
    class RyXMPPOrganizationNode implements RyOrganizationNode {
        private NodeType nodeType;
        private long id;
        private String groupId = "";
        private String parentId = "";
        private String jid;
        private String name = "";
        private String sex;
        private String py;
        private String pyInitials;
        private String sip;
        private String phone;
        private String mobile;
        private String position;
        private String email;
        private String number;
        private int weight;
        private boolean isRoot = false;

        private RyXMPPOrganizationNode parent;
        private List<RyOrganizationNode> list;

        /**
         * The root is a group whose groupId stays "". getChildren therefore queries parent = "",
         * which is the parent written for top-level groups, and never sends a subscription for the
         * root.
         */
        RyXMPPOrganizationNode() {
            isRoot = true;
            nodeType = NodeType.group;
        }

        RyXMPPOrganizationNode(RyXMPPOrganizationNode parent
                , long id
                , String groupId
                , String parentId
                , String jid
                , NodeType nodeType
                , String name
                , String sex
                , String py
                , String pyInitials
                , String sip
                , String phone
                , String mobile
                , String position
                , String email
                , String number
                , int weight) {
            this.id = id;
            this.groupId = groupId;
            this.parentId = parentId;
            this.jid = jid;
            this.nodeType = nodeType;
            this.name = name;
            this.sex = sex;
            this.py = py;
            this.pyInitials = pyInitials;
            this.sip = sip;
            this.phone = phone;
            this.mobile = mobile;
            this.position = position;
            this.email = email;
            this.number = number;
            this.weight = weight;
            this.parent = parent;
        }

        @Override
        public NodeType getType() {
            return nodeType;
        }

        @Override
        public String getGroupId() {
            return groupId;
        }

        @Override
        public String getJid() {
            return jid;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getPosition() {
            return position;
        }

        @Override
        public String getEMail() {
            return email;
        }

        @Override
        public String getNumber() {
            return number;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        /**
         * Per-node state behind subscriptions and counts. lastUpdateCount is when updateNumbers
         * last started, and exactly one of orgCount and oldOrgCount is filled, depending on the
         * protocol.
         */
        private boolean isSubscribed = false;
        private long lastUpdateCount = 0;
        private OrganizationV2IQ.Count orgCount = null;
        private OrganizationCount oldOrgCount = null;

        @Override
        public int getWeight() {
            return weight;
        }

        /**
         * Users always give 0. Groups give -1 until updateNumbers has fetched a count and again
         * once it expires. For example, with the 60000 ms interval and a fetch started at t = 0,
         * the value is cleared at t = 60001, and -1 is returned until the next fetch.
         */
        @Override
        public int getOnline() {
            if (getType() == NodeType.user) return 0;

            // cached counts expire after countUpdateInterval
            if ((System.currentTimeMillis() - lastUpdateCount) > countUpdateInterval) {
                orgCount = null;
                oldOrgCount = null;
            }

            if (orgCount != null) {
                return orgCount.getOnline();
            }

            if (oldOrgCount != null) {
                return oldOrgCount.getOnline();
            }

            return -1;
        }

        @Override
        public int getCount() {
            if (getType() == NodeType.user) return 0;

            if ((System.currentTimeMillis() - lastUpdateCount) > countUpdateInterval) {
                orgCount = null;
                oldOrgCount = null;
            }

            if (orgCount != null) {
                return orgCount.getMax();
            }

            if (oldOrgCount != null) {
                return oldOrgCount.getMax();
            }

            return -1;
        }

        @Override
        public boolean isLoaded() {
            return list != null;
        }

        @Override
        synchronized public List<RyOrganizationNode> getChildren(boolean subscribe) {
            if (getType() == NodeType.user) {
                return new ArrayList<RyOrganizationNode>();
            }
            if (list == null) {
                if (isUpdating()) return new ArrayList<RyOrganizationNode>();
                list = new ArrayList<RyOrganizationNode>();
                SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.organization, false);
                if (db == null) return list;

                String whereClause = String.format("%s=?", "parent");
                String[] whereArgs = new String[]{getGroupId() != null ? getGroupId() : ""};
                Cursor cursor = db.query("organization", COLUMNS_ORGANIZATION, whereClause, whereArgs, null, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        list.add(nodeFromCursor(this, cursor));
                    }
                }
                finally {
                    cursor.close();
                }
            }

            if (!isSubscribeAll && subscribe && !isSubscribed && !TextUtils.isEmpty(this.getGroupId())) {
                connection.submitTask(new Runnable() {
                    @Override
                    public void run() {
                        OrganizationV2IQ iq = new OrganizationV2IQ();
                        iq.setType(IQ.Type.SET);
                        iq.setTo(connection.getServiceName());
                        OrganizationV2IQ.Presence presence = new OrganizationV2IQ.Presence();
                        presence.setGroupid(getGroupId());
                        iq.setPresence(presence);
                        try {
                            getReply(iq);
                            isSubscribed = true;
                        }
                        catch (RyXMPPException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            return list;
        }

        @Override
        public int getLevel() {
            // Root is 0, and any other node is its parent's level plus one. A node built from the
            // root's children therefore counts from the root. A node made with a null parent
            // resolves ancestors by groupid, so its result depends on which group rows exist.
            return !isRoot && getParent() != null
                    ? getParent().getLevel() + 1 : 0;
        }

        @Override
        public RyOrganizationNode getParent() {
            if (isRoot || isUpdating()) {
                return null;
            }
            if (parent == null) {
                SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.organization, false);
                if (db == null) return null;

                String whereClause = String.format("%s=?", "groupid");
                String[] whereArgs = {parentId};
                Cursor cursor = db.query("organization", COLUMNS_ORGANIZATION, whereClause, whereArgs, null, null, null, null);
                try {
                    if (cursor.moveToNext()) {
                        parent = nodeFromCursor(null, cursor);
                    }
                }
                finally {
                    cursor.close();
                }
            }
            return parent;
        }

        @Override
        public boolean isOnline() {
            // Asks the presence manager about this node's jid. Group rows carry no jid.
            return presenceManager.isOnline(jid);
        }

        /**
         * Guards updateNumbers against re-entry on the same node; it is a plain field, not a lock.
         */
        private boolean isUpdateNumbers = false;

        @Override
        public void updateNumbers() throws RyXMPPException {
            if (!isUpdateNumbers) {
                isUpdateNumbers = true;
                try {
                    lastUpdateCount = System.currentTimeMillis();
                    if ("urn:xmpp:rtp:v2:organization".equals(whichOrganization)) {
                        RtpIQ iq = new RtpIQ();
                        iq.setTo(connection.getServiceName());
                        RtpExtensionOrganizationCount count = new RtpExtensionOrganizationCount();
                        count.setGroupid(getGroupId());
                        iq.addExtension(count);
                        IQ reply = (IQ) getReply(iq);
                        count = (RtpExtensionOrganizationCount) reply.getExtension("organization", "urn:xmpp:rtp:v2:organization:count");
                        if (count != null) {
                            oldOrgCount = count.getCount();
                        }
                    }
                    else {
                        OrganizationV2IQ iq = new OrganizationV2IQ();
                        iq.setTo(connection.getServiceName());
                        OrganizationV2IQ.Count count = new OrganizationV2IQ.Count();
                        count.setGroupid(getGroupId());
                        iq.setCount(count);
                        OrganizationV2IQ reply = (OrganizationV2IQ) getReply(iq);
                        orgCount = reply.getCount();
                    }
                }
                finally {
                    isUpdateNumbers = false;
                }

            }
        }

        public long getId() {
            return id;
        }

        public String getParentId() {
            return parentId;
        }

        @Override
        public String getSex() {
            return sex;
        }

        @Override
        public String getPy() {
            return py;
        }

        @Override
        public String getPyInitials() {
            return pyInitials;
        }

        @Override
        public String getSip() {
            return sip;
        }

        @Override
        public String getPhone() {
            return phone;
        }

        @Override
        public String getMobile() {
            return mobile;
        }
    }

    @Override
    public String getSortType() {
        // Reads the sort setting from the client configuration on every call.
        return clientConfig.getOrganizationSort();
    }

    @Override
    public boolean disablePresence() {
        // Reads the client configuration on each call rather than the disablePresence field.
        return clientConfig.isOrganizationDisablePresence();
    }

    /**
     * Turns automatic updates off and selects the version-2 download format.
     */
    public static class DefaultConfiguration implements Configuration {
        @Override
        public boolean autoUpdate() {
            return false;
        }

        @Override
        public boolean isDownloadVersion3() {
            return false;
        }
    }
}
