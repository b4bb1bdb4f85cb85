/*
 * Fetches a user's schedules and created sign-card records for a date range from the EMAP service,
 * then groups both into one map keyed by yyyy-MM-dd day strings for a calendar view. Each of the
 * two fetch methods returns an Observable that posts an encrypted request on the io scheduler. It
 * Base64-decodes the returned data and delivers the text on the Android main thread.
 * formatScheduleData turns the two decoded strings into the day map, puts create records before
 * schedules within each day, and spreads a multi-day create record over the days it covers. The
 * remaining methods give the month grid's row count and the range ends, MangoC.GET_MONTH months
 * either side of the shown month.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.http.CRCEMAPNETStringCallBack;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.exception.CRMangoApproveException;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.CreateBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.CreateDetailedBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.CreateTimeBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.ScheduleBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.calendar.SpecialCalendar;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.squareup.okhttp.Request;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述：日程查看 Presenter
 */

public class SchedulesManagePresenter implements SchedulesManageContract.Presenter{

    /**
     * Log tag for the raw response text printed by both fetch callbacks.
     */
    private final String TAG = "SchedulesManagePresenter";


    /**
     * Held for the presenter's lifetime; both fetches pass only its application context to
     * CRAPIAgent.
     */
    private Context mContext;

    public SchedulesManagePresenter(Context context){

        mContext = context;
    }

    /**
     * No setup happens here; data loads only when a fetch Observable is subscribed.
     */
    @Override
    public void start() {

    }

