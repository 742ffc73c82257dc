/*
 * Keeps one SQLiteOpenHelper for the process, built lazily from the context given by SetContext,
 * which must be set before the first GetDatabase. On first creation the database is filled by
 * running the asset script statement by statement.
 */
package com.garbevan.finddifnature;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SQLhelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "finddifnature.db";
    private static final int DB_VERSION = 1;
    private static final String DB_SCRIPT = "db.sql";

    private static Context context;
    /**
     * Guarded by the class lock through the synchronized static methods.
     */
    private static SQLhelper instance;

    private SQLhelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized void SetContext(Context c) {
        context = c;
        // A helper made for another context is closed and dropped, so the next open uses this one.
        if (instance != null) {
            instance.close();
        }
        instance = null;
    }

    /**
     * Opens the single database, creating it from the script on the first run.
     */
    public static void Initialize() {
        GetDatabase();
    }

    public static synchronized SQLiteDatabase GetDatabase() {
        if (instance == null) {
            instance = new SQLhelper(context);
        }
        // getWritableDatabase keeps the opened database, so repeated calls return the same
        // connection.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String script;
        try {
            InputStream in = context.getAssets().open(DB_SCRIPT);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            script = out.toString("UTF-8");
        } catch (IOException e) {
            // Failing here aborts the open, and since SQLiteOpenHelper runs onCreate before
            // setting the version, the next open retries creation.
            throw new SQLiteException("Can't read " + DB_SCRIPT);
        }
        // Splitting on every ';' means the script must not hold semicolons inside string literals
        // or trigger bodies.
        for (String statement : script.split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
