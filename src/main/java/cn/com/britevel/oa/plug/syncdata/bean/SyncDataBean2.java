/*
 * Plain data holder for one synced work item: public fields only, no logic, with nested static
 * classes mirroring nested JSON objects and arrays. The top level carries identity and text
 * fields, a maininfo object, a permission object, and lists of leaders, attachments and attachment
 * URLs. Every scalar is a String apart from the booleans in SubmitEntity and TargetEntity, so
 * numbers and times arrive as unparsed text. Only submit_opt_node carries @JsonIgnore, so Jackson
 * neither reads nor writes it.
 */
package cn.com.britevel.oa.plug.syncdata.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class SyncDataBean2 {

    public String approvalsn;
    public String creater;
    public String curnode;
    /**
     * maininfo has its own curnode and businesstype, separate from the same-named top-level
     * fields; nothing here keeps them equal.
     */
    public MaininfoEntity maininfo;
    public String unid;
    public String title;
    public String time;
    public PermissionEntity permission;
    public String todoid;
    public String type;
    public String isonline;
    public String systemcode;
    public String extfield2;
    public String extfield1;
    public String businesstype;
    public String userid;
    /**
     * A list of plain strings, unlike affix and affixurls, which hold objects.
     */
    public List<String> leader;
    public List<AffixEntity> affix;
    public List<AffixurlsEntity> affixurls;

    public static class MaininfoEntity {

        public String businessunid;
        public String servername;
        public String dbname;
        public String businesstype;
        public String businesscode;
        public String subform;
        public String approve;
        public String curnode;
        /**
         * Any list not set stays null, so callers must check before iterating.
         */
        public List<BaseinfoEntity> baseinfo;
        public List<CuruserinfoEntity> curuserinfo;
        public List<FlowInfoEntity> flowinfo;

        public static class CuruserinfoEntity {

            public String iscurrentuser;
            public String ldapid;
            public String ucname;
            public String employeenumber;
            /**
             * Nested list inside each curuserinfo entry; each GtrEntity holds only ldapid and
             * ucname.
             */
            public List<GtrEntity> gtr;
        }

        public static class GtrEntity {
            public String ldapid;
            public String ucname;
        }

        public static class FlowInfoEntity {

            public String ldapid;
            public String ucname;
            public String employeenumber;
            public String spsj;
            public String spyj;
            public String nodename;
            public String action;
        }

        public static class BaseinfoEntity {
            public String cname;
            public String datatype;
            public String html;
            public String name;
            public String value;

        }
    }

    public static class PermissionEntity {
        /**
         * Three lists; every field in a strbj entry is itself a list of strings.
         */
        public List<StrbjEntity> strbj;
        public List<FlowruleEntity> flowrule;
        public List<OptypeEntity> optype;

        public static class StrbjEntity {

            public List<String> defaultuser;
            public List<String> tmpidxeditable;
            public List<String> tmpeditable;
            public List<String> tmpyoujian;
            public List<String> tmpsms;
            public List<String> tmpidxnew;
            public List<String> tmprule;
            public List<String> tmpissingle;
            public List<String> tmpzdqd;
            public List<String> defaultzhihuiren;
        }

        public static class FlowruleEntity {

            /**
             * bohui and submit are separate lists inside each flowrule entry.
             */
            public List<BohuiEntity> bohui;
            public List<SubmitEntity> submit;

            public static class BohuiEntity {

                /**
                 * Several names here match StrbjEntity's lists but are single strings in this
                 * class.
                 */
                public String node;
                public String name;
                public String tmpeditable;
                public String tmpidxeditable;
                public String tmpyoujian;
                public String tmpsms;
                public String tmpidxnew;
                public String strspgz;
                public List<String> nodeuser;
                /**
                 * Excluded from Jackson binding, so it holds only what code assigns and never
                 * appears in parsed or written JSON.
                 */
                @JsonIgnore
                public String submit_opt_node;
            }

            public static class SubmitEntity {

                public String id;
                public String type;
                public String name;
                public String msg;
                public String strbxhbflag;
                public String condition;
                /**
                 * Primitive booleans are false when not set, so an absent value reads the same as
                 * false.
                 */
                public boolean conditionresult;
                public boolean checklast;
                public String curnode;
                public String denynode;
                public TargetEntity target;

                public static class TargetEntity {

                    public String id;
                    public String type;
                    public String name;
                    public String strbxhbflag;
                    /**
                     * DetailEntity repeats StrbjEntity's list names and adds _select_approve_user
                     * and scopeuser.
                     */
                    public DetailEntity detail;
                    public String depsubtree;
                    public String selecttype;
                    public String returnsence;
                    public boolean isautodeal;

                    public static class DetailEntity {

                        public List<String> tmpidxeditable;
                        public List<String> tmpyoujian;
                        public List<String> tmpidxnew;
                        public List<String> defaultzhihuiren;
                        public List<String> tmpsms;
                        public List<String> tmpzdqd;
                        public List<String> tmprule;
                        public List<String> defaultuser;
                        public List<String> _select_approve_user;
                        public List<String> scopeuser;
                        public List<String> tmpeditable;
                        public List<String> tmpissingle;
                    }
                }
            }

            /**
             * Pairs a submitTargetId with a name.
             */
            public static class AlisaNodesEntity {

                public String submitTargetId;
                public String name;
            }
        }

        public static class OptypeEntity {

            public String id;
            public String label;
        }
    }

    /**
     * Attachment metadata; md5 and the flags are strings too, so they compare as text.
     */
    public static class AffixEntity {

        public String filename;
        public String fileid;
        public String approvalsn;
        public String businessunid;
        public String fileunid;
        public String dbname;
        public String servername;
        public String iscontent;
        public String atturl;
        public String attflag;
        public String attmsg;
        public String md5;
        public String isbig;
    }

    /**
     * A url and key pair.
     */
    public static class AffixurlsEntity {

        public String url;
        public String key;
    }
}
