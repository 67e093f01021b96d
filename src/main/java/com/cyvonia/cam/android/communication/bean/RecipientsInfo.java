/*
 * Recipients made of a type plus lists of department and staff identifiers, converted to and from
 * JSON under the keys "type", "deptlist" and "stafflist". getRecipientsJson writes the current
 * state. The static getRecipientsByJson builds a fresh instance from JSON text and reads only the
 * two arrays.
 */
package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipientsInfo implements Serializable {
	
	private int type = -1;

	private ArrayList<String> deptList;
	private ArrayList<String> staffList;
	
	/**
	 * Both lists start empty, so the JSON methods can iterate them without null checks unless a
	 * setter later stores null.
	 */
	public RecipientsInfo() {
		deptList = new ArrayList<String>();
		staffList = new ArrayList<String>();
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<String> getDeptList() {
		return deptList;
	}

	public void setDeptList(ArrayList<String> deptList) {
		this.deptList = deptList;
	}

	public ArrayList<String> getStaffList() {
		return staffList;
	}

	public void setStaffList(ArrayList<String> staffList) {
		this.staffList = staffList;
	}

	/**
	 * Example: type 2, deptList ["a"] and an empty staffList give
	 * {"type":2,"deptlist":["a"],"stafflist":[]}. On a JSONException the trace is printed and
	 * whatever was put so far is returned.
	 */
	public JSONObject getRecipientsJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", type);
			JSONArray dlarry = new JSONArray();
			for (int i = 0; i < deptList.size(); i++) {
				dlarry.put(i, deptList.get(i));
			}
			obj.put("deptlist", dlarry);

			JSONArray slarry = new JSONArray();
			for (int i = 0; i < staffList.size(); i++) {
				slarry.put(i, staffList.get(i));
			}
			obj.put("stafflist", slarry);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * Text that fails to parse leaves the defaults: type -1 and two empty lists. A missing or
	 * non-array key keeps that list empty. Type is never read from the JSON, so it stays -1.
	 */
	public static RecipientsInfo getRecipientsByJson(String strJson) {
		RecipientsInfo item = new RecipientsInfo();

		JSONObject obj;
		try {
			obj = new JSONObject(strJson);
			JSONArray dlarry = obj.optJSONArray("deptlist");
			JSONArray slarry = obj.optJSONArray("stafflist");

			if (dlarry != null) {
				ArrayList<String> deptlist = new ArrayList<String>();

				for (int m = 0; m < dlarry.length(); m++) {
					deptlist.add(dlarry.optString(m));
				}
				item.setDeptList(deptlist);
			}

			if (slarry != null) {
				ArrayList<String> stafflist = new ArrayList<String>();

				for (int m = 0; m < slarry.length(); m++) {
					stafflist.add(slarry.optString(m));
				}
				item.setStaffList(stafflist);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
		return item;
	}

}
