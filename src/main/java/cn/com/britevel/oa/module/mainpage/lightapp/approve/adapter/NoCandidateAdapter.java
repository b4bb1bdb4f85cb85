/*
 * Lists the departments and people not yet chosen in one ListView, mapping a flat position to
 * department rows first, then an optional separator row, then person rows. setData copies in the
 * three lists and decides whether the separator exists. setListView supplies the ListView whose
 * checked-item state records which people are selected. Taps post EventTransactor events on the
 * default EventBus: a department row posts that department, and a person row toggles its check
 * unless the org id is longer than eight characters or the user is in the common-contact list,
 * each of which posts its own event instead. setData must run before the list asks for a count,
 * and setListView before any person row is bound.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.event.EventTransactor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NoCandidateAdapter extends BaseAdapter {

    /**
     * Number of separator rows between the two groups: 1 when both departments and people are
     * non-empty, otherwise 0, as set by setData.
     */
    private int INTERVAL = 1;
    private ListView mListView;
    private LayoutInflater inflater;
    private Context mContext;
    private List<Department> mNotSelectedDepartmentList;
    private List<Person> mNotSelectedPersonList;
    /**
     * User ids for which a tap posts EVENT_COMMUNICATION instead of toggling selection.
     */
    private List<String> mCommunicationList;

    public NoCandidateAdapter(Context context) {
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies the given lists into lists owned by the adapter, creating them on the first call, so
     * later changes to the caller's lists do not show here. It does not call notifyDataSetChanged;
     * the caller must do that.
     */
    public void setData(List<Department> notSelectedDepartmentList, List<Person> notSelectedPersonList, List<String> communicationList) {
        if (mNotSelectedDepartmentList == null) {
            mNotSelectedDepartmentList = new ArrayList<Department>();
        }
        mNotSelectedDepartmentList.clear();
        mNotSelectedDepartmentList.addAll(notSelectedDepartmentList);

        if (mNotSelectedPersonList == null) {
            mNotSelectedPersonList = new ArrayList<Person>();
        }
        mNotSelectedPersonList.clear();
        mNotSelectedPersonList.addAll(notSelectedPersonList);

        if (mCommunicationList == null) {
            mCommunicationList = new ArrayList<String>();
        }
        mCommunicationList.clear();
        mCommunicationList.addAll(communicationList);

        // A separator is only placed between two non-empty groups. For example, 2 departments and
        // 0 people give INTERVAL 0 and a count of 2.
        if (mNotSelectedDepartmentList.isEmpty() || mNotSelectedPersonList.isEmpty()) {
            this.INTERVAL = 0;
        } else {
            this.INTERVAL = 1;
        }
    }

    /**
     * Replaces any earlier reference. Selection state lives in this ListView's checked positions,
     * not in the adapter.
     */
    public void setListView(ListView listview) {
        if (mListView != null) {
            mListView = null;
        }
        mListView = listview;
    }

    @Override
    public int getCount() {
        // Example: 3 departments, a separator and 4 people give 8 rows. Positions 0 to 2 are
        // departments, 3 is the separator, and 4 to 7 are people.
        return mNotSelectedDepartmentList.size() + INTERVAL + mNotSelectedPersonList.size();
    }

    @Override
    public Object getItem(int position) {

        // The separator position, which equals the department count when INTERVAL is 1, has no
        // backing item, so it falls through to null.
        if (position != mNotSelectedDepartmentList.size() || INTERVAL == 0) {
            if (position < mNotSelectedDepartmentList.size()) {
                return mNotSelectedDepartmentList.get(position);
            } else if (position < getCount()) {
                // The person index subtracts the departments and the separator: with 3 departments
                // and INTERVAL 1, position 4 maps to person 0.
                return mNotSelectedPersonList.get(position - mNotSelectedDepartmentList.size() - INTERVAL);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the ListView's layout params are not applied to the
            // row root at inflation.
            convertView = inflater.inflate(R.layout.fragment_process_transactor_no_candidate, null);
            holder.ll_main = (LinearLayout) convertView.findViewById(R.id.item_ll_main);
            holder.tv_interval = (TextView) convertView.findViewById(R.id.item_tv_interval);
            holder.tv_icon = (TextView) convertView.findViewById(R.id.item_tv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind, fresh or recycled, resets visibility, text, icon and click listener for the
        // kind of row at this position.
        loadData(holder, position);

        return convertView;
    }

    /**
     * @param holder
     * @param position
     */
    private void loadData(ViewHolder holder, final int position) {
        if (position == mNotSelectedDepartmentList.size() && INTERVAL != 0) {
            // 显示间隔栏目
            holder.tv_interval.setVisibility(View.VISIBLE);
            holder.tv_icon.setVisibility(View.GONE);
            holder.tv_name.setVisibility(View.GONE);
        } else {
            // 显示构架和人名称
            if (position < mNotSelectedDepartmentList.size()) {
                holder.tv_interval.setVisibility(View.GONE);
                holder.tv_icon.setVisibility(View.VISIBLE);
                holder.tv_name.setVisibility(View.VISIBLE);
                if (mNotSelectedDepartmentList.get(position) != null) {
                    final String name = mNotSelectedDepartmentList.get(position).getOrgname();
                    // The icon shows the first character of the department name, so the name must
                    // be non-empty.
                    holder.tv_icon.setText(name.substring(0, 1));
                    holder.tv_icon.setBackgroundResource(R.drawable.not_selected_department_icon_bg);
                    holder.tv_name.setText(name);

                    // 显示item的图标
                    showDrawbles(0, holder);

                    // A new listener is set on every bind because the view may have been recycled
                    // from another position. The captured position picks the department when the
                    // click happens.
                    holder.ll_main.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 过滤非法机构
                            if (mNotSelectedDepartmentList.get(position).getOrgid().length() > 8) {
                                // Org ids longer than eight characters post
                                // EVENT_SELECTED_INVALID_DEPARTMENT and the department is not
                                // posted.
                                EventBus.getDefault().post(
                                        new EventTransactor(
                                                EventTransactor.EVENT_SELECTED_INVALID_DEPARTMENT));
                            } else {
                                // Otherwise the department itself is posted with
                                // EVENT_SELECTED_DEPARTMENT.
                                EventBus.getDefault().post(
                                        new EventTransactor(
                                                EventTransactor.EVENT_SELECTED_DEPARTMENT,
                                                mNotSelectedDepartmentList.get(position)));
                            }

                        } // end public void onClick(View v)
                    });
                }
            } else {
                holder.tv_interval.setVisibility(View.GONE);
                holder.tv_icon.setVisibility(View.VISIBLE);
                holder.tv_name.setVisibility(View.VISIBLE);

                // Same mapping as getItem: the position minus the department count minus the
                // separator.
                final int index = position
                        - mNotSelectedDepartmentList.size() - INTERVAL;
                if (mNotSelectedPersonList.get(index) != null) {
                    final String personName = mNotSelectedPersonList.get(index).getUsername();
                    holder.tv_icon.setText(personName.substring(0, 1));
                    holder.tv_icon.setBackgroundResource(R.drawable.not_selected_person_icon_bg);
                    holder.tv_name.setText(personName);

                    // This sets the check drawable on the name, and updateSelectedPerson then
                    // keeps or clears it from the ListView's checked state. If the order of these
                    // two calls is swapped, every person row shows the check.
                    showDrawbles(1, holder);

                    // 更新选择人
                    updateSelectedPerson(position, holder);

                    holder.ll_main.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // 过滤非法机构
                            if (mNotSelectedPersonList.get(index).getOrgid().length() > 8) {
                                // The checks run in order: long org id first, then common-contact
                                // membership, and only then the selection toggle.
                                EventBus.getDefault().post(
                                        new EventTransactor(
                                                EventTransactor.EVENT_SELECTED_INVALID_DEPARTMENT));
                            } else if (!mCommunicationList.isEmpty() && isCommunication(mNotSelectedPersonList.get(index).getUserid())) {
                                // Common contacts are never toggled; only EVENT_COMMUNICATION is
                                // posted for them.
                                EventBus.getDefault().post(
                                        new EventTransactor(
                                                EventTransactor.EVENT_COMMUNICATION));
                            } else {
                                // Flips the ListView's checked flag for this flat position, which
                                // is where selection is stored. The event then carries the person
                                // so listeners can track the same choice.
                                boolean isExist = !mListView.isItemChecked(position);
                                mListView.setItemChecked(position, isExist);

                                EventBus.getDefault().post(
                                        new EventTransactor(
                                                EventTransactor.EVENT_SELECTED_PERSON,
                                                mNotSelectedPersonList.get(index)));
                            }// end if (mNotSelectedPersonList.get(index).getOrgid().length()
                        } // end public void onClick()
                    });
                }
            } // if (position < mNotSelectedDepartmentList.size()) end
        }// if (position == mNotSelectedDepartmentList.size() && INTERVAL != 0)
    }

    /**
     * 更新已选人
     *
     * @param position
     * @param holder
     */
    private void updateSelectedPerson(int position, ViewHolder holder) {
        // The checked state is read from the ListView rather than from the row view, so it
        // survives view recycling.
        if (mListView.isItemChecked(position)) {
            // 显示打勾图标
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.gou);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_name.setCompoundDrawables(null, null, drawable, null);
        } else {
            // 清空图标
            holder.tv_name.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * 显示item的图标
     *
     * @param type
     * @param holder
     */
    private void showDrawbles(int type, ViewHolder holder) {

        // Type 0 gives the arrow used on department rows; any other value gives the check mark
        // used on person rows.
        Drawable drawable;
        int left = 0;
        int top = 0;
        int right;
        int bottom;
        if (type == 0) { // 部门
            drawable = mContext.getResources().getDrawable(R.drawable.set_jiantou);
        } else {
            drawable = mContext.getResources().getDrawable(R.drawable.gou);
        }
        right = drawable.getMinimumWidth();
        bottom = drawable.getMinimumHeight();

        // Bounds must be set for setCompoundDrawables to draw anything; here they span the
        // drawable's minimum size from the origin.
        drawable.setBounds(left, top, right, bottom);
        holder.tv_name.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 是否是常用联系人
     *
     * @param userid
     * @return
     */
    private boolean isCommunication(String userid) {
        // Matches an id exactly or ignoring case by lowercasing both sides, and stops at the first
        // hit. An empty list returns false.
        boolean isCommunication = false;
        for (String tempUserid : mCommunicationList) {
            if (tempUserid.equals(userid) || tempUserid.toLowerCase().equals(userid.toLowerCase())) {
                isCommunication = true;
                break;
            }
        }
        return isCommunication;
    }

    private class ViewHolder {
        private LinearLayout ll_main;
        private TextView tv_interval;
        private TextView tv_icon;
        private TextView tv_name;
    }
}
