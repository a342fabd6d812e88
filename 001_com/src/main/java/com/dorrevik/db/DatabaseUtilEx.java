/*
 * Stores the SDK's local state in SQLite, split between two stores. Saved login accounts live in a
 * standalone database file under the app's root directory. Adverts, announcement flags,
 * third-party login and registration entries, system, center and site messages, menu items, unread
 * counts and timestamps live in the database opened through DBHelper. One lazily built instance is
 * handed out by getInstance and torn down by destroy. Each account method reaches initExternalDb
 * through the low-level query, insert, update and delete helpers, so the account file is opened,
 * upgraded and migrated on first use. Most failures are caught and printed, so callers get empty
 * lists, zeros, false, null or "-1" instead of exceptions.
 */
package com.dorrevik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.data.UriHelper;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.data.to.AnnouncementDetailTO;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.FloatMenuItemTO;
import com.dorrevik.data.to.MessageTO;
import com.dorrevik.data.to.SiteMessageDetailListTO;
import com.dorrevik.data.to.SystemMessageTO;
import com.dorrevik.data.to.ThirdLoginTO;
import com.dorrevik.data.to.ThirdRegistTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.permission.PermissionUtil;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.StorageManager;
import com.dorrevik.util.Util;
import com.dorrevik.util.udid.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements DatabaseUtil's storage methods over the two stores. The constructor is protected, so
 * code outside the package and its subclasses obtains the object through getInstance.
 */
class DatabaseUtilEx extends DatabaseUtil {
    private static final String TAG = DatabaseUtil.class.getSimpleName();
    /**
     * Process-wide singleton, typed as the parent class. destroy() clears it, so the next
     * getInstance call builds a fresh object.
     */
    private static DatabaseUtil instance;

