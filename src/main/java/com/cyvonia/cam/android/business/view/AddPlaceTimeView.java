/*
 * A RelativeLayout row where the user enters one trip segment: a place, a start time and an end
 * time, which getPlaceTimeBean returns as a PlaceTimeBean. A tap on the start or end row goes
 * through dateandtimeHandler to a DateSelect dialog. The dialog's result comes back through
 * dateHandler into updateTimeDisplay. That method checks the time against the other segments in
 * placeTimeBeans and, when business is set, against its range, then stores it in startTime or
 * endTime. click_able is cleared on the tap and set again 500 ms after the dialog shows. On a
 * cancel page the remove icon toggles state between 0 and 1 instead of hiding the row.
 */
package com.cyvonia.cam.android.business.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.bean.PlaceTimeBean;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.subview.DateSelect;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;

import java.text.ParseException;
import java.util.ArrayList;

public class AddPlaceTimeView extends RelativeLayout {

    private Context mContext;
    private RemoveListener mRemoveListener;
    private AddDateChangeListener dateChangeListener;
    private EditHistoryDB dbHelper;

    private RelativeLayout body;
    private RelativeLayout startLayout = null;
    private RelativeLayout endLayout = null;
    private RelativeLayout placeLayout = null;

    private TextView startTv = null;
    private TextView endTv = null;
    private InstantAutoComplete placeText = null;
    private ImageView removeIv = null;
    private ArrayAdapter<String> placeAdapter;
    /**
     * Segments that BusinessUtil's conflict checks compare against; null until setPlaceTimeBeans
     * is called.
     */
    private ArrayList<PlaceTimeBean> placeTimeBeans=null;
    /**
     * Cleared in showDateAndTime and set again 500 ms after showSelectDateView shows the dialog,
     * so taps in between open nothing.
     */
    private boolean click_able = true;
    public  String id;
    /**
     * Times as returned by Date.getTime(); 0 means not set, which getPlaceTimeBean treats as
     * incomplete.
     */
    public long startTime, endTime;
    public Business business;// 用于撤销时间的限制条件
    private DatePickerDialog dateDialog;
    private boolean cancel;
    private TextView startTimeTitle, endTimeTitle;
    private TextView addressTitle;
    /**
     * Becomes true only through setCity(..., true); it decides whether the remove icon toggles
     * state or hides the row.
     */
    private boolean isCancelPage;
    public int state = 0; // 0:默认，1：删除。
	private TextView newPlaceTv;

    public AddPlaceTimeView(Context context,
            RemoveListener pRemoveListener,
            AddDateChangeListener pDateChangeListener) {
        super(context);
        mContext = context;
        mRemoveListener = pRemoveListener;
        dateChangeListener = pDateChangeListener;
        // The history helper is chosen per tenant, so place suggestions come from the current
        // tenant's records.
        dbHelper = CAMApp.getInstance().getHistoryDbHelper(
                CAMApp.getInstance().getTenant());
        // initView must run first: initListener attaches to views that initView looks up.
        initView();
        initListener();
    }
    public void setPlaceTimeBeans(ArrayList<PlaceTimeBean> pPlaceTimeBeans){
    	// Keeps the caller's list itself, so later additions or removals by the caller are seen by
    	// the conflict checks.
    	placeTimeBeans=pPlaceTimeBeans;
    }

    private void initView() {
        body = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.add_place_time_view, this, true);
        startLayout = (RelativeLayout) body
                .findViewById(R.id.business_apply_start_layout);
        endLayout = (RelativeLayout) body
                .findViewById(R.id.business_apply_end_layout);
        placeLayout = (RelativeLayout) body
                .findViewById(R.id.business_apply_place_layout);

        startTv = (TextView) body
                .findViewById(R.id.business_apply_start_date_text);
        endTv = (TextView) body
                .findViewById(R.id.business_apply_end_date_text);
        addressTitle = (TextView) body
                .findViewById(R.id.business_apply_where_text);
        startTimeTitle = (TextView) body
                .findViewById(R.id.business_apply_start_text);
        endTimeTitle = (TextView) body
                .findViewById(R.id.business_apply_end_text);
        newPlaceTv = (TextView) body.findViewById(R.id.business_place_text);

