/*
 * Persists meeting replies in a SQLite file named by a caller prefix plus meetreply.db, one row
 * per reply keyed by replyid and tagged with its meeting id. Replies are written one at a time or
 * in batches by replace. updateMeetReplyId re-keys a row and marks it sent (issend 1), and
 * updateMeetReplyFail marks a row failed (issend 2). getMeetReplyBeans reads a meeting's replies
 * oldest first and keeps only those whose sender is in the current tenant's staff map from CAMApp,
 * copying that staff member's custom icon onto the reply. Every data method is synchronized, wraps
 * its work in a transaction and logs failures instead of throwing them.
 */
package com.cyvonia.cam.android.meeting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.bean.MeetReplyBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  会议回复信息
 */
public class MeetReplyDbHelper extends SQLiteOpenHelper {
    /**
     * Log tag used by every failure log in this class.
     */
    public static final String TAG = "respone meetreply";
    //会议回复记录表
    public static final String MEETING_REPLY_TB = "meetreply";
    /** 数据表的所有字段 */
    public static final String REPLYID = "replyid";
    public static final String MEETINGID = "meetingid";
    public static final String TYPE = "type";
    public static final String CREATETIME = "createtime";
    public static final String SENDER = "sender";
    public static final String RECV = "recv";
    public static final String CONTENT = "content";
    public static final String ISSEND = "issend"; //发送状态：1发送成功，2发送失败
    public static final String MEMO = "memo";
    /** 数据库文件名后缀 */
    public static final String DB_SUFFIX = "meetreply.db";
    /** 数据库版本号 */
    private static final int DBVERSION = 1;
    /** 数据表的所有字段数组 */
    private final String[] allColumns = { REPLYID, MEETINGID, TYPE,CREATETIME,
             SENDER, RECV, CONTENT, ISSEND, MEMO };


