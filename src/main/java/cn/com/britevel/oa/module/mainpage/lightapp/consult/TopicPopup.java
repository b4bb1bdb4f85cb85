/*
 * Drop-down popup listing the user's topic categories. A tap marks the row as selected in the
 * adapter, reports the bean and position to the hosting activity if it implements PopItemListener,
 * then closes the popup.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.consult;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BasePopupWindow;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.module.mainpage.lightapp.consult.adapter.TopicPopAdapter;

import java.util.List;

/**
 * 我的主题列表
 */
public class TopicPopup extends BasePopupWindow implements AdapterView.OnItemClickListener {

    private TopicPopAdapter adapter;

    private List<CrhAppBean> mList;

    private PopItemListener mListener;

    public interface PopItemListener {
        void onPopItemListener(CrhAppBean bean, int pos);
    }

    public TopicPopup(Activity mActivity, List<CrhAppBean> list) {
        super(mActivity, R.layout.topic_pop);
        this.mList = list;
        // The listener comes only from the activity passed in. Without it, taps still select and
        // close the popup but report nothing.
        if (mActivity instanceof PopItemListener) {
            mListener = (PopItemListener) mActivity;
        }
        initView();
        setAlpha(100);
    }

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.todo_center_model_pop_lv);
        adapter = new TopicPopAdapter(mActivity, mList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The adapter records the pick before the listener runs. dismiss comes last, so a host's
        // dismiss override runs after the pick has been handled.
        adapter.setSelectPos(position);
        if (mListener != null) {
            mListener.onPopItemListener(mList.get(position), position);
        }
        dismiss();
    }
}
