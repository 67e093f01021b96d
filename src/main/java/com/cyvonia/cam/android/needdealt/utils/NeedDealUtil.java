/*
 * Static helpers for a to-do screen that turn module names into integer function codes and back,
 * build a Fragment with its argument Bundle already attached, choose a drawable for a file name by
 * its suffix, and test whether the active network is Wi-Fi. getFunctionByName produces codes that
 * buildFragment(int) and getFunctionName both take, so a name can be turned into a fragment or a
 * code back into a label. The suffix lookup shares one static map: getFileIconMap fills it on
 * first use, and getFileSuffixResId reads it and falls back to the "default" entry. Every helper
 * is static, and the map is the only shared state.
 */
package com.cyvonia.cam.android.needdealt.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cyvonia.cam.android.application.fragment.ApplyAuditListFragment;
import com.cyvonia.cam.android.application.fragment.AuditOvertimeFragment;
import com.cyvonia.cam.android.application.fragment.OvertimeCheckAffiramFragment;
import com.cyvonia.cam.android.business.view.AuditBusinessFragment;
import com.cyvonia.cam.android.meeting.fragment.AuditMeetingListFragment;
import com.cyvonia.cam.android.meeting.fragment.MeetListFragment;
import com.cyvonia.cam.android.needdealt.fragment.AttAuditFragment;
import com.cyvonia.cam.android.needdealt.fragment.AttendanceChatFragment;
import com.cyvonia.cam.android.needdealt.fragment.BaoXiaoAuditFragment;
import com.cyvonia.cam.android.needdealt.fragment.ExternalTodoListFragment;
import com.cyvonia.cam.android.needdealt.fragment.MissionListFragment;
import com.cyvonia.cam.android.needdealt.fragment.PhoneApprovalFragment;
import com.cyvonia.cam.android.needdealt.fragment.ProjectAuditFragment;
import com.cyvonia.cam.android.needdealt.fragment.RuleChangeFragment;
import com.cyvonia.cam.android.needdealt.fragment.WifiPickFragment;
import com.cyvonia.cam.android.nvwa.fragment.NvwaTodoFragment;
import com.cyvonia.cam.android.patchcheck.fragment.AuditPatchCheckFragment;
import com.cyvonia.cam.android.patchclock.fragment.AuditPatchClockFragment;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.face.fragment.AuditFaceFragment;
import com.cyvonia.cam.android.phone.leave.audit.AuditLeaveFragment;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.view.LocPickListFragment;
import com.cyvonia.cam.android.phonenumber.fragment.PhoneAuditFragment;
import com.cyvonia.cam.android.project.view.ProjectCheckAffiramFragment;
import com.cyvonia.cam.android.project.view.ProjectFillCheckAuditFragment;
import com.cyvonia.cam.android.schedulemanager.fragment.ScheduleAuditPageFragment;

import java.util.HashMap;

/**
 * Holds no instance state; callers use the static methods directly, and the static icon map is the
 * only field.
 */
public class NeedDealUtil
{
    
    /**
     * 返回外部待办任务列表fragment
     * */
    public static Fragment buildFragment(String typeid)
    {
        // Puts the type id into a new Bundle under "typeid" and attaches it with setArguments
        // before returning, so the fragment finds it in its arguments once created; a null typeid
        // is stored as null.
        Fragment f = null;
        Bundle b = null;
        f = new ExternalTodoListFragment();
        b = new Bundle();
        b.putString("typeid", typeid);
        f.setArguments(b);
        return f;
    }
    
    /**
     * Same shape as buildFragment(String), but builds a PhoneApprovalFragment; the key "typeid"
     * must match what that fragment reads from its arguments.
     */
    public static Fragment buildPhoneApprovalFragment(String typeid){
        Fragment f = null;
        Bundle b = null;
        f = new PhoneApprovalFragment();
        b = new Bundle();
        b.putString("typeid", typeid);
        f.setArguments(b);
        return f;
    
    }
    
    /**女娲待办*/
    public static Fragment buildNvwaFragment(String typeid)
    {
        // Same "typeid" wrapping as the other type-id builders, applied to a NvwaTodoFragment.
        Fragment f = null;
        Bundle b = null;
        f = new NvwaTodoFragment();
        b = new Bundle();
        b.putString("typeid", typeid);
        f.setArguments(b);
        return f;
    }
    
