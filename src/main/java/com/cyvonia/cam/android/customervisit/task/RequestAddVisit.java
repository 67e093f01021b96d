/*
 * Builds the JSON body for creating a visit record from a VisitRecordBean and posts it through
 * AddVisitTask, which also keeps the bean and the caller's Handler. The optional parts are added
 * only when present: location, attached pictures, markets, visit types and the related project.
 * The conclusion, nextPlan and projectInitiation keys are always written. A failure anywhere
 * before execute shows a toast and sends nothing.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.customerinfo.util.ParseUtil;
import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class RequestAddVisit {
    public static void post(Context context, VisitRecordBean vr, Handler handler) {
        try {
            AddVisitTask task = new AddVisitTask(context, handler, null, vr);
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.AddVisit));
            JSONObject jo = new JSONObject();
            jo.put("customerid", vr.getCustomerId());
            jo.put("contacter", vr.getContactId());
            jo.put("content", vr.getContent());
            if (vr.getLocation() != null) {
                jo.put("location", ParseUtil.getLocationJO(vr.getLocation()));
            }
            // Pictures are described only by MD5 and file size here; their content is not part of
            // this body.
            if (vr.getPics() != null && vr.getPics().size() > 0) {
                JSONArray ja = new JSONArray();
                JSONObject joo;
                for (int i = 0; i < vr.getPics().size(); i++) {
                    joo = new JSONObject();
                    PicInfo picinfo = vr.getPics().get(i);
                    File file = new File(picinfo.getPath());
                    // Pictures whose file no longer exists are skipped without notice. With three
                    // pics and one missing file the "files" array holds two entries, and it can
                    // even be empty when pics was not.
                    if(file.exists()){
                        joo.put("md5",
                                MD5.fileToMD5(picinfo.getPath()));
                        joo.put("size", FileUtil.getFileSizes(picinfo.getPath()));
                        ja.put(joo);
                    }
                }
                jo.put("files", ja);
            }
            if (null != vr.cusMarketList && vr.cusMarketList.size() > 0) {
                JSONArray ja = new JSONArray();
                for (int i = 0; i < vr.cusMarketList.size(); i++) {
                    // Only the ids of the selected markets are sent, as a flat array.
                    ja.put(vr.cusMarketList.get(i).id);
                }
                jo.put("marketIds", ja);
            }
            if (null != vr.typeList && vr.typeList.size() > 0) {
                JSONArray ja = new JSONArray();
                for (int i = 0; i < vr.typeList.size(); i++) {
                    // Visit types are sent by their code values, not as whole objects.
                    ja.put(vr.typeList.get(i).code);
                }
                jo.put("typeList", ja);
            }
            if (vr.relatedProject != null) {
                jo.put("projectId", vr.relatedProject.id);
            }
            // With org.json, putting a null reference removes the key, so a null conclusion or
            // nextPlan is left out of the body rather than sent as JSON null.
            jo.put("conclusion", vr.conclusion);
            jo.put("nextPlan", vr.nextPlan);
            jo.put("projectInitiation",vr.projectInitiation);
            httpPost.setEntity(new StringEntity(jo.toString(), "utf-8"));
            task.execute(new HttpJson(httpPost));
        } catch (Exception e) {
            T.showShort(CAMApp.getInstance(), "请求创建拜访记录出错");
        }
    }
}