    /**
     * Nothing is sent until subscription, and each new subscription sends a new request.
     * subscribeOn(io) runs the call off the main thread, and observeOn delivers onNext,
     * onCompleted or onError on the main thread.
     */
    @Override
    public Observable<String> getScheduleList(final String userId, final String startData, final String endData) {

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                // Api code, token, app code and version for the schedule list endpoint come from
                // U; getCreateList uses a different parameter set.
                final EMAPParamsU mReqParams = U.getScheduleListParams();

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userid",userId);
                    jsonObject.put("start",startData);
                    jsonObject.put("end",endData);
                    // Every path through the callback or the catch below ends the stream with a
                    // single terminal event: onCompleted after one onNext, or onError.
                    CRAPIAgent.getInstance(mContext.getApplicationContext()).postEMAPString()
                            .setSysApicode(mReqParams.getApiCode())
                            .setSysToken(mReqParams.getToken())
                            .setSysAppcode(mReqParams.getAppCode())
                            .setSysApiversion(mReqParams.getApiVersion())
                            .setSysIsencrypt(true)
                            .addBizReqJSONData(jsonObject)
                            .execute(new CRCEMAPNETStringCallBack(){

                                @Override
                                public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String result) {

                                    Utils.L.d(TAG,"获取："+startData+"至"+endData+"的日程数据---："+result);

                                    if (isSuccess) {
                                        try {

                                            // returnData is Base64 text, decoded without line
                                            // wrapping and read as UTF-8. A malformed payload
                                            // throws into the catch and becomes onError rather
                                            // than an emission.
                                            String data = new String(Base64.decode(responseBean.returnData.getBytes("utf-8"), Base64.NO_WRAP ), "utf-8");

                                            subscriber.onNext(data);
                                            subscriber.onCompleted();
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                            subscriber.onError(e);
                                        }
                                    }else {

                                        // A response the service marks as failed surfaces as
                                        // CRMangoApproveException, with returnDesc as its message.
                                        subscriber.onError(new CRMangoApproveException(responseBean.returnDesc));
                                    }
                                }

                                @Override
                                public void onFailure(Request request, Exception e) {

                                    e.printStackTrace();
                                    subscriber.onError(e);
                                }
                            });

                }catch (Exception e){

                    // Errors while building the JSON body or setting up the request end the stream
                    // here, before any response arrives.
                    e.printStackTrace();
                    subscriber.onError(e);
                }


            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same flow as getScheduleList, against the create-record endpoint. The body uses starttime
     * and endtime keys and an empty type, and the decoded text is the JSON array that
     * formatCreateList reads.
     */
    @Override
    public Observable<String> getCreateList(final String userId, final String startData, final String endData) {

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                final EMAPParamsU mReqParams = U.getSchedulesCreateParams();

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userid",userId);
                    jsonObject.put("type","");
                    jsonObject.put("starttime",startData);
                    jsonObject.put("endtime",endData);
                    CRAPIAgent.getInstance(mContext.getApplicationContext()).postEMAPString()
                            .setSysApicode(mReqParams.getApiCode())
                            .setSysToken(mReqParams.getToken())
                            .setSysAppcode(mReqParams.getAppCode())
                            .setSysApiversion(mReqParams.getApiVersion())
                            .setSysIsencrypt(true)
                            .addBizReqJSONData(jsonObject)
                            .execute(new CRCEMAPNETStringCallBack(){

                                @Override
                                public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String result) {

                                    Utils.L.d(TAG,"获取："+startData+"至"+endData+"的新建签卡数据---："+result);

                                    if (isSuccess) {
                                        try {

                                            String data = new String(Base64.decode(responseBean.returnData.getBytes("utf-8"), Base64.NO_WRAP ), "utf-8");
                                            subscriber.onNext(data);
                                            subscriber.onCompleted();
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                            subscriber.onError(e);
                                        }
                                    }else {

                                        subscriber.onError(new CRMangoApproveException(responseBean.returnDesc));
                                    }
                                }

                                @Override
                                public void onFailure(Request request, Exception e) {

                                    e.printStackTrace();
                                    subscriber.onError(e);
                                }
                            });

                }catch (Exception e){

                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both helpers write into the same map and return it. Create records are added first, so they
     * come before schedules in each day's list.
     */
    @Override
    public Map<String, List<ScheduleBean>> formatScheduleData(String schedulesStr, String createStr) {
        Map<String, List<ScheduleBean>> currentYearMap = new HashMap<>();

        currentYearMap = formatCreateList(currentYearMap, createStr);
        return formatScheduleList(currentYearMap, schedulesStr);
    }

    /**
     * Groups schedules by the day part of their start value, skipping empty text and "[]". Any
     * exception stops the loop and is only printed. The map then keeps the entries added before
     * the failure, plus the create entries added earlier.
     */
    private Map<String, List<ScheduleBean>> formatScheduleList(Map<String, List<ScheduleBean>> currentYearMap ,String schedulesStr){

        try {

            if(!TextUtils.isEmpty(schedulesStr) && !TextUtils.equals(schedulesStr,"[]")){

                List<ScheduleBean> schedulesList = JsonUtils.readListValue(schedulesStr, ScheduleBean.class);

                String formatDate = "yyyy-MM-dd";

                if(!Utils.ArrayUtils.isEmpty(schedulesList)){

                    for(int i=0 ; i<schedulesList.size() ; i++){

                        ScheduleBean scheduleBean = schedulesList.get(i);

                        // Parsing with yyyy-MM-dd and formatting back normalises the key to the
                        // form splitCreateDate uses, so schedules and create records for one day
                        // share a list.
                        Date date = SpecialCalendar.stringToDate(scheduleBean.start,formatDate);

                        String dateStr = SpecialCalendar.dateToString(date,formatDate);

                        // A missing key starts a new list; putting the list back on every pass
                        // covers both the new and existing case.
                        List<ScheduleBean> list = currentYearMap.get(dateStr);
                        if(list == null){
                            list = new ArrayList<>();
                        }
                        list.add(scheduleBean);

                        currentYearMap.put(dateStr,list);
                    }
                }
            }

        }catch (Exception e){

            e.printStackTrace();
        }

        return currentYearMap;
    }

    /**
     * Reads only the first element of the JSON array as a CreateBean. Each of its datas entries
     * gives a type and a list of time ranges, and each range is added under one or more days. Any
     * exception, including one rising from splitCreateDate, stops processing and keeps what was
     * already added.
     */
    private Map<String, List<ScheduleBean>> formatCreateList(Map<String, List<ScheduleBean>> currentYearMap ,String createStr){

        try {

            if(!TextUtils.isEmpty(createStr) && !TextUtils.equals(createStr,"[]")){

                JSONArray jsonArray = new JSONArray(createStr);

                CreateBean createBean = JsonUtils.readValue(((JSONObject)jsonArray.get(0)).toString(), CreateBean.class);

                if(createBean != null){

                    // Start and end carry a time part here, unlike schedule starts; the time is
                    // needed for the next-day check below.
                    String formatDate = "yyyy-MM-dd HH:mm:ss";

                    List<CreateDetailedBean> createDetailedBeanList = createBean.datas;
                    if(!Utils.ArrayUtils.isEmpty(createDetailedBeanList)){

                        for(int i=0 ; i<createDetailedBeanList.size() ; i++){

                            String type = createDetailedBeanList.get(i).type;

                            List<CreateTimeBean> createTimeBeenList = createDetailedBeanList.get(i).times;
                            if(!Utils.ArrayUtils.isEmpty(createTimeBeenList)){


                                for(int j=0 ; j<createTimeBeenList.size() ;j++){

                                    String startDateStr = createTimeBeenList.get(j).starttime;
                                    String endDateStr = createTimeBeenList.get(j).endtime;

                                    Date startDate = SpecialCalendar.stringToDate(startDateStr,formatDate);

                                    Date endDate = SpecialCalendar.stringToDate(endDateStr,formatDate);

                                    // A range that starts and ends on the same day is stored once,
                                    // under its start day.
                                    if (SpecialCalendar.isSameDate(startDate,endDate)){

                                        currentYearMap = splitCreateDate(currentYearMap, 0, type, createTimeBeenList.get(j));

                                    }else {

                                        // da is the day difference from SpecialCalendar.daysOfTwo;
                                        // on this branch a value of 0 or below adds nothing for
                                        // the range.
                                        int da = SpecialCalendar.daysOfTwo(startDate,endDate);

                                        if(da == 1){

                                            String formatTime = "HH:mm";

                                            String tempStartTime = SpecialCalendar.dateToString(startDate,formatTime);

                                            String tempEndTime = SpecialCalendar.dateToString(endDate,formatTime);

                                            // A range ending the next day at the same clock time,
                                            // for example 09:00 to 09:00, is stored only under its
                                            // start day. A range from 09:00 to 10:00 the next day
                                            // is stored under both days.
                                            if(TextUtils.equals(tempStartTime,tempEndTime)){

                                                currentYearMap = splitCreateDate(currentYearMap, 0, type, createTimeBeenList.get(j));
                                            }else {

                                                currentYearMap = splitCreateDate(currentYearMap, da, type, createTimeBeenList.get(j));
                                            }

                                        }else if(da > 1){

                                            // Longer ranges cover da + 1 days. With da = 3, the
                                            // record is listed on the start day and on each of the
                                            // next three days.
                                            currentYearMap = splitCreateDate(currentYearMap, da, type, createTimeBeenList.get(j));
                                        }
                                    }

                                }
                            }

                        }

                    }
                }
            }

        }catch (Exception e){

            e.printStackTrace();
        }

        return currentYearMap;
    }

    /**
     * Adds one ScheduleBean per day for daySize + 1 consecutive days, beginning at the start day
     * of createTimeBean. Each entry carries the type and the same createTimeBean object. Only
     * ParseException is caught here; other exceptions reach the catch in formatCreateList.
     */
    private Map<String, List<ScheduleBean>> splitCreateDate(Map<String, List<ScheduleBean>> currentYearMap ,int daySize,String type,CreateTimeBean createTimeBean){

        try {

            String formatDate = "yyyy-MM-dd";

            // Parsing starttime with the date-only pattern takes its day; the loop offsets from
            // that day.
            Date startDate = SpecialCalendar.stringToDate(createTimeBean.starttime,formatDate);

            for (int d=0 ; d<=daySize ; d++){

                // A fresh Calendar is set from startDate on each pass and moved by d days, so d =
                // 2 gives the start day plus two. Calendar carries the move across month and year
                // ends.
                Calendar cal = Calendar.getInstance();

                cal.setTime(startDate);

                cal.add(Calendar.DAY_OF_MONTH,+d);

                String tempStartDateStr = SpecialCalendar.dateToString(cal.getTime(),formatDate);

                List<ScheduleBean> list = currentYearMap.get(tempStartDateStr);
                if(list == null){
                    list = new ArrayList<>();
                }

                ScheduleBean scheduleBean = new ScheduleBean();

                scheduleBean.type = type;
                scheduleBean.createTimeBean = createTimeBean;

                list.add(scheduleBean);

                currentYearMap.put(tempStartDateStr,list);
            }


        }catch (ParseException e){

            e.printStackTrace();
        }

        return currentYearMap;
    }

    /**
     * Returns 5 or 6 calendar rows. The month's day count plus the value from getWeekdayOfMonth
     * gives the cells used, and a value of 7 adds nothing. Thirty-five cells or fewer fit five
     * rows. For example, 31 days with a value of 5 gives 36 and six rows, while 30 days with 5
     * gives 35 and five rows. A ParseException leaves the default of 6.
     */
    @Override
    public int getLineByCalendar(String c_year,String c_month) {
        int line = 6;
        try {
            Date date = SpecialCalendar.stringToDate(c_year + "-" + c_month,"yyyy-MM");

            int days = Integer.parseInt(SpecialCalendar.getMaxDayOfMonth(date));

            int dayOfWeek = SpecialCalendar.getWeekdayOfMonth(Integer.parseInt(c_year), Integer.parseInt(c_month));
            if (dayOfWeek != 7)
                days += dayOfWeek;

            if (days <= 35)
                line = 5;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return line;
    }

    /**
     * Moves the shown month back MangoC.GET_MONTH months and returns its first day at midnight as
     * yyyy-MM-dd HH:mm:ss. If the shift goes back past January, Calendar rolls into the previous
     * year. A ParseException returns an empty string.
     */
    @Override
    public String getStartDate(String year,String month) {
        String startDateStr = "";
        String formatDate = "yyyy-MM";
        try {
            String dateStr = year + "-" + month;

            Date date = SpecialCalendar.stringToDate(dateStr,formatDate);

            Calendar cal = Calendar.getInstance();

            cal.setTime(date);

            cal.add(Calendar.MONTH, -MangoC.GET_MONTH);

            Date b_date = cal.getTime();

            startDateStr = SpecialCalendar.dateToString(b_date,formatDate);
            startDateStr = startDateStr + "-" +"01 00:00:00";

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startDateStr;
    }

    /**
     * Moves the shown month forward MangoC.GET_MONTH months and appends that month's last day with
     * a 00:00:00 time, so the result is yyyy-MM-dd HH:mm:ss. A ParseException returns an empty
     * string.
     */
    @Override
    public String getEndDate(String year,String month) {
        String endDateStr = "";
        String formatDate = "yyyy-MM";
        try {
            String dateStr = year + "-" + month;

            Date date = SpecialCalendar.stringToDate(dateStr,formatDate);

            Calendar cal = Calendar.getInstance();

            cal.setTime(date);

            cal.add(Calendar.MONTH, MangoC.GET_MONTH);

            Date n_date = cal.getTime();

            // The last day is taken from the shifted date, so it matches the month written into
            // the result rather than the shown month.
            String maxDay = SpecialCalendar.getMaxDayOfMonth(n_date);

            endDateStr = SpecialCalendar.dateToString(n_date,formatDate);

            endDateStr = endDateStr + "-" + maxDay +  " 00:00:00";

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endDateStr;
    }
}
