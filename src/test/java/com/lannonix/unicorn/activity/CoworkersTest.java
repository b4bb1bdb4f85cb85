/*
 * Drives the coworkers feed on a Robolectric device against the EMAP server and XMPP accounts:
 * setUp starts the server, connects the peer account lisi, logs the app in as zhangsan and waits
 * for the feature manager before any test runs. The tests open screens through host, type and
 * click in their views, and wait with awaitText for text that appears only after a server round
 * trip; ownerOf narrows a click to one feed row. Two tests stay inside one screen: a shared link's
 * card title and a recreated picture preview.
 */
package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.britevel.oa.DeviceHost;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.imagepicker.ImagePicker;
import com.lannonix.unicorn.imagepicker.bean.ImageItem;
import com.lannonix.unicorn.imagepicker.ui.ImagePreviewDelActivity;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;
import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/**
 * The coworkers feed of zhangsan, served by the stand-in's coworkers component: a post published from the feed shows
 * in it and on his page; lisi's comment on a post reminds him, and his reply shows on the post.
 */
@RunWith(RobolectricTestRunner.class)
public class CoworkersTest {

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Appending the clock makes the post text differ between runs, so a post left by an earlier
     * run cannot satisfy the waits on this text.
     */
    private final String text = "季度总结" + System.currentTimeMillis();
    private EmapServer emap;
    private XMPPConnection lisi;

    @Before
    public void setUp() throws Exception {
        emap = EmapTestSupport.start();
        lisi = XmppTestSupport.peer(app, "lisi");
        XmppTestSupport.login(app, "zhangsan");
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return RooyeeUI.getInstance().getFeatureManager().isReady();
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        RooyeeUI.getInstance().getConnection().disconnect();
        lisi.disconnect();
        host.stop();
        emap.stop();
    }

