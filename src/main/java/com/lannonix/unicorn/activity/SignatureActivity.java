/*
 * Lets the user edit their status text, shown here as a signature, and publishes it as a presence
 * change. After the views bind, the current status is read from the presence manager for the
 * user's bare address and placed in the editor. A text watcher keeps a remaining-characters label
 * in step with the text. Tapping the post menu item sends non-empty text on a background thread,
 * then closes the screen from the UI thread.
 */
package com.lannonix.unicorn.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyPresence;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_signature")
@OptionsMenu(resName = "signature")
public class SignatureActivity extends RyBaseActivity {
    @ViewById(resName = "input_edit")
    EmojiconEditText inputEdit;
    @ViewById(resName = "number")
    TextView numberView;

    /**
     * Budget the counter label counts down from: the label shows 30 minus the text length, so 12
     * typed characters give 18.
     */
    private final int MAX_LENGTH = 30;

    @Inject
    RyConnection connection;
    @Inject
    RyPresenceManager presenceManager;

    private String bareJid;
    private RyPresence presence;

    @AfterViews
    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.signature));

        bareJid = XMPPUtils.parseBareAddress(connection.getJid());
        presence = presenceManager.getPresence(bareJid);

        // When no presence is known, the editor keeps its empty text and the counter starts at the
        // full budget.
        if (presence != null) {
            inputEdit.setText(presence.getStatus());
        }

        int len = inputEdit.getText().length();
        // Puts the cursor after any loaded status so typing appends to it.
        inputEdit.setSelection(len);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                numberView.setText(String.format(getString(R.string.signature_number_tip),
                        String.valueOf(MAX_LENGTH - s.length())));
            }
        });
        // Sets the label once for the starting text, since the watcher only fires on later edits.
        numberView.setText(String.format(getString(R.string.signature_number_tip), String.valueOf((MAX_LENGTH - len))));
    }

    @Override
    public void getConfigurationUserValue() {

    }

    /**
     * 点击完成事件
     */
    @OptionsItem(resName = "post")
    void clickPost() {
        String content = inputEdit.getText().toString();
        // Empty text sends nothing and leaves the screen open.
        if (!TextUtils.isEmpty(content)) {
            postSignature(content);
        }
    }

    /**
     * 更改个性签名
     *
     * @param content
     */
    @Background
    void postSignature(String content) {
        try {
            // Only the status text is supplied, with null as the first argument. A failure is only
            // printed, and onPostComplete still runs, so the screen closes either way.
            presenceManager.changePresence(null, content);
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
        onPostComplete();
    }

    @UiThread
    void onPostComplete() {
        SignatureActivity.this.finish();
    }
}
