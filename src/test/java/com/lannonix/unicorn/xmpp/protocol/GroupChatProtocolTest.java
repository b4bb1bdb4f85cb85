/*
 * Checks that the group-chat, bulletin and discussion packet classes read and write their XML.
 * Stanzas.parse supplies a packet for an XML string and Stanzas.roundTrip supplies a built packet
 * as read back; each assertion then reads a field through the typed extension or IQ. The cases
 * cover room presences, error retries and invites, member lists and room configuration forms, a
 * pubsub bulletin event, and discussion creation, invitation and private storage. Each test uses
 * only in-memory strings.
 */
package com.lannonix.unicorn.xmpp.protocol;

import android.app.Application;

import com.lannonix.unicorn.xmpp.protocol.discussion.DiscussionStorage;
import com.lannonix.unicorn.xmpp.protocol.discussion.DiscussionStorageList;
import com.lannonix.unicorn.xmpp.protocol.groupchat.GroupChatInfo;
import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionExtensionMember;
import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionFormConfig;
import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionIQMember;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtensionBulletin;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtensionError;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtensionUser;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatFormRoomConfig;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatIQAdmin;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatIQOwner;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatItem;
import com.lannonix.unicorn.xmpp.protocol.packet.RooyeeBaseForm;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.packet.DataForm;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupChatProtocolTest {

    @Test
    public void roomPresencesInvitesAndRetries() throws Exception {
        // The user extension is found by element name x and its namespace. The room name, the
        // item's jid, affiliation and role, and the status code all come from that x element's
        // attributes and children.
        Presence joined = Stanzas.parse("<presence from='room@groupchat.localhost/bob@localhost'>"
                + "<x xmlns='urn:xmpp:rooyee:groupchat:v1:user' jid='room@groupchat.localhost' name='项目组'>"
                + "<item jid='bob@localhost' affiliation='member' role='participant'/><status code='104'/></x></presence>");
        GroupChatExtensionUser user = (GroupChatExtensionUser) joined.getExtension("x", "urn:xmpp:rooyee:groupchat:v1:user");
        assertEquals("项目组", user.getName());
        assertEquals("bob@localhost", user.getItem().getJid());
        assertEquals("member", user.getItem().getAffiliation());
        assertEquals("participant", user.getItem().getRole());
        assertEquals("104", user.getStatus().getCode());

        // An error presence carries the retry element inside its error element, so it is reached
        // through getError rather than through the presence's own extensions.
        Presence busy = Stanzas.parse("<presence type='error' from='room@groupchat.localhost/ann@localhost'>"
                + "<error type='wait'><resource-constraint xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/>"
                + "<retry xmlns='urn:xmpp:rooyee:groupchat:v1:error'>30</retry></error></presence>");
        GroupChatExtensionError.Retry retry = (GroupChatExtensionError.Retry) busy.getError()
                .getExtension("retry", "urn:xmpp:rooyee:groupchat:v1:error");
        // getTimeInt turns the element text 30 into the int 30.
        assertEquals(30, retry.getTimeInt());

        // An invite is built on a message to the room: a user extension holding the room jid and
        // an Invite child with the invitee and a reason.
        Message invite = new Message("room@groupchat.localhost");
        GroupChatExtensionUser sent = new GroupChatExtensionUser();
        sent.setJid("room@groupchat.localhost");
        GroupChatExtensionUser.Invite inviteItem = new GroupChatExtensionUser.Invite();
        inviteItem.setTo("carol@localhost");
        inviteItem.setReason("来吧");
        sent.setInvite(inviteItem);
        invite.addExtension(sent);
        // After the round trip, the extension is looked up by namespace alone. The jid, the
        // invitee and the reason text must come back unchanged.
        GroupChatExtensionUser read = (GroupChatExtensionUser) ((Message) Stanzas.roundTrip(invite))
                .getExtension("urn:xmpp:rooyee:groupchat:v1:user");
        assertEquals("room@groupchat.localhost", read.getJid());
        assertEquals("carol@localhost", read.getInvite().getTo());
        assertEquals("来吧", read.getInvite().getReason());
    }

    @Test
    public void membersAndRoomConfiguration() throws Exception {
        GroupChatIQAdmin members = Stanzas.parse("<iq type='result' id='a1' from='room@groupchat.localhost'>"
                + "<query xmlns='urn:xmpp:rooyee:groupchat:v1:admin'><item jid='ann@localhost' affiliation='owner'/>"
                + "<item jid='bob@localhost' affiliation='member'/></query></iq>");
        // Both item elements are kept in document order, so index 0 is the owner.
        assertEquals(2, members.getItems().size());
        assertEquals("owner", members.getItems().get(0).getAffiliation());

        // A SET admin query carries both a room config form and member items, and the round trip
        // must keep each one.
        GroupChatIQAdmin modify = new GroupChatIQAdmin();
        modify.setType(IQ.Type.SET);
        GroupChatFormRoomConfig config = new GroupChatFormRoomConfig();
        config.setRoomName("新名字");
        config.setRoomType(GroupChatInfo.RoomType.joinByConfirm);
        modify.setFormConfig(config);
        GroupChatItem admin = new GroupChatItem();
        admin.setJid("bob@localhost");
        admin.setAffiliation("admin");
        modify.addItem(admin);
        GroupChatIQAdmin sent = Stanzas.roundTrip(modify);
        assertEquals("admin", sent.getItems().get(0).getAffiliation());
        assertEquals("新名字", sent.getFormConfig().getRoomName());
        assertEquals(GroupChatInfo.RoomType.joinByConfirm, sent.getFormConfig().getRoomType());
        // The form type is never set by the test, so GroupChatFormRoomConfig fills it in itself.
        assertEquals("urn:xmpp:rooyee:groupchat:v1:roomconfig", sent.getFormConfig().getFieldFormType());

        // A result owner query wraps a jabber:x:data form. GroupChatFormRoomConfig is built from
        // that DataForm and reads each field by its var name.
        GroupChatIQOwner info = Stanzas.parse("<iq type='result' id='o1' from='room@groupchat.localhost'>"
                + "<query xmlns='urn:xmpp:rooyee:groupchat:v1:owner'><x xmlns='jabber:x:data' type='result'>"
                + "<field var='muc#roomconfig_roomname'><value>研发</value></field>"
                + "<field var='muc#roomconfig_roomtype'><value>disableAnyone</value></field>"
                + "<field var='muc#roomconfig_readonly'><value>1</value></field>"
                + "<field var='muc#roomconfig_createtime'><value>2026-01-02T03:04:05.000Z</value></field></x></query></iq>");
        GroupChatFormRoomConfig room = new GroupChatFormRoomConfig((DataForm) info.getExtension("x", "jabber:x:data"));
        assertEquals("研发", room.getRoomName());
        // The roomtype value disableAnyone maps to the enum constant of the same name.
        assertEquals(GroupChatInfo.RoomType.disableAnyone, room.getRoomType());
        // The readonly field stays a string, so the value 1 comes back as "1".
        assertEquals("1", room.getRoomReadonly());
        // The creation time text is parsed into a date-time; the test checks only that the result
        // is not null.
        assertNotNull(room.getRoomCreateDateTime());

        Message register = Stanzas.parse("<message from='room@groupchat.localhost'><x xmlns='jabber:x:data' type='form'>"
                + "<field var='FORM_TYPE' type='hidden'><value>urn:xmpp:rooyee:groupchat:v1:register</value></field>"
                + "<field var='muc#register_roomnick'><value>dave@localhost/pc</value></field></x></message>");
        // RooyeeBaseForm reads any field by its var, including the hidden FORM_TYPE.
        RooyeeBaseForm form = new RooyeeBaseForm((DataForm) register.getExtension("jabber:x:data"));
        assertEquals("urn:xmpp:rooyee:groupchat:v1:register", form.getFieldFormType());
        assertEquals("dave@localhost/pc", form.getFieldValue("muc#register_roomnick"));
    }

    @Test
    public void bulletinPublishedToTheRoom() throws Exception {
        Message event = Stanzas.parse("<message from='room@groupchat.localhost'>"
                + "<event xmlns='http://jabber.org/protocol/pubsub#event'><items node='bulletin'><item id='b1'>"
                + "<subject>放假</subject><body>周五放假</body><time>2026-01-02</time><author>ann@localhost</author>"
                + "</item></items></event></message>");
        // The pubsub event holds one items element for the bulletin node, and it is the event's
        // first extension.
        EventElement element = (EventElement) event.getExtension("event", "http://jabber.org/protocol/pubsub#event");
        ItemsExtension items = (ItemsExtension) element.getExtensions().get(0);
        assertEquals(1, items.getItems().size());
        // The item payload is parsed into GroupChatExtensionBulletin, so subject, body and author
        // come from the item's child elements.
        GroupChatExtensionBulletin bulletin = (GroupChatExtensionBulletin) ((PayloadItem<?>) items.getItems().get(0)).getPayload();
        assertEquals("放假", bulletin.getSubject());
        assertEquals("周五放假", bulletin.getBody());
        assertEquals("ann@localhost", bulletin.getAuthor());
    }

    @Test
    public void discussionsCreateInviteAndStorage() throws Exception {
        DiscussionIQMember create = new DiscussionIQMember();
        create.setType(IQ.Type.SET);
        // A submit DataForm is set first so that getCreateForm has a form in which to set the
        // subject.
        create.setCreateDataForm(new DataForm("submit"));
        create.getCreateForm().setSubject("午饭");
        DiscussionIQMember sent = Stanzas.roundTrip(create);
        // The round-tripped IQ exposes the form through getConfigDataForm. Its FORM_TYPE is the
        // discussion create type, and the subject is unchanged.
        DiscussionFormConfig form = new DiscussionFormConfig(sent.getConfigDataForm());
        assertEquals("urn:xmpp:rooyee:discussion:v1:create", form.getFieldFormType());
        assertEquals("午饭", form.getSubject());

        DiscussionIQMember created = Stanzas.parse("<iq type='result' id='d1' from='groupchat.localhost'>"
                + "<query xmlns='urn:xmpp:rooyee:discussion:v1:member'>"
                + "<x xmlns='urn:xmpp:rooyee:discussion:v1:member' jid='d1@groupchat.localhost'/></query></iq>");
        // The result holds an x element in the member namespace, and its jid attribute names the
        // new discussion.
        assertEquals("d1@groupchat.localhost", created.getXelement().getJid());

        Message invited = Stanzas.parse("<message from='d1@groupchat.localhost'><x xmlns='urn:xmpp:rooyee:discussion:v1:member'"
                + " jid='d1@groupchat.localhost'><invite from='ann@localhost' to='bob@localhost'/></x></message>");
        DiscussionExtensionMember member = (DiscussionExtensionMember) invited.getExtension("urn:xmpp:rooyee:discussion:v1:member");
        assertEquals("ann@localhost", member.getInvite().getFrom());
        assertEquals("d1@groupchat.localhost", member.getJid());

        // d1 is added with a null second argument and then removed by JID, which leaves only d2.
        DiscussionStorageList list = new DiscussionStorageList();
        list.addItem(new DiscussionStorage("d1@groupchat.localhost", null));
        list.addItem(new DiscussionStorage("d2@groupchat.localhost", "b"));
        list.removeItem("d1@groupchat.localhost");
        XmlPullParser parser = new MXParser();
        parser.setInput(new StringReader(list.toXML()));
        // One call to next moves the parser from the document start onto the storage start tag,
        // the position at which parsePrivateData is given the parser.
        parser.next();
        // The provider registered for storage in the storage:discussion namespace reads the XML
        // back. A single item, d2, confirms that the removal carried through serialization.
        DiscussionStorageList read = (DiscussionStorageList) PrivateDataManager
                .getPrivateDataProvider("storage", "storage:discussion").parsePrivateData(parser);
        assertEquals(1, read.getItems().size());
        assertEquals("d2@groupchat.localhost", read.getItems().get(0).getJid());
    }
}
