/*
 * Picker that lists the given strings and reports the tapped one to a listener, then closes. The
 * constructor inflates the layout and wraps each string in a map so SimpleAdapter can bind it. It
 * keeps that map list so onItemClick can turn a clicked position back into the string.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.britevel.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审批流程 —> 驳回的那个选择框
 *
 */

public class SimpleListSelectDialog extends Dialog implements AdapterView.OnItemClickListener{

    private ListView mAll_listview;
    private final SimpleAdapter mSimpleAdapter;
    private OnItemSelect mOnItemSelect;
    private List<Map<String, String>> mMapList;


    public SimpleListSelectDialog(Context context, int theme, List<String> source) {
        super(context, theme);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_up_simple_list_select_dialog, null);

        // requestWindowFeature has to come before setContentView. Back and outside taps are
        // disabled, and the only dismiss call here is in onItemClick.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view);

        mAll_listview = (ListView) view.findViewById(R.id.all_listview);

        // The "title" key ties each map entry to the approval_node_tv_name text view of its row.
        mSimpleAdapter = new SimpleAdapter(context, getMapList(source), R.layout.simple_list_select_item,
                new String[]{"title"} , new int[]{R.id.approval_node_tv_name});
        mAll_listview.setAdapter(mSimpleAdapter);
        mAll_listview.setOnItemClickListener(this);

    }

    private List<? extends Map<String, String>> getMapList(List<String> source) {
        // mMapList is rebuilt on every call and read later by onItemClick; the order and any
        // duplicates from source are kept.
        mMapList = new ArrayList<>();
        Map<String, String> mMap = null;
        for (String str : source) {
            mMap = new HashMap<>();
            mMap.put("title", str);
            mMapList.add(mMap);
        }
        return mMapList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnItemSelect != null) {
            // The listener runs before dismiss, and the dialog closes even when no listener is
            // set.
            mOnItemSelect.onItemSelect(mMapList.get(position).get("title"));
        }
        dismiss();
    }

    public interface OnItemSelect {
        void onItemSelect(String item);
    }

    public OnItemSelect getOnItemSelect() {
        return mOnItemSelect;
    }

    public void setOnItemSelect(OnItemSelect onItemSelect) {
        this.mOnItemSelect = onItemSelect;
    }
}
