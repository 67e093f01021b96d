/*
 * Stores home card settings as strings in a private SharedPreferences file named homecard. It also
 * converts card lists between JSONObject and FunctionCardBean form. A lookup falls back to older
 * app versions' saved configs.
 */
package com.cyvonia.cam.android.phone.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FunctionCardBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCardHelper {
	
	/**
	 * One preferences file is opened per helper instance in the constructor. All reads and writes
	 * go through it.
	 */
	private SharedPreferences pref;
	public static final String HOMECARD = "homecard";
	public HomeCardHelper(Context act) {
		pref = act.getSharedPreferences(HOMECARD, Context.MODE_PRIVATE);
	}
	
	/**
	 * commit writes synchronously on the calling thread, and its boolean result is ignored.
	 */
	public void save(String key, String value) {
		SharedPreferences.Editor val = pref.edit();
		val.putString(key, value);
		val.commit();
	}
	
	public String get(String key, String default_val) {
		return pref.getString(key, default_val);
	}

	// 从上一版本起向前查找已保存的卡片配置
	public String getLastCardConfig() {
		// Keys are tenant + selfId + versionCode. For version 105, the lookup tries id104, then
		// id103, and so on down to id100. It returns the first non-empty value, or "" if none is
		// found or anything throws. A version code of 100 or less skips the loop.
		try {
			int ver = CAMApp.getInstance().getVersionCode() - 1;
			String id = CAMApp.getInstance().getTenant() + CAMApp.getInstance().getSelfId();
			String tmp = "";
			while (ver >= 100) {
				tmp = pref.getString(id + ver, "");
				if (!StringUtil.isEmpty(tmp)) return tmp;
				ver --;
			}
		} catch (Throwable t) {}
		return "";
	}
	
	/**
	 * Missing fields take the opt defaults: "" for the name, 0 for numbers and false for flags.
	 * The output keeps the array's order.
	 */
	public static ArrayList<FunctionCardBean> Array2CardList(JSONObject jo) {
		FunctionCardBean fcb = null;
		JSONArray funArrays = jo.optJSONArray(HomeCardConsts.HOMECARD_FUNCTIONLIST);
		JSONObject fo = null;
		ArrayList<FunctionCardBean> cardList = new ArrayList<FunctionCardBean>();
		for(int i = 0; i < funArrays.length(); i++)
		{
			fo = funArrays.optJSONObject(i);
			fcb = new FunctionCardBean();
			fcb.setCardName(fo.optString(HomeCardConsts.HOMECARD_NAME));
			fcb.setCardNumber(fo.optInt(HomeCardConsts.HOMECARD_CARDNUMBER));
			fcb.setCardSerial(fo.optInt(HomeCardConsts.HOMECARD_CARDSERIAL));
			fcb.setStick(fo.optBoolean(HomeCardConsts.HOMECARD_ISSTICK));
			fcb.setFunctionNumber(fo.optInt(HomeCardConsts.HOMECARD_FUNCTIONNUMBER));
			fcb.setUsing(fo.optBoolean(HomeCardConsts.HOMECARD_ISUSING));
			cardList.add(fcb);
		}
		return cardList;
	}
	
	/**
	 * Each bean's own JSON object is placed at its list index, so the order is kept. If a
	 * JSONException occurs, the returned object may lack the functionlist key.
	 */
	public static JSONObject cardList2Json(ArrayList<FunctionCardBean> cardList)
	{
		FunctionCardBean fcb = null;
		int len = cardList.size();
		JSONObject jo = new JSONObject();
		try {
			JSONArray funArrays = new JSONArray();
			for(int i = 0; i < len; i++)
			{
					fcb = cardList.get(i);
					funArrays.put(i, fcb.getJsonObject());
			}
			jo.put(HomeCardConsts.HOMECARD_FUNCTIONLIST, funArrays);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
