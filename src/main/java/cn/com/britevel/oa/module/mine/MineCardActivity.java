/*
 * Shows the card screen by inflating its layout; it loads no data and wires no events.
 */
package cn.com.britevel.oa.module.mine;

import android.os.Bundle;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;

public class MineCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_card);
    }
}
