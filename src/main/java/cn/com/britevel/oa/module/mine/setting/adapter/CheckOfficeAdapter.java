/*
 * Feeds a slide-to-delete list of stored attachments whose last row may be a special entry for
 * other cached files, drawn with its own layout. setDataList fills two parallel lists, the items
 * and their selection flags, which every later call indexes by the same position and which
 * deletion shrinks together. In selection mode, tapping a row's check area runs Selected, which
 * updates a running byte total and an all-selected flag and posts both on the EventBus. Pressing a
 * row's delete button opens a confirm dialog; confirming removes the file, refreshes the list,
 * posts the freed size and shows a result dialog.
 */
package cn.com.britevel.oa.module.mine.setting.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.module.mine.setting.CheckOfficeStoreSpaceActivity;
import cn.com.britevel.oa.module.mine.setting.event.CheckOfficeEvent;
import cn.com.britevel.oa.module.mine.setting.event.CleanCacheEvent;
import cn.com.britevel.oa.module.mine.setting.utils.CleanCacheUtil;
import cn.com.britevel.oa.module.mine.setting.view.SlideDeleteListView;
import cn.com.britevel.oa.module.mine.setting.view.SlideDeleteViewGroup;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/*文档管理适配器*/
public class CheckOfficeAdapter extends BaseAdapter {
    private long firstTime;
    /**
     * Holder of the row most recently bound in getView; it is shared across calls, so the click
     * listeners rely on the captured position and view tags rather than on this field.
     */
    ViewHolder mHolder;
    /**
     * Set to the last view returned by getView.
     */
    public View itemView;
    /*临时列表信息*/
    private List<Affix> mList;
    /*标识勾选的条目序号*/
    public List<Boolean> mIsSelected; // 标识勾选的条目;
    private Context mContext;
    public SlideDeleteListView mListView;
    /*listview的comfoot依附的子view*/
    private View mListItemFootView;
    /*清理大小*/
    private long mCleanSize = 0;
    /**
     * True while the list is in selection mode: check areas are shown and row sliding is turned
     * off.
     */
    private boolean isChecked = false ;
    /**
     * True only when every flag was set at the last recount in Selected, or after addFileSize.
     */
    private boolean isAllSelected = false ;
    private List<SlideDeleteViewGroup> slideDeleteArrayList = new ArrayList<SlideDeleteViewGroup>();
    /**
     * View type ids returned by getItemViewType; they must stay between 0 and getViewTypeCount() -
     * 1.
     */
    private int LASTITEMOTHERS = 0 ;
    private int NORMALITEM = 1 ;
    public CheckOfficeAdapter(Context mContext,  SlideDeleteListView listView) {
        super();
        this.mContext = mContext;
        this.mListView = listView;
    }

    // 选择框是否选择
    public void setIsChecked(boolean checked) {
        // Entering selection mode clears every flag and stops row sliding so swipes don't compete
        // with check taps; mIsSelected must already exist, so setDataList has to run first. The
        // byte total is not reset here.
        isChecked = checked;
        if(isChecked){
            for (int i = 0; i < mIsSelected.size(); i++) {
                mIsSelected.set(i,false);//默认展示删除栏的时候，默认为全部都不选中
            }
            mListView.setSlideScroll(false);
        }else{
            mListView.setSlideScroll(true);
        }
    }

    //添加数据信息 ---- 文档管理，刷新界面数据
    public void setDataList(List<Affix> affixdatas) {
        // The same list objects are reused on later calls, so a list obtained from
        // getTempAffixList keeps pointing at the current data; notifyDataSetChanged is not called
        // here.
        if (mList == null) {
            mList = new ArrayList<Affix>();
            mIsSelected = new ArrayList<Boolean>();
        } else {
            mList.clear();
            mIsSelected.clear() ; // 所有子项均不选中;
        }
        // The items are copied into the adapter's own list, so later changes to affixdatas don't
        // reach it.
        mList.addAll(affixdatas);
        //勾选数据
        for (int i = 0; i < mList.size(); i++) {
            mIsSelected.add(false);//默认展示删除栏的时候，默认为全部都不选中
        }
    }

