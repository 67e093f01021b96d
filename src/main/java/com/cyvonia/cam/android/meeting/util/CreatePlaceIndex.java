/*
 * Fills a phonetic index and a per-character index for a list of place names as soon as it is
 * constructed. Every entry stores the place's position in placeList, which the search code later
 * maps back with conList.get, so searches must use this same list in the same order.
 */
package com.cyvonia.cam.android.meeting.util;

import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.communication.index.InvertedPhonetic;
import com.cyvonia.cam.android.communication.index.PinYin;

import java.util.ArrayList;

public class CreatePlaceIndex {
	private ArrayList<String> placeList;
    private Index4phonetic index4phonetic;
    private Index4Str index4name;
	

	public CreatePlaceIndex(ArrayList<String> contactList,
			Index4phonetic index4phonetic, Index4Str index4name) {
		this.placeList = contactList;
		this.index4phonetic = index4phonetic;
		this.index4name = index4name;
		// Both indexes are filled here, so the caller receives them already populated and must not
		// fill them again with the same list.
		createIndex4Phonetic();
		createIndex4Name();
	}

	public void createIndex4Phonetic(){
		int size = 0;
		// A null list is treated as empty and nothing is indexed.
		if(placeList != null)
			size = placeList.size();
		String str;
		for(int i = 0; i < size; i++){
			str = placeList.get(i);
			indexItem4phonetic(str, i);
		}
	}
	
	private void indexItem4phonetic(String str, int i){
		// The transformed text is split on ';' and each piece is stored with its position j and
		// the place position i; if transform returned "bei;jing" for place 3, the entries would be
		// ("bei",0,3) and ("jing",1,3).
		String pinyin = PinYin.transform(str);
		String[] arr = pinyin.split(";");
		InvertedPhonetic x = null;
		for(int j = 0; j < arr.length; j++){
			x = new InvertedPhonetic(arr[j], j, i);
			index4phonetic.put(x);
		}
	}
	
	public void createIndex4Name(){
		int size = 0;
		if(placeList != null)
			size = placeList.size();
		String str;
		for(int i = 0; i < size; i++){
			str = placeList.get(i);
			indexItem4name(str, i);
		}
	}
	
	private void indexItem4name(String str, int index){
		InvertedIndex x = null;
		// Every character is keyed with its offset and the place position, so "ABC" at position 5
		// yields 'A'→(0,5), 'B'→(1,5), 'C'→(2,5); repeated characters add one entry each.
		for(int i = 0; i < str.length(); i++){
			x = new InvertedIndex(i, index);
			index4name.put(str.charAt(i), x);
		}
	}
	
}
