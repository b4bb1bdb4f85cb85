/*
 * Records which feature modules a user opens, stores each click as a row in the per-user database,
 * and uploads the collected rows as compressed text. Each operation method fills an OperationBean
 * with the current user id, a level, an anchor id, a display name and a millisecond timestamp,
 * then hands it to saveOperation. App start and end times go to shared preferences under keys
 * scoped by user id. uploadOperation reads the user's rows on a background thread, builds
 * comma-separated lines, gzips and Base64-encodes them, posts them from the main thread, and
 * deletes the sent rows once the server answers. init must run before the other calls, because the
 * single shared instance holds the context and user id that every method reads.
 */
package cn.com.britevel.oa.http.model;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.db.databases.userdata.OperationBean;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.fragmenttabviewpager.FragmentTabViewPager;
import cn.com.britevel.oa.http.HttpCallBack;
import cn.com.britevel.oa.http.HttpCallBackString;
import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespoint;
import cn.com.britevel.oa.http.HttpViewRespointListener;
import cn.com.britevel.oa.http.bean.TodoListBean;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.SharePreferencesUtils;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 用于统计每个用户每次登陆时使用app过程中各个功能模块的使用频率
 */
public class OperationModel {

    /**
     * Set only by init; used as the context for preference access and for the HTTP post, so calls
     * made before init pass null here.
     */
    private Context mContext;
    private static OperationModel operationModel;
    private final String TAG = "OperationModel";

    /**
     * Empty until init is called. It prefixes the preference keys and is the filter used when
     * reading rows for upload, so rows saved under one id are only uploaded while that same id is
     * set.
     */
    private String mUserId = "";

    /**
     * 定义各功能模块标号
     */
    public enum AnchorIdEnum {
        /**
         * Each constant's name(), such as R05_HR_001, is what the code writes as the anchor id.
         * The string in parentheses is a readable label kept in the name field.
         */
        R01_OA_001("待办中心"),
        R01_CRStory_001("集团点滴"),
        R01_News("主题资讯"),
        R03_Colleague_001("同事圈"),
        R03_MeetBar_001("遇见吧"),
        R05_HR_001("我的信息"),
        R05_HR_002("我的薪酬"),
        R05_HR_003("我的团队"),
        R05_IM_001("我的二维码"),
        R05_JYFK_001("建议反馈"),
        R05_Setting_001("设置-账号与安全"),
        R05_Setting_002("设置-隐私"),
        R05_Setting_003("设置-字体大小"),
        R05_Setting_004("设置-数据清理"),
        R05_Setting_005("设置-下载管理"),
        R05_Setting_006("设置-新消息通知"),
        R05_Setting_007("设置-关于移动办公"),
        R05_Setting_008("设置-退出登录"),
        R99_Begin("app启动时间"),
        R99_End("app退出时间");

        /**
         * Label only; every anchor id written by the code comes from the constant's name() or its
         * default toString(), never from this field.
         */
        private String name;

