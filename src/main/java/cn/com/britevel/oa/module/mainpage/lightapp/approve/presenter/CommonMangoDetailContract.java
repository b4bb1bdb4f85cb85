package cn.com.britevel.oa.module.mainpage.lightapp.approve.presenter;

import android.app.Activity;
import android.content.Context;

import cn.com.britevel.oa.base.BasePresenter;
import cn.com.britevel.oa.base.BaseView;

public interface CommonMangoDetailContract {
    interface Presenter extends BasePresenter{

        void showDetail(String unid , boolean isOnline, String dbname,String servername,String todounid,String approvalsn,String appNormalWay,String leaderName);

        void dealQuickApprove_todo(boolean isSubmitOnline, String defaultOpinion);

        String getApproveQuickSuggestJsonString_todo(boolean isRouteSubmit, String defaultOpinion);

        void openAffix(Activity activity,String to);

        void onDestroy();

        void onResume();

        String getCurrentOpType();

        void judgeClickOpType(int currentOpType);

        void dealOnlineQuickApprove_todo(String todoUnid, String defaultOpinion);

        void dealOfflineQuickApprove_todo(String todoUnid,String defaultOpinion);

        void readDoc();

        void checkUserInfo(Activity activity, String defaultOpinion);
    }
    interface View extends BaseView<Presenter>{


        void showApproveQuickSuggestDialog(boolean quickSubmitOnline, String defaultOpinion);

        void finish();

        void openAffixProgressCallback(String url, String unid);

        /**
         * The button state type is nested in CommonMangoDetailPresenter, so views depend on that
         * implementation class as well as on this contract.
         */
        void showApproveLayout(CommonMangoDetailPresenter.ApproveButtonState state);

        void changeState(int currentOpType);

        void jump2RejectApprovePager(String to);

        void jump2RejectCommunicationPager(String to);

        void showDetail(String detailContent);

        void showErrorDialog(String msg, boolean fly);

        void showLoadingDialog(String msg);

        void dialogDismiss();

        Context getContext();

        boolean isRelevanceDocument();

        void startNormalApprove(String params);

    }
}
