/*
 * Downloads the audio file of a meeting recording in two stages and reports progress by broadcast.
 * download first posts the record's fid to the DownloadFileUrl path through a YunAsyncTask whose
 * callback is a DownloadHandler on the main looper. That handler reads the returned url and
 * headers, builds a DownFile that saves to VideoMeetUtil.buildVoiceFileName(fid), and registers
 * and starts it with the app's download controller, using the fid as thread id. The app-wide async
 * task map, keyed by fid, marks a download as in flight from the first request until the file
 * succeeds or fails, or until the server reply is rejected.
 */
package com.cyvonia.cam.android.videomeeting.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.YunAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.videomeeting.bean.AVMeetRecord;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 请求声音文件
 * 
 */
public class RequestAVMeetVoice
{
    
    /**
     * Action of the progress broadcasts; receivers read the "fid" and "progress" extras that
     * sendProBroad attaches.
     */
    public static final String DOWNLOAD_PROGRESS_FILTER_ACTION = "download_progress_filter_action";

    public void download(Context context, AVMeetRecord record)
    {
        // Nothing happens for a record without a fid or whose file already exists locally.
        if (!StringUtil.isEmpty(record.fid)
                && !VideoMeetUtil.isFileExist(record.fid))
        {
            try
            {
                // A fid already in the map means a download is in flight, so repeated calls for
                // the same record start nothing new.
                if (!CAMApp.getInstance().getAsyncTaskMap()
                        .containsKey(record.fid))
                {
                    HttpPost httpPost = new HttpPost(CAMApp.getInstance()
                            .getRequestUrl()
                            .req(RequestURL.Path.DownloadFileUrl));
                    YunAsyncTask yunAsyncTask = new YunAsyncTask(context, new DownloadHandler(context, record), null);
                    // The entry is stored before the request runs, so a second call made while the
                    // first is still running is already blocked.
                    CAMApp.getInstance().getAsyncTaskMap()
                            .put(record.fid, yunAsyncTask);
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fileid", record.fid);
                    StringEntity entity = new StringEntity(
                            jsonObject.toString(), "utf-8");
                    httpPost.setEntity(entity);
                    yunAsyncTask.executeOnExecutor(
                            ThreadUtilUnlimited.getThreadPoolExecutor(),
                            new HttpJson(httpPost));
                    CAMLog.d("respone download voice", "start download"+jsonObject.toString());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                CAMLog.e("respone download avmeetvoice", e.toString());
            }
        }
    }
    
    /**
     * 发送进度的action
     */
    private void sendProBroad(String fid, int percent)
    {
        Intent intent = new Intent(DOWNLOAD_PROGRESS_FILTER_ACTION);
        intent.putExtra("fid", fid);
        intent.putExtra("progress", percent);
        CAMApp.getInstance().sendBroadcast(intent);
    }
    
    private class DownloadHandler extends Handler
    {
        private AVMeetRecord voiceBody;
        
        /**
         * Bound to the main looper of the given context, so handleMessage runs on the main thread.
         */
        public DownloadHandler(Context context, AVMeetRecord voiceBody)
        {
            super(context.getMainLooper());
            this.voiceBody = voiceBody;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            // Treats the message object as the server's JSON reply to the file-URL request.
            JSONObject json = (JSONObject) msg.obj;
            if (Helper.check(json))
            {
            	String url = json.optString("url", "");
            	ArrayList<Heads> headsA = JSONParseHelper.getHeads(json
            			.optJSONArray("heads"));
            	// The fid doubles as the download thread id, linking addTask, start and both
            	// removeTask calls to the same task.
            	final String threadid = voiceBody.fid ;
            	// A one-element array lets the anonymous listener update the time of the last
            	// broadcast, since captured locals must be effectively final.
            	final long[] currenttime = new long[1];
            	currenttime[0] = System.currentTimeMillis();
            	DownFile mDownFile = new DownFile(url, VideoMeetUtil.buildVoiceFileName(voiceBody.fid),
              		  26, headsA, new FileListener() {
                        @Override
                        public void onSuccess(String path, byte[] response)
                        { 
                            // Clearing both the task map entry and the controller task lets a
                            // later download call for the same fid proceed.
                            CAMApp.getInstance().getAsyncTaskMap().remove(voiceBody.fid);
                            CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadid);
                        }
                        
                        @Override
                        public void onProgress(long count, long curCount)
                        {
                            // Throttles broadcasts to at most one per 500 ms. Example: count 50
                            // and curCount 200, 600 ms after the last broadcast, gives 50*100/200
                            // = 25 percent. When count reaches or passes curCount inside the 500
                            // ms window, the else branch still reports 100.
                            if (count <= curCount
                                    && System.currentTimeMillis() - currenttime[0]  >= 500)
                            {
                                int percent = (int) (count * 100l / curCount);
                                currenttime[0] = System.currentTimeMillis();
                                sendProBroad(voiceBody.fid, percent);
                            } else if (count >= curCount) {
                                sendProBroad(voiceBody.fid, 100);
                            }
                        }
                        
                        @Override
                        public void onFailure(Exception e, String str)
                        {
                            // Failure clears the same two entries as success, so the download can
                            // be requested again.
                            CAMApp.getInstance().getAsyncTaskMap().remove(voiceBody.fid);
                            CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadid);
                        }
                    });
            	mDownFile.setThreadID(threadid);
            	CAMApp.getInstance().getDownFileRunnableControlInst().addTask(mDownFile);
            	CAMApp.getInstance().getDownFileRunnableControlInst().start(threadid);
            } else
            {
                // A rejected reply removes the map entry without starting a file download, so a
                // later call can retry.
                CAMApp.getInstance().getAsyncTaskMap().remove(voiceBody.fid);
            }
            super.handleMessage(msg);
        }
    }
}
