/*
 * Event posted to report the progress or failure of a background task; its eventType carries one
 * of the codes below, which tasks return from getEventType and which the service matches in
 * sendAsynTaskByEventType.
 */
package cn.com.britevel.oa.plug.task;

import cn.com.britevel.oa.base.BaseEvent;

public class AsynTaskEvent extends BaseEvent {
    public static final int NONE = 0;//无事件
    public static final int DEPARTMENT = 1;//部门数据同步
    public static final int EMPLOYEE = 2;//人员数据同步
    public static final int PERSON = 3;//联系人数据同步
    public static final int BUSINESS = 4;//业务数据同步
    public static final int BUSINESS_UPLOAD = 5;//业务上传
    public static final int QUERY_TODO_NUMBER = 6;//待办数量
    public static final int MODULE_APP = 7;//模块应用同步
    public static final int QUERY_EMP_INFO = 8;//查询员工信息
    public static final int QUERY_SKIN_INFO = 9;//查询皮肤信息

    public AsynTaskEvent(int eventType) {
        super(eventType);
    }

    public AsynTaskEvent(int eventType, Throwable throwable) {
        super(eventType, throwable);
    }

    public AsynTaskEvent(int eventType,String message) {
        super(eventType,message);
    }

    /**
     * Also stores a payload in the object field inherited from BaseEvent.
     */
    public AsynTaskEvent(int eventType,String message,Object object) {
        super(eventType,message);
        this.object = object;
    }
}
