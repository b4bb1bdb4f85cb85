/*
 * Plain data holder for one discovery-page module entry, with getters and setters over its fields.
 */
package cn.com.britevel.oa.module.discovery.bean;

/**
 * 发现页的一个模块条目
 */
public class DiscoveryMessage {
    private int id;
    /**
     * userId, modularType and time have setters but no getters in this class.
     */
    private String userId;
    private String modularName;
    private String modularType;
    private String describe;
    /**
     * Extra value that this class only stores and returns.
     */
    private String arg0;
    /**
     * Read through isNewMessage rather than a get-prefixed getter; defaults to false.
     */
    private boolean newMessage;
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getModularName() {
        return modularName;
    }

    public void setModularName(String modularName) {
        this.modularName = modularName;
    }

    public void setModularType(String modularType) {
        this.modularType = modularType;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getArg0() {
        return arg0;
    }

    public void setArg0(String arg0) {
        this.arg0 = arg0;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
