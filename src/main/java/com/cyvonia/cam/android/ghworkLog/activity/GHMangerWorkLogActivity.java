/*
 * Shows a paged list of work logs fetched with GHQueryWorkLog, lets the user narrow it by staff
 * member and date range from a drop-down filter panel, and lets them comment on a log from an
 * input bar at the bottom of the screen. Query results come back through queryHandler. It either
 * replaces the list (refresh or new filter) or appends to it (load more), driven by the isRefresh
 * and loadmore flags and the offset field. Comment and praise results from GHCommentTask, and from
 * the adapter, which is handed the same commentHandler, update single rows in GHManagerLogAdapter;
 * results from child screens and upload-progress broadcasts also go to the adapter. onCreate must
 * build the filter views before initEvent wires them, and build the list before the first query,
 * since the handlers use both.
 */
package com.cyvonia.cam.android.ghworkLog.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customervisit.util.SoftKeyBoardListener;
import com.cyvonia.cam.android.ghworkLog.adapter.GHManagerLogAdapter;
import com.cyvonia.cam.android.ghworkLog.bean.GHLogComment;
import com.cyvonia.cam.android.ghworkLog.bean.GHPraises;
import com.cyvonia.cam.android.ghworkLog.bean.GHWokLog;
import com.cyvonia.cam.android.ghworkLog.task.GHCommentTask;
import com.cyvonia.cam.android.ghworkLog.task.GHQueryWorkLog;
import com.cyvonia.cam.android.ghworkLog.utils.GHUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 主管日志列表
 */
public class GHMangerWorkLogActivity extends NavigationBaseActivity {

