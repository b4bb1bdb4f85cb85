/*
 * Renders QR codes with the QR code screen and reads them back with ZXing, under Robolectric's
 * native graphics so the drawn bitmap has real pixels. shownCode opens the screen and waits for a
 * BitmapDrawable; decode turns it into ARGB ints, then luminance, then a binarized bitmap for
 * MultiFormatReader. The first test decodes the app user's own code. The second saves another
 * account's code as a PNG, follows the contacts tab's scan button to the capture screen and
 * returns the PNG as an album pick. It then relays the capture result to the main screen, which
 * must start that account's card.
 */
package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.MainActivity;
import cn.com.britevel.oa.utils.MangoU;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lannonix.barcodescanner.CaptureActivity;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/**
 * zhangsan's QR code carries the add-friend link to him; a picture of lisi's code, scanned from the contacts tab
 * (the scanner stand-in decodes a chosen picture), opens lisi's card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest {

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer emap;

    @Before
    public void setUp() throws Exception {
        emap = EmapTestSupport.start();
        XmppTestSupport.login(app, "zhangsan");
    }

    @After
    public void tearDown() throws Exception {
        RooyeeUI.getInstance().getConnection().disconnect();
        host.stop();
        emap.stop();
    }

    /**
     * Copies the pixels row by row with a stride equal to the width, one int per pixel;
     * MultiFormatReader throws when no code is found, which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * The image is set some time after the screen opens, so any drawable that is not a
     * BitmapDrawable keeps the wait going.
     */
    private Bitmap shownCode(Intent intent) throws Exception {
        QRCodeActivity_ qr = host.open(QRCodeActivity_.class, intent);
        final ImageView code = (ImageView) qr.findViewById(R.id.img_code);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return code.getDrawable() instanceof BitmapDrawable;
            }
        });
        return ((BitmapDrawable) code.getDrawable()).getBitmap();
    }

    @Test
    public void myQrCodeCarriesTheAddFriendLink() throws Exception {
        Bitmap code = shownCode(RooyeeIntentBuilder.buildQRCode(app, 257, "zhangsan@localhost", "张三", "信息部经理"));
        // The decoded text must match exactly, query part included.
        assertEquals("xmpp:zhangsan@localhost?roster", decode(code));
    }

    @Test
    public void aScannedCodeOpensTheCardOfItsOwner() throws Exception {
        File picture = new File(app.getCacheDir(), "lisi-code.png");
        // PNG ignores the quality argument and is lossless, so the saved file keeps every pixel of
        // the rendered code.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            shownCode(RooyeeIntentBuilder.buildQRCode(app, 257, "lisi@localhost", "李四")).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MangoU.setUserId("zhangsan");
        MainActivity main = host.open(MainActivity.class, new Intent(app, MainActivity.class));
        DeviceHost.click(main.getWindow().getDecorView(), "通讯录");
        main.findViewById(cn.com.britevel.oa.R.drawable.header_scan_icon).performClick();
        // The scan button starts an activity for a result; this intent is kept because
        // receiveResult below must name the same request.
        Intent scan = host.next(main);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Robolectric does not launch started activities, so a copy of the intent opens the
        // capture screen directly.
        final Activity capture = host.open(CaptureActivity.class, new Intent(scan));
        DeviceHost.click(capture.getWindow().getDecorView(), "从相册选择");
        // Answers the album pick with the PNG's file URI; the capture screen must decode it and
        // finish, which the next wait checks.
        shadowOf(capture).receiveResult(host.next(capture), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return capture.isFinishing();
            }
        });
        // Hands the capture screen's own result code and intent to the main screen as the answer
        // to the scan request.
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Intent card = host.next(main);
        assertEquals("cn.com.britevel.oa.ROOYEE_VCARD", card.getAction());
        assertEquals("lisi@localhost", card.getStringExtra("jid"));
    }
}
