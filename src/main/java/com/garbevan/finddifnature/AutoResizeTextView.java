/*
 * Fits text into the view by stepping the pixel size down from a start value until a StaticLayout
 * built with the view's own width, line spacing and padding settings neither overflows the height
 * nor breaks a word across lines. Fitting runs on every size change and on setTextAutoSize, so
 * text set before layout is fitted once the view is measured.
 */
package com.garbevan.finddifnature;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text size shrinks until the text fits the view.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 1;

    // size (px) the fitting starts from; 0 means the current text size
    public float sourceTextSize;
    // 0 means no limit
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public void setTextSizeFull(int size, float density) {
        // Size times density gives pixels, e.g. 20 at density 2 is 40 px, used both as the start
        // and the cap for fitting.
        maxTextSize = size * density;
        sourceTextSize = size * density;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size * density);
    }

    public void setTextAutoSize(CharSequence text) {
        setText(text);
        // Without a size yet, onSizeChanged does the fitting later.
        resizeText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    private void resizeText(int viewWidth, int viewHeight) {
        // Compound padding includes the space of compound drawables, so this is the area the text
        // really has.
        int width = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = viewHeight - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        if (width <= 0 || height <= 0 || text.length() == 0) {
            return;
        }

        float size = sourceTextSize > 0 ? sourceTextSize : getTextSize();
        if (maxTextSize > 0) {
            size = Math.min(size, maxTextSize);
        }
        // A copy, so trial sizes never change the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        // Steps of 1 px: starting at 40.5 with nothing fitting, the loop stops at 0.5 and the max
        // below sets 1.
        while (size > MIN_TEXT_SIZE && !fits(text, paint, size, width, height)) {
            size -= 1;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, MIN_TEXT_SIZE));
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (layout.getHeight() > height) {
            return false;
        }
        // A line that ends inside a word means the word is wider than the view.
        for (int i = 0; i < layout.getLineCount() - 1; i++) {
            int end = layout.getLineEnd(i);
            if (!Character.isWhitespace(text.charAt(end - 1)) && !Character.isWhitespace(text.charAt(end))) {
                return false;
            }
        }
        return true;
    }
}
