/*
 * Holds an id and name pair, plus a selection flag that starts false.
 */
package cn.com.britevel.oa.common;

/**
 * 编号与名称（如业务类型与模块名），isSelected 为列表中的选中状态
 */
public class IDNameBean {
    public String id;
    public String name;
    public boolean isSelected;

    public IDNameBean(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
