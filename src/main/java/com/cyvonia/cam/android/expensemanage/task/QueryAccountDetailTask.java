/*
 * Fetches the detail of one account-book record and pushes it into the page as the global event
 * accountRequestDetail. query posts the record id to the AccountDetail path. When Helper.check
 * accepts the reply, onPostExecute copies the fields into a map. Timestamps become formatted text,
 * and some counts become strings. Picture ids produce placeholder paths while picUtil loads the
 * images. On a rejected reply, a toast shows the server's explanation or message instead. In both
 * cases, the AccountBookActivty overlay is hidden afterwards.
 */
package com.cyvonia.cam.android.expensemanage.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.expensemanage.activity.AccountBookActivty;
import com.cyvonia.cam.android.expensemanage.utils.WeexPicDownloadUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.taobao.weex.WXSDKInstance;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryAccountDetailTask extends BaseAsyncTask {

    private CAMApp app = CAMApp.getInstance();
    private Context mContext;
    private WXSDKInstance mInstance;
    private WeexPicDownloadUtil picUtil;

    public QueryAccountDetailTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks,
                                  WXSDKInstance instance) {
        super(context, handler, tasks);
        this.mContext = context;
        this.mInstance = instance;
        // One image loader is built per task from the same context and page instance that receive
        // the event.
        this.picUtil = new WeexPicDownloadUtil(mContext, instance);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", result.optString("id"));
            map.put("enable", result.optBoolean("enable"));
            map.put("type", result.optInt("type"));
            map.put("city", result.optString("city"));
            map.put("hotel", result.optString("hotel"));
            // The -1 default marks a missing or non-numeric value, which leaves the key out. A
            // real 0 is still formatted as a date.
            long starttime = result.optLong("starttime", -1);
            if (starttime != -1) {
                map.put("starttime",
                        DateFormatUtil.LEAVE_NEW_DATE.format(new Date(
                                starttime)));
            }
            long endtime = result.optLong("endtime", -1);
            if (endtime != -1) {
                map.put("endtime",
                        DateFormatUtil.LEAVE_NEW_DATE.format(new Date(endtime)));
            }
            map.put("daycount", result.optInt("daycount"));
            map.put("communicationtype",
                    result.optString("communicationtype"));
            map.put("cellphone", result.optString("cellphone"));
            // The count is sent as text, e.g. 3 becomes "3", and a missing value becomes "0";
            // peoplecount and goodscount follow the same rule.
            map.put("monthcount", "" + result.optInt("monthcount"));
            long startmonth = result.optLong("startmonth", -1);
            // Months use the MONT_DATE format instead of LEAVE_NEW_DATE, with the same -1 skip
            // rule.
            if (startmonth != -1) {
                map.put("startmonth",
                        DateFormatUtil.MONT_DATE.format(new Date(startmonth)));
            }
            long endmonth = result.optLong("endmonth", -1);
            if (endmonth != -1) {
                map.put("endmonth",
                        DateFormatUtil.MONT_DATE.format(new Date(endmonth)));
            }
            map.put("restaurant", result.optString("restaurant"));
            map.put("peoplecount", "" + result.optInt("peoplecount"));
            // vehicle stays an int, unlike the text counts above.
            map.put("vehicle", result.optInt("vehicle"));
            map.put("startposition", result.optString("startposition"));
            map.put("finalposition", result.optString("finalposition"));
            map.put("seat", result.optString("seat"));
            map.put("goods", result.optString("goods"));
            map.put("payee", result.optString("payee"));
            map.put("unit", result.optString("unit"));
            map.put("goodscount", "" + result.optInt("goodscount"));
            JSONArray pictures = result.optJSONArray("pictureids");
            ArrayList<String> pictureIds = new ArrayList<String>();
            if (pictures != null && pictures.length() > 0) {
                // One "empty_photo.png" placeholder is added per id, so the page can lay out slots
                // before the images exist; e.g. 2 ids give 2 placeholders. With no pictures,
                // imagePathArray is left out.
                ArrayList<String> tempPaths = new ArrayList<>();
                for (int i = 0; i < pictures.length(); i++) {
                    pictureIds.add(pictures.optString(i));
                    tempPaths.add("empty_photo.png");
                }
                map.put("imagePathArray", tempPaths);
                // The loader gets the full id list in the same order as the placeholders.
                picUtil.loadImage(pictureIds, "small", 27);
            }
            map.put("sum", result.optString("sum"));
            map.put("taxrate", result.optString("taxrate"));
            map.put("taxsum", result.optString("taxsum"));
            map.put("invoice", result.optString("invoice"));
            map.put("remark", result.optString("remark"));
            // The map goes to the page instance as a global event; the page is expected to listen
            // for this name.
            mInstance.fireGlobalEventCallback("accountRequestDetail", map);
        } else {
            // A non-empty explanation takes priority; otherwise message is shown; if both are
            // missing, the toast text is empty.
            String explanation = result.optString("explanation", "");
            String message = "";
            if (explanation.equals("")) {
                message = result.optString("message", "");
            } else {
                message = explanation;
            }
            T.show(mContext, message);
        }
        // The overlay is hidden after both success and failure, but not after a cancel, which
        // returns earlier.
        if (mContext instanceof AccountBookActivty) {
            ((AccountBookActivty) mContext).showBafferLay(false);
        }

    }

    /**
     * 查询记账详情
     * 
     * @param id:账本Id记录id
     */
    public void query(String id) {

        HttpPost req = new HttpPost(app.getRequestUrl().req(
                RequestURL.Path.AccountDetail));
        JSONObject data = new JSONObject();
        try {
            // The body holds only the record id, e.g. {"id":"abc"}, encoded as UTF-8.
            data.put("id", id);
            StringEntity se = new StringEntity(data.toString(), "utf-8");
            req.setEntity(se);
            HttpJson httpJson = new HttpJson(req);
            this.execute(httpJson);
        } catch (Exception e) {

        }
    }

}
