/*
 * Five private fields marked @Expose for Gson; no accessors are declared here, so they are read
 * and written through reflection.
 */
package cn.com.britevel.oa.old_process.bean;

import com.google.gson.annotations.Expose;

/**
 * 提交路由的目标节点；id 为 "9999" 表示流程结束
 */
public class Target {
    @Expose
    private String id;
    @Expose
    private String type;
    @Expose
    private String name;
    @Expose
    private String selecttype;
    @Expose
    private Detail detail;
}