    /**
     * 消息发送成功后更新回复id
     * @param oldId
     * @param newId
     * @param uptime
     */
    public synchronized void updateMeetReplyId(String oldId, String newId
            ,long uptime) {
        // Both ids must be non-empty; if either is empty, no update happens.
        if (StringUtil.isEmpty(oldId) || StringUtil.isEmpty(newId)) {
            return;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(REPLYID, newId);
            values.put(CREATETIME, uptime);
            values.put(ISSEND, 1);
            // Matches on the old id, so afterwards the row is found only under newId; if no row
            // has oldId, nothing changes and no error is raised.
            db.update(MEETING_REPLY_TB, values
                    , REPLYID + " =?", new String[] {
                        oldId
                    });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
             CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 消息发送失败
     * @param replyId
     */
    public synchronized void updateMeetReplyFail(String replyId) {
        if (StringUtil.isEmpty(replyId)) {
            return;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // Only the status changes; the reply id and time stay as they were.
            values.put(ISSEND, 2);
            db.update(MEETING_REPLY_TB, values
                    , REPLYID + " =?", new String[] {
                        replyId
                    });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
             CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 批量插入回复
     * @param meetingid
     * @param datas
     */
    public synchronized void replaceMeetReplyBeans(String meetingid
            , ArrayList<MeetReplyBean> datas) {
        // The meetingid argument only gates the call: an empty id, a null list or an empty list
        // writes nothing, and each row's meeting id comes from its own bean.
        if (StringUtil.isEmpty(meetingid)
                || datas == null
                || datas.size() <= 0) {
            return;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try{
            // All beans go into one transaction, so a single failing replace discards the whole
            // batch.
            for (int i = 0; i < datas.size(); i++) {
                MeetReplyBean meet = datas.get(i);
                ContentValues values = new ContentValues();
                values.put(REPLYID, meet.getReplyid());
                values.put(MEETINGID, meet.getMeetid());
                values.put(TYPE, meet.getType());
                values.put(CREATETIME, meet.getCreattime());
                values.put(SENDER, meet.getSender());
                values.put(RECV, meet.getRecver());
                values.put(CONTENT, meet.getContent());
                values.put(ISSEND, meet.getIsSend());
                values.put(MEMO, meet.getMemo());
                // A bean whose reply id already exists replaces that row entirely, including
                // columns the bean leaves null.
                db.replace(MEETING_REPLY_TB, null, values);
            }
            db.setTransactionSuccessful();
        }catch (Throwable e) {
             CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 插入会议回复
     * @param meet
     */
    public synchronized void replaceMeetReplyBean(String meetingid
            , MeetReplyBean meet) {
        // Unlike the batch version, only a null bean is rejected here; the row's meeting comes
        // from meet.getMeetid().
        if (meet == null) {
            return;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(REPLYID, meet.getReplyid());
            values.put(MEETINGID, meet.getMeetid());
            values.put(TYPE, meet.getType());
            values.put(CREATETIME, meet.getCreattime());
            values.put(SENDER, meet.getSender());
            values.put(RECV, meet.getRecver());
            values.put(CONTENT, meet.getContent());
            values.put(ISSEND, meet.getIsSend());
            values.put(MEMO, meet.getMemo());
            db.replace(MEETING_REPLY_TB, null, values);
            db.setTransactionSuccessful();
        }catch (Throwable e) {
             CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获取会议回复
     * @param meetingId
     * @return
     */
    public synchronized ArrayList<MeetReplyBean> getMeetReplyBeans(String meetingId) {
        // Starts empty and is returned as is when the meeting has no rows or the query fails; a
        // failure partway through the loop returns the replies gathered so far.
        ArrayList<MeetReplyBean> datas = new ArrayList<MeetReplyBean>();
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        Cursor c = null;
        CAMApp app = CAMApp.getInstance();
        try {
            // Selects the meeting's rows ordered by createtime ascending, so the list comes out
            // oldest first.
            c = db.query(MEETING_REPLY_TB, allColumns
                    , MEETINGID + " =?", new String[] {
                        meetingId
                    }, null, null, CREATETIME + " ASC");

            while (c.moveToNext()) {
                MeetReplyBean meet =  new MeetReplyBean();
                meet.setReplyid(c.getString(c.getColumnIndex(REPLYID)));
                meet.setMeetid(c.getString(c.getColumnIndex(MEETINGID)));
                meet.setType(c.getInt(c.getColumnIndex(TYPE)));
                meet.setCreattime(c.getLong(c.getColumnIndex(CREATETIME)));
                String sender = c.getString(c.getColumnIndex(SENDER));
                meet.setSender(sender);
                meet.setRecver(c.getString(c.getColumnIndex(RECV)));
                meet.setContent(c.getString(c.getColumnIndex(CONTENT)));
                meet.setIsSend(c.getInt(c.getColumnIndex(ISSEND)));
                meet.setMemo(c.getString(c.getColumnIndex(MEMO)));
                //只保留发送者在通讯录中的回复
                if (!StringUtil.isEmpty(sender)) {
                    // The map comes from CAMApp for the current tenant and is keyed by sender id,
                    // which is how the next line finds the staff member.
                    HashMap<String, Staff> map = app.getStaffMap(app.getTenant(), false);
                    Staff s = map.get(sender);
                    if (s != null) {
                        // A null custom icon leaves the bean's avatar unset, but the reply is
                        // still kept.
                        if (s.getIconCustom() != null) {
                            meet.setAvatarImage(s.getIconCustom());
                        }
                        // Replies with an empty sender, or with a sender not in the map, are
                        // dropped here, so the returned count can be lower than the row count.
                        datas.add(meet);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
             CAMLog.v(TAG, e.toString());
        } finally {
            // c is null here if the query throws, so it is closed only when it was assigned.
            if (c != null) {
                c.close();
            }
            db.endTransaction();
        }
        return datas;
    }

    /**
     * 删除一次会议的回复
     * @param meetingid
     */
    public synchronized void delMeetReplys(String meetingid) {
        // Deletes every reply row of the meeting; zero matches is not an error.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "delete from " +
                    MEETING_REPLY_TB + " where " + MEETINGID + " =?";
            db.execSQL(sql, new Object[] { meetingid });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
             CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 构造函数，创建meetreply表
     * @param context
     * @param factory
     * @param headDbName 数据库名称前缀
     */
    public MeetReplyDbHelper(Context context
            , SQLiteDatabase.CursorFactory factory, String headDbName) {
        // For prefix "u1" the file is "u1meetreply.db".
        super(context, headDbName + DB_SUFFIX, factory, DBVERSION);
    }

    /**
     * 使用默认CursorFactory的构造函数，方便调用
     * @param context
     * @param headDbName 数据库名称前缀
     */
    public MeetReplyDbHelper(Context context, String headDbName) {
        this(context, null, headDbName);
    }

    /**
     * 创建数据表的方法
     * @param db 数据库句柄
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is declared TEXT. replyid is unique and the primary key, which replace and
        // the id-based updates rely on.
        String sql = "CREATE table IF NOT EXISTS "
                + MEETING_REPLY_TB + " (" + REPLYID
                + " TEXT unique PRIMARY KEY, " + MEETINGID + " TEXT, "
                + TYPE + " TEXT, " +CREATETIME + " TEXT, "
                + SENDER + " TEXT, " + RECV + " TEXT, "
                + CONTENT + " TEXT, " + ISSEND + " TEXT, "
                + MEMO + " TEXT)";
        db.execSQL(sql);
    }

    /**
     * 数据库升级时调用
     * @param db 数据库句柄
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion
            , int newVersion) {
        // No migration runs on a version change.
        return;
    }
}
