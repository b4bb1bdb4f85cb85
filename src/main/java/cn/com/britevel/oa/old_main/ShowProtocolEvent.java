/*
 * Carries a show, hide or uncertain state for a prompt, plus two check flags. Each setter returns
 * the same event, so calls can be chained, as in new
 * ShowProtocolEvent().setIsNetCheck(true).setShow_state(SHOW_STATE_SHOW).
 */
package cn.com.britevel.oa.old_main;

/**
 * 提示免流中/已恢复,提示隐藏
 */
public class ShowProtocolEvent {
    public static final int SHOW_STATE_SHOW = 0x2;
    public static final int SHOW_STATE_HIDE = 0x4;
    public static final int SHOW_STATE_UNCERTAIN = 0x8;
    /**
     * The fields are public, so they can also be set directly without going through the setters.
     */
    public boolean isLocalCheck = false;
    public boolean isNetCheck = false;
    public int show_state = SHOW_STATE_HIDE;

    public boolean isLocalCheck() {
        return isLocalCheck;
    }

    /**
     * 默认false
     */
    public ShowProtocolEvent setIsLocalCheck(boolean isLocalCheck) {
        this.isLocalCheck = isLocalCheck;
        return this;
    }

    public boolean isNetCheck() {
        return isNetCheck;
    }

    /**
     * 默认false
     */
    public ShowProtocolEvent setIsNetCheck(boolean isNetCheck) {
        this.isNetCheck = isNetCheck;
        return this;
    }

    public int getShow_state() {
        return show_state;
    }

    /**
     * 默认SHOW_STATE_HIDE
     */
    public ShowProtocolEvent setShow_state(int show_state) {
        this.show_state = show_state;
        return this;
    }
}
