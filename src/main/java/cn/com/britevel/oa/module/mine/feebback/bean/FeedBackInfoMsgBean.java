/*
 * Plain mutable bean of one feedback message with sender id, kind, text, image address and date
 * string, all null until a setter fills them.
 */
package cn.com.britevel.oa.module.mine.feebback.bean;

/**
 * 意见反馈详情中的一条消息（文字或图片）
 */
public class FeedBackInfoMsgBean {

    /**
     * The two kinds a message can have; a null msgType means the kind was never set.
     */
    public enum MsgType {
        TEXT, PICTRUE
    }

    private String fromUserId;
    private MsgType msgType;
    private String content;
    private String imgUrl;
    private String date;

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
