/*
 * Keeps an in-memory list of customer beans loaded from the local database and syncs it with the
 * server by version number. On construction it loads the local rows and, when connected, posts the
 * stored version. The task's reply writes changed and deleted records to the database, reloads the
 * list, stores the new version and signals the handler: what 0 on success, or what 1 with an error
 * text. getCustomer filters the list by distance and attention flag, and updateCus copies edited
 * fields into the matching bean in place.
 */
package com.cyvonia.cam.android.customerinfo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customervisit.util.VisitVersionSpUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class CusDistributeUtils {
	private Context mContext;
	private Handler queryHandler;
	private CAMApp app;
	private RequestURL res;
	private CustomerToolKit tool;
	private CustomerInfoDbHelper dbHelper;
	private CustomerVersionSpUtil vHelper;
	private VisitVersionSpUtil visitVerHelper;

	/**
	 * Cleared and refilled in place rather than replaced, so each call to app.setCustomerList
	 * receives this same object.
	 */
	private ArrayList<CustomerBean> list;

	public CusDistributeUtils(Context context, CAMApp app, Handler handler) {
		this.mContext = context;
		this.queryHandler = handler;
		this.app = app;
		this.res = app.getRequestUrl();
		tool = new CustomerToolKit();
		dbHelper = app.getCustomerDbHelper(app.getTenant());
		vHelper = app.getSpCustomerVersionUtil(app.getTenant());
		visitVerHelper = app.getSpVisitVersionUtil(app.getTenant());
		list = new ArrayList<CustomerBean>();
		// Runs before queryList so the list holds local data when offline and before the server
		// reply arrives.
		initCustomer();
		if (app.cd.isConnected()) {
			queryList();
		}
	}

	public void initCustomer() {
		list.clear();
		list.addAll(dbHelper.getCustomerBeans());
		app.setCustomerList(list);
	}

	private void queryList() {
		// When getDelState reports true, local customer rows are wiped and both versions reset to
		// 0, so the request below asks the server for everything from version 0.
		if (tool.getDelState(mContext, app.getSelfId(), CAMApp.isMR)) {
			dbHelper.delete();
			vHelper.setVersion(0L);
			visitVerHelper.setVersion(0L);
		}
		// Saved only after the check above, so that check sees the state stored by an earlier run,
		// not this one.
		if (CAMApp.isMR) {
			tool.saveStaffState(mContext, app.getSelfId(),
					CustomerToolKit.MANAGER);
		} else {
			tool.saveStaffState(mContext, app.getSelfId(),
					CustomerToolKit.STAFF);
		}
		// No handler or task map is given, so the reply is handled only by
		// QueryTask.onPostExecute.
		QueryTask task = new QueryTask(mContext, null, null);
		HttpPost post = new HttpPost(res.req(RequestURL.Path.Customer));
		JSONObject obj = new JSONObject();

		try {
			// After a reset the body is {"version":0}; the reply's version is stored only once its
			// changes are applied.
			obj.put("version", vHelper.getVersion());
			post.setEntity(new StringEntity(obj.toString(), "utf-8"));
			task.execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按距离和关注状态筛选有坐标的客户
	 *
	 * @param mlatlng
	 *            中心点坐标
	 * @param mego
	 *            所选半径，0 表示全部距离
	 * @param lineShowState
	 *            全局显示状态，0 表示只显示已关注
	 */
	public ArrayList<CustomerBean> getCustomer(LatLng mlatlng, int mego,
			int lineShowState) {
		ArrayList<CustomerBean> customers = new ArrayList<CustomerBean>();
		for (int i = 0; i < list.size(); i++) {
			CustomerBean customerBean = list.get(i);
			// Customers without a location are skipped in every mode, even when mego is 0.
			if(customerBean.getLocation()!=null){
			LatLng centLatLng = new LatLng(customerBean.getLocation()
					.getLatitude(), customerBean.getLocation().getLongitude());
			// With mego 0, lineShowState 0 keeps only beans whose attention is 1, and any other
			// value keeps every located bean.
			if (mego == 0) {
				// 全部距离时，判断关注状态
				// 若全局显示选中,则显示已选中
				if (lineShowState == 0) {
					if (customerBean.getAttention() == 1) {
						customers.add(customerBean);
					}
				}
				// 若全局显示未选中,则显示全部
				else {
					customers.add(customerBean);
				}
			} else {
				// For example, with mego 500 a customer 320 m away passes and one 650 m away is
				// dropped; the attention rule then applies as above.
				if (calculateRange(centLatLng, mlatlng, mego)) {
					// 若全局显示选中,则显示已选中
					if (lineShowState == 0) {
						if (customerBean.getAttention() == 1) {
							customers.add(customerBean);
						}
					}
					// 若全局显示未选中,则显示全部
					else {
						customers.add(customerBean);
					}
				}
			}
			}
		}
		return customers;
	}

	/**
	 * 获取距离中心点指定范围内的点
	 * 
	 * @param currDot
	 *            自己的坐标
	 * @param centLatLng
	 *            被比较对象的坐标
	 * @param mego
	 *            所选半径
	 */
	public Boolean calculateRange(LatLng currDot, LatLng centLatLng, int mego) {
		Boolean result = false;
		// DistanceUtil.getDistance gives metres, so mego is a radius in metres and a distance
		// exactly equal to it counts as inside.
		double disDot = DistanceUtil.getDistance(currDot, centLatLng);
		if (mego >= disDot) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	// 跟新bean中的数据
	public void updateCus(CustomerBean cusBean) {
		// Only the first bean with a matching id is updated; with no match nothing changes. The id
		// itself is not copied.
		for (int i = 0; i < list.size(); i++) {
			CustomerBean customerBean = list.get(i);
			if (customerBean.getCustomerid().equals(cusBean.getCustomerid())) {
				customerBean.setName(cusBean.getName());
				customerBean.setState(cusBean.getState());
				customerBean.setType(cusBean.getType());
				customerBean.setPhone(cusBean.getPhone());
				customerBean.setPhoneList(cusBean.getPhoneList());
				customerBean.setFax(cusBean.getFax());
				customerBean.setZipcode(cusBean.getZipcode());
				customerBean.setEmail(cusBean.getEmail());
				customerBean.setWebsite(cusBean.getWebsite());
				customerBean.setLocation(cusBean.getLocation());
				customerBean.setAddress(cusBean.getAddress());
				customerBean.setScale(cusBean.getScale());
				customerBean.setNature(cusBean.getNature());
				customerBean.setIndustry(cusBean.getIndustry());
				customerBean.setAllocations(cusBean.getAllocations());
				customerBean.setAttention(cusBean.getAttention());
				customerBean.setRemark(cusBean.getRemark());
				return;
			}
		}
	}

	class QueryTask extends BaseAsyncTask {

		public QueryTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
			super(context, handler, tasks);

		}

		@Override
		protected void onPostExecute(JSONObject v) {
			super.onPostExecute(v);
			// On cancel, the list, the database and the handler are left untouched.
			if (isCancelled()) {
				return;
			}

			if (Helper.check(v)) {

				JSONArray changeArray = v.optJSONArray("changelist");
				JSONArray deleteArray = v.optJSONArray("deletelist");
				JSONObject cusObj = null;

				// optLong yields 0 when the reply has no version.
				long version = v.optLong("version");

				ArrayList<CustomerBean> cusBeans = new ArrayList<CustomerBean>();
				// Changes are written before deletes, so an id in both lists ends up deleted.
				if (changeArray != null && changeArray.length() > 0) {
					for (int i = 0; i < changeArray.length(); i++) {
						cusObj = changeArray.optJSONObject(i);
						CustomerBean cb = tool.ChangeCustomerJSONA(cusObj);
						cusBeans.add(cb);
					}
					// 增加
					dbHelper.replaceCustomers(cusBeans);
				}
				// If a deletelist entry is not a String, the cast throws, and the reload, version
				// save and success message are all skipped while the changes written above stay.
				try {
					// 删除
					ArrayList<String> deleteLists = new ArrayList<String>();
					if (deleteArray != null && deleteArray.length() > 0) {
						for (int i = 0; i < deleteArray.length(); i++) {
							deleteLists.add((String) deleteArray.get(i));
						}
						dbHelper.delCustomers(deleteLists);
					}
					// The list is rebuilt from the database rather than merged in memory, so it
					// matches what was stored.
					list.clear();
					list.addAll(dbHelper.getCustomerBeans());
					app.setCustomerList(list);
					// The version is saved only after both database steps, so a failure above
					// keeps the old version and the next query asks again.
					vHelper.setVersion(version);
					queryHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Prefers explanation, then message, and falls back to an empty string.
				String err = v.optString("explanation", "");
				if (err.equals("")) {
					err = v.optString("message", "");
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = err;
				queryHandler.sendMessage(msg);
			}
		}

	}
}
