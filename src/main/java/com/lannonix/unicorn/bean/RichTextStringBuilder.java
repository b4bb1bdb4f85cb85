/*
 * Turns chat rich-text messages (RyRooyeeRichText element lists) into Android Spannable text: a
 * one-line preview with small icons and placeholder labels, a notice card built from a subject,
 * first text, first image and a URL, and a full chat bubble. In the bubble, each image, audio,
 * video, file or location element becomes a custom view span that draws an inflated view, paired
 * with a ClickableSpan that opens a viewer, plays the media or opens a file or map screen. The
 * spans report back to the owner of the TextView only through UpdateCallback, either asking for a
 * redraw or for the item to be rebuilt. Image-like spans share the failImageHash set: load
 * listeners add hashes that failed, getView reads the set to show a failure picture instead of
 * loading again, and an image click removes a hash so the next rebuild retries. The audio and
 * video click spans register with the shared players and poll every 500 ms while loading or
 * playing, keeping the screen awake during playback.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.BitmapUtils;
import com.lannonix.unicorn.tools.ChinaMapShift;
import com.lannonix.unicorn.tools.HtmlParser;
import com.lannonix.unicorn.tools.RyFileUtils;
import com.lannonix.unicorn.tools.RyUriUtils;
import com.lannonix.unicorn.tools.UriUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.CustomViewSpan;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSession;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RyRooyeeRichText;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

@EBean(scope = EBean.Scope.Singleton)
public class RichTextStringBuilder extends BaseBean {

    @Bean
    ApplicationBean applicationBean;
    @SystemService
    AudioManager audioManager;
    @SystemService
    PowerManager powerManager;
    @Bean
    RooyeeAudioPlayer audioPlayer;
    @Bean
    RooyeeVideoPlayer videoPlayer;
    @Inject
    RyChat chat;
    @Inject
    RyConnection connection;
    @Inject
    ImageLoader imageLoader;
    @Inject
    RyConfiguration configuration;
    @Inject
    RyFileSessionManager fileSessionManager;

    @Inject
    RyRTPManager mRtpManager;

    /**
     * Hashes of image or video URIs whose load failed or was cancelled. RooyeeImageSpan,
     * RooyeeNoticeSpan and RooyeeVideoSpan read it in getView to show the failure drawable without
     * starting a new download. RooyeeImageClickableSpan removes a hash on click so that the next
     * rebuild downloads again.
     */
    private Set<String> failImageHash = new HashSet<>();

    /**
     * Tag value that RooyeeFileSpan sets through UpdateCallback.setViewTag for file-receive-result
     * messages; RooyeeFileClickableSpan sees it on the widget and ignores the click without
     * clearing the tag.
     */
    private static final String RESULTFILE = "isFileRecvResult";

    /**
     * Only delegates to the base class; runs after all injected fields are set.
     */
    @Override
    @AfterInject
    protected void afterInject() {
        super.afterInject();
    }

    /**
     * The only channel from spans back to the screen that hosts the TextView. notifyDataUpdate is
     * called when an async load finishes or playback state changes, and asks for the item to be
     * rebuilt. updateTextView is called during playback polling and on load failure, and asks only
     * for a redraw. getProgressBarView may return null, and most callers check for that before
     * use.
     */
    public interface UpdateCallback {
        void notifyDataUpdate();

        void updateTextView();

        void setViewTag(String tag);

        View getProgressBarView();
    }


    /**
     * Same as the two-argument form with no remind prefix.
     */
    public CharSequence getSimpleSpannableString(RyRooyeeRichText richText) {
        return getSimpleSpannableString(false, richText);
    }

    /**
     * Builds the concise preview. Text items are appended trimmed by HtmlParser.trim. Image, audio
     * and file elements are appended as their toString text with an ImageSpan covering exactly
     * that text, so the icon is drawn in place of the characters. Location and video become fixed
     * labels, and remind elements add their plain text. A null richText gives an empty string.
     */
    public CharSequence getSimpleSpannableString(boolean showRemind, RyRooyeeRichText richText) {
        if (richText == null)
            return "";

        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        boolean hasText = false;

        // Elements are rendered in list order, so the preview keeps the order of the message
        // parts.
        for (RyRooyeeRichText.RyRichElement element : richText.getElements()) {
            if (element instanceof RyRooyeeRichText.RyRichText) {
                RyRooyeeRichText.RyRichText richTextItem = (RyRooyeeRichText.RyRichText) element;
                // Only non-empty plain text items set hasText; remind, label and icon elements
                // leave it false.
                replaceToken(ssb, richTextItem.getText(), true);
                if (!TextUtils.isEmpty(richTextItem.getText()))
                    hasText = true;
                continue;
            }
            if (element instanceof RyRooyeeRichText.RyRichImage) {
                RyRooyeeRichText.RyRichImage richImage = (RyRooyeeRichText.RyRichImage) element;
                int start = ssb.length();

                // The span range is the length of toString, so the icon replaces the whole text;
                // an empty toString would give a zero-length range.
                ssb.append(richImage.toString());

                Drawable d = context.getResources().getDrawable(R.drawable.ic_picture);
                // Bounds are raw pixels, not dp: image and file icons are 32×32 and the voice icon
                // is 40×40 on every screen density.
                d.setBounds(0, 0, 32, 32);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                ssb.setSpan(span, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (element instanceof RyRooyeeRichText.RyRichAudio) {
                RyRooyeeRichText.RyRichAudio richAudio = (RyRooyeeRichText.RyRichAudio) element;
                int start = ssb.length();

                ssb.append(richAudio.toString());

                Drawable d = context.getResources().getDrawable(R.drawable.ic_voice);
                d.setBounds(0, 0, 40, 40);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                ssb.setSpan(span, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (element instanceof RyRooyeeRichText.RyRichFile) {
                RyRooyeeRichText.RyRichFile richFile = (RyRooyeeRichText.RyRichFile) element;
                int start = ssb.length();

                ssb.append(richFile.toString());

                Drawable d = context.getResources().getDrawable(R.drawable.ic_file);
                d.setBounds(0, 0, 32, 32);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                ssb.setSpan(span, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (element instanceof RyRooyeeRichText.RyRichLocationElement) {
                ssb.append("[GPS]");
            } else if (element instanceof RyRooyeeRichText.RyRichVideo) {
                ssb.append("[VIDEO]");
            } else if (element instanceof RyRooyeeRichText.RyRichRemind) {
                RyRooyeeRichText.RyRichRemind richRemind = (RyRooyeeRichText.RyRichRemind) element;
                ssb.append(richRemind.getText());
            }
        }

        // With no plain text element a single space is appended; for example a message holding
        // only a location yields "[GPS] ".
        if (!hasText)
            ssb.append(" ");

        // Inserting at 0 shifts every existing span right by the prefix length, so the icon spans
        // keep covering their own text. The colour span then covers only 0..remind.length. With a
        // 4-character prefix and "hi", the colour covers 0..4 and "hi" sits at 4..6.
        if (showRemind) {
            String remind = context.getString(R.string.message_session_type_remind);
            ssb.insert(0, remind);
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.bg_blue)), 0, remind.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Prepends the draft label to text and colours only that label, the same way as the remind
     * prefix in getSimpleSpannableString.
     */
    public CharSequence getDraftText(CharSequence text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        ssb.append(text);
        String draft = context.getString(R.string.message_session_type_draft);
        ssb.insert(0, draft);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.bg_blue)), 0, draft.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Shared by both builders: concise mode appends the text through HtmlParser.trim, full mode
     * appends it unchanged.
     */
    public void replaceToken(SpannableStringBuilder ssb, String rawtext, boolean isConcise) {
        ssb.append(isConcise ? HtmlParser.trim(rawtext) : rawtext);
    }

    /**
     * Builds a notice message. The scan keeps the first non-empty text as content, the first
     * image, and the last URL, since each URL element overwrites the previous one. Without an
     * image, the subject and content are formatted through the notice_title and notice_content
     * strings, with the content on a new line. With an image, a single space carries a
     * RooyeeNoticeSpan card, and a click span over it opens the URL.
     */
    public CharSequence getSpannableStringWithSubject(RyMessage entity, boolean isSend, final UpdateCallback callback) {
        RyRooyeeRichText.RyRichImage richImage = null;
        String noticeSubject, noticeContent = null;
        String noticeUrl = null;
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        // The builder is empty here, so begin is 0 and both spans below cover the whole result.
        int begin = ssb.length();
        for (RyRooyeeRichText.RyRichElement element : entity.getRichText().getElements()) {
            if (element instanceof RyRooyeeRichText.RyRichText) {
                // The emptiness check lets a later text element replace an empty first one; once a
                // non-empty text is found, later ones are ignored.
                if (TextUtils.isEmpty(noticeContent)) {
                    RyRooyeeRichText.RyRichText text = (RyRooyeeRichText.RyRichText) element;
                    noticeContent = text.getText();
                }
            } else if (element instanceof RyRooyeeRichText.RyRichImage) {
                if (richImage == null)
                    richImage = (RyRooyeeRichText.RyRichImage) element;
            } else if (element instanceof RyRooyeeRichText.RyRichUrl) {
                RyRooyeeRichText.RyRichUrl text = (RyRooyeeRichText.RyRichUrl) element;
                noticeUrl = text.getUrl();
            }
        }

        if (richImage == null) {
            noticeSubject = String.format(context.getString(R.string.notice_title), entity.getSubject());
            noticeContent = "\n" + String.format(context.getString(R.string.notice_content), noticeContent);
            ssb.append(noticeSubject);
            ssb.append(noticeContent);
        } else {
            // One placeholder character is enough to host the card, because the custom span
            // supplies its own size and drawing.
            ssb.append(" ");
            RooyeeNoticeSpan span = new RooyeeNoticeSpan(context, entity.getSubject(), noticeContent, richImage, noticeUrl, callback, isSend);
            ssb.setSpan(span, begin, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The click span gets the URL from the card span, which returns the noticeUrl passed
            // in, so both spans agree on the target.
            RooyeeNoticeClickableSpan clickSpan = new RooyeeNoticeClickableSpan(span.getUrl());
            ssb.setSpan(clickSpan, begin, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Builds the full chat bubble for one message. Counter i is 1-based and is compared with
     * mRichSize to know whether an image is the last element. Each media element is appended as
     * its toString text, covered by a drawing span and then a click span over the same range. The
     * textView is only changed for single-image and video messages, where its background and
     * padding are removed.
     */
    public CharSequence getSpannableString(TextView textView, RyRooyeeRichText richText, String jid, boolean isSend, final UpdateCallback callback) {
        if (richText == null)
            return "";

        int mRichSize = richText.getElements().size();
        int i = 0;
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        boolean hasText = false;
        for (RyRooyeeRichText.RyRichElement element : richText.getElements()) {
            i += 1;
            if (element instanceof RyRooyeeRichText.RyRichText) {
                RyRooyeeRichText.RyRichText richTextItem = (RyRooyeeRichText.RyRichText) element;
                int begin = ssb.length();
                // Flags are ORed, so an item that is both bold and italic gets BOLD|ITALIC, which
                // equals Typeface.BOLD_ITALIC.
                int style = Typeface.NORMAL;
                if (richTextItem.isBold())
                    style = style | Typeface.BOLD;
                if (richTextItem.isItalic())
                    style = style | Typeface.ITALIC;

                // Starts at the normal size; the switch maps the stored setting to one of five
                // dimension resources, and any other value keeps the normal size. Switching on a
                // String requires the setting to be non-null, or Java throws NullPointerException.
                int size = context.getResources().getDimensionPixelSize(R.dimen.chat_font_normal_size);
                String fontSize = configuration.getString("sys_chat_font_size");
                switch (fontSize) {
                    case "small":
                        size = context.getResources().getDimensionPixelSize(R.dimen.chat_font_small_size);
                        break;
                    case "normal":
                        size = context.getResources().getDimensionPixelSize(R.dimen.chat_font_normal_size);
                        break;
                    case "big":
                        size = context.getResources().getDimensionPixelSize(R.dimen.chat_font_big_size);
                        break;
                    case "bigger":
                        size = context.getResources().getDimensionPixelSize(R.dimen.chat_font_bigger_size);
                        break;
                    case "thanbigger":
                        size = context.getResources().getDimensionPixelSize(R.dimen.chat_font_hbigger_size);
                        break;
                }
                // Fixed text and link colours are handed to TextAppearanceSpan as single-state
                // ColorStateLists.
                ColorStateList textColor = ColorStateList.valueOf(0xFF000000);
                ColorStateList linkColor = ColorStateList.valueOf(0xFF0000FF);
                // Full mode keeps the raw text; the appearance span is then set over exactly the
                // characters just appended.
                replaceToken(ssb, richTextItem.getText(), false);
                // getFontName supplies the font family; TextAppearanceSpan accepts null there and
                // then keeps the current family.
                ssb.setSpan(new TextAppearanceSpan(richTextItem.getFontName(), style, size, textColor, linkColor), begin, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                if (!TextUtils.isEmpty(richTextItem.getText()))
                    hasText = true;
                continue;
            }

            // When the message has two or more elements, the image gets no bubble post-processing,
            // and a newline follows it unless it is the last element. For [image, text], i=1 < 2,
            // so "\n" is added and lies inside the span range. For [text, image], i=2, so no
            // newline is added. A lone image removes the TextView background and padding, and the
            // span merges its own bubble background into the bitmap.
            if (element instanceof RyRooyeeRichText.RyRichImage) {
                RyRooyeeRichText.RyRichImage richImage = (RyRooyeeRichText.RyRichImage) element;
                int begin = ssb.length();
                ssb.append(richImage.toString());

                boolean justDecodeBounds = true;
                if (mRichSize >= 2) {
                    justDecodeBounds = false;
                    if (i < mRichSize)
                        ssb.append("\n");
                } else {
                    textView.setBackgroundResource(0);
                    textView.setPadding(0, 0, 0, 0);
                }
                RooyeeImageSpan span = new RooyeeImageSpan(context, textView, richImage, callback, isSend, justDecodeBounds);
                ssb.setSpan(span, begin, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // The click span gets the full URI for the photo viewer, the chat jid, and the
                // hash used to look up failImageHash.
                RooyeeImageClickableSpan clickSpan = new RooyeeImageClickableSpan(richImage.getUri().toString(), jid, richImage.getUri().getHash(), callback);
                ssb.setSpan(clickSpan, begin, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (element instanceof RyRooyeeRichText.RyRichAudio) {
                RyRooyeeRichText.RyRichAudio richAudio = (RyRooyeeRichText.RyRichAudio) element;
                int begin = ssb.length();
                ssb.append(richAudio.toString());
                RooyeeAudioSpan audioSpan = new RooyeeAudioSpan(context, richAudio, callback, isSend);
                ssb.setSpan(audioSpan, begin, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                RooyeeAudioClickableSpan audioClickSpan = new RooyeeAudioClickableSpan(richAudio.getUri().toString(), callback);
                ssb.setSpan(audioClickSpan, begin, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (element instanceof RyRooyeeRichText.RyRichVideo) {
                textView.setBackgroundResource(0);
                textView.setPadding(0, 0, 0, 0);
                RyRooyeeRichText.RyRichVideo richVideo = (RyRooyeeRichText.RyRichVideo) element;
                int begin = ssb.length();
                ssb.append(richVideo.toString());
                RooyeeVideoSpan videoSpan = new RooyeeVideoSpan(context, richVideo, callback, isSend);

                ssb.setSpan(videoSpan, begin, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                RooyeeVideoClickableSpan clickSpan = new RooyeeVideoClickableSpan(richVideo, callback, jid, isSend);
                ssb.setSpan(clickSpan, begin, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (element instanceof RyRooyeeRichText.RyRichFile) {
                RyRooyeeRichText.RyRichFile richFile = (RyRooyeeRichText.RyRichFile) element;
                int begin = ssb.length();
                ssb.append(richFile.toString());
                RooyeeFileSpan fileSpan = new RooyeeFileSpan(context, richFile, callback, isSend);
                ssb.setSpan(fileSpan, begin, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                RooyeeFileClickableSpan clickSpan = new RooyeeFileClickableSpan(richFile, callback, jid, isSend);
                ssb.setSpan(clickSpan, begin, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (element instanceof RyRooyeeRichText.RyRichLocationElement) {
                RyRooyeeRichText.RyRichLocationElement locationElement = (RyRooyeeRichText.RyRichLocationElement) element;
                int begin = ssb.length();
                ssb.append(locationElement.toString());

                RooyeeLocationSpan locationSpan = new RooyeeLocationSpan(context, locationElement, callback);
                ssb.setSpan(locationSpan, begin, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                RooyeeLocateClickableSpan clickSpan = new RooyeeLocateClickableSpan(locationElement);
                ssb.setSpan(clickSpan, begin, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (element instanceof RyRooyeeRichText.RyRichRemind) {
                RyRooyeeRichText.RyRichRemind remind = (RyRooyeeRichText.RyRichRemind) element;
                int begin = ssb.length();
                int style = Typeface.NORMAL;
                int size = context.getResources().getDimensionPixelSize(R.dimen.chat_font_normal_size);
                String fontSize = configuration.getString("sys_chat_font_size");
                switch (fontSize) {
                    case "small":
                        size = context.getResources().getDimensionPixelSize(R.dimen.chat_font_small_size);
                        break;
                    case "normal":
                        size = context.getResources().getDimensionPixelSize(R.dimen.chat_font_normal_size);
                        break;
                    case "big":
                        size = context.getResources().getDimensionPixelSize(R.dimen.chat_font_big_size);
                        break;
                    case "bigger":
                        size = context.getResources().getDimensionPixelSize(R.dimen.chat_font_bigger_size);
                        break;
                    case "thanbigger":
                        size = context.getResources().getDimensionPixelSize(R.dimen.chat_font_hbigger_size);
                        break;
                }
                ColorStateList textColor = ColorStateList.valueOf(0xFF000000);
                ColorStateList linkColor = ColorStateList.valueOf(0xFF0000FF);
                ssb.append(remind.getText());
                ssb.setSpan(new TextAppearanceSpan(null, style, size, textColor, linkColor), begin, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                hasText = true;
            } else if (element instanceof RyRooyeeRichText.RyRichUrl) {
                ssb.append(" ");
                int fontSizeResId;

                RyRooyeeRichText.RyRichUrl richUrl = (RyRooyeeRichText.RyRichUrl) element;
                String title = richUrl.getTitle();
                String spanTitle = "", url = richUrl.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    if (!TextUtils.isEmpty(title))
                        spanTitle = title;
                    else spanTitle = url;

                    if (URLUtil.isNetworkUrl(spanTitle)) {
                        URLSpan spanItem = new URLSpan(url);
                        int begin = ssb.length();
                        ssb.append(spanTitle);
                        ssb.setSpan(spanItem, begin, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // This variable holds a pixel size from getDimensionPixelSize; it is
                        // chosen with the same mapping as for plain text.
                        fontSizeResId = context.getResources().getDimensionPixelSize(R.dimen.chat_font_normal_size);
                        String fontSize = configuration.getString("sys_chat_font_size");
                        switch (fontSize) {
                            case "small":
                                fontSizeResId = context.getResources().getDimensionPixelSize(R.dimen.chat_font_small_size);
                                break;
                            case "normal":
                                fontSizeResId = context.getResources().getDimensionPixelSize(R.dimen.chat_font_normal_size);
                                break;
                            case "big":
                                fontSizeResId = context.getResources().getDimensionPixelSize(R.dimen.chat_font_big_size);
                                break;
                            case "bigger":
                                fontSizeResId = context.getResources().getDimensionPixelSize(R.dimen.chat_font_bigger_size);
                                break;
                            case "thanbigger":
                                fontSizeResId = context.getResources().getDimensionPixelSize(R.dimen.chat_font_hbigger_size);
                                break;
                        }
                        // Copied into a final local so the anonymous span below can capture it.
                        final int textSize = fontSizeResId;
                        // Sets the configured size on the paint and puts the link colour resource
                        // into the paint's linkColor field before the normal underline drawing
                        // runs.
                        final CharacterStyle urlText = new UnderlineSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setTextSize(textSize);
                                ds.linkColor = context.getResources().getColor(R.color.text_link_color);
                                super.updateDrawState(ds);
                            }
                        };
                        ClickableSpan clickSpan = new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                // openUrl may return null, and then nothing is started.
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context
                                // that is not an Activity.
                                Intent intent = UriUtils.openUrl(context, url, UriUtils.URIContext.message);
                                if (intent != null) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }

                            // Keeps the default ClickableSpan look, which uses the paint's
                            // linkColor.
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                            }
                        };

                        int begin = ssb.length();
                        ssb.append(spanTitle);
                        ssb.setSpan(urlText, begin, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(clickSpan, begin, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                hasText = true;
            }
        }
        // As in the preview builder, a message without any text-like element gets a trailing
        // space.
        if (!hasText)
            ssb.append(" ");

        return ssb;
    }

    /**
     * Converts dp to whole pixels with Math.round; at density 2.0, 60 dp gives 120 px, and at 1.5,
     * 45 dp gives 67.5, which rounds to 68 px.
     */
    int getDipNum(int num) {
        float fdip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, num, context.getResources().getDisplayMetrics());
        return Math.round(fdip);
    }

    /**
     * Click target over an image span.
     */
    class RooyeeImageClickableSpan extends ClickableSpan {
        private String imageUrl, jid, hash;
        private UpdateCallback callback;

        RooyeeImageClickableSpan(String url, String to, String hash, UpdateCallback callback) {
            imageUrl = url;
            this.jid = to;
            this.hash = hash;
            this.callback = callback;
        }

        @Override
        public void onClick(final View widget) {
            if (failImageHash.contains(hash)) {
                failImageHash.remove(hash);
                callback.notifyDataUpdate();
                return;
            }
            Object tag = widget.getTag();
            if (tag != null) {
                widget.setTag(null);
                return;
            }
            context.startActivity(RooyeeIntentBuilder.buildPhotoViewer(context, jid, imageUrl, true, false, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    ;

    /**
     * Click target over a location span; a non-null widget tag consumes the click the same way as
     * for images.
     */
    class RooyeeLocateClickableSpan extends ClickableSpan {
        private RyRooyeeRichText.RyRichLocationElement location;

        RooyeeLocateClickableSpan(RyRooyeeRichText.RyRichLocationElement location) {
            this.location = location;
        }

        @Override
        public void onClick(final View widget) {
            Object tag = widget.getTag();
            if (tag != null) {
                widget.setTag(null);
                return;
            }
            // Passes the element's accuracy, description and raw latitude and longitude, and 1 as
            // stored in the code, to build the locate screen intent.
            Intent locateIntent = RooyeeIntentBuilder.buildLocate(context, 1, location.getAccuracy(), location.getDescription(), location.getLat(), location.getLon());
            context.startActivity(locateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    ;

    /**
     * A drawable span that acts as its drawable's Drawable.Callback, so every invalidation of the
     * drawable turns into an UpdateCallback.updateTextView redraw. Bounds are fixed to the
     * drawable's intrinsic size when the span is created.
     */
    class GifImageSpan extends DynamicDrawableSpan implements Drawable.Callback {

        private Drawable drawable;
        private UpdateCallback callback;

        public GifImageSpan(Drawable d, UpdateCallback callback, int verticalAlignment) {
            super(verticalAlignment);
            this.drawable = d;
            this.callback = callback;
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
        }

        @Override
        public Drawable getDrawable() {
            return drawable;
        }

        /**
         * Scheduling requests from the drawable are ignored, so redraws come only through
         * invalidateDrawable.
         */
        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }

        @Override
        public void invalidateDrawable(Drawable who) {
            if (callback != null)
                callback.updateTextView();
        }

        /**
         * Aligns the drawable's bottom with the line bottom, and raises it by the font descent
         * when aligned to the baseline. For bottom=100, drawable height 40 and descent 8: transY =
         * 100 − 40 = 60, then 52. The callback is attached on each draw so invalidations reach
         * this span.
         */
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            if (drawable != null) {
                canvas.save();
                int transY = bottom - drawable.getBounds().bottom;
                if (mVerticalAlignment == ALIGN_BASELINE) {
                    transY -= paint.getFontMetricsInt().descent;
                }
                canvas.translate(x, transY);
                drawable.setCallback(this);
                drawable.draw(canvas);
                canvas.restore();
            }
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                           Paint.FontMetricsInt fm) {
            int size = 0;
            if (drawable != null) {
                Rect rect = drawable.getBounds();
                if (fm != null) {
                    fm.ascent = -rect.bottom;
                    fm.descent = 0;
                    fm.top = fm.ascent;
                    fm.bottom = 0;
                }
                size = rect.right;
            }
            return size;
        }
    }

    ;

    /**
     * Draws one chat image. Received images are loaded through a thumbnail URI, sent ones through
     * the original URI. The display size is fixed in the constructor from the file's pixel bounds
     * when a local copy exists; otherwise a 60 dp placeholder square is used. getView then loads
     * synchronously from the cache or asynchronously with this span as listener.
     */
    class RooyeeImageSpan extends CustomViewSpan implements ImageLoadingListener {
        private boolean isCached = false, isAnimate;
        private String imageUri;
        private UpdateCallback callback;
        private RyRooyeeRichText.RyRichImage richImage;
        /**
         * inJustDecodeBounds here means "merge with bubble background" in getView; it is true only
         * for a message whose single element is this image.
         */
        boolean isSend, inJustDecodeBounds;
        private TextView textView;

        private int imageMaxSize, imageMinSize, width, height;

        public RooyeeImageSpan(Context context, TextView textView, RyRooyeeRichText.RyRichImage richImage, UpdateCallback callback, boolean isSend, boolean inJustDecodeBounds) {
            super(context);
            this.imageUri = richImage.getUri().toString();
            this.callback = callback;
            this.richImage = richImage;
            this.isSend = isSend;
            this.textView = textView;
            this.inJustDecodeBounds = inJustDecodeBounds;

            if (!isSend)
                this.imageUri = RyUriUtils.createThumbnailUri(this.imageUri);

            imageMaxSize = Math.round(context.getResources().getDimension(R.dimen.chat_image_max_size));
            imageMinSize = getDipNum(60);
            // Checks the image loader's disk cache first; if there is no file there, the chat's
            // own local media file for the same service and hash is tried.
            File file = imageLoader.getDiskCache().get(imageUri);
            if (!file.exists()) {
                String localFile = chat.getMediaLocalFile(richImage.getUri().getService(), richImage.getUri().getHash());
                if (localFile != null)
                    file = new File(localFile);
            }
            if (file != null && file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the bitmap dimensions into outWidth/outHeight, without decoding
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);

                float scaleMinWidth, scaleMaxWidth, scaleMinHeight, scaleMaxHeight;
                // Portrait image: the width decides. If the width is below the minimum (ratio >
                // 1), the width becomes the minimum and the height follows the aspect ratio,
                // capped at the maximum. With min 120 and max 400, a 60×200 image gives 120×400.
                // If the width lies between min and max, the natural size is kept. Otherwise the
                // height becomes the maximum and the width is scaled: 600×900 gives 267×400. A
                // ratio of exactly 1 skips the middle branch.
                if (options.outHeight > options.outWidth) {
                    scaleMinWidth = (float) imageMinSize / options.outWidth;
                    scaleMaxWidth = (float) imageMaxSize / options.outWidth;
                    if (scaleMinWidth > 1) {
                        width = imageMinSize;
                        height = Math.round(((float) options.outHeight / options.outWidth) * imageMinSize);
                        height = height > imageMaxSize ? imageMaxSize : height;
                    } else if (scaleMinWidth < 1 && scaleMaxWidth > 1) {
                        width = options.outWidth;
                        height = options.outHeight;
                    } else {
                        height = imageMaxSize;
                        width = Math.round(((float) options.outWidth / options.outHeight) * imageMaxSize);
                    }
                } else {
                    scaleMinHeight = (float) imageMinSize / options.outHeight;
                    scaleMaxHeight = (float) imageMaxSize / options.outHeight;
                    if (scaleMinHeight > 1) {
                        height = imageMinSize;
                        width = Math.round(((float) options.outWidth / options.outHeight) * imageMinSize);
                        width = width > imageMaxSize ? imageMaxSize : width;
                    } else if (scaleMinHeight < 1 && scaleMaxHeight > 1) {
                        width = options.outWidth;
                        height = options.outHeight;
                    } else {
                        width = imageMaxSize;
                        height = Math.round(((float) options.outHeight / options.outWidth) * imageMaxSize);
                    }
                }
                // Marks that a local file exists, so getView loads synchronously and skips the
                // download listener path.
                isCached = true;
            } else {
                width = height = getDipNum(60);
            }
        }

        @Override
        protected int getWidth() {
            return width;
        }

        @Override
        protected int getHeight() {
            return height;
        }

        /**
         * Inflates the layout only when no view is passed in, otherwise rebinds the given one.
         */
        @Override
        public View getView(View view) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.view_rich_image, null);
            }
            final ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
            ImageView imageViewPlay = (ImageView) view.findViewById(R.id.image_play);
            final View tipReload = view.findViewById(R.id.tip_reload);
            // isAnimate controls the play overlay.
            if (isAnimate)
                imageViewPlay.setVisibility(View.VISIBLE);
            else
                imageViewPlay.setVisibility(View.GONE);
            // Cached path: loadImageSync decodes on the calling thread at the computed size. For a
            // single-image message, a post-processor draws the bitmap onto the sent or received
            // bubble nine-patch at the same width and height, so the bubble frame is part of the
            // bitmap.
            if (isCached) {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.ARGB_8888);
                if (inJustDecodeBounds) {
                    builder.postProcessor(new BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap bitmap) {
                            Bitmap background;
                            if (isSend) {
                                background = BitmapUtils.getNinePatch(context, R.drawable.chat_background_to, width, height);
                            } else {
                                background = BitmapUtils.getNinePatch(context, R.drawable.chat_background_from, width, height);
                            }
                            return BitmapUtils.mergeBitmap(background, bitmap, width, height);
                        }
                    });
                }

                DisplayImageOptions options = builder.build();
                imageView.setImageBitmap(imageLoader.loadImageSync(imageUri, new ImageSize(width, height), options));
            } else {
                // A hash in failImageHash shows the failure picture and the reload hint; the next
                // click clears it and retries.
                if (failImageHash.contains(richImage.getUri().getHash())) {
                    imageView.setImageResource(R.drawable.chat_image_download_failed);
                    tipReload.setVisibility(View.VISIBLE);
                } else {
                    tipReload.setVisibility(View.GONE);
                    // Async path with downloading and failure placeholders; this span receives the
                    // ImageLoadingListener callbacks below.
                    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.chat_image_downloading) // resource or drawable
                            .showImageForEmptyUri(R.drawable.chat_image_download_failed) // resource or drawable
                            .showImageOnFail(R.drawable.chat_image_download_failed) // resource or drawable
                            .cacheInMemory(true)
                            .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.ARGB_4444).build();
                    imageLoader.displayImage(imageUri, imageView, options, this, null);
                }
            }
            return view;
        }

        /**
         * Shows the owner's progress bar, if any, while the download runs.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (callback != null && callback.getProgressBarView() != null)
                callback.getProgressBarView().setVisibility(View.VISIBLE);
        }

        /**
         * Hides the progress bar, redraws, and records the hash so later getView calls show the
         * failure state. The hash is recorded only when a callback exists.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (callback != null) {
                if (callback.getProgressBarView() != null)
                    callback.getProgressBarView().setVisibility(View.GONE);

                callback.updateTextView();
                failImageHash.add(richImage.getUri().getHash());
            }
        }

        /**
         * Only for async loads: hides progress and asks for a rebuild. A span built after that
         * finds the file in the disk cache and takes the measured-size path.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (callback != null && !isCached) {
                if (callback.getProgressBarView() != null)
                    callback.getProgressBarView().setVisibility(View.GONE);
                callback.notifyDataUpdate();
            }
        }

        /**
         * The hash is recorded only inside the progress-bar check, so it is added only when the
         * owner supplies a progress bar view.
         */
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (callback != null && callback.getProgressBarView() != null) {
                callback.getProgressBarView().setVisibility(View.GONE);
                failImageHash.add(richImage.getUri().getHash());
            }
        }
    }

    /**
     * Card with a subject, content text and thumbnail for notice messages. The thumbnail URI is
     * always requested, whatever the direction. Size: a cached image is scaled to fit inside a
     * max×max square and 60 dp is added to the width; an uncached image gives 120×40 dp; no image
     * gives 90×40 dp.
     */
    class RooyeeNoticeSpan extends CustomViewSpan implements ImageLoadingListener {
        private boolean isCached = false;
        private UpdateCallback callback;
        private String noticeContent, noticeSubject, noticeUrl;
        boolean isSend;
        private RyRooyeeRichText.RyRichImage richImage;
        private String imageUri;

        private int imageMaxSize, width, height;

        public RooyeeNoticeSpan(Context context, String subject, String content, RyRooyeeRichText.RyRichImage richImage, String noticeUrl, UpdateCallback callback, boolean isSend) {
            super(context);
            this.callback = callback;
            this.isSend = isSend;

            noticeSubject = subject;
            noticeContent = content;
            this.noticeUrl = noticeUrl;
            this.richImage = richImage;
            if (richImage != null) {
                imageUri = this.richImage.getUri().toString();
                imageUri = RyUriUtils.createThumbnailUri(imageUri);

                imageMaxSize = Math.round(context.getResources().getDimension(R.dimen.chat_image_max_size));
                File file = imageLoader.getDiskCache().get(imageUri);
                if (!file.exists()) {
                    String localFile = chat.getMediaLocalFile(richImage.getUri().getService(), richImage.getUri().getHash());
                    if (localFile != null)
                        file = new File(localFile);
                }
                if (file != null && file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds false, decodeFile decodes the whole bitmap; only
                    // outWidth and outHeight are read from the options afterwards.
                    options.inJustDecodeBounds = false;
                    BitmapFactory.decodeFile(file.getPath(), options);

                    ImageSize srcSize = new ImageSize(options.outWidth, options.outHeight);
                    ImageSize dstSize = new ImageSize(imageMaxSize, imageMaxSize);
                    // FIT_INSIDE with stretching allowed. With max 400: an 800×600 image gives
                    // scale 0.5, so 400×300, plus 60 dp of width. A 100×50 image gives scale 4,
                    // which takes the first branch and keeps 100×50, plus 60 dp.
                    float scale = ImageSizeUtils.computeImageScale(srcSize, dstSize, ViewScaleType.FIT_INSIDE, true);
                    if (scale > 1) {
                        width = options.outWidth + getDipNum(60);
                        height = options.outHeight;
                    } else {
                        width = Math.round(scale * options.outWidth) + getDipNum(60);
                        height = Math.round(scale * options.outHeight);
                    }
                    isCached = true;
                } else {
                    width = getDipNum(120);
                    height = getDipNum(40);
                }
            } else {
                width = getDipNum(90);
                height = getDipNum(40);
            }
        }

        @Override
        protected int getWidth() {
            return width;
        }

        @Override
        protected int getHeight() {
            return height;
        }

        public String getUrl() {
            return noticeUrl;
        }

        /**
         * Empty subject or content hides its TextView. A missing imageUri, which happens only when
         * there was no image element, hides the picture.
         */
        @Override
        public View getView(View view) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.view_rich_with_subject, null);
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
            TextView webTextView = (TextView) view.findViewById(R.id.subject_text);
            TextView descTextView = (TextView) view.findViewById(R.id.content_text);

            if (TextUtils.isEmpty(noticeSubject)) {
                webTextView.setVisibility(View.GONE);
            } else
                webTextView.setText(noticeSubject);

            if (TextUtils.isEmpty(noticeContent)) {
                descTextView.setVisibility(View.GONE);
            } else
                descTextView.setText(noticeContent);

            if (TextUtils.isEmpty(imageUri)) {
                imageView.setVisibility(View.GONE);
            } else {
                if (isCached) {
                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true)
                            .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.ARGB_4444);

                    DisplayImageOptions options = builder.build();
                    // Cached path uses ARGB_4444 and no bubble merge, unlike RooyeeImageSpan.
                    imageView.setImageBitmap(imageLoader.loadImageSync(imageUri, new ImageSize(width, height), options));
                } else {
                    // richImage is non-null here, because imageUri is only set when an image
                    // element was given.
                    if (failImageHash.contains(richImage.getUri().getHash())) {
                        imageView.setImageResource(R.drawable.chat_image_download_failed);
                    } else {
                        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.chat_image_downloading) // resource or drawable
                                .showImageForEmptyUri(R.drawable.chat_image_download_failed) // resource or drawable
                                .showImageOnFail(R.drawable.chat_image_download_failed) // resource or drawable
                                .cacheInMemory(true)
                                .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).considerExifParams(true)
                                .bitmapConfig(Bitmap.Config.ARGB_4444).build();
                        imageLoader.displayImage(imageUri, imageView, options, this, null);
                    }
                }
            }

            return view;
        }

        /**
         * Listener callbacks follow the same rules as RooyeeImageSpan: progress handling, a
         * rebuild on async success, and failure hashes recorded.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (callback != null && callback.getProgressBarView() != null)
                callback.getProgressBarView().setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (callback != null) {
                if (callback.getProgressBarView() != null)
                    callback.getProgressBarView().setVisibility(View.GONE);

                callback.updateTextView();
                failImageHash.add(richImage.getUri().getHash());
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (callback != null && !isCached) {
                if (callback.getProgressBarView() != null)
                    callback.getProgressBarView().setVisibility(View.GONE);
                callback.notifyDataUpdate();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (callback != null && callback.getProgressBarView() != null) {
                callback.getProgressBarView().setVisibility(View.GONE);
                failImageHash.add(richImage.getUri().getHash());
            }
        }
    }

    /**
     * Opens the notice URL through UriUtils.openUrl; an empty URL or a null intent makes the click
     * do nothing.
     */
    class RooyeeNoticeClickableSpan extends ClickableSpan {
        private String noticeUrl;

        public RooyeeNoticeClickableSpan(String noticeUrl) {
            this.noticeUrl = noticeUrl;
        }

        @Override
        public void onClick(final View widget) {
            if (!TextUtils.isEmpty(noticeUrl)) {
                Intent intent = UriUtils.openUrl(context, noticeUrl, UriUtils.URIContext.message);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Click target over a file span, carrying the chat jid and the sent flag for the file session
     * screen.
     */
    class RooyeeFileClickableSpan extends ClickableSpan {
        private RyRooyeeRichText.RyRichFile richFile;
        private UpdateCallback callback;
        private String jid;
        private boolean isSent;

        RooyeeFileClickableSpan(RyRooyeeRichText.RyRichFile richFile, UpdateCallback callback, String jid, boolean isSent) {
            this.richFile = richFile;
            this.callback = callback;
            this.jid = jid;
            this.isSent = isSent;
        }

        /**
         * A RESULTFILE tag ignores the click and keeps the tag, so result messages never open the
         * file screen. Any other non-null tag consumes one click and is cleared.
         */
        @Override
        public void onClick(final View widget) {
            Object tag = widget.getTag();
            if (RESULTFILE.equals(tag))
                return;
            if (tag != null) {
                widget.setTag(null);
                return;
            }
            Intent fileIntent = RooyeeIntentBuilder.buildFileSession(context, jid, richFile.getSession(), richFile.getUri().toString(), richFile.getFileName(), richFile.getSize(), richFile.getMime(), isSent, richFile.isFileRecvResult());
            // setFlags replaces every flag the builder may have set with FLAG_ACTIVITY_NEW_TASK
            // alone.
            fileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fileIntent);
        }
    }

    /**
     * Fixed-size file card: the width is the chat_item_max dimension and the height is 60 dp.
     */
    class RooyeeFileSpan extends CustomViewSpan {
        private RyRooyeeRichText.RyRichFile richFile;
        private UpdateCallback callback;

        private int width;
        private boolean isSent;

        RooyeeFileSpan(Context context, RyRooyeeRichText.RyRichFile richFile, UpdateCallback callback, boolean isSent) {
            super(context);
            this.isSent = isSent;
            this.richFile = richFile;
            this.callback = callback;
            width = Math.round(context.getResources().getDimension(R.dimen.chat_item_max));
        }

        @Override
        protected int getWidth() {
            return width;
        }

        @Override
        protected int getHeight() {
            return getDipNum(60);
        }

        /**
         * The icon is chosen from the MIME type guessed from the file name. A transfer that exists
         * and is not complete shows its progress. Otherwise a receive-result message hides the
         * icon, tags the view RESULTFILE and shows success or failure. A sent file shows
         * "uploaded", and a received file shows "downloaded" if the session succeeded or its local
         * file exists.
         */
        @Override
        public View getView(View view) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.view_rich_file_session, null);
            }

            ImageView image = (ImageView) view.findViewById(R.id.file_image);

            TextView nameText = (TextView) view.findViewById(R.id.file_name);
            TextView sizeText = (TextView) view.findViewById(R.id.file_size);
            TextView stateText = (TextView) view.findViewById(R.id.file_state);
            String fileName = richFile.getFileName();

            applicationBean.setImageByMimeType(image, RyFileUtils.getMimeType(fileName));

            // A name longer than 15 characters is cut to its first 14 plus "...", so a
            // 20-character name shows as 17 characters.
            if (fileName.length() > 15) {
                fileName = fileName.substring(0, 14) + "...";
            }
            nameText.setText(fileName);
            sizeText.setText(RyFileUtils.readableFileSize(richFile.getSize()));
            RyFileSession session = fileSessionManager.getFileSession(richFile.getSession());

            if (session != null && session.getState() != RyFileSession.State.complete) {
                // Two decimals and a percent sign; a progress of 42.5 shows "42.50%".
                stateText.setText(String.format("%.2f%%", session.getProgress()));
            } else {
                if (richFile.isFileRecvResult()) {
                    image.setVisibility(View.GONE);
                    callback.setViewTag(RESULTFILE);
                    if (richFile.isFileRecvSuccess()) {
                        stateText.setText(context.getString(R.string.recv_file_success));
                    } else {
                        stateText.setText(context.getString(R.string.recv_file_failed));
                    }
                } else if (isSent) {
                    stateText.setText(context.getString(R.string.uploaded));
                } else {
                    String filePath = fileSessionManager.getSessionLocalFile(richFile.getSession());
                    File file = new File(filePath);
                    if (fileSessionManager.isSessionSuccess(richFile.getSession()) || file.exists()) {
                        stateText.setText(context.getString(R.string.downloaded));
                    } else {
                        stateText.setText(context.getString(R.string.no_download));
                    }
                }
            }

            return view;
        }
    }

    /**
     * Draws a video thumbnail. Only the image loader's disk cache is checked for a local copy. A
     * cached thumbnail is scaled to fit inside a max×max square, never enlarged, and otherwise a
     * 60 dp square is used. It also mirrors the shared video player's loading state on the owner's
     * progress bar.
     */
    class RooyeeVideoSpan extends CustomViewSpan implements ImageLoadingListener {
        private RyRooyeeRichText.RyRichVideo richVideo;
        private UpdateCallback callback;

        private boolean isCached;
        private String imageUri;
        private int imageMaxSize, width, height;
        private boolean isSent;

        RooyeeVideoSpan(Context context, RyRooyeeRichText.RyRichVideo richVideo, UpdateCallback callback, boolean isSent) {
            super(context);
            this.isSent = isSent;
            this.richVideo = richVideo;
            this.callback = callback;
            imageUri = richVideo.getUri().toString();
            imageUri = RyUriUtils.createThumbnailUri(imageUri);
            imageMaxSize = Math.round(context.getResources().getDimension(R.dimen.chat_image_max_size));
            File file = imageLoader.getDiskCache().get(imageUri);
            if (file != null && file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);

                ImageSize srcSize = new ImageSize(options.outWidth, options.outHeight);
                ImageSize dstSize = new ImageSize(imageMaxSize, imageMaxSize);
                // A thumbnail smaller than the square keeps its natural size. With max 400, a
                // 1280×720 thumbnail gives scale 0.3125, so 400×225.
                float scale = ImageSizeUtils.computeImageScale(srcSize, dstSize, ViewScaleType.FIT_INSIDE, true);
                if (scale > 1) {
                    width = options.outWidth;
                    height = options.outHeight;
                } else {
                    width = Math.round(scale * options.outWidth);
                    height = Math.round(scale * options.outHeight);
                }
                isCached = true;
            } else {
                width = getDipNum(60);
                height = getDipNum(60);
            }

        }

        @Override
        protected int getWidth() {
            return width;
        }

        @Override
        protected int getHeight() {
            return height;
        }

        @Override
        public View getView(View view) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.view_rich_video, null);
            }

            final ImageView imageView = (ImageView) view.findViewById(R.id.image_view);

            // The cached thumbnail is merged onto the sent or received bubble nine-patch. If
            // decoding gives null, the hash is recorded and the disk cache entry removed, so the
            // next getView takes the async path and downloads again.
            if (isCached) {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.ARGB_4444)
                        .postProcessor(new BitmapProcessor() {
                            @Override
                            public Bitmap process(Bitmap bitmap) {
                                Bitmap background;
                                if (isSent) {
                                    background = BitmapUtils.getNinePatch(context, R.drawable.chat_background_to, width, height);
                                } else {
                                    background = BitmapUtils.getNinePatch(context, R.drawable.chat_background_from, width, height);
                                }
                                return BitmapUtils.mergeBitmap(background, bitmap, width, height);
                            }
                        });

                DisplayImageOptions options = builder.build();
                Bitmap bitmap = imageLoader.loadImageSync(imageUri, new ImageSize(width, height), options);
                if (bitmap == null) {
                    failImageHash.add(richVideo.getUri().getHash());
                    imageLoader.getDiskCache().remove(imageUri);
                    imageView.setImageResource(R.drawable.chat_image_download_failed);
                } else
                    imageView.setImageBitmap(bitmap);

            } else {
                if (failImageHash.contains(richVideo.getUri().getHash())) {
                    imageView.setImageResource(R.drawable.chat_image_download_failed);
                } else {
                    // Every placeholder, even the failure one, is the downloading picture, so a
                    // failed thumbnail keeps looking like it is loading until its hash is
                    // recorded.
                    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.chat_image_downloading) // resource or drawable
                            .showImageForEmptyUri(R.drawable.chat_image_downloading) // resource or drawable
                            .showImageOnFail(R.drawable.chat_image_downloading) // resource or drawable
                            .cacheInMemory(true)
                            .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.ARGB_4444).build();
                    imageLoader.displayImage(imageUri, imageView, options, this, null);
                }
            }
            // The progress bar is visible only while the shared player is loading this exact video
            // URI. The callback is used here without a null check, so video spans need a non-null
            // callback.
            if (videoPlayer.isCurrentUri(richVideo.getUri().toString())) {
                if (videoPlayer.isLoading()) {
                    if (callback.getProgressBarView() != null)
                        callback.getProgressBarView().setVisibility(View.VISIBLE);
                } else if (callback.getProgressBarView() != null) {
                    callback.getProgressBarView().setVisibility(View.GONE);
                }
            } else if (callback.getProgressBarView() != null) {
                callback.getProgressBarView().setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        /**
         * Redraws and records the hash so the next getView shows the failure picture.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (callback != null) {
                callback.updateTextView();
                failImageHash.add(richVideo.getUri().getHash());
            }
        }

        /**
         * Rebuilds only after an async load that produced a bitmap.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (callback != null && !isCached && loadedImage != null) {
                if (loadedImage != null)
                    callback.notifyDataUpdate();
                else {
                    callback.updateTextView();
                    failImageHash.add(richVideo.getUri().getHash());
                }
            }
        }

        /**
         * As in the image span, the hash is recorded only when a progress bar view exists.
         */
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (callback != null && callback.getProgressBarView() != null) {
                callback.getProgressBarView().setVisibility(View.GONE);
                failImageHash.add(richVideo.getUri().getHash());
            }
        }
    }

    /**
     * Click target that starts video playback and reacts to the shared player's events. The
     * polling runnable reposts itself every 500 ms and redraws only while the player reports
     * loading; it stops on the first tick where loading has ended.
     */
    class RooyeeVideoClickableSpan extends ClickableSpan implements RooyeeVideoPlayer.Listener {
        private String uri;
        private UpdateCallback callback;
        private PowerManager.WakeLock wakeLock;

        private Handler handler = new Handler();
        private Runnable mUpdateRunnable = new Runnable() {
            public void run() {
                if (videoPlayer.isLoading()){
                    handler.postDelayed(mUpdateRunnable, 500);
                    if (callback != null)
                    callback.updateTextView();
                }
            }
        };

        RooyeeVideoClickableSpan(RyRooyeeRichText.RyRichVideo richVideo, UpdateCallback callback, String to, boolean sent) {
            this.uri = richVideo.getUri().toString();
            this.callback = callback;
        }

        /**
         * A non-null widget tag consumes one click and is cleared. Otherwise this span becomes the
         * player's listener before play, so the callbacks below belong to the last clicked video.
         */
        @Override
        public void onClick(final View widget) {
            Object tag = widget.getTag();

            if (tag != null) {
                widget.setTag(null);
                return;
            }

            videoPlayer.setListener(this);
            videoPlayer.play(uri);
        }

        /**
         * Starts polling and asks for a rebuild. A single wake lock is created on first play and
         * reused. It is not reference counted, so one release frees it however many times acquire
         * ran. SCREEN_BRIGHT_WAKE_LOCK keeps the screen on during playback.
         */
        @Override
        public void onPlay() {
            RyLog.d("onPlay");
            handler.post(mUpdateRunnable);

            if (callback != null)
                callback.notifyDataUpdate();
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "audio");
                wakeLock.setReferenceCounted(false);
            }
            wakeLock.acquire();
        }

        /**
         * Loading finished: polling restarts and a rebuild picks up the new player state.
         */
        @Override
        public void onLoaded() {
            RyLog.d("onLoaded");
            handler.post(mUpdateRunnable);

            if (callback != null)
                callback.notifyDataUpdate();
        }

        /**
         * Rebuilds and releases the wake lock only if it is held, so a stop without a prior play
         * is harmless.
         */
        @Override
        public void onStop() {
            RyLog.d("onStop");
            if (callback != null)
                callback.notifyDataUpdate();
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        }
    }

    /**
     * Voice clip bubble. The height is taken once from the decoded voice icon bitmap, and the
     * width grows with the clip length.
     */
    class RooyeeAudioSpan extends CustomViewSpan {
        private RyRooyeeRichText.RyRichAudio audio;
        private UpdateCallback callback;
        private int height;
        private boolean isSent;

        RooyeeAudioSpan(Context context, RyRooyeeRichText.RyRichAudio richAudio, UpdateCallback callback, boolean isSent) {
            super(context);
            this.isSent = isSent;
            this.audio = richAudio;
            this.callback = callback;

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_voice_playing_to);
            height = bitmap.getHeight();
        }

        @Override
        protected int getWidth() {
            // 音频类消息宽度：最小80Dip，每秒递增2Dip，最大130Dip
            int width = (int) (audio.getLength() / 1000) * 2 + 80;
            width = width > 130 ? 130 : width;

            return getDipNum(width);
        }

        @Override
        protected int getHeight() {
            return height;
        }

        /**
         * The layout follows the direction, but a recycled view keeps whatever layout it was
         * inflated with.
         */
        @Override
        public View getView(View view) {
            if (view == null) {
                if (isSent)
                    view = LayoutInflater.from(context).inflate(R.layout.view_rich_voice_to, null);
                else
                    view = LayoutInflater.from(context).inflate(R.layout.view_rich_voice_from, null);
            }

            final ImageView imageView = (ImageView) view.findViewById(R.id.voice_image_view);

            TextView length = (TextView) view.findViewById(R.id.voice_length);
            // Shows the length in seconds followed by a double-quote mark; a 5000 ms clip shows
            // 5".
            String str = String.format("%d\"", (int) Math.ceil(audio.getLength() / 1000));
            length.setText(str);

            // If this clip is the player's current URI: while loading, the progress bar is shown;
            // otherwise an animation frame is picked from the play position. Any other clip shows
            // the static icon. The frames advance because the click span's 500 ms polling calls
            // updateTextView.
            if (audioPlayer.isCurrentUri(audio.getUri().toString())) {
                boolean isLoading = audioPlayer.isLoading();
                if (isLoading) {
                    if (callback.getProgressBarView() != null)
                        callback.getProgressBarView().setVisibility(View.VISIBLE);
                } else {
                    setDrawable(imageView, isSent);
                    if (callback.getProgressBarView() != null)
                        callback.getProgressBarView().setVisibility(View.GONE);
                }
            } else {
                imageView.setImageResource(isSent ? R.drawable.chat_voice_playing_to : R.drawable.chat_voice_playing_from);
                if (callback.getProgressBarView() != null)
                    callback.getProgressBarView().setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * The play position modulo 7 picks one of three frames: 0–2 gives frame 1, 3–4 frame 2,
         * and 5–6 frame 3. Position 1003 gives 1003 − 1001 = 2, so frame 1.
         */
        private void setDrawable(ImageView imageView, boolean isSent) {
            int amp = audioPlayer.getCurrentPosition() % 7;
            RyLog.d("amp = %d", amp);
            if (amp <= 2) {
                imageView.setImageResource(isSent ? R.drawable.chat_voice_playing_to1 : R.drawable.chat_voice_playing_from1);
            } else if (amp <= 4) {
                imageView.setImageResource(isSent ? R.drawable.chat_voice_playing_to2 : R.drawable.chat_voice_playing_from2);
            } else {
                imageView.setImageResource(isSent ? R.drawable.chat_voice_playing_to3 : R.drawable.chat_voice_playing_from3);
            }
        }
    }

    /**
     * Click target that toggles voice playback on the shared audio player. Polling reposts every
     * 500 ms while the player is playing or loading, redrawing so RooyeeAudioSpan can step its
     * animation frames.
     */
    class RooyeeAudioClickableSpan extends ClickableSpan implements RooyeeAudioPlayer.Listener {
        private String uri;
        private UpdateCallback callback;
        private PowerManager.WakeLock wakeLock;

        private Handler handler = new Handler();
        private Runnable mUpdateRunnable = new Runnable() {
            public void run() {
                if (audioPlayer.isPlaying() || audioPlayer.isLoading()) {
                    handler.postDelayed(mUpdateRunnable, 500);
                    if (callback != null)
                        callback.updateTextView();
                }
            }
        };

        RooyeeAudioClickableSpan(String uri, UpdateCallback callback) {
            this.uri = uri;
            this.callback = callback;
        }

        /**
         * A non-null widget tag consumes one click. Clicking the clip that is currently playing
         * stops it; any other state makes this span the listener and starts this URI.
         */
        @Override
        public void onClick(final View widget) {
            Object tag = widget.getTag();

            if (tag != null) {
                widget.setTag(null);
                return;
            }

            if (audioPlayer.isCurrentUri(uri) && audioPlayer.isPlaying()) {
                audioPlayer.stop();
            } else {
                audioPlayer.setListener(this);
                audioPlayer.play(uri);
            }
        }

        /**
         * Starts polling, rebuilds, and acquires a new screen-bright wake lock that is not
         * reference counted; onStop releases whichever lock the field holds.
         */
        @Override
        public void onPlay() {
            RyLog.d("onPlay");
            handler.post(mUpdateRunnable);

            if (callback != null)
                callback.notifyDataUpdate();
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "audio");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }

        @Override
        public void onLoaded() {
            RyLog.d("onLoaded");
            handler.post(mUpdateRunnable);

            if (callback != null)
                callback.notifyDataUpdate();
        }

        /**
         * Rebuilds so the icon returns to static, and releases the wake lock if it is held.
         */
        @Override
        public void onStop() {
            RyLog.d("onStop");
            if (callback != null)
                callback.notifyDataUpdate();
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        }
    }

    /**
     * Location card with a fixed size of 150×100 dp, showing a static map image and the
     * description. The coordinates pass through ChinaMapShift.bd_encrypt before being put into a
     * Baidu static map request. The request uses the converted point as both centre and marker,
     * zoom 16, and the pixel width and height.
     */
    class RooyeeLocationSpan extends CustomViewSpan implements ImageLoadingListener {
        private RyRooyeeRichText.RyRichLocationElement richLocation;
        private UpdateCallback callBack;
        int width, height;
        private String imageUri;

        RooyeeLocationSpan(Context context, RyRooyeeRichText.RyRichLocationElement richLocation, UpdateCallback callBack) {
            super(context);
            this.richLocation = richLocation;
            this.callBack = callBack;

            width = getDipNum(150);
            height = getDipNum(100);
            ChinaMapShift.Location l = new ChinaMapShift.Location(richLocation.getLat(), richLocation.getLon());
            l = ChinaMapShift.bd_encrypt(l);
            String latAndLng = l.getLat() + "," + l.getLng();
            imageUri = "http://api.map.baidu.com/staticimage?center=" + latAndLng + "&width=" + width + "&height=" + height + "&zoom=16&markers=" + latAndLng + "&markerStyles=m,,0xff0000";
        }

        @Override
        protected int getWidth() {
            return width;
        }

        @Override
        protected int getHeight() {
            return height;
        }

        /**
         * The map is loaded synchronously when the disk cache already holds it. Otherwise it is
         * requested asynchronously, with the location icon shown while loading and on failure.
         */
        @Override
        public View getView(View view) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.view_rich_location, null);
            }

            TextView location_addr = (TextView) view.findViewById(R.id.location_addr);

            ImageView imageView = (ImageView) view.findViewById(R.id.location_image);
            if (richLocation != null) {
                location_addr.setText(richLocation.getDescription());
            }
            File file = imageLoader.getDiskCache().get(imageUri);
            if (file.exists()) {
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                imageView.setImageBitmap(imageLoader.loadImageSync(imageUri, new ImageSize(getWidth(), getHeight()), options));
            } else {
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_location) // resource or drawable
                        .showImageForEmptyUri(R.drawable.ic_location) // resource or drawable
                        .showImageOnFail(R.drawable.ic_location) // resource or drawable
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                imageLoader.displayImage(imageUri, imageView, options, this, null);
            }

            return view;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        /**
         * Failure and cancellation change nothing, so the location icon stays and no hash is
         * recorded.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        /**
         * Any completed download asks for a rebuild, after which getView finds the map in the disk
         * cache.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (callBack != null)
                callBack.notifyDataUpdate();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }

    /**
     * Returns the live set itself, so changes made by the caller affect every span at once.
     */
    public Set<String> getFailImageHash() {
        return failImageHash;
    }

    /**
     * Replaces the set for all spans, because every span reads the outer field each time it checks
     * or records a hash.
     */
    public void setFailImageHash(Set<String> failImageHash) {
        this.failImageHash = failImageHash;
    }
}
