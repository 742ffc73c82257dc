/*
 * Covers first-run and settings behaviour of the start screen with no network. setUp removes the
 * active connection, clears ad state and loads the sound pool before each test. The tests walk
 * through the age dialog and the ad-tracking consent that depends on it, the language panel and
 * its six flags, the sound toggles, and the gift winner dialog. startAged stores an age and
 * accepted consent, so those dialogs are skipped. click drains the main looper after clicking, so
 * posted UI work has run before the asserts.
 */
package com.garbevan.finddifnature;

import static com.garbevan.finddifnature.TestHelp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        resetAds();
        CustomSoundPool.InitSound(app);
    }

    private StartActivity start() {
        return launch(StartActivity.class, null);
    }

    private StartActivity startAged(int age) {
        Constant.SetSelectedAge(app, age);
        Constant.SetConsentAccept(app, true);
        return start();
    }

    private static int imageRes(View v) {
        // Returns the resource id the view's current drawable was created from, so icon swaps can
        // be compared by id.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    @Test
    public void firstStartGivesCoinsAndAsksAgeUnder13() {
        // The first start grants 150 coins and opens the age dialog.
        StartActivity a = start();
        assertEquals(150, Constant.GetCoinsCount(app));
        assertTrue(lastDialog().isShowing());
        // Confirming with the seek bar still at 0 keeps the dialog open and stores no age.
        click(inDialog(R.id.dialogAgeConfirm));
        assertTrue(lastDialog().isShowing());
        assertEquals(0, Constant.GetSelectedAge(app));
        ((SeekBar) inDialog(R.id.dialogAgeSeekBar)).setProgress(12);
        click(inDialog(R.id.dialogAgeConfirm));
        assertFalse(lastDialog().isShowing());
        assertEquals(12, Constant.GetSelectedAge(app));
        assertEquals(View.GONE, a.findViewById(R.id.start_leader).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.start_vk).getVisibility());
        assertTrue(Constant.GetConsentAsked(app));
        assertFalse(prefs().getBoolean("consent", true));
        // Rewarded video is not loaded on the first start but is on the second; rate_count reaches
        // 2, and the 150 coins are not granted again.
        assertFalse(Constant.RewardedIsLoaded());
        start();
        assertEquals(150, Constant.GetCoinsCount(app));
        assertEquals(2, prefs().getInt("rate_count", 0));
        assertTrue(Constant.RewardedIsLoaded());
    }

    @Test
    public void age13AsksAdTrackingConsent() {
        start();
        ((SeekBar) inDialog(R.id.dialogAgeSeekBar)).setProgress(13);
        click(inDialog(R.id.dialogAgeConfirm));
        assertTrue(lastDialog().isShowing());
        assertFalse(Constant.GetConsentAsked(app));
        click(inDialog(R.id.dialog_tracking_accept));
        assertFalse(lastDialog().isShowing());
        assertTrue(Constant.GetConsentAsked(app));
        assertTrue(prefs().getBoolean("consent", false));
    }

    @Test
    public void languagePanelAndFlagsLocalize() {
        StartActivity a = startAged(20);
        View panel = a.findViewById(R.id.language_linear);
        View flag = a.findViewById(R.id.start_lang_button);
        click(flag);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(flag);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // Parallel arrays indexed by the stored lang value: ru 0, en 1, de 2, es 3, fr 4, pt 5.
        // The group link is shown only for index 0.
        int[] buttons = {R.id.lang_ru, R.id.lang_en, R.id.lang_de, R.id.lang_es, R.id.lang_fr, R.id.lang_pt};
        int[] flags = {R.drawable.ru, R.drawable.gb, R.drawable.de, R.drawable.es, R.drawable.fr, R.drawable.pt};
        String[] play = {"Играть", "Play", "Spielen", "Jugar", "Jouer", "Jogar"};
        for (int i = 0; i < 6; i++) {
            click(flag);
            click(a.findViewById(buttons[i]));
            assertEquals(View.INVISIBLE, panel.getVisibility());
            assertEquals(i, prefs().getInt("lang", -1));
            assertEquals(flags[i], imageRes(flag));
            assertEquals(play[i], ((TextView) a.findViewById(R.id.start_playgame)).getText().toString());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, a.findViewById(R.id.start_vk).getVisibility());
        }
        // After the last pick, Portuguese, its button shows the pressed bottom background.
        assertEquals(R.drawable.lang_back_bottom_pressed,
                shadowOf(a.findViewById(R.id.lang_pt).getBackground()).getCreatedFromResId());
        Constant.SetLang(app, Constant.Languages.Russian);
        // Russian at age 12 still hides the group link.
        assertEquals(View.GONE, startAged(12).findViewById(R.id.start_vk).getVisibility());
    }

    @Test
    public void settingsToggleSoundAndConsent() {
        StartActivity a = startAged(20);
        ShadowSoundPool pool = shadowOf(CustomSoundPool.soundPool);
        // The first child of the first child of start_head opens settings and plays the click
        // sound.
        click(((ViewGroup) ((ViewGroup) a.findViewById(R.id.start_head)).getChildAt(0)).getChildAt(0));
        assertTrue(pool.wasResourcePlayed(R.raw.button_click));
        pool.clearPlayed();
        View sound = inDialog(R.id.dialog_settings_sound);
        assertEquals(R.drawable.checked, imageRes(sound));
        // Turning sound off swaps the icon, and a later click on the language button plays
        // nothing.
        click(sound);
        assertFalse(Constant.GetSounded(app));
        assertEquals(R.drawable.unchecked, imageRes(sound));
        click(a.findViewById(R.id.start_lang_button));
        assertFalse(pool.wasResourcePlayed(R.raw.button_click));
        // Turning sound back on plays the click for this toggle itself.
        click(sound);
        assertTrue(Constant.GetSounded(app));
        assertEquals(R.drawable.checked, imageRes(sound));
        assertTrue(pool.wasResourcePlayed(R.raw.button_click));
        View startSound = a.findViewById(R.id.start_sounds);
        // The start screen's own sound button flips the same setting and swaps between the on and
        // off icons.
        click(startSound);
        assertFalse(Constant.GetSounded(app));
        assertEquals(R.drawable.states_sound_off_btn, imageRes(startSound));
        click(startSound);
        assertTrue(Constant.GetSounded(app));
        assertEquals(R.drawable.states_sound_on_btn, imageRes(startSound));
        // Refusing tracking from settings stores consent as false.
        click(inDialog(R.id.dialog_settings_ad_tracking));
        click(inDialog(R.id.dialog_tracking_notaccept));
        assertFalse(prefs().getBoolean("consent", true));
    }

    @Test
    public void giftShowsWinnerAndOnlyButtonClearsIt() {
        // A pending gift of 25 survives a launch whose dialog is not confirmed. Only the winner
        // button adds the 25 coins and resets the gift to 0; the count text has a leading space.
        Constant.SetGiftSize(app, 25);
        startAged(20);
        assertTrue(lastDialog().isShowing());
        startAged(20);
        assertEquals(25, Constant.GetGiftSize(app));
        assertEquals(" 25", ((TextView) inDialog(R.id.WinnerCount)).getText().toString());
        int coins = Constant.GetCoinsCount(app);
        click(inDialog(R.id.WinnerButtonInfo));
        assertFalse(lastDialog().isShowing());
        assertEquals(coins + 25, Constant.GetCoinsCount(app));
        assertEquals(0, Constant.GetGiftSize(app));
    }
}
