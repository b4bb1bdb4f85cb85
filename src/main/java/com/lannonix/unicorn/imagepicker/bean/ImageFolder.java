/*
 * Image folder record for the picker. Two folders are equal when both path and name match,
 * ignoring case.
 */
package com.lannonix.unicorn.imagepicker.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageFolder implements Serializable {
    public String name;   //当前文件夹的名字
    public String path;   //当前文件夹的路径
    public ImageItem cover;   //第一张图片当做封面
    public ArrayList<ImageItem> images;   //当前文件夹下所有图片的集合

    @Override
    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder) o;
            if(this.path.equalsIgnoreCase(other.path)&& this.name.equalsIgnoreCase(other.name)){
                return true;
            }
            return false;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(o);
        }
    }
}
