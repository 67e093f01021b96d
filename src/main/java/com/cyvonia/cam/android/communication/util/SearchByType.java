/*
 * Turns hits from a per-character index and a phonetic index into Staff entries from the list
 * given at construction. Each InvertedIndex hit carries a position that is looked up with
 * conList.get, so the indexes must have been built over this same list in the same order. Both
 * lookups return null, not an empty list, when nothing could be searched.
 */
package com.cyvonia.cam.android.communication.util;

import android.util.Log;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phonebook.index.Index4Str;
import com.cyvonia.cam.android.phonebook.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.phonebook.util.NullStringException;

import java.util.ArrayList;

public class SearchByType {
	private ArrayList<Staff> conList;
	private ArrayList<Staff> result = null;


	public SearchByType(ArrayList<Staff> conList){
		this.conList = conList;
		result = new ArrayList<Staff>();
	}

	/**
	 * Returns null when index4name is null, when find throws NullStringException, or when find
	 * returns null; otherwise it returns a new list with one entry per hit, in hit order.
	 */
	public ArrayList<Staff> getByName(String str, Index4Str index4name){
		ArrayList<Staff> result = null;
		if(index4name != null){
			ArrayList<InvertedIndex> find = null;
			int size = 0;
			try {
				find = index4name.find(str);
			} catch (NullStringException e) {
				return result;
			}
			if(find != null){
				result = new ArrayList<Staff>();
				size = find.size();
				// A hit position outside conList throws IndexOutOfBoundsException, which happens
				// if the list changed after indexing.
				for (int i = 0; i < size; i++)
					result.add(conList.get(find.get(i).getIndex()));
				Log.e("result", result.size()+"");
			}else{
				Log.e("find", "find == null");
			}
		}
		return result;
	}

	public ArrayList<Staff> getByPhonetic(String str, Index4phonetic index4phonetic){
		ArrayList<Staff> result = null;
		if(index4phonetic != null){
			ArrayList<InvertedIndex> find = null;
			try {
				// A ';' in the query selects a multi-syllable search, so "zhang;san" is split into
				// {"zhang","san"}; a query without ';' goes to find(str, true). str must be
				// non-null because indexOf is called on it directly.
				if(str.indexOf(";") != -1){
					find = index4phonetic.findByMultiPhonetic(str.split(";"));
					if(find == null)
						Log.e("2", "find is null");
				}else{
					find = index4phonetic.find(str, true);
					if(find == null)
						Log.e("3", "find is null");
				}
				// A null hit list ends the search with a null result before any list is built.
				if(find == null )
					return result;
			} catch (NullStringException e) {
				Log.e("3", "NullStringException ");
				return result;
			}
			result = new ArrayList<Staff>();
			int size = find.size();
			for(int i = 0; i < size; i++){
				result.add(conList.get(find.get(i).getIndex()));
			}
			if(result == null)
				Log.e("4", "result is null");
			return result;
		}
		Log.e("1", "index4phonetic == null");
		return result;
	}


}
