/*
 * Shows one day's bookings for a set of meeting rooms as a scrollable time grid, and lets the user
 * filter rooms, change the day and book a selected time range. Rooms come from the launching
 * intent. onCreate starts the facility fetch and, if no config is cached, the config fetch;
 * showOrQueryBooks then sizes the columns by room count and asks MRBookTask for that day's
 * bookings. booklistHandler turns the reply into panel items through MRUtil and binds the panel.
 * The filter popup and the date controls all change state and lead back to showOrQueryBooks. The
 * selected cells are kept in MRUtil's static selection, which is reset before each booking query
 * and read by the add button.
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvonia.cam.android.meetingroom.adapter.DateChooseAdapter;
import com.cyvonia.cam.android.meetingroom.adapter.MrBookPanelAdapter;
import com.cyvonia.cam.android.meetingroom.adapter.TagAdapter;
import com.cyvonia.cam.android.meetingroom.bean.DateRangeBean;
import com.cyvonia.cam.android.meetingroom.bean.FacilityBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.bean.MRConfigBean;
import com.cyvonia.cam.android.meetingroom.bean.SelectRange;
import com.cyvonia.cam.android.meetingroom.task.FacilityTask;
import com.cyvonia.cam.android.meetingroom.task.GetMRConfigTask;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.meetingroom.util.DecimalWatcher;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.flowtag.FlowTagLayout;
import com.cyvonia.cam.android.phone.view.flowtag.OnTagSelectListener;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.kelin.scrollablepanel.library.ScrollablePanel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 会议室时间轴样式的预定界面
 * 
 */
public class MRBookByTimeActivity extends BaseWatcherActivity {
	/**
	 * Request code for LaunchMeetActivity. On RESULT_OK, onActivityResult reloads the bookings for
	 * the current day.
	 */
	public static final int FORRESULT_LAUNCHMEET = 1001;
	private LayoutProportion lp;
	private CAMApp app;

	private ImageView img_back;
	private TextView tv_back, tv_title;
	private String backText;
	private RelativeLayout noDataLayout;
	private LinearLayout addLayout;
	private RecyclerView topChooseDateRv;
	private ScrollablePanel mrBookPanel;
	private DateChooseAdapter dateChooseAdapter;
	private MrBookPanelAdapter scrollablePanelAdapter;
	private RelativeLayout baffleLayout;
	private RelativeLayout titeLayout;
	private RelativeLayout statesignsLayout;
	private PopupWindow popupWindow;
	private View popupView;
	/**
	 * Rooms shown as grid columns, starting from EXTRA_MRS or an empty list. Each successful
	 * filter query replaces them. The add button maps the panel column minus one to an index in
	 * this list.
	 */
	private ArrayList<MRBookBean> rooms;
	public static final String EXTRA_MRS = "extra_mrs";
	private TextView tv_nodata;
	private View popAnchor;
	/**
	 * Facility ids sent with every room query. Only setFacilitys rebuilds this list, from
	 * tempSelectIDList on submit; the clean button empties it.
	 */
	private ArrayList<String> selectIds = new ArrayList<String>();
	/**
	 * Copy of facilityList that is bound to the tag adapter. Its isSelected flags record the last
	 * submitted filter, so reopening the popup shows those tags.
	 */
	private ArrayList<FacilityBean> facilityAllList = new ArrayList<>();
	private ArrayList<FacilityBean> facilityList = new ArrayList<FacilityBean>();
	private FlowTagLayout tagLayout;
	private TagAdapter tagAdapter;
	/**
	 * Set once a facility fetch has returned, whether it succeeded or failed. The filter click
	 * uses it to decide whether to build the popup at once or fetch first.
	 */
	private boolean isFacilityFinish = false;
	/**
	 * Holds a single room with an empty name, so an empty grid can still be drawn when there are
	 * no rooms or a query fails.
	 */
	private ArrayList<MRBookBean> virtualRooms = new ArrayList<MRBookBean>();
	/**
	 * Positions in facilityAllList that are ticked in the popup but not yet submitted.
	 */
	private List<Integer> tempSelectIDList = new ArrayList<>();
	/**
	 * Day being shown, in milliseconds. It starts at the current time of day; a day chosen in the
	 * date picker is parsed from yyyy-MM-dd, so it falls at midnight.
	 */
	private long selectDayTime;
	/**
	 * Column widths picked by showOrQueryBooks according to how many rooms are shown.
	 */
	private int oneUnitWidth;
	private int twoUnitWidth;
	private int threeUnitWidth;
	private int aboveThressUntiWidth;
	/**
	 * Grid time step passed to the panel adapter. It keeps this default until a config supplies
	 * its own value.
	 */
	private int timespace = 5;

