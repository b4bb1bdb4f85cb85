/*
 * Holds a count plus a list of image entries, each with an id, a title, image and jump addresses,
 * and two extra strings.
 */
package cn.com.britevel.oa.module.mainpage.bean;

import java.util.List;

public class RotationImageFromNet {

    public int count;

    public List<ImagesEntity> images;

    public static class ImagesEntity {
        public String ext1;
        public String ext2;
        public int id;
        /**
         * 图片地址
         */
        public String imageurl;
        /**
         * 跳转地址
         */
        public String linkurl;
        public String title;
    }
}
