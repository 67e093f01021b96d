/*
 * Keeps a local bank table in step with the server using a version number. query posts the last
 * stored bank_version for this tenant and user. When Helper.check accepts the reply, onPostExecute
 * saves the returned version and rebuilds the table on a new thread. That thread fills fileIds and
 * then messages the handler field, whose handleMessage asks picUtil to load images for those ids.
 */
package com.cyvonia.cam.android.expensemanage.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.expensemanage.bean.BankBean;
import com.cyvonia.cam.android.expensemanage.db.BankDBHelper;
import com.cyvonia.cam.android.expensemanage.utils.WeexPicDownloadUtil;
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

public class QueryBankTask extends BaseAsyncTask {

	private Context mContext;
	private CAMApp app;
	private JSONArray array;
	private ArrayList<String> fileIds;
	private WeexPicDownloadUtil picUtil;
	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that creates the
	 * task; handleMessage runs there, not on the worker thread that sends to it.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// fileIds is assigned only by the worker thread, just before it sends the message.
			if (fileIds.size() > 0) {
				picUtil.loadImage(fileIds, "small", 27);
			}
			super.handleMessage(msg);
		}
	};

	private BankDBHelper helper;

	/**
	 * 
	 * @param context
	 *            请求发起者
	 * @param handler
	 *            RootActivity传入的Handler
	 * @param currentTasks
	 *            该请求所在HashMap
	 */
	public QueryBankTask(Context context, Handler handler,
						 HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> currentTasks) {
		super(context, handler, currentTasks);
		app = CAMApp.getInstance();
		mContext = context;
		helper = app.getBankDbHelper(app.getTenant());

		picUtil = new WeexPicDownloadUtil(mContext, null);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {

			array = result.optJSONArray("banks");
			long remoteVersion = result.optLong("version");

			new Thread(new Runnable() {

				@Override
				public void run() {
					ArrayList<BankBean> banks = new ArrayList<BankBean>();

					// An absent or empty banks array leaves the existing rows untouched; only a
					// non-empty list deletes and replaces them.
					if (array != null && array.length() > 0) {
						helper.delAllBanks();
						fileIds = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.optJSONObject(i);
							BankBean bean = new BankBean();
							bean.id = json.optString("id");
							String name = json.optString("name");
							String phonetic = PinYin.transform(name);
							bean.name = name;
							bean.phonetic = phonetic;
							String fileid = json.optString("fileid");
							bean.fileid = fileid;
							fileIds.add(fileid);
							banks.add(bean);
						}
						helper.replaceBanks(banks);
						// This resolves to this class's handler field, not the Handler passed to
						// the constructor, which goes only to the superclass.
						handler.sendEmptyMessage(0);
					}
				}
			}).start();

			// The version is saved at once, without waiting for the thread, and even when the
			// array was empty; optLong gives 0 if version is missing.
			PropertiesUtil.savePropertiesConfig(mContext,
					app.getTenant(), app.getSelfId(), "bank_version",
					remoteVersion + "");

		}

	}

	/**
	 * 获取银行列表
	 */
	public void query() {
		String sBankVersion = PropertiesUtil
				.getPropertiesConfig(mContext, app
						.getTenant(), app.getSelfId(), "bank_version");
		// Example: a stored "12" sends {"version":12}; nothing stored sends {"version":0}, asking
		// for the full list.
		long banksversion = 0;
		if (!StringUtil.isEmpty(sBankVersion)) {
			banksversion = Long.parseLong(sBankVersion);
		}
		HttpPost httpPost = new HttpPost(app.getRequestUrl().req(
				RequestURL.Path.Banks));
		JSONObject json = new JSONObject();
		try {
			json.put("version", banksversion);
			StringEntity se = new StringEntity(json.toString(), "utf-8");
			httpPost.setEntity(se);
			// Any exception while building the body is caught, and then the request is not
			// started.
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new HttpJson(httpPost));
		} catch (Exception e) {
		}

	}

}
