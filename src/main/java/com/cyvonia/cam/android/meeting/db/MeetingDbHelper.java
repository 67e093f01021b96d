package com.cyvonia.cam.android.meeting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.modle.Todobean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.Date;

public class MeetingDbHelper extends SQLiteOpenHelper {
    private static final int DBVERSION = 3;
    public static final String MEETING_INFO_TB = "meeting";
    public static final String DB_SUFFIX = "meeting.db";
    public static final String TAG = "respone meetinginfo";
    public static final String MEETINGID = "meetingid";
    public static final String THEME = "theme";
    public static final String CONTENT = "content";
    public static final String PLACE = "place";
    public static final String CONVENER = "convener";
    public static final String STARTTIME = "starttime";
    public static final String FINISHTIME = "finishtime";
    public static final String PRIORITY = "priority";
    public static final String CANCEL = "cancel";
    public static final String DELETED = "deleted";
    public static final String TYPE = "type";
    public static final String VERSION = "version";
    public static final String UPDATETIME = "updatetime";
    public static final String ISREAD = "isread";
    public static final String MEMO = "memo";
    public static final String REASON = "reason";
    public static final String BOOKID = "bookid";
    public static final String REMINDTIME = "remindtime";
    
    public static final int PAGER_LIMIT = 20;
    private final String[] allColumns = { MEETINGID, THEME, CONTENT, PLACE,
            STARTTIME, FINISHTIME, PRIORITY, CANCEL, REASON, BOOKID, CONVENER, DELETED,
            TYPE, ISREAD, UPDATETIME, REMINDTIME, VERSION, MEMO };
    
    public MeetingDbHelper(Context context, String tenant){
        this(context, null, tenant);
    }
    
