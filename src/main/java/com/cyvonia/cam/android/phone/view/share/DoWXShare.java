package com.cyvonia.cam.android.phone.view.share;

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
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信分享：分享软件、链接、文本或考勤报告给好友（会话）或朋友圈。
 */
public class DoWXShare {

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	private IWXAPI api;
	private Context context;

	public DoWXShare(Context context) {
		api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);
		this.context = context;
	}

	/** 分享软件给微信好友 */
	public void doShareToFriend() {
		sendWebpage(ConstantS.WXSHARE_URL, ConstantS.SHARE_TITLE,
				ConstantS.SHARE_CONTENT, SendMessageToWX.Req.WXSceneSession);
	}

	/** 分享软件到朋友圈 */
	public void doShareToAllFriends() {
		sendWebpage(ConstantS.WXSHARE_URL, ConstantS.SHARE_CONTENT,
				ConstantS.SHARE_CONTENT, SendMessageToWX.Req.WXSceneTimeline);
	}

	/** 以链接方式分享给微信好友 */
	public void doShareToFriend(String title, String url, String content) {
		sendWebpage(url, title, content, SendMessageToWX.Req.WXSceneSession);
	}

	/** 以链接方式分享到朋友圈 */
	public void doShareToAllFriends(String title, String url, String content) {
		sendWebpage(url, title, content, SendMessageToWX.Req.WXSceneTimeline);
	}

	/** 以文本形式发送给微信好友 */
	public void doShareTextToFriend(String content) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = content;

		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.description = content;

		Req req = new Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		send(req);
	}

	/** 考勤报告分享给微信好友 */
	public void doReportShareToFriend(String url) {
		sendReport(url, SendMessageToWX.Req.WXSceneSession);
	}

	/** 考勤报告分享到朋友圈 */
	public void doReportShareToAllFriends(String url) {
		sendReport(url, SendMessageToWX.Req.WXSceneTimeline);
	}

	private void sendWebpage(String url, String title, String content, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		if (thumb != null) {
			msg.thumbData = bmpToByteArray(thumb, true);
		}

		Req req = new Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		send(req);
	}

	/**
	 * 报告的缩略图从网络取，故在新线程中发送；提示经主线程的Handler显示。
	 */
	private void sendReport(final String url, final int scene) {
		final Handler mainHandler = new Handler(context.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
			}

		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;

				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = ConstantS.REPORT_SHARE_CONTENT;
				msg.description = ConstantS.REPORT_SHARE_CONTENT;

				HttpURLConnection conn = null;
				Bitmap thumb = null;
				try {
					URL aURL = new URL(ConstantS.SHARE_LOGOURL);
					conn = (HttpURLConnection) aURL.openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					thumb = BitmapFactory.decodeStream(is);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				if (thumb != null) {
					msg.thumbData = bmpToByteArray(thumb, true);
				}

				Req req = new Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = scene;
				if (api.isWXAppInstalled()) {
					api.sendReq(req);
				} else {
					mainHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	private void send(Req req) {
		if (api.isWXAppInstalled()) {
			api.sendReq(req);
		} else {
			Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
		}
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
