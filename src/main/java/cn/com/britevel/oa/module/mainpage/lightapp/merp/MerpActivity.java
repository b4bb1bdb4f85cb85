/*
 * Opens a news fragment for one app entry. onCreate sets the layout and a header titled MERP, then
 * takes the CrhAppBean passed under "param0". switchFragment pulls a JSON object out of that
 * bean's URI, reads its serverurl and shows a NewsFragment for that URL in the content container.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.merp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.rooyee.RooyeeUtils;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;

import com.lannonix.unicorn.fragment.NewsFragment;
import com.lannonix.unicorn.fragment.NewsFragment_;

public class MerpActivity extends BaseActivity{

    private final String TAG="MerpActivity";

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merp);
        mContext = this;
        initNav();
        // The caller must put a CrhAppBean under "param0", because switchFragment reads its URI
        // with no null check.
        CrhAppBean crhAppBean = this.getIntent().getParcelableExtra("param0");
        switchFragment(crhAppBean);
    }

    private void initNav() {
        new HeaderBar(this, "MERP");
    }

    /**
     * 从应用的uri中解析serverurl，并用NewsFragment加载
     */
    private void switchFragment(CrhAppBean appBean) {
        String actionUrl = appBean.getUri();
        int start = actionUrl.indexOf("{"); //查找{的位置
        int end = actionUrl.indexOf("}"); //查找}的位置
        // Takes everything from the first "{" to the end of the URI. For a URI like
        // x?{"serverurl":"s"} the slice is {"serverurl":"s"}. A URI with no "{" makes indexOf
        // return -1, and substring then throws.
        String jsonObject = actionUrl.substring(start); //截取内容
        Utils.L.d(TAG, "jsonObject:"+jsonObject);
        String serverurl = JsonUtils.getString(jsonObject, "serverurl", "");
        RooyeeUtils.newInstance(mContext).setMERPCallback();
        NewsFragment fragment = NewsFragment_.builder().
                serverUrl(serverurl)
                .authkey("")
                .requiresToken(false)
                .build();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction(); //开启一个Fragment事物
        /** 用fragment替换掉布局中R.id.content_fragment控件 */

        //注意此处用的replace 不是add
        ft.replace(R.id.content_fragment,fragment,serverurl);
        ft.commit();
    }
}
