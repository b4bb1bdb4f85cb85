/*
 * Shows already-downloaded attachments as list rows with icon, name, optional size and date.
 * setData copies the given items into the adapter's own list and must run before the list asks for
 * its count. getView inflates or recycles a row, then applies the downloaded layout (date shown,
 * status area hidden) and binds the item's values on every call, since a recycled row may carry
 * settings from its last use.
 */
package cn.com.britevel.oa.module.mine.setting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.MasterLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 下载管理页面已下载文件adapter
 */

public class DownloadAlreadyFileAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Null until setData runs.
     */
    private List<Affix> mAffixList;

    public DownloadAlreadyFileAdapter(Context mContext){
        this.mContext = mContext;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<Affix> list_filelist) {
        // The same list object is cleared and refilled on every call; notifyDataSetChanged is not
        // called here.
        if (mAffixList == null) {
            mAffixList = new ArrayList<Affix>();
        }
        mAffixList.clear();
        mAffixList.addAll(list_filelist);
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setData hasn't run.
        return mAffixList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAffixList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder's constructor stores itself as the view's tag, so the getTag below works for
        // new and recycled rows alike.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.activity_setting_download_item,null);
            holder = new ViewHolder(convertView);
        }
        holder = (ViewHolder)convertView.getTag();

        Affix affix = mAffixList.get(position);
        holder.ll_main.setVisibility(View.VISIBLE);
        loadAlreadyDownView(holder);
        loadData(holder,affix);
        return convertView;
    }

    /**
     * Desc: 界面UI显示
     */
    private void loadAlreadyDownView(ViewHolder holder){
        // The date block fills its parent with a 20 dp right margin, converted to pixels for this
        // display.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.rightMargin = Utils.DisplayUtil.dip2px(20.0F);
        holder.ll_date.setLayoutParams(layoutParams);
        //显示日期文本框
        holder.tv_fileDate.setVisibility(View.VISIBLE);
        // The status area stays hidden for every row of this list.
        holder.ll_fileStatus.setVisibility(View.GONE);

    }

    /**
     * Desc: 显示绑定的值
     */
    private void loadData(ViewHolder holder, Affix file){
        // A null item binds nothing, leaving whatever the recycled row showed before.
        if (file != null){
            holder.iv_fileIcon.setBackgroundResource(Utils.UIUtils.getFileImage(file.getFilename()));
            holder.tv_fileName.setText(file.getFilename());
            // Size appears only for a non-empty value other than "0"; Integer.parseInt limits it
            // to int range, so a byte count above 2147483647 or a non-numeric string throws
            // NumberFormatException.
            if (!TextUtils.isEmpty(file.getSize()) && !file.getSize().equals("0")){
                holder.tv_fileSize.setVisibility(View.VISIBLE);
                holder.tv_fileSize.setText(android.text.format.Formatter.formatFileSize(mContext,Integer.parseInt(file.getSize())));
            }else {
                holder.tv_fileSize.setVisibility(View.GONE);
            }
            holder.tv_fileDate.setText(file.getTimestamp());
        }
    }

    /**
     * Looks up a row's child views once and attaches itself as that row's tag.
     */
    private class ViewHolder {
        private LinearLayout ll_main;//整个大的容器
        private LinearLayout ll_content;  //正常内容的容器
        private ImageView iv_fileIcon;  //文件图标
        private TextView tv_fileName; //文件名称
        private LinearLayout ll_date;
        private TextView tv_fileSize; //文件大小
        private TextView tv_fileDate; //文件日期
        private LinearLayout ll_fileStatus;
        private TextView tv_fileStatus; //文件状态

        private MasterLayout view_fileStatus;

        public ViewHolder(View convertView){
            ll_main = (LinearLayout) convertView.findViewById(R.id.filedown_item_ll_main);
            ll_content = (LinearLayout) convertView.findViewById(R.id.filedown_item_ll_content);
            iv_fileIcon = (ImageView) convertView.findViewById(R.id.filedown_item_iv_fileicon);
            tv_fileName = (TextView) convertView.findViewById(R.id.filedown_item_tv_filename);
            ll_date = (LinearLayout) convertView.findViewById(R.id.filedow_item_ll_date);
            tv_fileSize = (TextView) convertView.findViewById(R.id.filedown_item_tv_filesize);
            tv_fileDate = (TextView) convertView.findViewById(R.id.filedown_item_tv_filedate);
            ll_fileStatus = (LinearLayout) convertView.findViewById(R.id.filedown_item_ll_filestatus);
            tv_fileStatus = (TextView) convertView.findViewById(R.id.filedown_item_tv_filestatus);
            view_fileStatus = (MasterLayout) convertView.findViewById(R.id.filedown_item_view_filestatus);
            convertView.setTag(this);
        }
    }
}
