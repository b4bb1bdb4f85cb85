/*
 * Builds and posts the canteen HTTP requests and parses their replies. Each call posts JSON
 * through HttpManager with its own request code, 301 for the month query and 302 to 305 for
 * booking actions, so the shared respointListener can tell the replies apart. The query uses
 * HttpCallBackSourceString, and the booking calls use HttpCallBackString with the loading dialog
 * off. parseQueryData turns the query reply into a CanteenBean, which must be stored with
 * setSourceCanteenBean before deepCopyList clones its dates. The class also keeps a per-employee
 * auto-booking flag in shared preferences and makes a view draggable vertically.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.canteen.model;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import cn.com.britevel.oa.http.HttpCallBack;
import cn.com.britevel.oa.http.HttpCallBackSourceString;
import cn.com.britevel.oa.http.HttpCallBackString;
import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespointListener;
import cn.com.britevel.oa.http.model.BaseModel;
import cn.com.britevel.oa.utils.L;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CanteenModel extends BaseModel {

    private final String TAG = "CanteenModel";

    /**
     * Last stored query result. It stays null until setSourceCanteenBean is called, and
     * deepCopyList then throws a NullPointerException.
     */
    private CanteenBean sourceCanteenBean;

    public CanteenModel(Context mContext, HttpViewRespointListener respointListener) {
        super(mContext, respointListener);
    }


    /**
     * Reads the flag under the key "<empCode>_is_auto_canteen", for example "E01_is_auto_canteen",
     * passing false as the default. The cast assumes the stored value is a Boolean.
     */
    public boolean isAutoCanteen(String empCode) {
        empCode = String.format("%s_is_auto_canteen", empCode);
        return (Boolean) Utils.SharedPreferencesUtils.getParam(empCode, false);

    }

    /**
     * Uses the same key format as isAutoCanteen so the two stay paired. Only local storage
     * changes; the server setting is sent separately by findAutoOrderSetting.
     */
    public void setAutoCanteen(String empCode, boolean isChecked) {
        empCode = String.format("%s_is_auto_canteen", empCode);
        Utils.SharedPreferencesUtils.setParam(empCode, isChecked);
    }


    /**
     * Year and month are sent as plain decimal strings with no zero padding, so month 3 becomes
     * "3", not "03". The reply for request code 301 is what parseQueryData expects.
     */
    public void findCanteenData(String empno, int year, int month) {
        Map<String, Object> parameMap = newParameter();
        parameMap.put("loginLdap", empno);
        parameMap.put("year", String.valueOf(year));
        parameMap.put("month", String.valueOf(month));
        // Unlike the booking calls, this one leaves the callback's loading-dialog setting as it
        // is.
        HttpCallBack httpCallBack = new HttpCallBackSourceString(respointListener);
        httpCallBack.setRequestCode(301);
        HttpManager.postJsonData(mContext, new HttpViewRequest(U.getEMAPCanteenDataReqParams(), parameMap), httpCallBack);
    }

    //预约下一月份
    public void findOrderNextMonth(String empno, String year, String month) {
        Map<String, Object> parameMap = newParameter();
        parameMap.put("loginLdap", empno);
        parameMap.put("year", year);
        parameMap.put("month", month);
        parameMap.put("type", "month");
        // Type "month" with opttype "2" books the whole month. findUnorderNextMonth posts to the
        // same endpoint with opttype "3".
        parameMap.put("opttype", "2");
        HttpCallBack httpCallBack = new HttpCallBackString(respointListener);
        httpCallBack.setRequestCode(302);
        httpCallBack.setShowLoddingDialog(false);
        HttpManager.postJsonData(mContext, new HttpViewRequest(U.getEMAPCanteenDataBookParams(), parameMap), httpCallBack);
    }

    //撤销下一月份
    public void findUnorderNextMonth(String empno, String year, String month) {
        Map<String, Object> parameMap = newParameter();
        parameMap.put("loginLdap", empno);
        parameMap.put("year", year);
        parameMap.put("month", month);
        parameMap.put("type", "month");
        // Only this opttype and the request code 303 differ from findOrderNextMonth.
        parameMap.put("opttype", "3");
        HttpCallBack httpCallBack = new HttpCallBackString(respointListener);
        httpCallBack.setRequestCode(303);
        httpCallBack.setShowLoddingDialog(false);
        HttpManager.postJsonData(mContext, new HttpViewRequest(U.getEMAPCanteenDataBookParams(), parameMap), httpCallBack);
    }

    //点击日期，预约和撤销
    public void findOrderByDay(String empno, String year, String month, JSONArray json) {
        Map<String, Object> parameMap = newParameter();
        parameMap.put("loginLdap", empno);
        parameMap.put("year", year);
        parameMap.put("month", month);
        // Type "day" sets no opttype; the chosen days go under "days" as the JSONArray, and
        // request code 304 identifies the reply.
        parameMap.put("type", "day");
        parameMap.put("days", json);
        HttpCallBack httpCallBack = new HttpCallBackString(respointListener);
        httpCallBack.setRequestCode(304);
        httpCallBack.setShowLoddingDialog(false);
        HttpManager.postJsonData(mContext, new HttpViewRequest(U.getEMAPCanteenDataBookParams(), parameMap), httpCallBack);
    }


    //设置自动预约
    public void findAutoOrderSetting(String empno, boolean isAuto) {
        Map<String, Object> parameMap = newParameter();
        parameMap.put("loginLdap", empno);
        // isAuto is sent as "Y" or "N" to a separate auto-book endpoint. The local flag kept by
        // setAutoCanteen is not changed here.
        parameMap.put("type", isAuto ? "Y" : "N");
        HttpCallBack httpCallBack = new HttpCallBackString(respointListener);
        httpCallBack.setRequestCode(305);
        httpCallBack.setShowLoddingDialog(false);
        HttpManager.postJsonData(mContext, new HttpViewRequest(U.getEMAPCanteenDataAutoBookParams(), parameMap), httpCallBack);
    }


    /**
     * 把返回的json转化为CanteenBean
     * @param returnData
     * @return
     */
    public CanteenBean parseQueryData(String returnData) {
        // Logs the whole raw reply before parsing.
        L.d(TAG, "返回的查询结果是" + returnData);
        Gson gson = new Gson();
        // Gson maps JSON keys to CanteenBean's public field names. Unknown keys are ignored,
        // missing ones stay null, and malformed JSON throws JsonSyntaxException. The result is not
        // stored here.
        CanteenBean queryResult = gson.fromJson(returnData, CanteenBean.class);
        return queryResult;
    }

    //设置可以拖动的按钮
    public void addOnTouchListener(final Context context,final View floatButtonView) {
        // Drags the view up and down while its left and right edges stay fixed. A release within 5
        // pixels vertically of the press counts as a click.
        floatButtonView.setOnTouchListener(new View.OnTouchListener() {

            int lastX, lastY; /// 用于记录拖动结束后，对应的x,y坐标
            float x1, y1, x2, y2; /// 用于区分本次触屏动作是拖动还是点击（或其它），手势识别

            // Read once, when the listener is created. The full display height is the lower limit
            // the view can be dragged to.
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        x1 = event.getRawX();
                        y1 = event.getRawY();
                        v.setPressed(true);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // lastY is reset after every move, so dy is the travel since the previous
                        // event. For example, lastY 400 and a raw y of 430 give dy 30, which
                        // shifts both top and bottom by 30.
                        int dy = (int) event.getRawY() - lastY;
                        int tempT = v.getTop() + dy;
                        int tempB = v.getBottom() + dy;
                        // Keeps the view on screen at its own height. With a height of 100, a top
                        // of -20 becomes top 0 and bottom 100, and a bottom past screenHeight is
                        // pulled back to screenHeight.
                        if (tempT < 0) {
                            tempT = 0;
                            tempB = tempT + v.getHeight();
                        }
                        if (tempB > screenHeight) {
                            tempB = screenHeight;
                            tempT = tempB - v.getHeight();
                        }

                        // Moves the view directly with layout; a later layout pass by its parent
                        // can put it back.
                        v.layout(v.getLeft(), tempT, v.getRight(), tempB);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        v.setPressed(false);
                        x2 = event.getRawX();
                        y2 = event.getRawY();
                        // Only vertical travel is checked because the view moves only vertically.
                        // A press at y 500 released at 503 gives 3, which is a click; a release at
                        // 505 gives 5, which is not below 5, so no click.
                        if (Math.abs(y1 - y2) < 5)
                            v.callOnClick();
                        break;
                    }
                }
                // Returning true consumes every event, so the view's own onTouchEvent does not run.
                return true;
            }

        });
    }

    /**
     * 深拷贝days
     */
    public List<CanteenBean.Dates> deepCopyList() {
        // Throws a NullPointerException if no bean is stored or its dates is null. An empty list
        // gives an empty copy.
        List<CanteenBean.Dates> dates = getSourceCanteenBean().dates;
        List<CanteenBean.Dates> list = new ArrayList<>();
        for (CanteenBean.Dates day : dates) {
            list.add(day.clone());
        }
        return list;
    }

    public CanteenBean getSourceCanteenBean() {
        return sourceCanteenBean;
    }

    public void setSourceCanteenBean(CanteenBean sourceCanteenBean) {
        this.sourceCanteenBean = sourceCanteenBean;
    }
}
