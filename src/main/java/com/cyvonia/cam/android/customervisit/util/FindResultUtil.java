/*
 * Resolves name and phonetic search hits to CustomerBean entries from the list passed to the
 * constructor. Each hit's getIndex() is used as a position in conList, so the list must be the one
 * the indexes were built from, unchanged. Failures are logged through CAMLog under TAG, and both
 * methods return null rather than an empty list when no search could run or the index returned
 * nothing.
 */
package com.cyvonia.cam.android.customervisit.util;

import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.communication.index.NullStringException;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

public class FindResultUtil {
	private ArrayList<CustomerBean> conList;
	private ArrayList<CustomerBean> result = null;
	public static final String TAG = "respone visit select customer findresult util";
	

	public FindResultUtil(ArrayList<CustomerBean> conList){
		this.conList = conList;
		result = new ArrayList<CustomerBean>();
	}
	
	/**
	 * Result is null if index4name is null, find throws NullStringException, or find returns null;
	 * otherwise it is a new list holding one customer per hit.
	 */
	public ArrayList<CustomerBean> getByName(String str, Index4Str index4name){
		ArrayList<CustomerBean> result = null;
		if(index4name != null){
			ArrayList<InvertedIndex> find = null;
			try {
				find = index4name.find(str);
			} catch (NullStringException e) {
				return result;
			}
			if(find != null){
				result = new ArrayList<CustomerBean>();
				int size = find.size();
				// Each hit position must lie inside conList, or get throws
				// IndexOutOfBoundsException.
				for (int i = 0; i < size; i++)
					result.add(conList.get(find.get(i).getIndex()));
				
				CAMLog.e(TAG, result.size() + "");
			}else{
				CAMLog.e(TAG, "find == null");				
			}
		}
		return result;
	}
	
	public ArrayList<CustomerBean> getByPhonetic(String str, Index4phonetic index4phonetic){
		ArrayList<CustomerBean> result = null;
		if(index4phonetic != null){
			ArrayList<InvertedIndex> find = null;
			try {
				// Queries containing ';' are treated as syllable lists, for example "li;ming"
				// becomes {"li","ming"} for findByMultiPhonetic; any other query goes to find(str,
				// true). str must not be null.
				if(str.indexOf(";") != -1){
					find = index4phonetic.findByMultiPhonetic(str.split(";"));
					if(find == null)
						CAMLog.e(TAG+"2", "find is null");
				}else{
					find = index4phonetic.find(str, true);
					if(find == null)
						CAMLog.e(TAG+"3", "find is null");
				}
				if(find == null )
					return result;
			} catch (NullStringException e) {
				// The digit appended to TAG tells which exit was taken: 1 for a missing index, 2
				// or 3 for an empty lookup or exception, 4 for the result check.
				CAMLog.e(TAG+"3", "NullStringException ");
				return result;
			}
			result = new ArrayList<CustomerBean>();
			int size = find.size();
			for(int i = 0; i < size; i++){
				result.add(conList.get(find.get(i).getIndex()));
			}
			if(result == null)
				CAMLog.e(TAG+"4", "result is null");
			return result;
		}
		CAMLog.e(TAG+"1", "index4phonetic == null");
		return result;
	}

}
