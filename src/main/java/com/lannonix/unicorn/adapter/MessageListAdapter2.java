/*
 * Renders the messages of one conversation as Android list rows and sends failed messages again on
 * request. Rows are kept as MessageListItem objects built from RyMessage, and getItemViewType maps
 * each one to one of six layouts based on its element type and on whether it was sent. getView
 * inflates a layout or reuses a recycled one through a view holder, then fills it with set*
 * helpers that share the name, avatar, state and time logic. Rendering reads jid and type, which
 * setJid stores. Tapping the state icon opens a dialog that removes the row and deletes the stored
 * message, then reSend runs on a background thread and uploads media, sends a file, or sends the
 * rich content again.
 */
package com.lannonix.unicorn.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.RichTextStringBuilder;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.MessageListItem;
import com.lannonix.unicorn.model.NewsGroupItem;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.tools.HtmlParser;
import com.lannonix.unicorn.tools.ReverseIterator;
import com.lannonix.unicorn.tools.UriUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RyPresence;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RyRooyeeRichText;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;

@EBean
public class MessageListAdapter2 extends BaseAdapter {

  /**
   * Layout type ids returned by getItemViewType; getView switches on them, and each must stay
   * below getViewTypeCount.
   */
  public static final int LAYOUT_TYPE_TO = 0;
  public static final int LAYOUT_TYPE_FROM = 1;
  public static final int LAYOUT_SHARE_LINK_TO = 2;
  public static final int LAYOUT_SHARE_LINK_FROM = 3;
  public static final int LAYOUT_PICTURE_TEXT_MESSAGE = 4;
  public static final int LAYOUT_NEWS_GROUP_MESSAGE = 5;

  @Inject
  EventBus          eventBus;
  @Inject
  RyMessageManager  messageManager;
  @Inject
  ImageLoader       imageLoader;
  @Inject
  RyConnection      connection;
  @Inject
  RyPresenceManager presenceManager;
  @Inject
  RyConfiguration   configuration;
  @Inject
  RyJidProperty     property;
  @Inject
  RyChat            chat;
  @Inject
  RyFeatureManager  featureManager;
  @Inject
  RyRTPManager      mRtpManager;
  @Inject
  RyFileSessionManager fileSessionManager;
  /**
   * AndroidAnnotations beans, supplied before afterInject runs; stringBuilder turns rich text into
   * spannable text and keeps the set of failed image hashes.
   */
  @Bean
  ApplicationBean      applicationBean;
  @Bean
  RichTextStringBuilder stringBuilder;

  @RootContext
  Context context;
  @SystemService
  LayoutInflater inflater;

  /**
   * The conversation being shown; set with setJid, which also caches its type below.
   */
  private String                    jid;
  private RyJidProperty.Type        type;
  /**
   * Created lazily on the first add; while it is null, getCount reports zero.
   */
  private List<MessageListItem>     mItems;
  /**
   * One head-click listener and one resend listener are shared by every row; each row tells them
   * apart by its view tag.
   */
  private OnHeadViewClickListener   onHeadViewClickListener;
  private ReSendClickListener       reSendClickListener;
  private OnHeadViewLongClickListener mOnHeadViewLongClickListener;

  /**
   * AndroidAnnotations calls this once its own fields are set; it finishes injection first,
   * because the configuration and connection used below are injected fields.
   */
  @AfterInject
  void afterInject() {
    RooyeeUI.getInstance().inject(this);

    onHeadViewClickListener = new OnHeadViewClickListener();
    reSendClickListener = new ReSendClickListener();

    // Reloads the failed image hash set saved by applyConfiguration; when nothing is stored yet,
    // the builder keeps its current set.
    Set<String> failImageSet = configuration.getStringSet(connection.getJid(), "user_image_fail_hash");
    if (failImageSet != null) {
      stringBuilder.setFailImageHash(failImageSet);
    }
  }

  /**
   * Stores the builder's failed image hash set under the same key that afterInject reads.
   */
  public void applyConfiguration() {
    Set<String> failImageHashSet = stringBuilder.getFailImageHash();
    configuration.edit().putStringSet("user_image_fail_hash", failImageHashSet);
    configuration.edit().apply();
  }

  public String getJid() {
    return jid;
  }

  /**
   * The type is looked up once here and reused on every bind, so it changes only when setJid is
   * called again.
   */
  public void setJid(String jid) {
    this.jid = jid;
    this.type = property.getType(jid);
  }

  public void addItem(RyMessage message) {
    addItem(message, false);
  }

  /**
   * Null messages are ignored. addAtFirst puts the row at index 0, above all current rows. None of
   * the list mutators notify the list view, so the caller must call refresh or
   * notifyDataSetChanged afterwards.
   */
  public void addItem(RyMessage message, boolean addAtFirst) {
    if (message != null) {
      if (mItems == null) {
        mItems = new ArrayList<>();
      }
      MessageListItem item = MessageListItem.fromMessage(message);
      if (addAtFirst) {
        mItems.add(0, item);
      } else {
        mItems.add(item);
      }
    }
  }

