/*
 * Contract for the folders the app writes to: image cache, typed media folders, per-user folders
 * and temporary files.
 */
package com.lannonix.unicorn.storage.interfaces;

import java.io.File;

/**
 * 应用使用的目录
 */
public interface RyDirectory {

    /**
     * Constants are lower case because RyDirectoryImpl uses their names directly as folder names.
     */
    enum Type {
        image, video
    }

    /**
     * 图片等的磁盘缓存目录
     */
    File getCacheDir();

    /**
     * 保存到外部存储的某类文件的目录（路径）
     */
    String getExternalStorageDirectory(Type type);

    /**
     * 某个用户的文件目录（下载的文件等）
     */
    File getUserRoot(String jid);

    /**
     * 新建一个空的临时文件
     */
    File newTempFile();
}
