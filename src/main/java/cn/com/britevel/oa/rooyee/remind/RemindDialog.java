/*
 * Shows a centered reminder dialog with a birthday or anniversary icon, at most once a year per
 * user, triggered either by a pushed message or by a check at login. The nested Create class
 * decides whether to show, opens a new dialog on MainActivity's instance, and then stores -1 in
 * shared preferences under a key built from the current year, the reminder type and C.USER_NAME.
 * Both triggers read and write that same key, so whichever fires first suppresses the other for
 * the rest of the year. The icon is stored by show(int) before the base show runs, and onCreate
 * applies it once the views are found.
 */
package cn.com.britevel.oa.rooyee.remind;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import cn.com.britevel.oa.MainActivity;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseDialog;
import cn.com.britevel.oa.module.mine.bean.EmpInfoBean;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.EmpUtils;
import cn.com.britevel.oa.utils.SharePreferencesUtils;
import cn.com.britevel.oa.utils.Utils;

import com.lannonix.unicorn.xmpp.interfaces.RyMessage;

import java.util.Calendar;
import java.util.Date;

public class RemindDialog extends BaseDialog implements View.OnClickListener {
    public final static String MSG_REMIND_BIRTHDAY = "birthday";//生日
    public final static String MSG_REMIND_ANNIVERSARY = "anniversary";//周年庆
    private ImageView closeIv;
    private ImageView iconIv;
    /**
     * Zero means no icon was given, and onCreate then leaves the layout's own image in place.
     */
    @DrawableRes
    private int iconRes;

    /**
     * Private, so dialogs are only built through Create, which always passes an icon to show(int).
     */
    private RemindDialog(Context mContext) {
        super(mContext, R.layout.dialog_remind);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        setGravity(Gravity.CENTER);
        // iconRes must already be set here, because for a new dialog the base show() triggers
        // onCreate.
        if (iconRes != 0) {
            iconIv.setImageResource(iconRes);
        }
    }

    private void initView() {
        closeIv = (ImageView) findViewById(R.id.dialog_remind_close_iv);
        iconIv = (ImageView) findViewById(R.id.dialog_remind_icon_iv);
    }

    private void initListener() {
        closeIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == closeIv) {
            dismiss();
        }
    }

    /**
     * Storing the resource before super.show() matters: a fresh dialog runs onCreate during show,
     * and that is the only place the icon is applied.
     */
    public void show(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
        super.show();
    }

    //对话框创建器
    public static class Create {
        private static RemindDialog birthdayDialog;
        private static RemindDialog anniversaryDialog;

        /**
         * Only a message whose body is exactly "birthday" or "anniversary" gets past the first
         * check; a null message or any other body returns without touching preferences.
         */
        public static void showRemind(Context mContext, String jid, RyMessage ryMessage) {
            //推送的生日、周年提醒消息，与登录时的提醒共用每年一次的记录
            String remindType = ryMessage == null ? null : ryMessage.getBody();
            if (!MSG_REMIND_BIRTHDAY.equals(remindType) && !MSG_REMIND_ANNIVERSARY.equals(remindType)) {
                return;
            }
            int remindValue = SharePreferencesUtils.getInstance().getIntValue(mContext, getKey(remindType));
            // The dialog is shown on MainActivity's instance rather than mContext; if that
            // instance is null, nothing is shown and nothing is recorded, so a later trigger can
            // still show it.
            if (remindValue != -1 && MainActivity.getInstaner() != null) {
                if (MSG_REMIND_BIRTHDAY.equals(remindType)) {
                    showBirthday(MainActivity.getInstaner());
                } else {
                    showAnniversary(MainActivity.getInstaner());
                }
                addRemindType(mContext, remindType, -1);
            }
        }

        /**
         * Login-time check: the birthday test runs first, then the anniversary test independently,
         * so both dialogs can open in one call.
         */
        public static void showRemind(Context mContext) {
            //①先查询登录者本人信息，先显示生日,如果无生日则不显示
            //②是否庆祝公司周年
            EmpInfoBean mEmpInfoBean = EmpUtils.getEmpInfoBean(mContext);
            if (mEmpInfoBean != null) {
                if (!TextUtils.isEmpty(mEmpInfoBean.birthDate)) {
                    // Only month and day are compared. For example, a birthDate of "1990-05-12"
                    // becomes "05-12" and matches when today is "05-12", whatever the year.
                    String nowDate = Utils.TimeUtils.dateToString(new Date(), "MM-dd");
                    String birthDate = Utils.TimeUtils.formatDate(mEmpInfoBean.birthDate, "yyyy-MM-dd", "MM-dd");
                    if (nowDate.equalsIgnoreCase(birthDate)) {
                        int birthdayValue = SharePreferencesUtils.getInstance().getIntValue(mContext, getKey(MSG_REMIND_BIRTHDAY));
                        if (birthdayValue != -1 && MainActivity.getInstaner()!=null) {
                            showBirthday(MainActivity.getInstaner());
                            addRemindType(mContext,MSG_REMIND_BIRTHDAY,-1);
                        }
                    }
                }
                //周年
                if (mEmpInfoBean.seniorityPayDtMap != null
                        && mEmpInfoBean.seniorityPayDtMap.year != 0
                        && mEmpInfoBean.seniorityPayDtMap.month==0
                        && mEmpInfoBean.seniorityPayDtMap.day==0){
                    // Reached only when the seniority map has a nonzero year and both month and
                    // day are zero, for example year=3, month=0, day=0.
                    int anniversaryValue = SharePreferencesUtils.getInstance().getIntValue(mContext, getKey(MSG_REMIND_ANNIVERSARY));
                    if (anniversaryValue != -1 && MainActivity.getInstaner()!=null) {
                        showAnniversary(MainActivity.getInstaner());
                        addRemindType(mContext,MSG_REMIND_ANNIVERSARY,-1);
                    }
                }
            }
        }

        //显示周年，内部调用
        private static void showAnniversary(Context mContext) {
            //当周年对话框存在的时候，关闭周年对话框
            if (anniversaryDialog != null && anniversaryDialog.isShowing()) {
                // A still-visible earlier dialog is closed before the static field is overwritten,
                // so no open dialog is left without a reference.
                anniversaryDialog.dismiss();
            }
            anniversaryDialog = new RemindDialog(mContext);
            anniversaryDialog.show(R.drawable.msg_push_anniversary_icon);
        }
        //显示生日，内部调用
        private static void showBirthday(Context mContext) {
            //当生日对话框存在的时候，关闭生日对话框
            if (birthdayDialog != null && birthdayDialog.isShowing()) {
                birthdayDialog.dismiss();
            }
            birthdayDialog = new RemindDialog(mContext);
            birthdayDialog.show(R.drawable.msg_push_birthday_icon);
        }

        //生成key
        private static String getKey(String remindType) {
            // Gives keys of the form "<year>_msg_push_remind_birthday_<user>". A new year yields a
            // new key with no -1 stored, so each reminder can show again once a year.
            return Calendar.getInstance().get(Calendar.YEAR)
                    + "_msg_push_remind_"
                    + remindType
                    + "_" + C.USER_NAME;
        }

        //添加提醒的记录 -1表示已经提醒
        private static void addRemindType(Context mContext,String remindType,int flag){
            // Anything other than -1 counts as not yet reminded, so the flag is only written when
            // the key is not already marked.
            int value = SharePreferencesUtils.getInstance().getIntValue(mContext, getKey(remindType));
            if (value!=-1){
                SharePreferencesUtils.getInstance().save(mContext,getKey(remindType),flag);
            }
        }
    }

}
