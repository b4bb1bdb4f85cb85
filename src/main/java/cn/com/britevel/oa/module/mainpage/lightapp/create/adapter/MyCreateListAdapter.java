/*
 * Binds ModuleItem entries to list rows that show a name and an icon, recycling row views through
 * a holder kept in each view's tag. Each holder listens for taps on its row and passes the row's
 * current position and icon resource id to the listener set on the adapter, if one is set.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.create.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.adapter.AbstractBaseAdapter;
import cn.com.britevel.oa.old_main.bean.ModuleItem;

public class MyCreateListAdapter extends AbstractBaseAdapter<ModuleItem> {
	private OnCreateListItemClickListener onCreateListItemClickListener;
	public MyCreateListAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModuleItem bean = getItem(position);
		CreateListViewHolder holder = null;
		// New rows inflate the layout and store a holder in the tag; recycled rows reuse that
		// holder, so every field below must be bound again on each call.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.create_list_item, null);
			holder = new CreateListViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CreateListViewHolder) convertView.getTag();
		}
		// Position and icon id are refreshed on every bind because a recycled holder still carries
		// the values of the row it showed before, and clicks report these fields.
		holder.position = position;
		holder.module_name.setText(bean.getmModuleName());
		holder.module_icon.setBackgroundResource(bean.getmPic());
		holder.module_icon_id = bean.getmPic();
		return convertView;
	}
	
	/**
	 * The holder is also the row's click listener, attached once to the root view when the row is
	 * first created.
	 */
	private class CreateListViewHolder implements View.OnClickListener {
		RelativeLayout root_view;
		ImageView module_icon;
		TextView module_name;
		ImageView module_arrow;
		int module_icon_id;
		int position;
		
		public CreateListViewHolder(View view) {
			root_view = (RelativeLayout) view.findViewById(R.id.rl_create_root);
			module_icon = (ImageView) view.findViewById(R.id.iv_module_icon);
			module_name = (TextView) view.findViewById(R.id.tv_module_name);
			module_arrow = (ImageView) view.findViewById(R.id.iv_module_arrow);
			root_view.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// Taps that arrive before a listener is set are ignored.
			if (onCreateListItemClickListener != null) 
				onCreateListItemClickListener.onCreateItemClick(position, module_icon_id);
		}
		
	}
	
	public void setOnCreateListItemClickListener(OnCreateListItemClickListener onCreateListItemClickListener) {
		this.onCreateListItemClickListener = onCreateListItemClickListener;
	}
	
	public interface OnCreateListItemClickListener{
		public void onCreateItemClick(int index, int module_icon_id);
	}
	
}
