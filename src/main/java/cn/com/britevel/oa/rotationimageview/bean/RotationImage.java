/*
 * Plain data holder for one carousel image: its ids, text, time window, image address and size,
 * target link and flags.
 */
package cn.com.britevel.oa.rotationimageview.bean;

/**
 * 轮播图
 */
public class RotationImage {
    public String id;
    public String topic;
    public String startTime;
    public String endTime;
    public String title;
    public String date;
    public boolean isAd;
    public String imgUrl;
    public String topicFrom;
    public String targetUrl;
    public int width;
    public int height;
    public boolean available;

}
