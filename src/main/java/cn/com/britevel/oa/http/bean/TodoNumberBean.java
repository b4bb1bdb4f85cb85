package cn.com.britevel.oa.http.bean;

import android.text.TextUtils;

import java.util.List;

public class TodoNumberBean {


    /**
     * msg : ok
     * syscode : 900001
     * state : success
     * data : [{"nodotype":"todo","busitype":"bpm","num":"4"},{"nodotype":"todo","busitype":"sosomo","num":"6"},{"nodotype":"todo","busitype":"kmc","num":"2"},{"nodotype":"todo","busitype":"cardb","num":"7"},{"nodotype":"unread","busitype":"bpm","num":"4"},{"nodotype":"unread","busitype":"sosomo","num":"6"},{"nodotype":"unread","busitype":"kmc","num":"2"},{"nodotype":"unread","busitype":"cardb","num":"7"}]
     */

    public String syscode;
    public List<NumberBean> data;


    public int getTodoNumber(String module_code) {
        int count = 0;
        if(data==null||data.size()==0){
            return count;
        }else{
            for(NumberBean bean:data){
                if(bean.nodotype.equals("todo")){
                    if(!TextUtils.isEmpty(module_code)){
                        if(bean.busitype.equals(module_code)){
                            count +=Integer.parseInt(bean.num);
                        }
                    }else{
                        count +=Integer.parseInt(bean.num);
                    }
                }
            }
            return count;
        }
    }
    /**
     * Same as getTodoNumber but counts unread entries; with the sample data an empty code also
     * gives 19.
     */
    public int getUnreadNumber(String module_code) {
        int count = 0;
        if(data==null||data.size()==0){
            return count;
        }else{
            for(NumberBean bean:data){
                if(bean.nodotype.equals("unread")){
                    if(!TextUtils.isEmpty(module_code)){
                        if(bean.busitype.equals(module_code)){
                            count +=Integer.parseInt(bean.num);
                        }
                    }else{
                        count +=Integer.parseInt(bean.num);
                    }
                }
            }
            return count;
        }
    }
    //@modulCode//类型：bpm、sosomo（发现）、debate(讨论)
    //@permissionType//类型：todo、unread
    public int getTotalNumber(String modulCode,String permissionType) {
        int count = 0;
        if(data==null||data.size()==0){
            return count;
        }else{
            for(NumberBean bean:data){
                if(!TextUtils.isEmpty(modulCode)&&!TextUtils.isEmpty(permissionType)){
                        if(bean.busitype.equals(modulCode)&&bean.nodotype.equals(permissionType)){
                            count +=Integer.parseInt(bean.num);
                        }
                }else if(!TextUtils.isEmpty(modulCode)){
                    if(bean.busitype.equals(modulCode)){
                        count +=Integer.parseInt(bean.num);
                    }
                }else if(!TextUtils.isEmpty(permissionType)){
                    if( bean.nodotype.equals(permissionType)){
                        count +=Integer.parseInt(bean.num);
                    }
                }
            }
            return count;
        }
    }

    /**
     * num stays a string and is parsed again at every sum.
     */
    public static class NumberBean {
        /**
         * nodotype : todo
         * busitype : bpm
         * num : 4
         */

        public String nodotype;
        public String busitype;
        public String num;
    }
}
