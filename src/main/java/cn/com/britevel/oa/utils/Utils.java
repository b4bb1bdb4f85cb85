/*
 * Groups static helper classes that share the application context stored by init. init must run
 * before DisplayUtil, UIUtils.getResources and inflate, the FileUtils cache methods, NetUtils,
 * SharedPreferencesUtils, PropertiesUtils, AppUtils or QRCodeUtils are used. The nested L and
 * ThreadManager subclasses expose the top-level logger and executors under Utils. closeQuietly is
 * the shared stream closer for the zip, file, hash and properties helpers. The other helpers cover
 * time formatting, gzip, hashing, text, and attachment type checks.
 */
package cn.com.britevel.oa.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import cn.com.britevel.oa.module.mine.setting.utils.CleanCacheUtil;

/**
 * 常用工具集合，使用前需调用 {@link #init(Context)}
 */
public class Utils {

    /**
     * Application context set by init and read by most nested helpers; until init runs, those
     * helpers throw NullPointerException.
     */
    public static Context context;

    /**
     * One shared WpsUtils; it keeps no per-instance state, so a single object serves all callers.
     */
    public static final WpsUtils wpsUtls = new WpsUtils();

    public static void init(Context ctx) {
        // Storing the application context rather than the one passed in means this static field
        // never holds an Activity.
        context = ctx.getApplicationContext();
    }

    /**
     * @param level 0 关闭日志，5 输出全部
     * @param tag   日志标签
     */
    public static void setDebug(int level, String tag) {
        // Utils.L inherits the same static level and tag, so this changes logging under both
        // names.
        cn.com.britevel.oa.utils.L.setDebug(level, tag);
    }

    /**
     * Adds no members; static calls made through Utils.L resolve to the inherited methods and
     * shared state.
     */
    public static class L extends cn.com.britevel.oa.utils.L {
    }

    /**
     * Likewise, Utils.ThreadManager.getShortPool returns the same pool as the top-level class.
     */
    public static class ThreadManager extends cn.com.britevel.oa.utils.ThreadManager {
    }

    public static class ArrayUtils {
        public static boolean isEmpty(Collection<?> list) {
            // A null collection counts as empty.
            return list == null || list.isEmpty();
        }
    }

    public static class DisplayUtil {
        public static int dip2px(float dp) {
            // Adding 0.5 before truncating rounds positive values to the nearest pixel: 33 dp at
            // density 1.5 gives 49.5 + 0.5, so 50.
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        public static int sp2px(float sp) {
            // scaledDensity also includes the user's font size setting, so the same number in sp
            // can map to more pixels than in dp.
            return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
        }

        public static int getScreenWidth() {
            return context.getResources().getDisplayMetrics().widthPixels;
        }

        public static int getScreenHeight() {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
    }

    public static class ToastUtils {
        public static void show(Context ctx, String msg) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        }

        public static void showToast(Context ctx, String msg) {
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
        }
    }

    public static class UIUtils {
        /**
         * Bound to the main looper when the class loads, so runnables posted from any thread run
         * on the UI thread.
         */
        private static final Handler handler = new Handler(Looper.getMainLooper());

        public static Resources getResources() {
            return context.getResources();
        }

        public static View inflate(int layoutId) {
            // No parent is passed, so the view is not attached and its root gets no layout params
            // from a container.
            return LayoutInflater.from(context).inflate(layoutId, null);
        }

