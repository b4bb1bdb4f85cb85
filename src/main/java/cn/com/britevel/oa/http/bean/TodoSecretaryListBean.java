package cn.com.britevel.oa.http.bean;

/**
 * 待办秘书的待办封装
 */

public class TodoSecretaryListBean {
    public String creater;
    public String extfield1;
    public String extfield2;
    public String curnode;
    public String time;
    public String unid;
    public String todoid;
    public String businesstype;
    public String title;
    public String type;



    public TodoListBean getTodoBean(){
        TodoListBean todoListBean = new TodoListBean();
        todoListBean.todoid = todoid;
        todoListBean.title = title;
        todoListBean.businesstype = businesstype;
        todoListBean.creater = creater;
        todoListBean.time = time;
        todoListBean.type = type;
        todoListBean.curnode = curnode;
        todoListBean.extfield1 = extfield1;
        todoListBean.extfield2 = extfield2;
        todoListBean.unid =unid;
        todoListBean.isonline = "yes";
        todoListBean.maininfo = new TodoListBean.Maininfo();
        todoListBean.maininfo.businessunid = unid;
        return todoListBean;
    }
}
