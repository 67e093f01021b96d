package com.cyvonia.cam.android.communication.index;

/**
 * One posting of an inverted index: the item's position in its list (index) and where in the
 * item's name or spelling the key stands (loc). locEnd is where a multi-part match ends.
 */
public class InvertedIndex {

	public int loc;
	public int index;
	public int locEnd;

	public InvertedIndex(int loc, int index) {
		this.loc = loc;
		this.index = index;
		this.locEnd = loc + 1;
	}

	public int getLoc() {
		return loc;
	}

	public int getIndex() {
		return index;
	}
}
