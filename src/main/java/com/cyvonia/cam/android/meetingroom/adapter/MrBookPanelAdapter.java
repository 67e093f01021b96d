/*
 * Drives a scrollable grid for booking meeting rooms. Row 0 holds room names, column 0 holds time
 * labels, and the top-left cell is a title. Every other cell is one time row for one room, split
 * into six sub-slots whose backgrounds follow their state. The setters supply the rooms, times,
 * booking matrix, day start and minimum interval, and row and column counts come from those list
 * sizes. Clicking a booked or pending sub-slot opens the meeting detail screen. Clicking any other
 * sub-slot checks its start time and interval, has MRUtil update the selection in bookList,
 * redraws the panel and remembers the clicked cell in lastItem.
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
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.T;
import com.kelin.scrollablepanel.library.PanelAdapter;
import com.kelin.scrollablepanel.library.ScrollablePanel;

import java.util.ArrayList;
import java.util.List;

public class MrBookPanelAdapter extends PanelAdapter {
	private static final int TIME_TYPE = 0;
	private static final int MR_TYPE = 1;
	private static final int BOOK_TYPE = 2;
	private static final int TITLE_TYPE = 4;

	private ScrollablePanel scrollablePanel;
	private Context mContext;
	private List<String> timeList = new ArrayList<String>();
	private List<MRBookBean> mrList = new ArrayList<MRBookBean>();
	private List<List<BookPanelItem>> bookList = new ArrayList<List<BookPanelItem>>();
	/**
	 * Width used for booking cells and room headers while bookunitWidth is still 0.
	 */
	private int defaultUnitWidth = CAMApp.getInstance().getProportion().unitItemWidth;// 单元格的默认宽度
	private int bookunitWidth;
	/**
	 * Day start passed to MRUtil.getClickStartTime, so the start time of a clicked sub-slot is
	 * computed against the selected day.
	 */
	private long daytime;
	/**
	 * Minimum interval in minutes, checked against the interval MRUtil reports for a clicked
	 * sub-slot.
	 */
	private int timespace;

	/**
	 * Cell that last received a selection; it is passed to MRUtil.changeSelectState with the new
	 * position and reset to null when a new matrix arrives.
	 */
	public BookPanelItem lastItem;

	public MrBookPanelAdapter(Context context) {
		super();
		mContext = context;
	}

	public void setScrollablePanel(ScrollablePanel scrollablePanel) {
		this.scrollablePanel = scrollablePanel;
	}

	public void setBookunitWidth(int width) {
		bookunitWidth = width;
	}

	@Override
	public int getRowCount() {// 行数
		// One extra row for the header of room names; for example, 10 time labels give 11 rows.
		return timeList.size() + 1;
	}

	@Override
	public int getColumnCount() {// 列数
		// One extra column for the time labels, so 4 rooms give 5 columns.
		return mrList.size() + 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column) {

		// getItemViewType also picked the holder class in onCreateViewHolder, so each cast here
		// matches the holder built for that cell.
		switch (getItemViewType(row, column)) {
		case TIME_TYPE:
			setTimeView(row, ((TimeViewHolder) holder));
			break;
		case MR_TYPE:
			setMRView(column, ((MRViewHolder) holder));
			break;
		case BOOK_TYPE:
			setBookView(row, column, ((BookViewHolder) holder));
			break;
		// The corner title cell has no data to bind and stays as inflated.
		case TITLE_TYPE:

			break;
		default:
			setBookView(row, column, ((BookViewHolder) holder));
			break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewholder;
		switch (viewType) {
		case TIME_TYPE:
			viewholder = new TimeViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.panelitem_time_info, parent, false));
			break;
		case MR_TYPE:
			viewholder = new MRViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.panelitem_mr_info, parent, false));
			break;
		case BOOK_TYPE:
			viewholder = new BookViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.panelitem_book_info, parent, false));
			break;
		case TITLE_TYPE:
			viewholder = new TitleViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.panelitem_title, parent, false));
			break;
		default:
			viewholder = new BookViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.panelitem_book_info, parent, false));
			break;
		}
		return viewholder;
	}

	private void setMRView(int column, MRViewHolder holder) {
		// Room headers start at column 1, so column - 1 indexes mrList.
		MRBookBean bookBean = mrList.get(column - 1);
		if (bookBean != null && column > 0) {
			setMRUnitLayWidth(holder);
			holder.mrTextView.setText(bookBean.getRoomName());
		}
	}

	private void setTimeView(int row, TimeViewHolder holder) {
		// Time labels start at row 1, so row - 1 indexes timeList.
		String time = timeList.get(row - 1);
		if (time != null && row > 0) {
			holder.timeTextView.setText(time);
		}
	}

	private void setBookView(int row, int column, BookViewHolder holder) {
		holder.setIsRecyclable(false);// 禁止view 复用
		// Until setOrdersList supplies a non-empty matrix, booking cells stay as inflated with no
		// width, colours or listeners.
		if (bookList != null && bookList.size() > 0) {
			setBookUnitLayWidth(holder);
			// The outer list is indexed by time row and the inner list by room column; row 3,
			// column 2 reads bookList.get(2).get(1).
			BookPanelItem order = bookList.get(row - 1).get(column - 1);
			if (order != null) {
				// Each cell needs at least six sub-slot entries, one per top view.
				fillState(holder.top1, order.bookPanelMinItems.get(0));
				fillState(holder.top2, order.bookPanelMinItems.get(1));
				fillState(holder.top3, order.bookPanelMinItems.get(2));
				fillState(holder.top4, order.bookPanelMinItems.get(3));
				fillState(holder.top5, order.bookPanelMinItems.get(4));
				fillState(holder.top6, order.bookPanelMinItems.get(5));
			}
			// Listeners are attached even when order is null; onClick then ignores the click.
			holder.top1.setOnClickListener(new BookOnClickListener(order, 0, row, column));
			// Each listener keeps its sub-slot index (0 to 5) plus row and column, which onClick
			// needs to find the sub-slot and compute its time.
			holder.top2.setOnClickListener(new BookOnClickListener(order, 1, row, column));
			holder.top3.setOnClickListener(new BookOnClickListener(order, 2, row, column));
			holder.top4.setOnClickListener(new BookOnClickListener(order, 3, row, column));
			holder.top5.setOnClickListener(new BookOnClickListener(order, 4, row, column));
			holder.top6.setOnClickListener(new BookOnClickListener(order, 5, row, column));
		}
	}

	private void fillState(View v, BookPanelMinItem item) {
		// Maps each of the four sub-slot states to its own background drawable.
		switch (item.state) {
		case Pass:
			v.setBackgroundResource(R.drawable.bg_room_blue_begin_with_stroke);
			break;
		case Wait:
			v.setBackgroundResource(R.drawable.bg_room_red_begin_with_stroke);
			break;
		case Select:
			v.setBackgroundResource(R.drawable.bg_room_green_begin_with_stroke);
			break;
		case Blank:
			v.setBackgroundResource(R.drawable.panelitem_bg_white_trans_stroke);
			break;
		}
	}

	private void setBookUnitLayWidth(BookViewHolder holder) {
		// A width of 0 means setBookunitWidth was never given a value, so the default applies.
		int width = bookunitWidth == 0 ? defaultUnitWidth : bookunitWidth;
		// The cell and all six sub-slots get the same width, which matches the room header width
		// set in setMRUnitLayWidth so columns line up.
		holder.view.getLayoutParams().width = width;
		holder.top1.getLayoutParams().width = width;
		holder.top2.getLayoutParams().width = width;
		holder.top3.getLayoutParams().width = width;
		holder.top4.getLayoutParams().width = width;
		holder.top5.getLayoutParams().width = width;
		holder.top6.getLayoutParams().width = width;
	}

	private void setMRUnitLayWidth(MRViewHolder holder) {
		int width = bookunitWidth == 0 ? defaultUnitWidth : bookunitWidth;
		// Same width rule as booking cells, so the header stays aligned with its column.
		holder.view.getLayoutParams().width = width;
	}

	public void setMRInfoList(List<MRBookBean> infos) {
		// The list is kept by reference, and getColumnCount reads its size.
		this.mrList = infos;
	}

	public void setTimeInfoList(List<String> infos) {
		this.timeList = infos;
	}

	public void setOrdersList(List<List<BookPanelItem>> orderList) {
		// The previous lastItem belongs to the matrix being replaced, so it is cleared.
		lastItem = null;
		this.bookList = orderList;
	}

	public void setDayTime(long davytime) {
		daytime = davytime;
	}

	public void setTimespace(int timespace) {
		this.timespace = timespace;
	}

	@Override
	public int getItemViewType(int row, int column) {
		// The corner is checked first; otherwise column == 0 would classify it as a time cell.
		if (column == 0 && row == 0) {
			return TITLE_TYPE;
		}
		if (column == 0) {
			return TIME_TYPE;
		} else if (row == 0) {
			return MR_TYPE;
		} else {
			return BOOK_TYPE;
		}
	}

	private static class TimeViewHolder extends RecyclerView.ViewHolder {

		public TextView timeTextView;

		public TimeViewHolder(View itemView) {
			super(itemView);
			timeTextView = (TextView) itemView.findViewById(R.id.time_tv);
		}

	}

	private static class MRViewHolder extends RecyclerView.ViewHolder {

		public View view;
		public TextView mrTextView;

		public MRViewHolder(View itemView) {
			super(itemView);
			view = itemView;
			mrTextView = (TextView) itemView.findViewById(R.id.mr_name_tv);
		}

	}

	private static class BookViewHolder extends RecyclerView.ViewHolder {

		public View view;
		public TextView booknumTextView;
		public TextView top1;
		public TextView top2;
		public TextView top3;
		public TextView top4;
		public TextView top5;
		public TextView top6;

		public BookViewHolder(View itemView) {
			super(itemView);
			view = itemView;
			booknumTextView = (TextView) itemView.findViewById(R.id.book_num_tv);
			top1 = (TextView) itemView.findViewById(R.id.panel_item_top1);
			top2 = (TextView) itemView.findViewById(R.id.panel_item_top2);
			top3 = (TextView) itemView.findViewById(R.id.panel_item_top3);
			top4 = (TextView) itemView.findViewById(R.id.panel_item_top4);
			top5 = (TextView) itemView.findViewById(R.id.panel_item_top5);
			top6 = (TextView) itemView.findViewById(R.id.panel_item_top6);
		}
	}

	private static class TitleViewHolder extends RecyclerView.ViewHolder {

		public TextView titleTextView;

		public TitleViewHolder(View itemView) {
			super(itemView);
			// Looks up the title view by an id from the androidx.media R class.
			titleTextView = (TextView) itemView.findViewById(androidx.media.R.id.title);
		}

	}

	/**
	 * Captures the cell and position at bind time, but reads daytime, timespace, bookList and
	 * lastItem from the adapter when clicked.
	 */
	private class BookOnClickListener implements View.OnClickListener {

		private BookPanelItem order;
		private int selectIndex, row, column;

		public BookOnClickListener(BookPanelItem order, int selectIndex, int row, int column) {
			this.order = order;
			this.selectIndex = selectIndex;
			this.row = row;
			this.column = column;
		}

		@Override
		public void onClick(View v) {
			// Cells with no BookPanelItem ignore clicks.
			if (order == null) {
				return;
			}
			BookPanelMinItem boothItem = order.bookPanelMinItems.get(selectIndex);
			MRBookBean book = boothItem.mrBookBean;
			BookPanelItem.State state = boothItem.state;
			// Pass and Wait sub-slots carry an existing booking, whose bean is sent to the detail
			// screen.
			if (state == BookPanelItem.State.Pass || state == BookPanelItem.State.Wait) {
				// 打开会议详情界面
				Intent i = new Intent(mContext, LaunchMeetingDetailActivity.class);
				i.putExtra("extra_bean", book);
				i.putExtra("back", mContext.getResources().getString(R.string.back));
				mContext.startActivity(i);
			} else {
				// Select and Blank sub-slots fall through to selection, starting with the time
				// computed from row, sub-slot index and day start.
				long time = MRUtil.getClickStartTime(order, row, selectIndex, daytime);
				// A start time at or before now is rejected with a toast.
				if (time <= System.currentTimeMillis()) {
					T.showShort(CAMApp.getInstance(), "所选时间不能早于当前时间");
				} else {
					int interval = MRUtil.getClickInterval(order, selectIndex);
					// An interval of 0 or less skips the minimum check; with timespace 30, an
					// interval of 15 shows the toast and 45 proceeds.
					if (interval > 0 && interval < timespace) {
						T.showShort(CAMApp.getInstance(),
								"所选时间范围小于发起会议时间间隔" + timespace + "分钟，请重新选择");
					} else {
						// lastItem still holds the earlier cell at this call and is only replaced
						// after the redraw.
						MRUtil.changeSelectState(bookList, lastItem, row, column, selectIndex);
						// Without a panel set, the selection changes in bookList but the grid is
						// not redrawn.
						if (scrollablePanel != null)
							scrollablePanel.notifyDataSetChanged();
						lastItem = order;
					}
				}
			}
		}

	}




}
