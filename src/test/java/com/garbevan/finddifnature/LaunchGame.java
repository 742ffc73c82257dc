package com.garbevan.finddifnature;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.AwsStandIn;

/**
 * The game's start command (not part of the test suite): starts the AWS stand-in that serves the
 * start screen's advert, launches InitActivity in Robolectric, lets the splash finish, lands on
 * StartActivity and writes a PNG of each screen reached to target/screens/; then switches the
 * language to German and opens the start screen again as a new start would.
 * Run it with: mvn -q test -Dtest=LaunchGame
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchGame {

    @Test
    public void launch() throws Exception {
        AwsStandIn.start();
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
        Activity start = startWithAdvert(next);
        save(start.getWindow().getDecorView(), "2-start");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), "3-start-dialog");
            dialog.dismiss();
        }
        start.findViewById(R.id.start_lang_button).performClick();
        start.findViewById(R.id.lang_de).performClick();
        // A new start of the app picks the advert again, for the new language.
        Constant.Advert = null;
        save(startWithAdvert(next).getWindow().getDecorView(), "4-start-de");
    }

    private static Activity startWithAdvert(Intent intent) throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        TestHelp.awaitAdvert(start);
        // lets the advert picture arrive from the stand-in
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Advert shown: " + ((TextView) start.findViewById(R.id.advert_text)).getText());
        return start;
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
