/*
 * Builds and takes apart in-app addresses of the form scheme:JID?command;key=value|key=value. Each
 * parser locates its part by searching for ':', '?', ';' and '|' in that order. createThumbnailUri
 * and isThumbnailUri read and extend the parameter list through parseParams.
 */
package com.lannonix.unicorn.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用内地址 xmpp:JID?命令;键=值|键=值，例如 xmpp:offlinefile.host?recvfile;protocol=offlinefile|hash=ab12
 */
public class RyUriUtils {

    public static final String RECV_FILE = "recvfile";
    public static final String VCARD = "vcard";
    public static final String DISCUSS = "discuss";

    private static final String THUMBNAIL = "thumbnail";

    public static String buildVCardUri(String jid) {
        return "xmpp:" + jid + "?" + VCARD;
    }

    public static String buildDiscussUri(String jid) {
        return "xmpp:" + jid + "?" + DISCUSS;
    }

    public static String parseToJid(String uri) {
        // With no ':' the -1 result becomes 0, so the JID starts at the beginning. It ends at the
        // first '?' after that point, or at the end of the string.
        int start = uri.indexOf(':') + 1;
        int end = uri.indexOf('?', start);
        return end < 0 ? uri.substring(start) : uri.substring(start, end);
    }

    /**
     * “?”与“;”之间的命令，没有“?”时为 null
     */
    public static String parseCommand(String uri) {
        int start = uri.indexOf('?');
        if (start < 0) {
            return null;
        }
        int end = uri.indexOf(';', start);
        return end < 0 ? uri.substring(start + 1) : uri.substring(start + 1, end);
    }

    public static Map<String, String> parseParams(String uri) {
        Map<String, String> params = new HashMap<>();
        int query = uri.indexOf('?');
        // Parameters begin only at a ';' found after the '?'. A ';' before the '?' is ignored, and
        // with no '?' or no ';' the map comes back empty.
        int start = query < 0 ? -1 : uri.indexOf(';', query);
        if (start < 0) {
            return params;
        }
        // A pair with no '=', or one starting with '=', is stored whole with value "". Empty pairs
        // are skipped, and a repeated key keeps its last value. For example, ";hash=ab12|flag"
        // gives hash=ab12 and flag="".
        for (String pair : uri.substring(start + 1).split("\\|")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else if (pair.length() > 0) {
                params.put(pair, "");
            }
        }
        return params;
    }

    public static String parseParamValue(String uri, String key) {
        return parseParams(uri).get(key);
    }

    /**
     * 同一媒体的缩略图地址（加参数 thumbnail=1），已是缩略图地址时原样返回
     */
    public static String createThumbnailUri(String uri) {
        if (uri == null || isThumbnailUri(uri)) {
            return uri;
        }
        int query = uri.indexOf('?');
        // An address that already has parameters gets "|thumbnail=1". For example, "...?recvfile"
        // becomes "...?recvfile;thumbnail=1", while "...?recvfile;hash=ab12" becomes
        // "...?recvfile;hash=ab12|thumbnail=1".
        String separator = query >= 0 && uri.indexOf(';', query) >= 0 ? "|" : ";";
        return uri + separator + THUMBNAIL + "=1";
    }

    public static boolean isThumbnailUri(String uri) {
        // Only the presence of the thumbnail key counts; any value, including "", makes this true.
        return uri != null && uri.indexOf('?') >= 0 && parseParams(uri).containsKey(THUMBNAIL);
    }
}
