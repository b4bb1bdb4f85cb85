package com.lannonix.unicorn.widget.sidebar;

import java.util.Comparator;

/**
 * 比较器 左拼音实体类
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {

        // Longer keys (the group's owner and admin section) come first, where its "☆" index jumps.
        if (o1.getLetters().length() != o2.getLetters().length()) {
            return o2.getLetters().length() - o1.getLetters().length();
        } else if (o1.getLetters().equals("#")) {
            return o2.getLetters().equals("#") ? 0 : 1;
        } else if (o2.getLetters().equals("#")) {
            return -1;
        } else {
            return o1.getLetters().compareTo(o2.getLetters());
        }
    }

}
