package cn.com.britevel.oa.http.bean;

/**
 * 待办事项数据
 */
public class TodoListBean {
    public String key;              //关键字
    public String todoid;           //待办id
    public String title;            //待办主题
    public String type;             //客户端显示代办类型，super\pass\cc\leader
    public String systemcode;       //待办系统标识
    public String businesstype;     //业务类型
    public String businesscode;
    public String time;
    public String permission;       //权限
    public String creater;
    public String leader;
    public String unid;
    public String userid;
    public String isonline;
    public String extfield1;
    public String extfield2;
    public String curnode;
    public Maininfo maininfo;


    /**
     * Client-side selection and processed flags start false, and neither converter in these beans
     * sets them.
     */
    public boolean isChecked =false;//该条待办是否被选中
    public boolean hasProcessed = false;//该条待办是否被处理过


    public static class Maininfo{
        public String servername;
        public String dbname;
        public String businessunid;
        public String approve;
        public String baseinfo;
        public String subform;
        public String businesstype;
        public String businesscode;
    }

}
