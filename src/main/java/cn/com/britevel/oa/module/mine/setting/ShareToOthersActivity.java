/*
 * Shows the activity_shareothers layout and nothing else; it finds no views and sets no listeners.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.os.Bundle;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;

public class ShareToOthersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareothers);
    }
}