    private CAMApp app;
    /**日志列表*/
    private ArrayList<GHWokLog> list;
    private XListView listView;
    /**
     * Set when the next query result should replace the list rather than extend it; queryHandler
     * clears it once that result or an error arrives.
     */
    private boolean isRefresh;
    private GHManagerLogAdapter adapter;
    /**请求列表数*/
    private int limit = 20;
    /**
     * Index of the first log to request: 0 for refresh or a new filter, list.size() for load more,
     * so after two full pages of 20 it is 40.
     */
    private int offset;
    private LayoutProportion lp;
    /**筛选标志*/
    private boolean staffIsEn = false, customerIsEn = false,
            contactIsEn = false, startDateIsEn = false, endDateIsEn = false;
    /**筛选PopupWindow*/
    private View popupWindowLay;
    private PopupWindow popupWindow;
    private RelativeLayout pwStartTimeLay, pwButtonLay, pwEndTimeLay,
            pwStaffLay;
    private TextView pwStartTimeTv, pwEndTimeTv, pwStaffTv;
    private ImageView pwStaffEnter;
    private Button pwResetBtn, pwSubmitBtn;
    /**筛选条件*/
    private Staff selectStaff;
    /**
     * Filter bounds in milliseconds, with -1 meaning unset; setDefault puts both back to -1 and
     * filterList only sends a bound that is not -1.
     */
    private long startDate = -1;
    private long endDate = -1;
    /**
     * Previous value of the bound being edited, kept so onDateSet can roll it back when the new
     * range would end before it starts.
     */
    private long temDate = -1;
    /**
     * True while the date picker edits the start bound, false for the end bound; read by both
     * onDateSet and dateHandler.
     */
    private boolean selectStartTime;
    public static final int ADD_LOG = 0;
    public static final int ALTER_LOG = 1;
    public static final int REJECT_LOG = 2;
    private DatePickerDialog dateDialog;
    /**
     * Set by the picker's cancel button so the next onDateSet callback is skipped instead of
     * applying a date.
     */
    private boolean cancel = false;
    /**
     * Id of the log the bottom input bar will comment on; set by showEditText and
     * showCommentDialog, read by BtnSendOnClick.
     */
    private String logId;
    private int screenHeight; 
    private int statusBarHeight; 
    /**
     * Staff of the current tenant keyed by staff id, used to turn a comment's sender id into a
     * name for the reply hint.
     */
    private HashMap<String, Staff> staffMap;
    public static final int COMMENT = 0;
    public static final int COMMENT_SUCESS=4;
    private int currentPosition;
    /**
     * Set while a load-more request is pending so the result or error branch can stop the footer
     * animation.
     */
    private boolean loadmore=false;
    private PicProReceiver mPicProReceiver;
    /**
     * Last non-zero keyboard height reported by SoftKeyBoardListener; being static, it is shared
     * by every instance of this screen.
     */
    public static int keyboardHeight;
    private long lastKeyboardShowTime = 0;
    //是否显示键盘
    private boolean hasShowCommentInput;
    /**
     * Staff id a reply is addressed to, or empty when the comment is not a reply.
     */
    private String to;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        lp = app.getProportion();
        staffMap = app.getStaffMap(app.getTenant(), true);
        // Order matters: the filter views must exist before initEvent attaches listeners to them,
        // and list, listView and adapter must exist before query's result reaches queryHandler.
        initTitle();
        initView();
        initpPopupWindow();
        initEvent();
        initListView();
        // The loading overlay shown here is hidden by queryHandler when the first result or error
        // arrives.
        baffleLayer.setVisibility(View.VISIBLE);
        // The first load runs with isRefresh and loadmore both false, so queryHandler simply
        // appends the first page to the empty list.
        query();
    }

    @Override
    protected void onResume(){
        // Registers the upload-progress receiver once and keeps it until onDestroy, so progress
        // broadcasts still reach the list while another screen is on top.
        if(mPicProReceiver == null){
            mPicProReceiver = new PicProReceiver();
            IntentFilter picproFilter = new IntentFilter("pic_update_gh_worklog_progress_filter");
            registerReceiver(mPicProReceiver, picproFilter);
        }
        super.onResume();
    }
    
    @Override
    protected void onDestroy(){
        // The null check covers the case where onResume never ran, so nothing was registered.
        if(mPicProReceiver != null){
            unregisterReceiver(mPicProReceiver);
        }
        super.onDestroy();
    }

    /**
     * 初始化popupWindow
     */
    private void initpPopupWindow() {
        // Inflated once with no parent; the same view is reused by every PopupWindow built in
        // getPopupWindowInstance.
        popupWindowLay = LayoutInflater.from(this).inflate(
                R.layout.gh_worklog_screen_popupwindow, null);
        pwStaffLay = (RelativeLayout) popupWindowLay
                .findViewById(R.id.gh_worklog_screen_staff);
        pwStartTimeLay = (RelativeLayout) popupWindowLay
                .findViewById(R.id.gh_worklog_screen_starttime);
        pwEndTimeLay = (RelativeLayout) popupWindowLay
                .findViewById(R.id.gh_worklog_screen_endtime);
        pwButtonLay = (RelativeLayout) popupWindowLay
                .findViewById(R.id.gh_worklog_screen_button);
        pwStaffTv = (TextView) popupWindowLay
                .findViewById(R.id.gh_worklog_screen_staff_name);
        pwStartTimeTv = (TextView) popupWindowLay
                .findViewById(R.id.gh_worklog_screen_starttime_tv);
        pwEndTimeTv = (TextView) popupWindowLay
                .findViewById(R.id.gh_worklog_screen_endtime_tv);
        pwStaffEnter = (ImageView) popupWindowLay
                .findViewById(R.id.gh_worklog_screen_staff_enter);
        pwResetBtn = (Button) popupWindowLay
                .findViewById(R.id.gh_worklog_screen_reset_btn);
        pwSubmitBtn = (Button) popupWindowLay
                .findViewById(R.id.gh_worklog_screen_submit_btn);

        // Both date labels start at today's date in grey, which marks them as placeholders;
        // dateHandler turns a label dark once a date is picked, and setDefault restores this grey
        // state.
        pwStartTimeTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(
                System.currentTimeMillis())));
        pwStartTimeTv.setTextColor(Color.rgb(155, 155, 155));
        pwEndTimeTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(
                System.currentTimeMillis())));
        pwEndTimeTv.setTextColor(Color.rgb(155, 155, 155));
        // Row heights scale from the layout proportion's table row height; for a tableRowH of 100
        // px the three filter rows get 80 px and the button row 140 px.
        pwStaffLay.getLayoutParams().height = (int) (lp.tableRowH * 0.8f);
        pwStartTimeLay.getLayoutParams().height = (int) (lp.tableRowH * 0.8f);
        pwEndTimeLay.getLayoutParams().height = (int) (lp.tableRowH * 0.8f);
        pwButtonLay.getLayoutParams().height = (int) (lp.tableRowH * 1.4f);
        Helper.setHeightAndWidth(pwStaffEnter, lp.item_enter, lp.item_enter);
        pwResetBtn.getLayoutParams().height = (int) (lp.submitH * 0.8);
        pwSubmitBtn.getLayoutParams().height = (int) (lp.submitH * 0.8);
    }

    /**
     * 初始化listview
     */
    private void initListView() {
        // The adapter keeps this same list object, so later clear and addAll calls change what the
        // rows show without passing a new list.
        list = new ArrayList<GHWokLog>();
        listView = new XListView(this);
        listView.setDividerHeight(0);
        // Load more stays off until queryHandler learns from a result that more data exists.
        listView.setPullLoadEnable(false);
        body.addView(listView, Helper.fillparent);

        adapter = new GHManagerLogAdapter(GHMangerWorkLogActivity.this, list,
                commentHandler,listView,true);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setXListViewListener(new XListView.IXListViewListener() {

            // Pull-to-refresh drops every filter and reloads the first page without date bounds.
            @Override
            public void onRefresh() {
                offset = 0;
                isRefresh = true;
                loadmore = false;
                setDefault();
                query();
            }

            @Override
            public void onLoadMore() {
                // Load more reuses filterList so the active staff and date filters also apply to
                // later pages, starting right after the rows already shown.
                isRefresh = false;
                offset = list.size();
                loadmore = true;
                filterList();
            }
        });

        // Any touch on the list closes the comment bar; returning false leaves the touch to the
        // list, so scrolling still works.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideAppriseEdit();
                return false;
            }
        });
    }

    /**
     * 请求任务
     */
    public void query() {
        // Sends offset, limit and the picked staff id only; date bounds are not passed, which fits
        // the first load, refresh and reset, where the dates are unset or have just been cleared.
        GHQueryWorkLog queryWorkLog = new GHQueryWorkLog(
                GHMangerWorkLogActivity.this, queryHandler,null);
        queryWorkLog.setOffset(offset);
        if (selectStaff != null) {
            queryWorkLog.setStaff(selectStaff.getId());
        }
        queryWorkLog.setLimit(limit);
        queryWorkLog.query();
    }

    /**
     * 筛选任务
     */
    private void filterList() {
        // Builds the same request as query() plus the start and end bounds, each sent only when
        // set; with a staff picked and only a start date chosen, the task gets the staff id and
        // start time but no end time.
        GHQueryWorkLog queryWorkLog = new GHQueryWorkLog(
                GHMangerWorkLogActivity.this, queryHandler,null);
        if (selectStaff != null) {
            staffIsEn = true;
        } else {
            staffIsEn = false;
        }
        if (startDate != -1) {
            startDateIsEn = true;
        } else {
            startDateIsEn = false;
        }
        if (endDate != -1) {
            endDateIsEn = true;
        } else {
            endDateIsEn = false;
        }
        if (staffIsEn) {
            queryWorkLog.setStaff(selectStaff.getId());
        }
        if (startDateIsEn) {
            queryWorkLog.setStartTime(startDate);
        }
        if (endDateIsEn) {
            queryWorkLog.setEndTime(endDate);
        }
        queryWorkLog.setLimit(limit);
        queryWorkLog.setOffset(offset);
        queryWorkLog.query();
    }
    
    /**
     * Hides the comment bar and keyboard and drops any unsent text; logId and to keep their values
     * until the next comment target is chosen.
     */
    public void hideAppriseEdit(){
        bottomLay.setVisibility(View.GONE);
        Helper.hideInputMethod(this, bottomEdit);
        bottomEdit.setText("");
    }

    /**
     * Receives query results. Case 0 carries a map with "worklogs" and "hasmore"; case 1 (as
     * GHQueryWorkLog sends it) or 2 carries an error text. The loading overlay is hidden after
     * every message, whatever its code.
     */
    private Handler queryHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    ArrayList<GHWokLog> logs = (ArrayList<GHWokLog>) result
                            .get("worklogs");
                    // The result map must hold a Boolean under "hasmore"; its value decides
                    // whether the list offers load more.
                    boolean hasMoreData = (Boolean) result.get("hasmore");
                    listView.setPullLoadEnable(hasMoreData);
                    // For a refresh or new filter, a fresh adapter is bound over the same list and
                    // the list is emptied before the new page is added, so the page replaces the
                    // old rows.
                    if (isRefresh) {
                        adapter = new GHManagerLogAdapter(
                                GHMangerWorkLogActivity.this, list,
                                commentHandler,listView,true);
                        listView.setAdapter(adapter);
                        list.clear();
                        listView.stopRefresh();
                        isRefresh = false;
                    }
                    if(loadmore){
                        listView.stopLoadMore();
                        loadmore = false;
                    }
                    
                    // Both paths end here: after a refresh this page is the only content, after
                    // load more it is appended behind the rows already shown.
                    list.addAll(logs);
                    // Tags are recomputed over the whole list after every change, as
                    // onActivityResult also does after inserting a log.
                    GHUtils.setTag(list);
                    adapter.notifyDataSetChanged();
                    // The empty view follows the whole list, not just this page, so an empty
                    // load-more page keeps earlier rows visible.
                    if(list.size()>0){
                        nodataLay.setVisibility(View.GONE);
                    }else{
                        nodataLay.setVisibility(View.VISIBLE);
                    }
                    
                    break;
                case 1:
                case 2:
                    // Errors only show a toast and end the pull animations; the rows already shown
                    // are left as they were.
                    String errormsg = (String) msg.obj;
                    T.showShort(GHMangerWorkLogActivity.this, errormsg);
                    if (isRefresh) {
                        listView.stopRefresh();
                        isRefresh = false;
                    }
                    if (loadmore) {
                        listView.stopLoadMore();
                        loadmore = false;
                    }
                    break;
                default:
                    break;
            }
            baffleLayer.setVisibility(View.GONE);
            super.handleMessage(msg);
        };
    };

    /**
     * The back label comes from the caller's "back" extra, with a default text when it is absent
     * or empty.
     */
    private void initTitle() {
        String backStr = getIntent().getStringExtra("back");
        title.setText("工作日志");
        if(!StringUtil.isEmpty(backStr)){
            backText.setText(backStr);
        }else{
            backText.setText("返回");
        }
        
        // The top-right area shows the add-log image and the filter image, with the text button
        // hidden.
        topRigthBtnLay.setVisibility(View.VISIBLE);
        topRigthImg.setVisibility(View.VISIBLE);
        filterImg.setVisibility(View.VISIBLE);
        topRigthBtnText.setVisibility(View.GONE);
    }

    /**
     * Screen height and status bar height are only stored here; the status bar height stays 0 when
     * the platform dimension is not found (id 0).
     */
    private void initView() {
        WindowManager wm = this.getWindowManager();
        screenHeight = wm.getDefaultDisplay().getHeight();

        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    private void initEvent() {
        // Adding a log opens GHAddWorkLogActivity for a result under ADD_LOG; onActivityResult
        // then puts the returned log at the top.
        topRigthImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(GHMangerWorkLogActivity.this,
                        GHAddWorkLogActivity.class);
                intent.putExtra("back", "日志");
                startActivityForResult(intent, ADD_LOG);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // The filter image toggles the panel: it builds the window when none exists, for instance
        // after closePopupWindow cleared it, dims the screen and drops the panel below layout.
        filterImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow == null) {
                    getPopupWindowInstance();
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // A fresh dismiss listener is set on each show so the dim is undone however
                    // the panel closes.
                    popupWindow.setOnDismissListener(new poponDismissListener());
                    backgroundAlpha(0.7f);

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int widthPixels = dm.widthPixels;
                    int heightPixels = dm.heightPixels;

                    popupWindowLay.measure(widthPixels, heightPixels);
                    popupWindow.setFocusable(true);
                    popupWindow.showAsDropDown(layout);
                    popupWindow.update();
                }
            }
        });

        // Picks a staff member for the filter; the result comes back under request code 9527 and
        // is stored in selectStaff.
        pwStaffLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(GHMangerWorkLogActivity.this,
                        SelectStaffActivity.class);
                intent.putExtra("hasSelf", true);
                intent.putExtra("type", 1);
                intent.putExtra("hasSelf", true);
                startActivityForResult(intent, 9527);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // Both date rows share one picker; selectStartTime tells onDateSet and dateHandler which
        // bound is being edited.
        pwStartTimeLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectStartTime = true;
                showDate();
            }
        });

        pwEndTimeLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectStartTime = false;
                showDate();
            }
        });
        
        sendBtn.setOnClickListener(new BtnSendOnClick());

        // Applying the filter closes the panel and reloads from offset 0 with isRefresh set, so
        // the filtered page replaces the list.
        pwSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (popupWindow != null) {
                    closePopupWindow();
                }
                offset = 0;
                loadmore = false;
                isRefresh = true;
                filterList();
            }
        });

        // Reset clears every filter and the panel labels, then reloads the unfiltered first page
        // as a refresh.
        pwResetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isRefresh = true;
                offset = 0;
                loadmore = false;
                setDefault();
                query();
            }
        });
        
        // Heights of 0 are ignored, so keyboardHeight keeps the last real measurement.
        SoftKeyBoardListener.setListener(this,
                new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(int height) {
                        if(height!=0){
                            keyboardHeight=height;
                        }
                    }
                    @Override
                    public void keyBoardHide(int height) {
                        if(height!=0){
                            keyboardHeight=height;
                        }
                    }
                });
    }

    /**
     * Dismisses the window, forgets it and restores full brightness, but only when it is showing;
     * the next filter click then builds a new window around the same content view.
     */
    private void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            backgroundAlpha(1f);
        }
    }

    /**
     * Clears the staff and date filters and puts both date labels back to today's date in grey;
     * the list itself is untouched, so callers reload afterwards.
     */
    private void setDefault() {
        selectStaff = null;
        startDate = -1;
        endDate = -1;
        pwStaffTv.setText("");
        pwStartTimeTv.setText("");
        pwEndTimeTv.setText("");
        pwStartTimeTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(
                System.currentTimeMillis())));
        pwStartTimeTv.setTextColor(Color.rgb(155, 155, 155));
        pwEndTimeTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(
                System.currentTimeMillis())));
        pwEndTimeTv.setTextColor(Color.rgb(155, 155, 155));
    }

    /**
     * Applies a picked date to the label chosen by selectStartTime and stores its parsed value; it
     * only receives dates that passed the range check in onDateSet.
     */
    Handler dateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String date = (String) msg.obj;
            if (selectStartTime) {
                pwStartTimeTv.setText(date.trim());
                pwStartTimeTv.setTextColor(Color.rgb(68, 68, 68));
                startDate = ApplyUtil.getLongDate(date);
            } else {
                pwEndTimeTv.setText(date.trim());
                pwEndTimeTv.setTextColor(Color.rgb(68, 68, 68));
                endDate = ApplyUtil.getLongDate(date);
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 显示日期
     */
    public void showDate() {
        // Cleared on each opening so a cancel from an earlier dialog cannot skip this one.
        cancel = false;
        DatePickerDialog.OnDateSetListener dateSet = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                if (!cancel) {
                    Calendar current = Calendar.getInstance();
                    current.setTimeInMillis(System.currentTimeMillis());
                    Calendar temp = Calendar.getInstance();// 当前数据年月日时分秒
                    temp.setTimeInMillis(System.currentTimeMillis());
                    temp.set(Calendar.YEAR, year);
                    temp.set(Calendar.MONTH, monthOfYear);
                    temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    temp.set(Calendar.HOUR_OF_DAY, 23);
                    temp.set(Calendar.MINUTE, 59);
                    temp.set(Calendar.SECOND, 59);
                    temp.set(Calendar.MILLISECOND, 999);
                    String month;
                    String date;
                    // DatePicker months are zero-based, so monthOfYear is raised by one before
                    // formatting, and month and day are zero-padded; a month index of 2 with day 7
                    // gives "-03-07" after the year.
                    monthOfYear++;
                    if (monthOfYear <= 9) {
                        month = String.valueOf(year) + "-" + "0" + monthOfYear
                                + "-";
                    } else {
                        month = String.valueOf(year) + "-" + monthOfYear + "-";
                    }
                    if (dayOfMonth <= 9) {
                        date = month + "0" + dayOfMonth;
                    } else {
                        date = month + dayOfMonth;
                    }
                    // The old bound is saved in temDate before the new one is stored, so a
                    // rejected choice can be rolled back.
                    if (selectStartTime) {
                        temDate = startDate;
                        startDate = ApplyUtil.getLongDate(date);
                    } else {
                        temDate = endDate;
                        endDate = ApplyUtil.getLongDate(date);
                    }
                    // End picked with a start set: an end earlier than the start is rolled back
                    // with a warning toast, while an equal value passes.
                    if (startDate != -1 && !selectStartTime) {
                        if (endDate < startDate) {
                            endDate = temDate;
                            Toast.makeText(GHMangerWorkLogActivity.this,
                                    "结束时间不能早于起始时间", 0).show();
                        } else {
                            Message msg = new Message();
                            msg.obj = date;
                            dateHandler.sendMessage(msg);
                        }
                    } else if (selectStartTime) {
                        // Start picked with an end set: a start after the end is rolled back the
                        // same way; with no end set, any start is accepted.
                        if (endDate != -1 && endDate < startDate) {
                            startDate = temDate;
                            Toast.makeText(GHMangerWorkLogActivity.this,
                                    "结束时间不能早于起始时间", 0).show();
                        } else {
                            Message msg = new Message();
                            msg.obj = date;
                            dateHandler.sendMessage(msg);
                        }
                    } else {
                        // End picked with no start set: accepted as is.
                        Message msg = new Message();
                        msg.obj = date;
                        dateHandler.sendMessage(msg);
                    }

                    dateDialog.dismiss();

                } else {
                    // The cancel click only consumed this callback; the flag is cleared for the
                    // next pick.
                    cancel = false;
                }

            }
        };

        // The picker opens on the date already chosen for that bound, or on today when it is unset
        // (-1).
        if (selectStartTime) {
            if (startDate > 0) {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date(startDate));
                dateDialog = new DatePickerDialog(GHMangerWorkLogActivity.this,
                        dateSet, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
            } else {
                Calendar c = Calendar.getInstance();
                dateDialog = new DatePickerDialog(GHMangerWorkLogActivity.this,
                        dateSet, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
            }
        } else {
            if (endDate > 0) {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date(endDate));
                dateDialog = new DatePickerDialog(GHMangerWorkLogActivity.this,
                        dateSet, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
            } else {
                Calendar c = Calendar.getInstance();
                dateDialog = new DatePickerDialog(GHMangerWorkLogActivity.this,
                        dateSet, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
            }
        }
        // Cancel only raises the flag; onDateSet checks it if it is called afterwards.
        dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel = true;
                    }
                });
        dateDialog.show();
    }

    /**
     * 获取popupWindow
     */
    public void getPopupWindowInstance() {
        // Builds the window once per open-close cycle; closePopupWindow sets it back to null.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupWindowLay,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOnDismissListener(new poponDismissListener());
            backgroundAlpha(0.7f);
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            popupWindowLay
                    .setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            int widthPixels = dm.widthPixels;
            int heightPixels = dm.heightPixels;

            popupWindowLay.measure(widthPixels, heightPixels);
            popupWindow.setTouchable(true);
            // A background drawable together with outside-touchable lets a touch outside the panel
            // dismiss it, which then fires the dismiss listener.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
        }
    }

    /**
     * Restores full window brightness whenever the filter panel closes, including by outside
     * touches and by toggling from the filter image.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }
    
    /**
     * Opens the comment bar for a new comment on log, then scrolls the tapped row into view above
     * the bar. The keyboard is requested after 50 ms and the scroll is scheduled after 60 ms, so
     * the row is measured after the keyboard has started to appear.
     */
    public void showEditText(GHWokLog log, int position, View view) {
        bottomLay.setVisibility(View.VISIBLE);
        bottomEdit.bringToFront();
        logId = log.getId();
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                Helper.showInputMethod(GHMangerWorkLogActivity.this,bottomEdit);
            }
        }, 50);
        bottomEdit.setFocusable(true);
        bottomEdit.requestFocus();
        bottomEdit.setFocusableInTouchMode(true);
        Message msg = Message.obtain();
        msg.obj = view;
        showCommentHandler.sendMessageDelayed(msg, 60);
    }
    
    /**
     * Reads the tapped view's screen position and, after showDialogOfComment's 100 ms delay,
     * scrolls the list by the gap between that view and the input; a row at y 900 with the input
     * at y 600 scrolls the list 300 px over 600 ms.
     */
    Handler showCommentHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            View view=(View)msg.obj;
            int[] location = new int[2];
            // Without a list the position stays {0, 0}, which gives a negative scroll equal to the
            // input's y.
            if (listView != null) {
                view.getLocationOnScreen(location);
            } 
            final int posOfY = location[1];
            showDialogOfComment(new CommentDialogListener() {
                @Override
                public void onShow(int[] location) {
                    int y = posOfY - location[1];
                    listView.smoothScrollBy(y, 600);
                }
            });
        }
    };
    
    /**
     * Opens the comment bar as a reply to an existing comment, on that comment's log. Unlike
     * showEditText, the row position is read right away, before the keyboard moves anything, and
     * passed in arg1 after 100 ms.
     */
    public void showCommentDialog(GHLogComment comment, View view){
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        bottomLay.setVisibility(View.VISIBLE);
        bottomEdit.setText("");
        bottomEdit.requestFocus();
        Staff staff=staffMap.get(comment.getSender());
        logId=comment.getLogid();
        // Replying to another known staff member addresses the reply to them; own comments and
        // unknown senders give a plain comment with an empty to.
        if(staff != null && !comment.getSender().equals(CAMApp.getInstance().getSelfId())) {
            String hint="回复"+staff.getName()+":";
            bottomEdit.setHint(hint);
            to=staff.getId();
        }else{
            bottomEdit.setHint("说点什么吧");
            to="";
        }
        // This second check overwrites the hint set above: own comments get the plain hint and
        // other known senders the "回复：" form, while to keeps the value chosen above.
        if(comment.getSender().equals(CAMApp.getInstance().getSelfId())){
            bottomEdit.setHint("说点什么吧");
        }else{
            if(staff!=null){
                bottomEdit.setHint("回复："+staff.getName());
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Helper.showInputMethod(GHMangerWorkLogActivity.this,bottomEdit);
            }
        }, 50);
        Message msg=Message.obtain();
        msg.arg1=location[1];
        handler.sendMessageDelayed(msg, 100);
    }
    
    /**弹出键盘后，listView滚动*/
    Handler handler=new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            // arg1 holds the row's y captured before the keyboard appeared; this scroll runs 500
            // ms, a little faster than the 600 ms used by showCommentHandler.
            final int posOfY=msg.arg1;
            showDialogOfComment(new CommentDialogListener() {
                @Override
                public void onShow(int[] location) {
                    int y = posOfY - location[1];
                    listView.smoothScrollBy(y, 500);
                }
            });
        };
    };

    /**
     * Waits 100 ms so the input bar has moved with the keyboard, then reports the input's screen
     * position to the listener; a null listener makes it do nothing.
     */
    private void showDialogOfComment(final CommentDialogListener listener) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    int[] location = new int[2];
                    bottomEdit.getLocationOnScreen(location);
                    listener.onShow(location);
                }
            }
        }, 100);
    }
    
    /**
     * Sends the bar's text as a comment on logId through GHCommentTask; the bar stays open until
     * case 2 of commentHandler confirms the comment. Empty text gives a toast, and an empty logId
     * sends nothing.
     */
    private class BtnSendOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String content = bottomEdit.getText().toString();
            if (StringUtil.isEmpty(content)) {
                T.showShort(app, "评论内容不能为空");
            } else {
                if(!StringUtil.isEmpty(logId)) {
                    Helper.hideInputMethod(GHMangerWorkLogActivity.this, bottomEdit);
                    hasShowCommentInput = false;
                    GHCommentTask task = new GHCommentTask(
                            GHMangerWorkLogActivity.this, commentHandler,null);
                    task.setContent(content);
                    task.setType(1);
                    task.setLogId(logId);
                    task.commentOrPriase();
                }
            }
        }
        
    }

    /**
     * Handles comment and praise results from both GHCommentTask and the adapter, which holds the
     * same handler. Case 2 is a new comment and case 3 a new praise; COMMENT_SUCESS carries a map
     * whose "type" selects deleting a comment (1) or cancelling a praise (any other value).
     */
    private Handler commentHandler = new Handler() {

         @SuppressWarnings("unchecked")
         @Override
         public void handleMessage(Message msg) {
             switch (msg.what) {
             case COMMENT_SUCESS:
                 HashMap<String, Object> resultMap = (HashMap<String, Object>) msg.obj;
                 // The value is unboxed, so the map must hold an Integer under "type".
                 int type=(Integer) resultMap.get("type");
                 String resultLogId = (String) resultMap.get("logid");
                 if(type==1){
                     String id =(String) resultMap.get("id");
                     adapter.DelComment(id, resultLogId);
                 }else{
                     adapter.cancelPraise(resultLogId);
                 }
                 break;
             case 2:
                 // A posted comment closes and empties the bar and clears the reply target before
                 // the row is updated.
                 Helper.waitingOff(baffleLayer);
                 bottomEdit.setText("");
                 bottomLay.setVisibility(View.GONE);
                 to="";
                 hasShowCommentInput=false;
                 GHLogComment comment = (GHLogComment) msg.obj;
                 if(adapter!=null){
                     adapter.updateComment(comment.getLogid(), comment);
                 }
                 break;
             case 3:
                 Helper.waitingOff(baffleLayer);
                 GHPraises praises=(GHPraises) msg.obj;
                 if(adapter!=null){
                     adapter.updatePraise(praises.getId(),praises.getLogId());                     
                 }
                 break;
             default:
                 break;
             }
         }

    };
    
    /**
     * Callback of showDialogOfComment; location holds the input's on-screen x and y.
     */
    public interface CommentDialogListener {
        public void onShow(int[] location);
    }

    /**
     * Sets the whole window's alpha: 0.7 dims the screen behind the filter panel, 1 restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open comment bar and consumes the key; only a second press leaves
        // the screen, with the slide-out animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(bottomLay.getVisibility()==View.VISIBLE){
                bottomLay.setVisibility(View.GONE);
                to="";
                hasShowCommentInput=false;
                return true;
            }else{
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child screens change nothing; data is only read after RESULT_OK.
        if(resultCode!=RESULT_OK){
            return;
        }
        switch (requestCode) {
            // A newly added log goes to index 0 so it shows at the top; the empty view is hidden
            // because the list now has a row.
            case ADD_LOG:
                GHWokLog log=(GHWokLog) data.getSerializableExtra("worklog");
                if(log!=null){
                    nodataLay.setVisibility(View.GONE);
                    list.add(0, log);
                    GHUtils.setTag(list);
                    adapter.notifyDataSetChanged();
                }
                break;
            // Result of the staff picker: the name shows in the panel, and the id is only sent
            // with the next query or filter.
            case 9527:
                selectStaff = (Staff) data.getSerializableExtra("staff");
                pwStaffTv.setVisibility(View.VISIBLE);
                pwStaffTv.setText(selectStaff.getName());
                break;
            // Rejection and edit results update one row in place through the adapter; an empty id
            // or a null log leaves the list unchanged.
            case REJECT_LOG:
                String logId = data.getStringExtra("id");
                String reason = data.getStringExtra("content");
                if(!StringUtil.isEmpty(logId)){
                    adapter.updateByReject(logId, reason);
                }
                break;
            case ALTER_LOG:
                GHWokLog updateLog = (GHWokLog) data.getSerializableExtra("worklog");
                if(updateLog != null){
                    adapter.updateLog(updateLog);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Forwards photo upload progress for a log to the adapter. Broadcasts for another tenant, or
     * missing the record id or old file name, are ignored; progress defaults to 0 when absent.
     */
    private class PicProReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String tenant = intent.getStringExtra("tenant");
            if(!StringUtil.isEmpty(tenant)){
                if(tenant.equals(app.getTenant())){
                    String logId = intent.getStringExtra("recordid");
                    String oldName = intent.getStringExtra("oldname");
                    String newName = intent.getStringExtra("newname");
                    int progress = intent.getIntExtra("progress", 0);    
                    if(!StringUtil.isEmpty(logId) && !StringUtil.isEmpty(oldName)){
                        if(adapter != null){
                            adapter.updatePicPro(logId, oldName, newName, progress);
                        }
                    }                                      
                }
            }
        }
    }

}
