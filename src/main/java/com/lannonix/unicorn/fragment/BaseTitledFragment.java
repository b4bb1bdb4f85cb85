/*
 * Builds a screen with a title bar above a content area that subclasses supply; the bar holds the
 * account's head image, a center slot and a right slot. onCreateView inflates the frame and lets
 * setCustomTitleBar fill the slots through the setCenterView and setRightView overloads. It then
 * adds getContentView's view to the container and loads the head image. The host activity must
 * implement HeadClickListener, which receives taps on the head image, and the image is reloaded on
 * connection state changes or when the current account's head image changes.
 */
package com.lannonix.unicorn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

/**
 * This is the base fragment that has a title bar
 */
public abstract class BaseTitledFragment extends RyBaseRxFragment {
    private RelativeLayout centerView;
    private RelativeLayout rightView;
    private LinearLayout baseContainer;
    protected abstract void setCustomTitleBar();

    private ImageView headView;
    private LayoutInflater inflater;

    /**
     * Used by updateTitle to pick the account whose head image is shown; it is filled by
     * injection, not by this class.
     */
    @Inject
    RyConnection connection;
    ApplicationBean applicationBean;
    @Inject
    EventBus eventBus;

    public abstract interface HeadClickListener {
        public abstract void clickHeadImage();
    }

    private HeadClickListener mListener;

    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Fails fast with a RuntimeException when the activity does not implement HeadClickListener,
     * so the click handler has a listener once the fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (HeadClickListener) activity;
        } catch (Exception e) {
            throw new RuntimeException("must  implements HeadClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate so it exists before onCreateView calls updateTitle.
        applicationBean = ApplicationBean_.getInstance_(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Kept for the setCenterView and setRightView overloads that take a layout resource id.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_base_titled, container, false);
        centerView = (RelativeLayout) view.findViewById(R.id.center_view);
        rightView = (RelativeLayout) view.findViewById(R.id.right_view);
        baseContainer = (LinearLayout) view.findViewById(R.id.base_container);
        // Runs after both slots are looked up and the inflater is stored, so subclasses may call
        // any setter here. Setters called before onCreateView fail, because the slots are still
        // null.
        setCustomTitleBar();
        baseContainer.addView(getContentView(inflater, baseContainer));
        headView = (ImageView) view.findViewById(R.id.head_image);
        // Needs headView, found just above, and applicationBean, set in onCreate.
        updateTitle();
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.clickHeadImage();
                }
            }
        });

        return view;
    }

    /**
     * The setters add to the slot rather than replace its content, so calling one twice stacks two
     * views.
     */
    public void setCenterView(View centerView, ViewGroup.LayoutParams params) {
        this.centerView.addView(centerView, params);
    }

    /**
     * Inflates with no parent, then centers the result with wrap_content sizing through
     * setCenterView(View).
     */
    public void setCenterView(int res) {
        setCenterView(inflater.inflate(res, null));
    }

    public void setCenterView(int res, ViewGroup.LayoutParams params) {
        this.centerView.addView(inflater.inflate(res, null), params);
    }

    public void setCenterView(View centerView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.centerView.addView(centerView, params);
    }

    public void setRightView(int res) {
        setRightView(inflater.inflate(res, null));
    }

    public void setRightView(int res, ViewGroup.LayoutParams params) {
        this.rightView.addView(inflater.inflate(res, null), params);
    }

    public void setRightView(View rightView, ViewGroup.LayoutParams params) {
        this.rightView.addView(rightView, params);
    }

    public void setRightView(View rightView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.rightView.addView(rightView, params);
    }

    void updateTitle() {
        applicationBean.loadHeadImage(headView, connection.getJid());
    }

    /**
     * Delivered by EventBus on the main thread. It ignores property changes for other jids and
     * changes that do not touch the head image.
     */
    public void onEventMainThread(RyJidProperty.RyEventPropertyChange event) {
        if (XMPPUtils.sameJid(event.getJid(), connection.getJid(), false) && event.isHeadImageChanged())
            updateTitle();
    }

    /**
     * Reloads the head image on every connection state change, whatever the new state is.
     */
    public void onEventMainThread(RyConnection.RyEventConnectionState event) {
        updateTitle();
    }

}
