package com.lannonix.unicorn.model;

import java.io.Serializable;
import java.util.List;

/**
 * 公众号底部菜单项，subitems 为二级菜单
 */
public class MenuItem implements Serializable {

    public String title;

    public String uri;

    public List<MenuItem> subitems;
}
