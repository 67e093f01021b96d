/*
 * Loads the full market list and the recent markets from the server into two static lists shared
 * by every instance, so any code in the process can read them after a successful reply. exe()
 * posts an empty JSON body, and onPostExecute parses the reply and swaps both lists in.
 * getBeanById looks a market up by id in the full list. No handler message is sent, and a failed
 * or cancelled reply leaves the previous lists as they were.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cyvonia.cam.android.customervisit.bean.CusMarketBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取市场列表
 */
public class GetCusMarketsTask extends BaseAsyncTask
{
    /**
     * Replaced wholesale on each successful reply and never modified in place here, so a caller
     * holding an older reference keeps the old contents.
     */
    public static ArrayList<CusMarketBean> marketAllList = new ArrayList<CusMarketBean>();
    
    /**
     * Holds the same bean objects as marketAllList, in the order of the server's recentList ids.
     */
    public static ArrayList<CusMarketBean> recentList = new ArrayList<CusMarketBean>();
    
    public GetCusMarketsTask(Context context, Handler mHandler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks)
    {
        super(context, mHandler, tasks);
        
        this.mHandler = mHandler;
    }
    
    public void exe()
    {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.GetCusMarkets));
        
        // The request body is an empty JSON object, so no parameters are sent.
        JSONObject jo = new JSONObject();
        try
        {
            StringEntity se = new StringEntity(jo.toString(), "utf-8");
            post.setEntity(se);
            execute(new HttpJson(post));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public static CusMarketBean getBeanById(String id)
    {
        // A null or empty id, or one not in the full list, gives null; otherwise the first match's
        // clone() is returned instead of the shared bean.
        if (TextUtils.isEmpty(id))
        {
            return null;
        }
        for (int i = 0; i < marketAllList.size(); i++)
        {
            if (id.equals(marketAllList.get(i).id))
            {
                return marketAllList.get(i).clone();
            }
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(JSONObject result)
    {
        super.onPostExecute(result);
        if (isCancelled())
        {
            return;
        }
        if (Helper.check(result))
        {
            
            ArrayList<CusMarketBean> totalList = new ArrayList<CusMarketBean>();
            JSONArray listArr = result.optJSONArray("list");
            CusMarketBean cusMarketBean = null;
            JSONObject obj;
            if (listArr != null && listArr.length() > 0)
            {
                for (int i = 0; i < listArr.length(); i++)
                {
                    // Non-object entries are skipped; missing fields fall back to optString's
                    // empty string, false and 0.
                    obj = listArr.optJSONObject(i);
                    if (obj != null)
                    {
                        cusMarketBean = new CusMarketBean();
                        cusMarketBean.id = obj.optString("id");
                        cusMarketBean.name = obj.optString("name");
                        cusMarketBean.parentId = obj.optString("parentId");
                        cusMarketBean.isSelectable = obj
                                .optBoolean("isSelectable");
                        cusMarketBean.level = obj.optInt("level");
                        totalList.add(cusMarketBean);
                    }
                }
            }
            
            ArrayList<CusMarketBean> recentBeanList = new ArrayList<CusMarketBean>();
            
            JSONArray recentArr = result.optJSONArray("recentList");
            String recentStr;
            if (recentArr != null && recentArr.length() > 0)
            {
                for (int i = 0; i < recentArr.length(); i++)
                {
                    // Each recent id is matched against the freshly parsed list, so ids not in it
                    // are dropped and a repeated id adds the same bean twice.
                    recentStr = recentArr.optString(i);
                    if (!TextUtils.isEmpty(recentStr))
                    {
                        for (int j = 0; j < totalList.size(); j++)
                        {
                            if (recentStr.equals(totalList.get(j).id))
                            {
                                recentBeanList.add(totalList.get(j));
                                break;
                            }
                        }
                    }
                }
            }
            
            // Both lists are assigned only after parsing completes; a missing or empty list in a
            // successful reply empties them.
            marketAllList = totalList;
                    
            recentList = recentBeanList;
        }
        
    }
    
}
