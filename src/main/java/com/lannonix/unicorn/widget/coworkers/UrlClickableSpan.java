/*
 * Makes a run of text clickable so that it opens url. It starts the intent from
 * RooyeeIntentBuilder.buildBrowser with the context given at construction.
 */
package com.lannonix.unicorn.widget.coworkers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lannonix.unicorn.helper.RooyeeIntentBuilder;

public class UrlClickableSpan extends ClickableSpan {
    private String url;
    private Context mContext;
    
    public UrlClickableSpan(String url, Context context) {
        super();
        this.url = url;
        mContext = context;
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = RooyeeIntentBuilder.buildBrowser(mContext, url);
        mContext.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Draws in a fixed blue with no underline, replacing the default link styling.
        ds.setColor(Color.parseColor("#0000FF"));
        ds.setUnderlineText(false);
    }
    
}
