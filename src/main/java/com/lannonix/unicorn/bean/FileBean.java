package com.lannonix.unicorn.bean;

import java.io.Serializable;

/**
 * 文件列表中的一个文件
 */
public class FileBean implements Serializable {
}
