/*
 * Shows a schedule's people in one list: two JSON arrays arrive as intent extras, are parsed into
 * attendee and participant beans, and both lists are handed to one ParticipantsAdapter on the
 * ListView.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter.ParticipantsAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.ParticipantsBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.RequiredAttendeesBean;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.view.HeaderBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 参与人
 */

public class ParticipantsActivity extends BaseActivity {

    private ListView lv_main;

    /**
     * These empty lists stay in place when the matching extra is missing, empty or exactly "[]";
     * only otherwise is the JSON parsed into a new list.
     */
    private List<ParticipantsBean> participantsBeanList = new ArrayList<>();
    private List<RequiredAttendeesBean> requiredAttendeesBeanList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedulepersons);
        // Order matters: findViews sets lv_main and initData fills both lists before initView
        // builds the adapter from them.
        findViews();
        initData();
        initView();
    }


    private void initView() {
        new HeaderBar(this,"参与者");
        // The required attendees go in through setList and the other participants through setData,
        // so one adapter holds both lists.
        ParticipantsAdapter participantsAdapter = new ParticipantsAdapter(this);
        participantsAdapter.setList(requiredAttendeesBeanList);
        participantsAdapter.setData(participantsBeanList);
        lv_main.setAdapter(participantsAdapter);
    }

    private void initData() {

        String requiredAttendeesStr = getIntent().getStringExtra("requiredAttendees");
        if (!TextUtils.isEmpty(requiredAttendeesStr) && !TextUtils.equals("[]",requiredAttendeesStr)) {
            requiredAttendeesBeanList = JsonUtils.readListValue(requiredAttendeesStr, RequiredAttendeesBean.class);
        }
        String personStr = getIntent().getStringExtra("participantsBeanList");
        if (!TextUtils.isEmpty(personStr) && !TextUtils.equals("[]",personStr)) {
            participantsBeanList = JsonUtils.readListValue(personStr,ParticipantsBean.class);
        }

    }

    private void findViews() {
        lv_main = (ListView) findViewById(R.id.persons_lv_main);
    }


}
