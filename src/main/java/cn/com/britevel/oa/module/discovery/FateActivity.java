/*
 * Sets the activity_discovery_fate layout as its content and adds nothing beyond the base
 * activity's behavior.
 */
package cn.com.britevel.oa.module.discovery;

import android.os.Bundle;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;

public class FateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discovery_fate);
    }
}
