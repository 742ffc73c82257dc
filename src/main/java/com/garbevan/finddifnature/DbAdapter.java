/*
 * Wraps SQL on two tables: levels, one row per level with its found count and lock flag, and
 * points, the difference spots keyed by level_id. open() must be called before any query, since
 * every method uses the database it takes from SQLhelper. Level lists are paged five rows at a
 * time in _id order, optionally skipping levels with ten or more finds; point lists keep _id order
 * so SavePoints can match them back by position.
 */
package com.garbevan.finddifnature;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the levels and their points. Every adapter shares the single database of
 * SQLhelper, so close() only lets go of it and leaves it open for the others.
 */
public class DbAdapter {

    private static final int PAGE_SIZE = 5;

    /**
     * Null before open() and after close(); every query needs it set.
     */
    private SQLiteDatabase mDb;

    /**
     * The context is not used; the database comes from SQLhelper in open().
     */
    public DbAdapter(Context context) {
    }

    public void open() {
        mDb = SQLhelper.GetDatabase();
    }

    public void close() {
        mDb = null;
    }

    public Question getQuestionsById(int id) {
        Cursor c = mDb.rawQuery("SELECT * FROM levels WHERE _id = ?", new String[]{String.valueOf(id)});
        // Stays null when no level has this id.
        Question q = null;
        if (c.moveToFirst()) {
            q = ReadQuestion(c);
        }
        c.close();
        return q;
    }

    public ArrayList<PointClass> GetPoints(long levelId, float density) {
        ArrayList<PointClass> points = new ArrayList<PointClass>();
        Cursor c = mDb.rawQuery("SELECT point_x, point_y, radius, finded FROM points WHERE level_id = ? ORDER BY _id",
                new String[]{String.valueOf(levelId)});
        while (c.moveToNext()) {
            PointClass p = new PointClass();
            // Stored coordinates and radius are multiplied by density, e.g. 100 at density 2 gives
            // 200.
            p.pointX = c.getFloat(0) * density;
            p.pointY = c.getFloat(1) * density;
            p.radius = c.getFloat(2) * density;
            p.finded = c.getInt(3) != 0;
            points.add(p);
        }
        c.close();
        return points;
    }

    /**
     * The points come in the order GetPoints gave them, so the i-th point is the level's i-th row.
     */
    public void SavePoints(ArrayList<PointClass> points, long levelId, int findedCount) {
        String[] level = new String[]{String.valueOf(levelId)};
        Cursor c = mDb.rawQuery("SELECT _id FROM points WHERE level_id = ? ORDER BY _id", level);
        // All updates commit together; if one throws, endTransaction without
        // setTransactionSuccessful rolls them all back.
        mDb.beginTransaction();
        try {
            // Stops at the shorter of the list and the rows, so extra entries on either side are
            // left untouched.
            for (int i = 0; i < points.size() && c.moveToNext(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("finded", points.get(i).finded ? 1 : 0);
                mDb.update("points", cv, "_id = ?", new String[]{String.valueOf(c.getLong(0))});
            }
            ContentValues cv = new ContentValues();
            cv.put("finded_count", findedCount);
            mDb.update("levels", cv, "_id = ?", level);
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            c.close();
        }
    }

    public int GetNextGameId(Context context, int levelId) {
        Cursor c = mDb.rawQuery("SELECT _id FROM levels WHERE _id > ? ORDER BY _id LIMIT 1",
                new String[]{String.valueOf(levelId)});
        // 0 when no level has a larger id, i.e. this was the last one.
        int id = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return id;
    }

    public void DislockLevel(Context context, int id) {
        ContentValues cv = new ContentValues();
        cv.put("is_locked", 0);
        mDb.update("levels", cv, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void DislockAllLevels() {
        ContentValues cv = new ContentValues();
        cv.put("is_locked", 0);
        // A null WHERE clause updates every row.
        mDb.update("levels", cv, null, null);
    }

    public int GetFindedCount() {
        Cursor c = mDb.rawQuery("SELECT SUM(finded_count) FROM levels", null);
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return count;
    }

    public int getTabCount(Boolean filtered) {
        Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM levels" + Filter(filtered), null);
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        // Rounds up to whole pages: 12 levels give (12 + 4) / 5 = 3 tabs, and 0 levels give 0.
        return (count + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    public ArrayList<Question> GetQuestions(int page, Boolean filtered) {
        ArrayList<Question> questions = new ArrayList<Question>();
        Cursor c = mDb.rawQuery("SELECT * FROM levels" + Filter(filtered) + " ORDER BY _id LIMIT ? OFFSET ?",
                new String[]{String.valueOf(PAGE_SIZE), String.valueOf(page * PAGE_SIZE)});
        while (c.moveToNext()) {
            questions.add(ReadQuestion(c));
        }
        c.close();
        return questions;
    }

    private String Filter(Boolean filtered) {
        // Filtered views leave out levels with 10 or more finds.
        return filtered ? " WHERE finded_count < 10" : "";
    }

    private Question ReadQuestion(Cursor c) {
        Question q = new Question();
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so the
        // levels table must keep these column names.
        q.level_id = c.getLong(c.getColumnIndexOrThrow("_id"));
        q.img1 = c.getString(c.getColumnIndexOrThrow("img1"));
        q.img2 = c.getString(c.getColumnIndexOrThrow("img2"));
        q.link = c.getString(c.getColumnIndexOrThrow("link"));
        q.info = c.getString(c.getColumnIndexOrThrow("info"));
        q.licence_type = c.getInt(c.getColumnIndexOrThrow("licence_type"));
        q.isLocked = c.getInt(c.getColumnIndexOrThrow("is_locked")) != 0;
        q.finded_count = c.getInt(c.getColumnIndexOrThrow("finded_count"));
        return q;
    }
}
