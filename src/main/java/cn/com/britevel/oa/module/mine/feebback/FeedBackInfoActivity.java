/*
 * Shows one suggestion's feedback thread as a scrolling message list and lets the user add text or
 * images to it. onCreate reads the suggestion JSON from the "param0" extra and asks FeedBackModel
 * to load the thread, and every server answer comes back through onRespointMessage, which parses
 * or appends messages and scrolls to the end. Text is submitted when Enter is pressed and is sent
 * as Base64. Picked images are first compressed in the background, and CompressingReciver uploads
 * them once the compressor's broadcast reports completion. Beans for an outgoing submission wait
 * in subimtBackInfoMsgBeans and are shown only after the server answers without error.
 */
package cn.com.britevel.oa.module.mine.feebback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespoint;
import cn.com.britevel.oa.http.HttpViewRespointListener;
import cn.com.britevel.oa.http.model.FeedBackModel;
import cn.com.britevel.oa.module.mine.feebback.adapter.FeedBackInfoAdapter;
import cn.com.britevel.oa.module.mine.feebback.bean.FeedBackInfoMsgBean;
import cn.com.britevel.oa.module.mine.feebback.bean.SuggestBean;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.EmojiUtil;
import cn.com.britevel.oa.utils.SoftKeyboardUtil;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.utils.lgimagecompressor.LGImgCompressor;
import cn.com.britevel.oa.view.HeaderBar;
import cn.com.britevel.oa.view.LoadingDialog;
import cn.com.britevel.oa.view.imageselected.ImageSelectedHandler;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * *
 * 需求: 监听图片后台压缩完毕事件，然后发送http请求
 */

public class FeedBackInfoActivity extends BaseActivity implements HttpViewRespointListener, View.OnClickListener, ImageSelectedHandler.SelectImagesListenter, SoftKeyboardUtil.OnSoftKeyWordListener {
    private final String TAG = "FeedBackInfoActivity";
    /**
     * Request code passed to findAddFeeBack for text submissions; onRespointMessage matches the
     * response's requestCode against it to clear the input and show the pending text bean.
     */
    private final int REQ_CORE_TEXT = 204;
    /**
     * Request code used when uploading compressed images; a successful response with this code
     * appends the pending image beans.
     */
    private final int REQ_CORE_PIC_01 = 301;
    private final int REQ_CORE_PIC_02 = 302;
    private final int REQ_CORE_PIC_03 = 303;

    private RecyclerView recyclerView;
    private FeedBackInfoAdapter mAdapter;
    private EditText editText;
    private ImageSelectedHandler imageSelectedHandler;
    /**
     * Identifier of the suggestion being viewed, taken from the launch JSON; the thread fetch and
     * every submission are keyed by it.
     */
    private String suggestid;
    private FeedBackModel feedBackModel;

