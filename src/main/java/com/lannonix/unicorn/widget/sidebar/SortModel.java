/*
 * Holds a name and its initial letters as two plain string fields, both null until set.
 */
package com.lannonix.unicorn.widget.sidebar;

/**
 * 名称与拼音首字母
 */
public class SortModel {

    private String name;
    private String letters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }
}