    /* 选择删除--文档管理*/
    public void delFileSize() {
        // A positive total is cleared to zero and the all-selected flag is dropped; a total at
        // zero or below is left as it is.
        if (mCleanSize > 0) {
            mCleanSize = 0;
        }
        if (isAllSelected) {
            isAllSelected = false;
        }
    }

    /**
     * Whatever the state before, this ends with the total equal to size and the all-selected flag
     * set: a total of 500 followed by addFileSize(4096) leaves 4096, not 4596.
     */
    public void addFileSize(long size) {
        if (mCleanSize > 0) {
            mCleanSize = size;
        }
        if (!isAllSelected) {
            isAllSelected = true;
        }
        mCleanSize = size;
    }

    @Override
    public int getCount() {
        // Zero until setDataList has run, so an unfilled adapter shows an empty list.
        return mList == null ? 0 : mList.size();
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
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled view already has the right layout because getItemViewType keeps the footer
        // row apart from normal rows, so its tagged holder can be reused.
        if (view != null) {
            mHolder = (ViewHolder) view.getTag();
        } else {
            // The footer layout is chosen only when the last item is the cache-files entry.
            if(isLastItemOhters(position)){
                view = LayoutInflater.from(mContext).inflate(R.layout.checkoffice_list_item_footview, null, false);
            }else{
                view = View.inflate(mContext, R.layout.checkoffice_list_item, null);
            }
            mHolder = new ViewHolder(view);
            view.setTag(mHolder);
        }

        if (mList.get(position) != null && mIsSelected.get(position) != null ) {
            /*传参*/
            mHolder.posotion = position;
            // In selection mode the check area's tag holds the CheckBox, which Selected reads back
            // to toggle it; the listener is set again on each bind with this position, so a
            // recycled row acts on the item it now shows.
            if (isChecked) {
                mHolder.itemSelectLi.setVisibility(View.VISIBLE);
                /*用于选中条目的勾选*/
                mHolder.itemSelectLi.setTag(mHolder.itemSelectCb);
                mHolder.itemSelectLi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Selected(v, position);
                    }
                });
                // 刷新时根据isSelected来设置是否选中;
                mHolder.itemSelectCb.setChecked(mIsSelected.get(position));
                /*用于点击滑动*/
                mHolder.itemContentLi.setTag(mHolder.itemSelectCb);
            } else {
                mHolder.itemSelectLi.setVisibility(View.GONE);
            }

            //设置最后一个条目的特殊样式
            if(isLastItemOhters(position)){
                // The footer shows the live size of the cache files, not a stored item size.
                mHolder.itemFileSzieTv.setText(android.text.format.Formatter.formatFileSize(mContext, Utils.FileUtils.getCleanCacheSize()));
            }else{
                String itemFileName = mList.get(position).getFilename();
                mHolder.itemFileIcon.setImageResource(Utils.UIUtils.getFileImage(itemFileName));
                mHolder.itemFileNameTv.setText(itemFileName);
                // A missing or empty timestamp is shown as the current time in yyyy-MM-dd HH:mm:ss
                // form.
                if (mList.get(position).getTimestamp() == null || mList.get(position).getTimestamp().equals("")){
                    mHolder.itemFileDataTv.setText(Utils.TimeUtils.longToString(System.currentTimeMillis() ,  "yyyy-MM-dd HH:mm:ss" ));
                }else {
                    mHolder.itemFileDataTv.setText(mList.get(position).getTimestamp());
                }
                // The size is stored as a decimal string of bytes; a non-numeric value makes
                // Long.parseLong throw NumberFormatException.
                long size = Long.parseLong(mList.get(position).getSize());
                mHolder.itemFileSzieTv.setText(android.text.format.Formatter.formatFileSize(mContext, size));
            }
        } // end 数据赋值

        /*条目删除*/
        mHolder.itemTextDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set on every row, the footer included, so both layouts need the delete button;
                // the click opens the confirm dialog for this position.
                showDialog("删除", U.getString(R.string.checkoffice_deletefile),position);
            }
        });

        itemView = view ;
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        if(isLastItemOhters(position)){
            return LASTITEMOTHERS ;
        }else{
            return NORMALITEM ;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching LASTITEMOTHERS and NORMALITEM.
        return 2 ;
    }

    /**
     * Accepts a view tagged with either the CheckBox or a ViewHolder. For the footer the byte
     * count is read from the cache at tap time. Example: selecting rows of 1024 and 2048 bytes
     * gives a total of 3072; unselecting the first leaves 2048.
     */
    public void Selected(View v, int position) {
        Object selectCb = v.getTag();
        CheckBox checkBox = null;
        if (selectCb instanceof View) {
            checkBox = (CheckBox) selectCb;
        } else if (selectCb instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) selectCb;
            checkBox = holder.itemSelectCb;
        }
        String tempSize = "";
        /*最后一个条目为缓存文件*/
        if(isLastItemOhters(position)){
            tempSize = Utils.FileUtils.getCleanCacheSize() + "";
        }else{
            tempSize = mList.get(position).getSize();
        }

        if (mIsSelected.get(position)) { // 是选中的状态，则取消选中
            mIsSelected.set(position, false);
            checkBox.setChecked(false);
            mCleanSize -= Long.parseLong(tempSize);
        } else { // 没有选中的状态则将状态标识值设置为选中
            mIsSelected.set(position, true);
            checkBox.setChecked(true);
            mCleanSize += Long.parseLong(tempSize);
        }
        // Stops at the first unset flag, so isAllSelected ends true only if every flag is set; on
        // an empty list the loop doesn't run and the flag keeps its old value.
        for (int i = 0; i < mIsSelected.size(); i++) {
            boolean isItem = mIsSelected.get(i);
            if (!isItem) { // 只有有不选中的则全选不选中，进行全选状态取反
                isAllSelected = false;
                break;
            }
            isAllSelected = true;
        }
        /*根据选择的信息给事件通知主界面*/
        CheckOfficeEvent event = new CheckOfficeEvent(isAllSelected ,mCleanSize , 0) ;
        // Sends the all-selected flag and the byte total to the screen; the third argument is 0 on
        // this path.
        EventBus.getDefault().post(event);
    }

    //显示Dialog信息
    //展示dialog
    private void showDialog( String type, String content ,final int pos) {
        // Outside touches and back are disabled, so the dialog closes only through its buttons.
        final Dialog alert = new Dialog(mContext , R.style.MyDialogStyleNoBg);
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = View.inflate(mContext, R.layout.data_clean_empty_style_dialog, null);
        final TextView title = (TextView) view.findViewById(R.id.tv_data_clean_empty_dialog_title);
        final LinearLayout content_ll = (LinearLayout) view.findViewById(R.id.ll_data_clean_empty_dialog_content);
        final TextView button = (TextView) view.findViewById(R.id.tv_data_clean_empty_dialog_button);
        final TextView cancle = (TextView) view.findViewById(R.id.tv_data_clean_empty_dialog_cancle_button);
        final TextView confirm = (TextView) view.findViewById(R.id.tv_data_clean_empty_dialog_confirm_button);

        alert.setContentView(view);
        alert.show();

        // Window attributes are read after show() and applied at the end, so the size set in each
        // branch takes effect.
        WindowManager.LayoutParams layoutParams = alert.getWindow().getAttributes();

        // The delete type builds a cancel and confirm pair, the confirm type a single acknowledge
        // button; any other type leaves the layout's own button areas and the window size
        // untouched.
        if(type.equals("删除")){
            content_ll.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            title.setText(content);
            cancle.setText("取消");
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    // Cancelling slides the open row back to its normal position.
                    mListView.turnNormal();
                }
            });
            confirm.setText("删除");
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    deleteFile(pos);

                }
            });
            layoutParams.width = Utils.UIUtils.getResources().getDimensionPixelSize(R.dimen.x600);

        }else if(type.equals("确定")){
            content_ll.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            title.setText(content);
            button.setText("好");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

            layoutParams.width = Utils.UIUtils.getResources().getDimensionPixelSize(R.dimen.x500);
            layoutParams.height = Utils.UIUtils.getResources().getDimensionPixelOffset(R.dimen.x200);
        }
        alert.getWindow().setAttributes(layoutParams);
    }

    /*删除文件*/
    private void deleteFile(int pos){

        long deleteSize  ;
        // The item is read before removal so its size and file data are still at hand.
        Affix bean = mList.get(pos);
        if(isLastItemOhters(pos)){
            // For the footer entry the freed size comes from the cache deletion itself.
            deleteSize = Utils.FileUtils.deleteCleanFiles();
        }else{
            CleanCacheUtil.deleteData(mContext, bean);
            deleteSize = Long.parseLong(bean.getSize());
        }
        // Both lists drop the same index to stay parallel.
        mList.remove(pos);
        mIsSelected.remove(pos);
        mListView.turnNormal();

        notifyDataSetChanged();

        CleanCacheEvent event = new CleanCacheEvent(deleteSize) ;
        EventBus.getDefault().post(event);
        // The result dialog ignores its position argument, so 0 is passed. The adapter's context
        // must be a CheckOfficeStoreSpaceActivity for the cast that follows, or a
        // ClassCastException is thrown after the file is already deleted.
        showDialog("确定" , "已成功清理"+ android.text.format.Formatter.formatFileSize(mContext ,deleteSize) +"的空间" , 0);
        //如果前缀提醒未隐藏，则附加隐藏提醒栏
        ((CheckOfficeStoreSpaceActivity)mContext).hidePromptLayout();

    }

    /*供调用者获取列表内部数据*/
    public List<Affix> getTempAffixList(){
        // Returns the adapter's own list, not a copy, so changes by the caller alter what the list
        // shows; null before setDataList.
        return mList ;
    }
    /**
     * Caches the child views of one row for both layouts; an id missing from a layout leaves its
     * field null.
     */
    public class ViewHolder {

        private LinearLayout itemContentLi;  // 正常内容布局;
        private LinearLayout itemSelectLi;  //选择框展示的;
        private CheckBox itemSelectCb;  //选择框;
        private ImageView itemFileIcon;  //文件图标;
        private TextView itemFileNameTv; //文件名称;
        private TextView itemFileSzieTv; //文件大小;
        private TextView itemFileDataTv;

        private LinearLayout itemTextDelete; //删除按钮;

        private SlideDeleteViewGroup itemSlideDelete; //存在滑动动画的条目
        private View dividerView;

        /**
         * Position of the item last bound to this row.
         */
        public int posotion;

        private ViewHolder(View view) {
            itemTextDelete = (LinearLayout) view.findViewById(R.id.mLlDelete);
            itemSelectLi = (LinearLayout) view.findViewById(R.id.checkoffice_item_select_ll);
            itemSelectCb = (CheckBox) view.findViewById(R.id.checkoffice_item_select_cb);
            itemContentLi = (LinearLayout) view.findViewById(R.id.checkoffice_item_content_ll);
            itemFileIcon = (ImageView) view.findViewById(R.id.checkoffice_item_fileicon_iv);
            itemFileNameTv = (TextView) view.findViewById(R.id.checkoffice_item_filename_tv);
            itemFileSzieTv = (TextView) view.findViewById(R.id.checkoffice_item_filesize_tv);
            itemFileDataTv = (TextView) view.findViewById(R.id.checkoffice_item_filedate_tv);

            dividerView = view.findViewById(R.id.v_divider);

        }

    }

    /**
     * Only the last position can be the footer, and only when its file name is exactly
     * other_clean_cache_files; a file with that name elsewhere is drawn as a normal row.
     */
    private boolean isLastItemOhters(int pos){
        Affix model = (Affix)getItem(pos);
        return (model.filename.equals("other_clean_cache_files") && pos == getCount() - 1) ;
    }
}
