/*
 * Shows the user's own schedule as a month calendar with a shift list below it. On creation and on
 * each month change it computes the month's range in epoch milliseconds and asks MySchedulingTask
 * for that range. The reply reaches getMySchedulingHandler, which turns each day's Schedules into
 * JSON entries keyed by date and hands them to the calendar view. Tapping a day asks ScheduleTask
 * for that day, and getScheduleHandler fills the shift list through MySchedulingShiftAdapter with
 * a rest row added. Each request raises the baffle overlay and each handler reply lowers it.
 */
package com.cyvonia.cam.android.schedulemanager.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedulemanager.adapter.MySchedulingShiftAdapter;
import com.cyvonia.cam.android.schedulemanager.model.IntactScheduling;
import com.cyvonia.cam.android.schedulemanager.model.IntactShift;
import com.cyvonia.cam.android.schedulemanager.model.Schedules;
import com.cyvonia.cam.android.schedulemanager.task.MySchedulingTask;
import com.cyvonia.cam.android.schedulemanager.task.ScheduleTask;
import com.cyvonia.cam.android.schedulemanager.utils.ScheduleUtil;
import com.cyvonia.cam.android.utils.calendar.CollapseCalendarView;
import com.cyvonia.cam.android.utils.calendar.LocalDate;
import com.cyvonia.cam.android.utils.calendar.manager.CalendarManager;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySchedulingActivity extends BaseWatcherActivity
{
	private LayoutProportion lp;
	private CAMApp app;
	private CollapseCalendarView mCalendarView;
	private CalendarManager mCalendarManager;
	private RelativeLayout title_layout;
	private RelativeLayout shifts_layout;//班次内容区域，有班次显示，没班次则不显示
	private RelativeLayout baffle_layout;//挡板
	private ImageView goback_iv;
	private LinearLayout body_layout;//日历下部分内容区域
	private ListView shifts_lv;//班次列表
	private RelativeLayout goback_layout;
	private TextView goback_tv;
	private String backStr;//返回文字
	private ArrayList<Schedules> schedulesList = new ArrayList<Schedules>();//班次信息列表
	private IntactScheduling intactSchedulings = new IntactScheduling();//具体某一天的班次信息
	
	/**
	 * Rebuilt from empty on every month reply, so entries from an earlier reply do not carry over.
	 */
	private JSONObject schedule_json;
	/**
	 * Its yyyy-MM-dd output is the key the calendar view gets for each day, both alone and with
	 * the "abnormallist" suffix.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private MySchedulingShiftAdapter mySchedulingShiftAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Runs before super.onCreate, ahead of any view setup.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_myscheduling);
		// Read before initView runs, because initView puts this text into goback_tv.
		backStr = getIntent().getStringExtra("back");
		app = CAMApp.getInstance();
		lp = app.getProportion();
		
		// initView creates mCalendarManager, which the next line reads, so this call must come
		// first.
		initView();
		
		// Moves the selected day to the first of its month, so a selection on the 17th becomes the
		// 1st of that month, then builds a new LocalDate from its milliseconds.
		LocalDate date = new LocalDate(mCalendarManager.getSelectedDay().withDayOfMonth(1).getDate().getTime());
		
		// ScheduleUtil turns that first day into the start and end of the month's range, and both
		// bounds are epoch milliseconds from Date.getTime.
		long firstDayTimber = ScheduleUtil.getStartTime(date).getDate().getTime();
		long lastDayTimber = ScheduleUtil.getEndTime(date).getDate().getTime();
		getMyScheduling(firstDayTimber,lastDayTimber);
	}

	private void initView() 
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		title_layout = (RelativeLayout) findViewById(R.id.myscheduling_title);
		goback_layout = (RelativeLayout) findViewById(R.id.myscheduling_title_goback);
		baffle_layout = (RelativeLayout) findViewById(R.id.myscheduling_baffle);
		shifts_layout = (RelativeLayout) findViewById(R.id.myscheduling_body_shift);
		body_layout = (LinearLayout) findViewById(R.id.myscheduling_body);
		shifts_lv = (ListView) findViewById(R.id.myscheduling_body_shiftlist);
		
		mCalendarView = (CollapseCalendarView) findViewById(R.id.myscheduling_calendarview);
		mCalendarView.setRightLayoutVisible(false);
		mCalendarView.isShowLayoutBackgrond(true);
		mCalendarView.setShowAbText(true);
		
		// The overlay holds a progress bar and is shown and hidden through Helper.waitingOn and
		// waitingOff around each request.
		View baffleView = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar pBar = (ProgressBar)baffleView.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(pBar);
		baffle_layout.addView(baffleView);
		
		goback_iv = (ImageView) findViewById(R.id.myscheduling_title_goback_icon);
		goback_tv = (TextView) findViewById(R.id.myscheduling_title_goback_text);
		goback_tv.setText(backStr);
		
		//上一页
		goback_layout.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View arg0)
			{
				// Runs the normal back handling, then also finishes the activity.
				onBackPressed();
				finish();
			}
		});
		
		//年月份展示
		mCalendarManager = new CalendarManager(LocalDate.now(),CalendarManager.State.MONTH, LocalDate.now().withYear(100), LocalDate.now().plusYears(100));
		mCalendarManager.setIsChangeView(false);
		// Ignores the date argument and reads the manager's selected day instead, then repeats the
		// month-range request made in onCreate.
		mCalendarManager.setMonthChangeListener(new CalendarManager.OnMonthChangeListener() 
		{
			@Override
			public void monthChange(String headerText, LocalDate date) 
			{
				LocalDate tempDate = new LocalDate(mCalendarManager.getSelectedDay().withDayOfMonth(1).getDate().getTime());
				
				long firstDayTimber = ScheduleUtil.getStartTime(tempDate).getDate().getTime();//一个月日历的第一天
				long lastDayTimber = ScheduleUtil.getEndTime(tempDate).getDate().getTime();//一个月日历的最后一天
				getMyScheduling(firstDayTimber,lastDayTimber);
			}
		});
		
		//选择日期
		mCalendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelect() 
		{

			@Override
			public void onDateSelected(LocalDate date) 
			{
				//日历点击之后发送网络请求获取班次信息
				ScheduleTask scheduleTask = new ScheduleTask(MySchedulingActivity.this, getScheduleHandler, null);
				long day = date.getDate().getTime();
				scheduleTask.getScheduleList(day);
				Helper.waitingOn(baffle_layout);
			}
		});
		initProportion();
	}
	
	private void initProportion()
	{
		Helper.setHeightAndWidth(goback_iv, lp.title_backH, lp.title_backW);
	}
	
	/**
	 * 一个月里面所有班次的网络请求
	 * */
	private void getMyScheduling(long firstDayTimber,long lastDayTimber)
	{
 		// The reply goes to getMySchedulingHandler, and the baffle is raised right after the
 		// request starts.
 		MySchedulingTask mySchedulingTask = new MySchedulingTask(this, getMySchedulingHandler, null);
		mySchedulingTask.getMyScheduling(firstDayTimber, lastDayTimber);
		//打开挡板
		Helper.waitingOn(baffle_layout);
	}
	
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity. A what of 0 carries the month's Schedules list under "schedules" in
     * the data bundle, and 1 carries an error text in obj. Any other value only lowers the baffle.
     */
    private Handler getMySchedulingHandler = new Handler()
	{
		
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			Helper.waitingOff(baffle_layout);
			switch (msg.what) 
			{
			case 0://成功
				Bundle bundle = msg.getData();
				schedulesList = (ArrayList<Schedules>) bundle.getSerializable("schedules");
				setMySchedulingData(schedulesList);
				break;
			case 1://失败
				Helper.waitingOff(baffle_layout);
				String message = (String) msg.obj;
				T.showLong(MySchedulingActivity.this, message);
				break;
			}
		}
	};
	
	/**
	 * 设置数据
	 * */
	public void setMySchedulingData(ArrayList<Schedules> list)
	{
		schedule_json = new JSONObject();
		for(int i = 0; i < list.size(); i++)
		{
			try 
			{
				JSONObject obj = new JSONObject();
				JSONArray array = new JSONArray();
				// Every day entry gets type 5 and that day's work flag.
				obj.put("type", 5);
				obj.put("iswork", list.get(i).isWork());
				// Each state of the day becomes one object with an "abnormal" field, kept in list
				// order.
				int size = list.get(i).getState().size();
				for(int j = 0;j < size;j++)
				{
					JSONObject obj1 = new JSONObject();
					obj1.put("abnormal", list.get(i).getState().get(j));
					array.put(obj1);
				}
				// For a day with the two states a and b, this writes "<date>abnormallist" as
				// [{"abnormal":a},{"abnormal":b}] and "<date>" as {"type":5,"iswork":…}. A later
				// entry with the same date replaces both keys.
				schedule_json.put(sdf.format(list.get(i).getDate())+"abnormallist", array);
				schedule_json.put(sdf.format(list.get(i).getDate()),obj);
			} 
			catch (Exception e) 
			{
				// A day that fails is logged and skipped, and the loop goes on with the remaining
				// days.
				e.printStackTrace();
			} 
		}
		// The data is attached before init and populateLayout. Because init with the manager
		// happens only here, the calendar is first set up when a month reply arrives.
		mCalendarView.setArrayData(schedule_json);		
		mCalendarView.init(mCalendarManager);
		mCalendarView.populateLayout();
	}
	
	/**
	 * Uses the same what codes as the month handler, but its bundle key is "intactscheduling" and
	 * the payload is one day's IntactScheduling.
	 */
	private Handler getScheduleHandler = new Handler()
	{
		
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			Helper.waitingOff(baffle_layout);
			switch (msg.what) 
			{
			case 0://成功
				Bundle bundle = msg.getData();
				body_layout.setVisibility(View.VISIBLE);
				intactSchedulings = (IntactScheduling) bundle.getSerializable("intactscheduling");
				// The adapter is rebuilt on each day reply, from the shift list with the rest row
				// added and from the day's date.
				mySchedulingShiftAdapter = new MySchedulingShiftAdapter(MySchedulingActivity.this,null,getAllShift(intactSchedulings),intactSchedulings.getDate());
				shifts_lv.setAdapter(mySchedulingShiftAdapter);
				// The shift area is shown only when the day has at least one shift; otherwise it
				// is hidden while body_layout stays visible.
				if(intactSchedulings != null && intactSchedulings.getIntactShifts().size() > 0)
				{
					shifts_layout.setVisibility(View.VISIBLE);
				}
				else
				{
					shifts_layout.setVisibility(View.GONE);
				}
				break;
			case 1://失败
				Helper.waitingOff(baffle_layout);
				// On failure the body and the shift area are both hidden, so no list from an
				// earlier day stays on screen.
				body_layout.setVisibility(View.GONE);
				shifts_layout.setVisibility(View.GONE);
				String message = (String) msg.obj;
				T.showLong(MySchedulingActivity.this, message);
				break;
			}
		}
	};
	
	/**
	 * Returns the list from getIntactShifts. When that list is non-empty, one extra entry is
	 * appended at the end, marked as rest, named "休息" and holding getRestStaffs, so two shifts
	 * become three rows. An empty list comes back without the rest entry.
	 */
	private ArrayList<IntactShift> getAllShift(IntactScheduling intactSchedulings)
	{
		ArrayList<IntactShift> shift = new ArrayList<IntactShift>();
		shift = intactSchedulings.getIntactShifts();
		if(intactSchedulings != null && intactSchedulings.getIntactShifts().size() > 0)
		{
			IntactShift in = new IntactShift();
			in.setRest(true);
			in.setName("休息");
			in.setStaffList(intactSchedulings.getRestStaffs());
			shift.add(in);
		}
		return shift;
	}
}
