/*
 * Lists ScopeUserItem rows with checkboxes. Tapping a row toggles its box and adds the contact to,
 * or removes it from, the shared DragAdapter, keeping the two in step. Check state is kept in
 * mCheckStatus by name rather than in the recycled CheckBox, and getView reapplies it on every
 * bind. remove deletes the row chosen earlier by setRemove.
 */
package cn.com.britevel.oa.old_process.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.old_process.bean.ScopeUserItem;

import java.util.HashMap;
import java.util.List;

public class OtherAdapter extends BaseAdapter {
	boolean isVisible = true;
 	public List<ScopeUserItem> mContactList;
	public int remove_position =-1;
	private Context context;

	/**
	 * Only checked names are stored (as true); an unchecked name is simply absent. Two contacts
	 * with the same name share one entry.
	 */
	public HashMap<String,Boolean> mCheckStatus = new HashMap<>();
	private DragAdapter mDragAdapter;

	public OtherAdapter(Context context,List<ScopeUserItem> channelList, DragAdapter mDragAdapter){
		this.context = context;
		this.mContactList = channelList;
		this.mDragAdapter = mDragAdapter;
	}

	public int getCount() {
		return mContactList == null ? 0 : mContactList.size();
	}
	
	public ScopeUserItem getItem(int position) {
		return mContactList != null && mContactList.size() != 0? mContactList.get(position) : null;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_category_item, null);
			vh.mText = (TextView) convertView.findViewById(R.id.text_item);
			vh.mCheck = (CheckBox) convertView.findViewById(R.id.is_tick_cb);
			vh.mItemLL = (LinearLayout) convertView.findViewById(R.id.list_item_ll);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final ScopeUserItem mContact = getItem(position);

		vh.mText.setText(mContact.getName());

		vh.mCheck.isChecked();

		final CheckBox cb = vh.mCheck;

		// The listener is replaced on each bind, so it always acts on the contact and checkbox of
		// the current position.
		vh.mItemLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!cb.isChecked()){
					mCheckStatus.put(mContact.getName(),true);
					mDragAdapter.addItem(mContact);
					cb.setChecked(true);
				}
				else{
					mCheckStatus.remove(mContact.getName());
					mDragAdapter.remove(mContact);
					cb.setChecked(false);
				}
			}
		});

		// Set after the listener is attached, this restores the box for recycled rows, which would
		// otherwise show the previous row's state.
		cb.setChecked(mCheckStatus.get(mContact.getName()) == null? false : true);

		return convertView;
	}

	static class ViewHolder{
		LinearLayout mItemLL;
		TextView mText;
		CheckBox mCheck;
	}
 
	/*** 获取频道列表  */
	public List<ScopeUserItem> getChannnelLst() {
		return mContactList;
	}


	/**
	 * 添加频道列表
	 */
	public void addItem(ScopeUserItem channel) {
		mContactList.add(channel);
		notifyDataSetChanged();
	}

	/**
	 * 设置删除的position
	 */
	public void setRemove(int position){
		remove_position = position;
		notifyDataSetChanged();
	}

	/**
	 * 删除频道列表
	 */
	public void remove() {
		mContactList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}

	/**
	 * 设置频道列表
	 */
	public void setListDate(List<ScopeUserItem> list) {
		mContactList = list;
	}

	/**
	 * 获取是否可见
	 */
	public boolean isVisible(){
		return isVisible;
	}

	/**
	 * 设置可见
	 * @param b
	 */
	public void setVisible(boolean b){
		isVisible = b;
	}

	/**
	 * Clears only the check mark; the contact stays in the DragAdapter.
	 */
	public void removeCheck(int position){
		mCheckStatus.remove(mContactList.get(position).getName());
		this.notifyDataSetChanged();
	}
	public void removeCheck(String name){
		mCheckStatus.remove(name);
		this.notifyDataSetChanged();
	}
}
