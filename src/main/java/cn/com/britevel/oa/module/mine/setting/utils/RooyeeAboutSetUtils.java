/*
 * Links the settings screens to the RooyeeUI chat library. Four accessors read and write boolean
 * and string entries in that library's configuration object. The avatar methods work on the
 * signed-in user's vCard, reached through getCurrentVCard, which takes the connection's JID or
 * builds one from the stored user name. ratioCompress is separate: it decodes a local image file
 * at a reduced power-of-two sample size.
 */
package cn.com.britevel.oa.module.mine.setting.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;
import android.widget.Toast;

import org.jivesoftware.smack.util.StringUtils;

import java.io.ByteArrayOutputStream;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.Utils;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;

/**
 * 设置页与即时通讯的衔接：IM 配置项的读写，当前用户头像（vCard）的显示与上传
 */
public class RooyeeAboutSetUtils {

    /**
     * Values come from RooyeeUI's configuration object, so none of the four accessors uses the
     * context argument.
     */
    public static boolean getSpBoolean(Context context, String key) {
        return RooyeeUI.getInstance().getConfiguration().getBoolean(key);
    }

    public static void saveSpBoolean(Context context, String key, boolean value) {
        RooyeeUI.getInstance().getConfiguration().edit().putBoolean(key, value).apply();
    }

    public static String getSpString(Context context, String key) {
        return RooyeeUI.getInstance().getConfiguration().getString(key);
    }

    public static void saveSpString(Context context, String key, String value) {
        RooyeeUI.getInstance().getConfiguration().edit().putString(key, value).apply();
    }

    /**
     * 显示当前用户 vCard 中的头像，没有时显示默认头像
     */
    public static void setCurrentUserImage(ImageView imageView, boolean isRound) {
        byte[] avatar = getCurrentVCard().getAvatar();
        // A missing avatar and bytes that BitmapFactory cannot decode both leave bitmap null, and
        // either way the view falls back to the default drawable.
        Bitmap bitmap = avatar == null ? null : BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        if (bitmap == null) {
            imageView.setImageResource(R.drawable.gesture_user_img_bg);
        } else if (isRound) {
            // The circle is applied by the drawable rather than to the bitmap itself; setCircular
            // crops to a circle whose diameter is the bitmap's shorter side.
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
            drawable.setCircular(true);
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 把头像写入当前用户的 vCard 并保存到服务器（后台线程）
     */
    public static void saveBitmapToRemote(final Bitmap bitmap) {
        // Compression and the vCard save run on the short-task pool, so the caller returns at once
        // and gets no result; the only feedback is a toast on failure.
        Utils.ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // JPEG at quality 90, so any transparency in the bitmap is lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                try {
                    getCurrentVCard().setAvatar(out.toByteArray()).save();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A toast has to be shown from the main thread, so the failure message is
                    // posted to the main looper instead of being shown from the worker.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Utils.context, "头像上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 按目标宽高取样解码图片
     */
    public static Bitmap ratioCompress(String path, int width, int height) {
        // The first pass reads only the image size. The loop then doubles the sample size while
        // one more halving still leaves both sides at or above the target. Example: a 4000x3000
        // file with target 1000x700 passes at 2 (2000x1500) and at 4 (1000x750), then stops
        // because 500 < 1000. The result is a sample size of 4, decoding to about 1000x750. A zero
        // or negative target keeps a sample size of 1, which means a full-size decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        // The second pass decodes pixels at the sample size chosen above; if the file cannot be
        // decoded this returns null.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private static RyVCard getCurrentVCard() {
        String jid = RooyeeUI.getInstance().getConnection().getJid();
        // When the connection reports no JID, one is built from C.USER_NAME and the service_domain
        // string. If USER_NAME is still empty, the local part of that JID is empty.
        if (TextUtils.isEmpty(jid)) {
            jid = C.USER_NAME + "@" + Utils.context.getString(R.string.service_domain);
        }
        // Strips any resource part so the vCard is looked up by the bare user@domain address.
        return RooyeeUI.getInstance().getVCardManager().getVCard(StringUtils.parseBareAddress(jid));
    }
}
