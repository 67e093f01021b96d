/*
 * Creates and opens a per-tenant SQLite database of communication data: schema versions, staff,
 * departments, groups, group members, the recent-conversation list and its records. The string
 * constants are the table and column names, used both in the CREATE statements here and in
 * queries. SQLiteOpenHelper runs onCreate when the database file does not yet exist. Each index
 * method opens the writable database, runs one statement and closes it. The inner UpdateMsgTable
 * task walks the record table and passes each row to alterMsgTable, which returns at once for
 * every user type.
 */
package com.cyvonia.cam.android.communication.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CommuDbHelper extends SQLiteOpenHelper {
    
    /** 表-版本号 */
    public static final String VERSION_TB = "userversion";
    /** 表-人员信息 */
    public static final String STAFFINFO_TB = "staffinfo";
    /** 表-部门信息 */
    public static final String DEPTINFO_TB = "deptinfo";
    /** 表-群组信息 */
    public static final String GROUP_INFO_TB = "groupinfo";
    /** 表-群组成员信息 */
    public static final String GROUP_MEMBER_TB = "groupmember";
    /** 表-消息 */
    public static final String MESSAGE_TB = "message";
    /** 表-最近消息列表 */
    public static final String RECENT_TB = "recent";
    /** 表-最近消息列表记录 */
    public static final String RECORD_TB = "record";
    
    
    /** 字段-人员 版本号 */
    public static final String STAFF_VERSION = "staffversion";
    /** 字段-部门 版本号 */
    public static final String DEPT_VERSION = "deptversion";
    
    /** 字段-用户ID */
    public static final String STAFF = "staffid";
    /** 字段-用户名称 */
    public static final String STAFFNAME = "staffname";
    /** 字段-部门ID */
    public static final String DEPT = "deptid";
    /** 字段-生日 */
    public static final String BIRTHDAY = "birthday";
    /** 字段-性别 */
    public static final String GENDER = "gender";
    /** 字段-昵称 */
    public static final String NICKNAME = "nickname";
    /** 字段-头衔 */
    public static final String TITLE = "title";
    /** 字段-系统头像ID */
    public static final String ICONID = "iconid";
    /** 字段-自定义头像 */
    public static final String ICONCUSTOM = "iconcustom";
    /** 字段-电子邮件 */
    public static final String EMAIL = "email";
    /** 字段-联系地址 */
    public static final String ADDRESS = "address";
    /** 字段-邮编 */
    public static final String ZIPCODE = "zipcode";
    /** 字段-办公电话 */
    public static final String OFFICETEL = "officetel";
    /** 字段-传真 */
    public static final String FAX = "fax";
    /** 字段-缺省发送手机 */
    public static final String DEFAULTMOBILE = "defaultmobile";
    /** 字段-手机号码 */
    public static final String MOBILE = "mobile";
    /** 字段-是否接受推送 */
    public static final String ACCEPTPUSH = "acceptpush";
    
    /** 字段-部门描述 */
    public static final String DESCRIPTION = "description";
    /** 字段-上级部门ID */
    public static final String PARENT = "parentid";
    /** 字段-部门名称 */
    public static final String DEPTNAME = "deptname";
    /** 字段-备注 */
    public static final String MEMO = "memo";
    
    
    /** 字段-群组描述 */
    public static final String GROUP_DESCRIPTION = "groupdesc";
    /** 字段-群组Id */
    public static final String GROUP = "groupid";
    /** 字段-群组名称 */
    public static final String GROUPNAME = "groupname";
    /** 字段-群组拥有者ID */
    public static final String OWNER = "owner";
    /** 字段-创建时间 */
    public static final String CREATTIME = "creattime";
    /** 字段-是否只读 */
    public static final String READONLY = "readonly";
    /** 字段-加入时间 */
    public static final String JOIN_TIME = "jointime";
    
    
    /** 字段-消息ID */
    public static final String MSGID = "msgid";
    /** 字段-发送时间 */
    public static final String SENDTIME = "sendtime";
    /** 字段-类型 */
    public static final String MSGTYPE = "msgtype";
    /** 字段-发送人ID */
    public static final String SENDERID = "senederid";
    /** 字段-发送人名称 */
    public static final String SENDERNAME = "sendername";
    /** 字段-消息内容 */
    public static final String CONTENT = "content";
    /** 字段-自己收到的消息 */
    public static final String ISCOME = "iscome";
    /** 字段-消息状态未读或已读*/
    public static final String ISREAD = "isread";
    /** 字段-消息状态正在发送或发送成功*/
    public static final String ISSEND = "issend";
    
    
    
    /** 字段-接收对象ID */
    public static final String USERID = "userid";
    /** 字段-接收对象名称 */
    public static final String USERNAME = "username";
    /** 字段-接收消息类型 */
    public static final String RECEIVETYPE = "receivetype";
    /** 字段-接收对象类型（群组，个人）*/
    public static final String USERTYPE = "usertype";
 
    
    /**
     * Columns read by UpdateMsgTable's query of RECORD_TB. The task looks each column index up by
     * name, so reordering this array does not change what it reads.
     */
    public static final String RECORD_ALL_FIELDS[] = new String[]{
        USERID,
        USERTYPE,
    };
    
    /** 数据库名称后辍 */
    public static final String DB_SUFFIX = "communication.db";
    /** 数据库版本 */
    private static final int DBVERSION = 1;
    
    /**
     * The file name is the tenant string followed by the suffix, so tenant "t1" gives
     * "t1communication.db" and each tenant gets its own database. Java string concatenation turns
     * a null tenant into "nullcommunication.db".
     */
    public CommuDbHelper(Context context, SQLiteDatabase.CursorFactory factory, String tenant) {
        super(context, tenant + DB_SUFFIX, factory, DBVERSION);
    }
    
    /**
     * Passes a null factory, which gives SQLite's default cursors.
     */
    public CommuDbHelper(Context context, String tenant) {
        this(context, null, tenant);
    }

    /**
     * 创建数据库后，对数据库的操作
     * 
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table uses IF NOT EXISTS, so on a file that already has some of these tables only
        // the missing ones are added. The version table holds one column for the staff version and
        // one for the department version, and has no key.
        db.execSQL("CREATE table IF NOT EXISTS " + VERSION_TB + " ("
                + STAFF_VERSION + " LONG, " + DEPT_VERSION + " LONG)");
        // staffid is the primary key, so inserting a second row with the same staff id fails
        // unless the caller uses a conflict strategy such as replace.
        db.execSQL("CREATE table IF NOT EXISTS " + STAFFINFO_TB + " ("
                + STAFF + " TEXT unique PRIMARY KEY, " 
                + STAFFNAME + " TEXT, "
                + DEPT + " TEXT, " 
                + BIRTHDAY + " TEXT, "
                + GENDER + " TEXT, " 
                + NICKNAME + " TEXT, "
                + TITLE + " TEXT, "
                + ICONID + " TEXT, "
                + ICONCUSTOM + " TEXT, " 
                + EMAIL + " TEXT, "
                + ADDRESS + " TEXT, "
                + ZIPCODE + " TEXT, " 
                + OFFICETEL + " TEXT, "
                + FAX + " TEXT, "
                + DEFAULTMOBILE + " TEXT, " 
                + MOBILE + " TEXT, "
                + DESCRIPTION + " TEXT, "
                + ACCEPTPUSH + " TEXT, " 
                + MEMO + " TEXT)");       
        // This table has no key, so the same department id can be stored more than once.
        db.execSQL("CREATE table IF NOT EXISTS " + DEPTINFO_TB + " ("
                + DEPT + " TEXT, "
                + PARENT + " TEXT, " 
                + DEPTNAME + " TEXT, " 
                + MEMO + " TEXT)");
        // groupid is unique. ACCEPTPUSH and MEMO reuse the column names of the staff table.
        db.execSQL("CREATE table IF NOT EXISTS " + GROUP_INFO_TB + " ("
                + GROUP + " TEXT unique PRIMARY KEY, "
                + GROUPNAME + " TEXT, "
                + GROUP_DESCRIPTION + " TEXT, " 
                + CREATTIME + " TEXT, "
                + OWNER + " TEXT, " 
                + READONLY + " TEXT, "
                + ACCEPTPUSH + " TEXT, " 
                + MEMO + " TEXT)");
        // Membership rows have no key, so the same staff id can appear twice in one group unless
        // callers prevent it.
        db.execSQL("CREATE table IF NOT EXISTS " + GROUP_MEMBER_TB + " ("
                + GROUP + " TEXT, " 
                + STAFF + " TEXT, "
                + JOIN_TIME + " TEXT, "
                + MEMO + " TEXT)");
        
        // Holds one row per conversation partner, keyed by userid, with the latest message's
        // sender, time, content and flags. A new message for the same userid must replace the
        // existing row; a plain insert fails on the key.
        db.execSQL("CREATE table IF NOT EXISTS " + RECENT_TB + " ("
                + USERID + " TEXT unique PRIMARY KEY, " 
                + USERNAME + " TEXT, "
                + SENDERID + " TEXT, "
                + SENDERNAME + " TEXT, "
                + SENDTIME + " TEXT, "
                + CONTENT + " TEXT, "
                + ISCOME + " TEXT, "
                + RECEIVETYPE + " TEXT, "
                + MSGTYPE + " TEXT, "
                + ISREAD + " TEXT, "
                + ISSEND + " TEXT, "                
                + MEMO + " TEXT)");  
        // Holds one row per userid with its user type. UpdateMsgTable reads this table.
        db.execSQL("CREATE table IF NOT EXISTS " + RECORD_TB + " ("
                + USERID + " TEXT unique PRIMARY KEY, " 
                + USERTYPE + " TEXT)");  
    }

    /**
     * The body is empty, so raising DBVERSION leaves existing tables unchanged; any schema change
     * must be written here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
    
    /** 
     * 将数据库升级到适用的情况
     * @param db
     * @param userid
     * @param userType
     */
    private synchronized void alterMsgTable(SQLiteDatabase db, String userid, int userType) {
        // The switch has only a default branch, so every userType returns without touching the
        // database.
        switch (userType) {
            default:
                return;
        }
    }
    /**
     * The database handle is closed right after the statement. Callers holding their own handle
     * from this helper may find it closed.
     */
    public void createStaffIndex() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("CREATE index IF NOT EXISTS indexstaffinfo on " + STAFFINFO_TB
                + "(" + STAFF + ")");
        db.close();
    }
    public void dropStaffIndex() {
        SQLiteDatabase db = getWritableDatabase();
        // There is no IF EXISTS here, so SQLite raises an error unless createStaffIndex has
        // already made the index.
        db.execSQL("DROP index indexstaffinfo");
        db.close();
    }
    /**
     * 数据库升级操作（异步）
     */
    private class UpdateMsgTable implements Runnable {
        /**
         * Handle passed in by the creator. run() queries through it, but closes the database
         * through the helper's close().
         */
        private SQLiteDatabase db;
        public UpdateMsgTable(SQLiteDatabase db){
            this.db = db;
        }

        @Override
        public void run() {
            int count;
            // sqlite_master lists each schema object once, so the count is 1 when the record table
            // exists and 0 when it does not. The query always returns exactly one row, which
            // moveToNext positions on.
            Cursor countCursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + RECORD_TB + "'",  null);
            countCursor.moveToNext();
            count = countCursor.getInt(0);
            if( count != 0 ){            
                Cursor recordcCursor = db.query(
                        RECORD_TB, 
                        RECORD_ALL_FIELDS,
                        null, null, null, null, null);
                int useridindex = recordcCursor.getColumnIndex(USERID);
                int usertypeindex = recordcCursor.getColumnIndex(USERTYPE);
                while(recordcCursor.moveToNext()){
                    String userid = recordcCursor.getString(useridindex);
                    // usertype is stored as TEXT. getInt converts it, and text that is not numeric
                    // reads as 0.
                    int usertype = recordcCursor.getInt(usertypeindex);
                    alterMsgTable(db, userid, usertype);
                }   
            }
            // Closes the helper's open database after every record row has been passed to
            // alterMsgTable.
            close();
        }
    }
}
