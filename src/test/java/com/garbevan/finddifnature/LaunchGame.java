package com.garbevan.finddifnature;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The game's start command (not part of the test suite): launches InitActivity in Robolectric, lets
 * the splash finish, lands on StartActivity and writes a PNG of each screen reached to
 * target/screens/. Run it with: mvn -q test -Dtest=LaunchGame
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchGame {

    @Test
    public void launch() throws Exception {
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        save(init.getWindow().getDecorView(), "1-splash");
        for (int i = 0; i < 1000 && !init.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(init).getNextStartedActivity();
        System.out.println("Splash finished: " + init.isFinishing() + ", next screen: " + next);
        if (next == null) {
            Dialog error = ShadowDialog.getLatestDialog();
            if (error != null)
                save(error.getWindow().getDecorView(), "2-splash-error");
            return;
        }
        Activity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        save(start.getWindow().getDecorView(), "2-start");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            save(dialog.getWindow().getDecorView(), "3-start-dialog");
    }

    private static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written: " + file.getPath());
    }
}
