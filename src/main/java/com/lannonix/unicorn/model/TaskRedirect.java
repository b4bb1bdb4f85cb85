package com.lannonix.unicorn.model;

/**
 * 提交消息到任务系统后的应答
 */
public class TaskRedirect {
}
