/*
 * Feeds a ScrollablePanel grid. Row 0 holds the room/date headers, column 0 holds time labels, and
 * every other cell is one booking unit split into six sub-slots coloured by state. Three setters
 * supply the data: setTimeInfoList gives the rows, setMRInfoList gives the columns, and
 * setOrdersList gives a grid indexed [row-1][column-1], which must cover both sizes.
 * getItemViewType sorts each cell by position, and the create and bind switches use the same
 * codes. Header and booking cells share one width, either bookunitWidth or the app's default.
 * Tapping a Pass or Wait sub-slot opens LaunchMeetingDetailActivity for that sub-slot's booking.
 */
package com.cyvonia.cam.android.meetingroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvonia.cam.android.meeting.activity.LaunchMeetingDetailActivity;
import com.cyvonia.cam.android.meetingroom.bean.BookPanelItem;
import com.cyvonia.cam.android.meetingroom.bean.BookPanelMinItem;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.bean.MRTimeBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.kelin.scrollablepanel.library.PanelAdapter;
import com.kelin.scrollablepanel.library.ScrollablePanel;

import java.util.ArrayList;
import java.util.List;

public class SelectMeettingRoomAdapter extends PanelAdapter {

    /**
     * Cell type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; they
     * only need to be distinct.
     */
    private final static int TIME_TYPE = 0;
    private final static int MR_TYPE = 1;
    private final static int BOOK_TYPE = 2;
    private final static int TITLE_TYPE = 4;

    private ScrollablePanel scrollablePanel;
    private List<String> timeList = new ArrayList<>();
    private List<MRTimeBean> mrList = new ArrayList<>();
    /**
     * Row-major grid where get(r).get(c) is the cell at panel row r+1, column c+1; an entry may be
     * null for a cell with no data.
     */
    private List<List<BookPanelItem>> bookList = new ArrayList<>();
    /**
     * Zero means unset, and defaultUnitWidth is used instead.
     */
    private int bookunitWidth;

    private int defaultUnitWidth = CAMApp.getInstance().getProportion().unitItemWidth;
    private Context mContext;
    /**
     * When true, room header cells are collapsed to zero height as they are bound.
     */
    public boolean hideMrType;

    public SelectMeettingRoomAdapter(Context context) {
        this.mContext = context;
    }

    public void setScrollablePanel(ScrollablePanel scrollablePanel) {
        this.scrollablePanel = scrollablePanel;
    }

    public void setBookunitWidth(int bookunitWidth) {
        this.bookunitWidth = bookunitWidth;
    }

    @Override
    public int getRowCount() {
        // One extra row for the header row.
        return timeList.size() + 1;
    }

