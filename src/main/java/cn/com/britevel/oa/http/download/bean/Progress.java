/*
 * Serializable holder for a download's loaded size and total size, both kept as strings.
 */
package cn.com.britevel.oa.http.download.bean;

import java.io.Serializable;

/**
 * <p>描述：封装的进度对象：已加载大小与文件总大小</p>
 */
public class Progress implements Serializable{

    /**
     * 加载的大小
     */
    private  String loadSize;
    /**
     * 文件总大小
     */
    private String totalSize;

    public String getLoadSize() {
        return loadSize;
    }

    public void setLoadSize(String loadSize) {
        this.loadSize = loadSize;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }
}
