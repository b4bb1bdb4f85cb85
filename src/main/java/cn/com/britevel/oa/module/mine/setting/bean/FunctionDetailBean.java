/*
 * Plain holder for one new-feature entry: title, subheading, detail text and a bitmap.
 */
package cn.com.britevel.oa.module.mine.setting.bean;

import android.graphics.Bitmap;

/**
 * 版本新功能介绍的一项
 */
public class FunctionDetailBean {
    public String title;
    public String subHead;
    public String detail;
    public Bitmap bitmap;
}
