package com.lannonix.unicorn.widget.sidebar;

import java.util.Comparator;

/**
 * 比较器 左拼音实体类
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {

        if (o1.getLetters().length() <= o2.getLetters().length()) {

            if (o1.getLetters().equals("#")) {
                return 1;
            } else if (o2.getLetters().equals("#")) {
                return -1;
            } else {
                return o1.getLetters().compareTo(o2.getLetters());
            }
        }


        return -1;
    }

}
