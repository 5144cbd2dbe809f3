// Stand-in for LitePal's org.litepal.LitePal (not served): the members the app calls, over Android's SQLite.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {

    private static Context context;
    private static SQLiteDatabase database;

    /** Keeps the application context; the database opens on first use. */
    public static synchronized void initialize(Context context) {
        if (database != null) {
            database.close();
            database = null;
        }
        LitePal.context = context.getApplicationContext();
    }

    /** Deletes the row of the model class with this id; returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        SQLiteDatabase db = ModelTable.open(modelClass);
        return db.delete(ModelTable.name(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    /** Starts a query ordered by the given column and direction, e.g. "id desc". */
    public static FluentQuery order(String column) {
        return new FluentQuery(column);
    }

    /** The app's database (litepal.db in its databases folder), opened once per initialize. */
    static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are made per model class on first use.
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
        return database;
    }
}
