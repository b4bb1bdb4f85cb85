/*
 * Binds a list of Affix download records to ListView rows that show a file icon, a name, the
 * loaded and total size, and a status view with animations. setData fills the adapter's own list.
 * getView inflates or recycles a row and hides rows whose status is "1", and loadData fills
 * visible rows through showOrHideImageProgress, which turns a numeric status into text, animation
 * and progress. updateView changes a single on-screen row and writes the same values into the list
 * entry, so a later getView redraws it the same way. setData must run before the list queries the
 * adapter, and setListView must run before updateView.
 */
package cn.com.britevel.oa.module.mine.setting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.MasterLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理适配器
 */

public class DownloadingFileAdapter extends BaseAdapter {
    /**
     * Owned by the adapter: setData clears and refills it, and updateView writes progress into its
     * entries. It stays null until setData first runs, so getCount and getItem throw
     * NullPointerException before that.
     */
    private List<Affix> mAffixList;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Read only by updateView to find the on-screen row for a position, and set through
     * setListView.
     */
    private ListView mListView;

    public DownloadingFileAdapter(Context context) {
        this.mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies the given items into the adapter's own list instead of keeping the caller's list, so
     * later changes to the argument are not seen. It does not call notifyDataSetChanged, so the
     * caller must refresh the list.
     */
    public void setData(List<Affix> list_filelist) {
        if(null == mAffixList){
            mAffixList = new ArrayList<>();
        }
        mAffixList.clear();
        mAffixList.addAll(list_filelist);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public DownloadingFileAdapter setListView(ListView mListView) {
        this.mListView = mListView;
        return this;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_setting_download_item, null);
            viewHolder = new ViewHolder();
            //显示或隐藏动画View，下载项为一条
            viewHolder.ll_main = (LinearLayout) convertView.findViewById(R.id.filedown_item_ll_main);
            viewHolder.view = convertView.findViewById(R.id.filedown_item_view);
            viewHolder.ll_delete = (LinearLayout) convertView.findViewById(R.id.filedown_item_ll_delete);
            // Records where the delete section sits inside ll_main, so it can be put back in the
            // same place after a finished row has removed it.
            viewHolder.deleteIndex = viewHolder.ll_main.indexOfChild(viewHolder.ll_delete);
            //显示或隐藏内容主题View
            viewHolder.ll_content = (LinearLayout) convertView.findViewById(R.id.filedown_item_ll_content);
            viewHolder.iv_fileIcon = (ImageView) convertView.findViewById(R.id.filedown_item_iv_fileicon);
            viewHolder.tv_fileName = (TextView) convertView.findViewById(R.id.filedown_item_tv_filename);
            viewHolder.ll_date = (LinearLayout) convertView.findViewById(R.id.filedow_item_ll_date);
            viewHolder.tv_fileSize = (TextView) convertView.findViewById(R.id.filedown_item_tv_filesize);
            viewHolder.tv_fileDate = (TextView) convertView.findViewById(R.id.filedown_item_tv_filedate);
            viewHolder.ll_fileStatus = (LinearLayout) convertView.findViewById(R.id.filedown_item_ll_filestatus);
            viewHolder.tv_fileStatus = (TextView) convertView.findViewById(R.id.filedown_item_tv_filestatus);
            viewHolder.view_fileStatus = (MasterLayout) convertView.findViewById(R.id.filedown_item_view_filestatus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Affix affix = (Affix) getItem(position);
        viewHolder.ll_main.setVisibility(View.VISIBLE);
        viewHolder.view.setVisibility(View.VISIBLE);
        // A recycled row may come from a finished item whose delete section was removed. It is
        // added back first, or an active row bound to this view would lack it.
        if (viewHolder.ll_delete.getParent() == null) {
            viewHolder.ll_main.addView(viewHolder.ll_delete, viewHolder.deleteIndex);
        }
        // Status "1" hides the whole row, and getDownstatus must not be null. loadData then does
        // nothing, because it checks whether ll_main is GONE.
        if (affix.getDownstatus().equals("1")) {
            viewHolder.ll_main.removeView(viewHolder.ll_delete);
            viewHolder.ll_main.setVisibility(View.GONE);
            viewHolder.view.setVisibility(View.GONE);
        } else {
            initDownloadView(viewHolder);
        }
        loadData(viewHolder, affix);
        return convertView;
    }

    /**
     * Shapes a row whose item is not finished. The date block fills the width minus a 60 dp right
     * margin, the date text is hidden, the status area is shown, and the status view takes no
     * clicks.
     */
    private void initDownloadView(ViewHolder viewHolder) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = Utils.DisplayUtil.dip2px(60);
        viewHolder.ll_date.setLayoutParams(params);
        viewHolder.tv_fileDate.setVisibility(View.GONE);
        viewHolder.ll_fileStatus.setVisibility(View.VISIBLE);
        viewHolder.view_fileStatus.setClickable(false);
    }

    /**
     * Fills the icon, name, size and status only for rows that are still visible. An empty size
     * counts as 0, and a size or status that is not numeric throws NumberFormatException.
     */
    private void loadData(ViewHolder holder, Affix affix) {
        if (holder.ll_main.getVisibility() != View.GONE && affix != null) {
            Long totalSize = TextUtils.isEmpty(affix.getSize()) ? 0L : Long.parseLong(affix.getSize());
            holder.iv_fileIcon.setBackgroundResource(Utils.UIUtils.getFileImage(affix.getFilename()));
            holder.tv_fileName.setText(affix.getFilename());
            // Size text is shown only when the total is known, is not zero, and is not less than
            // the loaded amount. For example, 300 loaded of 1000 shows the formatted 300, a slash
            // and the formatted 1000, while 1200 loaded of 1000 hides the text.
            if (!TextUtils.isEmpty(affix.getSize()) && totalSize != 0 && affix.getLoadSize() <= totalSize) {
                holder.tv_fileSize.setVisibility(View.VISIBLE);
                if (affix.getLoadSize() <= totalSize)
                    holder.tv_fileSize.setText(Formatter.formatFileSize(mContext, affix.getLoadSize()) + "/" + Formatter.formatFileSize(mContext, totalSize.longValue()));
            } else {
                holder.tv_fileSize.setVisibility(View.GONE);
            }
            showOrHideImageProgress(Integer.parseInt(affix.getDownstatus()), affix.getLoadSize(), totalSize, holder);
        }
    }

    /**
     * 此方法用来更新指定Item的状态，而不用更新整体Data及整个ListView。
     * 如果想用Adapter根据Data中的状态自行更新，请调用getView方法。
     */
    public void updateView(Integer position, Integer status, long loadSize, long totalSize) {
        // Converts the adapter position to a child index. With first visible 5 and position 7, the
        // child index is 2. Off-screen rows give a null child, and then only the list entry is
        // updated.
        int visiblePosition = mListView.getFirstVisiblePosition();
        View view = mListView.getChildAt(position - visiblePosition);
        if (view != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // Failure branch, taken for status 5, or for status 4 when the total is 0 or less and
            // more than the total is loaded. The loaded amount is reset to 0 before it is shown,
            // and the list entry below also stores that 0.
            if (status == 5 || status == 4 && totalSize <= 0 && loadSize > totalSize) {
                holder.view_fileStatus.onErrorAnimation();
                holder.tv_fileStatus.setText(mContext.getResources().getString(R.string.download_status_fail));
                loadSize = 0;
                holder.tv_fileSize.setText(Formatter.formatFileSize(mContext, loadSize) + "/" + Formatter.formatFileSize(mContext, totalSize));
            } else if (totalSize > 0 && loadSize >= totalSize && status == 1) {
                holder.tv_fileStatus.setText(mContext.getResources().getString(R.string.download_type_done));
                holder.view_fileStatus.onCompleteAnimation();
                holder.ll_main.removeView(holder.ll_delete);
                holder.ll_main.setVisibility(View.GONE);
                holder.view.setVisibility(View.GONE);
            } else {
                // Every other case sets the text and animation by status. Status 1 with an
                // unfinished total changes nothing on screen.
                showOrHideImageProgress(status, loadSize, totalSize, holder);
            }
        }
            // Runs even when the row is off screen, so the next getView binds from the new values,
            // and positions outside the list are ignored. The total is stored as a decimal string
            // that loadData parses back, and a stored "0" makes loadData hide the size text.
            if (position >= 0 && null != mAffixList && mAffixList.size() > 0
                    && position < mAffixList.size() && null != mAffixList.get(position)) {
                Affix downLoadFile = mAffixList.get(position);
                downLoadFile.setDownstatus(String.valueOf(status));
                downLoadFile.setLoadSize(loadSize);
                downLoadFile.setSize(totalSize + "");
            }
    }

    /**
     * Maps status to status text, animation and progress bounds: 4 is paused, 0 gets the wait
     * animation with blank text, 2 gets the waiting text and start animation, and 3 is
     * downloading. Any other status, such as 1 or 5, leaves the row as it was. Only status 3 also
     * shows and updates the size text.
     */
    private void showOrHideImageProgress(Integer status, long loadSize, long totalSize, ViewHolder viewHolder) {
        if (status == 4) { // 暂停
            {
                viewHolder.tv_fileStatus.setText(mContext.getResources().getString(R.string.download_status_stop));
                viewHolder.view_fileStatus.onPauseAnimation();
                // 当暂停时，只会显示已加载部分，而后续部分总量，已加载部分，然后显示暂停状态。
                viewHolder.view_fileStatus.cusview.setMax(totalSize);
                viewHolder.view_fileStatus.cusview.setProgress(loadSize);
            }
        } else if (status == 0) {
            viewHolder.tv_fileStatus.setText("");
            viewHolder.view_fileStatus.onWiatAnimation();
            viewHolder.view_fileStatus.cusview.setMax(totalSize);
            viewHolder.view_fileStatus.cusview.setProgress(loadSize);

        } else if (status == 2) {// 等待
            viewHolder.tv_fileStatus.setText(mContext.getResources().getString(R.string.download_status_wait));
            viewHolder.view_fileStatus.onStartAnimation();
            viewHolder.view_fileStatus.cusview.setMax(totalSize);
            viewHolder.view_fileStatus.cusview.setProgress(loadSize);
        } else if (status == 3) {// 下载中
            viewHolder.tv_fileStatus.setText(mContext.getResources().getString(R.string.download_status_downloading));
            viewHolder.view_fileStatus.onDownAnimation();
            viewHolder.view_fileStatus.cusview.setMax(totalSize);
            viewHolder.view_fileStatus.cusview.setProgress(loadSize);
            viewHolder.tv_fileSize.setVisibility(View.VISIBLE);
            viewHolder.tv_fileSize.setText(Formatter.formatFileSize(mContext, loadSize) + "/" + Formatter.formatFileSize(mContext, totalSize));
        }
    }

    /**
     * Kept in each row's tag so that a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        private LinearLayout ll_main;
        private LinearLayout ll_delete;
        /**
         * Child index of ll_delete inside ll_main, taken when the row is inflated.
         */
        private int deleteIndex;
        private View view;
        private LinearLayout ll_content;
        private ImageView iv_fileIcon;
        private TextView tv_fileName;
        private LinearLayout ll_date;
        private TextView tv_fileSize;
        private TextView tv_fileDate;
        private TextView tv_fileStatus;
        private MasterLayout view_fileStatus;
        private LinearLayout ll_fileStatus;
    }
}
