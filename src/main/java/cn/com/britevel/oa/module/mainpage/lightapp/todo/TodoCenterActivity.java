package cn.com.britevel.oa.module.mainpage.lightapp.todo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.common.IDNameBean;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespoint;
import cn.com.britevel.oa.http.HttpViewRespointListImpl;
import cn.com.britevel.oa.http.bean.TodoListBean;
import cn.com.britevel.oa.http.bean.TodoMyListBean;
import cn.com.britevel.oa.http.model.AppModel;
import cn.com.britevel.oa.http.model.TodoModel;
import cn.com.britevel.oa.module.mainpage.bean.CommonListNotifiEventBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.ApproveProcessHelper;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.CommonMangoDetailActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.todo.adapter.TodoCenterListViewAdapter;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.TodoCenterUtil;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办中心：按类型（待办/待阅/已办/已阅/我的）列出待办，可按模块筛选、搜索，待阅可批量标记已阅，点击进入详情。
 * 从首页进入时（param_show_title_list）标题可打开模块筛选；从模块进入时带 param_module_code，只列该模块。
 */
public class TodoCenterActivity extends BaseActivity implements HeaderBar.HeaderOtherListener,
        HeaderBar.HeaderTitleListener, TodoCenterModelPopup.Listener, ExpandableListView.OnChildClickListener {

    public static final String PARAM_NAME_MODULE_CODE = "param_module_code";
    public static final String PARAM_NAME_SHOW_TITLE_LIST = "param_show_title_list";
    private static final String TITLE = "待办中心";
    private static final String READ_ONLY_MODULE = "4005";

    private TodoModel todoModel;
    private HeaderBar headerBar;
    private RadioGroup typeGroup;
    private TextView batchReadTv;
    private PullToRefreshExpandableListView mExpandableListView;
    private TodoCenterListViewAdapter adapter;
    private CallbackListener callbackListener;

    /**
     * Empty means all modules; the value is passed unchanged as the module filter to both queries
     * and to the search screen.
     */
    private String businessCode = "";
    private String moduleTitle = TITLE;
    private boolean showTitleList;
    /**
     * Matches the tag of one RadioButton; "mine" switches queryData to findMyTodoList and "unread"
     * is the only type that shows the batch-read button.
     */
    private String todoType = "todo";

    private TodoCenterModelPopup modelPopup;
    private List<IDNameBean> modelBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_center);

        initData();
        initView();
        initListener();

        // The listener must exist before resetData reads its page counter; keeping it in a field
        // lets onClickTodoModel trigger a reload through it.
        todoModel = new TodoModel(this, callbackListener = new CallbackListener(this));
        resetData();
        EventBus.getDefault().register(this);
    }

    private void initData() {
        Bundle mExtras = getIntent().getExtras();
        if (mExtras != null) {
            businessCode = mExtras.getString(PARAM_NAME_MODULE_CODE, "");
            showTitleList = mExtras.getBoolean(PARAM_NAME_SHOW_TITLE_LIST, false);
        }
        modelBeanList = new AppModel(this, C.USER_NAME).getModuleByNativeType();
        // Takes the header title from the matching module; with an empty or unknown code the title
        // stays the default.
        for (IDNameBean bean : modelBeanList) {
            if (!TextUtils.isEmpty(businessCode) && businessCode.equals(bean.id)) {
                moduleTitle = bean.name;
            }
        }
        // Inserted after the title lookup; its empty id means no module filter when it is picked
        // in the popup.
        modelBeanList.add(0, new IDNameBean("", TITLE + "（全部）"));
        if (READ_ONLY_MODULE.equals(businessCode)) {
            todoType = "unread";
        }
    }

    private void initView() {
        headerBar = new HeaderBar(this, moduleTitle, R.drawable.header_search_icon);
        headerBar.addHeaderOtherListener(this);
        if (showTitleList) {
            headerBar.addHeaderTitleListener(this);
            headerBar.setTitleRightIcon(R.drawable.header_down_icon);
        }

        typeGroup = (RadioGroup) findViewById(R.id.todo_center_type_rg);
        batchReadTv = (TextView) findViewById(R.id.todo_center_batch_read_tv);
        mExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.content_layout);
        // BOTH enables pull-down, which resets to page 1, and pull-up, which queries the
        // listener's current page.
        mExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new TodoCenterListViewAdapter(this);
        mExpandableListView.getRefreshableView().setAdapter(adapter);
        updateTypeTabs();
    }

    /**
     * 只读模块（4005）只有待阅和已阅
     */
    private void updateTypeTabs() {
        boolean readOnly = READ_ONLY_MODULE.equals(businessCode);
        findViewById(R.id.todo_center_type_todo).setVisibility(readOnly ? View.GONE : View.VISIBLE);
        findViewById(R.id.todo_center_type_done).setVisibility(readOnly ? View.GONE : View.VISIBLE);
        findViewById(R.id.todo_center_type_mine).setVisibility(readOnly ? View.GONE : View.VISIBLE);
        for (int i = 0; i < typeGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) typeGroup.getChildAt(i);
            if (todoType.equals(button.getTag())) {
                button.setChecked(true);
            }
        }
    }

    private void initListener() {
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = (RadioButton) group.findViewById(checkedId);
                // Skips the event for the button being unchecked and for re-checking the current
                // type, so each real type change clears selection and rows once and reloads page
                // 1.
                if (button != null && button.isChecked() && !todoType.equals(button.getTag())) {
                    todoType = (String) button.getTag();
                    setSelectMode(false);
                    adapter.setList(new ArrayList<TodoListBean>());
                    adapter.notifyDataSetChanged();
                    resetData();
                }
            }
        });
        batchReadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three taps states, matching the labels set in updateBatchReadText: enter select
                // mode, mark the checked items read, or cancel when nothing is checked.
                if (!adapter.isSelectMode()) {
                    setSelectMode(true);
                } else if (adapter.getCheckedSize() > 0) {
                    batchRead(adapter.getAllCheckedItem());
                } else {
                    setSelectMode(false);
                }
            }
        });
        mExpandableListView.getRefreshableView().setOnChildClickListener(this);
        mExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
                resetData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
                queryData();
            }
        });
    }

    private void setSelectMode(boolean selectMode) {
        // Leaving select mode clears all checks so the next selection and its count start from
        // zero.
        if (!selectMode) {
            adapter.delAllCheck();
        }
        adapter.setSelectMode(selectMode);
        adapter.notifyDataSetChanged();
        updateBatchReadText();
    }

    private void updateBatchReadText() {
        // With select mode on and, say, 3 rows checked, the label shows the count 3 and a tap
        // submits those rows.
        batchReadTv.setVisibility("unread".equals(todoType) ? View.VISIBLE : View.GONE);
        if (!adapter.isSelectMode()) {
            batchReadTv.setText("批量已阅");
        } else if (adapter.getCheckedSize() > 0) {
            batchReadTv.setText("标记已阅（" + adapter.getCheckedSize() + "）");
        } else {
            batchReadTv.setText("取消");
        }
    }

    private void batchRead(final List<TodoListBean> beanList) {
        ApproveProcessHelper.batchOnlineRead(this, beanList).subscribe(new Action1<String>() {
            @Override
            public void call(String msg) {
                // Rows are dropped locally by unid instead of reloading the page, then select mode
                // is left.
                for (TodoListBean bean : beanList) {
                    adapter.deleteByUnid(bean.unid);
                }
                setSelectMode(false);
                Toast.makeText(TodoCenterActivity.this, "已标记为已阅", Toast.LENGTH_SHORT).show();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the toast shows the error text and select mode and the checks are
                // kept, so the user can retry.
                Toast.makeText(TodoCenterActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onHeaderOtherButton(View v) {
        Intent intent = new Intent(this, TodoCenterSearchActivity.class);
        Bundle mBundle = new Bundle();
        // The search screen gets the same module filter as this list.
        mBundle.putString(TodoCenterSearchActivity.PARAM_NAME_MODULE_CODE, businessCode);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    @Override
    public void onHeaderTitleButton(View v) {
        // The popup is built once and reused; its dismiss override restores the down arrow, so the
        // arrow points up only while the popup shows.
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
        // Picking the module already in use does nothing.
        if (!this.businessCode.equals(businessCode)) {
            this.businessCode = businessCode;
            // The all-modules entry has an empty code, which restores the default title.
            headerBar.setTitle(TextUtils.isEmpty(businessCode) ? TITLE : title);
            if (READ_ONLY_MODULE.equals(businessCode) && !"unread".equals(todoType) && !"readed".equals(todoType)) {
                todoType = "unread";
            }
            updateTypeTabs();
            // onRefresh runs the base refresh and then resetData, so the new filter loads from
            // page 1.
            callbackListener.onRefresh();
        }
    }

    /**
     * Called after every response so groups added by that page appear expanded.
     */
    private void expandAllGroup() {
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mExpandableListView.getRefreshableView().expandGroup(i);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // In select mode a tap goes to checkItem and updates the count label instead of opening
        // the item; returning true consumes the click.
        if (adapter.isSelectMode()) {
            adapter.checkItem(groupPosition, childPosition);
            updateBatchReadText();
            return true;
        }
        TodoListBean bean = adapter.getChild(groupPosition, childPosition);
        // The read mark is stored by unid and time, and the adapter is redrawn so the row shows it
        // before the detail screen opens.
        TodoCenterUtil.getInstaner().addItemReadStatus(this, bean.unid, bean.time);
        adapter.notifyDataSetChanged();

        // The type is kept in a shared static as well as in the bundle below, for code that reads
        // it from there.
        MangoC.todoClickType = todoType;
        Bundle mBundle = new Bundle();
        mBundle.putString("businesstype", bean.businesstype);
        mBundle.putString("unid", bean.maininfo.businessunid);
        mBundle.putString("todoType", todoType);
        mBundle.putString("servername", bean.extfield1);
        mBundle.putString("dbname", bean.extfield2);
        mBundle.putString("isonline", bean.isonline);
        mBundle.putString("todoid", bean.todoid);
        mBundle.putString("curnode", bean.curnode);
        Intent mIntent = new Intent(this, CommonMangoDetailActivity.class);
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
        return true;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CommonListNotifiEventBean bean) {
        // Removes the row for an item handled on another screen, keeping the list in step without
        // a reload.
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
            // On error only the toast and the end of the refresh spinner happen, so rows already
            // loaded remain.
            if (respoint.error != null) {
                Toast.makeText(TodoCenterActivity.this, respoint.error.getMessage(), Toast.LENGTH_SHORT).show();
                mExpandableListView.onRefreshComplete();
                return;
            }
            List<TodoListBean> responseList = new ArrayList<>();
            // Code 102 carries a plain row list; code 103 carries groups whose rows are flattened
            // into one list.
            if (respoint.requestCode == 102) {
                @SuppressWarnings("unchecked")
                List<TodoListBean> tempList = (List<TodoListBean>) respoint.resultObject;
                if (!Utils.ArrayUtils.isEmpty(tempList)) {
                    responseList.addAll(tempList);
                }
            } else if (respoint.requestCode == 103) {
                @SuppressWarnings("unchecked")
                List<TodoMyListBean> tempList = (List<TodoMyListBean>) respoint.resultObject;
                if (!Utils.ArrayUtils.isEmpty(tempList)) {
                    for (TodoMyListBean bean : tempList) {
                        responseList.addAll(bean.getTodoList());
                    }
                }
            } else {
                // Replies with any other request code are ignored.
                return;
            }
            // An empty or missing reply list still goes through resultList as an empty list.
            super.resultList(mExpandableListView, adapter, responseList);
            expandAllGroup();
            // Refreshes the batch-read button so its visibility follows the type that was just
            // loaded.
            updateBatchReadText();
        }

        @Override
        protected void onRefresh() {
            super.onRefresh();
            resetData();
        }
    }

    private void resetData() {
        callbackListener.setCurrentPage(1);
        queryData();
    }

    private void queryData() {
        if ("mine".equals(todoType)) {
            todoModel.findMyTodoList(103, businessCode, "", callbackListener.getCurrentPage());
        } else {
            todoModel.findTodoList(102, businessCode, todoType, "", callbackListener.getCurrentPage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so the bus keeps no reference to the finished activity.
        EventBus.getDefault().unregister(this);
    }
}
