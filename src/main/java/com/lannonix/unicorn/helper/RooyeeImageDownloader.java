/*
 * Universal Image Loader downloader that adds an 'xmpp' URI scheme to the usual sources.
 * createConnection encodes URLs before opening them. getStreamFromOtherSource turns xmpp URIs into
 * streams: received chat media from the local file or the file session manager, vCard avatars with
 * drawable fallbacks, and a fixed discussion image. The managers and jid properties come in
 * through the constructor and are kept for the life of the downloader. Private helpers cap a
 * discussion's member list, load a vCard avatar bitmap and split discussion jids.
 */
package com.lannonix.unicorn.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.lannonix.unicorn.tools.RyFileUtils;
import com.lannonix.unicorn.tools.RyUriUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RooyeeImageDownloader extends BaseImageDownloader {

    /**
     * Characters that Uri.encode leaves unescaped in createConnection, so separators and existing
     * percent escapes survive encoding.
     */
    public String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%$";
    private RyConnection connection;
    private RyFileSessionManager sessionManager;
    private RyChat chat;
    private Context context;
    private RyVCardManager vCardManager;
    private RyDiscussionManager discussionManager;
    private RyJidProperty property;
    private ImageLoader imageLoader;
    private RyRTPManager rtpManager;

    public RooyeeImageDownloader(Context context, RyConnection connection, RyFileSessionManager sessionManager, RyChat chat,
                                 RyVCardManager vCardManager, RyDiscussionManager discussionManager,
                                 RyJidProperty property,RyRTPManager ryRTPManager) {
        super(context);
        this.context = context;
        this.connection = connection;
        this.sessionManager = sessionManager;
        this.chat = chat;
        this.vCardManager = vCardManager;
        this.discussionManager = discussionManager;
        this.property = property;
        // The shared ImageLoader instance, which getVCardHead loads through.
        imageLoader = ImageLoader.getInstance();
        rtpManager=ryRTPManager;
    }

    /**
     * A null or empty path, or any exception from the file check, counts as not existing.
     */
    public static boolean isFileExist(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                return file.exists();
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        // For example, a space becomes %20, while '/', ':', '?', '&' and '=' stay as they are, so
        // the URL keeps its structure.
        String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
        HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        // Lowercasing with Locale.US keeps the scheme test independent of the device locale. URIs
        // with any other scheme that reach this method throw UnsupportedOperationException.
        if (imageUri != null && imageUri.toLowerCase(Locale.US).startsWith("xmpp")) {
            String jid = RyUriUtils.parseToJid(imageUri);
            String command = RyUriUtils.parseCommand(imageUri);
            Map<String, ?> mapParams = RyUriUtils.parseParams(imageUri);
            String original = (String) mapParams.get("hash");
            // The mime type is taken from the hash value while it still has its extension, before
            // the RECV_FILE branch strips it.
            String mimeType = RyFileUtils.getMimeType(original);
            if (RyUriUtils.RECV_FILE.equals(command)) {
                // Keeps the text before the first dot, so 'abc.jpg' becomes 'abc'. That value is
                // the key for both the local lookup and the session request.
                if (!TextUtils.isEmpty(original) && original.contains(".")) {
                    original = original.split("\\.")[0];
                }

                String filePath = chat.getMediaLocalFile(jid, original);
                // A cached local copy is used first. The session manager is asked only when the
                // path is empty or the file is gone, and the thumbnail variant is chosen from the
                // URI.
                if (!TextUtils.isEmpty(filePath) && isFileExist(filePath)) {
                    return new FileInputStream(filePath);
                } else {
                    try {
                          if(RyUriUtils.isThumbnailUri(imageUri)) {
                              return sessionManager.getInputStream(jid, original, mimeType, true);
                          } else {
                              return sessionManager.getInputStream(jid, original, mimeType);
                          }
                    } catch (Exception e) {
                        // The failure is passed on to the image loader with its cause.
                        throw new IOException(e);
                    }
                }
            } else {
                if (RyUriUtils.VCARD.equals(command)) {
                    RyVCard vCard = vCardManager.getVCard(jid);

                    try {
                        // If the cached avatar is missing or empty, the vCard is loaded before the
                        // avatar is read again.
                        if (vCard.getAvatar() == null || vCard.getAvatar().length == 0) {
                            vCard.load();
                        }
                        byte[] avatar = vCard.getAvatar();

                        // If there is still no avatar, a drawable is chosen by the jid's type. A
                        // null or unlisted type falls through to an empty stream.
                        if (avatar == null || avatar.length == 0) {
                            RyJidProperty.Type type = property.getType(jid);

                            if (type != null) {
                                switch (type) {
                                    case groupchat:
                                        return context.getResources().openRawResource(R.drawable.ic_content_image_group);

                                    case discuss:
                                        return context.getResources().openRawResource(R.drawable.ic_content_image_discussion);

                                    case contact:
                                        return context.getResources().openRawResource(R.drawable.default_head);

                                    default:
                                        break;
                                }
                            }
                        }

                        return new ByteArrayInputStream(avatar != null ? avatar : new byte[0]);

                    } catch (RyXMPPException e) {
                        throw new IOException(e);
                    }
                } else {
                    if (RyUriUtils.DISCUSS.equals(command)) {
                        return context.getResources().openRawResource(R.drawable.ic_content_image_discussion);
                    }
                }

            }
        } else {
            throw new UnsupportedOperationException("no vCard");
        }

        // Reached when no command matched.
        return null;
    }

    /**
     * Returns the first five members when there are five or more, all of them when there are two
     * to four, and null for zero or one. For example, seven members give indexes 0 to 4. The
     * result is a subList view backed by the given list.
     */
    private List<String> getDiscussHeadJids(List<String> memberJids) {

        List<String> jids = null;

        int memberCount = memberJids.size();

        if (memberCount >= 5) {
            jids = memberJids.subList(0, 5);
        } else if (memberCount > 1) {
            jids = memberJids.subList(0, memberJids.size());
        }
        return jids;
    }


    private Bitmap getVCardHead(String jid) {
        // Loads the vCard avatar synchronously, exact-scaled as RGB_565, with default_head shown
        // when the URI is empty or loading fails. The post-processor returns the bitmap unchanged.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                              .imageScaleType(ImageScaleType.EXACTLY).showImageForEmptyUri(R.drawable.default_head)
                                              .showImageOnFail(R.drawable.default_head)
                                              .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).postProcessor(
                        new BitmapProcessor() {
                            @Override
                            public Bitmap process(Bitmap bmp) {
                                return bmp;
                            }
                        }).build();
        return imageLoader.loadImageSync(RyUriUtils.buildVCardUri(jid), options);
    }

    /**
     * Splits on the five-character '==-==' marker. ret[0] is the part before the marker joined to
     * the server parsed from the whole jid, and ret[1] is the name parsed from the part after it.
     * Without the marker, ret[0] is the jid and ret[1] stays null.
     */
    private String[] splitDiscussJid(String jid) {
        String[] ret = new String[2];

        if (jid.contains("==-==")) {
            String name = jid.substring(0, jid.indexOf("==-=="));
            String hashCode = jid.substring(jid.indexOf("==-==") + 5);
            hashCode = XMPPUtils.parseName(hashCode);
            String domain = XMPPUtils.parseServer(jid);

            ret[0] = name + "@" + domain;
            ret[1] = hashCode;
        } else {
            ret[0] = jid;
        }

        return ret;
    }


}
