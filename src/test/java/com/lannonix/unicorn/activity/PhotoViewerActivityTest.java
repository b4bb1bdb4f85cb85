/*
 * Checks the photo viewer's image-list button in two setups. In the first, a viewer opened with
 * two explicit URLs waits for a two-page adapter, taps the list button, and gets back a result
 * with currentIndex 1, after which the pager must be on page 1. In the second, one account sends a
 * rich-text image message to the logged-in account through ImUsers. A viewer opened for that chat
 * jid with no URL array must then page exactly one picture and start the list with that URL as
 * url_list.
 */
package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import cn.com.britevel.oa.DeviceHost;

import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.protocol.packet.RooyeeRichTextExtension;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import roboguice.RoboGuice;
import stubs.xmpp.ImUsers;

/** The photo viewer: a picture picked from the image list is shown; the list of a chat holds its pictures. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerActivityTest {

    /**
     * Opens the activities, returns the intents they start through next, and is stopped after each
     * test.
     */
    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void aPicturePickedFromTheImageListIsShown() throws Exception {
        // Both URLs point at the local server; the adapter must end up with one page per URL.
        PhotoViewerActivity_ viewer = host.open(PhotoViewerActivity_.class, RooyeeIntentBuilder.buildPhotoViewer(app,
                null, null, false, true, new String[]{"http://127.0.0.1:18470/emap/img/banner1.png",
                        "http://127.0.0.1:18470/emap/img/banner2.png"}));
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.photo_view_pager);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
            }
        });
        viewer.findViewById(R.id.image_list).performClick();

        // Answers the list activity that the button started as if the second picture, index 1,
        // were picked; the pager must already be on it when the call returns.
        shadowOf(viewer).receiveResult(host.next(viewer), Activity.RESULT_OK, new Intent().putExtra("currentIndex", 1));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theImageListOfAChatHoldsItsPictures() throws Exception {
        // users.stop in the finally block closes these connections even when an assertion fails.
        ImUsers users = new ImUsers(app, host);
        try {
            // The account set up here is the sender, reached below as connection(0); the login
            // makes the receiver the app's session.
            users.other("sunqi");
            users.login("zhaoliu");
            // sunqi's client sends a picture as an img element
            String picture = "http://127.0.0.1:18470/emap/img/banner1.png";
            Message message = new Message("zhaoliu@localhost", Message.Type.chat);
            message.setBody("[图片]");
            // The image URL travels in the rich-text extension under the url key; the body holds
            // only placeholder text.
            RooyeeRichTextExtension rich = new RooyeeRichTextExtension();
            rich.putRichImage("url", picture);
            message.addExtension(rich);
            users.connection(0).getXMPPConnection().sendPacket(message);
            final RyMessageManager messages = RoboGuice.getInjector(app).getInstance(RyMessageManager.class);
            // Waits until the message manager counts one image for the sender's chat, so the
            // viewer opened next has a picture to page.
            host.await(new Callable<Boolean>() {
                public Boolean call() {
                    return messages.getImageMessagesCount("sunqi@localhost") == 1;
                }
            });
            // The chat jid is given instead of a URL array, so the pages come from the stored
            // image messages.
            PhotoViewerActivity_ viewer = host.open(PhotoViewerActivity_.class, RooyeeIntentBuilder.buildPhotoViewer(app,
                    "sunqi@localhost", null, false, true, null));
            final ViewPager pager = (ViewPager) viewer.findViewById(R.id.photo_view_pager);
            host.await(new Callable<Boolean>() {
                public Boolean call() {
                    return pager.getAdapter() != null && pager.getAdapter().getCount() == 1;
                }
            });
            viewer.findViewById(R.id.image_list).performClick();

            // url_list must be an array holding exactly the one picture.
            assertArrayEquals(new String[]{picture}, host.next(viewer).getStringArrayExtra("url_list"));
        } finally {
            users.stop();
        }
    }
}