  /**
   * Converts the whole batch first, in the order ReverseIterator yields for the reverse flag, then
   * inserts it as one block, so the batch keeps its own order. Example: rows [C, D] plus batch [A,
   * B] with addAtFirst gives [A, B, C, D]; without it, [C, D, A, B]. A null or empty batch changes
   * nothing.
   */
  public void addAllItem(Collection<RyMessage> messages, boolean reverse, boolean addAtFirst) {
    if (messages != null && !messages.isEmpty()) {
      ArrayList<MessageListItem> items = new ArrayList<>(messages.size());
      ReverseIterator<RyMessage> iterator = new ReverseIterator<>(messages, reverse);
      while (iterator.hasNext()) {
        RyMessage message = iterator.next();
        MessageListItem item = MessageListItem.fromMessage(message);
        items.add(item);
      }
      // When there are no rows yet, the new list becomes the row list, so addAtFirst makes no
      // difference.
      if (mItems == null || mItems.isEmpty()) {
        mItems = items;
      } else if (addAtFirst) {
        mItems.addAll(0, items);
      } else {
        mItems.addAll(items);
      }
    }
  }

  public void removeItem(int position) {
    if (mItems != null) {
      // The position must be valid; List.remove throws IndexOutOfBoundsException otherwise.
      mItems.remove(position);
    }
  }

  public void clearItem() {
    if (mItems != null) {
      mItems.clear();
    }
  }

  /**
   * Counts a message as timed out only while it is still in the sent state and more milliseconds
   * have passed since its stamp than sys_send_message_timeout. Example: a timeout of 30000 and a
   * stamp 45 s old give 45000 > 30000, so it is timed out.
   */
  private boolean isMessageTimeOut(RyMessage message) {
    long between = new Date().getTime() - message.getStamp().getTime();
    return message.getState() == RyMessage.State.sent && between > configuration.getInt("sys_send_message_timeout");
  }

  public void setOnHeadViewLongClickListener(OnHeadViewLongClickListener onHeadViewLongClickListener) {
    this.mOnHeadViewLongClickListener = onHeadViewLongClickListener;
  }

  @Override
  public int getViewTypeCount() {
    // Must be larger than every value getItemViewType can return, which here is 0 to 5.
    return 7;
  }

  @Override
  public int getItemViewType(int position) {
    // Rows whose what is not WHAT_MESSAGE keep the default 0 and use the outgoing text layout.
    int type = 0;
    MessageListItem item = getItem(position);
    switch (item.what) {
    case MessageListItem.WHAT_MESSAGE:
      RyMessage message = (RyMessage) item.obj;
      // Share links and plain text pick a layout by direction, while picture-text and news-group
      // messages use the same layout for both directions.
      if (message.getElementType() == RyMessage.ElementType.sharelink) {
        type = message.isSent() ? LAYOUT_SHARE_LINK_TO : LAYOUT_SHARE_LINK_FROM;
      } else if (message.getElementType() == RyMessage.ElementType.picturetext) {
        type = LAYOUT_PICTURE_TEXT_MESSAGE;
      } else if (message.getElementType() == RyMessage.ElementType.newsgroups) {
        type = LAYOUT_NEWS_GROUP_MESSAGE;
      } else {
        type = message.isSent() ? LAYOUT_TYPE_TO : LAYOUT_TYPE_FROM;
      }
      break;
    }
    return type;
  }

  @Override
  public int getCount() {
    return mItems == null ? 0 : mItems.size();
  }

