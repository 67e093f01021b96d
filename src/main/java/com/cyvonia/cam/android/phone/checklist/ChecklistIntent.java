/*
 * Builds and parses the intents that open CheckListActivity. The static createIntent overloads put
 * day, month and year extras, optionally with a staff name and id or a "turnname" extra. format
 * reads them back on the receiving side, storing -1 for any missing date part. getIntentType then
 * picks the list type from which date parts arrived.
 */
package com.cyvonia.cam.android.phone.checklist;

import android.content.Context;
import android.content.Intent;

/**
 * 跳转到打卡列表的意图
 *
 *
 */
public class ChecklistIntent {
    
    /**
     * 跳转到无效打卡下
     */
    public static final int WRONG_TYPE = 2;
    
    /**
     * 跳转到我的打卡下
     */
    public static final int SELF_TYPE = 1;
    
    /**
     * 跳转到某个下属的打卡
     */
    public static final int STAFF_TYPE = 0;
    
    /**
     * 跳转到加班打卡
     */
    public static final int OVERTIME_TYPE = 3;    
    
    /**
     * day
     */
    public static final String INTENT_DAY="launch_day";

    /**
     * month
     */
    public static final String INTENT_MONTH="launch_month";
    
    /**
     * year --> xxxx
     */
    public static final String INTENT_YEAR="launch_year";
    
    /**
     * staff name
     */
    public static final String INTENT_STAFF_NAME = "launch_name";
    
    /**
     * staff id
     */
    public static final String INTENT_STAFF_ID = "launch_id";
    
    /**
     * 年
     */
    private int year;
    
    /**
     * 月
     */
    private int month;
    
    /**
     * 日
     */
    private int day;
    
    /**
     * 打卡员工
     */
    private String staffname;
    
    /**
     * id
     */
    private String staffid;
    
    /**
     * @return year
     */
    public int getYear(){
        return year;
    }
    
    /**
     * @return month
     */
    public int getMonth(){
        return month;
    }
    
    /**
     * @return day
     */
    public int getDay(){
        return day;
    }    
    
    /**
     * @return staffname
     */
    public String getStaffname(){
        // Never returns null: a missing name extra becomes an empty string.
        return null==staffname?"":staffname;
    }   
    
    /**
     * @return staffid
     */
    public String getStaffid(){
        // Unlike the name, this stays null when the intent carried no staff id.
        return staffid;
    } 
    
    public void setStaffid(String id){
        staffid = id;
    }    
    
    /**
     * set year,month,day 
     * @param intent
     */
    public void format(Intent intent){
        // -1 is the sentinel for an absent extra, and getIntentType relies on it.
        year = intent.getIntExtra(INTENT_YEAR, -1);
        month = intent.getIntExtra(INTENT_MONTH, -1);
        day = intent.getIntExtra(INTENT_DAY, -1);
        staffname = intent.getStringExtra(INTENT_STAFF_NAME);
        staffid = intent.getStringExtra(INTENT_STAFF_ID);
    }
    
    /**
     * 要跳转的类型
     * @return
     */
    public int getIntentType(){
        // All three date parts present gives STAFF_TYPE even without a staff id. None present
        // gives SELF_TYPE. A partial set, for example year and month with no day, gives
        // WRONG_TYPE.
        if (year != -1 && month != -1 && day != -1) {
            return STAFF_TYPE;
        } 
        if (year == -1 && month == -1 && day == -1) {
            return ChecklistIntent.SELF_TYPE;
        } 
        else {
            return WRONG_TYPE;
        }
    }
    
    /**
     * 返回特定类型的intent
     * @param context
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static Intent createIntent(Context context, int year, int month,
            int day) {
        // Carries only the date, so format leaves the staff fields null and getIntentType returns
        // STAFF_TYPE.
        Intent intent = new Intent();
        intent.putExtra(INTENT_DAY, day);
        intent.putExtra(INTENT_YEAR, year);
        intent.putExtra(INTENT_MONTH, month);
        intent.setClass(context, CheckListActivity.class);
        return intent;
    }
    
    /**
     * 返回特定类型的intent
     * @param context
     * @param year
     * @param month
     * @param day
     * @param staffName
     * @return
     */
    public static Intent createIntent(Context context, int year, int month,
            int day, String staffName, String staffId) {
        // Carries the date together with the staff name and id, which format reads back into
        // staffname and staffid.
        Intent intent = new Intent();
        intent.putExtra(INTENT_STAFF_ID, staffId);
        intent.putExtra(INTENT_DAY, day);
        intent.putExtra(INTENT_YEAR, year);
        intent.putExtra(INTENT_MONTH, month);
        intent.putExtra(INTENT_STAFF_NAME, staffName);
        intent.setClass(context, CheckListActivity.class);
        return intent;
    }
    
    /**
     * 返回我的打卡列表意图
      * @param context
     * @return
     */
    public static Intent createIntent(Context context) {
        // No extras at all, so format reads -1 for every date part and getIntentType returns
        // SELF_TYPE.
        Intent intent = new Intent();
        intent.setClass(context, CheckListActivity.class);
        return intent;
    }
    
    /**
     * 带回退标题名称的意图
     */
    public static Intent createIntent(Context context,String turnName) {
        // Only the "turnname" extra is set; the date parts stay absent, so this also classifies as
        // SELF_TYPE.
        Intent intent = new Intent();
        intent.putExtra("turnname", turnName);
        intent.setClass(context, CheckListActivity.class);
        return intent;
    }
    
}
