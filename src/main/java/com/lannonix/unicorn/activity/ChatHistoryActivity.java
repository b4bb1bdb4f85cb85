/*
 * Shows one chat's stored history in pages of pageSize messages, numbered from 1 for the oldest to
 * pageNum for the newest. The user can jump between pages, locate a message picked in the search
 * screen, or delete the history. Page counting and page loads run as tasks on one serial
 * background queue named "ChatHistoryActivity", so initPagerNum finishes before any page load it
 * triggers and loads finish in the order they were queued. Each task hands its result to a
 * UI-thread method that fills the adapter. The page number box drives loading through watcher, so
 * setting its text also queues a load of the page it names.
 */
package com.lannonix.unicorn.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.ChatHistoryAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageRoamingManager;
import com.lannonix.unicorn.xmpp.interfaces.RySessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_chat_history")
public class ChatHistoryActivity extends RyBaseActivity {
    private static final String TAG = "ChatHistoryActivity";

    @Inject
    RyMessageManager messageManager;
    @Inject
    RySessionManager sessionManager;
    @Inject
    RyMessageRoamingManager messageRoamingManager;
    @Inject
    RyConfiguration configuration;
    @Inject
    RyJidProperty jidProperty;
    @Inject
    EventBus eventBus;

    @ViewById(resName = "pagerCount")
    TextView countPagerText;
    @ViewById(resName = "chat_history")
    ListView chatHistoryListView;
    @ViewById(resName = "current_pager")
    EditText currentPagerNumEditText;

    @Extra
    String jid;

    public static final int REQUEST_SEARCH = 1;

    @Bean
    ChatHistoryAdapter adapter;
    @Bean
    ApplicationBean applicationBean;

    private int pageNum;// 总页数
    private int pageSize = 10;// 一页显示的数量
    /**
     * Number of messages on the newest page, the remainder of count divided by pageSize; zero
     * means the newest page is full.
     */
    private int lastpagerCount;// 最后一页显示的数量
    private int count;
    /**
     * Message types deleted from local storage when the history is cleared.
     */
    private Collection<RyMessage.Type> messageTypes;

