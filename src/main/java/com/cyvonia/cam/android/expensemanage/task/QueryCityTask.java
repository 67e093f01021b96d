/*
 * Syncs a local city table with the server by version, then seeds the app-wide city collection
 * from that table. query posts the stored city_version, or 0 when none is stored. When
 * Helper.check accepts the reply, onPostExecute stores the returned version and starts a worker
 * thread that replaces all rows if the citys array is non-empty. The same thread then reloads the
 * helper and fills app.citys from the database if that collection exists and is empty.
 */
package com.cyvonia.cam.android.expensemanage.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.expensemanage.bean.CityBean;
import com.cyvonia.cam.android.expensemanage.db.CityDBHelper;
import com.cyvonia.cam.android.expensemanage.utils.ExpenseUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryCityTask extends BaseAsyncTask {

	private Context mContext;
	private CAMApp app;
	private JSONArray array;
	private CityDBHelper dbHelper;

	/**
	 * 
	 * @param context
	 *            请求发起者
	 * @param handler
	 *            RootActivity传入的Handler
	 * @param currentTasks
	 */
	public QueryCityTask(Context context, Handler handler,
						 HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> currentTasks) {
		super(context, handler, currentTasks);
		app = CAMApp.getInstance();
		mContext = context;
		dbHelper = app.getCiryDbHelper(app.getTenant());

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			array = result.optJSONArray("citys");
			long remoteVersion = result.optLong("version");

			new Thread(new Runnable() {

				@Override
				public void run() {
					// A missing or empty citys array keeps the current rows.
					if (array != null && array.length() > 0) {
						dbHelper.delAllCitys();
						ArrayList<CityBean> citys = new ArrayList<CityBean>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.optJSONObject(i);
							CityBean bean = new CityBean();
							bean.code = json.optString("code");
							bean.city = json.optString("name");
							// The phonetic field holds PinYin.transform of the city name, computed
							// once here rather than at read time.
							bean.phonetic = PinYin.transform(bean.city);
							citys.add(bean);
						}
						dbHelper.replaceCitys(citys);
					}
					// This runs whether or not rows were replaced, so an empty server list still
					// lets app.citys be filled from rows already stored.
					dbHelper = app.getCiryDbHelper(app.getTenant());
					// A null app.citys is left alone, and a non-empty one is not refilled, so it
					// is loaded only while it is still empty.
					if (app.citys != null && app.citys.size() <= 0) {
						ArrayList<CityBean> cityBeans = dbHelper
								.getCitys();
						if (cityBeans != null && cityBeans.size() > 0) {
							app.citys.addAll(ExpenseUtils
									.getCityMap(cityBeans));
						}

					}
				}
			}).start();

			// The version is saved on the calling thread, before the worker has finished writing
			// the rows.
			PropertiesUtil.savePropertiesConfig(mContext,
					app.getTenant(), app.getSelfId(), "city_version",
					remoteVersion + "");

		}

	}

	/**
	 * 获取城市列表
	 */
	public void query() {

		HttpPost httpPost = new HttpPost(app.getRequestUrl().req(
				RequestURL.Path.CityList));
		String sCityVersion = PropertiesUtil
				.getPropertiesConfig(mContext, app
						.getTenant(), app.getSelfId(), "city_version");
		long cityversion = 0;
		if (!StringUtil.isEmpty(sCityVersion)) {
			// Example: a stored "7" sends {"version":7}; with nothing stored, 0 is sent.
			cityversion = Long.parseLong(sCityVersion);
		}
		JSONObject json = new JSONObject();
		try {
			json.put("version", cityversion);
			StringEntity se = new StringEntity(json.toString(), "utf-8");
			httpPost.setEntity(se);
			// Exceptions while building the request are caught, and then nothing is sent.
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new HttpJson(httpPost));
		} catch (Exception e) {
		}

	}

}
