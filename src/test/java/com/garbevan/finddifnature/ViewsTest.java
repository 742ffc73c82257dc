/*
 * Checks two custom views inside a bare Activity: how TouchImageView maps taps to image
 * coordinates through zoom and drag, and how AutoResizeTextView fits its text size to its bounds.
 */
package com.garbevan.finddifnature;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    Activity a;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void touchImageViewMapsTapsThroughZoomAndDrag() {
        TouchImageView v = new TouchImageView(a);
        v.setImageResource(R.drawable.level1_1);
        // Laying the view out at half the image's intrinsic size makes the fitted scale 0.5, so
        // zoom 2 shows the image at 1:1.
        int w = v.getDrawable().getIntrinsicWidth() / 2, h = v.getDrawable().getIntrinsicHeight() / 2;
        v.layout(0, 0, w, h);
        float[] got = new float[2];
        v.addEventListener((e, x, y) -> { got[0] = x; got[1] = y; });
        v.ZoomAnimationClick(2);
        assertEquals(2, v.getCurrentZoom(), 0);
        TestHelp.drag(v, 50, 50, 30, 20);
        TestHelp.tap(v, 10, 10);
        // zoom 2 of a half-size fit is 1:1, centred (-w/2, -h/2), then dragged by (30, 20)
        assertEquals(10 + w / 2f - 30, got[0], 0.01);
        assertEquals(10 + h / 2f - 20, got[1], 0.01);

        // Zoom requests are clamped to the maximum and minimum; at the minimum the 0.5 fit maps a
        // tap at 10 to image x 20.
        v.ZoomAnimationClick(10);
        assertEquals(v.getMaxZoom(), v.getCurrentZoom(), 0);
        v.ZoomAnimationClick(0);
        assertEquals(v.getMinZoom(), v.getCurrentZoom(), 0);
        TestHelp.tap(v, 10, 10);
        assertEquals(20, got[0], 0.01);
    }

    @Test
    public void autoResizeFitsFromSourceSizeUnderMax() {
        AutoResizeTextView t = new AutoResizeTextView(a);
        t.setTextSizeFull(40, 1);
        // A 30 px high box is too low for a 40 px line, so the text shrinks.
        t.layout(0, 0, 200, 30);
        t.setTextAutoSize("Find the ten differences between the two pictures");
        // Robolectric's legacy text layout has a fixed line height, so the view is lower than a line
        assertTrue(t.getTextSize() < 40);
        // With 100 px of height the size returns to the 40 px source size.
        t.layout(0, 0, 200, 100);
        assertEquals(40, t.getTextSize(), 0);
        // The maximum caps even short text at 30.
        t.setMaxTextSize(30);
        t.setTextAutoSize("Hi");
        assertEquals(30, t.getTextSize(), 0);
    }
}
