/*
 * Represents a rich-text message as a collection of typed elements. Callers learn each part's kind
 * by testing it against the sub-interfaces.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Collection;

/**
 * 富文本消息（urn:xmpp:rooyee:richtext:v1）的各个部分
 */
public interface RyRooyeeRichText {

    Collection<RyRichElement> getElements();

    /**
     * 纯文本摘要：文字原样，其余部分用 RyChat.Configuration 的说明文字（如“[图片]”）
     */
    String toSimpleText();

    /**
     * 媒体地址 xmpp:&lt;离线文件服务&gt;?recvfile;protocol=offlinefile|hash=&lt;hash&gt;，toString() 为原地址
     */
    interface Uri {

        String getService();

        String getHash();
    }

    /**
     * Marker with no methods; an element's kind is known only from the sub-interface it
     * implements.
     */
    interface RyRichElement {
    }

    /**
     * Shared parent of image, audio, video and file, whose content sits on the offline file
     * service and is reached through getUri.
     */
    interface RyRichUrlElement extends RyRichElement {

        Uri getUri();
    }

    interface RyRichText extends RyRichElement {

        String getText();

        String getFontName();

        boolean isBold();

        boolean isItalic();
    }

    interface RyRichImage extends RyRichUrlElement {
    }

    interface RyRichAudio extends RyRichUrlElement {

        long getLength();

        String getMimetype();
    }

    interface RyRichVideo extends RyRichUrlElement {

        long getLength();

        String getMimetype();
    }

    interface RyRichFile extends RyRichUrlElement {

        String getSession();

        String getFileName();

        long getSize();

        String getMime();

        /**
         * 是否为接收方回报的接收结果
         */
        boolean isFileRecvResult();

        boolean isFileRecvSuccess();
    }

    interface RyRichLocationElement extends RyRichElement {

        double getLat();

        double getLon();

        int getAccuracy();

        String getDescription();
    }

    /**
     * A plain link with a title, unlike RyRichUrlElement, whose address is an offline-file Uri.
     */
    interface RyRichUrl extends RyRichElement {

        String getUrl();

        String getTitle();
    }

    interface RyRichRemind extends RyRichElement {

        String getText();

        String getJid();
    }
}
