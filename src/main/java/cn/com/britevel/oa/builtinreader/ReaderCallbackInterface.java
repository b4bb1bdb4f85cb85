/*
 * Callbacks for a reader: one for a file whose format cannot be previewed, one for a tap on the
 * bottom snackbar.
 */
package cn.com.britevel.oa.builtinreader;

import java.io.File;

public interface ReaderCallbackInterface {

    /**
     * 当文件无法支持预览时的回调
     *
     * @param file
     */
    public void onUnSupportFormat(File file);

    /**
     * 底部snackbar的点击事件
     */
    public void onSnackBarClick();

}
