/*
 * Queries the server for colleagues' positions. queryWorkmateLoc builds the envelope
 * {"message":{"kind":5,"type":1,"body":{}}}, and sendRequest POSTs it to the chat query endpoint
 * after a connectivity check. The parsed JSON reply, or null on any failure, is returned to the
 * caller. The calls block on the network, so they belong on a background thread such as the task's
 * doInBackground.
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

public class ChatRequest {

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

	private final int TIMEOUT_CONNECTION = 20000;
	private final int TIMEOUT_SO = 20000;
	private ConnectionDetector net = null;

	// 查询流版
	private final int QUERY_ONE = 1;
	private final int QUERY_CODE_TWO = 2;
	private final int QUERY_CODE_THREE = 3;

	// 查询
	private final int KIND_CODE_DEPT = 1;
	private final int KIND_CODE_GROUP = 2;
	private final int KIND_CODE_STAFF = 3;
	private final int KIND_CODE_OTHER = 4;
	// 同事位置查询
	private final int KIND_COLLEAGUES = 5;

	// 操作
	private final int ACTION_CODE_ONE = 1;
	private final int ACTION_CODE_TWO = 2;
	private final int ACTION_CODE_THREE = 3;
	private final int ACTION_CODE_FOUR = 4;
	private final int ACTION_CODE_FIVE = 5;

	public ChatRequest(Context context) {

		net = new ConnectionDetector(context);
		Log.e("chatRequest", "--begin--");
	}

	public JSONObject queryWorkmateLoc() {
		Log.e("queryWorkmateLoc", "--begin--");
		JSONObject result = null;
		// Fixed query string sent with every query; no part of it depends on caller input.
		String parameter = "?verifytype=0&tenantid=YOUR_TENANT_ID&verifycontent=00000000000";
		String url = IP + "/mobile/chat/query" + parameter;
		try {
			JSONObject param = new JSONObject();
			JSONObject message = new JSONObject();
			// Kind 5 together with type 1 selects the colleague-location query; the body stays an
			// empty object because this query takes no parameters.
			message.put(KIND, KIND_COLLEAGUES);
			message.put(TYPE, QUERY_ONE);
			message.put(BODY, new JSONObject());
			param.put(MESSAGE, message);
			
			result = sendRequest(param, url);
		} catch (Exception e) {
			// Any exception while building the request leaves result null, so callers see the same
			// null as a network failure.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the parsed reply only for HTTP 200 with a valid JSON object body. Offline, a non-200
	 * status, timeouts and I/O errors return null early. Encoding, protocol and JSON parse errors
	 * fall through to return jsonObj, which is still null.
	 */
	private JSONObject sendRequest(JSONObject param, String url) {

		Log.e("sendrequest", "--begin--");
		JSONObject jsonObj = null;
		long before = System.currentTimeMillis();
		Log.e("判断网络开始", "" + before);
		// A failed connectivity check ends the call before any socket is opened, avoiding the
		// 20-second timeouts.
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
			// The body is sent as UTF-8, and the custom charset header tells the server which
			// encoding is used.
			StringEntity entity = new StringEntity(param.toString(), UTF8);
			HttpPost post = new HttpPost(url);
			post.addHeader(HEADER_CHARSET, UTF8);
			post.setEntity(entity);

			// A new client with its own parameters is built for each call, so the timeouts apply
			// to this request only.
			HttpParams paprams = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(paprams, TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(paprams, TIMEOUT_SO);

			DefaultHttpClient dhc = new DefaultHttpClient(paprams);
			HttpResponse response = dhc.execute(post);
			// Only 200 counts as success; the body of any other response is never read.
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
			// ConnectTimeoutException and SocketTimeoutException both extend IOException, so these
			// handlers must come before the IOException handler to be reachable.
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
