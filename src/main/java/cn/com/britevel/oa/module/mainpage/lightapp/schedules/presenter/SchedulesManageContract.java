package cn.com.britevel.oa.module.mainpage.lightapp.schedules.presenter;

import cn.com.britevel.oa.base.BasePresenter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.ScheduleBean;

import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Dates, years, months and weeks are all passed as strings; their format is fixed by the
 * implementation.
 */
public interface SchedulesManageContract {
    /**
     * formatScheduleData and getLineByCalendar both work from the same year and month strings.
     */
    interface Presenter extends BasePresenter {
        /**
         * 获取日程数据
         *
         * @param userId
         * @param startDate
         * @param endDate
         * @return
         */
        Observable<String> getScheduleList(String userId, String startDate, String endDate);

        /**
         * 获取创建日程数据
         *
         * @param userId
         * @param startDate
         * @param endDate
         * @return
         */
        Observable<String> getCreateList(String userId, String startDate, String endDate);

        /**
         * 重构时间
         * @param year
         * @param month
         * @return
         */
        Map<String, List<ScheduleBean>> formatScheduleData(String year, String month);

        /**
         * 开始日期
         *
         * @param year
         * @param week
         * @return
         */
        String getStartDate(String year, String week);

        /**
         * 计算结束日期
         * @param year
         * @param week
         * @return
         */
        String getEndDate(String year, String week);
        
        /**
         * 根据日程数据集合，计算出底部工具条出现的位置
         *
         * @param year
         * @param month
         * @return
         */
        int getLineByCalendar(String year, String month);
    }
}
