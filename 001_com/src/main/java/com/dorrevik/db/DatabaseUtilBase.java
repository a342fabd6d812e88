/*
 * Declares the storage operations over the local tables for users, ads, floating menu items, site
 * and system messages, announcements, third-party login and registration options, and the message
 * center. The protected user methods work with raw ContentValues, selection strings and Cursors,
 * while the public methods take and return transfer objects. Because the class is abstract, every
 * operation comes from a subclass.
 */
package com.dorrevik.db;

import android.content.ContentValues;
import android.database.Cursor;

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

import java.util.List;

/**
 * Storage contract for the local tables. It is package-private, so only classes in com.dorrevik.db
 * can see or implement it.
 */
abstract class DatabaseUtilBase {

    /**
     * Overloaded with the ContentValues form below. This one reports success as a boolean, while
     * that one returns a long.
     */
    protected abstract boolean insertUser(UserTO user);

    protected abstract int updateUser(UserTO user);

    protected abstract long insertUser(ContentValues values);

    /**
     * The parameters follow the shape of SQLiteDatabase.update: each placeholder in where takes
     * its value from whereArgs, in order.
     */
    protected abstract int updateUser(ContentValues values, String where,
            String[] whereArgs);

    protected abstract int deleteUser(String where, String[] whereArgs);

    /**
     * The parameters follow the projection, selection, arguments and ordering of
     * SQLiteDatabase.query. The caller must close the returned Cursor.
     */
    protected abstract Cursor getUser(String[] columns, String selection,
            String[] selectionArgs, String orderBy);

    protected abstract void onDestroy();

    public abstract void saveUser(UserTO userDto);

    @Deprecated
    public abstract boolean saveTimestamp(String timestamp);

    @Deprecated
    public abstract String getTimestamp();

    public abstract List<UserTO> getAllUserList();

    public abstract void replaceAdv(List<AdvTO> all);

    /**
     * Both this method and getAdvFromPoint take the same trigger point. This one returns a list
     * and getAdvFromPoint returns a single AdvTO.
     */
    public abstract List<AdvTO> getAdvListFromPoint(int triggerPoint);

    public abstract AdvTO getAdvFromPoint(int triggerPoint);

    public abstract List<AdvTO> getAllAdv();

    public abstract void replaceMenu(List<FloatMenuItemTO> all);

    public abstract List<FloatMenuItemTO> getAllActiveMenu(int triggerPoint);

    public abstract List<SiteMessageDetailListTO> getAllSiteMessage(String mid);

    @Deprecated
    public abstract void replaceSystemMsg(List<SystemMessageTO> messagelist);

    @Deprecated
    public abstract List<MessageTO> getAllSystemMsg();

    @Deprecated
    public abstract List<AnnouncementDetailTO> getAnnouncementById(String mid);

    public abstract List<MessageTO> getSystemMsgById(String mid);

    public abstract MessageTO returnAnnById(String id);

    /**
     * Unlike the protected deleteUser, this overload is public and takes a numeric MID instead of
     * a where clause.
     */
    public abstract int deleteUser(long MID);

    public abstract int clearAllSystemMsg();

    /**
     * This takes the member id alongside the list. replaceSystemMsg and replaceMessageCenterList
     * take no such id.
     */
    public abstract void replaceSiteMessageList(List<SiteMessageDetailListTO> messagelist, String mid);

    public abstract void replaceThirdLogin(List<ThirdLoginTO> loginlist);

    public abstract List<ThirdLoginTO> getAllThirdLogins();

    public abstract void replaceThirdRegist(List<ThirdRegistTO> registlist);

    public abstract List<ThirdRegistTO> getAllThirdRegists();

    /**
     * 初始化外置数据库的数据
     */
    public abstract void initExternalDb();

    @Deprecated
    public abstract void updateMsgStatus(List<String> idlist);

    public abstract void setAnnNeedShow(String id, boolean needshow);

    public abstract boolean getAnnNeedShow(String id);

    /**
     * The two long parameters and three int parameters are passed by position, so their order
     * matters to callers.
     */
    public abstract void setNewAnnNeedShow(String id, long date, int notify, int need, int frequncy, long timeStamp);

    public abstract boolean queryAnnById(String id);

    @Deprecated
    public abstract boolean saveUnreadMsgNum(int num);

    @Deprecated
    public abstract String getUnreadMsgNum();

    public abstract void replaceMessageCenterList(List<CenterMessageTO> messagelist);

    public abstract List<CenterMessageTO> getAllMessageCenter();
}
