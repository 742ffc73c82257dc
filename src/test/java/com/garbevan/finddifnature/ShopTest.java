/*
 * Drives the shop screen under Robolectric with German texts, launching BuyActivity through shop()
 * with an origin code and game id 3. The tests check the coin label, the info dialog shown on a
 * first visit, where back navigation leads, purchase results and rewarded-video coins. Purchases
 * are simulated by calling onActivityResult directly with a JSON purchase payload. offline()
 * removes the active network so the unavailable paths can be checked. locked() reads a question
 * row from the database to see whether the open-all purchase took effect.
 */
package com.garbevan.finddifnature;

import static com.garbevan.finddifnature.TestHelp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Static ad fields keep their values between tests, so they are cleared before each one.
        resetAds();
        Constant.SetLang(app, Constant.Languages.Deutch);
    }

    /**
     * from_activity picks the back target: 0 returns to StartActivity, 1 to LevelActivity, and 2
     * to GameActivity with game_id passed through.
     */
    private BuyActivity shop(int from) {
        return launch(BuyActivity.class, new Intent(app, BuyActivity.class)
                .putExtra("from_activity", from).putExtra("game_id", 3));
    }

    private static String coins(Activity a) {
        return ((TextView) a.findViewById(R.id.buy_coinscount)).getText().toString();
    }

    private static String info() {
        return ((TextView) inDialog(R.id.InfoTextView)).getText().toString();
    }

    private void offline() {
        // A null active network makes the app see no connection for the rest of the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static boolean locked(int id) {
        // Opens a fresh adapter on each call and reads the isLocked flag of the question with the
        // given id.
        DbAdapter db = new DbAdapter(null);
        db.open();
        return db.getQuestionsById(id).isLocked;
    }

    @Test
    public void coinsInfoOnceAndBack() {
        // Coins are preset to 37 so the label can be matched exactly.
        Constant.AddCoinsCount(app, 37);
        BuyActivity b = shop(0);
        assertEquals("37", coins(b));
        // The first visit shows the info dialog; after it is dismissed, the visit with shop(1)
        // shows none, so the info appears only once.
        assertTrue(lastDialog().isShowing());
        assertTrue(info().startsWith("Hier kannst du alle Level"));
        inDialog(R.id.dialogButtonInfo).performClick();
        b.onBackPressed();
        assertEquals(StartActivity.class.getName(), nextStarted(b).getComponent().getClassName());
        b = shop(1);
        assertFalse(lastDialog().isShowing());
        b.onBackPressed();
        assertEquals(LevelActivity.class.getName(), nextStarted(b).getComponent().getClassName());
        b = shop(2);
        b.onBackPressed();
        Intent i = nextStarted(b);
        assertEquals(GameActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(3, i.getIntExtra("game_id", 0));
    }

    @Test
    public void buying() throws Exception {
        // Marks the first-visit info as already shown, so no dialog is open when the buy buttons
        // are pressed.
        Constant.FisrtBuyShow(app);
        BuyActivity b = shop(0);
        b.findViewById(R.id.buy_text_openall).performClick();
        b.findViewById(R.id.buy_text_unlimited).performClick();
        // The pause plus idle lets work posted by the purchase flow reach the main looper;
        // afterwards no dialog has been shown and question 12 is still locked.
        Thread.sleep(200);
        idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(locked(12));
        offline();
        b.findViewById(R.id.buy_text_unlimited).performClick();
        assertEquals("In-app purchases temporarily unavailable", info());

        Intent all = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"find_nature_openall\"}");
        // Request code 1001 with a cancelled result must change nothing.
        b.onActivityResult(1001, Activity.RESULT_CANCELED, all);
        assertTrue(locked(12));
        assertFalse(Constant.isDisabledAdvert(app));
        // A successful open-all purchase unlocks question 12 and turns adverts off, but does not
        // grant unlimited tips.
        b.onActivityResult(1001, Activity.RESULT_OK, all);
        assertFalse(locked(12));
        assertTrue(Constant.isDisabledAdvert(app));
        assertFalse(prefs().getBoolean("isUnlimitedTips", false));

        // The advert flag is reset so the tips purchase can be seen to set it again.
        prefs().edit().putBoolean("disabledAdvert", false).commit();
        b.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"find_nature_tips\"}"));
        assertTrue(prefs().getBoolean("isUnlimitedTips", false));
        assertTrue(Constant.isDisabledAdvert(app));
    }

    @Test
    public void rewardedVideo() {
        Constant.FisrtBuyShow(app);
        BuyActivity b = shop(0);
        // Binds the ad setup to this activity before the fourth child of buy_head, the rewarded
        // button, is clicked.
        Constant.InitAdvert(b);
        ((ViewGroup) b.findViewById(R.id.buy_head)).getChildAt(3).performClick();
        idle();
        assertTrue(lastDialog().isShowing());
        // Confirming the winner dialog credits 10 coins, and the shop label updates to match.
        inDialog(R.id.WinnerButtonInfo).performClick();
        idle();
        assertEquals(10, Constant.GetCoinsCount(app));
        assertEquals("10", coins(b));
        // While offline the same button shows the no-connection message and the coin count stays
        // at 10.
        offline();
        ((ViewGroup) b.findViewById(R.id.buy_head)).getChildAt(3).performClick();
        assertEquals("Keine Internetverbindung.", info());
        assertEquals(10, Constant.GetCoinsCount(app));

        // Coins go from 10 to 5; the rewarded video reached through the game's lifeline shop then
        // adds 10, giving 15.
        Constant.DecreaseCoinsCount(app, 5);
        GameActivity g = launch(GameActivity.class, new Intent(app, GameActivity.class).putExtra("game_id", 1));
        g.UseLifeline(null);
        inDialog(R.id.lifeline_shop).performClick();
        idle();
        inDialog(R.id.WinnerButtonInfo).performClick();
        assertEquals(15, Constant.GetCoinsCount(app));
    }
}
