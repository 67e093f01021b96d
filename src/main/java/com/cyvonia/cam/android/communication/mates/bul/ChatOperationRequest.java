/*
 * Uploads the device's own position to the chat operation endpoint. updMyLoc wraps longitude,
 * latitude and address in a message envelope with kind 4 and type 1, then sendRequest checks
 * connectivity, POSTs the JSON as UTF-8 and parses the reply. Any failure comes back as null, so
 * callers only need a null check. The request is blocking and makes network calls, so it must not
 * be called on the Android main thread.
 */
package com.cyvonia.cam.android.communication.mates.bul;

import android.content.Context;
import android.util.Log;

import com.cyvonia.cam.android.phone.connect.ConnectionDetector;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatOperationRequest {

	public static final String HEADER_CHARSET = "Cam-Charset";
	public static final String UTF8 = "utf-8";

	/**
	 * Base URL shared by every instance; the request path and query string are appended per call.
	 */
	private static String IP = "http://10.31.0.97"; 

	private static final String MESSAGE = "message";
	private static final String BODY = "body";
	private static final String KIND = "kind";
	private static final String TYPE = "type";

	private static final String LNG = "lng";
	private static final String LAT = "lat";
	private static final String ADDRESS = "address";

	/**
	 * Both timeouts are in milliseconds: 20 seconds to connect and 20 seconds of socket inactivity
	 * while waiting for data.
	 */
	private final int TIMEOUT_CONNECTION = 20000;
	private final int TIMEOUT_SO = 20000;
	private ConnectionDetector net = null;
	// 上传地址
	private final int KIND_UPDATA_LOC = 4;

	private final int TYPE_UPDATA_LOC = 1;

	public ChatOperationRequest(Context context) {

		net = new ConnectionDetector(context);
	}

	public JSONObject updMyLoc(double lng, double lat, String address) {

		// Fixed query string sent with every upload; nothing in it depends on the arguments.
		String parameter = "?verifytype=0&tenantid=YOUR_TENANT_ID&verifycontent=00000000000";
		String url = IP + "/mobile/chat/operation" + parameter;
		
		JSONObject result = null;
		try {
			JSONObject jsonRequest = new JSONObject();
			JSONObject message1 = new JSONObject();
			JSONObject body1 = new JSONObject();
			// org.json rejects NaN or infinite doubles here with a JSONException, which the catch
			// below turns into a null result.
			body1.put(LNG, lng);
			body1.put(LAT, lat);
			body1.put(ADDRESS, address);
			message1.put(BODY, body1);
			
			message1.put(KIND, KIND_UPDATA_LOC);
			message1.put(TYPE, TYPE_UPDATA_LOC);
			jsonRequest.put(MESSAGE, message1);
			System.out.println(jsonRequest);
			// The envelope sent has the shape
			// {"message":{"body":{"lng":..,"lat":..,"address":..},"kind":4,"type":1}}.
			result = sendRequest(jsonRequest, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the parsed reply only for an HTTP 200 whose body is a valid JSON object. No network,
	 * any other status, a timeout or an I/O, encoding or parse failure all yield null.
	 */
	private JSONObject sendRequest(JSONObject param, String url) {

		Log.e("sendrequest", "--begin--");
		JSONObject jsonObj = null;
		long before = System.currentTimeMillis();
		Log.e("判断网络开始", "" + before);
		// Connectivity is checked before any request is built, so an offline device returns null
		// without waiting for the timeouts.
		boolean net_flag = net.isConnected();
		long after = System.currentTimeMillis();
		Log.e("判断网络结束", "" + after);
		if (!net_flag) {
			Log.e("connect to internet", "no network");
			return null;
		}

		Log.e("netcheck", "net is ok");
		try {
			long before1 = System.currentTimeMillis();
			Log.e("请求服务器开始", "T" + before1);
			// The body is encoded as UTF-8, and the custom charset header tells the server which
			// encoding to use.
			StringEntity entity = new StringEntity(param.toString(), UTF8);
			HttpPost post = new HttpPost(url);
			post.addHeader(HEADER_CHARSET, UTF8);
			post.setEntity(entity);

			HttpParams paprams = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(paprams, TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(paprams, TIMEOUT_SO);

			DefaultHttpClient dhc = new DefaultHttpClient(paprams);
			HttpResponse response = dhc.execute(post);
			// A status other than 200 is treated as failure even when the response has a body.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(),
						UTF8);
				Log.e("statuscode", "200");
				long after1 = System.currentTimeMillis();
				Log.e("请求服务器结束", "T" + after1);
				jsonObj = new JSONObject(result);
			} else {
				Log.e("connect to server", "fail");
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			// Both timeout types are subclasses of IOException, so these handlers must stay above
			// the IOException handler or they would never be reached.
			Log.e("connect to internet", "connect timeout");
			return null;
		} catch (SocketTimeoutException e) {
			Log.e("connect to internet", "socket timeout");
			return null;
		} catch (IOException e) {
			Log.e("connect to internet", "IOException");
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj;
	}

}
