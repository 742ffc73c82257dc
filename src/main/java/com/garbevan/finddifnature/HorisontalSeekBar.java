/*
 * Adds nothing to SeekBar: each of its three constructors only passes its arguments to the
 * matching SeekBar constructor, so it behaves exactly like one.
 */
package com.garbevan.finddifnature;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Plain horizontal seek bar, used as the age slider.
 */
public class HorisontalSeekBar extends SeekBar {

    public HorisontalSeekBar(Context context) {
        super(context);
    }

    public HorisontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorisontalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
