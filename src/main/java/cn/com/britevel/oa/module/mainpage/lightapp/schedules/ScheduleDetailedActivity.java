/*
 * Shows one calendar schedule, chosen by the item id in the launching intent, and lets the user
 * reply to it or open its attachments. onCreate binds the views, then loadSchedulesData asks the
 * presenter for the schedule JSON; its onNext parses a ScheduleBean, and initView fills each
 * section in turn, where later steps may override the reply bar visibility chosen by earlier ones.
 * The attendee heads are drawn at once from the raw attendee strings and are refreshed with names
 * and heads when an asynchronous LDAP lookup returns. Tapping an attachment either opens a file
 * already saved under the app's files directory, or downloads, decodes and saves it first. A reply
 * sends a numeric status, posts an EventBus event and closes the screen.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.http.download.Utils.OpenAffixUtil;
import cn.com.britevel.oa.jsbridgex5.BridgeWebView;
import cn.com.britevel.oa.jsbridgex5.DefaultHandler;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter.AttachmentsAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.ParticipantsBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.RequiredAttendeesBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.ScheduleAffixBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.ScheduleBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.calendar.SpecialCalendar;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.event.SchedulesManageEvent;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.presenter.ScheduleDetailedContract;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.presenter.ScheduleDetailedPresenter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.presenter.ScheduleMessageHelper;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;
import cn.com.britevel.oa.view.LoadingDialog;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.Observer;

/**
 * The activity is its own View.OnClickListener: findViews registers it for the participants row
 * and the three reply buttons, and onClick dispatches on the view id.
 */
