/*
 * Opens and versions the SDK's SQLite database through SQLiteOpenHelper. onCreate builds every
 * current table in one pass. onUpgrade enters a switch at the stored version and falls through
 * each later step, creating, dropping or altering tables until it reaches version 11. onUpgrade
 * sets the field db first, and the alter helpers and getOldUser read that field. The user methods
 * act on mExternalDB, a second database file that is opened only inside copyOldUsers. While it is
 * closed they return 0, false or null, so in the shown code they only store rows while an upgrade
 * from version 1 or 2 copies old users across.
 */
package com.dorrevik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dorrevik.data.to.UserTO;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {

    private static final String SDK_DIR_NAME = "/dorrevik/SDK3.1/";
    
    private static final String OLD_SDK_DIR_NAME = "/dorrevik/SDK3.0/";
    
    private static final String SDK_FILE_NAME = "user.db.dorrevik";

    /**
     * Name handed to SQLiteOpenHelper, so this database is a file with this name in the app's
     * standard databases directory.
     */
    private static final String MGMT_DB_NAME = ".dwonjoy.sdk";

    /**
     * Schema version numbers, used as case labels in onUpgrade. A database at one of these
     * versions runs the steps under its label and every step below it.
     */
    private static final int DB_VERSION_220 = 2;

    private static final int DB_VERSION_230 = 3;

    private static final int DB_VERSION_300 = 4;

    private static final int DB_VERSION_400 = 5;

    private static final int DB_VERSION_403 = 6;

    private static final int DB_VERSION_420 = 7;

    private static final int DB_VERSION_430 = 8;

    private static final int DB_VERSION_440 = 9;

    private static final int DB_VERSION_450 = 10;

    private static final int DB_VERSION_470 = 11;

    /**
     * When this is higher than the stored version, SQLiteOpenHelper calls onUpgrade on the next
     * open. A new schema step therefore needs a case for the previous value at the end of the
     * switch, so that older versions fall through into it.
     */
    private static final int DB_VERSION = DB_VERSION_470;
    
    public static final String TABLE_USERS_NAME = "user";

    public static final String TABLE_TIMESTAMP_NAME = "timestamp";

    public static final String TABLE_UN_READ_MSG_NAME = "unread";

    /**
     * The msg table appears only on the upgrade path. It is created for version 1, rebuilt at the
     * version 3 step, dropped at the version 4 step, and never made by onCreate.
     */
    private static final String TABLE_MSG_NAME = "msg";

    public static final String TABLE_SYSTEM_MSG_NAME = "systemmsg";

    public static final String TABLE_FQCY_LIMIT_NAME = "frequency_limit";
    
    public static final String TABLE_MENU_NAME = "menu";
    
    public static final String TABLE_THIRD_LOGIN_NAME = "third_login";
    
    public static final String TABLE_THIRD_REGIST_NAME = "third_regist";
    
    public static final String TABLE_ADV_NAME = "adv";

    public static final String TABLE_ANN_READ_FLAG = "ann_read_flag";

    public static final String TABLE_MESSAGE_CENTER_NAME = "message_center";

    public static final String TABLE_SITE_MESSAGE_NAME = "message_site";
    
    public static final String TABLE_ANN_NEW = "ann_new";

    /**
     * Set by onUpgrade before any step runs. alterMsgAddMedia, alterMenuTableAddId and the other
     * private alter helpers use this field rather than a parameter. getOldUser returns null until
     * it is set.
     */
    private SQLiteDatabase db;

    @Deprecated
    private SQLiteDatabase mExternalDB;

    /**
     * Kept so that copyOldUsers can ask DatabaseUtilEx for the file of the user database.
     */
    private Context mContext;

    public DBHelper(Context context) {
        // SQLiteOpenHelper opens the file lazily, on the first request for a database. At that
        // point it calls onCreate for a new file, or onUpgrade when the stored version is below
        // DB_VERSION.
        super(context, MGMT_DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create table user
        createUserTable(db);

        createSystemMsgTable(db);
        createIdAndTimestampTable(db);
        createUnReadMsg(db);
        createAdvTable(db);
        createThirdLoginTable(db);
        createThirdRegistTable(db);
        createFqcyLimitTable(db);
        createMenuTable(db);
        createAnnReadFlagTable(db);
        createMessageCenterTable(db);
        createSiteMessageTable(db);
        createAnnNewTable(db);
    }

    /**
     * Deletes depth-first, because File.delete cannot remove a directory that still has entries. A
     * plain file is deleted at once. listFiles returns null for a missing path or an I/O error,
     * and then only the delete of the path itself is tried. Return values of delete are ignored,
     * so a file that cannot be removed is left in place without any error.
     */
    public static void delFileTree(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    delFileTree(f);
                }
            }
            file.delete();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Must come first: the private alter helpers and getOldUser, reached through copyOldUsers,
        // read this field, not the db parameter.
        this.db = db;
        // 各版本依次向下贯穿执行升级
        switch (oldVersion) {
        // These three helpers use plain CREATE TABLE inside a catch. If a table already exists,
        // the error is only logged and the fall-through continues.
        case 1:
            createMsgTable(db);
            createIdAndTimestampTable(db);
            createUnReadMsg(db);
        case DB_VERSION_220:
            // Reads the user table through the field db and writes through mExternalDB, the user
            // database that DatabaseUtilEx keeps, which is open only during the copy.
            copyOldUsers(db);
        case DB_VERSION_230:
            // This step drops the msg table with no IF EXISTS and no catch. An SQL error here ends
            // onUpgrade with an exception, and any stored msg rows are lost when the table is
            // rebuilt.
            alterMsgTableAddMsgId();
        case DB_VERSION_300:
            createAdvTable(db);
            createThirdLoginTable(db);
            createThirdRegistTable(db);
            createFqcyLimitTable(db);
            createMenuTable(db);
            // IF EXISTS lets this drop succeed even if msg is absent. systemmsg is created with IF
            // NOT EXISTS, so the later rebuild in the version 6 step is what gives older rows the
            // current columns.
            db.execSQL("DROP TABLE IF EXISTS msg");
            createSystemMsgTable(db);
        case DB_VERSION_400:
            createAnnReadFlagTable(db);
        case DB_VERSION_403:
            // Drops and recreates systemmsg, so existing rows are discarded and the table takes
            // the full current schema, including business_category and the media columns.
            alterSystemMessageAddBussinessCategory();
        case DB_VERSION_420:
            // SQLite rejects ADD COLUMN when the column is already present. That happens when menu
            // and adv were just created by the version 4 step with long_title and scheme_url. The
            // catch lets the upgrade go on.
            try {
                db.execSQL("alter table menu add column long_title TEXT ;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table adv add column scheme_url TEXT ;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Both tables are created with IF NOT EXISTS and already carry the media columns that
            // alterMsgAddMedia later tries to add.
            createMessageCenterTable(db);
            createSiteMessageTable(db);
        case DB_VERSION_430:
            // A menu table made by createMenuTable already has id, so this ALTER fails and its
            // catch absorbs the error.
            alterMenuTableAddId();
        case DB_VERSION_440:
            // As with the earlier ALTERs, an adv table created in the version 4 step already has
            // lottery_id, so the failure is caught and the upgrade goes on.
            try {
                db.execSQL("alter table adv add column lottery_id TEXT ;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            alterMsgAddMedia();
        case DB_VERSION_450:
            // Last step, taking version 10 to 11. The switch has no case for DB_VERSION itself, so
            // nothing runs when the stored version is already current.
            createAnnNewTable(db);
        }

    }

    /**
     * Each table has its own try block, so a failure on message_center does not stop the systemmsg
     * changes. Within a block, the first ALTER that fails skips the rest of that block. For tables
     * created by the current create helpers, the first ALTER already fails because media_type
     * exists.
     */
    private void alterMsgAddMedia() {
        try {
            db.execSQL("alter table " + TABLE_MESSAGE_CENTER_NAME + " add column media_type INTEGER;");
            db.execSQL("alter table " + TABLE_MESSAGE_CENTER_NAME + " add column media_url TEXT;");
            db.execSQL("alter table " + TABLE_MESSAGE_CENTER_NAME + " add column media_file_size Long;");
            db.execSQL("alter table " + TABLE_MESSAGE_CENTER_NAME + " add column media_duration Long;");
            db.execSQL("alter table " + TABLE_MESSAGE_CENTER_NAME + " add column media_obj_id varchar(100);");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("alter table " + TABLE_SYSTEM_MSG_NAME + " add column media_type INTEGER;");
            db.execSQL("alter table " + TABLE_SYSTEM_MSG_NAME + " add column media_url TEXT;");
            db.execSQL("alter table " + TABLE_SYSTEM_MSG_NAME + " add column media_file_size Long;");
            db.execSQL("alter table " + TABLE_SYSTEM_MSG_NAME + " add column media_duration Long;");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void alterMenuTableAddId() {
        try {
            db.execSQL("alter table " + TABLE_MENU_NAME + " add column id INTEGER ;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 该表主要多加一字段msgId
     */
    private void alterMsgTableAddMsgId() {
        // No IF EXISTS and no catch, unlike the create helpers. A missing msg table makes this
        // throw out of onUpgrade.
        db.execSQL("drop table " + "msg");
        createMsgTable(db);
    }

    private void alterSystemMessageAddBussinessCategory() {
        // Dropping rather than altering discards every stored system message at this step.
        db.execSQL("drop table " + TABLE_SYSTEM_MSG_NAME);
        createSystemMsgTable(db);
    }

    /**
     * 拷贝旧库中的用户数据
     */
    private void copyOldUsers(SQLiteDatabase db) {
        // getAllOldUser reads through the field db, which onUpgrade set to the database being
        // upgraded. With no rows it returns an empty array, and the external file is neither
        // opened nor created.
        UserTO[] users = getAllOldUser();
        if (null != users && 0 < users.length) {
            File file = DatabaseUtilEx.getExternalDbFile(mContext);
            // Checked before opening, because openOrCreateDatabase creates a missing file. Only a
            // file that did not exist gets the user table created, since createUserTable has no IF
            // NOT EXISTS.
            boolean created = !file.exists();
            mExternalDB = SQLiteDatabase.openOrCreateDatabase(file, null);
            if (created) {
                createUserTable(mExternalDB);
            }
            for (int i = 0; i < users.length; i++) {
                // Each user goes through saveUser, so a MID already stored in the external file is
                // updated instead of inserted twice.
                saveUser(users[i]);
            }
            // Closing and nulling the field returns insertUser, updateUser, deleteUser and getUser
            // to their closed-database results once the copy ends.
            mExternalDB.close();
            mExternalDB = null;
        }
    }

    /**
     * 如果该用户之前存放过，将会覆盖
     * 
     * @param to
     *            用户Bean
     */
    public void saveUser(UserTO to) {
        // Tries an insert first. inserUser returns false when the MID is already stored or the
        // insert fails, and only then is updateUser run. For example, a MID already present takes
        // the update path and keeps its primary key row.
        if (null == to) {
            return;
        }

        if (!inserUser(to)) {
            updateUser(to);
        }
    }

    public UserTO[] getAllOldUser() {
        // -1 means no limit: the sized overload treats any negative limit as "return every row".
        return getAllOldUser(-1);
    }

    /**
     * 根据MID更新用户，MID不可改
     * 
     * @param to
     *            用户Bean
     * @return
     */
    public int updateUser(UserTO to) {
        // The MID is used only in the WHERE clause and never put into the values, so the key
        // cannot change. TOKEN, USERNAME, NICKNAME and ENCRYPTED_STR_V4 are all gated on the same
        // getEncryptedStr() test. An empty encrypted string therefore leaves all four stored
        // values as they are. LAST_LOGIN_TIME is written only when above 0.
        String who = "MID" + "=?";
        String[] args = new String[] { Long.toString(to.getMid()) };
        ContentValues cv = new ContentValues();
        if (!TextUtils.isEmpty(to.getEncryptedStr())) {
            cv.put("TOKEN", to.getAccessToken());
        }
        if (!TextUtils.isEmpty(to.getEncryptedStr())) {
            cv.put("USERNAME", to.getUsername());
        }
        if (!TextUtils.isEmpty(to.getEncryptedStr())) {
            cv.put("NICKNAME", to.getNickname());
        }
        if (to.getLastLoginTime() > 0) {
            cv.put("LAST_LOGIN_TIME", to.getLastLoginTime());
        }
        if (!TextUtils.isEmpty(to.getEncryptedStr())) {
            cv.put("ENCRYPTED_STR_V4", to.getEncryptedStr());
        }
        // If nothing was added, the values are empty. SQLiteDatabase.update rejects an empty set
        // by throwing, and the overload below turns that into 0.
        return updateUser(cv, who, args);
    }

    /**
     * Returns the number of rows changed. It returns 0 when the external database is closed, when
     * no row matches, or when update throws for any reason.
     */
    public int updateUser(ContentValues cv, String whereClause, String[] whereArgs) {
        if (null == mExternalDB) {
            return 0;
        }
        try {
            return mExternalDB.update(TABLE_USERS_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 插入用户，用户已存在时返回false
     */
    public boolean inserUser(UserTO to) {
        // Returns false for a null user, for an existing MID, and for a failed insert. saveUser
        // cannot tell these cases apart and falls back to updateUser.
        if (null == to) {
            return false;
        }
        // query the user exists
        String who = "MID" + "=?";
        String[] args = new String[] { Long.toString(to.getMid()) };
        Cursor cursor = null;
        boolean exists = false;
        try {
            // getUser returns null when mExternalDB is closed. exists then stays false, the insert
            // below returns 0, and this method reports false.
            cursor = getUser(new String[] { "MID" }, who, args, null);
            if (null != cursor && 0 < cursor.getCount()) {
                exists = true;
            }
        } catch (Exception e) {
            // If reading the lookup throws, any row stored under this MID is removed, so the
            // insert below starts from a clean slot.
            deleteUser(to.getMid());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        if (exists) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("MID", to.getMid());
        cv.put("TOKEN", to.getAccessToken());
        cv.put("USERNAME", to.getUsername());
        cv.put("NICKNAME", to.getNickname());
        cv.put("LAST_LOGIN_TIME", to.getLastLoginTime());
        // The boolean is stored as 1 or 0, and getAllOldUser reads it back by comparing with 1.
        cv.put("IS_FAST", to.isFast() ? 1 : 0);
        cv.put("ENCRYPTED_STR_V4", to.getEncryptedStr());

        // SQLiteDatabase.insert returns the new row id or -1 on error, and insertUser adds 0 for a
        // closed database or an exception. Only a positive id counts as success.
        return insertUser(cv) > 0 ? true : false;
    }

    /**
     * 向SDK的数据库中插入SDK已登录的用户
     * 
     * @param cv
     *            {@link ContentValues} 一定要按{@link UserColumns}中的字段插入
     * @return
     */
    public long insertUser(ContentValues cv) {
        // Passes through insert's row id, which is -1 on a failed insert such as a duplicate MID.
        // It returns 0 when the external database is closed or an exception is thrown.
        if (null == mExternalDB) {
            return 0;
        }
        long result = 0;
        try {
            result = mExternalDB.insert(TABLE_USERS_NAME, null, cv);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * 从SDK的数据中删除用户信息
     * 
     * @param where
     *            SQL where条件，如为null则会全部删除
     * @param whereArg
     *            where条件中的where字段
     * @return
     */
    public int deleteUser(String where, String[] whereArg) {
        // Returns the number of rows deleted. It returns 0 when the external database is closed or
        // delete throws.
        if (null == mExternalDB) {
            return 0;
        }
        int result = 0;
        try {
            result = mExternalDB.delete(TABLE_USERS_NAME, where, whereArg);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * 根据MID删除用户
     * 
     * @param mid
     * @return
     */
    public int deleteUser(long mid) {
        // Wraps the generic delete with a MID=? clause. A MID with no stored row and a closed
        // database both give 0.
        int result = 0;
        try {
            result = deleteUser("MID" + "=?", new String[] { Long.toString(mid) });
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * 从SDK数据库中获取用户信息
     * 
     * @param project
     *            字段，传null则全取
     * @param where
     *            查询条件，传null则全查
     * @param whereArg
     *            查询条件参数，防止SQL注入
     * @param order
     *            查询结果集的排序，传null则默认排序
     * @return
     */
    public Cursor getUser(String[] project, String where, String[] whereArg, String order) {
        // The caller owns the returned cursor and must close it. The result is null when the
        // external database is closed or the query throws.
        if (null == mExternalDB) {
            return null;
        }

        Cursor result;
        try {
            result = mExternalDB.query(TABLE_USERS_NAME, project, where, whereArg, null, null, order);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Same contract as getUser, but it queries the helper's own database through the field db. It
     * returns null before onUpgrade has set that field.
     */
    public Cursor getOldUser(String[] project, String where, String[] whereArg, String order) {
        if (null == db) {
            return null;
        }

        Cursor result;
        try {
            result = db.query(TABLE_USERS_NAME, project, where, whereArg, null, null, order);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * 按最后登录时间倒序获取用户
     * 
     * @param limit
     * @return
     */
    public UserTO[] getAllOldUser(int limit) {
        // Rows come newest login first. The array length is the row count when limit is negative
        // or larger than the count, and limit otherwise. For example, 5 rows with limit 3 give an
        // array of 3 and the loop breaks after the third row, while 2 rows with limit 3 give an
        // array of 2. Any exception yields an empty array, and finally closes the cursor in every
        // case.
        Cursor cursor = null;
        try {
            cursor = getOldUser(null, null, null, "LAST_LOGIN_TIME" + " desc");
            if (null != cursor) {
                UserTO[] tos = new UserTO[limit < 0 || cursor.getCount() < limit ? cursor.getCount() : limit];
                // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is
                // skipped and the zero-length array is returned.
                cursor.moveToFirst();
                int index = 0;
                while (!cursor.isAfterLast()) {
                    UserTO to;
                    to = new UserTO();
                    // Columns are looked up by name in the old table's own columns, which lack
                    // the later ones UserColumns.getAll names.
                    to.setMid(cursor.getLong(cursor.getColumnIndex("MID")));
                    to.setAccessToken(cursor.getString(cursor.getColumnIndex("TOKEN")));
                    to.setUsername(cursor.getString(cursor.getColumnIndex("USERNAME")));
                    to.setNickname(cursor.getString(cursor.getColumnIndex("NICKNAME")));
                    to.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("LAST_LOGIN_TIME")));
                    to.setIsFast(cursor.getInt(cursor.getColumnIndex("IS_FAST")) == 1);

                    tos[index] = to;
                    index++;
                    // Stops at the array's length when a limit applies. A negative limit never
                    // equals index, so the loop runs to the end of the cursor.
                    if (index == limit) {
                        break;
                    }
                    cursor.moveToNext();
                }
                return tos;
            } else {
                return new UserTO[0];
            }

        } catch (Exception e) {
            return new UserTO[0];
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Plain CREATE TABLE with no catch, so calling it on a database that already has the user
     * table throws. copyOldUsers therefore calls it only for a newly created file. MID is the
     * primary key, which is what makes a second insert for the same user fail.
     */
    private void createUserTable(SQLiteDatabase db) {
        String createSql = "create table " + TABLE_USERS_NAME + " ( " + "MID"
                + " Long primary key," + "TOKEN" + " varchar(100),"
                + "USERNAME" + " varchar(100)," + "NICKNAME"
                + " varchar(100)," + "LAST_LOGIN_TIME" + " Long,"
                + "IS_FAST" + " integer," + "LOGIN_STR"
                + " varchar(200)," + "ENCRYPTED_STR_V4" + " varchar(800),"
                + "PASSWORD" + " varchar(100));";
        db.execSQL(createSql);
    }

    /**
     * Used by the version 1 step and after the msg drop. If the table already exists the error is
     * only logged.
     */
    private void createMsgTable(SQLiteDatabase db) {
        String createTable = "create table " + TABLE_MSG_NAME + " ( "
                + "MSG_ID" + " Long primary key," + "CONTENT"
                + " varchar," + "MID" + " varchar,"
                + "CREATED_BY_INFO" + " varchar,"
                + "CREATED_AVATAR" + " varchar," + "IS_READ"
                + " integer," + "DATE_TIMES_TAMP" + " varchar,"
                + "CREATED_DATE" + " varchar);";
        try {
            db.execSQL(createTable);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * IF NOT EXISTS makes a repeat call harmless but also leaves an older table's columns
     * unchanged. Rows inserted without business_category get 0.
     */
    private void createSystemMsgTable(SQLiteDatabase db) {
        String createTable = "CREATE TABLE IF NOT EXISTS "
                + TABLE_SYSTEM_MSG_NAME + "(" + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id" + " INTEGER,"
                + "sender_nickname" + " TEXT,"
                + "title" + " TEXT," + "url"
                + " TEXT," + "content" + " TEXT,"
                + "contentText" + " TEXT,"
                + "business_category" + " INTEGER default 0,"
                + "publish_time" + " TEXT,"
                + "read" + " INTEGER,"
                + "media_type" + " INTEGER,"
                + "media_url" + " TEXT,"
                + "media_file_size" + " Long,"
                + "media_duration" + " Long" + ");";

        try {
            db.execSQL(createTable);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain CREATE TABLE inside a catch, so on a repeat call an existing table is kept and the
     * error is only printed.
     */
    private void createIdAndTimestampTable(SQLiteDatabase db) {
        String createLastAskTimestamp = "create table " + TABLE_TIMESTAMP_NAME
                + " ( " + "ID" + " integer primary key autoincrement,"
                + "MID" + " varchar," + "TIMESTAMP"
                + " varchar);";

        try {
            db.execSQL(createLastAskTimestamp);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the timestamp table: an existing unread table is left as it is and the
     * failure is only logged.
     */
    private void createUnReadMsg(SQLiteDatabase db) {
        // 这张表中的unread字段是判断 此时有无必要查询系统后台有无更新短信
        String createSql = "create table " + TABLE_UN_READ_MSG_NAME + " ( "
                + "id" + " integer primary key autoincrement,"
                + "MID" + " varchar,"
                + "UNREAD" + " integer);";
        try {
            db.execSQL(createSql);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * The statement is built from AdvColumns names, so renaming a constant there changes the
     * column created here but not columns already stored in an existing database.
     */
    private void createAdvTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_ADV_NAME + "(" + AdvColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + AdvColumns.ADV_ID
                + " INTEGER," + AdvColumns.ADV_TITLE + " TEXT," + AdvColumns.ADV_PIC
                + " TEXT," + AdvColumns.ADV_URL + " TEXT," + AdvColumns.ADV_SCHEME_URL + " TEXT,"
                + AdvColumns.ADV_TRIGGER_POINT + " INTEGER," + AdvColumns.ADV_LOTTERY_ID + " INTEGER);";

        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * IF NOT EXISTS plus a catch means both onCreate and the version 4 upgrade step can call this
     * without failing on an existing table.
     */
    private void createThirdLoginTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_THIRD_LOGIN_NAME + "("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title" + " TEXT," + "login_type"
                + " INTEGER," + "pic" + " TEXT," + "pic_press"
                + " TEXT," + "url" + " TEXT," + "support"
                + " INTEGER);";

        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void createThirdRegistTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_THIRD_REGIST_NAME + "("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title" + " TEXT," + "regist_type"
                + " INTEGER," + "pic" + " TEXT," + "pic_press"
                + " TEXT," + "url" + " TEXT," + "support"
                + " INTEGER);";

        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guard pattern as the other feature tables: an existing frequency_limit table is kept,
     * and any other SQL error is only logged.
     */
    private void createFqcyLimitTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_FQCY_LIMIT_NAME + "("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "res" + " TEXT," + "interval" + " INTEGER,"
                + "times" + " INTEGER," + "roll" + " INTEGER);";

        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Already includes long_title and id, which the version 7 and 8 upgrade steps otherwise add by
     * ALTER. That is why those ALTERs fail harmlessly on a table created here.
     */
    private void createMenuTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_MENU_NAME + "(" + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + "action"
                + " INTEGER," + "pic" + " TEXT," + "pic_press"
                + " TEXT," + "title" + " TEXT," + "long_title" + " TEXT,"
                + "url" + " TEXT," + "support" + " TEXT,"
                + "trigger_point" + " INTEGER," + "id" + " INTEGER);";

        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Column names come from AnnColumns; an existing table is kept unchanged because of IF NOT
     * EXISTS.
     */
    private void createAnnReadFlagTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_ANN_READ_FLAG + "(" + AnnColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + AnnColumns.ID + " INTEGER,"
                + AnnColumns.ISREADED + " INTEGER," + AnnColumns.NEEDSHOW + " INTEGER" + ");";

        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Column names come from AnnNewColumns. onCreate and the version 10 upgrade step both call
     * this, and IF NOT EXISTS keeps a second call from failing.
     */
    private void createAnnNewTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_ANN_NEW + "(" + AnnNewColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + AnnNewColumns.ID + " INTEGER,"
                + AnnNewColumns.OBJID + " varchar(100)," + AnnNewColumns.READTIME + " Long,"
                + AnnNewColumns.NEXTSHOWTIME + " Long," + AnnNewColumns.FREQUENCYTYPE + " INTEGER,"
                + AnnNewColumns.ISFORCESHOW + " INTEGER," + AnnNewColumns.FREQUENCYHOURS + " INTEGER"
                + ");";
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * _id here is an ordinary Long column, not a key, so SQLite does not prevent duplicate values.
     * There is no catch: an error other than an existing table propagates out of onCreate or
     * onUpgrade.
     */
    private void createMessageCenterTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE_CENTER_NAME + "("
                + "_id" + " Long," + "name"
                + " varchar(100)," + "icon" + " varchar(100),"
                + "latest_msg_time" + " Long,"
                + "latest_msg_content" + " varchar(100),"
                + "new_msg_num" + " varchar(100),"
                + "sender_mid" + " Long,"
                + "session_id" + " varchar(200),"
                + "media_type" + " INTEGER,"
                + "media_url" + " TEXT,"
                + "media_file_size" + " Long,"
                + "media_duration" + " Long,"
                + "media_obj_id" + " varchar(100)"
                + ");";

        db.execSQL(sql);
    }

    /**
     * Like the message center table, _id is a plain column with no key or uniqueness, and errors
     * other than an existing table propagate to the caller.
     */
    private void createSiteMessageTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_SITE_MESSAGE_NAME + "("
                + "_id" + " Long,"
                + "content" + " varchar(100),"
                + "createTime" + " varchar(100),"
                + "sourceId" + " varchar(100),"
                + "objId" + " varchar(100),"
                + "readStatus" + " varchar(100),"
                + "isNotice" + " varchar(200),"
                + "receiveMid" + " varchar(100),"
                + "sendMid" + " varchar(100),"
                + "sendTag" + " varchar(200),"
                + "sessionId" + " varchar(200)"
                + ");";

        db.execSQL(sql);
    }

}
