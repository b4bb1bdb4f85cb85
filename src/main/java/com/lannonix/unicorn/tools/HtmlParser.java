/*
 * Extracts plain text from HTML-like content and pulls out a quoted value that follows a named
 * variable, using string search and regular expressions rather than a real parser.
 */
package com.lannonix.unicorn.tools;

import android.text.TextUtils;

import com.lannonix.unicorn.logs.RyLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlParser {

    private static final String REGULAR_EXPRESSION_SCRIPT = "<script[^>]*?>[\\s\\S]*?<\\/script>";
    private static final String REGULAR_EXPRESSION_STYLE = "<style[^>]*?>[\\s\\S]*?<\\/style>";
    private static final String REGULAR_EXPRESSION_HTML = "<[^>]+>";
    private static final String REGULAR_EXPRESSION_STRING = "\"[^\"]*\"";

    /**
     * Returns the empty string when content or var is empty or a search fails. It takes the first
     * occurrence of var and skips one further character, then returns the text between the next
     * two double quotes: for token="abc" with var token, p reaches the quote at 6 and the result
     * is substring(7, 10) = "abc".
     */
    public static String findValueByVar(String content, String var) {
        String result = "";
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(var)) {
            int p = content.indexOf(var);
            if (p == -1) {
                return result;
            }
            p += var.length() + 1;
            p = content.indexOf("\"", p);
            if (p == -1) {
                return result;
            }
            p += 1;
            int p2 = content.indexOf("\"", p);
            if (p2 == -1) {
                return result;
            }
            result = content.substring(p, p2);
            RyLog.d("VAR-" + var + ": " + result);
        }
        return result;
    }

    public static String trim(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // Script and style blocks are removed with their contents before the generic tag pass,
        // which would strip only their tags and leave the code text behind; lazy quantifiers keep
        // each match to one block.
        Pattern s = Pattern.compile(REGULAR_EXPRESSION_SCRIPT, Pattern.CASE_INSENSITIVE);
        Matcher m = s.matcher(content);

        content = m.replaceAll("");

        s = Pattern.compile(REGULAR_EXPRESSION_STYLE, Pattern.CASE_INSENSITIVE);
        m = s.matcher(content);
        content = m.replaceAll("");

        s = Pattern.compile(REGULAR_EXPRESSION_HTML, Pattern.CASE_INSENSITIVE);
        m = s.matcher(content);
        content = m.replaceAll("");

        // Entities are decoded only after tags are gone, so an encoded &lt;b&gt; survives as the
        // literal text <b>.
        return xmlDecode(content).trim();
    }

    /**
     * "&amp;" is decoded after "&lt;", so "&amp;lt;" becomes "&lt;", not "<". "&nbsp;" is deleted,
     * not turned into a space.
     */
    private static String xmlDecode(String content) {
        return content.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&")
                .replaceAll("&quot;", "\"").replaceAll("&apos;", "'").replaceAll("&nbsp;", "");
    }

}
