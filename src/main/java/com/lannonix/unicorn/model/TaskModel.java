/*
 * Read-only holder of a task's title and URL: with no constructor arguments or setters, both
 * fields stay null unless assigned by reflection.
 */
package com.lannonix.unicorn.model;

/**
 * 聊天中可执行的待办任务（JSON 列表保存在 sys_transfer_task）
 */
public class TaskModel {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
