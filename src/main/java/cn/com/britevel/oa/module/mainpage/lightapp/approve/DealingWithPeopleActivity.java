/*
 * Shows the people handling an approval item and opens a person's contact card when tapped. The
 * people arrive as a JSON array in the "dealingWithPeopleList" extra. initData parses them, gives
 * each one a chat address built from its user id, and fills in the department from any card
 * getVCard returns, before initView binds the list to DealingWithPeopleAdapter. Cards that finish
 * loading later arrive as RyEventXMPPVCardLoaded events, which update matching departments and
 * refresh the adapter.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.adapter.DealingWithPeopleAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.DealingWithPeopleBean;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

/**
 * 功能:审批--处理人列表
 */
public class DealingWithPeopleActivity extends BaseActivity{
    private ListView lv_delingWithPeople;
    private HeaderBar headerBar;
    private List<DealingWithPeopleBean> dealingWithPeopleBeanList;
    private DealingWithPeopleAdapter dealingWithPeopleAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View mView = inflater.inflate(R.layout.activity_approve_dealing_with_people,null);
        setContentView(mView);
        // findView must run before initView so the ListView exists. initData must also run before
        // initView so the adapter receives the parsed list.
        findView();
        initData();
        initView();
    }

    private void initData() {
        // Registered here and unregistered in onDestroy; card-loaded events reach
        // onEventMainThread in between.
        EventBus.getDefault().register(this);
        String dada = getIntent().getStringExtra("dealingWithPeopleList");
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, so Gson builds a LinkedList of
        // DealingWithPeopleBean rather than raw maps.
        dealingWithPeopleBeanList = gson.fromJson(dada,new TypeToken<LinkedList<DealingWithPeopleBean>>(){}.getType());
        // Address suffix from the connection's service name. For example, user id u1 on service
        // host gives the jid "u1@host".
        String tempJID = "@"  + RooyeeUI.getInstance().getConnection().getServiceName() ;
        for (DealingWithPeopleBean dealingWithPeopleBean:dealingWithPeopleBeanList) {
            String jid = dealingWithPeopleBean.getUserid() + tempJID;
            String department = "";
            RyVCard vCard = RooyeeUI.getInstance().getVCardManager().getVCard(jid);
            if (vCard != null) {
                // The card's TITLE field is used as the department. Without a card the department
                // stays an empty string until a load event fills it in.
                department = vCard.getField("TITLE");
            }
            dealingWithPeopleBean.setDepartment(department);
            dealingWithPeopleBean.setJid(jid);
        }
    }

    /**
     * 名片加载完成后更新对应处理人的部门信息
     * @param event
     */
    public void onEventMainThread(RyVCard.RyEventXMPPVCardLoaded event) {
        if (event != null){
            for (DealingWithPeopleBean dealingWithPeopleBean:dealingWithPeopleBeanList) {
                String username = event.getVCard().getName();
                // Matches by display name, not by jid. Every bean whose username equals the card's
                // name is updated; beans with other names keep their department.
                if (!TextUtils.isEmpty(username) && TextUtils.equals(dealingWithPeopleBean.getUsername(),username)){

                    String department = event.getVCard().getField("TITLE");
                    dealingWithPeopleBean.setDepartment(department);
                }
            }
            // The same list is set again, and notifyDataSetChanged redraws the rows with the new
            // departments.
            dealingWithPeopleAdapter.setList(dealingWithPeopleBeanList);
            dealingWithPeopleAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        headerBar = new HeaderBar(this,"处理人列表");
        dealingWithPeopleAdapter = new DealingWithPeopleAdapter(getApplicationContext());
        dealingWithPeopleAdapter.setList(dealingWithPeopleBeanList);
        lv_delingWithPeople.setAdapter(dealingWithPeopleAdapter);
        lv_delingWithPeople.setOnItemClickListener(onItemClickListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the entry by list position. A null entry, or a bean with an empty jid,
            // shows the noPeople toast instead of opening a card.
            if (dealingWithPeopleBeanList.get(position) != null) {
                DealingWithPeopleBean dealingWithPeopleBean = dealingWithPeopleBeanList.get(position);
                if (!TextUtils.isEmpty(dealingWithPeopleBean.getJid())) {
                    Intent intent = RooyeeIntentBuilder.buildVcard(DealingWithPeopleActivity.this, dealingWithPeopleBean.getJid(), false);
                    startActivity(intent);
                } else {
                    Utils.ToastUtils.show(DealingWithPeopleActivity.this, getResources().getString(R.string.noPeople));
                }
            } else {
                Utils.ToastUtils.show(DealingWithPeopleActivity.this, getResources().getString(R.string.noPeople));
            }
        }
    };

    private void findView() {
        lv_delingWithPeople = (ListView) findViewById(R.id.dealing_with_people_lv);
    }

    /**
     * 页面销毁回收注册的事件
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
