/*
 * Static formatting and sizing helpers for the statistics screens: funds and hours as display
 * strings, month captions, a same-day test, the bar chart width and a view type chosen from a list
 * size. None of them keeps state.
 */
package com.cyvonia.cam.android.projectstatistics.util;

import android.content.Context;

import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProStaUtil {
    
    public static String getFundsStr(double Funds){
        String str = "0";
        // Zero and negative amounts both give "0".
        if(Funds <= 0){
            return str;
        }
        String strFunds = String.valueOf(Funds);
        DecimalFormat decimalFormat;
        if (strFunds.indexOf(".") > 0) {
            if (strFunds.length() - strFunds.indexOf(".") - 1 == 0) {
                decimalFormat = new DecimalFormat("###,###");
            } else if (strFunds.length() - strFunds.indexOf(".") - 1 == 1){
                decimalFormat = new DecimalFormat("###,###");
            }else {
                decimalFormat = new DecimalFormat("###,###");
            }
        } else {
            decimalFormat = new DecimalFormat("###,###");
        }
        try {
            @SuppressWarnings("unused")
            double d = Double.parseDouble(strFunds);
        } catch (Exception e) {
        }
        // Every branch above uses the same grouping pattern with no fraction digits, so the amount
        // is rounded half-even to a whole number, e.g. 1234567.89 gives "1,234,568" where the
        // locale groups with commas.
        return decimalFormat.format(new BigDecimal(strFunds));
    }
    
    /* 判断是否为同一天 */
    public static boolean isToday(long timeNow, long time){
        // Both timestamps go through the same shared formatter, so they count as one day when the
        // output strings match, at whatever granularity its pattern has.
        String nowDay = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(timeNow));
        String thatDay = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(time));
        if(nowDay.equals(thatDay)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 格式化工时，有小数时保留一位
     */
    public static String getHoursStr(double Hours) {
        String str = "0";
        if (Hours <= 0) {
            return str;
        }
        int intHours = (int) Hours;
        // Any fraction keeps one decimal, rounded half-even, e.g. 3.46 gives "3.5"; whole values
        // drop it, so 8.0 gives "8".
        if ((Hours - intHours) > 0) {
            return new DecimalFormat("0.0").format(Hours);
        }
        return new DecimalFormat("#").format(Hours);
    }
    
    public static String getMonthStr(Long time){
        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        SimpleDateFormat month = new SimpleDateFormat("MM月");
        SimpleDateFormat ym = new SimpleDateFormat("yyyy年MM月");
        // Times in the current year show only the month with its leading zero removed, so "03月"
        // becomes "3月"; other years keep the year and a two-digit month.
        if(year.format(new Date(time)).equals(year.format(new Date(System.currentTimeMillis())))){
            String str = "";
            str = month.format(new Date(time));
            if(!StringUtil.isEmpty(str)&&str.startsWith("0")){
                str = str.substring(1, str.length());
            }
            return str;
        }else{
            return ym.format(new Date(time));
        }
    }
    
    public static int getBarViewWidth(Context mContext){
        int width;
        // Screen width less a 30dp allowance.
        width = DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 30);
        return width;
    }
    
    public static int getViewType(int size){
        // Under 3 items gives type 1, over 10 gives type 2, and 3 to 10 keep the default of 3.
        int viewType = 3;
        if(size < 3){
            viewType = 1;
        }else if(size > 10){
            viewType = 2;
        }
        return viewType;
    }
}
