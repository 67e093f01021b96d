/*
 * Checks whether a photo shows the signed-in user by sending it, with the user's self id, to the
 * Youtu client's FaceVerify call, and posts the outcome to a Handler. doInBackground decodes the
 * image bytes to a Bitmap and returns the reply, or null when one of the caught exceptions occurs.
 * onPostExecute maps the reply to msg.obj, 1 for a match and 3 otherwise. It also adds a Bundle
 * holding the raw errorcode under "code" and the public forcefacesuccess flag, which callers can
 * set before the task finishes.
 */
package com.cyvonia.cam.android.phone.face.task;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.face.youtu.Youtu;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.utils.other.LogWriter;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceRecognizeTask extends AsyncTask<Integer, Integer, JSONObject> {
    private Youtu youtu;
    private byte[] imgByteArray;
    private CAMApp app;
    private Handler mHandler;
    /**
     * Stays 3 when the reply is null, so a failed request is reported as no match.
     */
    private int result = 3;
    public boolean forcefacesuccess = false;
    private ArrayList<String> tags;
    private Context mContext;
    private LogWriter mLogWriter;
    public FaceRecognizeTask(Context context, CAMApp app, Handler mHandler,
            byte[] array) {
        this.app = app;
        this.mHandler = mHandler;
        this.imgByteArray = array;
        mContext = context;

        youtu = new Youtu(CAMApp.getInstance().getAPP_ID(), CAMApp
                .getInstance().getAPP_SECRETID(), CAMApp.getInstance()
                .getAPP_SECRETKEY(), "https://api.youtu.qq.com/youtu/");
        tags = new ArrayList<String>();
        tags.add(app.getSelfId());

    }

    @Override
    protected void onPostExecute(JSONObject result2) {
        // A cancelled task sends no message at all.
        if (isCancelled()) {
            super.onPostExecute(result2);
            return;
        }
        int code = 0;
        if (result2 != null) {
            result = result2.optInt("errorcode");
            code = result2.optInt("errorcode");

            // When both fields are present, the decision ignores errorcode: ismatch true, or a
            // confidence above 70, gives 1. For example, ismatch false with confidence 72.5 gives
            // 1, while ismatch false with confidence 70.0 gives 3.
            if (result2.has("ismatch") && result2.has("confidence")) {
                boolean confidence = result2.optBoolean("ismatch");
                float para = (float) result2.optDouble("confidence");
                if (confidence || para > 70.0F) {
                    result = 1;
                } else {
                    result = 3;
                }
            } else {
                // Without those fields, errorcode 500 gives 1 like a match, and any other code
                // gives 3.
                if (result == 500) {
                    result = 1;
                } else {
                    result = 3;
                }
            }
        }
            Message msg = new Message();
            msg.obj = result;
            Bundle bundle = new Bundle();
            bundle.putInt("code", code);
            bundle.putBoolean("forcefacesuccess", forcefacesuccess);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
            super.onPostExecute(result2);
    }

    @Override
    protected JSONObject doInBackground(Integer... params) {
        JSONObject newPerson = null;
        try {
            CAMLog.v("respone", "执行人脸识别" + imgByteArray.length);
            newPerson = youtu.FaceVerify(BitmapFactory.decodeByteArray(
                    imgByteArray, 0, imgByteArray.length), CAMApp.getInstance()
                    .getSelfId());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newPerson;
    }
}
