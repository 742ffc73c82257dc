/*
 * Static helpers the Robolectric tests share: reading the default preferences, draining the main
 * looper, launching an activity and then draining, reaching the latest dialog and its views, and
 * taking the next started intent. awaitAdvert polls until the start screen shows the chosen
 * advert. tap and drag send synthetic touch sequences, and resetAds resets ad library statics by
 * reflection.
 */
package com.garbevan.finddifnature;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Small helpers shared by the tests.
 */
final class TestHelp {

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        // Runs the tasks queued on the main looper now, so posted callbacks have run before a test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup moves the activity through create, start, resume and visible; idling afterwards
        // flushes work those steps posted.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    static Dialog lastDialog() {
        // Returns the latest dialog even after it is dismissed, so callers check isShowing
        // themselves.
        return ShadowDialog.getLatestDialog();
    }

    static <T extends View> T inDialog(int id) {
        return lastDialog().findViewById(id);
    }

    /**
     * Each call consumes one started intent and returns null when none is left.
     */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the start screen's advert strip shows the advert that LoadAdvert picked. */
    static void awaitAdvert(Activity start) throws InterruptedException {
        TextView text = start.findViewById(R.id.advert_text);
        // Polls up to 1000 times at 10 ms, about 10 s, until the strip's text equals the chosen
        // advert's text; on timeout it returns quietly and the caller's assert fails.
        for (int i = 0; i < 1000 && (Constant.Advert == null || !text.getText().toString().equals(Constant.Advert.text)); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** A single tap at view-local coordinates. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart, with no modifier meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A one-finger drag by (dx, dy) from view-local (x, y). */
    static void drag(View view, float x, float y, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A single MOVE jumps straight to the end point, and the UP lands there too.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Clears the ads stand-in's loaded types and callbacks, which outlive a test. */
    static void resetAds() throws Exception {
        for (String name : new String[]{"initializedTypes", "rewardedVideoCallbacks"}) {
            Field field = Appodeal.class.getDeclaredField(name);
            field.setAccessible(true);
            // initializedTypes is set to 0, boxed so both ternary branches are Object, and
            // rewardedVideoCallbacks is set to null.
            field.set(null, name.equals("initializedTypes") ? (Object) 0 : null);
        }
    }
}