    /**
     * Maps a function code to a new fragment plus a per-case Bundle; the keys and values each case
     * sets must match what that fragment class expects, so keep them in step when editing either
     * side.
     */
    public static Fragment buildFragment(int function)
    {
        Fragment f = null;
        Bundle b = null;
        // Only the listed codes build a fragment; any other value, for example 0, 13 or 19,
        // matches no case, leaves f null and returns null, so callers must check before adding it
        // to a transaction.
        switch (function)
        {
            case 1:
                f = new AttAuditFragment();
                b = new Bundle();
                // Most audit cases pass "type" 0 together with "is_request_badge" true; the cases
                // below that differ are noted where they do.
                b.putInt("type", 0);
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 2:
                f = new AuditLeaveFragment();
                b = new Bundle();
                b.putInt("type", 0);
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 3:
                f = new AuditOvertimeFragment();
                b = new Bundle();
                b.putInt("type", 0);
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 4:
                f = new AuditBusinessFragment();
                b = new Bundle();
                b.putInt("type", 0);
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 5:
                f = new AuditPatchCheckFragment();
                b = new Bundle();
                b.putInt("type", 0);
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 6:
                f = new AuditFaceFragment();
                b = new Bundle();
                b.putInt("type", 0);
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 7:
                f = new ApplyAuditListFragment();
                b = new Bundle();
                b.putInt("type", 0);
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 8:
                f = new PhoneAuditFragment();
                b = new Bundle();
                b.putInt("type", 0);
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 9:
                f = new ProjectAuditFragment();
                b = new Bundle();
                // This case passes "type" 4 instead of the 0 used by cases 1 to 8.
                b.putInt("type", 4);
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 10:
                // Cases 10, 11, 12 and 14 set only the badge flag and put no "type" key at all.
                f = new LocPickListFragment();
                b = new Bundle();
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 11:
                f = new MeetListFragment();
                b = new Bundle();
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 12:
                f = new MissionListFragment();
                b=new Bundle();
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 14:
                f = new WifiPickFragment();
                b = new Bundle();
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 15:
                f = new ProjectFillCheckAuditFragment();
                b = new Bundle();
                // Passes "type" 1, unlike the 4 used by case 16.
                b.putInt("type", 1);
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 16:
                f = new ProjectCheckAffiramFragment();
                b = new Bundle();
                // "type" 4, the same value case 9 uses.
                b.putInt("type", 4);
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 17:
                f = new AuditPatchClockFragment();
                b = new Bundle();
                b.putInt("type", 0);
                b.putBoolean("is_request_badge", true);
                f.setArguments(b);
                break;
            case 18:
                f = new ScheduleAuditPageFragment();
                b = new Bundle();
                // Sets only "is_todo"; this case passes neither "type" nor the badge flag.
                b.putBoolean("is_todo", true);
                f.setArguments(b);
                break;
            case 20:
                f = new AuditMeetingListFragment();
                b = new Bundle();
                // "type" 1 and no badge flag, unlike case 11, which builds a different meeting
                // fragment with only the badge flag.
                b.putInt("type", 1);
                f.setArguments(b);
                break;
            case 21:
                f = new OvertimeCheckAffiramFragment();
                b = new Bundle();
                // The only case that sets both the badge flag and "is_todo".
                b.putInt("type", 1);
                b.putBoolean("is_request_badge", true);
                b.putBoolean("is_todo", true);
                f.setArguments(b);
                break;
            case 24:/** 报销审批 * */
                f = new BaoXiaoAuditFragment();
                // An empty Bundle is still attached, so getArguments in the fragment returns an
                // empty Bundle rather than null.
                b = new Bundle();
                f.setArguments(b);
                break;
            case 25:/**修改规则审批*/
                f = new RuleChangeFragment();
                b = new Bundle();
                f.setArguments(b);
                break;
            case 27:
            	f=new AttendanceChatFragment();
            	b=new Bundle();
            	f.setArguments(b);
            	break;
        }
        // Null here means the code matched no case.
        return f;
    }
    
