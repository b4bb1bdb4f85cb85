/*
 * Stores an outgoing message made of text plus an image through RyXMPPChat.chatInsertDB, with no
 * network, then reads it back through RyXMPPMessageManager and RyXMPPSessionManager. setUp wires
 * one connection and one database helper into all three objects, so what the chat writes is what
 * the managers read. The test checks the stored message's flags and plain-text body, its rich
 * parts in order, and that exactly one chat session exists for the recipient.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.app.Application;

import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyRooyeeRichText;
import com.lannonix.unicorn.xmpp.interfaces.RySession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A message with media is written locally before its upload; it must come back from the message
 * store as sent, waiting (placeholder), with its rich parts, and open a chat session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageStorageTest {

    private RyXMPPChat chat;
    private RyXMPPMessageManager messageManager;
    private RyXMPPSessionManager sessionManager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        RySQLiteDatabaseHelper db = new RySQLiteDatabaseHelper(app);
        // An account JID is saved before the connection is built, so the chat and both managers
        // work on alice's data.
        RyXMPPConfig.setStringValue(db, "last_login_jid", "alice@localhost/phone");
        RyXMPPConnection connection = new RyXMPPConnection(app, db);
        RyXMPPFeatureManager features = new RyXMPPFeatureManager(connection, db);
        // The Configuration supplies the labels used for media parts in the plain-text body; the
        // image label is why the body asserted below ends in [图片].
        chat = new RyXMPPChat(new RyChat.Configuration() {
            public String getUrlText() { return "链接"; }
            public String getImageText() { return "图片"; }
            public String getAudioText() { return "声音"; }
            public String getVideoText() { return "视频"; }
            public String getFileText() { return "文件"; }
            public String getGPSText() { return "位置"; }
        }, connection, db, features, new RyXMPPFileSessionManager(connection, db));
        // Built over the same db, so getMessage sees the row that chatInsertDB writes; the other
        // four collaborators are passed as null.
        messageManager = new RyXMPPMessageManager(connection, null, null, null, null, db);
        sessionManager = new RyXMPPSessionManager(new RyXMPPSessionManager.DefaultConfiguration(500, false),
                connection, db, messageManager, null);
    }

    @Test
    public void mediaMessageIsStoredAsPlaceholderAndOpensASession() {
        List<RyChat.RichObject> objects = new ArrayList<>();
        objects.add(new RyChat.RichText("look "));
        objects.add(new RyChat.RichImage(false, "ab12"));

        // chatInsertDB returns the packet id under which the message is stored, and that id is the
        // key getMessage takes next.
        String packetId = chat.chatInsertDB("bob@localhost", objects);

        RyMessage message = messageManager.getMessage(packetId);
        assertNotNull(message);
        assertTrue(message.isSent());
        assertEquals(RyMessage.State.placeholder, message.getState());
        // The body joins the text parts and replaces each media part with its bracketed label, so
        // "look " plus "[图片]" gives "look [图片]".
        assertEquals("look [图片]", message.getBody());
        // The rich parts keep their order and kind: first the text, then the image, whose hash
        // ab12 comes back unchanged.
        Iterator<RyRooyeeRichText.RyRichElement> parts = message.getRichText().getElements().iterator();
        assertEquals("look ", ((RyRooyeeRichText.RyRichText) parts.next()).getText());
        assertEquals("ab12", ((RyRooyeeRichText.RyRichImage) parts.next()).getUri().getHash());

        // Sending to bob alone is enough for the session manager to hold a session keyed by bob's
        // JID.
        RySession session = sessionManager.getSession("bob@localhost");
        assertEquals(RySession.Type.chat, session.getType());
        // One stored message to one recipient yields exactly one session, and it is of chat type.
        assertEquals(1, sessionManager.getCount());
    }
}
