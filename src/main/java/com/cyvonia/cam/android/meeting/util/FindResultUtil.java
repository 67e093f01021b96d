/*
 * Resolves search hits to place strings from the list given at construction and adds a plain
 * substring search. Name and phonetic hits carry positions that are looked up with conList.get, so
 * the list must match the one the indexes were built from. Those two lookups return null when no
 * search could run, while the substring search always returns a list.
 */
package com.cyvonia.cam.android.meeting.util;

import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.communication.index.NullStringException;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

public class FindResultUtil {
	private ArrayList<String> conList;
	private ArrayList<String> result = null;
	public static final String TAG = "respone findresult util";
	

	public FindResultUtil(ArrayList<String> conList){
		this.conList = conList;
		result = new ArrayList<String>();
	}
	
	/**
	 * Returns null for a null index, a NullStringException, or a null hit list; otherwise it
	 * returns a new list with one string per hit, in hit order.
	 */
	public ArrayList<String> getByName(String str, Index4Str index4name){
		ArrayList<String> result = null;
		if(index4name != null){
			ArrayList<InvertedIndex> find = null;
			try {
				find = index4name.find(str);
			} catch (NullStringException e) {
				return result;
			}
			if(find != null){
				result = new ArrayList<String>();
				int size = find.size();
				// A hit position beyond conList's size throws IndexOutOfBoundsException.
				for (int i = 0; i < size; i++)
					result.add(conList.get(find.get(i).getIndex()));
				
				CAMLog.e(TAG, result.size() + "");
			}else{
				CAMLog.e(TAG, "find == null");				
			}
		}
		return result;
	}
	
	public ArrayList<String> getByPhonetic(String str, Index4phonetic index4phonetic){
		ArrayList<String> result = null;
		if(index4phonetic != null){
			ArrayList<InvertedIndex> find = null;
			try {
				// A ';' marks a syllable list, so "hui;yi" is searched as {"hui","yi"} through
				// findByMultiPhonetic; otherwise find(str, true) is used. str must be non-null.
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
				CAMLog.e(TAG+"3", "NullStringException ");
				return result;
			}
			result = new ArrayList<String>();
			int size = find.size();
			for(int i = 0; i < size; i++){
				result.add(conList.get(find.get(i).getIndex()));
			}
			if(result == null)
				CAMLog.e(TAG+"4", "result is null");
			return result;
		}
		// The suffix 1 on TAG marks the exit taken when no phonetic index was supplied.
		CAMLog.e(TAG+"1", "index4phonetic == null");
		return result;
	}
	
	/**
	 * Scans every string in list order and keeps those containing numric as a substring;
	 * duplicates in conList stay duplicated, and an empty numric matches every entry because
	 * contains("") is true.
	 */
	public ArrayList<String> getByMobile(String numric){
		ArrayList<String> result = new ArrayList<String>();
		String str;
		for(int i = 0;i < conList.size();i++){
			str = conList.get(i);
			if(str.contains(numric)){
				result.add(str);
			}
		}
		return result;
	}

}
