/*
 * Drives LevelActivity under Robolectric and checks paging, the page that opens first, the
 * completed-level filter, locked rows, the shop link and the one-time video offer. It reads the
 * page label, level rows, filter icon and saved preferences. Each test writes preferences and
 * levels through DbAdapter before launching the screen.
 */
package com.garbevan.finddifnature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelListTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        TestHelp.resetAds();
        // A static field keeps its value between tests in one run, so it is cleared here.
        Constant.isVideoInLevelViewed = false;
    }

    private static LevelActivity open() {
        return TestHelp.launch(LevelActivity.class, null);
    }

    private static String page(LevelActivity a) {
        return ((TextView) a.findViewById(R.id.level_page_number)).getText().toString();
    }

    private static ViewGroup rows(LevelActivity a) {
        return a.findViewById(R.id.level_levels_linear);
    }

    // Rows alternate with spacers; the row's second child is its "  # id" text.
    private static String level(LevelActivity a, int i) {
        return ((TextView) ((ViewGroup) rows(a).getChildAt(2 * i)).getChildAt(1)).getText().toString().trim();
    }

    private static void nav(LevelActivity a, int child) {
        ((ViewGroup) a.findViewById(R.id.level_page_number).getParent()).getChildAt(child).performClick();
        TestHelp.idle();
    }

    private static int filterIcon(LevelActivity a) {
        // Gives the drawable resource the filter button was built from, which tells the all-levels
        // icon from the not-completed one.
        return shadowOf(((ImageButton) a.findViewById(R.id.level_filter)).getDrawable()).getCreatedFromResId();
    }

    private void setPrefs(int lastGameId, int lastTab) {
        TestHelp.prefs().edit().putInt("lastGameId", lastGameId).putInt("lastTab", lastTab).commit();
    }

    @Test
    public void pagesAndNavigation() {
        LevelActivity a = open();
        assertEquals("1/3", page(a));
        // Ten children are five rows with their spacers; the last page has four children, for
        // levels 11 and 12.
        assertEquals(10, rows(a).getChildCount());
        assertEquals("# 1", level(a, 0));
        assertEquals("# 5", level(a, 4));
        nav(a, 2);
        assertEquals("2/3", page(a));
        assertEquals("# 6", level(a, 0));
        nav(a, 2);
        // The second forward press on page 3 leaves it there, just as the extra back press later
        // stays on page 1.
        nav(a, 2);
        assertEquals("3/3", page(a));
        assertEquals(4, rows(a).getChildCount());
        assertEquals("# 12", level(a, 1));
        nav(a, 0);
        assertEquals("2/3", page(a));
        assertEquals("# 10", level(a, 4));
        // The current page is saved as lastTab, counted from 1.
        assertEquals(2, TestHelp.prefs().getInt("lastTab", 0));
        nav(a, 0);
        nav(a, 0);
        assertEquals("1/3", page(a));
        assertEquals("# 1", level(a, 0));
    }

    @Test
    public void openingPageFollowsLastGame() {
        // Each case is lastGameId, expected page and first level. Unfiltered, the page holding the
        // last game opens, so 7 and 10 give page 2 and 11 gives page 3, and lastTab 1 is ignored.
        int[][] cases = {{7, 2, 6}, {10, 2, 6}, {11, 3, 11}};
        for (int[] c : cases) {
            setPrefs(c[0], 1);
            LevelActivity a = open();
            assertEquals(c[1] + "/3", page(a));
            assertEquals("# " + c[2], level(a, 0));
        }
    }

    @Test
    public void filterKeptAndWalksBack() {
        DbAdapter db = new DbAdapter(ctx);
        db.open();
        // Completing levels 1–5 leaves seven, which the filter splits into 6–10 and 11–12.
        for (int id = 1; id <= 5; id++)
            db.SavePoints(db.GetPoints(id, 1f), id, 10);
        db.close();
        LevelActivity a = open();
        assertEquals(R.drawable.states_filtr_all_btn, filterIcon(a));
        a.findViewById(R.id.level_filter).performClick();
        TestHelp.idle();
        assertTrue(TestHelp.prefs().getBoolean("filtered", false));
        assertEquals(R.drawable.states_filtr_notcompleted_btn, filterIcon(a));
        assertEquals("1/2", page(a));
        assertEquals("# 6", level(a, 0));
        // Filtered: the saved tab wins over lastGameId.
        setPrefs(11, 1);
        a = open();
        assertEquals(R.drawable.states_filtr_notcompleted_btn, filterIcon(a));
        assertEquals("1/2", page(a));
        setPrefs(1, 3);
        // lastTab 3 is past the two filtered pages, so the last page opens and lastTab is
        // rewritten to 2.
        a = open();
        assertEquals("2/2", page(a));
        assertEquals(4, rows(a).getChildCount());
        assertEquals("# 11", level(a, 0));
        assertEquals(2, TestHelp.prefs().getInt("lastTab", 0));
        // Turning the filter off keeps the second page, which now shows levels 6–10 of three
        // pages.
        a.findViewById(R.id.level_filter).performClick();
        TestHelp.idle();
        assertFalse(TestHelp.prefs().getBoolean("filtered", true));
        assertEquals(R.drawable.states_filtr_all_btn, filterIcon(a));
        assertEquals("2/3", page(a));
        assertEquals("# 6", level(a, 0));
    }

    @Test
    public void lockedSaysClosedUnlockedOpensGame() {
        Constant.SetLang(ctx, Constant.Languages.Russian);
        DbAdapter db = new DbAdapter(ctx);
        db.open();
        db.DislockLevel(ctx, 3);
        db.close();
        LevelActivity a = open();
        // Child 2 is the second row, level 2, still locked. Tapping it opens a dialog with the
        // locked message and starts nothing.
        rows(a).getChildAt(2).performClick();
        TestHelp.idle();
        assertTrue(TestHelp.lastDialog().isShowing());
        assertTrue(((TextView) TestHelp.inDialog(R.id.InfoTextView)).getText().toString().startsWith("Уровень закрыт"));
        assertNull(TestHelp.nextStarted(a));
        assertFalse(a.isFinishing());
        // Child 4 is level 3, unlocked above. Tapping it starts the game, finishes the list and
        // stores 3 as the current level.
        rows(a).getChildAt(4).performClick();
        Intent i = TestHelp.nextStarted(a);
        assertEquals(GameActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(3, i.getIntExtra("game_id", 0));
        assertTrue(a.isFinishing());
        assertEquals(3, Constant.GetLevel(ctx));
    }

    @Test
    public void coinsCountOpensShop() {
        Constant.AddCoinsCount(ctx, 150);
        LevelActivity a = open();
        TextView coins = a.findViewById(R.id.level_coinscount);
        assertEquals("150", coins.getText().toString());
        coins.performClick();
        Intent i = TestHelp.nextStarted(a);
        assertEquals(BuyActivity.class.getName(), i.getComponent().getClassName());
        // from_activity is 1 when coming from the level list, while the game screen sends 2.
        assertEquals(1, i.getIntExtra("from_activity", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoOfferOnceWhenLoaded() {
        LevelActivity a = open();
        // There is no offer before ads are initialised. After InitAdvert the next launch shows the
        // video offer, and a third launch opens no new dialog, so the latest dialog is the same
        // one.
        assertNull(TestHelp.lastDialog());
        Constant.InitAdvert(a);
        open();
        Dialog offer = TestHelp.lastDialog();
        assertTrue(offer.isShowing());
        assertNotNull(offer.findViewById(R.id.VideoTextView));
        open();
        assertSame(offer, TestHelp.lastDialog());
    }
}