    /**
     * Receiver for the compressor's completion broadcast; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private CompressingReciver reciver;
    /**
     * Messages built locally for the submission in flight; each new text or image submission
     * replaces its contents, and they reach the list only when the matching response arrives
     * without error.
     */
    private List<FeedBackInfoMsgBean> subimtBackInfoMsgBeans = new ArrayList<FeedBackInfoMsgBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_info);
        // The suggestion arrives as a JSON string in the "param0" extra; only its suggestid is
        // used here.
        String param = getIntent().getStringExtra("param0");
        SuggestBean.SuggestObj mSuggestObj = JSON.parseObject(param, SuggestBean.SuggestObj.class);

        initNav();
        initView();
        initRecyclerView();
        // The handler gets this activity both as its context and as the SelectImagesListenter that
        // is handed the picked image paths.
        imageSelectedHandler = new ImageSelectedHandler(this, this);
        suggestid = mSuggestObj.getSuggestid();
        feedBackModel = new FeedBackModel(this, C.USER_NAME, this);

        // The thread is loaded asynchronously and its result arrives through onRespointMessage.
        feedBackModel.findFeedBackInfo(suggestid);
        //注册图片压缩完毕接收器
        registerCompressingReciver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // reciver stays null only if registration never ran, and unregisterReceiver throws for a
        // receiver that was never registered.
        if (reciver != null) {
            unregisterReceiver(reciver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_info_et:
                // Tapping the input removes its compound drawables, the same as gaining focus does
                // in initView.
                editText.setCompoundDrawables(null, null, null, null);
                break;
            case R.id.feedback_info_more:
                // Opens the image picker dialog; selections come back through
                // onSelectedImageResult.
                imageSelectedHandler.showDialog(null, 3);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the image handler, whatever its requestCode or resultCode.
        imageSelectedHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both save overloads put the handler's state into the bundle so onRestoreInstanceState
        // can hand it back after the activity is recreated.
        imageSelectedHandler.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        imageSelectedHandler.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageSelectedHandler.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSelectedImageResult(ArrayList<String> resultList) {
        // A null or empty selection is ignored, so no progress dialog is shown and nothing is
        // sent.
        if (resultList != null && !resultList.isEmpty()) {
            showProgressDialog();
            // Beans are built from the original paths before compression, so the list shows the
            // local images while the upload uses the compressed results from the broadcast.
            List<FeedBackInfoMsgBean> msgBeans = feedBackModel.structureMsgFromPic(resultList);
            subimtBackInfoMsgBeans.clear();
            subimtBackInfoMsgBeans.addAll(msgBeans);

            //压缩图片，完成后由CompressingReciver接收结果
            feedBackModel.compressImages(this, resultList);
        }
    }

    @Override
    public void onRespointMessage(HttpViewRequest request, HttpViewRespoint respoint) {
        // The progress dialog is dismissed on every response, errors included, so each dialog
        // opened before a request is closed here.
        dismissProgressDialog();
        // On error only a toast is shown: pending beans stay hidden, and for a text submission the
        // field keeps its text so it can be sent again.
        if (respoint.error != null) {
            Toast.makeText(this, respoint.error.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            switch (respoint.requestCode) {
                // A response with code 203 is a whole thread; it is parsed into suggestion and
                // feedback beans and appended after any items already listed.
                case 203: {
                    String resultString = (String) respoint.resultObject;
                    Utils.L.d(TAG, "result:" + resultString);

                    List<FeedBackInfoMsgBean> infoMsgBeans = parseJson(resultString);
                    mAdapter.addAllItem(infoMsgBeans);
                    scrollToBottom();
                    break;
                }
                case REQ_CORE_TEXT: {
                    String resultSubmit = (String) respoint.resultObject;
                    Utils.L.d(TAG, "result:" + resultSubmit);
                    // The input is cleared only after the server accepted the text, and the
                    // locally built bean is shown instead of reloading the thread.
                    editText.setText("");

                    mAdapter.addAllItem(subimtBackInfoMsgBeans);
                    scrollToBottom();
                    break;
                }
                case REQ_CORE_PIC_01: {
                    String resultPic = (String) respoint.resultObject;
                    Utils.L.d(TAG, "result:" + resultPic);
                    mAdapter.addAllItem(subimtBackInfoMsgBeans);
                    scrollToBottom();

                    break;
                }
                default:
                    break;
            }
        }

    }

    @Override
    public void onShowed(int height) {
    }

    @Override
    public void hasShow(boolean isShow) {
        // When the soft keyboard opens, the list scrolls so the newest message stays visible above
        // it.
        if (isShow) {
            scrollToBottom();
        }
    }

    private void scrollToBottom() {
        // Jumps to the last adapter position, getItemCount() - 1; with three items that is
        // position 2.
        recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
    }


    private void initNav() {
        new HeaderBar(this, "建议反馈详情");
    }

    private void initView() {
        LinearLayout rootView = (LinearLayout) findViewById(R.id.feedback_root);
        // Both keyboard helpers watch the root layout and report back to this activity through
        // onShowed and hasShow.
        SoftKeyboardUtil.getSoftKeyboardHeight(rootView, this);
        SoftKeyboardUtil.doMonitorSoftKeyWord(rootView, this);
        findViewById(R.id.feedback_info_more).setOnClickListener(this);
        editText = (EditText) findViewById(R.id.feedback_info_et);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editText.setCompoundDrawables(null, null, null, null);
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits, and returning true consumes it so the Enter
                // does not reach the field.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // checkText only validates; sendMsgToDev reads and filters the field again on
                    // its own.
                    if (checkText(editText.getText().toString().trim())) {
                        showProgressDialog();
                        sendMsgToDev();

                    } else {
                        Utils.ToastUtils.showToast(FeedBackInfoActivity.this, "请输入文字/图片");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void showProgressDialog() {
        LoadingDialog.getInstaner().showDialog(this, true, "提交中..");
    }

    private void dismissProgressDialog() {
        LoadingDialog.getInstaner().dismiss();
    }

    private boolean checkText(String text) {
        // Emoji are stripped before the emptiness test, so input that is nothing but emoji counts
        // as empty and leads to the prompt toast.
        if (EmojiUtil.containsEmoji(text)) {
            text = EmojiUtil.filterEmoji(text);
        }
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return true;
    }

    /**
     * 把编辑框的文本信息发送，同时重新渲染数据
     */
    private void sendMsgToDev() {
        String text = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            if (EmojiUtil.containsEmoji(text)) {
                text = EmojiUtil.filterEmoji(text);
            }
            // The displayed bean uses the filtered text, so it matches what is uploaded.
            FeedBackInfoMsgBean bean = feedBackModel.structureMsgFromText(text);
            subimtBackInfoMsgBeans.clear();
            subimtBackInfoMsgBeans.add(bean);
            // The text is sent as single-line Base64 of its bytes in the platform default charset;
            // server text is decoded in the thread parser with the same NO_WRAP flag.
            String newText = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
            // Empty image data marks a text-only submission; sendPicRequest does the reverse and
            // sends empty text.
            feedBackModel.findAddFeeBack(suggestid, newText, "", REQ_CORE_TEXT);
        }
    }


    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);

        mAdapter = new FeedBackInfoAdapter(this, new ArrayList<FeedBackInfoMsgBean>());
        recyclerView.setAdapter(mAdapter);
        //点击收起键盘
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the keyboard, and returning false lets the list
                // still scroll and handle clicks.
                SoftKeyboardUtil.closeInputMethod(FeedBackInfoActivity.this);
                return false;
            }
        });
    }

    /**
     * json数据绑定，然后转换成feedBackInfoMsgBeans
     *
     * @param json
     */
    private List<FeedBackInfoMsgBean> parseJson(String json) {
        // The response is bound to SuggestBean, and a null result turns into an empty list in
        // structureMsg.
        SuggestBean suggestBean = JSON.parseObject(json, SuggestBean.class);
        return structureMsg(suggestBean);
    }

    /**
     * 数据格式化
     *
     * @param suggestBean
     * @return
     */
    private List<FeedBackInfoMsgBean> structureMsg(SuggestBean suggestBean) {
        List<FeedBackInfoMsgBean> list = new ArrayList<FeedBackInfoMsgBean>();
        if (suggestBean != null) {
            //建议内容
            List<FeedBackInfoMsgBean> suggestMsgs = structureMsgFromSuggestObject(suggestBean.getSuggestObj());
            //反馈内容
            List<FeedBackInfoMsgBean> beans = structureMsgFromFeedBackObjec(suggestBean.getFeedbackObj());
            // Suggestion messages go in first and feedback after them, so the original suggestion
            // heads the loaded thread.
            list.addAll(suggestMsgs);
            list.addAll(beans);
        }
        return list;
    }

    /**
     * Turns the suggestion into one Base64-decoded text bean followed by one bean per image, all
     * with the suggester's id and the suggestion date; a suggestion with two images yields three
     * beans.
     */
    private List<FeedBackInfoMsgBean> structureMsgFromSuggestObject(SuggestBean.SuggestObj items) {
        List<FeedBackInfoMsgBean> list = new ArrayList<FeedBackInfoMsgBean>();
        //文本
        String text = new String(Base64.decode(items.getSuggest(), Base64.NO_WRAP));
        FeedBackInfoMsgBean itemsMsg = feedBackModel.structureMsgFromText(items.getUserid(), text, items.getSuggestdate());
        list.add(itemsMsg);
        if (items.getImages() == null || items.getImages().isEmpty()) {
            return list;
        }
        for (SuggestBean.Images images : items.getImages()) {                  //图片
            FeedBackInfoMsgBean imageMsg = feedBackModel.structureMsgFromPic(items.getUserid(), images.getImgurl(), items.getSuggestdate());
            list.add(imageMsg);
        }
        return list;
    }

    /**
     * Each feedback entry yields a text bean when its feedback field is non-empty, then one bean
     * per image. Type "1" sets the sender to "system", type "2" sets it to fbuser, and any other
     * type keeps what the model set. A type-1 entry with text and one image gives two beans, both
     * from "system".
     */
    private List<FeedBackInfoMsgBean> structureMsgFromFeedBackObjec(List<SuggestBean.FeedbackObj> items) {
        List<FeedBackInfoMsgBean> list = new ArrayList<FeedBackInfoMsgBean>();
        for (SuggestBean.FeedbackObj sfo : items) {                                                                             //文本
            if (!TextUtils.isEmpty(sfo.getFeedback())) {
                String text = new String(Base64.decode(sfo.getFeedback(), Base64.NO_WRAP));
                FeedBackInfoMsgBean imageMsg = feedBackModel.structureMsgFromText(sfo.getFbuser(), text, sfo.getFbdate());
                //根据type设置fromUserId
                if ("1".equalsIgnoreCase(sfo.getType())) {
                    imageMsg.setFromUserId("system");
                } else if ("2".equalsIgnoreCase(sfo.getType())) {
                    imageMsg.setFromUserId(sfo.getFbuser());
                }
                list.add(imageMsg);
            }


            List<SuggestBean.Images> images = sfo.getImages();

            for (SuggestBean.Images image : images) {               //图片

                FeedBackInfoMsgBean imageMsg2 = feedBackModel.structureMsgFromPic(sfo.getFbuser(), image.getImgurl(), sfo.getFbdate());
                //根据type设置fromUserId
                if ("1".equalsIgnoreCase(sfo.getType())) {
                    imageMsg2.setFromUserId("system");
                } else if ("2".equalsIgnoreCase(sfo.getType())) {
                    imageMsg2.setFromUserId(sfo.getFbuser());
                }
                list.add(imageMsg2);

            }

        }
        return list;
    }

    private void registerCompressingReciver() {
        reciver = new CompressingReciver();
        // Listens for the compressor's broadcast action; the flag extra carries the status and the
        // result extra carries the compressed files.
        IntentFilter filter = new IntentFilter("gui.com.lgimagecompressor.message.broadcast");
        registerReceiver(reciver, filter);
    }

    private class CompressingReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.L.d(TAG, "onReceive:" + Thread.currentThread().getId());

            int statusCode = -1;
            // A missing flag defaults to -1 and, like status 0, does nothing; only status 1 starts
            // the upload.
            statusCode = intent.getIntExtra("gui.com.lgimagecompressor.message.flag", -1);
            Utils.L.d(TAG, " flag:" + statusCode);

            switch (statusCode) {
                case 0:
                    break;

                case 1:
                    // get result list
                    ArrayList<LGImgCompressor.CompressResult> result = (ArrayList<LGImgCompressor.CompressResult>) intent.getSerializableExtra("gui.com.lgimagecompressor.message.result");

                    Utils.L.d(TAG, result.size() + "compressed done");

                    sendPicRequest(result);

                    break;
            }
        }
    }

    //发送压缩后的图片给后台
    private void sendPicRequest(ArrayList<LGImgCompressor.CompressResult> result) {
        // The model encodes the compressed results into one upload string, which is sent with
        // empty text under REQ_CORE_PIC_01.
        String uploadJson = feedBackModel.getEncodeImageData(result);
        feedBackModel.findAddFeeBack(suggestid, "", uploadJson, REQ_CORE_PIC_01);
    }


}
