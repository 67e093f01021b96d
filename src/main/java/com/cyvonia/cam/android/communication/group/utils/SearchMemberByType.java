/*
 * Maps search hits back to GroupMember objects by position in the member list supplied at
 * construction. getByName asks a character index, and getByPhonetic asks a phonetic index. Each
 * InvertedIndex hit's getIndex() selects one member. The result is null when no index is passed,
 * when nothing is found, or when the query raises NullStringException. Otherwise it is a fresh
 * list ordered like the hits.
 */
package com.cyvonia.cam.android.communication.group.utils;

import android.util.Log;

import com.cyvonia.cam.android.communication.bean.GroupMember;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.communication.index.NullStringException;

import java.util.ArrayList;

public class SearchMemberByType {

	private ArrayList<GroupMember> conList;

	private ArrayList<GroupMember> result = null;

	public SearchMemberByType(ArrayList<GroupMember> conList) {
		this.conList = conList;
		result = new ArrayList<GroupMember>();

	}

	/**
	 * A null str is not guarded here. What happens depends on how index4name.find treats it: a
	 * NullStringException yields null.
	 */
	public ArrayList<GroupMember> getByName(String str, Index4Str index4name) {

		ArrayList<GroupMember> result = null;
		if (index4name != null) {
			ArrayList<InvertedIndex> find = null;
			try {
				find = index4name.find(str);
			} catch (NullStringException e) {
				return result;
			}
			if (find != null) {
				result = new ArrayList<GroupMember>();

				int num = find.size();
				for (int i = 0; i < num; i++)

				{
					// Positions are only meaningful if the index was filled from this exact
					// conList. A position at or past conList.size() throws
					// IndexOutOfBoundsException.
					GroupMember cg = conList.get(find.get(i).getIndex());
					result.add(cg);
				}
				Log.e("result", result.size() + "");

			} else {
				Log.e("find", "find == null");
			}
		}
		return result;
	}

	public ArrayList<GroupMember> getByPhonetic(String str,
			Index4phonetic index4phonetic) {
		ArrayList<InvertedIndex> find = null;
		ArrayList<GroupMember> result = null;

		if (index4phonetic != null) {
			try {
				// A ';' means several phonetic parts. For example "li;ming" is passed to
				// findByMultiPhonetic as two strings, and other queries go to find(str, true). A
				// null str throws NullPointerException here, before the index is consulted.
				if (str.indexOf(";") != -1) {
					find = index4phonetic.findByMultiPhonetic(str.split(";"));
					if (find == null) {
						Log.e("2", "find is null");
					}
				} else {
					find = index4phonetic.find(str, true);
					if (find == null) {
						Log.e("3", "find is null");
					}
				}

				if (find == null) {
					return result;
				}

			} catch (NullStringException e) {
				Log.e("3", "NullStringException ");
				return result;
			}
			result = new ArrayList<GroupMember>();
			int num = find.size();
			for (int i = 0; i < num; i++) {
				GroupMember cg = conList.get(find.get(i).getIndex());
				result.add(cg);
			}
			if (result == null) {
				Log.e("4", "result is null");
			}
		} else {
			Log.e("1", "index4phonetic == null");
		}
		return result;
	}
}
