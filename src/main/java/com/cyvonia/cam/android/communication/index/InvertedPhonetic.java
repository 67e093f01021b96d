/*
 * Pairs a spell string with the InvertedIndex entries filed under it; Index4phonetic reads and
 * extends both package-private fields directly.
 */
package com.cyvonia.cam.android.communication.index;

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

    public InvertedPhonetic(String str, InvertedIndex index) {

        this.spell = str;
        this.index = new ArrayList<InvertedIndex>();
        this.index.add(index);
    }

    public InvertedPhonetic(String str, ArrayList<InvertedIndex> index) {

        this.spell = str;
        // The list is kept as passed, not copied, so later additions through the table also change
        // the caller's list.
        this.index = index;
    }

    public InvertedPhonetic(String str, int index, int loc) {

        InvertedIndex iindex = new InvertedIndex(index, loc);
        this.spell = str;
        this.index = new ArrayList<InvertedIndex>();
        this.index.add(iindex);
    }

}
