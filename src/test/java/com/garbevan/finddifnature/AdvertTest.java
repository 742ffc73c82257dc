/*
 * Checks under Robolectric that ads follow the consent and disable settings. With consent given
 * and ads initialised, a game screen shows a banner and leaving it shows an interstitial; after
 * DisableAdvert neither appears. It also checks the content rating derived from the chosen age.
 */
package com.garbevan.finddifnature;

import static com.garbevan.finddifnature.TestHelp.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        resetAds();
    }

    private GameActivity game() {
        return launch(GameActivity.class, new Intent(app, GameActivity.class).putExtra("game_id", 1));
    }

    private static boolean banner(Activity a) {
        // A banner counts as shown when any view in the window tree carries this tag;
        // findViewWithTag returns null when none does.
        return a.getWindow().getDecorView().findViewWithTag("appodeal_banner") != null;
    }

    @Test
    public void bannerAndInterstitial() {
        Constant.SetConsentAccept(app, true);
        Constant.InitAdvert(Robolectric.buildActivity(Activity.class).get());
        GameActivity g = game();
        assertTrue(banner(g));
        g.onBackPressed();
        // Runs the posted main-thread work so the effects of the back press are in place before
        // the checks.
        idle();
        assertEquals(LevelActivity.class.getName(), nextStarted(g).getComponent().getClassName());
        assertEquals("Interstitial ad", ShadowToast.getTextOfLatestToast());

        Constant.DisableAdvert(app);
        g = game();
        assertFalse(banner(g));
        g.onBackPressed();
        idle();
        assertEquals(LevelActivity.class.getName(), nextStarted(g).getComponent().getClassName());
        // Still one toast in total, the first round's interstitial, because no new one appears
        // after DisableAdvert.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void contentRatingFromAge() {
        // Each age maps to one rating: 10 gives G, 15 gives T and 20 gives MA.
        int[] ages = {10, 15, 20};
        String[] rating = {"G", "T", "MA"};
        for (int i = 0; i < ages.length; i++) {
            Constant.SetSelectedAge(app, ages[i]);
            assertEquals(rating[i], Constant.GetContentRating(app));
        }
    }
}
