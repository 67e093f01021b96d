/*
 * Uploads one file as a multipart HTTP POST in the background and reports the outcome to a
 * Handler. Before the task starts, the caller must set fileToUpload, itemid, id, typeid, type and
 * length on the public fields, because doInBackground builds the query string from them and
 * ignores the task parameters. While sending, doInBackground posts progress as message 3, then
 * returns the response body or null. onPostExecute turns that result into message 0 carrying the
 * server's file id, or message 101 carrying an error text.
 */
package com.cyvonia.cam.android.customform.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.customform.bean.CustomMultipartEntity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CustomformUploadFileUtils extends
        AsyncTask<String, Integer, String>
{
    private Handler mHandler;
    
    public String itemid, id, typeid;
    
    private FileListener fileListener;

    private long startSec, totalSize;
    
    public FileBean fileToUpload;

    public long length;

    public int type;

    /**
     * The context is not kept. Only the handler is stored; it may be null, in which case
     * onPostExecute sends nothing.
     */
    public CustomformUploadFileUtils(Context mContext, Handler h)
    {
        mHandler = h;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // A task that is cancelled by the time onPostExecute runs sends an empty 101 message, so
        // its obj is null, unlike the other 101 messages, which carry a text.
        if (this.isCancelled())
        {
            if (mHandler != null)
            {
                mHandler.sendEmptyMessage(101);
            }
            return;
        }
        if (!StringUtil.isEmpty(result))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                // Helper.check decides whether the reply means success. On success, the "fileid"
                // field becomes the obj of message 0, or an empty string if the field is absent.
                if (Helper.check(jsonObject))
                {
                    String fileid = jsonObject.optString("fileid");
                    if (mHandler != null)
                    {
                        Message m = new Message();
                        m.what = 0;
                        m.obj = fileid;
                        mHandler.sendMessage(m);
                    }
                }
                else
                {
                    // The error text prefers "explanation" and falls back to "message"; if both
                    // are missing or empty, obj is an empty string.
                    String err = jsonObject.optString("explanation", "");
                    if (err.equals(""))
                    {
                        err = jsonObject.optString("message", "");
                    }
                    if (mHandler != null)
                    {
                        Message m = new Message();
                        m.what = 101;
                        m.obj = err;
                        mHandler.sendMessage(m);
                    }
                }
            }
            catch (Exception e)
            {
                if (mHandler != null)
                {
                    Message m = new Message();
                    m.what = 101;
                    m.obj = "解析失败";
                    mHandler.sendMessage(m);
                }
            }
        }
        else
        {
            if (mHandler != null)
            {
                Message m = new Message();
                m.what = 101;
                m.obj = "上传失败";
                mHandler.sendMessage(m);
            }
        }
    }

    @Override
    protected String doInBackground(String... params)
    {

        HttpClient client = new DefaultHttpClient();
        HttpContext context = new BasicHttpContext();
        // startSec starts the clock that limits how often progress is sent; the listener resets it
        // after each message it sends.
        startSec = System.currentTimeMillis();
        String result = null;
        try
        {
            // The file name is URL encoded, so a name containing '&', '=' or spaces does not
            // change the query.
            String fileUrl = CAMApp.uplodFileUrl + "?typeid=" + typeid + "&id="
                    + id + "&itemid=" + itemid + "&name="
                    + URLEncoder.encode(fileToUpload.getName(), "UTF-8") + "&type=" + type + "&length="
                    + length;

            HttpPost httpPost = new HttpPost(fileUrl);
            CustomMultipartEntity reqEntity = new CustomMultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, null,
                    Charset.forName(HTTP.UTF_8),
                    new CustomMultipartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num)
                        {
                            // Progress is reported only while bytes remain, and only once more
                            // than 1000 ms have passed since the last report. For example, with
                            // totalSize 2,048,000 and num 512,000, obj is (int)(0.25 × 100) = 25.
                            // The final count, equal to totalSize, sends no message, so 100 is
                            // never posted from here and completion is signalled only through
                            // onPostExecute.
                            if (num < totalSize)
                            {
                                if (System.currentTimeMillis() - startSec > 1000)
                                {
                                    Message m = new Message();
                                    m.what = 3;
                                    m.obj = (int) (((float) num / totalSize) * 100);
                                    mHandler.sendMessage(m);
                                    startSec = System.currentTimeMillis();
                                }
                            }
                        }

                    });
            reqEntity.addPart("file",
            		new FileBody(new File(fileToUpload.getPath())));
            // totalSize is read after the file part is added, so it covers the whole body. The
            // listener divides by it, so it must be set before client.execute starts writing.
            totalSize = reqEntity.getContentLength();
            httpPost.setEntity(reqEntity);

            HttpResponse response = client.execute(httpPost, context);

            // Only status 200 yields a body; any other status leaves result null, which
            // onPostExecute reports as a failed upload.
            if (response.getStatusLine().getStatusCode() == 200)
            {
                result = EntityUtils.toString(response.getEntity());
            }
        }
        catch (Throwable e)
        {
            // Any error, whether in building the URL, reading the file or sending, is only logged.
            // The null result then reaches onPostExecute, which reports it as a failed upload.
            e.printStackTrace();
        }

        return result;
    }

}
