/*
 * Uploads one local file to a URL as a multipart/form-data POST on a background thread and hands
 * the server's JSON reply to a listener. onPreExecute rejects URLs that are not network URLs
 * before any work starts. doInBackground checks connectivity, then upLoad writes a text part named
 * data holding the path, then a part named file carrying the raw file bytes, then the closing
 * boundary. A 200 reply is read and parsed as JSON; any other code, and any IO or JSON failure,
 * yields HttpJson.err_Json. onPostExecute passes whatever came back to the CallBackMsg, if one is
 * set by then.
 */
package com.cyvonia.cam.android.phone.util.fileupload;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HttpResponse parameters are ignored, progress values are Integer, and the result is the
 * parsed server JSON or one of HttpJson's error objects.
 */
public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, JSONObject>{
    private long totalSize;//文件总大小
    private Context context;
    /**
     * Local file path, used three ways: as the text of the data part, as the file to stream, and
     * as the source of the extension in the upload name.
     */
    private String files;
    private String encode = "UTF-8";
    private HttpClient httpClient = null;
    private String url;
    private CallBack mCallBack;
    private CallBackMsg mCallBackMsg;
    //换行符
    private final String CRLF = "\r\n";
    //定义最大分片拆分大小
    private final int MAX_BUFFER_SIZE = 1024 * 1024;
    //分隔符
    private final String BOUNDARYSTR = "--------aifudao7816510d1hq";
    private final String END = "\r\n";
    private final String LAST = "--";
    /**
     * 
     * @param context 上下文
     * @param url 上传路径
     * @param files 文件
     */
    public HttpMultipartPost(Context context, String url, String files){
        this.url = url;
        this.files = files;
        this.context = context;
    }

    
    protected void onPreExecute() {
    	// AsyncTask runs this on the thread that calls execute, before doInBackground, so a bad
    	// URL throws to the caller instead of reaching the callbacks.
    	if(!URLUtil.isNetworkUrl(url)){
			throw new IllegalArgumentException("unvalid url for post!");
		}
    };

    protected JSONObject doInBackground(HttpResponse... arg0) {
        ConnectionDetector connectionDetector = new ConnectionDetector(context);
        // This is a JVM-wide system property, so it also turns off keep-alive for every other
        // HttpURLConnection in the process.
        System.setProperty("http.keepAlive","false");//调整httpConnection连接
        if(connectionDetector.isConnected()){
            return upLoad();
        }else{
            if(httpClient != null){
                httpClient.getConnectionManager().shutdown();
            }
        }
        // Without a connection no request is sent, and this error object reaches onPostExecute
        // like a normal result.
        return HttpJson.err_noConnect;
    };

    //上传文件
    private JSONObject upLoad(){
        try{
        	
            URL serverURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) serverURL.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The session value from getInst goes out as the inst cookie on every upload.
            connection.setRequestProperty("Cookie", "inst=" + getInst());
            connection.setRequestProperty("Content-type", "multipart/form-data;boundary=" + BOUNDARYSTR);
            DataOutputStream outStream = new DataOutputStream(
                    connection.getOutputStream());
            StringBuffer sb 	= new StringBuffer();
            
            sb.append("--" + BOUNDARYSTR + CRLF);
            sb.append("Content-Disposition: form-data; name=\"data\"" + CRLF + CRLF);
            // The data part's body is the local path itself, followed by the CRLF that ends the
            // part.
            sb.append(files+CRLF);
            // The extension, dot included, is taken from the last dot of the file name; a name
            // without a dot gives an empty extension.
            String fileName = files.substring(files.lastIndexOf('/') + 1);
            // For example, "/sdcard/DCIM/x.png" gives fileName "x.png", dot 1 and fileEx ".png",
            // so the file is sent as map_image.png.
            int dot = fileName.lastIndexOf('.');
            String fileEx = dot >= 0 ? fileName.substring(dot) : "";
            sb.append("--" + BOUNDARYSTR + CRLF);
            sb.append("Content-Disposition:form-data;"
            		+ "Content-Type:application/octet-stream;"
            		+ "name=\"file\";");
            // Both branches build the same filename, "map_image" plus the extension.
            if(fileEx.equals(".jpg")){
            	sb.append("filename=\"map_image"+fileEx+"\"" + CRLF + CRLF);
            }else{
            	sb.append("filename=\"map_image"+fileEx+"\"" + CRLF + CRLF);
            }
            // The part headers go out as UTF-8 before any file bytes, because the server reads the
            // parts in stream order.
            outStream.write(sb.toString().getBytes("utf-8"));
           
            //写文件数据
            //每次读取1024个字节到数组，-1是读取到流末尾
            FileInputStream fileInputStream = new FileInputStream(files);
            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            // The file is copied 1 KB at a time, so the whole file is never held in memory.
            while((bytes = fileInputStream.read(bufferOut)) != -1){
                // Only the bytes actually read are written, since the last read is usually shorter
                // than the buffer.
                outStream.write(bufferOut, 0, bytes);//从指定位置开始到读取的数据长度
            }
            //添加换行符
            outStream.write(END.getBytes());
            //定义最后数据分隔线
            byte[] endData = (LAST + "--------aifudao7816510d1hq" + LAST + END).getBytes();
            // The CRLF before this ends the file part, and "--" plus the boundary plus "--" marks
            // the end of the whole body.
            outStream.write(endData);
            outStream.flush();
            //读取服务器响应
            StringBuffer sb1 = new StringBuffer();
            String line;
            // getResponseCode completes the request and blocks until the server answers.
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while((line = in.readLine()) != null){
                    // readLine drops line breaks, so the lines are joined with nothing between
                    // them, which leaves the JSON valid.
                    sb1.append(line);
                }
                return new JSONObject(sb1.toString());
            }else{
                return HttpJson.err_Json;
            }
        }catch (MalformedURLException e) {
            return HttpJson.err_Json;
        }catch (IOException e) {
            return HttpJson.err_Json;
        } catch (JSONException e) {
            return HttpJson.err_Json;
		}
    }
    
    /**
     * 更新上传进度
     */
    @Override
    protected void onProgressUpdate( Integer...progress) {
    	// Only the first progress value is forwarded, and nothing is sent when no CallBack is set.
    	if(null!=mCallBack){
    		mCallBack.update(progress[0]);
    	}
    }
    

    
    /**
     * html返回消息 更新
     */
    @Override
    protected void onPostExecute(JSONObject result) {
    	if(null!=mCallBackMsg){
    		mCallBackMsg.msg(result);
    	}
    }
    
    //set/get
    public void setCallBack(CallBack callback) {
		this.mCallBack = callback;
	}
    
    public void setCallBackMsg(CallBackMsg msgCallback){
    	this.mCallBackMsg = msgCallback;
    }
    
    /**
     * 进度条回调接口
     */
    public interface CallBack{
        void update(Integer progress);
    }
    /**
     * 返回json数据回调接口
     */
    public interface CallBackMsg{
        void msg(JSONObject json);
    }
    
    /**
     * 获取cookie中的inst
     * @return
     */
    private String getInst() {
		// An inst already held by HttpJson is used directly; otherwise the saved cookie property
		// is loaded into HttpJson first, and getInst is called whether or not that key existed.
		if (HttpJson.hasInst()) {
			return HttpJson.getInst();
		} else {
			PropertiesConfig configProperties = new PropertiesConfig();
			Properties properties = configProperties.loadConfig(CAMApp.getInstance());
			if(properties.containsKey("cookie")){
				//赋值cookie
				HttpJson.setCookie(properties.getProperty("cookie", ""));
			}
			return HttpJson.getInst();
		}
	}

}
