/*
 * Adapts one conversation's messages to an Android ListView. Each MessageListItem wraps an
 * RyMessage and is drawn as a plain or share-link bubble, on the sent or received side. Each bind
 * fills the shared header parts (nickname, head image, delivery state, time) and then the body;
 * long-pressing a bubble opens a copy/forward/task dialog, and tapping the state icon deletes and
 * resends a message on a background thread. The list and the conversation jid live in adapter
 * fields, and setJid must be called before the list is drawn, because binding reads the jid and
 * its cached type.
 */
package com.lannonix.unicorn.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.RichTextStringBuilder;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.helper.VCardHelper;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.MessageListItem;
import com.lannonix.unicorn.model.TaskModel;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.tools.HtmlParser;
import com.lannonix.unicorn.tools.ReverseIterator;
import com.lannonix.unicorn.tools.ScreenUtil;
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
public class MessageListAdapter extends BaseAdapter {
    /**
     * View type ids returned by getItemViewType; ListView uses them as indexes into its recycle
     * pools, so each must stay below getViewTypeCount.
     */
    public static final int LAYOUT_TYPE_TO = 0;
    public static final int LAYOUT_TYPE_FROM = 1;
    public static final int LAYOUT_PICTURE_TEXT_TO = 2;
    public static final int LAYOUT_PICTURE_TEXT_FROM = 3;
	
	@RootContext
	Context context;
	@Inject
	RyConnection connection;
	@Inject
    RyJidProperty property;
	@Inject
    RyFeatureManager featureManager;
	@Inject
	RyConfiguration configuration;
	@Inject
	RyFileSessionManager fileSessionManager;
	@Inject
	RyChat chat;
	@SystemService
	LayoutInflater inflater;
	@Bean
    RichTextStringBuilder stringBuilder;
    @Inject
    ImageLoader imageLoader;
    @Inject
    RyPresenceManager presenceManager;
    @Inject
    EventBus eventBus;
    @Bean
     ApplicationBean applicationBean;
    @Inject
    RyMessageManager messageManager;
	
	/**
	 * Conversation jid; null until setJid, and setNickName calls contains on it for every row.
	 */
	private String jid;
	/**
	 * Kind of the conversation jid, cached by setJid; it decides between contact and group
	 * handling for names and head images.
	 */
	private RyJidProperty.Type type;
	/**
	 * Backing list, created lazily by the add methods; getCount reports 0 while it is null, so
	 * ListView never calls getItem on a null list.
	 */
	private List<MessageListItem> mItems;
	/**
	 * Task entries added as extra rows in the long-press option dialog.
	 */
	private List<TaskModel> mTasks;
	/**
	 * One listener shared by every state icon; it finds the row through the Integer position
	 * stored in the icon's tag.
	 */
	private ReSendClickListener reSendClickListener;
    private View toastView;
    private PopupWindow popupWindow;
	
	/**
	 * The configuration read must come after the inject call, because configuration and connection
	 * are injected there.
	 */
	@AfterInject
	void afterInject() {
        RooyeeUI.getInstance().inject(this);
		reSendClickListener = new ReSendClickListener();
        // Failed image hashes are stored under the user's own jid as the preference name; a null
        // set leaves the builder's current set unchanged.
        Set<String> failImageSet = configuration.getStringSet(connection.getJid(), "user_image_fail_hash");
        if (failImageSet != null) {
            stringBuilder.setFailImageHash(failImageSet);
        }
	}

    private OnHeadViewClickListener onHeadViewClickListener;
    public void setOnHeadViewClickListener(OnHeadViewClickListener listener) {
        this.onHeadViewClickListener = listener;
    }

	/**
	 * Writes the builder's current set of failed image hashes back to configuration under the same
	 * key that afterInject reads.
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
	 * Also caches the jid's type, so binding never has to look it up again.
	 */
	public void setJid(String jid) {
		this.jid = jid;
        type = property.getType(jid);
	}
	
	public void addItem(RyMessage message) {
		addItem(message, false);
	}
	
