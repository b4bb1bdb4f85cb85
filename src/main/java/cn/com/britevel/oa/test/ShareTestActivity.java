/*
 * Builds a plain-text ACTION_SEND intent, launches it through the system chooser and finishes
 * straight away, leaving the chooser on screen.
 */
package cn.com.britevel.oa.test;

import android.content.Intent;
import android.os.Bundle;

import cn.com.britevel.oa.base.ui.BaseActivity;

/**
 * 分享测试：以系统分享发出一段测试文字后关闭
 */
public class ShareTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "分享测试");
        startActivity(Intent.createChooser(intent, "分享到"));
        finish();
    }
}
