/*
 * Pairs one spelling with the list of InvertedIndex entries filed under it, the element type of
 * Index4phonetic's sorted table.
 */
package com.cyvonia.cam.android.phonebook.index;

import com.cyvonia.cam.android.communication.index.InvertedIndex;

import java.util.ArrayList;

public class InvertedPhonetic {
	String spell;
	ArrayList<InvertedIndex> index;

	public String getSpell() {
		return spell;
	}

	public ArrayList<InvertedIndex> getIndex() {
		return index;
	}

	public InvertedPhonetic(String spell, InvertedIndex indexItem) {
		this.spell = spell;
		index = new ArrayList<InvertedIndex>();
		index.add(indexItem);
	}

	/**
	 * The given list is stored, not copied, so later merges by Index4phonetic.put also change the
	 * caller's list.
	 */
	public InvertedPhonetic(String spell, ArrayList<InvertedIndex> indexList) {
		this.spell = spell;
		index = indexList;
	}

	public InvertedPhonetic(String spell, int pos, int ind) {
		InvertedIndex item = new InvertedIndex(pos, ind);
		this.spell = spell;
		index = new ArrayList<InvertedIndex>();
		index.add(item);
	}
}
