/*
 * Sends one prepared HTTP request and turns the reply into a JSONObject, mapping the failures it
 * catches to shared error objects. The constructor adds the inst cookie and a charset header to
 * the request. con() then runs execute(), which picks a timeout by network type, builds a plain or
 * TLS client with a retry handler, and sends the request; getJSONObject() decodes the body. The
 * cookie is static, so once it is set every instance reuses it without reading the config again.
 * Each call builds its own client, and con() shuts down that client's connection manager when it
 * finishes.
 */
package com.cyvonia.cam.android.communication.http;

import android.content.Context;
import android.util.Log;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LiteHttpJson {
    /**
     * Set by execute() and kept so getJSONObject() and con() can shut down its connection manager;
     * it is null until execute() reaches client creation.
     */
    private HttpClient client;
	private HttpUriRequest uri;
	X509HostnameVerifier hostnameVerifier;
	/**
	 * Cookie value shared by every instance; it is set through setCookie(), either by callers or
	 * from the "cookie" config entry when a request is built without one.
	 */
	private static String inst;
	
	public static final String TAG = "respone litehttpjson";
	public static final String GBK = "GBK";
    public static final Charset CHARSET_GBK = Charset.forName(GBK);
    public static final String UTF8 = "utf-8";
    public static final Charset CHARSET_UTF8 = Charset.forName(UTF8);
    /**
     * Header name sent with each request and read back from each response to choose the charset
     * for decoding the body.
     */
    public static final String HEADER_CHARSET = "Cam-Charset";
    
    //请求TIMEOUT统一为270s
    public static  int TIMEOUT = 270 * 1000;//超时设置
    /**
     * Shared error replies returned by con() and getJSONObject(), each with a retcode and an
     * explanation filled in by the constructor. Some retcodes are stored as strings and others as
     * ints, so readers should not rely on one type. These are static instances, so a change to a
     * returned object shows up in every later failure of that kind.
     */
    public static final JSONObject err_IO = new JSONObject();
    public static final JSONObject err_noConnect = new JSONObject();
    public static final JSONObject err_clientProtocol = new JSONObject();
    public static final JSONObject err_Json = new JSONObject();
    public static final JSONObject err_OutOfTime = new JSONObject();
    public static final JSONObject err_Parse = new JSONObject();
    public static final JSONObject err_NoResponse = new JSONObject();
    public static final JSONObject err_OutOfTimeSocket = new JSONObject();
    public static final JSONObject err_uriEmpty = new JSONObject();
	private int timeoutTemp = TIMEOUT;
    public static void setCookie(String inst){
        LiteHttpJson.inst = inst;
    }
    
    /**
     * True only when the cookie is non-null and has a non-blank character; a value made only of
     * spaces counts as absent.
     */
    public static boolean hasInst(){
        return inst != null && inst.trim().length() != 0;
    }

    public LiteHttpJson(HttpUriRequest uri) {
		 // Runs on every construction; put() replaces the same keys, so repeated runs leave the
		 // objects unchanged.
		 try {
	            err_clientProtocol.put("retcode", "1001").put("explanation", "无法连接到服务器(错误代码1001)");
	            err_Json.put("retcode", 1002).put("explanation", "无法连接到服务器(错误代码1002)");
	            err_IO.put("retcode", 1003).put("explanation", "无法连接到服务器(错误代码1003)");
	            err_OutOfTime.put("retcode", "1100").put("explanation", "网络超时(错误代码1100)");
	            err_OutOfTimeSocket.put("retcode", "1009").put("explanation", "网络超时(错误代码1009)");
	            err_Parse.put("retcode", "1101").put("explanation", "无法连接到服务器(错误代码1101)");
	            err_NoResponse.put("retcode", "1005").put("explanation", "无法连接到服务器(错误代码1005)");
	            err_noConnect.put("retcode", 1004).put("explanation", "请打开网络连接");
	            err_uriEmpty.put("retcode", 1102).put("explanation", "网络链接访问不到");
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
        hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        // Captures the current static TIMEOUT as this instance's Wi-Fi timeout.
        timeoutTemp = TIMEOUT;    								    
	    // When a cookie is already set it is sent directly; otherwise the app config is read on
	    // each construction until a non-blank value turns up.
	    if(hasInst()){
	        uri.addHeader("Cookie", "inst="+inst);
	    }else{
	        Properties config = new PropertiesConfig().loadConfig(CAMApp.getInstance());
	        if(config.containsKey("cookie"))
	            setCookie(config.getProperty("cookie",""));
	        // The header is added whether or not the config held a cookie entry.
	        uri.addHeader("Cookie", "inst="+inst);
	    }
	    // Matches the UTF-8 encoding that create() uses for the body.
	    uri.addHeader(HEADER_CHARSET, UTF8);
        this.uri = uri;
	}

	/**
	 * Builds a fresh client for each call and runs the stored request; all exceptions are left for
	 * con() to map.
	 */
	private HttpResponse execute() throws ClientProtocolException, ConnectTimeoutException, SocketTimeoutException, NoHttpResponseException,
                            IOException, IllegalArgumentException, IllegalStateException {
	    // This is a JVM-wide system property, so it affects other HTTP code in the process as
	    // well.
	    System.setProperty("http.keepAlive", "true");  
	    ConnectionDetector connectionDetector = new ConnectionDetector(CAMApp.getInstance());
	    int timeout;
	    // Off Wi-Fi the timeout is fixed at 120000 ms (2 minutes); on Wi-Fi it is the value
	    // captured at construction, 270000 ms by default.
	    if(!connectionDetector.isWifiAndConnected()){
	    	timeout = 2 * 60 * 1000;
	    }else{
	    	timeout = timeoutTemp;
	    }
		HttpParams params = new BasicHttpParams();
		if(params.getParameter("http.route.default-proxy") != null) {
            params.removeParameter("http.route.default-proxy");
		}
		// NO_HOST tells HttpClient to use no default proxy, so connections go direct.
		params.setParameter("http.route.default-proxy", ConnRouteParams.NO_HOST);
		// The same value bounds both the connect and the wait between reads, so on Wi-Fi each
		// stage can wait up to 270 s before a retry.
		HttpConnectionParams.setConnectionTimeout(params, timeout);//连接超时 
		HttpConnectionParams.setSoTimeout(params, timeout);//请求超时    
		// 请求重试    
		HttpRequestRetryHandler handler = new HttpRequestRetryHandler() {    
		    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		    	// executionCount is 1 after the first failed try, so this limit allows at most
		    	// three attempts in total.
		    	if (executionCount >= 3) {
		    		return false;              
	    		}else{
		            // Every type checked here is an IOException, so any IOException below the
		            // limit is retried; the branches differ only in the log line.
		            if (exception instanceof NoHttpResponseException) {
		            	CAMLog.v(TAG ,"NoHttpResponseException retry");
		                return true;
		            } else if (exception instanceof ClientProtocolException) {
		            	CAMLog.v(TAG ,"ClientProtocolException retry");
		            	return true;
		            } else if (exception instanceof ConnectTimeoutException) {
		            	CAMLog.v(TAG ,"ConnectTimeoutException retry");
		                return true;
		            }else if (exception instanceof SocketTimeoutException) {
		            	CAMLog.v(TAG ,"SocketTimeoutException retry");
		                return true;
		            } else if (exception instanceof IOException) {
		            	CAMLog.v(TAG ,"IOException retry");
		                return true;
		            } else{
		            	return false;
		            }
	    		}
		    }  
		}; 
		// The TLS client with its own connection manager is used when the app asks for it,
		// otherwise a default client; both get the params holding the chosen timeouts.
		if(CAMApp.getInstance().isRequestBySSLClient() == true) { 
			client = getSSLHttpClient(params);  
        } else{  
        	client = new DefaultHttpClient(params);  
        }  
		((AbstractHttpClient) client).setHttpRequestRetryHandler(handler);
		return client.execute(uri);
	}

	// 获取支持https的HttpClient  
	private HttpClient getSSLHttpClient(HttpParams params) {  
		// Builds a client that uses SSLSocketFactoryEx for https on port 443 and plain sockets for
		// http on port 80, both sharing the passed params.
		try {  // 创建KeyStore:  
			KeyStore trustStore = KeyStore.getInstance(KeyStore  
					.getDefaultType());  
			// Loading with a null stream creates an empty key store; sockets are actually made by
			// the TLS context inside SSLSocketFactoryEx.
			trustStore.load(null, null);  
			// SSLSocketFactory  
			SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);  
			// 校验主机名  
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);  
			// HttpClient初始化  
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);  
			SchemeRegistry registry = new SchemeRegistry();  
			registry.register(new Scheme("http", PlainSocketFactory  
					.getSocketFactory(), 80));  
			registry.register(new Scheme("https", sf, 443));  
			// The thread-safe manager owns the connections; con() shuts it down after each call.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);  
			return new DefaultHttpClient(ccm, params);  
		} catch (Exception e) {  
			e.printStackTrace();  
			// The fallback client uses default params, so the timeouts and proxy setting from
			// execute() do not apply to it.
			return new DefaultHttpClient();  
		}  
	}

	/**
	 * Decodes the response body with the charset the reply names, then parses it as a JSON object.
	 */
	private JSONObject getJSONObject(HttpResponse response) throws ParseException, IOException, JSONException {
		String ch;
		// The first Cam-Charset header wins. For example, a reply with Cam-Charset: GBK is decoded
		// as GBK, and a reply with no such header is read as utf-8.
		Header[] chs = response.getHeaders(HEADER_CHARSET);
		if (chs != null && chs.length > 0) {
			ch = chs[0].getValue();
		} else {
			ch = UTF8;
		}
		try {
			String info = EntityUtils.toString(response.getEntity(), ch);
			CAMLog.v("respone", "httpjson getJsonobject:"+info);
			// A body that is not a JSON object throws JSONException, which con() maps to err_Json.
			JSONObject json = new JSONObject(info);
			return json;
		} catch (IOException e) {
			e.printStackTrace();
            CAMLog.e("respone", "getjsonobject"+e.toString());
			// A failure while reading the body is returned as the timeout error instead of being
			// propagated.
			return err_OutOfTime;
		}finally{
			// Runs on every path, closing the client's connections once the body has been read or
			// has failed.
			client.getConnectionManager().shutdown();
		}
    }

    /**
     * The public way to send the request. It throws none of the caught exceptions and returns
     * either the parsed reply or one of the shared error objects.
     */
    public JSONObject con() {
        try {
			// Catch order matters: the IOException subtypes come before the IOException clause so
			// each keeps its own code; for example, a connect timeout gives retcode 1100 and a
			// read timeout gives 1009.
			return getJSONObject(execute());
        } catch (ClientProtocolException e) {
            CAMLog.e("https", "ClientProtocolException="+e.toString());
            return err_clientProtocol;
        } catch (ParseException e) {
            CAMLog.e("https", "ParseException="+e.toString());
            return err_Parse;
        } catch (NoHttpResponseException e) {
            CAMLog.e("https", "ClientProtocolException="+e.toString());
            return err_NoResponse;
        } catch (ConnectTimeoutException e) {
            CAMLog.e("https", "NoHttpResponseException="+e.toString());
            return err_OutOfTime;
        } catch (SocketTimeoutException e) {
            CAMLog.e("https", "SocketTimeoutException="+e.toString());
            return err_OutOfTimeSocket;
		} catch (IOException e) {
		    CAMLog.e("https", "IOException="+e.toString());
			return err_IO;
		}catch (JSONException e) {
		    CAMLog.e("https", "JSONException="+e.toString());
			return err_Json;
        }catch(IllegalArgumentException e){
            // Both unchecked cases are reported as err_uriEmpty.
            CAMLog.e("https", "IllegalArgumentException="+e.toString());
            return err_uriEmpty;
        }catch(IllegalStateException e){
            CAMLog.e("https", "IllegalStateException="+e.toString());
            return err_uriEmpty;
        } finally {
            // client is still null when execute() failed before creating it.
            if(client != null)
                client.getConnectionManager().shutdown();
            else
                CAMLog.e("https", "client==null");
        }
    }

    //===========================================================================================================    
    //根据json创建请求
    //===========================================================================================================
    public static LiteHttpJson create(JSONObject jSend, String url){
        // Wraps the JSON text as a UTF-8 POST body; if the encoding were unsupported, the entity
        // would stay null and the post would go out with no body.
        StringEntity se = null;
        try {
            se = new StringEntity(jSend.toString(), UTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(se);
        return new LiteHttpJson(httpPost);
    }
    
    //BKS证书  
    public static KeyStore getKeyStore(Context context,String BKS_PWD,String PATH) throws Exception{
          // Loads a BKS key store from an app asset opened by path and unlocked with the given
          // password; a missing asset or a wrong password throws to the caller.
          KeyStore trustStore = KeyStore.getInstance("BKS");
          Log.e("https", "-----使用https通信啦-----");
          InputStream is = context.getResources().getAssets().open(PATH);
          trustStore.load(is, BKS_PWD.toCharArray());
          return trustStore;  
    }

  //扩展SSLSocketFactory，使用系统默认的证书校验 
    private static class SSLSocketFactoryEx extends SSLSocketFactory {  
        /**
         * Socket creation goes to a TLS context initialised with nulls, which makes it use the
         * platform's default key managers, trust managers and random source instead of the key
         * store passed to super.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");  
        public SSLSocketFactoryEx(KeyStore truststore)  
                throws NoSuchAlgorithmException, KeyManagementException,  
                KeyStoreException, UnrecoverableKeyException {  
            super(truststore);  
            sslContext.init(null, null, null);  
        }  
        @Override  
        public Socket createSocket(Socket socket, String host, int port,  
                boolean autoClose) throws IOException, UnknownHostException {  
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,  
                    port, autoClose);  
            // The hostname check runs after the TLS socket is made; the verifier set in
            // getSSLHttpClient throws on a mismatch, so the socket is not returned.
            getHostnameVerifier().verify(host, sslSocket);  
            return sslSocket;  
        }  
        @Override  
        public Socket createSocket() throws IOException {  
            // Returns an unconnected socket from the same TLS context, for callers that connect it
            // themselves.
            return sslContext.getSocketFactory().createSocket();  
        }  
    }
}
