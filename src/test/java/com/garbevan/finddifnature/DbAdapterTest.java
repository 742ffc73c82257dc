/*
 * Exercises DbAdapter against the stored data of twelve levels: paging in tabs of five, the filter
 * that hides completed levels, next-level lookup, unlocking, and found points kept across a close
 * and reopen. Each test opens a fresh adapter before it runs and closes it afterwards.
 */
package com.garbevan.finddifnature;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private DbAdapter db;

    @Before
    public void open() {
        db = new DbAdapter(ctx);
        db.open();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Saves the level's points unchanged but with a found count of 10, which the filter treats as
     * a completed level.
     */
    private void complete(long id) {
        db.SavePoints(db.GetPoints(id, 1f), id, 10);
    }

    private static long id(ArrayList<Question> qs, int i) {
        return qs.get(i).level_id;
    }

    @Test
    public void pagesAndFilter() {
        // Unfiltered, tab 0 holds levels 1–5, tab 1 holds 6–10 and tab 2 holds 11 and 12; level 1
        // starts unlocked and level 2 locked.
        assertEquals(3, (int) db.getTabCount(false));
        ArrayList<Question> p0 = db.GetQuestions(0, false);
        assertEquals(5, p0.size());
        assertEquals(1, id(p0, 0));
        assertFalse(p0.get(0).isLocked);
        assertTrue(p0.get(1).isLocked);
        assertEquals(6, id(db.GetQuestions(1, false), 0));
        ArrayList<Question> p2 = db.GetQuestions(2, false);
        assertEquals(2, p2.size());
        assertEquals(12, id(p2, 1));
        complete(1);
        complete(3);
        // With levels 1 and 3 completed, ten levels remain and fill two tabs, 2, 4, 5, 6, 7 and
        // then 8–12. The third tab is empty, while the unfiltered count stays 3.
        assertEquals(2, db.getTabCount(true));
        ArrayList<Question> f0 = db.GetQuestions(0, true);
        assertEquals(2, id(f0, 0));
        assertEquals(4, id(f0, 1));
        assertEquals(8, id(db.GetQuestions(1, true), 0));
        assertEquals(0, db.GetQuestions(2, true).size());
        assertEquals(3, db.getTabCount(false));
    }

    @Test
    public void nextIdAndUnlocking() {
        assertEquals(2, db.GetNextGameId(ctx, 1));
        assertEquals(12, db.GetNextGameId(ctx, 11));
        // Level 12 is the last level, so its next id is 0; id 13 does not exist and gives null.
        assertEquals(0, db.GetNextGameId(ctx, 12));
        assertNull(db.getQuestionsById(13));
        db.DislockLevel(ctx, 2);
        assertFalse(db.getQuestionsById(2).isLocked);
        assertTrue(db.getQuestionsById(3).isLocked);
        db.DislockAllLevels();
        for (int i = 1; i <= 12; i++)
            assertFalse(db.getQuestionsById(i).isLocked);
    }

    @Test
    public void foundPointsSavedAndRestored() {
        ArrayList<PointClass> pts = db.GetPoints(1, 1f);
        assertEquals(10, pts.size());
        pts.get(0).finded = true;
        pts.get(3).finded = true;
        db.SavePoints(pts, 1, 2);
        // Closing and reopening shows that the found flags come from storage, not from the list
        // just saved.
        db.close();
        db.open();
        ArrayList<PointClass> back = db.GetPoints(1, 2f);
        assertEquals(250f, back.get(0).pointX, 0);
        assertEquals(374f, back.get(0).pointY, 0);
        assertEquals(64f, back.get(0).radius, 0);
        assertTrue(back.get(0).finded);
        assertFalse(back.get(1).finded);
        assertTrue(back.get(3).finded);
        assertEquals(2, db.getQuestionsById(1).finded_count);
        assertFalse(db.GetPoints(2, 1f).get(0).finded);
        db.SavePoints(db.GetPoints(5, 1f), 5, 7);
        // GetFindedCount sums the saved counts over all levels: 2 for level 1 plus 7 for level 5
        // gives 9.
        assertEquals(9, db.GetFindedCount());
    }
}
