/*
 * Stores announcements in a per-prefix SQLite database with one table keyed by the createtime
 * value, and copies rows into Announcement beans and back. Writers build ContentValues and call
 * replace, so saving an announcement whose createtime is already stored swaps the whole row;
 * readers select the same eleven columns and fill a bean through its setters. Each public method
 * that opens the database is synchronized on the helper and wraps its work in a transaction that
 * commits only when every step succeeds; any Throwable is logged under TAG and the method returns
 * what it had built.
 */
package com.cyvonia.cam.android.communication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses get the database through getReadableDatabase or getWritableDatabase, which run
 * onCreate for a new file and onUpgrade when the stored version is below DBVERSION.
 */
public class AnnouncementDbHelper extends SQLiteOpenHelper {

    // database version.
    private static final int DBVERSION = 3;

    /**
     * Name of the only table; the upgrade steps also use it with a temp_ prefix while rebuilding.
     */
    public static final String ANNOUNCEMENT_TB = "announcement";

    // announcement database file suffix.
    public static final String DB_SUFFIX = "announcement.db";

    //time
    public static final String CREATETIME = "createtime";
    //sender
    public static final String SENDER = "sender";
    //正文
    public static final String TEXT = "text";
    //标题
    public static final String TITLE = "title";
    //签名
    public static final String SIGNATURE = "signature";
    //通知日期
    public static final String DATE = "date";
    //状态
    public static final String STATE = "state";
    //是否已读
    public static final String ISREAD = "isread";
    //是否新消息
    public static final String ISNEW = "isnew";

    /**
     * Holds the bean's file string as given; this helper never parses it.
     */
    public static final String FILES = "files";
    //备注
    public static final String MEMO = "memo";

    /**
     * Rows per page for getAnnouncementsPage, which asks for one extra row to learn whether
     * another page exists.
     */
    public static final int PAGER_LIMIT = 20;
    /**
     * Log tag used by every catch block in this helper.
     */
    public static final String TAG = "respone announcement";

    /**
     * Passes a null cursor factory, so the default one is used.
     */
    public AnnouncementDbHelper(Context context, String tbNamePre) {
        this(context, null, tbNamePre);
    }

