/*
 * Checks the organization directory, portal (rtp) and application-list stanzas against the packet
 * classes. Outgoing queries are built in code and passed through Stanzas.roundTrip, while server
 * answers are written as raw XML and read with Stanzas.parse. Each test stands alone, and lookups
 * use both element name and namespace where two extensions share a name, as the rtp organization
 * count and group do. Values the server sends as text are checked in the types their getters
 * return, such as string badges and float sort keys.
 */
package com.lannonix.unicorn.xmpp.protocol;

import android.app.Application;

import com.lannonix.unicorn.xmpp.protocol.organization.OrganizationGroup;
import com.lannonix.unicorn.xmpp.protocol.organization.OrganizationItem;
import com.lannonix.unicorn.xmpp.protocol.packet.ApplicationFollowExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.ApplicationIQ;
import com.lannonix.unicorn.xmpp.protocol.packet.ApplicationItemExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.OrganizationV2ExtensionDownload3;
import com.lannonix.unicorn.xmpp.protocol.packet.OrganizationV2IQ;
import com.lannonix.unicorn.xmpp.protocol.packet.OrganizationV2ExtensionVCard;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionAccount;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionApps;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionConfig;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionOrganizationCount;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionOrganizationGroup;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpIQ;
import com.lannonix.unicorn.xmpp.protocol.rtp.RtpAccount;
import com.lannonix.unicorn.xmpp.protocol.rtp.RtpApp;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrganizationProtocolTest {

    @Test
    public void organizationTreeMembersAndCounts() throws Exception {
        OrganizationV2IQ ask = new OrganizationV2IQ();
        // The language is set but not asserted; only the group id is compared after the round
        // trip.
        ask.setLanguage("zh");
        OrganizationV2IQ.Items items = new OrganizationV2IQ.Items();
        items.setGroupid("g2");
        ask.setItems(items);
        assertEquals("g2", ((OrganizationV2IQ) Stanzas.roundTrip(ask)).getItems().getGroupid());

        // g2 is nested inside g1 and g3 is its sibling, so the top-level list must hold only g1
        // and g3. The nested group must be reached through the parent's own list.
        OrganizationV2IQ groups = Stanzas.parse("<iq type='result' id='o1'><organization xmlns='urn:xmpp:rooyee:organization:2'>"
                + "<groups><group id='g1' title='总部' weight='2'><group id='g2' title='研发部' weight='1'/></group>"
                + "<group id='g3' title='分部'/></groups></organization></iq>");
        Iterator<OrganizationGroup> top = groups.getGroups().getGroups().iterator();
        OrganizationGroup head = top.next();
        assertEquals("总部", head.getTitle());
        // The weight attribute is parsed into an int; g3 has none and is not checked for it.
        assertEquals(2, head.getWeight());
        assertEquals("g2", head.getGroups().get(0).getId());
        assertEquals("g3", top.next().getId());

        // One member with every attribute set; pyinitials maps to getPyInitials and number keeps
        // its leading zeros as text.
        OrganizationV2IQ people = Stanzas.parse("<iq type='result' id='o2'><organization xmlns='urn:xmpp:rooyee:organization:2'>"
                + "<items groupid='g2'><item jid='bob@localhost' name='鲍勃' sex='男' py='baobo' pyinitials='bb' mobile='13800000000'"
                + " position='工程师' email='bob@localhost' number='007'/></items></organization></iq>");
        OrganizationItem bob = people.getItems().getItems().iterator().next();
        assertEquals("bob@localhost", bob.getJid());
        assertEquals("鲍勃", bob.getName());
        assertEquals("bb", bob.getPyInitials());
        assertEquals("13800000000", bob.getMobile());
        assertEquals("007", bob.getNumber());

        // Count and snapshot are siblings in one organization element, and each gets its own
        // getter.
        OrganizationV2IQ count = Stanzas.parse("<iq type='result' id='o3'><organization xmlns='urn:xmpp:rooyee:organization:2'>"
                + "<count groupid='g2' max='12' online='5'/><snapshot version='v9'/></organization></iq>");
        assertEquals(12, count.getCount().getMax());
        assertEquals(5, count.getCount().getOnline());
        assertEquals("v9", count.getSnapshot().getVersion());

        // Only the version 3 download namespace is present. The null lookup for version 2 below
        // shows the two versions are kept apart by namespace and not by element name.
        OrganizationV2IQ download = Stanzas.parse("<iq type='result' id='o4'><organization xmlns='urn:xmpp:rooyee:organization:2'>"
                + "<download xmlns='urn:xmpp:rooyee:organization:download:3'><url>http://127.0.0.1:1/org.xml</url><hash>h</hash>"
                + "</download><vCard xmlns='urn:xmpp:rooyee:organization:vcard:2'><position title='职位' weight='3'>经理</position>"
                + "</vCard></organization></iq>");
        OrganizationV2ExtensionDownload3 d3 = (OrganizationV2ExtensionDownload3) download.getExtension("urn:xmpp:rooyee:organization:download:3");
        assertEquals("http://127.0.0.1:1/org.xml", d3.getUrls().get(0));
        assertNull(download.getExtension("urn:xmpp:rooyee:organization:download:2"));
        OrganizationV2ExtensionVCard vCard = (OrganizationV2ExtensionVCard) download.getExtension("urn:xmpp:rooyee:organization:vcard:2");
        // The position's text content is its value, while title and weight come from attributes;
        // the weight is read as the int 3.
        assertEquals("经理", vCard.getPosition().getValue());
        assertEquals(3, vCard.getPosition().getWeight());
    }

    @Test
    public void rtpOrganizationAppsConfigAndAccounts() throws Exception {
        RtpIQ ask = new RtpIQ();
        RtpExtensionAccount account = new RtpExtensionAccount();
        // The account query names the account by JID only; the answer below adds the username.
        account.addItem(new RtpAccount("ann@localhost"));
        ask.addExtension(account);
        RtpExtensionOrganizationCount askCount = new RtpExtensionOrganizationCount();
        askCount.setGroupid("g1");
        ask.addExtension(askCount);
        RtpIQ sent = Stanzas.roundTrip(ask);
        // Both the count and group extensions use the element name organization, so each lookup
        // needs the namespace to tell them apart.
        assertEquals("ann@localhost", ((RtpExtensionAccount) sent.getExtension("account", "urn:xmpp:rtp:v2:account")).getItems().get(0).getJid());
        assertEquals("g1", ((RtpExtensionOrganizationCount) sent.getExtension("organization", "urn:xmpp:rtp:v2:organization:count")).getGroupid());

        // One answer carries five extensions, and each is read back independently.
        RtpIQ answer = Stanzas.parse("<iq type='result' id='r1'><rtp xmlns='urn:xmpp:rtp:v2'>"
                + "<apps xmlns='urn:xmpp:rtp:v2:apps'><app id='mail'><title>邮件</title><loadtype>per_click</loadtype><sort>2.5</sort></app></apps>"
                + "<config xmlns='urn:xmpp:rtp:v2:config'><item key='sdk'>http://127.0.0.1:1/sdk</item></config>"
                + "<account xmlns='urn:xmpp:rtp:v2:account'><item jid='ann@localhost' username='ann01'/></account>"
                + "<organization xmlns='urn:xmpp:rtp:v2:organization:count' groupid='g1' max='8' online='3'/>"
                + "<organization xmlns='urn:xmpp:rtp:v2:organization:group'><group id='g1' title='总部'/></organization>"
                + "</rtp></iq>");
        RtpApp mail = ((RtpExtensionApps) answer.getExtension("apps", "urn:xmpp:rtp:v2:apps")).getApps().get(0);
        assertEquals("mail", mail.getId());
        // The loadtype text maps to the enum constant of the same spelling.
        assertEquals(RtpApp.LoadType.per_click, mail.getLoadType());
        // A zero delta works because 2.5 is exactly representable as a float.
        assertEquals(2.5f, mail.getSort(), 0f);
        // Config items form a map from the key attribute to the element text.
        assertEquals("http://127.0.0.1:1/sdk", ((RtpExtensionConfig) answer.getExtension("config", "urn:xmpp:rtp:v2:config")).getItems().get("sdk"));
        assertEquals("ann01", ((RtpExtensionAccount) answer.getExtension("account", "urn:xmpp:rtp:v2:account")).getItems().get(0).getUserName());
        assertEquals(3, ((RtpExtensionOrganizationCount) answer.getExtension("organization", "urn:xmpp:rtp:v2:organization:count"))
                .getCount().getOnline());
        assertEquals("总部", ((RtpExtensionOrganizationGroup) answer.getExtension("organization", "urn:xmpp:rtp:v2:organization:group"))
                .getGroups().get(0).getTitle());
    }

    /**
     * Here apps are listed as item elements rather than app elements. Both must be counted, and
     * the config element after them must still be found, so reading apps cannot run past its
     * closing tag.
     */
    @Test
    public void rtpAppsListedAsItemsLeaveTheFollowingExtensionsIntact() throws Exception {
        RtpIQ answer = Stanzas.parse("<iq type='result' id='r2'><rtp xmlns='urn:xmpp:rtp:v2'>"
                + "<apps xmlns='urn:xmpp:rtp:v2:apps'><item id='mail'><title>邮件</title></item><item id='todo'><title>待办</title></item></apps>"
                + "<config xmlns='urn:xmpp:rtp:v2:config'><item key='sdk'>http://127.0.0.1:1/sdk</item></config>"
                + "</rtp></iq>");
        assertEquals(2, ((RtpExtensionApps) answer.getExtension("apps", "urn:xmpp:rtp:v2:apps")).getApps().size());
        assertEquals("http://127.0.0.1:1/sdk", ((RtpExtensionConfig) answer.getExtension("config", "urn:xmpp:rtp:v2:config")).getItems().get("sdk"));
    }

    @Test
    public void applicationsTokensAndFollowing() throws Exception {
        ApplicationIQ ask = new ApplicationIQ();
        ask.setType(IQ.Type.GET);
        ApplicationIQ.Apps filter = new ApplicationIQ.Apps();
        filter.setServiceType("subscription");
        filter.setFollowed(true);
        ask.setApps(filter);
        // The serialised filter is checked by substring, so attribute order, servicetype before
        // followed, and double quotes both matter.
        assertTrue(ask.toXML().contains("<apps servicetype=\"subscription\" followed=\"true\">"));

        // The first app has every field. The second has only a title, so its optional fields must
        // stay unset.
        ApplicationIQ answer = Stanzas.parse("<iq type='result' id='p1'><query xmlns='urn:xmpp:rooyee:app:v1'><apps>"
                + "<app xmlns='urn:xmpp:rooyee:app:v1:item' jid='news@app.localhost'><title>新闻</title><uri>http://127.0.0.1:1/n</uri>"
                + "<badge>2</badge><servicetype>public</servicetype><sort>1</sort><followed/></app>"
                + "<app xmlns='urn:xmpp:rooyee:app:v1:item' jid='mail@app.localhost'><title>邮件</title></app>"
                + "</apps><token>passport-1</token></query></iq>");
        ApplicationItemExtension news = answer.getApps().getItems().get(0);
        assertEquals("news@app.localhost", news.getJid());
        // The badge is kept as the string "2".
        assertEquals("2", news.getBadge());
        assertEquals("public", news.getServiceType());
        assertEquals(1f, news.getSort(), 0f);
        // An empty followed element reads as true, while an app without it gives null rather than
        // false.
        assertTrue(news.getFollowed());
        assertNull(answer.getApps().getItems().get(1).getFollowed());
        assertEquals("passport-1", answer.getToken().getToken());

        // A follow extension with an unfollow child reports isFollowed as false.
        Message unfollowed = Stanzas.parse("<message from='news@app.localhost'><app xmlns='urn:xmpp:rooyee:app:v1:follow'><unfollow/></app></message>");
        assertFalse(((ApplicationFollowExtension) unfollowed.getExtension("app", "urn:xmpp:rooyee:app:v1:follow")).isFollowed());
    }
}
