/*
 * Plays GameActivity rounds under Robolectric by tapping computed points on the two pictures. It
 * then reads back the found counter, coin balance, stored level state, drawn circles, dialogs and
 * started activities. A difference's picture coordinates are mapped through the view's image
 * matrix and padding to a tap position. Found and hinted points are detected from the red or
 * yellow circles a shadow canvas records. Each test starts a level with game(id), which sets the
 * field g that every helper reads, so no helper may run before game.
 */
package com.garbevan.finddifnature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameRoundTest {
    final Context app = RuntimeEnvironment.getApplication();
    GameActivity g;

    @Before
    public void setUp() throws Exception {
        Constant.isAppodeal = true;
        TestHelp.resetAds();
    }

    @Test
    public void roundCountsCoinsUnlocksAndOpensNextLevel() {
        game(1);
        assertEquals("0/10", found());
        // A find on either picture marks the point on both, with one red ring on each.
        hit(1, 0);
        assertEquals("1/10", found());
        assertEquals(1, rings(1, Color.RED).size());
        assertEquals(1, rings(2, Color.RED).size());
        for (int i = 1; i < 4; i++) hit(2, i);
        // There are no coins after four finds. The fifth find brings five coins and unlocks level
        // 2, and each later find adds one, reaching ten at 10/10.
        assertEquals(0, coins());
        assertTrue(level(2).isLocked);
        hit(2, 4);
        assertEquals("5/10", found());
        assertEquals(5, coins());
        assertFalse(level(2).isLocked);
        hit(1, 5);
        assertEquals(6, coins());
        for (int i = 6; i < 10; i++) hit(1, i);
        assertEquals("10/10", found());
        assertEquals(10, coins());
        assertTrue(TestHelp.lastDialog().isShowing());
        // Finishing a level that has a successor opens that level directly, passing its game_id.
        TestHelp.inDialog(R.id.super_button).performClick();
        Intent next = TestHelp.nextStarted(g);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("game_id", 0));
    }

    @Test
    public void lastLevelOpensLevelListAndFoundPointIsAMiss() {
        DbAdapter d = new DbAdapter(app);
        d.open();
        // Nine of level 12's ten points are stored as found, so the round opens at 9/10 with nine
        // rings.
        ArrayList<PointClass> ps = d.GetPoints(12, 1);
        for (int i = 0; i < 9; i++) ps.get(i).finded = true;
        d.SavePoints(ps, 12, 9);
        game(12);
        assertEquals("9/10", found());
        assertEquals(9, rings(2, Color.RED).size());
        hit(1, 0);
        assertEquals("9/10", found());
        hit(2, 9);
        assertEquals("10/10", found());
        // Only one coin is paid, because the five-coin award at the fifth find is not paid when
        // the round starts past it.
        assertEquals(1, coins());
        TestHelp.inDialog(R.id.super_button).performClick();
        // The last level has no next level, so the dialog's button leads to the level list
        // instead.
        assertEquals(LevelActivity.class.getName(), TestHelp.nextStarted(g).getComponent().getClassName());
    }

    @Test
    public void backSavesFoundPointsAndResumeGivesNoBonusAgain() {
        game(1);
        for (int i = 0; i < 5; i++) hit(1, i);
        g.onBackPressed();
        // Leaving with back saves the five found points of level 1.
        assertEquals(LevelActivity.class.getName(), TestHelp.nextStarted(g).getComponent().getClassName());
        game(1);
        assertEquals("5/10", found());
        assertEquals(5, rings(1, Color.RED).size());
        assertEquals(5, rings(2, Color.RED).size());
        hit(2, 5);
        assertEquals("6/10", found());
        // Coins go from 5 to 6: the resumed sixth find pays one, and the five-coin award is not
        // paid again.
        assertEquals(6, coins());
    }

    @Test
    public void fiveMissesInARowShowHintMessage() {
        Constant.SetLang(app, Constant.Languages.Deutch);
        game(1);
        // The sequence is four misses, a find, then four taps on the already found point 0, which
        // count as misses, and still no dialog. The next miss is the fifth in a row and shows the
        // lifeline hint message.
        for (int i = 0; i < 4; i++) miss();
        hit(1, 0);
        for (int i = 0; i < 4; i++) hit(2, 0);
        assertEquals("1/10", found());
        assertNull(TestHelp.lastDialog());
        miss();
        assertEquals(Constant.GetLocalization(g, "use_lifeline"), infoText().toString());
    }

    @Test
    public void zoomButtonsAndDragMoveBothPictures() {
        game(1);
        TouchImageView a = img(1), b = img(2);
        // Button 1 zooms in. One press gives zoom 2 on both pictures and four presses reach the
        // maximum; button 0 brings them back to 1.
        button(1).performClick();
        assertEquals(2, b.getCurrentZoom(), 0);
        for (int i = 0; i < 3; i++) button(1).performClick();
        assertEquals(a.getMaxZoom(), a.getCurrentZoom(), 0);
        assertEquals(a.getMaxZoom(), b.getCurrentZoom(), 0);
        for (int i = 0; i < 4; i++) button(0).performClick();
        assertEquals(1, a.getCurrentZoom(), 0);
        assertEquals(1, b.getCurrentZoom(), 0);
        button(1).performClick();
        float[] before = values(b);
        // Dragging either picture must leave both image matrices equal, so the two pictures pan
        // together.
        TestHelp.drag(a, a.getWidth() / 2f, a.getHeight() / 2f, -40, -30);
        assertFalse(Arrays.equals(before, values(b)));
        assertArrayEquals(values(a), values(b), 0);
        TestHelp.drag(b, b.getWidth() / 2f, b.getHeight() / 2f, 20, 10);
        assertArrayEquals(values(b), values(a), 0);
    }

    @Test
    public void licenceShowsPhotoCreditByLicenceType() {
        for (int id = 1; id <= 2; id++) {
            game(id);
            button(4).performClick();
            Spanned t = (Spanned) infoText();
            URLSpan[] u = t.getSpans(0, t.length(), URLSpan.class);
            assertEquals(level(id).link, u[0].getURL());
            assertTrue(t.toString().contains(level(id).info));
            // level 1 has licence type 1, level 2 type 0
            assertTrue(u[1].getURL().contains(id == 1 ? "/by-sa/" : "/by/"));
        }
    }

    @Test
    public void missingLevelReturnsToStartWithMessage() {
        Constant.SetLang(app, Constant.Languages.Russian);
        // Level 99 does not exist, so the game sends the player to the start screen with
        // showMessage set.
        game(99);
        Intent i = TestHelp.nextStarted(g);
        assertEquals(StartActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("showMessage", false));
        TestHelp.launch(StartActivity.class, i);
        assertEquals(Constant.GetLocalization(app, "level_cant_open"), infoText().toString());
    }

    @Test
    public void hintCostsTenCoinsOrIsFreeElseOffersShop() {
        Constant.AddCoinsCount(app, 10);
        game(1);
        button(3).performClick();
        // A hint costs ten coins, taking the balance from 10 to 0, and marks point 0 on picture 2
        // with a yellow ring.
        assertEquals(0, coins());
        assertArrayEquals(at(img(2), 0), rings(2, Color.YELLOW).get(0), 0.01f);
        hit(1, 0);
        assertEquals("1/10", found());
        // With unlimited tips a hint is free: coins stay at 0, no dialog opens, and the next
        // unfound point, 1, gets a yellow ring on picture 1.
        TestHelp.prefs().edit().putBoolean("isUnlimitedTips", true).commit();
        button(3).performClick();
        assertEquals(0, coins());
        assertNull(TestHelp.lastDialog());
        assertArrayEquals(at(img(1), 1), rings(1, Color.YELLOW).get(0), 0.01f);
        TestHelp.prefs().edit().putBoolean("isUnlimitedTips", false).commit();
        button(3).performClick();
        TextView t = TestHelp.inDialog(R.id.LifelineTextView);
        // With no coins and no free tips, the dialog shows the need-more-coins text. Its shop
        // button opens BuyActivity with from_activity 2 and the level id.
        assertEquals(Constant.GetLocalization(g, "need_more_coins") + " ", t.getText().toString());
        TestHelp.inDialog(R.id.lifeline_shop).performClick();
        Intent i = TestHelp.nextStarted(g);
        assertEquals(BuyActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("from_activity", 0));
        assertEquals(1, i.getIntExtra("game_id", 0));
    }

    private void game(int id) {
        g = TestHelp.launch(GameActivity.class, new Intent().putExtra("game_id", id));
    }

    private Question level(int id) {
        DbAdapter d = new DbAdapter(app);
        d.open();
        return d.getQuestionsById(id);
    }

    private int coins() {
        return Constant.GetCoinsCount(app);
    }

    private String found() {
        return ((TextView) g.findViewById(R.id.finded_text)).getText().toString();
    }

    private CharSequence infoText() {
        return ((TextView) TestHelp.inDialog(R.id.InfoTextView)).getText();
    }

    private TouchImageView img(int n) {
        return g.findViewById(n == 1 ? R.id.image1 : R.id.image2);
    }

    /**
     * These are the buttons in game_head's first child, by index: 0 zooms out, 1 zooms in, 3 asks
     * for a hint and 4 shows the licence.
     */
    private View button(int i) {
        return ((ViewGroup) ((ViewGroup) g.findViewById(R.id.game_head)).getChildAt(0)).getChildAt(i);
    }

    // view coordinates of picture point (x, y)
    private static float[] at(TouchImageView v, float x, float y) {
        float[] p = {x, y};
        v.getImageMatrix().mapPoints(p);
        // The image matrix gives positions inside the padded content area, so the padding is added
        // to get view coordinates for a tap.
        return new float[]{p[0] + v.getPaddingLeft(), p[1] + v.getPaddingTop()};
    }

    private float[] at(TouchImageView v, int point) {
        return at(v, g.points.get(point).pointX, g.points.get(point).pointY);
    }

    private void tap(TouchImageView v, float[] p) {
        TestHelp.tap(v, p[0], p[1]);
        TestHelp.idle();
    }

    // a tap f radii to the right of a point's centre
    private void tapNear(int n, int point, float f) {
        PointClass p = g.points.get(point);
        tap(img(n), at(img(n), p.pointX + f * p.radius, p.pointY));
    }

    private void hit(int n, int point) {
        // At 0.9 radii from the centre the tap lands inside the point's circle, for example 9
        // units right when the radius is 10. The miss helper's 1.1 gives 11, just outside point 0.
        tapNear(n, point, 0.9f);
    }

    private void miss() {
        tapNear(1, 0, 1.1f);
    }


    private static float[] values(TouchImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m;
    }

    // centres of the circles of one colour drawn on a picture
    private List<float[]> rings(int n, int color) {
        View v = img(n);
        // The bitmap only serves as a drawing target; ShadowCanvas records each circle drawn, in
        // order, together with its paint.
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        ShadowCanvas s = shadowOf(c);
        List<float[]> r = new ArrayList<>();
        for (int i = 0; i < s.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent e = s.getDrawnCircle(i);
            if (e.paint.getColor() == color) r.add(new float[]{e.centerX, e.centerY});
        }
        return r;
    }
}