	/**
	 * initData must run before initUI, because initUI reads lp, backText and selectDayTime. The
	 * facility fetch reports to facilityHandler, which builds the popup ahead of the first filter
	 * tap.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_mrbookbytime);
		initData();
		initUI();
		if (facilityList != null && facilityList.size() != 0) {
			isFacilityFinish = true;
		} else {
			new FacilityTask(this, facilityHandler, null).getList();
		}

		// With no cached config, the blocking layer is shown and mrConfigHandler starts the first
		// booking load. Otherwise bookings load at once and the cached timespace is applied.
		if (CAMApp.getInstance().mrConfigBean == null) {// 会议室配置信息为空
			baffleLayout.setVisibility(View.VISIBLE);
			new GetMRConfigTask(this, mrConfigHandler, null).getMRConfig();
		} else {
			showOrQueryBooks();// 刷新数据
			timespace = CAMApp.getInstance().mrConfigBean.timespace;
			if (scrollablePanelAdapter != null) {
				scrollablePanelAdapter.setTimespace(timespace);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored. The group result can only come from the
		// popup's group row, so edt_group already exists by then.
		if (resultCode != RESULT_OK) return;

		switch (requestCode) {
		case FORRESULT_LAUNCHMEET:
			// 发起会议成功后刷新数据
			showOrQueryBooks();
			break;
		case FORRESULT_GROUP:
			String group = data.getStringExtra("group");
			edt_group.setText(group);
			break;
		default:
			break;
		}
	}

	/**
	 * A numeric bound of -1 means that bound is unset; the clean button passes null for the name
	 * and the group.
	 */
	private void queryMRs(String name, String groupid, double area_from, double area_to, int contain_from,
			int contain_to, ArrayList<String> ids) {
		new MRBookTask(this, roomlistHandler, null).getListNew(name, groupid, area_from, area_to, contain_from,
				contain_to, ids);
	}

