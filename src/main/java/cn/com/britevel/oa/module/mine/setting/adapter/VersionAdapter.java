/*
 * Lists app version entries, one row per entry, with a title built from the version number and the
 * update date shown in Chinese year, month and day form. Recycled rows keep their views in a
 * ViewHolder stored in the row's tag, and the last row hides its divider.
 */
package cn.com.britevel.oa.module.mine.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.mine.bean.AppVersionInfoBean;
import cn.com.britevel.oa.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p/>
 * "App更新信息"adapter
 */
public class VersionAdapter extends BaseAdapter {

    Context mContext;
    List<AppVersionInfoBean> mList;

    public VersionAdapter(Context context, List<AppVersionInfoBean> mList) {
        mContext = context;
        // A null list becomes an empty one. Otherwise the caller's list is kept by reference, so
        // changes to it show after a refresh.
        this.mList = (mList == null ? new ArrayList<AppVersionInfoBean>() : mList);
    }

    @Override
    public int getCount() {
        return (mList == null || mList.size() == 0) ? 0 : mList.size();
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.version_introduce_item, null);
            holder.tvVersiontitle = (TextView) convertView
                    .findViewById(R.id.tv_version_introduce_item);
            holder.tvVersiontime = (TextView) convertView
                    .findViewById(R.id.tv_version_introduce_time);
            holder.mView = convertView.findViewById(R.id.v_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /********************* 给第*条目绑定数据 ***********************/
        String appName = "移动办公";
        // The title is the fixed app name, then appVersion, then a fixed suffix. A null appVersion
        // is printed as "null".
        holder.tvVersiontitle.setText(appName + mList.get(position).appVersion
                + "主要更新");

        // Expected as "yyyy-MM-dd" and must be non-null. Only ParseException is caught, and on
        // failure the row shows the unparsed time text.
        String appUpdateTime = mList.get(position).appUpdateTime;

        try {
            // SimpleDateFormat is lenient by default, so an out-of-range part such as day 32 rolls
            // into the next month instead of raising ParseException.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(appUpdateTime);
            // Writes the parsed date back out with 年, 月 and 日 after the year, month and day,
            // keeping two-digit months and days.
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
            String zhData = sdf2.format(date);
            holder.tvVersiontime.setText(zhData);
        } catch (ParseException e) {
            holder.tvVersiontime.setText(appUpdateTime);
            e.printStackTrace();
            Utils.L.d("VersionAdapter", "getView :" + e.getMessage());
        }

        // 最后一条item不显示分隔线
        if (position == getCount() - 1) {
            holder.mView.setVisibility(View.GONE);
        } else {
            holder.mView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvVersiontitle;
        TextView tvVersiontime;
        View mView;
    }

}
