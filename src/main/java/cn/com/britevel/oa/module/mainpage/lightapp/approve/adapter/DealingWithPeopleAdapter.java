/*
 * Binds approver rows in a ListView from DealingWithPeopleBean items held in the base class list,
 * showing user name, department and a head image loaded by jid through RooyeeUI's application
 * bean. Rows are recycled through a ViewHolder that stores itself as the row view's tag.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.adapter.AbstractBaseAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.DealingWithPeopleBean;

import com.lannonix.unicorn.RooyeeUI;

public class DealingWithPeopleAdapter extends AbstractBaseAdapter<DealingWithPeopleBean> {

	public DealingWithPeopleAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_approve_dealing_with_people_item, parent, false);
			// The holder's constructor sets itself as the view's tag, so no reference is kept
			// here; getTag below fetches it for fresh and recycled rows alike.
			new ViewHolder(convertView);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// 最后一项不显示分割线
		if (position == list.size() - 1) {
			holder.v_line.setVisibility(View.GONE);
		} else {
			// A recycled row may come from the last position with its divider hidden, so
			// visibility must be restored here explicitly.
			holder.v_line.setVisibility(View.VISIBLE);
		}
		DealingWithPeopleBean dealingWithPeopleBean = list.get(position);

		holder.tv_userName.setText(dealingWithPeopleBean.getUsername());
		holder.tv_department.setText(dealingWithPeopleBean.getDepartment());
		// The head image is looked up by the bean's jid, not by its user name.
		RooyeeUI.getInstance().getApplicationBean().loadHeadImage(holder.iv_image, dealingWithPeopleBean.getJid(), true);

		// The filled row is passed to the base class getView, and whatever it returns is what the
		// list shows.
		return super.getView(position, convertView, parent);
	}

	private class ViewHolder {
		private RelativeLayout rl_main;
		private ImageView iv_image;
		private TextView tv_userName;
		private TextView tv_department;
		private View v_line;

		public ViewHolder(View convertView) {
			rl_main = (RelativeLayout) convertView.findViewById(R.id.item_rl);
			iv_image = (ImageView) convertView.findViewById(R.id.item_civ_image);
			tv_userName = (TextView) convertView.findViewById(R.id.item_tv_username);
			tv_department = (TextView) convertView.findViewById(R.id.item_tv_department);
			v_line = convertView.findViewById(R.id.item_v_line);

			convertView.setTag(this);
		}
	}
}
