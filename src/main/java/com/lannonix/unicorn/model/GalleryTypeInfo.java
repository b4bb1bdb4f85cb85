package com.lannonix.unicorn.model;

/**
 * 相册中的一个目录（bucket）：封面图路径与图片数；同一目录的两个对象相等
 */
public class GalleryTypeInfo {

    private String bucketId;
    private String bucketDisplayName;
    private int imageId;
    private String data;
    private int count;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GalleryTypeInfo && bucketId != null && bucketId.equals(((GalleryTypeInfo) o).bucketId);
    }

    @Override
    public int hashCode() {
        return bucketId == null ? 0 : bucketId.hashCode();
    }
}
