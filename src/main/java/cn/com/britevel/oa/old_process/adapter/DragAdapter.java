/*
 * Backs a draggable grid of ScopeUserItem names through DragGridBaseAdapter: reorderItems moves
 * one item by adjacent swaps, and setHideItem blanks one cell while it is dragged. OtherAdapter
 * adds and removes contacts here as its rows are checked or unchecked.
 */
package cn.com.britevel.oa.old_process.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.old_process.bean.ScopeUserItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {
	/* 需要隐藏的item位置，-1表示不隐藏 */
	private int mHidePosition = -1;
	private List<ScopeUserItem> mContactList = new ArrayList<ScopeUserItem>();
	private LayoutInflater mInflater;
 
	/**
	 * The caller's list is used directly, so edits made here also change that list.
	 */
	public DragAdapter(Context context, List<ScopeUserItem> list) {
		this.mContactList = list;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the field's empty ArrayList, so addItem works without a list being supplied.
	 */
	public DragAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mContactList == null? 0 : mContactList.size();
	}

	@Override
	public ScopeUserItem getItem(int position) {
		// Returns null only for an empty list; an out-of-range index on a non-empty list still
		// throws.
		return mContactList != null && mContactList.size() != 0? mContactList.get(position) : null;
	}
 
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  // A new view is inflated on every call and convertView is ignored, so a cell hidden
		  // earlier cannot reappear invisible in another position.
		  View view = mInflater.inflate(R.layout.transactor_grid_item, null);
		  ImageView mDeleteMarkIV = (ImageView) view.findViewById(R.id.close_item_image);  
	      TextView mTextView = (TextView) view.findViewById(R.id.item_text);  
		  mTextView.setText(mContactList.get(position).getName());  
		  if (position == mHidePosition) {  
	            view.setVisibility(View.INVISIBLE);  
		  } 
	      return view;  
	}
 
	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(mContactList, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(mContactList, i, i - 1);
			}
		}
	}
 
	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

	public void addItem(ScopeUserItem channel){
		mContactList.add(channel);
		notifyDataSetChanged();
	}

	public void remove(ScopeUserItem item) {
		mContactList.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * The int overload removes by index; remove(ScopeUserItem) removes by equality.
	 */
	public void remove(int item) {
		mContactList.remove(item);
		notifyDataSetChanged();
	}
}
