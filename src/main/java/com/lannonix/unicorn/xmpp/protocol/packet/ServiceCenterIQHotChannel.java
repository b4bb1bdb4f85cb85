/*
 * Builds an IQ for channel operations in a service center namespace: listing hot or subscribed
 * channels, subscribing, unsubscribing and searching by tag. The numeric action chosen through
 * setAction decides the name of a wrapper element inside query. The caller's attribute map becomes
 * that element's attributes, and an optional items list of jids is nested inside it.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class ServiceCenterIQHotChannel extends IQ {

    // 热门频道
    public static final int HOT_CHANNELS = 0x0001;
    // 已订阅频道
    public static final int ALREADY_SUB_CHANNELS = 0x0002;
    // 订阅频道
    public static final int SUB_CHANNEL = 0x0003;
    // 取消订阅频道
    public static final int CANCEL_SUB_CHANNEL = 0x0004;
    // 根据标签查找频道
    public static final int CHANNEL_TAG = 0x0005;
    /**
     * Public, so it can be changed without going through setAction. Its default is HOT_CHANNELS.
     */
    public int action = HOT_CHANNELS;
    private List<String> jids;
    /**
     * Each entry becomes one attribute on the action element. Attributes follow the map's own key
     * iteration order.
     */
    private Map<String, String> actionAttrs;


    public void setAction(int action, Map<String, String> actionAttrs) {
        this.action = action;
        this.actionAttrs = actionAttrs;
    }

    // 构造 query 元素: 内含 action 对应的元素, 及可选的 items 列表
    @Override
    public String getChildElementXML() {
        StringBuffer sb = new StringBuffer();
        sb.append("<query xmlns=\"urn:xmpp:rooyee:servicecenter:v1\">");

        // The action element is opened here and closed after the items. The items therefore sit
        // inside it. For SUB_CHANNEL with attributes {id: "x"} and items ["a@b"], the result is
        // <query ...><sub-channel id="x"><items><item>a@b</item></items></sub-channel></query>.
        sb.append(getActionDom());


        // A null list writes no items element at all, while an empty list writes an empty items
        // pair.
        if (jids != null) {
            sb.append("<items>");
            for (String jid : jids) {
                sb.append("<item>").append(StringUtils.escapeForXML(jid)).append("</item>");
            }
            sb.append("</items>");
        }

        // getActionDesc is called again for the closing tag, so the action must not change while
        // the XML is being built or the tags would not match.
        sb.append("</").append(getActionDesc()).append(">");
        sb.append("</query>");
        return sb.toString();
    }

    private String getActionDom() {
        String actionDesc = getActionDesc();
        StringBuffer sb = new StringBuffer();
        sb.append("<").append(actionDesc);

        if (actionAttrs != null && actionAttrs.size() > 0) {
            for (String s : actionAttrs.keySet()) {
                // Values are escaped; the key is appended as given.
                sb.append(" ").append(s).append("=\"").append(StringUtils.escapeForXML(actionAttrs.get(s))).append("\"");
            }
        }
        sb.append(">");
        return sb.toString();
    }

    @NonNull
    private String getActionDesc() {
        String actionDesc;
        if (action == HOT_CHANNELS) {
            actionDesc = "hot-channel";
        } else if (action == ALREADY_SUB_CHANNELS) {
            actionDesc = "already-sub-channels";
        } else if (action == SUB_CHANNEL) {
            actionDesc = "sub-channel";
        } else if (action == CANCEL_SUB_CHANNEL) {
            actionDesc = "cancel-sub-channel";
        } else if (action == CHANNEL_TAG) {
            actionDesc = "channel-tag";
        } else {
            actionDesc = "hot-channel";
        }
        return actionDesc;
    }

    public List<String> getItems() {
        return jids;
    }

    public void setItems(List<String> items) {
        this.jids = items;
    }
}
