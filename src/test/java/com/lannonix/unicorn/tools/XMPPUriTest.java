/*
 * Round-trips the messenger's QR and file URIs and its stored-string cipher. Built URIs are parsed
 * back into action, jid, command and parameters, and encrypted text decrypts to itself.
 */
package com.lannonix.unicorn.tools;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XMPPUriTest {

    @Test
    public void qrCodesOfFriendsAndGroupsReadBackAsTheirActions() {
        // The resource /phone does not survive: the friend's data comes back as the bare jid.
        QRCodeResult friend = QRCodeFactory.fromText(QRCodeFactory.parseToAddRosterUri("bob@localhost/phone"));
        assertTrue(friend.isAPIUri());
        assertEquals("addRoster", friend.getAction());
        assertEquals("bob@localhost", friend.getData());

        QRCodeResult group = QRCodeFactory.fromText(QRCodeFactory.parseToJoinGroupChat("g1@groupchat.localhost"));
        assertEquals("joinGroupchat", group.getAction());
        // The URI's command and the result's action are spelled differently for the same group
        // join.
        assertEquals("groupchatjoin", RyUriUtils.parseCommand(QRCodeFactory.parseToJoinGroupChat("g1@groupchat.localhost")));

        // A plain web link is not taken as an API URI.
        assertFalse(QRCodeFactory.fromText("http://localhost/page").isAPIUri());
    }

    @Test
    public void mediaUriKeepsServiceHashAndThumbnailFlag() {
        String uri = UriUtils.buildOffline("offlinefile.localhost", "ab12");
        // Making a thumbnail keeps the service jid, the receive-file command and the hash
        // parameter, marks the URI as a thumbnail, and returns a thumbnail unchanged.
        String thumbnail = RyUriUtils.createThumbnailUri(uri);

        assertEquals("offlinefile.localhost", RyUriUtils.parseToJid(thumbnail));
        assertEquals(RyUriUtils.RECV_FILE, RyUriUtils.parseCommand(thumbnail));
        assertEquals("ab12", RyUriUtils.parseParamValue(thumbnail, "hash"));
        assertFalse(RyUriUtils.isThumbnailUri(uri));
        assertTrue(RyUriUtils.isThumbnailUri(thumbnail));
        assertEquals(thumbnail, RyUriUtils.createThumbnailUri(thumbnail));
    }

    @Test
    public void storedPasswordIsEncryptedAndReadsBack() {
        String stored = AlgorithmUtils.encryptString("token-123");
        // The stored form differs from the plain text yet decrypts back; an empty stored value
        // decrypts to null.
        assertNotEquals("token-123", stored);
        assertEquals("token-123", AlgorithmUtils.decryptString(stored));
        assertNull(AlgorithmUtils.decryptString(""));
    }
}
