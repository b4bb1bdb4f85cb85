/*
 * Walks the text by code point, so a surrogate pair is judged as one character, and tests each
 * code point with isEmoji. containsEmoji stops at the first match. filterEmoji rebuilds the string
 * without any matches. A null text throws.
 */
package cn.com.britevel.oa.utils;

/**
 * 表情符号（补充平面字符及常见符号区字符）的判断与过滤
 */
public class EmojiUtil {

    public static boolean containsEmoji(String text) {
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    public static String filterEmoji(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (!isEmoji(cp)) {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    private static boolean isEmoji(int cp) {
        // Any code point outside the Basic Multilingual Plane counts, plus the two symbol blocks,
        // the variation selectors and the zero-width joiner.
        return cp >= 0x10000
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || (cp >= 0xFE00 && cp <= 0xFE0F)
                || cp == 0x200D;
    }
}
