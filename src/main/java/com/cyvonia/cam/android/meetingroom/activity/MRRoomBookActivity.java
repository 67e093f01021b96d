/*
 * Shows one meeting room's bookings for a chosen day under a collapsible week/month calendar, and
 * adds bookable free slots to the list. onCreate reads the room bean from the intent, fills in
 * missing open hours, then initView wires the calendar, list and header. Picking a date stores it
 * in saveSelectMonth and starts an MRBookTask query whose reply arrives in listHandler.
 * listHandler turns the gaps between bookings into free slots inside the room's open hours, sorts
 * everything by start time and hands the list to RoomBookAdapter. Row actions come back through
 * adapterHandler, and cancel replies and successful child-screen results re-run the same query for
 * saveSelectMonth.
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.meeting.activity.CreatMeetingActivity;
import com.cyvonia.cam.android.meeting.task.RequestCancelMeet;
import com.cyvonia.cam.android.meetingroom.adapter.RoomBookAdapter;
import com.cyvonia.cam.android.meetingroom.bean.MRBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.calendar.CollapseCalendarView;
import com.cyvonia.cam.android.utils.calendar.LocalDate;
import com.cyvonia.cam.android.utils.calendar.manager.CalendarManager;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class MRRoomBookActivity extends BaseWatcherActivity {

	private ListView listView;
	private RoomBookAdapter adapter;
	/**
	 * Bookings for the selected day; each successful query replaces it in listHandler, which then
	 * appends free slots before showing it.
	 */
	private ArrayList<MRBookBean> list= new ArrayList<MRBookBean>();
	private MRBean roomBean;
	private RelativeLayout baffleLayout, noDataLayout;
	private CalendarManager manager;
	private CollapseCalendarView calendarview;
	private LayoutProportion lp;
	/**
	 * saveMonth is set only by the month-change listener and feeds the audit screen's datetime;
	 * saveSelectMonth is set only by date selection and is the day every re-query uses.
	 */
	private LocalDate saveMonth, saveSelectMonth;
	private long saveStartTime, saveFinishtime;
	private RelativeLayout hasAuditLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mrroombook);
		roomBean = (MRBean) getIntent().getSerializableExtra("data");
		// An open time of zero or less counts as unset and becomes a whole-day bound (00:00 start,
		// 23:59 end), so the gap logic in listHandler always has both ends of the open window.
		if(roomBean != null && roomBean.getOpenStartTime() <= 0){
			roomBean.setOpenStartTime(MREditDetailActivity.getLongDate("00:00"));
		}
		if(roomBean != null && roomBean.getOpenEndTime() <= 0){
			roomBean.setOpenEndTime(MREditDetailActivity.getLongDate("23:59"));
		}
		// With no room bean the activity finishes without building any views; every handler below
		// reads roomBean without a null check and relies on this.
		if (roomBean == null) {
			T.showShort(MRRoomBookActivity.this, "暂无该会议室信息");
			goback();
		} else {
			initView();
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		lp = CAMApp.getInstance().getProportion();
		// Overlay with a progress bar that covers the screen while a request is in flight; each
		// request shows it and the response handlers hide it again.
		View baffleView = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);// 遮盖层
		ProgressBar progressBar = (ProgressBar) baffleView.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		// 无数据
		noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		ImageView img_guide_server_none = (ImageView) findViewById(R.id.leavehistory_list_none_img);
		Helper.setHeightAndWidth(img_guide_server_none, lp.titleH * 5 / 2,
				lp.titleH * 5 / 2);
		baffleLayout.addView(baffleView);
		Helper.waitingOff(baffleLayout);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		titleLayout.getLayoutParams().height = lp.titleH;
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(roomBean.getName());
		listView = (ListView) findViewById(R.id.listView);
		listView.setDividerHeight(0);
		// Returning false on every action lets the ListView still scroll; a move only collapses an
		// open month view back to week view.
		listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                default: 
                    return false;
                case MotionEvent.ACTION_MOVE:
                	// 滑动列表时收起月视图
                	if (manager.getState() == CalendarManager.State.MONTH) {
                		manager.toggleView();
                		calendarview.populateLayout();
                	}
                	return false;
                }
            }
        });
		calendarview = (CollapseCalendarView) findViewById(R.id.calendarview);
		calendarview.setNormalIcon4ludian();
		calendarview.setNormalTextAndAbnormalText("", "");
		calendarview.hideTopRightView();
		// Starts in week view on today; the range from year 100 to a hundred years ahead leaves
		// navigation practically unbounded.
		manager = new CalendarManager(LocalDate.now(),
				CalendarManager.State.WEEK,
				LocalDate.now().withYear(100),
				LocalDate.now().plusYears(100));
		manager.setMonthChangeListener(new CalendarManager.OnMonthChangeListener() {
			@Override
			public void monthChange(String date, LocalDate saveDate) {
				saveMonth = saveDate;
				CAMLog.d("MyDebug", "开始时间:" + saveMonth.getDate().getTime());
				calendarview.populateLayout();
			}
		});
		// The only place a day query starts from the UI; it also collapses the month view so the
		// list has room.
		calendarview.setDateSelectListener(new CollapseCalendarView.OnDateSelect() {
			@Override
			public void onDateSelected(LocalDate date) {
				saveSelectMonth = date;
				CAMLog.d("MyDebug", "时间:" + date.getDate().getTime());
				if (manager.getState() == CalendarManager.State.MONTH) {
					manager.toggleView();
					calendarview.populateLayout();
				}
				baffleLayout.setVisibility(View.VISIBLE);
				new MRBookTask(MRRoomBookActivity.this, listHandler, null).query(
						saveSelectMonth.getDate().getTime(), roomBean.getId());
			}
		});
		calendarview.init(manager);
		calendarview.populateLayout();
		// An optional "back" extra replaces the label next to the back arrow.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("back"))) {
			TextView tv_back = (TextView) findViewById(R.id.tv_back);
			tv_back.setText(getIntent().getStringExtra("back"));
		}
		Helper.setHeightAndWidth(img_back, lp.title_backH, lp.title_backW);
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goback();
			}
		});
		findViewById(R.id.tv_detail).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MRRoomBookActivity.this,
								MRRoomDetailActivity.class);
						intent.putExtra("data", roomBean);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
		ImageView img_arrow = (ImageView) findViewById(R.id.img_arrow);
		Helper.setHeightAndWidth(img_arrow, lp.item_enter,lp.item_enter);
		hasAuditLayout = (RelativeLayout)findViewById(R.id.hasAuditLayout);
		// Shown or hidden by listHandler according to the "hasaudit" flag of the last successful
		// query.
		hasAuditLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MRRoomBookActivity.this, MRMyBookActivity.class);
				intent.putExtra("data", roomBean.getId());
				intent.putExtra("datetime", saveMonth.getDate().getTime());
				intent.putExtra("type", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	/**
	 * Request codes checked in onActivityResult; both lead to the same re-query.
	 */
	private final int FORRESULT_ADDNOTIFY = 1001;// 创建会议
	private final int FORRESULT_ADDBOOK = 1002; // 预订
	/**
	 * what == 0 means success: obj is the booking list and the data bundle holds "hasaudit"; any
	 * other value means failure with an optional error string in obj.
	 */
	private Handler listHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			if (msg.what == 0) {
				list = (ArrayList<MRBookBean>) msg.obj;
				boolean hasAudit = msg.getData().getBoolean("hasaudit", false);
				int selectTime = Helper.isYesterdayOrToday(saveSelectMonth.getDate());
				// Free slots are computed only when Helper returns -1 or the selected day's time
				// is later than now; otherwise the list is shown as delivered. In the -1 case, a
				// slot start already in the past is moved up to now.
				if(selectTime == -1 || saveSelectMonth.getDate().getTime() > System.currentTimeMillis()){
					// Both open bounds are moved onto the selected day with getSelectLong, keeping
					// only their hour and minute.
					long openStartTime = getSelectLong(roomBean
							.getOpenStartTime(), saveSelectMonth.getDate()
							.getTime());
					long openEndTime = getSelectLong(roomBean
							.getOpenEndTime(), saveSelectMonth.getDate()
							.getTime());
					// With no bookings, a single slot spans the room's opening hours; it is added
					// only if the open end on the selected day is still ahead of now.
					if(list == null || list.size() == 0){
						if (list == null) {
							list = new ArrayList<MRBookBean>();
						}
						MRBookBean bookBean = new MRBookBean();
						if(selectTime == -1 && roomBean.getOpenStartTime() < System.currentTimeMillis()){
							bookBean.setStartTime(System.currentTimeMillis());
						} else {
							bookBean.setStartTime(roomBean.getOpenStartTime());
						}
						bookBean.setEndTime(roomBean.getOpenEndTime());
						if(openEndTime > System.currentTimeMillis()){
							// If the query delivered a null list, an empty one was created above
							// before this line is reached.
							list.add(bookBean);
						}
					} else {
						// The first item's start and the last item's end are taken as the booked
						// span, which only holds if the query returns bookings ordered by start
						// time.
						long startTime = list.get(0).getStartTime();
						long endTime = list.get(list.size() - 1).getEndTime();
						ArrayList<MRBookBean> noraml = new ArrayList<MRBookBean>();
						// Gaps between neighbours: booking i's end and booking i+1's start are
						// projected onto the selected day. A gap of at least five minutes (300000
						// ms) becomes a slot if it ends after now and starts no later than the
						// open end. For example, 10:00 to 10:03 is skipped, while 10:00 to 10:30
						// becomes a slot, or now to 10:30 when the -1 case applies and it is
						// 10:12.
						for (int i = 0; i < list.size() - 1; i++) {
							long startNormalTime = getSelectLong(list.get(i).getEndTime(), saveSelectMonth
									.getDate().getTime());
							long endNormalTime = getSelectLong(list
									.get(i + 1).getStartTime(), saveSelectMonth
									.getDate().getTime());
							if (endNormalTime - startNormalTime >= 5 * 60 * 1000) {
								if(endNormalTime > System.currentTimeMillis() && startNormalTime  <= openEndTime){
									MRBookBean bookBean = new MRBookBean();
									if(selectTime == -1 && startNormalTime < System.currentTimeMillis()){
										bookBean.setStartTime(System.currentTimeMillis());
									} else {
										bookBean.setStartTime(startNormalTime);
									}
									bookBean.setEndTime(endNormalTime);
									noraml.add(bookBean);
								}
							}
						}
						// Slots are gathered in a separate list and added after the loop, because
						// adding them inside it would grow list.size() and make the loop compare
						// slots against each other.
						list.addAll(noraml);
						// Leading gap between the open start and the first booking, if at least
						// five minutes long, still ahead of now and not after the open end.
						if (startTime - openStartTime >= 5 * 60 * 1000 && startTime > System.currentTimeMillis()  && startTime <= openEndTime) {
							MRBookBean bookBean = new MRBookBean();
							if(selectTime == -1 && openStartTime < System.currentTimeMillis()){
								bookBean.setStartTime(System.currentTimeMillis());
							} else {
								bookBean.setStartTime(openStartTime);
							}
							bookBean.setEndTime(startTime);
							list.add(bookBean);
						}
						// Trailing gap between the last booking's end and the open end, needing at
						// least five minutes and an open end after now.
						if (openEndTime - endTime >= 5 * 60 * 1000 && openEndTime > System.currentTimeMillis()) {
							MRBookBean bookBean = new MRBookBean();
							if(selectTime == -1 && endTime < System.currentTimeMillis()){
								bookBean.setStartTime(System.currentTimeMillis());
							} else {
								bookBean.setStartTime(endTime);
							}
							bookBean.setEndTime(openEndTime);
							list.add(bookBean);
						}
						// Orders by start time ascending so free slots sit between the bookings
						// they separate; a null element compares equal to anything.
						Comparator<MRBookBean> comparator = new Comparator<MRBookBean>() {
							public int compare(MRBookBean s1, MRBookBean s2) {
								if (s1 != null && s2 != null) {
									if (s1.getStartTime() > s2.getStartTime()) {
										return 1;
									}
									if (s1.getStartTime() < s2.getStartTime()) {
										return -1;
									}
									return 0;
								}
								return 0;
							}
						};
						Collections.sort(list, comparator);
					}
				}

				if (list == null || list.size() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					// The adapter is created once with adapterHandler for its row actions; later
					// results only swap its list.
					if (adapter == null) {
						adapter = new RoomBookAdapter(MRRoomBookActivity.this, list,
								adapterHandler);
						listView.setAdapter(adapter);
					} else {
						adapter.setList(list);
					}
					noDataLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				if(hasAudit){
					hasAuditLayout.setVisibility(View.VISIBLE);
				} else {
					hasAuditLayout.setVisibility(View.GONE);
				}
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				String strError = (String) msg.obj;
				if (!TextUtils.isEmpty(strError)) {
					T.showShort(MRRoomBookActivity.this, strError);
				}
			}
			return true;
		}
	});

	/**
	 * Row actions from RoomBookAdapter arrive here with the row's MRBookBean in obj, selected by
	 * what: 667 create meeting, 668 cancel meeting, 669 cancel booking, 670 book.
	 */
	private Handler adapterHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Passes the booking's id, times and the room's location; a RESULT_OK return
			// re-queries the day through onActivityResult.
			case 667:// 创建会议
				MRBookBean creatBean = (MRBookBean) msg.obj;
				Intent intent = new Intent(MRRoomBookActivity.this,
						CreatMeetingActivity.class);
				intent.putExtra("bookid", creatBean.getBookid());
				intent.putExtra("back", "会议室");
				intent.putExtra("starttime", creatBean.getStartTime());
				intent.putExtra("endtime", creatBean.getEndTime());
				intent.putExtra("location", roomBean.getLocation());
				startActivityForResult(intent, FORRESULT_ADDNOTIFY);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			// The meeting can only be cancelled with a non-empty trimmed reason; on an empty
			// reason the dialog stays open and a toast asks for one. The reply goes to
			// cancelBookHandler.
			case 668:// 取消会议
				MRBookBean mrCancelBookBean = (MRBookBean) msg.obj;
				final String canelId = mrCancelBookBean.getMeetingid();
				CustomDialog mDialog = new CustomDialog(MRRoomBookActivity.this);
				RelativeLayout dia_view = (RelativeLayout) LayoutInflater.from(
						MRRoomBookActivity.this).inflate(
						R.layout.dialog_face_audit_reason, null);
				final EditText edt_reason = (EditText) dia_view
						.findViewById(R.id.face_audit_reason);
				edt_reason.getLayoutParams().height = lp.tableRowH;
				mDialog.setTitle("取消原因");
				mDialog.setView(dia_view);
				mDialog.setCancelable(false);
				mDialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String strReason = edt_reason.getText().toString()
								.trim();
						if (!StringUtil.isEmpty(strReason)) {
							mDialog.dismiss();
							baffleLayout.setVisibility(View.VISIBLE);
							RequestCancelMeet.post(MRRoomBookActivity.this,
									canelId, strReason, cancelBookHandler);
						} else {
							Toast.makeText(MRRoomBookActivity.this,
									"必须填写取消原因", Toast.LENGTH_LONG).show();
						}
					}
				});
				mDialog.setNegativeButton("放弃", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.showDialog();
				break;
			// After confirmation the booking is cancelled by its book id, and the reply goes to
			// cancelBookHandler.
			case 669:// 取消预订
				final CustomDialog blueDialog = new CustomDialog(
						MRRoomBookActivity.this);
				blueDialog.setCancelable(false);
				blueDialog.setCanceledOnTouchOutside(false);
				blueDialog.setTitle("提示");
				blueDialog.setNegativeButton("放弃",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								blueDialog.dismiss();
							}
						});
				MRBookBean mrBookBean = (MRBookBean) msg.obj;
				final String cancelId = mrBookBean.getBookid();
				blueDialog.setMessage("是否取消预订？");
				blueDialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						baffleLayout.setVisibility(View.VISIBLE);
						new MRBookTask(MRRoomBookActivity.this, cancelBookHandler,null).bookCancel(cancelId);
						blueDialog.dismiss();
					}
				});
				blueDialog.showDialog();
				break;
			case 670:// 预定
				Intent intent2 = new Intent(MRRoomBookActivity.this,
						MRAddBookActivity.class);
				MRBookBean bookBean = (MRBookBean) msg.obj;
				// A start time is passed only if the slot begins more than five minutes from now;
				// at 9:00 a slot starting at 9:04 opens the booking screen with just the room.
				if(bookBean.getStartTime() > System.currentTimeMillis() + 5 * 60 * 1000){
					intent2.putExtra("starttime", bookBean.getStartTime());
				}
				intent2.putExtra("data", roomBean);
				startActivityForResult(intent2, FORRESULT_ADDBOOK);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			default:
				break;
			}

			return true;
		}
	});

	/**
	 * On success the overlay is shown again and the selected day is re-queried, so listHandler
	 * hides it once the refreshed list arrives; on failure only the error is shown and the list is
	 * left as it was.
	 */
	private Handler cancelBookHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			baffleLayout.setVisibility(View.GONE);
			if (msg.what == 0) {
				baffleLayout.setVisibility(View.VISIBLE);
				new MRBookTask(MRRoomBookActivity.this, listHandler, null).query(
						saveSelectMonth.getDate().getTime(), roomBean.getId());
			} else {
				String strError = (String) msg.obj;
				if (!TextUtils.isEmpty(strError)) {
					T.showShort(MRRoomBookActivity.this, strError);
				}
			}
			return true;
		}
	});

	/**
	 * Only RESULT_OK results refresh; any other result leaves the list untouched.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case FORRESULT_ADDNOTIFY:
				baffleLayout.setVisibility(View.VISIBLE);
				new MRBookTask(MRRoomBookActivity.this, listHandler, null).query(
						saveSelectMonth.getDate().getTime(), roomBean.getId());
				break;
			case FORRESULT_ADDBOOK:
				baffleLayout.setVisibility(View.VISIBLE);
				new MRBookTask(MRRoomBookActivity.this, listHandler, null).query(
						saveSelectMonth.getDate().getTime(), roomBean.getId());
				break;
			}
		}
	}

	/**
	 * Combines the hour and minute of timeMillis with the calendar day of datemillis in the
	 * default time zone. For example, any time at 14:30 with the selected day at midnight gives
	 * that day at 14:30. Seconds and milliseconds keep datemillis's values because set(year,
	 * month, day, hour, minute) does not touch them.
	 */
	private long getSelectLong(long timeMillis, long datemillis) {
		Calendar findCalendar = Calendar.getInstance();
		findCalendar.setTimeInMillis(timeMillis);
		int hours = findCalendar.get(Calendar.HOUR_OF_DAY) ;
		int minutes = findCalendar.get(Calendar.MINUTE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(datemillis);
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hours, minutes);
        return calendar.getTimeInMillis();
    }

	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * goback runs on the back key, and the event is still passed on to super.onKeyDown afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
		}
		return super.onKeyDown(keyCode, event);
	}

}