    /**
     * 根据模块名字 得到名字对应的常量
     * 
     * */
    public static int getFunctionByName(String name)
    {
        // A name that StringUtil.isEmpty reports as empty returns 0 at once; otherwise names are
        // compared with equals, so the match is exact and case-sensitive: "wifi采集" returns 0,
        // while "WIFI采集" returns 14.
        if (!StringUtil.isEmpty(name))
        {
            // Branches are tested in order and the first match wins; for example "请假" returns 2,
            // which buildFragment(2) turns into an AuditLeaveFragment.
            if (name.equals("考勤"))
            {
                return 1;
            }
            else if (name.equals("请假"))
            {
                return 2;
            }
            else if (name.equals("加班"))
            {
                return 3;
            }
            else if (name.equals("出差"))
            {
                return 4;
            }
            else if (name.equals("考勤修正"))
            {
                return 5;
            }
            else if (name.equals("人脸识别"))
            {
                return 6;
            }
            else if (name.equals("工作申请"))
            {
                return 7;
            }
            else if (name.equals("更换号码"))
            {
                return 8;
            }
            else if (name.equals("项目工作"))
            {
                return 9;
            }
            else if (name.equals("位置采集"))
            {
                return 10;
            }
            else if (name.equals("会议"))
            {
                return 11;
            }
            else if (name.equals("任务"))
            {
                return 12;
            }
            else if (name.equals("WIFI采集"))
            {
                return 14;
            }
            else if (name.equals("客户信息审核"))
            {
            	return 22;
            }
            else if(name.equals("会议"))
            {
                return 20;
            }
            else if(name.equals("加班考勤确认"))
            {
                return 21;
            }
            else if (name.equals("报销审批")) {
                return 24;
            } else if (name.equals("考勤变更审批")) {
                return 25;
            } else if(name.equals("考勤沟通")) {
            	return 27;
            }
            // A non-empty name with no match also returns 0, the code that getFunctionName labels
            // "全部" and that buildFragment(int) turns into null.
            return 0;
        }
        return 0;
    }
    
    public void getFunction()
    {
    }
    
    /**
     * Shared by both icon methods; it stays empty until getFileIconMap fills it, and a non-empty
     * size is taken as already filled.
     */
    private static HashMap<String, Integer> fileIconMap = new HashMap<String, Integer>();
    
    /**
     * 这个是是返回文件后缀对应的资源文件
     * */
    public static HashMap<String, Integer> getFileIconMap()
    {
        // Returns the same static map instance each time, so any entry a caller adds or removes
        // changes every later suffix lookup.
        if (fileIconMap.size() > 0)
        {
            return fileIconMap;
        }
        else
        {
            // Only the five image suffixes get external_pic; every other listed suffix, including
            // "default", maps to external_file.
            fileIconMap.put("png", R.drawable.external_pic);
            fileIconMap.put("jpg", R.drawable.external_pic);
            fileIconMap.put("gif", R.drawable.external_pic);
            fileIconMap.put("jpeg", R.drawable.external_pic);
            fileIconMap.put("bmp", R.drawable.external_pic);
            
            // compression格式的后缀
            fileIconMap.put("zip", R.drawable.external_file);
            fileIconMap.put("rar", R.drawable.external_file);
            fileIconMap.put("7z", R.drawable.external_file);
            fileIconMap.put("gz", R.drawable.external_file);
            fileIconMap.put("bz", R.drawable.external_file);
            fileIconMap.put("ace", R.drawable.external_file);
            fileIconMap.put("uha", R.drawable.external_file);
            fileIconMap.put("zpaq", R.drawable.external_file);
            
            // documents格式的后缀
            fileIconMap.put("c", R.drawable.external_file);
            fileIconMap.put("cpp", R.drawable.external_file);
            fileIconMap.put("html", R.drawable.external_file);
            fileIconMap.put("java", R.drawable.external_file);
            fileIconMap.put("xml", R.drawable.external_file);
            fileIconMap.put("doc", R.drawable.external_file);
            fileIconMap.put("docx", R.drawable.external_file);
            fileIconMap.put("xls", R.drawable.external_file);
            fileIconMap.put("xlsx", R.drawable.external_file);
            fileIconMap.put("ppt", R.drawable.external_file);
            fileIconMap.put("pptx", R.drawable.external_file);
            fileIconMap.put("txt", R.drawable.external_file);
            fileIconMap.put("pdf", R.drawable.external_file);
            // audio
            fileIconMap.put("mp3", R.drawable.external_file);
            fileIconMap.put("amr", R.drawable.external_file);
            fileIconMap.put("mid", R.drawable.external_file);
            fileIconMap.put("wma", R.drawable.external_file);
            fileIconMap.put("mmf", R.drawable.external_file);
            fileIconMap.put("wav", R.drawable.external_file);
            fileIconMap.put("aif", R.drawable.external_file);
            fileIconMap.put("cda", R.drawable.external_file);
            // video
            fileIconMap.put("3gp", R.drawable.external_file);
            fileIconMap.put("mp4", R.drawable.external_file);
            fileIconMap.put("rmvb", R.drawable.external_file);
            fileIconMap.put("avi", R.drawable.external_file);
            fileIconMap.put("mvb", R.drawable.external_file);
            fileIconMap.put("mkv", R.drawable.external_file);
            fileIconMap.put("flv", R.drawable.external_file);
            // android app
            fileIconMap.put("apk", R.drawable.external_file);
            // getFileSuffixResId falls back to this key; if it were missing, unboxing the null
            // lookup there into an int would throw NullPointerException.
            fileIconMap.put("default", R.drawable.external_file);
            return fileIconMap;
        }
    }
    
