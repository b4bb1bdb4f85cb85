/*
 * Holds one province, city or county as a string code and a display name, both null until set.
 */
package com.lannonix.unicorn.db;

/**
 * 省、市或区县：编号与名称
 */
public class CityItem {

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
