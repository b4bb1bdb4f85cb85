/*
 * An immutable official-account record of title, jid and description. Being Serializable, Java
 * serialization can write it, and all three String fields are included.
 */
package com.lannonix.unicorn.model;

import java.io.Serializable;

/**
 * 公众号
 */
public class OfficialAccountModel implements Serializable {

    private final String title;
    private final String jid;
    private final String description;

    /**
     * Values are stored unchecked; any of them may be null.
     */
    public OfficialAccountModel(String title, String jid, String description) {
        this.title = title;
        this.jid = jid;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getJid() {
        return jid;
    }

    public String getDescription() {
        return description;
    }
}
