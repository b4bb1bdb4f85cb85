package com.lannonix.unicorn.model;

import java.io.Serializable;

/**
 * 相册中的一张图片：媒体库 id、文件路径、大小，以及是否被选中
 */
public class GalleryInfo implements Serializable {

    private int id;
    private String data;
    private int size;
    private boolean check;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
