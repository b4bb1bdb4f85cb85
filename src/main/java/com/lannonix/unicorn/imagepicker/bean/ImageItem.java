/*
 * Image record for the picker. Two items are equal when their paths match ignoring case and their
 * addTime values are identical.
 */
package com.lannonix.unicorn.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name; //图片的名字
    public String path; //图片的路径
    public long size; //图片的大小
    public int width; //图片的宽度
    public int height; //图片的高度
    public String mimeType; //图片的类型
    public long addTime; //图片的创建时间

    @Override
    public boolean equals(Object o) {
        try {
            ImageItem other = (ImageItem) o;
            // For example, "/a/B.jpg" and "/A/b.jpg" with the same addTime are equal. Size,
            // dimensions and name are not compared.
            if(this.path.equalsIgnoreCase(other.path)&& this.addTime==other.addTime){
                return true;
            }
            return false;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(o);
        }
    }
}
