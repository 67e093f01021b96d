/*
 * Builds WeChat web-page share requests and sends them through the open SDK, either to one chat
 * session or to the timeline. The constructor creates and registers the IWXAPI handle and stores
 * the title, description and thumbnail URL, which only the report variants read. The fixed-content
 * methods run on the calling thread and use the launcher icon as thumbnail. The report variants
 * download the thumbnail on a new thread, send from that thread, and post the not-installed toast
 * back to the main looper.
 */
package com.cyvonia.cam.android.interaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DoWXShareInteraction {

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	
	private IWXAPI api;
	private Context context;
	private String mTitle;
	private String mDesc;
	/**
	 * URL of the thumbnail, fetched over HTTP by the report methods; if it is malformed or
	 * unreachable, the request goes out without a thumbnail.
	 */
	private String mImage;
	
	public DoWXShareInteraction(Context context, String title,String content,String image) {
		
		// The handle must be created and registered before any sendReq; the true argument makes
		// the SDK check the app signature.
		api = WXAPIFactory.createWXAPI(context, WX_APP_ID,true);
		api.registerApp(WX_APP_ID);
		this.context = context;
		mTitle = title;
		mDesc = content;
		mImage = image;
		
	}
	
	/**
	 * Shares a fixed page with fixed text to a single chat (WXSceneSession). bmpToByteArray
	 * recycles the icon bitmap, so it is decoded afresh on every call.
	 */
	public void doShareToFriend(){
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.office-app.example";  
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "哒咔办公";
		msg.description = "哒咔办公，简单、实用、快捷、高效的移动办公软件。访问网站了解详情并下载:www.office-app.example";
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);  
		msg.thumbData = bmpToByteArray(thumb, true); 
		
		Req req = new Req();
		req.transaction = buildTransaction("webpage"); 
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// The request is built in every case, but it is sent only when the client is present;
		// otherwise the user gets a toast.
		if(api.isWXAppInstalled()){
			
			api.sendReq(req);
			
		}else{
			
			Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
			
		}
		
	}
	
	/**
	 * Same share as doShareToFriend, but with the caller's url and the stored title and
	 * description. The image download must not run on the main thread, so all of the work runs on
	 * a new thread.
	 */
	public void doReportShareToFriend(final String url){
		
		// Toasts cannot be shown from the worker thread, so the worker posts to this handler bound
		// to the main looper. Any message, whatever its what value, shows the toast.
		final Handler mainHandler = new Handler(context.getMainLooper()){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
			}
			
		};
		new Thread(new Runnable(){

			@Override
			public void run() {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;  
				
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = mTitle;
				msg.description = mDesc;
				
				HttpURLConnection conn=null;  
				Bitmap thumb = null;
				try  
				{  
				    // Any exception here, including one from a null or malformed mImage, is caught
				    // and leaves thumb null. decodeStream also returns null for bytes it cannot
				    // decode.
				    URL aURL = new URL(mImage);  
				    conn = (HttpURLConnection) aURL.openConnection();
				    conn.setConnectTimeout(20000);//设置超时间为20秒  
				    conn.setReadTimeout(20000);
				    conn.setDoInput(true);  
				    conn.connect();
				    InputStream is = conn.getInputStream();  
				    thumb = BitmapFactory.decodeStream(is);  
				} catch (Exception e) {  
				    e.printStackTrace();
				}finally{
					// conn stays null when URL parsing or openConnection fails, so disconnect runs
					// only on a connection that was actually opened.
					if(conn!=null){
						conn.disconnect();
					}
				}
				// bmpToByteArray dereferences the bitmap, so a null thumb from a failed download
				// is skipped and the request is sent without a thumbnail.
				if (thumb != null) msg.thumbData = bmpToByteArray(thumb, true); 
				
				Req req = new Req();
				req.transaction = buildTransaction("webpage"); 
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				if(api.isWXAppInstalled()){
					
					api.sendReq(req);
					
				}else{
					
					mainHandler.sendEmptyMessage(0);
					
				}
		   
			}
			}).start();
		
		
	}
	
	/**
	 * Timeline counterpart of doShareToFriend: it uses scene WXSceneTimeline and puts the long
	 * text in both title and description.
	 */
	public void doShareToAllFriends(){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.office-app.example";  
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "哒咔办公，简单、实用、快捷、高效的移动办公软件。访问网站了解详情并下载:www.office-app.example";
		msg.description = "哒咔办公，简单、实用、快捷、高效的移动办公软件。访问网站了解详情并下载:www.office-app.example";
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);  
		msg.thumbData = bmpToByteArray(thumb, true);  
		
		Req req = new Req();
		req.transaction = buildTransaction("webpage");  
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline; 
		if(api.isWXAppInstalled()){
			
			api.sendReq(req);
			
		}else{
			
			Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
			
		}
		api.isWXAppInstalled();
	}
	
	/**
	 * Timeline counterpart of doReportShareToFriend; only the scene differs.
	 */
	public void doReportShareToAllFriends(final String url){
		
		final Handler mainHandler = new Handler(context.getMainLooper()){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
			}
			
		};
		new Thread(new Runnable(){

			@Override
			public void run() {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;  
				
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = mTitle;
				msg.description = mDesc;
				HttpURLConnection conn=null;
				Bitmap thumb = null;
				try  
				{  
				    URL aURL = new URL(mImage);  
				    conn = (HttpURLConnection) aURL.openConnection();
				    conn.setConnectTimeout(20000);//设置超时间为20秒  
				    conn.setReadTimeout(20000);
				    conn.setDoInput(true);  
				    conn.connect();  
				    InputStream is = conn.getInputStream();  
				    thumb = BitmapFactory.decodeStream(is);  
				} catch (Exception e) {  
				    e.printStackTrace();
				}finally{
					if(conn!=null){
						conn.disconnect();
					}
				}
				
				if (thumb != null) msg.thumbData = bmpToByteArray(thumb, true);  
				
				Req req = new Req();
				req.transaction = buildTransaction("webpage");  
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline; 
				if(api.isWXAppInstalled()){
					
					api.sendReq(req);
					
				}else{
					
					mainHandler.sendEmptyMessage(0);
					
				}
		   
			}
			}).start();
		
	}
	
	/**
	 * Appends the current epoch millis to the type, so "webpage" at millis 123 gives "webpage123".
	 * A null type yields the millis alone. Two calls in the same millisecond produce the same id.
	 */
	private String buildTransaction(final String type) {  
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }  
	
	/**
	 * Compresses to PNG, which is lossless, so the quality value of 100 has no effect. With
	 * needRecycle the bitmap is recycled right after compression and must not be used by the
	 * caller afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {  
        ByteArrayOutputStream output = new ByteArrayOutputStream();  
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);  
        if (needRecycle) {  
            bmp.recycle();  
        }  

        // The bytes are copied out before close; closing a ByteArrayOutputStream does nothing, so
        // the catch only satisfies the checked signature.
        byte[] result = output.toByteArray();  
        try {  
            output.close();  
        } catch (Exception e) {  
            e.printStackTrace();
        }  
        
        return result;  
    }
	
}