    public AnnouncementDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
                                String tbNamePre) {
        // The file name is the prefix followed by DB_SUFFIX, so each prefix gets its own database:
        // a prefix of "u7_" opens "u7_announcement.db". DBVERSION passed here is what triggers
        // onUpgrade for older files.
        super(context, tbNamePre + DB_SUFFIX, factory, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New files get the current eleven-column layout directly, so no upgrade step runs for
        // them; createtime as primary key is what replace and every lookup by time rely on.
        db.execSQL("CREATE table IF NOT EXISTS " + ANNOUNCEMENT_TB
                + " (" + CREATETIME + " TEXT unique PRIMARY KEY, "
                + SENDER + " TEXT, "
                + TITLE + " TEXT, "
                + TEXT + " TEXT, "
                + SIGNATURE + " TEXT, "
                + DATE + " TEXT, "
                + ISREAD + " TEXT, "
                + MEMO + " TEXT, "
                + STATE + " TEXT, "
                + ISNEW + " TEXT, "
                + FILES + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int fromVer, int toVer) {
        // Dispatches on the stored version: a version-1 file with target 2 or 3 runs only the
        // 1-to-2 rebuild, a version-2 file with target 3 runs the 2-to-3 rebuild, and any other
        // pair leaves the table as it is. Raising DBVERSION needs a matching case here.
        switch (fromVer) {
            case 1:
                switch (toVer) {
                    case 3:
                    case 2:
                        updateTableFrom1To2(db);
                        break;
                }
                break;
            case 2:
                switch (toVer) {
                    case 3:
                        updateTableFrom2To3(db);
                        break;
                }
                break;
        }
    }

    /**
     * Called only from onUpgrade; synchronized on the helper like the public methods.
     */
    private synchronized void updateTableFrom1To2(SQLiteDatabase db) {
        // Putting the rename, create, copy and drop in one transaction means a failure at any step
        // rolls all of them back, leaving the old table under its original name.
        db.beginTransaction();
        try {
            // The old table is renamed rather than altered so the new layout can be created under
            // the original name and filled from the renamed copy.
            db.execSQL("alter table " + ANNOUNCEMENT_TB + " rename to temp_"
                    + ANNOUNCEMENT_TB);

            db.execSQL("CREATE table IF NOT EXISTS " + ANNOUNCEMENT_TB
                    + " (" + CREATETIME + " TEXT unique PRIMARY KEY, "
                    + SENDER + " TEXT, "
                    + TITLE + " TEXT, "
                    + TEXT + " TEXT, "
                    + SIGNATURE + " TEXT, "
                    + DATE + " TEXT, "
                    + ISREAD + " TEXT, "
                    + MEMO + " TEXT, "
                    + STATE + " TEXT, "
                    + ISNEW + " TEXT, "
                    + FILES + " TEXT) ");
            // select * plus three empty strings yields eleven values, so the version-1 table must
            // have exactly eight columns in the same order as createtime through memo; the three
            // literals fill state, isnew and files.
            db.execSQL("insert into " + ANNOUNCEMENT_TB
                    + " select *,'','','' from temp_" + ANNOUNCEMENT_TB);

            // The renamed copy is dropped only after its rows have been copied across.
            db.execSQL("drop table temp_" + ANNOUNCEMENT_TB);

            // Reached only when every statement succeeded; otherwise endTransaction rolls the
            // whole step back.
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            // Errors are logged and not rethrown to onUpgrade.
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same rename, create, copy and drop sequence as the 1-to-2 step, but the copy names each
     * column, so it does not depend on the old table's column order.
     */
    private synchronized void updateTableFrom2To3(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("alter table " + ANNOUNCEMENT_TB + " rename to temp_"
                    + ANNOUNCEMENT_TB);

            db.execSQL("CREATE table IF NOT EXISTS " + ANNOUNCEMENT_TB
                    + " (" + CREATETIME + " TEXT unique PRIMARY KEY, "
                    + SENDER + " TEXT, "
                    + TITLE + " TEXT, "
                    + TEXT + " TEXT, "
                    + SIGNATURE + " TEXT, "
                    + DATE + " TEXT, "
                    + ISREAD + " TEXT, "
                    + MEMO + " TEXT, "
                    + STATE + " TEXT, "
                    + ISNEW + " TEXT, "
                    + FILES + " TEXT) ");
            // The insert has no column list and fills the new table by position, so the selected
            // names are listed in the same order as the create statement above.
            db.execSQL("insert into " + ANNOUNCEMENT_TB
                    + " select "
                    + CREATETIME + ","
                    + SENDER + ","
                    + TITLE + ","
                    + TEXT + ","
                    + SIGNATURE + ","
                    + DATE + ","
                    + ISREAD + ","
                    + MEMO + ","
                    + STATE + ","
                    + ISNEW + ","
                    + FILES
                    + " from temp_" + ANNOUNCEMENT_TB);

            // Removes the renamed table once its rows are copied.
            db.execSQL("drop table temp_" + ANNOUNCEMENT_TB);

            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            // Rolls back everything in this step unless setTransactionSuccessful was reached.
            db.endTransaction();
        }
    }


    /**
     * 分页获取通知
     *
     * @param pageIndex
     * @return
     */
    public synchronized ListData<Announcement> getAnnouncementsPage(int pageIndex) {
        // Even this read runs inside a transaction, which the finally block ends whether or not
        // the query succeeds.
        SQLiteDatabase db = this.getReadableDatabase();
        ListData<Announcement> listData = new ListData<Announcement>();
        db.beginTransaction();
        try {
            // get PAGER_LIMIT+1 records to help to set has more data or not.
            Cursor cursor = db.rawQuery("SELECT " + CREATETIME + ","
                            + SENDER + ","
                            + TITLE + ","
                            + TEXT + ","
                            + SIGNATURE + ","
                            + DATE + ","
                            + STATE + ","
                            + ISREAD + ","
                            + ISNEW + ","
                            + FILES + ","
                            + MEMO
                            + " from " + ANNOUNCEMENT_TB
                            + " ORDER BY " + CREATETIME + " DESC"
                            + " LIMIT "
                            + ((pageIndex + 1) * PAGER_LIMIT - PAGER_LIMIT)
                            + "," + (PAGER_LIMIT + 1)
                    , null);

            // The query skipped (pageIndex + 1) * PAGER_LIMIT - PAGER_LIMIT rows, which is
            // pageIndex * 20, and asked for 21; for pageIndex 2 it reads positions 40 to 60 of the
            // newest-first order, and getting all 21 back means page 3 exists. pageIndex is
            // therefore zero-based.
            if (cursor.getCount() > PAGER_LIMIT)
                listData.setAppend(true);
            else
                listData.setAppend(false);

            // Every fetched row is walked, but only the first PAGER_LIMIT become beans, so the
            // extra row used for the append flag is never returned.
            while (cursor.moveToNext()) {
                if (listData.size() < PAGER_LIMIT) {
                    Announcement announcement = new Announcement();
                    // createtime and date are read with getLong, and state, isread and isnew with
                    // getInt, matching the numeric values the save methods put.
                    announcement.setCreateTime(cursor.getLong(cursor.getColumnIndex(CREATETIME)));
                    announcement.setFrom(cursor.getString(cursor.getColumnIndex(SENDER)));
                    announcement.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                    announcement.setText(cursor.getString(cursor.getColumnIndex(TEXT)));
                    announcement.setSignature(cursor.getString(cursor.getColumnIndex(SIGNATURE)));
                    announcement.setDate(cursor.getLong(cursor.getColumnIndex(DATE)));
                    announcement.setState(cursor.getInt(cursor.getColumnIndex(STATE)));
                    announcement.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
                    announcement.setIsNew(cursor.getInt(cursor.getColumnIndex(ISNEW)));
                    announcement.setFileStr(cursor.getString(cursor.getColumnIndex(FILES)));
                    announcement.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
                    listData.add(announcement);
                }
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable caught) {
            CAMLog.v(TAG, caught.toString());
        } finally {
            db.endTransaction();
        }
        // Returned even after a logged failure, holding the rows copied before it.
        return listData;
    }

    /**
     * 查询全部公告
     *
     * @return
     */
    public synchronized List<Announcement> getAnnouncements() {
        // Unlike the paged read, this loads every row, newest createtime first, with no limit.
        SQLiteDatabase db = this.getReadableDatabase();
        List<Announcement> announcements = new ArrayList<Announcement>();
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery("SELECT " + CREATETIME + ","
                            + SENDER + ","
                            + TITLE + ","
                            + TEXT + ","
                            + SIGNATURE + ","
                            + DATE + ","
                            + STATE + ","
                            + ISREAD + ","
                            + ISNEW + ","
                            + FILES + ","
                            + MEMO
                            + " from " + ANNOUNCEMENT_TB
                            + " ORDER BY " + CREATETIME + " DESC" //createtime
                    , null);

            // Each row becomes one bean; an empty table yields an empty list rather than null.
            while (cursor.moveToNext()) {
                Announcement announcement = new Announcement();
                announcement.setCreateTime(cursor.getLong(cursor.getColumnIndex(CREATETIME)));
                announcement.setFrom(cursor.getString(cursor.getColumnIndex(SENDER)));
                announcement.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                announcement.setText(cursor.getString(cursor.getColumnIndex(TEXT)));
                announcement.setSignature(cursor.getString(cursor.getColumnIndex(SIGNATURE)));
                announcement.setDate(cursor.getLong(cursor.getColumnIndex(DATE)));
                announcement.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
                announcement.setIsNew(cursor.getInt(cursor.getColumnIndex(ISNEW)));
                announcement.setState(cursor.getInt(cursor.getColumnIndex(STATE)));
                announcement.setFileStr(cursor.getString(cursor.getColumnIndex(FILES)));
                announcement.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
                announcements.add(announcement);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable caught) {
            CAMLog.v(TAG, caught.toString());
        } finally {
            db.endTransaction();
        }
        // Never null; after a logged failure it holds the rows read so far.
        return announcements;
    }

    /**
     * 标记公告已读状态
     *
     * @param createtime
     */
    public synchronized void updateMsgHasRead(long createtime) {
        // Writable handle because this changes the isread column of a stored row.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues updateValues = new ContentValues();
            // Only isread is in the values, so the other columns of the matched row stay as they
            // were.
            updateValues.put(ISREAD, Integer.valueOf(DbConst.HAS_READ));

            // Matches by createtime bound as its decimal string; when no row has that time nothing
            // changes and no error is raised.
            db.update(ANNOUNCEMENT_TB, updateValues, CREATETIME
                            + " =?"
                    , new String[]{String
                            .valueOf(createtime)});

            db.setTransactionSuccessful();
        } catch (Throwable caught) {
            CAMLog.v(TAG, caught.toString());
        } finally {
            db.endTransaction();
        }

    }


    /**
     * Stores one announcement as already read, whatever the bean's own flag says; memo is not
     * written.
     */
    public synchronized void saveAnnouncement(Announcement Announcement) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            CAMLog.v(TAG, "存储公告");
            ContentValues values = new ContentValues();
            values.put(CREATETIME, Announcement.getCreateTime());
            values.put(SENDER, Announcement.getFrom());
            values.put(TITLE, Announcement.getTitle());
            values.put(TEXT, Announcement.getText());
            values.put(SIGNATURE, Announcement.getSignature());
            values.put(DATE, Announcement.getDate());
            values.put(FILES, Announcement.getFileStr());
            values.put(STATE, Announcement.getState());
            // 存为已读状态
            values.put(ISREAD, Integer.valueOf(DbConst.HAS_READ));
            values.put(ISNEW, Announcement.getIsNew());
            // replace deletes any row with the same createtime and inserts this one, so memo,
            // absent from the values, comes back NULL even if the old row had one.
            db.replace(ANNOUNCEMENT_TB, null, values);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 检测指定通知已读状态
     *
     * @param createTime:指定通知时间
     * @return false未读状态，true已读状态
     */
    public boolean isReadcheck(long createTime) {
        // Uses the synchronized single-row lookup; this method itself takes no lock.
        ListData<Announcement> list = getAnnouncementByTime(createTime);

        // False both when no row has this createtime and when the row is unread, so the result
        // does not tell those two cases apart.
        return list != null && list.size() > 0 && list.get(0).getIsRead() == DbConst.HAS_READ ? true : false;
    }


    /**
     * Copies the bean into all eleven columns, keeping its own read flag and memo; replace makes
     * this an insert-or-overwrite keyed on createtime.
     */
    public synchronized void save(Announcement Announcement) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            CAMLog.v(TAG, "存储公告");
            ContentValues values = new ContentValues();
            values.put(CREATETIME, Announcement.getCreateTime());
            values.put(SENDER, Announcement.getFrom());
            values.put(TITLE, Announcement.getTitle());
            values.put(TEXT, Announcement.getText());
            values.put(SIGNATURE, Announcement.getSignature());
            values.put(DATE, Announcement.getDate());
            values.put(STATE, Announcement.getState());
            values.put(FILES, Announcement.getFileStr());
            values.put(ISREAD, Announcement.getIsRead());
            values.put(ISNEW, Announcement.getIsNew());
            values.put(MEMO, Announcement.getMemo());
            db.replace(ANNOUNCEMENT_TB, null, values);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 存储公告
     *
     * @param AnnouncementList
     */
    public synchronized void saveAnnouncementList(ArrayList<Announcement> AnnouncementList) {
        // One transaction covers the whole list, so either every row is stored or, after a
        // failure, none is.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            CAMLog.v(TAG, "存储公告");
            // A null list throws here; the catch logs it and nothing is written.
            for (int i = 0; i < AnnouncementList.size(); i++) {

                ContentValues values = new ContentValues();
                values.put(CREATETIME, AnnouncementList.get(i).getCreateTime());
                values.put(SENDER, AnnouncementList.get(i).getFrom());
                values.put(TITLE, AnnouncementList.get(i).getTitle());
                values.put(TEXT, AnnouncementList.get(i).getText());
                values.put(SIGNATURE, AnnouncementList.get(i).getSignature());
                values.put(DATE, AnnouncementList.get(i).getDate());
                values.put(STATE, AnnouncementList.get(i).getState());
                // Carries over the read flag of a row already stored under this createtime, so
                // saving a fresh list does not mark read items unread again; new rows start as
                // NO_READ. The lookup reenters this helper's lock and nests a transaction on the
                // same database, which the reentrant monitor and Android's nested transactions
                // both allow.
                if (isReadcheck(AnnouncementList.get(i).getCreateTime())) {
                    values.put(ISREAD, DbConst.HAS_READ);
                } else {
                    values.put(ISREAD, DbConst.NO_READ);
                }
                values.put(ISNEW, AnnouncementList.get(i).getIsNew());
                values.put(FILES, AnnouncementList.get(i).getFileStr());

                // memo is not in the values, so replacing a stored row clears its memo.
                db.replace(ANNOUNCEMENT_TB, null, values);
            }

            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same bulk replace as saveAnnouncementList, but each bean's read flag is taken as given
     * instead of being looked up, so each item costs one statement rather than a query plus a
     * write.
     */
    public synchronized void newSaveAnnouncementList(ArrayList<Announcement> AnnouncementList) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            CAMLog.v(TAG, "存储公告");
            for (int i = 0; i < AnnouncementList.size(); i++) {

                ContentValues values = new ContentValues();
                values.put(CREATETIME, AnnouncementList.get(i).getCreateTime());
                values.put(SENDER, AnnouncementList.get(i).getFrom());
                values.put(TITLE, AnnouncementList.get(i).getTitle());
                values.put(TEXT, AnnouncementList.get(i).getText());
                values.put(SIGNATURE, AnnouncementList.get(i).getSignature());
                values.put(DATE, AnnouncementList.get(i).getDate());
                values.put(STATE, AnnouncementList.get(i).getState());
                values.put(ISREAD, AnnouncementList.get(i).getIsRead());
                values.put(ISNEW, AnnouncementList.get(i).getIsNew());
                values.put(FILES, AnnouncementList.get(i).getFileStr());

                // As in the other list saver, a replaced row loses any memo it had.
                db.replace(ANNOUNCEMENT_TB, null, values);
            }

            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when a row with this createtime is stored; the lookup returns at most one element
     * because createtime is the primary key.
     */
    public boolean isExist(long createTime) {
        ListData<Announcement> announcementList = getAnnouncementByTime(createTime);
        return announcementList != null && announcementList.size() > 0 ? true : false;
    }

    /**
     * 查询最新一条Announcement
     *
     * @return
     */
    public synchronized Announcement getLastAnnouncement() {
        // The query sorts all rows newest first and only the first is used.
        SQLiteDatabase db = this.getWritableDatabase();
        // Built before the query, so an empty table or a failure returns this bean with none of
        // its setters called, never null.
        Announcement Announcement = new Announcement();

        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery("SELECT "
                            + CREATETIME + ","
                            + SENDER + ","
                            + TITLE + ","
                            + TEXT + ","
                            + SIGNATURE + ","
                            + DATE + ","
                            + STATE + ","
                            + ISREAD + ","
                            + ISNEW + ","
                            + FILES + ","
                            + MEMO
                            + " from " + ANNOUNCEMENT_TB
                            + " ORDER BY "
                            + CREATETIME + " DESC" //createTime
                    , null);

            // moveToFirst is false on an empty table, leaving the bean untouched.
            if (cursor.moveToFirst()) {
                Announcement.setCreateTime(cursor.getLong(cursor.getColumnIndex(CREATETIME)));
                Announcement.setFrom(cursor.getString(cursor.getColumnIndex(SENDER)));
                Announcement.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                Announcement.setText(cursor.getString(cursor.getColumnIndex(TEXT)));
                Announcement.setDate(cursor.getLong(cursor.getColumnIndex(DATE)));
                Announcement.setState(cursor.getInt(cursor.getColumnIndex(STATE)));
                Announcement.setSignature(cursor.getString(cursor.getColumnIndex(SIGNATURE)));
                Announcement.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
                Announcement.setIsNew(cursor.getInt(cursor.getColumnIndex(ISNEW)));
                Announcement.setFileStr(cursor.getString(cursor.getColumnIndex(FILES)));
                Announcement.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));

            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
        return Announcement;
    }


    /**
     * 删除指定时间的公告
     *
     * @param createtime
     */
    public synchronized void delAnnouncementByTime(long createtime) {
        // Deletes at most one row, since createtime is unique; a time that is not stored deletes
        // nothing.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // createtime + "" gives the same decimal string as the String.valueOf used elsewhere,
            // so it matches the same rows.
            db.delete(ANNOUNCEMENT_TB, CREATETIME
                            + " =?",
                    new String[]{createtime + ""});

            db.setTransactionSuccessful();
        } catch (Throwable caught) {
            CAMLog.v(TAG, caught.toString());
        } finally {
            db.endTransaction();
        }

    }


    /**
     * 查询公告时使用的全部列
     */
    private final String[] allColumns = {CREATETIME, SENDER, TITLE,
            TEXT, SIGNATURE, DATE, STATE,
            ISREAD, ISNEW, FILES, MEMO};

    /**
     * @param time 消息发送时间 唯一标识
     * @return 指定时间的消息
     */
    public synchronized ListData<Announcement> getAnnouncementByTime(long time) {
        // Called directly and from isReadcheck and isExist; a call from inside a synchronized
        // saver takes the lock it already holds.
        SQLiteDatabase db = this.getWritableDatabase();
        ListData<Announcement> listData = new ListData<Announcement>();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            // The time is bound as a string; the createtime column's TEXT affinity stores the
            // saved longs as text, so the comparison is text to text.
            cursor = db.query(ANNOUNCEMENT_TB, allColumns, CREATETIME + " =?",
                    new String[]{String.valueOf(time)}, null, null, null);

            // Only the first row is read, so the list holds zero or one announcement.
            if (cursor.moveToFirst()) {
                Announcement announcement = new Announcement();
                announcement.setCreateTime(cursor.getLong(cursor.getColumnIndex(CREATETIME)));
                announcement.setFrom(cursor.getString(cursor.getColumnIndex(SENDER)));
                announcement.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                announcement.setText(cursor.getString(cursor.getColumnIndex(TEXT)));
                announcement.setDate(cursor.getLong(cursor.getColumnIndex(DATE)));
                announcement.setState(cursor.getInt(cursor.getColumnIndex(STATE)));
                announcement.setSignature(cursor.getString(cursor.getColumnIndex(SIGNATURE)));
                announcement.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
                announcement.setIsNew(cursor.getInt(cursor.getColumnIndex(ISNEW)));
                announcement.setFileStr(cursor.getString(cursor.getColumnIndex(FILES)));
                announcement.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
                listData.add(announcement);
            }
            cursor.close();
            db.setTransactionSuccessful();

        } catch (Throwable caught) {
            CAMLog.v(TAG, caught.toString());
        } finally {
            db.endTransaction();
        }

        // Empty, not null, when nothing matches or the query failed.
        return listData;
    }


    /**
     * 获取到未读消息
     */
    public synchronized int getNoReadCount() {
        // Counts rows whose isread equals NO_READ, bound as the string "0".
        SQLiteDatabase db = this.getWritableDatabase();
        int no_readcount = 0;
        db.beginTransaction();
        try {
            Cursor cursor = db.query(ANNOUNCEMENT_TB, new String[]{CREATETIME}, ISREAD + " =?",
                    new String[]{String.valueOf(DbConst.NO_READ)},
                    null, null, null);
            // The guard keeps the count at 0 when no row matches; otherwise getCount is copied as
            // it is.
            if (cursor.getCount() > 0) {
                no_readcount = cursor.getCount();
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable caught) {
            CAMLog.v(TAG, caught.toString());
        } finally {
            db.endTransaction();
        }
        // Stays 0 when the query throws, since the count is set only after it succeeds.
        return no_readcount;
    }
}
