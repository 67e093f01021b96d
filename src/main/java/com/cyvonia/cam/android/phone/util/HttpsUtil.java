/*
 * Builds an Apache HttpClient for http on port 80 and https on 443, and loads a BKS keystore from
 * app assets. The params get no default proxy and 20-second connect and read timeouts, and one
 * thread-safe connection manager serves both schemes. The nested factory makes TLS sockets from
 * its own SSLContext and checks the host name on sockets it layers over an open connection.
 */
package com.cyvonia.cam.android.phone.util;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpsUtil {

	static final int TIMEOUT = 20000;

	/**
	 *
	 * @return HttpClient 配置ssl的 HttpClient
	 * @throws Exception
	 */

	public HttpClient getSSLHttpClient(Context appContext, String groupGuid,
			String serialNumber, String username, String password)
			throws Exception {
		HttpParams params = new BasicHttpParams();
		if (params.getParameter(ConnRoutePNames.DEFAULT_PROXY) != null) {
			params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
		// The route planner reads NO_HOST as no default proxy, so connections go direct.
		params.setParameter(ConnRoutePNames.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);

		@SuppressWarnings("unused")
		HttpClient client = new DefaultHttpClient(params);

		try {
			// Android内定义的keystore类型为BKS,所以必须用BKS,而非JKS
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// A null stream and password create an empty keystore of the platform default type.
			trustStore.load(null, null);
			// The store goes to the parent constructor, but the overridden socket methods build
			// sockets from the subclass's own SSLContext.
			SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
			// Browser-compatible matching lets a wildcard span several subdomain levels, e.g.
			// *.foo.com accepts a.b.foo.com.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", sf, 443));
			ClientConnectionManager conManager = new ThreadSafeClientConnManager(
					params, schReg);

			return new DefaultHttpClient(conManager, params);
		} catch (Exception e) {
			// On any setup failure a plain default client is returned, without the timeouts, proxy
			// setting or scheme registry configured above.
			e.printStackTrace();
			return new DefaultHttpClient();
		}

	}

	/**
	 * 从assets中加载BKS格式的keystore：第二个参数为密码，第三个参数为assets中的文件名
	 */
	public static KeyStore getKeyStore(Context appContext, String groupGuid,
			String serialNumber) throws Exception {
		KeyStore ks = KeyStore.getInstance("BKS");
		ks.load(appContext.getResources().getAssets().open(serialNumber),
				groupGuid.toCharArray());
		return ks;
	}

	private static class SSLSocketFactoryEx extends SSLSocketFactory {

		/**
		 * Field initialisers run after super(truststore) returns, so the context exists when the
		 * constructor calls init.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// Null key managers, trust managers and random source make JSSE use the platform
			// defaults.
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Wraps an already connected socket in TLS for host; autoClose decides whether closing
			// the TLS socket also closes the one beneath.
			Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
			// Uses the verifier set in getSSLHttpClient; a mismatch throws, so the socket is
			// returned only once the host check passes.
			getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

}