        public static void runInMainThread(Runnable runnable) {
            // On the main thread the runnable runs at once, synchronously; from any other thread
            // it is queued and runs later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }

        public static void postDelayed(Runnable runnable, long delayMillis) {
            // Always queued, even when called on the main thread.
            handler.postDelayed(runnable, delayMillis);
        }

        /** 按文件后缀取图标 */
        public static int getFileImage(String filename) {
            return CleanCacheUtil.getFileSuffix(filename);
        }

        /**
         * @param position 1 左，2 上，3 右，4 下
         */
        public static void setTextViewDrawables(Activity activity, TextView textView, int drawableId, int position) {
            Drawable drawable = activity.getResources().getDrawable(drawableId);
            // setCompoundDrawables draws with whatever bounds are already set, so they are fixed
            // here from the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            Drawable[] drawables = new Drawable[4];
            // A position outside 1 to 4 throws ArrayIndexOutOfBoundsException. The other three
            // slots stay null, so drawables the view showed on those sides are removed.
            drawables[position - 1] = drawable;
            textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    public static class TimeUtils {
        public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

        public static String dateToString(Date date) {
            return dateToString(date, DEFAULT_FORMAT);
        }

        public static String dateToString(Date date, String format) {
            // A new SimpleDateFormat per call, since one instance cannot be shared between
            // threads.
            return new SimpleDateFormat(format, Locale.CHINA).format(date);
        }

        public static String longToString(long time, String format) {
            return dateToString(new Date(time), format);
        }

        public static long stringToLong(String time, String format) throws ParseException {
            // Unlike parseDate, a bad string reaches the caller as ParseException.
            return new SimpleDateFormat(format, Locale.CHINA).parse(time).getTime();
        }

        /** 按 yyyy-MM-dd HH:mm:ss 解析，失败返回当前时间 */
        public static Date parseDate(String time) {
            try {
                return new SimpleDateFormat(DEFAULT_FORMAT, Locale.CHINA).parse(time);
            } catch (Exception e) {
                return new Date();
            }
        }

        /** 由 fromFormat 转为 toFormat，失败原样返回 */
        public static String formatDate(String time, String fromFormat, String toFormat) {
            try {
                // Any failure, including an invalid pattern or text that does not match
                // fromFormat, returns the input unchanged.
                return dateToString(new SimpleDateFormat(fromFormat, Locale.CHINA).parse(time), toFormat);
            } catch (Exception e) {
                return time;
            }
        }

        /** 刚刚 / n分钟前 / n小时前 / 昨天 HH:mm / yyyy-MM-dd HH:mm */
        public static String friendlyTime(String time) {
            Date date;
            try {
                date = new SimpleDateFormat(DEFAULT_FORMAT, Locale.CHINA).parse(time);
            } catch (Exception e) {
                // Text not in the default pattern is shown as given.
                return time;
            }
            // Milliseconds since the given time; negative for a future time.
            long diff = System.currentTimeMillis() - date.getTime();
            String today = dateToString(new Date(), "yyyy-MM-dd");
            // Yesterday is found by subtracting 24 hours from now and taking the calendar day in
            // the device time zone.
            String yesterday = dateToString(new Date(System.currentTimeMillis() - 24L * 3600 * 1000), "yyyy-MM-dd");
            String day = dateToString(date, "yyyy-MM-dd");
            // Relative wording applies only to past times today. A future time on today's date
            // matches neither branch and falls through to the full yyyy-MM-dd HH:mm form.
            if (day.equals(today) && diff >= 0) {
                if (diff < 60 * 1000L) {
                    return "刚刚";
                } else if (diff < 3600 * 1000L) {
                    // Integer division truncates: 150 seconds gives 2分钟前.
                    return diff / (60 * 1000L) + "分钟前";
                }
                // 3 hours 59 minutes ago still reads 3小时前.
                return diff / (3600 * 1000L) + "小时前";
            } else if (day.equals(yesterday)) {
                return "昨天 " + dateToString(date, "HH:mm");
            }
            return dateToString(date, "yyyy-MM-dd HH:mm");
        }
    }

    public static class ZipUtils {
        public static byte[] compressForGzip(String data) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(bos);
                // The string is encoded as UTF-8, which decompressForGzip reverses.
                gzip.write(data.getBytes("UTF-8"));
                // close finishes the gzip stream and writes its trailer; reading bos before this
                // would give incomplete data.
                gzip.close();
                return bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        public static String decompressForGzip(byte[] data) {
            try {
                // Input that is not gzip fails with an IOException and yields null.
                GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                copy(gzip, bos);
                gzip.close();
                return bos.toString("UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * 源文件内容为 Base64 编码的 gzip 数据，解码解压后写入目标文件
         *
         * @return 目标文件，失败时为 null
         */
        public static File gunzipToFile(File source, File target) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new GZIPInputStream(new Base64InputStream(new FileInputStream(source), Base64.DEFAULT));
                out = new FileOutputStream(target);
                copy(in, out);
                // finally still runs before the caller receives target, so both files are closed
                // by then.
                return target;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }

        private static void copy(InputStream in, OutputStream out) throws IOException {
            // Reads in 8 KB chunks until read returns -1 at end of stream, writing only the len
            // bytes filled in each chunk.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * Accepts null so callers can close streams that never opened; errors on close are swallowed.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static class FileUtils {

        public static boolean writeFile(String filePath, String content, boolean append) {
            FileWriter writer = null;
            try {
                File file = new File(filePath);
                // A bare file name has no parent, so no directories are made. A failed mkdirs
                // shows up as an IOException from FileWriter.
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                // With append false an existing file is truncated. FileWriter encodes with the
                // platform default charset.
                writer = new FileWriter(file, append);
                writer.write(content);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                closeQuietly(writer);
            }
        }

        public static void copyFile(File source, File target) throws IOException {
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            // Opened before the try, so a missing source throws FileNotFoundException with nothing
            // to close. Once it is open, finally closes both streams even if the target cannot be
            // created.
            InputStream in = new FileInputStream(source);
            OutputStream out = null;
            try {
                out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }

        /** 取路径中的文件名 */
        public static String getFileName(Object path) {
            String p = String.valueOf(path);
            return p.substring(p.lastIndexOf(File.separatorChar) + 1);
        }

        public static boolean deleteFile(String filePath) {
            File file = new File(filePath);
            // Directories and missing paths return false without deleting anything.
            return file.isFile() && file.delete();
        }

        /** 删除目录下的文件，不删除目录本身 */
        public static boolean deleteDirectory(String dirPath) {
            // Returns true whatever deleteAllFilesOfDir managed to remove.
            deleteAllFilesOfDir(new File(dirPath), false);
            return true;
        }

        /** 删除文件或整个目录 */
        public static boolean deleteFolder(String path) {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            if (file.isFile()) {
                return file.delete();
            }
            // A directory yields true even if some entries could not be deleted.
            deleteAllFilesOfDir(file, true);
            return true;
        }

        /**
         * @param deleteSelf 是否同时删除目录本身
         */
        public static void deleteAllFilesOfDir(File dir, boolean deleteSelf) {
            if (dir == null || !dir.exists()) {
                return;
            }
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        // Children are always removed, their own subdirectories included, before
                        // the parent itself is considered.
                        deleteAllFilesOfDir(f, true);
                    }
                }
            }
            // The top-level directory stays when deleteSelf is false, but a plain file passed in
            // is deleted either way. Results of delete are ignored.
            if (deleteSelf || dir.isFile()) {
                dir.delete();
            }
        }

        /** 文件或目录的总字节数 */
        public static long getAutoFileOrFilesSize2(String path) {
            return sizeOf(new File(path));
        }

        /** 目录下的直接子文件与子目录 */
        public static List<File> getAutoFileSize(String dirPath) {
            List<File> list = new ArrayList<>();
            // listFiles returns null for a missing path or a non-directory, which gives an empty
            // list. Only one level is listed, in whatever order the file system returns.
            File[] files = new File(dirPath).listFiles();
            if (files != null) {
                for (File f : files) {
                    list.add(f);
                }
            }
            return list;
        }

        /** 可清理的缓存（内部与外部缓存目录）大小 */
        public static long getCleanCacheSize() {
            // getExternalCacheDir can return null when external storage is unavailable; sizeOf
            // counts that as 0.
            return sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        }

        /** 清空缓存目录，返回清理的字节数 */
        public static long deleteCleanFiles() {
            // Size is measured before and after, so the result counts only bytes actually removed:
            // 10 MB before and 1 MB left gives 9 MB.
            long size = getCleanCacheSize();
            deleteAllFilesOfDir(context.getCacheDir(), false);
            deleteAllFilesOfDir(context.getExternalCacheDir(), false);
            return size - getCleanCacheSize();
        }

        /** 清空图片内存与磁盘缓存 */
        public static void clearImgCache(Context ctx) {
            // Each image library is cleared only if it was initialised, so this works when only
            // one of them is set up.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
            }
            if (Fresco.hasBeenInitialized()) {
                Fresco.getImagePipeline().clearCaches();
            }
        }

        /**
         * Recursive sum of regular file lengths; directories themselves add nothing, and a null or
         * missing path gives 0.
         */
        private static long sizeOf(File file) {
            if (file == null || !file.exists()) {
                return 0;
            }
            if (file.isFile()) {
                return file.length();
            }
            long size = 0;
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    size += sizeOf(f);
                }
            }
            return size;
        }
    }

