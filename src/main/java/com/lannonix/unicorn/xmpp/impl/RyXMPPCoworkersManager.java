/*
 * Implements the coworker feed client over XMPP. It publishes, deletes, praises and comments on
 * dynamics, pages and counts them, keeps a per-user SQLite cache of dynamics, and stores remind
 * notifications. Every server call is a CoworkersIQ addressed to serviceJid, and most of them
 * first pass checkReady, which only requires that serviceJid is non-empty. serviceJid comes from
 * the feature manager at construction, after each connect and on a feature-loaded event, and
 * otherwise from the server part of a remind sender. Reminds arrive through a packet listener and
 * are written to coworker_remind on a connection task. Paged queries send one IQ, then collect
 * streamed result messages in a packet filter that also sends follow-up comment and praise
 * queries, and return once the announced counts are met or the wait times out.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Xml;

import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyComment;
import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyDynamic;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyPraise;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.CoworkerRemindExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.CoworkersDynamicExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.CoworkersIQ;
import com.lannonix.unicorn.xmpp.protocol.packet.DynamicCommentExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.DynamicResultMessage;
import com.lannonix.unicorn.xmpp.protocol.packet.ResultSetExtension;
import com.lannonix.unicorn.xmpp.protocol.provider.CoworkersDynamicExtensionProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RyXMPPCoworkersManager extends RyXMPPBaseObject implements RyCoworkersManager {

    /**
     * Reads the cached timestamp strings written by Timestamp.toString. It uses the default time
     * zone, as Timestamp does, and parse stops after the seconds, so a trailing fraction such as
     * ".0" is ignored.
     */
    SimpleDateFormat utcFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private RyDatabaseHelper databaseHelper;
    private RyFeatureManager featureManager;
    /**
     * Address every CoworkersIQ is sent to; while it is empty, isReady is false and checkReady
     * throws.
     */
    private String serviceJid;

    public RyXMPPCoworkersManager(RyXMPPConnection connection, RyDatabaseHelper databaseHelper, RyFeatureManager featureManager) {
        super(connection);
        this.databaseHelper = databaseHelper;
        this.featureManager = featureManager;
        this.serviceJid = featureManager.getCoWorkersServer();
        // A connection that is already up gets its remind listener here, since
        // afterConnected(false) is what registers it.
        if (connection.isConnected()) {
            afterConnected(false);
        }
    }

    @Override
    protected void afterConnected(boolean isReconnected) {
        // Skipped on reconnects, so reconnecting does not register the remind listener again here.
        if (!isReconnected) {
            // Every Message passes this type filter; the coworker namespace check happens inside
            // the listener.
            PacketFilter remindFilter = new PacketTypeFilter(Message.class);
            PacketListener remindPacketListener = new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    final Message message = (Message) packet;
                    // Only messages that carry the coworkers x extension are reminds; every other
                    // message is ignored.
                    final CoworkerRemindExtension extension = (CoworkerRemindExtension) message.getExtension("x", "urn:xmpp:rooyee:coworkers:v1");
                    if (extension != null) {
                        // If the feature manager has not supplied an address yet, the remind
                        // sender's server is used, which also makes isReady true when that server
                        // is non-empty.
                        if (TextUtils.isEmpty(serviceJid)) {
                            serviceJid = XMPPUtils.parseServer(message.getFrom());
                        }
                        // The database write and the event post run as a connection task rather
                        // than inside the packet listener.
                        connection.submitTask(new Runnable() {
                            @Override
                            public void run() {
                                handleRemindMessage(extension, message.getBody());
                            }
                        });
                    }
                }
            };
            addPacketListener(remindPacketListener, remindFilter);
        }

        // Re-read on every connect, including reconnects, so a changed feature list updates the
        // target address.
        serviceJid = featureManager.getCoWorkersServer();
    }

    /**
     * Events for other connections are ignored; only this manager's own connection refreshes
     * serviceJid.
     */
    public void onEvent(RyFeatureManager.RyEventFeatureLoaded event) {
        if (event.getConnection()==connection) {
            serviceJid = featureManager.getCoWorkersServer();
        }
    }

    /**
     * Stores one remind as an unread row and does nothing if the user database is unavailable. A
     * praise remind from a sender already stored for the same dynamic overwrites that row in
     * place, which also marks it unread again, and posts no event. A first praise, and every
     * remind of any other type, inserts a new row and posts RyEventRemind.
     */
    private void handleRemindMessage(CoworkerRemindExtension extension, String body) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db != null) {
            RyCoworkersManager.RyCoworkerRemind remind = new RyXMPPCoworkerRemind(extension, body);
            ContentValues values = new ContentValues();
            values.put("remind_dynamic_id", remind.getDynamicId());
            values.put("remind_com_id", remind.getComId());
            values.put("remind_type", remind.getType());
            values.put("remind_from", remind.getFrom());
            // Stored as Timestamp text, which sorts as text in time order for remind_stamp desc
            // and which Timestamp.valueOf can read back.
            values.put("remind_stamp", new Timestamp(remind.getStamp().getTime()).toString());
            values.put("remind_read", 0);
            values.put("body", remind.getBody());
            if ("praise".equals(remind.getType())) {
                String selection = String.format("%s = ? and %s = ?", "remind_dynamic_id",
                        "remind_from");
                String[] selectionArgs = new String[]{remind.getDynamicId(), remind.getFrom()};
                Cursor c1 = db.query("coworker_remind", null,
                        selection,
                        selectionArgs,
                        null, null, null);
                // A single existing row for this dynamic and sender is enough to switch from
                // insert to update.
                if (c1.moveToNext()) {
                    db.update("coworker_remind", values, selection, selectionArgs);
                } else {
                    db.insert("coworker_remind", null, values);
                    postEvent(new RyCoworkersManager.RyEventRemind(connection, remind));
                }
                c1.close();
            } else {
                db.insert("coworker_remind", null, values);
                postEvent(new RyCoworkersManager.RyEventRemind(connection, remind));
            }
        }
    }

    @Override
    public int getUnreadRemindCount() {
        int count = 0;
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db != null) {
            String sql = String.format("select count(*) from %s where %s = '0'",
                    "coworker_remind", "remind_read");
            count = (int) DatabaseUtils.longForQuery(db, sql, null);
        }
        return count;
    }

    @Override
    public Collection<RyCoworkerRemind> getUnreadRemind(int skip, int limit) {
        List<RyCoworkersManager.RyCoworkerRemind> reminds = new ArrayList<RyCoworkersManager.RyCoworkerRemind>();
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db != null) {
            String selection = String.format("%s = ?", "remind_read");
            String[] selectionArgs = new String[]{"0"};
            String orderBy = "remind_stamp desc";
            Cursor c = db.query("coworker_remind",
                    null, selection, selectionArgs, null, null, orderBy, String.format("%d, %d", skip, limit));
            while (c.moveToNext()) {
                RyXMPPCoworkerRemind remind = new RyXMPPCoworkerRemind();
                remind.setDynamicId(c.getString(c.getColumnIndex("remind_dynamic_id")));
                remind.setComId(c.getString(c.getColumnIndex("remind_com_id")));
                remind.setFrom(c.getString(c.getColumnIndex("remind_from")));
                remind.setType(c.getString(c.getColumnIndex("remind_type")));
                // Timestamp.valueOf reverses the toString form that handleRemindMessage wrote.
                remind.setStamp(Timestamp.valueOf(c.getString(c.getColumnIndex("remind_stamp"))));
                remind.setBody(c.getString(c.getColumnIndex("body")));
                reminds.add(remind);
            }
            c.close();
        }
        return reminds;
    }

    @Override
    public Collection<RyCoworkerRemind> getReminds(int skip, int limit) {
        List<RyCoworkerRemind> reminds = new ArrayList<RyCoworkerRemind>();
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db != null) {
            String orderBy = "remind_stamp desc";
            Cursor c = db.query("coworker_remind",
                    null, null, null, null, null, orderBy, String.format("%d, %d", skip, limit));
            while (c.moveToNext()) {
                RyXMPPCoworkerRemind remind = new RyXMPPCoworkerRemind();
                remind.setDynamicId(c.getString(c.getColumnIndex("remind_dynamic_id")));
                remind.setComId(c.getString(c.getColumnIndex("remind_com_id")));
                remind.setFrom(c.getString(c.getColumnIndex("remind_from")));
                remind.setType(c.getString(c.getColumnIndex("remind_type")));
                remind.setStamp(Timestamp.valueOf(c.getString(c.getColumnIndex("remind_stamp"))));
                remind.setBody(c.getString(c.getColumnIndex("body")));
                reminds.add(remind);
            }
            c.close();
        }
        return reminds;
    }

    @Override
    public void readRemind() {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("remind_read", 1);
            int count = db.update("coworker_remind", values, null, null);
            if (count > 0) {
                postEvent(new RyCoworkersManager.RyEventRemindRead(connection));
            }
        }
    }

    @Override
    protected void afterDisconnected(boolean willReconnect) {

    }

    @Override
    public boolean isReady() {
        // Readiness means only that a service address is known; the connection state is not
        // checked here.
        return !TextUtils.isEmpty(serviceJid);
    }

    @Override
    public String publishDynamic(String text, List<String> pictures, List<String> remind, String location,
                                 RyDynamic.PictureText pictureText) throws RyXMPPException {
        checkReady();
        CoworkersIQ iqCoworker = new CoworkersIQ();
        iqCoworker.setTo(serviceJid);
        iqCoworker.setType(IQ.Type.SET);
        CoworkersDynamicExtension dynamic = new CoworkersDynamicExtension();
        dynamic.setText(text);
        dynamic.setPictures(pictures);
        dynamic.setRemind(remind);
        dynamic.setLocation(location);
        if (pictureText != null) {
            CoworkersDynamicExtension.Picturetext pt = new CoworkersDynamicExtension.Picturetext();
            pt.setImgSrc(pictureText.getImgSrc());
            pt.setImgType(pictureText.getImgType());
            pt.setSubject(pictureText.getSubject());
            pt.setText(pictureText.getText());
            pt.setUrlSrc(pictureText.getUrlSrc());
            pt.setUrlTitle(pictureText.getUrlTitle());
            dynamic.setPicturetext(pt);
        }
        iqCoworker.setDynamicExtension(dynamic);
        Packet tempPacket = getReply(iqCoworker);
        return tempPacket instanceof CoworkersIQ ? ((CoworkersIQ)tempPacket).getDynamicId() : null;
    }

    @Override
    public void deleteDynamic(String dynamicId) throws RyXMPPException {
        checkReady();
        handleDynamic(dynamicId, CoworkersIQ.ActionType.delete_dynamic);
    }

    @Override
    public void praiseDynamic(String dynamicId) throws RyXMPPException {
        // Readiness is checked inside handleDynamic, not here.
        handleDynamic(dynamicId, CoworkersIQ.ActionType.praise);
    }

    @Override
    public RyDynamic getDynamic(String dynamicId) throws RyXMPPException {
        CoworkersIQ iq = new CoworkersIQ();
        iq.setTo(serviceJid);
        iq.setActionType(CoworkersIQ.ActionType.get_dynamic);
        iq.setDynamicId(dynamicId);
        Packet p = getReply(iq);
        if (p instanceof CoworkersIQ) {
            CoworkersDynamicExtension extension = ((CoworkersIQ)p).getDynamic();
            if (extension != null) {
                RyDynamic.PictureText pt = null;
                if (extension.getPicturetext() != null) {
                    CoworkersDynamicExtension.Picturetext ppt = extension.getPicturetext();
                    pt = new RyDynamic.PictureText(ppt.getSubject(), ppt.getText(), ppt.getImgSrc(), ppt.getImgType(), ppt.getUrlSrc(), ppt.getUrlTitle());
                    // The raw XML is kept as the body so that saveDynamic can cache it and
                    // getCache can parse it back.
                    pt.setBody(ppt.toXML());
                }

                return new RyXMPPDynamic(extension.getDynamicId(), extension.getText(), extension.getPictures(),
                        extension.getLocation(), extension.getRemind(), extension.getTimestamp(), extension.getOwner(), extension.getVideo(), pt);
            }
        }
        return null;
    }

    @Override
    public List<RyDynamic> getCache() {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        List<RyDynamic> cache = new ArrayList<>();
        if (db == null) {
            return cache;
        }
        String[] column = { "dynamic_id", "text",
                "pictures", "remind", "location",
                "timestamp", "owner", "video",
                "picturetext" };
        // Cursor indexes 0 to 8 below follow the order of this column array.
        Cursor cursor = db.query("dynamic", column, null, null, null, null,
                "timestamp desc");
        while (cursor.moveToNext()) {
            String dynamicId = cursor.getString(0);
            String text = cursor.getString(1);
            String picturesString = cursor.getString(2);
            List<String> pictures = null;
            if (!TextUtils.isEmpty(picturesString)) {
                // Undoes saveDynamic's comma join: "a.jpg,b.jpg" becomes a two-item list.
                pictures = Arrays.asList(TextUtils.split(picturesString, ","));
            }
            String remindString = cursor.getString(3);
            List<String> remind = null;
            if (!TextUtils.isEmpty(remindString)) {
                remind = Arrays.asList(TextUtils.split(remindString, ","));
            }
            String location = cursor.getString(4);
            // A cached timestamp that cannot be parsed becomes the current time; see str2Dt.
            Date timestamp = str2Dt(cursor.getString(5));
            String owner = cursor.getString(6);
            String video = cursor.getString(7);
            String pictureTextString = cursor.getString(8);
            RyDynamic.PictureText pictureText = null;
            if(!TextUtils.isEmpty(pictureTextString)) {
                try {
                    XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser xmlPullParser = pullFactory.newPullParser();
                    // Relaxed mode lets the Android pull parser accept the stored body even where
                    // strict XML parsing would reject it.
                    xmlPullParser.setFeature(Xml.FEATURE_RELAXED, true);
                    InputStream ism = new ByteArrayInputStream(pictureTextString.getBytes("UTF-8"));
                    xmlPullParser.setInput(ism, "UTF-8");
                    CoworkersDynamicExtensionProvider provider = new CoworkersDynamicExtensionProvider();
                    CoworkersDynamicExtension.Picturetext p = provider.parserPictureText(xmlPullParser);
                    pictureText = new RyDynamic.PictureText(p.getSubject(), p.getText(), p.getImgSrc(), p.getImgType(), p.getUrlSrc(), p.getUrlTitle());
                    // Keeping the original string lets a later saveCache store it unchanged.
                    pictureText.setBody(pictureTextString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            RyXMPPDynamic dynamic = new RyXMPPDynamic(dynamicId, text, pictures, location, remind, timestamp, owner, video, pictureText);
            // If loading comments or praises fails, the error is logged and the dynamic is still
            // returned with whatever was attached before the failure.
            try {
                getDynamicComment(dynamic, db);
                getDynamicPraise(dynamic, db);
            } catch (Exception e) {
                RyLog.e(e.getMessage());
            }

            cache.add(dynamic);
        }
        cursor.close();
        return cache;
    }

    /**
     * Appends the cached praises of one dynamic to its praise list, in the order the query returns
     * them.
     */
    private void getDynamicPraise(RyXMPPDynamic dynamic, SQLiteDatabase db) {
        String[] columns = { "jid", "timestamp" };
        String selection = String.format("%s = ?", "dynamic_id");
        String[] selectionArgs = new String[] { dynamic.getDynamicId() };
        Cursor c = db.query("dynamic_praise", columns, selection, selectionArgs, null, null, null);
        while (c.moveToNext()) {
            String jid = c.getString(0);
            Date date = str2Dt(c.getString(1));
            RyXMPPPraise praise = new RyXMPPPraise(jid, date);
            dynamic.getPraises().add(praise);
        }
        c.close();
    }

    /**
     * Appends one dynamic's cached comments, oldest first by their stored timestamp text.
     */
    private void getDynamicComment(RyXMPPDynamic dynamic, SQLiteDatabase sqLiteDatabase) {
        String table = "dynamic_comment";
        String[] columns = {"com_id", "from_",
                "text", "target",
                "timestamp"};
        String selection = "dynamic_id=?";
        String[] selectionArgs = {dynamic.getDynamicId()};
        String orderBy = "timestamp";
        Cursor cursor = sqLiteDatabase.query(table, columns, selection, selectionArgs, null, null, orderBy);
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            String from = cursor.getString(1);
            String text = cursor.getString(2);
            String target = cursor.getString(3);
            Date timestamp = str2Dt(cursor.getString(4));
            dynamic.getComments().add(new RyXMPPComment(id, from, text, target, timestamp, dynamic.getDynamicId()));
        }
        cursor.close();
    }

    /**
     * Parses a cached timestamp string. On a ParseException it prints the trace and returns the
     * current time, so a malformed row still yields a date.
     */
    public Date str2Dt(String str) {
        Date date;
        try {
            date = utcFormater.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * Guards server calls: throws RyXMPPException while no service address is known.
     */
    private void checkReady() throws RyXMPPException {
        if (!isReady()) {
            throw new RyXMPPException("coworker service not ready!");
        }
    }

    @Override
    public void saveCache(List<RyDynamic> dynamics) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db != null) {
            clearCache();
            int size = dynamics.size() > 20 ? 20 : dynamics.size();
            for (int i=0; i < size; i++) {
                saveDynamic(dynamics.get(i), db);
                saveComment(dynamics.get(i).getComments(), db);
                savePraise(dynamics.get(i).getDynamicId(), dynamics.get(i).getPraises(), db);
            }
        }
    }

    /**
     * Each praise row is tagged with the dynamicId argument. A null or empty list writes nothing.
     */
    private void savePraise(String dynamicId, List<RyPraise> praises, SQLiteDatabase db) {
        if (praises != null) {
            if (!praises.isEmpty()) {
                for (RyPraise praise : praises) {
                    ContentValues values = new ContentValues();
                    values.put("dynamic_id", dynamicId);
                    values.put("jid", praise.getJid());
                    values.put("timestamp", new Timestamp(praise.getTimestamp().getTime()).toString());
                    db.insert("dynamic_praise", null, values);
                }
            }
        }
    }

    /**
     * Each comment row takes the comment's own dynamic id. A null or empty list writes nothing.
     */
    private void saveComment(List<RyComment> comments, SQLiteDatabase db) {
        if (comments != null) {
            if (!comments.isEmpty()) {
                for (RyComment comment : comments) {
                    ContentValues values = new ContentValues();
                    values.put("com_id", comment.getCommentId());
                    values.put("from_", comment.getFrom());
                    values.put("text", comment.getText());
                    values.put("target", comment.getTarget());
                    // Stored as Timestamp text so that getDynamicComment can order by it and
                    // str2Dt can parse it.
                    values.put("timestamp", new Timestamp(comment.getTimestamp().getTime()).toString());
                    values.put("dynamic_id", comment.getDynamicId());
                    db.insert("dynamic_comment", null, values);
                }
            }
        }
    }

    /**
     * Writes one dynamic row. The pictures and remind lists are joined with commas, for example
     * ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg". An empty list leaves the column unset, which
     * getCache reads back as a null list. Picture text is stored as its XML body.
     */
    private void saveDynamic(RyDynamic dynamic, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("dynamic_id", dynamic.getDynamicId());
        values.put("text", dynamic.getText());
        if (dynamic.getPictures().size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (String picture : dynamic.getPictures()) {
                buffer.append(picture).append(",");
            }
            // Drops the comma appended after the last item.
            values.put("pictures", buffer.substring(0, buffer.length() - 1));
        }
        if (dynamic.getRemind().size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (String remind : dynamic.getRemind()) {
                buffer.append(remind).append(",");
            }
            values.put("remind", buffer.substring(0, buffer.length() - 1));
        }
        values.put("location", dynamic.getLocation());
        values.put("timestamp", new Timestamp(dynamic.getTimeStamp().getTime()).toString());
        values.put("owner", dynamic.getOwner());
        values.put("video", dynamic.getVideo());
        if (dynamic.getPictureText() != null) {
            values.put("picturetext", dynamic.getPictureText().getBody());
        }
        db.insert("dynamic", null, values);
    }

    @Override
    public void cancelDynamicPraise(String dynamicId) throws RyXMPPException {
        checkReady();
        handleDynamic(dynamicId, CoworkersIQ.ActionType.cancel_praise);
    }

    @Override
    public String commentDynamic(String dynamicId, String text, String targetJid) throws RyXMPPException {
        checkReady();
        CoworkersIQ iq = new CoworkersIQ();
        iq.setTo(serviceJid);
        iq.setType(IQ.Type.SET);
        iq.setActionType(CoworkersIQ.ActionType.comment);
        DynamicCommentExtension commentExtension = new DynamicCommentExtension();
        commentExtension.setDynamicId(dynamicId);
        commentExtension.setText(text);
        commentExtension.setTarget(targetJid);
        iq.setComment(commentExtension);
        Packet p = getReply(iq);
        return p instanceof CoworkersIQ ? ((CoworkersIQ)p).getComId() : null;
    }

    /**
     * Writes one of the user's own comments to the cached comment table, taking the comment id
     * from the server reply and using the connection's jid as author.
     */
    private void saveDynamicComment(String dynamicId, CoworkersIQ packet, String text, String targetJid) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("com_id", packet.getComId());
            values.put("from_", connection.getJid());
            values.put("text", text);
            values.put("target", targetJid);
            values.put("timestamp", new Date().getTime());
            values.put("dynamic_id", dynamicId);
            db.insert("dynamic_comment", null, values);
        }
    }

    @Override
    public void deleteDynamicComment(String dynamicId, String commentId) throws RyXMPPException {
        checkReady();
        CoworkersIQ iq = new CoworkersIQ();
        iq.setTo(serviceJid);
        iq.setType(IQ.Type.SET);
        iq.setActionType(CoworkersIQ.ActionType.delete_comment);
        iq.setDynamicId(dynamicId);
        iq.setComId(commentId);
        getReply(iq);
    }

    @Override
    public List<RyPraise> getPraiseReply(String dynamicId) throws RyXMPPException {
        checkReady();
        List<RyPraise> praises = new ArrayList<>();
        Packet packet = handleDynamic(IQ.Type.GET, dynamicId, CoworkersIQ.ActionType.praise_list);
        if (packet instanceof CoworkersIQ) {
            List<CoworkersIQ.Item> items = ((CoworkersIQ) packet).getItems();
            for (CoworkersIQ.Item item : items) {
                String jid = item.getJid();
                Date date = item.getTimestamp();
                if (date == null) {
                    date = new Date();
                }
                RyXMPPPraise praise = new RyXMPPPraise(jid, date);
                praises.add(praise);
            }
        }
        return praises;
    }

    @Override
    public String getBackground(String jid) throws RyXMPPException {
        checkReady();
        CoworkersIQ iq = new CoworkersIQ();
        iq.setTo(serviceJid);
        iq.setType(IQ.Type.GET);
        iq.setJid(jid);
        iq.setActionType(CoworkersIQ.ActionType.background);
        Packet p = getReply(iq);
        if (p instanceof CoworkersIQ) {
            String pic = ((CoworkersIQ) p).getPicture();
            if (!TextUtils.isEmpty(pic)) {
                return pic;
            }
        }
        return "";
    }

    @Override
    public void setBackground(String url) throws RyXMPPException {
        checkReady();
        CoworkersIQ iq = new CoworkersIQ();
        iq.setTo(serviceJid);
        iq.setType(IQ.Type.SET);
        iq.setPicture(url);
        iq.setActionType(CoworkersIQ.ActionType.background);
        Packet packet = getReply(iq);
        if (packet != null) {
            postEvent(new RyCoworkersManager.RyEventBackgroundChanged(connection, url));
        }
    }

    @Override
    public void setFollow(@NonNull List<String> jids) throws RyXMPPException {
        CoworkersIQ iq = new CoworkersIQ();
        iq.setTo(serviceJid);
        iq.setType(IQ.Type.SET);
        iq.setActionType(CoworkersIQ.ActionType.follow);
        List<CoworkersIQ.Item> items = new ArrayList<>();
        for (String jid : jids) {
            CoworkersIQ.Item item = new CoworkersIQ.Item();
            item.setJid(jid);
            items.add(item);
        }
        iq.setItems(items);
        getReply(iq);
    }

    @Override
    public List<String> getFollow() throws RyXMPPException {
        checkReady();
        CoworkersIQ iq = new CoworkersIQ();
        iq.setTo(serviceJid);
        iq.setType(IQ.Type.GET);
        iq.setActionType(CoworkersIQ.ActionType.follow);
        getReply(iq);
        return null;
    }

    /**
     * SET form of handleDynamic, used by delete, praise and cancel-praise.
     */
    private Packet handleDynamic(String dynamicId, CoworkersIQ.ActionType actionType) throws RyXMPPException {
        return handleDynamic(IQ.Type.SET, dynamicId, actionType);
    }

    /**
     * Builds and sends an IQ that carries only a dynamic id and an action, and returns the raw
     * reply for callers that read it.
     */
    private Packet handleDynamic(IQ.Type type, String dynamicId, CoworkersIQ.ActionType actionType) throws RyXMPPException {
        checkReady();
        CoworkersIQ iq = new CoworkersIQ();
        iq.setTo(serviceJid);
        iq.setType(type);
        iq.setDynamicId(dynamicId);
        iq.setActionType(actionType);
        return getReply(iq);
    }

    @Override
    public int getTargetDynamicCount(String target, String begin, String end) throws RyXMPPException {
        return getDynamicCount(target, begin, end);
    }

    @Override
    public int getFollowDynamicCount(String begin, String end) throws RyXMPPException {
        return getTargetDynamicCount("follow", begin, end);
    }

    @Override
    public int getAllTargetDynamicCount(String begin, String end) throws RyXMPPException {
        return getTargetDynamicCount(null, begin, end);
    }

    @Override
    public List<RyDynamic> getPageDynamic(String target, String begin, String end, int max, int index) throws RyXMPPException {
        return getDynamic(target, begin, end, max, index);
    }

    @Override
    public List<RyDynamic> getAllTargetPageDynamic(String begin, String end, int max, int index) throws RyXMPPException {
        return getPageDynamic(null, begin, end, max, index);
    }

    @Override
    public List<RyDynamic> getFollowPageDynamic(String begin, String end, int max, int index) throws RyXMPPException {
        return getPageDynamic("follow", begin, end, max, index);
    }

    /**
     * Asks for a count only: the result-set max is 0, and the number is read from the result-set
     * count of the reply. ret stays 0 when that count is empty; otherwise JavaUtils.parseInt is
     * used with 0 as its fallback argument. A null end is sent as the epoch string instead of
     * being left out.
     */
    private int getDynamicCount (String target, String begin, String end) throws RyXMPPException {
        int ret = 0;
        checkReady();
        CoworkersIQ iq = new CoworkersIQ();
        iq.setTo(serviceJid);
        iq.setType(IQ.Type.GET);
        CoworkersDynamicExtension d = new CoworkersDynamicExtension();
        d.setTarget(target);
        if (begin != null) {
            d.setBegin(begin);
        }
        if (end != null) {
            d.setEnd(end);
        } else {
            d.setEnd("1970-01-01T00:00:00.0Z");
        }
        ResultSetExtension rse = new ResultSetExtension();
        rse.setMax(0);
        d.setSetExtension(rse);
        iq.setDynamicExtension(d);
        Packet packet = getReply(iq);
        if (packet instanceof CoworkersIQ) {
            iq = (CoworkersIQ)packet;
        }
        if(iq.getDynamic()!=null && iq.getDynamic().getSetExtension()!=null){
            rse = iq.getDynamic().getSetExtension();
            String countStr = rse.getCount();
            if (!TextUtils.isEmpty(countStr)) {
                ret = JavaUtils.parseInt(countStr, 0);
            }
        }
        return ret;
    }

    /**
     * Runs the streamed query and keeps the dynamics in arrival order, since getDynamicReplyAsync
     * returns a LinkedHashMap.
     */
    private List<RyDynamic> getDynamic (String target, String begin, String end, int max, int index) throws RyXMPPException {
        checkReady();
        return new ArrayList<>(getDynamicReplyAsync(target, begin, end, max, index).values());
    }

    /**
     * Empties the cached dynamics, comments and praises; each clearTable call opens the database
     * on its own.
     */
    private void clearCache() {
        clearTable("dynamic");
        clearTable("dynamic_comment");
        clearTable("dynamic_praise");
    }

    /**
     * Deletes every row of the named table; does nothing if the database is unavailable.
     */
    private void clearTable(String table) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db != null) {
            db.execSQL(String.format("delete from '%s'", table));
        }
    }

    /**
     * Remind value object. The extension constructor parses the server's stamp. The no-argument
     * constructor plus the setters is used when rows are read back from coworker_remind.
     */
    class RyXMPPCoworkerRemind implements RyCoworkerRemind {
        /**
         * Each instance gets its own formatter. It is set to UTC only in the extension constructor
         * and has no fractional-second part.
         */
        public final DateFormat XEP_0091_UTC_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        private String type;
        private String comId;
        private String dynamicId;
        private String from;
        private Date stamp;
        private String body;

        public RyXMPPCoworkerRemind() {

        }

        public RyXMPPCoworkerRemind(CoworkerRemindExtension extension, String body) {
            XEP_0091_UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.type = extension.getType();
            this.comId = extension.getComId();
            this.dynamicId = extension.getDynamicId();
            this.from = extension.getFrom();
            try {
                // Text after the seconds is ignored by parse; a stamp that cannot be parsed falls
                // back to the current time.
                stamp = XEP_0091_UTC_FORMAT.parse(extension.getStamp());
            } catch (ParseException e) {
                this.stamp = new Date();
                e.printStackTrace();
            }
            this.body = body;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public String getComId() {
            return comId;
        }

        @Override
        public String getDynamicId() {
            return dynamicId;
        }

        @Override
        public String getFrom() {
            return from;
        }

        @Override
        public Date getStamp() {
            return stamp;
        }

        @Override
        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setComId(String comId) {
            this.comId = comId;
        }

        public void setDynamicId(String dynamicId) {
            this.dynamicId = dynamicId;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setStamp(Date stamp) {
            this.stamp = stamp;
        }
    }

    /**
     * Pages dynamics by streaming. One GET IQ with a fresh query id carries max and index in its
     * result set. The server answers with one result Message per dynamic and an IQ reply whose
     * result set holds a count. The collector's filter does all the work: for each dynamic it
     * sends a comment-list IQ and a praise-list IQ, records their ids, and tracks the replies
     * until every dynamic is complete. The map it returns is in arrival order and can be partial
     * if the wait times out first.
     */
    public Map<String, RyDynamic> getDynamicReplyAsync(String target, String begin, String end, int max, int index) throws RyXMPPException {
        checkReady();
        // Dynamics by id, in arrival order; this map is the result.
        final Map<String, RyDynamic> tmpMap = new LinkedHashMap<>();
        // Comment-list queries keyed by their packet id, which each query also uses as its query
        // id.
        final Map<String, DynamicCommentState> commentMap = new HashMap<>();
        // Dynamics still waiting for comments or praises. An entry is removed once both flags are
        // true, so an empty map means every dynamic seen so far is complete.
        final Map<String, DynamicReadyState> resultMap = new HashMap<String, DynamicReadyState>();
        // Packet ids of the praise-list IQs sent, used to recognise their replies.
        final Set<String> praiseIqSet = new HashSet<>();
        final CoworkersIQ iq = new CoworkersIQ();
        iq.setTo(serviceJid);
        iq.setType(IQ.Type.GET);
        // The fresh query id ties the streamed result messages and the count reply to this
        // request.
        iq.setQueryId(Packet.nextID());
        CoworkersDynamicExtension d = new CoworkersDynamicExtension();
        d.setTarget(target);
        if (begin != null) {
            d.setBegin(begin);
        }
        if (end != null) {
            d.setEnd(end);
        } else {
            // A null end is sent as the epoch string rather than omitted, as in getDynamicCount.
            d.setEnd("1970-01-01T00:00:00.0Z");
        }
        ResultSetExtension rse = new ResultSetExtension();
        rse.setMax(max);
        rse.setIndex(index);
        d.setSetExtension(rse);
        iq.setDynamicExtension(d);

        PacketCollector response = connection.getXMPPConnection().createPacketCollector(new PacketFilter() {
            // Count from the main IQ reply. It stays -1 until that reply is seen, which keeps the
            // filter from finishing early.
            private int messageCount = -1;

            @Override
            public boolean accept(Packet packet) {
                if (packet instanceof Message) {
                    Message message = (Message) packet;
                    DynamicResultMessage dynamicResultMessage =
                            (DynamicResultMessage) message.getExtension("result", "urn:xmpp:rooyee:coworkers:v1");
                    // A result for the main query is one dynamic. It is stored, given an empty
                    // comment list to fill, and marked as waiting on both comments and praises.
                    if (dynamicResultMessage != null && TextUtils.equals(iq.getQueryId(), dynamicResultMessage.getQueryId())) {
                        CoworkersDynamicExtension dynamic = dynamicResultMessage.getDynamicExtension();
                        if(dynamic != null) {
                            final String dynamicId = dynamic.getDynamicId();
                            final String text = dynamic.getText();
                            final List<String> pictures = dynamic.getPictures();
                            final List<String> remind = dynamic.getRemind();
                            final String location = dynamic.getLocation();
                            final Date timestamp = dynamic.getTimestamp();
                            final String video = dynamic.getVideo();
                            final String owner = dynamic.getOwner();
                            CoworkersDynamicExtension.Picturetext picturetext = dynamic.getPicturetext();
                            RyDynamic.PictureText pictureText = null;
                            if(picturetext != null){
                                pictureText = new RyDynamic.PictureText(picturetext.getSubject(), picturetext.getText(),
                                        picturetext.getImgSrc(), picturetext.getImgType(), picturetext.getUrlSrc(), picturetext.getUrlTitle());
                                pictureText.setBody(picturetext.toXML());
                            }
                            RyXMPPDynamic dy = new RyXMPPDynamic(dynamicId, text, pictures, location, remind, timestamp,
                                    owner,video,pictureText);
                            dy.setComments(new ArrayList<RyComment>());
                            tmpMap.put(dynamicId, dy);
                            final DynamicReadyState state = new DynamicReadyState(RyXMPPCoworkersManager.this);
                            state.comment = false;
                            state.praise = false;
                            resultMap.put(dynamicId, state);

                            // request the comment list of this dynamic
                            final CoworkersIQ commentIq = new CoworkersIQ();
                            commentIq.setTo(serviceJid);
                            commentIq.setType(IQ.Type.GET);
                            // With the packet id used as the query id, commentMap can match both
                            // the streamed comments and the count reply by that one value.
                            commentIq.setQueryId(commentIq.getPacketID());
                            commentIq.setDynamicId(dynamicId);
                            commentIq.setActionType(CoworkersIQ.ActionType.get_comment_list);
                            final DynamicCommentState commentState = new DynamicCommentState(RyXMPPCoworkersManager.this);
                            // -1 means the comment count reply has not arrived yet, so comment
                            // completion is not judged for this dynamic.
                            commentState.count = -1;
                            commentState.dynamicId = dynamicId;
                            commentMap.put(commentIq.getPacketID(), commentState);
                            try {
                                // A send failure is only printed. That dynamic then keeps its
                                // resultMap entry, so the call can end only on the timeout.
                                sendPacket(commentIq);
                            } catch (RyXMPPException e) {
                                e.printStackTrace();
                            }

                            // request the praise list of this dynamic
                            CoworkersIQ praiseIq = new CoworkersIQ();
                            praiseIq.setTo(serviceJid);
                            praiseIq.setType(IQ.Type.GET);
                            praiseIq.setDynamicId(dynamicId);
                            praiseIq.setActionType(CoworkersIQ.ActionType.praise_list);
                            praiseIqSet.add(praiseIq.getPacketID());
                            try {
                                sendPacket(praiseIq);
                            } catch (RyXMPPException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (dynamicResultMessage != null && commentMap.containsKey(dynamicResultMessage.getQueryId())) {
                        // a comment of one of the collected dynamics
                        DynamicCommentExtension commentExtension = dynamicResultMessage.getCommentExtension();
                        if (commentExtension != null) {
                            String dynamicId = commentExtension.getDynamicId();
                            String id = commentExtension.getComId();
                            String from = commentExtension.getFrom();
                            String text = commentExtension.getText();
                            String target = commentExtension.getTarget();
                            Date date = commentExtension.getTimestamp();
                            RyDynamic dynamic = tmpMap.get(dynamicId);
                            if (dynamic != null) {
                                dynamic.getComments().add(new RyXMPPComment(id, from, text, target, date, dynamicId));
                                DynamicCommentState state = commentMap.get(dynamicResultMessage.getQueryId());
                                // Comments and the count reply can arrive in either order, so
                                // completion is checked here and again when the count arrives.
                                // With a count of 3, whichever comes last, the third comment or
                                // the count reply, sets the flag.
                                if (state.count >= 0 && dynamic.getComments().size() >= state.count) {
                                    if (resultMap.containsKey(state.dynamicId)) {
                                        DynamicReadyState s = resultMap.get(state.dynamicId);
                                        s.comment = true;
                                        if (s.praise && s.comment) {
                                            resultMap.remove(state.dynamicId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (packet instanceof IQ) {
                    // IQ replies are told apart by id: the main query's count, a praise-list
                    // reply, or a comment-list count.
                    if (packet instanceof CoworkersIQ) {
                        CoworkersIQ i = (CoworkersIQ) packet;
                        if (TextUtils.equals(i.getQueryId(), iq.getQueryId()) && i.getDynamic() != null
                                && i.getDynamic().getSetExtension() != null) {
                            String countString = i.getDynamic().getSetExtension().getCount();
                            // Set once; from then on, completion also needs tmpMap to reach this
                            // number of dynamics.
                            messageCount = JavaUtils.parseInt(countString, -1);
                        } else if (praiseIqSet.contains(i.getPacketID()) && i.getItems() != null) {
                            String dynamicId = i.getDynamicId();
                            if (!TextUtils.isEmpty(dynamicId)) {
                                RyDynamic dynamic = tmpMap.get(dynamicId);
                                List<RyPraise> praises = new ArrayList<>();
                                for(CoworkersIQ.Item item : i.getItems()) {
                                    String jid = item.getJid();
                                    Date date = item.getTimestamp();
                                    if (date == null) {
                                        date = new Date();
                                    }
                                    RyXMPPPraise praise = new RyXMPPPraise(jid, date);
                                    praises.add(praise);
                                }
                                ((RyXMPPDynamic)dynamic).setPraises(praises);
                                if (dynamic != null) {
                                    if (resultMap.containsKey(dynamicId)) {
                                        DynamicReadyState s = resultMap.get(dynamicId);
                                        s.praise = true;
                                        if (s.praise && s.comment) {
                                            resultMap.remove(dynamicId);
                                        }
                                    }
                                }
                            }
                        } else if (commentMap.containsKey(i.getQueryId()) && !TextUtils.isEmpty(i.getCount())) {
                            DynamicCommentState state = commentMap.get(i.getQueryId());
                            state.count = JavaUtils.parseInt(i.getCount(), -1);
                            RyDynamic dynamic = tmpMap.get(state.dynamicId);
                            if (dynamic != null && state.count >= 0 && (dynamic.getComments().size() >= state.count)) {
                                if (resultMap.containsKey(state.dynamicId)) {
                                    DynamicReadyState s = resultMap.get(state.dynamicId);
                                    s.comment = true;
                                    if (s.praise && s.comment) {
                                        resultMap.remove(state.dynamicId);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Packets that are neither messages nor IQs are never accepted.
                    return false;
                }
                // done once all dynamics arrived and each has its comments and praises
                return messageCount != -1 && tmpMap.size() >= messageCount && resultMap.isEmpty();
            }
        });
        // wait up to 60s for all results
        try {
            // The collector exists before the request goes out, so no early result can slip past
            // it. nextResult returns when the filter accepts or on timeout, and in both cases the
            // collected map is returned. The finally block removes the collector even if
            // sendPacket throws.
            sendPacket(iq);
            response.nextResult(60 * 1000);
        } finally {
            response.cancel();
        }
        return tmpMap;
    }

    /**
     * Streamed query for an already built iq that collects only the dynamics, without comments or
     * praises. It finishes once the count from the matching IQ reply is reached or after 60
     * seconds, and returns whatever has arrived.
     */
    private List<RyDynamic> getDynamicReply(final CoworkersIQ iq) throws RyXMPPException {
        checkReady();
        final List<RyDynamic> resultList = new ArrayList<>();
        PacketCollector response = connection.getXMPPConnection().createPacketCollector(new PacketFilter() {
            private int messageCount = -1;

            @Override
            public boolean accept(Packet packet) {
                if (packet instanceof Message) {
                    Message message = (Message) packet;
                    DynamicResultMessage dynamicResultMessage =
                            (DynamicResultMessage) message.getExtension("result", "urn:xmpp:rooyee:coworkers:v1");
                    if (dynamicResultMessage != null && TextUtils.equals(iq.getQueryId(), dynamicResultMessage.getQueryId())) {
                        CoworkersDynamicExtension dynamic = dynamicResultMessage.getDynamicExtension();
                        if(dynamic != null) {
                            String dynamicId = dynamic.getDynamicId();
                            String text = dynamic.getText();
                            List<String> pictures = dynamic.getPictures();
                            List<String> remind = dynamic.getRemind();
                            String location = dynamic.getLocation();
                            Date timestamp = dynamic.getTimestamp();
                            String video = dynamic.getVideo();
                            String owner = dynamic.getOwner();
                            CoworkersDynamicExtension.Picturetext picturetext = dynamic.getPicturetext();
                            RyDynamic.PictureText pictureText = null;
                            if(picturetext != null) {
                                pictureText = new RyDynamic.PictureText(picturetext.getSubject(), picturetext.getText(),
                                        picturetext.getImgSrc(), picturetext.getImgType(), picturetext.getUrlSrc(), picturetext.getUrlTitle());
                                pictureText.setBody(picturetext.toXML());
                            }
                            RyXMPPDynamic rd = new RyXMPPDynamic(dynamicId,text,pictures,location,remind,timestamp,owner,video,pictureText);
                            resultList.add(rd);
                        }
                    }
                } else {
                    // Only the IQ reply to this request can set the count; every other IQ is
                    // rejected.
                    if (TextUtils.equals(packet.getPacketID(), iq.getPacketID())) {
                        if (packet instanceof CoworkersIQ) {
                            CoworkersIQ i = (CoworkersIQ) packet;
                            if (TextUtils.equals(i.getQueryId(), iq.getQueryId()) && i.getDynamic() != null
                                    && i.getDynamic().getSetExtension() != null) {
                                String countString = i.getDynamic().getSetExtension().getCount();
                                messageCount =  JavaUtils.parseInt(countString, -1);
                            }
                        }
                    } else {
                        return false;
                    }
                }
                return messageCount != -1 && resultList.size() >= messageCount;
            }
        });
        try {
            sendPacket(iq);
            response.nextResult(60 * 1000);
        } finally {
            response.cancel();
        }
        return resultList;
    }

    @Override
    public List<RyComment> getCommentReply(final String dynamicId) throws RyXMPPException {
        checkReady();
        final List<RyComment> list = new ArrayList<>();
        // get comment list sync
        final CoworkersIQ iq = new CoworkersIQ();
        iq.setTo(serviceJid);
        iq.setType(IQ.Type.GET);
        // The packet id doubles as the query id, so one value matches both the streamed comments
        // and the reply.
        iq.setQueryId(iq.getPacketID());
        iq.setDynamicId(dynamicId);
        iq.setActionType(CoworkersIQ.ActionType.get_comment_list);
        PacketCollector response = connection.getXMPPConnection().createPacketCollector(new PacketFilter() {
            public int messageCount = -1;

            @Override
            public boolean accept(Packet packet) {
                if (packet instanceof Message) {
                    Message message = (Message) packet;
                    DynamicResultMessage dynamicResultMessage =
                            (DynamicResultMessage) message.getExtension("result", "urn:xmpp:rooyee:coworkers:v1");
                    if (dynamicResultMessage != null && TextUtils.equals(iq.getQueryId(), dynamicResultMessage.getQueryId())) {
                        DynamicCommentExtension commentExtension = dynamicResultMessage.getCommentExtension();
                        if (commentExtension != null) {
                            String did = commentExtension.getDynamicId();
                            String id = commentExtension.getComId();
                            String from = commentExtension.getFrom();
                            String text = commentExtension.getText();
                            String target = commentExtension.getTarget();
                            Date date = commentExtension.getTimestamp();
                            list.add(new RyXMPPComment(id, from, text, target, date, did));
                        }
                    }
                } else {
                    if (TextUtils.equals(packet.getPacketID(), iq.getPacketID())) {
                        if (packet instanceof CoworkersIQ) {
                            CoworkersIQ i = (CoworkersIQ) packet;
                            // A count of 0 completes the call as soon as the reply arrives.
                            if (TextUtils.equals(i.getQueryId(), iq.getQueryId()) && i.getCount()!=null) {
                                messageCount = JavaUtils.parseInt(i.getCount(), -1);
                            }
                        }
                    } else {
                        return false;
                    }
                }
                return messageCount != -1 && list.size() >= messageCount;
            }
        });
        // The collector is created before sending so no early comment is missed, and it is
        // cancelled in finally even if sending throws.
        try {
            sendPacket(iq);
            response.nextResult(60 * 1000);
        } finally {
            response.cancel();
        }
        return list;
    }

}
