// Stand-in for com.github.promeg.pinyinhelper.Pinyin (TinyPinyin, not served by any registry): hands on
// to the served com.github.stuxuhai:jpinyin.
package com.github.promeg.pinyinhelper;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

public final class Pinyin {
    /**
     * The first toneless reading of a Chinese character; any other character as it is.
     */
    public static String toPinyin(char c) {
        String[] readings = PinyinHelper.convertToPinyinArray(c, PinyinFormat.WITHOUT_TONE);
        return readings.length > 0 ? readings[0] : String.valueOf(c);
    }
}
