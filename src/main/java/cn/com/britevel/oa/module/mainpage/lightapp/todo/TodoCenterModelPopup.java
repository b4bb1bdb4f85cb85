/*
 * Shows a drop-down list of business modules built from IDNameBean entries and reports the tapped
 * one to a Listener as its id and name. The constructor fills the adapter and sizes the list once;
 * show then marks the current code as selected before anchoring the popup under a view. A footer
 * view starts visible only when there are more than five entries, and the scroll listener hides or
 * re-shows it as the list leaves or returns to its first row.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.todo;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BasePopupWindow;
import cn.com.britevel.oa.common.IDNameBean;
import cn.com.britevel.oa.module.mainpage.lightapp.todo.adapter.TodoCenterModelPopAdapter;

import java.util.List;

public class TodoCenterModelPopup extends BasePopupWindow implements AdapterView.OnItemClickListener {

	public interface Listener {
		void onClickTodoModel(String businessCode, String name);
	}

	private TodoCenterModelPopAdapter adapter;
	private ListView listView;
	private View footerLayout;
	private Listener listener;
	/**
	 * Last first-visible index seen by the scroll listener; it starts at 0 to match the list's
	 * initial top position.
	 */
	private int mFirstVisibleItem = 0;
	private List<IDNameBean> beanList;

	public TodoCenterModelPopup(Activity activity, Listener listener, List<IDNameBean> beanList) {
		super(activity, R.layout.activity_todo_center_model_pop);
		this.listener = listener;
		this.beanList = beanList;
		initView();
		initListener();
		setAlpha(100);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.todo_center_model_pop_lv);
		adapter = new TodoCenterModelPopAdapter(mActivity);
		listView.setAdapter(adapter);
		adapter.setList(beanList);
		adapter.notifyDataSetChanged();
		if (beanList.size() <= 5) {
			listView.getLayoutParams().height = beanList.size() + beanList.size()
														* mActivity.getResources().getDimensionPixelSize(R.dimen.y100);
		} else {
			listView.getLayoutParams().height = beanList.size() + 5
														* mActivity.getResources().getDimensionPixelSize(R.dimen.y100);
		}
		footerLayout = (View) findViewById(R.id.todo_center_model_pop_footer_layout);
		// With five or fewer entries the footer starts hidden.
		if (beanList.size() > 5) {
			footerLayout.setVisibility(View.VISIBLE);
		} else {
			footerLayout.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Acts only when the top row crosses index 0: scrolling from 0 to 3 hides the
				// footer, from 3 back to 0 shows it, and 3 to 4 changes nothing.
				if ((mFirstVisibleItem == 0 || firstVisibleItem == 0) && mFirstVisibleItem != firstVisibleItem) {
					if (firstVisibleItem == 0) {
						footerLayout.setVisibility(View.VISIBLE);
					} else {
						footerLayout.setVisibility(View.GONE);
					}
				}
				mFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		IDNameBean nameBean = adapter.getItem(position);
		if (listener != null) {
			// The bean's id is passed on as the business code.
			listener.onClickTodoModel(nameBean.id, nameBean.name);
		}
	}

	public void show(View view, String businessCode) {
		// A null code becomes empty before it reaches the adapter's selection.
		if (businessCode == null) {
			businessCode = "";
		}
		adapter.setSelected(businessCode);
		super.showAsDropDown(view, 0, view.getTop());
	}
}
