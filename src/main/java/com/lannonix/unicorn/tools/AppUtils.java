/*
 * Static, stateless UI helpers that turn app objects into what screens show or send: service
 * intents made explicit, stored rich-message elements rebuilt as RyChat rich objects for
 * resending, dial intents, device icons and labels chosen by whether a resource names Windows,
 * default discussion names, Chinese labels for contact groups and presence, file paths recovered
 * from picker URIs, and relative times. No method depends on another having been called first.
 */
package com.lannonix.unicorn.tools;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyPresence;
import com.lannonix.unicorn.xmpp.interfaces.RyRooyeeRichText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 界面常用的小工具
 */
public class AppUtils {

    /**
     * 名称（群名、备注名）的最大长度
     */
    public static final int NAME_MAX_LENGTH = 20;

    /**
     * Returns an explicit intent for a service: an intent that already names a component is
     * returned as is; otherwise it succeeds only when exactly one service matches, and returns
     * null for zero or several matches so the caller never binds to an arbitrary one.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        if (implicitIntent.getComponent() != null) {
            return implicitIntent;
        }
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        // Copying keeps the action, data and extras; only the component is added.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name));
        return explicitIntent;
    }

    /**
     * 由收到或发出的消息重建可再次发送的富文本（转发、重发）
     */
    public static Collection<RyChat.RichObject> createRyRichObjectFromMessage(RyMessage message) {
        // Null message, rich text or element list all give an empty list rather than null.
        List<RyChat.RichObject> objects = new ArrayList<>();
        if (message == null || message.getRichText() == null || message.getRichText().getElements() == null) {
            return objects;
        }
        // Output keeps the element order of the message.
        for (RyRooyeeRichText.RyRichElement element : message.getRichText().getElements()) {
            if (element instanceof RyRooyeeRichText.RyRichText) {
                objects.add(new RyChat.RichText(((RyRooyeeRichText.RyRichText) element).getText()));
            } else if (element instanceof RyRooyeeRichText.RyRichRemind) {
                RyRooyeeRichText.RyRichRemind remind = (RyRooyeeRichText.RyRichRemind) element;
                objects.add(new RyChat.RichRemind(remind.getText(), remind.getJid()));
            } else if (element instanceof RyRooyeeRichText.RyRichImage) {
                // Images, audio, video and files are rebuilt from the stored hash of their URI
                // rather than a local path.
                objects.add(new RyChat.RichImage(false, ((RyRooyeeRichText.RyRichImage) element).getUri().getHash()));
            } else if (element instanceof RyRooyeeRichText.RyRichAudio) {
                RyRooyeeRichText.RyRichAudio audio = (RyRooyeeRichText.RyRichAudio) element;
                objects.add(new RyChat.RichAudio(audio.getUri().getHash(), audio.getLength(), audio.getMimetype()));
            } else if (element instanceof RyRooyeeRichText.RyRichVideo) {
                RyRooyeeRichText.RyRichVideo video = (RyRooyeeRichText.RyRichVideo) element;
                objects.add(new RyChat.RichVideo(video.getUri().getHash(), video.getLength(), video.getMimetype()));
            } else if (element instanceof RyRooyeeRichText.RyRichFile) {
                RyRooyeeRichText.RyRichFile file = (RyRooyeeRichText.RyRichFile) element;
                // File elements that only report a receive result are dropped, since they carry no
                // file to send again.
                if (!file.isFileRecvResult()) {
                    objects.add(new RyChat.RichFile(file.getSession(), file.getUri().getHash(), file.getFileName(), file.getMime(), file.getSize()));
                }
            } else if (element instanceof RyRooyeeRichText.RyRichLocationElement) {
                RyRooyeeRichText.RyRichLocationElement location = (RyRooyeeRichText.RyRichLocationElement) element;
                objects.add(new RyChat.RichLocation(location.getLat(), location.getLon(), location.getAccuracy(), location.getDescription()));
            } else if (element instanceof RyRooyeeRichText.RyRichUrl) {
                // Element types not matched by any branch are dropped without notice, so the
                // result may be shorter than the source.
                objects.add(new RyChat.RichUrl(((RyRooyeeRichText.RyRichUrl) element).getUrl()));
            }
        }
        return objects;
    }

