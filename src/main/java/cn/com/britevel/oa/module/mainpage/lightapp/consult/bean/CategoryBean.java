/*
 * Serializable data holder for one news category's id and display name, with plain getters and
 * setters.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.consult.bean;

import java.io.Serializable;

/**
 * 资讯分类
 */
public class CategoryBean implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
