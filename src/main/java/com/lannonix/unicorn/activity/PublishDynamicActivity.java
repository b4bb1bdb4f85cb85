/*
 * Screen for composing and publishing a dynamic post made of text, local images, an optional
 * location, reminded coworkers, or a link card described by urlBean. afterViews fills it from a
 * share intent, from the "url_list" and "urlBean" extras, and later from picker, preview, location
 * and contact-chooser results. Publishing starts in send(): each selected image is compressed in
 * the background and uploaded through mChat under the PUBLISH_DYNAMIC id. onEventMainThread turns
 * each finished upload into an offline-file URL, and once every image has one it calls
 * sendDynamic. publishDynamic then calls mCoworkersManager on an io thread, posts
 * DynamicPublishedEvent and closes the screen. For a link card, sendUrlBean loads, recompresses
 * and uploads the card image, and the same upload event rewrites the card's image URL before
 * onFinish publishes it.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannonix.unicorn.adapter.CoworkerRemindAvatarAdapter;
import com.lannonix.unicorn.adapter.PublishDynamicAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.imagepicker.ImagePicker;
import com.lannonix.unicorn.imagepicker.bean.ImageItem;
import com.lannonix.unicorn.imagepicker.ui.ImageGridActivity;
import com.lannonix.unicorn.imagepicker.ui.ImagePreviewDelActivity;
import com.lannonix.unicorn.imagepicker.view.CropImageView;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.tools.AlgorithmUtils;
import com.lannonix.unicorn.tools.ImageCompressUtil;
import com.lannonix.unicorn.tools.NewsUtils;
import com.lannonix.unicorn.tools.RyFileUtils;
import com.lannonix.unicorn.tools.ShareUtil;
import com.lannonix.unicorn.tools.UILImageLoader;
import com.lannonix.unicorn.tools.WebPageReader;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.impl.RyXMPPDynamic;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDynamic;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.trello.rxlifecycle.android.ActivityEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(resName = "activity_publish_dynamic")
public class PublishDynamicActivity extends RyBaseRxActivity {

    /**
     * The grid adapter is handed the same mSelectedImageList instance in several places, so it
     * shows whatever that list holds after setImageList or notifyDataSetChanged.
     */
    @Bean
    PublishDynamicAdapter mImageAdapter;

    @Inject
    RyCoworkersManager mCoworkersManager;

    @Inject
    EventBus                     mBus;
    @Inject
    RyChat                       mChat;
    @Bean
    ApplicationBean              mAppBean;
    @Inject
    RyDirectory                  mDirectory;
    @ViewById(resName = "edit_dynamic")
    EditText                     mEditDynamic;
    @ViewById(resName = "grid_image")
    GridView                     mGridImage;
    @ViewById(resName = "txt_location")
    TextView                     mTxtLocation;
    @ViewById(resName = "remind_grid")
    GridView                     mRemindGrid;
    @Bean
    CoworkerRemindAvatarAdapter  mAvatarAdapter;
    @ViewById(resName = "picture_text_layout")
    FrameLayout pictureTextLayout;
    @ViewById(resName = "picture_text")
    TextView pictureText;
    @ViewById(resName = "picture_image")
    ImageView pictureImage;
    @ViewById(resName = "publish")
    TextView publishText;
    @Inject
    RyFeatureManager            mFeatureManager;
    /**
     * Image paths passed in by the caller; afterViews appends them after any images taken from a
     * share intent.
     */
    @Extra("url_list")
    ArrayList<String>           imageExtra;
    /**
     * When true, the image grid is hidden; afterViews forces it to true whenever urlBean is set.
     */
    @Extra("just_text")
    boolean justText;
    /**
     * Used as the message id of every upload started here; onEventMainThread ignores
     * upload-complete events that carry any other id.
     */
    private final static String PUBLISH_DYNAMIC = "publish_dynamic";
    private final static int REQUEST_IMAGES    = 22; //选择图片
    private final static int REQUEST_LOCATION  = 33; //选择定位
    private final static int REQUEST_REMIND    = 44; //提醒
    private final static int REQUEST_PREVIEW   = 11;// 预览
    /**
     * The picker never allows more than this many images in total, because the grid click lowers
     * the limit by the number already selected.
     */
    private final static int IMAGE_MAX_SELECTED  = 9;
    /**
     * Local paths of the images chosen for the post; this list's size is the target count that
     * finishes the upload phase.
     */
    private ArrayList<String> mSelectedImageList = new ArrayList<>();
    /**
     * Offline-file URLs of uploaded images, in the order their uploads complete; cleared at the
     * start of each send.
     */
    private ArrayList<String> mUploadedImageList = new ArrayList<>();
    /**
     * JIDs of the coworkers to remind; it is sent with the post and pre-fills the contact chooser.
     */
    private ArrayList<String> mRemindJidList     = new ArrayList<>();
    private String            mLocation;

    /**
     * Holds a temp file path only while one shared image is being cached, and is reset to null
     * straight after.
     */
    private String mTempImageUri;

    /**
     * True only when the screen was opened through ACTION_SEND or ACTION_SEND_MULTIPLE with a MIME
     * type; only then does a successful publish show a toast.
     */
    private boolean isShare;

    /**
     * The link card to publish; when it is non-null the post is sent as a picture-text card
     * instead of plain text with images.
     */
    @Extra("urlBean")
    UrlBean urlBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasActionBar(false);
        super.onCreate(savedInstanceState);
    }

    @Click(resName = "title_bar_back")
    void clickBack() {
        finish();
    }

    @AfterViews
    void afterViews() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A single share is split by MIME type: text becomes either editor text or a link card,
        // and an image becomes one cached temp file.
        if (Intent.ACTION_SEND.equals(action) && type != null){
            isShare = true;
            if (type.startsWith("text/")){
                String urlStr = ShareUtil.getUrlFromString(intent.getStringExtra(Intent.EXTRA_TEXT));
                // Text without a detectable URL is pasted into the editor unchanged.
                if(TextUtils.isEmpty(urlStr)){
                    mEditDynamic.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
                }else {
                    String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                    // With no subject, the whole shared text serves as the title.
                    if(TextUtils.isEmpty(title)){
                        title = intent.getStringExtra(Intent.EXTRA_TEXT);
                    }
                    // The title is cut down to the first bracketed part, e.g. "Read this【Big
                    // News】now" becomes "Big News"; when there is no closing bracket after the
                    // opening one, the title is kept whole.
                    if(title.contains("【") && title.indexOf("】", title.indexOf("【")) != -1){
                        title = title.substring(title.indexOf("【") + 1, title.indexOf("】", title.indexOf("【")));
                    }
                    String link_icon = intent.getStringExtra("link_icon");
                    String imgUrl;
                    // A sender-supplied "link_icon" is used as the card image; otherwise an
                    // android.resource URI of the form package/type/entry is built for the
                    // ic_link_def drawable.
                    if(!TextUtils.isEmpty(link_icon)){
                        imgUrl = Uri.parse(link_icon).toString();
                    }else{
                        imgUrl = Uri.parse("android.resource://"+ getResources().getResourcePackageName(R.drawable.ic_link_def)
                                + "/" + getResources().getResourceTypeName(R.drawable.ic_link_def)
                                + "/" + getResources().getResourceEntryName(R.drawable.ic_link_def)).toString();
                    }
                    ShareUtil.getUrlBeanImageUrl(urlStr);
                    // The trimmed title goes in the first constructor slot and the untrimmed one
                    // in the second, together with the card image URL and the shared URL.
                    urlBean = new UrlBean(title.trim(),title,imgUrl,
                            urlStr);
                }
            }else if (type.startsWith("image/")){
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // The shared stream is copied into a fresh temp file, and that local path is what
                // gets selected, previewed and uploaded.
                mTempImageUri = mDirectory.newTempFile().getAbsolutePath();
                ShareUtil.loadNetImageToCacheByUrl(mContext,mTempImageUri,uri);
                mSelectedImageList.add(mTempImageUri);
                mTempImageUri = null;
                mImageAdapter.setImageList(mSelectedImageList);
                mImageAdapter.notifyDataSetChanged();
            }
        }else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null){
            ArrayList<Uri> list =intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // Each shared URI gets its own temp file and the picker limit is not applied, so a
            // multiple share can select more than IMAGE_MAX_SELECTED images.
            for(Uri u:list){
                mTempImageUri = mDirectory.newTempFile().getAbsolutePath();
                ShareUtil.loadNetImageToCacheByUrl(mContext,mTempImageUri,u);
                mSelectedImageList.add(mTempImageUri);
                mTempImageUri = null;
            }
            mImageAdapter.setImageList(mSelectedImageList);
            mImageAdapter.notifyDataSetChanged();
            isShare = true;
        }

        // Caller-supplied paths are appended after any shared images.
        if (!(imageExtra == null || imageExtra.isEmpty())) {
            mSelectedImageList.addAll(imageExtra);
        }
        // The card is shown whenever urlBean is non-null, whether it came from the extra or from a
        // text share above.
        if (urlBean == null) {
            pictureTextLayout.setVisibility(View.GONE);
        } else {
            pictureTextLayout.setVisibility(View.VISIBLE);
            pictureText.setText(urlBean.getTitle());
            mAppBean.getImageLoader().displayImage(urlBean.getImgUrl(), pictureImage);
            // Forcing text-only mode hides the image grid whenever a card is shown.
            justText = true;
        }
        if (justText) {
            mGridImage.setVisibility(View.GONE);
        } else {
            mGridImage.setVisibility(View.VISIBLE);
            mImageAdapter.setMaxCount(IMAGE_MAX_SELECTED);
            mImageAdapter.setImageList(mSelectedImageList);
            mGridImage.setAdapter(mImageAdapter);
            mGridImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // id 1 is the "add image" cell
                    if (id == 1) {
                        // The picker limit is what remains of the nine slots, e.g. 3 selected
                        // gives a limit of 6.
                        ImagePicker.getInstance().setSelectLimit(IMAGE_MAX_SELECTED - mSelectedImageList.size());
                        Intent intent = new Intent(PublishDynamicActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent, REQUEST_IMAGES);
                    } else {
                        //打开预览
                        Intent intentPreview = new Intent(PublishDynamicActivity.this, ImagePreviewDelActivity.class);
                        // Every grid path is wrapped in an ImageItem for the preview screen, which
                        // sends the edited list back under REQUEST_PREVIEW.
                        ArrayList<ImageItem> imageList = new ArrayList<>();
                        for (String anImageList : mImageAdapter.getImageList()) {
                            ImageItem item = new ImageItem();
                            item.path = anImageList;
                            imageList.add(item);
                        }
                        intentPreview.putExtra("extra_image_items", imageList);
                        intentPreview.putExtra("selected_image_position", position);
                        startActivityForResult(intentPreview, REQUEST_PREVIEW);
                    }
                }
            });
        }
        mRemindGrid.setAdapter(mAvatarAdapter);
        // initImagePicker sets the selection limit back to 9, which is why the grid click sets the
        // remaining limit again before each launch.
        initImagePicker();
    }

    private void initImagePicker() {
        // All settings go onto the instance returned by getInstance, so they hold for every later
        // use of the picker from this screen.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new UILImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                    //显示拍照按钮
        imagePicker.setCrop(false);                          //不裁剪
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(IMAGE_MAX_SELECTED);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);//裁剪框的形状
        imagePicker.setOutPutSize(1000);//保存文件的高宽
        imagePicker.setShowOrigin(false);
    }

    /**
     * EventBus delivers this event; it replaces the card image with the URL from the event and
     * redraws it, and is ignored when there is no card or the event URL is null.
     */
    public void onEvent(RyEvent.LoadSuccessSharedImagesEvent ev) {
        if (urlBean != null && ev.getUrl() != null) {
            urlBean.setImgUrl(ev.getUrl());
            mAppBean.getImageLoader().displayImage(urlBean.getImgUrl(), pictureImage);
        }
    }

    @Click(resName = "publish")
    void send() {
        showLoading();
        // Clearing first keeps URLs from an earlier attempt from counting toward the completion
        // check in onEventMainThread.
        mUploadedImageList.clear();
        if (mSelectedImageList.isEmpty()) {
            // With no images there is nothing to upload, so publishing starts at once.
            sendDynamic();
        } else {
            // Each image is handled in its own background call, so uploads may finish in any
            // order, and the URL list follows completion order.
            for (String pic : mSelectedImageList) {
                handleImages(pic);
            }
        }
    }

    @AfterTextChange(resName = "edit_dynamic")
    void afterEditChange(Editable text, TextView hello) {
        // Only the colour of the publish label changes: grey when the text is empty, otherwise the
        // huarun_huang colour.
        if (TextUtils.isEmpty(text)){
            publishText.setTextColor(getResources().getColor(R.color.font_gray_light_3));
        }else {
            publishText.setTextColor(getResources().getColor(R.color.huarun_huang));
        }
    }

    @Click(resName = "l_location")
    void onLocationClick() {
        startActivityForResult(RooyeeIntentBuilder.buildLocate2(this), REQUEST_LOCATION);
    }

    @Click(resName = "l_remind")
    void onRemindClick() {
        // The current remind list is passed in so the chooser opens with those contacts already
        // selected.
        ContactChooserActivity_.intent(this).isChoose(true).originalJids(mRemindJidList).startForResult(REQUEST_REMIND);
    }

    @OnActivityResult(REQUEST_PREVIEW)
    void onResultCamera(int resultCode, Intent data) {
        // The preview's list replaces the whole selection whatever the result code, so images
        // deleted in the preview drop out of the post.
        if (data != null) {
            //返回已选择的图片数据
            ArrayList<ImageItem> preImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            mSelectedImageList.clear();
            for (ImageItem item : preImages) {
                mSelectedImageList.add(item.path);
            }
            mImageAdapter.setImageList(mSelectedImageList);
        }
    }

    @OnActivityResult(REQUEST_IMAGES)
    void onActivityResult(int resultCode, Intent data) {
        //添加图片返回
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            for (ImageItem image : images) {
                mSelectedImageList.add(image.path);
            }
            mImageAdapter.setImageList(mSelectedImageList);
        }
    }

    @OnActivityResult(REQUEST_LOCATION)
    void onResultChoosePosition(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // An empty address shows the unknown_location text, but mLocation still holds the
            // empty value and is sent as is.
            mLocation = data.getStringExtra("SimpleAddress");
            if (TextUtils.isEmpty(mLocation)) {
                mTxtLocation.setText(R.string.unknown_location);
            } else {
                mTxtLocation.setText(mLocation);
            }
        }
    }

    @OnActivityResult(REQUEST_REMIND)
    void onRemindResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> jids = data.getStringArrayListExtra("resultJids");
            mRemindJidList.clear();
            // The chooser returns the full selection, so the old list is replaced rather than
            // merged.
            mRemindJidList.addAll(jids);
            mAvatarAdapter.setData(mRemindJidList);
            mAvatarAdapter.notifyDataSetChanged();
        }
    }

    @Background
    void handleImages(String filePath) {
        // Every compression writes to its own new temp file, so parallel calls never share an
        // output path.
        String temp = mDirectory.newTempFile().getAbsolutePath();
        ImageCompressUtil.compressImage(filePath, false, temp)
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed compression shows a toast and hides the loading indicator. No URL is
                // added for this image.
                mAppBean.showToast(PublishDynamicActivity.this, R.string.send_image_failed);
                hideLoading();
            }

            @Override
            public void onNext(String s) {
                // The MD5 of the compressed file goes with the upload; the completion event hands
                // it back, and onEventMainThread builds the image URL from it.
                String hash = AlgorithmUtils.md5File(s);
                mChat.uploadMediaFile(mFeatureManager.getOfflineFile(), s,hash, RyFileUtils.MIMETYPE_JPG, PUBLISH_DYNAMIC);
            }
        });
    }

    @Background
    void sendDynamic() {
        // A card takes precedence, so an existing urlBean sends the card and the editor text goes
        // along as the post content.
        if (urlBean != null) {
            sendUrlBean();
        } else {
            String content = mEditDynamic.getText().toString();
            WebPageReader.getPageStyle(getApplicationContext(),content);
            // The text must contain more than whitespace even when images were uploaded; "   "
            // shows the toast and nothing is published.
            if (TextUtils.isEmpty(content.trim())) {
                mAppBean.showToast(this, "内容不能为空");
                hideLoading();
                return;
            }
            // Plain posts carry no picture-text part, only the uploaded image URLs, the remind
            // list and the location.
            publishDynamic(content, null);
        }
    }


    @Background
    void sendWxLink(final String mContent){
        // Fetches the given content through NewsUtils; a page that parses into a card is sent as
        // one, and any failure or parse miss falls back to a plain text post.
        NewsUtils.connect(mContent, new NewsUtils.NewsConnectListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(String result) {
                // The parsed card replaces urlBean, so the later upload-complete event treats its
                // image as the card image.
                urlBean = WebPageReader.parseWxPage(result);
                if(urlBean!=null){
                    sendUrlBean();
                }else{
                    publishDynamic(mContent,null);
                }

            }

            @Override
            public void onFailed(int code) {
                publishDynamic(mContent,null);
            }

            @Override
            public void onError(Exception e) {
                publishDynamic(mContent,null);
            }
        });
    }

    @Background
    void sendError(String content) {
        try {
            // Publishes directly with no card; only a failure gives feedback, by hiding the
            // loading state and showing the failure toast.
            mCoworkersManager.publishDynamic(content, mUploadedImageList, mRemindJidList, mLocation, null);
        } catch (RyXMPPException e) {
            e.printStackTrace();
            hideLoading();
            mAppBean.showToast(this, R.string.publish_dynamic_failure);
        }
    }

    void publishDynamic(final String content, final RyDynamic.PictureText pictureText){
        // The publish call runs on an io thread and the result is observed on the main thread, so
        // the subscriber can touch views and finish the activity.
        Observable.create(new Observable.OnSubscribe<RyXMPPDynamic>() {
            @Override
            public void call(Subscriber<? super RyXMPPDynamic> subscriber) {
                subscriber.onStart();
                String dynamicId = null;
                try {
                    // The returned id plus the same content, image URLs, location and remind list
                    // build a local RyXMPPDynamic stamped with the current time and the user's own
                    // JID.
                    dynamicId = mCoworkersManager.publishDynamic(content, mUploadedImageList, mRemindJidList, mLocation, pictureText);
                    RyXMPPDynamic dynamic = new RyXMPPDynamic(dynamicId, content, mUploadedImageList, mLocation, mRemindJidList, new Date(), connection.getJid(), null, pictureText);
                    subscriber.onNext(dynamic);
                    subscriber.onCompleted();
                } catch (RyXMPPException e) {
                    // Only RyXMPPException is routed to onError, which hides the loading state and
                    // shows the failure toast.
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<RyXMPPDynamic>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<RyXMPPDynamic>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        Toast.makeText(PublishDynamicActivity.this, R.string.publish_dynamic_failure, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(RyXMPPDynamic ryXMPPDynamic) {
                        hideLoading();
                        // Other screens receive the locally built dynamic through the bus, then
                        // this screen closes.
                        mBus.post(new RyEvent.DynamicPublishedEvent(ryXMPPDynamic));
                        if(isShare){
                            Toast.makeText(PublishDynamicActivity.this, R.string.publish_dynamic_success, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });
    }

    @Background
    void sendUrlBean() {
        //先把网络图片加载出来再转发吧
        if (!TextUtils.isEmpty(urlBean.getImgUrl())) {
            mAppBean.getImageLoader().loadImage(urlBean.getImgUrl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    onFinish(urlBean);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    uploadMessageImage(loadedImage, urlBean);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    onFinish(urlBean);
                }
            });
        } else {
            // A card without an image URL is published at once; the title fills both the first and
            // the last PictureText field.
            RyDynamic.PictureText pt = new RyDynamic.PictureText(urlBean.getTitle(), urlBean.getDesc(), urlBean.getImgUrl(), "offline", urlBean.getUrl(), urlBean.getTitle());
            publishDynamic(mEditDynamic.getText().toString(),pt);
        }
    }

    private void uploadMessageImage(Bitmap loadedImage, final UrlBean urlBean) {
        // The upload is tagged PUBLISH_DYNAMIC, so its completion reaches onEventMainThread, which
        // swaps in the uploaded URL and calls onFinish.
        String temp = mDirectory.newTempFile().getAbsolutePath();
        ImageCompressUtil.compressImage(loadedImage, temp)
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                mAppBean.showToast(PublishDynamicActivity.this, R.string.send_image_failed);
            }

            @Override
            public void onNext(String s) {
                String hash = AlgorithmUtils.md5File(s);
                mChat.uploadMediaFile(mFeatureManager.getOfflineFile(), s, hash, RyFileUtils.MIMETYPE_JPG, PUBLISH_DYNAMIC);
            }
        });
    }

    void onFinish(UrlBean u) {
        // Builds the card from the bean's current fields, so it uses the uploaded image URL when
        // onEventMainThread set one.
        RyDynamic.PictureText pt = new RyDynamic.PictureText(u.getTitle(), u.getDesc(), u.getImgUrl(), "offline", u.getUrl(), u.getTitle());
        publishDynamic(mEditDynamic.getText().toString(),pt);
    }

    /**
     * 发送文件事件
     */
    public void onEventMainThread(RyChat.RyEventMediaFileComplete e) {
        // Uploads tagged with other message ids belong to other senders and are ignored.
        if (PUBLISH_DYNAMIC.equals(e.getMessageId())) {
            final String hash = e.getHash();
            // The hash from the event is embedded in an offline-file address, e.g. server "S" and
            // hash "H" give "xmpp:S?recvfile;protocol=offlinefile|hash=H".
            String url = String.format("xmpp:%s?recvfile;protocol=offlinefile|hash=%s", mFeatureManager.getOfflineFile(), hash);
            // With a card present, each completed upload is taken as the card image and publishes
            // the card immediately.
            if (urlBean != null) {
                urlBean.setImgUrl(url);
                onFinish(urlBean);
            } else {
                mUploadedImageList.add(url);
                // Publishing waits for the last upload, e.g. with 3 selected images only the third
                // completion calls sendDynamic.
                if (mUploadedImageList.size() == mSelectedImageList.size()) {
                    sendDynamic();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ShareUtil cache is cleared after the base class has finished its own teardown.
        ShareUtil.clearCacheFiles(mContext);
    }

}
