package com.lannonix.unicorn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannonix.unicorn.activity.BaseActivity;
import com.lannonix.unicorn.logs.RyLog;

import de.greenrobot.event.EventBus;

/**
 * Base fragment
 */

/**
 * use EventBus to post a message with this method:
 *    some method{
 *       mEventBus.post(int); // post a int type message
 *       }
 *  then you can defined a method in the subclass of BaseFragment,
 *  process the message with this method;
 *  this method must param a int type Object
 * <p/>
 *  public void onEvent(int msg_id){
 *        if(msg_id==0) do something;
 *        if(msg_id==1) do other;
 *                   .........
 *
 *           }
 *
 */

public class BaseFragment extends Fragment {

    /**
     * EventBus throws if a subscriber is registered twice, so any plain registration made in
     * onViewCreated is removed first.
     */
    protected void registerStickyEvent() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().registerSticky(this);
    }

    //this method avoid the tip

    public void onEvent(int msg_id) {

    }

    /**
     * Inside a BaseActivity, the custom action bar gets the menu first. The menu is then cleared
     * so no default items show in the system bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Activity activity = getActivity();
        if(activity instanceof BaseActivity){
            BaseActivity mBaseActivity = (BaseActivity) activity;
            if(mBaseActivity.getCustomActionBar() != null){
                mBaseActivity.getCustomActionBar().onCreateOptionsMenu(menu);
            }
            menu.clear();
        }else{
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        RyLog.d("onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The view can be created again while the fragment stays attached, as on the back stack. The
     * isRegistered check prevents a second registration.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        RyLog.d("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregistering happens only here, so events keep arriving between onDestroyView and onDetach
     * even though no view exists.
     */
    @Override
    public void onDetach() {
        RyLog.i("BaseFragment onDetach, %s", this);
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onStop() {
        RyLog.d("onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        RyLog.d("onDestroy");
        super.onDestroy();
    }
}
