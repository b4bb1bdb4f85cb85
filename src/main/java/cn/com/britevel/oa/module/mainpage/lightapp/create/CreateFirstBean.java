/*
 * Plain data holder for a nested response: a top-level message and result, plus reData.data
 * describing a document (database, server, user and record ids, a main key), its operation types
 * and its flow rules. Each flow rule lists submit options, and each option points to a target
 * whose detail holds per-step settings as string arrays.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.create;

public class CreateFirstBean {
    public String message;
    public ReData reData;
    public String result;

    /**
     * These are non-static inner classes, so each instance is tied to an instance of the enclosing
     * class, unlike the static nested classes in CreateFirstBean2.
     */
    public class ReData {
        public Data data;

        public class Data {
            public String dbName;
            public String serverName;
            /**
             * The field shares its name with the nested class below; Java keeps type and field
             * names apart, so opType[] here means an array of that class.
             */
            public opType[] opType;
            public String toDounid;
            public String userId;
            public String unid;
            public String mainkey;
            public flowRule[] flowRule;

            public class opType {
                public String id;
                public String label;
            }

            /**
             * One rule groups the submit choices offered at that point in the flow.
             */
            public class flowRule {
                public submit[] submit;

                public class submit {
                    public String id;
                    public String name;
                    /**
                     * Kept as a String here, whereas CreateFirstBean2 models the same value as a
                     * boolean.
                     */
                    public String conditionresult;
                    public String condition;
                    public target target;

                    public class target {
                        public String type;
                        public String returnSence;
                        public String id;
                        public String name;
                        public String selecttype;
                        public detail detail;

                        public class detail {
                            /**
                             * Every detail setting is an array of strings, even the single-choice
                             * and reminder flags.
                             */
                            public String[] defaultuser;
                            public String[] defaultzhihuiren;
                            public String[] tmpEditable;//是否设置为可编辑
                            public String[] tmpIDXEditable;
                            public String[] tmpIDXNew;
                            public String[] tmpIsSingle;//是否单选
                            public String[] tmpRule;//选择范围
                            public String[] tmpSms;//短信提醒
                            public String[] tmpYoujian;//邮件提醒
                            public String[] tmpzdqd;
                        }
                    }
                }
            }
        }
    }
}
