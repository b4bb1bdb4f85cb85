/*
 * Array-based, camelCase shape of the business-type reply: message and result, and under
 * reData.data a ywlx array plus dbName and serverName. Neither requester in this package parses
 * into this class; both use CreateListBean2.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.create;

/**
 * 请求业务类型返回的数据
 */
public class CreateListBean {
    public String message;
    public reData reData;
    public String result;

    public class reData {
        public Data data;

        public class Data {
            public ywlx[] ywlx;
            public String dbName;
            public String serverName;

            public class ywlx {
                public String businessType;
                public String type;
                public String unid;
                public String businessCode;
            }
        }
    }
}
