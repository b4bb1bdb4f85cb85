/*
 * Style choice for a request's progress dialog; JqRequestProgressDialog checks only for
 * horizontal.
 */
package com.velnevik.base.ui;

/**
 * 请求进度框样式：不显示、不确定进度、横向进度条
 */
public enum ProgressMode {
    none, indeterminate, horizontal
}
