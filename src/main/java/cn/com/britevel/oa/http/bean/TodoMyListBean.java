package cn.com.britevel.oa.http.bean;

import java.util.ArrayList;
import java.util.List;

public class TodoMyListBean {

    public String syscode;
    public List<TodoMyBean> data;

    public List<TodoListBean> getTodoList(){
        List<TodoListBean> list = new ArrayList<>();
        if(data==null||data.size()==0){
            return  list;
        }else{
            for(TodoMyBean bean :data){
                TodoListBean todoListBean =  new TodoListBean();
                todoListBean.title = bean.title;
                todoListBean.businesstype = bean.businesstype;
                todoListBean.creater = bean.creater;
                todoListBean.time = bean.time;
                todoListBean.curnode = bean.curnode;
                todoListBean.extfield1 = bean.extfield1;
                todoListBean.extfield2 = bean.extfield2;
                todoListBean.unid = bean.unid;
                todoListBean.userid = bean.userid;
                todoListBean.isonline = "yes";
                todoListBean.maininfo = new TodoListBean.Maininfo();
                todoListBean.maininfo.businessunid =bean.unid;
                list.add(todoListBean);
            }
            return list;
        }
    }
    /**
     * Non-static inner class whose fields are exactly the subset that getTodoList copies.
     */
    class TodoMyBean {
            public String title;
            public String businesstype;
            public String creater;
            public String time;
            public String curnode;
            public String extfield1;
            public String extfield2;
            public String unid;
            public String userid;
    }
}
