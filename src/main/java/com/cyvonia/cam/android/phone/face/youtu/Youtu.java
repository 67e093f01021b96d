package com.cyvonia.cam.android.phone.face.youtu;

import android.graphics.Bitmap;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 优图人脸服务的客户端：人脸检测和人脸验证，请求带签名，返回服务的JSON
 */
public class Youtu {
	private static final int EXPIRED_SECONDS = 2592000;

	private final String mAppId;
	private final String mSecretId;
	private final String mSecretKey;
	private final String mHost;

	public Youtu(String appid, String secretId, String secretKey, String host) {
		mAppId = appid;
		mSecretId = secretId;
		mSecretKey = secretKey;
		mHost = host;
	}

	/** 人脸检测 mode 0正常 1大脸 */
	public JSONObject DetectFace(Bitmap bitmap, int mode) throws IOException, JSONException,
			KeyManagementException, NoSuchAlgorithmException {
		JSONObject data = new JSONObject();
		data.put("image", encode(bitmap));
		data.put("mode", mode);
		return post("api/detectface", data);
	}

	/** 人脸验证：照片与personId的人脸比对 */
	public JSONObject FaceVerify(Bitmap bitmap, String personId) throws IOException, JSONException,
			KeyManagementException, NoSuchAlgorithmException {
		JSONObject data = new JSONObject();
		data.put("image", encode(bitmap));
		data.put("person_id", personId);
		return post("api/faceverify", data);
	}

	private static String encode(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	private JSONObject post(String api, JSONObject data) throws IOException, JSONException,
			KeyManagementException, NoSuchAlgorithmException {
		data.put("app_id", mAppId);
		HttpURLConnection conn = (HttpURLConnection) new URL(mHost + api).openConnection();
		if (conn instanceof HttpsURLConnection) {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, null);
			((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
		}
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Authorization", sign());
		conn.setRequestProperty("Content-Type", "text/json");
		OutputStream os = conn.getOutputStream();
		os.write(data.toString().getBytes("UTF-8"));
		os.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return new JSONObject(body.toString("UTF-8"));
	}

	/** 签名：HmacSHA1(原串, secretKey) 与原串拼接后Base64 */
	private String sign() throws NoSuchAlgorithmException, IOException {
		long now = System.currentTimeMillis() / 1000;
		String original = "a=" + mAppId + "&k=" + mSecretId + "&e=" + (now + EXPIRED_SECONDS)
				+ "&t=" + now + "&r=" + Math.abs(new Random().nextInt());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(mSecretKey.getBytes("UTF-8"), "HmacSHA1"));
			byte[] hmac = mac.doFinal(original.getBytes("UTF-8"));
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			all.write(hmac);
			all.write(original.getBytes("UTF-8"));
			return Base64.encodeToString(all.toByteArray(), Base64.NO_WRAP);
		} catch (InvalidKeyException e) {
			throw new IOException(e);
		}
	}
}
