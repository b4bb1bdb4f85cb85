package cn.com.britevel.oa.module.mainpage.lightapp.schedules.presenter;

import android.widget.ListView;

import cn.com.britevel.oa.base.BasePresenter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.RequiredAttendeesBean;

import java.util.List;

import rx.Observable;

/**
 * Each request method returns text that the caller parses itself; no bean is built here.
 */
public interface ScheduleDetailedContract {
    /**
     * getLDAPInfoByEmail expects every attendee entry to hold an email between '<' and '>'.
     */
    interface Presenter extends BasePresenter {

        /**
         * 获取日程详情数据
         *
         * @return
         */
        Observable<String> getScheduleDetailedData(String userId,String itemId);

        /**
         * 提交日程的状态
         * @param userId
         * @param itemId
         * @param status
         * @return
         */
        Observable<String> submitScheduleStatus(String userId, String itemId, String status);

        /**
         * 根据邮箱获取人员信息
         * @param requiredAttendeesBeanList
         * @return
         */
        Observable<String> getLDAPInfoByEmail(List<RequiredAttendeesBean> requiredAttendeesBeanList);

        /**
         * 获取日程附件
         * @param fileContentId
         * @param attachmentId
         * @param fileName
         * @param itemId
         * @param userId
         * @return
         */
        Observable<String> getScheduleAffixInfo(String fileContentId, String attachmentId, String fileName, String itemId, String userId);

        /**
         * 根据子项计算ListView的高度
         * @param listView
         */
        void setListViewHeightBasedOnChildren(ListView listView);
    }
}
