/*
 * Turns the server's reply to an upload-notification request into a Handler message whose payload
 * depends on the function code given at construction. onPostExecute first calls the base
 * implementation and then branches three ways. A cancelled task sends what 101 with no payload. A
 * reply that Helper.check accepts sends what 0 with a payload chosen by function. Any other reply
 * shows a short toast and sends what 101 with the error text in a Bundle. Receivers tell
 * cancellation from a server error only by whether obj is set.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUpNotifyServerTask extends BaseAsyncTask {
    public static final String TAG = "respone fileupnotifyserver task";
    /**
     * Selects which fields of a successful reply are packed into the message; it is fixed for the
     * lifetime of the task.
     */
    private int function;
    /**
     * Bundle keys under which payload values are stored; receivers must read them back with these
     * same constants.
     */
    public static final String EXTRA_AVATAR_NAME = "extra_avatar_name";
    public static final String EXTRA_AVATAR_FILEID = "extra_avatar_fileid";
    public static final String EXTRA_WORKLOG_VERSION = "extra_worklog_version";
    public static final String EXTRA_WORKLOG_PICINFOS = "extra_worklog_picinfos";
    public static final String EXTRA_ERR_INFO = "extra_err_info";

    /**
     * The context, handler and taskMap go to the base class, while function picks the success
     * payload shape used in onPostExecute.
     */
    public FileUpNotifyServerTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap, 
            int function) {
        super(context, handler, taskMap);
        this.function = function;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            if (mHandler != null) {
                // Cancellation reuses what 101, the same code as a server error, but leaves obj
                // unset.
                mHandler.sendEmptyMessage(101);
            }
        } else {
            // Only replies accepted by Helper.check reach the per-function parsing, and msg.what
            // stays 0 for every function code.
            if (Helper.check(result)) {
                Message msg = new Message();
                msg.what = 0;
                // Codes not listed here reach default and still send what 0, with a null obj.
                switch (function) {
	                case 1:
	                    // Function 1 wraps the version (0 when absent) and the logpicture array,
	                    // serialized to JSON text, in a Bundle; without that array the picture key
	                    // is simply absent, so readers must allow for it.
	                    long version = result.optLong("version", 0);
	                    JSONArray picinfos = result.optJSONArray("logpicture");
	                    Bundle data3 = new Bundle();
	                    data3.putLong(EXTRA_WORKLOG_VERSION, version);
	                    if (picinfos != null) {
	                        data3.putString(EXTRA_WORKLOG_PICINFOS, picinfos.toString());
	                    }
	                    msg.obj = data3;
	                    break;
	                case 3:
	                    // Functions 3 and 5 pass the path array as its JSON text, for example
	                    // ["a.jpg","b.jpg"]; without a path array obj stays null.
	                    JSONArray arr1 = result.optJSONArray("path");
	                    if (arr1 != null) {
	                        msg.obj = arr1.toString();
	                    }
	                    break;
                	case 4:
	                    // Function 4 returns name and fileid together in a Bundle, each defaulting
	                    // to an empty string.
	                    String avatarname = result.optString("name","");
	                    String avatarfileid = result.optString("fileid", "");
	                    Bundle data = new Bundle();
	                    data.putString(EXTRA_AVATAR_NAME, avatarname);
	                    data.putString(EXTRA_AVATAR_FILEID, avatarfileid);
	                    msg.obj = data;
	                    break;
	                case 5:
	                    JSONArray arr2 = result.optJSONArray("path");
	                    if (arr2 != null) {
	                        msg.obj = arr2.toString();
	                    }
	                    break;
	                case 8:
	                    // The remaining listed codes send only the fileid string, which is empty
	                    // when the reply lacks it.
	                    msg.obj = result.optString("fileid", "");
	                    break;
                    case 9:
                        msg.obj = result.optString("fileid", "");
                        break;
                    case 11:
                        msg.obj = result.optString("fileid", "");
                        break;
                    case 13:
                        msg.obj = result.optString("fileid", "");
                        break;
                    case 15:
                        msg.obj = result.optString("fileid", "");
                        break;
                    case 17:
                        msg.obj = result.optString("fileid", "");
                        break;
                    case 18:
                        msg.obj = result.optString("fileid", "");
                        break;
                    case 19:
                        msg.obj = result.optString("fileid", "");
                        break;
                    case 20:
                        msg.obj = result.optString("fileid", "");
                        break;
                    case 21:
                        msg.obj = result.optString("fileid", "");
                        break;
                    case 22:
                        msg.obj = result.optString("fileid", "");
                    case 24:
                        msg.obj = result.optString("fileid", "");
                        break;
                    case 23:
                        msg.obj = result.optString("fileid", "");
                        break;
                    case 26:
                        msg.obj = result.optString("fileid", "");
                        break;
                    case 27:
                        msg.obj = result.optString("fileid", "");
                        break;
                    case 28:
                        msg.obj = result.optString("fileid", "");
                        break;
                    default:
                        break;
                }
                mHandler.sendMessage(msg);
            } else {
                // The text comes from explanation, and from message only when explanation is empty
                // or missing; if both are missing, the toast and the error text are both empty.
                String errorinfo = result.optString("explanation", "");
                if(errorinfo.equals("")){
                    errorinfo = result.optString("message", "");
                } 
                // The error is shown to the user here before the handler receives it.
                T.showShort(CAMApp.getInstance(), errorinfo);
                Message msg = new Message();
                msg.what = 101;
                Bundle b = new Bundle();
                b.putString(EXTRA_ERR_INFO, errorinfo);
                msg.obj = b;
                mHandler.sendMessage(msg);
            }
        }
    }
}
