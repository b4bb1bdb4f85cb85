/*
 * Adds XMAS parameters to a JqRequest. Subclasses collect business and system parameters and
 * combine them into one text. getCustomsEntities places that text under the requestParams form
 * field, on top of the parent's entities.
 */
package com.velnevik.base.network.xmas;

import com.velnevik.base.network.JqRequest;

import java.util.Map;

/**
 * XMAS 中间件请求：地址为 服务地址/业务方法，系统参数与业务参数合成为表单参数 requestParams
 */
public abstract class JqXmasRequest extends JqRequest {
    public static final String ENTITY_REQUEST_PARAMS = "requestParams";
    public final String bizMethod;

    public JqXmasRequest(String serviceUrl, String bizMethod) {
        super(serviceUrl, bizMethod);
        this.bizMethod = bizMethod;
    }

    public abstract void addBizParam(String key, Object value);

    public abstract Object getBizParam(String key);

    public abstract void addSysParam(String key, Object value);

    /** 合成后的请求参数文本 */
    public abstract String getRequestParams();

    /** 业务参数是否加密 */
    protected abstract boolean isBizEncrypted();

    /** 应用的密钥编码 */
    protected abstract String getKeyCode();

    @Override
    public Map<String, Object> getCustomsEntities() {
        Map<String, Object> entities = super.getCustomsEntities();
        // Writes into the map returned by the parent, so that map must be modifiable.
        // getRequestParams is evaluated again on each call, and any existing requestParams entry
        // is overwritten.
        entities.put(ENTITY_REQUEST_PARAMS, getRequestParams());
        return entities;
    }
}