    public static void doCallAction(String phone, Context context) {
        // Null or empty numbers do nothing instead of opening an empty dialer.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets a non-Activity context, such as a service or the application, start the
        // dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean isPC(String resource) {
        // The match is case-sensitive, so a resource containing windows in lower case is treated
        // as a phone.
        return resource != null && resource.contains("Windows");
    }

    /**
     * 自己的其他设备（资源）的头像：含 Windows 的为电脑，其余为手机
     */
    public static Drawable getDeviceHead(Context context, String resource) {
        return ContextCompat.getDrawable(context, isPC(resource) ? R.drawable.ic_head_computer : R.drawable.ic_head_mobilephone);
    }

    public static Drawable getDeviceImage(Context context, String resource) {
        return getDeviceHead(context, resource);
    }

    public static String getDeviceText(Context context, String resource) {
        if (isPC(resource)) {
            return context.getString(R.string.contact_my_pc);
        }
        // Non-PC resources are shown lower-cased in the default locale, and a null resource gives
        // an empty label.
        return resource == null ? "" : resource.toLowerCase();
    }

    /**
     * 讨论组默认名称：前几个成员的昵称，以“、”分隔（不含自己）
     */
    public static String getDiscussName(String[] jids, RyJidProperty property, RyConnection connection) {
        StringBuilder name = new StringBuilder();
        int count = 0;
        // Walks the JIDs in the given order, skipping the current user, e.g. [me, a, b, c, d]
        // gives the nicknames of a, b and c joined by 、.
        for (String jid : jids) {
            if (XMPPUtils.sameJid(jid, connection.getJid(), false)) {
                continue;
            }
            if (count > 0) {
                name.append("、");
            }
            name.append(property.getNickName(jid));
            // Stops after three names have been added.
            if (++count >= 3) {
                break;
            }
        }
        // The joined text is cut to NAME_MAX_LENGTH characters, which can split a nickname in the
        // middle.
        if (name.length() > NAME_MAX_LENGTH) {
            return name.substring(0, NAME_MAX_LENGTH);
        }
        return name.toString();
    }

    public static String getGroupName(Context context, RyContactGroup group) {
        switch (group.getGroupType()) {
            case device:
                return "我的设备";
            case normal:
                return "我的好友";
            case stranger:
                return "陌生人";
            case block:
                return "黑名单";
            case other:
                return "其他";
            default:
                // Group types without a fixed label show the group's own name.
                return group.getName();
        }
    }

    /**
     * 把相册等返回的 Uri 转成文件路径，取不到时为 null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file URIs already carry the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:id, e.g. image:42 splits into image and 42.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Media documents are looked up in the MediaStore table for their type by row id; any
            // type other than video or audio is looked up in the images table.
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        JavaUtils.parseLong(split[split.length - 1], 0));
            } else if (split.length > 1) {
                // Other document providers with a type:path id are mapped onto the external
                // storage root, e.g. primary:DCIM/a.jpg gives <external storage>/DCIM/a.jpg.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        }
        // Plain content URIs, and the lookup URIs built above, are queried for the DATA column;
        // any other scheme ends with null.
        if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.MediaColumns.DATA},
                        selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first matching row is used.
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                // Query errors are printed and end in null, the same as no match.
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor on every path, including the early
                // return.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 在线状态文字；withStatus 为 true 时有签名则显示签名
     */
    public static String getPresenceText(Context context, RyPresence presence, boolean withStatus) {
        if (presence == null) {
            // A missing presence counts as offline.
            return "[离线]";
        }
        // The status text takes priority over the mode, but only when asked for and not empty.
        if (withStatus && !TextUtils.isEmpty(presence.getStatus())) {
            return presence.getStatus();
        }
        switch (presence.getMode()) {
            case away:
                return "[离开]";
            case xa:
                return "[离开]";
            case dnd:
                return "[忙碌]";
            // Every mode other than away, xa and dnd shows as online.
            default:
                return "[在线]";
        }
    }

    public static CharSequence getRelativeTimeSpanString(Context context, long time) {
        // Measured against the current clock at one-minute resolution, so differences under a
        // minute are not shown in seconds; past times read as time ago and future times as time
        // ahead.
        return android.text.format.DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS);
    }
}
