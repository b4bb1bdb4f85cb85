/*
 * Contract between the normal approval screen and NormalApprovePresenter. The presenter pulls flow
 * rules, operation types, the opinion text and the mail-notify flag from the view. It pushes back
 * node, handler and multi-rule selector states, picker pages and dialogs, and normalApproveFinish
 * reports the outcome.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.presenter;

import android.content.Context;

import cn.com.britevel.oa.base.BasePresenter;
import cn.com.britevel.oa.base.BaseView;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.Detail2ApprovePagerBean;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDataBean2;

import java.util.List;
import java.util.Map;

public interface NormalApproveContract {
    interface Presenter extends BasePresenter{
        void displayView(Detail2ApprovePagerBean mDetail2ApprovePagerBean);

        void jump2SelectNodePager();

        void judgeNextNodeAndShowOtherSelect(String selectNodeName);

        void showSelectUserPager();

        void onDestroy();

        void showSelectMutilRulePager();

        void setMutilRule(String selectRule);

        void approveSubmit();
    }
    interface View extends BaseView<Presenter>{

        Context getContext();

        List<SyncDataBean2.PermissionEntity.OptypeEntity> getAllOptypeEntityList();

        void normalApproveFinish(boolean success);

        List<SyncDataBean2.PermissionEntity.FlowruleEntity> getAllFlowruleEntityList();

        String getApproveOpinion();

        boolean getMailNotifiState();

        void showSelectApproveNodeInfo(String showNext,boolean isHint);

        /**
         * The selector settings type is nested in NormalApprovePresenter, which ties views to that
         * class.
         */
        void showSelectUserSelecter(NormalApprovePresenter.SelectUserJudgeBean selectUserJudgeBean);

        /**
         * This overload opens the handler picker with a parameter map; the overload below takes
         * visibility, text and clickability values instead.
         */
        void showSelectUserPager(Map<String,Object> params);

        void showSelectUserPager(boolean show,String showText,boolean clickable);

        void jump2SelectNodePager(List<String> submitNames);

        void showErrorDialog(String msg,boolean fly);

        void showLoadingDialog(String msg);

        void dialogDismiss();

        void showSelectMutilRulePager(List<String> mutilRuleList);

        void showSelectMutilRuleSelecter(boolean show,boolean enable,String showText);
    }
}
