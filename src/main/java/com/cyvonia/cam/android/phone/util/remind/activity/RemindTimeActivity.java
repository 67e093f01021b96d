/*
 * Lets the user choose when a reminder fires, either as a preset lead time from a list or as a
 * custom absolute time from a bottom date-picker dialog, and returns the choice to the caller
 * through setResult. A custom pick goes from the click listener through dateandtimeHandler to the
 * dialog, which is given dateHandler to deliver the picked value for checking before the screen
 * closes. The click_able flag is shared between the listener and the dialog code to limit repeated
 * taps.
 */
package com.cyvonia.cam.android.phone.util.remind.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.meeting.util.MeetDateSelect;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.remind.adapter.RemindTimeAdapter;
import com.cyvonia.cam.android.phone.util.remind.bean.Remind;
import com.cyvonia.cam.android.phone.util.remind.util.RemindUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.ParseException;
import java.util.ArrayList;

public class RemindTimeActivity extends BaseWatcherActivity{

    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private RelativeLayout rightLayout = null;
    private LayoutProportion lp = null;
    private View bodyView = null;
    
    private RelativeLayout customLayout = null;
    private TextView custom = null;
    private ForScrollListView mListView;
    
    /**
     * Event start in epoch milliseconds, or -1 when the caller sent none; only a positive value
     * puts an upper limit on custom times.
     */
    private long start;
    /**
     * Custom reminder instant in milliseconds; it is read from the intent only when isCustom is
     * set, so it stays 0 otherwise.
     */
    private long remind;
    private boolean isCustom;
    /**
     * Lead time in minutes for a preset choice; it is read from the intent only when the mode is
     * not custom.
     */
    private int advance;
    
    private String backStr = "返回";
	private String titleStr = "开始提醒";
	
	private RemindTimeAdapter adapter;
	private ArrayList<Remind> items;
	private boolean isCustomItemVisible;

	/**
	 * Cleared when the custom row is tapped and set again 500 ms after the dialog shows, so rapid
	 * taps open only one dialog.
	 */
	private boolean click_able = true;//点击开关

    /**
     * Message codes for dateandtimeHandler; the same values travel to the dialog as its tag, and
     * dateHandler switches on them as literals.
     */
    public static final int SHOW_STARTDATEPICK = 0;
    public static final int SHOW_ENDDATEPICK = 1;
	
