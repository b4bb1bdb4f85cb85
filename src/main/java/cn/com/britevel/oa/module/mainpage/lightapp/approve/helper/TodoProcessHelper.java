package cn.com.britevel.oa.module.mainpage.lightapp.approve.helper;

import android.text.TextUtils;
import android.util.Base64;

import cn.com.britevel.oa.db.databases.basedata.Person;
import cn.com.britevel.oa.db.databases.userdata.Todo;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.ApproveQuickSuggestBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.ApproveQuickSuggestBean_offline;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDataBean2;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

public class TodoProcessHelper {

    private static TodoProcessHelper todoProcessHelper;

    /**
     * 外部构造单例 并调用构造方法
     */
    public static TodoProcessHelper getInstance() {

        if (todoProcessHelper == null) {
            todoProcessHelper = new TodoProcessHelper();
        }
        return todoProcessHelper;
    }


    /**
     * 外部提供的获取默认审通知邮件状态
     * 情况一：submit ===》 null
     * 情况二： detail ===》 null || 空
     * 情况三：tmpyoujian ===》 null || 空
     * 提供默认 不发邮件 ===》 false
     */
    public boolean getDefaultYoujian(List<SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity> submit) {

        boolean isYoujian = false;

        // Each link of the chain is checked before it is read, so a null or empty list, a null
        // first entry or a missing target leaves the default of false.
        if (submit != null && submit.size() > 0 && submit.get(0) != null && submit.get(0).target != null && !submit.get(0).target.equals("{}")) {

            SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity.DetailEntity mDetail = submit.get(0).target.detail;

            if (mDetail != null && !mDetail.equals("{}") && mDetail.tmpyoujian != null && !mDetail.tmpyoujian.isEmpty()) {

                String isYouJian = mDetail.tmpyoujian.get(0);

                if (!TextUtils.isEmpty(isYouJian)) {
                    // Only the exact text yes counts: [yes] gives true, while [YES] or [no] give
                    // false.
                    isYoujian = isYouJian.equals("yes");
                }
            }
        }

        return isYoujian;
    }

    /**
     * 用逗号拼接字符串列表
     */
    public String JointStringListStr(List<String> stringList) {

        StringBuilder builder = new StringBuilder();

        // A null list throws and an empty one gives an empty string. For [a, b, c] commas go after
        // a and b only, giving a,b,c, and [a] gives a.
        int size = stringList.size();

        for (int i = 0; i < size; i++) {

            builder.append(stringList.get(i));

            if (size >= 2) {
                if (i != size - 1) builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * 标准数据 对 离线数据包装
     */
    public String assemblyOfflieSubmitJosn(ApproveQuickSuggestBean mApproveQuickSuggestBean) {

        // The bean always writes the form key, so a null form shows up here and is replaced with
        // an empty object. The match needs exactly the spacing shown around the colon.
        String offlineSubmitJson = JsonUtils.writeValueAsString(mApproveQuickSuggestBean).replace("\"form\" : null", "\"form\" : {}");

        ApproveQuickSuggestBean_offline json = new ApproveQuickSuggestBean_offline();

        try {
            // The whole JSON is stored as UTF-8 Base64 without line breaks. If encoding or a field
            // read fails, the error is printed and the wrapper is still serialized with whatever
            // fields were already set.
            json.data = Base64.encodeToString(offlineSubmitJson.getBytes("utf-8"), Base64.NO_WRAP);
            json.syscode = "0029";
            json.todoid = mApproveQuickSuggestBean.data.todounid;
            json.unid = mApproveQuickSuggestBean.data.unid;
            json.userid = C.USER_NAME;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return JsonUtils.writeValueAsString(json);
    }

    /**
     * 序列化快速建议实体，并将 form 的 null 替换为 {}
     */
    public String approveQuickSuggestJsonReplace(ApproveQuickSuggestBean mApproveQuickSuggestBean) {
        return JsonUtils.writeValueAsString(mApproveQuickSuggestBean).replace("\"form\" : null", "\"form\" : {}");
    }

    /**
     * 默认已选择处理人列表  rule 默认人员----->List<Person>
     */
    public List<Person> defaultAlreadyCandidateRule(List<String> defaultUserStrList) {

        // Each id is tried as given, then upper-cased, then lower-cased, and the first match is
        // taken. Ids with no match are skipped, input order is kept and a repeated id gives a
        // repeated Person. A DbException ends the loop and returns the people found so far.
        List<Person> defaultAlreadyCandidate = new ArrayList<>();

        try {
            if (defaultUserStrList != null && !defaultUserStrList.isEmpty()) {

                for (String userid : defaultUserStrList) {

                    Person person = (Person) DBManager.newInstance()
                            .getBaseDB()
                            .selector(Person.class)
                            .where("userid", "=", userid)
                            .findFirst();

                    if (null == person) {
                        person = (Person) DBManager.newInstance()
                                .getBaseDB()
                                .selector(Person.class)
                                .where("userid", "=", userid.toUpperCase())
                                .findFirst();

                        if (null == person) {
                            person = (Person) DBManager.newInstance()
                                    .getBaseDB()
                                    .selector(Person.class)
                                    .where("userid", "=", userid.toLowerCase())
                                    .findFirst();

                        }
                    }

                    if (null != person) {
                        defaultAlreadyCandidate.add(person);
                    }

                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return defaultAlreadyCandidate;

    }

    /**
     * 组装获取线上的submit 的数据的请求实体
     */
    public String assemblyGetOnlineSubmit(String node, ApproveQuickSuggestBean mApproveQuickSuggestBean) {

        JSONObject jsonObject = new JSONObject();

        try {

            // The app code is lower-case here, unlike the MOA sent by OnlineDataHelper2.
            jsonObject.put("appcode", "moa");

            JSONObject dataJson = new JSONObject();
            // The bean's data block must be non-null, since only a JSONException is caught here.
            // followname carries the node passed in.
            dataJson.put("dbname", mApproveQuickSuggestBean.data.dbname);
            dataJson.put("followname", node);
            dataJson.put("servername", mApproveQuickSuggestBean.data.servername);
            dataJson.put("unid", mApproveQuickSuggestBean.data.unid);
            dataJson.put("userid", C.USER_NAME);

            jsonObject.put("data", dataJson);
            jsonObject.put("event", "getdynamicfollownode");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    /**
     * 提供数据库校验todoUnid 是否有效
     */
    public boolean todoValidityInfo(String todoUnid) {

        boolean isValidity = false;

        try {
            Todo todo = (Todo) DBManager.newInstance().getUserDB()
                    .selector(Todo.class)
                    .where("todounid", "=", todoUnid)
                    .findFirst();

            if (todo != null) {
                isValidity = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return isValidity;
    }

    /**
     * 判断字符串 相等的小写大写都可以
     */
    public boolean strEqualStr(String firstStr, String secondStr) {
       // Compares ignoring case by upper-casing both strings, so Abc and aBC match. A null first
       // argument throws, and so does a null second argument when the first is non-null.
       return firstStr.equals(secondStr) || firstStr.toUpperCase().equals(secondStr.toUpperCase());
    }
}
