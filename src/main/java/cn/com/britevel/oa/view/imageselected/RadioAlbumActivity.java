/*
 * Single-pick variant of the album screen. Its header has no finish button, its adapter hides the
 * select buttons, and tapping an image returns that one path as "param0" and closes the screen.
 */
package cn.com.britevel.oa.view.imageselected;

import android.content.Intent;
import android.text.TextUtils;

import cn.com.britevel.oa.view.HeaderBar;

import java.util.ArrayList;

public class RadioAlbumActivity extends MultiAlbumActivity {


    @Override
    protected void initNav() {
        headerBar = new HeaderBar(this, "图片选择");
    }

    private RadioAlbumAdapter albumAdapter;

    /**
     * Starts from a fresh empty selection with a limit of 1, ignoring any preselected paths in the
     * intent.
     */
    @Override
    protected RadioAlbumAdapter getAdapter() {
        if (albumAdapter == null) {
            albumAdapter = new RadioAlbumAdapter(this, null, new ArrayList<String>(), 1);
        }
        return albumAdapter;
    }

    @Override
    public void onItemClick(String item, int position) {
        callBack(item);
        finish();
    }

    /**
     * For an empty path no result is set, but finish() still runs, leaving the default
     * RESULT_CANCELED.
     */
    private void callBack(String path) {
        if (!TextUtils.isEmpty(path)) {
            ArrayList<String> list = new ArrayList<>();
            list.add(path);
            Intent intent = new Intent();
            intent.putStringArrayListExtra("param0", list);
            setResult(RESULT_OK, intent);
        }
    }
}
