/*
 * Shows a grid of extra chat actions and routes each tap by button type. Media, file, location,
 * SMS and phone actions go to an IChatButtonDelegate, and SIP audio and video calls start through
 * ScreenAV. Application buttons start through ApplicationHelper while the host activity shows and
 * hides a loading state. Buttons are collected with add and pushed to the adapter in afterViews or
 * notifyDataSetChanged. setDelegate supplies both the delegate and the bare jid used to look up
 * the peer's SIP address and mobile number.
 */
package com.lannonix.unicorn.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lannonix.unicorn.adapter.ExtendButtonAdapter;
import com.lannonix.unicorn.adapter.ExtendButtonAdapter.ExtendButton;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.helper.ApplicationHelper;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPApplication;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.fenvavia.imsdroid.screens.ScreenAV;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.services.INgnSipService;

@EFragment(resName = "fragment_chat_button")
public class ChatButtonFragment extends BaseInjectFragment {

    /**
     * Must be set through setDelegate before the first tap, since the photo, camera, video, file,
     * location, SMS and local call cases call it without a null check.
     */
    IChatButtonDelegate mDelegate;

    @ViewById(resName = "extend_button_gridview")
    GridView mGVExtButton;

    @Bean
    ExtendButtonAdapter mExtButtonAdapter;

    /**
     * May be filled by add before the views exist; afterViews creates it only when add was never
     * called.
     */
    List<ExtendButton> mBtnList;

    ClickApplicationListener mListener;

    @Bean
    ApplicationBean mAppBean;
    @Bean
    ApplicationHelper applicationHelper;

    @Inject
    RyJidProperty mProperty;

    @Inject
    INgnSipService mSipService;

    /**
     * Copied from the delegate in setDelegate; it is the key for the SIP address and mobile number
     * lookups.
     */
    String mBareJid;

    /**
     * Throws when the activity does not implement ClickApplicationListener, which clickApplication
     * calls without a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (ClickApplicationListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.getClass().getSimpleName() + "must implements " + "ClickApplicationListener");
        }
    }

    @AfterViews
    void afterViews() {
        if (mBtnList == null) {
            mBtnList = new ArrayList<ExtendButton>();
        }
        // Later add calls reach the grid only through notifyDataSetChanged, which sets the list
        // again and refreshes the adapter.
        mExtButtonAdapter.setData(mBtnList);
        mGVExtButton.setAdapter(mExtButtonAdapter);
        mGVExtButton.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type of the button at this position decides the action; a type with no case
                // below does nothing.
                ExtendButton.Type proceedType = mExtButtonAdapter.getButtonItem(position).getType();
                switch (proceedType) {
                    case photo:
                        mDelegate.onImageButtonClick();
                        break;
                    case camera:
                        mDelegate.onCameraButtonClick();
                        break;
                    case record_video:
                        mDelegate.onVideoButtonClick();
                        break;

                    case file:
                        mDelegate.onFileButtonClick();
                        break;
                    case location:
                        mDelegate.onLocationButtonClick();
                        break;
                    // Audio and video SIP calls share one check, isSipAvailable. When it fails,
                    // only a toast appears and no call is placed.
                    case sip:
                        if (isSipAvailable()) {
                            ScreenAV.makeCall(getContext(), mProperty.getSip(mBareJid), NgnMediaType.Audio);
                        } else {
                            mAppBean.showToast(getActivity(), R.string.chat_sipservice_cannot_used_tip);
                        }
                        break;
                    // SMS and local calls are skipped silently, with no toast, when the peer has
                    // no mobile number.
                    case sms:
                        if (!TextUtils.isEmpty(mProperty.getMobile(mBareJid))) {
                            mDelegate.doSmsAction(getContext(), mProperty.getMobile(mBareJid));
                        }
                        break;
                    case local_voice:
                        if (!TextUtils.isEmpty(mProperty.getMobile(mBareJid))) {
                            mDelegate.doCallAction(getContext(), mProperty.getMobile(mBareJid));
                        }
                        break;
                    case sip_video:
                        if (isSipAvailable()) {
                            ScreenAV.makeCall(getContext(), mProperty.getSip(mBareJid), NgnMediaType.Video);
                        } else {
                            mAppBean.showToast(getActivity(), R.string.chat_sipservice_cannot_used_tip);
                        }
                        break;
                    case application:
                        clickApplication(position);
                        break;
                }
            }

        });

    }

    /**
     * Loading is shown when ApplicationHelper reports the start and hidden on completion. The
     * position indexes the same adapter the tap came from.
     */
    private void clickApplication(int position) {
        RyRTPApplication application = mExtButtonAdapter.getItem(position).getApplication();
        applicationHelper.startApplication(getActivity(), application,new ApplicationHelper.StartApplicationListener(){
            @Override
            public void onStart() {
                super.onStart();
                mListener.showAppLoading();
            }
            @Override
            public void onComplete() {
                super.onComplete();
                mListener.hideAppLoading();
            }
        });
    }


    public void setDelegate(IChatButtonDelegate delegate) {
        mDelegate = delegate;
        mBareJid = mDelegate.getBareJid();
    }

    /**
     * Appends without checking for duplicates and without refreshing the grid, so call
     * notifyDataSetChanged afterwards.
     */
    public void add(ExtendButton button) {
        if (mBtnList == null) {
            mBtnList = new ArrayList<>();
        }
        mBtnList.add(button);
    }

    public void notifyDataSetChanged() {
        mExtButtonAdapter.setData(mBtnList);
        mExtButtonAdapter.notifyDataSetChanged();
    }

    /**
     * Both conditions must hold. For example, a registered service with an empty SIP address for
     * the peer returns false, so the tap shows the toast.
     */
    private boolean isSipAvailable() {
        return mSipService.isRegistered() && !TextUtils.isEmpty(mProperty.getSip(mBareJid));
    }

    public interface ClickApplicationListener {

        void showAppLoading();

        void hideAppLoading();
    }

}
