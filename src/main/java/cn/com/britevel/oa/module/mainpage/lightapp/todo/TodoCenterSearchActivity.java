package cn.com.britevel.oa.module.mainpage.lightapp.todo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespoint;
import cn.com.britevel.oa.http.HttpViewRespointListImpl;
import cn.com.britevel.oa.http.bean.TodoListBean;
import cn.com.britevel.oa.http.bean.TodoMyListBean;
import cn.com.britevel.oa.http.bean.TodoSecretaryListBean;
import cn.com.britevel.oa.http.model.TodoModel;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.CommonMangoDetailActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.todo.adapter.TodoCenterSearchAdapter;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TodoCenterSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
															  TodoCenterSearchPopup.Listener {

	public static final String PARAM_NAME_MODULE_CODE = "param_module_code";
	public static final String PARAM_NAME_SECRETARY = "param_secretary";

	private EditText searchEt;
	private TextView cancelBtn;
	private TextView typeTv;
	private ImageView searchDelBtn;
	private PullToRefreshListView mListView;

	private TodoCenterSearchAdapter adapter;
	private TodoCenterSearchPopup popuDialog;
	private CallbackListener callbackListener;

	private TodoModel todoModel;

	private String businessCode;
	private String todoType = "all";//默认查询全部
	/**
	 * -1 means no secretary mode; only 0 and 1 switch the screen into it, and those values are
	 * passed on to the secretary query.
	 */
	private int secretaryType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todo_center_search);
		initView();
		initListener();
		initData();
		// callbackListener is assigned here, after the listeners that use it are attached; they
		// fire only on user input, which comes after onCreate.
		todoModel = new TodoModel(this, callbackListener = new CallbackListener(this));
	}

	private void initView() {
		searchEt = (EditText) findViewById(R.id.todo_center_search_et);
		cancelBtn = (TextView) findViewById(R.id.todo_center_search_cancel_btn);
		typeTv = (TextView) findViewById(R.id.todo_center_search_type_tv);
		searchDelBtn = (ImageView) findViewById(R.id.todo_center_search_del_iv);

		mListView = (PullToRefreshListView) findViewById(R.id.content_layout);
		// Only pulling from the end is enabled, and it is used to load further pages.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setVisibility(View.GONE);
		adapter = new TodoCenterSearchAdapter(this);
		mListView.getRefreshableView().setAdapter(adapter);
	}

	private void initListener() {
		cancelBtn.setOnClickListener(this);
		typeTv.setOnClickListener(this);
		searchDelBtn.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				resetData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				queryData();
			}
		});

		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Routes through CallbackListener.onRefresh so the base refresh runs before
					// page 1 is requested; returning false leaves the default IME handling in
					// place.
					callbackListener.onRefresh();
				}
				return false;
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					searchDelBtn.setVisibility(View.VISIBLE);
				} else {
					searchDelBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initData() {
		Bundle mExtras = getIntent().getExtras();
		if (mExtras != null && !mExtras.isEmpty()) {
			// A missing code becomes empty, and a missing secretary type stays -1.
			businessCode = mExtras.getString(PARAM_NAME_MODULE_CODE, "");
			secretaryType = mExtras.getInt(PARAM_NAME_SECRETARY, -1);
		}

		//秘书类型时调整搜索框内边距，并隐藏类型选择
		if (isSecretaryType()) {
			searchEt.setPadding(getResources().getDimensionPixelSize(R.dimen.x35), 0,
							getResources().getDimensionPixelSize(R.dimen.x55), 0);
			typeTv.setVisibility(View.GONE);
		}
	}

	private boolean isSecretaryType() {
		return secretaryType == 0 || secretaryType == 1;
	}

	@Override
	public void onClickTodoType(String todoType, String text) {
		this.todoType = todoType;
		typeTv.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.todo_center_search_cancel_btn:
				finish();
				break;
			case R.id.todo_center_search_type_tv:
				// The popup is built once and reused; its dismiss override sets the arrow back
				// down, pairing with the up arrow set just before showing.
				if (popuDialog == null) {
					popuDialog = new TodoCenterSearchPopup(this, this) {
						@Override
						public void dismiss() {
							super.dismiss();
							Utils.UIUtils.setTextViewDrawables(TodoCenterSearchActivity.this,
														 typeTv, R.drawable.header_down_icon, 3);
						}
					};
				}
				Utils.UIUtils.setTextViewDrawables(this, typeTv, R.drawable.header_up_icon, 3);
				popuDialog.show(typeTv, todoType, businessCode);
				break;
			case R.id.todo_center_search_del_iv:
				searchEt.setText("");
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows from the pull-to-refresh list are one ahead of the adapter, so position 1 maps to
		// adapter item 0.
		TodoListBean bean = adapter.getItem(position - 1);
		//点击详情统一用同一个变量标识请求类型
		MangoC.todoClickType = todoType;
		Bundle mBundle = new Bundle();
		mBundle.putString("businesstype", bean.businesstype);//用于判断走那个跳转到详情的逻辑
		mBundle.putString("unid", bean.maininfo.businessunid);
		mBundle.putString("todoType", todoType);
		mBundle.putString("servername", bean.extfield1);
		mBundle.putString("dbname", bean.extfield2);
		mBundle.putString("isonline", bean.isonline);
		Intent mIntent = new Intent(this, CommonMangoDetailActivity.class);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	}

	private void resetData() {
		// Rewinds paging to page 1 before querying.
		callbackListener.setCurrentPage(1);
		queryData();
	}

	private void queryData() {
		String key = searchEt.getText().toString();
		// An empty keyword sends no request; the toast asks for input and the refresh state is
		// completed so the list does not stay loading.
		if (key != null && !key.equals("")) {
			if (isSecretaryType()) {
				todoModel.findSecretaryList(105, secretaryType, businessCode, key, callbackListener.getCurrentPage());
			} else if (todoType.equals("all")) {
				todoModel.findTodoList(102, businessCode, "", key, callbackListener.getCurrentPage());
			} else if (todoType.equals("mine")) {
				todoModel.findMyTodoList(103, businessCode, key, callbackListener.getCurrentPage());
			} else {
				todoModel.findTodoList(102, businessCode, todoType, key, callbackListener.getCurrentPage());
			}
		} else {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			mListView.onRefreshComplete();
		}
	}

	class CallbackListener extends HttpViewRespointListImpl<TodoListBean> {

		public CallbackListener(Activity activity) {
			super(activity, null, false);
			setNoDataView("搜索不到你想要的内容哦～", R.drawable.common_empty_search);
		}

		@Override
		public void onRespointMessage(HttpViewRequest request, HttpViewRespoint respoint) {
			// On error only a toast is shown and the pull state is finished; the adapter is left
			// unchanged.
			if (respoint.error != null) {
				Toast.makeText(TodoCenterSearchActivity.this, respoint.error.getMessage(), Toast.LENGTH_SHORT).show();
				mListView.onRefreshComplete();
			} else {
				if (respoint.requestCode == 102) {
					@SuppressWarnings("unchecked")
					List<TodoListBean> responseList = (List<TodoListBean>) respoint.resultObject;
					super.resultList(mListView, adapter, responseList);
				} else if (respoint.requestCode == 103) {
					@SuppressWarnings("unchecked")
					List<TodoMyListBean> tempList = (List<TodoMyListBean>) respoint.resultObject;
					// A null or empty result still passes an empty list, so the base class gets a
					// result to display.
					if (tempList == null || tempList.size() == 0) {
						super.resultList(mListView, adapter, new ArrayList<TodoListBean>());
						return;
					}
					List<TodoListBean> responseList = new ArrayList<TodoListBean>();
					if(!Utils.ArrayUtils.isEmpty(tempList)) {
						for (TodoMyListBean bean : tempList) {
							responseList.addAll(bean.getTodoList());
						}
					}
					super.resultList(mListView, adapter, responseList);
				} else if (respoint.requestCode == 105) {
					List<TodoListBean> responseList = new ArrayList<TodoListBean>();
					@SuppressWarnings("unchecked")
					List<TodoSecretaryListBean> tempList = (List<TodoSecretaryListBean>) respoint.resultObject;
					if(!Utils.ArrayUtils.isEmpty(tempList)) {
						for (TodoSecretaryListBean bean : tempList) {
							responseList.add(bean.getTodoBean());
						}
					}
					super.resultList(mListView, adapter, responseList);
				}
			}
		}

		@Override
		protected void onRefresh() {
			// Runs the base refresh first, then reissues the query from page 1.
			super.onRefresh();
			resetData();
		}
	}
}