    /**
     * Opens the picker for the given code; msg.obj carries the previous time as text for
     * preselection, or null.
     */
    Handler dateandtimeHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_STARTDATEPICK:
				showSelectDateView(SHOW_STARTDATEPICK, msg.obj);
				break;
			case SHOW_ENDDATEPICK:
				showSelectDateView(SHOW_ENDDATEPICK, msg.obj);
				break;
			default:
				break;
			}
		}
    };
	
    Handler dateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle datetime_1 = (Bundle) msg.obj;
				// Rebuilds a date-time string in the layout the format expects: the monthday text,
				// a full-width space, then zero-padded hour and minute, so hour 9 and minute 5
				// give 09:05.
				String datetimeStr_1 = datetime_1.getString("monthday")
						+ "　"
						+ ((datetime_1.getInt("hour")) < 10 ? ("0" + datetime_1
								.getInt("hour")) : datetime_1.getInt("hour"))
						+ ":"
						+ ((datetime_1.getInt("minute")) < 10 ? ("0" + datetime_1
								.getInt("minute")) : datetime_1.getInt("minute"));
				boolean accepted = false;
				try {
					long _stime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(datetimeStr_1).getTime();
					// A time before server time is always refused; start limits the choice only
					// when positive, so with a missing start (-1) any future time is accepted.
					if(_stime < CAMApp.getServerTimeLong()){
						T.showShort(RemindTimeActivity.this, "提醒时间不能早于当前时间");
					}else if(start>0){
						if(_stime > start){
							T.showShort(RemindTimeActivity.this, "提醒时间不能晚于开始时间");
						}else{
							// Only an accepted time replaces remind and switches the mode to
							// custom, before the label is refreshed and the result is sent.
							remind = _stime;
							isCustom = true;
							if(adapter != null){
								adapter.setCustom(isCustom);
							}
							updateDateDisplay(false, new StringBuilder().append(DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.format(_stime)));
							accepted = true;
						}
					}else{
						remind = _stime;
						isCustom = true;
						if(adapter != null){
							adapter.setCustom(isCustom);
						}
						updateDateDisplay(false, new StringBuilder().append(DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.format(_stime)));
						accepted = true;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Runs only when the chosen time passed the checks; otherwise the screen stays
				// open and the previous selection is kept.
				if(accepted){
					whenBack();
				}
				break;
			// Code 1 only shows the picked text, with no range check and no result returned.
			case 1:
				Bundle datetime_2 = (Bundle) msg.obj;
				String datetimeStr_2 = datetime_2.getString("monthday")
						+ "　"
						+ ((datetime_2.getInt("hour")) < 10 ? ("0" + datetime_2
								.getInt("hour")) : datetime_2.getInt("hour"))
						+ ":"
						+ ((datetime_2.getInt("minute")) < 10 ? ("0" + datetime_2
								.getInt("minute")) : datetime_2.getInt("minute"));
				updateDateDisplay(false, new StringBuilder()
						.append(datetimeStr_2));
				break;
			}
			super.handleMessage(msg);
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_bar);
        // Order matters: initBody reads lp, which initNavigationBar loads, and the extras loaded
        // here, and listener needs the adapter and custom row made in initBody.
        initData();
        initNavigationBar();
        initBody();
        listener();
    }

	private void initData() {
		Intent intent = getIntent();
		start = intent.getLongExtra("start", -1L);
		String title = intent.getStringExtra("title");
		String back = intent.getStringExtra("back");
		isCustom = intent.getBooleanExtra("isCustom", false);
		if(isCustom){
			remind = intent.getLongExtra("remind", -1L);
		}else{
			advance = intent.getIntExtra("advance", -1);
		}
		// The preset list arrives under the extra named map; both the adapter and the preset
		// result label use it.
		items = (ArrayList<Remind>) intent.getSerializableExtra("map");
		// The custom row is shown unless the caller passes false.
		isCustomItemVisible = intent.getBooleanExtra("isVisible", true);
		
		// Caller-supplied labels replace the default back and title texts only when they are
		// non-empty.
		if (!StringUtil.isEmpty(back)) {
			backStr = back;
		}
		if (!StringUtil.isEmpty(title)) {
			titleStr = title;
		}
	}

	private void listener() {
    	backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	customLayout.setOnClickListener(new TimeChooseListener(true));
    	// Picking a preset ends the screen at once with that entry's minutes; null items are
    	// ignored.
    	adapter.setCallBack(new RemindTimeAdapter.CallBack() {
			@Override
			public void onListenSeleFiles(Remind item) {
				if(item != null){
					advance = item.getMinute();
					whenBack(item);					
				}
			}
		});
    }
	
	/**
	 * Result for a preset: isCustom false, the lead time in minutes, and a label built from the
	 * minutes and the preset list. A null item would send RESULT_OK with no extras.
	 */
	private void whenBack(Remind item){
		Intent intent = new Intent();
		if(item != null){
			intent.putExtra("isCustom", false);
			intent.putExtra("advance", item.getMinute());
			intent.putExtra("display", RemindUtil.displayStr(item.getMinute(), items));			
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Result for a custom time: the current isCustom, remind, and a label derived from remind
	 * alone.
	 */
	private void whenBack(){
		Intent intent = new Intent();
		intent.putExtra("isCustom", isCustom);
		intent.putExtra("remind", remind);
		intent.putExtra("display", RemindUtil.displayStr(remind));
		setResult(RESULT_OK, intent);
		finish();
	}
	
    /**
     * Only the true variant is created in this activity; the false path sends code 1 without an
     * initial time.
     */
    private class TimeChooseListener implements View.OnClickListener {
    	private boolean isStart;
    	
    	public TimeChooseListener(boolean isStart) {
    		this.isStart = isStart;
    	}
    	
    	@Override
    	public void onClick(View v) {
    		if(click_able){
    		    click_able = false;//禁用再次点击
    		    
    			if (isStart) {
    				Message sdt_msg = new Message();
    				sdt_msg.what = 0;
    				// Passes the current remind, converted to text, so the dialog opens at the
    				// last choice; when no custom time was loaded, remind is 0.
    				sdt_msg.obj = MissionUtil.transferLongToDate(remind);
    				dateandtimeHandler.sendMessage(sdt_msg);
    			} else {
    				Message edt_msg = new Message();
    				edt_msg.what = 1;
    				dateandtimeHandler.sendMessage(edt_msg);
    			}
    		}
    	}
    }
    
    /**
     * Builds the bottom dialog with dateHandler and the tag, preselects obj when given (it is cast
     * to String), shows the dialog, then stretches its window to the display width before
     * re-enabling clicks after 500 ms.
     */
    private void showSelectDateView(int tag, Object obj) {
		Dialog selectdate = new MeetDateSelect(this, R.style.Dialog, dateHandler, tag);
		if(obj!=null){
			((MeetDateSelect)selectdate).setLastSetDateTime((String)obj);
		}
		Window dialogWindow = selectdate.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.selectdatestyle);
		selectdate.show();
		// 获取屏幕尺寸
		Display d_dateselect = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		WindowManager.LayoutParams p_dateselect = selectdate.getWindow().getAttributes();
		p_dateselect.gravity = Gravity.BOTTOM;
		p_dateselect.width = d_dateselect.getWidth();
		dialogWindow.setAttributes(p_dateselect);
		
		new Handler().postDelayed(new Runnable(){
			public void run() {
				click_able = true;
			}
			
		}, 500);
	}
    
    /**
     * isStart is not used; both codes write the same black text into the custom label.
     */
    private void updateDateDisplay(boolean isStart, StringBuilder sb) {
		custom.setTextColor(Color.BLACK);
		custom.setText(sb);
	}
    
    private void initBody() {
		// Inflated without a parent, then added to the navigation body further down.
		bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.body_remind_time2, null);
		customLayout = (RelativeLayout) bodyView.findViewById(R.id.remind_time_custom_layout);
		custom = (TextView) bodyView.findViewById(R.id.remind_time_custom);
		mListView = (ForScrollListView) bodyView.findViewById(R.id.remind_time_listview);
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(0);
		// The adapter receives the caller's list, start, lead time and mode.
		adapter = new RemindTimeAdapter(this, items, start, advance, isCustom);
		mListView.setAdapter(adapter);
		if(!isCustomItemVisible){
			customLayout.setVisibility(View.GONE);
		}
		// A custom time passed in by the caller is shown formatted in the custom row.
		if(isCustom){
			custom.setText(new StringBuilder().append(DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.format(remind)));
		}
		body.addView(bodyView);
		
        // Row height comes from the shared proportion object, which initNavigationBar must already
        // have loaded.
        customLayout.getLayoutParams().height = lp.tableRowH;
	}

	/**
     * 初始化导航栏
     */
    private void initNavigationBar() {
        // lp is loaded first because both the title sizes here and the custom row height in
        // initBody use it.
        lp = CAMApp.getInstance().getProportion();
        layout = (RelativeLayout) findViewById(R.id.layout);
        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
        // The right-hand button area is hidden, leaving back as the only navigation action.
        rightLayout.setVisibility(View.GONE);

        backText.setText(backStr);
        title.setText(titleStr);
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;
    }
}
