/*
 * Serializable record for one module entry: a display name, an int picture resource, a message
 * count and a notice flag. Each constructor sets the name and picture, and at most one of notice
 * or count. Anything left unset keeps its Java default: false, 0 or null. All fields are public,
 * so the getters and setters are only one way to reach them.
 */
package cn.com.britevel.oa.old_main.bean;

import java.io.Serializable;

@Deprecated
public class ModuleItem implements Serializable {

    /**
     * Fixed so that saved instances keep deserializing after the class changes, as long as the
     * fields still match.
     */
    private static final long serialVersionUID = -29238982928392L;

    public String mModuleName;
    public int mPic;
    /**
     * No constructor or setter shown assigns unid, so it stays null unless code writes the field
     * directly.
     */
    public String unid;
    public long msgCount;

    public ModuleItem(String mModuleName, int resource) {
        this.mModuleName = mModuleName;
        this.mPic = resource;
    }

    public ModuleItem(String name, int resource, boolean notice) {
        this.mModuleName = name;
        this.mPic = resource;
        this.mNotice = notice;
    }
    public ModuleItem(String mModuleName, int mPic, long msgCount) {
        this.mModuleName = mModuleName;
        this.mPic = mPic;
        this.msgCount = msgCount;
    }

    public long getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(long msgCount) {
        this.msgCount = msgCount;
    }

    public void setmModuleName(String mModuleName) {
        this.mModuleName = mModuleName;
    }

    public String getmModuleName() {
        return mModuleName;
    }

    public int getmPic() {
        return mPic;
    }

    public boolean mNotice;

    public boolean ismNotice() {
        return mNotice;
    }

    public void setmNotice(boolean mNotice) {
        this.mNotice = mNotice;
    }

    @Override
    public String toString() {
        return "ModuleItem{" +
                "mModuleName='" + mModuleName + '\'' +
                ", mPic=" + mPic +
                ", mNotice=" + mNotice +
                ", msgCount=" + msgCount +
                '}';
    }
}
