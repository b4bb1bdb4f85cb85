package com.lannonix.unicorn.model;

import java.io.Serializable;

/**
 * 图片查看器中的一张图片
 */
public class GalleryImage implements Serializable {
}
