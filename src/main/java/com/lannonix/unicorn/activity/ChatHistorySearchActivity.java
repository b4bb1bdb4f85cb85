/*
 * Searches one chat's stored messages as the user types and returns the id of a tapped result to
 * the activity that started it; ChatHistoryActivity reads that id back as "messageId". Typing is
 * debounced: every text change raises a counter and schedules handleDelay one second later on the
 * UI thread, and only the call that brings the counter back to zero acts. For a non-empty keyword,
 * that call runs searchMessage on a background thread. refreshView then shows the result, or null
 * on failure, and toggles an empty-state layout.
 */
package com.lannonix.unicorn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lannonix.unicorn.adapter.ChatHistoryAdapter;
import com.lannonix.unicorn.bean.AdapterBean;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;

import java.util.Collection;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_chat_history_search")
public class ChatHistorySearchActivity extends RyBaseActivity {
    @ViewById(resName = "search")
    EditText searchEditText;
    @ViewById(resName = "listView")
    ListView listView;
    @ViewById(resName = "empty_layout")
    View empty_layout;

    @Inject
    RyMessageManager messageManager;
    @Inject
    RyJidProperty property;

    @Extra
    String jid;
    @Bean
    ChatHistoryAdapter adapter;
    @Bean
    ApplicationBean applicationBean;
    /**
     * Number of pending debounce calls; it is changed only on the UI thread, in afterTextChanged
     * and handleDelay.
     */
    int count;
    private RyJidProperty.Type type;
    @Bean
    AdapterBean adapterBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasActionBar(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void getConfigurationUserValue() {
    }

    @AfterViews
    void afterView() {
        adapter.setJid(jid);
        type = property.getType(jid);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                count++;
                handleDelay(s.toString());
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RyMessage message = (RyMessage) parent.getAdapter().getItem(position);
                if (message != null) {
                    Intent intent = new Intent();
                    intent.putExtra("messageId", message.getId());
                    // The caller's onActivityResult reads this id. Tapping a row with no message
                    // does nothing.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Click(resName = "cancel")
    void cancel() {
        finish();
    }

    @Background
    void searchMessage(String highlightStr) {
        Collection<RyMessage> lists = null;
        try {
            // Any exception leaves lists null, and refreshView still runs from the finally block.
            lists = messageManager.search(jid, "", highlightStr, 0, 100);
        } catch (Exception e) {
            RyLog.e(e.getMessage());
        } finally {
            refreshView(lists);
        }

    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshView(Collection<RyMessage> data) {
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        // An empty result hides the list background and shows the empty layout; any result
        // restores a white background.
        if (adapter.getCount() <= 0) {
            listView.setBackgroundDrawable(null);
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            listView.setBackgroundColor(Color.WHITE);
            empty_layout.setVisibility(View.GONE);
        }
    }

    @UiThread(delay = 1000)
    void handleDelay(String keyword) {
        // Typing three characters within a second leaves count at 3. The first two delayed calls
        // drop it to 2 and 1 and return; the third reaches 0 and searches with its own keyword,
        // which is the latest text. Clearing the box empties the list instead of searching.
        count--;
        if (count <= 0) {
            if (TextUtils.isEmpty(keyword)) {
                adapter.clearData();
                adapter.notifyDataSetChanged();
            } else {
                searchMessage(keyword);
                count = 0;
            }
        }
    }
}
