/*
 * Carries one image's compression request to the compression service inside an Intent extra, which
 * is why it is Serializable: the pixel bounds for width and height, the file size limit and the
 * source path.
 */
package cn.com.britevel.oa.utils.lgimagecompressor;

import java.io.Serializable;

/**
 * 一张图片的压缩要求：最大宽高（像素）、最大文件大小（KB）与源图片路径
 */
public class CompressServiceParam implements Serializable {
    private int outWidth;
    private int outHeight;
    /**
     * Read as kilobytes: the compressor multiplies it by 1024 before comparing it with the encoded
     * byte count.
     */
    private int maxFileSize;
    private String srcImageUri;

    public int getOutWidth() {
        return outWidth;
    }

    public void setOutWidth(int outWidth) {
        this.outWidth = outWidth;
    }

    public int getOutHeight() {
        return outHeight;
    }

    public void setOutHeight(int outHeight) {
        this.outHeight = outHeight;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public String getSrcImageUri() {
        return srcImageUri;
    }

    public void setSrcImageUri(String srcImageUri) {
        this.srcImageUri = srcImageUri;
    }
}
