/*
 * Submits the completion of an assigned visit and, when the server accepts it, builds a local
 * visit record from the submitted fields and the reply. The setters fill the request state that
 * send() turns into a JSON body. onPostExecute later reads the same fields, together with the
 * appointment given to setAvBean, to flag the record as out of time or out of place. On success it
 * hands any photos to PhotoTransfer, broadcasts the new visit state and sends handler code 0 with
 * the visit id. A retcode of 504 yields code 504 and any other failure yields code 1, each
 * carrying the server's text.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.customerinfo.util.ParseUtil;
import com.cyvonia.cam.android.customervisit.bean.AssignVisitBean;
import com.cyvonia.cam.android.customervisit.bean.CusMarketBean;
import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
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

public class FinishAssignVisitTask extends BaseAsyncTask
{
    private String appointid;
    private String customerId;
    private String content;
    private ArrayList<PicInfo> picList;
    private ChatLocation location;
    /**
     * When true, send() adds confirm: true to the request body; when false the key is left out
     * entirely.
     */
    private boolean again;
    /**
     * Appointment whose time window and location the finished visit is checked against in
     * onPostExecute, so it must be set before the reply arrives.
     */
    private AssignVisitBean avBean;
    
    /**
     * Markets chosen for the visit: their ids go to the server as marketIds, and the same list is
     * attached to the local record on success.
     */
    public ArrayList<CusMarketBean> cusMarketList;
    
    public FinishAssignVisitTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks)
    {
        super(context, handler, tasks);
    }
    
    @Override
    protected void onPostExecute(JSONObject result)
    {
        super.onPostExecute(result);
        if (isCancelled())
        {
            return;
        }
        // Helper.check decides success; the else branch splits failures on retcode through
        // again().
        if (Helper.check(result))
        {
            String visitid = result.optString("visitid");
            int state = result.optInt("state", -1);
            // createtime reads as 0 when the reply lacks it, and the record's visit time is then
            // left as the bean sets it.
            long createTime = result.optLong("createtime");
            VisitRecordBean visitRecord = new VisitRecordBean();
            //填充属性
            visitRecord.setSender(CAMApp.getInstance().getSelfId());
            visitRecord.setCustomerId(customerId);
            visitRecord.setContent(content);
            visitRecord.setPics(picList);
            visitRecord.setLocation(location);
            visitRecord.setRecordId(visitid);
            if (createTime != 0)
            {
                visitRecord.setVisittime(createTime);
            }
            
            //是否超出预约时间范围
            long startTime = avBean.getStartTime();
            long endTime = avBean.getEndTime();
            // The window is inclusive at both ends: with start 1000 and end 2000, a createTime of
            // 2000 is on time and 2001 is out. A missing createtime (0) counts as out whenever
            // startTime is positive.
            if (startTime > createTime || createTime > endTime)
            {
                visitRecord.setOutTime(true);
            }
            //是否超出预约地点范围（100米）
            if (location == null || StringUtil.isEmpty(location.getAddress()))
            {
                visitRecord.setOutLocation(true);
            }
            else if (avBean.getLocation() != null)
            {
                // More than 100 metres from the appointment point marks the visit out of place;
                // exactly 100 still counts as inside.
                if (!calculateRange(
                        new LatLng(avBean.getLocation().getLatitude(), avBean
                                .getLocation().getLongitude()),
                        new LatLng(location.getLatitude(), location
                                .getLongitude()), 100))
                {
                    visitRecord.setOutLocation(true);
                }
            }
            
            visitRecord.cusMarketList = cusMarketList;
            
            //如果有图片需要上传
            setPicRecordId(visitRecord.getPics(), visitid);
            // This local list shadows the field and holds whatever the record returns from
            // getPics.
            ArrayList<PicInfo> picList = visitRecord.getPics();
            if (picList != null && picList.size() > 0)
            {
                PhotoTransfer photoTransfer = new PhotoTransfer(CAMApp.getInstance(),CAMApp.getInstance());
                photoTransfer.startVisitImgUpService(picList, visitRecord);
            }
            //通知更新任务列表，显示“已拜访”
            Intent intent = new Intent("add_assign_visit_filter");
            intent.putExtra("id", appointid);
            intent.putExtra("visitid", visitid);
            intent.putExtra("state", state);
            mContext.sendBroadcast(intent);
            
            if (mHandler != null)
            {
                Message msg = new Message();
                msg.obj = visitid;
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }
        else
        {
            if (again(result))
            {
                // The server's explanation is preferred and message is the fallback, so the text
                // sent can still be empty.
                String str = result.optString("explanation", "");
                if (str.equals(""))
                {
                    str = result.optString("message", "");
                }
                if (mHandler != null)
                {
                    Message msg = new Message();
                    msg.obj = str;
                    // Code 504 mirrors the server retcode and is kept apart from code 1 for every
                    // other failure; setAgain(true) is the flag that makes send() add confirm.
                    msg.what = 504;
                    mHandler.sendMessage(msg);
                }
            }
            else
            {
                String str = result.optString("explanation", "");
                if (str.equals(""))
                {
                    str = result.optString("message", "");
                }
                if (mHandler != null)
                {
                    Message msg = new Message();
                    msg.obj = str;
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }
    
    /**
     * retcode 为 504 时返回 true
     */
    public static boolean again(JSONObject result)
    {
        try
        {
            // The retcode is read as a raw object and compared with the boxed Integer 504, so only
            // an integer value matches. A string "504", or a missing key whose JSONException is
            // swallowed, gives false.
            Object obj = result.get("retcode");
            if (obj.equals(504))
            {
                return true;
            }
        }
        catch (JSONException e)
        {
        }
        return false;
    }
    
    private void setPicRecordId(ArrayList<PicInfo> picList, String visitid)
    {
        // Does nothing for a null or empty list or an empty visit id; otherwise every PicInfo is
        // updated in place.
        if (picList != null && picList.size() > 0 && !StringUtil.isEmpty(visitid))
        {
            for (int i = 0; i < picList.size(); i++)
            {
                picList.get(i).setRecordId(visitid);
            }
        }
        
    }
    
    public void send()
    {
        HttpPost post = new HttpPost(
                CAMApp.getInstance().getRequestUrl()
                        .req(RequestURL.Path.FinishAssignVisit));
        
        try
        {
            JSONObject jo = new JSONObject();
            jo.put("customerid", customerId);
            jo.put("appointid", appointid);
            jo.put("content", content);
            
            if (again)
            {
                jo.put("confirm", again);
            }
            
            if (location != null)
            {
                jo.put("location", ParseUtil.getLocationJO(location));
            }
            
            // Only photos whose file exists on disk are described, each by its MD5 and size, so
            // the files array can be shorter than picList or even empty.
            if (picList != null && picList.size() > 0)
            {
                JSONArray ja = new JSONArray();
                for (int i = 0; i < picList.size(); i++)
                {
                    JSONObject json = new JSONObject();
                    PicInfo pi = picList.get(i);
                    if (new File(pi.getPath()).exists())
                    {
                        json.put("md5", MD5.fileToMD5(pi.getPath()));
                        json.put("size", FileUtil.getFileSizes(pi.getPath()));
                        ja.put(json);
                    }
                }
                jo.put("files", ja);
            }
            
            //拜访市场
            if (cusMarketList != null && cusMarketList.size() > 0)
            {
                JSONArray ja = new JSONArray();
                for (int i = 0; i < cusMarketList.size(); i++)
                {
                    // Only each market's id is sent, in list order.
                    ja.put(cusMarketList.get(i).id);
                }
                jo.put("marketIds", ja);
            }
          
            StringEntity se = new StringEntity(jo.toString(), "utf-8");
            post.setEntity(se);
            execute(new HttpJson(post));
        }
        catch (Exception e)
        {
            // A failure while building the body is only printed; execute is never reached, so no
            // request is made and no reply callback follows.
            e.printStackTrace();
        }
    }
    
    public Boolean calculateRange(LatLng pointCenter, LatLng pointCurrent,
            int radius)
    {
        // The point is inside when the DistanceUtil distance in metres is at most radius. For
        // example, 80 m with a radius of 100 gives true and 120 m gives false.
        if (radius >= DistanceUtil.getDistance(pointCenter, pointCurrent))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     *
     *@param appointid 预约id
     */
    public void setAppointid(String appointid)
    {
        this.appointid = appointid;
    }
    
    /**
     *
     *@param customerId 客户id
     */
    public void setCustomerId(String customerId)
    {
        this.customerId = customerId;
    }
    
    /**
     *
     *@param content 拜访内容
     */
    public void setContent(String content)
    {
        this.content = content;
    }
    
    /**
     *
     *@param location 位置信息
     */
    public void setLocation(ChatLocation location)
    {
        this.location = location;
    }

    /**
     * @param picList 图片列表
     */
    public void setPicList(ArrayList<PicInfo> picList)
    {
        this.picList = picList;
    }
    
    public boolean isAgain()
    {
        return again;
    }
    
    public void setAgain(boolean again)
    {
        this.again = again;
    }
    /**
     *
     *@param avBean 预约拜访的bean
     */
    public void setAvBean(AssignVisitBean avBean)
    {
        this.avBean = avBean;
    }
    
}
