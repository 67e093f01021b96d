package com.cyvonia.cam.android.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.CheckBean;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.db.LocationCheckDbHelper;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.LocationConverter;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 外勤自动定位：签到后按服务器给的间隔由 TimerService 定时启动（签到页首次进入时也启动一次）。
 * 取一次位置：带 "check" 时直接向 key_uplocation 的 "url" 提交一次打卡（"is_end_check" 为签退），
 * 否则把位置缓存到本地库，由 SendCheckService 批量上传。做完即停止。
 */
public class UpLocationService extends Service {
	private LocationClient position;
	private boolean isCheck;
	private boolean isEndCheck;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isCheck = intent != null && intent.getBooleanExtra("check", false);
		isEndCheck = intent != null && intent.getBooleanExtra("is_end_check", false);
		final JSONObject config = loadConfig();
		if (config == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (position != null) {
			position.stop();
		}
		position = new LocationClient(getApplicationContext());
		position.registerLocationListener(new BDAbstractLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				position.stop();
				if (location != null && !Helper.isLatOrLngFailed(location.getLatitude())
						&& !Helper.isLatOrLngFailed(location.getLongitude())) {
					if (isCheck) {
						postCheck(config, location);
					} else {
						saveLocation(config, location);
					}
				}
				stopSelf();
			}
		});
		position.start();
		return START_NOT_STICKY;
	}

	/** key_uplocation 中保存的外勤配置；没有时返回 null */
	private JSONObject loadConfig() {
		String str = new PropertiesConfig().loadConfig(getApplicationContext()).getProperty("key_uplocation");
		if (StringUtil.isEmpty(str)) {
			return null;
		}
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			return null;
		}
	}

	private void saveLocation(JSONObject config, BDLocation location) {
		CheckBean check = new CheckBean();
		check.setCheckTime(System.currentTimeMillis());
		check.setLat(location.getLatitude());
		check.setLng(location.getLongitude());
		check.setAccuracy(location.getRadius());
		check.setAddress(location.getAddrStr());
		new LocationCheckDbHelper(getApplicationContext(), config.optString("tenant")).addCheck(check);
	}

	private void postCheck(JSONObject config, BDLocation location) {
		String url = config.optString("url");
		if (StringUtil.isEmpty(url)) {
			return;
		}
		try {
			JSONObject params = new JSONObject();
			params.put("checktype", isEndCheck ? 1 : 0);
			params.put("lng", location.getLongitude());
			params.put("lat", location.getLatitude());
			params.put("accuracy", location.getRadius());
			params.put("turnname", config.optString("turnName"));
			params.put("method", LocationConverter.convertLocMethod(CAMApp.getLocationMethod()));
			params.put("location", location.getAddrStr() != null ? location.getAddrStr() : "");
			params.put("autocheck", true);
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(params.toString(), "utf-8"));
			new BaseAsyncTask(getApplicationContext(), null, null) {
			}.execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
