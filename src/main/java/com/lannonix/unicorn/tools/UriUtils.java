/*
 * Builds and parses the app's XMPP-style address strings, and turns custom "xmppapi:" links into
 * Android Uris and Intents. Offline-file links carry pipe-separated key=value fields, which
 * getHashFromSrc reads back. The JID helpers split an address of the form name@server/resource at
 * its last "@" and first "/", returning null for null input and "" when a part is absent. openUrl
 * dispatches by prefix to parseXMPPApi or to a browser intent, and both paths replace the
 * "{rtp_context}" placeholder with a URIContext name.
 */
package com.lannonix.unicorn.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;

import java.util.Map;

/**
 * 地址处理工具类
 */
public class UriUtils {

    public static String buildOffline(String service, String hash) {
        return String.format("xmpp:%s?recvfile;protocol=offlinefile|hash=%s", service, hash);
    }

    /**
     * Extra pairs are appended as "|key=value" in the map's iteration order; for example
     * {name=a.txt} gives "xmpp:svc?recvfile;protocol=offlinefile|hash=h1|name=a.txt".
     */
    public static String buildOffline(String service, String hash, Map<String, String> extraMap) {
        if (extraMap == null) {
            return buildOffline(service, hash);
        } else {
            StringBuilder result = new StringBuilder(buildOffline(service, hash));
            for (String key : extraMap.keySet()) {
                result.append("|").append(key).append("=").append(extraMap.get(key));
            }
            return result.toString();
        }
    }

    public static String getHashFromSrc(String src) {
        // Takes the text after the first "hash=" up to the next "|" or to the end, so
        // "...|hash=h1|name=a.txt" yields "h1".
        int idx = src.indexOf("hash=");
        idx = idx + 5;
        int end = src.indexOf("|", idx);
        if (end == -1) {
            return src.substring(idx);
        } else {
            return src.substring(idx, end);
        }
    }

    /**
     * 判断是否为没有资源号的JID
     */
    public static boolean isBareJid(String jid) {
        boolean result = true;
        if (jid != null) {
            // Null counts as bare. Any "/" makes the JID non-bare, and an empty string is also
            // non-bare because 0 >= 0.
            int idx = jid.indexOf("/");
            if (idx + 1 >= jid.length() || idx >= 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 比较2个jid是否相同
     *
     * @param jid      比较的jid
     * @param with     比较的with
     * @param checkRes 是否校验资源号
     */
    public static boolean sameJid(String jid, String with, boolean checkRes) {
        if (jid == null || with == null) {
            return false;
        } else {
            if (checkRes) {
                return jid.equals(with);
            } else {
                // Without resource checking, "a@s/r1" and "a@s/r2" match, because only the parts
                // before the first "/" are compared.
                return parseBareAddress(jid).equals(parseBareAddress(with));
            }
        }
    }

    public static String parseName(String XMPPAddress) {
        if (XMPPAddress == null) {
            return null;
        } else {
            int at = XMPPAddress.lastIndexOf("@");
            // A missing "@" (-1) or one at index 0 both give an empty name, while "alice@s/r"
            // gives "alice".
            if (at <= 0) {
                return "";
            } else {
                return XMPPAddress.substring(0, at);
            }
        }
    }

    public static String parseServer(String XMPPAddress) {
        if (XMPPAddress == null) {
            return null;
        } else {
            int at = XMPPAddress.lastIndexOf("@");
            if (at + 1 > XMPPAddress.length()) {
                return "";
            } else {
                int slash = XMPPAddress.indexOf("/");

                // A slash counts only when it comes after the "@". With no "@", at is -1, so the
                // server is taken from index 0; for example "s/r" gives "s".
                if (slash > 0 && slash > at) {
                    return XMPPAddress.substring(at + 1, slash);
                } else {
                    return XMPPAddress.substring(at + 1);
                }
            }
        }
    }

    public static String parseResource(String XMPPAddress) {
        if (XMPPAddress == null) {
            return null;
        } else {
            int slash = XMPPAddress.indexOf("/");
            // The resource is everything after the first "/", and "" when there is no slash.
            if (slash + 1 > XMPPAddress.length() || slash < 0) {
                return "";
            } else {
                return XMPPAddress.substring(slash + 1);
            }
        }
    }

    public static String parseBareAddress(String XMPPAddress) {
        if (XMPPAddress == null) {
            return null;
        } else {
            int slash = XMPPAddress.indexOf("/");
            if (slash < 0) {
                return XMPPAddress;
            } else if (slash == 0) {
                return "";
            } else {
                return XMPPAddress.substring(0, slash);
            }
        }
    }

    /**
     * 解析自定义中自定义的api，目前格式：xmppapi:com.rooyee.worktime.TimeOffActivity?com.rooyee.worktime;tryCount=3|interval=1
     *
     * @param api 自定义api
     */
    public static Uri parseXMPPApi(@NonNull String api, int port, URIContext uriContext) {
        Uri uri = null;
        if (!TextUtils.isEmpty(api) || api.toLowerCase().startsWith("xmppapi:")) {
            if (api.contains("{rtp_context}")) {
                api = api.replace("{rtp_context}", uriContext.name());
            }
            try {
                // The host is the text between "xmppapi:" and the first "?", the path is the text
                // between that "?" and the first ";", and the query is everything after the ";".
                // If "?" or ";" is missing, indexOf returns -1, substring throws, and the catch
                // leaves uri null.
                String scheme = "xmppapi";
                String host = api.substring(
                        api.indexOf(scheme + ":") + (scheme + ":").length(),
                        api.indexOf("?"));

                String api_url = api.substring(api.indexOf("?") + 1, api.indexOf(";"));
                String params = api.substring(api.indexOf(";") + 1);

                StringBuffer sb = new StringBuffer();
                sb.append(scheme).append("://").append(host);
                if (port != -1) {
                    sb.append(":").append(port);
                }
                sb.append("/").append(api_url).append("?").append(params);

                String b = sb.toString();
                uri = Uri.parse(b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uri;
    }

    public static Intent openUrl(@NonNull Context context, @NonNull String url, URIContext uriContext) {
        Intent intent;
        if (url.toLowerCase().startsWith("xmppapi")) {
            try {
                intent = new Intent();
                // The port comes from the custom_uri_port integer resource; any exception in this
                // block, including a missing resource, makes openUrl return null.
                int port = context.getResources().getInteger(R.integer.custom_uri_port);
                intent.setData(UriUtils.parseXMPPApi(url, port, uriContext));
            } catch (Exception e) {//如果建立intent时解析出错，则返回null
                intent = null;
            }
        } else {
            // Placeholder substitution happens before the URL is handed to the browser intent
            // builder; for example "{rtp_context}" with URIContext.message becomes "message".
            if (url.contains("{rtp_context}")) {
                url = url.replace("{rtp_context}", uriContext.name());
            }
            intent = RooyeeIntentBuilder.buildBrowser(context, url);
        }
        return intent;
    }

    /**
     * The constant names are the literal text substituted for "{rtp_context}".
     */
    public static enum URIContext {
        coworkers, message,
    }
}
