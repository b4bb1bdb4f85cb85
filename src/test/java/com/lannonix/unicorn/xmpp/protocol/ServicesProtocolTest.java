/*
 * Checks the remaining service stanzas: coworker posts and reminders, stored client settings,
 * presence extras, the service center, outband accounts, push and location lookups, time, disco
 * and user search. Coworker posts are built in code and passed through Stanzas.roundTrip. Most
 * other stanzas arrive as raw XML read with Stanzas.parse. The stored-settings test feeds toXML
 * output of freshly built extensions back into a hand-written pubsub event, checking writer and
 * reader against each other. The same instant appears in several timestamp formats, and the tests
 * expect each to yield the same epoch milliseconds regardless of the JVM time zone.
 */
package com.lannonix.unicorn.xmpp.protocol;

import android.app.Application;

import com.lannonix.unicorn.xmpp.protocol.packet.ApplicationBadgeExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.CoworkerRemindExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.CoworkersDynamicExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.CoworkersIQ;
import com.lannonix.unicorn.xmpp.protocol.packet.DynamicResultMessage;
import com.lannonix.unicorn.xmpp.protocol.packet.LbsIq;
import com.lannonix.unicorn.xmpp.protocol.packet.NickNameExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.NodeExtensionPresence;
import com.lannonix.unicorn.xmpp.protocol.packet.OrganizationExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.OutbandAccountsIQ;
import com.lannonix.unicorn.xmpp.protocol.packet.PnsIQ;
import com.lannonix.unicorn.xmpp.protocol.packet.PrivacyExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.ResultSetExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.ServiceCenterChannel;
import com.lannonix.unicorn.xmpp.protocol.packet.ServiceCenterExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.ServiceCenterIQHotChannel;
import com.lannonix.unicorn.xmpp.protocol.packet.TimeIQ;
import com.lannonix.unicorn.xmpp.protocol.packet.UserSearchForm;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.DataForm;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubElementType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServicesProtocolTest {

    @Test
    public void coworkersPostsPagesAndReminds() throws Exception {
        CoworkersIQ publish = new CoworkersIQ();
        publish.setType(IQ.Type.SET);
        CoworkersDynamicExtension post = new CoworkersDynamicExtension();
        post.setText("今天上线");
        // A single picture URL; the list is read back and its first entry compared.
        post.setPictures(Arrays.asList("http://127.0.0.1:1/a.png"));
        // The remind JIDs must come back in the same order, since the comparison is against an
        // ordered list.
        post.setRemind(Arrays.asList("bob@localhost", "carol@localhost"));
        CoworkersDynamicExtension.Picturetext link = new CoworkersDynamicExtension.Picturetext();
        link.setSubject("s");
        link.setUrlSrc("http://127.0.0.1:1/x");
        post.setPicturetext(link);
        publish.setDynamicExtension(post);
        // getDynamic on the returned IQ gives the post that was set with setDynamicExtension.
        CoworkersDynamicExtension sent = ((CoworkersIQ) Stanzas.roundTrip(publish)).getDynamic();
        assertEquals("今天上线", sent.getText());
        assertEquals("http://127.0.0.1:1/a.png", sent.getPictures().get(0));
        assertEquals(Arrays.asList("bob@localhost", "carol@localhost"), sent.getRemind());
        assertEquals("http://127.0.0.1:1/x", sent.getPicturetext().getUrlSrc());

        // A page answer carries only a query id and an RSM count, which is read as the string "2".
        CoworkersIQ page = Stanzas.parse("<iq type='result' id='c1'><query xmlns='urn:xmpp:rooyee:coworkers:v1' queryid='q1'>"
                + "<dynamic><set xmlns='http://jabber.org/protocol/rsm'><count>2</count></set></dynamic></query></iq>");
        assertEquals("q1", page.getQueryId());
        assertEquals("2", page.getDynamic().getSetExtension().getCount());

        // The praise-list action carries the post id and one liker with a UTC timestamp that has
        // milliseconds.
        CoworkersIQ praises = Stanzas.parse("<iq type='result' id='c2'><query xmlns='urn:xmpp:rooyee:coworkers:v1' action='praise_list'>"
                + "<dynamic-id>d1</dynamic-id><items><item jid='bob@localhost' timestamp='2026-01-02T03:04:05.000Z'/></items></query></iq>");
        assertEquals("d1", praises.getDynamicId());
        assertEquals("bob@localhost", praises.getItems().get(0).getJid());
        // 1767323045000 is the epoch millisecond value of the stamp above; the same number is
        // expected below for a stamp with no zone or milliseconds.
        assertEquals(1767323045000L, praises.getItems().get(0).getTimestamp().getTime());

        // The post's timestamp has no zone designator, and the assertion below expects it read as
        // UTC.
        Message result = Stanzas.parse("<message from='coworkers.localhost'><result xmlns='urn:xmpp:rooyee:coworkers:v1' queryid='q1'>"
                + "<dynamic><dynamic-id>d1</dynamic-id><owner>ann@localhost</owner><text>hi</text>"
                + "<timestamp>2026-01-02T03:04:05</timestamp><video url='http://127.0.0.1:1/v.mp4'/></dynamic></result></message>");
        DynamicResultMessage dynamic = (DynamicResultMessage) result.getExtension("result", "urn:xmpp:rooyee:coworkers:v1");
        assertEquals("q1", dynamic.getQueryId());
        assertEquals("ann@localhost", dynamic.getDynamicExtension().getOwner());
        assertEquals("http://127.0.0.1:1/v.mp4", dynamic.getDynamicExtension().getVideo());
        assertEquals(1767323045000L, dynamic.getDynamicExtension().getTimestamp().getTime());

        // The reminder's stamp is in a compact form and is compared as a raw string, so it is not
        // parsed into a date.
        Message remind = Stanzas.parse("<message from='coworkers.localhost'><x xmlns='urn:xmpp:rooyee:coworkers:v1' type='praise'"
                + " from='bob@localhost' dynamic-id='d1' stamp='20260102T03:04:05'/></message>");
        CoworkerRemindExtension notice = (CoworkerRemindExtension) remind.getExtension("x", "urn:xmpp:rooyee:coworkers:v1");
        assertEquals("praise", notice.getType());
        assertEquals("d1", notice.getDynamicId());
        assertEquals("20260102T03:04:05", notice.getStamp());
    }

    @Test
    public void clientConfigurationItemsAndPresenceExtras() throws Exception {
        // The privacy settings arrive as the payload of an item in the storage:config pubsub node.
        Message event = Stanzas.parse("<message from='localhost'><event xmlns='http://jabber.org/protocol/pubsub#event'>"
                + "<items node='storage:config'><item id='privacy'><privacy xmlns='urn:xmpp:rooyee:configuration:privacy:v1'>"
                + "<reject_stranger/></privacy></item></items></event></message>");
        ItemsExtension items = (ItemsExtension) ((EventElement) event.getExtension("event", "http://jabber.org/protocol/pubsub#event"))
                .getExtensions().get(0);
        PrivacyExtension privacy = (PrivacyExtension) ((PayloadItem<?>) items.getItems().get(0)).getPayload();
        // The reject_stranger element makes isStrangerMessage false. No element sets privacy
        // visibility, and it reads as true.
        assertFalse(privacy.isStrangerMessage());
        assertTrue(privacy.isPrivacyVisible());

        // Built in code and embedded through toXML in a hand-written event below, so the
        // extension's writer and the pubsub payload reader must agree.
        OrganizationExtension organization = new OrganizationExtension();
        organization.setSort("name");
        organization.setDisablePresence(true);
        organization.setWeight(4);
        NodeExtensionPresence status = new NodeExtensionPresence(PubSubElementType.PUBLISH);
        status.setStatus("出差中");
        Message published = Stanzas.parse("<message><event xmlns='http://jabber.org/protocol/pubsub#event'><items node='storage:config'>"
                + "<item id='organization'>" + organization.toXML() + "</item><item id='presence'>" + status.toXML()
                + "</item></items></event></message>");
        // Items keep document order: organization first, presence second.
        List<?> stored = ((ItemsExtension) ((EventElement) published.getExtension("event", "http://jabber.org/protocol/pubsub#event"))
                .getExtensions().get(0)).getItems();
        OrganizationExtension readOrganization = (OrganizationExtension) ((PayloadItem<?>) stored.get(0)).getPayload();
        assertEquals("name", readOrganization.getSort());
        assertTrue(readOrganization.isDisablePresence());
        assertEquals(4, readOrganization.getWeight());
        assertEquals("出差中", ((NodeExtensionPresence) ((PayloadItem<?>) stored.get(1)).getPayload()).getStatus());

        // A subscribe presence from an app carries a nickname and a badge. The badge is parsed
        // into the int 5 rather than kept as text.
        Presence presence = Stanzas.parse("<presence from='news@app.localhost' type='subscribe'>"
                + "<nick xmlns='http://jabber.org/protocol/nick'>新闻</nick><app xmlns='urn:xmpp:rooyee:app:v1:badge'><badge>5</badge></app></presence>");
        assertEquals("新闻", ((NickNameExtension) presence.getExtension("http://jabber.org/protocol/nick")).getNickName());
        assertEquals(5, ((ApplicationBadgeExtension) presence.getExtension("urn:xmpp:rooyee:app:v1:badge")).getBadge());
    }

    @Test
    public void serviceCenterInvitesMenusAndChannels() throws Exception {
        // The invite's attributes map to getters one to one; roomtype stays the string "1".
        Message invite = Stanzas.parse("<message from='service.localhost'><x xmlns='urn:xmpp:rooyee:servicecenter:v1'>"
                + "<invite channel='c1@service.localhost' reason='invite' room='r1@groupchat.localhost' roomtype='1'/></x></message>");
        ServiceCenterExtension.Invite room = ((ServiceCenterExtension) invite.getExtension("x", "urn:xmpp:rooyee:servicecenter:v1")).getInvite();
        assertEquals("c1@service.localhost", room.getChannel());
        assertEquals("invite", room.getReason());
        assertEquals("r1@groupchat.localhost", room.getRoom());
        assertEquals("1", room.getRoomtype());

        // The visitor namespace yields a ServiceCenterChannel; the menu extra is JSON text kept
        // verbatim.
        ServiceCenterChannel menu = Stanzas.parse("<iq type='result' id='s1'><query xmlns='urn:xmpp:rooyee:servicecenter:v1:visitor'>"
                + "<menu><extra>{\"m\":1}</extra></menu></query></iq>");
        assertEquals("{\"m\":1}", menu.getMenu().getExtra());

        // The hot channel item texts become a list of JIDs in document order.
        ServiceCenterIQHotChannel hot = Stanzas.parse("<iq type='result' id='s2'><query xmlns='urn:xmpp:rooyee:servicecenter:v1'>"
                + "<hot-channel><items><item>c1@service.localhost</item><item>c2@service.localhost</item></items></hot-channel></query></iq>");
        assertEquals(Arrays.asList("c1@service.localhost", "c2@service.localhost"), hot.getItems());
    }

    @Test
    public void accountsPushLocationTimeDiscoAndSearch() throws Exception {
        OutbandAccountsIQ accounts = Stanzas.parse("<iq type='result' id='x1'><query xmlns='urn:xmpp:rooyee:outbandaccounts:v2'>"
                + "<entry xmlns='urn:xmpp:rooyee:outbandaccounts:v2:sip'><account>1001</account><password>pw</password>"
                + "<regserver>127.0.0.1</regserver><proxyport>5060</proxyport><regtimeout>600</regtimeout></entry></query></iq>");
        assertEquals("1001", accounts.getSip().getAccount());
        assertEquals("pw", accounts.getSip().getPassword());
        assertEquals("127.0.0.1", accounts.getSip().getRegServer());
        // The proxy port and registration timeout are parsed into ints, while the account stays a
        // string.
        assertEquals(5060, accounts.getSip().getProxyPort());
        assertEquals(600, accounts.getSip().getRegTimeout());

        PnsIQ pns = Stanzas.parse("<iq type='result' id='x2'><query xmlns='urn:xmpp:rooyee:pushnotification:v1'>"
                + "<server jid='pns.localhost'/></query></iq>");
        assertEquals("pns.localhost", pns.getServer().getJid());

        LbsIq near = Stanzas.parse("<iq type='result' id='x3'><query xmlns='urn:xmpp:rooyee:lbs:v1'>"
                + "<item jid='bob@localhost' lat='31.2' lon='121.5'/></query></iq>");
        // Coordinates are kept as strings, so "121.5" is compared textually.
        assertEquals("121.5", near.getItems().get(0).getLon());

        // The tzo offset is present but not checked; the utc value must give the same epoch
        // milliseconds as the coworker timestamps above.
        TimeIQ time = Stanzas.parse("<iq type='result' id='x4'><time xmlns='urn:xmpp:time'><tzo>+08:00</tzo>"
                + "<utc>2026-01-02T03:04:05.000Z</utc></time></iq>");
        assertEquals(1767323045000L, time.getUtc().getTime());

        DiscoverInfo info = Stanzas.parse("<iq type='result' id='x5'><query xmlns='http://jabber.org/protocol/disco#info'>"
                + "<identity category='server' type='im'/><feature var='urn:xmpp:rooyee:organization:2'/></query></iq>");
        assertTrue(info.containsFeature("urn:xmpp:rooyee:organization:2"));

        UserSearchForm form = new UserSearchForm();
        form.setNickName("bob");
        form.setIsOnline(true);
        // The form's XML must carry the user-search form type value and the nickname as a
        // text-single field.
        String xml = form.getDataFormToSend().toXML();
        assertTrue(xml.contains("<value>urn:xmpp:rooyee:user:v1:usersearch</value>"));
        assertTrue(xml.contains("<field var=\"user#nickname\" type=\"text-single\"><value>bob</value></field>"));
        // A search answer holds a data-form result and an RSM count side by side in one query.
        IQ found = Stanzas.parse("<iq type='result' id='x6' from='localhost'><query xmlns='jabber:iq:search'>"
                + "<x xmlns='jabber:x:data' type='result'><item><field var='user#vcard_jid'><value>bob@localhost</value></field>"
                + "</item></x><set xmlns='http://jabber.org/protocol/rsm'><count>1</count></set></query></iq>");
        assertEquals("1", ((ResultSetExtension) found.getExtension("http://jabber.org/protocol/rsm")).getCount());
        DataForm.Item row = ((DataForm) found.getExtension("x", "jabber:x:data")).getItems().next();
        // Takes the first field of the first row and its first value.
        assertEquals("bob@localhost", row.getFields().next().getValues().next());
        ResultSetExtension page = new ResultSetExtension();
        page.setIndex(20);
        page.setMax(10);
        // Index is set before max, yet max is written first, so element order comes from the
        // writer and not from the order of the setter calls.
        assertEquals("<set xmlns=\"http://jabber.org/protocol/rsm\"><max>10</max><index>20</index></set>", page.toXML());
    }
}
