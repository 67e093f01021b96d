/*
 * One cell in a booking panel row, found by row and index, starting Blank with no booking
 * attached.
 */
package com.cyvonia.cam.android.meetingroom.bean;

public class BookPanelMinItem {
    public int row;
    public int index;//一二三四五六
    public BookPanelItem.State state = BookPanelItem.State.Blank;
    public MRBookBean mrBookBean;

    public BookPanelMinItem(int row, int index) {
        this.row = row;
        this.index = index;
    }
}
