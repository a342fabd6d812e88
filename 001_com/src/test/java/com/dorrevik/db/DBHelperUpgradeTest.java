package com.dorrevik.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrevik.data.to.UserTO;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's own database, left by an older SDK (version 4, SDK 3.0, or 2, SDK 2.2), opens after the upgrade. */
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

    /** The accounts an SDK 2.2 database kept (version 2) are in the SDK's account list after the upgrade. */
    @Test
    public void accountsOfSdk220MoveToTheAccountList() {
        Context context = RuntimeEnvironment.getApplication();
        new SQLiteOpenHelper(context, ".dwonjoy.sdk", null, 2) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table msg (_id INTEGER PRIMARY KEY)");
                db.execSQL("create table user (MID Long primary key, TOKEN varchar(100), USERNAME varchar(100),"
                        + " NICKNAME varchar(100), LAST_LOGIN_TIME Long, IS_FAST integer)");
                db.execSQL("insert into user values (10001, 'tk', 'player1', 'p1', 5, 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase().close();

        DatabaseUtil.destory();
        try {
            List<UserTO> users = DatabaseUtil.getInstance(context).getAllUserList();
            assertEquals(1, users.size());
            assertEquals("player1", users.get(0).getUsername());
        } finally {
            DatabaseUtil.destory();
        }
    }
}