	/**
	 * Hides the blocking layer either way. what 0 replaces rooms and reloads bookings. what 2
	 * shows the message and the empty grid and keeps the old rooms list.
	 */
	private Handler roomlistHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				rooms = (ArrayList<MRBookBean>) msg.obj;
				// 查询会议室预订情况
				showOrQueryBooks();
				break;
			case 2:
				String info = (String) msg.obj;
				if (!TextUtils.isEmpty(info))
					T.showShort(MRBookByTimeActivity.this, info);
				showNodate(true);
				break;
			}
			return true;
		}
	});

	/**
	 * Clears MRUtil's selection first, so cells picked for an earlier day or room set cannot reach
	 * LaunchMeetActivity against the new grid.
	 */
	private void queryMRBooks(ArrayList<MRBookBean> rooms, long timeStemp) {
		MRUtil.resetSelectItems();
		baffleLayout.setVisibility(View.VISIBLE);
		new MRBookTask(this, booklistHandler, null).query(timeStemp, MRUtil.getMRIDs(rooms));
	}

	/**
	 * On success, panel items are built from the booking reply. On failure they are built with
	 * null booking data, so the rooms still show without bookings. Both paths then rebind the
	 * panel.
	 */
	private Handler booklistHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(android.view.View.GONE);
			// 是否显示无会议记录空视图
			showNodate(false);
			switch (msg.what) {
			case 0:
				ArrayList mridDateDis = (ArrayList) msg.obj;
				scrollablePanelAdapter.setOrdersList(MRUtil.buildBookPanelItems(selectDayTime, rooms,
						mridDateDis));

				break;
			case 2:
				String errMsg = (String) msg.obj;
				if (!TextUtils.isEmpty(errMsg))
					T.showShort(MRBookByTimeActivity.this, errMsg);
				scrollablePanelAdapter.setOrdersList(
						MRUtil.buildBookPanelItems(selectDayTime, rooms, null));
				break;
			}

			scrollablePanelAdapter.setMRInfoList(rooms);
			mrBookPanel.setPanelAdapter(scrollablePanelAdapter);
			// Today's grid scrolls to the index MRUtil.getScrollIndex gives; any other day scrolls
			// to the fixed index 18.
			mrBookPanel.scrollToPosition(MRUtil.isToday(selectDayTime) ? MRUtil.getScrollIndex() : 18);
			return true;
		}

	});

	private void initUI() {
		// The progress view is inflated and placed inside baffleLayout, then Helper.waitingOff is
		// called on baffleLayout before any request starts.
		View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) view.findViewById(R.id.progressBar1));
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		statesignsLayout = (RelativeLayout) findViewById(R.id.state_signs_lay);
		baffleLayout.addView(view);
		Helper.waitingOff(baffleLayout);
		popAnchor = findViewById(R.id.pop_anchor);

		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);

		RelativeLayout lay_back = (RelativeLayout) findViewById(R.id.back_lay);
		lay_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goback();
			}
		});
		img_back = (ImageView) findViewById(R.id.back_list_img);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(selectDayTime)));

		ImageView leavehistory_list_none_img = (ImageView) findViewById(R.id.leavehistory_list_none_img);
		// The empty-state image is a square 2.5 title heights wide, e.g. titleH 120 gives 120*5/2
		// = 300 px.
		Helper.setHeightAndWidth(leavehistory_list_none_img, lp.titleH * 5 / 2,
				lp.titleH * 5 / 2);

		if (!TextUtils.isEmpty(backText)) tv_back.setText(backText);

		RelativeLayout selDateLay = (RelativeLayout) findViewById(R.id.select_date_layout);
		selDateLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChooseDate();
			}

		});

		LinearLayout filterLayout = (LinearLayout) findViewById(R.id.filterLayout);
		filterLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// On the first tap the popup is built directly if the facilities have arrived;
				// otherwise they are fetched and popClickHandler builds and shows it. Later taps
				// go to updatePop, which toggles the popup.
				if (popupWindow == null) {
					if (isFacilityFinish) {
						initPopWindow();
						updatePop();
					} else {
						baffleLayout.setVisibility(View.VISIBLE);
						new FacilityTask(MRBookByTimeActivity.this, popClickHandler, null).getList();
					}
				} else {
					updatePop();
				}
			}

		});

		filterLayout.setVisibility(android.view.View.VISIBLE);

		titeLayout.getLayoutParams().height = lp.titleH;
		img_back.getLayoutParams().height = lp.title_backH;
		img_back.getLayoutParams().width = lp.title_backW;

		addLayout = (LinearLayout) findViewById(R.id.addLayout);
		addLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MRBookByTimeActivity.this, LaunchMeetActivity.class);
				// The range is null when no cells are selected; LaunchMeetActivity then opens with
				// no times and no room. The last argument of getSelectTime is false for the range
				// start and true for its end.
				SelectRange range=MRUtil.getSelectTimeRange();
				if(range!=null){
					long datetime_from = MRUtil.getSelectTime(range.startrow,range.startindex, selectDayTime, false);
					long datetime_to = MRUtil.getSelectTime(range.endrow, range.endindex, selectDayTime, true);
					intent.putExtra("extra_start_time", datetime_from);
					intent.putExtra("extra_end_time", datetime_to);
					if (scrollablePanelAdapter != null) {
						// The room index is the last selected column minus one, e.g. column 2
						// gives rooms.get(1). The size check keeps the index from running past the
						// room list.
						int arrayIndex = scrollablePanelAdapter.lastItem.column - 1;
						if (arrayIndex < rooms.size()) intent.putExtra("extra_mr", rooms.get(arrayIndex));
					}
				}
				startActivityForResult(intent, FORRESULT_LAUNCHMEET);
				MRBookByTimeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		tv_nodata = (TextView) findViewById(R.id.leavehistory_list_none_text);
		tv_nodata.setText("暂无会议数据");

		topChooseDateRv = (RecyclerView) findViewById(R.id.top_datechoose_rv);
		mrBookPanel = (ScrollablePanel) findViewById(R.id.mr_book_scrollable_panel);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		topChooseDateRv.setLayoutManager(layoutManager);
		// Builds the scrollable date strip around the selected day and scrolls it so that day is
		// visible.
		DateRangeBean dateRangeBean = MRUtil.buildCalendars(selectDayTime);
		dateChooseAdapter = new DateChooseAdapter(this, dateRangeBean, new DateChooseListener());
		topChooseDateRv.setAdapter(dateChooseAdapter);
		topChooseDateRv.scrollToPosition(dateRangeBean.currentDayIndex);
		// The panel adapter gets its time rows, day and timespace here, before any room or booking
		// data exists.
		scrollablePanelAdapter = new MrBookPanelAdapter(this);
		scrollablePanelAdapter.setScrollablePanel(mrBookPanel);
		scrollablePanelAdapter.setTimeInfoList(MRUtil.buildTimeS());
		scrollablePanelAdapter.setDayTime(selectDayTime);
		scrollablePanelAdapter.setTimespace(timespace);
	}

	/**
	 * Picks the column width, then queries bookings, or shows the empty grid when there are no
	 * rooms. Four or more rooms get the fixed 90dp width and scroll sideways; one to three rooms
	 * share the screen width left of the time column. For example, 1080 px with 52dp at density 3
	 * (156 px) leaves 924 px, so three rooms get 308 px each.
	 */
	private void showOrQueryBooks() {
		// 按照会议室个数设置条目宽度，已达到填充效果
		int mrNum = rooms.size(); // 会议室数量
		if (mrNum > 0) {
			if (mrNum > 3) {
				scrollablePanelAdapter.setBookunitWidth(aboveThressUntiWidth);
			} else if (mrNum > 2) {
				scrollablePanelAdapter.setBookunitWidth(threeUnitWidth);
			} else if (mrNum > 1) {
				scrollablePanelAdapter.setBookunitWidth(twoUnitWidth);
			} else {
				scrollablePanelAdapter.setBookunitWidth(oneUnitWidth);
			}
			// 有数据，查询
			queryMRBooks(rooms, selectDayTime);
		} else {
			// 否则显示空数据界面
			showNodate(true);
		}
	}

	/**
	 * true shows the empty layout and draws the grid for virtualRooms with no bookings. false
	 * hides the empty layout and shows the state legend; booklistHandler calls it with false
	 * before binding real data.
	 */
	private void showNodate(boolean isShow) {
		if (isShow) {
			noDataLayout.setVisibility(View.VISIBLE);
			statesignsLayout.setVisibility(View.GONE);
			scrollablePanelAdapter.setMRInfoList(virtualRooms);
			scrollablePanelAdapter.setOrdersList(
					MRUtil.buildBookPanelItems(selectDayTime, virtualRooms, null));
			mrBookPanel.setPanelAdapter(scrollablePanelAdapter);
			mrBookPanel.scrollToPosition(MRUtil.isToday(selectDayTime) ? MRUtil.getScrollIndex() : 18);
		} else {
			noDataLayout.setVisibility(View.GONE);
			statesignsLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		app = CAMApp.getInstance();
		lp = app.getProportion();
		backText = getIntent().getStringExtra("back");
		rooms = (ArrayList<MRBookBean>) getIntent().getSerializableExtra(EXTRA_MRS);
		if (rooms == null) rooms = new ArrayList<MRBookBean>();
		selectDayTime = Calendar.getInstance().getTimeInMillis();
		// Clears any selection left in MRUtil's static state, so a new screen starts with nothing
		// selected.
		MRUtil.resetSelectItems();

		MRBookBean virtualMeet = new MRBookBean();
		virtualMeet.setRoomName("");
		virtualRooms.add(virtualMeet);

		// Reserves 52dp on the left for the time column; the rest of the screen width is split
		// among the room columns.
		int leadWidth = DensityUtil.dip2px(this, 52);
		int mr_aviliable_width = DensityUtil.getScreenWidth(this) - leadWidth;

		aboveThressUntiWidth = (int) (DensityUtil.dip2px(this, 90));
		threeUnitWidth = mr_aviliable_width / 3;
		twoUnitWidth = mr_aviliable_width / 2;
		oneUnitWidth = mr_aviliable_width;
	}

	private class DateChooseListener implements DateChooseAdapter.SelectDateListener {

		@Override
		public void onSelectDate(int index, long dayTime) {
			selectDayTime = dayTime;
			tv_title.setText(DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(dayTime)));
			if (scrollablePanelAdapter != null) scrollablePanelAdapter.setDayTime(selectDayTime);
			// 有数据，查询
			showOrQueryBooks();
		}

	}

	/**
	 * On failure facilityList keeps its earlier value. The popup is still built, so the filter
	 * opens without facility tags.
	 */
	private Handler facilityHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				facilityList = (ArrayList<FacilityBean>) msg.obj;
			}
			isFacilityFinish = true;
			initPopWindow();
			return true;
		}
	});

	/**
	 * Reached after the fetch started by a filter tap. It does not read the message; it builds the
	 * popup from facilityList as it stands and shows it at once.
	 */
	private Handler popClickHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(android.os.Message msg) {
			isFacilityFinish = true;
			baffleLayout.setVisibility(View.GONE);
			initPopWindow();
			updatePop();
			return true;
		}
	});

	/**
	 * Each call inflates a new popup and rebinds all the edit fields. facilityHandler and
	 * popClickHandler can both call it, and the later call replaces the earlier popup.
	 */
	private void initPopWindow() {
		popupView = LayoutInflater.from(this).inflate(R.layout.vertical_mr_pop, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout mPopLayout = (RelativeLayout) popupView.findViewById(R.id.rl_pop);
		mPopLayout.getLayoutParams().width = lp.popWidth;

		// Sizes come from the popup width. For example, with popWidth 900 and density 3: area
		// fields (900-228)/2 = 336, buttons 450, tags (900-180)/3 = 240.
		int areaWidth = (lp.popWidth - DensityUtil.dip2px(this, 76)) / 2;
		int btnWidth = (int) (lp.popWidth / 2);
		int tagWidth = (int) ((lp.popWidth - DensityUtil.dip2px(this, 60)) / 3);

		edt_name = (EditText) popupView.findViewById(R.id.edt_name);
		edt_group = (EditText) popupView.findViewById(R.id.edt_group);
		ImageView img_group = (ImageView) popupView.findViewById(R.id.img_group);
		groupRightLayout = (RelativeLayout) popupView.findViewById(R.id.groupRightLayout);
		edt_area_from = (EditText) popupView.findViewById(R.id.edt_area_from);
		edt_area_to = (EditText) popupView.findViewById(R.id.edt_area_to);
		edt_contain_from = (EditText) popupView.findViewById(R.id.edt_contain_from);
		edt_contain_to = (EditText) popupView.findViewById(R.id.edt_contain_to);
		edt_area_from.addTextChangedListener(new DecimalWatcher(edt_area_from,2,11));
		edt_area_to.addTextChangedListener(new DecimalWatcher(edt_area_to,2,11));
		Button btn_submit = (Button) popupView.findViewById(R.id.btn_submit);
		Button btn_clean = (Button) popupView.findViewById(R.id.btn_clean);
		edt_area_from.getLayoutParams().width = areaWidth;
		edt_area_to.getLayoutParams().width = areaWidth;
		edt_contain_from.getLayoutParams().width = areaWidth;
		edt_contain_to.getLayoutParams().width = areaWidth;
		btn_clean.getLayoutParams().width = btnWidth;
		btn_submit.getLayoutParams().width = btnWidth;

		Helper.setHeightAndWidth(img_group, lp.item_enter, lp.item_enter);
		groupRightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideAllEdit();
				Intent intent = new Intent();
				intent.setClass(MRBookByTimeActivity.this, MRChooseGroupActivity.class);
				startActivityForResult(intent, FORRESULT_GROUP);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// A tap on the popup root, outside the inner panel, closes the popup.
		popupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});

		// 清除
		btn_clean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Resets every filter to unset and re-queries at once. The popup stays open.
				groupStr = null;
				nameStr = null;
				area_from = -1;
				area_to = -1;
				contain_from = -1;
				contain_to = -1;
				edt_name.setText("");
				edt_group.setText("");
				edt_area_from.setText("");
				edt_area_to.setText("");
				edt_contain_from.setText("");
				edt_contain_to.setText("");
				selectIds.clear();
				tempSelectIDList.clear();
				cleanFacilityChoose();
				tagAdapter.notifyDataSetChanged();
				baffleLayout.setVisibility(View.VISIBLE);
				queryMRs(nameStr, groupStr, area_from, area_to, contain_from, contain_to, selectIds);
			}
		});

		// 提交
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				nameStr = edt_name.getText().toString().trim();
				groupStr = edt_group.getText().toString().trim();
				String area_from_str = edt_area_from.getText().toString().trim();
				String area_to_str = edt_area_to.getText().toString().trim();
				String contain_from_str = edt_contain_from.getText().toString().trim();
				String contain_to_str = edt_contain_to.getText().toString().trim();

				// Empty or non-numeric input makes the bound -1, which is sent as no bound.
				try {
					area_from = Double.parseDouble(area_from_str);
				}
				catch (NumberFormatException e) {
					area_from = -1;
				}
				try {
					area_to = Double.parseDouble(area_to_str);
				}
				catch (NumberFormatException e) {
					area_to = -1;
				}
				try {
					contain_from = Integer.parseInt(contain_from_str);
				}
				catch (NumberFormatException e) {
					contain_from = -1;
				}
				try {
					contain_to = Integer.parseInt(contain_to_str);
				}
				catch (NumberFormatException e) {
					contain_to = -1;
				}
				// A bound entered as zero (areas checked with Helper.isZero) blocks the submit
				// with a message and leaves the popup open.
				if (Helper.isZero(area_from) || Helper.isZero(area_to) || contain_from == 0
						|| contain_to == 0) {
					T.showShort(MRBookByTimeActivity.this, "请输入大于0的数");
					return;
				}
				popupWindow.dismiss();
				// Must run before queryMRs, so that selectIds holds the ids of the tags just
				// submitted.
				setFacilitys();
				baffleLayout.setVisibility(View.VISIBLE);
				queryMRs(nameStr, groupStr, area_from, area_to, contain_from, contain_to, selectIds);
			}
		});

		tagLayout = (FlowTagLayout) popupView.findViewById(R.id.tagLayout);
		tagLayout.getLayoutParams().width = lp.popWidth - DensityUtil.dip2px(this, 15);
		tagAdapter = new TagAdapter(this, new ArrayList<FacilityBean>());
		tagAdapter.setDefaultTagWidth(tagWidth);
		// 多选模式
		tagLayout.setTagCheckedMode(2);
		tagLayout.setVisibility(View.GONE);
		tagLayout.setAdapter(tagAdapter);
		tagLayout.setOnTagSelectListener(new OnTagSelectListener() {

			@Override
			public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
				// Only records the ticked positions; they take effect when the user submits.
				tempSelectIDList = selectedList;
			}
		});

		// Copies the facilities and clears every isSelected flag, so a newly built popup starts
		// with no tags ticked.
		if (facilityList != null && facilityList.size() > 0) {
			facilityAllList.clear();
			facilityAllList.addAll(facilityList);
			for (int i = 0; i < facilityAllList.size(); i++) {
				facilityAllList.get(i).isSelected = false;
			}
			tagAdapter.setList(facilityAllList);
			tagLayout.setVisibility(View.VISIBLE);
		} else {
			facilityAllList.clear();
			tagLayout.setVisibility(View.GONE);
		}

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int pupwidth = outMetrics.widthPixels;
		int pupheight = outMetrics.heightPixels;
		popupView.measure(pupwidth, pupheight);
		// The background drawable, focus and outside touch together let a tap outside the popup,
		// or the back key, close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		// 点击其他地方消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

	}

	private class CheckFacility implements Runnable {

		@Override
		public void run() {
			if (!isFacilityFinish) {
				try {
					Thread.sleep(1000);
				}
				catch (Throwable e) {
				}
			}
			popClickHandler.sendEmptyMessage(0);

		}
	}

	/**
	 * Unticks every facility in facilityAllList; the tag adapter shows the change only when
	 * notified or reset.
	 */
	private void cleanFacilityChoose() {
		for (int i = 0; i < facilityAllList.size(); i++) {
			facilityAllList.get(i).isSelected = false;
		}
	}

	/**
	 * Closes the popup if it is showing. Otherwise it refills the fields from the last submitted
	 * values and opens it, so edits that were never submitted are dropped. Bounds of -1 show as
	 * empty fields.
	 */
	private void updatePop() {
		if (popupWindow == null) return;
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			if (area_from != -1) {
				edt_area_from.setText(MRUtil.formatDouble(area_from));
			} else {
				edt_area_from.setText("");
			}
			if (area_to != -1) {
				edt_area_to.setText(MRUtil.formatDouble(area_to));
			} else {
				edt_area_to.setText("");
			}
			if (contain_from != -1) {
				edt_contain_from.setText(String.valueOf(contain_from));
			} else {
				edt_contain_from.setText("");
			}
			if (contain_to != -1) {
				edt_contain_to.setText(String.valueOf(contain_to));
			} else {
				edt_contain_to.setText("");
			}

			if (!StringUtil.isEmpty(nameStr))
				edt_name.setText(nameStr);
			else
				edt_name.setText("");
			if (!StringUtil.isEmpty(groupStr))
				edt_group.setText(groupStr);
			else
				edt_group.setText("");

			tagAdapter.setList(facilityAllList);
			popupWindow.showAsDropDown(popAnchor);
			popupWindow.update();
		}

	}

	private EditText edt_name, edt_group, edt_area_from, edt_area_to, edt_contain_from, edt_contain_to;
	private RelativeLayout groupRightLayout;

	/**
	 * -1 means no bound. Clean and any unparsable input both set this value.
	 */
	private double area_from = -1;
	private double area_to = -1;
	private int contain_from = -1;
	private int contain_to = -1;
	private String nameStr;
	private String groupStr;

	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public static final int FORRESULT_GROUP = 1002;

	/**
	 * The hardware back key goes through goback, so it uses the same exit animation as the title
	 * bar's back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens a date-only picker on the current day, limited to the range 1970 to 2099. The picked
	 * day becomes selectDayTime; the title, the date strip, the adapter day and the bookings then
	 * follow. A string that fails to parse leaves everything unchanged.
	 */
	private void showChooseDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		final CustomDatePicker datePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time) {
				try {
					Date date = format.parse(time);
					Calendar calendar = Calendar.getInstance();
					selectDayTime = date.getTime();
					calendar.setTimeInMillis(selectDayTime);
					tv_title.setText(DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(selectDayTime)));
					DateRangeBean dateRangeBean = MRUtil.buildCalendars(selectDayTime);
					if (dateChooseAdapter != null) {
						dateChooseAdapter.updateDateRange(dateRangeBean);
						topChooseDateRv.scrollToPosition(dateRangeBean.currentDayIndex);
					}
					if (scrollablePanelAdapter != null) scrollablePanelAdapter.setDayTime(selectDayTime);
					showOrQueryBooks();

				}
				catch (ParseException e) {
					e.printStackTrace();
				}

			}
		}, "1970年1月1日", "2099年12月31日");
		datePicker.showSpecificTime(false);
		datePicker.show(format.format(new Date(selectDayTime)));
	}

	/**
	 * Each field is null until the popup has been built, so every one is checked before the
	 * keyboard is hidden.
	 */
	private void hideAllEdit() {
		if (edt_name != null) Helper.hideInputMethod(this, edt_name);
		if (edt_group != null) Helper.hideInputMethod(this, edt_group);
		if (edt_area_from != null) Helper.hideInputMethod(this, edt_area_from);
		if (edt_area_to != null) Helper.hideInputMethod(this, edt_area_to);
		if (edt_contain_from != null) Helper.hideInputMethod(this, edt_contain_from);
		if (edt_contain_to != null) Helper.hideInputMethod(this, edt_contain_to);
	}

	/**
	 * Marks each ticked tag and collects its id. Positions past the list end are skipped; e.g. [0,
	 * 3] with three facilities selects only facility 0.
	 */
	private void setFacilitys() {
		cleanFacilityChoose();
		selectIds.clear();
		if (tempSelectIDList != null && tempSelectIDList.size() > 0) {
			for (int index : tempSelectIDList) {
				if (index < facilityAllList.size()) {
					facilityAllList.get(index).isSelected = true;
					selectIds.add(facilityAllList.get(index).id);
				}
			}
		}
	}

	/**
	 * Calls Helper.waitingOff on the blocking layer and loads bookings whatever the outcome. Only
	 * a successful, non-null config replaces timespace and passes it to the adapter.
	 */
	private Handler mrConfigHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Helper.waitingOff(baffleLayout);
			showOrQueryBooks();
			if (msg.what == 0) {
				MRConfigBean config = (MRConfigBean) msg.obj;
				if (config != null) {
					timespace = config.timespace;
					if (scrollablePanelAdapter != null) {
						scrollablePanelAdapter.setTimespace(timespace);
					}
				}
			}
			return true;
		}
	});

}