        placeText = (InstantAutoComplete) body
                .findViewById(R.id.business_apply_place_text);
        placeText.requestFocus();
        removeIv = (ImageView) body.findViewById(R.id.business_apply_remove_add);

        LayoutProportion proportition = CAMApp.getInstance().getProportion();
        // Vertically centres the title text in a row of tableRowH; e.g. a row height of 100 and a
        // text size of 40 give (100 - 56.664) / 2 = 21.668, cast to 21.
        int padding = (int) ((proportition.tableRowH - addressTitle.getTextSize() * 1.4166F) / 2f);
        addressTitle.setPadding(0, padding, 0, 0);
        placeText.setPadding(0,padding,0,padding);
        newPlaceTv.setPadding(0, padding, 0, padding);
        startLayout.getLayoutParams().height = proportition.tableRowH;
        endLayout.getLayoutParams().height = proportition.tableRowH;
        placeLayout.setMinimumHeight(proportition.tableRowH);
        // Gives the field an empty adapter at once; ShowPlaceHistoryListener swaps in a history
        // adapter later.
        initAdater();
    }

    private void initListener() {
        startLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateAndTime(true);
            }
        });
        endLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateAndTime(false);

            }
        });
        removeIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is notified before the toggle below, so during the callback state
                // still holds its value from before the tap.
                if (mRemoveListener != null) {
                    mRemoveListener.onRemove(AddPlaceTimeView.this);
                }
                // On a cancel page the row stays visible and each tap flips between
                // marked-as-removed (state 1) and normal (state 0); getPlaceTimeBean drops a row
                // with state 1 when business is set.
                if (isCancelPage) {
                    if(state==0){
                        removeIv.setBackgroundResource(R.drawable.revoke);
                        newPlaceTv.setTextColor(Color.parseColor("#CCCCCC"));
                        startTv.setTextColor(Color.parseColor("#CCCCCC"));
                        endTv.setTextColor(Color.parseColor("#CCCCCC"));
                        startTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        endTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        newPlaceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        // Changing the paint flags does not redraw the view on its own, so each
                        // text view is invalidated.
                        newPlaceTv.invalidate();
                        startTv.invalidate();
                        endTv.invalidate();
                        state=1;
                    }else {
                        newPlaceTv.setTextColor(Color.parseColor("#444444"));
                        startTv.setTextColor(Color.parseColor("#444444"));
                        endTv.setTextColor(Color.parseColor("#444444"));
                        startTv.getPaint().setFlags(0);
                        endTv.getPaint().setFlags(0);
                        newPlaceTv.getPaint().setFlags(0);
                        newPlaceTv.invalidate();
                        startTv.invalidate();
                        endTv.invalidate();
                        removeIv.setBackgroundResource(R.drawable.new_del_function_icon);
                        state=0;
                    }
                }else {
                    // Off a cancel page the row is only hidden and is not removed from its parent;
                    // the caller's RemoveListener handles any bookkeeping.
                    setVisibility(View.GONE);
                }
            }
        });
        placeText.setOnTouchListener(new ShowPlaceHistoryListener());
    }
    /**
     * On each touch it reads place history from dbHelper. If the field already has text, it
     * filters the suggestions. If the field is empty, it shows the full history list as a
     * dropdown. Returning false lets the touch continue to the field's own handling, such as focus
     * and cursor placement.
     */
    private class ShowPlaceHistoryListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ArrayList<String> hisBooks = dbHelper.getHistroryRecode(12,
                    7);
            String bookName = placeText.getText().toString();
            if(bookName!=null && !bookName.equals("")){
                placeText.actionFilter();
            }else {
                placeAdapter = new ArrayAdapter<String>(
                        mContext,
                        R.layout.edit_history_item, hisBooks);
                placeText.setAdapter(placeAdapter);
                placeText.showDropDown();
            }
            return false;
        }

    }

    private void initAdater() {
        ArrayList<String> list = new ArrayList<String>();
        placeAdapter = new ArrayAdapter<String>(mContext,
                R.layout.edit_history_item, list);
        placeText.setAdapter(placeAdapter);
    }
    /**
     * Message codes for dateandtimeHandler; dateHandler uses the same values 0 and 1 for start and
     * end.
     */
    public static final int SHOW_STARTDATEPICK = 0;
    public static final int SHOW_ENDDATEPICK = 1;
    /**
     * Created with the no-argument constructor while the view is built, so messages run on that
     * thread's looper.
     */
    Handler dateandtimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_STARTDATEPICK:
                showSelectDateView(SHOW_STARTDATEPICK, msg.obj);
                break;
            case SHOW_ENDDATEPICK:
                showSelectDateView(SHOW_ENDDATEPICK, msg.obj);
                break;

            }
        }
    };

    // b: true 选择开始时间；false 选择结束时间
    private void showDateAndTime(boolean b) {
        // Ignores the tap while click_able is false; the message carries the current start or end
        // time as text so the picker can open on it.
        if (click_able) {
            click_able = false;
            Message message = new Message();
            if (b) {
                message.what = 0;
                message.obj = MissionUtil.transferLongToDate(startTime);
                dateandtimeHandler.sendMessage(message);
            } else {
                message.what = 1;
                message.obj = MissionUtil.transferLongToDate(endTime);
                dateandtimeHandler.sendMessage(message);
            }
        }
    }
    
    /**
     * Builds a DateSelect dialog that reports through dateHandler with the given code. When obj is
     * non-null, it is cast to String and used as the preselected time.
     */
    public void showSelectDateView(int what, Object isnull) {
        Dialog dialog = new DateSelect(mContext, R.style.Dialog, dateHandler,
                what);
        if(isnull != null){
            ((DateSelect)dialog).setLastSetDateTime((String)isnull);
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle);
        dialog.show();
        // Set after show() so the dialog spans the full display width and sits at the bottom.
        Display display = ((WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = display.getWidth();
        window.setAttributes(lp);

        // Lets showDateAndTime open a picker again 500 ms after this one appears.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                click_able = true;

            }
        }, 500);
    }
    Handler dateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Bundle bundle1 = (Bundle) msg.obj;
                updateTimeDisplay(true,
                        new StringBuilder().append(bundle1.getString("monthday"))
                                .append("　")
                                .append(bundle1.getInt("hour") < 10 ? "0" + bundle1.getInt("hour") : bundle1.getInt("hour"))
                                .append(":")
                                .append(bundle1.getInt("minute") < 10 ? "0" + bundle1.getInt("minute") : bundle1.getInt("minute")));
                break;
            case 1:
                Bundle bundle2 = (Bundle) msg.obj;
                updateTimeDisplay(false, new StringBuilder()
                        .append(bundle2.getString("monthday"))
                        .append("　")
                        .append(bundle2.getInt("hour") < 10 ? "0" + bundle2.getInt("hour") : bundle2.getInt("hour"))
                        .append(":")
                        .append(bundle2.getInt("minute") < 10 ? "0" + bundle2.getInt("minute") : bundle2.getInt("minute")));
                break;

            }
            super.handleMessage(msg);
        }
    };


    /**
     * 更新时间
     * 
     * @param b
     */
    public void updateTimeDisplay(boolean b, StringBuilder stringBuilder) {
        // A string that doesn't parse reaches the catch below: neither time changes and no message
        // is shown.
        try {
            long strDate = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(stringBuilder.toString()).getTime();
            // Called as soon as the time parses, before any check, so it also fires for a choice
            // that is then rejected.
            if (dateChangeListener != null) {
                dateChangeListener.onListenModifyTime(this);
            }
            if (b) {
                // The new start is checked against the other segments first; on conflict nothing
                // is stored.
                if (BusinessUtil.isModifyStartConflict(strDate, placeTimeBeans)) {
                    T.showLong(mContext, "起始时间与其他出差时间冲突，请重新选择");
                } else {
                    // With a business set, the new start is checked against business.getStart()
                    // and must stay before the current end; the end time is left as it is.
                    if (business != null){
                        if(strDate<business.getStart()){
                            T.showLong(mContext, "起始时间必须在出差时间范围内");
                            return;
                        }else if(endTime != 0 && strDate >= endTime){
                            T.showLong(mContext, "起始时间不能晚于结束时间，请重新选择");
                            return;
                        }else{
                            setStart(strDate);
                        }
                    }else {
                        // Without a business the start is always stored. If it reaches or passes
                        // the current end (e.g. end 10:00, new start 11:00), or the end now
                        // conflicts, the end is recomputed from the start. An unset end of 0 is
                        // always recomputed.
                        setStart(strDate);
                        if(strDate>=endTime || BusinessUtil.isModifyEndConflict(endTime, strDate, placeTimeBeans)){
                            setEnd(BusinessUtil.getEndByStart(strDate, placeTimeBeans));
                        };
                    }
                } 
            }else {
                // The end must be strictly after the start; an equal time is rejected. With start
                // unset (0), any positive end passes this check.
                if (strDate <= startTime) {
                    T.showLong(mContext, "结束时间不能早于起始时间，请重新选择");
                } else {
                    // With a business only its upper bound is checked here; the conflict check
                    // against other segments runs only in the branch without a business.
                    if (business != null){
                        if(strDate>business.getEnd()){
                            T.showLong(mContext, "结束时间必须在出差时间范围内");
                            return;
                        }else{
                            setEnd(strDate);
                        }
                    }else{
                        if (BusinessUtil.isModifyEndConflict(strDate,startTime, placeTimeBeans)) {
                            T.showLong(mContext, "结束时间与其他出差时间冲突，请重新选择");
                        } else {
                            setEnd(strDate);
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets start and end to the same instant, giving an empty range until the user changes one of
     * them.
     */
    public void setStartWithEnd(long time){
        setStart(time);
        setEnd(time);
    }
    public void setStartWithEnd(long pStart,long pEnd){
        setStart(pStart);
        setEnd(pEnd);
    }
    /**
     * Stores and displays the time without validation or listener calls; only updateTimeDisplay
     * checks a picked time.
     */
    public void setStart(long pTime){
        startTime=pTime;
        String start = BusinessUtil.transferLongToDate(startTime);
        startTv.setText(start);
    }
    public void setCity(String city, boolean isCancelPage){
        // Both fields get the city. On a cancel page the read-only newPlaceTv replaces the
        // editable placeText, and the remove icon is resized to 0.35 of the row height, e.g. 35 px
        // for a row of 100.
        placeText.setText(city);
        newPlaceTv.setText(city);
        if (isCancelPage) {
            newPlaceTv.setVisibility(View.VISIBLE);
            placeText.setVisibility(View.GONE);
            this.isCancelPage = isCancelPage;
            removeIv.setBackgroundResource(R.drawable.new_del_function_icon);
            ViewGroup.LayoutParams lp = removeIv.getLayoutParams();
            lp.height = (int) (0.35* CAMApp.getInstance().getProportion().tableRowH);
            ViewGroup.LayoutParams lp1 = removeIv.getLayoutParams();
            lp1.width = (int) (0.35* CAMApp.getInstance().getProportion().tableRowH);
        }
    }

    /**
     * Pads each label with full-width spaces to five characters, so the three titles take equal
     * width.
     */
    public void formatTipWidth() {
        addressTitle.setText("出差地　　");
        startTimeTitle.setText("从　　　　");
        endTimeTitle.setText("到　　　　");
    }

    public void setEnd(long pTime){
        endTime=pTime;
        String ends = BusinessUtil.transferLongToDate(endTime);
        endTv.setText(ends);
    }

    /**
     * Checks run in order and the first failure returns null. An empty place fails only when
     * ispass is true. Either time still 0 fails. A start/end pair rejected by
     * BusinessUtil.isRrightOff fails. A row marked removed (state 1) fails when business is set.
     * Otherwise a new bean is built from the place text as typed.
     */
    public PlaceTimeBean getPlaceTimeBean(boolean ispass){
        String place = placeText.getText().toString();
        if (StringUtil.isEmpty(place) && ispass) {
            return null;
        } else if (startTime == 0 || endTime == 0) {
            return null;
        } else if (!BusinessUtil.isRrightOff(startTime, endTime)) {
            return null;
        } else if (business != null && state == 1){
            return null;
        } else {
            PlaceTimeBean bean = new PlaceTimeBean(place, startTime, endTime);
            return bean;
        }
    }

    public interface RemoveListener{
        /**
         * Called on every tap of the remove icon, before the row toggles or hides.
         */
        void onRemove(AddPlaceTimeView pView);
    }
    public interface AddDateChangeListener{
        /**
         * Invoked from updateTimeDisplay with this row after a picked time parses.
         */
        void onListenModifyTime(AddPlaceTimeView pView);
        void onStartChange(AddPlaceTimeView pView, long start, long last);
        void onEndChange(AddPlaceTimeView pView, long end, long last);
    }
   
}