	/**
	 * A null message is ignored. Inserting at index 0 puts an item at the top of the list, for
	 * older history; otherwise it goes at the bottom.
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
     * The whole batch is converted first and then inserted at index 0 in one call, so it keeps its
     * own order above the existing items. For example, existing [D, E] and a batch yielding A, B,
     * C give [A, B, C, D, E]. The order within the batch comes from ReverseIterator and the
     * reverse flag.
     */
    public void addAllItem(java.util.Collection<RyMessage> messages, boolean reverse, boolean addAtFirst) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        if (mItems == null) {
            mItems = new ArrayList<>();
        }

        List<MessageListItem> messageItems = new ArrayList<>(messages.size());

        ReverseIterator<RyMessage> iterator = new ReverseIterator<>(messages, reverse);
        while (iterator.hasNext()) {
            RyMessage message = iterator.next();
            MessageListItem item = MessageListItem.fromMessage(message);
            messageItems.add(item);
        }

        mItems.addAll(0, messageItems);
    }
	
	/**
	 * The position must be a valid index, or List.remove throws.
	 */
	public void removeItem(int position) {
		if (mItems != null) {
			mItems.remove(position);
		}
	}
    public void clearItem() {
        if (mItems != null) {
            mItems.clear();
        }
    }
	/**
	 * Only messages still in the sent state can time out. Elapsed time is now minus the message
	 * stamp, in milliseconds, compared with the configured "sys_send_message_timeout" value; for
	 * example, a stamp 60000 ms ago against a setting of 30000 gives true.
	 */
	private boolean isMessageTimeOut(RyMessage message) {
		Date date = new Date();
        long time = date.getTime() - message.getStamp().getTime();
        if (message.getState() == RyMessage.State.sent && time > configuration.getInt("sys_send_message_timeout")) {
        	return true;
        }
        return false;
	}

    private OnHeadViewLongClickListener mOnHeadViewLongClickListener ;
    public void setOnHeadViewLongClickListener(OnHeadViewLongClickListener onHeadViewLongClickListener){
        mOnHeadViewLongClickListener = onHeadViewLongClickListener ;
    }

    /**
     * ListView sizes its recycle pools from this count, so every id returned by getItemViewType
     * must be below it.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Non-message items fall back to LAYOUT_PICTURE_TEXT_FROM. Message items use the share-link
     * card when their element type is sharelink and the plain bubble otherwise; isSent picks the
     * TO layout over FROM. For example, a received sharelink gives 3 and a sent plain message
     * gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        int type = LAYOUT_PICTURE_TEXT_FROM;
        MessageListItem item = getItem(position);
        switch (item.what) {
            case MessageListItem.WHAT_MESSAGE:
                RyMessage message = (RyMessage) item.obj;
                if (message.getElementType() == RyMessage.ElementType.sharelink) {
                    type = message.isSent() ? LAYOUT_PICTURE_TEXT_TO : LAYOUT_PICTURE_TEXT_FROM;
                } else {
                    type = message.isSent() ? LAYOUT_TYPE_TO : LAYOUT_TYPE_FROM;
                }
                break;
            default:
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
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ListView passes a recycled convertView only from the same type's pool, so the tag cast in
	 * each case matches the holder class created for that layout.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        int layoutType = getItemViewType(position);
        switch (layoutType) {
            case LAYOUT_TYPE_TO:
            {
                MessageViewHolder messageViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_chat_message_to, parent, false);
                    messageViewHolder = new MessageViewHolder(convertView);
                    convertView.setTag(messageViewHolder);
                } else {
                    messageViewHolder = (MessageViewHolder) convertView.getTag();
                }

                setMessageItem(messageViewHolder, position);
                break;
            }
            case LAYOUT_TYPE_FROM:
            {
                MessageViewHolder messageViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_chat_message_from, parent, false);
                    messageViewHolder = new MessageViewHolder(convertView);
                    convertView.setTag(messageViewHolder);
                } else {
                    messageViewHolder = (MessageViewHolder) convertView.getTag();
                }

                setMessageItem(messageViewHolder, position);
                break;
            }
            case LAYOUT_PICTURE_TEXT_TO:
            {
                PictureMessageViewHolder pictureHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_chat_picture_message_to, parent, false);
                    pictureHolder = new PictureMessageViewHolder(convertView);
                    convertView.setTag(pictureHolder);
                } else {
                    pictureHolder = (PictureMessageViewHolder) convertView.getTag();
                }
                setPictureMessage(pictureHolder, position);
                break;
            }
            case LAYOUT_PICTURE_TEXT_FROM:
            {
                PictureMessageViewHolder pictureHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_chat_picture_message_from, parent, false);
                    pictureHolder = new PictureMessageViewHolder(convertView);
                    convertView.setTag(pictureHolder);
                } else {
                    pictureHolder = (PictureMessageViewHolder) convertView.getTag();
                }
                setPictureMessage(pictureHolder, position);
                break;
            }
        }
		return convertView;
	}

    /**
     * Fills the share-link card. All fields are reset first because recycled holders still show
     * the previous row's title, text, picture and click target.
     */
    private void setPictureMessage(PictureMessageViewHolder holder, int position) {
        RyMessage message = (RyMessage) getItem(position).obj;
        int layoutType = getItemViewType(position);
        switch (layoutType) {
            case LAYOUT_PICTURE_TEXT_TO:
                holder.picture_message_layout.setBackgroundResource(R.drawable.chat_to_bg);
                break;
            case LAYOUT_PICTURE_TEXT_FROM:
                holder.picture_message_layout.setBackgroundResource(R.drawable.chat_from_bg);
                break;
        }
        setNickName(holder, position);
		setHeadImage(holder, position);
		setMessageState(holder, position);
		setMessageTime(holder, position);

        if (!TextUtils.isEmpty(message.getSubject())) {
            holder.title.setText(HtmlParser.trim(message.getSubject()));
        } else {
            holder.title.setText("");
        }
        // Without these resets, a link without text, image or URL would keep the last row's
        // content, image and click target.
        holder.content.setText("");
        holder.picture.setImageResource(R.drawable.ic_link_def);
        holder.picture_message_layout.setOnClickListener(null);
        if (message.getRichText() != null) {
            int elementSize = 1;
            // Exactly four elements marks the newer layout: the first text element becomes the
            // untrimmed title and later ones the trimmed body. Otherwise every text element
            // overwrites the body, so the last one wins.
            boolean isNewFormat = message.getRichText().getElements() != null && message.getRichText().getElements().size() == 4;
            for (RyRooyeeRichText.RyRichElement element : message.getRichText().getElements()) {
                if (element instanceof RyRooyeeRichText.RyRichImage) {
                    applicationBean.loadImage(holder.picture, ((RyRooyeeRichText.RyRichImage) element).getUri().toString(), R.drawable.ic_link_def);
                }else if (element instanceof RyRooyeeRichText.RyRichText){
                    String content = ((RyRooyeeRichText.RyRichText) element).getText();
                    if (!isNewFormat) {
                        holder.content.setText(HtmlParser.trim(content));
                    }else {
                        if (elementSize == 1) {
                            holder.title.setText(content);
                        }else {
                            holder.content.setText(HtmlParser.trim(content));
                        }
                    }
                    elementSize++;
                }else if (element instanceof RyRooyeeRichText.RyRichUrl){
                    String url = ((RyRooyeeRichText.RyRichUrl) element).getUrl();
                    // If several URL elements are present, the last one sets the card's click
                    // target.
                    holder.picture_message_layout.setOnClickListener(new PictureMessageClickListener(url));
                }
            }
        }
    }

    public void setTasks(java.util.List<TaskModel> tasks) {
        mTasks = tasks;
    }

    /**
     * Fills a text bubble. Header parts and the long-press setup are bound before the text is set.
     */
    private void setMessageItem(MessageViewHolder holder, int position) {
		RyMessage message = (RyMessage) getItem(position).obj;
		RyRooyeeRichText richText = message.getRichText();
        int layoutType = getItemViewType(position);
        switch (layoutType) {
            case LAYOUT_TYPE_TO:
                holder.messageView.setBackgroundResource(R.drawable.chat_to_bg);
                break;
            case LAYOUT_TYPE_FROM:
                holder.messageView.setBackgroundResource(R.drawable.chat_from_bg);
                break;
        }

	    setNickName(holder, position);
		setHeadImage(holder, position);
		setMessageState(holder, position);
		setMessageTime(holder, position);

        showPopup(holder, position);
        // LinkMovementMethod routes taps to the ClickableSpans that are put on the text below.
        holder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
		if (richText == null) {
			String messageBody = message.getBody();
			holder.messageView.setText(messageBody);
		} else {
            // The rich text may include images that load later; the callback lets the builder tag
            // the view, show the progress bar, redraw the view and refresh the adapter.
            CharSequence _text = stringBuilder.getSpannableString(holder.messageView, richText, jid, message.isSent(), new ViewDrawableCallback(holder.messageView, holder.progressBar));
            holder.messageView.setText(_text);
		}

        // The text is copied into a builder, and each URLSpan is replaced by a UrlClickableSpan with
        // the same range and flags, so link taps go through UriUtils.openUrl.
        CharSequence _text = holder.messageView.getText();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(_text);
        // A plain String body has no spans, so the builder is set back unchanged.
        if (_text instanceof android.text.Spanned) {
            android.text.Spanned spanned = (android.text.Spanned) _text;

            URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan urlSpan : urls) {
                setLinkClickable(spannableStringBuilder, urlSpan);
            }
        }
        holder.messageView.setText(spannableStringBuilder);
        // A transparent highlight stops a tapped link from drawing a colored background.
        holder.messageView.setHighlightColor(Color.TRANSPARENT);
	}
	
    /**
     * Decides whether a long press opens the option dialog. A single-element rich message gets the
     * dialog with copy if it is text, and without copy if it is audio or an image; any other
     * single element gets no dialog. Rich messages with zero or several elements get the dialog
     * without copy. Messages with no rich text get no dialog, and both listeners are cleared.
     */
    private void showPopup(final MessageViewHolder holder, final int position) {
        final RyMessage message = (RyMessage) getItem(position).obj;
        boolean isShowPopup = false;
        boolean isShowCopy = false;
        if (message.getRichText() != null) {
            if (message.getRichText().getElements().size() > 0 && message.getRichText().getElements().size() < 2) {
                for (RyRooyeeRichText.RyRichElement element : message.getRichText().getElements()) {
                    if (element instanceof RyRooyeeRichText.RyRichText) {
                        isShowCopy = true;
                        isShowPopup = true;
                        break;
                    }
                    if (element instanceof RyRooyeeRichText.RyRichAudio || element instanceof RyRooyeeRichText.RyRichImage) {
                        isShowPopup = true;
                        break;
                    }
                }
            }else {
                isShowPopup = true;
            }
        }
        if (isShowPopup){
            // A long press sets the "hasClick" tag; the next ACTION_UP clears it and consumes the
            // event, so releasing after a long press does not also trigger a link. The text view's
            // tag is also what ViewDrawableCallback.setViewTag writes.
            holder.messageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = (int) event.getRawX();
                    mRawY = (int) event.getRawY();
                    if (event.getAction() == MotionEvent.ACTION_UP && "hasClick".equals(v.getTag())) {
                        v.setTag("");
                        return true;
                    }
                    return false;
                }
            });
            // Copied into a final local so the anonymous listener can capture it.
            final boolean copyShow = isShowCopy;
            holder.messageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.setTag("hasClick");
                    showOptionDialog(v, message, message.isSent(), position, copyShow);
                    return true;
                }
            });
        } else {
            holder.messageView.setOnTouchListener(null);
            holder.messageView.setOnLongClickListener(null);
        }
    }

    /**
     * Builds the option dialog. The copy row shows only when copyShown is true, forwarding is
     * always offered, and each task becomes an extra row that dismisses the dialog after its
     * click.
     */
    private void showOptionDialog(final View v, final RyMessage message, final boolean sent, final int position, boolean copyShown) {
        final Dialog dialog = new Dialog(context);
        View view = inflater.inflate(R.layout.dialog_message_option, null);
        ChatContentOperationClickListener clickListener = new ChatContentOperationClickListener(message, message.getId(), dialog);
        view.findViewById(R.id.message_copy).setVisibility(copyShown ? View.VISIBLE:View.GONE);
        view.findViewById(R.id.message_copy).setOnClickListener(clickListener);

        view.findViewById(R.id.message_transfer).setOnClickListener(clickListener);
        if (mTasks != null && mTasks.size() > 0) {
            LinearLayout viewGroup = (LinearLayout) view.findViewById(R.id.view_group);
            for (final TaskModel task : mTasks) {
                View taskView = inflater.inflate(R.layout.dialog_transfer_item, viewGroup, false);
                ((TextView)taskView.findViewById(R.id.task_item)).setText(task.getTitle());
                taskView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickTaskItem(task.getUrl(), message);
                        dialog.dismiss();
                    }
                });
                viewGroup.addView(taskView);
            }
        }
        dialog.setContentView(view);
        // Width is 90% of the display width, truncated; for example, a 1080 px display gives 972.
        // It is set before show so the window opens at that size.
        dialog.getWindow().getAttributes().width = (int) (ScreenUtil.getDisplayWidth(context) * 0.9f);
        dialog.show();
    }

    /**
     * 点击待办事项
     * @param url       待办事项的url
     * @param message   当前选取的内容Message
     */
    private void clickTaskItem(String url, RyMessage message) {
    }

    /**
     * Sent messages show the user's own head. Non-contact conversations show the sender's
     * resource. A contact conversation with the user's own jid shows a device icon for the
     * resource but tags the view with the own jid. Any other contact conversation shows the peer's
     * jid. A click opens the vCard of headJid unless an external click listener is set.
     */
    private void setHeadImage(final ViewHolder holder, int position) {
		final RyMessage message = (RyMessage) getItem(position).obj;
		final String headJid;
		if (message.isSent()) {
			headJid = connection.getJid();
            applicationBean.loadHeadImage(holder.imageView, connection.getJid(), true);
            holder.imageView.setTag(connection.getJid());
		} else {
            if (this.type != RyJidProperty.Type.contact) {
                headJid = message.getResource();
                applicationBean.loadHeadImage(holder.imageView, message.getResource(), true);
                holder.imageView.setTag(message.getResource());
            } else {
                if (XMPPUtils.sameJid(this.jid, connection.getJid(), false)) {
                    headJid = message.getResource();
                    holder.imageView.setImageDrawable(AppUtils.getDeviceHead(context, message.getResource()));
                    holder.imageView.setTag(connection.getJid());
                } else {
                    headJid = message.getJid();
                    applicationBean.loadHeadImage(holder.imageView, message.getJid(), true);
                    holder.imageView.setTag(message.getJid());
                }
            }
		}
        if (onHeadViewClickListener == null) {
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VCardHelper.start(context, headJid);
                }
            });
        }else {
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHeadViewClickListener.click(headJid);
                }
            });
        }
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Forwards only in group or discuss conversations, and passes the view tag, which
                // for those rows is the member resource set above.
                if (mOnHeadViewLongClickListener != null && (property.getType(message.getJid()) == RyJidProperty.Type.groupchat || property.getType(message.getJid()) == RyJidProperty.Type.discuss)) {
                	mOnHeadViewLongClickListener.onHeadViewLongClick((String)v.getTag());
                }
                return true;
            }
        });
	}
	
	/**
	 * The nickname is hidden for a conversation with the user's own jid, for sent messages, and
	 * for any jid without "group" in it. Visible rows show the member nickname, or a device name
	 * in a contact conversation.
	 */
	private void setNickName(ViewHolder holder, int position) {
		RyMessage message = (RyMessage) getItem(position).obj;

		if (XMPPUtils.sameJid(this.jid, connection.getJid(), false) || message.isSent() || !this.jid.contains("group")) {
			holder.nickNameView.setVisibility(View.GONE);
        }else {
            holder.nickNameView.setVisibility(View.VISIBLE);
            if (this.type != RyJidProperty.Type.contact) {
                holder.nickNameView.setText(property.getNickName(message.getResource()));
            } else if (message.isSent()){
                holder.nickNameView.setText(AppUtils.getDeviceText(context, message.getDevice()));
            }else {
                holder.nickNameView.setText(AppUtils.getDeviceText(context, message.getResource()));
            }
        }

    }
	
	/**
	 * Media state comes from the URL elements of sent rich messages; if several are present, the
	 * last one with a URI wins.
	 */
	private void setMessageState(ViewHolder holder, int position) {
	    RyMessage message = (RyMessage) getItem(position).obj;
        RyChat.MediaState mediaState = RyChat.MediaState.none;
	    if(message.isSent() && message.getRichText() != null) {
	        Collection<RyRooyeeRichText.RyRichElement> elements = message.getRichText().getElements();
	        for (RyRooyeeRichText.RyRichElement element : elements) {
	            if (element instanceof RyRooyeeRichText.RyRichUrlElement) {
	                RyRooyeeRichText.RyRichUrlElement urlElement = (RyRooyeeRichText.RyRichUrlElement) element;
                    RyRooyeeRichText.Uri uri = urlElement.getUri();

                    if (uri != null) {
                        String hash = uri.getHash();
                        String service = uri.getService();
                        mediaState = chat.getMediaState(service, hash);
                    }
	            }
	        }
	    }
	    
	    RyPresence presence = presenceManager.getPresence(getJid());
		// State is drawn only if the conversation's presence or the server feature supports
		// message state. In order: a placeholder shows the spinner; a dropped, timed-out or
		// failed-media message shows the resend icon; a sent or uploading message shows the
		// spinner; anything else shows nothing.
		if ((presence != null && presence.supportMessageState()) || featureManager.supportMessageState()) {
		    if(message.getState() == RyMessage.State.placeholder) {
                holder.stateView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else if (message.getState() == RyMessage.State.dropped || isMessageTimeOut(message) || mediaState == RyChat.MediaState.failed) {
				holder.stateView.setVisibility(View.VISIBLE);
				holder.stateView.setTag(position);
				holder.progressBar.setVisibility(View.GONE);
		    } else if(message.getState() == RyMessage.State.sent || mediaState == RyChat.MediaState.uploading) {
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
		// The listener and position tag are set on every bind, so a recycled icon always refers to
		// its current row.
		holder.stateView.setOnClickListener(reSendClickListener);
		holder.stateView.setTag(position);
	}
	
	/**
	 * Shows the relative time unless the previous message is within one minute of this one.
	 */
	private void setMessageTime(ViewHolder holder, int position) {
		RyMessage message = (RyMessage) getItem(position).obj;
		boolean isValid = true;
		
		final int prePos = position - 1;
		// The first row has no predecessor and always shows its time; non-message predecessors
		// also leave the time visible.
		if (prePos >= 0 && prePos < getCount() - 1) {
		    MessageListItem messageListItem = getItem(prePos);
			if (messageListItem.what == MessageListItem.WHAT_MESSAGE) {
				RyMessage preMessage = (RyMessage) messageListItem.obj;
				// 1*60*1000 ms is one minute; for example, stamps 45000 ms apart hide the time,
				// and stamps 61000 ms apart show it.
				if (message.getStamp().getTime() - preMessage.getStamp().getTime() <= 1*60*1000) {
					isValid = false;
				}
			}
		}
		
		if(isValid) {
			holder.datetimeView.setVisibility(View.VISIBLE);
			holder.datetimeView.setText(AppUtils.getRelativeTimeSpanString(context, message.getStamp().getTime()));
		} else {
			holder.datetimeView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Views shared by both layout families; every inflated layout must contain these ids.
	 */
	class ViewHolder {
		TextView nickNameView;
		TextView datetimeView;
		ImageView imageView;
		ImageView stateView;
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
     * Holder for the share-link card: a clickable container, title, body text and preview image.
     */
    class PictureMessageViewHolder extends ViewHolder {
        View picture_message_layout;
        TextView title;
        TextView content;
        ImageView picture;

        public PictureMessageViewHolder(View convertView) {
            super(convertView);
            picture_message_layout = convertView.findViewById(R.id.picture_message_layout);
            title = (TextView) convertView.findViewById(R.id.title);
            content = (TextView) convertView.findViewById(R.id.content);
            picture = (ImageView) convertView.findViewById(R.id.picture);
        }
    }
	
	/**
	 * Holder for text bubbles; the emoji text view carries the rich text and links.
	 */
	class MessageViewHolder extends ViewHolder {
	    EmojiconTextView messageView;
	    
        public MessageViewHolder(View convertView) {
            super(convertView);
            messageView = (EmojiconTextView) convertView.findViewById(R.id.message_emoji);
        }
    }
	
	/**
	 * The replacement keeps the original span's start, end and flags, so the link covers the same
	 * characters and behaves the same when text is edited around it.
	 */
	private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan span) {
	    int start = clickableHtmlBuilder.getSpanStart(span);
	    int end = clickableHtmlBuilder.getSpanEnd(span);
	    int flags = clickableHtmlBuilder.getSpanFlags(span);
	    ClickableSpan clickable = new UrlClickableSpan(span.getURL());
	    clickableHtmlBuilder.removeSpan(span);
	    clickableHtmlBuilder.setSpan(clickable, start, end, flags);
	}
	
	/**
	 * Opens links through UriUtils in the message context; when no Intent is returned, the tap
	 * does nothing.
	 */
	class UrlClickableSpan extends ClickableSpan {
		private String url;
		
		public UrlClickableSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
		    Intent intent = UriUtils.openUrl(context,url, UriUtils.URIContext.message);
		    if (intent != null) {
		        context.startActivity(intent);
            }
		}
	}
	
	/**
	 * The row index is read from the icon's tag when it is tapped. After confirmation, the item is
	 * removed from the list, the stored message is deleted and the message is sent again on a
	 * background thread.
	 */
	class ReSendClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			final int index = (Integer) view.getTag();
			
			new AlertDialog.Builder(context)
	            .setTitle(R.string.resend_tip)
	            .setMessage(R.string.resend_tip_message)
	            .setNegativeButton(R.string.cancel, null)
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    RyMessage message = (RyMessage) getItem(index).obj;
	                    // remove message
	                    if (message != null) {
	                        removeItem(index);
	                        deleteMessage(message.getId());
	                        reSend(message);
	                    }
	                }
	            }).create().show();
		}
	}
	
	/**
	 * The dialog is dismissed before acting. Copy uses the plain body and transfer passes the
	 * message id to the contact chooser.
	 */
	class ChatContentOperationClickListener implements View.OnClickListener {
        private RyMessage message;
        private long messageId;
        private Dialog mDialog ;
        
        ChatContentOperationClickListener(RyMessage message, long messageId, Dialog dialog) {
            this.message = message;
            this.messageId = messageId;
            this.mDialog = dialog ;
        }
        
        public void onClick(View v) {
        	if(null != mDialog){
        		mDialog.dismiss();
        	}
            int id = v.getId();
            if (id == R.id.message_copy) {
                copyContent(message.getBody());
            } else if (id == R.id.message_transfer) {
                transpond(messageId);
            }
        }
    }
	
	/**
	 * Opens a contact chooser built around this message id so the message can be forwarded.
	 */
	void transpond(long messageId) {
        Intent intent = RooyeeIntentBuilder.buildContactChooser(context, true, messageId, false);
        context.startActivity(intent);
    }
	
	/**
	 * Puts the text on the clipboard as a plain-text clip with a null label.
	 */
	void copyContent(CharSequence message) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, message);
        clipboard.setPrimaryClip(clip);
    }
	
	/**
	 * REUSE runs directly when already on the UI thread and otherwise posts to it, so background
	 * callers can refresh safely.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void refresh() {
        notifyDataSetChanged();
	}
	
	/**
	 * Connects RichTextStringBuilder to one bubble: tagging the view, exposing its progress bar,
	 * redrawing it and refreshing the whole list.
	 */
	class ViewDrawableCallback implements RichTextStringBuilder.UpdateCallback {
        private View view;
        private View progressBar ;
        
        ViewDrawableCallback(View view, View progressBar) {
            this.view = view;
            this.progressBar = progressBar ;
        }

        @Override
        public void setViewTag(String tag) {
        	view.setTag(tag);
        }
        
        @Override
        public View getProgressBarView() {
        	return progressBar ;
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

	/**
	 * Removes the stored message and refreshes the list; the in-memory item is removed separately
	 * by the caller.
	 */
	void deleteMessage(long messageId) {
        messageManager.remove(messageId);
        refresh();
    }

    /**
     * Runs on a background thread. The first image, audio, video or file element decides the path
     * and returns after it; otherwise the text objects are sent as a contact or group chat.
     */
    @Background
    void reSend(RyMessage message) {
        if (message != null) {
            // A conversation with the user's own jid needs at least one online resource, meaning
            // another of the user's devices; otherwise a toast says that device is offline.
            if (!XMPPUtils.sameJid(getJid(), connection.getJid(), false) || presenceManager.getResources(getJid()).size() >= 1) {
                // If no rich objects come from the message, the plain body is sent as a single
                // text object.
                Collection<RyChat.RichObject> objects = AppUtils.createRyRichObjectFromMessage(message);
                if (objects.size() == 0) {
                    objects.add(new RyChat.RichText(message.getBody()));
                }
    
                RyRooyeeRichText richText = message.getRichText();
                if (richText != null) {
                for (RyRooyeeRichText.RyRichElement element : richText.getElements()) {
                    if (element instanceof RyRooyeeRichText.RyRichImage || element instanceof RyRooyeeRichText.RyRichAudio || element instanceof RyRooyeeRichText.RyRichVideo) {
                        RyRooyeeRichText.RyRichUrlElement urlElement = (RyRooyeeRichText.RyRichUrlElement) element;
                        // The local media file comes from chat's record first and then from the
                        // image loader's disk cache, keyed by the element's URI string.
                        String fileName = chat.getMediaLocalFile(urlElement.getUri().getService(), urlElement.getUri().getHash());
                        if (fileName == null) {
                            File localFile = imageLoader.getDiskCache().get(urlElement.getUri().toString());
                            if (localFile.exists()) {
                                fileName = localFile.getAbsolutePath();
                            }
                        }
    
                        // The message is inserted into the database first to get the package id,
                        // which the upload uses; video uploads pass "video/mp4" explicitly.
                        if (element instanceof RyRooyeeRichText.RyRichVideo) {
                            String packageId = chatInsertDb(objects);
                            this.chat.uploadMediaFile(this.featureManager.getOfflineFile(), fileName, urlElement.getUri().getHash(), "video/mp4", packageId);
                        } else {
                            String packageId = chatInsertDb(objects);
                            this.chat.uploadMediaFile(this.featureManager.getOfflineFile(), fileName, urlElement.getUri().getHash(), packageId);
                        }
                        return;
                    } else if (element instanceof RyRooyeeRichText.RyRichFile) {
                        RyRooyeeRichText.RyRichFile fileElement = (RyRooyeeRichText.RyRichFile) element;
                        String session = fileElement.getSession();
                        // File elements are re-sent from their session's local file; a missing
                        // file only shows a toast and nothing is sent.
                        String fileName = fileSessionManager.getSessionLocalFile(session);
                        File file = new File(fileName);
                        if (!file.exists()) {
                            applicationBean.showToast(context, R.string.tip_file_not_exist);
                            return;
                        }
    
                        try {
                            fileSessionManager.sendFile(featureManager.getOfflineFile(), fileName, null, this.jid).start();
                        return;
                        } catch (RyXMPPException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                }
                // Contact conversations use chat with the stored jid and all others use groupChat;
                // send errors are only logged.
                try {
                    if (property.getType(getJid()) == RyJidProperty.Type.contact) {
                        this.chat.chat(this.jid, objects);
                    } else {
                        this.chat.groupChat(getJid(), objects);
                }
                }catch (RyXMPPException | IllegalStateException ex){
                    RyLog.e(ex.getMessage());
                }
            }else {
                applicationBean.showToast(context, R.string.tip_other_device_is_offline);
            }
        }
    }

    /**
     * Inserts into the contact or group chat store to match the conversation type and returns the
     * package id that the upload needs.
     */
    private String chatInsertDb(Collection<RyChat.RichObject> objects) {
        return property.getType(getJid()) == RyJidProperty.Type.contact ? chat.chatInsertDB(this.jid, objects) : chat.groupChatInsertDB(getJid(), objects);
    }

    /**
     * Called with the long-pressed head's tag, and only in group or discuss conversations.
     */
    public interface OnHeadViewLongClickListener {
        void onHeadViewLongClick(String jid);
    }

    /**
     * When set, replaces the default vCard screen when a head image is tapped.
     */
    public interface OnHeadViewClickListener {
        void click(String jid) ;
    }

    /**
     * Opens the share-link card's URL through UriUtils; when no Intent is returned, the tap does
     * nothing.
     */
    class PictureMessageClickListener implements View.OnClickListener  {
        private String url;

        public PictureMessageClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            Intent intent = UriUtils.openUrl(context,url, UriUtils.URIContext.message);
            if (intent != null ) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Raw screen coordinates of the latest touch on a message bubble, written by the touch
     * listener in showPopup.
     */
    private int mRawX;
    private int mRawY;

}
