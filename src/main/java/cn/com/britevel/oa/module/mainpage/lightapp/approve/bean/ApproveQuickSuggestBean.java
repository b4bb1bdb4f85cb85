package cn.com.britevel.oa.module.mainpage.lightapp.approve.bean;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * 描述：快速建议实体
 */

public class ApproveQuickSuggestBean {

    public String appcode;
    public DataEntity data;
    public String event;

    public static class DataEntity {
        public String clienttype;
        public String currname;
        public String dbname;
        /**
         * ALWAYS makes Jackson write this key even when it is null, so the serialized text always
         * contains a form entry that the helper's text replacement can find and swap for an empty
         * object.
         */
        @JsonInclude(JsonInclude.Include.ALWAYS)
        public FormEntity form;
        public String key;
        public String optype;
        public String servername;
        public String strattitude;
        public String strbj;
        public String strbjidx;
        public String strbxhbflag;
        public String strdenysubmitopt;
        public String strhafile;
        public String strlineid;
        public String strnexidx;
        public String strnodeid;
        public String strspgz;
        public String strvoteupdatedata;
        public StrzhihuiEntity strzhihui;
        public String todounid;
        public String unid;
        public List<String> leader;
        public List<String> strnextdealer;
        public List<String> strnotifyway;

        public static class FormEntity {
        }

        public static class StrzhihuiEntity {
            public List<String> notifyways;
            public List<String> users;
        }
    }
}
