/*
 * Holds the parsed canteen month query as public fields that Gson fills by name: today's booking
 * info, the user record, the month being viewed, one Dates entry per calendar cell and the
 * previous/next month data. Every value is a String, so flags such as bookState are kept and
 * compared as text.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.canteen.model;

import java.util.List;

public class CanteenBean {

    public TodayInfo todayInfo;

    public Userinfo userinfo;

    public SelectedMonth selectedMonth;

    /**
     * One entry per calendar cell; CanteenModel.deepCopyList clones these so a working copy can be
     * edited without touching this list.
     */
    public List<Dates> dates;

    public PreOrNext preOrNext;

    //year,month,今天日期等信息
    public class TodayInfo {
        public String date;
        public String canBookingYear;
        public String canBookingMonth;
        public String canBookingDining;
        public String nextMonthBookState;
    }

    //用户信息
    public class Userinfo {
        public String diningCardNo;
        public String name;
        public String loginLdap;
        public String ye;
        public String yyc;
        public String ytc;
        public String wyc;
        public String dining_auto;
    }

    //查询月份信息
    public class SelectedMonth {
        public String year;
        public String month;
        public String monthBookState;
    }

    //预约详情和当前月份信息
    public class Dates {
        public String date;//0
        public String dateNo;//1
        public String isCurrentMonth;//2
        public String isSelectedMonth;//3
        public String weekday;//4  1|2|3
        public String isWorkDay;//5  5/6|7  1/0
        public String dayDesc;//6   6|7    下午/晚上
        public String isToday;//7
        public String bookState;//8   预约状态   1/0
        public String isOverDue;//9  N逾期日期，就灰色不可点
        public String canDo;//10
        public String whichOpt;//11

        @Override
        public Dates clone() {
            Dates dates = new Dates();
            dates.date = this.date;
            dates.dateNo = this.dateNo;
            dates.isCurrentMonth = this.isCurrentMonth;
            dates.isSelectedMonth = this.isSelectedMonth;
            dates.weekday = this.weekday;
            dates.isWorkDay = this.isWorkDay;
            dates.dayDesc = this.dayDesc;
            dates.isToday = this.isToday;
            dates.bookState = this.bookState;
            dates.isOverDue = this.isOverDue;
            dates.canDo = this.canDo;
            dates.whichOpt = this.whichOpt;
            return dates;
        }
    }

    //上月,下月的数据
    public class PreOrNext {
        public String pre;
        public String next;
    }

}
