/*
 * Event object that carries an id. It also defines string constants for the stages of opening an
 * attachment, such as downloading, cancel, failure and unsupported. Each constant's value is the
 * same text as its name. Code that receives the event compares against these constants.
 */
package cn.com.britevel.oa.http.download.bean.event;

public class eventOpenAffixBean {
    private String id;
    public static final String EVENT_OPENAFFIX_OPENING="EVENT_OPENAFFIX_OPENING";
    public static final String EVENT_OPENAFFIX_NO_INTERNET="EVENT_OPENAFFIX_NO_INTERNET";
    public static final String EVENT_OPENAFFIX_DOWNLOADING="EVENT_OPENAFFIX_DOWNLOADING";
    public static final String EVENT_OPENAFFIX_CANCEL_REQ="EVENT_OPENAFFIX_CANCEL_REQ";
    public static final String EVENT_OPENAFFIX_REQ_FAILED="EVENT_OPENAFFIX_REQ_FAILED";
    public static final String EVENT_OPENAFFIX_NOT_SUPPORTED="EVENT_OPENAFFIX_NOT_SUPPORTED";
    public static final String EVENT_OPENAFFIX_DOWNLOAD_WPS="EVENT_OPENAFFIX_DOWNLOAD_WPS";



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public eventOpenAffixBean(String id) {
        this.id = id;
    }
}
