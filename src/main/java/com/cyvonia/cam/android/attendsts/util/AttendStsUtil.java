/*
 * Picks chart color resource ids from AttendStsCon.barColorMap and formats counts and times for
 * display. Every color lookup falls back to map key 100 when the relevant staff count is zero or
 * negative. Leave, overwork and business use fixed keys 6, 7 and 8.
 */
package com.cyvonia.cam.android.attendsts.util;

import com.cyvonia.cam.android.attendsts.common.AttendStsCon;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AttendStsUtil {
    
    /**
     * 
     * <br>
     * <b>功能：</b>根据序号取柱状图颜色，无出勤人数时取默认颜色<br>
     * <b>@param order
     * <b>@param attendStaff
     * <b>@return
     */
    public static Integer getBarColorRecId(int order, int attendStaff) {
        CAMLog.e( "attendsts", "getBarColorRecId order="+order );
        if(attendStaff>0) {
            // Orders below size-1 are used as they are, and larger orders wrap by modulo. With a
            // map of size 10, order 3 stays 3 and order 13 becomes 3.
            int mOrder = order >=(AttendStsCon.barColorMap.size() -1) ? order%AttendStsCon.barColorMap.size() : order;
            CAMLog.e( "attendsts", "getBarColorRecId mOrder="+mOrder );
            return AttendStsCon.barColorMap.get( mOrder );
            
        }
        return AttendStsCon.barColorMap.get( 100 );
    }
    
    public static Integer getLeaveColorRecId( int leaveStaff ) {
        if(leaveStaff>0) {
            return AttendStsCon.barColorMap.get( 6 );
        }
        return AttendStsCon.barColorMap.get( 100 );
    }
    
    public static Integer getOverworkColorRecId( int overworkStaff ) {
        if(overworkStaff>0) {
            return AttendStsCon.barColorMap.get( 7 );
        }
        return AttendStsCon.barColorMap.get( 100 );
    }
    
    public static Integer getBusinessColorRecId( int businessStaff ) {
        if(businessStaff>0) {
            return AttendStsCon.barColorMap.get( 8 );
        }
        return AttendStsCon.barColorMap.get( 100 );
    }
    
    /**
     * 
     * <br>
     * <b>功能：</b>拼出人数的后缀<br>
     * <b>@param staffNum
     * <b>@return
     */
    public static String spellDepNumber (int staffNum) {
        // Uses the default locale's grouping, so 1234 becomes "1,234人" where commas group digits.
        return NumberFormat.getNumberInstance().format(staffNum)+"人";
    }
    
    /**
     * 
     * <br>
     * <b>功能：</b>把long的结果转换成String格式的时间<br>
     * <b>@param checkTime
     * <b>@return
     */
    public static String transferLong2CheckTime (Long checkTime) {
        String time = "--";
        // The Long is unboxed, and zero or negative times display as "--".
        if(checkTime>0) {
            // Formats hours and minutes in the device's default time zone.
            time =  new SimpleDateFormat("HH:mm").format(new Date(checkTime));
        }
        return time;
    }
    
    /**
     * 
     * <br>
     * <b>功能：</b>将时间格式化为标题<br>
     * <b>@param currenttime
     * <b>@return
     */
    public static String transferLong2DetailTitle (Long currenttime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( currenttime );
        String title = "";
        title += calendar.get( Calendar.YEAR ) + "年";
        // Calendar months start at 0, hence the +1. Values are not zero-padded, so March 5 becomes
        // 3月5日.
        title += (calendar.get( Calendar.MONTH )+1) + "月";
        title += calendar.get( Calendar.DAY_OF_MONTH) + "日";

        return title;
    }

}