  @Override
  public MessageListItem getItem(int position) {
    // Not guarded against a null list; the list view asks only for positions below getCount, which
    // is 0 while mItems is null.
    return mItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the position, so ids shift whenever rows are inserted at the front or removed.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The list view passes only recycled rows of the same view type, so the tag cast in each
    // branch matches the holder created when that row was inflated.
    int viewType = getItemViewType(position);
    switch (viewType) {
    case LAYOUT_SHARE_LINK_TO:
      ShareLinkViewHolder pictureHolderTo = null;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.view_chat_picture_message_to, parent, false);
        pictureHolderTo = new ShareLinkViewHolder(convertView);
        convertView.setTag(pictureHolderTo);
      } else {
        pictureHolderTo = (ShareLinkViewHolder) convertView.getTag();
      }
      setPictureMessage(pictureHolderTo, position);
      break;
    case LAYOUT_TYPE_TO:
      MessageViewHolder messageViewHolderTo = null;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.view_chat_message_to, parent, false);
        messageViewHolderTo = new MessageViewHolder(convertView);
        convertView.setTag(messageViewHolderTo);
      } else {
        messageViewHolderTo = (MessageViewHolder) convertView.getTag();
      }
      setMessageItem(messageViewHolderTo, position);
      break;
    case LAYOUT_SHARE_LINK_FROM:
      ShareLinkViewHolder pictureHolderFrom = null;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.view_chat_picture_message_from, parent, false);
        pictureHolderFrom = new ShareLinkViewHolder(convertView);
        convertView.setTag(pictureHolderFrom);
      } else {
        pictureHolderFrom = (ShareLinkViewHolder) convertView.getTag();
      }
      setPictureMessage(pictureHolderFrom, position);
      break;
    case LAYOUT_TYPE_FROM:
      MessageViewHolder messageViewHolderFrom = null;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.view_chat_message_from, parent, false);
        messageViewHolderFrom = new MessageViewHolder(convertView);
        convertView.setTag(messageViewHolderFrom);
      } else {
        messageViewHolderFrom = (MessageViewHolder) convertView.getTag();
      }
      setMessageItem(messageViewHolderFrom, position);
      break;
    case LAYOUT_PICTURE_TEXT_MESSAGE:
      PictureTextViewHolder pictureTextViewHolder = null;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.view_chat_picture_text, parent, false);
        pictureTextViewHolder = new PictureTextViewHolder(convertView);
        convertView.setTag(pictureTextViewHolder);
      } else {
        pictureTextViewHolder = (PictureTextViewHolder) convertView.getTag();
      }
      setPictureTextMessage(pictureTextViewHolder, position);
      break;
    case LAYOUT_NEWS_GROUP_MESSAGE:
      NewsGroupViewHolder newsGroupViewHolder = null;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.view_chat_news_group_main, parent, false);
        newsGroupViewHolder = new NewsGroupViewHolder(convertView);
        convertView.setTag(newsGroupViewHolder);
      } else {
        newsGroupViewHolder = (NewsGroupViewHolder) convertView.getTag();
      }
      setNewsGroupMessage(newsGroupViewHolder, position);
      break;
    default:
      break;
    }

    return convertView;
  }

  private void setNewsGroupMessage(NewsGroupViewHolder holder, int position) {
    // News group rows show only the time; name, avatar and send state are not set for them.
    RyMessage rtmessage = (RyMessage) getItem(position).obj;
    setMessageTime(holder, position);

    int index = 0;
    // keep only the main entry; the other entries are rebuilt below
    while (holder.container.getChildCount() > 1) {
      holder.container.removeViewAt(1);
    }
    List<NewsGroupItem> items = new ArrayList<>();
    // These start empty and are overwritten element by element, so an item built before an element
    // kind first appears gets an empty string for that field.
    String url = "", desc = "", image = "";
    for (RyRooyeeRichText.RyRichElement richElement : rtmessage.getRichText().getElements()) {
      if (richElement instanceof RyRooyeeRichText.RyRichImage) {
        image = ((RyRooyeeRichText.RyRichImage) richElement).getUri().toString();
      } else if (richElement instanceof RyRooyeeRichText.RyRichText) {
        desc = ((RyRooyeeRichText.RyRichText) richElement).getText();
      } else if (richElement instanceof RyRooyeeRichText.RyRichUrl) {
        url = ((RyRooyeeRichText.RyRichUrl) richElement).getUrl();
      }
      // An item is emitted when index % 3 is 2, that is after elements 2, 5, 8 and so on. Each
      // emitted item takes the latest desc, image and url seen so far, because these are never
      // reset between items.
      if (index % 3 == 2) {
        items.add(new NewsGroupItem(desc, image, url));
      }
      index++;
    }
    // Item 0 fills the fixed main entry and each later item inflates an extra entry. Example: six
    // elements give items at indexes 2 and 5, one main entry and one extra; a seventh element
    // alone adds no item.
    for (int i = 0; i < items.size(); i++) {
      final NewsGroupItem item = items.get(i);
      if (i > 0) {
        View view = inflater.inflate(R.layout.view_chat_news_group_other, holder.container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.other_image);
        TextView descView = (TextView) view.findViewById(R.id.other_desc);
        descView.setText(item.getDesc());
        applicationBean.loadImage(imageView, item.getImage());
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = UriUtils.openUrl(context, item.getUrl(), UriUtils.URIContext.message);
            if (intent != null) {
              context.startActivity(intent);
            }
          }
        });
        // The entry is inflated with attachToRoot false, so it is added here by hand after its
        // views and listener are set.
        holder.container.addView(view);
      } else {
        holder.mainDesc.setText(item.getDesc());
        applicationBean.loadImage(holder.mainImage, item.getImage());
        holder.mainImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = UriUtils.openUrl(context, item.getUrl(), UriUtils.URIContext.message);
            if (intent != null) {
              context.startActivity(intent);
            }
          }
        });
      }
    }
  }

  private void setPictureTextMessage(PictureTextViewHolder holder, int position) {
    // The image and click target are reset first because the holder may be recycled from a row
    // that had them; they are set again only if the message has an image or URL.
    holder.image.setVisibility(View.GONE);
    holder.notice_content_layout.setOnClickListener(null);
    MessageListItem item = getItem(position);
    RyMessage rtmessage = (RyMessage) item.obj;
    setMessageTime(holder, position);
    // Fills the card's own date field as well as the shared time header set just above.
    holder.date.setText(AppUtils.getRelativeTimeSpanString(context, rtmessage.getStamp().getTime()));
    String url = null;
    Collection<RyRooyeeRichText.RyRichElement> richElements = rtmessage.getRichText().getElements();
    int index = 0;
    for (RyRooyeeRichText.RyRichElement richElement : richElements) {
      if (richElement instanceof RyRooyeeRichText.RyRichText) {
        // The first text element becomes the title; each later one overwrites the content, so the
        // last one wins.
        if (index == 0) {
          holder.title.setText(((RyRooyeeRichText.RyRichText) richElement).getText());
        } else {
          holder.content.setText(((RyRooyeeRichText.RyRichText) richElement).getText());
        }
        index++;
      } else if (richElement instanceof RyRooyeeRichText.RyRichImage) {
        // Each image element loads into the same view, so the last image is the one shown.
        holder.image.setVisibility(View.VISIBLE);
        applicationBean.loadImage(holder.image, ((RyRooyeeRichText.RyRichImage) richElement).getUri().toString());
      } else if (richElement instanceof RyRooyeeRichText.RyRichUrl) {
        // Each URL element replaces the click listener, so a tap opens the last URL in the
        // message.
        url = ((RyRooyeeRichText.RyRichUrl) richElement).getUrl();
        final String finalUrl = url;
        holder.notice_content_layout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = UriUtils.openUrl(context, finalUrl, UriUtils.URIContext.message);
            if (intent != null) {
              context.startActivity(intent);
            }
          }
        });
      }
    }

  }

  /**
   * Fills a share-link card: bubble background by direction, the common header, and then title,
   * picture, text and link from the message.
   */
  private void setPictureMessage(ShareLinkViewHolder holder, int position) {
    MessageListItem item = getItem(position);
    RyMessage rtmessage = (RyMessage) item.obj;
    int viewType = getItemViewType(position);
    switch (viewType) {
    case LAYOUT_SHARE_LINK_FROM:
      holder.picture_message_layout.setBackgroundResource(R.drawable.chat_from_bg);
      break;
    case LAYOUT_SHARE_LINK_TO:
      holder.picture_message_layout.setBackgroundResource(R.drawable.chat_to_bg);
      break;
    default:
      break;
    }

    setNickName(holder, position);
    setHeadImage(holder, position);
    setMessageState(holder, position);
    setMessageTime(holder, position);

    // The subject is the title by default; a four-element message may replace it below.
    String title = rtmessage.getSubject();
    if (!TextUtils.isEmpty(title)) {
      holder.title.setText(HtmlParser.trim(title));
    } else {
      holder.title.setText("");
    }
    // Content, picture and click target are cleared so that nothing from a recycled row remains
    // when the message lacks that part.
    holder.content.setText("");
    holder.picture.setImageResource(R.drawable.ic_link_def);
    holder.picture_message_layout.setOnClickListener(null);
    if (rtmessage.getRichText() != null) {
      Collection<RyRooyeeRichText.RyRichElement> richElements = rtmessage.getRichText().getElements();
      boolean newPictureText = false;
      // Exactly four elements means the title comes from the first text element. Example: [image,
      // text "T", text "C", url] gives title "T" and content "C". With any other count, the
      // subject stays the title and every text goes to content, the last one winning.
      if (richElements != null && richElements.size() == 4) {
        newPictureText = true;
      }
      int index = 1;
      for (RyRooyeeRichText.RyRichElement richElement : richElements) {
        if (richElement instanceof RyRooyeeRichText.RyRichImage) {
          applicationBean.loadImage(holder.picture, ((RyRooyeeRichText.RyRichImage) richElement).getUri().toString());
        } else if (richElement instanceof RyRooyeeRichText.RyRichText) {
          String content = ((RyRooyeeRichText.RyRichText) richElement).getText();
          if (!newPictureText) {
            holder.content.setText(HtmlParser.trim(content));
          } else {
            if (index == 1) {
              // Unlike content, the title taken from the text element is not passed through
              // HtmlParser.trim.
              holder.title.setText(content);
            } else {
              holder.content.setText(HtmlParser.trim(content));
            }
            index++;
          }
        } else if (richElement instanceof RyRooyeeRichText.RyRichUrl) {
          String url = ((RyRooyeeRichText.RyRichUrl) richElement).getUrl();
          // A new listener is created for each URL element, so the last URL in the message is the
          // one opened.
          holder.picture_message_layout.setOnClickListener(new PictureMessageClickListener(url));
        }
      }
    }
  }

  private void setMessageItem(MessageViewHolder holder, int position) {
    MessageListItem item = getItem(position);
    RyMessage rtmessage = (RyMessage) item.obj;
    RyRooyeeRichText richText = rtmessage.getRichText();

    int viewType = getItemViewType(position);
    switch (viewType) {
    case LAYOUT_TYPE_FROM:
      holder.messageView.setBackgroundResource(R.drawable.chat_from_bg);
      break;
    case LAYOUT_TYPE_TO:
      holder.messageView.setBackgroundResource(R.drawable.chat_to_bg);
      break;
    default:
      break;
    }

    setNickName(holder, position);
    setHeadImage(holder, position);
    setMessageState(holder, position);
    setMessageTime(holder, position);

    // LinkMovementMethod is needed for the ClickableSpans added below to receive taps.
    holder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
    if (richText == null) {
      String messageBody = rtmessage.getBody();
      holder.messageView.setText(messageBody);
    } else {
      // The callback ties this row's text view and progress bar to the builder, so work on
      // embedded media can tag, redraw or refresh the list.
      RichTextStringBuilder.UpdateCallback callback = new ViewDrawableCallback(holder.messageView, holder.progressBar);
      CharSequence body = stringBuilder.getSpannableString(holder.messageView, richText, jid, rtmessage.isSent(), callback);
     holder.messageView.setText(body);
    }
    // replace URL spans with spans that open links inside the app
    CharSequence text = holder.messageView.getText();
    // From here to the end of the method, stringBuilder means this local copy, not the field. The
    // copy carries the spans of the view's text, so span positions can be read and changed on it.
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
    if (text instanceof Spanned) {
      Spanned builder = (Spanned) text;
      URLSpan[] urlSpans = builder.getSpans(0, text.length(), URLSpan.class);
      for (URLSpan span : urlSpans) {
        // Each URLSpan is swapped for a UrlClickableSpan over the same range, so links open
        // through UriUtils.
        setLinkClickable(stringBuilder, span);
      }
    }
    holder.messageView.setText(stringBuilder);
    // 0x000000 as an ARGB colour has zero alpha, so tapping a link shows no highlight.
    holder.messageView.setHighlightColor(0x000000);
  }

  /**
   * Picks the id whose avatar is shown and stores it as the view's tag, which the long-click
   * callback passes on.
   */
  private void setHeadImage(ViewHolder holder, int position) {
    MessageListItem item = getItem(position);
    final RyMessage message = (RyMessage) item.obj;
    // Own messages always show the signed-in user's avatar; for others the conversation type
    // decides which id is used.
    if (message.isSent()) {
      applicationBean.loadHeadImage(holder.imageView, connection.getJid(), true);
      holder.imageView.setTag(connection.getJid());
    } else {
      if (this.type == RyJidProperty.Type.application) {
        applicationBean.loadHeadImage(holder.imageView, message.getJid(), true);
        holder.imageView.setTag(message.getJid());
      } else if (type != RyJidProperty.Type.contact) {
        applicationBean.loadHeadImage(holder.imageView, message.getResource(), true);
        holder.imageView.setTag(message.getResource());
      } else {
        // When the conversation is with the user's own jid, the resource names a device, so a
        // device icon is shown and the tag is the own jid.
        if (XMPPUtils.sameJid(jid, connection.getJid(), false)) {
          Drawable drawable = AppUtils.getDeviceHead(context, message.getResource());
          holder.imageView.setImageDrawable(drawable);
          holder.imageView.setTag(connection.getJid());
        } else {
          applicationBean.loadHeadImage(holder.imageView, message.getJid(), true);
          holder.imageView.setTag(message.getJid());
        }
      }
    }
    holder.imageView.setOnClickListener(onHeadViewClickListener);
    // A new listener is made on each bind, so it holds this row's message. It always returns true
    // and consumes the long press, but passes it on only for groupchat and discuss messages when a
    // callback is set.
    holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        if (mOnHeadViewLongClickListener != null) {
          if (property.getType(message.getJid()) == RyJidProperty.Type.groupchat
                  || property.getType(message.getJid()) == RyJidProperty.Type.discuss) {
            mOnHeadViewLongClickListener.onHeadViewLongClick((String) v.getTag());
          }
        }
        return true;
      }
    });
  }

  private void setNickName(ViewHolder holder, int position) {
    MessageListItem item = getItem(position);
    RyMessage message = (RyMessage) item.obj;
    // The name is hidden for the user's own jid, for sent messages, and whenever the conversation
    // jid has no "group" substring, so only received messages in such conversations show it.
    if (XMPPUtils.sameJid(jid, connection.getJid(), false) || message.isSent() || !jid.contains("group")) {
      holder.nickNameView.setVisibility(View.GONE);
    } else {
      holder.nickNameView.setVisibility(View.VISIBLE);
      if (type != RyJidProperty.Type.contact) {
        // In non-contact conversations the message resource identifies the sender, whose nickname
        // is looked up.
        holder.nickNameView.setText(property.getNickName(message.getResource()));
      } else {
        if (message.isSent()) {
          holder.nickNameView.setText(AppUtils.getDeviceText(context, message.getDevice()));
        } else {
          holder.nickNameView.setText(AppUtils.getDeviceText(context, message.getResource()));
        }
      }
    }
  }

  private void setMessageState(ViewHolder holder, int position) {
    RyChat.MediaState mediaState = RyChat.MediaState.none;
    MessageListItem item = getItem(position);
    RyMessage message = (RyMessage) item.obj;
    // For sent rich messages, the media state of each URL element is fetched in turn; the last
    // element with a URI decides mediaState.
    if (message.isSent() && message.getRichText() != null) {
      Collection<RyRooyeeRichText.RyRichElement> collection = message.getRichText().getElements();
      for (RyRooyeeRichText.RyRichElement ryRichElement : collection) {
        if (ryRichElement instanceof RyRooyeeRichText.RyRichUrlElement) {
          RyRooyeeRichText.RyRichUrlElement richUrlElement = (RyRooyeeRichText.RyRichUrlElement) ryRichElement;
          RyRooyeeRichText.Uri uri = richUrlElement.getUri();
          if (uri != null) {
            String hash = uri.getHash();
            String service = uri.getService();
            mediaState = chat.getMediaState(service, hash);
          }
        }
      }
    }
    final RyPresence presence = presenceManager.getPresence(getJid());
    // Indicators are shown only if the peer's presence or the local feature set supports message
    // states; otherwise both are hidden.
    if ((presence != null && presence.supportMessageState()) || featureManager.supportMessageState()) {
      // The order of these checks matters. Example: a message still in the sent state after the
      // timeout matches the failure branch first, so it shows the resend icon instead of the
      // progress bar.
      if (message.getState() == RyMessage.State.placeholder) {
        holder.stateView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
      } else if (message.getState() == RyMessage.State.dropped || isMessageTimeOut(message) || mediaState == RyChat.MediaState.failed) {
        holder.stateView.setVisibility(View.VISIBLE);
        holder.stateView.setTag(position);
        holder.progressBar.setVisibility(View.GONE);
      } else if (message.getState() == RyMessage.State.sent || mediaState == RyChat.MediaState.uploading) {
        holder.stateView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
      } else {
        holder.stateView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
      }
    } else {
      holder.stateView.setVisibility(View.GONE);
      holder.progressBar.setVisibility(View.GONE);
    }
    // The position tag tells ReSendClickListener which row to resend; the listener is set even
    // while the icon is hidden.
    holder.stateView.setOnClickListener(reSendClickListener);
    holder.stateView.setTag(position);
  }

  private void setMessageTime(ViewHolder holder, int position) {
    MessageListItem item = getItem(position);
    RyMessage message = (RyMessage) item.obj;
    boolean showTime = true;
    // prePos < getCount() - 1 reduces to position < getCount(), so in effect only the first row
    // skips the comparison and always shows its time.
    int prePos = position - 1;
    if (prePos >= 0 && prePos < getCount() - 1) {
      item = getItem(prePos);
      if (item.what == MessageListItem.WHAT_MESSAGE) {
        RyMessage preMessage = (RyMessage) item.obj;
        // The time is shown only if more than 60000 ms, one minute, have passed since the previous
        // message. Example: 10:00:00 then 10:00:45 gives 45000 and hides it; 10:01:30 gives 90000
        // and shows it. A previous row that is not a message leaves the time shown.
        if (message.getStamp().getTime() - preMessage.getStamp().getTime() > 60000) {
          showTime = true;
        } else {
          showTime = false;
        }
      }
    }
    if (showTime) {
      holder.datetimeView.setVisibility(View.VISIBLE);
      holder.datetimeView.setText(AppUtils.getRelativeTimeSpanString(context, message.getStamp().getTime()));
    } else {
      holder.datetimeView.setVisibility(View.GONE);
    }
  }

  /**
   * The start, end and flags are read before the URLSpan is removed, because after removal the
   * builder no longer reports them.
   */
  private void setLinkClickable(SpannableStringBuilder stringBuilder, URLSpan span) {
    int start = stringBuilder.getSpanStart(span);
    int end = stringBuilder.getSpanEnd(span);
    int flags = stringBuilder.getSpanFlags(span);
    UrlClickableSpan clickableSpan = new UrlClickableSpan(span.getURL());
    stringBuilder.removeSpan(span);
    stringBuilder.setSpan(clickableSpan, start, end, flags);
  }
  
  /**
   * REUSE runs the body at once when already on the UI thread and posts it otherwise, so
   * background code such as reSend can call it.
   */
  @UiThread(propagation = UiThread.Propagation.REUSE)
  void refresh() {
    if (context != null) {
      notifyDataSetChanged();
    }
  }

  /**
   * Deletes the stored message by id and redraws; the row list itself is changed by the caller, as
   * ReSendClickListener does with removeItem.
   */
  void deleteMessage(long messageId) {
    messageManager.remove(messageId);
    refresh();
  }

  /**
   * Runs on a background thread. It sends the first image, audio, video or file element it finds
   * and returns, so only that element is sent; messages without one are sent again as rich
   * objects.
   */
  @Background
  void reSend(RyMessage message) {
    if (message != null) {
      // Sending to the user's own jid needs another resource of that jid online; with none, it
      // shows a toast and sends nothing.
      if (XMPPUtils.sameJid(getJid(), connection.getJid(), false) && presenceManager.getResources(getJid()).size() < 1) {
        applicationBean.showToast(context, R.string.tip_other_device_is_offline);
        return;
      }
      Collection<RyChat.RichObject> richObjects = AppUtils.createRyRichObjectFromMessage(message);
      // A message with no rich objects is resent as one text object holding its plain body.
      if (richObjects.size() == 0) {
        richObjects.add(new RyChat.RichText(message.getBody()));
      }
      RyRooyeeRichText rooyeeRichText = message.getRichText();
      Collection<RyRooyeeRichText.RyRichElement> richElements = rooyeeRichText == null
          ? new ArrayList<RyRooyeeRichText.RyRichElement>() : rooyeeRichText.getElements();
      for (RyRooyeeRichText.RyRichElement richElement : richElements) {
        if (richElement instanceof RyRooyeeRichText.RyRichImage
            || richElement instanceof RyRooyeeRichText.RyRichAudio
            || richElement instanceof RyRooyeeRichText.RyRichVideo) {
          RyRooyeeRichText.RyRichUrlElement richUrlElement = (RyRooyeeRichText.RyRichUrlElement) richElement;
          // The local file comes from the chat media store first, then from the image loader's
          // disk cache under the full URI string.
          String filePath = chat.getMediaLocalFile(richUrlElement.getUri().getService(), richUrlElement.getUri().getHash());
          if (filePath == null) {
            File file = imageLoader.getDiskCache().get(richUrlElement.getUri().toString());
            if (file.exists()) {
              filePath = file.getAbsolutePath();
            }
          }
          if (richElement instanceof RyRooyeeRichText.RyRichVideo) {
            // The message is written to the database first, and the package id returned links the
            // upload to that record; videos also pass the video/mp4 MIME type.
            String packageId = chatInsertDb(richObjects);
            chat.uploadMediaFile(featureManager.getOfflineFile(), filePath, richUrlElement.getUri().getHash(), "video/mp4", packageId);
            return;
          } else {
            String packageId = chatInsertDb(richObjects);
            chat.uploadMediaFile(featureManager.getOfflineFile(), filePath, richUrlElement.getUri().getHash(), packageId);
            return;
          }
        } else if (richElement instanceof RyRooyeeRichText.RyRichFile) {
          RyRooyeeRichText.RyRichFile mFile = ((RyRooyeeRichText.RyRichFile) richElement);
          String sessionId = mFile.getSession();
          // Files are sent again from the local copy of their session, and nothing is sent if that
          // copy is gone.
          String filePath = fileSessionManager.getSessionLocalFile(sessionId);
          File file = new File(filePath);
          if (!file.exists()) {
            applicationBean.showToast(context, R.string.tip_file_not_exist);
            return;
          }
          try {
            fileSessionManager.sendFile(featureManager.getOfflineFile(), filePath,
                null, jid).start();
            return;
          } catch (RyXMPPException e) {
            e.printStackTrace();
            RyLog.e(e.getMessage());
            return;
          }
        }
      }
      try {
        // Contacts use the one-to-one chat call; every other conversation type uses the group chat
        // call.
        if (property.getType(getJid()) == RyJidProperty.Type.contact) {
          chat.chat(jid, richObjects);
        } else {
          chat.groupChat(getJid(), richObjects);
        }
      } catch (RyXMPPException | IllegalStateException e) {
        RyLog.e(e.getMessage());
      }
    }
  }

  // Insert db before upload
  private String chatInsertDb(Collection<RyChat.RichObject> richObjects) {
    // Returns the id from the database insert, which reSend passes to uploadMediaFile; contact or
    // group storage is chosen the same way as sending in reSend.
    if (property.getType(getJid()) == RyJidProperty.Type.contact) {
      return chat.chatInsertDB(jid, richObjects);
    } else {
      return chat.groupChatInsertDB(getJid(), richObjects);
    }
  }

  /**
   * Views shared by all row kinds, looked up once per inflated row and kept in its tag, so
   * recycled rows skip findViewById.
   */
  class ViewHolder {
    TextView    nickNameView;
    TextView    datetimeView;
    ImageView   imageView;
    ImageView   stateView;
    ProgressBar progressBar;

    public ViewHolder(View convertView) {
      nickNameView = (TextView) convertView.findViewById(R.id.nick_name);
      datetimeView = (TextView) convertView.findViewById(R.id.date_time);
      imageView = (ImageView) convertView.findViewById(R.id.head_image);
      stateView = (ImageView) convertView.findViewById(R.id.message_state);
      progressBar = (ProgressBar) convertView.findViewById(R.id.message_progress);
    }
  }

  /**
   * Text rows; the emoji text view displays the plain body or the spannable built from rich text.
   */
  class MessageViewHolder extends ViewHolder {
    EmojiconTextView messageView;

    public MessageViewHolder(View convertView) {
      super(convertView);
      messageView = (EmojiconTextView) convertView.findViewById(R.id.message_emoji);
    }
  }

  /**
   * News group rows: the container holds the fixed main entry first, followed by the extra entries
   * that setNewsGroupMessage adds.
   */
  class NewsGroupViewHolder extends ViewHolder {
    LinearLayout container;
    ImageView mainImage;
    TextView mainDesc;

    public NewsGroupViewHolder(View convertView) {
      super(convertView);
      container = (LinearLayout)convertView.findViewById(R.id.news_group_container);
      mainImage = (ImageView)convertView.findViewById(R.id.main_image);
      mainDesc = (TextView)convertView.findViewById(R.id.main_desc);
    }
  }

  /**
   * Picture-text card views; notice_content_layout is the tap target opening the message URL.
   */
  class PictureTextViewHolder extends ViewHolder {
    TextView date;
    ImageView image;
    TextView title;
    TextView content;
    TextView to_view_content;
    View divide_line;
    View notice_content_layout;

    public PictureTextViewHolder(View convertView) {
      super(convertView);
      date = (TextView) convertView.findViewById(R.id.notice_date);
      image = (ImageView) convertView.findViewById(R.id.notice_image);
      title = (TextView) convertView.findViewById(R.id.notice_title);
      content = (TextView) convertView.findViewById(R.id.notice_content);
      to_view_content = (TextView) convertView.findViewById(R.id.to_view_content);
      divide_line = convertView.findViewById(R.id.divide_line);
      notice_content_layout = convertView.findViewById(R.id.notice_content_layout);
    }
  }

  /**
   * Share-link card views; picture_message_layout gets the direction background and the tap
   * listener.
   */
  class ShareLinkViewHolder extends ViewHolder {
    View picture_message_layout;
    TextView title;
    TextView content;
    ImageView picture;

    public ShareLinkViewHolder(View convertView) {
      super(convertView);
      picture_message_layout = convertView.findViewById(R.id.picture_message_layout);
      title = (TextView) convertView.findViewById(R.id.title);
      content = (TextView) convertView.findViewById(R.id.content);
      picture = (ImageView) convertView.findViewById(R.id.picture);
    }
  }

  /**
   * Replaces URLSpan so a tap goes through UriUtils.openUrl; a null intent means nothing is
   * started.
   */
  class UrlClickableSpan extends ClickableSpan {
    private String url;

    public UrlClickableSpan(String url) {
      this.url = url;
    }

    @Override
    public void onClick(View widget) {
      Intent intent = UriUtils.openUrl(context, url, UriUtils.URIContext.message);
      if (intent != null) {
        context.startActivity(intent);
      }
    }

  }

  /**
   * Shared by every state icon; the row position is read from the tag when the icon is clicked.
   */
  class ReSendClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      final int index = (int) v.getTag();
      AlertDialog dialog = new AlertDialog.Builder(context)
          .setTitle(R.string.resend_tip).setMessage(R.string.resend_tip_message)
          .setNegativeButton(R.string.cancel, null)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // On confirm, the row is removed and the stored message deleted before reSend queues
              // a new copy, so the failed entry is not left next to the resent one.
              MessageListItem item = getItem(index);
              RyMessage message = (RyMessage) item.obj;
              if (message != null) {
                removeItem(index);
                deleteMessage(message.getId());
                reSend(message);
              }
            }
          }).create();
      dialog.show();
    }
  }

  /**
   * Opens the share-link URL given to it, through UriUtils, when the card is tapped.
   */
  class PictureMessageClickListener implements View.OnClickListener {
    private String url;

    public PictureMessageClickListener(String url) {
      this.url = url;
    }

    @Override
    public void onClick(View v) {
      Intent intent = UriUtils.openUrl(context, url, UriUtils.URIContext.message);
      if (intent != null) {
        context.startActivity(intent);
      }
    }
  }

  class OnHeadViewClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      String tag = (String) v.getTag();
    }
  }

  /**
   * Receives the head view's tag set in setHeadImage, which is a jid or a resource.
   */
  public interface OnHeadViewLongClickListener {
    void onHeadViewLongClick(String headUrl);
  }

  /**
   * Gives RichTextStringBuilder access to one row: it can tag the text view with a hash, reach the
   * progress bar, redraw the text, or refresh the whole list on the UI thread.
   */
  class ViewDrawableCallback implements RichTextStringBuilder.UpdateCallback {
    private View view;
    private View progressBar;
    ViewDrawableCallback(View view, View progressBar) {
      this.view = view;
      this.progressBar = progressBar;
    }
    @Override
    public void setViewTag(String hash) {
      view.setTag(hash);
    }
    @Override
    public View getProgressBarView() {
      return progressBar;
    }
    @Override
    public void updateTextView() {
      view.invalidate();
    }
    @Override
    public void notifyDataUpdate() {
      refresh();
    }
  }

}
