/*
 * Shows the current user's per-project statistics as a searchable, pull-to-refresh list, with a
 * start and end date above it. The host activity feeds rows through setView, which stores them,
 * takes the shown range from the first row and passes them through the search filter into the
 * adapter. Typing filters the stored list locally. Picking a date updates startTime or endTime and
 * posts to dateHandler, which rewrites the label, clears the search and hands the new range to the
 * activity's post method. Pulling to refresh sends message 1 to the handler given to the
 * constructor, and tapping a row opens the detail screen with the current range.
 */
package com.cyvonia.cam.android.projectstatistics.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.projectstatistics.activity.ProjectStatisticsDetailActivity;
import com.cyvonia.cam.android.projectstatistics.activity.ProjectStatisticsMineActivity;
import com.cyvonia.cam.android.projectstatistics.adapter.ProManyListAdapter;
import com.cyvonia.cam.android.projectstatistics.bean.StatisticsBean;
import com.cyvonia.cam.android.projectstatistics.util.ProStaUtil;
import com.cyvonia.cam.android.projectstatistics.util.SearchUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ProStaMineManyView extends RelativeLayout{
    private Context mContext = null;
    private LayoutProportion lp = null;
    private RelativeLayout bodyView = null;
    private RelativeLayout schLayout = null; 
    private RelativeLayout timeLay = null; 
    private View sercLine = null;  
    private View timeLine = null;
    private RelativeLayout endTimeLay = null;  
    private RelativeLayout startTimeLay = null; 
    private EditText schEdit = null;
    private TextView startTimeTv = null;  
    private TextView endTimeTv = null;  
    private XListView mListView = null;
    private RelativeLayout noDataLayout = null;
    private ImageView delView = null;
    private View empPage = null;
    private ProManyListAdapter adapter = null;
    /**
     * Full, unfiltered rows from the last non-null setView; every search filters this list rather
     * than what is currently on screen.
     */
    private ArrayList<StatisticsBean> list = new ArrayList<StatisticsBean>();
    /**
     * The handler only ever receives what 1, on pull-to-refresh. initView must run before
     * listener, because listener attaches to views and to the adapter that initView creates.
     */
    public ProStaMineManyView(Context context, Handler handler) {
        super(context);
        mContext = context;
        mHandler = handler;
        initView();
        setLayoutParams(Helper.fillparent);
        addView(bodyView);
        listener();
    }
    /**
     * Range in epoch milliseconds, 0 until setView or a date pick sets it; while a value is 0 its
     * date dialog opens on today.
     */
    private long endTime;
    private long startTime;
   
    
    private Handler mHandler;
    // 监听
    private void listener() {
        startTimeLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showToDate(0);
            }
        });
        endTimeLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showToDate(1);
            }
        });
        
        adapter.setCallBack(new ProManyListAdapter.CallBack() {
            @Override
            public void onListenSele(StatisticsBean sta) {
                // Taps that deliver a null bean are ignored.
                if (sta != null) {
                    jumpDetail(sta);
                }
            }
            
            // Opens the detail screen with kind 3 and the range currently held by this view;
            // mContext must be a ProjectStatisticsMineActivity or the casts below throw
            // ClassCastException.
            private void jumpDetail(StatisticsBean sta) {
                Intent intent = new Intent();
                intent.putExtra("bean", sta);
                intent.putExtra("kind", 3);
                intent.putExtra("mine", true);
                intent.putExtra("satrttime", startTime);
                intent.putExtra("endtime", endTime);
                intent.setClass(mContext, ProjectStatisticsDetailActivity.class);
                ((ProjectStatisticsMineActivity) mContext).startActivity(intent);
                ((ProjectStatisticsMineActivity) mContext).overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                
            }
        });
        
        delView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (schEdit != null) {
                    // Clearing the text fires afterTextChanged below, which shows the whole stored
                    // list again.
                    schEdit.setText("");
                }
            }
        });
        schEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            // Each change re-filters the full stored list, not the previous result, so deleting
            // characters widens the match again.
            public void afterTextChanged(Editable s) {
                if (StringUtil.isEmpty(s.toString())) {
                    showSearchResult(list);
                } else {
                    ArrayList<StatisticsBean> schList = SearchUtil.search(
                            list, s.toString());
                    showSearchResult(schList);
                }
            }
        });
       
    }

    private void initView() {
        // Screen proportions come from the CAMApp instance, so it must be set up before this view
        // is built.
        lp = CAMApp.getInstance().getProportion();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        bodyView = (RelativeLayout) inflater.inflate(
                R.layout.view_project_statistics_many, null);
        schLayout = (RelativeLayout) bodyView
                .findViewById(R.id.project_statistics_many_search_layout);
        
        timeLay = (RelativeLayout) bodyView.findViewById(R.id.project_statistics_time_lay);
        startTimeLay = (RelativeLayout) bodyView.findViewById(R.id.statistics_starttime_lay);
        endTimeLay = (RelativeLayout) bodyView.findViewById(R.id.statistics_endtime_lay);
        startTimeTv = (TextView) bodyView.findViewById(R.id.statistics_starttime_text);
        endTimeTv = (TextView) bodyView.findViewById(R.id.statistics_endtime_text);
        
        sercLine = bodyView.findViewById(R.id.search_line);
        timeLine = bodyView.findViewById(R.id.time_line);
            // All four search and date views are made visible here, whatever the layout file sets.
            schLayout.setVisibility(View.VISIBLE);
            timeLay.setVisibility(View.VISIBLE);
            sercLine.setVisibility(View.VISIBLE);
            timeLine.setVisibility(View.VISIBLE);
        noDataLayout = (RelativeLayout) bodyView
                .findViewById(R.id.project_statistics_many_empty_layout);
        schEdit = (EditText) bodyView
                .findViewById(R.id.project_statistics_many_search);
        delView = (ImageView) bodyView
                .findViewById(R.id.project_statistics_many_search_delete);
        mListView = (XListView) bodyView
                .findViewById(R.id.project_statistics_many_list);
        // Only pull-to-refresh is used; load-more is off and its callback does nothing.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListListener());

        empPage = (RelativeLayout) inflater.inflate(R.layout.body_no_data, null);
        LinearLayout empLinearLayout = (LinearLayout) empPage
                .findViewById(R.id.body_no_data_height);

        ImageView noDataImg = (ImageView) empPage.findViewById(R.id.body_no_data_icon);

        // 空页面高度
        empLinearLayout.getLayoutParams().height = lp.layoutH / 2
                - (lp.itemH + lp.face * 2) / 2;
        empLinearLayout.getLayoutParams().width = lp.face * 2;

        // 空页面图片
        noDataImg.getLayoutParams().height = lp.face * 2;
        noDataImg.getLayoutParams().width = lp.face * 2;
        timeLay.getLayoutParams().height = (int) (CAMApp.getInstance()
                .getProportion().tableRowH* 0.85);

        // The two date boxes share the width less 30 px: layoutW 720 gives (720 - 30)/2 = 345 px
        // each.
        startTimeLay.getLayoutParams().width = (CAMApp.getInstance()
                .getProportion().layoutW - 30) / 2;
        endTimeLay.getLayoutParams().width = (CAMApp.getInstance()
                .getProportion().layoutW - 30) / 2;
        noDataLayout.addView(empPage);
        
        // The empty view starts hidden; showSearchResult switches it on and off after that.
        noDataLayout.setVisibility(View.GONE);
        // The adapter starts on the initial empty list; later data reaches it only through setList
        // in showSearchResult.
        adapter = new ProManyListAdapter(mContext, list, true);
        mListView.setAdapter(adapter);
        
        lp = CAMApp.getInstance().getProportion();
        schLayout.getLayoutParams().height = lp.tableRowH;
    }

    /**
     * Entry point for fresh data. It stops the refresh spinner even when the list is null. The
     * date range shown is taken only from the first item, so every item is expected to share one
     * range. A null list leaves the stored list as it is, and the stored list is shown again
     * through the current search text.
     */
    public void setView(ArrayList<StatisticsBean> list) {
        if(mListView != null){
            mListView.stopRefresh();
        }
        if (list != null) {
            // A non-null empty list still replaces the stored rows but leaves the old range and
            // its labels.
            if(list.size() > 0){
                startTime = list.get(0).startTime;
                endTime = list.get(0).endTime;
                String startTimeStr = DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(startTime));
                String endTimeStr = DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(endTime));
                startTimeTv.setText(startTimeStr);
                endTimeTv.setText(endTimeStr);
            }
            this.list = list;
        }
        if(adapter != null){
            String query = schEdit.getText().toString();
            if (StringUtil.isEmpty(query)) {
                showSearchResult(this.list);
            } else {
                showSearchResult(SearchUtil.search(this.list, query));
            }
        }
    }

    /**
     * A null or empty result gives the adapter a new empty list and shows the no-data view;
     * anything else is handed to the adapter and hides that view.
     */
    private void showSearchResult(ArrayList<StatisticsBean> list) {
        if (adapter != null) {
            if (list != null && list.size() != 0) {
                hideNoDataView();
                adapter.setList(list);
            } else {
                if (adapter != null) {
                    adapter.setList(new ArrayList<StatisticsBean>());
                    showNoDataView();
                }
            }
        }
    }
    
    private class XListListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            // What message 1 does is up to the host's handler; the spinner only stops when setView
            // is next called.
            if(mHandler != null){
                mHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onLoadMore() {
        }
    }
    
    private DatePickerDialog dateDialog;
    /**
     * Built with the no-argument constructor, so it runs on the thread that created this view.
     * msg.what picks the label (0 start, 1 end) and msg.obj holds its text. The search is cleared
     * before the activity's post gets startTime and endTime, which onDateSet has already updated.
     */
    Handler dateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String timetamp = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    startTimeTv.setText(timetamp.trim());
                    break;
                case 1:
                    endTimeTv.setText(timetamp.trim());
                    break;
                default:
                    break;
            }
            schEdit.setText("");
            ((ProjectStatisticsMineActivity) mContext).post(startTime, endTime);
            super.handleMessage(msg);
        }
    };
    
    /**
     * type 0 edits the start date and any other value edits the end date.
     */
    public void showToDate(final int type) {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(System.currentTimeMillis());
                // Keeps the current time of day and replaces only year, month and day, so the
                // stored times carry the clock time of the pick.
                Calendar backtime = Calendar.getInstance();
                backtime.setTimeInMillis(System.currentTimeMillis());
                backtime.set(Calendar.YEAR, year);
                backtime.set(Calendar.MONTH, monthOfYear);
                backtime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Calendar months start at 0, so monthOfYear 0 is written as month 1; no zero
                // padding is added.
                String timetamp = year + "-" + (monthOfYear + 1) + "-"
                        + dayOfMonth;
                // The new value is stored first so the check below compares the full pair, and
                // lastTs lets a rejected pick put the old value back.
                long lastTs = 0;
                if (type == 0) {
                    lastTs = startTime;
                    startTime =  backtime.getTimeInMillis();
                } else {
                    lastTs = endTime;
                    endTime =  backtime.getTimeInMillis();
                }

                // An inverted range is kept only when ProStaUtil.isToday(startTime, endTime)
                // returns true. Otherwise the edited value is restored and a toast says the start
                // may not be later than the end, or the end earlier than the start.
                if (endTime < startTime) {
                    if (ProStaUtil.isToday(startTime, endTime)) {
                        Message msg = new Message();
                        msg.what = type;
                        msg.obj = timetamp;
                        dateHandler.sendMessage(msg);
                    } else {
                        if (type == 0) {
                            startTime = lastTs;
                            Toast.makeText(mContext, "起始时间不能晚于结束时间",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            endTime = lastTs;
                            Toast.makeText(mContext, "结束时间不能早于起始时间",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Message msg = new Message();
                    msg.what = type;
                    msg.obj = timetamp;
                    dateHandler.sendMessage(msg);
                }

            }
        };

        // The dialog opens on the stored date for that side, or on today when that value is 0 or
        // negative.
        long mTime = type == 0 ? startTime : endTime;
        if (mTime > 0) {
            Calendar time = Calendar.getInstance();
            time.setTime(new Date(mTime));
            dateDialog = new DatePickerDialog(mContext, date,
                    time.get(Calendar.YEAR), time.get(Calendar.MONTH),
                    time.get(Calendar.DAY_OF_MONTH));
        } else {
            Calendar time = Calendar.getInstance();
            dateDialog = new DatePickerDialog(mContext, date,
                    time.get(Calendar.YEAR), time.get(Calendar.MONTH),
                    time.get(Calendar.DAY_OF_MONTH));
        }
        // Cancel only closes the dialog; the range is written only in onDateSet.
        dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dateDialog.show();
    }
    
    private void showNoDataView() {
        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoDataView() {
        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.GONE);
        }
    }
}