    /**
     * Synchronized so two threads racing on the first call cannot both construct an instance. Once
     * the instance exists, the context passed on later calls is ignored and the first caller's
     * context is kept.
     */
    public synchronized static DatabaseUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseUtilEx(context);
        }
        return instance;
    }

    /**
     * The same relative directory and file name are used twice: under the app root for the current
     * account file, and under the shared storage root for the older file that checkOldUserDbExists
     * looks for.
     */
    private static final String SDK_DIR_NAME = "/dorrevik/SDK3.1/";
    private static final String SDK_FILE_NAME = "user.db.dorrevik";
    /**
     * Account database, opened lazily by initExternalDb. It is null before first use, after an
     * open failure and after onDestroy, and the account helpers return their empty defaults while
     * it is null.
     */
    private SQLiteDatabase mExternalDB;
    private Context mContext;
    /**
     * Source of the database used by every non-account method; those methods ask it for a readable
     * or writable handle on each call rather than reusing the db field.
     */
    private DBHelper mDbHelper;
    /**
     * Handle opened once in the constructor and read directly only by getAnnNeedShow, queryAnnById
     * and returnAnnById. If the constructor failed, it stays null and those three return their
     * default result.
     */
    private SQLiteDatabase db;
    protected static String macAddress;

    public static String dorrevik_lastuser_name = null;

    /**
     * Builds the path <app root>/SDK_DIR_NAME/SDK_FILE_NAME and creates the directories as a side
     * effect. If the directories cannot be created, the later open in initExternalDb throws and is
     * caught there, leaving mExternalDB null.
     */
    static File getExternalDbFile(Context context) {
        LogUtil.e("use app-private externalDb");
        // File(File, String) resolves the leading slash of SDK_DIR_NAME relative to the parent, so
        // the directory ends up inside the app root and not at the filesystem root.
        File rootDir = new File(FileUtil.getAppRootDir(context), SDK_DIR_NAME);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return new File(rootDir, SDK_FILE_NAME);
    }

    /**
     * Does work only while mExternalDB is null, so repeated calls from every account helper are
     * cheap after the first success. The order is fixed: open the file, create the table if the
     * file is new, add missing columns, then migrate old accounts.
     */
    @Override
    public void initExternalDb() {
        if (mExternalDB == null) {
            try {
                File dbFile = getExternalDbFile(mContext);
                // Existence is tested before opening because openOrCreateDatabase creates the
                // file. Only a file that did not exist beforehand gets createUserTable; an
                // existing file keeps its table as it is.
                if (!dbFile.exists()) {
                    mExternalDB = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                    createUserTable(mExternalDB);
                } else {
                    mExternalDB = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                }
                // Runs on every first open, for new and existing files alike, so a file written
                // with fewer columns gains them here. An ALTER that throws inside checkColumnExist
                // jumps to the catch below and skips the remaining checks and the migration;
                // mExternalDB is already set, so later calls do not retry them.
                checkColumnExist(mExternalDB, TABLE_USERS_NAME, "ENCRYPTED_STR_V4");
                checkColumnExist(mExternalDB, TABLE_USERS_NAME, "ENCRYPTED_STR");
                checkColumnExist(mExternalDB, TABLE_USERS_NAME, "AVATAR");
                checkColumnExist(mExternalDB, TABLE_USERS_NAME, "PH");
                checkColumnExist(mExternalDB, TABLE_USERS_NAME, "ENCRYPTED_STR_V4_5");
                checkColumnExist(mExternalDB, TABLE_USERS_NAME, "LAST_LOGIN_TYPE", "Integer");
                checkColumnExist(mExternalDB, TABLE_USERS_NAME, "BUY_CHANNEL");
                checkColumnExist(mExternalDB, TABLE_USERS_NAME, "SHOW_PRIVACY", "Integer");

                // The migration runs at most once per install, because checkOldUserDbExists
                // records a flag. insertUser(UserTO) skips any MID already present, so accounts
                // already in the new file are not overwritten by older copies.
                if (checkOldUserDbExists()) {
                    List<UserTO> userlist = getAllOldUserList();
                    if (userlist != null && userlist.size() > 0) {
                        for (UserTO user : userlist) {
                            Log.d("DeviceInfo", "DatabaseUtilEx insertOldUser mid = " + user.getMid());
                            // insertUser calls getUser, which calls initExternalDb again; that
                            // nested call returns at once because mExternalDB is already assigned,
                            // so there is no recursion.
                            insertUser(user);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("downjor", "未能读取历史账号信息");
            }
        }
    }

    /**
     * Closes the databases through onDestroy and drops the singleton. A later getInstance then
     * builds a new object with whatever context it is given.
     */
    public static void destroy() {
        if (instance != null) {
            instance.onDestroy();
            instance = null;
        }
    }

    /**
     * Shorthand for a text column. Example: a missing AVATAR column is added as "AVATAR
     * varchar(800)".
     */
    private static boolean checkColumnExist(SQLiteDatabase db, String tableName, String column) {
        return checkColumnExist(db, tableName, column,"varchar(800)");
    }

    /**
     * Returns true when the column already exists. A false result means an ALTER TABLE was just
     * issued to add it. The probe reads the column names of a one-row SELECT, which works even on
     * an empty table, since a cursor reports its columns without rows. If the probe query itself
     * throws, the result stays false and the ALTER is still attempted. The ALTER names the table
     * literally as user, the same value held by TABLE_USERS_NAME.
     */
    private static boolean checkColumnExist(SQLiteDatabase db, String tableName, String column,String columnType) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // 查询一行
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1", null);
            // getColumnIndex returns -1 for an unknown name. Example: on a file created before PH
            // existed, this yields -1, result is false, and the ALTER below adds PH.
            result = (cursor != null && cursor.getColumnIndex(column) != -1);
        } catch (Exception e) {
            // ignore, the column is added below
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (!result) {
            // The ALTER sits outside the try, so its failure propagates to the caller, which is
            // initExternalDb's catch.
            db.execSQL("alter table user add column " + column + " " + columnType + " ;");
        }
        return result;
    }

    /**
     * Builds the CREATE TABLE statement for a new account file. MID is the primary key, so a
     * second row with the same MID is rejected by SQLite; that is why insertUser checks for the
     * MID first. Any failure is printed and swallowed, and initExternalDb then runs its column
     * checks against whatever table exists.
     */
    private static void createUserTable(SQLiteDatabase db) {
        try {
            StringBuilder create_sql = new StringBuilder();
            create_sql.append("create table ").append(TABLE_USERS_NAME).append(" ( ")
                    .append("MID").append(" Long primary key,")
                    .append("TOKEN").append(" varchar(100),")
                    .append("USERNAME").append(" varchar(100),")
                    .append("NICKNAME").append(" varchar(100),")
                    .append("LAST_LOGIN_TIME").append(" Long,")
                    .append("IS_FAST").append(" integer,")
                    .append("LOGIN_STR").append(" varchar(200),")
                    .append("ENCRYPTED_STR_V4").append(" varchar(800),")
                    .append("PASSWORD").append(" varchar(100));")
                    .append("AVATAR").append(" varchar(800),")
                    .append("PH").append(" varchar(800),");
            db.execSQL(create_sql.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the context for preference, permission and current-user lookups, builds DBHelper and
     * eagerly opens a writable handle. On failure the fields stay null; the methods below reach
     * mDbHelper inside try blocks, so they fall back to their default result instead of crashing.
     */
    protected DatabaseUtilEx(Context context) {
        super();
        try {
            mContext = context;
            mDbHelper = new DBHelper(context);
            db = mDbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes DBHelper and both standalone account files and nulls them. mContext is kept, so a
     * later account call through initExternalDb can reopen the account file. The old file is not
     * reopened, because the migration flag is already saved.
     */
    @Override
    public void onDestroy() {

        if (null != mDbHelper) {
            mDbHelper.close();
            mDbHelper = null;
        }

        if (mExternalDB != null) {
            mExternalDB.close();
            mExternalDB = null;
        }

        if (mOldExternalDB != null) {
            mOldExternalDB.close();
            mOldExternalDB = null;
        }
    }

    /**
     * Older account file on shared storage. It is set only by checkOldUserDbExists, read only by
     * getOldUser, and stays open until onDestroy.
     */
    private SQLiteDatabase mOldExternalDB;

    /**
     * Returns true only when the old file exists and was opened into mOldExternalDB. The boolean
     * preference is saved as true before the file is looked for, so after one run with storage
     * read permission the check never repeats, even if no old file was found. Without that
     * permission, the preference stays false and the check is tried again on a later open.
     */
    private boolean checkOldUserDbExists() {
        boolean isExist = false;
        try {
            if (!Util.getFromSharedPreferences(mContext, "dj_key_has_copy_olduserdb_to_newuserdb", false)) {
                if (PermissionUtil.isPermissionGranted(mContext, "android.permission.READ_EXTERNAL_STORAGE")) {
                    Util.sharedPreferencesSave(mContext, "dj_key_has_copy_olduserdb_to_newuserdb", true);
                    // Same relative directory as the current file, but rooted at the shared
                    // external storage directory.
                    File dbPath = new File(StorageManager.getExternalStorageDirectory().getAbsolutePath() + SDK_DIR_NAME);
                    if (!dbPath.exists()) {
                        return false;
                    }

                    File dbFile = new File(dbPath, SDK_FILE_NAME);
                    if (dbFile.exists()) {
                        Log.d("DeviceInfo", "DatabaseUtilEx checkOldUserDbExists mOldExternalDB exists");
                        mOldExternalDB = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                        isExist = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Reads every account from the older file, newest login first, into UserTO objects for
     * migration. It returns an empty list when the old file is not open or the query fails. If a
     * row throws part-way, the accounts read before it are kept and returned.
     */
    private List<UserTO> getAllOldUserList() {
        List<UserTO> list = new ArrayList<UserTO>();
        Cursor cursor = null;
        try {

            String selection = null;
            String[] selectionArgs = null;

            // When the channel flag is on, only rows whose BUY_CHANNEL holds "1" are read. That is
            // the same tag insertUser and updateUser write under the same flag.
            if (SchemeUtil.isSygMLChannelFlag(mContext)) {
                selection = "BUY_CHANNEL=?";
                selectionArgs = new String[] { "1" };
            }

            cursor = getOldUser(UserColumns.getAll(), selection, selectionArgs, "LAST_LOGIN_TIME desc");
            if (cursor != null) {
                // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    UserTO user = new UserTO();
                    // A column absent from the old file gives index -1, and reading index -1
                    // throws. The outer catch then ends the loop and returns the users read so
                    // far.
                    user.setMid(cursor.getLong(cursor.getColumnIndex("MID")));
                    user.setAccessToken(cursor.getString(cursor.getColumnIndex("TOKEN")));
                    user.setUsername(cursor.getString(cursor.getColumnIndex("USERNAME")));
                    user.setNickname(cursor.getString(cursor.getColumnIndex("NICKNAME")));
                    user.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("LAST_LOGIN_TIME")));
                    // IS_FAST is stored as 1 or 0; any value other than 1 reads back as false.
                    user.setIsFast(cursor.getInt(cursor.getColumnIndex("IS_FAST")) == 1);
                    user.setEncryptedStr(cursor.getString(cursor.getColumnIndex("ENCRYPTED_STR_V4")));
                    user.setAvatar(cursor.getString(cursor.getColumnIndex("AVATAR")));
                    user.setPh(cursor.getString(cursor.getColumnIndex("PH")));
                    user.setNewEncryptedStr(cursor.getString(cursor.getColumnIndex("ENCRYPTED_STR_V4_5")));
                    user.setLastLoginType(cursor.getInt(cursor.getColumnIndex("LAST_LOGIN_TYPE")));
                    list.add(user);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns null when no old file was opened or the query throws. The caller owns the cursor and
     * must close it.
     */
    private final Cursor getOldUser(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (mOldExternalDB == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = mOldExternalDB.query(TABLE_USERS_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            // Do Nothing
        }
        return c;
    }

    /**
     * Same row mapping and channel filter as getAllOldUserList, but reads the current file through
     * getUser. The first call therefore also opens, upgrades and migrates the file. The list is
     * ordered by LAST_LOGIN_TIME, largest first, and is empty rather than null on failure.
     */
    @Override
    public List<UserTO> getAllUserList() {
        List<UserTO> list = new ArrayList<UserTO>();
        Cursor cursor = null;
        try {

            String selection = null;
            String[] selectionArgs = null;

            if (SchemeUtil.isSygMLChannelFlag(mContext)) {
                selection = "BUY_CHANNEL=?";
                selectionArgs = new String[] { "1" };
            }

            cursor = getUser(UserColumns.getAll(), selection, selectionArgs, "LAST_LOGIN_TIME desc");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    UserTO user = new UserTO();
                    user.setMid(cursor.getLong(cursor.getColumnIndex("MID")));
                    user.setAccessToken(cursor.getString(cursor.getColumnIndex("TOKEN")));
                    user.setUsername(cursor.getString(cursor.getColumnIndex("USERNAME")));
                    user.setNickname(cursor.getString(cursor.getColumnIndex("NICKNAME")));
                    user.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("LAST_LOGIN_TIME")));
                    user.setIsFast(cursor.getInt(cursor.getColumnIndex("IS_FAST")) == 1);
                    user.setEncryptedStr(cursor.getString(cursor.getColumnIndex("ENCRYPTED_STR_V4")));
                    user.setAvatar(cursor.getString(cursor.getColumnIndex("AVATAR")));
                    user.setPh(cursor.getString(cursor.getColumnIndex("PH")));
                    user.setNewEncryptedStr(cursor.getString(cursor.getColumnIndex("ENCRYPTED_STR_V4_5")));
                    user.setLastLoginType(cursor.getInt(cursor.getColumnIndex("LAST_LOGIN_TYPE")));
                    list.add(user);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Insert-or-update keyed by MID. PH on the passed object is first replaced with the value
     * signParam derives from the phone, so the caller's UserTO is changed. If insertUser reports
     * the MID already exists or the insert fails, updateUser writes only the non-empty fields.
     */
    @Override
    public void saveUser(UserTO user) {
        if (user == null) {
            return;
        }
        user.setPh(signParam(user.getPhone()));

        if (!insertUser(user)) {
            updateUser(user);
        }
    }

    /**
     * Returns true only when a new row was written. The MID lookup comes first because MID is the
     * primary key. Example: with MID 1001 stored, getCount is 1, isContain is true and the method
     * returns false without writing. If the lookup throws, the row for that MID is deleted and the
     * insert proceeds.
     */
    @Override
    public boolean insertUser(UserTO user) {
        if (user == null) {
            return false;
        }

        boolean isContain = false;

        {
            Cursor cursor = null;
            try {
                cursor = getUser(new String[] { "MID" }, "MID=?", new String[] { Long.toString(user.getMid()) },
                        null);
                // getUser swallows its own query errors and returns null, which counts here as
                // "not contained".
                isContain = (cursor != null && cursor.getCount() > 0);
            } catch (Exception e) {
                deleteUser(user.getMid());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (isContain)
            return false;

        ContentValues values = new ContentValues();
        values.put("MID", user.getMid());
        values.put("TOKEN", user.getAccessToken());
        values.put("USERNAME", user.getUsername());
        values.put("NICKNAME", user.getNickname());
        values.put("LAST_LOGIN_TIME", user.getLastLoginTime());
        values.put("IS_FAST", user.isFast() ? 1 : 0);
        // Both encrypted strings are stored only when UriHelper.hasValidImei() is true; otherwise
        // those columns of the new row are left unset.
        if (UriHelper.hasValidImei()) {
            values.put("ENCRYPTED_STR_V4", user.getEncryptedStr());
        }
        values.put("AVATAR", user.getAvatar());
        values.put("PH", user.getPh());
        if (UriHelper.hasValidImei()) {
            values.put("ENCRYPTED_STR_V4_5", user.getNewEncryptedStr());
        }
        values.put("LAST_LOGIN_TYPE", user.getLastLoginType());
        values.put("SHOW_PRIVACY", user.getShowPrivacy());
        // Tags the row so that getAllUserList's BUY_CHANNEL filter finds it under the same flag.
        if (SchemeUtil.isSygMLChannelFlag(mContext)) {
            values.put("BUY_CHANNEL", "1");
        }

        // The low-level insert returns a positive row id on success, -1 when SQLite rejects the
        // row and 0 when the file is not open or an exception occurs. Only a positive id becomes
        // true.
        return insertUser(values) > 0;
    }

    /**
     * Opens the account file lazily first. It returns null when the file could not be opened or
     * the query throws, and the caller must close a returned cursor.
     */
    @Override
    public Cursor getUser(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        initExternalDb();
        if (mExternalDB == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = mExternalDB.query(TABLE_USERS_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            // Do Nothing
        }
        return c;
    }

    /**
     * Result follows SQLiteDatabase.insert: a row id, or -1 when the insert fails. The value is 0
     * when the file is not open or an exception was caught.
     */
    @Override
    public long insertUser(ContentValues values) {
        initExternalDb();
        if (mExternalDB == null) {
            return 0;
        }
        long lRet = 0;
        try {
            lRet = mExternalDB.insert(TABLE_USERS_NAME, null, values);

        } catch (Exception e) {
            // Do Nothing
        }

        return lRet;
    }

    /**
     * Builds a partial update so that empty values do not overwrite stored ones. TOKEN, USERNAME
     * and NICKNAME are written only when the encrypted string is non-empty. LAST_LOGIN_TIME and
     * SHOW_PRIVACY are written only when positive. LAST_LOGIN_TYPE is always written. Example:
     * with an empty encrypted string, avatar "a.png" and lastLoginType 2, the values hold only
     * AVATAR and LAST_LOGIN_TYPE. A null user throws here; saveUser checks for null before
     * calling.
     */
    @Override
    public int updateUser(UserTO user) {
        String[] selectionArgs = { Long.toString(user.getMid()) };
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(user.getEncryptedStr())) {
            values.put("TOKEN", user.getAccessToken());
        }
        if (!TextUtils.isEmpty(user.getEncryptedStr())) {
            values.put("USERNAME", user.getUsername());
        }
        if (!TextUtils.isEmpty(user.getEncryptedStr())) {
            values.put("NICKNAME", user.getNickname());
        }
        if (user.getLastLoginTime() > 0) {
            values.put("LAST_LOGIN_TIME", user.getLastLoginTime());
        }
        // The encrypted strings need both a non-empty value and a valid IMEI, matching the rule
        // insertUser uses.
        if (!TextUtils.isEmpty(user.getEncryptedStr()) && UriHelper.hasValidImei()) {
            values.put("ENCRYPTED_STR_V4", user.getEncryptedStr());
        }
        if (!TextUtils.isEmpty(user.getAvatar())) {
            values.put("AVATAR", user.getAvatar());
        }
        if (!TextUtils.isEmpty(user.getPh())) {
            values.put("PH", user.getPh());
        }
        if (!TextUtils.isEmpty(user.getNewEncryptedStr()) && UriHelper.hasValidImei()) {
            values.put("ENCRYPTED_STR_V4_5", user.getNewEncryptedStr());
        }
        values.put("LAST_LOGIN_TYPE", user.getLastLoginType());
        if (user.getShowPrivacy() > 0) {
            values.put("SHOW_PRIVACY", user.getShowPrivacy());
        }
        if (SchemeUtil.isSygMLChannelFlag(mContext)) {
            values.put("BUY_CHANNEL", "1");
        }

        // Returns the number of rows changed: 1 when the MID is stored, 0 when it is not.
        return updateUser(values, "MID=?", selectionArgs);
    }

    /**
     * Row count from SQLiteDatabase.update, or 0 when the file is not open or the update throws.
     */
    @Override
    public int updateUser(ContentValues values, String selection, String[] selectionArgs) {
        initExternalDb();
        if (mExternalDB == null) {
            return 0;
        }
        int lRet = 0;
        try {
            lRet = mExternalDB.update(TABLE_USERS_NAME, values, selection, selectionArgs);

        } catch (Exception e) {
            // Do Nothing
        }

        return lRet;
    }

    /**
     * Deletes the account row for one MID and returns the number of rows removed, which is 0 or 1
     * given the primary key. Any exception becomes 0.
     */
    @Override
    public int deleteUser(long mid) {
        try {
            return deleteUser("MID=?", new String[] { Long.toString(mid) });
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Passes the selection straight to SQLiteDatabase.delete, where a null selection removes every
     * account row. Returns 0 when the file is not open or the delete throws.
     */
    @Override
    public int deleteUser(String selection, String[] selectionArgs) {
        initExternalDb();
        if (mExternalDB == null) {
            return 0;
        }
        int lRet = 0;
        try {
            lRet = mExternalDB.delete(TABLE_USERS_NAME, selection, selectionArgs);

        } catch (Exception e) {
            // Do Nothing
        }

        return lRet;
    }

    /**
     * Keeps one unread count per signed-in user in the unread table, keyed by the current user's
     * MID. It returns false when no user is signed in, the query yields no cursor or an exception
     * is caught. Because lRet starts at 0, ++lRet > 0 is true, so the result is true whenever the
     * update or insert call does not return -1. Example: an update that matches 0 rows returns 0,
     * which still gives true.
     */
    @Override
    public boolean saveUnreadMsgNum(int unreadNum) {
        int lRet = 0;
        UserTO user = Util.getUserTO(mContext);
        if (user == null) {
            return false;
        }

        String strMid = String.valueOf(user.getMid());
        Cursor cursor = null;
        try {
            // This local handle shadows the db field; every non-announcement method asks DBHelper
            // for a fresh handle in the same way.
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            cursor = db.query("unread", null, "mid=?", new String[] { strMid }, null, null, null);
            if (cursor == null)
                return false;

            if (cursor.moveToFirst()) {
                // 已有该用户的记录，更新
                ContentValues values = new ContentValues();
                values.put("UNREAD", unreadNum);
                // The MID is a decimal rendering of a long, so concatenating it into the where
                // clause gives text such as mid = 1001.
                long flag = db.update("unread", values, "mid = " + strMid, null);
                return (flag == -1 ? false : ++lRet > 0);
            } else {
                // 没有该用户的记录，插入
                ContentValues values = new ContentValues();
                values.put("MID", strMid);
                values.put("UNREAD", unreadNum);
                long flag = db.insert("unread", null, values);
                return (flag == -1 ? false : ++lRet > 0);
            }

        } catch (Exception e) {
            // Do Nothing
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Returns the stored count as text. It returns "-1" when no user is signed in, no cursor or
     * row exists, or the stored value is empty. null is reachable only when an exception is
     * caught. Synchronized on the instance, as getTimestamp is.
     */
    @Override
    public synchronized String getUnreadMsgNum() {
        String unreadNum = null;
        UserTO user = Util.getUserTO(mContext);
        if (user == null) {
            return "-1";
        }
        String strMid = String.valueOf(user.getMid());
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            cursor = db.query("unread", null, "mid=?", new String[] { strMid }, null, null, null);
            if (cursor == null)
                return "-1";
            if (cursor.moveToFirst()) {
                // The count is read as a string, so a stored 3 comes back as "3".
                unreadNum = cursor.getString(cursor.getColumnIndex("UNREAD"));
                unreadNum = TextUtils.isEmpty(unreadNum) ? "-1" : unreadNum;
                return unreadNum;
            } else {
                return "-1";
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return unreadNum;
    }

    /**
     * Reads every advert, highest id first, and keeps those whose trigger_point equals the
     * argument; the filter runs in Java, not in SQL. getColumnIndexOrThrow makes a missing column
     * throw, and the catch then returns the matches found so far.
     */
    @Override
    public List<AdvTO> getAdvListFromPoint(int TriggerPoint) {
        ArrayList<AdvTO> AdvTOList = new ArrayList<AdvTO>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            cursor = db.query("adv", null, null, null, null, null, "id desc");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AdvTO advTO = new AdvTO();
                    advTO.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    advTO.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    advTO.setPic(cursor.getString(cursor.getColumnIndexOrThrow("pic")));
                    advTO.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    advTO.setSchemeUrl(cursor.getString(cursor.getColumnIndexOrThrow("scheme_url")));
                    int triggerPoint = cursor.getInt(cursor.getColumnIndexOrThrow("trigger_point"));
                    advTO.setTriggerPoint(triggerPoint);
                    advTO.setLottery_id(cursor.getInt(cursor.getColumnIndexOrThrow("lottery_id")));
                    if (TriggerPoint == triggerPoint) {
                        AdvTOList.add(advTO);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return AdvTOList;
    }
    /**
     * Picks the first match from the id-descending list, that is, the advert with the highest id
     * for that trigger point, or null when none matches.
     */
    @Override
    public AdvTO getAdvFromPoint(int TriggerPoint) {
        List<AdvTO> AdvTOList = getAdvListFromPoint(TriggerPoint);
        return AdvTOList.size() > 0 ? AdvTOList.get(0) : null;
    }


    /**
     * Same mapping as getAdvListFromPoint without the trigger-point filter, highest id first.
     */
    @Override
    public List<AdvTO> getAllAdv() {
        ArrayList<AdvTO> AdvTOList = new ArrayList<AdvTO>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            cursor = db.query("adv", null, null, null, null, null, "id desc");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AdvTO advTO = new AdvTO();
                    advTO.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    advTO.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    advTO.setPic(cursor.getString(cursor.getColumnIndexOrThrow("pic")));
                    advTO.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    advTO.setSchemeUrl(cursor.getString(cursor.getColumnIndexOrThrow("scheme_url")));
                    advTO.setTriggerPoint(cursor.getInt(cursor.getColumnIndexOrThrow("trigger_point")));
                    advTO.setLottery_id(cursor.getInt(cursor.getColumnIndexOrThrow("lottery_id")));
                    AdvTOList.add(advTO);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return AdvTOList;
    }

    /**
     * Full refresh of the adv table. The delete runs before and outside the transaction, so a null
     * or empty list leaves the table empty. The inserts run in one transaction; if one throws,
     * setTransactionSuccessful is skipped and all inserts roll back, while the delete stays done.
     * Every value is bound as text.
     */
    @Override
    public void replaceAdv(List<AdvTO> advList) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.execSQL("delete from adv");
            if (advList == null || advList.size() == 0) {
                return;
            }
            db.beginTransaction();
            try {
                for (AdvTO adv : advList) {
                    db.execSQL("insert into adv(id,title,pic,url,scheme_url,trigger_point,lottery_id) values(?,?,?,?,?,?,?)", new String[] {
                            String.valueOf(adv.getId()), adv.getTitle(), adv.getPic(), adv.getUrl(), adv.getSchemeUrl(),
                            String.valueOf(adv.getTriggerPoint()), String.valueOf(adv.getLottery_id()) });
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true unless a row with this id and needshow 0 exists. Example: after
     * setAnnNeedShow("7", false), a call with "7" finds a match and returns false. It also returns
     * false when the db field is null or the query throws.
     */
    @Override
    public boolean getAnnNeedShow(String id) {
        boolean isNeedShow = true;
        try {

            if (db == null) {
                return false;
            }
            Cursor cursor = db.query("ann_read_flag", null, "id=? and needshow=?", new String[] { id, "0" },
                    null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        isNeedShow = false;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isNeedShow = false;
        }
        return isNeedShow;
    }

    /**
     * Upsert on id in ann_read_flag: it updates the existing row, or inserts one, storing needshow
     * as 1 or 0. The cursor is closed after the write, and errors are printed and dropped.
     */
    @Override
    public void setAnnNeedShow(String id, boolean needShow) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            Cursor cursor = db.query("ann_read_flag", null, "id=?", new String[] { id }, null, null, null);
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("needshow", needShow ? 1 : 0);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                int id_ = cursor.getInt(cursor.getColumnIndex("id"));
                db.update("ann_read_flag", values, "id=?", new String[] { String.valueOf(id_) });
            } else {
                db.insert("ann_read_flag", null, values);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when ann_new already holds a row for this objid. It is false when the db field is null
     * or on error.
     */
    @Override
    public boolean queryAnnById(String id) {
        boolean isContain = false;
        try {

            if (db == null) {
                return isContain;
            }
            Cursor cursor = db.query("ann_new", null, "objid=? ", new String[] { id }, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isContain = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isContain = false;
        }
        return isContain;
    }

    /**
     * Maps the first ann_new row for the objid into a MessageTO carrying its display-frequency
     * fields. It returns null when there is no row, the db field is null or an error is caught.
     */
    @Override
    public MessageTO returnAnnById(String id) {
        MessageTO msg = null;
        try {

            if (db == null) {
                return msg;
            }
            Cursor cursor = db.query("ann_new", null, "objid=? ", new String[] { id }, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        msg = new MessageTO();
                        msg.setId(cursor.getString(cursor.getColumnIndexOrThrow("objid")));
                        msg.setReadTime(cursor.getLong(cursor.getColumnIndexOrThrow("readtime")));
                        msg.setFrequencyHours(cursor.getInt(cursor.getColumnIndexOrThrow("frequencyhours")));
                        msg.setIsForceShow(cursor.getInt(cursor.getColumnIndexOrThrow("isforceshow")));
                        msg.setFrequencyType(cursor.getInt(cursor.getColumnIndexOrThrow("frequencytype")));
                        msg.setNextShowTime(cursor.getLong(cursor.getColumnIndexOrThrow("nextshowtime")));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Upsert on objid in ann_new. Every call overwrites all six fields, so the caller passes the
     * full state each time.
     */
    @Override
    public void setNewAnnNeedShow(String id, long readtime, int frequencytype, int frequencyhours, int isforceShow, long nextshowtime) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            Cursor cursor = db.query("ann_new", null, "objid=?", new String[] { id }, null, null, null);
            ContentValues values = new ContentValues();
            values.put("objid", id);
            values.put("readtime", readtime);
            values.put("frequencytype", frequencytype);
            values.put("isforceshow", isforceShow);
            values.put("frequencyhours", frequencyhours);
            values.put("nextshowtime", nextshowtime);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                String id_ = cursor.getString(cursor.getColumnIndex("objid"));
                db.update("ann_new", values, "objid=?", new String[] { id_ });
            } else {
                db.insert("ann_new", null, values);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Table name shared by the current and the old account files.
     */
    private static final String TABLE_USERS_NAME = "user";

    /**
     * Reads every third-party login entry in the order SQLite returns them, since no sort order is
     * given. A missing column throws and the list read so far is returned.
     */
    @Override
    public List<ThirdLoginTO> getAllThirdLogins() {
        List<ThirdLoginTO> list = new ArrayList<ThirdLoginTO>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            cursor = db.query("third_login", null, null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ThirdLoginTO third = new ThirdLoginTO();
                    third.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    third.setType(cursor.getInt(cursor.getColumnIndexOrThrow("login_type")));
                    third.setPicNormal(cursor.getString(cursor.getColumnIndexOrThrow("pic")));
                    third.setPicPressed(cursor.getString(cursor.getColumnIndexOrThrow("pic_press")));
                    third.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    third.setSupport(cursor.getInt(cursor.getColumnIndexOrThrow("support")));
                    list.add(third);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Full refresh of third_login, following the same delete-then-transaction pattern as
     * replaceAdv; an empty or null list leaves the table empty.
     */
    @Override
    public void replaceThirdLogin(List<ThirdLoginTO> thirdList) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.execSQL("delete from third_login");
            if (thirdList == null || thirdList.size() == 0) {
                return;
            }
            db.beginTransaction();
            try {
                for (ThirdLoginTO third : thirdList) {
                    db.execSQL("insert into third_login(title,login_type,pic,pic_press,url,support) values(?,?,?,?,?,?)",
                            new String[] { third.getTitle(), String.valueOf(third.getType()), third.getPicNormal(),
                            third.getPicPressed(), third.getUrl(), String.valueOf(third.getSupport()) });
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as getAllThirdLogins, reading regist_type from third_regist.
     */
    @Override
    public List<ThirdRegistTO> getAllThirdRegists() {
        List<ThirdRegistTO> list = new ArrayList<ThirdRegistTO>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            cursor = db.query("third_regist", null, null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ThirdRegistTO third = new ThirdRegistTO();
                    third.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    third.setType(cursor.getInt(cursor.getColumnIndexOrThrow("regist_type")));
                    third.setPicNormal(cursor.getString(cursor.getColumnIndexOrThrow("pic")));
                    third.setPicPressed(cursor.getString(cursor.getColumnIndexOrThrow("pic_press")));
                    third.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    third.setSupport(cursor.getInt(cursor.getColumnIndexOrThrow("support")));
                    list.add(third);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Full refresh of third_regist, following the same delete-then-transaction pattern as
     * replaceAdv.
     */
    @Override
    public void replaceThirdRegist(List<ThirdRegistTO> thirdList) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.execSQL("delete from third_regist");
            if (thirdList == null || thirdList.size() == 0) {
                return;
            }
            db.beginTransaction();
            try {
                for (ThirdRegistTO third : thirdList) {
                    db.execSQL("insert into third_regist(title,regist_type,pic,pic_press,url,support) values(?,?,?,?,?,?)",
                            new String[] { third.getTitle(), String.valueOf(third.getType()), third.getPicNormal(),
                            third.getPicPressed(), third.getUrl(), String.valueOf(third.getSupport()) });
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full refresh of systemmsg. Wrappers with no inner message are skipped, and the read flag
     * comes from the wrapper, not the message. publish_time is stored as the decimal text of a
     * long, which the readers parse back.
     */
    @Override
    public void replaceSystemMsg(List<SystemMessageTO> systemList) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.execSQL("delete from systemmsg");
            if (systemList == null || systemList.size() == 0) {
                return;
            }
            db.beginTransaction();
            try {
                for (SystemMessageTO systemMsg : systemList) {
                    MessageTO msg = systemMsg.getMessage();
                    if (msg == null) {
                        continue;
                    }
                    db.execSQL("insert into systemmsg(id,sender_nickname,title,url,business_category,content,contentText,publish_time,read,media_type, media_url, media_file_size, media_duration) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new String[] { msg.getId(), msg.getSenderNickname(), msg.getTitle(), msg.getUrl(),
                                    String.valueOf(msg.getBusinessCategory()), msg.getContentHtml(), msg.getContentText(),
                                    String.valueOf(msg.getPublishTime()), String.valueOf(systemMsg.getRead()),String.valueOf(msg.getMediaType()),
                                    msg.getMediaUrl(), String.valueOf(msg.getFileSize()), String.valueOf(msg.getDuration()) });
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads all system messages, unread first, because read 0 sorts before 1, then newest
     * publish_time first. The media columns use getColumnIndex, so a missing one gives -1, its
     * read throws, and the messages read so far are returned.
     */
    @Override
    public List<MessageTO> getAllSystemMsg() {
        List<MessageTO> list = new ArrayList<MessageTO>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            cursor = db.query("systemmsg", null, null, null, null, null, "read ASC,publish_time DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MessageTO msg = new MessageTO();
                    msg.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                    msg.setSenderNickname(cursor.getString(cursor.getColumnIndexOrThrow("sender_nickname")));
                    msg.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    msg.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    msg.setContentHtml(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                    msg.setContentText(cursor.getString(cursor.getColumnIndexOrThrow("contentText")));
                    // Example: stored text "12345" parses to 12345, while text that is not a
                    // number is printed and becomes 0.
                    String publishTime = cursor.getString(cursor.getColumnIndexOrThrow("publish_time"));
                    long timeStamp = 0;
                    try {
                        timeStamp = Long.parseLong(publishTime);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    msg.setPublishTime(timeStamp);
                    msg.setBusinessCategory(cursor.getInt(cursor.getColumnIndexOrThrow("business_category")));
                    msg.setRead(cursor.getInt(cursor.getColumnIndexOrThrow("read")));
                    // 多媒体消息字段
                    msg.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
                    msg.setMediaUrl(cursor.getString(cursor.getColumnIndex("media_url")));
                    msg.setFileSize(cursor.getLong(cursor.getColumnIndex("media_file_size")));
                    msg.setDuration(cursor.getLong(cursor.getColumnIndex("media_duration")));
                    list.add(msg);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // return what was read so far
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Scoped refresh. The id is matched against business_category, so only that category's rows
     * are removed and other categories stay. The given list is then inserted in full, each row
     * keeping its own category, within one transaction.
     */
    @Override
    public void replaceSystemMsgById(List<SystemMessageTO> systemList, String id) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.execSQL("delete from systemmsg where business_category=?", new Object[] { id });
            if (systemList == null || systemList.size() == 0) {
                return;
            }
            db.beginTransaction();
            try {
                for (SystemMessageTO systemMsg : systemList) {
                    MessageTO msg = systemMsg.getMessage();
                    if (msg == null) {
                        continue;
                    }
                    db.execSQL("insert into systemmsg(id,sender_nickname,title,url,business_category,content,contentText,publish_time,read,media_type, media_url, media_file_size, media_duration) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new String[] { msg.getId(), msg.getSenderNickname(), msg.getTitle(), msg.getUrl(),
                                    String.valueOf(msg.getBusinessCategory()), msg.getContentHtml(), msg.getContentText(),
                                    String.valueOf(msg.getPublishTime()), String.valueOf(systemMsg.getRead()), String.valueOf(msg.getMediaType()),
                                    msg.getMediaUrl(), String.valueOf(msg.getFileSize()), String.valueOf(msg.getDuration()) });
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one category's messages into AnnouncementDetailTO objects, with no sort order. The
     * parsed publish_time becomes the end time, and unparsable text gives 0.
     */
    @Override
    public List<AnnouncementDetailTO> getAnnouncementById(String id) {
        List<AnnouncementDetailTO> list = new ArrayList<AnnouncementDetailTO>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            cursor = db.query("systemmsg", null, "business_category=?", new String[] { id }, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AnnouncementDetailTO msg = new AnnouncementDetailTO();
                    msg.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    msg.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    msg.setContentHTML(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                    msg.setContentTXT(cursor.getString(cursor.getColumnIndexOrThrow("contentText")));
                    String publishTime = cursor.getString(cursor.getColumnIndexOrThrow("publish_time"));
                    long timeStamp = 0;
                    try {
                        timeStamp = Long.parseLong(publishTime);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    msg.setEndTime(timeStamp);
                    list.add(msg);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // return what was read so far
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Same mapping and ordering as getAllSystemMsg, limited to one business_category. Errors are
     * printed, and the rows read so far are returned.
     */
    @Override
    public List<MessageTO> getSystemMsgById(String id) {
        List<MessageTO> list = new ArrayList<MessageTO>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            cursor = db.query("systemmsg", null, "business_category=?", new String[] { id }, null, null,
                    "read ASC,publish_time DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MessageTO msg = new MessageTO();
                    msg.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                    msg.setSenderNickname(cursor.getString(cursor.getColumnIndexOrThrow("sender_nickname")));
                    msg.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    msg.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    msg.setContentHtml(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                    msg.setContentText(cursor.getString(cursor.getColumnIndexOrThrow("contentText")));
                    String publishTime = cursor.getString(cursor.getColumnIndexOrThrow("publish_time"));
                    long timeStamp = 0;
                    try {
                        timeStamp = Long.parseLong(publishTime);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    msg.setPublishTime(timeStamp);
                    msg.setBusinessCategory(cursor.getInt(cursor.getColumnIndexOrThrow("business_category")));
                    msg.setRead(cursor.getInt(cursor.getColumnIndexOrThrow("read")));
                    // 多媒体消息字段
                    msg.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
                    msg.setMediaUrl(cursor.getString(cursor.getColumnIndex("media_url")));
                    msg.setFileSize(cursor.getLong(cursor.getColumnIndex("media_file_size")));
                    msg.setDuration(cursor.getLong(cursor.getColumnIndex("media_duration")));

                    list.add(msg);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * A null where clause makes delete remove every row; the count removed is returned, or 0 on
     * error.
     */
    @Override
    public int clearAllSystemMsg() {
        int num = 0;
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            num = db.delete("systemmsg", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Reads menu rows with support=1 and treats trigger_point as a bit mask tested against flags.
     * Example: trigger 5 (bits 4 and 1) with flags 4 gives 4 & 5 = 4, so the row is kept; with
     * flags 2 the result is 0 and the row is skipped.
     */
    @Override
    public List<FloatMenuItemTO> getAllActiveMenu(int flags) {
        List<FloatMenuItemTO> list = new ArrayList<FloatMenuItemTO>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            cursor = db.query("menu", null, "support=1", null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int trigger = cursor.getInt(cursor.getColumnIndexOrThrow("trigger_point"));
                    if (((trigger) & flags) != 0) {
                        FloatMenuItemTO menu = new FloatMenuItemTO();
                        menu.setAction(cursor.getInt(cursor.getColumnIndexOrThrow("action")));
                        menu.setPicNormal(cursor.getString(cursor.getColumnIndexOrThrow("pic")));
                        menu.setPicPressed(cursor.getString(cursor.getColumnIndexOrThrow("pic_press")));
                        menu.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                        menu.setLongTitle(cursor.getString(cursor.getColumnIndexOrThrow("long_title")));
                        menu.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                        // support is carried as text here and written back as text by replaceMenu.
                        menu.setSupport(cursor.getString(cursor.getColumnIndexOrThrow("support")));
                        menu.setTriggerPoint(trigger);
                        menu.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        list.add(menu);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Full refresh of menu, with each URL passed through UriHelper.replaceHost before it is
     * stored. Unlike the other replace methods, an insert failure is caught inside the
     * transaction, so setTransactionSuccessful is skipped, the inserts roll back and the outer
     * catch never sees the error. The table is left empty because the delete already ran.
     */
    @Override
    public void replaceMenu(List<FloatMenuItemTO> menuList) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.execSQL("delete from menu");
            if (menuList == null || menuList.size() == 0) {
                return;
            }
            db.beginTransaction();
            try {
                for (FloatMenuItemTO menu : menuList) {
                    String url = UriHelper.replaceHost(menu.getUrl());
                    db.execSQL("insert into menu(action,pic,pic_press,title,long_title,url,support,trigger_point, id) values(?,?,?,?,?,?,?,?,?)", new String[] {
                            String.valueOf(menu.getAction()), menu.getPicNormal(), menu.getPicPressed(), menu.getTitle(), menu.getLongTitle(), url,
                            menu.getSupport(), String.valueOf(menu.getTriggerPoint()), String.valueOf(menu.getId()) });
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks each listed message read (read = 1), one update per id with no transaction, so ids
     * processed before an error stay updated. A null list throws at the loop and is caught.
     */
    @Override
    public void updateMsgStatus(List<String> idlist) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            for (String id : idlist) {
                ContentValues values = new ContentValues();
                values.put("read", 1);
                db.update("systemmsg", values, "id=?", new String[] { String.valueOf(id) });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-user upsert of the timestamp table, with the same flow and true/false rules as
     * saveUnreadMsgNum.
     */
    @Override
    public boolean saveTimestamp(String timestamp) {
        int lRet = 0;
        UserTO user = Util.getUserTO(mContext);
        if (user == null) {
            return false;
        }

        String strMid = String.valueOf(user.getMid());
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            cursor = db.query("timestamp", null, "mid=?", new String[] { strMid }, null, null, null);
            if (cursor == null)
                return false;

            if (cursor.moveToFirst()) {
                // 已有该用户的记录，更新
                ContentValues values = new ContentValues();
                values.put("TIMESTAMP", timestamp);
                long flag = db.update("timestamp", values, "mid = " + strMid, null);
                return (flag == -1 ? false : ++lRet > 0);
            } else {
                // 没有该用户的记录，插入
                ContentValues values = new ContentValues();
                values.put("MID", strMid);
                values.put("TIMESTAMP", timestamp);
                long flag = db.insert("timestamp", null, values);
                return (flag == -1 ? false : ++lRet > 0);
            }

        } catch (Exception e) {
            // Do Nothing
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Same lookup and "-1" fallbacks as getUnreadMsgNum, reading TIMESTAMP for the current user's
     * MID.
     */
    @Override
    public synchronized String getTimestamp() {
        String timestamp = null;
        UserTO user = Util.getUserTO(mContext);
        if (user == null) {
            return "-1";
        }
        String strMid = String.valueOf(user.getMid());
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            cursor = db.query("timestamp", null, "mid=?", new String[] { strMid }, null, null, null);
            if (cursor == null)
                return "-1";
            if (cursor.moveToFirst()) {
                timestamp = cursor.getString(cursor.getColumnIndex("TIMESTAMP"));
                timestamp = TextUtils.isEmpty(timestamp) ? "-1" : timestamp;
                return timestamp;
            } else {
                return "-1";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return timestamp;
    }

    /**
     * Full refresh of message_center. The thirteen bound values must match, in count and order,
     * the columns named by MessageCenterColumns.getAllDivision(), starting with the id and ending
     * with the media object id.
     */
    @Override
    public void replaceMessageCenterList(List<CenterMessageTO> centerList) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.execSQL("delete from message_center");
            if (centerList == null || centerList.size() == 0) {
                return;
            }
            db.beginTransaction();
            try {
                for (CenterMessageTO centerMessageTO : centerList) {
                    db.execSQL("insert into message_center(" + MessageCenterColumns.getAllDivision() + ") values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new String[] { String.valueOf(centerMessageTO.getId()), centerMessageTO.getName(), centerMessageTO.getIcon(),
                                    String.valueOf(centerMessageTO.getLatest_msg_time()), centerMessageTO.getLatest_msg_content(),
                                    centerMessageTO.getNew_msg_num(), String.valueOf(centerMessageTO.getSender_mid()), centerMessageTO.getSession_id(),
                                    String.valueOf(centerMessageTO.getMediaType()), centerMessageTO.getMediaUrl(),
                                    String.valueOf(centerMessageTO.getFileSize()), String.valueOf(centerMessageTO.getDuration()),
                                    centerMessageTO.getMediaObjId() });
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads every center entry, with no sort order. The id comes from the _id column. The media
     * columns use getColumnIndex, so a missing one throws and the entries read so far are
     * returned.
     */
    @Override
    public List<CenterMessageTO> getAllMessageCenter() {
        List<CenterMessageTO> list = new ArrayList<CenterMessageTO>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            cursor = db.query("message_center", null, null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CenterMessageTO centerMessageTO = new CenterMessageTO();
                    centerMessageTO.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    centerMessageTO.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    centerMessageTO.setIcon(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
                    centerMessageTO.setLatest_msg_time(cursor.getLong(cursor.getColumnIndexOrThrow("latest_msg_time")));
                    centerMessageTO.setLatest_msg_content(cursor.getString(cursor.getColumnIndexOrThrow("latest_msg_content")));
                    centerMessageTO.setNew_msg_num(cursor.getString(cursor.getColumnIndexOrThrow("new_msg_num")));
                    centerMessageTO.setSender_mid(cursor.getLong((cursor.getColumnIndexOrThrow("sender_mid"))));
                    centerMessageTO.setSession_id(cursor.getString(cursor.getColumnIndexOrThrow("session_id")));
                    // 多媒体消息字段
                    centerMessageTO.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
                    centerMessageTO.setMediaUrl(cursor.getString(cursor.getColumnIndex("media_url")));
                    centerMessageTO.setFileSize(cursor.getLong(cursor.getColumnIndex("media_file_size")));
                    centerMessageTO.setDuration(cursor.getLong(cursor.getColumnIndex("media_duration")));
                    centerMessageTO.setMediaObjId(cursor.getString(cursor.getColumnIndex("media_obj_id")));
                    list.add(centerMessageTO);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Scoped refresh: only rows of this sessionId are deleted and replaced. The eleven bound
     * values must line up with SiteMessageColumns.getAllDivision(); the first is the constant "1"
     * and the last is the session id. isNotice is stored as the text "true" or "false".
     */
    @Override
    public void replaceSiteMessageList(List<SiteMessageDetailListTO> siteList, String sessionId) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.execSQL("delete from message_site where sessionId = ?", new Object[] { sessionId });
            if (siteList == null || siteList.size() == 0) {
                return;
            }
            db.beginTransaction();
            try {
                for (SiteMessageDetailListTO siteMessageDetailListTO : siteList) {
                    db.execSQL("insert into message_site(" + SiteMessageColumns.getAllDivision() + ") values(?,?,?,?,?,?,?,?,?,?,?)",
                            new String[] { String.valueOf(1), siteMessageDetailListTO.getContent(), String.valueOf(siteMessageDetailListTO.getCreateTime()),
                                    String.valueOf(siteMessageDetailListTO.getSourceId()), siteMessageDetailListTO.getObjId(),
                                    String.valueOf(siteMessageDetailListTO.getReadStatus()), String.valueOf(siteMessageDetailListTO.isNotice()),
                                    String.valueOf(siteMessageDetailListTO.getReceiverMid()), String.valueOf(siteMessageDetailListTO.getSenderMid()),
                                    String.valueOf(siteMessageDetailListTO.getSendTag()), sessionId });
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads one session's site messages with a bound parameter, in the order SQLite returns them.
     * The receiver and sender MIDs come from the receiveMid and sendMid columns.
     */
    @Override
    public List<SiteMessageDetailListTO> getAllSiteMessage(String sessionId) {
        List<SiteMessageDetailListTO> list = new ArrayList<SiteMessageDetailListTO>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            cursor = db.rawQuery("select * from message_site where sessionId = ?",
                    new String[] { sessionId });
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SiteMessageDetailListTO siteMessageDetailListTO = new SiteMessageDetailListTO();
                    siteMessageDetailListTO.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("createTime")));
                    siteMessageDetailListTO.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                    // Compares against "true", the text written by String.valueOf(boolean) in
                    // replaceSiteMessageList; a null or any other value reads as false.
                    siteMessageDetailListTO.setNotice("true".equals(cursor.getString(cursor.getColumnIndexOrThrow("isNotice"))));
                    siteMessageDetailListTO.setObjId(cursor.getString(cursor.getColumnIndexOrThrow("objId")));
                    siteMessageDetailListTO.setReadStatus(cursor.getInt(cursor.getColumnIndexOrThrow("readStatus")));
                    siteMessageDetailListTO.setReceiverMid(cursor.getLong(cursor.getColumnIndexOrThrow("receiveMid")));
                    siteMessageDetailListTO.setSenderMid(cursor.getLong(cursor.getColumnIndexOrThrow("sendMid")));
                    siteMessageDetailListTO.setSourceId(cursor.getInt(cursor.getColumnIndexOrThrow("sourceId")));
                    siteMessageDetailListTO.setSendTag(cursor.getInt(cursor.getColumnIndexOrThrow("sendTag")));
                    list.add(siteMessageDetailListTO);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

}
