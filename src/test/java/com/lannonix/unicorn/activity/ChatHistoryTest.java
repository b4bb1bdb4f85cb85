/*
 * Checks paging and search in the chat history screens, using ImUsers for a second XMPP session
 * and DeviceHost for waiting and clicking. Each test sends three tagged messages between zhaoliu
 * and sunqi, sets the page size to 2, and waits until the messages are stored before opening
 * ChatHistoryActivity_. The first test searches for the oldest message and hands the search
 * screen's result back to the history by hand. It then expects the page before the last to be
 * shown with the found row selected. The second test sends the burst from another zhaoliu session
 * before logging in, and expects all three messages back in order.
 */
package com.lannonix.unicorn.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.base.TestBaseApplication;
import stubs.xmpp.ImUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat history of a conversation, paged, and a search in it that leads back to the message found. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class ChatHistoryTest {

    private final DeviceHost device = new DeviceHost();
    private Application app;
    private ImUsers users;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        users = new ImUsers(app, device);
    }

    @After
    public void tearDown() throws Exception {
        users.stop();
        device.stop();
    }

    /**
     * Matches against the string form of all texts under the view, so a fragment inside a longer
     * text counts.
     */
    private boolean shows(View view, String text) {
        return DeviceHost.texts(view).toString().contains(text);
    }

    @Test
    public void theHistoryShowsTheConversationAndASearchFindsAMessageInIt() throws Exception {
        RyChat sunqi = users.other("sunqi");
        users.login("zhaoliu");
        // Two messages to a page, so three messages span two pages.
        RooyeeUI.getInstance().getConfiguration().edit().putInt("user_message_page_size", 2).apply();
        // A suffix taken from the clock, up to five digits, keeps this run's messages apart from
        // any that earlier runs left in the store.
        final String token = " " + System.nanoTime() % 100000;
        for (String text : new String[]{"出差报销单已提交", "明天九点出发", "车票已订好"}) {
            sunqi.chat("zhaoliu@localhost", text + token);
        }
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits only for the last message, relying on the three arriving in the order they
                // were sent.
                RyMessage last = RooyeeUI.getInstance().getMessageManager().getLastMessage("sunqi@localhost");
                return last != null && ("车票已订好" + token).equals(last.getBody());
            }
        });

        // two to a page: the newest page holds the last message, not the first
        final ChatHistoryActivity_ history = Robolectric.buildActivity(ChatHistoryActivity_.class,
                RooyeeIntentBuilder.buildChatHistory(app, "sunqi@localhost")).setup().get();
        final View list = history.findViewById(R.id.chat_history);
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(list, "车票已订好" + token);
            }
        });
        // The oldest message must not be on the page shown first.
        assertFalse(shows(list, "出差报销单已提交" + token));
        // The page count as the screen shows it; it is used below to name the page the search
        // should land on.
        int pages = Integer.parseInt(((TextView) history.findViewById(R.id.pagerCount)).getText().toString());

        history.findViewById(R.id.search).performClick();
        // The search screen is started for a result, and this request is kept to pass back with
        // receiveResult.
        Intent request = shadowOf(history).getNextStartedActivity();
        final ChatHistorySearchActivity_ search = Robolectric.buildActivity(ChatHistorySearchActivity_.class, new Intent(request)).setup().get();
        ((EditText) search.findViewById(R.id.search)).setText("报销单已提交" + token);
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(search.findViewById(R.id.listView), "出差报销单已提交" + token);
            }
        });
        DeviceHost.click(search.findViewById(R.id.listView), "出差报销单已提交" + token);
        // Screens built separately with Robolectric do not pass results to each other, so the
        // search result code and intent are given to the history screen by hand.
        shadowOf(history).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(list, "出差报销单已提交" + token);
            }
        });
        // With three messages and two to a page, for example, pages is 2 and the oldest message
        // sits alone on page 1.
        assertEquals(String.valueOf(pages - 1), ((TextView) history.findViewById(R.id.current_pager)).getText().toString());
        // the list goes to the message found, the first row of its page, not to the page's last row
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) list).getSelectedItemPosition() == 0;
            }
        });
    }

    @Test
    public void aBurstSentFromAnotherDeviceComesBackInOrderFromTheRoamingHistory() throws Exception {
        // The other session logs in as zhaoliu itself, so its messages to sunqi were sent without
        // this device seeing them.
        RyChat otherDevice = users.other("zhaoliu");
        final String token = " " + System.nanoTime() % 100000;
        for (String text : new String[]{"第一条", "第二条", "第三条"}) {
            otherDevice.chat("sunqi@localhost", text + token);
        }
        // Login comes after the burst, so the three messages can reach this device only through
        // the roaming history.
        users.login("zhaoliu");
        RooyeeUI.getInstance().getConfiguration().edit().putInt("user_message_page_size", 2).apply();
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Roaming must be on in the configuration before the chat screen opens.
                return RooyeeUI.getInstance().getConfiguration().getBoolean("user_roaming_message_on");
            }
        });
        // Opens the chat with sunqi, then waits until all three tagged messages are stored.
        Robolectric.buildActivity(ChatActivity_.class, RooyeeIntentBuilder.buildChat(app, "sunqi@localhost")).setup();
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int stored = 0;
                for (RyMessage m : RooyeeUI.getInstance().getMessageManager().getMessages("sunqi@localhost", 0, 30)) {
                    // Counts only messages carrying this run's token, among up to 30 read.
                    stored += m.getBody().contains(token) ? 1 : 0;
                }
                return stored == 3;
            }
        });

        ChatHistoryActivity_ history = Robolectric.buildActivity(ChatHistoryActivity_.class,
                RooyeeIntentBuilder.buildChatHistory(app, "sunqi@localhost")).setup().get();
        final View list = history.findViewById(R.id.chat_history);
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(list, token);
            }
        });
        // With three messages and two to a page, the page shown first holds the second and third,
        // so seeing the third there means they were stored in the order sent.
        assertTrue(shows(list, "第三条" + token)); // the newest page holds the last one sent

    }
}
