/*
 * Groups contact entries under the uppercase first letter of a name's romanized first character,
 * with "#" for anything else. getFirstChar and getStringTag compute that key, and HashList keeps
 * groups and their members in insertion order and reads them back by group index and position.
 */
package com.lannonix.unicorn.tools;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.xuender.unidecode.Unidecode;

/**
 * 按名称拼音首字母分组的联系人列表
 */
public class AssortContactList {

    private final HashList hashList = new HashList();

    public HashList getHashList() {
        return hashList;
    }

    public String getFirstChar(String name) {
        return getStringTag(name);
    }

    /**
     * 名称拼音的首字母（大写），不是字母时为“#”
     */
    public static String getStringTag(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        // Only the first character is transliterated through Unidecode; trim drops any padding the
        // transliteration adds, and a result that is empty or doesn't start with a Latin letter (a
        // digit, for example) falls through to "#".
        String pinyin = Unidecode.decode(name.substring(0, 1)).trim();
        if (pinyin.length() > 0) {
            char c = Character.toUpperCase(pinyin.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    /**
     * 分组（首字母）及组内的联系人，按加入的顺序
     */
    public static class HashList {

        private final Map<String, List<Object>> groups = new LinkedHashMap<>();

        public int size() {
            return groups.size();
        }

        public List<Object> getValueListIndex(int index) {
            // Copies the map's values into a new list on every call, so each lookup is linear in
            // the number of groups. The index follows insertion order, and an out-of-range index
            // throws IndexOutOfBoundsException.
            return new ArrayList<>(groups.values()).get(index);
        }

        public Object getValueIndex(int index, int position) {
            return getValueListIndex(index).get(position);
        }
    }
}
