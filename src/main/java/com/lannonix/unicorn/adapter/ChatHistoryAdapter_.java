/*
 * Builds a ChatHistoryAdapter from a context. It fills the inflater, the application bean, the
 * rich-text builder and the root context, then calls afterInject, so the injected connection and
 * property are set last. getInstance_ returns a new adapter on each call.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.RichTextStringBuilder_;

public final class ChatHistoryAdapter_
    extends ChatHistoryAdapter
{
    private Context context_;

    private ChatHistoryAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ChatHistoryAdapter_ getInstance_(Context context) {
        return new ChatHistoryAdapter_(context);
    }

    private void init_() {
        this.inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.applicationBean = ApplicationBean_.getInstance_(context_);
        this.stringBuilder = RichTextStringBuilder_.getInstance_(context_);
        this.context = context_;
        afterInject();
    }

    /**
     * Refills every field from the new context and runs afterInject again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
