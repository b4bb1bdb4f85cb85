/*
 * Renders a list of ChatMsgBean as chat rows. Messages of type IMVT_TO_MSG use the right-hand
 * layout and the current user's avatar; all others use the left-hand layout and a fixed logo
 * avatar. Text size comes from the script type given to setScriptType, which needs to have been
 * called before the first getView because the size switch reads it. getItemViewType and
 * getViewTypeCount declare two row kinds, so a recycled row view is only reused for a message on
 * the same side.
 */
package cn.com.britevel.oa.module.mine.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.adapter.AbstractBaseAdapter;
import cn.com.britevel.oa.module.mine.bean.ChatMsgBean;
import cn.com.britevel.oa.module.mine.setting.utils.RooyeeAboutSetUtils;
import cn.com.britevel.oa.utils.Utils;

import com.lannonix.unicorn.helper.AvatarDisplayer;

import java.util.List;

/**
 * @描述：聊天，自定义消息适配器
 */

public class ChatMsgAdapter extends AbstractBaseAdapter<ChatMsgBean> {
    private String mScriptType; //用户选择的字体大小的类型

    public ChatMsgAdapter(Context context, List<ChatMsgBean> list) {
        super(context);
        // Keeps a reference to the caller's list, so the adapter reflects that same list object.
        this.list = list;
    }

    /**
     * 消息界面的TYPE
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;// 收到对方的消息
        int IMVT_TO_MSG = 1;// 自己发送的消息
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ChatMsgBean entity = getItem(position);


        final int isComMsg = entity.getMsgType();
        ViewHolder viewHolder;
        // Inflation happens only when no recycled view is given; reuse relies on getItemViewType
        // to hand back a view whose layout matches this row's side.
        if (convertView == null) {
            if (isComMsg == IMsgViewType.IMVT_TO_MSG) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.chatting_item_msg_text_right, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.chatting_item_msg_text_lift, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.tvUserImg = (ImageView) convertView.findViewById(R.id.civ_scriptsize_userimg);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_scriptsize_content);
            viewHolder.isComMsg = isComMsg;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //设置聊天文本
        viewHolder.tvContent.setText(entity.getMsg());
        //设置聊天字体大小
        switch (mScriptType) {
            case "small"://设置小号字体
                // getDimension returns pixels, so the unit is COMPLEX_UNIT_PX to apply that value
                // without a second scaling.
                viewHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.chat_font_small_size));
                break;
            case "normal"://设置正常字体
                viewHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.chat_font_normal_size));
                break;
            case "big"://设置大号字体
                viewHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.chat_font_big_size));
                break;
            case "bigger"://设置特大号字体
                viewHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.chat_font_bigger_size));
                break;
            case "thanbigger"://设置超超大字体
                viewHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.chat_font_hbigger_size));
                break;
            default://默认正常字体
                viewHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.chat_font_normal_size));
                break;
        }
        //设置用户头像
        if (isComMsg == IMsgViewType.IMVT_TO_MSG) {//设置自己的头像
            RooyeeAboutSetUtils.setCurrentUserImage(viewHolder.tvUserImg, true);
        } else {//设置对方的头像
            // The logo bitmap is decoded again on every getView call for a received message.
            AvatarDisplayer.AvatarDrawable drawable1 = new AvatarDisplayer.AvatarDrawable(BitmapFactory.decodeResource(Utils.context.getResources(), R.drawable.run_work_logo), true);
            viewHolder.tvUserImg.setImageDrawable(drawable1);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMsgBean entity = getItem(position);
        // Sent messages map to 0 and all others to 1; both values must stay below
        // getViewTypeCount's 2.
        return entity.getMsgType() == IMsgViewType.IMVT_TO_MSG ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    static class ViewHolder {
        public ImageView tvUserImg;//用户头像
        public TextView tvContent;//聊天内容
        public int isComMsg = 1;
    }

    /**
     * 设置字体大小的类型
     */
    public void setScriptType(String scriptType) {
        // Rows already on screen keep their old size until getView runs for them again.
        this.mScriptType = scriptType;
    }
}
