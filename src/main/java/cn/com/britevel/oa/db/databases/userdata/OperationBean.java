/*
 * Maps one click record of the operation table through xUtils annotations. id is generated by the
 * database on insert, so new beans need no id before saving. Every other field is a plain column
 * written through its setter.
 */
package cn.com.britevel.oa.db.databases.userdata;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 运维埋点：用户在某时刻点击了某个锚点
 */
@Table(name = "operation")
public class OperationBean {
    /**
     * autoGen makes the database assign the key on insert, so two saves of otherwise equal beans
     * produce two rows.
     */
    @Column(name = "id", isId = true, autoGen = true)
    public int id;

    @Column(name = "userId")
    public String userId;

    @Column(name = "anchorId")
    public String anchorId;

    @Column(name = "name")
    public String name;

    /**
     * Stored as text in whatever format the caller provides.
     */
    @Column(name = "clickDatetime")
    public String clickDatetime;

    @Column(name = "level")
    public int level;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClickDatetime() {
        return clickDatetime;
    }

    public void setClickDatetime(String clickDatetime) {
        this.clickDatetime = clickDatetime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
