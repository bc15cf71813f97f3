/*
 * Owns one writable SQLite connection taken from DaoHelper, opened as soon as the object is built
 * and released through closeDb. Open failures are logged via LogUtil rather than thrown, which
 * leaves the connection null.
 */
package com.bravafen.fyh.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravafen.library.utils.LogUtil;

public class Dao implements IDao {

    private SQLiteDatabase mDb;

    private DaoHelper mDaoHelper;

    public Dao(Context context) {
        mDaoHelper = new DaoHelper(context);
        getWriteDatabase();
    }

    @Override
    public void closeDb() {
        if (mDb != null) {
            mDb.close();
            // Nulling the field makes a second closeDb call do nothing.
            mDb = null;
        }
    }

    private void getWriteDatabase() {
        // Closing first means a repeated open never leaves an earlier connection behind.
        closeDb();
        try {
            mDb = mDaoHelper.getWritableDatabase();
        } catch (Exception e) {
            doExceptionWork(e);
        }
    }
    public static void doExceptionWork(Exception e) {
        LogUtil.error(Dao.class, e.toString());
    }
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
