/*
 * Immutable value of one preview message holding its text, type code and time; only text and type
 * have getters.
 */
package cn.com.britevel.oa.module.mine.bean;

/**
 * 字体大小预览中的一条聊天消息
 */
public class ChatMsgBean {
    private String msg;
    private int msgType;
    private long time;

    public ChatMsgBean(String msg, int msgType, long time) {
        this.msg = msg;
        this.msgType = msgType;
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public int getMsgType() {
        return msgType;
    }
}
