package com.lannonix.unicorn.model;

import java.util.List;

/**
 * 应用（公众号）的扩展信息，JSON：{"description", "recievemessage", "menuitems": [...]}
 */
public class ApplicationExtra {

    public String description;

    /**
     * 是否接收用户发来的消息（显示输入栏）
     */
    public boolean recievemessage;

    public List<MenuItem> menuitems;
}
