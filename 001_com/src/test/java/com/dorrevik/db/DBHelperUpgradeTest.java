package com.dorrevik.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's own database, left by an older SDK (version 4, SDK 3.0), opens after the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperUpgradeTest {
    @Test
    public void databaseOfSdk300IsUpgraded() {
        Context context = RuntimeEnvironment.getApplication();
        new SQLiteOpenHelper(context, ".dwonjoy.sdk", null, 4) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table msg (_id INTEGER PRIMARY KEY, msgId INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase().close();

        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        assertEquals(11, db.getVersion());
        Cursor c = db.rawQuery("select long_title, id from menu", null);
        c.close();
        db.close();
    }
}
