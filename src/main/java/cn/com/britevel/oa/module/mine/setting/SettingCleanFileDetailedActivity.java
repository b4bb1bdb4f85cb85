/*
 * Shows the details of one downloaded attachment and lets the user open or delete it. onCreate
 * gets the user database, reads the "unid" and "position" extras, loads the matching Affix rows,
 * and fills name, size and date from the first row. A delete tap opens a confirmation dialog.
 * Confirming deletes the file, then reopens the same dialog in its success form. Tapping "好" on
 * that form posts a CheckOfficeEvent carrying the list position and freed size, then closes the
 * page.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.download.Utils.OpenAffixUtil;
import cn.com.britevel.oa.module.mine.setting.event.CheckOfficeEvent;
import cn.com.britevel.oa.module.mine.setting.utils.CleanCacheUtil;
import cn.com.britevel.oa.old_main.SettingDestroyEvent;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 清理文件详细信息页
 */

public class SettingCleanFileDetailedActivity extends BaseActivity implements HeaderBar.HeaderBackListener, View.OnClickListener {

    private ImageView mFileNameIv;
    private ImageView mFileSzieIv;
    private ImageView mFileDateIv;
    private TextView mFileNameTv;
    private TextView mFileSzieTv;
    private TextView mFileDateTv;
    private TextView mCheckFileLi;
    private TextView mDeleteFileLi;
    private HeaderBar headerBar;
    /**
     * Attachment id from the "unid" extra, used as the fileunid filter when loading rows.
     */
    private String unid;
    /**
     * Rows whose fileunid equals unid. Only the first row is ever read. The list stays null if the
     * query throws.
     */
    private List<Affix> affixdatas;
    /**
     * Index passed in by the caller, -1 when absent. It is sent back unchanged in the
     * CheckOfficeEvent.
     */
    private int position;
    /**
     * Created on the first "view file" tap and unregistered in onDestroy, so it is null until
     * then.
     */
    private OpenAffixUtil mOpenAffixUtil;
    private DbManager mUserDB;
    private ImageView mFileModuleIv;
    private TextView mFileModuleTv;

