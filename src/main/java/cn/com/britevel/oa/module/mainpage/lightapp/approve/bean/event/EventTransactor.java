/*
 * Event for the transactor-picking dialog. The id string names the action, and the constructor
 * used decides which payload fields are set; the others stay null or 0.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.event;

import cn.com.britevel.oa.db.databases.basedata.Department;
import cn.com.britevel.oa.db.databases.basedata.Person;

/**
 * 选择办理人弹窗内各列表发出的事件：id 表示动作，person / department / size 为动作所带的数据
 */
public class EventTransactor {
    public static final String EVENT_DELETE_PERSON = "event_delete_person";
    public static final String EVENT_SELECTED_MENU_DEPARTMENT = "event_selected_menu_department";
    public static final String EVENT_SELECTED_INVALID_DEPARTMENT = "event_selected_invalid_department";
    public static final String EVENT_SELECTED_DEPARTMENT = "event_selected_department";
    public static final String EVENT_COMMUNICATION = "event_communication";
    public static final String EVENT_SELECTED_PERSON = "event_selected_person";

    /**
     * Expected to be one of the EVENT_ constants, though any string is accepted.
     */
    private String id;
    private Person person;
    private Department department;
    /**
     * Only the person-and-size constructor sets this; every other event reports 0.
     */
    private int size;

    public EventTransactor(String id) {
        this.id = id;
    }

    public EventTransactor(String id, Person person) {
        this.id = id;
        this.person = person;
    }

    public EventTransactor(String id, Person person, int size) {
        this.id = id;
        this.person = person;
        this.size = size;
    }

    public EventTransactor(String id, Department department) {
        this.id = id;
        this.department = department;
    }

    public String getId() {
        return id;
    }

    public Person getPerson() {
        return person;
    }

    public Department getDepartment() {
        return department;
    }

    public int getSize() {
        return size;
    }
}
