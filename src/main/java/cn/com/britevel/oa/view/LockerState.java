package cn.com.britevel.oa.view;

/**
 * 手势锁单个节点的状态
 */
public enum LockerState {
    LOCKER_STATE_NORMAL, LOCKER_STATE_SELECTED, LOCKER_STATE_ERROR
}
