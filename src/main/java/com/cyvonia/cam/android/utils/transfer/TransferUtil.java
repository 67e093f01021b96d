/*
 * Maps an upload function code to that function's settings: the local waiting directory, the
 * upload directory, the notify URL, a display label and the broadcast filter action. Each method
 * is a separate switch over the codes, and the sets of codes differ. Codes 23 and 27 appear only
 * in getWaitUpImagePathDir, and codes 8 and 19 appear only in getIntentFiler. An unknown code
 * yields an empty string from the directory and label methods. getRequestUrl and getIntentFiler
 * have defaults instead. For example, code 24 gives the patcheck directories, the label "考勤修正申请"
 * and PIC_UPDATE_PATCHECK_PROGRESS_FILTER.
 */
package com.cyvonia.cam.android.utils.transfer;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.RequestURL;

public class TransferUtil {

    /**
     * Broadcast actions for upload progress. getIntentFiler chooses one of them per function code.
     */
    public static final String FILE_UPDATE_MEETING_PROGRESS_FILTER = "file_update_meeting_progress_filter";
    public static final String FILE_UPDATE_CUSTOMFROM_PROGRESS_FILTER = "file_update_customfrom_progress_filter";

    public static final String PIC_UPDATE_PROGRESS_FILTER = "pic_update_progress_filter";
    public static final String PIC_UPDATE_MEETING_PROGRESS_FILTER = "pic_update_meeting_progress_filter";
    public static final String PIC_UPDATE_PATCHECK_PROGRESS_FILTER = "pic_update_patcheck_progress_filter";
    public static final String PIC_UPDATE_GH_WORKlog_PROGRESS_FILTER = "pic_update_gh_worklog_progress_filter";


    /**
     * Returns a static directory field from FileUtils. Codes 32 and 33 share the face-image
     * directory, and any code not listed returns an empty string.
     */
    public static String getWaitUpImagePathDir(int function) {
        String waitPathDir = "";

        switch (function) {
            case 20:
                waitPathDir = FileUtils.waitMeetPicPathDir;
                break;
            case 23:
                waitPathDir = FileUtils.meetingroomPicPathDir;
                break;
            case 24:
                waitPathDir = FileUtils.waitPatcheckPicPathDir;
                break;
            case 31:
                waitPathDir = FileUtils.waitRuleChangePathDir;
                break;
            case 32:
            case 33:
                waitPathDir = FileUtils.waitFaceImageDir;
                break;
            case 27:
                waitPathDir = FileUtils.waitOcrPicPathDir;
                break;
            case 22:
                waitPathDir = FileUtils.waitGHWorklogPicPathDir;
                break;
            default:
                break;
        }
        return waitPathDir;
    }

    /**
     * Unlike the waiting directories, these paths come from FileUtils getter calls. Codes 23 and
     * 27 are not handled here and return an empty string.
     */
    public static String getUpImagePathDir(int function) {
        String upPathDir = "";

        switch (function) {
            case 20:
                upPathDir = FileUtils.getMeetPicPathDir();
                break;
            case 24:
                upPathDir = FileUtils.getPatcheckPicPathDir();
                break;
            case 31:
                upPathDir = FileUtils.getRuleChangePathDir();
                break;
            case 32:
            case 33:
                upPathDir = FileUtils.getFaceFilePathDir();
                break;
            // After the assignment, case 22 falls into default, which only breaks, so the result
            // is still the work-log directory.
            case 22:
                upPathDir = FileUtils.getGHWorklogPicPathDir();
            default:
                break;
        }
        return upPathDir;
    }

    /**
     * Every code, listed or not, resolves to the same NotifyFileUpload URL. Case 22 falls into
     * default and is assigned the same value again.
     */
    public static String getRequestUrl(int function) {

        String requestUrl = "";
        switch (function) {
            case 20:
                requestUrl = CAMApp.getInstance()
                .getRequestUrl()
                .req(RequestURL.Path.NotifyFileUpload);
                break;
            case 24:
                requestUrl = CAMApp.getInstance()
                .getRequestUrl()
                .req(RequestURL.Path.NotifyFileUpload);
                break;
            case 31:
                requestUrl = CAMApp.getInstance()
                .getRequestUrl()
                .req(RequestURL.Path.NotifyFileUpload);
                break;
            case 22:
                requestUrl = CAMApp.getInstance()
                .getRequestUrl()
                .req(RequestURL.Path.NotifyFileUpload);
            default:
                // 都是使用的后台通知接口
                requestUrl = CAMApp.getInstance()
                .getRequestUrl()
                .req(RequestURL.Path.NotifyFileUpload);
                break;
        }
        return requestUrl;
    }

    /**
     * Gives the Chinese label used for each function code, such as "工作日志" for 22. Any code not
     * listed returns an empty string.
     */
    public static String getFunctionStr(int function) {
        String functionStr = "";
        switch (function) {
            case 20:
                functionStr = "会议";
                break;
            case 24:
                functionStr = "考勤修正申请";
                break;
            case 31:
                functionStr = "考勤变更申请";
                break;
            case 32:
                functionStr = "人脸采集";
                break;
            case 22:
                functionStr = "工作日志";
                break;
            case 33:
                functionStr = "人脸识别";
                break;
            default:
                break;
        }
        return functionStr;
    }
    /**
     * 上传广播 用到的filer
     *
     * @param function
     * @return
     */
    public static String getIntentFiler(int function) {
        String filerStr = "";
        switch (function) {
            // Code 8 returns a literal action string rather than one of the constants above.
            case 8:
                filerStr = "file_progress_intent_filter";
                break;

            case 19:
                filerStr = FILE_UPDATE_MEETING_PROGRESS_FILTER;
                break;

            case 20:
                filerStr = PIC_UPDATE_MEETING_PROGRESS_FILTER;
                break;

            case 24:
                filerStr = PIC_UPDATE_PATCHECK_PROGRESS_FILTER;
                break;
            case 22:
                filerStr = PIC_UPDATE_GH_WORKlog_PROGRESS_FILTER;
                break;
            // Any code not listed, including 31, 32 and 33, falls back to the general
            // picture-upload progress action.
            default:
                filerStr = PIC_UPDATE_PROGRESS_FILTER;
                break;
        }

        return filerStr;
    }
}
