/*
 * Holds two string arrays, permission unids and titles; each setter stores the array reference it
 * is given and each getter returns that same array without copying.
 */
package cn.com.britevel.oa.old_main.bean;

public class Permission {
    private String[] mPermissionUnid;
    private String[] mPermissionTitle;

    public String[] getPermissionUnid() {
        return mPermissionUnid;
    }

    public void setPermissionUnid(String[] mPermissionUnid) {
        this.mPermissionUnid = mPermissionUnid;
    }

    public String[] getPermissionTitle() {
        return mPermissionTitle;
    }

    public void setPermissionTitle(String[] mPermissionTitle) {
        this.mPermissionTitle = mPermissionTitle;
    }

}
