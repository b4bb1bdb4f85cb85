/*
 * Shows one coworker post, looked up by the id passed in as an intent extra, with its text, media,
 * likes and comments, and lets the user like, comment, reply and delete. After the views are
 * bound, handleDynamic loads the post, its comments and its praises on a background thread, and
 * showDynamic then renders everything on the UI thread. Each later user action runs a manager call
 * on an RxJava io thread and observes the result on the main thread. It then edits the in-memory
 * mComments or mPraises list and redraws through setComments or setPraise. mTempComment carries
 * the comment being answered from a click to sendReply, and one CompositeSubscription holds every
 * request until onDestroy clears it.
 */
package com.lannonix.unicorn.activity;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.RyUriUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.coworkers.NineGridlayout;
import com.lannonix.unicorn.widget.coworkers.TextUnderlineClickSpan;
import com.lannonix.unicorn.widget.coworkers.TextViewSpannableString;
import com.lannonix.unicorn.widget.coworkers.UrlClickableSpan;
import com.lannonix.unicorn.xmpp.impl.RyXMPPComment;
import com.lannonix.unicorn.xmpp.impl.RyXMPPPraise;
import com.lannonix.unicorn.xmpp.interfaces.RyComment;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDynamic;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyPraise;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@EActivity(resName = "activity_coworker_dynamic")
public class DynamicActivity extends RyBaseActivity {


    /**
     * Container for the whole post card, hidden from afterViews until showDynamic has data to put
     * in it.
     */
    @ViewById(resName = "dynamic_layout")
    View dynamicLayout;

    /**
     * Reply input bar; showReplyView makes it visible and the layout listener in afterViews hides
     * it again.
     */
    @ViewById(resName = "toolbar_bottom")
    RelativeLayout mBottomBar;

    @ViewById(resName = "edit_input_text")
    EmojiconEditText mEditText;

    /**
     * Blocking source of post, comment and praise data. Its calls can throw RyXMPPException, and
     * each call here runs off the UI thread, either in handleDynamic or inside an io-scheduled
     * Observable.
     */
    @Inject
    RyCoworkersManager mCoworkersManager;

    /**
     * Supplies the signed-in user's JID, used to decide who owns the post and whether the user has
     * already liked it.
     */
    @Inject
    RyConnection mConnection;

    /**
     * Id of the post to show; used to load it, delete it and add comments to it.
     */
    @Extra("dynamic_id")
    String mDynamicId;

    /**
     * Maps JIDs to display nicknames for the owner, the reminded users, commenters and likers.
     */
    @Inject
    RyJidProperty property;

    /**
     * Post loaded by handleDynamic; null until then, and showDynamic and the click handlers read
     * it only after a successful load.
     */
    private RyDynamic mDynamic;

    /**
     * Comments of the post, edited in place after a successful send or delete and then redrawn by
     * setComments.
     */
    private List<RyComment> mComments;

    /**
     * Praises of the post, edited in place after a like or unlike and then redrawn by setPraise.
     */
    private List<RyPraise> mPraises;


    /**
     * Views of the post card, looked up with plain findViewById in afterViews instead of being
     * injected.
     */
    ImageView avatar;
    TextView text;
    TextView owner;
    TextView position;
    NineGridlayout images_more;
    ImageView image_one;
    TextView praiseView;
    TextView timeView;
    TextView del_dynamic;
    ImageView praise_image;
    LinearLayout commentsView;
    ImageView reply_image;
    LinearLayout pictureTextLayout;
    TextView pictureTextView;
    ImageView pictureView;
    TextView remind_text;
    View videoView;
    View videoImageLayout;

    /**
     * Comment the next reply answers; null means a top-level comment. A comment-row click sets it,
     * the reply icon clears it, and sendReply reads it once at send time.
     */
    private RyComment mTempComment;
    /**
     * Loads avatars, post images and video thumbnails into the card's image views.
     */
    @Bean
    ApplicationBean applicationBean;

