/*
 * Exercises the app user's profile screens and checks the results through a second XMPP connection
 * that loads the stored vCard from the server. The title test edits the job field in the editor
 * and waits for it to close before reading TITLE. The photo test feeds a JPEG through the album
 * picker and polls until the stored vCard has an avatar. The mobile test saves a number on the
 * peer's own vCard and checks how the card masks it, and the status test posts text and reopens
 * the screen to read it back.
 */
package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.module.mine.MinePhotosActivity;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/** zhangsan's own card: a field edited there is what others then load; the status text he posts stays his. */
@RunWith(RobolectricTestRunner.class)
public class VCardTest {

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer emap;
    /**
     * Peer connection used only to read and write vCards on the server, apart from the app's
     * session.
     */
    private XMPPConnection lisi;

    @Before
    public void setUp() throws Exception {
        emap = EmapTestSupport.start();
        lisi = XmppTestSupport.peer(app, "lisi");
        XmppTestSupport.login(app, "zhangsan");
    }

    @After
    public void tearDown() throws Exception {
        RooyeeUI.getInstance().getConnection().disconnect();
        lisi.disconnect();
        host.stop();
        emap.stop();
    }

    @Test
    public void aFieldEditedOnTheOwnCardIsWhatOthersLoad() throws Exception {
        // The clock adds a suffix from 0 to 999, for example 456 at a time ending in ...123456, so
        // a title left by an earlier run is unlikely to pass the check.
        String position = "架构师" + System.currentTimeMillis() % 1000;
        RooyeeVCardActivity_ card = host.open(RooyeeVCardActivity_.class,
                RooyeeIntentBuilder.buildVcard(app, "zhangsan@localhost", true));
        card.findViewById(R.id.job_container).performClick();
        // The job row starts the editor, and host.next returns that intent so the editor can be
        // opened directly.
        final VCardEditorActivity_ editor = host.open(VCardEditorActivity_.class, host.next(card));
        host.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // the editor takes input once it has fetched the card
                return ReflectionHelpers.getField(editor, "vCard") != null;
            }
        });
        ((EditText) editor.findViewById(R.id.edittext)).setText(position);
        // Saves and closes the editor; the wait for finishing makes the peer read only after the
        // editor has closed.
        shadowOf(editor).clickMenuItem(R.id.complete);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        VCard stored = new VCard();
        // Loaded through the peer, so the check reads what the server stored rather than any state
        // in the app.
        stored.load(lisi, "zhangsan@localhost");
        assertEquals(position, stored.getField("TITLE"));
    }

    @Test
    public void aNewPhotoFromTheAlbumIsWhatOthersLoad() throws Exception {
        // Granted before the screen opens so the album path runs without asking for storage
        // access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MinePhotosActivity photos = host.open(MinePhotosActivity.class, null);
        DeviceHost.click(photos.getWindow().getDecorView(), "更换头像");
        // The first click shows a dialog; its album option starts the picker intent that host.next
        // returns below.
        DeviceHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        File photo = new File(photos.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 40 by 30 bitmap saved as JPEG gives the picker result a real image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker's answer carries the file path as a one-element string list under param0.
        shadowOf(photos).receiveResult(host.next(photos), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("param0", new ArrayList<>(Arrays.asList(photo.getPath()))));
        // Polls the server copy because the upload can finish after the result has been delivered.
        host.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                VCard stored = new VCard();
                stored.load(lisi, "zhangsan@localhost");
                return stored.getAvatar() != null;
            }
        });
    }

    @Test
    public void aCardShowsTheMobileWithItsFourthToSeventhDigitsMasked() throws Exception {
        // Written on the peer's own vCard through its connection, so the card screen has to fetch
        // the number from the server.
        VCard own = new VCard();
        own.load(lisi);
        own.setPhoneWork("CELL", "13813812345");
        own.save(lisi);
        RooyeeVCardActivity_ card = host.open(RooyeeVCardActivity_.class,
                RooyeeIntentBuilder.buildVcard(app, "lisi@localhost", true));
        final TextView mobile = (TextView) card.findViewById(R.id.mobile);
        // Waits on the last four digits, then checks the full form: 13813812345 keeps 138 and
        // 2345, and the four digits between them show as asterisks.
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return mobile.getText().toString().endsWith("2345");
            }
        });
        assertEquals("138****2345", mobile.getText().toString());
    }

    @Test
    public void thePostedStatusTextIsShownWhenTheScreenOpensAgain() throws Exception {
        final SignatureActivity_ signature = host.open(SignatureActivity_.class, RooyeeIntentBuilder.buildSignature(app));
        ((EditText) signature.findViewById(R.id.input_edit)).setText("出差中");
        // Posts and closes the screen; the reopened instance must read the text back from storage,
        // not from this one.
        shadowOf(signature).clickMenuItem(R.id.post);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return signature.isFinishing();
            }
        });
        SignatureActivity_ again = host.open(SignatureActivity_.class, RooyeeIntentBuilder.buildSignature(app));
        assertEquals("出差中", ((EditText) again.findViewById(R.id.input_edit)).getText().toString());
    }
}
