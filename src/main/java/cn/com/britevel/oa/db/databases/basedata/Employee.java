package cn.com.britevel.oa.db.databases.basedata;

import org.xutils.db.annotation.Table;

/**
 * 员工 数据库对应的字段
 */
@Table(name = "employee")
public class Employee {
}
