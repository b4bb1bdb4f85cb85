/*
 * Binds DiscoveryMessage rows to list item views, reusing each inflated row through a holder kept
 * as its view tag. A row's title is the module name, optionally followed by arg0 in parentheses in
 * a smaller, colored style. The icon and the prompt badge are chosen by the message id: 2, 4 or 8.
 * Bitmaps passed to setNewMessage go into an LRU cache keyed by id and appear in the round prompt
 * of the id-2 row. setList creates that cache, so it must run before setNewMessage, and each new
 * list drops the images stored earlier.
 */
package cn.com.britevel.oa.module.discovery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.adapter.AbstractBaseAdapter;
import cn.com.britevel.oa.module.discovery.bean.DiscoveryMessage;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.CircleImageView;

import java.util.List;

public class DiscoveryAdapter extends AbstractBaseAdapter<DiscoveryMessage> {

    private Context mContext;
    /**
     * Prompt images keyed by message id; null until setList first runs, and replaced on every
     * later setList.
     */
    private LruCache<Integer, Bitmap> newMessageNotifyBitmap;

    public DiscoveryAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void setList(List<DiscoveryMessage> list) {
        super.setList(list);
        // Each setList creates a new cache, so bitmaps stored by setNewMessage before this call
        // are dropped. Capacity equals the row count (at least one), one bitmap per row.
        newMessageNotifyBitmap = new LruCache<>(Math.max(1, list.size()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler holder;
        // A recycled row already carries its holder as tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView != null) {
            holder = (ViewHodler) convertView.getTag();
        } else {
            holder = new ViewHodler();
            // Passing the parent with attachToRoot false gives the row layout params from the
            // parent while leaving attachment to the list itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_discovery_item, parent, false);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.item_iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
            holder.civ_prompt = (CircleImageView) convertView.findViewById(R.id.item_civ_prompt);
            holder.tv_prompt = (TextView) convertView.findViewById(R.id.item_tv_prompt);
            holder.iv_prompt = (ImageView) convertView.findViewById(R.id.item_iv_prompt);
            convertView.setTag(holder);
        }
        DiscoveryMessage discoveryMessage = list.get(position);
        String modularName = discoveryMessage.getModularName();
        if (discoveryMessage.getArg0() != null) {
            // Example: name "N" and arg0 "A" give "N(A)"; the spans run from the name length to
            // the end, so only "(A)" is restyled and the name keeps the layout's style.
            String text = modularName + "(" + discoveryMessage.getArg0() + ")";
            SpannableString spannable = new SpannableString(text);
            // AbsoluteSizeSpan with an int takes pixels, so the 16sp size is converted first.
            spannable.setSpan(new AbsoluteSizeSpan(Utils.DisplayUtil.sp2px(16.0F)), modularName.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), modularName.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_name.setText(spannable);
        } else {
            holder.tv_name.setText(modularName);
        }
        if (discoveryMessage != null) {
            loadIconView(holder, discoveryMessage);
            loadPromptView(holder, discoveryMessage);
        }
        return convertView;
    }

    private void loadIconView(ViewHodler holder, DiscoveryMessage discoveryMessage) {
        // Ids other than 2, 4 and 8 keep this default icon; setBackgroundResource places it as the
        // view background, not its image.
        int drawable = R.drawable.discovery_colleague;
        switch (discoveryMessage.getId()) {
            case 2:
                drawable = R.drawable.discovery_colleague;
                break;
            case 4:
                drawable = R.drawable.discovery_recruiting;
                break;
            case 8:
                drawable = R.drawable.discovery_fate;
                break;
        }
        holder.iv_icon.setBackgroundResource(drawable);
    }

    private void loadPromptView(ViewHodler holder, DiscoveryMessage discoveryMessage) {
        // Each case sets all three prompt views, because a recycled row may still show the badge
        // of the row it held before.
        boolean mNewMessage = discoveryMessage.isNewMessage();
        switch (discoveryMessage.getId()) {
            //同事圈
            case 2:
                if (mNewMessage) {
                    holder.civ_prompt.setVisibility(View.VISIBLE);
                    holder.tv_prompt.setVisibility(View.GONE);
                    holder.iv_prompt.setVisibility(View.GONE);
                    // Falls back to the default account icon when setNewMessage has stored nothing
                    // for this id since the last setList.
                    Bitmap mHeadBm = newMessageNotifyBitmap.get(discoveryMessage.getId());
                    if (mHeadBm != null) {
                        holder.civ_prompt.setImageBitmap(mHeadBm);
                    } else {
                        holder.civ_prompt.setImageResource(R.drawable.main_account_ico);
                    }
                } else {
                    holder.civ_prompt.setVisibility(View.GONE);
                    holder.tv_prompt.setVisibility(View.GONE);
                    holder.iv_prompt.setVisibility(View.GONE);
                }
                break;
            case 4:
                if (mNewMessage) {
                    holder.civ_prompt.setVisibility(View.GONE);
                    holder.tv_prompt.setVisibility(View.VISIBLE);
                    holder.iv_prompt.setVisibility(View.GONE);
                    // The describe text is parsed as an integer, so it must hold digits, or
                    // parseInt throws NumberFormatException; "150" shows "99+", while "5" is shown
                    // as is.
                    if (Integer.parseInt(discoveryMessage.getDescribe()) > 99) {
                        holder.tv_prompt.setText("99+");
                    } else {
                        holder.tv_prompt.setText(discoveryMessage.getDescribe());
                    }
                } else {
                    holder.civ_prompt.setVisibility(View.GONE);
                    holder.tv_prompt.setVisibility(View.GONE);
                    holder.iv_prompt.setVisibility(View.GONE);
                }
                break;
            case 8:
                if (mNewMessage) {
                    holder.civ_prompt.setVisibility(View.GONE);
                    holder.tv_prompt.setVisibility(View.GONE);
                    // Id 8 shows only the image prompt, with no text or count.
                    holder.iv_prompt.setVisibility(View.VISIBLE);
                } else {
                    holder.civ_prompt.setVisibility(View.GONE);
                    holder.tv_prompt.setVisibility(View.GONE);
                    holder.iv_prompt.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Holds the child views of one row so binding skips repeated lookups.
     */
    private class ViewHodler {
        private ImageView iv_icon, iv_prompt;
        private TextView tv_name, tv_prompt;
        private CircleImageView civ_prompt;
    }

    /**
     * A null bitmap leaves any cached image in place. The method redraws nothing, so the new image
     * shows when the id-2 row is next bound.
     */
    public void setNewMessage(int id, boolean hasNew, Bitmap notifyImg) {
        if (notifyImg != null) {
            newMessageNotifyBitmap.put(id, notifyImg);
        }
    }

}
