/*
 * Shows the activity_discovery_recruiting layout; DiscoveryFragment opens this screen when the
 * list entry with id 4 is tapped.
 */
package cn.com.britevel.oa.module.discovery;

import android.os.Bundle;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;

public class RecruitingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_recruiting);
    }
}
