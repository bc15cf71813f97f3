/*
 * Opens or creates the app's SQLite file through SQLiteOpenHelper, using the name and version from
 * DaoConstants. On first creation it builds two tables keyed by articleId. When the version rises,
 * it walks the upgrade one version at a time by recursion.
 */
package com.bravafen.fyh.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DaoHelper extends SQLiteOpenHelper {
    /**
     * Starts true and is set false during the first upgrade step that runs.
     */
    private boolean isUpdateGuide = true;

    public DaoHelper(Context context) {
        super(context, DaoConstants.DAO_NAME, null, DaoConstants.DAO_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist, so the CREATE statements without IF
        // NOT EXISTS meet no existing tables.
        createHomeArticleTable(db);
        createHistoryArticleTable(db);
    }

    /**
     * 首页文章表
     *
     * @param db
     */
    private void createHomeArticleTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE home_article (" +
                "articleId VARCHAR(64) NOT NULL," +
                "read INTEGER(8), " +
                "good INTEGER(8), " +
                "title VARCHAR(64)," +
                "tagName VARCHAR(64)," +
                "time VARCHAR(64) , " +
                "desc  VARCHAR(255)," +
                "color  VARCHAR(64)," +
                "PRIMARY KEY (articleId))";

        db.execSQL(sql);
    }

    /**
     * 历史文章表
     *
     * @param db
     */
    private void createHistoryArticleTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE history_article (" +
                "articleId VARCHAR(64) NOT NULL," +
                "time VARCHAR(64) ," +
                "PRIMARY KEY (articleId))";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            try {
                if (isUpdateGuide) {
                    isUpdateGuide = false;
                }
                // Only a default branch exists, so each step changes no schema.
                switch (oldVersion) {
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                Log.i(DaoConstants.DAO_NAME, e.getMessage());
            } finally {
                // The finally block recurses with oldVersion + 1 even after a caught exception, so
                // every step is visited; e.g. going from 1 to 3 runs steps 1 and 2, then the call
                // with 3 stops.
                onUpgrade(db, oldVersion + 1, newVersion);
            }
        }
    }
}
