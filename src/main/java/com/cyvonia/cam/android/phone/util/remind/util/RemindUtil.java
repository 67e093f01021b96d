/*
 * Converts between reminder times and lead times in minutes before a start time, and turns either
 * form into display text. getAdvance and the minuteMillsec family move between absolute times and
 * leads. isCustom tells whether a lead matches one of the preset Remind options that builtItems
 * creates. The displayStr overloads pick preset wording when a value matches and otherwise fall
 * back to a formatted time.
 */
package com.cyvonia.cam.android.phone.util.remind.util;

import android.annotation.SuppressLint;

import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.remind.bean.Remind;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 提醒时间工具类
 */
@SuppressLint("SimpleDateFormat")
public class RemindUtil {

    private static final long MINUTE_MILLION_SECOND = 60L * 1000;
    private static final long HOUR_MILLION_SECOND = 1L * 3600 * 1000;
    private static final long DAY_MILLION_SECOND = 24L * 3600 * 1000;

    /**
     * 获取提醒设置时间
     *
     * @param startMillSec 开始时间时间戳
     * @param endMillSec   提醒时间
     * @return 提前的分钟数
     */
    public static int getAdvance(long startMillSec, long endMillSec) {
        // A reminder that is unset, or already earlier than the server clock, counts as no lead.
        // Otherwise the difference is truncated to whole minutes, so start 10:00 and end 9:44:30
        // give 15.
        if (endMillSec <= 0 || endMillSec < CAMApp.getServerTimeLong()) {
            return 0;
        }
        return (int) ((startMillSec - endMillSec) / (60 * 1000));
    }

    /**
     * A null list or a negative lead is custom; any other lead is custom only when no preset item
     * has exactly that minute count.
     */
    public static boolean isCustom(int minute, ArrayList<Remind> items) {
        if (items == null) {
            return true;
        }
        if (minute < 0) {
            return true;
        }
        // A lead of 0 means no reminder, which is a standard option and not a custom one.
        if (minute == 0) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            int myMinute = items.get(i).getMinute();
            if (minute == myMinute) {
                return false;
            }
        }
        return true;
    }

    /**
     * For a non-custom reminder, millisec is compared with baseTime minus each map key. With
     * baseTime 10:00 and key 15, millisec 9:45 yields the lead prefix plus that key's description.
     * If no key matches, the result falls back to the formatted time, while a null map gives an
     * empty string.
     */
    public static String displayStr(boolean isCustom, long millisec, long baseTime, HashMap<Integer, String> map) {
        if (isCustom) {
            return TimeUtil.getFriendlyChatTime(millisec, true);
        }
        if (millisec == 0) {
            return "不提醒";
        }
        if (null != map) {
            Set<Entry<Integer, String>> entrySet = map.entrySet();
            Iterator<Entry<Integer, String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Entry<Integer, String> next = iterator.next();
                int minute = next.getKey();
                String description = map.get(minute);
                if (millisec == minuteMillsec(baseTime, minute) && !StringUtil.isEmpty(description)) {
                    return "提前" + description;
                }
            }
        } else {
            return "";
        }
        return TimeUtil.getFriendlyChatTime(millisec, true);
    }

    /**
     * Creates one Remind for each map entry that has a non-empty description; list order follows
     * HashMap iteration, not the minute values.
     */
    public static ArrayList<Remind> builtItems(HashMap<Integer, String> map) {
        ArrayList<Remind> list = new ArrayList<Remind>();
        if (null != map) {
            Set<Entry<Integer, String>> entrySet = map.entrySet();
            Iterator<Entry<Integer, String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Entry<Integer, String> next = iterator.next();
                int minute = next.getKey();
                String description = map.get(minute);
                if (!StringUtil.isEmpty(description)) {
                    Remind remind = new Remind();
                    remind.setMinute(minute);
                    remind.setDescription(description);
                    list.add(remind);
                }
            }
        }
        return list;
    }

    /**
     * 相对minute分钟之前的毫秒数
     *
     * @param mills
     * @param minute
     * @return
     */
    public static long minuteMillsec(long mills, int minute) {
        // A lead of zero or less returns 0 rather than mills, which matches the 0 used elsewhere
        // in this class for no reminder.
        if (minute <= 0) {
            return 0;
        }
        // The long constant widens the product, so large leads do not overflow int; mills
        // 1,000,000 and minute 2 give 880,000.
        return mills - minute * MINUTE_MILLION_SECOND;
    }

    /**
     * 相对hour小时之前的毫秒数
     *
     * @param mills
     * @param hour
     * @return
     */
    public static long hourMillsec(long mills, int hour) {
        // There is no guard here, so a zero hour returns mills unchanged and a negative hour gives
        // a later time.
        return mills - hour * HOUR_MILLION_SECOND;
    }

    /**
     * 相对day天之前的毫秒数
     *
     * @param mills
     * @param day
     * @return
     */
    public static long dayMillsec(long mills, int day) {
        return mills - day * DAY_MILLION_SECOND;
    }

    public static String displayStr(long millisec) {
        return transferLongToDate(millisec);
    }

    /**
     * @param minute
     *            距离开始时间的分钟
     * @param items
     *            提醒选项列表
     * @return
     */
    public static String displayStr(int minute, ArrayList<Remind> items) {
        // items must not be null. A lead that matches no preset returns null, unlike the other
        // overloads.
        if (minute == 0) {
            return "不提醒";
        }
        for (int i = 0; i < items.size(); i++) {
            Remind remind = items.get(i);
            int myMinute = remind.getMinute();
            if (minute == myMinute) {
                return "提前" + remind.getDescription();
            }
        }
        return null;
    }

    @SuppressLint("SimpleDateFormat")
    public static String transferLongToDate(Long millSec) {
        // A new formatter is built for each call, using the default time zone and locale, and a
        // full-width space separates date and time. millSec is unboxed, so a null argument throws
        // NullPointerException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd　HH:mm");
        Date date = new Date(millSec);
        return sdf.format(date);
    }
}