    public static class MD5Utils {
        public static String encode(String text) {
            try {
                // Hashes the UTF-8 bytes of the text; any exception, including null input, yields
                // an empty string.
                return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
            } catch (Exception e) {
                return "";
            }
        }

        public static String getMd5ByFile(File file) {
            InputStream in = null;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                // Streams the file in 8 KB chunks, so large files are hashed without loading them
                // whole. A missing file returns null.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
                return toHex(digest.digest());
            } catch (Exception e) {
                return null;
            } finally {
                closeQuietly(in);
            }
        }

        private static String toHex(byte[] bytes) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff treats the byte as unsigned, and %02x pads to two lowercase digits.
                // Byte -1 gives ff and byte 10 gives 0a, so an MD5 digest becomes 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
    }

    public static class NetUtils {
        public static boolean isNetWorkAvailable() {
            // True for any connected network, since each connected case maps to 1 or higher.
            return getNetworkType() > 0;
        }

        /**
         * @return 0 无网络，1 WIFI，2 2G，3 3G，4 4G
         */
        public static int getNetworkType() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            // Wi-Fi is decided by network type before any mobile subtype is inspected.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    // The five older mobile subtypes listed count as 2G.
                    return 2;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;
                default:
                    // Any subtype not listed above, including an unknown one, counts as 3.
                    return 3;
            }
        }
    }

    public static class SharedPreferencesUtils {
        private static final String FILE_NAME = "share_data";

        public static void setParam(String key, Object value) {
            SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
            // The stored type follows the runtime class of value. Anything else, including Double
            // and null, is stored through String.valueOf, so null becomes the text null.
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
            // apply writes to disk in the background; the in-memory value is visible at once.
            editor.apply();
        }

        /** 返回与 defaultValue 同类型的值 */
        public static Object getParam(String key, Object defaultValue) {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            // defaultValue decides which getter runs, so a key must be read with the same type it
            // was written with. Otherwise SharedPreferences throws ClassCastException.
            if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            }
            // A null default lands here and reads the key as a string.
            return sp.getString(key, (String) defaultValue);
        }
    }

    public static class StringUtils {
        /** 汉字转拼音首字母（小写），其他字符原样保留 */
        public static String cn2FirstSpell(String chinese) {
            // Null or empty input gives an empty string.
            if (TextUtils.isEmpty(chinese)) {
                return "";
            }
            try {
                return PinyinHelper.getShortPinyin(chinese);
            } catch (Exception e) {
                // On a conversion error the input is returned unchanged.
                return chinese;
            }
        }
    }

    public static class SystemUtils {
        /** 内部存储总大小（字节） */
        public static long getTotalSize(Context ctx) {
            StatFs stat = new StatFs(ctx.getFilesDir().getPath());
            // Both factors are long, so large storage sizes do not overflow.
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        }

        /** 内部存储可用大小（字节） */
        public static long getAvailSize(Context ctx) {
            StatFs stat = new StatFs(ctx.getFilesDir().getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        }
    }

    public static class PathUtils {
        public static File getSkinDir(Context ctx) {
            File dir = new File(ctx.getFilesDir(), "skin");
            // mkdirs runs on every call and its result is ignored; it does nothing when the
            // directory already exists.
            dir.mkdirs();
            return dir;
        }
    }

    public static class PropertiesUtils {
        /** 读取 assets 下的属性文件，失败时返回空属性 */
        public static Properties getProperties(String assetName) {
            Properties properties = new Properties();
            InputStream in = null;
            try {
                in = context.getAssets().open(assetName);
                // On IOException the Properties stay empty, so getProperty falls back to its
                // default.
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(in);
            }
            return properties;
        }
    }

    public static class QRCodeUtils {
        public static Bitmap createQRCode(String content) {
            // Edge length is 200 dp in pixels, e.g. 600 at density 3; the conversion needs init.
            int size = DisplayUtil.dip2px(200);
            try {
                Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                // Highest error correction, so the code can still be read when
                // createQRCodeWithLogo covers its centre. MARGIN 1 keeps the border around the
                // code to one module.
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                hints.put(EncodeHintType.MARGIN, 1);
                BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
                int[] pixels = new int[size * size];
                for (int y = 0; y < size; y++) {
                    for (int x = 0; x < size; x++) {
                        // Row-major fill: module (x, y) lands at y * size + x, black where the
                        // matrix bit is set.
                        pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                // Stride equals size, since each row is exactly size pixels wide.
                bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /** 二维码中央绘制 logo（边长为二维码的 1/5） */
        public static Bitmap createQRCodeWithLogo(String content, Bitmap logo) {
            Bitmap qr = createQRCode(content);
            // With no QR code or no logo, returns whatever was made, possibly null.
            if (qr == null || logo == null) {
                return qr;
            }
            int size = qr.getWidth();
            int logoSize = size / 5;
            // Example: a 600-pixel code gives a 120-pixel logo placed from 240 to 360 on both
            // axes.
            int left = (size - logoSize) / 2;
            // Draws onto the code bitmap itself, which createBitmap made mutable; the logo is
            // scaled to fill the square.
            Canvas canvas = new Canvas(qr);
            canvas.drawBitmap(logo, null, new Rect(left, left, left + logoSize, left + logoSize), null);
            return qr;
        }
    }

    public static class AppUtils {
        /** 设备号，无权限或取不到时返回 null */
        public static String getDeviceID() {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A missing permission throws SecurityException, which is caught here and turned
                // into null.
                return tm.getDeviceId();
            } catch (Exception e) {
                return null;
            }
        }

        /** 本应用启动 Activity 的类名 */
        public static String getLaunchActivityName() {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Null when the package declares no launcher entry.
            return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
        }

        /** 能处理该 intent 的 Activity 的类名 */
        public static String getLaunchActivityName(Intent intent) {
            // MATCH_DEFAULT_ONLY limits matches to activities that accept the default category;
            // null when none match.
            android.content.pm.ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return info == null || info.activityInfo == null ? null : info.activityInfo.name;
        }
    }

    public static class IntentUtils {
        public static Intent getAppInMarketIntent(String packageName) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // NEW_TASK lets the intent be started from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }

    public static class ClipboardUtils {
        public static void copyText(Context ctx, String text) {
            ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            // The label is fixed; it names the clip, not its content.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /** 附件打开方式的判断（WPS、本地阅读器、图片） */
    public static class WpsUtils {
        /**
         * Suffixes are stored without the dot and matched ignoring case, so PDF matches but .pdf
         * does not. The local list is a subset of the WPS list.
         */
        private static final String[] WPS_SUFFIXES = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps", "et", "dps", "rtf"};
        private static final String[] LOCAL_SUFFIXES = {"docx", "xlsx", "pptx", "pdf", "txt"};
        private static final String[] PHOTO_SUFFIXES = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

        public boolean isWPSSUpport(String suffix) {
            return contains(WPS_SUFFIXES, suffix);
        }

        public boolean isLocalSupport(String suffix) {
            return contains(LOCAL_SUFFIXES, suffix);
        }

        public boolean isPhoto(String suffix) {
            return contains(PHOTO_SUFFIXES, suffix);
        }

        public boolean isAppInstalled(Context ctx, String packageName) {
            try {
                // Finding the package info is enough; NameNotFoundException means the app is not
                // installed.
                ctx.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * @return {屏幕宽, 屏幕高 - 状态栏高}
         */
        public int[] getScreenTitle(Activity activity) {
            Rect frame = new Rect();
            // frame.top is where the visible window starts below the status bar; a screen height
            // of 1920 with top 72 gives 1848.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int width = DisplayUtil.getScreenWidth();
            int height = DisplayUtil.getScreenHeight() - frame.top;
            return new int[]{width, height};
        }

        private static boolean contains(String[] suffixes, String suffix) {
            // A null suffix is never supported.
            if (suffix == null) {
                return false;
            }
            for (String s : suffixes) {
                if (s.equalsIgnoreCase(suffix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
