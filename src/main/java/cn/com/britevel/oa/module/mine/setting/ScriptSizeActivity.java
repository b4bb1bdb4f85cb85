/*
 * Lets the user pick the chat message font size from five steps on a SeekBar and previews the
 * result live in a two-message list. onCreate builds the views, then initData restores the saved
 * step from the "sys_chat_font_size" preference and wires the SeekBar. A one-shot global layout
 * listener runs after the SeekBar has been measured and adds a marker and a "标准" label over the
 * "normal" step. Each later progress change recolors that marker, passes the matching size name to
 * ChatMsgAdapter, refreshes the list and saves the name.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.module.mine.adapter.ChatMsgAdapter;
import cn.com.britevel.oa.module.mine.bean.ChatMsgBean;
import cn.com.britevel.oa.module.mine.setting.utils.RooyeeAboutSetUtils;
import cn.com.britevel.oa.old_main.SettingDestroyEvent;
import cn.com.britevel.oa.view.HeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 字号适配
 */
public class ScriptSizeActivity extends BaseActivity implements HeaderBar.HeaderBackListener {

    private LinearLayout mLlSettingScriptsizeProgressbar;
    private SeekBar mPbSettingScriptsize;

    private ListView mListview;

    private RelativeLayout mScriptTextViewContainer;
    private RelativeLayout mScriptSeekBarContainer;
    private View mSeekView;
    /**
     * Type values passed to ChatMsgBean for the two preview messages built in initData.
     */
    private int MSGUSER=1;
    private int MSGSEND=2;
    private final String MPBSETTINGSCRIPTSIZE = "mPbSettingScriptsize";
    /**
     * SeekBar progress is used directly as an index here: initData sets max to length - 1, so
     * progress 0..4 maps to these five names in order, and index 1 ("normal") is the default step.
     */
    private String[] mScriptSizes = new String[]{"small", "normal", "big", "bigger", "thanbigger"};
    private ChatMsgAdapter mAdapter;
    private ChatMsgBean mBean2;
    private ArrayList<ChatMsgBean> mList;
    private ChatMsgBean mBean1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scriptsize);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        HeaderBar headerBar = new HeaderBar(this, "");
        headerBar.addHeaderBackListener(this);
        mLlSettingScriptsizeProgressbar = (LinearLayout) findViewById(R.id.ll_setting_scriptsize_progressbar);
        mPbSettingScriptsize = (SeekBar) findViewById(R.id.pb_setting_scriptsize);

        mListview = (ListView) findViewById(R.id.listview);
        mScriptTextViewContainer = (RelativeLayout) findViewById(R.id.rl_script_textsize_container);
        mScriptSeekBarContainer = (RelativeLayout) findViewById(R.id.ll_script_seekbar_container);

        mPbSettingScriptsize.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @TargetApi(16)
            @Override
            public void onGlobalLayout() {

                // Removed at once, so the marker and label are added on the first layout pass
                // only, not again on every later relayout.
                mPbSettingScriptsize.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final int progress = mPbSettingScriptsize.getProgress();
                final int seekHeight = mPbSettingScriptsize.getHeight();
                final int seekWidth = mPbSettingScriptsize.getWidth();

                // 每一档刻度的宽度
                int textLeft = (seekWidth - seekHeight) / (mScriptSizes.length - 1);
                // textLeft is the width of one step, e.g. seekWidth 500 and seekHeight 40 give
                // (500 - 40) / 4 = 115 px.
                mSeekView = new View(ScriptSizeActivity.this);
                // Same three-way color choice as in onProgressChanged: below, at, or above step 1.
                if (progress < 1) {
                    mSeekView.setBackgroundColor(Color.parseColor("#aaaaaa"));
                } else if (progress == 1) {
                    mSeekView.setBackgroundColor(Color.parseColor("#f2f2f2"));
                } else {
                    mSeekView.setBackgroundColor(Color.parseColor("#FFB812"));
                }
                RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(8, 20);

                // Continuing the example with height 40 and step 115: marginTop = 20 - 20 = 0 and
                // marginLeft = 20 + 115 - 4 = 131, so the 8 px wide marker, shifted back by half
                // its width, sits on the second step.
                int marginTop = seekHeight / 2 - 20;
                int marginLeft = seekHeight / 2 + textLeft - 4;
                viewParams.setMargins(marginLeft, marginTop, 0, 0);
                mSeekView.setLayoutParams(viewParams);
                mScriptSeekBarContainer.addView(mSeekView);

                TextView textView = new TextView(ScriptSizeActivity.this);
                textView.setText("标准");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x24));
                textView.setTextColor(Color.parseColor("#aaaaaa"));
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Offset by one step width, so the label lines up under the same step as the
                // marker.
                textParams.setMargins(textLeft, 0, 0, 0);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                textView.setLayoutParams(textParams);
                mScriptTextViewContainer.addView(textView);

            }
        });
    }


    private void initData() {
        new HeaderBar(this, "字体大小");
        mList = new ArrayList<ChatMsgBean>();
        mBean1 = new ChatMsgBean("预览字体大小", MSGUSER,0L);
        mBean2 = new ChatMsgBean("拖动字体下面的滑块，可设置「消息-消息详情」中的字体大小", MSGSEND,0L);
        mList.add(mBean1);
        mList.add(mBean2);
        mAdapter = new ChatMsgAdapter(this, mList);

        mPbSettingScriptsize.setMax(mScriptSizes.length - 1);

        String chatScriptSize = RooyeeAboutSetUtils.getSpString(this, "sys_chat_font_size");
        // Step 1 is used when nothing is stored or the stored name is not in mScriptSizes; in the
        // second case the SeekBar shows step 1 while the adapter still receives the stored string
        // as is.
        int pbIndex = 1;

        if (!TextUtils.isEmpty(chatScriptSize)) {
            pbIndex = Arrays.asList(mScriptSizes).indexOf(chatScriptSize);
            if (pbIndex < 0) {
                pbIndex = 1;
            }
        } else {
            chatScriptSize = "normal";
        }
        // Progress is set before the change listener is attached, so restoring the saved step
        // neither writes the preference back nor touches mSeekView.
        mPbSettingScriptsize.setProgress(pbIndex);
        mAdapter.setScriptType(chatScriptSize);
        mListview.setAdapter(mAdapter);
        final ChatMsgAdapter tempAdapter = mAdapter;

        mPbSettingScriptsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so every change, dragged or set in code, recolors the
                // marker, refreshes the preview and saves at once, with no confirm step.
                if (progress < 1) {
                    mSeekView.setBackgroundColor(Color.parseColor("#aaaaaa"));
                } else if (progress == 1) {
                    mSeekView.setBackgroundColor(Color.parseColor("#f2f2f2"));
                } else {
                    mSeekView.setBackgroundColor(Color.parseColor("#FFB812"));
                }
                tempAdapter.setScriptType(mScriptSizes[progress]);
                tempAdapter.notifyDataSetChanged();
                RooyeeAboutSetUtils.saveSpString(ScriptSizeActivity.this, "sys_chat_font_size", mScriptSizes[progress]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    private void initEvent() {

    }
    //点击返回到settingactivity

    @Override
    public void onHeaderBackButton(View v) {
        // Closes with the base class animation and posts SettingDestroyEvent for any subscribers.
        animFinish();
        EventBus.getDefault().post(new SettingDestroyEvent());
    }
}
