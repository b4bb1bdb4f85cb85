package cn.com.britevel.oa.module.mainpage.lightapp.todo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.common.IDNameBean;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespoint;
import cn.com.britevel.oa.http.HttpViewRespointListImpl;
import cn.com.britevel.oa.http.bean.TodoListBean;
import cn.com.britevel.oa.http.bean.TodoSecretaryListBean;
import cn.com.britevel.oa.http.model.AppModel;
import cn.com.britevel.oa.http.model.TodoModel;
import cn.com.britevel.oa.module.mainpage.bean.CommonListNotifiEventBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.CommonMangoDetailActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.todo.adapter.TodoCenterListViewAdapter;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.TodoCenterUtil;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TodoCenterSecretaryActivity extends BaseActivity implements HeaderBar.HeaderOtherListener, HeaderBar.HeaderTitleListener, TodoCenterModelPopup.Listener, ExpandableListView.OnChildClickListener {

    /**
     * Values of the PARAM_NAME_TYPE extra; 0 is also the default when the extra is missing, and
     * any other value leaves the header title empty.
     */
    public static final int PARAM_VALUE_TYPE_0 = 0;
    public static final int PARAM_VALUE_TYPE_1 = 1;

    public static final String PARAM_NAME_TYPE = "param_type";
    private int secretaryType = PARAM_VALUE_TYPE_0;
    private String allTypeStr0 = "秘书代处理";
    private String allTypeStr1 = "代领导处理";

    private TodoModel todoModel;
    private HeaderBar headerBar;

    private PullToRefreshExpandableListView mExpandableListView;

    private TodoCenterListViewAdapter adapter;
    private CallbackListener callbackListener;

    /**
     * Module filter sent with every query and to the search screen; the empty string means no
     * filter and matches the first popup entry.
     */
    private String businessCode = "";

    private TodoCenterModelPopup modelPopup;
    private List<IDNameBean> modelBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_center_secretary);

        initData();
        initView();
        initListener();

        todoModel = new TodoModel(this, callbackListener = new CallbackListener(this));

        resetData();
        EventBus.getDefault().register(this);
    }

    private void initData() {
        // Without extras, secretaryType keeps PARAM_VALUE_TYPE_0.
        Bundle mExtras = getIntent().getExtras();
        if (mExtras == null || mExtras.isEmpty()) {
            return;
        }
        secretaryType = mExtras.getInt(PARAM_NAME_TYPE, PARAM_VALUE_TYPE_0);
    }

    private void initView() {

        headerBar = new HeaderBar(this, "", R.drawable.header_search_icon);
        headerBar.setTitle(getTitleStr());
        headerBar.addHeaderOtherListener(this);
        headerBar.addHeaderTitleListener(this);
        headerBar.setTitleRightIcon(R.drawable.header_down_icon);   //设置头部右侧图标

        mExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.content_layout);
        // BOTH lets pull-down reload from page 1 and pull-up ask for the page that
        // callbackListener currently holds.
        mExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new TodoCenterListViewAdapter(this);
        mExpandableListView.getRefreshableView().setAdapter(adapter);

        modelBeanList = new AppModel(this, C.USER_NAME).getModuleByNativeType();
        // Puts an entry with an empty id at the front so the popup offers every module at once;
        // its label is the current title plus the 全部 suffix.
        modelBeanList.add(0, new IDNameBean("", getTitleStr() + "（全部）"));


    }

    private void initListener() {
        mExpandableListView.getRefreshableView().setOnChildClickListener(this);
        mExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
                resetData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
                // Pull-up does not reset the page, so it requests whatever page callbackListener
                // holds at that moment.
                queryData();
            }
        });
    }

    private String getTitleStr() {
        if (secretaryType == PARAM_VALUE_TYPE_0) {
            return allTypeStr0;
        } else if (secretaryType == PARAM_VALUE_TYPE_1) {
            return allTypeStr1;
        }
        return "";
    }

    @Override
    public void onHeaderOtherButton(View v) {
        Intent intent = new Intent(this, TodoCenterSearchActivity.class);
        Bundle mBundle = new Bundle();
        // The search screen receives the active module filter and the secretary type, so it
        // searches the same subset.
        mBundle.putString("param_module_code", businessCode);

        mBundle.putInt("param_secretary", secretaryType);
        intent.putExtras(mBundle);
        startActivity(intent);

    }

    @Override
    public void onHeaderTitleButton(View v) {
        // The popup is built once and reused; showing it switches to the up arrow, and its dismiss
        // override puts the down arrow back.
        if (modelPopup == null) {
            modelPopup = new TodoCenterModelPopup(this, this, modelBeanList) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    headerBar.setTitleRightIcon(R.drawable.header_down_icon);
                }
            };
        }
        headerBar.setTitleRightIcon(R.drawable.header_up_icon);
        modelPopup.show(headerBar.getBarView(), businessCode);
    }


    @Override
    public void onClickTodoModel(String businessCode, String title) {
        // Picking the module that is already active does nothing and starts no reload; picking the
        // empty-id entry restores the default title instead of using the entry's label.
        if (!this.businessCode.equals(businessCode)) {
            this.businessCode = businessCode;
            if (TextUtils.isEmpty(businessCode)) {
                headerBar.setTitle(getTitleStr());
            } else {
                headerBar.setTitle(title);
            }
            // Goes through callbackListener.onRefresh so the base class refresh runs before
            // resetData starts again at page 1.
            callbackListener.onRefresh();
        }
    }

    private void expandAllGroup() {
        // Groups in an ExpandableListView start collapsed, so each one is expanded after every
        // result load.
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mExpandableListView.getRefreshableView().expandGroup(i);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        TodoListBean bean = adapter.getChild(groupPosition, childPosition);
        // The read flag is keyed by bean.unid and time; the adapter is redrawn at once so the
        // title shows the read colour before the detail screen opens.
        TodoCenterUtil.getInstaner().addItemReadStatus(this, bean.unid, bean.time);
        adapter.notifyDataSetChanged();

        Bundle mBundle = new Bundle();
        // businesstype goes in under two keys, and unid comes from maininfo.businessunid rather
        // than bean.unid.
        mBundle.putString("businesstype", bean.businesstype);    //模块类型值
        mBundle.putString("unid", bean.maininfo.businessunid);
        mBundle.putString("todoType", bean.businesstype);   //模块类型

        mBundle.putString("servername", bean.extfield1);
        mBundle.putString("dbname", bean.extfield2);
        mBundle.putString("isonline", bean.isonline);
        mBundle.putString("todoid", bean.todoid);

        Intent mIntent = new Intent(this, CommonMangoDetailActivity.class);
        mIntent.putExtras(mBundle);
        startActivity(mIntent);

        // Returning true tells the ExpandableListView that the click was handled.
        return true;
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so the adapter can be
     * changed here directly; the item with the event's unid is removed.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(CommonListNotifiEventBean bean) {
        if (adapter != null) {
            adapter.deleteByUnid(bean.unid);
        }
    }

    class CallbackListener extends HttpViewRespointListImpl<TodoListBean> {

        public CallbackListener(Activity activity) {
            super(activity, null, true);
        }

        @Override
        public void onRespointMessage(HttpViewRequest request, HttpViewRespoint respoint) {
            // On error the refresh indicator must still be stopped, or the list stays in its
            // refreshing state.
            if (respoint.error != null) {
                Toast.makeText(TodoCenterSecretaryActivity.this, respoint.error.getMessage(), Toast.LENGTH_SHORT).show();
                mExpandableListView.onRefreshComplete();
                return;
            }

            // Only responses to the 105 request built by queryData are handled; an empty result
            // becomes an empty list, which is still passed on.
            if (respoint.requestCode == 105) {
                List<TodoListBean> responseList = new ArrayList<>();
                List<TodoSecretaryListBean> tempList = (List<TodoSecretaryListBean>) respoint.resultObject;
                if (!Utils.ArrayUtils.isEmpty(tempList)) {
                    for (TodoSecretaryListBean bean : tempList) {
                        responseList.add(bean.getTodoBean());
                    }
                }

                super.resultList(mExpandableListView, adapter, responseList);
                expandAllGroup();
            }
        }

        @Override
        protected void onRefresh() {
            super.onRefresh();
            // Any refresh started through the base class reloads from page 1.
            resetData();
        }
    }

    private void resetData() {
        callbackListener.setCurrentPage(1);
        queryData();
    }

    private void queryData() {
        todoModel.findSecretaryList(105, secretaryType, businessCode, "", callbackListener.getCurrentPage());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so the destroyed activity no longer receives events.
        EventBus.getDefault().unregister(this);
    }

}
