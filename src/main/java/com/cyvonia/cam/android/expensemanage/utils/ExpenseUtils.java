/*
 * Static helpers for the expense pages: one makes sure the HTTP layer knows the tenant before
 * returning it, one turns a fastjson object from a page into a single approval action, and two
 * flatten bank and city beans into new lists of string-keyed maps.
 */
package com.cyvonia.cam.android.expensemanage.utils;

import com.cyvonia.cam.android.expensemanage.bean.BankBean;
import com.cyvonia.cam.android.expensemanage.bean.CityBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * 报销页面用的工具：租户标识、审批动作、银行和城市列表转成页面读的map
 */
public class ExpenseUtils {

	/**
	 * 当前租户标识（cookie中的inst）
	 */
	public static String getinst() {
		// With no tenant known yet, the cookie saved in the app's properties is loaded into the
		// HTTP layer first; without a cookie entry, getInst is called unchanged.
		if (!HttpJson.hasInst()) {
			Properties properties = new PropertiesConfig().loadConfig(CAMApp.getInstance());
			if (properties.containsKey("cookie")) {
				HttpJson.setCookie(properties.getProperty("cookie", ""));
			}
		}
		return HttpJson.getInst();
	}

	/**
	 * 页面传回的一个审批动作
	 */
	public static ActionBean getAction(com.alibaba.fastjson.JSONObject obj) {
		ArrayList<ActionBean> actions = new ArrayList<ActionBean>();
		try {
			JSONArray array = new JSONArray();
			// The converter takes an org.json array, so the fastjson object is reserialized,
			// reparsed and wrapped as a one-element array.
			array.put(new JSONObject(obj.toJSONString()));
			actions = ConvertJsonUtil.getActions(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when parsing fails or nothing converts; extra actions are dropped.
		return actions.size() > 0 ? actions.get(0) : null;
	}

	public static ArrayList<HashMap<String, Object>> getBankMap(ArrayList<BankBean> banks) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (BankBean bank : banks) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", bank.id);
			map.put("name", bank.name);
			map.put("phonetic", bank.phonetic);
			map.put("imageFullPath", bank.imageFullPath);
			map.put("fileid", bank.fileid);
			list.add(map);
		}
		return list;
	}

	public static ArrayList<HashMap<String, Object>> getCityMap(ArrayList<CityBean> citys) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (CityBean city : citys) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("code", city.code);
			// The page reads the city name under the key "name", not "city".
			map.put("name", city.city);
			map.put("phonetic", city.phonetic);
			list.add(map);
		}
		return list;
	}
}
