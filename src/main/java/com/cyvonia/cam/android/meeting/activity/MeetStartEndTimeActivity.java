/*
 * Lets the user review and change a meeting's start and finish time, then returns both to the
 * caller. Both times arrive as epoch-millisecond extras and are formatted into two text views.
 * Tapping either view posts a message to dateandtimeHandler, which opens a MeetDateSelect dialog
 * seeded with that view's current text. The dialog reports the picked month-day, hour and minute
 * to dateHandler, which rebuilds the display string and writes it into the matching view. Saving
 * parses both texts back with the same date format, so the two text views are the only store of
 * the edited values.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.util.MeetDateSelect;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.ParseException;

public class MeetStartEndTimeActivity extends
        BaseWatcherActivity
{
    private TextView startTimeTv;
    private TextView finishTimeTv;
    /**
     * Guards against opening a second picker: cleared on the first tap and set again 500 ms after
     * the dialog is shown, so taps in between are ignored.
     */
    private boolean click_able = true;
    /**
     * Epoch milliseconds from the launching intent; 0 when the extra is absent.
     */
    private long oldStartTime;
    private long oldFinishTime;
    private boolean hasModifyFinish = false;
    public static final String TAG = "respone MeetStartEndTimeActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_time);
        
        oldStartTime = getIntent().getLongExtra("starttime", 0);
        oldFinishTime = getIntent().getLongExtra("finishtime", 0);
        initView();
    }
    
    private void initView()
    {
        LayoutProportion proportion = CAMApp.getInstance().getProportion();
        
        RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.meet_time_title);
        ImageView backImageView = (ImageView) findViewById(R.id.meet_time_back);
        RelativeLayout backRl = (RelativeLayout) findViewById(R.id.meet_time_back_layout);
        
        RelativeLayout startRl = (RelativeLayout) findViewById(R.id.meet_time_start_layout);
        RelativeLayout finishRl = (RelativeLayout) findViewById(R.id.meet_time_finish_layout);
        TextView saveTextView = (TextView) findViewById(R.id.meet_time_save);
        
        startTimeTv = (TextView) findViewById(R.id.meet_time_start);
        finishTimeTv = (TextView) findViewById(R.id.meet_time_finish);
        
        Helper.setHeightAndWidth(backImageView, proportion.title_backH,
                proportion.title_backW);
        
        titleRl.getLayoutParams().height = proportion.titleH;
        startRl.getLayoutParams().height = proportion.tableRowH;
        finishRl.getLayoutParams().height = proportion.tableRowH;
        
        // These texts are parsed with the same format on save, so anything later written into
        // these views must stay in this format.
        String startTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.format(oldStartTime);
        String finishTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.format(oldFinishTime);
        startTimeTv.setText(startTime);
        finishTimeTv.setText(finishTime);
        
        startTimeTv.setOnClickListener(new TimeChooseListener(true));
        finishTimeTv.setOnClickListener(new TimeChooseListener(false));
        
        saveTextView.setOnClickListener(new SaveOnClickListener());
        
        backRl.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goback();
            }
        });
        
    }
    
    /**
     * Finishes without calling setResult, so the caller gets the default cancelled result and none
     * of the edits; the slide animation matches the one used on save.
     */
    private void goback()
    {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    private class SaveOnClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                String startStr = startTimeTv.getText()
                        .toString();
                String finishStr = finishTimeTv.getText()
                        .toString();
                // The stored values are the displayed strings, so the picker's output and this
                // format must agree; a mismatch throws ParseException, which is caught below and
                // keeps the screen open with a short toast.
                long startTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(startStr)
                        .getTime();
                long finishTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(finishStr)
                        .getTime();
                CAMLog.v(TAG, startTime+" "+finishTime);
                Intent intent = new Intent();
                // Same extra keys as the ones read in onCreate, so the caller can read the result
                // back with its own keys.
                intent.putExtra("starttime", startTime);
                intent.putExtra("finishtime", finishTime);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                T.showShort(MeetStartEndTimeActivity.this, "解析时间出错");
            }
            
        }
        
    }
    
    /**
     * One instance per field; isStart decides which view's text seeds the picker and which message
     * code is sent.
     */
    private class TimeChooseListener implements OnClickListener
    {
        private boolean isStart;
        
        public TimeChooseListener(boolean isStart)
        {
            this.isStart = isStart;
        }
        
        @Override
        public void onClick(View v)
        {
            if (click_able)
            {
                click_able = false;
                if (isStart)
                {
                    Message msg = new Message();
                    msg.what = SHOW_STARTDATEPICK;
                    // The text on screen goes along as msg.obj so the dialog can start from the
                    // value currently shown.
                    msg.obj = startTimeTv.getText()
                            .toString();
                    dateandtimeHandler.sendMessage(msg);
                    
                }
                else
                {
                    hasModifyFinish = true;
                    
                    Message msg = new Message();
                    msg.what = SHOW_ENDDATEPICK;
                    msg.obj = finishTimeTv.getText()
                            .toString();
                    dateandtimeHandler.sendMessage(msg);
                }
            }
            
        }
    }
    
    /**
     * Message codes for dateandtimeHandler; their values 0 and 1 match the flag handed to
     * MeetDateSelect and the cases handled in dateHandler.
     */
    public static final int SHOW_STARTDATEPICK = 0;
    public static final int SHOW_ENDDATEPICK = 1;
    
    /**
     * Built while the activity is constructed, so it is bound to the main thread's looper and
     * opens the dialog there.
     */
    Handler dateandtimeHandler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            
            switch (msg.what)
            {
                case SHOW_STARTDATEPICK:
                    showSelectDateView(0, msg.obj);
                    break;
                case SHOW_ENDDATEPICK:
                    showSelectDateView(1, msg.obj);
                    break;
            }
        }
    };
    
    /**
     * flag 0 means the start field and 1 the finish field; dateHandler is handed to the dialog so
     * the picked value comes back as a message.
     */
    private void showSelectDateView(int flag, Object obj)
    {
        Dialog dialog = new MeetDateSelect(this,
                R.style.Dialog,
                dateHandler,
                flag);
        // A null obj skips seeding the dialog with a previous value.
        if (obj != null)
        {
            ((MeetDateSelect) dialog).setLastSetDateTime((String) obj);
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle); // 添加动画
        // The window attributes are read after show(), then widened to the full display width and
        // pinned to the bottom so the picker spans the screen.
        dialog.show();
        
        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 获取屏幕宽、高用
        android.view.WindowManager.LayoutParams p = dialog.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.BOTTOM;
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        window.setAttributes(p);
        
        // 0.5s后才能切换
        new Handler().postDelayed(new Runnable()
        {
            
            @Override
            public void run()
            {
                // Re-enables taps on either time field half a second after the dialog appears.
                click_able = true;
                
            }
        }, 500);
    }
    
    /**
     * Receives the picked value: msg.obj is a Bundle with "monthday", "hour" and "minute"; what 1
     * updates the finish view and what 0 the start view.
     */
    Handler dateHandler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    Bundle bundleWhat = (Bundle) msg.obj;
                    String monthdayFinish = bundleWhat.getString("monthday");
                    int hourFinish = bundleWhat.getInt("hour");
                    int minuteFinish = bundleWhat.getInt("minute");
                    // Zero-pads hour and minute to two digits and joins them to the month-day with
                    // a full-width space; e.g. hour 9, minute 5 gives the month-day, the space,
                    // then 09:05, while hour 14, minute 30 gives 14:30. The result must still
                    // parse with the format used on save.
                    String monthdayFinishNew = minuteFinish < 10 ? hourFinish < 10
                            ? monthdayFinish
                                    + "　"
                                    + "0"
                                    + hourFinish
                                    + ":"
                                    + "0"
                                    + minuteFinish
                            : monthdayFinish
                                    + "　"
                                    + hourFinish
                                    + ":"
                                    + "0"
                                    + minuteFinish
                            : hourFinish < 10
                                    ? monthdayFinish
                                            + "　"
                                            + "0"
                                            + hourFinish
                                            + ":"
                                            + minuteFinish
                                    : monthdayFinish
                                            + "　"
                                            + hourFinish
                                            + ":"
                                            + minuteFinish;
                    updateDateDisplay(false, monthdayFinishNew);
                    break;
                case 0:
                    Bundle bundle = (Bundle) msg.obj;
                    String monthday = bundle.getString("monthday");
                    int hour = bundle.getInt("hour");
                    int minute = bundle.getInt("minute");
                    // Same padding as the finish branch; e.g. hour 0, minute 7 gives 00:07.
                    String monthdayNew = minute < 10 ? hour < 10
                            ? monthday
                                    + "　" + "0" + hour
                                    + ":"
                                    + "0"
                                    + minute
                            : monthday + "　" + hour
                                    + ":"
                                    + "0"
                                    + minute
                            : hour < 10
                                    ? monthday
                                            + "　" + "0" + hour
                                            + ":"
                                            + minute
                                    : monthday + "　" + hour
                                            + ":"
                                            + minute;
                    updateDateDisplay(true, monthdayNew);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Black text marks a field whose value has been set from the picker.
     */
    private void updateDateDisplay(boolean isStart, String monthday)
    {
        TextView tv;
        if(isStart){
            tv = startTimeTv;
        }else{
            tv = finishTimeTv;
        }
        tv.setTextColor(Color.BLACK);
        tv.setText(monthday);
        
    }
}
