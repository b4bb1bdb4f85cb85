/*
 * Sets the activity_discovery_colleague layout as its content and adds nothing else on top of the
 * base activity's behavior.
 */
package cn.com.britevel.oa.module.discovery;

import android.os.Bundle;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;

public class ColleagueAcitivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discovery_colleague);
    }
}