    /**
     * Holds every pending request so onDestroy can stop them together.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();


    /**
     * Runs once the layout is bound: looks up the card views, hides the card, installs the bar
     * listener and starts the load.
     */
    @AfterViews
    void afterViews() {
        avatar = (ImageView) findViewById(R.id.coworkers_avatar);
        text = (TextView) findViewById(R.id.coworkers_text);
        owner = (TextView) findViewById(R.id.coworkers_owner);
        position = (TextView) findViewById(R.id.coworkers_position);
        images_more = (NineGridlayout) findViewById(R.id.coworkers_images_more);
        image_one = (ImageView) findViewById(R.id.coworkers_images_one);
        praiseView = (TextView) findViewById(R.id.coworkers_praise);
        timeView = (TextView) findViewById(R.id.coworkers_publish_time);
        del_dynamic = (TextView) findViewById(R.id.coworkers_del_dynamic);
        commentsView = (LinearLayout) findViewById(R.id.coworkers_comments_layout);
        praise_image = (ImageView) findViewById(R.id.coworkers_praise_view);
        reply_image = (ImageView) findViewById(R.id.coworkers_reply_view);
        pictureTextLayout = (LinearLayout) findViewById(R.id.picture_text_layout);
        pictureView = (ImageView) findViewById(R.id.picture_view);
        pictureTextView = (TextView) findViewById(R.id.picture_text_view);
        remind_text = (TextView) findViewById(R.id.remind_text);
        videoView = findViewById(R.id.video_layout);
        videoImageLayout = findViewById(R.id.video_image_layout);


        // Kept hidden so that a missing or deleted post shows only the delete notice, never an
        // empty card.
        dynamicLayout.setVisibility(View.GONE);

        // When the bar's bottom edge ends up lower than before, the bar is hidden: oldBottom 1200
        // and bottom 1800 give 1800 − 1200 = 600 > 0, so it goes GONE. A zero old or new bottom is
        // ignored.
        mBottomBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > 0)) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > 0)) {
                    mBottomBar.setVisibility(View.GONE);
                }
            }
        });

        // The generated subclass runs this on a background thread, so afterViews returns at once.
        handleDynamic();

    }

    /**
     * Loads the post and, only if it exists, its comments and praises; a null post and an
     * RyXMPPException both end in the delete notice. hideLoading sits in finally, so it runs on
     * every path, including the early return.
     */
    @Background
    void handleDynamic() {
        showLoading();
        try {
            mDynamic = mCoworkersManager.getDynamic(mDynamicId);
            if (mDynamic == null) {
                showDelete();
                return;
            }

            // Fetched only once the post is known to exist; these lists are the ones later actions
            // edit in place.
            mComments = mCoworkersManager.getCommentReply(mDynamicId);
            mPraises = mCoworkersManager.getPraiseReply(mDynamicId);

            showDynamic();
        } catch (RyXMPPException e) {
            e.printStackTrace();
            showDelete();
        } finally {
            hideLoading();
        }
    }

    /**
     * Reveals the notice for a post that is gone or failed to load; posted to the UI thread
     * because handleDynamic calls it from the background.
     */
    @UiThread
    void showDelete() {
        findViewById(R.id.delete).setVisibility(View.VISIBLE);
    }

    /**
     * Fills every part of the card from mDynamic, mComments and mPraises and wires all click
     * handlers; called once per successful load.
     */
    @UiThread
    void showDynamic() {
        findViewById(R.id.delete).setVisibility(View.GONE);
        dynamicLayout.setVisibility(View.VISIBLE);

        // Builds the reminder line from the reminded users' nicknames joined by a full-width
        // comma. For JIDs a and b it reads prefix, nick(a), comma, nick(b); the separator is
        // skipped after the last index, so there is no trailing comma.
        if (mDynamic.getRemind() != null && !mDynamic.getRemind().isEmpty()) {
            remind_text.setVisibility(View.VISIBLE);
            StringBuffer buffer = new StringBuffer();
            buffer.append("@提醒：");

            for (int i = 0; i < mDynamic.getRemind().size(); i++) {
                buffer.append(property.getNickName(mDynamic.getRemind().get(i)));
                if (i != mDynamic.getRemind().size() - 1) {
                    buffer.append("，");
                }
            }
            remind_text.setText(buffer.toString());
        } else {
            remind_text.setVisibility(View.GONE);
        }

        // Avatar and name are set only when the post has an owner; otherwise those views keep
        // their layout defaults.
        if (!TextUtils.isEmpty(mDynamic.getOwner())) {
            applicationBean.loadHeadImage(avatar, mDynamic.getOwner(), true);
            owner.setText(property.getNickName(mDynamic.getOwner()));
        }
        if (TextUtils.isEmpty(mDynamic.getText())) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            text.setText(mDynamic.getText());
        }
        if (TextUtils.isEmpty(mDynamic.getLocation())) {
            position.setVisibility(View.GONE);
        } else {
            position.setVisibility(View.VISIBLE);
            position.setText(mDynamic.getLocation());
        }

        // A shared link card shows its image and subject and, when tapped, opens its URL in the
        // in-app browser, reading mDynamic at tap time.
        if (mDynamic.getPictureText() != null) {
            pictureTextLayout.setVisibility(View.VISIBLE);
            applicationBean.loadImage(pictureView, mDynamic.getPictureText().getImgSrc(), R.drawable.ic_link_def);
            pictureTextView.setText(mDynamic.getPictureText().getSubject());
            pictureTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserActivity_.intent(mContext).url(mDynamic.getPictureText().getUrlSrc()).start();
                }
            });
        } else {
            pictureTextLayout.setVisibility(View.GONE);
        }


        // Picks the media layout by picture count: none hides all three views, one shows
        // image_one, two or more use the nine-grid. For example, 3 pictures leave only images_more
        // visible.
        List<String> pictures = mDynamic.getPictures();

        if (pictures == null || pictures.isEmpty()) {
            image_one.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            images_more.setVisibility(View.GONE);
        } else if (pictures.size() == 1) {
            images_more.setVisibility(View.GONE);
            image_one.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            applicationBean.loadCoworkerImage(image_one, pictures.get(0));
        } else {
            image_one.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            images_more.setVisibility(View.VISIBLE);
            images_more.setImagesData(pictures, applicationBean);
        }

        //点赞
        setPraise();


        // A video overrides the picture layout chosen above. It reuses image_one for a thumbnail
        // built from the video URI, shows the play overlay and hides the grid. Because this runs
        // after the picture block, a post with both a video and pictures ends in the video layout.
        if (!TextUtils.isEmpty(mDynamic.getVideo())) {
            image_one.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            videoImageLayout.setVisibility(View.VISIBLE);
            images_more.setVisibility(View.GONE);
            String imageUri = RyUriUtils.createThumbnailUri(mDynamic.getVideo());

            applicationBean.loadImage(image_one, imageUri);

        } else {
            videoImageLayout.setVisibility(View.GONE);
        }


        //评论+回复
        setComments();

        // Clears mTempComment before opening the input, so the next send is a top-level comment
        // and not a reply to a comment tapped earlier.
        reply_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTempComment = null;
                showReplyView();
            }
        });

        // Shows HH:mm for posts from today and MM-dd otherwise. "Today" compares full yyyy-MM-dd
        // strings, so the same month and day in an earlier year still shows the date: a post at
        // 09:05 today shows 09:05, one from 3 March shows 03-03.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd");
        SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd");
        String today = mDayFormat.format(new Date());
        SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");

        String time = mDateFormat.format(mDynamic.getTimeStamp());
        if (today.equals(mDayFormat.format(mDynamic.getTimeStamp()))) {
            timeView.setText(mTimeFormat.format(mDynamic.getTimeStamp()));
        } else {
            timeView.setText(time);
        }

        praise_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPraise();
            }
        });

        // The delete action appears only when the signed-in JID matches the owner according to
        // XMPPUtils.sameJid.
        if (XMPPUtils.sameJid(mConnection.getJid(), mDynamic.getOwner(), false)) {
            del_dynamic.setVisibility(View.VISIBLE);
        } else {
            del_dynamic.setVisibility(View.GONE);
        }
        // The sheet has a single other button, so index 0 is Delete; cancelling or dismissing does
        // nothing.
        del_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        switch (index) {
                            case 0:
                                deleteDynamic();
                                break;
                        }
                    }
                };
                ActionSheet.createBuilder(DynamicActivity.this, getSupportFragmentManager())
                        .setCancelButtonTitle(R.string.cancel)
                        .setOtherButtonTitles(getString(R.string.delete))
                        .setCancelableOnTouchOutside(true).setListener(listener).show();
            }
        });
        owner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // For a video post the image opens the video player; otherwise it opens the photo viewer
        // at the first picture, with all pictures as the browsable list.
        image_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mDynamic.getVideo())) {
                    mContext.startActivity(RooyeeIntentBuilder.buildVideoPlayer(mContext, mDynamic.getVideo()));
                } else {
                    String[] urls = new String[mDynamic.getPictures().size()];
                    String[] urls1 = mDynamic.getPictures().toArray(urls);
                    PhotoViewerActivity_.intent(DynamicActivity.this).url(mDynamic.getPictures().get(0)).urlList(urls1).start();
                }
            }
        });


        // Opens the viewer at the tapped picture; position indexes mDynamic.getPictures(), so
        // tapping the third image passes index 2 and that URL as the starting image.
        images_more.setOnChildImageClickListener(new NineGridlayout.OnChildImageClickListener() {
            @Override
            public void onClickChild(int position) {
                String[] urls = new String[mDynamic.getPictures().size()];
                String[] urls1 = mDynamic.getPictures().toArray(urls);
                PhotoViewerActivity_.intent(DynamicActivity.this).url(mDynamic.getPictures().get(position)).urlList(urls1).start();
            }
        });

        // Wraps each URLSpan in the post text with a UrlClickableSpan. URLSpans are looked for
        // only when the current text is Spanned; otherwise the builder just copies the text and
        // nothing changes.
        CharSequence charSequence = text.getText();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(charSequence);
        if (charSequence instanceof Spanned) {
            URLSpan[] urlSpans = ((Spanned) charSequence).getSpans(0, text.length(), URLSpan.class);
            for (URLSpan urlSpan : urlSpans) {
                setLinkClickable(stringBuilder, urlSpan);
            }
        }
        // The edited builder copy is set back as the text so the added spans take effect.
        text.setText(stringBuilder);

    }

    /**
     * Deletes the post on an io thread and closes the screen once the server call succeeds. On
     * RyXMPPException the empty onError leaves the screen open and shows nothing.
     */
    void deleteDynamic() {
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onStart();
                try {
                    mCoworkersManager.deleteDynamic(mDynamicId);
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (RyXMPPException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        finish();
                    }
                });
        // Registered so onDestroy can unsubscribe, which keeps a late result from calling finish()
        // on a destroyed activity.
        mSubscriptions.add(subscription);
    }

    /**
     * Rebuilds the comment list from scratch: the container is emptied and one
     * TextViewSpannableString row is added per comment, so after any add or remove the rows match
     * mComments. A null or empty list hides the container.
     */
    private void setComments() {
        commentsView.removeAllViews();
        if (mComments == null || mComments.size() <= 0) {
            commentsView.setVisibility(View.GONE);
            return;
        }

        commentsView.setVisibility(View.VISIBLE);
        commentsView.removeAllViews();

        for (final RyComment ryComment : mComments) {
            TextViewSpannableString commentTextView = new TextViewSpannableString(mContext);
            commentTextView.setOpenCoWork(true);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            commentTextView.setBackgroundResource(R.drawable.selector_comment);
            commentTextView.setLayoutParams(params);

            // Nicknames are looked up only for non-empty JIDs; a missing author or target JID
            // passes null as that name to the row.
            String userJid = ryComment.getFrom();
            String targetJid = ryComment.getTarget();
            String user = TextUtils.isEmpty(userJid) ? null : property.getNickName(userJid);
            String target = TextUtils.isEmpty(targetJid) ? null : property.getNickName(targetJid);
            commentTextView.updateUI(user, userJid, target, targetJid, ryComment.getText());

            // Each row captures its own comment and records it as the reply target before deciding
            // between delete and reply.
            commentTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTempComment = ryComment;
                    clickComment(ryComment);
                }
            });

            commentsView.addView(commentTextView);
        }
    }


    /**
     * Tapping one's own comment offers deletion; tapping anyone else's opens the reply bar. The
     * caller has already set mTempComment, so a later send replies to this comment's author.
     */
    private void clickComment(RyComment comment) {
        final String targetJid = comment.getFrom();
        if (XMPPUtils.sameJid(connection.getJid(), targetJid, false)) {
            showAction(comment);
        } else {
            showReplyView();
        }
    }

    /**
     * Makes the bar visible, focuses the emoji input and asks the input method to show the
     * keyboard for it.
     */
    @UiThread
    void showReplyView() {
        mBottomBar.setVisibility(View.VISIBLE);
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEditText, 0);
    }

    /**
     * Bound to the send button; empty text only shows a toast. Otherwise the text and the current
     * mTempComment are captured in finals before the async send, so later taps that change
     * mTempComment or the input do not alter this send.
     */
    @Click(resName = "button_send")
    void sendReply() {
        final String editText = mEditText.getText().toString();
        if (TextUtils.isEmpty(editText)) {
            if (TextUtils.isEmpty(editText)) {
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            final RyComment sentComment = mTempComment;
            // The target is the author of the remembered comment; with no remembered comment, or
            // one without an author, target stays null and the comment is top-level.
            Subscription subscription = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onStart();
                    String target = null;
                    if (sentComment != null && sentComment.getFrom() != null) {
                        target = sentComment.getFrom();
                    }
                    try {
                        // Returns the id of the new comment, which becomes the id of the local
                        // copy added in onNext.
                        String comid = mCoworkersManager.commentDynamic(mDynamicId, editText, target);

                        // A failed send reports an error, so no local comment is added.
                        subscriber.onNext(comid);
                    } catch (RyXMPPException e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).filter(new Func1<String, Boolean>() {
                @Override
                public Boolean call(String s) {
                    return !TextUtils.isEmpty(s);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // The input was cleared right after subscribing, so a failed send puts the
                    // typed text back instead of losing it.
                    mEditText.setText(editText);
                }

                @Override
                public void onNext(String comid) {
                    // The target is taken from the comment remembered when the reply was sent.
                    String target = null;
                    if (sentComment != null && sentComment.getFrom() != null) {
                        target = sentComment.getFrom();
                    }
                    // The new comment is built locally from the returned id, the user's JID, the
                    // text and the current time, then appended and redrawn without refetching from
                    // the server.
                    RyXMPPComment result = new RyXMPPComment(comid, connection.getJid(), editText, target, new Date(), mDynamicId);
                    mComments.add(result);
                    setComments();
                }
            });
            mSubscriptions.add(subscription);

            // The field is cleared and the keyboard toggled at once, before the send finishes;
            // onError refills the field if the send fails.
            mEditText.setText("");
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Offers a single Delete button for the given comment; index 0 is that button, and cancel does
     * nothing.
     */
    void showAction(final RyComment comment) {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 0:
                        deleteDynamicComment(comment);
                        break;
                }
            }
        };
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(R.string.delete))
                .setCancelableOnTouchOutside(true).setListener(listener).show();
    }

    /**
     * Deletes on an io thread using the post and comment ids carried by the comment itself, then
     * removes that same object from mComments and redraws; a failure leaves the list as it was.
     */
    private void deleteDynamicComment(final RyComment comment) {
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onStart();
                try {
                    mCoworkersManager.deleteDynamicComment(comment.getDynamicId(), comment.getCommentId());
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (RyXMPPException e) {
                    subscriber.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                mComments.remove(comment);
                setComments();
            }
        });
        mSubscriptions.add(subscription);
    }


    /**
     * Redraws the likers line and the like icon from mPraises. The icon starts inactive and turns
     * active only if a praise carries the signed-in JID. Each liker's nickname becomes a clickable
     * span, joined by commas: likers A and B give "A,B", with the comma after A only.
     */
    private void setPraise() {
        // Cleared first because names are appended below; without this each redraw would add the
        // list again after the old one.
        praiseView.setText("");
        if (mPraises == null || mPraises.size() <= 0) {
            praiseView.setVisibility(View.GONE);
            praise_image.setImageResource(R.drawable.ic_cc_inactive_good);
            return;
        }

        praise_image.setImageResource(R.drawable.ic_cc_inactive_good);
        praiseView.setVisibility(View.VISIBLE);
        String toName;
        for (int i = 0; i < mPraises.size(); i++) {
            RyPraise praise = mPraises.get(i);
            if (praise.getJid().equals(mConnection.getJid())) {
                praise_image.setImageResource(R.drawable.ic_cc_activation_good);
            }

            toName = property.getNickName(praise.getJid());
            SpannableString spStr = new SpannableString(toName);
            ClickableSpan clickSpan = new TextUnderlineClickSpan(true, praise.getJid(), mContext);
            spStr.setSpan(clickSpan, 0, toName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            praiseView.append(spStr);

            if (i != mPraises.size() - 1) {
                praiseView.append(",");
            }
        }
        // Lets the TextView route taps to the clickable name spans added above.
        praiseView.setMovementMethod(TextViewSpannableString.LocalLinkMovementMethod.getInstance());
    }

    /**
     * Toggles the user's like. If a praise by the signed-in JID exists, it is cancelled on the
     * server and that entry removed; otherwise a new praise is sent. The return after scheduling
     * the cancel keeps the add path from also running.
     */
    private void clickPraise() {
        if (mPraises.size() > 0) {
            for (final RyPraise ryPraise : mPraises) {
                if (XMPPUtils.sameJid(ryPraise.getJid(), connection.getJid(), false)) {
                    Subscription subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
                        @Override
                        public void call(Subscriber<? super Boolean> subscriber) {
                            subscriber.onStart();
                            try {
                                mCoworkersManager.cancelDynamicPraise(mDynamic.getDynamicId());

                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            } catch (RyXMPPException e) {
                                subscriber.onError(e);
                            }
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Boolean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    mPraises.remove(ryPraise);
                                    setPraise();
                                }
                            });
                    mSubscriptions.add(subscription);
                    return;
                }
            }
        }
        // Reached when there are no praises or none by the signed-in user.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onStart();
                try {
                    mCoworkersManager.praiseDynamic(mDynamic.getDynamicId());
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (RyXMPPException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed like is only logged; mPraises and the icon stay unchanged.
                        RyLog.e(e);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The new entry is made locally from the user's JID and the current time,
                        // so the icon and names update without a reload.
                        mPraises.add(new RyXMPPPraise(connection.getJid(), new Date()));
                        setPraise();
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Places a UrlClickableSpan over exactly the same range, with the same flags, as the given
     * URLSpan. The URLSpan stays attached, so both spans cover that text.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        clickableHtmlBuilder.setSpan(new UrlClickableSpan(urlSpan.getURL(), this), start, end, flags);
    }


    /**
     * clear unsubscribes every pending request, so no late onNext calls finish(), setComments or
     * setPraise on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSubscriptions.clear();
    }
}