public class ScheduleDetailedActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "ScheduleDetailedActivity";
    /**
     * Created in initData. Every network call (details, LDAP lookup, attachment download, reply)
     * goes through it and returns an rx Observable that this class subscribes to.
     */
    private ScheduleDetailedContract.Presenter mPresenter;

    /**
     * Null until the detail request returns, and still null when JsonUtils cannot map the
     * response; initView checks for that before any section reads it.
     */
    private ScheduleBean mScheduleBean;

    private LinearLayout ll_main;
    private LinearLayout ll_notDate;
    private ScrollView sl_main;
    private TextView tv_mainContent;
    private TextView tv_startDate;
    private TextView tv_startTime;
    private TextView tv_endDate;
    private TextView tv_endTime;
    private TextView tv_alarm;
    private TextView tv_location;
    private LinearLayout ll_person;
    private RelativeLayout rl_sponsor;
    private ImageView iv_sponsor;
    private TextView tv_sponsor;
    private LinearLayout ll_participants;
    private TextView tv_participants;
    private LinearLayout ll_participantsList;
    private BridgeWebView bwv_detailed;
    private LinearLayout ll_attachments;
    private ListView lv_attachments;
    /**
     * The same list object as mScheduleBean.attachments when the bean has one, so the renaming in
     * setDetailed shows up here. After a download, the entry at the tapped position is replaced by
     * the fetched bean.
     */
    private List<ScheduleAffixBean> attachments;
    private LinearLayout ll_submit;
    private TextView tv_tempAccept;
    private TextView tv_accept;
    private TextView tv_refuse;

    /**
     * Read from the intent and sent with the detail request, the reply and each attachment
     * download.
     */
    private String itemId;
    /**
     * Stays null until the LDAP lookup returns a non-empty list. onClick serializes it with Gson
     * as it stands, which yields the text null when no lookup result has arrived.
     */
    private List<ParticipantsBean> participantsBeanList;
    /* Index of the last participant head shown; that slot shows the "more" icon */
    private int participantsMaxSize = 5;

    /**
     * Holds 1, 2 or 3. onClick sets it just before submitScheduleStatus, and the completion
     * callback reads it again for the event.
     */
    private String submitStatus = "";

    private String tempDate;

    /**
     * Start date as yyyy-MM-dd, set by setAlarmTimeAndDate. A reply only counts as done, with the
     * event and finish, when this is non-empty.
     */
    private String startDateStr;
    /**
     * Parsed end time. It is null when start or end is missing or parsing failed, and then
     * initView skips the ended check.
     */
    private Date endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduledetailed);
        // Views must be bound before initData, because the load it starts fills them from its
        // callbacks.
        findViews();
        initData();
    }

    private void initData() {
        // The presenter must exist before loadSchedulesData subscribes to it, so it is created
        // first.
        mPresenter = new ScheduleDetailedPresenter(this);
        itemId = getIntent().getStringExtra("itemId");
        tempDate = String.valueOf(System.currentTimeMillis());
        loadSchedulesData();
    }

    /**
     * Fills the UI from the loaded schedule.
     */
    private void initView() {
        // Sections run in a fixed order. setMainContentAndLocation shows or hides the reply bar
        // from the subject, setPersonsAndSubmitStatus may hide it again, and the end-time check
        // may hide it too. setSubmitLayoutStatus then reads the final state to size the scroll
        // view, so running it earlier would leave a stale margin.
        if (mScheduleBean != null) {
            setHeader();
            setMainContentAndLocation();
            setAlarmTimeAndDate();
            // attachments must be assigned before setDetailed, which renames entries of this same
            // list, and before setAttachments, which shows it.
            if (mScheduleBean.attachments != null) {
                attachments = mScheduleBean.attachments;
            } else {
                attachments = new ArrayList<>();
            }
            setDetailed();
            setAttachments();
            setPersonsAndSubmitStatus();
            // The ended check runs only while the bar is still visible and an end time was parsed.
            // When SpecialCalendar.completionTimeByLong returns true for the current time against
            // the end time, replies are no longer offered.
            if (ll_submit.getVisibility() == View.VISIBLE && endDate != null) {
                long currentLong = System.currentTimeMillis();
                long endLong = SpecialCalendar.dateToLong(endDate);
                boolean isEnd = SpecialCalendar.completionTimeByLong(currentLong,endLong);
                if (isEnd) {
                    ll_submit.setVisibility(View.GONE);
                }
            }
            setSubmitLayoutStatus();
        } else {
            // Reached when JsonUtils returned null for a non-empty response; the caller has
            // already made the main layout visible.
            Utils.ToastUtils.show(this,"\u83b7\u53d6\u65e5\u7a0b\u8be6\u7ec6\u6570\u636e\u683c\u5f0f\u5f02\u5e38");
        }
    }

    private void setHeader() {
        // Icon ids stay 0 when no icon applies, and 0 is passed to HeaderBar for that slot.
        // Sensitivity Private adds one icon, importance High or Low picks one of two others, and
        // any other importance adds none.
        int drawable_ys = 0;
        if (!TextUtils.isEmpty(mScheduleBean.sensitivity) && TextUtils.equals(mScheduleBean.sensitivity,"Private")) {
            drawable_ys = R.drawable.schedules_status_ys;
        }
        int drawable_zy = 0;
        if (!TextUtils.isEmpty(mScheduleBean.importance)) {
            if (TextUtils.equals(mScheduleBean.importance,"High")) {
                drawable_zy = R.drawable.schedules_status_zy_h;
            } else if (TextUtils.equals(mScheduleBean.importance,"Low")) {
                drawable_zy = R.drawable.schedules_status_zy_d;
            }
        }
        HeaderBar headerBar = new HeaderBar(this,"\u65e5\u7a0b\u8be6\u60c5",drawable_ys,drawable_zy);
        // HeaderBar looks up its extra views by the drawable id it was given, so padding is set
        // only for icons that were actually requested.
        if (drawable_ys != 0) {
            headerBar.getOtherViewById(drawable_ys).setPadding(0,0,Utils.DisplayUtil.dip2px(10),0);
        }
        if (drawable_zy != 0) {
            headerBar.getOtherViewById(drawable_zy).setPadding(0,0,Utils.DisplayUtil.dip2px(10),0);
        }
    }
    
    /**
     * Shows the Base64-encoded subject and location.
     */
    private void setMainContentAndLocation() {
        try {
            // Subject and location arrive Base64-encoded as UTF-8 text. A missing value, or one
            // that decodes to the word null, falls back to a fixed placeholder.
            String subject = "\u65e0\u4e3b\u9898";
            if (!TextUtils.isEmpty(mScheduleBean.subject)) {
                subject = new String(Base64.decode(mScheduleBean.subject.getBytes("utf-8"),
                    Base64.NO_WRAP),"utf-8");
                if (!TextUtils.equals(subject,"null")) {
                    // A reply prefix is added for Tentative or Accept unless the decoded subject
                    // already contains the fixed marker string checked below. Other response types
                    // leave the subject unchanged.
                    if (!TextUtils.isEmpty(mScheduleBean.myResponseType) && !subject.contains(
                            "\u5df2\u53d6\u6d88:")) {
                        if (TextUtils.equals(mScheduleBean.myResponseType,"Tentative")) {
                            subject = "\u5df2\u6682\u5b9a\uff1a" + subject;
                        } else if (TextUtils.equals(mScheduleBean.myResponseType,"Accept")) {
                            subject = "\u5df2\u63a5\u53d7\uff1a" + subject;
                        }
                    }
                } else {
                    subject = "\u65e0\u4e3b\u9898";
                }
            }
            tv_mainContent.setText(subject);
            // The reply bar is first shown or hidden here from the marker in the subject; later
            // steps in initView may still hide it.
            if (subject.contains("\u5df2\u53d6\u6d88:")) {
                ll_submit.setVisibility(View.GONE);
            } else {
                ll_submit.setVisibility(View.VISIBLE);
            }
            String location = "\u65e0\u5730\u70b9";
            if (!TextUtils.isEmpty(mScheduleBean.location)) {
                location = new String(Base64.decode(mScheduleBean.location.getBytes("utf-8"),
                    Base64.NO_WRAP),"utf-8");
                if (TextUtils.equals(location,"null")) {
                    location = "\u65e0\u5730\u70b9";
                }
            }
            tv_location.setText(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the reminder and the start and end date and time.
     */
    private void setAlarmTimeAndDate() {
        // A reminder is shown only when reminderIsSet is the text true and a minute count is
        // present; that count must parse as an int.
        if (!TextUtils.isEmpty(mScheduleBean.reminderIsSet) && TextUtils.equals(
                mScheduleBean.reminderIsSet,"true") && !TextUtils.isEmpty(
                mScheduleBean.reminderMinutesBeforeStar)) {
            int alarmTime = Integer.parseInt(mScheduleBean.reminderMinutesBeforeStar);
            // Integer division picks the largest whole unit: 90 gives 1 hour, 2000 gives 1 day
            // (2000/60/24), and 10080 gives 1 week. 0 gets its own text, while 1 to 59 and
            // negative values fall to the minutes branch.
            if (alarmTime >= 60 && alarmTime < (60 * 24)) {
                tv_alarm.setText(String.valueOf((alarmTime / 60) + "\u5c0f\u65f6\u524d"));
            } else if (alarmTime >= (60 * 24) && alarmTime < ((60 * 24) * 7)) {
                tv_alarm.setText(String.valueOf((alarmTime / 60 / 24) + "\u5929\u524d"));
            } else if (alarmTime >= ((60 * 24) * 7)) {
                tv_alarm.setText(String.valueOf((alarmTime / 60 / 24 / 7) + "\u5468\u524d"));
            } else if (alarmTime == 0) {
                tv_alarm.setText("\u4e8b\u4ef6\u53d1\u751f\u65f6");
            } else {
                tv_alarm.setText(String.valueOf(alarmTime + "\u5206\u949f\u524d"));
            }
        } else {
            tv_alarm.setText("\u65e0\u63d0\u9192");
        }

        // Both times are parsed with the yyyy-MM-dd HH:mm:ss pattern. If either is missing nothing
        // here is shown, and a parse failure on the end leaves the start fields already filled.
        if (!TextUtils.isEmpty(mScheduleBean.start) && !TextUtils.isEmpty(mScheduleBean.end)) {

            String formatDate = "yyyy-MM-dd HH:mm:ss";
            String formatDate2 = "yyyy-MM-dd";
            String formatTime = "HH:mm";
            try {
                Date startDate = SpecialCalendar.stringToDate(mScheduleBean.start,formatDate);
                // Kept in a field because submitScheduleStatus sends it in the event and uses it
                // as its success condition.
                startDateStr = SpecialCalendar.dateToString(startDate,formatDate2);
                String startTime = SpecialCalendar.dateToString(startDate,formatTime);
                String startWeek = SpecialCalendar.getWeek(startDate.getTime());
                tv_startDate.setText(startDateStr + " " + startWeek);
                tv_startTime.setText(startTime);
                endDate = SpecialCalendar.stringToDate(mScheduleBean.end,formatDate);
                String endDateStr = SpecialCalendar.dateToString(endDate,formatDate2);
                String endTime = SpecialCalendar.dateToString(endDate,formatTime);
                String endWeek = SpecialCalendar.getWeek(endDate.getTime());
                tv_endDate.setText(endDateStr + " " + endWeek);
                tv_endTime.setText(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Shows the HTML body without images and inline (cid:) links, in a view that runs no script.
     */
    private void setDetailed() {
        // The placeholder is loaded when the body is empty or the text null.
        String body = "\u65e0";
        try {
            if (!TextUtils.isEmpty(mScheduleBean.body) && !TextUtils.equals(mScheduleBean.body,
                "null")) {
                String body1 = new String(Base64.decode(mScheduleBean.body.getBytes("utf-8"),
                    Base64.NO_WRAP),"utf-8");
                Document doc = Jsoup.parse(body1);
                // Attachment names without any dot get .jpg appended, so image001 becomes
                // image001.jpg while a.png is left alone. This edits the shared attachments list
                // and runs only when a body is present.
                if (mScheduleBean.attachments != null && mScheduleBean.attachments.size() > 0) {
                    for (ScheduleAffixBean scheduleAffixBean : mScheduleBean.attachments) {
                        if (!TextUtils.isEmpty(scheduleAffixBean.filename) && scheduleAffixBean.filename.lastIndexOf(
                                ".") == -1) {
                            scheduleAffixBean.filename += ".jpg";
                        }
                    }
                }
                // All img elements are dropped, and so are anchors whose href contains cid:, which
                // refer to inline parts of the message.
                Elements img = doc.select("img");
                if (img != null && img.size() > 0) {
                    doc.select("img").remove();
                }
                Elements links = doc.select("a");
                for (Element element : links) {
                    if (element.attr("href").contains("cid:")) {
                        element.remove();
                    }
                }
                body = doc.toString();
            }
            // A null base URL gives relative links in the body no site to resolve against; the
            // settings from findViews apply to this load.
            bwv_detailed.loadDataWithBaseURL(null,body,"text/html","utf-8",null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    private void setAttachments() {
        // An empty or null list hides the whole section. The presenter then sets the list view
        // height from its children.
        if (attachments != null && attachments.size() > 0) {
            ll_attachments.setVisibility(View.VISIBLE);
            AttachmentsAdapter attachmentsAdapter = new AttachmentsAdapter(this);
            attachmentsAdapter.setList(attachments);
            lv_attachments.setAdapter(attachmentsAdapter);
            mPresenter.setListViewHeightBasedOnChildren(lv_attachments);
            lv_attachments.setOnItemClickListener(onItemClickListener);
        } else {
            ll_attachments.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the attendees and the reply buttons according to the own response.
     */
    private void setPersonsAndSubmitStatus() {
        // The section needs both a non-empty attendee list and the user's own response type;
        // otherwise the attendee area and the reply bar are both hidden. The first attendee fills
        // the sponsor row, and the count covers the whole list, not just the heads shown.
        if (!Utils.ArrayUtils.isEmpty(mScheduleBean.requiredAttendees) && !TextUtils.isEmpty(
                mScheduleBean.myResponseType)) {
            ll_person.setVisibility(View.VISIBLE);
            rl_sponsor.setVisibility(View.VISIBLE);
            tv_sponsor.setVisibility(View.VISIBLE);
            tv_sponsor.setText(mScheduleBean.requiredAttendees.get(0).requiredAttendee);
            tv_participants.setText("( " + mScheduleBean.requiredAttendees.size() + " \u4eba)");

            // Heads are added from the raw attendee strings before the LDAP lookup starts, because
            // updateParticipantsHeader matches its results against the texts of these child views.
            setParticipantsHeader();

            // Tentative and Accept relabel their button and show the bar, and Organizer hides the
            // sponsor row and the bar. Any other type keeps the visibility chosen from the
            // subject.
            if (TextUtils.equals(mScheduleBean.myResponseType,"Tentative")) {
                tv_tempAccept.setText("\u5df2\u6682\u5b9a");
                ll_submit.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(mScheduleBean.myResponseType,"Accept")) {
                tv_accept.setText("\u5df2\u63a5\u53d7");
                ll_submit.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(mScheduleBean.myResponseType,"Organizer")) {
                rl_sponsor.setVisibility(View.GONE);
                tv_sponsor.setVisibility(View.GONE);
                ll_submit.setVisibility(View.GONE);
            }
            // The lookup is asynchronous and failures are only logged, so the heads then keep the
            // raw attendee text and their toast click handlers.
            mPresenter.getLDAPInfoByEmail(mScheduleBean.requiredAttendees).subscribe(new Observer<String>() {

                @Override
                public void onCompleted() {
                    Utils.L.d(TAG,"\u65e5\u7a0b\u83b7\u53d6\u53c2\u4f1a\u4eba\u5458LDAPInfo\u6210\u529f");
                }

                @Override
                public void onError(Throwable e) {
                    Utils.L.d(TAG,"\u65e5\u7a0b\u83b7\u53d6\u53c2\u4f1a\u4eba\u5458LDAPInfo\u5931\u8d25");
                }

                @Override
                public void onNext(String result) {
                    Utils.L.d("TAG","\u83b7\u53d6\u65e5\u7a0bLADPInfo:" + result);
                    if (!TextUtils.isEmpty(result) && !TextUtils.equals(result,"null")) {
                        participantsBeanList = JsonUtils.readListValue(
                            result,ParticipantsBean.class);
                        if (!Utils.ArrayUtils.isEmpty(participantsBeanList)) {
                            updateParticipantsHeader();
                        }
                    }
                }
            });
        } else {
            ll_person.setVisibility(View.GONE);
            ll_submit.setVisibility(View.GONE);
        }
    }
    
    /**
     * Adds a head view per attendee, the last slot showing a "more" icon.
     */
    private void setParticipantsHeader() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With participantsMaxSize at 5, indices 0 to 5 are drawn, so at most six views are added
        // and the one at index 5 is the more icon. Views are appended without clearing
        // ll_participantsList, so this runs once per loaded schedule.
        for (int i = 0; i < mScheduleBean.requiredAttendees.size(); i++) {
            if (i > participantsMaxSize) {
                break;
            }
            final RequiredAttendeesBean requiredAttendee = mScheduleBean.requiredAttendees.get(i);
            View mView = inflater.inflate(R.layout.activity_scheduledetailed_head_item,null);
            RelativeLayout rl = (RelativeLayout) mView.findViewById(R.id.item_rl_main);
            ImageView iv_head = (ImageView) mView.findViewById(R.id.item_iv_headIcon);
            ImageView iv_status = (ImageView) mView.findViewById(R.id.item_iv_statusIcon);
            iv_status.setVisibility(View.VISIBLE);
            TextView tv = (TextView) mView.findViewById(R.id.item_tv_username);

            // The first attendee also backs the sponsor row, which toasts the same text until the
            // LDAP result replaces the handler.
            if (i == 0) {
                rl_sponsor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.ToastUtils.show(ScheduleDetailedActivity.this,
                            requiredAttendee.requiredAttendee);
                    }
                });
            }
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.ToastUtils.show(ScheduleDetailedActivity.this,
                        requiredAttendee.requiredAttendee);
                }
            });
            // The slot at index 5 drops its name and uses the more drawable, but keeps the status
            // icon and the toast of the sixth attendee.
            if (i == participantsMaxSize) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                iv_head.setLayoutParams(layoutParams);
                iv_head.setBackgroundResource(R.drawable.schedules_more);

                tv.setVisibility(View.GONE);
            } else {
                tv.setText(requiredAttendee.requiredAttendee);
            }

            // With an empty responseType the status icon stays visible with no drawable. It is
            // hidden for any non-empty value other than Tentative, Accept or Decline.
            if (!TextUtils.isEmpty(requiredAttendee.responseType)) {
                if (TextUtils.equals(requiredAttendee.responseType,"Tentative")) {
                    iv_status.setBackgroundResource(R.drawable.schedules_tentative);
                } else if (TextUtils.equals(requiredAttendee.responseType,"Accept")) {
                    iv_status.setBackgroundResource(R.drawable.schedules_accept);
                } else if (TextUtils.equals(requiredAttendee.responseType,"Decline")) {
                    iv_status.setBackgroundResource(R.drawable.schedules_refuse);
                } else {
                    iv_status.setVisibility(View.GONE);
                }
            }
            ll_participantsList.addView(mView);
        }
    }

    /**
     * Replaces attendee e-mails by names and heads from the LDAP info.
     */
    private void updateParticipantsHeader() {
        // Only children 0 to 4 are updated; the loop stops at index 5, so the more slot keeps its
        // icon.
        for (int i = 0; i < ll_participantsList.getChildCount(); i++) {
            if (i == participantsMaxSize) {
                break;
            }
            RelativeLayout rl = (RelativeLayout) ll_participantsList.getChildAt(i).findViewById(
                    R.id.item_rl_main);
            ImageView iv = (ImageView) ll_participantsList.getChildAt(i).findViewById(
                    R.id.item_iv_headIcon);
            TextView tv = (TextView) ll_participantsList.getChildAt(i).findViewById(
                    R.id.item_tv_username);

            // Each head's text still holds the raw attendee string. formatEmail reduces it, it is
            // compared with each LDAP email, and the first match wins. Heads without a match keep
            // their text and toast.
            String emailStr = ScheduleMessageHelper.getInstance().formatEmail(tv.getText().toString());
            for (final ParticipantsBean participantsBean : participantsBeanList) {
                if (!TextUtils.equals(emailStr,participantsBean.email)) {
                    continue;
                }
                final String userId = participantsBean.userid;
                // The first head also updates the sponsor row, but only while both sponsor views
                // are visible, which is not the case for Organizer.
                if (i == 0) {
                    if (rl_sponsor.getVisibility() != View.GONE && tv_sponsor.getVisibility() != View.GONE) {
                        ScheduleMessageHelper.getInstance().setPersonHead(iv_sponsor,userId);
                        tv_sponsor.setVisibility(View.VISIBLE);
                        tv_sponsor.setText(participantsBean.username);
                        rl_sponsor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ScheduleMessageHelper.getInstance().startRooyeeVCard(ScheduleDetailedActivity.this,userId);
                            }
                        });
                    }
                }

                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScheduleMessageHelper.getInstance().startRooyeeVCard(ScheduleDetailedActivity.this,userId);
                    }
                });
                ScheduleMessageHelper.getInstance().setPersonHead(iv,userId);
                tv.setText(participantsBean.username);
                break;
            }
        }
    }
    
    /**
     * Leaves room at the bottom of the scroll view while the reply buttons are shown.
     */
    private void setSubmitLayoutStatus() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // The 50 dp bottom margin keeps the last content above the reply bar, and with the bar
        // gone the scroll view takes the full height. This must run after every visibility change
        // to ll_submit.
        if (ll_submit.getVisibility() == View.GONE) {
            layoutParams.setMargins(0,0,0,0);
        } else {
            layoutParams.setMargins(0,0,0,Utils.DisplayUtil.dip2px(50));
        }
        sl_main.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detailed_ll_participants:
                // The full list opens only when there are at least participantsMaxSize attendees,
                // and tapping with fewer does nothing. Both lists are passed as JSON strings.
                if (!Utils.ArrayUtils.isEmpty(mScheduleBean.requiredAttendees) && mScheduleBean.requiredAttendees.size() >= participantsMaxSize) {
                    Intent intent = new Intent(ScheduleDetailedActivity.this,ParticipantsActivity.class);
                    intent.putExtra("requiredAttendees",new Gson().toJson(mScheduleBean.requiredAttendees));
                    intent.putExtra("participantsBeanList",new Gson().toJson(participantsBeanList));
                    startActivity(intent);
                }
                break;
            // submitStatus is set before each call because the request and the later event both
            // read the field rather than a parameter.
            case R.id.detailed_tv_accept:
                submitStatus = "1";
                submitScheduleStatus();
                break;
            case R.id.detailed_tv_tempAccept:
                submitStatus = "2";
                submitScheduleStatus();
                break;
            case R.id.detailed_tv_refuse:
                submitStatus = "3";
                submitScheduleStatus();
                break;
            default:
                break;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,View view,final int position,long id) {
            // Attachments are saved per user under the app's private files directory, in a
            // ScheduleAffix folder created on first use.
            String affixPath = getFilesDir().getAbsolutePath() + "/" + C.USER_NAME + "/ScheduleAffix";
            File saveFile = new File(affixPath);
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }

            final ScheduleAffixBean scheduleAffixBean = attachments.get(position);
            // A missing or null content id is turned into an empty string before it is sent with
            // the download.
            if (TextUtils.isEmpty(scheduleAffixBean.filecontentid) || TextUtils.equals(scheduleAffixBean.filecontentid,"null")) {
                scheduleAffixBean.filecontentid = "";
            }

            String tempAttachmentId = ScheduleMessageHelper.getInstance().StringFilter(scheduleAffixBean.attachmentid);
            // The saved name is the filtered attachment id followed directly by the filename, with
            // no separator between them.
            final String saveAffixPath = affixPath + "/" + tempAttachmentId + scheduleAffixBean.filename;
            // The canonical path must stay under the attachment folder. A filename such as ../x
            // resolves outside it, so the tap is refused with a toast and nothing is written.
            if (!isInsideFolder(saveFile,new File(saveAffixPath))) {
                Utils.ToastUtils.show(ScheduleDetailedActivity.this,"\u6253\u5f00\u65e5\u7a0b\u9644\u4ef6\u5931\u8d25");
                return;
            }
            // A file is opened from disk only when the bean already holds filedata and the file
            // exists. A download replaces the bean at this position with one carrying filedata, so
            // the next tap on it skips the network.
            if (!TextUtils.isEmpty(scheduleAffixBean.filedata) && !TextUtils.equals(scheduleAffixBean.filedata,"null") && new File(saveAffixPath).exists()) {
                OpenAffixUtil.getInstance(ScheduleDetailedActivity.this).dealWithAffixInfo(false,tempAttachmentId + scheduleAffixBean.filename,saveAffixPath);
            } else {
                loadSchedulesAffixInfo(scheduleAffixBean,position,saveAffixPath);
            }
        }
    };

    private static boolean isInsideFolder(File folder,File file) {
        try {
            // The separator is appended so that a sibling folder such as ScheduleAffixOld does not
            // pass as a prefix match. Any IOException while resolving counts as outside.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads an attachment, saves it and opens it.
     */
    private void loadSchedulesAffixInfo(final ScheduleAffixBean scheduleAffixBean,final int position,final String saveAffixPath) {
        // The dialog is shown with true here, unlike the other loads. Its cancel listener asks
        // CRAPIAgent to cancel the post named ScheduleAffixInfo on a pool thread rather than the
        // main thread.
        LoadingDialog.getInstaner().showDialog(ScheduleDetailedActivity.this,true,"\u6b63\u5728\u4e0b\u8f7d\u9644\u4ef6\uff0c\u8bf7\u7a0d\u5019...");
        LoadingDialog.getInstaner().getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Utils.ThreadManager.getShortPool().execute(new Runnable() {
					@Override
					public void run() {
						CRAPIAgent.getInstance(getApplication()).cancelEMAPPost(
								"ScheduleAffixInfo");
					}
				});
			}
		});
        // The request carries the content id, attachment id, filename, item id and user name; on
        // error only the dialog closes.
        mPresenter.getScheduleAffixInfo(scheduleAffixBean.filecontentid,scheduleAffixBean.attachmentid,scheduleAffixBean.filename,itemId,C.USER_NAME).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {
                Utils.L.d(TAG,"\u83b7\u53d6\u65e5\u7a0b\u9644\u4ef6\u4fe1\u606f\u6210\u529f");
            }

            @Override
            public void onError(Throwable e) {
                Utils.L.d(TAG,"\u83b7\u53d6\u65e5\u7a0b\u9644\u4ef6\u4fe1\u606f\u5931\u8d25");
                LoadingDialog.getInstaner().dismiss();
            }

            @Override
            public void onNext(String result) {
                Utils.L.d(TAG,"\u83b7\u53d6\u65e5\u7a0b\u9644\u4ef6\u4fe1\u606f:" + result);
                try {
                    // An empty, null or {} response toasts a failure; otherwise the attachment
                    // field is parsed as a ScheduleAffixBean. Any exception while parsing or
                    // writing toasts the same failure.
                    if (!TextUtils.isEmpty(result) && !TextUtils.equals(result,"null") && !TextUtils.equals(result,"{}")) {
                        JSONObject obj = new JSONObject(result);
                        String attachment = obj.getString("attachment");
                        ScheduleAffixBean tempScheduleAffix = JsonUtils.readValue(attachment,ScheduleAffixBean.class);
                        // A parsed bean without filedata closes the dialog with no toast and no
                        // file.
                        if (tempScheduleAffix != null && !TextUtils.isEmpty(tempScheduleAffix.filedata)) {
                            if(TextUtils.isEmpty(scheduleAffixBean.filecontentid) || TextUtils.equals(scheduleAffixBean.filecontentid,"null")) {
                                scheduleAffixBean.filecontentid = "";
                            }
                            // The fetched bean takes the content id, type and attachment id of the
                            // listed one but keeps its own filename. It then replaces the listed
                            // bean, so later taps find filedata.
                            tempScheduleAffix.filecontentid = scheduleAffixBean.filecontentid;
                            tempScheduleAffix.filetype = scheduleAffixBean.filetype;
                            tempScheduleAffix.attachmentid = scheduleAffixBean.attachmentid;
                            attachments.set(position,tempScheduleAffix);
                            // The Base64 filedata is decoded and written to the path checked in
                            // onItemClick, then opened under the name built the same way as there.
                            FileOutputStream out = new FileOutputStream(saveAffixPath);
                            out.write(Base64.decode(tempScheduleAffix.filedata,Base64.NO_WRAP));
                            out.close();
                            String tempAttachmentId = ScheduleMessageHelper.getInstance().StringFilter(scheduleAffixBean.attachmentid);
                            OpenAffixUtil.getInstance(ScheduleDetailedActivity.this).dealWithAffixInfo(false,tempAttachmentId + scheduleAffixBean.filename,saveAffixPath);
                        }
                        LoadingDialog.getInstaner().dismiss();
                    } else {
                        LoadingDialog.getInstaner().dismiss();
                        Utils.ToastUtils.show(ScheduleDetailedActivity.this,"\u6253\u5f00\u65e5\u7a0b\u9644\u4ef6\u5931\u8d25");
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    LoadingDialog.getInstaner().dismiss();
                    Utils.ToastUtils.show(ScheduleDetailedActivity.this,"\u6253\u5f00\u65e5\u7a0b\u9644\u4ef6\u5931\u8d25");
                }
            }
        });
    }

    /**
     * Sends the reply chosen in submitStatus: 1 accept, 2 tentative, 3 decline.
     */
    private void submitScheduleStatus() {
        // The dialog closes on completion or error, and onNext only logs the response.
        LoadingDialog.getInstaner().showDialog(ScheduleDetailedActivity.this,false);
        mPresenter.submitScheduleStatus(C.USER_NAME,itemId,submitStatus).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {
                LoadingDialog.getInstaner().dismiss();
                // Without a start date the dialog closes, but the screen stays open with no toast
                // and no event.
                if (!TextUtils.isEmpty(startDateStr)) {
                    Utils.ToastUtils.show(ScheduleDetailedActivity.this,"\u63d0\u4ea4\u6210\u529f");
                    // The reply is reported so the list can be updated
                    EventBus.getDefault().post(new SchedulesManageEvent(SchedulesManageEvent.EVENT_SUBMIT_STATUS,submitStatus,itemId,startDateStr));
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.getInstaner().dismiss();
                Utils.ToastUtils.show(ScheduleDetailedActivity.this,"\u63d0\u4ea4\u5931\u8d25");
            }

            @Override
            public void onNext(String result) {
                Utils.L.d(TAG,"\u8fd4\u56de\u65e5\u7a0b\u6570\u636e:" + result);
            }
        });
    }

    /**
     * Loads the schedule details.
     */
    private void loadSchedulesData() {
        LoadingDialog.getInstaner().showDialog(ScheduleDetailedActivity.this,false);
        // The dialog closes on either completion or error; only onNext changes the layout.
        mPresenter.getScheduleDetailedData(C.USER_NAME,itemId).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {
                Utils.L.d(TAG,"\u83b7\u53d6\u65e5\u7a0b\u8be6\u7ec6\u6570\u636e\u6210\u529f");
                LoadingDialog.getInstaner().dismiss();
            }

            @Override
            public void onError(Throwable e) {
                Utils.L.d(TAG,"\u83b7\u53d6\u65e5\u7a0b\u8be6\u7ec6\u6570\u636e\u5931\u8d25");
                LoadingDialog.getInstaner().dismiss();
            }

            @Override
            public void onNext(String result) {
                Utils.L.d(TAG,"\u83b7\u53d6\u65e5\u7a0b\u8be6\u7ec6\u6570\u636e:" + result);
                // A non-empty response other than null shows the main layout before parsing, so a
                // parse failure leaves it visible with empty fields. Otherwise the no-data layout
                // is shown.
                if (!TextUtils.isEmpty(result) && !TextUtils.equals(result,"null")) {
                    ll_main.setVisibility(View.VISIBLE);
                    ll_notDate.setVisibility(View.GONE);
                    mScheduleBean = JsonUtils.readValue(result,ScheduleBean.class);
                    initView();
                } else {
                    ll_main.setVisibility(View.GONE);
                    ll_notDate.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void findViews() {
        ll_main = (LinearLayout) findViewById(R.id.detailed_ll_main);
        ll_notDate = (LinearLayout) findViewById(R.id.detailed_ll_notdata);
        sl_main = (ScrollView) findViewById(R.id.detailed_sl_main);
        tv_mainContent = (TextView) findViewById(R.id.dateiled_tv_mainContent);
        tv_startDate = (TextView) findViewById(R.id.dateiled_tv_startdate);
        tv_startTime = (TextView) findViewById(R.id.dateiled_tv_starttime);
        tv_endDate = (TextView) findViewById(R.id.dateiled_tv_enddate);
        tv_endTime = (TextView) findViewById(R.id.dateiled_tv_endtime);
        tv_alarm = (TextView) findViewById(R.id.detailed_tv_tx);
        tv_location = (TextView) findViewById(R.id.detailed_tv_location);

        ll_person = (LinearLayout) findViewById(R.id.detailed_ll_person);
        rl_sponsor = (RelativeLayout) findViewById(R.id.detailed_rl_sponsor);
        // The sponsor head and name use the same ids as the views inside each attendee head item,
        // and are bound here before any head item is added to the layout.
        iv_sponsor = (ImageView) findViewById(R.id.item_iv_headIcon);
        tv_sponsor = (TextView) findViewById(R.id.item_tv_username);
        ll_participants = (LinearLayout) findViewById(R.id.detailed_ll_participants);
        tv_participants = (TextView) findViewById(R.id.detailed_tv_participants);
        ll_participantsList = (LinearLayout) findViewById(R.id.detailed_ll_participantsList);
        bwv_detailed = (BridgeWebView) findViewById(R.id.detailed_bwv_detaile);
        bwv_detailed.setDefaultHandler(new DefaultHandler());
        WebSettings settings = bwv_detailed.getSettings();
        // The body view runs no script and cannot read other files from file URLs. Caching is off,
        // so each load renders the content passed in.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptEnabled(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        // Returning true for every URL keeps taps on links in the body from navigating this view
        // anywhere.
        bwv_detailed.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView,String url) {
                return true;
            }
        });
        ll_attachments = (LinearLayout) findViewById(R.id.detailed_ll_attachments);
        lv_attachments = (ListView) findViewById(R.id.detailed_lv_attachments);
        ll_submit = (LinearLayout) findViewById(R.id.detailed_ll_submit);
        tv_tempAccept = (TextView) findViewById(R.id.detailed_tv_tempAccept);
        tv_accept = (TextView) findViewById(R.id.detailed_tv_accept);
        tv_refuse = (TextView) findViewById(R.id.detailed_tv_refuse);

        ll_participants.setOnClickListener(this);
        tv_tempAccept.setOnClickListener(this);
        tv_accept.setOnClickListener(this);
        tv_refuse.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
