/*
 * Static helpers for the patch-check screens. They turn staff ids into a short name summary, Staff
 * lists or a JSON array, turn server picture ids into PicInfo entries ready for display, map state
 * and filter codes from PatcheckCon to display labels, and hide the soft keyboard. Staff lookups
 * go through the app's staff map for the current tenant.
 */
package com.cyvonia.cam.android.patchcheck.common;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.remind.bean.Remind;

import java.util.ArrayList;

import org.json.JSONArray;

public class PatcheckUtil {
	
    /**
     * Hides the soft keyboard using the window token of the given field.
     */
    public static void hideKeyBoard(EditText ed) {
        Context context = ed.getContext();  
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(ed.getApplicationWindowToken(),  
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * Static list shared by all callers for the life of the process.
     */
    public static ArrayList<Remind> mDefined = new ArrayList<Remind>();

    /**
     * Names the first two ids that resolve to a staff member, then appends the total id count. For
     * example, with four ids naming A, B, C and D, the text becomes "A", then "A、B", then
     * "A、B等4人", and D adds nothing. The count is ids.size(), so ids with no staff entry are
     * counted too.
     */
    public static String getCcString(ArrayList<String> ids) {
        String text = "";
        if(ids != null) {
            int realIndex = -1;
            for(int i = 0; i < ids.size(); i++) {
                Staff s = (Staff) CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(ids.get(i));
                if(s != null && !StringUtil.isEmpty(s.getName())) {
                    realIndex++;
                    if(realIndex == 0) {
                        text = s.getName();
                    } else if(realIndex == 1){
                        text = text + "、" + s.getName();
                    } else if(realIndex == 2){
                        text = text + "等" + ids.size() + "人";
                    }
                }
            }
        }
        return text;
    }

    /**
     * Skips null staff and staff with an empty id, so the result can be shorter than the input.
     */
    public static ArrayList<String> toIdList(ArrayList<Staff> list) {
        ArrayList<String> ids = new ArrayList<String>();
        if(list != null) {
            for(int i = 0; i < list.size(); i++) {
                Staff e = list.get(i);
                if(e != null && !StringUtil.isEmpty(e.getId())) {
                    ids.add(e.getId());
                }
            }
        }
        return ids;
    }

    /**
     * Returns null, not an empty array, when ids is null or empty.
     */
    public static JSONArray getCcJSONArray(ArrayList<String> ids) {
        JSONArray ccJSONArray = null;
        if(ids != null && ids.size() > 0) {
            ccJSONArray = new JSONArray();
            for(int i = 0; i < ids.size(); i++) {
                ccJSONArray.put(ids.get(i));
            }
        }
        return ccJSONArray;
    }

    /**
     * Puts the short date in front of the result text. An empty result gives "" and the date is
     * not formatted.
     */
    public static String getExcStr(long time, String exc) {
        String text ="";
        if(!StringUtil.isEmpty(exc)) {
            text = TimeUtil.getShortFriendlyDate(time) + exc;
        }
        return text;
    }
    
    /**
     * True as soon as any non-empty id equals the current user's id.
     */
    public static boolean isCc2Me(ArrayList<String> ids) {
        boolean isCc2Me = false;
        if(ids != null) {
            for(int i = 0; i < ids.size(); i++) {
                String id = ids.get(i);
                if(!StringUtil.isEmpty(id)) {
                    if(id.equals(CAMApp.getInstance().getSelfId())) {
                        isCc2Me = true;
                        break;
                    }
                }
            }
        }
        return isCc2Me;
    }
    
    /**
     * Ids that are empty or not in the current tenant's staff map are dropped.
     */
    public static ArrayList<Staff> toStaffList(ArrayList<String> ids) {
        ArrayList<Staff> list = new ArrayList<Staff>();
        if(ids != null) {
            for(int i = 0; i < ids.size(); i++) {
                if(!StringUtil.isEmpty(ids.get(i))) {
                    Staff s = (Staff) CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(ids.get(i));
                    if (s != null) {
                        list.add(s);
                    }
                }
            }
        }
        return list;
    }
    
    /**
     * Each non-empty entry becomes a PicInfo with a name derived from its file id and a progress
     * of 100, so the adapter lets it open the viewer. For example, ["a", "", "b"] gives two
     * entries.
     */
    public static ArrayList<PicInfo> getPicinfoListByArray(JSONArray jArray) {
		ArrayList<PicInfo> list = new ArrayList<PicInfo>();
		if (jArray != null && jArray.length() > 0) {
			PicInfo photo;
			String fileId;
			for (int i = 0; i < jArray.length(); i++) {
				fileId = jArray.optString(i, "");
				if (!StringUtil.isEmpty(fileId)) {
					photo = new PicInfo();
					photo.setFileId(fileId);
					photo.setPicName(PhotoTransfer
							.getCamSuffixPicName(photo.getFileId()));
					photo.setUpload_progress(100);
					list.add(photo);
				}
			}
		}

		return list;
	}
    
    /**
     * Returns 1 for AUDIT_DONE or AUDIT_ALL and 0 for anything else. For example, 2 gives 1 and 5
     * gives 0.
     */
    public static int getAuditFrom(int auditState) {
        int auditFrom = 1;
        switch (auditState) {
            case PatcheckCon.AUDIT_DONE:
            case PatcheckCon.AUDIT_ALL:
                break;
            default:
                auditFrom = 0;
                break;
        }
        return auditFrom;
    }
    
    /**
     * Title for an audit list filter; a code outside 0 to 2 gives "".
     */
    public static String getAuditListTitleStr(int listState) {
        String title = "";
        switch (listState) {
            case PatcheckCon.AUDIT_WAIT:
                title = "待审批";
                break;
            case PatcheckCon.AUDIT_DONE:
                title = "已审批";
                break;
            case PatcheckCon.AUDIT_ALL:
                title = "全部";
                break;
            default:
                break;
        }
        return title;
    }
    
    /**
     * Title for a request list filter, covering WAIT through CREATE (0 to 4); any other code gives
     * "".
     */
    public static String getListTitleStr(int listState) {
        String title = "";
        switch (listState) {
            case PatcheckCon.WAIT:
                title = "待审批";
                break;
            case PatcheckCon.AGREE:
                title = "通过";
                break;
            case PatcheckCon.DISAGREE:
                title = "驳回";
                break;
            case PatcheckCon.CC:
                title = "抄送给我";
                break;
            case PatcheckCon.CREATE:
                title = "返回";
                break;
            default:
                break;
        }
        return title;
    }
    
    /**
     * Label for the adapter's state column, covering WAIT, AGREE and DISAGREE (0 to 2); any other
     * state gives "".
     */
    public static String getStateStr(int state) {
        String str = "";
        switch(state) {
            case PatcheckCon.WAIT:
                str = "待审批";
                break;
            case PatcheckCon.AGREE:
                str = "已通过";
                break;
            case PatcheckCon.DISAGREE:
                str = "已驳回";
                break;
            default:
                break;
        }
        return str;
    }
}
