/*
 * Lets the user manage two app grids: the user's own apps, which can be reordered by drag, and
 * apps that can be added. A header button or a long press switches both adapters into edit mode.
 * In edit mode, tapping an item's corner button moves it to the other grid through the
 * OnItemTouchListener callbacks. Pressing the button again saves both orders through AppModel and
 * closes the screen with RESULT_OK. On creation the screen also requests to-do counts, then badge
 * counts for the apps that carry badges, and hands the numbers to both adapters.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.BaseApplication;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespoint;
import cn.com.britevel.oa.http.HttpViewRespointListener;
import cn.com.britevel.oa.http.bean.CornerNumBean;
import cn.com.britevel.oa.http.bean.CornerNumsBean;
import cn.com.britevel.oa.http.bean.TodoNumberBean;
import cn.com.britevel.oa.http.model.AppModel;
import cn.com.britevel.oa.http.model.OperationModel;
import cn.com.britevel.oa.http.model.TodoModel;
import cn.com.britevel.oa.module.mainpage.lightapp.WebViewActivity;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.SharePreferencesUtils;
import cn.com.britevel.oa.utils.TodoCenterUtil;
import cn.com.britevel.oa.view.DividerGridItemDecoration;
import cn.com.britevel.oa.view.HeaderBar;

import java.util.ArrayList;
import java.util.List;

public class MoreModuleActivity extends BaseActivity implements OnItemTouchListener<CrhAppBean>,
        HttpViewRespointListener,
        HeaderBar.HeaderOtherListener {

    private MyModuleAdapter myModuleAdapter;
    private RecommenModuleAdapter recommenModuleAdapter;
    private TextView my_app_tv;
    private TextView submit_tv;
    private TextView rec_app_tv;

    private AppModel moduleUtil;
    private TodoModel todoModel;
    /**
     * Holds the apps that carry a badge. It is filled when the to-do count response (101) arrives,
     * and badge responses 102 and 103 are ignored until then.
     */
    private List<CrhAppBean> cornerNumList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_module);

        moduleUtil = new AppModel(this, C.USER_NAME);
        initNav();
        initView();

        initMyModuleView();
        initRecommenModuleView();

        // The activity is its own response listener, so every result comes back through
        // onRespointMessage, keyed by request code.
        todoModel = new TodoModel(this, this);
        // 请求待办数量
        todoModel.findTodoNumber(101);

        showRecTipText();
    }

    @Override
    public void onHeaderOtherButton(View v) {
        edit(v);
    }

    @Override
    public void onItemClick(CrhAppBean moduleItem, int position) {
        // The operation is recorded and the intent is built even in edit mode; only starting the
        // module is skipped then. A null intent means the module cannot be opened from here.
        OperationModel.getInstance().operationCrhAppItem(moduleItem);
        Intent intent = AppModel.goToModule(this, moduleItem);
        if (intent != null) {
            if (!myModuleAdapter.isEditMode()) {
                // Uses request code 0. A result of RESULT_CODE_TO_CONTACT_PAGE is handled in
                // onActivityResult.
                startActivityForResult(intent, 0);
            }
        } else {
            Toast.makeText(this, "此功能暂不支持", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemLongClick(CrhAppBean moduleItem, int position) {
        // A long press enters the same edit mode as the header button. This includes flipping the
        // button's tag to "false", so the next tap on the button saves and closes.
        guanli();
        myModuleAdapter.updateEditMode(true);
        recommenModuleAdapter.updateEditMode(true);
    }

    @Override
    public void onItemRemoveListener(CrhAppBean moduleItem, int position) {
        // An item removed from the user's grid reappears among the addable apps. addItem ignores
        // it if an equal item is already there.
        recommenModuleAdapter.addItem(moduleItem);
        showRecTipText();
    }

    @Override
    public void onItemAddListener(CrhAppBean moduleItem, int position) {
        // This is the reverse move: an added app is appended to the end of the user's grid.
        myModuleAdapter.addItem(moduleItem);
        showRecTipText();
    }


    /**
     * 初始化header
     */
    private void initNav() {

        HeaderBar headerBar = new HeaderBar(this, "更多应用",R.string.edit);
        submit_tv = (TextView) headerBar.getOtherViewById(R.string.edit);
        headerBar.setOtherTextColor(R.string.edit, R.color.text_color_selector);
        // The tag, not the text, records the state: "true" means the next tap enters edit mode,
        // and "false" means it saves and closes.
        submit_tv.setTag("true");// 初始状态
        headerBar.addHeaderOtherListener(this);
    }

    private void initView() {
        my_app_tv = (TextView) findViewById(R.id.my_app_tv);
        rec_app_tv = (TextView) findViewById(R.id.tip_recom_text);

    }

    private void initMyModuleView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_module_recyclerView);
        recyclerView.setFocusable(false);

        // 每行4列
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        myModuleAdapter = new MyModuleAdapter(this, moduleUtil.getMyModule());

        recyclerView.setAdapter(myModuleAdapter);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this, R.drawable.divider_bg));

        // Only the user's grid gets an ItemTouchHelper, so only that grid can be reordered by
        // drag. The callback is given the adapter, which implements onItemMove.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(myModuleAdapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void initRecommenModuleView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.more_module_recyclerView);
        recyclerView.setFocusable(false);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        recommenModuleAdapter = new RecommenModuleAdapter(this, moduleUtil.getRecommenModule());

        recyclerView.setAdapter(recommenModuleAdapter);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this, R.drawable.divider_bg));
    }

    /**
     * 编辑
     *
     * @param v
     */
    private void edit(View v) {
        // Every tap of the header button stores is_edit as true, whether it enters or leaves edit
        // mode.
        SharePreferencesUtils.getInstance().save(this, "is_edit", true);
        String flag = (String) v.getTag();
        if ("true".equalsIgnoreCase(flag)) {
            guanli();
        } else {
            done();
        }
    }

    /**
     * 管理
     */
    private void guanli() {
        submit_tv.setText("完成");
        submit_tv.setTag("false");
        my_app_tv.setText("拖动排序");
        rec_app_tv.setText("点击添加我的应用");

        myModuleAdapter.updateEditMode(true);
        recommenModuleAdapter.updateEditMode(true);

    }

    /**
     * 完成
     */
    private void done() {
        submit_tv.setText("编辑");
        submit_tv.setTag("true");

        my_app_tv.setText("我的应用");
        rec_app_tv.setText("可添加应用");

        myModuleAdapter.notifyDataSetChanged();
        myModuleAdapter.updateEditMode(false);
        recommenModuleAdapter.updateEditMode(false);

        // 更新排序数据
        moduleUtil.updateMyAppCustomSort(myModuleAdapter.getAllItem());
        // The addable apps' order is saved together with the size of the user's grid. Both lists
        // are the adapters' own lists, so they include any moves made in edit mode.
        moduleUtil.updateRecomAppCustomSort(myModuleAdapter.getItemCount(), recommenModuleAdapter.getAllItem());

        // Leaving edit mode ends the screen with RESULT_OK rather than returning to view mode.
        setResult(RESULT_OK);
        finish();
    }

    private void showRecTipText() {
        // The tip row is shown only while the addable grid has items. This is called again after
        // each move between grids.
        findViewById(R.id.tip_recom_text).setVisibility(recommenModuleAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_CODE_TO_CONTACT_PAGE is acted on: it is passed up to this screen's caller
        // and the screen closes. Other results fall through to the default handling.
        switch (resultCode) {
            case WebViewActivity.RESULT_CODE_TO_CONTACT_PAGE:
                setResult(WebViewActivity.RESULT_CODE_TO_CONTACT_PAGE);
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRespointMessage(HttpViewRequest request, HttpViewRespoint respoint) {
        // Responses carrying an error are dropped without any message.
        if (respoint.error == null) {

            if (respoint.requestCode == 101) {
                List<TodoNumberBean> todoNumberList = (List<TodoNumberBean>) respoint.resultObject;

                // The to-do totals become the starting badge map of both grids. Badge counts added
                // later only fill keys that these totals lack.
                myModuleAdapter.setModleNumMap(TodoCenterUtil.getInstaner().getModulTotalNumber(todoNumberList));
                recommenModuleAdapter.setModleNumMap(TodoCenterUtil.getInstaner().getModulTotalNumber(todoNumberList));

                cornerNumList = moduleUtil.getBadgeModule();
                List<String> appKeyList = new ArrayList<String>();
                for (CrhAppBean badgeAppBean : cornerNumList) { // 循环，有多少个跟角标的模块
                    appKeyList.add(badgeAppBean.getAppKey());
                }

                // With ENVIRONMENT 2, each app key is asked for separately (request 102, one
                // response per key). Otherwise one batch request 103 covers all keys.
                if (BaseApplication.ENVIRONMENT == 2) {
                    for (String appKey : appKeyList) {
                        todoModel.getCornerNum(102, appKey);
                    }
                } else {
                    todoModel.getCornerNums(103, appKeyList);
                }
            } else if (respoint.requestCode == 102) {
                CornerNumBean numBean = (CornerNumBean) respoint.resultObject;
                if (cornerNumList != null && numBean != null) {
                    int n = 0;
                    try {
                        // A badge that is null or not a number leaves n at 0, so the response
                        // changes nothing.
                        n = Integer.parseInt(numBean.badge);
                    } catch (Exception ignore) {
                    }
                    if (n > 0) {
                        for (CrhAppBean crhAppBean : cornerNumList) {
                            // Worked case: badge "5" for app key k adds k=5 to both grids, unless
                            // a grid already holds a count for k. The badge then shows 5 outside
                            // edit mode.
                            if (!TextUtils.isEmpty(crhAppBean.getAppKey()) && !TextUtils.isEmpty(numBean.appkey)
                                    && crhAppBean.getAppKey().equals(numBean.appkey)) {
                                myModuleAdapter.addModleNum(crhAppBean.getAppKey(), n);
                                recommenModuleAdapter.addModleNum(crhAppBean.getAppKey(), n);
                            }
                        }
                    }
                }
            } else if (respoint.requestCode == 103) {
                CornerNumsBean cornerNumsBean = (CornerNumsBean) respoint.resultObject;
                // The batch form applies the same rules to every entry in result.
                if (cornerNumList != null && cornerNumsBean != null && cornerNumsBean.result != null) {
                    for (CornerNumsBean.NumBean numBean : cornerNumsBean.result) {
                        int n = 0;
                        try {
                            n = Integer.parseInt(numBean.badge);
                        } catch (Exception ignore) {
                        }
                        if (n > 0) {
                            for (CrhAppBean crhAppBean : cornerNumList) {
                                if (!TextUtils.isEmpty(crhAppBean.getAppKey()) && !TextUtils.isEmpty(numBean.appkey)
                                        && crhAppBean.getAppKey().equals(numBean.appkey)) {
                                    myModuleAdapter.addModleNum(crhAppBean.getAppKey(), n);
                                    recommenModuleAdapter.addModleNum(crhAppBean.getAppKey(), n);
                                }
                            }
                        } else {
                            // An entry whose badge is 0 or unparsable is skipped, and later
                            // entries are still applied.
                            continue;
                        }
                    }
                }
            }
        }
    }

}
