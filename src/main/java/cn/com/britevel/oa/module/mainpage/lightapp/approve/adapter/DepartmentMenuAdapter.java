/*
 * Renders a department breadcrumb path as a RecyclerView, one entry per Department in the list
 * shared with the caller. Tapping any entry except the last trims the list back to that entry,
 * posts EVENT_SELECTED_MENU_DEPARTMENT with the tapped department on the default EventBus, and
 * redraws. Tapping the last entry does nothing. Binding picks the leading icon and text color by
 * position, so the root, middle and current entries look different.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.basedata.Department;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.event.EventTransactor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DepartmentMenuAdapter extends RecyclerView.Adapter<DepartmentMenuAdapter.NoViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Shared with the caller: selectedDepartment clears and refills this same object, so the
     * caller sees the trimmed path.
     */
    private List<Department> mDepartmentMenuList;

    public DepartmentMenuAdapter(Context context, List<Department> departmentMenuList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDepartmentMenuList = departmentMenuList;
    }

    @Override
    public NoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The listener is bound once per holder, and the position is resolved only when the click
        // happens.
        final NoViewHolder myHolder = new NoViewHolder(mInflater.inflate(R.layout.fragment_process_transactor_department_menu, viewGroup, false));

        myHolder.tv_department.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDepartment(myHolder);
            }
        });
        return myHolder;
    }

    @Override
    public void onBindViewHolder(NoViewHolder holder, int position) {
        Drawable drawable;

        // The root entry gets the menu icon. The last entry gets an arrow with the lighter text
        // color, and middle entries get the arrow with the darker color. With a single entry,
        // position 0 takes the first branch, so root styling wins over last-entry styling.
        if (position == 0) {
            drawable = mContext.getResources().getDrawable(R.drawable.transactor_department_menu_icon);
            holder.tv_department.setTextColor(mContext.getResources().getColor(R.color.shenhui_text));
        } else if (position == mDepartmentMenuList.size() - 1) {
            drawable = mContext.getResources().getDrawable(R.drawable.transactor_jiantou);
            holder.tv_department.setTextColor(mContext.getResources().getColor(R.color.qianhui_text));
        } else {
            drawable = mContext.getResources().getDrawable(R.drawable.transactor_jiantou);
            holder.tv_department.setTextColor(mContext.getResources().getColor(R.color.shenhui_text));
        }

        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.tv_department.setCompoundDrawables(drawable, null, null, null);
        holder.tv_department.setText(mDepartmentMenuList.get(position).getOrgname());
    }

    @Override
    public int getItemCount() {
        return mDepartmentMenuList.size();
    }

    private void selectedDepartment(NoViewHolder myHolder) {
        int position = myHolder.getAdapterPosition();

        // The last entry is the current level, so a tap on it changes nothing and posts no event.
        if (position != mDepartmentMenuList.size() - 1) {
            // Copies entries 0 through position inclusive; for example, tapping index 1 of
            // [A,B,C,D] keeps [A,B]. A separate copy is needed because the source list is cleared
            // next.
            List<Department> departmentList = new ArrayList<>();
            for (int i = 0; i <= position; i++) {
                departmentList.add(mDepartmentMenuList.get(i));
            }

            mDepartmentMenuList.clear();
            mDepartmentMenuList.addAll(departmentList);

            // After trimming, position is the last index, so this get returns the tapped
            // department.
            EventBus.getDefault().post(new EventTransactor(EventTransactor.EVENT_SELECTED_MENU_DEPARTMENT, mDepartmentMenuList.get(position)));
            notifyDataSetChanged();
        }
    }

    class NoViewHolder extends RecyclerView.ViewHolder {
        TextView tv_department;

        public NoViewHolder(View itemView) {
            super(itemView);
            tv_department = (TextView) itemView.findViewById(R.id.item_tv_department);
        }
    }
}
