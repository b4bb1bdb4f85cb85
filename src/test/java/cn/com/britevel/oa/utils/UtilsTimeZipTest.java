/*
 * Covers the time and gzip helpers in Utils and the date checks in U, with Utils.init given the
 * application before each test. The time test round-trips a fixed date through parsing and
 * formatting, checks friendlyTime's wording against timestamps built from the current clock, and
 * checks the day-window comparisons. The zip test round-trips text through gzip, unpacks a Base64
 * gzip file into JSON lines, and expects null for input that is not gzip.
 */
package cn.com.britevel.oa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.ParseException;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTimeZipTest {
    /**
     * One minute in milliseconds. The long literal keeps the products below, up to eight days, in
     * long arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;

    @Before
    public void init() {
        Utils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void timesParseFormatAndGroup() throws Exception {
        long t = Utils.TimeUtils.stringToLong("2018-03-05 08:09:10", "yyyy-MM-dd HH:mm:ss");
        assertEquals("2018/03/05 08:09:10", Utils.TimeUtils.longToString(t, "yyyy/MM/dd HH:mm:ss"));
        assertEquals("03-05", Utils.TimeUtils.formatDate("2018-03-05", "yyyy-MM-dd", "MM-dd"));
        // A value that does not fit the input pattern, here "/", comes back as given instead of
        // throwing.
        assertEquals("/", Utils.TimeUtils.formatDate("/", "yyyy-MM-dd", "MM-dd"));
        try {
            // Unlike formatDate, stringToLong throws ParseException when the text does not fit the
            // pattern.
            Utils.TimeUtils.stringToLong("2018-03-05", "yyyy/MM/dd HH:mm:ss");
            throw new AssertionError("expected ParseException");
        } catch (ParseException expected) {
        }

        long now = System.currentTimeMillis();
        String pattern = "yyyy-MM-dd HH:mm:ss";
        String today = Utils.TimeUtils.longToString(now, pattern);
        // 24 * 60 minutes is one day, so this is the same clock time yesterday.
        String yesterday = Utils.TimeUtils.longToString(now - 24 * 60 * MINUTE, pattern);
        assertEquals("刚刚", Utils.TimeUtils.friendlyTime(today));
        // substring(11, 16) takes HH:mm from the "yyyy-MM-dd HH:mm:ss" form; "2018-03-05
        // 08:09:10", for example, gives "08:09".
        assertEquals("昨天 " + yesterday.substring(11, 16), Utils.TimeUtils.friendlyTime(yesterday));
        // Times older than yesterday show date and minutes, and the seconds are dropped.
        assertEquals("2018-03-05 08:09", Utils.TimeUtils.friendlyTime("2018-03-05 08:09:10"));
        assertTrue(U.date2Today(today));
        assertFalse(U.date2Today(yesterday));
        assertTrue(U.date2Yesterday(yesterday));
        assertFalse(U.date2Yesterday("2018-03-05 08:09:10"));

        // True for eight days back and false for six with a limit of 7, which shows the limit is
        // counted in days.
        assertTrue(U.compareTime(now - 8 * 24 * 60 * MINUTE, 7));
        assertFalse(U.compareTime(now - 6 * 24 * 60 * MINUTE, 7));
        assertEquals("2018-03-05 08:09:10", Utils.TimeUtils.dateToString(Utils.TimeUtils.parseDate("2018-03-05 08:09:10")));
        // parseDate does not throw on unreadable text; it returns a date no later than now.
        assertTrue(Utils.TimeUtils.parseDate("bad").getTime() <= new Date().getTime());
    }

    /** Operation logs go out as Base64(gzip(text)); synced business data arrives as a Base64(gzip) file of JSON lines. */
    @Test
    public void gzipRoundTripsAndBusinessDataFileUnpacksToLines() throws Exception {
        // Contains a newline and non-ASCII text, so the round trip covers both.
        String text = "zhangsan,R01_OA_A01,2018-03-05 08:09:10.000\n待办";
        assertEquals(text, Utils.ZipUtils.decompressForGzip(Utils.ZipUtils.compressForGzip(text)));

        String lines = "{\"todoid\":\"t1\"}\n{\"todoid\":\"t2\"}\n";
        // Built the way synced return data arrives: gzip of the lines first, then Base64.
        String returnData = Base64.encodeToString(Utils.ZipUtils.compressForGzip(lines), Base64.DEFAULT);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File raw = new File(dir, "syncBusinessReturnData.txt");
        assertTrue(Utils.FileUtils.writeFile(raw.getAbsolutePath(), returnData, false));
        File decoded = Utils.ZipUtils.gunzipToFile(raw, new File(dir, "syncBusinessDecodeData.txt"));
        BufferedReader reader = new BufferedReader(new FileReader(decoded));
        assertEquals("{\"todoid\":\"t1\"}", reader.readLine());
        assertEquals("{\"todoid\":\"t2\"}", reader.readLine());
        assertNull(reader.readLine());
        reader.close();

        assertTrue(Utils.FileUtils.writeFile(raw.getAbsolutePath(), "not gzip", false));
        // Content that is not Base64 gzip yields null rather than an exception; so do raw bytes
        // passed straight to decompressForGzip.
        assertNull(Utils.ZipUtils.gunzipToFile(raw, new File(dir, "out.txt")));
        assertNull(Utils.ZipUtils.decompressForGzip("plain".getBytes("UTF-8")));
    }
}
