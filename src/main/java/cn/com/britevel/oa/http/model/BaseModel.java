/*
 * Base for HTTP-backed models: it holds a context and a response listener, passes responses on to
 * the listener, and turns 1-based page numbers into item ranges.
 */
package cn.com.britevel.oa.http.model;

import android.content.Context;

import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespoint;
import cn.com.britevel.oa.http.HttpViewRespointListener;

import java.util.HashMap;
import java.util.Map;

public class BaseModel {
    protected Context mContext;
    protected HttpViewRespointListener respointListener;
    /**
     * Items per page, used by both page-range helpers.
     */
    protected int pageSize = 10;

    public BaseModel(Context context,
                     HttpViewRespointListener respointListener) {
        this.mContext = context;
        this.respointListener = respointListener;
    }

    protected Map<String, Object> newParameter() {
        Map<String, Object> parameMap = new HashMap<>();
        return parameMap;
    }


    public void onRespointMessage(final HttpViewRequest request, final HttpViewRespoint respoint) {
        // With a null listener, the response is dropped.
        if (respointListener != null) {
            respointListener.onRespointMessage(request, respoint);
        }
    }

    /**
     * 获取开始页页码
     */
    protected int getStartPage(int currentPage) {
        // Pages are 1-based: with pageSize 10, page 3 gives start 21 and getEndPage gives 30,
        // while page 1 gives 1 to 10.
        return (currentPage - 1) * pageSize + 1;
    }

    /**
     * 获取结尾编码
     */
    protected int getEndPage(int currentPage) {
        return currentPage * pageSize;
    }

}
