// Stand-in for opensource.jpinyin.PinyinHelper (an old JPinyin package, not served by any registry):
// hands on to the served com.github.stuxuhai:jpinyin, whose API is the same under another package.
package opensource.jpinyin;

import com.github.stuxuhai.jpinyin.PinyinException;

public final class PinyinHelper {
    public static String convertToPinyinString(String str, String separator, PinyinFormat format) {
        try {
            return com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(str, separator,
                    com.github.stuxuhai.jpinyin.PinyinFormat.valueOf(format.name()));
        } catch (PinyinException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
