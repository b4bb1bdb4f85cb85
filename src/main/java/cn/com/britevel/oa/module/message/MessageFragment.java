/*
 * Shows a header bar titled for messages and fills the message_frame container with the session
 * list fragment built by SessionNewFragment_ each time the view is created.
 */
package cn.com.britevel.oa.module.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseFragment;
import cn.com.britevel.oa.view.HeaderBar;

import com.lannonix.unicorn.fragment.SessionNewFragment_;

/**
 * 消息页：标题栏下嵌入即时通讯的会话列表
 */
public class MessageFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public MessageFragment() {
    }

    /**
     * Stores both strings as fragment arguments so they survive recreation.
     */
    public static MessageFragment newInstance(String param1, String param2) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HeaderBar headerBar = new HeaderBar(getActivity(), view, null);
        headerBar.setBack(0);
        headerBar.setTitle("消息");
        headerBar.addSkinView();
        // replace rather than add, so a recreated view never stacks a second session list in the
        // container; the child manager ties that fragment's lifecycle to this one.
        getChildFragmentManager().beginTransaction().replace(R.id.message_frame, SessionNewFragment_.builder().build()).commit();
    }
}