    /**
     * mUserDB must be set before initData queries it, and findViews must run before initView
     * writes into the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_clean_filedetiled);
        mUserDB = DBManager.newInstance().getUserDB();
        headerBar = new HeaderBar(this, "文件详情");
        headerBar.addHeaderBackListener(this);
        findViews();
        initData();
        initView();
    }

    /**
     * A DbException is only printed, leaving affixdatas null; initView and onClick both check for
     * that before using the list.
     */
    private void initData() {
        Intent intent = getIntent();
        unid = intent.getStringExtra("unid");
        position = intent.getIntExtra("position", -1);
        try {
            affixdatas = mUserDB.selector(Affix.class).where("fileunid", "=", unid).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        // An empty or failed query leaves every field on the screen unfilled.
        if (affixdatas != null && affixdatas.size() > 0) {
            String filename = affixdatas.get(0).getFilename();
            // 获取文件类型图标
            Drawable affixeDrawable = getResources().getDrawable(Utils.UIUtils.getFileImage(filename));
            mFileNameTv.setText(filename);
            mFileNameIv.setImageDrawable(affixeDrawable);
            // 获取文件类型小点
            Drawable dotDrawable = CleanCacheUtil.getFileAffixColor(filename);
            // The size is stored as a string and parsed as a byte count. A value that is not a
            // number makes parseLong throw.
            mFileSzieTv.setText("" + Formatter.formatFileSize(this, Long.parseLong(affixdatas.get(0).getSize())));
            mFileSzieIv.setImageDrawable(dotDrawable);

            // When the row has no timestamp, the current time is shown instead in yyyy-MM-dd
            // HH:mm:ss form.
            if (affixdatas.get(0).getTimestamp() != null && !affixdatas.get(0).getTimestamp().equals("")) {
                mFileDateTv.setText(affixdatas.get(0).getTimestamp());
            } else {
                mFileDateTv.setText(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            }
            // The same dot drawable marks both the size and the date rows.
            mFileDateIv.setImageDrawable(dotDrawable);
        }
    }

    /**
     * 删除文件
     */
    private void deleteFile() {
        // The size is read before deleteData runs, so the message reports what was freed.
        long cleanFileSize = Long.parseLong(affixdatas.get(0).getSize());
        CleanCacheUtil.deleteData(SettingCleanFileDetailedActivity.this, affixdatas.get(0));
        // Reopens the shared dialog in its "确定" form, whose button reports the result and finishes
        // the page.
        showDialog("确定", "已成功清理" + Formatter.formatFileSize(this, cleanFileSize) + "的空间");
    }

    /**
     * @param action
     * @param prompt
     *            弹出Dialog方法
     */
    private void showDialog(String action, String prompt) {
        // Builds one dialog layout for two modes chosen by action. "删除" shows the cancel/delete
        // pair, and "确定" shows a single acknowledge button. Any other action shows the dialog
        // without setting up either mode.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        final AlertDialog alert = alertBuilder.create();
        alert.getWindow().setBackgroundDrawableResource(R.drawable.shape_background_dialog);
        // 获取Xml布局文件部件
        final View view = View.inflate(this, R.layout.data_clean_empty_style_dialog, null);
        // 标题部件
        TextView title = (TextView) view.findViewById(R.id.tv_data_clean_empty_dialog_title);
        // 删除部件
        LinearLayout content = (LinearLayout) view.findViewById(R.id.ll_data_clean_empty_dialog_content);
        // 确定部件
        TextView button = (TextView) view.findViewById(R.id.tv_data_clean_empty_dialog_button);
        // 取消部件
        TextView cancle = (TextView) view.findViewById(R.id.tv_data_clean_empty_dialog_cancle_button);
        // 删除部件
        TextView confirm = (TextView) view.findViewById(R.id.tv_data_clean_empty_dialog_confirm_button);
        // 向Dialog中设置布局
        alert.setView(view);
        alert.show();
        // Attributes are read after show() and written back at the end, so the width and height
        // chosen below apply to the visible window.
        WindowManager.LayoutParams params = alert.getWindow().getAttributes();
        // 若为删除
        if (action.equals("删除")) {
            content.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            title.setText(prompt);
            cancle.setText("取消");
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            confirm.setText("删除");
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation dialog is dismissed first; deleteFile then opens a second
                    // dialog for the result.
                    alert.dismiss();
                    deleteFile();
                }
            });
            params.width = getResources().getDimensionPixelSize(R.dimen.x600);

        } else if (action.equals("确定")) {
            content.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            title.setText(prompt);
            button.setText("好");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event carries the list position and the parsed byte size, so the
                    // previous screen can update that entry before this activity finishes.
                    EventBus.getDefault().post(
                            new CheckOfficeEvent(position,
                                    Long.parseLong(affixdatas.get(0).getSize()),
                                    2));
                    alert.dismiss();
                    finish();
                }
            });
            params.width = getResources().getDimensionPixelSize(R.dimen.x500);
            // Only the acknowledge form sets a height; the delete form keeps the default height.
            params.height = getResources().getDimensionPixelOffset(R.dimen.x200);
        }
        alert.getWindow().setAttributes(params);
    }

    /**
     * Maps either a numeric code or its Chinese name to a three-entry array: [0] display name, [1]
     * data type, [2] real type. For example, "4006" and "财务部出差管理" both give {"财务部出差管理", "出差",
     * "cwbtravel"}. Inputs that match no branch, and the 报销管理 and 4012 branches, give three empty
     * strings.
     */
    private String[] getBusinessType(String businessType) {
        String[] types = new String[3];
        /**
         * @param businessType
         * @return 0:本地展示的类型,1:数据类型，2:真实类型
         */
        String realBusinessType = "";
        String data_type = "";
        String real_type = "";
        if ("4004".equals(businessType) || "签报管理".equals(businessType)) {
            //签报
            realBusinessType = "签报管理";
            data_type = "签报";
            real_type = "report";
        } else if ("4005".equals(businessType) || "三重一大".equals(businessType)) {
            // 三重一大
            realBusinessType = "三重一大";
            data_type = "三重一大";
            real_type = "important";
        } else if ("4003".equals(businessType) || "出差管理".equals(businessType)) {
            // 出差管理
            realBusinessType = "出差管理";
            data_type = "出差";
            real_type = "travel";
        } else if ("4006".equals(businessType) || "财务部出差管理".equals(businessType)) {
            // 财务部出差管理
            realBusinessType = "财务部出差管理";
            data_type = "出差";
            real_type = "cwbtravel";
        } else if ("4007".equals(businessType) || "战略管理部出差管理".equals(businessType)) {
            //战略管理部出差管理
            realBusinessType = "战略管理部出差管理";
            data_type = "出差";
            real_type = "zlbtravel";
        } else if ("4002".equals(businessType) || "请假管理".equals(businessType)) {
            // 请假管理
            realBusinessType = "请假管理";
            data_type = "请假";
            real_type = "leave";
        } else if ("4008".equals(businessType) || "集团请假管理".equals(businessType)) {
            // 集团请假管理
            realBusinessType = "集团请假管理";
            data_type = "请假";
            real_type = "jtleave";
        } else if ("4001".equals(businessType) || "个人签卡管理".equals(businessType)) {
            // 个人签卡管理
            realBusinessType = "个人签卡管理";
            data_type = "签卡";
            real_type = "sign";
        } else if ("报销管理".equals(businessType) || "报销管理".equals(businessType)) {
            //报销管理
        } else if ("4009".equals(businessType) || "集团部室费用报销".equals(businessType)) {
            // 集团部室费用报销
            realBusinessType = "集团部室费用报销";
            data_type = "报销";
            real_type = "jtreimbursed";
        } else if ("4011".equals(businessType) || "信息部报销管理".equals(businessType)) {
            // 信息部报销管理
            realBusinessType = "信息部报销管理";
            data_type = "报销";
            real_type = "xxbreimbursed";
        } else if ("4010".equals(businessType) || "总公司费用报销".equals(businessType)) {
            // 总公司费用报销
            realBusinessType = "总公司费用报销";
            data_type = "报销";
            real_type = "zgsreimbursed";
        } else if ("4012".equals(businessType) || "发文管理".equals(businessType)) {
            //发文管理
        } else if ("4023".equals(businessType) || "工时填报".equals(businessType)) {
            realBusinessType = "工时填报";
            data_type = "工时";
            real_type = "workinghours";
        }

        types[0] = realBusinessType;
        types[1] = data_type;
        types[2] = real_type;
        return types;
    }

    @Override
    public void onHeaderBackButton(View v) {
        // After starting the animated finish, posts a SettingDestroyEvent for any subscribers.
        this.animFinish();
        EventBus.getDefault().post(new SettingDestroyEvent());
    }

    @Override
    public void onClick(View v) {
        // Both actions need the first loaded row, so taps do nothing when no row was found.
        if (affixdatas == null || affixdatas.isEmpty()) {
            return;
        }
        // 查看文件
        if (mCheckFileLi == v) {
            mOpenAffixUtil = OpenAffixUtil.getInstance(this);
            // Registered before dealWithAffixInfo so the helper is listening while the attachment
            // is handled. onDestroy undoes this.
            mOpenAffixUtil.registerEventBus();
            mOpenAffixUtil.dealWithAffixInfo(affixdatas.get(0));
            // 删除文件
        } else if (mDeleteFileLi == v) {
            showDialog("删除", U.getString(R.string.filedetiled_cleanfile));
        }
    }

    private void findViews() {
        mFileNameTv = (TextView) findViewById(R.id.filedetiled_filename_tv);
        mFileSzieTv = (TextView) findViewById(R.id.filedetiled_filesize_tv);
        mFileDateTv = (TextView) findViewById(R.id.filedetiled_filedate_tv);
        mFileNameIv = (ImageView) findViewById(R.id.filedetiled_filename_iv);
        mFileSzieIv = (ImageView) findViewById(R.id.filedetiled_filesize_iv);
        mFileDateIv = (ImageView) findViewById(R.id.filedetiled_filedate_iv);
        mCheckFileLi = (TextView) findViewById(R.id.filedetiled_checkfile_tv);
        mDeleteFileLi = (TextView) findViewById(R.id.filedetiled_deletefile_tv);
        mCheckFileLi.setOnClickListener(this);
        mDeleteFileLi.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the file was never opened, so there is nothing to unregister.
        if (mOpenAffixUtil != null) {
            mOpenAffixUtil.unRegisterEventBus();
        }

    }
}
