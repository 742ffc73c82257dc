/*
 * Hands the application context to SQLhelper when the process starts, and clears view backgrounds
 * on request.
 */
package com.garbevan.finddifnature;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SQLhelper.SetContext(getApplicationContext());
    }

    public void unloadBackground(View view) {
        if (view == null)
            return;
        Drawable background = view.getBackground();
        // The drawable's callback is dropped, so it no longer references this view.
        if (background != null)
            background.setCallback(null);
        view.setBackground(null);
    }
}
