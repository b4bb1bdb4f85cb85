/*
 * Checks that the chat-level packet extensions come back through the Stanzas helper with their
 * values intact. Some tests build a stanza in code and pass it to Stanzas.roundTrip. Others hand
 * raw XML to Stanzas.parse. Every check is done through typed getters. The tests share no fields,
 * and each looks up an extension by element name and namespace or by namespace alone. A missing or
 * differently typed extension therefore fails as a NullPointerException or ClassCastException at
 * the cast or getter, not as an assertion message. The Turkish-locale test changes the JVM-wide
 * default locale and restores it before returning.
 */
package com.lannonix.unicorn.xmpp.protocol;

import com.lannonix.unicorn.protocol.jingle.JingleActionEnum;
import com.lannonix.unicorn.protocol.packet.JingleContent;
import com.lannonix.unicorn.protocol.packet.JingleExtension;
import com.lannonix.unicorn.protocol.packet.JingleOfflineFileDescription;
import com.lannonix.unicorn.xmpp.protocol.packet.AdvanceMessageExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.ForwardExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.MessageRoamingIQ;
import com.lannonix.unicorn.xmpp.protocol.packet.MessageStateReply;
import com.lannonix.unicorn.xmpp.protocol.packet.MessageStateRequest;
import com.lannonix.unicorn.xmpp.protocol.packet.OfflineFileExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.ReceiptsExtensionReceived;
import com.lannonix.unicorn.xmpp.protocol.packet.ResultSetExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.RoamingExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.RoamingResultMessage;
import com.lannonix.unicorn.xmpp.protocol.packet.RooyeeRichTextExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.SubjectExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.VCardExtensionUpdate;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric with the base android.app.Application supplies the Android classes the packet code
 * runs against, without any app-specific Application subclass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageProtocolTest {

    /**
     * Four unrelated extensions share one chat message, so each must be found again by its own
     * element and namespace pair without being overwritten by the others.
     */
    @Test
    public void chatExtensionsBuiltByTheMessageManagerReadBack() throws Exception {
        Message message = new Message("bob@localhost/pc", Message.Type.chat);
        message.addExtension(new MessageStateRequest());
        SubjectExtension subject = new SubjectExtension();
        // The subject mixes non-ASCII text with an ampersand, so the equality check below holds
        // only if the writer escapes the ampersand and the reader unescapes it.
        subject.setSubject("周报 & plan");
        message.addExtension(subject);
        AdvanceMessageExtension advance = new AdvanceMessageExtension();
        AdvanceMessageExtension.Rule rule = new AdvanceMessageExtension.Rule();
        // A single-entry extra map; the value stays the string "3" and is read back through
        // getRule().getExtraMap().
        rule.addExtra(Collections.singletonMap("rtp_badge", "3"));
        advance.setRule(rule);
        message.addExtension(advance);
        RoamingExtension roaming = new RoamingExtension();
        RoamingExtension.StartReading reading = new RoamingExtension.StartReading();
        reading.setJid("carol@localhost");
        // The reading cursor is typed groupchat while the carrying message is chat, so the
        // assertion on getMessageType proves the type came from StartReading and not from the
        // outer stanza.
        reading.setMessageType(Message.Type.groupchat);
        roaming.setStartReading(reading);
        message.addExtension(roaming);

        Message read = Stanzas.roundTrip(message);
        // The state request carries no fields, so only its type can be checked.
        assertTrue(read.getExtension("x", "urn:xmpp:rooyee:message:state:v1:request") instanceof MessageStateRequest);
        assertEquals("周报 & plan", ((SubjectExtension) read.getExtension("x", "urn:xmpp:rooyee:message:extra:v1")).getSubject());
        assertEquals("3", ((AdvanceMessageExtension) read.getExtension("advance", "urn:xmpp:rooyee:advance:message:v1"))
                .getRule().getExtraMap().get("rtp_badge"));
        RoamingExtension readRoaming = (RoamingExtension) read.getExtension("x", "urn:xmpp:rooyee:messageroaming:v1");
        assertEquals("carol@localhost", readRoaming.getStartReading().getJid());
        assertEquals(Message.Type.groupchat, readRoaming.getStartReading().getMessageType());
        // Only StartReading was set, so a reader that invents an empty stop element would fail
        // here.
        assertNull(readRoaming.getStopReading());
    }

    @Test
    public void richTextKeepsStylesAndFileTypes() throws Exception {
        RooyeeRichTextExtension rich = new RooyeeRichTextExtension();
        // The four flags are passed as true, false, true, false; the checks below read back isBold
        // and isUnderline as true.
        rich.putRichText("重要", "宋体", "12", "#FF0000", true, false, true, false);
        // The last argument is null, so the round trip succeeds only if the rich-file writer copes
        // with that missing value.
        rich.putRichFile("s2", "a.pdf", 10, "application/pdf", "xmpp:offlinefile.localhost?recvfile", "session-initiate", null);
        Message message = new Message("bob@localhost", Message.Type.chat);
        message.addExtension(rich);

        // Looked up by namespace alone; the casts below take the children in the order they were
        // put, text first and file second, and break if that order changes.
        Iterator<PacketExtension> parts = ((RooyeeRichTextExtension) ((Message) Stanzas.roundTrip(message))
                .getExtension("urn:xmpp:rooyee:richtext:v1")).getExtensions().iterator();
        RooyeeRichTextExtension.RichText text = (RooyeeRichTextExtension.RichText) parts.next();
        assertTrue(text.isBold());
        assertTrue(text.isUnderline());
        assertEquals("application/pdf", ((RooyeeRichTextExtension.RichFile) parts.next()).getMime());
    }

    /**
     * Parse-only checks for stanzas that only arrive from peers, so no builder side is exercised.
     */
    @Test
    public void deliveryStatesAndReceiptsFromPeers() throws Exception {
        Message state = Stanzas.parse("<message from='bob@localhost/pc' to='ann@localhost/m'>"
                + "<x xmlns='urn:xmpp:rooyee:message:state:v1:reply' id='m1' state='delivered'/></message>");
        MessageStateReply reply = (MessageStateReply) state.getExtension("x", "urn:xmpp:rooyee:message:state:v1:reply");
        assertEquals("m1", reply.getId());
        assertEquals("delivered", reply.getState());

        Message receipt = Stanzas.parse("<message from='bob@localhost/pc'><received xmlns='urn:xmpp:receipts' id='m2'/></message>");
        assertEquals("m2", ((ReceiptsExtensionReceived) receipt.getExtension("received", "urn:xmpp:receipts")).getId());

        // Two x children differ only by namespace, and each lookup must return its own one. The
        // state element is empty, so for it only presence is asserted.
        Presence presence = Stanzas.parse("<presence from='bob@localhost/pc'><x xmlns='urn:xmpp:rooyee:message:state:v1'/>"
                + "<x xmlns='vcard-temp:x:update'><photo>ab12</photo></x></presence>");
        assertNotNull(presence.getExtension("urn:xmpp:rooyee:message:state:v1"));
        assertEquals("ab12", ((VCardExtensionUpdate) presence.getExtension("x", "vcard-temp:x:update")).getPhoto());
    }

    @Test
    public void offlineFileOfferSurvivesTheWire() throws Exception {
        Message message = new Message("bob@localhost", Message.Type.chat);
        JingleExtension jingle = new JingleExtension();
        jingle.setAction(JingleActionEnum.SESSION_INITIATE);
        jingle.setInitiator("offlinefile.localhost");
        jingle.setSid("s1");
        // The content is created with a creator JID and the name "file"; its description carries
        // the file offer.
        JingleContent content = new JingleContent("ann@localhost", "file");
        JingleOfflineFileDescription file = new JingleOfflineFileDescription();
        file.addTarget("bob@localhost");
        file.setHash("h1");
        // A space in the file name must come back unchanged, not encoded or trimmed.
        file.setFileName("a b.png");
        file.setSize(2048);
        file.setMimeType("image/png");
        content.setDescription(file);
        jingle.addContent(content);
        OfflineFileExtension offline = new OfflineFileExtension();
        offline.setJingle(jingle);
        message.addExtension(offline);

        Message read = Stanzas.roundTrip(message);
        JingleExtension readJingle = ((OfflineFileExtension) read.getExtension("urn:xmpp:rooyee:offlinefile:v1")).getJingle();
        assertEquals(JingleActionEnum.SESSION_INITIATE, readJingle.getAction());
        assertEquals("offlinefile.localhost", readJingle.getInitiator());
        assertEquals("s1", readJingle.getSid());
        // getContents yields an iterator; next takes the single content added above.
        JingleOfflineFileDescription readFile = (JingleOfflineFileDescription) readJingle.getContents().next().getDescription();
        assertEquals("h1", readFile.getHash());
        assertEquals("a b.png", readFile.getFileName());
        assertEquals(2048, readFile.getSize());
        assertEquals("image/png", readFile.getMimeType());
        // Compared with a one-element list, so a duplicated or lost target fails.
        assertEquals(Collections.singletonList("bob@localhost"), readFile.getTargets());

        // A terminate sent by the server whose reason has an empty condition element.
        Message terminated = Stanzas.parse("<message from='offlinefile.localhost'><x xmlns='urn:xmpp:rooyee:offlinefile:v1'>"
                + "<jingle xmlns='urn:xmpp:jingle:1' action='session-terminate' sid='s1'><reason><failed-transport/></reason>"
                + "</jingle></x></message>");
        JingleExtension end = ((OfflineFileExtension) terminated.getExtension("urn:xmpp:rooyee:offlinefile:v1")).getJingle();
        assertEquals(JingleActionEnum.SESSION_TERMINATE, end.getAction());
        // toString of the reason type gives the hyphenated element name, while the next test
        // compares the enum constant alternative_session directly.
        assertEquals("failed-transport", end.getReason().getType().toString());
    }

    /**
     * The reason condition has a nested sid child, and the reason parser must step over it without
     * losing the condition itself.
     */
    @Test
    public void aTerminateReasonWithAChildKeepsItsCondition() throws Exception {
        Message terminated = Stanzas.parse("<message from='offlinefile.localhost'><x xmlns='urn:xmpp:rooyee:offlinefile:v1'>"
                + "<jingle xmlns='urn:xmpp:jingle:1' action='session-terminate' sid='s1'><reason><alternative-session><sid>s2</sid>"
                + "</alternative-session></reason></jingle></x></message>");
        JingleExtension end = ((OfflineFileExtension) terminated.getExtension("urn:xmpp:rooyee:offlinefile:v1")).getJingle();
        assertEquals(JingleExtension.Reason.Type.alternative_session, end.getReason().getType());
    }

    /**
     * In a Turkish locale the upper case of "i" is a dotted capital I. An action name upper-cased
     * with the default locale would then not equal SESSION_INITIATE, so this test expects matching
     * that does not depend on the locale.
     */
    @Test
    public void jingleActionsReadUnderATurkishLocale() throws Exception {
        // The previous default is kept so the finally block can put it back.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Message offer = Stanzas.parse("<message from='offlinefile.localhost'><x xmlns='urn:xmpp:rooyee:offlinefile:v1'>"
                    + "<jingle xmlns='urn:xmpp:jingle:1' action='session-initiate' sid='s1'/></x></message>");
            assertEquals(JingleActionEnum.SESSION_INITIATE,
                    ((OfflineFileExtension) offer.getExtension("urn:xmpp:rooyee:offlinefile:v1")).getJingle().getAction());
        } finally {
            // Restored in finally so later tests in the same JVM see the original locale even when
            // the assertion fails.
            Locale.setDefault(locale);
        }
    }

    /**
     * Covers a message forwarded to another device of the same account and one replayed from the
     * server archive.
     */
    @Test
    public void copiesForOtherDevicesAndArchivedMessages() throws Exception {
        Message original = new Message("bob@localhost", Message.Type.chat);
        original.setPacketID("m3");
        // Angle brackets in the body must be escaped on write and restored on read.
        original.setBody("hi <there>");
        Message copy = new Message("ann@localhost/pad", Message.Type.chat);
        ForwardExtension forward = new ForwardExtension();
        // The delay is built from a millisecond count that is a whole number of seconds. A stamp
        // format without milliseconds still reads it back exactly at the getTime check.
        forward.setDelay(new DelayInfo(new DelayInformation(new Date(1000000000000L))));
        forward.setMessage(original);
        copy.addExtension(forward);

        ForwardExtension read = (ForwardExtension) ((Message) Stanzas.roundTrip(copy)).getExtension("urn:xmpp:forward:0");
        assertEquals("m3", read.getMessage().getPacketID());
        assertEquals("hi <there>", read.getMessage().getBody());
        assertEquals(1000000000000L, read.getDelay().getStamp().getTime());

        // The archived copy nests a forwarded element holding a delay and an inner message in the
        // jabber:client namespace inside the roaming result.
        Message archived = Stanzas.parse("<message to='ann@localhost/m'><result xmlns='urn:xmpp:rooyee:messageroaming:v1' queryid='q1'>"
                + "<forwarded xmlns='urn:xmpp:forward:0'><delay xmlns='urn:xmpp:delay' stamp='2026-01-02T03:04:05Z'/>"
                + "<message xmlns='jabber:client' from='bob@localhost/pc' to='ann@localhost' id='m4' type='chat'><body>old</body></message>"
                + "</forwarded></result></message>");
        // Looked up by namespace only; the result's getExtension returns the forward whose inner
        // message is then read.
        RoamingResultMessage result = (RoamingResultMessage) archived.getExtension("urn:xmpp:rooyee:messageroaming:v1");
        assertEquals("q1", result.getQueryid());
        assertEquals("old", result.getExtension().getMessage().getBody());
        assertEquals("m4", result.getExtension().getMessage().getPacketID());
    }

    @Test
    public void roamingSearchAndItsCount() throws Exception {
        MessageRoamingIQ search = new MessageRoamingIQ();
        search.setType(IQ.Type.GET);
        search.setQueryid("q2");
        MessageRoamingIQ.Search filter = new MessageRoamingIQ.Search();
        filter.setWithJid("bob@localhost");
        ResultSetExtension set = new ResultSetExtension();
        // The page size is set but not asserted; only the query id and peer JID are checked after
        // the trip.
        set.setMax(20);
        filter.setResultSet(set);
        search.setSearch(filter);
        MessageRoamingIQ sent = Stanzas.roundTrip(search);
        assertEquals("q2", sent.getQueryid());
        assertEquals("bob@localhost", sent.getSearch().getWithJid());

        // The answer carries an RSM count and a read cursor beside the search element.
        MessageRoamingIQ answer = Stanzas.parse("<iq type='result' id='r1'><query xmlns='urn:xmpp:rooyee:messageroaming:v1' queryid='q2'>"
                + "<search><set xmlns='http://jabber.org/protocol/rsm'><count>7</count></set></search>"
                + "<read-cursor jid='bob@localhost' message-type='chat' unread='4'/></query></iq>");
        // The count is read back as the string "7", while the unread attribute is parsed into the
        // int 4.
        assertEquals("7", answer.getSearch().getResultSet().getCount());
        assertEquals(4, answer.getReadCursor().getUnread());
    }
}
