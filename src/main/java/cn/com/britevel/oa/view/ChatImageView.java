/*
 * An ImageView subclass that adds no behavior; both constructors only pass through, so it can be
 * inflated from XML.
 */
package cn.com.britevel.oa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 意见反馈聊天中的图片
 */
public class ChatImageView extends ImageView {

    public ChatImageView(Context context) {
        super(context);
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
