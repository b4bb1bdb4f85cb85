package cn.com.britevel.oa.module.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.britevel.oa.BuildConfig;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.WebViewActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.CommonMangoDetailActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.canteen.controller.CanteenActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.todo.TodoCenterActivity;
import cn.com.britevel.oa.module.mine.feebback.FeedBackInfoActivity;
import cn.com.britevel.oa.module.mine.feebback.bean.SuggestBean;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 推送分发
 * <p>
 * 链接的路径决定目标模块，参数以 ";" 分隔，格式为 key=value
 */
public class MsgPushTransferActivity extends BaseActivity {

    public static final int REQUESTCODEFORTODOCENTERLISTPAGER = 0;
    public static final int REQUESTCODEFORTODOCENTERDETAILPAGER = 1;
    private TextView mText;

    /**
     * Each constant is matched with endsWith against the link path, so any path ending in that
     * text picks the module.
     */
    public static final String CRCTODO = "crctodo";    //待办
    public static final String CRCSZDINING = "crcszdining";  //点餐
    public static final String CRPOWERMERP = "crpowermerp";  //移动ERP
    public static final String CRCXMPPH5 = "crcxmpph5";   //朋友圈
    public static final String CRCITSM = "crcitsm";       //itsm邮件
    public static final String CRCSUGGEST = "crcsuggest";       //意见与反馈

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump_test);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mText = (TextView) findViewById(R.id.tv_jump_test);
    }


    private void initData() {
        Uri uri = getIntent().getData();
        if (uri != null) {

            String path = uri.getPath();
            String fragment = uri.getFragment();
            // A fragment is added back to the query after "#". For example, "a=1;b=2" with
            // fragment "x" becomes "a=1;b=2#x", so the value of b is read as "2#x". A missing
            // query is concatenated as the text "null", which then fails the "=" check below.
            String query = uri.getQuery() + (TextUtils.isEmpty(fragment) ? "" : ("#" + fragment));

            Map<String, String> bean = new HashMap<>();
            if (!TextUtils.isEmpty(query)) {
                String[] datas = query.split(";");
                for (String data : datas) {

                    // The split is made at the first "=" only, so "url=a=b" gives key "url" and
                    // value "a=b".
                    String[] split = data.split("=", 2);
                    if (split.length == 2) {
                        bean.put(split[0], split[1]);
                    } else {
                        Utils.L.d("数据格式错误");
                    }
                }
            }
            Utils.L.d("lihua", "initData :" + uri + "..." + path);
            Utils.L.d("lihua", "initData :" + bean);

            if (!path.isEmpty()) {
                // No constant is a suffix of another, so at most one branch can match and the
                // order of the checks does not change the result.
                if (path.endsWith(CRCSUGGEST)) {
                    toFeedBackActivity(bean, path, query);
                } else if (path.endsWith(CRCTODO)) {
                    toCommonMangoDetailAcitivity(bean, path, query);
                } else if (path.endsWith(CRCSZDINING)) {
                    toCanteenActivity();
                } else if (path.endsWith(CRPOWERMERP)) {
                    toMERPActivity(bean);
                } else if (path.endsWith(CRCXMPPH5)) {
                    toFriendsShareActivity(bean);
                } else if (path.endsWith(CRCITSM)) {
                    toITSMDetailActivity(bean);
                } else {
                    Toast.makeText(this, "功能模块未创建", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "链接无效", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "链接无效", Toast.LENGTH_SHORT).show();
        }
        // finish is called on every path, right after any target screen is started, so this screen
        // does not stay in the back stack.
        finish();
    }


    private void toITSMDetailActivity(Map<String, String> bean) {
        String sysRequestId;
        // A missing sysRequestId is still appended to the URL, as an empty value.
        if (bean.get("sysRequestId") == null) {
            sysRequestId = "";
        } else {
            sysRequestId = (String) bean.get("sysRequestId");
        }
        try {
            String url = "";
            // Values of BuildConfig.ENVIRONMENT other than 0, 1 and 2 leave url at its initial
            // value.
            switch (BuildConfig.ENVIRONMENT) {
                case 0:
                    url = "https://myd.example";
                    break;
                case 1:
                    url = "";
                    break;
                case 2:
                    url = "https://runitsm.example";
                    break;
            }
            String serverUrl = url + File.separator + "itsm/request/toItsmRequest#/troubleOrderDetails?sysRequestId=" + sysRequestId;
            Utils.L.d("lihua:serverUrl" + serverUrl);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("URL", serverUrl);
            // Sets the same param0 flag that toFriendsShareActivity sets when hiddenNavBar is "Y".
            intent.putExtra("param0", true);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void toFriendsShareActivity(Map<String, String> bean) {
        String url;
        if (bean.get("serverurl") == null) {
            url = "";
        } else {
            url = (String) bean.get("serverurl");
        }
        String s = "";
        if (bean.get("hiddenNavBar") == null) {
            s = "";
        } else {
            s = (String) bean.get("hiddenNavBar");
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("URL", url);
        // Only the exact value "Y" adds param0; any other or missing value leaves the extra off.
        if (s.equals("Y"))
            intent.putExtra("param0", true);
        startActivity(intent);
    }


    private void toMERPActivity(Map<String, String> bean) {
        String userToken = MangoU.getUserTokenString(this);
        String serverurl = "";
        if (bean.get("serverurl") == null) {
            serverurl = "";
        } else {
            serverurl = (String) bean.get("serverurl");
        }
        try {
            // serverurl holds Base64 text. After decoding, the $$userToken$$ and $$userId$$
            // placeholders are replaced with the current user token and C.USER_NAME.
            String url = new String(Base64.decode(serverurl, Base64.NO_WRAP), "utf-8").replace("$$userToken$$", userToken).replace("$$userId$$", C.USER_NAME);
            Utils.L.d("lihua:MERP==", new String(Base64.decode(serverurl, Base64.NO_WRAP), "utf-8"));
            // The URL opens only if MangoU.isEnvHost accepts it; otherwise a toast is shown and no
            // screen starts.
            if (!MangoU.isEnvHost(this, url)) {
                Toast.makeText(this, "链接无效", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("URL", url);
            startActivity(intent);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void toCanteenActivity() {
        startActivity(new Intent(this, CanteenActivity.class));
    }


    private void toFeedBackActivity(Map bean, String path, String query) {
        // suggest and suggestdate are Base64-decoded only when suggest is non-empty, so a date
        // that comes without a suggest is passed on as received.
        String des = bean.get("suggest") == null ? "" : bean.get("suggest") + "";
        String date = bean.get("suggestdate") == null ? "" : bean.get("suggestdate") + "";
        if (!TextUtils.isEmpty(des)) {
            try {
                des = new String(Base64.decode(des.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
                date = new String(Base64.decode(date.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SuggestBean.SuggestObj bean1 = new SuggestBean.SuggestObj();
        // A missing suggestid becomes the text "null" through the + "" concatenation.
        bean1.setSuggestid(bean.get("suggestid") + "");
        bean1.setSuggest(des);
        bean1.setSuggestdate(date);

        Intent mIntent = new Intent(this, FeedBackInfoActivity.class);
        // The feedback screen receives the whole object as Gson JSON in the param0 extra.
        mIntent.putExtra("param0", new Gson().toJson(bean1));
        startActivity(mIntent);
    }


    private void toCommonMangoDetailAcitivity(Map<String, String> bean, String path, String query) {
        // Shows the raw query on this screen's text view, which is visible only briefly because
        // the activity finishes right after.
        mText.setText(query);
        if (bean != null && !bean.isEmpty()) {
            String mCurnode = (String) bean.get("curnode");
            // curnode may be Base64 or plain text. The decoded form replaces it only when the
            // decoded form is non-empty and U.isMessyCode returns false for it; otherwise the raw
            // value is kept.
            if (!TextUtils.isEmpty(mCurnode)) {
                try {
                    String afterbasedecode = new String(Base64.decode(mCurnode.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                    if (!TextUtils.isEmpty(afterbasedecode) && !U.isMessyCode(afterbasedecode)) {
                        mCurnode = afterbasedecode;
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                mCurnode = "";
            }

            String busi_key;
            if (bean.get("busi_key") == null) {
                busi_key = "";
            } else {
                busi_key = (String) bean.get("busi_key");
            }

            String nodetype;
            if (bean.get("nodetype") == null) {
                nodetype = "";
            } else {
                nodetype = (String) bean.get("nodetype");
            }

            String servername;
            if (bean.get("servername") == null) {
                servername = "";
            } else {
                servername = (String) bean.get("servername");
            }

            String dbname;
            if (bean.get("dbname") == null) {
                dbname = "";
            } else {
                dbname = (String) bean.get("dbname");
            }


            String s = "";
            if (bean.get("nodekey") == null) {
                s = "";
            } else {
                s = (String) bean.get("nodekey");
            }
            String todoid = s;
            String curnode = mCurnode;
            String todoType = nodetype;
            if (TextUtils.isEmpty(todoType)) {
                todoType = "todo";
            }
            Bundle mBundle = new Bundle();
            mBundle.putString("businesstype", "");
            mBundle.putString("unid", busi_key);
            mBundle.putString("todoType", todoType);
            mBundle.putString("servername", servername);
            mBundle.putString("dbname", dbname);
            // The detail screen always gets isonline "yes" and an empty businesstype; the other
            // extras come from the link.
            mBundle.putString("isonline", "yes");
            mBundle.putString("todoid", todoid);
            mBundle.putString("curnode", curnode);
            Intent mIntent = new Intent(this, CommonMangoDetailActivity.class);
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
        } else {
            Toast.makeText(this, "链接无效", Toast.LENGTH_SHORT).show();
        }
    }


    private void toTodoCenterListPager() {
        Intent intent = new Intent(this, TodoCenterActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("param_show_title_list", true);
        intent.putExtras(mBundle);
        startActivityForResult(intent, REQUESTCODEFORTODOCENTERLISTPAGER);
        finish();
    }


    private void initEvent() {

    }
}
