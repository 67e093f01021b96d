/*
 * Bundle keys that the ranking and message tasks use to store their results in handler messages;
 * the receiving handler must read them with the same constants.
 */
package com.cyvonia.cam.android.attendrank.common;

public class AttendRankCon {
    public static final String BUNDLE_MESSAGE = "bundle_message";
    public static final String BUNDLE_COVER = "bundle_cover";
    public static final String BUNDLE_UNREAD_MESSAGE = "bundle_unread_message";
    public static final String BUNDLE_SELF_RANKING = "bundle_self_ranking";
    public static final String BUNDLE_LIST = "bundle_ranking";
}
