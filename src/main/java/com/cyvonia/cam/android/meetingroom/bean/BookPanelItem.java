/*
 * One row of a booking panel. The constructor fills it with six BookPanelMinItem cells, indexed 0
 * to 5, each tagged with this row and starting Blank.
 */
package com.cyvonia.cam.android.meetingroom.bean;

import java.util.ArrayList;

public class BookPanelItem {
    public int row;
    public int column;
    public ArrayList<BookPanelMinItem> bookPanelMinItems = new ArrayList<>();
    public MRBookBean bookBean;

    public BookPanelItem(int row) {
        this.row = row;
        for (int i = 0; i < 6; i++) {
            BookPanelMinItem minItem = new BookPanelMinItem(row, i);
            bookPanelMinItems.add(minItem);
        }
    }

    public enum State {
        Blank(0),  //空闲可用
        Pass(1),   //已过期
        Wait(2),   //已被预定
        Select(3), //选中了
        ;

        /**
         * Numeric code for each state; the declaration order matches codes 0 to 3, so ordinal()
         * equals state.
         */
        public int state;

        State(int state) {
            this.state = state;
        }
    }
}
