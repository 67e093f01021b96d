package com.cyvonia.cam.android.phone.connect;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装一次HTTP请求，并把服务器的回复转换为JSONObject；所有失败都返回下面的err_*对象之一
 * （含retcode与explanation），不抛出异常、不返回null。
 */
@SuppressWarnings("deprecation")
public class HttpJson {

	public static final String TAG = "respone httpjson";
	public static final String UTF8 = "utf-8";
	public static final String HEADER_CHARSET = "Cam-Charset";

	/** 请求超时（毫秒），静态值，对之后的所有请求生效 */
	public static int TIMEOUT = 30 * 1000;

	/** cookie中的inst，每个请求都以"Cookie: inst=..."带上 */
	private static String inst;

	public static final JSONObject err_IO = new JSONObject();
	public static final JSONObject err_noConnect = new JSONObject();
	public static final JSONObject err_clientProtocol = new JSONObject();
	public static final JSONObject err_Json = new JSONObject();
	public static final JSONObject err_OutOfTime = new JSONObject();
	public static final JSONObject err_Parse = new JSONObject();
	public static final JSONObject err_NoResponse = new JSONObject();
	public static final JSONObject err_OutOfTimeSocket = new JSONObject();
	public static final JSONObject err_uriEmpty = new JSONObject();

	static {
		try {
			err_clientProtocol.put("retcode", 1001).put("explanation", "无法连接到服务器(错误代码1001)");
			err_Json.put("retcode", 1002).put("explanation", "无法连接到服务器(错误代码1002)");
			err_IO.put("retcode", 1003).put("explanation", "无法连接到服务器(错误代码1003)");
			err_noConnect.put("retcode", 1004).put("explanation", "请打开网络连接");
			err_NoResponse.put("retcode", 1005).put("explanation", "无法连接到服务器(错误代码1005)");
			err_OutOfTimeSocket.put("retcode", 1009).put("explanation", "网络超时(错误代码1009)");
			err_OutOfTime.put("retcode", 1100).put("explanation", "网络超时(错误代码1100)");
			err_Parse.put("retcode", 1101).put("explanation", "无法连接到服务器(错误代码1101)");
			err_uriEmpty.put("retcode", 1102).put("explanation", "网络链接访问不到");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private HttpClient client;
	private HttpUriRequest uri;

	public static void setCookie(String inst) {
		HttpJson.inst = inst;
	}

	public static boolean hasInst() {
		return inst != null && inst.trim().length() != 0;
	}

	public static String getInst() {
		return inst;
	}

	/**
	 * 给请求加上Cookie（内存中没有时从配置文件的cookie读取）和Cam-Charset头
	 */
	public HttpJson(HttpUriRequest uri) {
		if (!hasInst()) {
			Properties config = new PropertiesConfig().loadConfig(CAMApp.getInstance());
			if (config.containsKey("cookie")) {
				setCookie(config.getProperty("cookie", ""));
			}
		}
		if (hasInst()) {
			uri.addHeader("Cookie", "inst=" + inst);
		}
		uri.addHeader(HEADER_CHARSET, UTF8);
		this.uri = uri;
	}

	private HttpResponse execute() throws IOException {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		client = new DefaultHttpClient(params);
		return client.execute(uri);
	}

	/** 回复的字符集取服务器的Cam-Charset头，没有时用UTF-8 */
	private JSONObject getJSONObject(HttpResponse response) throws ParseException, IOException,
			JSONException {
		String ch = UTF8;
		Header[] chs = response.getHeaders(HEADER_CHARSET);
		if (chs != null && chs.length > 0) {
			ch = chs[0].getValue();
		}
		String info = EntityUtils.toString(response.getEntity(), ch);
		CAMLog.v("respone", "httpjson getJsonobject:" + info);
		return new JSONObject(info);
	}

	/**
	 * 执行请求，返回服务器的JSON；失败时返回对应的err_*对象
	 */
	public JSONObject con() {
		try {
			return getJSONObject(execute());
		} catch (ClientProtocolException e) {
			CAMLog.e("https", "ClientProtocolException=" + e.toString());
			return err_clientProtocol;
		} catch (ParseException e) {
			CAMLog.e("https", "ParseException=" + e.toString());
			return err_Parse;
		} catch (NoHttpResponseException e) {
			CAMLog.e("https", "NoHttpResponseException=" + e.toString());
			return err_NoResponse;
		} catch (ConnectTimeoutException e) {
			CAMLog.e("https", "ConnectTimeoutException=" + e.toString());
			return err_OutOfTime;
		} catch (SocketTimeoutException e) {
			CAMLog.e("https", "SocketTimeoutException=" + e.toString());
			return err_OutOfTimeSocket;
		} catch (IOException e) {
			CAMLog.e("https", "IOException=" + e.toString());
			return err_IO;
		} catch (JSONException e) {
			CAMLog.e("https", "JSONException=" + e.toString());
			return err_Json;
		} catch (IllegalArgumentException e) {
			CAMLog.e("https", "IllegalArgumentException=" + e.toString());
			return err_uriEmpty;
		} catch (IllegalStateException e) {
			CAMLog.e("https", "IllegalStateException=" + e.toString());
			return err_uriEmpty;
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/** 以json为内容创建POST请求 */
	public static HttpJson create(JSONObject jSend, String url) {
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new StringEntity(String.valueOf(jSend), UTF8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new HttpJson(httpPost);
	}
}
