/*
 * Shows person search results in a ListView, each row with an initial letter, a name and a
 * department name, and lets a tap toggle selection the same way the unselected-candidates list
 * does. setData copies the results and the common-contact ids into lists owned by the adapter.
 * setListView supplies the ListView whose checked positions hold the selection. setData must run
 * before any count is asked and setListView before any row is bound. Department names are looked
 * up per row in the base database through DBManager, and taps post EventTransactor events on the
 * default EventBus.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.basedata.Department;
import cn.com.britevel.oa.db.databases.basedata.Person;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.event.EventTransactor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class SearchResultAdapter extends BaseAdapter {

    private ListView mListView;
    private LayoutInflater inflater;
    private Context mContext;
    private List<Person> mSearchResultList;
    private List<String> mCommunicationList;

    public SearchResultAdapter(Context context) {
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Copies rather than keeps the caller's lists, creating the adapter's own lists on the first
     * call. No change notification is sent here.
     */
    public void setData(List<Person> searchResultList, List<String> communicationList) {
        if (mSearchResultList == null) {
            mSearchResultList = new ArrayList<Person>();
        }
        mSearchResultList.clear();
        mSearchResultList.addAll(searchResultList);

        if (mCommunicationList == null) {
            mCommunicationList = new ArrayList<String>();
        }
        mCommunicationList.clear();
        mCommunicationList.addAll(communicationList);
    }

    public void setListView(ListView listview) {
        this.mListView = listview;
    }

    @Override
    public int getCount() {

        return mSearchResultList.size();
    }

    @Override
    public Object getItem(int position) {

        return mSearchResultList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_process_transactor_search_result, null);
            // The holder's constructor tags itself onto the new view, which getTag below reads
            // back.
            new ViewHolder(convertView);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        String name = mSearchResultList.get(position).getUsername();
        // The initial letter needs a non-empty user name.
        holder.tv_icon.setText(name.substring(0, 1));
        holder.tv_name.setText(name);

        // A database lookup runs on every bind, including recycled rows.
        holder.tv_orgName.setText(findDepartmentName(mSearchResultList.get(position).getOrgid()));

        // 更新选择人
        updateSelectedPerson(position, holder);

        // The listener is replaced on every bind, so a recycled view acts on its current position.
        holder.ll_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 过滤非法机构
                if (mSearchResultList.get(position).getOrgid().length() > 8) {
                    // Same order as the candidates list: an org id longer than eight characters is
                    // reported first, then common-contact membership, then the selection toggle.
                    EventBus.getDefault().post(new EventTransactor(EventTransactor.EVENT_SELECTED_INVALID_DEPARTMENT));
                } else if (mCommunicationList.size() > 0 && isCommunication(mSearchResultList.get(position).getUserid())) {
                    EventBus.getDefault().post(new EventTransactor(EventTransactor.EVENT_COMMUNICATION));
                } else {
                    // Toggles the ListView's checked flag for this position, then posts the person
                    // with EVENT_SELECTED_PERSON.
                    boolean isExist = !mListView.isItemChecked(position);
                    mListView.setItemChecked(position, isExist);

                    EventBus.getDefault().post(new EventTransactor(EventTransactor.EVENT_SELECTED_PERSON, mSearchResultList.get(position)));
                }// end if(mSearchResultList.get(position).getOrgid().length()
            } // end public void onClick()
        });

        return convertView;
    }

    /**
     * 查询机构名称
     * @param orgid
     * @return
     */
    private String findDepartmentName(String orgid) {
        // This default is returned when orgid is null or empty, when no department matches, when
        // its name is null, or when the query throws DbException.
        String departmentName = "示例机构";

        if (!TextUtils.isEmpty(orgid)) {
            try {
                // Takes the first Department whose orgid equals the argument.
                Department department = DBManager.newInstance().getBaseDB().selector(Department.class).where("orgid", "=", orgid).findFirst();

                if (department != null && department.getOrgname() != null) {
                    departmentName = department.getOrgname();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return departmentName;
    }

    /**
     * 更新已选人
     *
     * @param position
     * @param holder
     */
    private void updateSelectedPerson(int position, ViewHolder holder) {
        // Here the check mark is drawn on the department-name view, not on the user name.
        if (mListView.isItemChecked(position)) {
            // 显示打勾图标
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.gou);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_orgName.setCompoundDrawables(null, null, drawable, null);
        } else {
            // 清空图标
            holder.tv_orgName.setCompoundDrawables(null, null, null, null);
        }

    }

    /**
     * 是否是常用联系人
     *
     * @param userid
     * @return
     */
    private boolean isCommunication(String userid) {
        boolean isCommunication = false;
        for (String tempUserid : mCommunicationList) {
            // Compares exactly or ignoring case. The loop stops at the first hit, and an empty
            // list gives false.
            if (tempUserid.equals(userid) || tempUserid.toLowerCase().equals(userid.toLowerCase())) {
                isCommunication = true;
                break;
            }
        }
        return isCommunication;
    }

    private class ViewHolder {
        private LinearLayout ll_main;
        private TextView tv_icon;
        private TextView tv_name;
        private TextView tv_orgName;

        public ViewHolder(View convertView) {
            ll_main = (LinearLayout) convertView.findViewById(R.id.item_ll_main);
            tv_icon = (TextView) convertView.findViewById(R.id.item_tv_icon);
            tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
            tv_orgName = (TextView) convertView.findViewById(R.id.item_tv_orgname);

            convertView.setTag(this);
        }
    }
}
