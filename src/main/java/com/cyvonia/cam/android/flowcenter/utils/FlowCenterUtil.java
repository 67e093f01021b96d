/*
 * Static parsers turn server JSON action lists into the beans that the flow and custom-form
 * screens use, and a helper builds a PicInfo from a collected face record. getGeneralAction
 * produces ActionBean objects whose optional rows decide, in FlowAuditUtils.action, whether a form
 * screen is needed. getCustomformAction produces CustAction objects with their input types. Both
 * read with the opt* getters, so missing keys become empty strings, 0 or false instead of
 * throwing.
 */
package com.cyvonia.cam.android.flowcenter.utils;

import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.bean.CustActionType;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.bean.ActionRowBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowCenterUtil {

    public static ArrayList<ActionBean> getGeneralAction(JSONArray actions){
        
        ArrayList<ActionBean> list = new ArrayList<ActionBean>();
        // A null array throws on length(). Each element must be a JSON object, because
        // optJSONObject returns null otherwise and the next optString call throws
        // NullPointerException.
        for (int i = 0; i < actions.length(); i++) {
            JSONObject jActions = actions.optJSONObject(i);
            ActionBean action = new ActionBean();
            action.name = jActions.optString("name");
            action.action = jActions.optInt("action");
            action.color = jActions.optInt("color");

            JSONArray rows = jActions.optJSONArray("rows");
            // rowBeans is assigned only for a present, non-empty rows array and is otherwise left
            // as the bean has it; FlowAuditUtils.action treats null and empty alike as needing no
            // extra input.
            if (rows != null && rows.length() > 0) {
                ArrayList<ActionRowBean> actionrowbean = new ArrayList<ActionRowBean>();
                for (int j = 0; j < rows.length(); j++) {
                    JSONObject jrows = rows.optJSONObject(j);
                    ActionRowBean rowBean = new ActionRowBean();
                    rowBean.title = jrows.optString("title");
                    rowBean.type = jrows.optInt("type");
                    rowBean.requireresponse = jrows
                            .optBoolean("requireresponse");
                    rowBean.responselength = jrows.optInt("responselength");

                    rowBean.issingleselect = jrows.optBoolean("issingleselect");
                    rowBean.nodeid = jrows.optString("nodeid");
                    actionrowbean.add(rowBean);
                }
                action.rowBeans = actionrowbean;
            }
            list.add(action);
        }
        
        return list;
    }
    
    public static ArrayList<CustAction> getCustomformAction(JSONArray actions){
        
        ArrayList<CustAction> list = new ArrayList<CustAction>();
        for (int i = 0; i < actions.length(); i++) {
            JSONObject jActions = actions.optJSONObject(i);
            CustAction custAction = new CustAction();
            custAction.name = jActions.optString("name");
            custAction.action = jActions.optInt("action");
            // The default -1 is used when the key is absent, and that -1 is passed to setColor;
            // only an explicit color of 0 skips setColor and leaves the color as CustAction has
            // it.
            int color = jActions.optInt("color",-1);
            if(color!=0){
                custAction.setColor(color);
            }
            custAction.closeform = jActions.optBoolean("closeform");
            
            // types follows the same rule as rows above and is assigned only when present and
            // non-empty; the lower-case JSON keys are copied one for one to the matching fields,
            // with absent ones read as "", 0 or false.
            JSONArray types = jActions.optJSONArray("types");
            if (types != null && types.length() > 0) {
                ArrayList<CustActionType> arrayList = new ArrayList<CustActionType>();
                for (int j = 0; j < types.length(); j++) {
                    JSONObject jrows = types.optJSONObject(j);
                    CustActionType rowBean = new CustActionType();
                    rowBean.id = jrows.optString("id");
                    rowBean.type = jrows.optInt("type");
                    rowBean.title = jrows.optString("title");
                    rowBean.baseid = jrows.optString("baseid");
                    rowBean.message = jrows.optString("message");
                    rowBean.isDrive = jrows.optBoolean("isdrive");
                    rowBean.notnull = jrows.optBoolean("notnull");
                    rowBean.maxcount = jrows.optInt("maxcount");
                    rowBean.maxlength = jrows.optInt("maxlength");
                    rowBean.ableAduitOpinion = jrows.optBoolean("ableaduitopinion");
                    rowBean.opinionCount = jrows.optInt("opinioncount");
                    
                    arrayList.add(rowBean);
                }
                custAction.types = arrayList;
            }
            list.add(custAction);
        }
        return list;
    }
    
    /**
     * Always returns a new PicInfo, never null. The file id and the picture name, which
     * PhotoTransfer.getCamSuffixPicName derives from that file id, are set only when the record
     * exists and its file id is non-empty, so callers otherwise get an empty PicInfo.
     */
    public static PicInfo getPicInfo(final CollectFace picCollect) {
        PicInfo picInfo = new PicInfo();

        if (picCollect != null) {
            String filePath = picCollect.getFileId();
            if (!StringUtil.isEmpty(filePath)) {
                picInfo.setFileId(filePath);
                String picName = PhotoTransfer
                        .getCamSuffixPicName(filePath);
                picInfo.setPicName(picName);
            }
        }
        return picInfo;
    }
}
