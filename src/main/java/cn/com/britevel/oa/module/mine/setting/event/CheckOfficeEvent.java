/*
 * An event object that carries a clean size and an id, plus either a list position or an
 * all-selected flag, depending on which constructor built it. It holds plain get and set state,
 * and three int constants 0, 1 and 2 are declared next to the fields.
 */
package cn.com.britevel.oa.module.mine.setting.event;

public class CheckOfficeEvent {
    private long cleanSize;
    private int postion;
    /**
     * Declared as a Boolean, so it stays null unless the boolean constructor or setIsAllSelected
     * sets it. Unboxing it while it is null throws NullPointerException.
     */
    private Boolean isAllSelected;
    private int id;

    public static final int CHECKOFFICEEVENT_INDEX_0 = 0;
    public static final int CHECKOFFICEEVENT_INDEX_1 = 1;
    public static final int CHECKOFFICEEVENT_INDEX_2 = 2;

    public CheckOfficeEvent() {

    }

    /**
     * Leaves isAllSelected null.
     */
    public CheckOfficeEvent(int postion, long cleanSize, int id) {
        this.postion = postion;
        this.cleanSize = cleanSize;
        this.id = id;
    }

    /**
     * Leaves postion at 0, which is also a real position, so a reader cannot tell position 0 from
     * one that was never set.
     */
    public CheckOfficeEvent(boolean isAllSelected, long cleanSize, int id) {
        this.isAllSelected = isAllSelected;
        this.cleanSize = cleanSize;
        this.id = id;
    }


    public Boolean getIsAllSelected() {
        return this.isAllSelected;
    }

    public void setIsAllSelected(Boolean isAllSelected) {
        this.isAllSelected = isAllSelected;
    }


    public long getCleanSize() {
        return cleanSize;
    }

    public void setCleanSize(long cleanSize) {
        this.cleanSize = cleanSize;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
