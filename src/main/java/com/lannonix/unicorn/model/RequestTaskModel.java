/*
 * A mutable holder of one task-system message: callers fill the sender and receiver jids, subject,
 * type, body, action and time through setters. There are no getters, so the private fields
 * themselves carry the data out.
 */
package com.lannonix.unicorn.model;

/**
 * 提交到任务系统的一条消息（以 JSON 发送）
 */
public class RequestTaskModel {

    private String fromjid;
    private String tojid;
    private String subject;
    private String type;
    private String body;
    private String action;
    private String datetime;

    public void setFromjid(String fromjid) {
        this.fromjid = fromjid;
    }

    public void setTojid(String tojid) {
        this.tojid = tojid;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Kept as a plain String; this class imposes no date format.
     */
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
