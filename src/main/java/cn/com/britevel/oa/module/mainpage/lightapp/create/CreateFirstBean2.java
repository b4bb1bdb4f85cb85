/*
 * Same flow-rule structure as CreateFirstBean, but with lower-case keys, static nested classes and
 * List fields instead of arrays. The top level adds appcode and event beside data, mirroring the
 * request envelope used elsewhere in this package. The target also carries extra settings
 * (depsubtree, isautodeal, strbxhbflag) that the array-based bean lacks.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.create;

import java.util.List;

public class CreateFirstBean2 {

    public String appcode;
    public String event;
    public DataEntity data;

    public static class DataEntity {

        public String userid;
        public String todounid;
        public String dbname;
        public String mainkey;
        public String servername;
        public String unid;
        public List<OptypeEntity> optype;
        public List<StrbjEntity> strbj;
        public List<FlowruleEntity> flowrule;

        /**
         * Declares no fields, so each strbj entry becomes an object with no values; only the
         * number of entries is kept.
         */
        public static class StrbjEntity {

        }

        public static class OptypeEntity {

            public String id;
            public String label;
        }

        public static class FlowruleEntity {

            public List<SubmitEntity> submit;

            public static class SubmitEntity {

                public String id;
                public String name;
                /**
                 * A primitive boolean, so it reads false when the key is absent rather than null.
                 */
                public boolean conditionresult;
                public TargetEntity target;
                public String condition;

                public static class TargetEntity {

                    public String id;
                    public String name;
                    public String type;
                    public String selecttype;
                    public String depsubtree;
                    public String returnsence;
                    /**
                     * Also a primitive boolean, defaulting to false when the response omits it.
                     */
                    public boolean isautodeal;
                    public String strbxhbflag;
                    public DetailEntity detail;

                    /**
                     * Each setting is a list of strings, matching the detail arrays of
                     * CreateFirstBean but with all-lower-case names.
                     */
                    public static class DetailEntity {
                        public List<String> tmpzdqd;
                        public List<String> tmpissingle;
                        public List<String> tmpyoujian;
                        public List<String> tmpsms;
                        public List<String> defaultuser;
                        public List<String> defaultzhihuiren;
                        public List<String> tmpeditable;
                        public List<String> tmprule;
                        public List<String> tmpidxnew;
                        public List<String> tmpidxeditable;
                    }
                }
            }
        }
    }
}