    // 定义文本回调监听
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Clamps the typed page to the range 1..pageNum before loading, so with 5 pages typing 0
        // loads page 1 and typing 99 loads page 5. Empty text loads nothing, and the box text
        // itself is left as typed.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String indexStr = s.toString();
            if (!TextUtils.isEmpty(indexStr)) {
                int index = JavaUtils.parseInt(indexStr, 0);
                if (index < 1) {
                    showMessageByPager(1);
                } else if (index > pageNum) {
                    showMessageByPager(pageNum);
                } else {
                    showMessageByPager(index);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @AfterViews
    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.chat_history));
        messageTypes = new ArrayList<RyMessage.Type>();
        messageTypes.add(RyMessage.Type.message);
        messageTypes.add(RyMessage.Type.groupchat);
        messageTypes.add(RyMessage.Type.file);
        adapter.setJid(getBareJid());
        chatHistoryListView.setSelector(new ColorDrawable(0));
        chatHistoryListView.setAdapter(adapter);
        initPagerNum();
    }

    @Override
    public void getConfigurationUserValue() {
        pageSize = configuration.getInt("user_message_page_size");
    }

    /**
     * 聊天记录定位（当前消息位于第几页，第几行）
     *
     * @param messageId
     */
    @Background(serial = "ChatHistoryActivity")
    void getMessagePosition(long messageId) {
        int locationPager = 0; // 当前消息页
        int locationItem = 0; // 当前消息页位置
        int count = 0;
        Collection<RyMessage> messages = null;
        try {
            count = messageManager.getCount(getBareJid());
            messages = messageManager.getMessages(getBareJid(), 0, count);
            if (!messages.isEmpty()) {
                // Walks the messages in storage order, where index 0 is the newest (the order
                // showMessageByPager reads from), counting how many come before the target id.
                for (RyMessage m : messages) {
                    if (messageId == m.getId()) {
                        break;
                    }
                    locationItem++;
                }
            }
        } catch (Exception e) {
            RyLog.e(e.getMessage());
        } finally {
            // Converts the target's index into a page and a 1-based row. With count 23, pageSize
            // 10 and the target at index 5, count minus index is 18, giving page 2 and row 8: page
            // 2 holds indices 3 to 12 shown reversed, so index 5 is the eighth row. A zero
            // remainder means the target is the last row of its page, so the row becomes pageSize.
            locationPager = (count - locationItem) / pageSize;
            locationItem = (count - locationItem) % pageSize;
            if (locationItem > 0) {
                locationPager += 1;
            } else {
                locationItem = pageSize;
            }
            locationMessagePosition(locationPager, locationItem);
        }

    }

    @UiThread
    void locationMessagePosition(int locationPager, int locationItem) {
        // Once initPagerUI has attached watcher, writing the page number also queues a load of
        // this same page.
        currentPagerNumEditText.setText(String.valueOf(locationPager));
        showMessageByPager(locationPager);
        // List positions are 0-based, hence the minus one. The selection is queued behind the page
        // load on the serial queue, so it lands after updateMessageList has filled the list and
        // scrolled to the bottom.
        selectRowAfterLoad(locationItem - 1);
    }

    // Runs after the page loads queued above, so the row is selected once the list is filled.
    @Background(serial = "ChatHistoryActivity")
    void selectRowAfterLoad(int row) {
        selectRow(row);
    }

    @UiThread
    void selectRow(int row) {
        chatHistoryListView.setSelection(row);
    }

    /**
     * 初始化页数
     */
    @Background(serial = "ChatHistoryActivity")
    void initPagerNum() {
        try {
            count = messageManager.getCount(getBareJid());
            // Rounds up: 23 messages with pageSize 10 give pageNum 3 and lastpagerCount 3, while
            // 20 messages give 2 pages and a remainder of 0. If getCount throws, the fields keep
            // their earlier values and initPagerUI still runs.
            pageNum = count / pageSize;
            lastpagerCount = count % pageSize;
            if (lastpagerCount > 0) {
                pageNum += 1;
            }
        } catch (Exception e) {
            RyLog.e(e.getMessage());
        } finally {
            initPagerUI();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void initPagerUI() {
        // Starts on the newest page. watcher is attached only after this setText, so writing the
        // initial number does not queue an extra load.
        currentPagerNumEditText.setText(String.valueOf(pageNum));
        countPagerText.setText(String.valueOf(pageNum));
        currentPagerNumEditText.addTextChangedListener(watcher);
        showMessageByPager(pageNum);
    }

    /**
     * 根据页数显示消息记录
     *
     * @param pagerNum
     */
    @Background(serial = "ChatHistoryActivity")
    void showMessageByPager(int pagerNum) {
        // With no messages there are no pages, so nothing is loaded and the adapter is left as it
        // was.
        if (pageNum == 0) {
            return;
        }
        int showMessageCount = pageSize;
        int messageCount = 0;
        int startIndex = 0;
        Collection<RyMessage> messages = null;
        try {
            // Index 0 is the newest message. The newest page reads lastpagerCount messages from
            // index 0, or a full page if the remainder is zero; an older page skips the newest
            // page and the full pages between. With 23 messages and pageSize 10, page 3 reads
            // indices 0 to 2, page 2 starts at 3 and page 1 at 13; with 20 messages, page 1 starts
            // at 10.
            if (pagerNum == pageNum) {
                startIndex = 0;
                messageCount = lastpagerCount;
                if (messageCount == 0) {
                    messageCount = showMessageCount;
                }
                messages = messageManager.getMessages(getBareJid(), startIndex, messageCount);
            } else {
                startIndex = pageSize * (pageNum - pagerNum - 1) + lastpagerCount;
                if (lastpagerCount == 0) {
                    startIndex = showMessageCount * (pageNum - pagerNum);
                }
                messages = messageManager.getMessages(getBareJid(), startIndex, showMessageCount);
            }
        } catch (Exception e) {
            RyLog.e(e.getMessage());
        } finally {
            // Runs even after an exception, in which case messages is still null.
            updateMessageList(messages);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateMessageList(Collection<RyMessage> messages) {
        List<RyMessage> list = JavaUtils.collectionToList(messages);
        // Storage order is newest first, so reversing puts the oldest message at the top; the
        // selection then scrolls to the newest row at the bottom.
        Collections.reverse(list);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        chatHistoryListView.setSelection(adapter.getCount() - 1);
    }

    @OnActivityResult(REQUEST_SEARCH)
    void onResultSearch(int resultCode, Intent data) {
        // The search screen returns the picked message's id under "messageId". A cancelled search
        // returns no data and is ignored.
        if (resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("messageId")) {
                getMessagePosition(data.getLongExtra("messageId", 0));
            }
        }
    }

    @Click(resName = "clear_message")
    void onChatHistoryClick() {
        new AlertDialog.Builder(this).setTitle(R.string.chat_history).setMessage(R.string.warning_delete_chat_history)
                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearMessageAndSession();
                eventBus.post(new RyEvent.MessageClearEvent(getBareJid()));
            }
        }).create().show();

    }

    @Background
    void clearMessageAndSession() {
        // Local history is removed first. The server-side roaming copy is removed only when the
        // sys_remove_roaming_data setting is on, with the groupchat roaming type for discussions
        // and group chats and the chat type otherwise. A roaming failure is only printed; the list
        // is still cleared and the success toast still shown.
        messageManager.clear(getBareJid(), messageTypes);
        try {
            if (configuration.getBoolean("sys_remove_roaming_data")) {
                RyMessage.RoamingType roamingType = RyMessage.RoamingType.chat;
                if (jidProperty.getType(jid) == RyJidProperty.Type.discuss || jidProperty.getType(jid) == RyJidProperty.Type.groupchat) {
                    roamingType = RyMessage.RoamingType.groupchat;
                }
                messageRoamingManager.clearRoamingMessage(jid, roamingType);
            }
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }

        notifyAdapterChanged();
    }

    @UiThread
    void notifyAdapterChanged() {
        adapter.clearData();
        adapter.notifyDataSetChanged();
        applicationBean.showToast(this, R.string.success_delete);
    }

    @Click(resName = "search")
    void startSearch() {
        startActivityForResult(RooyeeIntentBuilder.buildChatHistorySearch(this, getBareJid()), REQUEST_SEARCH);
    }

    /**
     * 上一页
     */
    @Click(resName = "previous_pager")
    void previousPager() {
        int indexpage = JavaUtils.parseInt(currentPagerNumEditText.getText().toString(), 0);
        // Does nothing on page 1 or below, since there is no earlier page.
        if (indexpage > 1) {
            indexpage -= 1;
            showMessageByPager(indexpage);
            if (indexpage < pageNum) {
                currentPagerNumEditText.setText(String.valueOf(indexpage));
            }
        }
    }

    /**
     * 下一页
     */
    @Click(resName = "next_pager")
    void nextPager() {
        int indexpage = JavaUtils.parseInt(currentPagerNumEditText.getText().toString(), 0);
        // Stops at the newest page, pageNum.
        if (indexpage < pageNum) {
            indexpage += 1;
            showMessageByPager(indexpage);
            currentPagerNumEditText.setText(String.valueOf(indexpage));
        }
    }

    /**
     * 最后一页
     */
    @Click(resName = "to_end")
    void toEnd() {
        // Skipped when there are no messages, because pageNum is 0 then.
        if (pageNum != 0) {
            showMessageByPager(pageNum);
            currentPagerNumEditText.setText(String.valueOf(pageNum));
        }
    }

    /**
     * 第一页
     */
    @Click(resName = "to_start")
    void toStart() {
        showMessageByPager(1);
        currentPagerNumEditText.setText("1");
    }

    /**
     * Storage reads and paging use the bare address of jid, while the roaming clear uses jid as
     * passed in.
     */
    private String getBareJid() {
        return XMPPUtils.parseBareAddress(jid);
    }
}
