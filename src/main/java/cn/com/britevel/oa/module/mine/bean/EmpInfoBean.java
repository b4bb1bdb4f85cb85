/*
 * Plain data holder for an employee's profile, with name, sex, contact details, department, job,
 * grade and birth date. Every String field starts as an empty string rather than null, and the
 * nested SeniorityPayDtMap starts as a fresh instance whose year, month and day are 0. A freshly
 * built bean can therefore be read without null checks until something assigns null to a field.
 */
package cn.com.britevel.oa.module.mine.bean;

public class EmpInfoBean {
    public String psimagever = "";
    public String sex = "";
    public String phone = "";
    public String deptDesc = "";
    public String jobCodeDesc = "";
    public String supvLvlId = "";
    public String email = "";
    public String nameFormal = "";
    public String eId = "";// 工号
    public String jobCode = "";//职步代码
    public String birthDate = "";//出生日期
    public String supvLvlDesc = "";//员工职级
    public String deptId = "";//部门
    public String nameAc = "";//英文名
    /**
     * Created eagerly, so callers can read month, year and day directly unless the field is later
     * replaced.
     */
    public SeniorityPayDtMap seniorityPayDtMap = new SeniorityPayDtMap();
    public String emplType = "";//人员类型

    @Override
    public String toString() {
        return "EmpInfoBean{" +
                "psimagever='" + psimagever + '\'' +
                ", sex='" + sex + '\'' +
                ", phone='" + phone + '\'' +
                ", deptDesc='" + deptDesc + '\'' +
                ", jobCodeDesc='" + jobCodeDesc + '\'' +
                ", supvLvlId='" + supvLvlId + '\'' +
                ", email='" + email + '\'' +
                ", nameFormal='" + nameFormal + '\'' +
                ", eId='" + eId + '\'' +
                ", jobCode='" + jobCode + '\'' +
                ", birthDate='" + birthDate + '\'' +
                ", supvLvlDesc='" + supvLvlDesc + '\'' +
                ", deptId='" + deptId + '\'' +
                ", nameAc='" + nameAc + '\'' +
                ", seniorityPayDtMap=" + seniorityPayDtMap +
                ", requestUserId='" +
                '}';
    }

    /**
     * Static nested class, so it can be created without an EmpInfoBean, for example by a JSON
     * parser.
     */
    public static class SeniorityPayDtMap {
        /**
         * Boxed Integer fields start at 0 instead of null, so unboxing a default instance is safe
         * from a null pointer.
         */
        public Integer month = 0;
        public Integer year = 0;
        public Integer day = 0;
    }
}
