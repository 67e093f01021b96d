/*
 * Exposes JavaScript-callable methods for the Weex pages of the expense account book. Each method
 * takes the hosting context from mWXSDKInstance and casts it to AccountBookActivty; gobackSelect
 * and gotoChoose also accept BaoXiaoActivty. A method then does one of three things: starts a
 * background task that answers through the JS callback, opens a page with an Intent carrying a
 * script "url" and a "page" number, or calls a helper on the activity. Request codes 101, 200,
 * 1003 and 1005 tell the activity which page is returning a result.
 */
package com.cyvonia.cam.android.expensemanage.module;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvonia.cam.android.expensemanage.activity.AccountBookActivty;
import com.cyvonia.cam.android.expensemanage.activity.BaoXiaoActivty;
import com.cyvonia.cam.android.expensemanage.activity.OCRActivity;
import com.cyvonia.cam.android.expensemanage.task.DelAccountTask;
import com.cyvonia.cam.android.expensemanage.task.QueryAccountBookTask;
import com.cyvonia.cam.android.expensemanage.task.QuerySeatTask;
import com.cyvonia.cam.android.expensemanage.task.SaveAccountTask;
import com.cyvonia.cam.android.phone.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountBookModule extends WXModule {
	/**
	 * 
	 * @param args
	 * @param callback
	 * @Description 返回上一页
	 */
	@JSMethod(uiThread = true)
	public void goback(Map args, final JSCallback callback) {
		// This method, like most here, depends on the host being an AccountBookActivty; any other
		// context fails this cast.
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance
				.getContext();
		if (act != null) {
			act.goback();
		}
	}

	/**
	 * 
	 * @Description 取消选择并返回上一页
	 */
	@JSMethod(uiThread = true)
	public void gobackSelect() {
		// The type is checked before casting, so this works on both the account-book and
		// reimbursement screens and does nothing anywhere else.
		if (mWXSDKInstance.getContext() instanceof AccountBookActivty) {
			AccountBookActivty act = (AccountBookActivty) mWXSDKInstance
					.getContext();
			if (act != null) {
				act.setSelectView(false);
			}
		} else if (mWXSDKInstance.getContext() instanceof BaoXiaoActivty) {
			BaoXiaoActivty act = (BaoXiaoActivty) mWXSDKInstance.getContext();
			if (act != null) {
				act.setSelectView(false);
			}
		}

	}

	/**
	 * 
	 * @param args
	 * @param callback
	 * @Description 点击选择
	 */
	@JSMethod(uiThread = true)
	public void gotoChoose(Map args, final JSCallback callback) {
		if (mWXSDKInstance.getContext() instanceof AccountBookActivty) {
			AccountBookActivty act = (AccountBookActivty) mWXSDKInstance
					.getContext();
			if (act != null) {
				act.setSelectView(true);
			}
		} else if (mWXSDKInstance.getContext() instanceof BaoXiaoActivty) {
			BaoXiaoActivty act = (BaoXiaoActivty) mWXSDKInstance.getContext();
			if (act != null) {
				act.setSelectView(true);
			}
		}

	}

	/**
	 * 
	 * @param args
	 * @param callback
	 * @Description 查询列表
	 */
	@JSMethod(uiThread = true)
	public void getDataList(Map args, final JSCallback callback) {
		// "offset" must be present because unboxing a missing value throws; "type" falls back to
		// -1 and "id" to null when absent.
		int offset = (Integer) args.get("offset");
		int type = -1;
		if (args.get("type") != null) {
			type = (Integer) args.get("type");
		}
		String id = null;
		if (args.get("id") != null) {
			id = (String) args.get("id");
		}
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance
				.getContext();
		// The busy overlay is shown before the asynchronous query starts, and the task receives
		// the callback to return the results to the page.
		act.showBafferLay(true);
		QueryAccountBookTask queryTask;
		queryTask = new QueryAccountBookTask(act, null, null, callback);
		queryTask.query(offset, type, id);
	}

	/**
	 * 
	 * @param args
	 * @param callback
	 * @Description 点击进入明细
	 */
	@JSMethod(uiThread = true)
	public void clickitem(Map args, final JSCallback callback) {
		String id = null;
		int type = -1;
		boolean fromBXApply = false;
		if (args != null) {
			// When args is given, "item" and "fromBXApply" must both be present; the item supplies
			// the record id and the type that picks the detail script.
			JSONObject message = (JSONObject) args.get("item");
			id = message.getString("id");
			type = message.getInteger("type");
			fromBXApply = (Boolean) args.get("fromBXApply");

		}
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance
				.getContext();
		Intent intent = new Intent();
		intent.setClass(act, AccountBookActivty.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		// Page 2 opens the account-book activity in record edit mode, driven by the "url" chosen
		// below.
		intent.putExtra("page", 2);
		if (id != null) {
			intent.putExtra("id", id);
		}
		intent.putExtra("from_apply", fromBXApply);
		// Types 0 to 5 each map to one script, for example 3 to newRepastAccount.js; any other
		// value, including the default -1, adds no "url" extra.
		switch (type) {
		case 0:
			intent.putExtra("url", "file://assest/expensemanage/newOtherAccount.js");
			break;
		case 1:
			intent.putExtra("url", "file://assest/expensemanage/newStayAccount.js");
			break;
		case 2:
			intent.putExtra("url",
					"file://assest/expensemanage/newCommunicateAccount.js");
			break;
		case 3:
			intent.putExtra("url", "file://assest/expensemanage/newRepastAccount.js");
			break;
		case 4:
			intent.putExtra("url", "file://assest/expensemanage/newTrafficAccount.js");
			break;
		case 5:
			intent.putExtra("url", "file://assest/expensemanage/newPurchaseAccount.js");
			break;

		}
		// This uses request code 101, the same code as selectNewAccountType, so both return to the
		// same result handling.
		act.startActivityForResult(intent, 101);

	}

	/**
	 * 
	 * @param args
	 * @param callback
	 * @Description 选择新增类型
	 */
	@JSMethod(uiThread = true)
	public void selectNewAccountType(Map args, final JSCallback callback) {
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance
				.getContext();
		Intent intent = new Intent();
		intent.setClass(act, AccountBookActivty.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 2);
		// Unlike clickitem, "type" and "fromBXApply" are both required here and are unboxed
		// without null checks.
		int type = (Integer) args.get("type");
		boolean fromBXApply = (Boolean) args.get("fromBXApply");
		switch (type) {
		case 0:
			intent.putExtra("url", "file://assest/expensemanage/newOtherAccount.js");
			break;
		case 1:
			intent.putExtra("url", "file://assest/expensemanage/newStayAccount.js");
			break;
		case 2:
			intent.putExtra("url",
					"file://assest/expensemanage/newCommunicateAccount.js");
			break;
		case 3:
			intent.putExtra("url", "file://assest/expensemanage/newRepastAccount.js");
			break;
		case 4:
			intent.putExtra("url", "file://assest/expensemanage/newTrafficAccount.js");
			break;
		case 5:
			intent.putExtra("url", "file://assest/expensemanage/newPurchaseAccount.js");
			break;

		}
		// Here the flag goes under the key "fromBXApply" and the type is also passed, whereas
		// clickitem uses "from_apply" and passes no type.
		intent.putExtra("type", type);
		intent.putExtra("fromBXApply", fromBXApply);
		act.startActivityForResult(intent, 101);
		act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 
	 * @param args
	 * @param callback
	 * @Description 删除费用
	 */
	@JSMethod(uiThread = true)
	public void deleteAccountRecord(Map args, final JSCallback callback) {
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance
				.getContext();
		JSONObject message = (JSONObject) args.get("account");
		// The record id comes from the "account" object; the delete task reports the outcome
		// through the callback.
		String id = message.getString("id");
		act.showBafferLay(true);
		DelAccountTask delTask;
		delTask = new DelAccountTask(act, null, null, callback);
		delTask.del(id);

	}

	/**
	 * 
	 * @param args
	 * @param callback
	 * @Description 拍票
	 */
	@JSMethod(uiThread = true)
	public void newInvoiceIdentifOfNative(Map args, final JSCallback callback) {
		// The photo type defaults to 0 when absent, and the OCR result returns under request code
		// 1003.
		int type = 0;
		if (args != null && args.get("type") != null) {
			type = (Integer) args.get("type");
		}
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance
				.getContext();
		Intent intent = new Intent();
		intent.setClass(act, OCRActivity.class);
		intent.putExtra("type", type);
		act.startActivityForResult(intent, 1003);
		act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 
	 * @param args
	 * @param callback
	 * @Description 添加发票相册
	 */
	@JSMethod(uiThread = true)
	public void addPictureFromSystemOfNative(Map<String, Object> args,
			final JSCallback callback) {
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance
				.getContext();
		// sum counts images already attached, and is 0 when args or "imageArray" is missing;
		// showPicDialog receives that count.
		int sum = 0;
		if (args != null) {
			JSONArray imageArray = (JSONArray) args
					.get("imageArray");
			if (imageArray != null) {
				sum = imageArray.size();
			}

		}
		act.showPicDialog(sum);
	}

	/**
	 * 
	 * @param args
	 * @param callback
	 * @Description 获取城市列表
	 */
	@JSMethod(uiThread = true)
	public void getCityData(Object args, final JSCallback callback) {
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance
				.getContext();
		ArrayList<HashMap<String, Object>> citys = act.getCitys();
		Map<String, Object> result = new HashMap<String, Object>();
		// With no cities, the result map stays empty, but the callback is still invoked, so the
		// page always gets a reply.
		if (citys != null && citys.size() > 0) {
			result.put("datArray", citys);
		}
		act.setSelectView(true);
		callback.invoke(result);

	}

	/**
	 * 
	 * @param args
	 * @param callback
	 * @Description 查看发票列表
	 */
	@JSMethod(uiThread = true)
	public void browsePictures(Map args, final JSCallback callback) {
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance
				.getContext();
		if (args != null) {
			JSONArray imageArray = (JSONArray) args
					.get("imageArray");
			// "index" and "canEdit" must be present whenever args is given.
			int index = (Integer) args.get("index");
			boolean canEdit = (Boolean) args.get("canEdit");
			act.goToPicFileter(imageArray, index, canEdit);
		}

	}

	/**
	 * 
	 * @param args
	 * @param callback
	 * @Description 获取座位列表
	 */
	@JSMethod(uiThread = true)
	public void requestSeat(Map args, final JSCallback callback) {
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance
				.getContext();
		if (args != null) {
			// "trafficType" selects the seat list to query; the callback receives the seats once
			// the task finishes.
			int type = (Integer) args.get("trafficType");
			act.showBafferLay(true);
			act.setSelectView(true);
			QuerySeatTask queryTask;
			queryTask = new QuerySeatTask(act, null, null, callback);
			queryTask.query(type);
		}
	}

	/**
	 * 
	 * @param args
	 * @param callback
	 * @Description 打开通讯录
	 */
	@JSMethod(uiThread = true)
	public void selectPhoneFromAdress(Map args, final JSCallback callback) {
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance
				.getContext();
		act.gotoAddreeBook();

	}

	/**
	 * 
	 * @param args
	 * @param callback
	 * @Description 保存费用
	 */
	@JSMethod(uiThread = true)
	public void saveAccount(Map args, final JSCallback callback) {
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance
				.getContext();
		act.showBafferLay(true);
		SaveAccountTask save = new SaveAccountTask(act, null, null, callback);
		save.save(args);

	}

	/**
	 * 
	 * @param args
	 * @param callback
	 * @Description 选中的费用发起报销
	 */
	@JSMethod(uiThread = true)
	public void accountListMultiBX(Map args, final JSCallback callback) {
		// The "action" integer of "BXType" becomes the "type" extra, and the selected details are
		// wrapped under "bxdetails" in a HashMap so they can travel as a Serializable extra.
		JSONObject message = (JSONObject) args.get("BXType");
		int type = message.getInteger("action");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("bxdetails", args.get("selectDetailDatas"));
		Intent intent = new Intent();
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance
				.getContext();
		intent.setClass(act, BaoXiaoActivty.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("type", type);
		intent.putExtra("bxdetail", map);
		intent.putExtra("url",
				"file://assest/expensemanage/BXApplyDetailView.js");
		act.startActivityForResult(intent, 1005);
	}

	@JSMethod(uiThread = true)
	public void goBackFromChooseCity(Map args,
			final JSCallback callback) {
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance.getContext();
		// This closes the city chooser; whatever result theCityOfSelect set beforehand is
		// delivered to the opener at this point.
		act.finish();
	}

	@JSMethod(uiThread = true)
	public void theCityOfSelect(Map args, final JSCallback callback) {
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance.getContext();

		Intent intent = new Intent();
		intent.putExtra("name", (String)args.get("name"));
		// The result is only set here, without finishing, so the chosen name reaches the caller
		// once goBackFromChooseCity finishes the page.
		act.setResult(Activity.RESULT_OK, intent);
	}

	@JSMethod(uiThread = true)
	public void pushToChooseCityCtrl(Map args,
			final JSCallback callback) {
		AccountBookActivty act = (AccountBookActivty) mWXSDKInstance.getContext();
		Intent intent = new Intent();
		intent.setClass(act, AccountBookActivty.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		// Page 4 with ChooseCityCtrl.js opens the city chooser, and the chosen name returns under
		// request code 200.
		intent.putExtra("page", 4);
		intent.putExtra("url", "file://assest/expensemanage/ChooseCityCtrl.js");

		act.startActivityForResult(intent, 200);
	}
}
