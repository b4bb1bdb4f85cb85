/*
 * Shows a drop-down of to-do filter types and reports the chosen type key and label to a Listener.
 * Each call to show rebuilds the option list for the given business code, marks the current type
 * as selected, and anchors the popup slightly up and to the left of the view. Row taps and item
 * checkbox taps both go through onItemClick, which dismisses the popup before notifying the
 * listener.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.todo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BasePopupWindow;
import cn.com.britevel.oa.module.mainpage.lightapp.todo.adapter.TodoCenterSearchPopAdapter;

import java.util.ArrayList;
import java.util.List;

public class TodoCenterSearchPopup extends BasePopupWindow implements AdapterView.OnItemClickListener {

	private TodoCenterSearchPopAdapter adapter;
	private ListView listView;
	private Listener listener;

	public interface Listener {
		void onClickTodoType(String todoType, String text);
	}

	public TodoCenterSearchPopup(Activity activity, Listener listener) {
		super(activity, R.layout.activity_todo_center_search_pop);
		this.listener = listener;
		initView();
		initListener();
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.todo_center_search_pop_lv);
		adapter = new TodoCenterSearchPopAdapter(mActivity) {
			@Override
			protected void onCheckBox(int position) {
				// Checkbox taps reuse the row-click path; parent and view are null, so onItemClick
				// must work from position alone.
				TodoCenterSearchPopup.this.onItemClick(null, null, position, 0);
			}
		};
		listView.setAdapter(adapter);
	}

	private void initListener() {
		listView.setOnItemClickListener(this);
	}

	private void initData(String businessCode) {
		if (businessCode == null) businessCode = "";
		List<TodoCenterSearchPopAdapter.ViewBean> beanList = new ArrayList<TodoCenterSearchPopAdapter.ViewBean>();
		beanList.add(new TodoCenterSearchPopAdapter.ViewBean("all", "全部"));
		if (!("4005".equalsIgnoreCase(businessCode))) {
			beanList.add(new TodoCenterSearchPopAdapter.ViewBean("todo", "待办"));
		}
		beanList.add(new TodoCenterSearchPopAdapter.ViewBean("unread", "待阅"));
		if (!("4005".equalsIgnoreCase(businessCode))) {
			beanList.add(new TodoCenterSearchPopAdapter.ViewBean("done", "已办"));
		}
		beanList.add(new TodoCenterSearchPopAdapter.ViewBean("readed", "已阅"));
		if (!("4005".equalsIgnoreCase(businessCode))) {
			beanList.add(new TodoCenterSearchPopAdapter.ViewBean("mine", "我的"));
		}

		adapter.setList(beanList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissing first runs any dismiss override, such as the arrow reset in the search
		// activity, before the listener updates the type.
		dismiss();
		if (listener != null) {
			listener.onClickTodoType(((TodoCenterSearchPopAdapter.ViewBean) adapter.getItem(position)).todotype,
					((TodoCenterSearchPopAdapter.ViewBean) adapter.getItem(position)).text);
		}
	}

	public void show(View view, String todoType, String businessCode) {
		initData(businessCode);
		adapter.setSelectedByType(todoType);
		// Negative x25 offsets on both axes pull the popup left and up relative to the anchor.
		super.showAsDropDown(view, -mActivity.getResources().getDimensionPixelSize(R.dimen.x25),
				-mActivity.getResources().getDimensionPixelSize(R.dimen.x25));
	}
}
