/*
 * Submits a patch-check application as JSON and reports the server's reply through a Handler. The
 * body holds the result, reason and attendance id, plus optional image descriptors and a cc list.
 * exe assembles and posts the body, then starts the task; onPostExecute logs the reply and
 * forwards it unless the task was cancelled. Images are described by checksum and size only, and
 * no file bytes go into this body.
 */
package com.cyvonia.cam.android.patchcheck.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatcheckSubmitTask extends BaseAsyncTask {

    public PatcheckSubmitTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> container) {
        super(context, handler, container);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Cancellation suppresses the handler message.
        if (isCancelled()) {
            return;
        }

        CAMLog.i("patchCheck", "submit result="+result.toString());

        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }

    public void exe(String applyresult, String applyreason, String attendanceid, ArrayList<String> ccList, ArrayList<PicInfo> picList) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("applyresult", applyresult);
            jsonObject.put("applyreason", applyreason);
            jsonObject.put("attendanceid", attendanceid);

            // A null or empty picture list leaves the images key out entirely.
            if (picList != null && picList.size() > 0) {
                JSONArray images = new JSONArray();
                for(int i = 0; i< picList.size(); i++){
                    String path = picList.get(i).getPath();
                    File file = new File(path);
                    JSONObject temp = new JSONObject();
                    // Paths with no file on disk are skipped silently. With three pictures of
                    // which one is missing, images holds two entries; if none exist, an empty
                    // array is still sent.
                    if (file.exists()) {
                        String md5 = MD5.fileToMD5(path);
                        temp.put("md5", md5);
                        temp.put("size", FileUtil.getFileSizes(path));
                        images.put(temp);
                    }
                }

                jsonObject.put("images", images);
            }

            // ccs is added only for a non-empty list, and its array form comes from PatcheckUtil.
            if(ccList != null && ccList.size() > 0){
                JSONArray cc =  PatcheckUtil.getCcJSONArray(ccList);
                jsonObject.put("ccs", cc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject.toString(),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CAMLog.d("patchCheck", jsonObject.toString());
        // Named get, but this is a POST to the submit path.
        HttpPost get = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.patcheckSubmit));
        get.setEntity(entity);

        HttpJson httpJson = new HttpJson(get);
        this.execute(httpJson);
    }

}
