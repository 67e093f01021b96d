/*
 * A position in the phonetic table, plus whether to insert a new entry there or merge into the
 * existing one.
 */
package com.cyvonia.cam.android.communication.index;

public class PhoneticInsertSign {

    int loc;
    boolean isInsert;

    public PhoneticInsertSign(int loc, boolean isInsert) {
        this.loc = loc;
        this.isInsert = isInsert;
    }

}
