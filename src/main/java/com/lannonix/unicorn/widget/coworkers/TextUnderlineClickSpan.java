/*
 * Makes a run of text clickable for a given jid. The flag fixed at construction picks the action:
 * either start the activity built by RooyeeIntentBuilder.buildTargetCoworker, or pass the jid to
 * VCardHelper.start.
 */
package com.lannonix.unicorn.widget.coworkers;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.helper.VCardHelper;
import com.lannonix.unicorn.uicomponent.R;

public class TextUnderlineClickSpan extends ClickableSpan {
    private String jid;
    private Context context;
    private final int color;
    private boolean mOpenCoWork;
    
    public TextUnderlineClickSpan(boolean openCoWork, String jid, Context context) {
        super();
        this.jid = jid;
        this.context = context;
        mOpenCoWork = openCoWork;
        // The color is resolved once, here, so each later draw reuses this value.
        this.color = this.context.getResources().getColor(R.color.coworker_text);
    }
    
    @Override
    public void onClick(View w) {
        if (mOpenCoWork) {
            Intent intent = RooyeeIntentBuilder.buildTargetCoworker(context, jid);
            context.startActivity(intent);
        } else {
            VCardHelper.start(context, jid);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        // Replaces ClickableSpan's default link look: the resolved color is used and the underline
        // is switched off.
        ds.setUnderlineText(false);
    }

}
