/*
 * Reads, reorders and saves the per-user table of app module entries, and turns one entry into an
 * Intent that opens it. Module lists come from the user database, limited to types 1 to 4 and
 * ordered numerically by customsort, then weight. getMyModule and getRecommenModule split that set
 * by the ismy flag, fall back when no flags are set yet, and both drop entries whose exProps mark
 * them hidden. The two update methods write list positions back into customsort and ismy, so the
 * next read returns the edited order. parseJson maps the server's "apps" array into beans and
 * derives each type from the URI prefix; goToModule then dispatches on that type to a web view, a
 * native screen, or an external app launch or download.
 */
package cn.com.britevel.oa.http.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.com.britevel.oa.common.IDNameBean;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.module.mainpage.MainPageFragment;
import cn.com.britevel.oa.module.mainpage.lightapp.WebViewActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.canteen.controller.CanteenActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.create.CreateDetailActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.merp.MerpActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.more.MoreModuleActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.SchedulesManageActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.todo.TodoCenterActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.todo.TodoCenterSecretaryActivity;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.SerializableManager;
import cn.com.britevel.oa.utils.SharePreferencesUtils;
import cn.com.britevel.oa.utils.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class AppModel {
    private static final String TAG = "AppModel";
    /**
     * Both cache file names are prefixed with the uid, so each user reads a separate serialized
     * list; only the two private readers below use them.
     */
    private final String cache_mymodule_name;
    private final String cache_recommenmodule_name;
    /**
     * Module types used by the IN queries here; parseJson gives type "0" to unrecognised URIs and
     * "5" to the news service URI, so those rows never appear in the lists built here.
     */
    private int[] integerList = {1, 2, 3, 4};
    private Context mContext;

    public AppModel(Context context, String uid) {
        mContext = context;
        cache_mymodule_name = uid + "_mymodule.dat";
        cache_recommenmodule_name = uid + "_recommenmodule.dat";
    }


    private List<CrhAppBean> getMyModuleBySeri() {
        // Returns whatever SerializableManager stored under the per-user file name, cast unchecked
        // to a list of beans.
        List<CrhAppBean> modules = (List<CrhAppBean>) SerializableManager
                .readObjectForList(mContext, cache_mymodule_name);
        return modules;
    }


    private List<CrhAppBean> getRecommenModuleSeri() {
        List<CrhAppBean> modules = (List<CrhAppBean>) SerializableManager
                .readObjectForList(mContext, cache_recommenmodule_name);
        return modules;
    }

    /**
     * 获取“全模块”，“添加”内容
     */
    public CrhAppBean getAddModule() {
        // Builds an entry that is never saved, with business type "全部", type "4" and no URI;
        // goToModule sends it through getIntent's business-type switch to MoreModuleActivity with
        // MORE_MODULE_REQUESTCODE.
        CrhAppBean addFeatueModule = new CrhAppBean();
        addFeatueModule.setName("全部");
        addFeatueModule.setBusinessType("全部");
        addFeatueModule.setType("4");
        return addFeatueModule;
    }

    public List<CrhAppBean> getAllModule() {
        DbManager mUserDB = DBManager.newInstance().getUserDB();
        List<CrhAppBean> mCrhappmodelList = null;
        try {
            // customsort and weight are stored as text, so the CAST makes the order numeric: "9"
            // sorts before "10", which a plain text order would reverse. customsort comes first,
            // so edited positions win over weight.
            mCrhappmodelList = mUserDB.selector(CrhAppBean.class).
                    where("type", "IN", integerList).expr("ORDER BY CAST(customsort AS int),CAST(weight AS int) ASC").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A DbException leaves the list null; callers get an empty list instead.
        if (mCrhappmodelList == null) {
            mCrhappmodelList = new ArrayList<CrhAppBean>();
        }
        return mCrhappmodelList;
    }

    /**
     * 获取我的模块，首页展示
     */
    public List<CrhAppBean> getMyModule() {
        boolean is_update = SharePreferencesUtils.getInstance().getBooleanValue(mContext, "is_edit", false);
        List<CrhAppBean> mMyCrhappmodelList = null;
        try {
            DbManager userDB = DBManager.newInstance().getUserDB();
            // Only rows whose ismy column holds "true", as written by updateMyAppCustomSort; if
            // none are marked yet, the first seven rows of the full ordering stand in as the
            // default set.
            mMyCrhappmodelList = userDB.selector(CrhAppBean.class).
                    where("type", "in", integerList).and("ismy", "==", "true").expr("ORDER BY CAST(customsort AS int),CAST(weight AS int) ASC").findAll();
            if (Utils.ArrayUtils.isEmpty(mMyCrhappmodelList)) {
                mMyCrhappmodelList = getDefMyModuleByWeigth();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
//过滤掉隐藏的模块
        List<CrhAppBean> hiderAppList = filterListByHidden(mMyCrhappmodelList);

        // filterListByHidden hands back null when given null, for example after a DbException, so
        // this check turns that into an empty list.
        if (hiderAppList == null) {
            hiderAppList = new ArrayList<CrhAppBean>();
        }
        return hiderAppList;
    }

    /**
     * 过滤掉本地隐藏的模块合集
     */
    private List<CrhAppBean> filterListByHidden(List<CrhAppBean> models) {
        // A bean is kept only when crh_hidden_app in its exProps JSON reads "false", ignoring
        // case, with "false" also passed as the default; "true" or any other value drops it. Null
        // or empty input is returned unchanged, so the result can be null.
        if (!Utils.ArrayUtils.isEmpty(models)) {
            List<CrhAppBean> hiderAppList = new ArrayList<CrhAppBean>();
            for (CrhAppBean bean : models) {
                String exProps = bean.getExProps();
                String crh_hidden_app = JsonUtils.getString(exProps, "crh_hidden_app", "false");
                if ("false".equalsIgnoreCase(crh_hidden_app)) {
                    hiderAppList.add(bean);
                }
            }
            models = hiderAppList;
        }
        return models;
    }


    public List<CrhAppBean> getRecommenModule() {
        boolean is_update = SharePreferencesUtils.getInstance().getBooleanValue(mContext, "is_edit", false);
        List<CrhAppBean> mRecommenCrhappmodelList = new ArrayList<>();
        try {
            DbManager userDB = DBManager.newInstance().getUserDB();
            // Candidates are rows with ismy "false" or no ismy value; on a table where nothing is
            // marked yet, this finds none and all modules are taken instead.
            List<CrhAppBean> mCrhappmodelList = userDB.selector(CrhAppBean.class).
                    where("type", "in", integerList).and(WhereBuilder.b("ismy", "==", "false").
                    or("ismy", "=", null)).expr("ORDER BY CAST(customsort AS int),CAST(weight AS int) ASC").findAll();
            if (mCrhappmodelList == null || mCrhappmodelList.size() <= 0) {
                mCrhappmodelList = getAllModule();
            }
            // Any candidate whose appKey matches a visible my-module's key, ignoring case, is
            // removed from the copy. For example, with no ismy flags set, the result is all
            // modules minus the first seven that getMyModule falls back to.
            List<CrhAppBean> mMyCrhappmodelList = getMyModule();
            mRecommenCrhappmodelList.addAll(mCrhappmodelList);
            for (CrhAppBean crhappmodel : mMyCrhappmodelList) {
                String appmodelid = crhappmodel.getAppKey();
                for (CrhAppBean crhappmodel1 : mCrhappmodelList) {
                    if (appmodelid.equalsIgnoreCase(crhappmodel1.getAppKey())) {
                        mRecommenCrhappmodelList.remove(crhappmodel1);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Hidden entries are dropped after the subtraction, and null becomes an empty list, as in
        // getMyModule.
        List<CrhAppBean> recommendMoudles = filterListByHidden(mRecommenCrhappmodelList);
        if (recommendMoudles == null) {
            recommendMoudles = new ArrayList<CrhAppBean>();
        }
        return recommendMoudles;
    }

    /**
     * Uses the same ordering as getAllModule but is capped at seven rows; a null user database
     * yields an empty list.
     */
    public List<CrhAppBean> getDefMyModuleByWeigth() {
        List<CrhAppBean> mMyCrhappmodelList = null;
        try {
            DbManager mUserDB = DBManager.newInstance().getUserDB();
            if (mUserDB != null) {
                mMyCrhappmodelList = mUserDB.selector(CrhAppBean.class).
                        where("type", "in", integerList).expr("ORDER BY CAST(customsort AS int),CAST(weight AS int) ASC").limit(7).findAll();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (mMyCrhappmodelList == null) {
            mMyCrhappmodelList = new ArrayList<CrhAppBean>();
        }
        return mMyCrhappmodelList;
    }

    /**
     * 更新本地数据库的我的模块应用customsort值
     */
    public void updateMyAppCustomSort(List<CrhAppBean> appModelList) {
        // Each bean's list position becomes its customsort, e.g. the third gets "2", and it is
        // marked ismy "true", so the next getMyModule returns the same order. A DbException stops
        // the loop, and rows already updated stay changed.
        if (!Utils.ArrayUtils.isEmpty(appModelList)) {
            try {
                DbManager dbManager = DBManager.newInstance().getUserDB();
                for (int i = 0; i < appModelList.size(); i++) {
                    CrhAppBean crhAppBean = appModelList.get(i);
                    crhAppBean.setCustomsort(i + "");
                    crhAppBean.setIsmy(String.valueOf(true));
                    dbManager.update(crhAppBean);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新本地数据库的推荐模块应用customsort值
     */
    public void updateRecomAppCustomSort(int sizeOfMyApp, List<CrhAppBean> appModelList) {
        // Positions continue after the my-module count: with sizeOfMyApp 5, the first recommended
        // bean gets "5". Once updateMyAppCustomSort has numbered the user's own rows from 0,
        // recommended rows therefore sort after them; each is marked ismy "false".
        try {
            DbManager dbManager = DBManager.newInstance().getUserDB();
            for (int i = 0; i < appModelList.size(); i++) {
                CrhAppBean crhAppBean = appModelList.get(i);
                crhAppBean.setCustomsort((sizeOfMyApp + i) + "");
                crhAppBean.setIsmy(String.valueOf(false));
                dbManager.update(crhAppBean);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取那些需要标记角标的模块
     */
    public List<CrhAppBean> getBadgeModule() {
        // A module qualifies only when exProps parses as JSON holding hasBadge true. Empty exProps
        // are skipped, and a missing key or malformed JSON counts as no badge, because
        // getBoolean's JSONException is swallowed.
        List<CrhAppBean> allModules = getAllModule();
        List<CrhAppBean> badgeModuleList = new ArrayList<>();
        for (CrhAppBean bean : allModules) {
            if (TextUtils.isEmpty(bean.getExProps())) {
                continue;
            }
            boolean hasBadge = false;
            try {
                JSONObject json = new JSONObject(bean.getExProps());
                hasBadge = json.getBoolean("hasBadge");
            } catch (JSONException e) {
            }
            if (hasBadge) {
                badgeModuleList.add(bean);
            }
        }
        return badgeModuleList;
    }

    /**
     * 获取所有原生模块。 componentid 以及模块名称
     */
    public List<IDNameBean> getModuleByNativeType() {
        DbManager mUserDB = DBManager.newInstance().getUserDB();
        List<IDNameBean> list = new ArrayList<>();
        try {
            List<CrhAppBean> mCrhappmodelList = mUserDB.selector(CrhAppBean.class).
                    where("type", "=", 4).expr("ORDER BY CAST(customsort AS int),CAST(weight AS int) ASC").findAll();
            if (!Utils.ArrayUtils.isEmpty(mCrhappmodelList)) {
                for (CrhAppBean crhAppBean : mCrhappmodelList) {
                    if (!TextUtils.isEmpty(crhAppBean.getUri())
                            && crhAppBean.getUri().startsWith("crhmango://oa/model")
                            && !TextUtils.isEmpty(crhAppBean.getBusinessType())
                            && !crhAppBean.getBusinessType().equals("1003") && !crhAppBean.getBusinessType().equals("1002")) {
                        IDNameBean nameBean = new IDNameBean(crhAppBean.getBusinessType(), crhAppBean.getName());
                        list.add(nameBean);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 跳转模块
     */
    public static Intent goToModule(Context context, CrhAppBean item) {
        // Dispatches on the type string set by parseJson; type "3" and any unlisted type return
        // null, so callers must check before starting an activity.
        Intent intent = null;
        switch (item.getType()) {
            case "1":
                // For type 1, the android.url field of the downloadUrl JSON is the fallback
                // download link, while the URI carries the launch parameters.
                String downLoadUrl = item.getDownloadUrl();
                JSONObject anroidObj = JsonUtils.getJSONObject(downLoadUrl, "android", new JSONObject());
                String openAppUrl = anroidObj.optString("url");
                intent = doStartApp(context, item.getUri(), openAppUrl);
                break;
            case "2":
                String actionUrl = item.getUri();
                // Placeholders take the form "$$name$$", and each is replaced only when present.
                // For example, "...?t=$$userToken$$" gets MangoU.getUserTokenString; $$userId$$
                // gets C.USER_NAME, and $$appCode$$ gets MangoC.APPCODE.
                String userToken = "$$" + "userToken" + "$$";
                String userID = "$$" + "userId" + "$$";
                String appCode = "$$" + "appCode" + "$$";
                if (!TextUtils.isEmpty(actionUrl)) {
                    if (actionUrl.contains(userToken)) {
                        actionUrl = actionUrl.replace(userToken, MangoU.getUserTokenString(context));
                    }
                }
                if (!TextUtils.isEmpty(actionUrl)) {
                    if (actionUrl.contains(userID)) {
                        actionUrl = actionUrl.replace(userID, C.USER_NAME);
                    }
                }
                if (!TextUtils.isEmpty(actionUrl)) {
                    if (actionUrl.contains(appCode)) {
                        actionUrl = actionUrl.replace(appCode, MangoC.APPCODE);
                    }
                }
                // hiddenNavBar in the downloadUrl JSON defaults to "N"; only "Y", in any case,
                // asks WebViewActivity to hide its bars.
                String hiddeStatus = JsonUtils.getString(item.getDownloadUrl(), "hiddenNavBar", "N");
                intent = toWebViewActivity(context, actionUrl, "Y".equalsIgnoreCase(hiddeStatus));
                break;
            case "3":
                break;
            case "4":
                intent = getIntent(context, item);
                break;
        }
        return intent;
    }

    /**
     * URI substrings are checked first, in a fixed order, so a URI matching several patterns goes
     * to the earliest; the business type chooses the screen only when none matches.
     */
    private static Intent getIntent(Context context, CrhAppBean item) {
        Intent returnIntent = null;
        Bundle bundle = new Bundle();
        //跳转界面时区分是全部的界面还是首页界面
        int requestCode = 0;
        String actionUrl = item.getUri();
        if (!TextUtils.isEmpty(actionUrl) && item.getUri().contains("crhmango://szdining/model")) {
            //餐厅
            String canteenHelpIsFirst = SharePreferencesUtils.getInstance().getStringValue(context, "canteenHelpIsFirst");
            returnIntent = new Intent(context, CanteenActivity.class);
            // The canteen intent gets requestCode 0 and an empty bundle.
            returnIntent.putExtra("requestCode", requestCode);
            returnIntent.putExtras(bundle);
        } else if (!TextUtils.isEmpty(actionUrl) && item.getUri().contains("crhmango://oa/create/sign")) {
            //创建模块
            returnIntent = new Intent(context, CreateDetailActivity.class);
        } else if (!TextUtils.isEmpty(actionUrl) && item.getUri().contains("crhmango://calendartask/model")) {
            //日程模块
            returnIntent = new Intent(context, SchedulesManageActivity.class);
        } else if (!TextUtils.isEmpty(actionUrl) && item.getUri().contains("crhmango://ryt/model")) {
            //ryt.model 模块
            returnIntent = new Intent(context, MerpActivity.class);
            // MerpActivity receives the whole bean under "param0"; the cast succeeds only if
            // CrhAppBean is Parcelable.
            returnIntent.putExtra("param0", (Parcelable) item);
        } else {
            // 获取业务类型
            String businessType = item.getBusinessType();
            // 显示不同的界面
            Class<? extends Activity> goToActivityClazz = null;
            switch (businessType) {
                case "0001":
                    goToActivityClazz = TodoCenterActivity.class;
                    break;
                // This is the business type set by getAddModule, and the only case that changes
                // requestCode from 0.
                case "全部":
                    requestCode = MainPageFragment.MORE_MODULE_REQUESTCODE;
                    goToActivityClazz = MoreModuleActivity.class;
                    break;
                case "1003":
                    // The two secretary cases return at once with param_type 1 or 0 and, unlike
                    // the others, no requestCode extra.
                    returnIntent = new Intent(context, TodoCenterSecretaryActivity.class);
                    bundle.putInt("param_type", 1);
                    returnIntent.putExtras(bundle);
                    return returnIntent;
                case "1002":
                    returnIntent = new Intent(context, TodoCenterSecretaryActivity.class);
                    bundle.putInt("param_type", 0);
                    returnIntent.putExtras(bundle);
                    return returnIntent;
                default:
                    goToActivityClazz = TodoCenterActivity.class;
                    bundle.putString("param_module_code", item.getBusinessType());
                    break;
            }
            if (goToActivityClazz == null) {
                goToActivityClazz = TodoCenterActivity.class;
            }
            returnIntent = new Intent(context, goToActivityClazz);
            returnIntent.putExtra("requestCode", requestCode);
            returnIntent.putExtras(bundle);


        }


        return returnIntent;
    }

    /*
        判断模块是否存在是否直接下载
     */
    private static Intent launchapp(Context context, String APP_PACKAGE_NAME) {
        // Returns the package's launch intent when the app is installed, otherwise the market
        // intent from Utils.IntentUtils.
        return isAppInstalled(context, APP_PACKAGE_NAME) ? context.getPackageManager().getLaunchIntentForPackage(APP_PACKAGE_NAME) : Utils.IntentUtils.getAppInMarketIntent(APP_PACKAGE_NAME);
    }

    private static boolean isAppInstalled(Context paramContext, String paramString) {
        PackageManager localPackageManager = paramContext.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is turned into false.
            localPackageManager.getPackageInfo(paramString, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.L.e(TAG, e.getMessage());
            return false;
        }
    }

    //跳转到本地页面
    private static Intent toWebViewActivity(Context context, String actionUrl, boolean hideTitleAndStatusBar) {
        // The URL goes in "URL" and the hide-bars flag in "param0".
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("URL", actionUrl);
        intent.putExtra("param0", hideTitleAndStatusBar);
        return intent;
    }

    /***
     * 1.把云端返回的模块接口转化为本地数据库模块
     */
    public static List<CrhAppBean> parseJson(String json) {
        // Each element of the "apps" array becomes one bean, in array order; the beans are not
        // written to the database here.
        JSONObject jsonObject = JsonUtils.getJSONObject(json, new JSONObject());
        List<CrhAppBean> appModels = new ArrayList<>();
        JSONArray appsArray = JsonUtils.getJSONArray(jsonObject, "apps", new JSONArray());
        for (int j = 0; j < appsArray.length(); j++) {
            JSONObject appObj = appsArray.optJSONObject(j);
            String weight = appObj.optString("weight");
            String appId = appObj.optString("appId");
            String tag = appObj.optString("tag");
            String downloadUrl = appObj.optString("downloadUrl");
            String uri = appObj.optString("uri");
            String appName = appObj.optString("name");
            String appTerminal = appObj.optString("terminal");
            String description = appObj.optString("description");
            JSONObject exProps = appObj.optJSONObject("exProps");
            String jid = appObj.optString("jid");
            String appKey = appObj.optString("appKey");
            String logoUrl = appObj.optString("logoUrl");
            String type = "0";//默认
            String businessType = "";
            if (!TextUtils.isEmpty(uri)) {
                try {
                    // uri and downloadUrl are URL-decoded as UTF-8 before the prefix checks; if
                    // decoding throws, the raw value is kept.
                    uri = URLDecoder.decode(uri, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(downloadUrl)) {
                try {
                    downloadUrl = URLDecoder.decode(downloadUrl, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The type follows the URI prefix: crhnative gives 1, http or https gives 2, crhhttp
            // gives 3, crhmango gives 4, and the xmppapi localservice news URI gives 5; anything
            // else stays "0". Only type 4 reads businesstype from the downloadUrl JSON.
            if (!TextUtils.isEmpty(uri)) {
                if (uri.startsWith("crhnative")) {//控件微应用
                    type = "1";
                } else if (uri.startsWith("http") || uri.startsWith("https")) {//http或web微应用
                    type = "2";
                } else if (uri.startsWith("crhhttp")) {//crhhttp微应用
                    type = "3";
                } else if (uri.startsWith("crhmango")) {//原生微应用
                    type = "4";
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        try {
                            JSONObject downloadObj = new JSONObject(downloadUrl);
                            businessType = downloadObj.optString("businesstype");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (uri.startsWith("xmppapi:localservice?news")) {
                    type = "5";
                }
            }
            CrhAppBean bean = new CrhAppBean();
            bean.setLogoUrl(logoUrl);
            bean.setWeight(weight);
            bean.setAppId(appId);
            bean.setTag(tag);
            bean.setDownloadUrl(downloadUrl);
            bean.setUri(uri);
            bean.setName(appName);
            bean.setTerminal(appTerminal);
            bean.setDescription(description);
            // exProps is stored as a JSON string, "{}" when absent, so later reads of
            // crh_hidden_app and hasBadge fall back to their defaults.
            bean.setExProps(exProps == null ? new JSONObject().toString() : exProps.toString());
            bean.setJid(jid);
            bean.setAppKey(appKey);
            bean.setType(type);
            bean.setBusinessType(businessType);
            // sort keeps the item's position in the server array, as text; customsort is left
            // unset here.
            bean.setSort(j + "");
            bean.setLogoUrl(logoUrl);
            appModels.add(bean);
        }
        return appModels;
    }

    private static Intent doStartApp(Context context, String actionUrl, String downloadUrl) {
        Intent intent = null;
        try {
            // The JSON runs from the first "{" to the end of the URI. With no brace, the empty
            // string fails to parse; a missing android object fails too, and the JSONException
            // makes the result null.
            int startIndex = actionUrl.indexOf("{");
            int endIndex = actionUrl.indexOf("}");
            String jsonObject = startIndex < 0 ? "" : actionUrl.substring(startIndex);
            Utils.L.d(TAG, "jsonObject:" + jsonObject);
            JSONObject attributeObject = new JSONObject(jsonObject).getJSONObject("android");
            String isExplicit = attributeObject.optString("isExplicit");
            String appId = attributeObject.optString("appId");
            if (TextUtils.isEmpty(appId)) {
                Utils.ToastUtils.showToast(context, "appid不能为空哟！");
            } else {
                // When isExplicit is "Y", appId is a package name and uiName an optional activity
                // class. Otherwise appId is a URI whose $$userId$$ and $$userToken$$ are filled
                // in, then opened by scheme.
                if ("Y".equals(isExplicit)) {
                    String cls = attributeObject.optString("uiName");
                    intent = openApp(context, appId, cls, downloadUrl);
                } else {
                    appId = appId.replace("$$userId$$", C.USER_NAME).replace("$$userToken$$", MangoU.getUserTokenString(context));
                    intent = openAppByScheme(context, appId, downloadUrl);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * When the app is installed and no class is given, the package's launch intent is used; that
     * can be null for a package without a launcher activity. When a class is given, an explicit
     * component intent with FLAG_ACTIVITY_NEW_TASK is built.
     */
    private static Intent openApp(Context context, String packName, String cls, String downloadUrl) {
        Intent intent = null;
        if (isAppInstalled(context, packName)) {
            if (TextUtils.isEmpty(cls)) {
                PackageManager packageManager = context.getPackageManager();
                intent = packageManager.getLaunchIntentForPackage(packName);
            } else {
                ComponentName comp = new ComponentName(packName, cls);
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(comp);
            }
        } else {
            intent = getDownloadIntent(downloadUrl);
        }
        return intent;
    }

    public static Intent openAppByScheme(Context context, String openAppUrl, String downloadUrl) {
        Intent intent = null;
        // If no activity resolves the URI, the download link is used instead.
        if (isSchemeValid(context, openAppUrl)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openAppUrl));
        } else {
            intent = getDownloadIntent(downloadUrl);
        }
        return intent;
    }

    private static Intent getDownloadIntent(String downloadUrl) {
        Intent intent = null;
        // An empty download link gives null, so both download fallbacks here can return null.
        if (TextUtils.isEmpty(downloadUrl)) {
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }


    private static boolean isSchemeValid(Context context, String openAppUrl) {
        PackageManager packageManager = context.getPackageManager();
        Intent dealPage = new Intent(Intent.ACTION_VIEW, Uri.parse(openAppUrl));
        // MATCH_DEFAULT_ONLY limits the check to activities that accept the default category,
        // which an implicit ACTION_VIEW start requires.
        List<ResolveInfo> list = packageManager.queryIntentActivities(dealPage, PackageManager.MATCH_DEFAULT_ONLY);
        return !list.isEmpty();
    }


}