    @Override
    public int getColumnCount() {
        // One extra column for the time labels.
        return mrList.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        // The switch value comes from getItemViewType, so each cast matches the holder type
        // onCreateViewHolder built for that code; the title cell needs no data.
        switch (getItemViewType(row, column)) {
            case TIME_TYPE:
                setTimeView(row, (TimeViewHolder) holder);
                break;
            case MR_TYPE:
                setMRView(column, (MRViewHolder) holder);
                break;
            case BOOK_TYPE:
                setBookView(row, column, (BookViewHolder) holder);
                break;
            case TITLE_TYPE:
                break;
            default:
                setBookView(row, column, (BookViewHolder) holder);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TIME_TYPE:
                return new TimeViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.panelitem_time_info, parent, false));
            case MR_TYPE:
                return new MRViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.panelitem_mr_info, parent, false));
            case BOOK_TYPE:
                return new BookViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.panelitem_book_info, parent, false));
            case TITLE_TYPE:
                return new TitleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.panelitem_title, parent, false));
            default:
                return new BookViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.panelitem_book_info, parent, false));
        }
    }

    private void setMRView(int column, MRViewHolder view) {
        // MR_TYPE occurs only for row 0 with a nonzero column, so column is at least 1 and column
        // - 1 indexes mrList directly.
        MRTimeBean mrInfo = mrList.get(column - 1);
        if (mrInfo != null && column > 0) {
            setMRUnitLayWidth(view);
            view.mrTextView.setText(mrInfo.date);
            if (hideMrType) {
                // Only the height is zeroed; the width was set just above, so the column keeps its
                // alignment with the booking cells.
                view.view.getLayoutParams().height = 0;
            }
        }
    }

    private void setTimeView(int row, TimeViewHolder view) {
        // TIME_TYPE occurs only in column 0 with a nonzero row, so row - 1 indexes timeList.
        String time = timeList.get(row - 1);
        if (time != null && row > 0) {
            view.timeTextView.setText(time);
        }
    }

    private void setBookView(int row, int column, BookViewHolder view) {
        // The width is set before the data check, so cells line up with their headers even when
        // the grid is empty.
        setBookUnitLayWidth(view);
        if (bookList != null && bookList.size() > 0) {
            // bookList must cover rows up to timeList.size() and columns up to mrList.size(), and
            // each non-null item needs at least six BookPanelMinItems, one per sub-slot.
            BookPanelItem order = bookList.get(row - 1).get(column - 1);
            if (order != null) {
                fillState(view.top1, order.bookPanelMinItems.get(0));
                fillState(view.top2, order.bookPanelMinItems.get(1));
                fillState(view.top3, order.bookPanelMinItems.get(2));
                fillState(view.top4, order.bookPanelMinItems.get(3));
                fillState(view.top5, order.bookPanelMinItems.get(4));
                fillState(view.top6, order.bookPanelMinItems.get(5));
            } else {
                // A null cell draws all six sub-slots with the same blank drawable that fillState
                // uses for Blank.
                view.top1.setBackgroundResource(R.drawable.panelitem_bg_white_trans_stroke);
                view.top2.setBackgroundResource(R.drawable.panelitem_bg_white_trans_stroke);
                view.top3.setBackgroundResource(R.drawable.panelitem_bg_white_trans_stroke);
                view.top4.setBackgroundResource(R.drawable.panelitem_bg_white_trans_stroke);
                view.top5.setBackgroundResource(R.drawable.panelitem_bg_white_trans_stroke);
                view.top6.setBackgroundResource(R.drawable.panelitem_bg_white_trans_stroke);
            }

            // Listeners are attached even when order is null; a click on such a cell is then
            // ignored in BookOnClickListener.
            view.top1.setOnClickListener(new BookOnClickListener(order, 0, row, column));
            view.top2.setOnClickListener(new BookOnClickListener(order, 1, row, column));
            view.top3.setOnClickListener(new BookOnClickListener(order, 2, row, column));
            view.top4.setOnClickListener(new BookOnClickListener(order, 3, row, column));
            view.top5.setOnClickListener(new BookOnClickListener(order, 4, row, column));
            view.top6.setOnClickListener(new BookOnClickListener(order, 5, row, column));
        }
    }

    /**
     * Picks a background for the sub-slot's state; the state must be non-null, because switching
     * on a null enum throws NullPointerException.
     */
    private void fillState(View top, BookPanelMinItem bookPanelMinItem) {
        BookPanelItem.State state = bookPanelMinItem.state;
        switch (state) {
            case Pass:
                top.setBackgroundResource(R.drawable.bg_room_blue_begin_with_stroke);
                break;
            case Wait:
                top.setBackgroundResource(R.drawable.bg_room_red_begin_with_stroke);
                break;
            case Select:
                top.setBackgroundResource(R.drawable.bg_room_green_begin_with_stroke);
                break;
            case Blank:
                top.setBackgroundResource(R.drawable.panelitem_bg_white_trans_stroke);
                break;
        }
    }

    /**
     * Gives the cell and its six sub-slots one width, e.g. with bookunitWidth 0 and a default of
     * 120, all seven layout widths become 120.
     */
    private void setBookUnitLayWidth(BookViewHolder view) {
        int width;
        if (bookunitWidth == 0) {
            width = defaultUnitWidth;
        } else {
            width = bookunitWidth;
        }

        view.view.getLayoutParams().width = width;
        view.top1.getLayoutParams().width = width;
        view.top2.getLayoutParams().width = width;
        view.top3.getLayoutParams().width = width;
        view.top4.getLayoutParams().width = width;
        view.top5.getLayoutParams().width = width;
        view.top6.getLayoutParams().width = width;
    }

    /**
     * Uses the same width rule as booking cells so each header matches its column.
     */
    private void setMRUnitLayWidth(MRViewHolder view) {
        int width;
        if (bookunitWidth == 0) {
            width = defaultUnitWidth;
        } else {
            width = bookunitWidth;
        }
        view.view.getLayoutParams().width = width;
    }

    /**
     * This setter and the two below keep the given list by reference and trigger no redraw.
     */
    public void setMRInfoList(List<MRTimeBean> mrList) {
        this.mrList = mrList;
    }

    public void setTimeInfoList(List<String> timeList) {
        this.timeList = timeList;
    }

    /**
     * Public field, cleared by setOrdersList whenever a new grid is set.
     */
    public BookPanelItem lastItem;

    public void setOrdersList(List<List<BookPanelItem>> bookList) {
        lastItem = null;
        this.bookList = bookList;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Position alone decides the type: (0,0) is the title, e.g. (2,0) is TIME_TYPE, (0,3) is
        // MR_TYPE and (2,3) is BOOK_TYPE.
        if (column == 0 && row == 0) return TITLE_TYPE;
        if (column == 0) return TIME_TYPE;
        if (row == 0) return MR_TYPE;
        return BOOK_TYPE;
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTextView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title);
        }
    }

    private static class BookViewHolder extends RecyclerView.ViewHolder {

        public TextView top1;
        public TextView top2;
        public TextView top3;
        public TextView top4;
        public TextView top5;
        public TextView top6;
        public TextView booknumTextView;
        /**
         * The root view is kept so setBookUnitLayWidth can resize the whole cell.
         */
        public View view;

        public BookViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            booknumTextView = itemView.findViewById(R.id.book_num_tv);
            top1 = itemView.findViewById(R.id.panel_item_top1);
            top2 = itemView.findViewById(R.id.panel_item_top2);
            top3 = itemView.findViewById(R.id.panel_item_top3);
            top4 = itemView.findViewById(R.id.panel_item_top4);
            top5 = itemView.findViewById(R.id.panel_item_top5);
            top6 = itemView.findViewById(R.id.panel_item_top6);
        }
    }

    private static class TimeViewHolder extends RecyclerView.ViewHolder {

        public TextView timeTextView;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeTextView = itemView.findViewById(R.id.time_tv);
        }
    }

    private static class MRViewHolder extends RecyclerView.ViewHolder {

        public TextView mrTextView;
        public View view;

        public MRViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            mrTextView = itemView.findViewById(R.id.mr_name_tv);
        }
    }

    /**
     * Captures the cell's item and sub-slot index at bind time; setBookView creates a new listener
     * on every bind, so a click acts on the data last bound.
     */
    private class BookOnClickListener implements View.OnClickListener {

        private BookPanelItem order;
        private int row;
        private int column;
        private int selectIndex;

        public BookOnClickListener(BookPanelItem order, int selectIndex, int row, int column) {
            this.order = order;
            this.selectIndex = selectIndex;
            this.row = row;
            this.column = column;
        }

        @Override
        public void onClick(View view) {
            if (order == null) {
                return;
            }
            BookPanelMinItem minItem = order.bookPanelMinItems.get(selectIndex);
            MRBookBean bean = minItem.mrBookBean;
            BookPanelItem.State state = minItem.state;
            // Only Pass and Wait sub-slots open the detail screen, which receives the sub-slot's
            // booking bean and the back label; Select and Blank clicks do nothing.
            if (state == BookPanelItem.State.Pass || state == BookPanelItem.State.Wait) {
                Intent it = new Intent(mContext, LaunchMeetingDetailActivity.class);
                it.putExtra("extra_bean", bean);
                it.putExtra("back", mContext.getResources().getString(R.string.back));
                mContext.startActivity(it);
            }
        }
    }
}