    private void awaitText(final View view, final String text) throws Exception {
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return DeviceHost.texts(view).contains(text);
            }
        });
    }

    /** The row of the feed that shows the text. */
    private static View ownerOf(View view, String text) {
        // Searches depth first. A view matches when it has the coworkers_owner id and its parent's
        // texts include text, which ties the owner view to the row showing the post. Otherwise the
        // children are searched in order and the first match wins. With two posts in the feed,
        // only the owner view whose row holds this run's text comes back; null means no row shows
        // it yet.
        if (view.getId() == R.id.coworkers_owner && DeviceHost.texts((View) view.getParent()).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = ownerOf(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPostPublishedFromTheFeedShowsThereAndOnTheAuthorsPage() throws Exception {
        CoworkerActivity_ feed = host.open(CoworkerActivity_.class, RooyeeIntentBuilder.buildCoworker(app));
        // A long click on the publish button starts the publish screen; host.next(feed) hands over
        // the intent the feed started.
        feed.findViewById(R.id.publish).performLongClick();
        PublishDynamicActivity_ publish = host.open(PublishDynamicActivity_.class, host.next(feed));
        ((EditText) publish.findViewById(R.id.edit_dynamic)).setText(text);
        publish.findViewById(R.id.publish).performClick();
        // The feed that is already open is the one watched, so the new post must appear there
        // without reopening it.
        View feedScreen = feed.getWindow().getDecorView();
        awaitText(feedScreen, text);

        // the author's name on the post
        DeviceHost.click(ownerOf(feedScreen, text), RooyeeUI.getInstance().getJidProperty().getNickName("zhangsan@localhost"));
        TargetCoworkersActivity_ page = host.open(TargetCoworkersActivity_.class, host.next(feed));
        awaitText(page.getWindow().getDecorView(), text);
    }

    @Test
    public void aSharedLinkWhoseSubjectHasNoClosingBracketKeepsItAsTheCardTitle() throws Exception {
        // An ACTION_SEND text/plain intent, like a link shared from another app. The subject opens
        // with 【 and never closes it, and the title must still equal the subject exactly.
        Intent share = new Intent(app, PublishDynamicActivity_.class).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "【季度总结").putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1:18080/news/1");
        PublishDynamicActivity_ publish = host.open(PublishDynamicActivity_.class, share);
        assertEquals("【季度总结", ((TextView) publish.findViewById(R.id.picture_text)).getText().toString());
    }

    @Test
    public void aPictureDeletedInThePreviewStaysDeletedWhenThePreviewIsRecreated() throws Exception {
        ArrayList<ImageItem> pictures = new ArrayList<ImageItem>();
        for (String path : new String[]{"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"}) {
            ImageItem picture = new ImageItem();
            picture.path = path;
            pictures.add(picture);
        }
        // as the publish screen opens it for a tapped picture; each start gets its own copy of the extras, as on a device
        Intent opened = new Intent(app, ImagePreviewDelActivity.class);
        ActivityController<ImagePreviewDelActivity> preview = Robolectric.buildActivity(ImagePreviewDelActivity.class,
                new Intent(opened).putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, new ArrayList<ImageItem>(pictures))).setup();
        DeviceHost.click(preview.get().getWindow().getDecorView(), "删除");
        // the device is turned: the screen is made anew from its intent and saved state
        Bundle state = new Bundle();
        // Saving state before pause, stop and destroy mirrors a rotation. The Bundle alone carries
        // the deletion, because the new screen's intent still lists both pictures.
        preview.saveInstanceState(state).pause().stop().destroy();
        ImagePreviewDelActivity turned = Robolectric.buildActivity(ImagePreviewDelActivity.class,
                new Intent(opened).putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, new ArrayList<ImageItem>(pictures))).setup(state).get();
        turned.onBackPressed();

        Intent left = shadowOf(turned).getResultIntent();
        // Going back sets the result read here. Two pictures with one deleted before the turn must
        // come back as 1, while a screen rebuilt only from its intent would give 2.
        assertEquals(1, ((ArrayList<?>) left.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS)).size());
    }

    @Test
    public void aCommentRemindsTheAuthorWhoseReplyShowsOnThePost() throws Exception {
        // The manager comes from the application's RoboGuice injector, so the post is published
        // through the app without the publish screen. The returned id ties the comment and
        // buildDynamic below to this post.
        final RyCoworkersManager coworkers = RoboGuice.getInjector(app).getInstance(RyCoworkersManager.class);
        final String id = coworkers.publishDynamic(text, new ArrayList<String>(), new ArrayList<String>(), null, null);
        // The comment is a raw coworkers IQ from the peer account: dynamic-id names the post and
        // target names its author, who should get the remind.
        IQ comment = new IQ() {
            public String getChildElementXML() {
                return "<query xmlns='urn:xmpp:rooyee:coworkers:v1' action='comment'><comment><dynamic-id>" + id
                        + "</dynamic-id><target>zhangsan@localhost</target><text>辛苦了</text></comment></query>";
            }
        };
        comment.setType(IQ.Type.SET);
        comment.setTo("coworkers." + XmppTestSupport.DOMAIN);
        // The collector is made before sendPacket so the answer with this packet ID cannot slip
        // past. nextResult waits at most 10000 ms and its result is not checked, so it only orders
        // the steps.
        PacketCollector reply = lisi.createPacketCollector(new PacketIDFilter(comment.getPacketID()));
        lisi.sendPacket(comment);
        reply.nextResult(10000);

        host.await(new Callable<Boolean>() {
            public Boolean call() {
                // the remind is pushed to the app
                return coworkers.getUnreadRemindCount() > 0;
            }
        });
        CoworkersRemindActivity_ reminds = host.open(CoworkersRemindActivity_.class,
                RooyeeIntentBuilder.buildCoworkersRemind(app, false));
        awaitText(reminds.findViewById(R.id.listView), text);
        DeviceHost.click(reminds.findViewById(R.id.listView), text);
        DynamicActivity_ post = host.open(DynamicActivity_.class, host.next(reminds));
        View postScreen = post.getWindow().getDecorView();
        String lisiName = RooyeeUI.getInstance().getJidProperty().getNickName("lisi@localhost");
        String zhangsanName = RooyeeUI.getInstance().getJidProperty().getNickName("zhangsan@localhost");
        // The comment appears as the commenter's nickname, 回复, the author's nickname, a full-width
        // colon and the comment text.
        awaitText(postScreen, lisiName + "回复" + zhangsanName + "：辛苦了");
        ((EditText) post.findViewById(R.id.edit_input_text)).setText("谢谢");
        post.findViewById(R.id.button_send).performClick();

        // A fresh screen for the same post id must show the reply, so the check does not rest on
        // what the sending screen drew for itself.
        DynamicActivity_ again = host.open(DynamicActivity_.class, RooyeeIntentBuilder.buildDynamic(app, id));
        awaitText(again.getWindow().getDecorView(), zhangsanName + "：谢谢");
    }
}
