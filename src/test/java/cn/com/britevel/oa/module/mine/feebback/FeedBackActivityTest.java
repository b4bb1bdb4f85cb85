/*
 * Drives the feedback screen end to end against an EMAP server started by EmapTestSupport, and
 * checks what that server stored. The test signs a user in, writes a suggestion, picks a type and
 * adds a photo returned as an album result. It then submits, waits for the success toast and reads
 * the stored entry back through mine(). Next it opens that entry from the history list in
 * FeedBackInfoActivity and sends a reply with the Enter key. The server field is set inside the
 * test, and stop() stops it before the host.
 */
package cn.com.britevel.oa.module.mine.feebback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.utils.C;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private final DeviceHost host = new DeviceHost();
    /**
     * Assigned by the test itself. stop() stops it unconditionally, so every test in this class
     * must start it first.
     */
    private EmapServer server;

    @After
    public void stop() throws Exception {
        server.stop();
        host.stop();
    }

    /**
     * Scans the server state's feedback array and returns the first entry whose userid is the
     * signed-in id. Returns null when that user has sent nothing, and callers read fields from the
     * result without checking.
     */
    private JsonObject mine() {
        for (com.google.gson.JsonElement e : EmapTestSupport.state(server).getAsJsonArray("feedback")) {
            if ("zhangsan".equals(e.getAsJsonObject().get("userid").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A suggestion with a type and an album photo is sent and listed; opened from the list, a reply is added to it. */
    @Test
    public void sendsASuggestionWithAPhotoAndRepliesToIt() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        C.USER_NAME = "zhangsan";
        final FeedBackActivity feedback = host.open(FeedBackActivity.class, null);
        ((EditText) feedback.findViewById(R.id.feedback_text_et)).setText("希望增加夜间模式");
        // Choosing the second type button is what makes the stored suggesttype "2", as checked
        // below.
        feedback.findViewById(R.id.oa_feedback_type2).performClick();

        feedback.findViewById(R.id.feedback_img_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent album = host.next(feedback);
        // A real 40×30 JPEG is written to the cache, so the picked path points at a readable image
        // file.
        File photo = new File(feedback.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries the picked paths as a string list under "param0". One path here gives
        // the single stored image asserted below.
        shadowOf(feedback).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("param0", new ArrayList<>(Arrays.asList(photo.getPath()))));
        feedback.findViewById(R.string.submit).performClick();
        // Submission completes asynchronously, and the success toast marks the point at which the
        // server entry can be read.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "提交成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JsonObject sent = mine();
        assertEquals("希望增加夜间模式", sent.get("suggest").getAsString());
        assertEquals("2", sent.get("suggesttype").getAsString());
        assertEquals(1, sent.getAsJsonArray("images").size());

        // The history list fills after the submit. Waiting for exactly one item matches the single
        // suggestion sent.
        final RecyclerView history = (RecyclerView) feedback.findViewById(R.id.feedback_recyclerview);
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getAdapter().getItemCount() == 1;
            }
        });
        // A row is created and bound directly through the adapter, so its text can be read without
        // depending on the list's own layout pass.
        RecyclerView.ViewHolder row = history.getAdapter().createViewHolder(history, history.getAdapter().getItemViewType(0));
        history.getAdapter().bindViewHolder(row, 0);
        assertTrue(DeviceHost.texts(row.itemView).contains("希望增加夜间模式"));
        // Clicking the row starts the detail screen, and that started intent is then used to open
        // FeedBackInfoActivity.
        row.itemView.performClick();
        FeedBackInfoActivity info = host.open(FeedBackInfoActivity.class, host.next(feedback));
        EditText reply = (EditText) info.findViewById(R.id.feedback_info_et);
        reply.setText("夜间也常用");
        // The reply is sent by an Enter key-down on the reply field; no button is clicked.
        reply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The replies array is read from the stored entry after the key event and then polled
        // until it holds the one reply.
        final JsonArray replies = mine().getAsJsonArray("replies");
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return replies.size() == 1;
            }
        });
        assertEquals("夜间也常用", replies.get(0).getAsJsonObject().get("feedback").getAsString());
    }
}
