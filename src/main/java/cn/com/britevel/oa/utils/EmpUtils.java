/*
 * Keeps the signed-in employee's info and labels in static fields, backed by the EMP_INFO
 * preferences file under keys suffixed with C.USER_NAME. Every method that touches preferences
 * goes through sp first. sp drops the cached objects when USER_NAME differs from the user they
 * were loaded for, so a user switch never serves the previous user's data from memory. The head
 * image is stored as a file whose name carries its version, and the version is recorded
 * separately.
 */
package cn.com.britevel.oa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.com.britevel.oa.module.mine.bean.EmpInfoBean;

/**
 * 当前登录员工的 HR 信息、头像与标签，按用户名保存在 SharedPreferences "EMP_INFO"
 */
public class EmpUtils {
    private static final String SP_NAME = "EMP_INFO";
    private static EmpInfoBean empInfoBean;
    private static List<String> empLabels;
    /** 内存中的信息所属的用户 */
    private static String cachedUser;

    private static SharedPreferences sp(Context context) {
        // On the first call cachedUser is null, so the reset runs once and records the current
        // user.
        if (!C.USER_NAME.equals(cachedUser)) {
            resetData();
            cachedUser = C.USER_NAME;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveEmpInfo(Context context, EmpInfoBean bean) {
        // sp runs first, so a user change clears stale memory before the new bean is cached.
        sp(context).edit().putString("info_" + C.USER_NAME, new Gson().toJson(bean)).apply();
        empInfoBean = bean;
    }

    /** 没有保存过时返回空对象 */
    public static EmpInfoBean getEmpInfoBean(Context context) {
        SharedPreferences sp = sp(context);
        if (empInfoBean == null) {
            String json = sp.getString("info_" + C.USER_NAME, "");
            // Gson returns null for a JSON null literal; that case and a missing key both lead to
            // a fresh empty bean.
            EmpInfoBean bean = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, EmpInfoBean.class);
            if (bean == null) {
                // The empty bean is not cached, so each call reads preferences again until info is
                // saved.
                return new EmpInfoBean();
            }
            empInfoBean = bean;
        }
        return empInfoBean;
    }

    public static String getEmpId(Context context) {
        return getEmpInfoBean(context).eId;
    }

    /** 头像文件：files/user_img/用户名_头像版本.jpg */
    public static String getEmpHeadPath(Context context, String psimagever) {
        // Example: user u1 with version 3 gives files/user_img/u1_3.jpg. Each version gets its own
        // file, and nothing here removes earlier ones.
        return context.getFilesDir().getAbsolutePath() + "/user_img/" + C.USER_NAME + "_" + psimagever + ".jpg";
    }

    /** 已保存头像的版本 */
    public static String getPsimagever(Context context) {
        return sp(context).getString("psimagever_" + C.USER_NAME, "");
    }

    /**
     * @param employeePhoto Base64 编码的图片
     */
    public static void saveEmpHeadInfo(Context context, String psimagever, String employeePhoto) {
        File file = new File(getEmpHeadPath(context, psimagever));
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The file is opened before the Base64 decode. Bad input therefore throws after the
            // file is created or truncated, is logged, and leaves the stored version unchanged.
            out.write(Base64.decode(employeePhoto, Base64.DEFAULT));
            sp(context).edit().putString("psimagever_" + C.USER_NAME, psimagever).apply();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * @param labels 标签 JSON 数组，元素为标签文字
     */
    public static void saveEmpLabels(Context context, String labels) {
        sp(context).edit().putString("labels_" + C.USER_NAME, labels).apply();
        // Only the memory copy is dropped; the next getEmpLabels parses the stored string again.
        empLabels = null;
    }

    public static List<String> getEmpLabels(Context context) {
        SharedPreferences sp = sp(context);
        if (empLabels == null) {
            List<String> list = new ArrayList<>();
            try {
                // A missing key parses as an empty array. Malformed JSON is logged and yields an
                // empty list, which stays cached until labels are saved again or the user changes.
                JSONArray array = new JSONArray(sp.getString("labels_" + C.USER_NAME, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            empLabels = list;
        }
        // Returns the cached list itself, so a caller that modifies it changes what later calls
        // see.
        return empLabels;
    }

    /** 清除内存中的员工信息（切换或注销用户后） */
    public static void resetData() {
        empInfoBean = null;
        empLabels = null;
    }
}
