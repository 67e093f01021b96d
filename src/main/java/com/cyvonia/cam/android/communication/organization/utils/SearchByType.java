/*
 * Searches a staff list by name characters, by phonetic segments or by a substring of the mobile
 * number. The name and phonetic searches query indexes built over this same list and map each
 * hit's position back into conList. They return null when the index is missing, when the lookup
 * throws NullStringException, or when it yields no list. The mobile search scans conList directly
 * and returns a list, possibly empty.
 */
package com.cyvonia.cam.android.communication.organization.utils;

import android.util.Log;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.communication.index.NullStringException;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;

import java.util.ArrayList;

/**
 * 联系人搜索类
 * 
 *
 */
public class SearchByType {
	/**
	 * 操作的联系人列表
	 */
	private ArrayList<Staff> conList;
	/**
	 * 保存查找到的结果列表
	 */
	private ArrayList<Staff> result = null;

	public SearchByType(ArrayList<Staff> conList) {
		this.conList = conList;
		result = new ArrayList<Staff>();
	}

	/**
	 * find by name
	 */
	public ArrayList<Staff> getByName(String inp, Index4Str I) {
		// Callers must tell null (no index or no lookup) apart from an empty list.
		if (I == null){
			return null;
		}
		 ArrayList<InvertedIndex> find=null;
		try {
			find = I.find(inp);
		} catch (NullStringException e1) {
			return null;
		}
		if (find == null) {
			Log.e("find", "find == null");
			return null;
		}
		ArrayList<Staff> result = new ArrayList<Staff>();
		int size = find.size();
		for (int j = 0; j < size; j++) {
			// Each hit's index is a position in conList. Results follow the order that find
			// returns them in.
			result.add(conList.get(find.get(j).getIndex()));
		}
		Log.e("result", "" + result.size());
		return result;
	}

	/**
	 * find by phonetic
	 */
	public ArrayList<Staff> getByPhonetic(String inp, Index4phonetic I) {
		if (I == null) {
			Log.e("1", "index4phonetic == null");
			return null;
		}
		// The list is untyped because the two lookups fill it. Its elements are cast to
		// InvertedIndex below.
		ArrayList find = null;
		try {
			// Input containing ';' is split into segments that are matched together, for example
			// "hui;bin" becomes ["hui", "bin"]. Other input goes to the single-term find with
			// true.
			if(inp.contains(";")){
				
				String[] phonetics = null;
				phonetics = inp.split(";");
				find = I.findByMultiPhoneticNew(phonetics);
				
				if(find == null){
					Log.e("2", "find is null");
				}
			}else{
				find = I.find(inp, true);
				if(find == null){
					Log.e("3", "find is null");
				}
			}
			
		} catch (NullStringException e){
			Log.e("3", "NullStringException ");
			return null;
			
		}	
		if (find == null) {
			return null;
		}

		ArrayList<Staff> result = new ArrayList<Staff>();
		int size = find.size();
		for (int j = 0; j < size; j++) {
			// The highlight range is written onto the shared Staff objects in conList. A staff
			// keeps its last lightStart and lightEnd until a later phonetic search overwrites
			// them.
			Staff staff = conList.get(((InvertedIndex) find.get(j)).getIndex());
			staff.lightStart = ((InvertedIndex) find.get(j)).getLoc();
			staff.lightEnd = ((InvertedIndex) find.get(j)).locEnd;
			result.add(staff);
		}

		return result;
	}
	public ArrayList<Staff> getByMobile(String mobilePhone) {
		ArrayList<Staff> mobileResult = new ArrayList<Staff>();
		for (int i = 0; i < conList.size(); i++) {
			Staff staff = conList.get(i);
			if(null == staff || StringUtil.isEmpty(staff.getDefaultMobile())) {
				continue;
			}
			// This is a plain substring match: "1380" matches "13800001111". An empty mobilePhone
			// makes indexOf return 0, so every staff with a mobile matches.
			int index = staff.getDefaultMobile().indexOf(mobilePhone);
			if(index != -1)
			{
				// When isShowTel is false every match is kept. When it is true, staff for whom
				// JudgePrivacyValue.isContainId returns 1 are left out.
				if(!CAMApp.getInstance().isShowTel
						|| JudgePrivacyValue.isContainId(staff.getId()) != 1){
					mobileResult.add(staff);
				}
			}
		}
		return mobileResult;
	}

}