    /**
     * 
     * 取得文件后缀对应的资源文件
     */

    public static int getFileSuffixResId(String text)
    {
        // Fills the map before the first lookup; getFileIconMap returns the same static object, so
        // the assignment keeps fileIconMap pointing at it.
        if (fileIconMap.size() <= 0)
        {
            fileIconMap = getFileIconMap();
        }
        // 后缀在表中则返回对应的资源id，否则返回"default"对应的资源id
        int resId = 0;
        // Null or empty text, as judged by StringUtil.isEmpty, skips parsing and takes the
        // "default" icon in the else branch.
        if (!StringUtil.isEmpty(text))
        {
            // lastIndexOf returns -1 when there is no dot, so pos becomes 0 and the whole text is
            // used as the suffix; for example "Report.PDF" gives pos 7 and "PDF", while "README"
            // gives "README".
            int pos = text.lastIndexOf(".") + 1;
            text = text.substring(pos, text.length());
            // Lower-casing lets upper-case suffixes match the lower-case keys: "PDF" becomes
            // "pdf", which maps to external_file, and "photo.JPG" ends as "jpg" and external_pic.
            text = text.toLowerCase();
            if (text == null || fileIconMap.get(text) == null)
            {
                // Unknown suffixes fall back here: "readme", or the empty string left by a
                // trailing dot as in "a.", both get the "default" icon; the Integer is unboxed
                // into the int.
                resId = fileIconMap.get("default");
                
            }
            else
            {
                resId = fileIconMap.get(text);
            }
        }
        else
        {
            resId = fileIconMap.get("default");
        }
        return resId;
    }
    /***
     * wifi
     */
    public static boolean isWifi(Context mContext) {
        // Requires a non-null Context; the system service is cast to ConnectivityManager before
        // its active network is queried.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the null check below
        // turns that case into false.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Only an active network of TYPE_WIFI returns true; mobile data or any other connection
        // type gives false.
        if (activeNetInfo != null
            && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
    public static String getFunctionName(int function)
    {
    	// Starts as the empty string, so any code without a case, such as 13 or 19, returns ""
    	// rather than null.
    	String resultName="";
    	switch (function)
        {
            // Code 0, which getFunctionByName returns for empty or unknown names, gets the label
            // "全部".
            case 0:
            	resultName="全部";
                break;
            case 1:
            	resultName="考勤";
                break;
            case 2:
            	resultName="请假";
                break;
            case 3:
            	resultName="加班";
                break;
            case 4:
            	resultName="出差";
            	break;
            case 5:
            	resultName="考勤修正";
            	break;
            case 6:
            	resultName="人脸识别";
            	break;
            case 7:
            	resultName="工作申请";
            	break;
            case 8:
            	resultName="更换号码";
            	break;
            case 9:
            	resultName="项目工作";
            	break;
            case 10:
            	resultName="位置采集";
            	break;
            case 11:
            	resultName="会议";
            	break;
            case 12:
            	resultName="任务";
            	break;
            case 14:
            	resultName="WIFI采集";
            	break;
            // Codes 15 to 18 have labels here, but getFunctionByName returns none of them, so
            // these labels do not turn back into the same code.
            case 15:
            	resultName="项目补签审批";
            	break;
            case 16:
            	resultName="项目考勤确认";
            	break;
            case 17:
            	resultName="补签";
           	 break;
            // Codes 11 and 20 share the label "会议", and getFunctionByName turns that label into
            // 11, so code 20 does not survive a round trip through its name.
            case 20:
            	resultName="会议";
            	break;
            case 21:
                resultName="加班考勤确认";
                break;
            case 22:
                resultName="客户信息审核";
                break;
            // Case 18 sits after 22 in the source; a switch matches by value, so the order of
            // cases does not change the result.
            case 18:
            	resultName = "调换班";
            	break;
            case 24:
            	resultName = "报销审批";
                break;
            case 25:
            	resultName = "考勤变更审批";
            	break;
            case 27:
            	resultName = "考勤沟通";
            	break;
        }
    	return resultName;
    } 
}