        AnchorIdEnum(String name) {

            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so state set
     * by init is shared by every caller.
     */
    public static OperationModel getInstance() {
        if (operationModel == null) {
            operationModel = new OperationModel();
        }
        return operationModel;
    }

    /**
     * Must run before recording or uploading; later calls replace the context and user id, which
     * changes which preference keys and database rows later calls use.
     */
    public void init(Context context, String userId) {
        mContext = context;
        mUserId = userId;
    }

    /**
     * 将app启动时间保存在本地
     */
    public boolean saveAppStartTime(long startTime) {
        // The pattern includes milliseconds and must match the pattern UploadTask uses to parse
        // the value back, or the duration calculation fails.
        String startTimeString = Utils.TimeUtils.longToString(startTime, "yyyy-MM-dd HH:mm:ss.SSS");
        // Key is the user id plus "_app_start_time"; each call overwrites the previous start.
        // Unlike saveAppEndTime there is no empty-id check, so before init the key is just
        // "_app_start_time".
        boolean result = SharePreferencesUtils.getInstance().save(mContext, mUserId + "_app_start_time", startTimeString);
        return result;
    }

    public String getAppStartTime() {
        return SharePreferencesUtils.getInstance().getStringValue(mContext, mUserId + "_app_start_time");
    }

    /**
     * 将app退出时间保存在本地
     */
    public boolean saveAppEndTime(long endTime) {
        // With no user id yet, nothing is stored and false is returned.
        if(TextUtils.isEmpty(mUserId)){
            return false;
        }
        String endTimeString = Utils.TimeUtils.longToString(endTime, "yyyy-MM-dd HH:mm:ss.SSS");
        boolean result = SharePreferencesUtils.getInstance().save(mContext, mUserId + "_app_end_time", endTimeString);
        return result;
    }

    public String getAppEndTime() {
        return SharePreferencesUtils.getInstance().getStringValue(mContext, mUserId + "_app_end_time");
    }

    private void saveOperation(OperationBean operationBean) {
        DbManager userDB = null;
        try {
            // Any DbException while opening or saving is printed and swallowed, so a failed save
            // loses that click without telling the caller.
            userDB = DBManager.newInstance().getUserDB();
            userDB.save(operationBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传统计数据
     */
    public void uploadOperation() {
        // Starts a fresh task each call; the database read happens off the main thread and the
        // network call starts from onPostExecute.
        new UploadTask().execute();
    }

    private class UploadTask extends AsyncTask<String, Integer, String> {
        /**
         * Holds the exact rows that were encoded, so the success callback can delete those rows
         * and not others.
         */
        private List<OperationBean> readBeans;

        @Override
        protected String doInBackground(String... params) {
            try {
                DbManager userDB = DBManager.newInstance().getUserDB();
                // Only rows whose userId equals the current mUserId are read.
                List<OperationBean> operationBeanList = userDB.selector(OperationBean.class).where("userId", "=", mUserId).findAll();
                // With no stored rows the method returns an empty string and nothing is sent, even
                // when start and end times are stored.
                if (operationBeanList != null && !operationBeanList.isEmpty()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (OperationBean operationBean : operationBeanList) {
                        // One line per row: userId,anchorId,clickDatetime followed by a newline.
                        stringBuilder.append(operationBean.getUserId()).append(",").append(operationBean.getAnchorId()).append(",").append(operationBean.getClickDatetime()).append("\n");
                    }
                    // The session lines are added only when both times are present in preferences.
                    if (!TextUtils.isEmpty(getAppStartTime()) && !TextUtils.isEmpty(getAppEndTime())) {
                        long startTime = Utils.TimeUtils.stringToLong(getAppStartTime(), "yyyy-MM-dd HH:mm:ss.SSS");
                        long endTime = Utils.TimeUtils.stringToLong(getAppEndTime(), "yyyy-MM-dd HH:mm:ss.SSS");
                        // Duration in whole seconds, truncated: a start of 10:00:00.000 and an end
                        // of 10:05:30.500 give 330500 ms, so time is 330.
                        int time = (int) ((endTime - startTime) / 1000);
                        // Appending the enum constant uses its default toString(), which is the
                        // constant name R99_Begin.
                        stringBuilder.append(mUserId).append(",").append(AnchorIdEnum.R99_Begin).append(",").append(getAppStartTime()).append("\n");
                        // The duration is folded into the anchor field, giving for example
                        // R99_End_330 followed by the end timestamp.
                        stringBuilder.append(mUserId).append(",").append(AnchorIdEnum.R99_End).append("_").append(time)
                                .append(",").append(getAppEndTime()).append("\n");
                    }
                    readBeans = operationBeanList;
                    return encode(stringBuilder.toString());
                }
            } catch (Exception e) {
                // Any failure while reading, parsing times or encoding is printed and the method
                // falls through to an empty result, so no upload happens.
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread; an empty string means there was nothing to send or encoding
            // failed.
            if (!TextUtils.isEmpty(s)) {
                sendRequest(s, readBeans);
            }
        }
    }

    private String encode(String originalData) {
        // Compresses the text with gzip before encoding, which keeps the logdata parameter small.
        byte[] gzip = Utils.ZipUtils.compressForGzip(originalData);
        // A null compression result becomes an empty string, which onPostExecute treats as nothing
        // to upload.
        if (gzip == null) {
            return "";
        }
        // NO_WRAP keeps the Base64 output on one line so it fits in a single JSON string value.
        return Base64.encodeToString(gzip, Base64.NO_WRAP);
    }

    private String decode(String base64Data) {
        // Reverses encode: Base64 decoding with the same flag, then gunzip back to the original
        // text.
        byte[] base64 = Base64.decode(base64Data, Base64.NO_WRAP);
        String unGzipData = Utils.ZipUtils.decompressForGzip(base64);
        return unGzipData;
    }

    private void sendRequest(String data, final List<OperationBean> uploadBeans) {
        Map<String, Object> parameMap = new HashMap<String, Object>();
        parameMap.put("appcode", MangoC.APPCODE);
        parameMap.put("logdata", data);
        // The user id sent here comes from C.USER_NAME, while the rows themselves were read using
        // mUserId.
        parameMap.put("userid", C.USER_NAME);

        HttpCallBack req = new HttpCallBackString(new HttpViewRespointListener() {

            @Override
            public void onRespointMessage(HttpViewRequest request,
                                          HttpViewRespoint respoint) {

                // On a transport error the message is only logged, and the rows stay in the
                // database for the next upload.
                if (respoint.error != null) {
                    Utils.L.e(TAG, "上传运维数据失败：" + respoint.error.getMessage());

                } else {
                    switch (respoint.requestCode) {
                        case 201:
                            // The response body is read as a string and only logged; its content
                            // does not decide whether rows are deleted.
                            String str = (String) respoint.resultObject;
                            Utils.L.d(TAG, "params:" + request.toString() + "  result:" + str);
                            DbManager userDB = null;
                            try {
                                // Clicks saved after UploadTask read its rows are not in
                                // uploadBeans, so they remain for a later upload.
                                userDB = DBManager.newInstance().getUserDB();
                                // Stored rows are deleted only after a successful response. Only
                                // the rows that were read and sent are removed.
                                userDB.delete(uploadBeans);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // This code is what the callback's switch checks; changing it without the case 201 branch
        // stops the sent rows from being deleted.
        req.setRequestCode(201);
        req.setShowLoddingDialog(false);
        // The request goes to the endpoint from U.getOperationParams with the parameter map posted
        // as JSON.
        HttpViewRequest httpViewRequest = new HttpViewRequest(U.getOperationParams(), parameMap);
        HttpManager.postJsonData(mContext, httpViewRequest, req);
    }

    /**
     * 保存点击的item
     */
    public void operationTabItem(FragmentTabViewPager.TabViewItem tabViewItem, int position) {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        // Tab clicks are level 1; module entries inside a tab are level 2 and items inside the
        // to-do center are level 3.
        operationBean.setLevel(1);
        operationBean.setName(tabViewItem.title);
        // The anchor id comes from the zero-based position: position 0 gives R01 and position 2
        // gives R03, while position 9 gives R010.
        operationBean.setAnchorId("R0" + (position + 1));
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    public void operationBanner(String url) {
        String bannerAnchorId = "";
        // An empty or null url skips parsing, which also keeps CRequest from trimming a null
        // string.
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> params = CRequest.URLRequest(url);
            String anchorId = params.get("anchorId");
            // A url with no anchorId query parameter leaves the id empty, and the record is still
            // saved.
            bannerAnchorId = TextUtils.isEmpty(anchorId) ? "" : anchorId;
        }
        // A url like page?anchorId=A1&x=2 gives R01_Banner_A1; without that parameter the id is
        // just R01_Banner_. The full url becomes the stored name.
        String anchorId = "R01_Banner_" + (TextUtils.isEmpty(bannerAnchorId) ? "" : bannerAnchorId);
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        operationBean.setAnchorId(anchorId);
        operationBean.setName(url);
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 保存待办的统计数据
     * <p/>
     * 待办中心
     */
    public void operationTodoCenter() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        // Appending an empty string does not change the value; the stored id is R01_OA_001.
        operationBean.setAnchorId(AnchorIdEnum.R01_OA_001.name() + "");
        operationBean.setName("待办中心");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 待办中心内各界面的统计
     */
    public void operationTodoCenterItem(TodoListBean todoListBean) {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(3);
        // The business type is appended directly to R01_OA_, so a type of 5 gives R01_OA_5, and
        // its readable name comes from U.getBusinessRealType.
        operationBean.setAnchorId("R01_OA_" + todoListBean.businesstype);
        operationBean.setName(U.getBusinessRealType(todoListBean.businesstype));
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 保存主题资讯的统计数据
     * <p/>
     * 主题资讯
     */
    public void operationTopic() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        // This stores the constant name returned by name(), not the display name field.
        operationBean.setAnchorId(AnchorIdEnum.R01_News.name());
        operationBean.setName("主题资讯");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }


    public void operationTopicItem(CrhAppBean crhAppBean) {
        // Null beans and beans with no anchorId in their extra properties are skipped, so such
        // clicks are not recorded.
        if (crhAppBean != null && !TextUtils.isEmpty(getAnchroId(crhAppBean))) {
            OperationBean operationBean = new OperationBean();
            operationBean.setUserId(mUserId);
            operationBean.setLevel(2);
            operationBean.setAnchorId(getAnchroId(crhAppBean));
            operationBean.setName(crhAppBean.getName());
            operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
            saveOperation(operationBean);
        }
    }

    /**
     * 保存集团点滴的统计数据
     * <p/>
     * 集团点滴
     */
    public void operationDrip() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        // Same pattern as the other fixed modules: level 2, the constant name as anchor id, and a
        // fixed label as the name.
        operationBean.setAnchorId(AnchorIdEnum.R01_CRStory_001.name());
        operationBean.setName("集团点滴");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    private String getAnchroId(CrhAppBean crhAppBean) {
        String anchorId = "";
        // The extra properties are parsed as a JSON object; optString gives an empty string when
        // the anchorId key is absent.
        if (!TextUtils.isEmpty(crhAppBean.getExProps())) {
            try {
                JSONObject jsonObject = new JSONObject(crhAppBean.getExProps());
                anchorId = jsonObject.optString("anchorId");
            } catch (JSONException e) {
                // Malformed JSON is printed and the empty id is returned, which makes callers skip
                // the record.
                e.printStackTrace();
            }
        }
        return TextUtils.isEmpty(anchorId) ? "" : anchorId;
    }

    /**
     * 保存应用的统计数据
     */
    public void operationCrhAppItem(CrhAppBean crhAppBean) {
        // crhAppBean must not be null here, since getAnchroId reads its properties directly; an
        // empty id means nothing is saved.
        String anchroId = getAnchroId(crhAppBean);
        if (!TextUtils.isEmpty(anchroId)) {
            OperationBean operationBean = new OperationBean();
            operationBean.setUserId(mUserId);
            operationBean.setLevel(2);
            operationBean.setAnchorId(anchroId);
            operationBean.setName(crhAppBean.getName());
            operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
            saveOperation(operationBean);
        }
    }

    /**
     * 同事圈
     */
    public void operationWorker() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        // Each of the fixed settings and profile methods below differs only in the enum constant
        // and label, so adding a module means adding a constant and a method in this shape.
        operationBean.setAnchorId(AnchorIdEnum.R03_Colleague_001.name() + "");
        operationBean.setName("同事圈");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 遇见吧
     */
    public void operationMeet() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        operationBean.setAnchorId(AnchorIdEnum.R03_MeetBar_001.name() + "");
        operationBean.setName("遇见吧");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 我的信息
     */
    public void operationMyInfo() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        operationBean.setAnchorId(AnchorIdEnum.R05_HR_001.name() + "");
        operationBean.setName("我的信息");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 我的薪酬
     */
    public void operationMySalary() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        operationBean.setAnchorId(AnchorIdEnum.R05_HR_002.name() + "");
        operationBean.setName("我的薪酬");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 我的团队
     */
    public void operationMyTeam() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        operationBean.setAnchorId(AnchorIdEnum.R05_HR_003.name() + "");
        operationBean.setName("我的团队");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 我的二维码
     */
    public void operationMyQrCode() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        operationBean.setAnchorId(AnchorIdEnum.R05_IM_001.name() + "");
        operationBean.setName("我的二维码");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 建议反馈
     */
    public void operationFeedBack() {
        // Recorded with the R05_JYFK_001 anchor id at level 2 whenever the caller reports the
        // feedback entry was opened.
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        operationBean.setAnchorId(AnchorIdEnum.R05_JYFK_001.name() + "");
        operationBean.setName("建议反馈");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 设置-账号与安全
     */
    public void operationAccount() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        operationBean.setAnchorId(AnchorIdEnum.R05_Setting_001.name() + "");
        operationBean.setName("设置-账号与安全");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 设置-隐私
     */
    public void operationUserPrivacy() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        operationBean.setAnchorId(AnchorIdEnum.R05_Setting_002.name() + "");
        operationBean.setName("设置-隐私");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 设置-字体大小
     */
    public void operationScriptSize() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        operationBean.setAnchorId(AnchorIdEnum.R05_Setting_003.name() + "");
        operationBean.setName("设置-字体大小");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 设置-数据清理
     */
    public void operationDataClean() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        operationBean.setAnchorId(AnchorIdEnum.R05_Setting_004.name() + "");
        operationBean.setName("设置-数据清理");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 设置-下载管理
     */
    public void operationDownloadManager() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        operationBean.setAnchorId(AnchorIdEnum.R05_Setting_005.name() + "");
        operationBean.setName("设置-下载管理");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 设置-新消息通知
     */
    public void operationMessageNotifi() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        operationBean.setAnchorId(AnchorIdEnum.R05_Setting_006.name() + "");
        operationBean.setName("设置-新消息通知");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 设置-关于移动办公
     */
    public void operationAboutRun() {
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        operationBean.setAnchorId(AnchorIdEnum.R05_Setting_007.name() + "");
        operationBean.setName("设置-关于移动办公");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * 设置-退出登录
     */
    public void operationLogout() {
        // Recorded before the user id changes, so this click is saved under the user who is
        // logging out.
        OperationBean operationBean = new OperationBean();
        operationBean.setUserId(mUserId);
        operationBean.setLevel(2);
        operationBean.setAnchorId(AnchorIdEnum.R05_Setting_008.name() + "");
        operationBean.setName("设置-退出登录");
        operationBean.setClickDatetime(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        saveOperation(operationBean);
    }

    /**
     * Query-string helpers that split URLs on literal characters only; values are not URL-decoded,
     * so an encoded value stays as it is.
     */
    public static class CRequest {

        /**
         * 获取不带参数的url
         */
        public static String UrlPage(String strURL) {
            String strPage = null;
            String[] arrSplit = null;
            // The whole url is trimmed and lower-cased before splitting, so the returned page text
            // is lower case.
            strURL = strURL.trim().toLowerCase();
            arrSplit = strURL.split("[?]");
            if (strURL.length() > 0) {
                // Returns the text before the first '?' only when something follows it: A/b?x=1
                // gives a/b, while a url with no '?', or one ending in '?', gives null.
                if (arrSplit.length > 1) {
                    if (arrSplit[0] != null) {
                        strPage = arrSplit[0];
                    }
                }
            }
            return strPage;
        }

        /**
         * 获取所有参数
         */
        private static String TruncateUrlPage(String strURL) {
            String strAllParam = null;
            String[] arrSplit = null;
            // Trimmed but case kept, so parameter names and values keep their case, unlike
            // UrlPage.
            strURL = strURL.trim();
            arrSplit = strURL.split("[?]");
            if (strURL.length() > 1) {
                // Returns the text between the first and second '?': p?x=1 gives x=1, p?a?b gives
                // only a, and p? gives null because split drops the trailing empty part.
                if (arrSplit.length > 1) {
                    if (arrSplit[1] != null) {
                        strAllParam = arrSplit[1];
                    }
                }
            }

            return strAllParam;
        }

        public static Map<String, String> URLRequest(String URL) {
            Map<String, String> mapRequest = new HashMap<String, String>();
            String[] arrSplit = null;
            String strUrlParam = TruncateUrlPage(URL);
            // No query text means an empty map, so a lookup of anchorId returns null.
            if (strUrlParam == null) {
                return mapRequest;
            }
            arrSplit = strUrlParam.split("[&]");
            for (String strSplit : arrSplit) {
                String[] arrSplitEqual = null;
                arrSplitEqual = strSplit.split("[=]");
                if (arrSplitEqual.length > 1) {
                    // Only the first two pieces are kept, so a=b=c maps a to b. A repeated key
                    // keeps its last value.
                    mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
                } else {
                    // A bare key such as flag maps to an empty string, while empty pieces from a
                    // doubled '&' are skipped.
                    if (!TextUtils.isEmpty(arrSplitEqual[0])) {
                        mapRequest.put(arrSplitEqual[0], "");
                    }
                }
            }
            return mapRequest;
        }
    }
}
