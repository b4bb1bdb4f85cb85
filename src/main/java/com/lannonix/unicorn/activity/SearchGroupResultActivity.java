/*
 * Runs a group-chat search from criteria in the launching intent and lists the matches. Tapping a
 * match offers to join it. afterView reads the criteria, starts searchGroup on a background
 * thread, and wires up the item click. searchGroup searches by number when groupNumber is
 * non-empty; otherwise it searches by name, description and category under
 * featureManager.getGroupChat(). The results go to refreshUI, or a message goes to
 * refreshShowText. The click handler checks membership and group type before it shows a join
 * dialog.
 */
package com.lannonix.unicorn.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.GroupChatBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.CustomDialog;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RySearch;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_search_group_result")
public class SearchGroupResultActivity extends RyBaseActivity {

    @Inject
    RyGroupChatManager groupChatManager;
    @Inject
    RyFeatureManager featureManager;
    @Inject
    EventBus eventBus;
    @Inject
    RySearch rySearch;
    @Bean
    GroupChatBean groupChatBean;

    @Bean
    ApplicationBean applicationBean;

    @Extra
    String groupName;

    @Extra
    String category;
    @Extra
    String desc;
    @Extra
    String groupNumber;

    @ViewById(resName = "search_group_result_list")
    ListView resultListView;

    @ViewById(resName = "search_group_result_text")
    TextView resultText;

    @Inject
    RySearch search;

    private GroupResultAdapter adapter;

    @Override
    public void getConfigurationUserValue() {

    }


    @AfterViews
    void afterView() {
        // Overwrites the @Extra fields with string extras under group_name, group_desc,
        // group_category and group_member. A missing key gives null, and searchGroup then treats
        // that criterion as absent or passes it through as null.
        Intent intent = getIntent();
        if (intent != null) {
            groupName = getIntent().getStringExtra("group_name");
            desc = getIntent().getStringExtra("group_desc");
            category = getIntent().getStringExtra("group_category");
            groupNumber = getIntent().getStringExtra("group_member");
        }
        // The adapter is created only in refreshUI, so the list has no rows to click until a
        // search succeeds.
        searchGroup();
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object infoValue = adapter.getItem(position);
                if(infoValue instanceof RySearch.GroupChat) {
                    final RySearch.GroupChat info = (RySearch.GroupChat) infoValue;
                    // Checks run in order: already a member, then a group that disallows anyone
                    // from joining; only a group passing both opens the join dialog.
                    if (groupChatBean.isAlreadyInGroup(info.getJid())) {
                        applicationBean.showToast(SearchGroupResultActivity.this, R.string.group_aready_in_group);
                    } else if (info.getType() == RyGroupChat.GroupChatType.disableAnyone) {
                        applicationBean.showToast(SearchGroupResultActivity.this, R.string.group_disable_anyone);
                    } else {
                        // setContentView installs the edit-text layout before
                        // findViewById(R.id.edit_text) is used for the hint and, later, in the
                        // join click.
                        final CustomDialog dialog = new CustomDialog(mContext);
                        dialog.setTitle(R.string.join_group)
                                .setMessage(String.format(getString(R.string.join_group_message), info.getName()))
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.join, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The field's text is read when the join button is pressed
                                        // and passed to groupChatManager.join on the calling
                                        // thread. A RyXMPPException becomes a join_group_failure
                                        // toast.
                                        EditText editText = (EditText) dialog.findViewById(R.id.edit_text);
                                        try {
                                            groupChatManager.join(info.getJid(),editText.getText().toString());
                                        } catch (RyXMPPException e) {
                                            e.printStackTrace();
                                            applicationBean.showToast(SearchGroupResultActivity.this, R.string.join_group_failure);
                                        }
                                    }
                                }).setContentView(R.layout.view_common_edittext_in_dialog);
                        ((EditText) dialog.findViewById(R.id.edit_text)).setHint(R.string.join_group_hint);
                        dialog.show();
                    }

                }
            }
        });
    }

    @Background
    void searchGroup() {
        try {
            Iterator<RySearch.GroupChat> iterator = null;
            // TextUtils.isEmpty treats null and "" alike, so a missing group number selects the
            // name, description and category search.
            if (TextUtils.isEmpty(groupNumber)) {
                iterator = rySearch.searchGroup(featureManager.getGroupChat(), groupName, desc, category);
            } else {
                iterator = rySearch.searchGroup(groupNumber);
            }

            List<RySearch.GroupChat> resultList = new ArrayList<RySearch.GroupChat>();
            // A null iterator and an empty iterator both show the search_group_nodata text.
            if (iterator == null || !iterator.hasNext()) {
                refreshShowText(getResources().getString(R.string.search_group_nodata));
            } else {
                while (iterator.hasNext()) {
                    RySearch.GroupChat hostedRoom = iterator.next();
                    resultList.add(hostedRoom);
                }
                refreshUI(resultList);


            }
        } catch (Exception e) {
            // Any exception's message is shown in resultText, and that message may be null.
            refreshShowText(e.getMessage());
            e.printStackTrace();
        }
    }


    @UiThread
    void refreshShowText(String result) {
        resultText.setText(result);
    }

    @UiThread
    void refreshUI(List<RySearch.GroupChat> resultList) {
        // An empty list leaves the screen unchanged. Each non-empty result replaces the adapter
        // with a new one.
        if (resultList.size() != 0) {
            resultText.setVisibility(View.GONE);
            adapter = new GroupResultAdapter(resultList, this);
            resultListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With REUSE, the method runs at once when called on the UI thread. Otherwise it is posted
     * there. It reopens the main screen with FLAG_ACTIVITY_CLEAR_TOP and then posts
     * SwitchToSessionList.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void backToSessionList() {
        startActivity(RooyeeIntentBuilder.buildMain(this).
                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        eventBus.post(new RyEvent.SwitchToSessionList());
    }

    class GroupResultAdapter extends BaseAdapter {

        /**
         * Holds the list it was given; it makes no copy.
         */
        private List<RySearch.GroupChat> list;
        private Context context;

        GroupResultAdapter(List<RySearch.GroupChat> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the layout and caches its views in a ViewHolder tag, and a
            // recycled row reuses them.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_search_group_result,
                        parent, false);
                holder = new ViewHolder();
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txtCategory = (TextView) convertView.findViewById(R.id.txt_category);
                holder.txtAdditional = (TextView) convertView.findViewById(R.id.txt_additional);
                holder.imgAdd = (ImageView) convertView.findViewById(R.id.img_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RySearch.GroupChat groupChatInfo = list.get(position);
            holder.txtName.setText(groupChatInfo.getName());
            holder.txtCategory.setText(groupChatInfo.getCategory());
            // Membership is checked each time a row is bound, so a redrawn row reflects
            // groupChatBean's current state.
            if (groupChatBean.isAlreadyInGroup(groupChatInfo.getJid())) {
                holder.imgAdd.setVisibility(View.GONE);
                holder.txtAdditional.setVisibility(View.VISIBLE);
                holder.txtAdditional.setText(R.string.group_aready_in_group);
            } else {
                holder.imgAdd.setVisibility(View.VISIBLE);
                holder.txtAdditional.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView txtName;
            TextView txtCategory;
            TextView txtAdditional;
            ImageView imgAdd;
        }
    }
}
