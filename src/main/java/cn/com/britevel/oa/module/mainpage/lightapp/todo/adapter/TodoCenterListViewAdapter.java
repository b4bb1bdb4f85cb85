/*
 * Sorts to-do items into up to three date groups for an expandable list and tracks which items are
 * checked in a select mode. addAll splits new beans into today, yesterday and older buckets, then
 * merges each bucket into the group whose label contains 今天, 昨天 or 更多, creating that group when
 * none exists. groupList and childList are always changed together, one label per child list.
 * After each merge, childListIntArray records every group's size, and getChildByPosition uses it
 * to turn a flat row position into a group and a child. checkedSize is a running count kept by
 * setList, checkItem, delAllCheck and deleteByUnid; deleteByUnid also drops a group once it is
 * empty.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.todo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.adapter.AbstractBaseExpandableListAdapter;
import cn.com.britevel.oa.http.bean.TodoListBean;
import cn.com.britevel.oa.utils.BusinessTypeUtils;
import cn.com.britevel.oa.utils.TodoCenterUtil;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TodoCenterListViewAdapter extends AbstractBaseExpandableListAdapter<String, TodoListBean> {

    public TodoCenterListViewAdapter(Context context) {
        super(context);
    }

    /**
     * When true, child rows show a checkbox instead of the status icon.
     */
    private boolean selectMode = false;
    /**
     * Cached number of beans with isChecked set, so getCheckedSize needs no scan.
     */
    private int checkedSize = 0;
    // 每个分组的子项数量，按分组下标存放
    private SparseIntArray childListIntArray = new SparseIntArray();


    @Override
    public void addAll(List<TodoListBean> respointList) {
        // Three buckets: 0 for today, 1 for yesterday, 2 for anything older or unmatched. The
        // checks run in that order, so each bean lands in the first bucket that matches.
        List<List<TodoListBean>> temChildList = new ArrayList<>(3);
        temChildList.add(new ArrayList<TodoListBean>());
        temChildList.add(new ArrayList<TodoListBean>());
        temChildList.add(new ArrayList<TodoListBean>());

        for (TodoListBean bean : respointList) {
            if (U.date2Today(bean.time)) {       //被过滤：表示此数据属于今天
                temChildList.get(0).add(bean);
            } else if (U.date2Yesterday(bean.time)) {      //被过滤：表示此数据属于昨天
                temChildList.get(1).add(bean);
            } else {
                temChildList.get(2).add(bean);     //被过滤：表示此数据属性更多
            }
        }

        // Today's items always go into group 0; when no label contains 今天, a new empty group is
        // inserted at the front so today stays first.
        if (temChildList.get(0).size() > 0) {   //当前存在今天数据
            int index = -1;
            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i).contains("今天")) {
                    index = i;
                    break;
                }
            }

            //如果不存在今天的数据，则创建今天的数组
            if (index == -1) {
                groupList.add(0, "");
                childList.add(0, new ArrayList<TodoListBean>());
            }

            childList.get(0).addAll(temChildList.get(0));
            groupList.set(0, "今天");
        }

        if (temChildList.get(1).size() > 0) {   //当前存在昨天数据
            int index = -1;
            // childList.size() equals groupList.size() here because both lists are always changed
            // together.
            for (int i = 0; i < childList.size(); i++) {
                if (groupList.get(i).contains("昨天")) {
                    index = i;
                    break;
                }
            }

            //如果不存在昨天的数据，则创建昨天的数组
            if (index == -1) {
                groupList.add("");
                childList.add(new ArrayList<TodoListBean>());
                index = groupList.size() - 1;
            }

            childList.get(index).addAll(temChildList.get(1));
            groupList.set(index, "昨天");
        }

        if (temChildList.get(2).size() > 0) {   //当前存在更多数据
            int index = -1;
            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i).contains("更多")) {
                    index = i;
                    break;
                }
            }

            //如果不存在更多的数据，则创建更多的数组
            if (index == -1) {
                groupList.add("");
                childList.add(new ArrayList<TodoListBean>());
                index = groupList.size() - 1;
            }

            childList.get(index).addAll(temChildList.get(2));
            groupList.set(index, "更多");
        }

        // Rewrites the size of each group under its index 0..n-1, so keys stay dense and
        // valueAt(j) in getChildByPosition matches childList.get(j).
        int groupIndex = 0;
        for (List<TodoListBean> l : childList) {
            childListIntArray.put(groupIndex++, l.size());
        }

    }

    @Override
    public void setList(List<TodoListBean> respointList) {
        // Full replace: all groups and sizes are cleared first, and a null list leaves the adapter
        // empty.
        groupList.clear();
        childList.clear();
        childListIntArray.clear();
        if (respointList != null) {
            addAll(respointList);
        }
        // Recounted from the beans, because incoming items may already carry isChecked.
        checkedSize = getAllCheckedItem().size();

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder viewHolder;
        String bean = groupList.get(groupPosition);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_todo_center_fragment_item_group, null);
            viewHolder = new GroupHolder();

            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.todo_center_fragment_item_group_title_tv);
            viewHolder.arrowIv = (ImageView) convertView.findViewById(R.id.todo_center_fragment_item_group_arrow_iv);
            viewHolder.lineView = convertView.findViewById(R.id.todo_center_fragment_item_group_line_view);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupHolder) convertView.getTag();
        }


        // The divider line is hidden above the first group only.
        if (groupPosition == 0) {
            viewHolder.lineView.setVisibility(View.GONE);
        } else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }


        if (isExpanded)//ture is Expanded or false is not isExpanded
            viewHolder.arrowIv.setImageResource(R.drawable.group_arrow_expand);
        else
            viewHolder.arrowIv.setImageResource(R.drawable.group_arrow_shrink);

        viewHolder.titleTv.setText(bean);
        return convertView;
    }


    /**
     * Fragment列表文件内容
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolder viewHolder;
        TodoListBean bean = (TodoListBean) childList.get(groupPosition).get(childPosition);

        if (convertView == null) {      //convertView为空时
            convertView = mInflater.inflate(R.layout.activity_todo_center_fragment_item_child, null);

            viewHolder = new ItemHolder();

            viewHolder.statusIv = (ImageView) convertView.findViewById(R.id.todo_center_fragment_item_group_status_tv);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.todo_center_fragment_item_group_title_tv);
            viewHolder.typeTv = (TextView) convertView.findViewById(R.id.todo_center_fragment_item_group_type_tv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.todo_center_fragment_item_group_name_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.todo_center_fragment_item_group_time_tv);

            viewHolder.ll_check_box = (LinearLayout) convertView.findViewById(R.id.ll_check_box);
            viewHolder.check_item_select_cb = (CheckBox) convertView.findViewById(R.id.check_item_select_cb);
            viewHolder.extra_info_tv = (TextView) convertView.findViewById(R.id.todo_center_fragment_item_extra_info);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ItemHolder) convertView.getTag();
        }

        // The status icon comes from U.mStatus, keyed by bean.isonline.
        viewHolder.statusIv.setImageResource(U.mStatus.get(bean.isonline));
        viewHolder.titleTv.setText(bean.title);
        viewHolder.typeTv.setText(BusinessTypeUtils.getInstance().getNameByBusinessType(bean.businesstype));
        viewHolder.nameTv.setText(bean.creater);
        // Every field is set on each call, including the empty extra text and both title colours,
        // because rows are recycled and would otherwise keep another item's state.
        viewHolder.statusIv.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        viewHolder.ll_check_box.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        viewHolder.check_item_select_cb.setChecked(bean.isChecked);
        viewHolder.extra_info_tv.setText(bean.hasProcessed ? "处理中" : "");

        String dateText = Utils.TimeUtils.dateToString(Utils.TimeUtils.parseDate(bean.time), "yyyy-MM-dd");
        viewHolder.timeTv.setText(dateText);

        // Read status is looked up by unid and time, the same key used when an item is clicked or
        // deleted.
        if (TodoCenterUtil.getInstaner().isItemReadStatus(mContext, bean.unid, bean.time)) {
            viewHolder.titleTv.setTextColor(mContext.getResources().getColor(R.color.font_gray_light_2));
        } else {
            viewHolder.titleTv.setTextColor(mContext.getResources().getColor(R.color.font_title));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    public void checkItem(int groupPosition, int childPosition) {
        checkItem(childList.get(groupPosition).get(childPosition));
    }

    public void checkItem(int position) {
        // position is a flat row index; see getChildByPosition for how it is mapped.
        checkItem(getChildByPosition(position));
    }

    /**
     * Toggles the flag, moves checkedSize by one in the same direction, then redraws.
     */
    public void checkItem(TodoListBean bean) {
        bean.isChecked = !bean.isChecked;
        if (bean.isChecked) {
            checkedSize++;
        } else {
            checkedSize--;
        }

        notifyDataSetChanged();
    }

    /**
     * Clears every flag and resets the count to zero in one pass.
     */
    public void delAllCheck() {
        for (List<TodoListBean> todoListBeen : childList) {
            for (TodoListBean b : todoListBeen) {
                b.isChecked = false;
            }
        }
        checkedSize = 0;
        notifyDataSetChanged();
    }

    public int getCheckedSize() {
        return checkedSize;
    }

    /**
     * Returns a fresh empty bean, never null, when position is 0 or less, is a group row or runs
     * past all counted items. Example with group sizes 3 and 2: position 2 gives the first group,
     * child index 1.
     */
    public TodoListBean getChildByPosition(int position) {
        TodoListBean bean = new TodoListBean();
        if (position > 0) {
            int listSize = 0;

            int size = childListIntArray.size();
            for (int j = 0; j < size; j++) {
                int valueAt = childListIntArray.valueAt(j);
                listSize += valueAt;

                //如果当前点击的数量小于或者等于所有list的数据，则将此次的bean赋值为点击时的bean
                if (position <= listSize + j) {
                    if (position > listSize - valueAt + j) {
                        bean = childList.get(j).get(position - (listSize - valueAt) - (j + 1));
                    }
                    // The loop stops at the first group whose range reaches position, so a header
                    // row keeps the fresh empty bean.
                    break;
                }
            }
        }

        return bean;
    }

    public List<TodoListBean> getAllCheckedItem() {
        List<TodoListBean> beanList = new ArrayList<>();

        for (List<TodoListBean> list : childList) {
            for (TodoListBean b : list) {
                if (b.isChecked) {
                    beanList.add(b);
                }
            }
        }
        return beanList;
    }


    /**
     * 通过UNID删除待办
     *
     * @param unid
     */
    public void deleteByUnid(String unid) {

        if (childList == null || childList.size() == 0) {
            return;
        }

        for (int i = 0; i < childList.size(); i++) {
            List<TodoListBean> list = childList.get(i);
            if (list == null || list.size() == 0) {
                continue;
            }

            // Only the first bean with a matching non-empty unid is removed. The method returns
            // right after, which also keeps the for-each loop from going on over a list it has
            // just changed and throwing ConcurrentModificationException.
            for (TodoListBean bean : list) {
                if (TextUtils.isEmpty(bean.unid) || !bean.unid.equals(unid)) {
                    continue;
                }

                if (bean.isChecked) {
                    checkedSize--;
                }
                list.remove(bean);
                // An emptied group is removed from both lists at the same index, so they stay
                // aligned.
                if (list.size() <= 0) {
                    childList.remove(i);
                    groupList.remove(i);
                }

                TodoCenterUtil.getInstaner().updateUnRead(mContext, bean.unid, bean.time);
                notifyDataSetChanged();
                return;
            }
        }
    }


    class GroupHolder {
        public TextView titleTv;
        public ImageView arrowIv;
        public View lineView;
    }

    class ItemHolder {
        public ImageView statusIv;
        public TextView titleTv;
        public TextView typeTv;
        public TextView nameTv;
        public TextView timeTv;

        public TextView extra_info_tv;
        public LinearLayout ll_check_box;
        public CheckBox check_item_select_cb;
    }


    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Only stores the flag; rows change the next time the adapter redraws, for example after
     * notifyDataSetChanged.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
}
