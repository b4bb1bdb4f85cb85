package cn.com.britevel.oa.view.imageselected;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部选项列表（每行一段居中文字），用于 AlertDialog.Builder.setAdapter
 */
public class LogoutAdapter extends BaseAdapter {
    private final Context context;
    private List<String> dataList = new ArrayList<>();

    public LogoutAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public String getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            textView.setTextColor(Color.parseColor("#333333"));
        }
        textView.setText(getItem(position));
        return textView;
    }
}
