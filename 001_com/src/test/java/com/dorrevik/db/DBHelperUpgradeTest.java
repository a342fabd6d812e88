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
        oldDatabase(context, 4, "create table msg (_id INTEGER PRIMARY KEY, msgId INTEGER)");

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
        oldDatabase(context, 2, "create table msg (_id INTEGER PRIMARY KEY)",
                "create table user (MID Long primary key, TOKEN varchar(100), USERNAME varchar(100),"
                        + " NICKNAME varchar(100), LAST_LOGIN_TIME Long, IS_FAST integer)",
                "insert into user values (10001, 'tk', 'player1', 'p1', 5, 0)");

        DatabaseUtil.destory();
        try {
            List<UserTO> users = DatabaseUtil.getInstance(context).getAllUserList();
            assertEquals(1, users.size());
            assertEquals("player1", users.get(0).getUsername());
        } finally {
            DatabaseUtil.destory();
        }
    }

    /** Leaves the database an older SDK wrote: the given version, made by the given statements. */
    private static void oldDatabase(Context context, int version, String... statements) {
        new SQLiteOpenHelper(context, ".dwonjoy.sdk", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : statements) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase().close();
    }
}
