/*
 * Describes the same JSON shape as CanteenBean as a second Gson target, but with dates as an array
 * and lowercase nested class names. userinfo has no dining_auto field, and the day entry spells
 * canDO with a capital O. Gson matches names by case, so canDO is filled only from a "canDO" key.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.canteen.model;

public class QueryBean {

    public todayInfo todayInfo;

    public userinfo userinfo;

    public selectedMonth selectedMonth;

    /**
     * An array rather than a List; a missing key leaves it null.
     */
    public dates[] dates;

    public preOrNext preOrNext;

    public class todayInfo {
        public String date;
        public String canBookingYear;
        public String canBookingMonth;
        public String canBookingDining;
        public String nextMonthBookState;
    }

    public class userinfo {
        public String diningCardNo;
        public String name;
        public String loginLdap;
        public String ye;
        public String yyc;
        public String ytc;
        public String wyc;
    }

    public class selectedMonth {
        public String year;
        public String month;
        public String monthBookState;
    }

    public class dates {
        public String date;//0
        public String dateNo;//1
        public String isCurrentMonth;//2
        public String isSelectedMonth;//3
        public String weekday;//4
        public String isWorkDay;//5
        public String dayDesc;//6
        public String isToday;//7
        public String bookState;//8   预约状态   1/0
        public String isOverDue;//9  N逾期日期，就灰色不可点
        public String canDO;//10
        public String whichOpt;//11
    }

    public class preOrNext {
        public String pre;
        public String next;
    }

}
