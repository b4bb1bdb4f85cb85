/*
 * Exercises the one-key clean flow of the data-clean screen using only local files. A 3000-byte
 * file is put in the app cache, and the screen is opened and left until its cache size text no
 * longer starts with "正在". Then the clean-all option and the confirm button are clicked, and the
 * final dialog title is awaited. latestDialog and awaitDialog always act on the most recently
 * shown dialog, so each step relies on the previous click having opened its dialog.
 */
package cn.com.britevel.oa.module.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.utils.C;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DataCleanActivityTest {

    private final DeviceHost host = new DeviceHost();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /**
     * Returns the decor view of the most recent dialog, so view lookups search whichever dialog
     * was shown last.
     */
    private View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Waits until the latest dialog has a TextView with this id whose text starts with the prefix.
     * With an empty prefix it only waits for that view to exist.
     */
    private void awaitDialog(final int id, final String prefix) throws Exception {
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                TextView text = dialog == null ? null : (TextView) dialog.findViewById(id);
                return text != null && text.getText().toString().startsWith(prefix);
            }
        });
    }

    /** 一键清理 → 全部清理 → 删除 empties the cache and tells how much was freed. */
    @Test
    public void oneKeyCleanEmptiesTheCache() throws Exception {
        C.USER_NAME = "zhangsan";
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/1.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3000]);
        }
        final DataCleanActivity clean = host.open(DataCleanActivity.class, null);
        // The cache size text starts with "正在" while it is being computed, so the clean is started
        // only once that placeholder is gone.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((TextView) clean.findViewById(R.id.tv_dataclean_runwork_cache_size)).getText().toString().startsWith("正在");
            }
        });
        clean.findViewById(R.id.tv_dataclean_onekey_clean).performClick();
        latestDialog().findViewById(R.id.tv_pop_clean_all).performClick();
        awaitDialog(R.id.tv_data_clean_empty_dialog_title, "");
        latestDialog().findViewById(R.id.tv_data_clean_empty_dialog_confirm_button).performClick();
        awaitDialog(R.id.tv_data_clean_empty_dialog_title, "已成功清理");
        assertFalse(cached.exists());
        // The 3000 bytes written above must show as "3.00 kB". That text holds only if this file
        // is all that was freed and a kB counts 1000 bytes.
        assertEquals("已成功清理3.00 kB的空间", ((TextView) latestDialog().findViewById(R.id.tv_data_clean_empty_dialog_title)).getText().toString());
    }
}
