/*
 * Lists all topic categories for the current user with logo and name, and opens a news screen for
 * the one tapped. onCreate sets the layout and makes the TopicModel. It then builds the header,
 * then the list with an empty adapter, and only then fills the adapter from the model, because
 * initData needs the adapter to exist. A tap pulls the server address out of the bean's uri and
 * passes it with the category name to RooyeeIntentBuilder.buildNews.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.consult;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.http.model.TopicModel;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.ImageLoaderPartner;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;

import java.util.ArrayList;
import java.util.List;

public class TopicCategoryListActivity extends BaseActivity {
    /**
     * Tag for the debug log of the server address.
     */
    private final String TAG = "TopicCategoryListActivity";
    private TopicMainAdapter adapter;
    private TopicModel topicModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_topic_main);
        topicModel = new TopicModel(this, null, C.USER_NAME);
        initNav();
        initView();
        initData();
    }

    private void initNav() {

        // The header object is built and not kept in a field.
        new HeaderBar(this, "主题资讯");
    }

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.disocover_lv_main);
        adapter = new TopicMainAdapter(new ArrayList<CrhAppBean>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    CrhAppBean bean = (CrhAppBean) adapter.getItem(position);
                    // Takes the third ';'-separated segment and the text after its first '=' up to
                    // any next '='; for example, 'a=1;b=2;serverurl=X' gives 'X'. The segment's
                    // key is not checked, so the address must sit in that position. A uri with
                    // fewer segments throws, and the catch below leaves the tap with no effect.
                    String serverUrl = bean.getUri().split(";")[2].split("=")[1];
                    Utils.L.d(TAG, "serverUrl:" + serverUrl);
                    Intent intent = RooyeeIntentBuilder
                            .buildNews(getApplicationContext(), serverUrl, false, bean.getName(), "");
                    TopicCategoryListActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {
        List<CrhAppBean> list = topicModel.getAllCategory();
        adapter.setAllItem(list);
    }

    /**
     * Adapter over the category list; setAllItem takes the caller's list by reference and redraws.
     */
    private class TopicMainAdapter extends BaseAdapter {
        private List<CrhAppBean> mList;

        public TopicMainAdapter(List<CrhAppBean> mList) {
            this.mList = mList;
        }

        public void setAllItem(List<CrhAppBean> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row is inflated once, its views are looked up once, and the
            // holder is stored as the view's tag. A reused row gets its holder back from that tag.
            MyViewHodler holder;
            if (convertView != null) {
                holder = (MyViewHodler) convertView.getTag();
            } else {
                holder = new MyViewHodler();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_category_item,
                        parent, false);
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.item_iv_icon);
                holder.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
                convertView.setTag(holder);
            }
            CrhAppBean bean = mList.get(position);
            // The shared image loader loads the logo asynchronously with the app's common display
            // options.
            ImageLoader.getInstance().displayImage(bean.getLogoUrl(), holder.iv_icon,
                    ImageLoaderPartner.getOptions());
            holder.tv_name.setText(bean.getName());
            return convertView;
        }
    }

    private class MyViewHodler {
        private ImageView iv_icon;
        private TextView tv_name;

    }

}
