package cn.com.britevel.oa.http;

/**
 * 用户Token过期则发送该事件。
 */
public class EventUserTokenFailBean {
}