    public MeetingDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
            String tenant) {
        super(context, tenant + DB_SUFFIX, factory, DBVERSION);
    }
    
    /**
     * @Description:获取会议by id
     * @return MeetingBean
     */
    public synchronized MeetingBean getMeeting(String id) {
        MeetingBean bean = new MeetingBean();
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor c = db
                    .query(MEETING_INFO_TB, allColumns, MEETINGID + " =?",
                            new String[] { id }, null, null,
                            null);
            if (c.moveToFirst()) {
                bean.setId(c.getString(c.getColumnIndex(MEETINGID)));
                bean.setTheme(c.getString(c.getColumnIndex(THEME)));
                bean.setContent(c.getString(c.getColumnIndex(CONTENT)));
                bean.setPlace(c.getString(c.getColumnIndex(PLACE)));
                bean.setConvener(c.getString(c.getColumnIndex(CONVENER)));
                bean.setStarttime(c.getLong(c.getColumnIndex(STARTTIME)));
                bean.setFinishtime(c.getLong(c.getColumnIndex(FINISHTIME)));
                bean.setPriority(c.getInt(c.getColumnIndex(PRIORITY)));
                bean.setCancel(c.getInt(c.getColumnIndex(CANCEL)));
                bean.setReason(c.getString(c.getColumnIndex(REASON)));
                bean.setBookid(c.getString(c.getColumnIndex(BOOKID)));
                bean.setDelete(c.getInt(c.getColumnIndex(DELETED)));
                bean.setType(c.getInt(c.getColumnIndex(TYPE)));
                bean.setIsread(c.getInt(c.getColumnIndex(ISREAD)));
                bean.setUpdatetime(c.getLong(c.getColumnIndex(UPDATETIME)));
                bean.setRemindtime(c.getLong(c.getColumnIndex(REMINDTIME)));
                bean.setVersion(c.getLong(c.getColumnIndex(VERSION)));
                bean.setMemo(c.getString(c.getColumnIndex(MEMO)));
                c.close();
                db.setTransactionSuccessful();
                return bean;
            }
            c.close();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
            return bean;
        } finally {
            db.endTransaction();
        }
        return null;
    }
    
    /**
     * @Description:替换会议内容
     * @param src
     */
    public synchronized void replaceMeetings(ArrayList<MeetingBean> src) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
        	ContentValues cv = null;
        	for (MeetingBean bean : src){
        		cv = new ContentValues();
        		cv.put(MEETINGID, bean.getId());
        		cv.put(THEME, bean.getTheme());
        		cv.put(CONTENT, bean.getContent());
        		cv.put(PLACE, bean.getPlace());
        		cv.put(CONVENER, bean.getConvener());
        		cv.put(STARTTIME, bean.getStarttime());
        		cv.put(FINISHTIME, bean.getFinishtime());
        		cv.put(PRIORITY, bean.getPriority());
        		cv.put(CANCEL, bean.getCancel());
        		cv.put(REASON, bean.getReason());
        		cv.put(BOOKID, bean.getBookid());
        		cv.put(DELETED, bean.getDelete());
        		cv.put(TYPE, bean.getType());
        		cv.put(ISREAD, bean.getIsread());
        		cv.put(UPDATETIME, bean.getUpdatetime());
        		cv.put(REMINDTIME, bean.getRemindtime());
        		cv.put(VERSION, bean.getVersion());
        		cv.put(MEMO, bean.getMemo());
        		db.replace(MEETING_INFO_TB, null, cv);
        		
        		if(CAMApp.getInstance() != null && CAMApp.getInstance().getMeetCheckDbHelper(CAMApp.getInstance().getTenant()) != null){
        		    if (bean.getCheck() == null){
                        CAMApp.getInstance().getMeetCheckDbHelper(CAMApp.getInstance().getTenant()).delMeetingCheck(bean.getId());
                    } else {
                        bean.getCheck().setMeetid(bean.getId());
                        CAMApp.getInstance().getMeetCheckDbHelper(CAMApp.getInstance().getTenant()).replaceMeetingCheck(bean.getCheck());
                    }
        		}
        	}
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * @Description:替换会议内容
     * @param bean
     */
    public synchronized void replaceMeeting(MeetingBean bean) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(MEETINGID, bean.getId());
            cv.put(THEME, bean.getTheme());
            cv.put(CONTENT, bean.getContent());
            cv.put(PLACE, bean.getPlace());
            cv.put(CONVENER, bean.getConvener());
            cv.put(STARTTIME, bean.getStarttime());
            cv.put(FINISHTIME, bean.getFinishtime());
            cv.put(PRIORITY, bean.getPriority());
            cv.put(CANCEL, bean.getCancel());
            cv.put(REASON, bean.getReason());
            cv.put(BOOKID, bean.getBookid());
            cv.put(DELETED, bean.getDelete());
            cv.put(TYPE, bean.getType());
            cv.put(ISREAD, bean.getIsread());
            cv.put(UPDATETIME, bean.getUpdatetime());
            cv.put(REMINDTIME, bean.getRemindtime());
            cv.put(VERSION, bean.getVersion());
            cv.put(MEMO, bean.getMemo());
            db.replace(MEETING_INFO_TB, null, cv);
            
            if(CAMApp.getInstance() != null && CAMApp.getInstance().getMeetCheckDbHelper(CAMApp.getInstance().getTenant()) != null){
                if (bean.getCheck() == null){
                    CAMApp.getInstance().getMeetCheckDbHelper(CAMApp.getInstance().getTenant()).delMeetingCheck(bean.getId());
                } else {
                    bean.getCheck().setMeetid(bean.getId());
                    CAMApp.getInstance().getMeetCheckDbHelper(CAMApp.getInstance().getTenant()).replaceMeetingCheck(bean.getCheck());
                }
            }
            
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * @Description:获取所有会议
     * @return ArrayList<MeetingBean>
     */
    public synchronized ArrayList<MeetingBean> getMeetings() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<MeetingBean> result = new ArrayList<MeetingBean>();
        db.beginTransaction();
        try {
            Cursor c = db.query(MEETING_INFO_TB, allColumns, null, null, null,
                    null,null);
            MeetingBean bean = null;
            while (c.moveToNext()){
            	bean = new MeetingBean();
                bean.setId(c.getString(c.getColumnIndex(MEETINGID)));
                bean.setTheme(c.getString(c.getColumnIndex(THEME)));
                bean.setContent(c.getString(c.getColumnIndex(CONTENT)));
                bean.setPlace(c.getString(c.getColumnIndex(PLACE)));
                bean.setConvener(c.getString(c.getColumnIndex(CONVENER)));
                bean.setStarttime(c.getLong(c.getColumnIndex(STARTTIME)));
                bean.setFinishtime(c.getLong(c.getColumnIndex(FINISHTIME)));
                bean.setPriority(c.getInt(c.getColumnIndex(PRIORITY)));
                bean.setCancel(c.getInt(c.getColumnIndex(CANCEL)));
                bean.setReason(c.getString(c.getColumnIndex(REASON)));
                bean.setBookid(c.getString(c.getColumnIndex(BOOKID)));
                bean.setDelete(c.getInt(c.getColumnIndex(DELETED)));
                bean.setType(c.getInt(c.getColumnIndex(TYPE)));
                bean.setIsread(c.getInt(c.getColumnIndex(ISREAD)));
                bean.setUpdatetime(c.getLong(c.getColumnIndex(UPDATETIME)));
                bean.setRemindtime(c.getLong(c.getColumnIndex(REMINDTIME)));
                bean.setVersion(c.getLong(c.getColumnIndex(VERSION)));
                bean.setMemo(c.getString(c.getColumnIndex(MEMO)));
                CAMLog.v(TAG, bean.getId()+ " " + bean.getTheme());
                result.add(bean);
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * @Description:带分页的根据时间排序的所有会议
     */
    public synchronized ArrayList<MeetingBean> getMeetingsByTimeType(int type, int pagecount) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<MeetingBean> result = new ArrayList<MeetingBean>();
        db.beginTransaction();
        try {
            Cursor c = null;
            long time;
            
            //状态显示规则
            switch (type) {
            case 0:
                //开始时间大于当前时间，没有被取消（未开始）
                c = db.rawQuery("SELECT meetingid,theme,content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,updatetime,remindtime,version,memo FROM meeting " +
                        "WHERE starttime > " + System.currentTimeMillis() + " and cancel = 0 and type <> 1 ORDER BY starttime ASC LIMIT " + pagecount +",20", null);
                break;
                
            case 1:
                //当前时间在开始结束时间之间，没有被取消（进行中）
                time = System.currentTimeMillis();
                c = db.rawQuery("SELECT meetingid,theme,content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,updatetime,remindtime,version,memo FROM meeting " +
                        "WHERE starttime <= " + time + " and finishtime >= " + time + " and cancel = 0 and type <> 1 ORDER BY starttime ASC LIMIT " + pagecount +",20", null);
                break;
                
            case 2:
                //结束时间小于当前时间，没有被取消（已结束）
                c = db.rawQuery("SELECT meetingid,theme,content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,updatetime,remindtime,version,memo FROM meeting " +
                        "WHERE finishtime < " + System.currentTimeMillis() + " and cancel = 0 and type <> 1 ORDER BY starttime DESC LIMIT " + pagecount +",20", null);
                break;
                
            case 3:
                //被取消的
                c = db.rawQuery("SELECT meetingid,theme,content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,updatetime,remindtime,version,memo FROM meeting " +
                        "WHERE cancel = 1 and type <> 1 ORDER BY updatetime DESC LIMIT " + pagecount +",20", null);
                break;
                
            case 4:
                //未处理
                c = db.rawQuery("SELECT meetingid,theme,content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,updatetime,remindtime,version,memo FROM meeting " +
                        "WHERE type = 1 ORDER BY updatetime DESC LIMIT " + pagecount +",20", null);
                break;
                
            default:
                break;
            }
            
            if (c != null){
                MeetingBean bean = null;
                while (c.moveToNext()){
                	bean = new MeetingBean();
                    bean.setId(c.getString(c.getColumnIndex(MEETINGID)));
                    bean.setTheme(c.getString(c.getColumnIndex(THEME)));
                    bean.setContent(c.getString(c.getColumnIndex(CONTENT)));
                    bean.setPlace(c.getString(c.getColumnIndex(PLACE)));
                    bean.setConvener(c.getString(c.getColumnIndex(CONVENER)));
                    bean.setStarttime(c.getLong(c.getColumnIndex(STARTTIME)));
                    bean.setFinishtime(c.getLong(c.getColumnIndex(FINISHTIME)));
                    bean.setPriority(c.getInt(c.getColumnIndex(PRIORITY)));
                    bean.setCancel(c.getInt(c.getColumnIndex(CANCEL)));
                    bean.setReason(c.getString(c.getColumnIndex(REASON)));
                    bean.setBookid(c.getString(c.getColumnIndex(BOOKID)));
                    bean.setDelete(c.getInt(c.getColumnIndex(DELETED)));
                    bean.setType(c.getInt(c.getColumnIndex(TYPE)));
                    bean.setIsread(c.getInt(c.getColumnIndex(ISREAD)));
                    bean.setUpdatetime(c.getLong(c.getColumnIndex(UPDATETIME)));
                    bean.setRemindtime(c.getLong(c.getColumnIndex(REMINDTIME)));
                    bean.setVersion(c.getLong(c.getColumnIndex(VERSION)));
                    bean.setMemo(c.getString(c.getColumnIndex(MEMO)));
                    CAMLog.v(TAG, bean.getId()+ " " + bean.getTheme());
                    result.add(bean);
                }
                c.close();
            }
            
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    public synchronized ArrayList<MeetingBean> getMeetingsNoStart() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<MeetingBean> result = new ArrayList<MeetingBean>();
        db.beginTransaction();
        try {
            Cursor c = db.rawQuery("SELECT meetingid,theme,content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,updatetime,remindtime,version,memo FROM meeting " +
                    "WHERE starttime > " + System.currentTimeMillis() + " and cancel = 0 and type <> 1 ORDER BY starttime", null);
            if (c != null){
                MeetingBean bean = null;
                while (c.moveToNext()){
                    bean = new MeetingBean();
                    bean.setId(c.getString(c.getColumnIndex(MEETINGID)));
                    bean.setTheme(c.getString(c.getColumnIndex(THEME)));
                    bean.setContent(c.getString(c.getColumnIndex(CONTENT)));
                    bean.setPlace(c.getString(c.getColumnIndex(PLACE)));
                    bean.setConvener(c.getString(c.getColumnIndex(CONVENER)));
                    bean.setStarttime(c.getLong(c.getColumnIndex(STARTTIME)));
                    bean.setFinishtime(c.getLong(c.getColumnIndex(FINISHTIME)));
                    bean.setPriority(c.getInt(c.getColumnIndex(PRIORITY)));
                    bean.setCancel(c.getInt(c.getColumnIndex(CANCEL)));
                    bean.setReason(c.getString(c.getColumnIndex(REASON)));
                    bean.setBookid(c.getString(c.getColumnIndex(BOOKID)));
                    bean.setDelete(c.getInt(c.getColumnIndex(DELETED)));
                    bean.setType(c.getInt(c.getColumnIndex(TYPE)));
                    bean.setIsread(c.getInt(c.getColumnIndex(ISREAD)));
                    bean.setUpdatetime(c.getLong(c.getColumnIndex(UPDATETIME)));
                    bean.setRemindtime(c.getLong(c.getColumnIndex(REMINDTIME)));
                    bean.setVersion(c.getLong(c.getColumnIndex(VERSION)));
                    bean.setMemo(c.getString(c.getColumnIndex(MEMO)));
                    CAMLog.v(TAG, bean.getId()+ " " + bean.getTheme());
                    result.add(bean);
                }
                c.close();
            }
            
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public synchronized ListData<MeetingBean> getMeetingsByTimePager(int type, int page) {
        SQLiteDatabase db = this.getReadableDatabase();
        ListData<MeetingBean> result = new ListData<MeetingBean>();
        int endnum = (page + 1) * 20;
        db.beginTransaction();
        try {
            Cursor c = null;
            long time;
            
          //状态显示规则
            switch (type) {
            case 0:
                //开始时间大于当前时间，没有被取消（未开始）
                c = db.rawQuery("SELECT meetingid,theme,content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,updatetime,remindtime,version,memo FROM meeting " +
                        "WHERE starttime > " + System.currentTimeMillis() + " and cancel = 0 and type <> 1 ORDER BY starttime ASC LIMIT " + (endnum - 20) +"," + String.valueOf(PAGER_LIMIT + 1), null);
                break;
                
            case 1:
                //当前时间在开始结束时间之间，没有被取消（进行中）
                time = System.currentTimeMillis();
                c = db.rawQuery("SELECT meetingid,theme,content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,updatetime,remindtime,version,memo FROM meeting " +
                        "WHERE starttime <= " + time + " and finishtime >= " + time + " and cancel = 0 and type <> 1 ORDER BY starttime ASC LIMIT " + (endnum - 20) +"," + String.valueOf(PAGER_LIMIT + 1), null);
                break;
                
            case 2:
                //结束时间小于当前时间，没有被取消（已结束）
                c = db.rawQuery("SELECT meetingid,theme,content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,updatetime,remindtime,version,memo FROM meeting " +
                        "WHERE finishtime < " + System.currentTimeMillis() + " and cancel = 0 and type <> 1 ORDER BY starttime DESC LIMIT " + (endnum - 20) +"," + String.valueOf(PAGER_LIMIT + 1), null);
                break;
                
            case 3:
                //被取消的
                c = db.rawQuery("SELECT meetingid,theme,content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,updatetime,remindtime,version,memo FROM meeting " +
                        "WHERE cancel = 1 and type <> 1 ORDER BY updatetime DESC LIMIT " + (endnum - 20) +"," + String.valueOf(PAGER_LIMIT + 1), null);
                break;
                
            case 4:
                //未处理
                c = db.rawQuery("SELECT meetingid,theme,content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,updatetime,remindtime,version,memo FROM meeting " +
                        "WHERE type = 1 ORDER BY updatetime DESC LIMIT " + (endnum - 20) +"," + String.valueOf(PAGER_LIMIT + 1), null);
                break;
                
            default:
                break;
            }
            
            if (c != null){
                MeetingBean bean = null;
                if(c.getCount() > (PAGER_LIMIT)){
                    result.setAppend(true);
                } else {
                    result.setAppend(false);
                }
                int d = 0;
                while (c.moveToNext()){
                    if(d < PAGER_LIMIT){
                    	bean = new MeetingBean();
                        bean.setId(c.getString(c.getColumnIndex(MEETINGID)));
                        bean.setTheme(c.getString(c.getColumnIndex(THEME)));
                        bean.setContent(c.getString(c.getColumnIndex(CONTENT)));
                        bean.setPlace(c.getString(c.getColumnIndex(PLACE)));
                        bean.setConvener(c.getString(c.getColumnIndex(CONVENER)));
                        bean.setStarttime(c.getLong(c.getColumnIndex(STARTTIME)));
                        bean.setFinishtime(c.getLong(c.getColumnIndex(FINISHTIME)));
                        bean.setPriority(c.getInt(c.getColumnIndex(PRIORITY)));
                        bean.setCancel(c.getInt(c.getColumnIndex(CANCEL)));
                        bean.setReason(c.getString(c.getColumnIndex(REASON)));
                        bean.setBookid(c.getString(c.getColumnIndex(BOOKID)));
                        bean.setDelete(c.getInt(c.getColumnIndex(DELETED)));
                        bean.setType(c.getInt(c.getColumnIndex(TYPE)));
                        bean.setIsread(c.getInt(c.getColumnIndex(ISREAD)));
                        bean.setUpdatetime(c.getLong(c.getColumnIndex(UPDATETIME)));
                        bean.setRemindtime(c.getLong(c.getColumnIndex(REMINDTIME)));
                        bean.setVersion(c.getLong(c.getColumnIndex(VERSION)));
                        bean.setMemo(c.getString(c.getColumnIndex(MEMO)));
                        if (CAMApp.getInstance()!=null && CAMApp.getInstance().getMeetCheckDbHelper(CAMApp.getInstance().getTenant()) !=null){
                            bean.setCheck(CAMApp.getInstance().getMeetCheckDbHelper(CAMApp.getInstance().getTenant()).getMeetingCheck(
                                    bean.getId(), bean.getStarttime()));
                        }
                        CAMLog.v(TAG, bean.getId()+ " " + bean.getTheme());
                        result.add(bean);
                        d++;
                    }
                }
                c.close();
            }
            
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    public synchronized ArrayList<Todobean> getTodoMeetings(int type, int pagecount) {
        ArrayList<Todobean> result = new ArrayList<Todobean>();
        SQLiteDatabase db = this.getReadableDatabase();
        ListData<MeetingBean> list = new ListData<MeetingBean>();
        db.beginTransaction();
        try {
            Cursor c = null;
            long time = System.currentTimeMillis();
            c = db.rawQuery("SELECT meetingid,theme,content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,updatetime,remindtime,version,memo FROM meeting " +
                    "WHERE starttime > " + time + " and cancel = 0 and type <> 1 ORDER BY starttime", null);
            
            if (c != null){
                if(c.getCount() > (20)){
                    list.setAppend(true);
                } else {
                    list.setAppend(false);
                }
                int d = 0;
                while (c.moveToNext()){
                    if (d < pagecount){
                        MeetingBean bean = new MeetingBean();
                        bean.setId(c.getString(c.getColumnIndex(MEETINGID)));
                        String theme = c.getString(c.getColumnIndex(THEME));
                        bean.setTheme(theme);
                        bean.setContent(c.getString(c.getColumnIndex(CONTENT)));
                        bean.setPlace(c.getString(c.getColumnIndex(PLACE)));
                        bean.setConvener(c.getString(c.getColumnIndex(CONVENER)));
                        
                        long start = c.getLong(c.getColumnIndex(STARTTIME));
                        long finish = c.getLong(c.getColumnIndex(FINISHTIME));
                        
                        bean.setStarttime(start);
                        bean.setFinishtime(finish);
                        bean.setPriority(c.getInt(c.getColumnIndex(PRIORITY)));
                        bean.setCancel(c.getInt(c.getColumnIndex(CANCEL)));
                        bean.setReason(c.getString(c.getColumnIndex(REASON)));
                        bean.setBookid(c.getString(c.getColumnIndex(BOOKID)));
                        bean.setDelete(c.getInt(c.getColumnIndex(DELETED)));
                        bean.setType(c.getInt(c.getColumnIndex(TYPE)));
                        bean.setIsread(c.getInt(c.getColumnIndex(ISREAD)));
                        bean.setUpdatetime(c.getLong(c.getColumnIndex(UPDATETIME)));
                        bean.setRemindtime(c.getLong(c.getColumnIndex(REMINDTIME)));
                        bean.setVersion(c.getLong(c.getColumnIndex(VERSION)));
                        bean.setMemo(c.getString(c.getColumnIndex(MEMO)));
                        
                        Todobean tobean = new Todobean();
                        tobean.setFunction(11);
                        tobean.setTitle("您在" + Helper.getPeriodString(new Date(start), new Date(finish)) + "有" + theme + "会议");
                        tobean.setObject(bean);
                        
                        result.add(tobean);
                        d++;
                    }
                }
                c.close();
            }
            
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * @Description:取消会议
     *                   param String id
     * @return void
     */
    public synchronized void updateMeetCancel(String id, long updatetime, String reason) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(UPDATETIME, updatetime);
            cv.put(CANCEL, 1);
            cv.put(REASON, reason);
            
            db.update(MEETING_INFO_TB, cv, MEETINGID + " =?",
                    new String[] { id });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
    
    public synchronized void updateMeetVersion(String id, long version) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(VERSION, version);
            
            db.update(MEETING_INFO_TB, cv, MEETINGID + " =?",
                    new String[] { id });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
    
    public synchronized long getMeetVersion(String id) {
        long result = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        
        try {
            Cursor c = db
                    .query(MEETING_INFO_TB, new String[]{VERSION}, MEETINGID + " =?",
                            new String[] { id }, null, null,
                            null);
            if (c.moveToFirst()) {
                result = c.getLong(c.getColumnIndex(VERSION));
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * @return int[0] 未开始会议数，int[1] 进行中会议数，int[2] 已结束会议数，int[3] 已取消会议数，int[4] 未处理会议数
     * @Description: 获取各种会议的总数
     */
    public synchronized int[] getCounts() {
        SQLiteDatabase db = this.getReadableDatabase();
        int[] result = new int[5];
        for(int i = 0; i < 5; i++){
            result[i] = 0;
        }
        db.beginTransaction();
        long time;
        try {
            Cursor c = null;
            
            // 未开始
            c = db.rawQuery("SELECT meetingid,theme" +
                    ",content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,version,memo FROM meeting " +
                    "WHERE starttime > " + System.currentTimeMillis() + " and cancel = 0 and type <> 1", null);
            if (c != null) {
                result[0] = c.getCount();
            }
            c.close();
            
            // 进行中
            time = System.currentTimeMillis();
            c = db.rawQuery("SELECT meetingid,theme" +
                    ",content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,version,memo FROM meeting " +
                    "WHERE starttime <= " + time + " and finishtime >= " + time + " and cancel = 0 and type <> 1", null);
            if (c != null) {
                result[1] = c.getCount();
            }
            c.close();
            
            // 已结束
            c = db.rawQuery("SELECT meetingid,theme" +
                    ",content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,version,memo FROM meeting " +
                    "WHERE finishtime < " + System.currentTimeMillis() + " and cancel = 0 and type <> 1", null);
            if (c != null) {
                result[2] = c.getCount();
            }
            c.close();
            
            // 已取消
            c = db.rawQuery("SELECT meetingid,theme" +
                    ",content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,version,memo FROM meeting " +
                    "WHERE cancel = 1 and type <> 1", null);
            if (c != null) {
                result[3] = c.getCount();
            }
            c.close();
            
            // 未处理
            c = db.rawQuery("SELECT meetingid,theme" +
                    ",content,place,starttime,finishtime,priority,convener,cancel,reason,bookid,deleted,type,isread,version,memo FROM meeting " +
                    "WHERE type = 1", null);
            if (c != null) {
                result[4] = c.getCount();
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    public ArrayList<String> getHistoryPlace(String key) {
        ArrayList<String> result = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            // key is bound as an argument, not concatenated into the SQL
            Cursor c = db.rawQuery("SELECT DISTINCT place FROM meeting WHERE place LIKE ?", new String[] { key + "%" });
            while (c.moveToNext()) {
                if (!StringUtil.isEmpty(c.getString(c.getColumnIndex(PLACE)))){
                    result.add(c.getString(c.getColumnIndex(PLACE)));
                }
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    public ArrayList<String> getTop3HistoryPlace() {
        ArrayList<String> result = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor c = db.rawQuery("SELECT DISTINCT place FROM meeting ORDER BY updatetime DESC LIMIT 0,3", null);
            while (c.moveToNext()) {
                if (!StringUtil.isEmpty(c.getString(c.getColumnIndex(PLACE)))){
                    result.add(c.getString(c.getColumnIndex(PLACE)));
                }
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    public ArrayList<String> getTop3HistoryTheme() {
        ArrayList<String> result = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor c = db.rawQuery("SELECT DISTINCT theme FROM meeting ORDER BY updatetime DESC LIMIT 0,3", null);
            while (c.moveToNext()) {
                if (!StringUtil.isEmpty(c.getString(c.getColumnIndex(THEME)))){
                    result.add(c.getString(c.getColumnIndex(THEME)));
                }
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * @Description:删除会议
     *                   param String id
     * @return void
     */
    public synchronized void delMeeting(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(MEETING_INFO_TB, MEETINGID + " =?", new String[] { id });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
    
    public synchronized void delMeetings(ArrayList<String> ids) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for(int i = 0; i<ids.size(); i++){
                db.delete(MEETING_INFO_TB, MEETINGID + " =?", new String[] { ids.get(i) });
                CAMLog.v(TAG, StringUtil.isEmpty(ids.get(i)) ? "" : ids.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * @Description: 删除所有会议
     * @return void
     */
    public synchronized void delete() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from meeting");
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * @Description: 获取未读会议数
     * @return int
     */
    public synchronized int unreadMeetingNumber() {
        SQLiteDatabase db = getWritableDatabase();
        int count = -1;
        try {
            db.beginTransaction();
            Cursor cursor = db.query(MEETING_INFO_TB,
                    new String[] { ISREAD }, ISREAD + " =? ",
                    new String[] { String.valueOf(0) }, null, null, null);
            count = cursor.getCount();
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
        }
        return count;
    }
    
    /**
     * @return int[0] 未开始未读会议数，int[1] 进行中未读会议数，int[2] 未处理未读会议数，int[3] 已结束未读会议数，int[4] 已取消未读会议数
     * @Description: 获取各种会议的未读数
     */
    public synchronized int[] getNoReadCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        int[] result = new int[5];
        db.beginTransaction();
        long time;
        try {
            Cursor c = null;
            
            // 未开始
            c = db.rawQuery("SELECT isread FROM meeting" +
                    " WHERE starttime > " + System.currentTimeMillis() + " and isread = 0 and cancel = 0 and type <> 1", null);
            if (c != null) {
                result[0] = c.getCount();
            }
            c.close();
            
            // 进行中
            time = System.currentTimeMillis();
            c = db.rawQuery("SELECT isread FROM meeting" +
                    " WHERE starttime <= " + time + " and finishtime >= " + time + " and isread = 0 and cancel = 0 and type <> 1", null);
            if (c != null) {
                result[1] = c.getCount();
            }
            c.close();
            
            // 未处理
            c = db.rawQuery("SELECT isread FROM meeting" +
                    " WHERE type = 1 and isread = 0", null);
            if (c != null) {
                result[2] = c.getCount();
            }
            c.close();
            
            // 已结束
            c = db.rawQuery("SELECT isread FROM meeting" +
                    " WHERE finishtime < " + System.currentTimeMillis() + " and isread = 0 and cancel = 0 and type <> 1", null);
            if (c != null) {
                result[3] = c.getCount();
            }
            c.close();
            
            // 已取消
            c = db.rawQuery("SELECT isread FROM meeting" +
                    " WHERE cancel = 1 and isread = 0 and type <> 1", null);
            if (c != null) {
                result[4] = c.getCount();
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * @Description: 获取某类会议的未读数
     * @param type
     * @return int
     */
    public synchronized int getNoReadCount(int type){
        SQLiteDatabase db = this.getReadableDatabase();
        int ret = 0;
        db.beginTransaction();
        try {
            Cursor c = null;
            long time;
            switch (type) {
            case 0:
                // 未开始
                c = db.rawQuery("SELECT isread FROM meeting" +
                        " WHERE starttime > " + System.currentTimeMillis() + " and isread = 0 and cancel = 0 and type <> 1", null);
                if (c != null) {
                    ret = c.getCount();
                }
                c.close();
                break;
                
            case 1:
                // 进行中
                time = System.currentTimeMillis();
                c = db.rawQuery("SELECT isread FROM meeting" +
                        " WHERE starttime <= " + time + " and finishtime >= " + time + " and isread = 0 and cancel = 0 and type <> 1", null);
                if (c != null) {
                    ret = c.getCount();
                }
                c.close();
                break;
                
            case 4:
                // 未处理
                c = db.rawQuery("SELECT isread FROM meeting" +
                        " WHERE type = 1 and isread = 0", null);
                if (c != null) {
                    ret = c.getCount();
                }
                c.close();
                break;
                
            case 2:
                // 已结束
                c = db.rawQuery("SELECT isread FROM meeting" +
                        " WHERE finishtime < " + System.currentTimeMillis() + " and isread = 0 and cancel = 0 and type <> 1", null);
                if (c != null) {
                    ret = c.getCount();
                }
                c.close();
                break;
                
            case 3:
                // 已取消
                c = db.rawQuery("SELECT isread FROM meeting" +
                        " WHERE cancel = 1 and isread = 0 and type <> 1", null);
                if (c != null) {
                    ret = c.getCount();
                }
                c.close();
                break;
                
            default:
                break;
            }
            
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return ret;
    }
    
    public synchronized void cleartNoReadCount(int type){
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ISREAD, 1);
            long time;
            switch (type) {
            case 0:
                // 未开始
                db.update(MEETING_INFO_TB, cv,
                        ISREAD + " =? and " + STARTTIME + " >? and " + CANCEL + " =? and " + TYPE + " <>?", new String[] {
                                String.valueOf(0), String.valueOf(System.currentTimeMillis()), String.valueOf(0), String.valueOf(1) });
                break;
                
            case 1:
                // 进行中
                time = System.currentTimeMillis();
                db.update(MEETING_INFO_TB, cv,
                        ISREAD + " =? and " + STARTTIME + " <=? and " + FINISHTIME + " >=? and " + CANCEL + " =? and " + TYPE + " <>?",
                        new String[] { String.valueOf(0), String.valueOf(time), String.valueOf(time), String.valueOf(0), String.valueOf(1) });
                break;
                
            case 4:
                // 未处理
                db.update(MEETING_INFO_TB, cv,
                        ISREAD + " =? and " + TYPE + " =?", new String[] {
                                String.valueOf(0), String.valueOf(1) });
                break;
                
            case 2:
                // 已结束
                db.update(MEETING_INFO_TB, cv,
                        ISREAD + " =? and " + FINISHTIME + " <? and " + CANCEL + " =? and " + TYPE + " <>?", new String[] {
                                String.valueOf(0), String.valueOf(System.currentTimeMillis()), String.valueOf(0), String.valueOf(1) });
                break;
                
            case 3:
                // 已取消
                db.update(MEETING_INFO_TB, cv,
                        ISREAD + " =? and " + CANCEL + " =? and " + TYPE + " <>?", new String[] {
                                String.valueOf(0), String.valueOf(1), String.valueOf(1) });
                break;
                
            default:
                break;
            }
            
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
    
    public synchronized void cleartNoReadCount(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ISREAD, 1);
            
            db.update(MEETING_INFO_TB, cv,
                    MEETINGID + " =?",
                    new String[] {String.valueOf(id)});
            
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
   
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE table IF NOT EXISTS " +
        		""+MEETING_INFO_TB+" ("+MEETINGID+" TEXT unique PRIMARY KEY, " 
                +THEME+" TEXT, "+CONTENT+" TEXT, "+PLACE+" TEXT, "
                +CONVENER+" TEXT, "+STARTTIME+" TEXT, " +
                ""+FINISHTIME+" TEXT, "+PRIORITY+" TEXT, "
                +CANCEL+" TEXT, "+REASON+" TEXT,"
                +DELETED+" TEXT, "+TYPE+" TEXT, "
                +ISREAD+" TEXT, " +""+UPDATETIME+" TEXT, "
                +REMINDTIME+" TEXT, "+VERSION+" TEXT, "
                +MEMO+" TEXT,"+BOOKID+" TEXT)";
        db.execSQL(sql);
       
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
        case 1:
           updateTableFrom1To2(db);
        case 2:
            updateTableFrom2To3(db);      
            break;
        }
    }
    
    private synchronized void updateTableFrom1To2(SQLiteDatabase db){
        db.beginTransaction();
        try {
            db.execSQL("alter table meeting rename to temp_meeting");
            String sql = "CREATE table IF NOT EXISTS " +
                    ""+MEETING_INFO_TB+" ("+MEETINGID+" TEXT unique PRIMARY KEY, " 
                    +THEME+" TEXT, "+CONTENT+" TEXT, "+PLACE+" TEXT, "
                    +CONVENER+" TEXT, "+STARTTIME+" TEXT, " +
                    ""+FINISHTIME+" TEXT, "+PRIORITY+" TEXT, "
                    +CANCEL+" TEXT, "
                    +DELETED+" TEXT, "+TYPE+" TEXT, "
                    +ISREAD+" TEXT, " +""+UPDATETIME+" TEXT, "
                    +REMINDTIME+" TEXT, "+VERSION+" TEXT, "
                    +MEMO+" TEXT,"+REASON+" TEXT)";
            db.execSQL(sql);
            
            db.execSQL("insert into meeting select *,'' from temp_meeting");
            db.execSQL("drop table temp_meeting");
            
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
    
    private synchronized void updateTableFrom2To3(SQLiteDatabase db){
        db.beginTransaction();
        try {
            db.execSQL("alter table meeting rename to temp_meeting");
            String sql = "CREATE table IF NOT EXISTS " +
                    ""+MEETING_INFO_TB+" ("+MEETINGID+" TEXT unique PRIMARY KEY, " 
                    +THEME+" TEXT, "+CONTENT+" TEXT, "+PLACE+" TEXT, "
                    +CONVENER+" TEXT, "+STARTTIME+" TEXT, " +
                    ""+FINISHTIME+" TEXT, "+PRIORITY+" TEXT, "
                    +CANCEL+" TEXT, "+REASON+" TEXT,"
                    +DELETED+" TEXT, "+TYPE+" TEXT, "
                    +ISREAD+" TEXT, " +""+UPDATETIME+" TEXT, "
                    +REMINDTIME+" TEXT, "+VERSION+" TEXT, "
                    +MEMO+" TEXT,"+BOOKID+" TEXT) ";
            db.execSQL(sql);
            
            db.execSQL("insert into meeting select *,'' from temp_meeting");
            db.execSQL("drop table temp_meeting");
            
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
}
