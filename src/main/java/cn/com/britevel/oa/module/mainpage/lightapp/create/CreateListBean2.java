/*
 * Gson target for the decoded getywlx reply, with lower-case keys. Both requesters read
 * data.dbname, data.servername and the unid of the first ywlx entry only.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.create;

import java.util.List;

/**
 * 请求业务类型返回的数据
 */
public class CreateListBean2 {

    public String appcode;
    public String event;
    public DataEntity data;

    public static class DataEntity {

        public String dbname;
        public String servername;
        public List<YwlxEntity> ywlx;

        public static class YwlxEntity {

            /**
             * The remaining ywlx fields are mapped but not read by either requester.
             */
            public String businesstype;
            public String type;
            public String unid;
            public String businesscode;
        }
    }
}
