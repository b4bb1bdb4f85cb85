/*
 * Shows a QR code for a jid, which is the signed-in account unless a "jid" extra is given,
 * together with that jid's head image, nickname and (for contacts) group. The "type" extra decides
 * what the code holds and which hint appears above it. afterViews fills the header and hands the
 * content to displayQRCode, which builds the bitmap on a background thread. It lays the jid's head
 * image over the centre when one is available, then passes the result to onImageGenerated on the
 * UI thread. The options menu opens a scanner, and a successful scan result goes to
 * QRCodeCaptureResultHandler.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lannonix.barcodescanner.CaptureActivity;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.helper.QRCodeCaptureResultHandler;
import com.lannonix.unicorn.tools.QRCodeFactory;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;

import java.util.HashMap;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(resName = "activity_qr_code")
@OptionsMenu(resName = "qrcode")
public class QRCodeActivity extends RyBaseActivity {
    private static final int REQUEST_SCAN = 1;

    /**
     * Side length in pixels of the square QR bitmap, so the pixel buffer holds 512 * 512 = 262144
     * ints.
     */
    private static final int IMAGE_SIZE = 512;

    @StringRes(resName = "vcard_my_qrcode")
    String title;

    @ViewById(resName = "txt_hint")
    TextView mTxtHint;

    @ViewById(resName = "img_head")
    ImageView mImgHead;

    @ViewById(resName = "txt_name")
    TextView mTxtName;

    @ViewById(resName = "txt_title")
    TextView mTxtTitle;

    @ViewById(resName = "img_code")
    ImageView mImgCode;

    @Inject
    RyConnection mConnection;

    @Inject
    RyJidProperty mJidProperty;

    @Inject
    RyFeatureManager featureManager;

    @Bean
    ApplicationBean mAppBean;

    @Extra(value = "jid")
    String jid;
    @Extra(value = "Name")
    String name;
    @Extra(value = "jobPosition")
    String jobPosition;
    // 256: plain jid, 257: add-roster uri, 258: join group chat
    @Extra(value = "type")
    int type = 256;

    @AfterViews
    void afterViews() {
        getCustomActionBar().setTitle(title);

        // With no jid extra, the page shows the signed-in user's own code.
        if (TextUtils.isEmpty(jid)) {
            jid = mConnection.getJid();
        }
        // The name extra is always replaced by the stored nickname, while jobPosition is replaced
        // only for contacts; for other types the title view is hidden, so any passed jobPosition
        // lands in a hidden view.
        name = mJidProperty.getNickName(jid);
        if (mJidProperty.getType(jid) == RyJidProperty.Type.contact) {
            jobPosition = mJidProperty.getGroup(jid);
        } else {
            mTxtTitle.setVisibility(View.GONE);
        }

        mAppBean.loadHeadImage(mImgHead, jid, true);
        if (!TextUtils.isEmpty(name)) {
            mTxtName.setText(name);
        }
        if (!TextUtils.isEmpty(jobPosition)) {
            mTxtTitle.setText(jobPosition);
        }

        // If the jid is still empty, neither the hint nor the code image is set.
        if (!TextUtils.isEmpty(jid)) {
            String hint = "";
            String content = jid;
            // Any type other than 257 or 258 keeps the raw jid as content and an empty hint.
            switch (type) {
                case 257:
                    hint = getString(R.string.scan_qr_code_to_add_friend);
                    content = QRCodeFactory.parseToAddRosterUri(jid);
                    break;
                case 258:
                    hint = getString(R.string.scan_qr_code_to_join_group);
                    content = QRCodeFactory.parseToJoinGroupChat(jid);

                    // For a group, the action bar shows the group's name instead of the "my QR
                    // code" title.
                    getCustomActionBar().setTitle(name);
                    break;
            }

            mTxtHint.setText(hint);
            displayQRCode(content);
        }
    }

    @Background
    void displayQRCode(String content) {
        if (TextUtils.isEmpty(content)) return;

        int widthPix = IMAGE_SIZE;
        int heightPix = IMAGE_SIZE;

        // 配置参数
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII jids encode correctly, and level H is the QR standard's highest
        // error correction, leaving room for the logo drawn over the centre; a margin of 0 lets
        // the modules fill the whole bitmap.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 0);

        // 生成二维矩阵,编码时指定大小
        BitMatrix matrix = null;
        try {
            // The writer scales the matrix to the requested 512 x 512; on WriterException the
            // matrix stays null and the method returns, leaving the image view unchanged.
            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        if (matrix == null) return;

        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[widthPix * heightPix];

        for (int y = 0; y < heightPix; y++) {
            for (int x = 0; x < widthPix; x++) {
                if (matrix.get(x, y)) {
                    // The array is row-major, so (x=3, y=2) lands at 2*512+3 = 1027.
                    pixels[y * widthPix + x] = Color.BLACK;
                } else {
                    pixels[y * widthPix + x] = Color.WHITE;
                }
            }
        }

        // 生成二维码图片的格式,使用RGB_565
        Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.RGB_565);
        // The stride equals widthPix because the rows were packed back to back with no padding.
        bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

        // When a head image exists for this jid, it is stamped onto the centre; otherwise the
        // plain code is shown.
        Bitmap map = mAppBean.getHeadImageBitmap(jid, 100);
        if (map != null) {
            bitmap = addLogo(bitmap, map);
        }

        onImageGenerated(bitmap);
    }

    /**
     * Copies src into a new ARGB_8888 bitmap, paints a white rounded backing one third of the
     * side, centred, then draws the logo scaled into a slightly smaller centred box. For 512 px
     * the backing is 170.67 px wide with its left edge at (512 - 170.67) / 2 = 170.67. A null src
     * gives null, and a null logo returns src unchanged.
     */
    private Bitmap addLogo(Bitmap src, Bitmap logo) {
        if (src == null) {
            return null;
        }

        if (logo == null) {
            return src;
        }

        Bitmap srcBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(srcBitmap);
        canvas.drawBitmap(src, 0, 0, null);

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        float rectfWidth = srcWidth / 3f;
        float rectfHeight = srcHeight / 3f;
        RectF r = new RectF();
        r.left = (srcWidth - rectfWidth) / 2;
        r.top = (srcHeight - rectfHeight) / 2;
        r.right = srcWidth - (srcWidth - rectfWidth) / 2;
        r.bottom = srcHeight - (srcHeight - rectfHeight) / 2;
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(r, srcWidth / 2, srcHeight / 2, paint);

        // The inner box is 512 / 3.3 = 155.15 px with its left edge at 178.42, leaving about 7.8
        // px of white backing around the logo.
        rectfWidth = srcWidth / 3.3f;
        rectfHeight = srcHeight / 3.3f;
        r.left = (srcWidth - rectfWidth) / 2;
        r.top = (srcHeight - rectfHeight) / 2;
        r.right = srcWidth - (srcWidth - rectfWidth) / 2;
        r.bottom = srcWidth - (srcHeight - rectfHeight) / 2;
        canvas.drawBitmap(logo, null, r, paint);
        return srcBitmap;
    }

    /**
     * With REUSE, the call runs directly when already on the UI thread; from the background
     * displayQRCode it is posted to the main thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onImageGenerated(Bitmap bitmap) {
        mImgCode.setImageBitmap(bitmap);
    }

    @OptionsItem(resName = "qrcode")
    void clickScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_SCAN);
    }

    @OnActivityResult(REQUEST_SCAN)
    void onScanResult(int resultCode, Intent data) {
        // Cancelled or failed scans are ignored; only RESULT_OK results go to the shared handler.
        if (Activity.RESULT_OK == resultCode) {
            QRCodeCaptureResultHandler.onActivityResult(mJidProperty, this, resultCode, data, featureManager);
        }
    }
}
