/*
 * Horizontal progress bar in the platform horizontal style, with its maximum fixed at 100 on
 * creation so progress values read as percentages.
 */
package com.lannonix.unicorn.widget.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal 0-100 progress bar for file transfers.
 */
public class SaundProgressBar extends ProgressBar {

    public SaundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
