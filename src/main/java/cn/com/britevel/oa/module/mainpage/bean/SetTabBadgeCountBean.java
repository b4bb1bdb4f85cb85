/*
 * Pairs a tab position with a badge count; both stay zero when the no-argument constructor is
 * used.
 */
package cn.com.britevel.oa.module.mainpage.bean;

/**
 * 设置tab
 */

public class SetTabBadgeCountBean {

    public int position;
    public int count;

    public SetTabBadgeCountBean() {

    }

    public SetTabBadgeCountBean(int position, int count) {
        this.position = position;
        this.count = count;
    }
}
