/*
 * Classifies a URL by its host and extracts a summary from Weixin article HTML into a UrlBean.
 * getPageStyle returns Weixin only for http or https URLs whose host ends with an entry of the
 * wx_hosts string array, and returns Undefine otherwise. parseWxPage reads four page variables
 * through HtmlParser.
 */
package com.lannonix.unicorn.tools;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.uicomponent.R;

public class WebPageReader {

    public static enum PageStyle {
        Undefine,
        Weixin
    }

    public static PageStyle getPageStyle(Context context, String urlStr) {
        PageStyle style = PageStyle.Undefine;
        if (TextUtils.isEmpty(urlStr)) {
            style = PageStyle.Undefine;
        } else {
            urlStr = urlStr.trim();

            if (URLUtil.isNetworkUrl(urlStr)) {
                Uri uri = Uri.parse(urlStr);
                String theUriHost = uri.getHost();
                //判断当前是否是微信公众号host
                String[] hosts = context.getResources().getStringArray(R.array.wx_hosts);

                for (String host : hosts) {
                    // This is a suffix match, so a subdomain of a listed host also matches, and
                    // the first match returns at once.
                    if (theUriHost.endsWith(host)) {
                        return PageStyle.Weixin;
                    }
                }
            }
        }
        return style;
    }


    public static UrlBean parseWxPage(String pageContent) {
        String title = HtmlParser.findValueByVar(pageContent, "msg_title");
        String content = HtmlParser.findValueByVar(pageContent, "msg_desc");
        String imgUrl = HtmlParser.findValueByVar(pageContent, "msg_cdn_url");
        String detailUrl = HtmlParser.findValueByVar(pageContent, "msg_link");

        title = HtmlParser.trim(title);
        // A page counts as parsed only when its title is non-empty after HtmlParser.trim; the
        // content, image and link values are passed through as read.
        if (!TextUtils.isEmpty(title)) {
            return new UrlBean(title, content, imgUrl, detailUrl);
        } else {
            return null;
        }
    }

}
