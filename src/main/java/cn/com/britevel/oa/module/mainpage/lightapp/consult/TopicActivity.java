/*
 * Shows news for one topic category at a time: the categories come from TopicModel for the current
 * user, the header title and a drop-down popup let the user pick one, and the content area holds a
 * NewsFragment for the picked category. onCreate builds the header and the first fragment from the
 * first category in the list. A pick in the popup comes back through onPopItemListener, which
 * retitles the header, records the pick through OperationModel and swaps the fragment. The header
 * arrow icon points up while the popup is open and down after it closes.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.consult;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.http.model.OperationModel;
import cn.com.britevel.oa.http.model.TopicModel;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.view.HeaderBar;

import com.lannonix.unicorn.fragment.NewsFragment;
import com.lannonix.unicorn.fragment.NewsFragment_;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题资讯浏览
 */
public class TopicActivity extends BaseActivity implements HeaderBar.HeaderTitleListener, TopicPopup.PopItemListener {

    private HeaderBar headerBar;

    private TopicPopup popup;

    /**
     * Loaded once in onCreate and may be null or empty; the header title, first fragment and arrow
     * icon updates all skip their work in that case, and the popup is built from this same list.
     */
    private List<CrhAppBean> list;

    private TopicModel topicModel;

    List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        topicModel = new TopicModel(this, null, C.USER_NAME);
        list = topicModel.getAllCategory();
        initNav();
        initFragement();

        // The first category is the one shown on entry, so it is also the one recorded as opened.
        if (list != null && list.size() >= 1) {
            OperationModel.getInstance().operationTopicItem(list.get(0));
        }
    }

    @Override
    public void onHeaderTitleButton(View v) {
        // The popup is made once and reused, so it keeps the list it was given here; its dismiss
        // override turns the header arrow back down each time dismiss runs, whether after a pick
        // or not.
        if (popup == null) {
            popup = new TopicPopup(this, list) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    if (list != null && !list.isEmpty()) {
                        headerBar.setTitleRightIcon(R.drawable.header_down_icon);
                    }
                }
            };
        }
        if (list != null && !list.isEmpty()) {
            headerBar.setTitleRightIcon(R.drawable.header_up_icon);
        }
        popup.showAsDropDown(headerBar.getBarView());
    }

    @Override
    public void onPopItemListener(CrhAppBean bean, int pos) {
        headerBar.setTitle(bean.getName());
        OperationModel.getInstance().operationTopicItem(bean);
        switchFragment(bean);
    }

    private void initNav() {
        headerBar = new HeaderBar(this, "主题资讯");
        headerBar.addHeaderTitleListener(this);

        if (list != null && !list.isEmpty()) {
            String title = list.get(0).getName();
            headerBar.setTitle(title);
            headerBar.setTitleRightIcon(R.drawable.header_down_icon);

        }
    }

    private void initFragement() {
        if (list != null && !list.isEmpty()) {
            CrhAppBean bean = list.get(0);
            switchFragment(bean);

        }
    }

    private void initAllFragement() {
        for (CrhAppBean bean : list) {
            //解析bean对应的uri
            final String[] splits = bean.getUri().split(";");
            NewsFragment fragment;
            for (String uri : splits) {
                if (uri.startsWith("serverurl=")) {
                    String serverUrl = uri.split("=")[1];
                    fragment = NewsFragment_.builder()
                            .serverUrl(serverUrl)
                            .authkey("").requiresToken(false).build();
                    fragmentList.add(fragment);
                    break;
                }
            }
        }
    }

    /**
     * Finds the first ';'-separated segment of the bean's uri that starts with 'serverurl=' and
     * shows a new NewsFragment for the text after that '=' up to any next '='; for example,
     * 'a=1;serverurl=X' gives 'X'. The fragment in the content container is removed and replaced
     * in one transaction and tagged with that address. If no segment matches, the current fragment
     * stays.
     */
    private void switchFragment(CrhAppBean bean) {
        //解析bean对应的uri
        final String[] splits = bean.getUri().split(";");
        for (String uri : splits) {
            if (uri.startsWith("serverurl=")) {
                String serverUrl = uri.split("=")[1];
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment target = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
                if (target != null) {
                    ft.remove(target);
                }
                NewsFragment fragment = NewsFragment_.builder()
                        .serverUrl(serverUrl)
                        .authkey("").requiresToken(false).build();
                ft.replace(R.id.content_fragment, fragment, serverUrl).commit();
                break;
            }
        }
    }
}
