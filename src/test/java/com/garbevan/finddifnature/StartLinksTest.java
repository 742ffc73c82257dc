/*
 * Exercises the start screen's links and prompts: the rate dialog and the conditions that raise
 * it, the exit prompt on back, the license dialog, the group link and the home-screen shortcut,
 * the reward for installing sibling apps, the advert strip, and the leaderboard sign-in. setUp
 * clears static state that outlives a test, namely the current advert, the recorded leaderboard
 * scores and the signed-in account. It also sets an adult age with consent accepted, so the age
 * and consent dialogs do not open first. rateStart writes the rate preferences and then launches.
 * rateDialog returns the latest dialog only when it is showing and has the rate header, and
 * otherwise returns null.
 */
package com.garbevan.finddifnature;

import static com.garbevan.finddifnature.TestHelp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartLinksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Constant.Advert = null;
        LeaderboardsClient.scores.clear();
        // The account is a private static field, so reflection is used to clear it; without this,
        // an account left over from another test would skip the sign-in intent.
        Field f = GoogleSignIn.class.getDeclaredField("lastSignedInAccount");
        f.setAccessible(true);
        f.set(null, null);
        Constant.SetSelectedAge(app, 20);
        Constant.SetConsentAccept(app, true);
    }

    private StartActivity start() {
        return launch(StartActivity.class, null);
    }

    private StartActivity rateStart(int level, int count, boolean asked, int code) {
        prefs().edit().putInt("lastGameId", level).putInt("rate_count", count)
                .putBoolean("isAsked", asked).putInt("codeVersion", code).commit();
        return start();
    }

    private Dialog rateDialog() {
        Dialog d = lastDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.rate_header) != null ? d : null;
    }

    @Test
    public void rateButtons() {
        // Level 10, count 10 and not yet asked raise the dialog; Rate marks it as asked and opens
        // the store page for this package.
        StartActivity a = rateStart(10, 10, false, 0);
        rateDialog().findViewById(R.id.dialogButtonRate).performClick();
        assertTrue(prefs().getBoolean("isAsked", false));
        assertEquals("market://details?id=" + a.getPackageName(), nextStarted(a).getDataString());
        rateStart(10, 10, false, 1);
        rateDialog().findViewById(R.id.dialogButtonCancelRate).performClick();
        assertTrue(prefs().getBoolean("isAsked", false));
        // Later resets rate_count to 0 and leaves isAsked false, so the prompt can return after
        // more launches.
        rateStart(12, 15, false, 1);
        rateDialog().findViewById(R.id.dialogButtonLater).performClick();
        assertEquals(0, prefs().getInt("rate_count", -1));
        assertFalse(prefs().getBoolean("isAsked", true));
    }

    @Test
    public void rateOnlyWhenAllConditionsHold() throws Exception {
        // v is the installed versionCode; a stored codeVersion of v + 1 counts as a version
        // change.
        int v = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, no dialog opens even when a version change would trigger one.
        rateStart(10, 10, true, v + 1);
        assertNull(rateDialog());
        assertEquals(v + 1, prefs().getInt("codeVersion", 0)); // offline keeps the version trigger
        shadowOf(cm).setActiveNetworkInfo(net);
        // Each of the next three launches fails one condition: level 9, count 9, or already asked
        // with an unchanged version. Only the last launch, asked but with the version changed,
        // shows the dialog again.
        rateStart(9, 10, false, v);
        assertNull(rateDialog());
        rateStart(10, 9, false, v);
        assertNull(rateDialog());
        rateStart(10, 10, true, v);
        assertNull(rateDialog());
        rateStart(10, 10, true, v + 1);
        assertNotNull(rateDialog());
    }

    @Test
    public void backAsksExit() {
        StartActivity a = start();
        // Back opens a custom dialog with the localized exit_game text, and its confirm button
        // finishes the activity.
        a.onBackPressed();
        Dialog d = lastDialog();
        assertTrue(d.isShowing());
        assertEquals(Constant.GetLocalization(a, "exit_game"),
                ((TextView) d.findViewById(R.id.CustomTextView)).getText().toString());
        d.findViewById(R.id.dialogButtonCustom).performClick();
        assertTrue(a.isFinishing());
        a = start();
        a.onBackPressed();
        d = lastDialog();
        // The cancel button only closes the dialog, while cancelling the dialog itself finishes
        // the activity.
        d.findViewById(R.id.dialogButtonCancelCustom).performClick();
        idle();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        lastDialog().cancel();
        idle();
        assertTrue(a.isFinishing());
    }

    /**
     * Counts install-shortcut broadcasts sent so far and requires each of them to target
     * InitActivity.
     */
    private int shortcuts() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                Intent target = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                assertEquals(InitActivity.class.getName(), target.getComponent().getClassName());
                n++;
            }
        return n;
    }

    @Test
    public void licenseGroupAndShortcut() {
        Constant.SetLang(app, Constant.Languages.Russian);
        StartActivity a = start();
        // The first launch sends no shortcut, the second sends one, and later launches send none.
        assertEquals(0, shortcuts());
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.start_sounds).getParent();
        // The last child of the bar that holds the sound button opens the license dialog, whose
        // text is license_start rendered from HTML.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        assertTrue(lastDialog().isShowing());
        assertEquals(Html.fromHtml(Constant.GetLocalization(a, "license_start")).toString(),
                ((TextView) inDialog(R.id.InfoTextView)).getText().toString());
        View vk = a.findViewById(R.id.start_vk);
        // In Russian the group link is visible, and clicking it opens the group page.
        assertEquals(View.VISIBLE, vk.getVisibility());
        vk.performClick();
        assertEquals("https://group.example/public", nextStarted(a).getDataString());
        start();
        assertEquals(1, shortcuts());
        start();
        assertEquals(1, shortcuts());
    }

    @Test
    public void installRewardOnce() throws Exception {
        Constant.SetLang(app, Constant.Languages.Deutch);
        // Each preference is keyed by a package name, and false means its reward is still pending.
        // Only the installed package earns 50 coins on top of the 150 given on first start, and a
        // toast is shown.
        prefs().edit().putBoolean("com.garbevan.other", false).putBoolean("com.garbevan.absent", false).commit();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.garbevan.other";
        shadowOf(app.getPackageManager()).installPackage(pi);
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        idle();
        assertEquals(150 + 50, Constant.GetCoinsCount(app));
        assertEquals(Constant.GetLocalization(app, "for_install"), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("com.garbevan.other", false));
        assertFalse(prefs().getBoolean("com.garbevan.absent", true));
        // Pausing and resuming does not pay again: coins stay at 200 and only one toast has been
        // shown.
        c.pause().resume();
        idle();
        assertEquals(200, Constant.GetCoinsCount(app));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Opens the start screen as a new process would and waits until the advert strip is built. */
    private StartActivity withAdvert() throws Exception {
        Constant.Advert = null;
        StartActivity a = start();
        awaitAdvert(a);
        return a;
    }

    @Test
    public void advertSlotByLanguageAndShowLimit() throws Exception {
        // Starts the local service that the advert strip loads its list and images from during
        // this test.
        standin.AwsStandIn.start();
        Constant.SetLang(app, Constant.Languages.English);
        StartActivity a = null;
        // priority 2 shows "one" twice, priority 1 shows "two" once, then a new round starts
        for (String name : new String[]{"one", "one", "two", "one"}) {
            a = withAdvert();
            assertEquals("com.garbevan.sample." + name, Constant.Advert.id);
        }
        TextView text = a.findViewById(R.id.advert_text);
        assertEquals("Sample One: spot the odd tile!", text.getText().toString());
        ImageView image = a.findViewById(R.id.advert_image);
        // Waits up to about 5 s until the image view's bitmap is 90 pixels wide, which means the
        // advert image has loaded.
        for (int i = 0; i < 500 && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 90; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(90, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Clicking the advert text opens the store page of the advertised package.
        text.performClick();
        assertEquals("market://details?id=com.garbevan.sample.one", nextStarted(a).getDataString());

        // installing the advertised app rewards it, and the slot skips it and still loads
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.garbevan.sample.one";
        // Once sample.one is installed, the next load rewards it with 50 coins and moves on to
        // sample.two.
        shadowOf(app.getPackageManager()).installPackage(pi);
        int coins = Constant.GetCoinsCount(app);
        withAdvert();
        assertEquals(coins + 50, Constant.GetCoinsCount(app));
        assertEquals("com.garbevan.sample.two", Constant.Advert.id);

        // German selects a different set of adverts, so sample.five is picked.
        Constant.SetLang(app, Constant.Languages.Deutch);
        withAdvert();
        assertEquals("com.garbevan.sample.five", Constant.Advert.id);
    }

    @Test
    public void leaderboardSignsInSubmitsTotalAndOpensBoard() {
        // Points are saved for two levels before launch; the expected submitted total of 7 matches
        // the 3 and 4 passed as the last argument of the two SavePoints calls.
        DbAdapter db = new DbAdapter(app);
        db.open();
        ArrayList<PointClass> p = db.GetPoints(1, 1f);
        for (int i = 0; i < 3; i++)
            p.get(i).finded = true;
        db.SavePoints(p, 1, 3);
        db.SavePoints(db.GetPoints(2, 1f), 2, 4);
        db.close();
        StartActivity a = start();
        ShadowActivity sa = shadowOf(a);
        View leader = a.findViewById(R.id.start_leader);
        leader.performClick();
        Intent signIn = sa.getNextStartedActivity();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        // A cancelled sign-in starts nothing and submits no score.
        sa.receiveResult(signIn, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(sa.getNextStartedActivity());
        assertTrue(LeaderboardsClient.scores.isEmpty());
        leader.performClick();
        signIn = sa.getNextStartedActivity();
        // A successful sign-in submits the total to the levelRating board and then opens the
        // leaderboard view.
        sa.receiveResult(signIn, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(Long.valueOf(7), LeaderboardsClient.scores.get(a.getString(R.string.levelRating)));
        assertEquals(LeaderboardsClient.ACTION_VIEW_LEADERBOARDS, sa.getNextStartedActivity().getAction());
    }
}
