/*
 * Serializable data holder for one news list item: title, summary, datetime text and a list of
 * images.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.consult.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯列表中的一条
 */
public class TopicBean implements Serializable {
    private String title;
    private String summary;
    /**
     * Kept as text; no parsing or format check happens here.
     */
    private String datetime;
    /**
     * Null until set. The nested ImageInfo is also Serializable, so the whole item can be
     * serialized.
     */
    private List<ImageInfo> images;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
    }

    public static class ImageInfo implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
