/*
 * Immutable result of QRCodeFactory.fromText: whether the text was a recognized xmpp command, the
 * action constant, and either the JID or the original text. The constructor is package-private, so
 * only classes in this package create results.
 */
package com.lannonix.unicorn.tools;

/**
 * 二维码内容：本应用的 API 地址（动作 + 数据）或其他文字
 */
public class QRCodeResult {

    private final boolean apiUri;
    private final String action;
    private final String data;

    QRCodeResult(boolean apiUri, String action, String data) {
        this.apiUri = apiUri;
        this.action = action;
        this.data = data;
    }

    public boolean isAPIUri() {
        return apiUri;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
