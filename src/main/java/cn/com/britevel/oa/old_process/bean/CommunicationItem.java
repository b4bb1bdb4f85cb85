/*
 * Adds public result and message string fields to the JqXmasResponseText base type.
 */
package cn.com.britevel.oa.old_process.bean;

import com.velnevik.base.network.xmas.JqXmasResponseText;

/**
 * 旧 XMAS 接口的通用应答
 */
public class CommunicationItem extends JqXmasResponseText {
    public String result;
    public String message;
}
