/*
 * Shows the user's feedback history in a RecyclerView and opens a detail screen for a tapped
 * entry. onCreate builds a FeedBackModel with this fragment as its listener, and onViewCreated
 * then sets up the list. The list is first filled from the model's cache and then a network lookup
 * is started. The reply reaches onRespointMessage; for request code 202 updateData parses it off
 * the main thread, stores it in the cache and replaces the adapter's items. The model must exist
 * before initHistory runs, and mAdapter must exist before an update finishes.
 */
package cn.com.britevel.oa.module.mine.feebback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespoint;
import cn.com.britevel.oa.http.HttpViewRespointListener;
import cn.com.britevel.oa.http.model.FeedBackModel;
import cn.com.britevel.oa.module.mainpage.lightapp.more.BaseItemTouchListener;
import cn.com.britevel.oa.module.mine.feebback.adapter.HistorySuggestAdapter;
import cn.com.britevel.oa.module.mine.feebback.bean.SuggestBean;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.DividerGridItemDecoration;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass showing the feedback history list.
 * Activities that contain this fragment may implement the
 * {@link FeebBackHistotyListFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FeebBackHistotyListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FeebBackHistotyListFragment extends Fragment implements HttpViewRespointListener, BaseItemTouchListener<SuggestBean.SuggestObj> {

    /**
     * Used as the log tag for the response trace in onRespointMessage.
     */
    private final String TAG = "FeebBackHistotyListFragment";
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private Context mContext;
    private HistorySuggestAdapter mAdapter;
    private FeedBackModel mFeedBackModel;

    public FeebBackHistotyListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FeebBackHistotyListFragment.
     */
    public static FeebBackHistotyListFragment newInstance(String param1, String param2) {
        FeebBackHistotyListFragment fragment = new FeebBackHistotyListFragment();
        Bundle args = new Bundle();
        // param1 is stored under "param0" and param2 under "param1", matching the keys onCreate
        // reads back.
        args.putString("param0", param1);
        args.putString("param1", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param0");
            mParam2 = getArguments().getString("param1");
        }
        // The host activity serves as the Context for toasts, the model, the adapter and Glide.
        mContext = getActivity();
        // Passing this as the listener routes every model response into onRespointMessage.
        mFeedBackModel = new FeedBackModel(mContext, C.USER_NAME, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feeb_back_histoty_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initHistory calls getView(), which only returns the inflated layout once onCreateView
        // has returned, so setup waits until here.
        initHistory();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is set only when the host implements the interface; otherwise onButtonPressed
        // does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host activity once the fragment is detached.
        mListener = null;
    }

    @Override
    public void onRespointMessage(HttpViewRequest request, HttpViewRespoint respoint) {
        // Any error is shown as a toast, and the result is not processed at all.
        if (respoint.error != null) {
            Toast.makeText(mContext, respoint.error.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            switch (respoint.requestCode) {
                // Only request code 202 is handled; responses with other codes are ignored.
                case 202:// 查询反馈历史
                    String result = (String) respoint.resultObject;
                    Utils.L.i(TAG, "params:" + request.toString() + " result:" + result);
                    // A null or empty reply leaves the cached items on screen.
                    if (!TextUtils.isEmpty(result)) {
                        updateData(result);
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemClick(SuggestBean.SuggestObj item, int position) {
        // 查看反馈信息
        toFeedBackInfo(item);
    }


    public void updateData(String result) {
        // doInBackground runs on a worker thread and onPostExecute on the main thread, so parsing
        // and caching stay off the UI thread while the adapter is changed only on it.
        new AsyncTask<String, Void, List>() {
            @Override
            protected List doInBackground(String... params) {
                // The list is null when parseJson fails, and that value is still cached and
                // returned.
                List list = parseJson(params[0]);
                // 存储反馈历史消息到本地
                mFeedBackModel.saveCacheFeebBackList(list);
                return list;
            }

            // Runs on the main thread and relies on mAdapter having been created in initHistory.
            @Override
            protected void onPostExecute(List list) {
                // 更新列表
                mAdapter.setAllItem(list);
            }
        }.execute(result);
    }


    private void initHistory() {
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.feedback_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(mContext, R.drawable.divider_bg));
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(new AutoLoadScrollListener());
        // 加载反馈历史消息
        List<SuggestBean.SuggestObj> list = mFeedBackModel.getCacheFeebBackList();
        // Starting from the cached list lets earlier feedback show before the network reply
        // arrives.
        mAdapter = new HistorySuggestAdapter(mContext, list);
        mAdapter.setListener(this);
        recyclerView.setAdapter(mAdapter);
        // 查找反馈历史消息
        mFeedBackModel.findFeedBackList();
    }

    /**
     * Takes the "suggests" array from the top-level object, turns it back into a string and lets
     * fastjson map it to SuggestObj items; {"suggests":[{...},{...}]} gives a two-element list. If
     * "suggests" is absent, optJSONArray returns null, the toString call throws, the catch logs it
     * and null is returned.
     */
    private List<SuggestBean.SuggestObj> parseJson(String result) {
        List<SuggestBean.SuggestObj> list = null;
        try {
            JSONObject obj = new JSONObject(result);
            JSONArray arr = obj.optJSONArray("suggests");
            list = JSON.parseArray(arr.toString(), SuggestBean.SuggestObj.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private void toFeedBackInfo(SuggestBean.SuggestObj item) {
        Intent intent = new Intent(mContext, FeedBackInfoActivity.class);
        // The whole item is passed as a JSON string extra under the key "param0".
        intent.putExtra("param0", JSON.toJSONString(item));
        startActivity(intent);
    }

    /**
     * This interface may be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    private class AutoLoadScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Glide requests are paused while the list is dragged or settling and resumed when it
            // goes idle, so images load only when scrolling stops; any other state goes to the
            // superclass.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:// 空闲，停止滚动
                    // load images
                    Glide.with(mContext).resumeRequests();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:// 拖动中
                    // do not load images
                    Glide.with(mContext).pauseRequests();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:// 惯性滚动
                    // do not load images
                    Glide.with(mContext).pauseRequests();
                    break;
                default:
                    super.onScrollStateChanged(recyclerView, newState);
                    break;
            }
        }
    }
}
