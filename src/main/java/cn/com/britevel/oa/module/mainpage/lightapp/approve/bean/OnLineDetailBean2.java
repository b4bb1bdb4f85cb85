/*
 * Models an online approval detail message: an app code, an event and a data block. The data block
 * mixes plain strings (ids, title, current node, server and database names, business code and
 * type) with lists. Those lists reuse nested entity types from SyncDataBean2 for user info, flow
 * rules, base and flow info and operation types, plus Affix attachments.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.bean;

import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDataBean2;

import java.util.List;

public class OnLineDetailBean2 {

    public DataEntity data;
    public String appcode;
    public String event;

    public static class DataEntity {

        public String isonline;
        public String unid;
        public String subform;
        public String type;
        public String title;
        public String servername;
        public String curnode;
        public String dbname;
        public String businesscode;
        public String approve;
        public String businesstype;
        public List<SyncDataBean2.MaininfoEntity.CuruserinfoEntity> curuserinfo;
        public List<SyncDataBean2.PermissionEntity.StrbjEntity> strbj;
        public List<SyncDataBean2.PermissionEntity.FlowruleEntity> flowrule;
        public List<SyncDataBean2.MaininfoEntity.BaseinfoEntity> baseinfo;
        public List<SyncDataBean2.MaininfoEntity.FlowInfoEntity> flowinfo;
        public List<String> curuser;
        public List<Affix> affix;
        public List<SyncDataBean2.PermissionEntity.OptypeEntity> optype;
    }
}
