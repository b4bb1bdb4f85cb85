/*
 * Binds a list of RTP applications into rows showing an icon, a title, an optional description and
 * an add-to-favorites control. The description comes from the application's extra string parsed as
 * JSON. The add control is hidden for apps already marked as favorites. Tapping it collects the
 * app through the RTP manager, then notifies the optional AddClick callback.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPApplication;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class MoreApplicationAdapter extends BaseArrayAdapter<RyRTPApplication> {

    @Inject
    ImageLoader imageLoader;
    @Inject
    RyRTPManager rtpManager;

    @RootContext
    Context context;

    @Inject
    RyJidProperty property;
    @Bean
    ApplicationBean applicationBean;
    private AddClick clickCall;

    @AfterInject
    void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    @Inject
    public MoreApplicationAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.view_application_entry_more, parent, false);
        }

        ImageView imageView = (ImageView) row.findViewById(R.id.image_view);
        TextView titleView = (TextView) row.findViewById(R.id.title_view);
        TextView describeView = (TextView) row.findViewById(R.id.describe_view);
        View addToFavorite = row.findViewById(R.id.add_to_favorite);
        final RyRTPApplication rtpApplication = getItem(position);
        String extraStr=rtpApplication.getExtraStr();
        // A null extra string leaves the description view as the recycled row had it, and invalid
        // JSON is logged and leaves it unchanged as well. An absent or empty description key makes
        // optString return an empty string, which hides the view with INVISIBLE so it keeps its
        // space.
        if(extraStr!=null){
            try {
                JSONObject jsonObject = new JSONObject(extraStr);
                String s = jsonObject.optString("description");
                if(TextUtils.isEmpty(s)) {
                    describeView.setVisibility(View.INVISIBLE);
                } else {
                    describeView.setText(s);
                    describeView.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                RyLog.e(e.getMessage());
            }
        }


        // INVISIBLE, not GONE, keeps the control's space in the layout for favorite apps too.
        if(rtpApplication.isFavoriteApp()) {
            addToFavorite.setVisibility(View.INVISIBLE);
        } else {
            addToFavorite.setVisibility(View.VISIBLE);
        }


        titleView.setText(rtpApplication.getTitle());

        applicationBean.loadApplicationImage(imageView, rtpApplication.getId(), rtpApplication.isCloudApp(), rtpApplication.getImage());

        // A new listener per bind captures this row's application; collect runs first, then the
        // optional callback.
        addToFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rtpManager.collect(rtpApplication.getJid(),true);
                if(clickCall!=null) {
                    clickCall.clickAddButton();
                }
            }
        });

        return row;
    }
    public void setClickCall(AddClick clickCall) {
        this.clickCall = clickCall;
    }
    public interface AddClick{
        void clickAddButton();
    }

}
