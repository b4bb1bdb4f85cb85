/*
 * Carries one update for the notification item and title bar: whether to show the item, its state
 * code, whether and how to change the title, the item text and the unread count. State codes are
 * plain ints taken from the constants below and are stored without checks. The default constructor
 * gives a hidden bar, a new-message state, an unchanged normal title and empty strings.
 */
package cn.com.britevel.oa.old_main;

/**
 * 是否显示itemNotify
 */
public class ShowNotifiBarEvent {

    /**
     * Readable names for the boolean show flag passed to the full constructor, so call sites avoid
     * bare true and false.
     */
    public static final boolean ISSHOWNOTIFIBAR_SHOW = true;
    public static final boolean ISSHOWNOTIFIBAR_HIDE = false;

    /**
     * Values for notifiState; NOTIFISTATE_NEW_MSG is the default.
     */
    public static final int NOTIFISTATE_NEW_MSG = 0x2;
    public static final int NOTIFISTATE_NET_ERROR = 0x4;

    public static final boolean ISCHANGETITLE_Y = true;
    public static final boolean ISCHANGETITLE_N = false;

    /**
     * Values for titleState; TITLESTATE_NORMAL is the default, and these values are distinct from
     * the notifiState values.
     */
    public static final int TITLESTATE_NOCONNECT = 0x8;
    public static final int TITLESTATE_NORMAL = 0x10;

    /**
     * 是否显示第一个item通知
     */
    private boolean isShowNotifiBar;
    /**
     * 通知状态
     */
    private int notifiState;

    /**
     * 是否改变title
     */
    private boolean isChangeTitle;

    /**
     * title 更改状态
     */
    private int titleState;
    /**
     * item通知内容
     */
    private String notifiContent;

    /**
     * 未读消息总个数
     */
    private String msgCount;

    /**
     * The strings start as empty text rather than null, so getters and toString give '' when
     * nothing has been set.
     */
    public ShowNotifiBarEvent() {
        super();
        this.isShowNotifiBar = false;
        this.notifiState = NOTIFISTATE_NEW_MSG;
        this.isChangeTitle = false;
        this.titleState = TITLESTATE_NORMAL;
        this.notifiContent = "";
        this.msgCount = "";
    }

    /**
     * Every argument is stored as given: null strings and ints outside the constants are accepted.
     */
    public ShowNotifiBarEvent(boolean isShowNotifiBar, int notifiState,
                              boolean isChangeTitle, int titleState, String notifiContent, String msgCount) {
        super();
        this.isShowNotifiBar = isShowNotifiBar;
        this.notifiState = notifiState;
        this.isChangeTitle = isChangeTitle;
        this.titleState = titleState;
        this.notifiContent = notifiContent;
        this.msgCount = msgCount;
    }

    @Override
    public String toString() {
        return "ShowNotifiBarEvent{" + "isShowNotifiBar=" + isShowNotifiBar
                + ", notifiState=" + notifiState + ", isChangeTitle="
                + isChangeTitle + ", titleState=" + titleState
                + ", notifiContent='" + notifiContent + '\'' + ", msgCount='"
                + msgCount + '\'' + '}';
    }

    public boolean isShowNotifiBar() {
        return isShowNotifiBar;
    }

    public void setIsShowNotifiBar(boolean isShowNotifiBar) {
        this.isShowNotifiBar = isShowNotifiBar;
    }

    public int getNotifiState() {
        return notifiState;
    }

    public void setNotifiState(int notifiState) {
        this.notifiState = notifiState;
    }

    public boolean isChangeTitle() {
        return isChangeTitle;
    }

    public void setIsChangeTitle(boolean isChangeTitle) {
        this.isChangeTitle = isChangeTitle;
    }

    public int getTitleState() {
        return titleState;
    }

    public void setTitleState(int titleState) {
        this.titleState = titleState;
    }

    public String getNotifiContent() {
        return notifiContent;
    }

    public void setNotifiContent(String notifiContent) {
        this.notifiContent = notifiContent;
    }

    public String getMsgCount() {
        return msgCount;
    }

    /**
     * The unread count is kept as text, not as a number, and is not validated.
     */
    public void setMsgCount(String msgCount) {
        this.msgCount = msgCount;
    }
}
