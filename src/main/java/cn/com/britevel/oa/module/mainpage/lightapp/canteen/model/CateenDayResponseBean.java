/*
 * Gson target for a day-booking reply, holding the per-day results in separate failure and success
 * arrays, each entry carrying opttype, day and msg.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.canteen.model;

public class CateenDayResponseBean {

    public failure[] failure;

    public success[] success;

    public class failure {
        public String opttype;
        public String day;
        public String msg;
    }

    public class success {
        public String opttype;
        public String day;
        public String msg;
    }
}
