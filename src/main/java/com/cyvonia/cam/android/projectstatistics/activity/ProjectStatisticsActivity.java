/*
 * Shows project cost statistics for a date range, choosing one of three list views by how many
 * projects come back. onCreate builds the navigation bar first, because initBody uses the
 * proportions, progress bar and buttons that initNavigationBar creates. It then sends the first
 * request. Each request gets its own DataHandler, which parses projects and their staff rows into
 * sbList, copies the response's range into startTime/endTime and the date labels, and shows a view
 * or the empty page. Picking a date in showToDate checks the range, and dateHandler then updates
 * the label and sends a new request.
 */
package com.cyvonia.cam.android.projectstatistics.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.projectstatistics.bean.StaffStaBean;
import com.cyvonia.cam.android.projectstatistics.bean.StatisticsBean;
import com.cyvonia.cam.android.projectstatistics.http.ProjectStatisticsHttp;
import com.cyvonia.cam.android.projectstatistics.util.ProStaUtil;
import com.cyvonia.cam.android.projectstatistics.util.SearchUtil;
import com.cyvonia.cam.android.projectstatistics.view.ProStaFewView;
import com.cyvonia.cam.android.projectstatistics.view.ProStaManyView;
import com.cyvonia.cam.android.projectstatistics.view.ProStaSomeView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectStatisticsActivity extends BaseWatcherActivity {

    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private RelativeLayout rightLayout = null; // 获取我的数据的按钮
    private TextView rightText = null;
    
    private final String COST_STATISTICS = "项目成本统计";
    private final String OFFICE = "办公";
    private final String MINE = "我的";
    /**
     * Request code sent with the start of ProjectStatisticsMineActivity in jumpMine.
     */
    private final int REQUEST_CODE_MINE = 0x21;
    
    /**
     * Screen proportions from CAMApp, set at the start of initNavigationBar; every size computed
     * in initBody depends on it being set first.
     */
    private LayoutProportion lp = null;

    private View bodyView = null;
    private RelativeLayout emptyPageLayout = null; // 页面加载失败为空时显示的页面
    private RelativeLayout viewLayout = null; // 加载一个view的容器
    private RelativeLayout probarLayout = null;
    /**
     * The three result views share viewLayout and only one is visible at a time; showFewView,
     * showSomeView and showManyView swap in a new instance on every response.
     */
    private ProStaFewView fewView = null;
    private ProStaSomeView someView = null;
    private ProStaManyView manyView = null;
    
    /**
     * Inflated in initNavigationBar and only added to probarLayout in initBody, so that order of
     * calls must be kept.
     */
    private View progressbar = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;
    
    private View empPage =null; 
    
    private RelativeLayout startTimeLay;
    private RelativeLayout endTimeLay;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private RelativeLayout timeLay;
    /**
     * Epoch milliseconds of the range start; 0 until the first successful response, then
     * overwritten by each response and by each accepted date pick.
     */
    public long startTime;
    public long endTime;
    private String backStr;
    
    /**
     * Passed unchanged as the request type of every post.
     */
    private int requestType = 0;
    
    /**
     * 1 selects the few view, 2 the many view and 3 the some view; it is set from
     * ProStaUtil.getViewType on each non-empty response.
     */
    private int viewType = 1;  
    
    /**
     * Replaced by a fresh list on each successful response and handed to whichever view is shown.
     */
    private ArrayList<StatisticsBean> sbList = new ArrayList<StatisticsBean>();
    
    private DatePickerDialog dateDialog;
    
    /**
     * Given to fewView and manyView; a message with what == 1 hides the date bar and repeats the
     * initial request with zero times and an empty name, and any other what value is ignored.
     */
    Handler viewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                timeLay.setVisibility(View.GONE);
                post();
            }
        }
        
        private void post() {
            ProjectStatisticsHttp.post(ProjectStatisticsActivity.this,
                    new DataHandler(), requestType, 0, 0, "");
            proBarVisible();
        }
    };
    
    /**
     * A new instance is created per request, so each response is handled by its own handler.
     */
    private class DataHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            // The progress bar is hidden before any check, so it also disappears when the message
            // carries no data.
            proBarGone();
            if(msg == null || msg.obj == null) {
                return ;
            }
            // msg.obj must be a JSONObject; the cast throws for any other type.
            JSONObject jObject = (JSONObject)msg.obj;
            if(jObject == null) {
                return ;
            }
            // On success the list and range are rebuilt; otherwise only a toast is shown and the
            // current view or empty page stays as it was.
            if (Helper.check(jObject)) {
                sbList = null;
                sbList = new ArrayList<StatisticsBean>();
                JSONArray jArray = jObject.optJSONArray("statistics");
                // optLong yields 0 when a time is missing.
                startTime = jObject.optLong("starttime");
                endTime = jObject.optLong("endtime");
                String startStr = DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(startTime));
                String endStr = DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(endTime));
                startTimeTv.setText(startStr);
                endTimeTv.setText(endStr);
                if (jArray != null && jArray.length() > 0) {
                    // The view type comes from the raw entry count before any entry is dropped: 5
                    // entries, one of which lacks staffstatistics, choose the view for 5 but fill
                    // it with 4 projects.
                    viewType = ProStaUtil.getViewType(jArray.length());
                    hideEmptyBody();
                    for (int indexO = 0; indexO < jArray.length(); indexO++) {
                        try {
                            // A JSONException here or in the staff loop drops only this project;
                            // the outer loop carries on with the next entry.
                            JSONObject jsonO = (JSONObject)jArray.get(indexO);
                            if (jsonO != null) {
                                    StatisticsBean sBean = new StatisticsBean();
                                    sBean.startTime = startTime;
                                    sBean.endTime = endTime;
                                    sBean.setStatisticsId(jsonO.optString("id"));
                                    sBean.setProjectName(jsonO.optString("name"));
                                    sBean.projectCode = jsonO.optString("code");
                                    sBean.isConfidential = jsonO.optBoolean(
                                            "isconfidential", false);
                                    // Color defaults to 3 when the response has none.
                                    sBean.setColor(jsonO.optInt("color", 3));
                                    // Pinyin spellings of the project name are computed only when
                                    // the many view will be used.
                                    if (viewType == 2) {
                                        sBean.setWholeSpell(SearchUtil
                                                .getWholeSpell(PinYin.transform(
                                                        sBean.getProjectName())));
                                        sBean.setSimpleSpell(SearchUtil
                                                .getSimpleSpell(PinYin.transform(sBean.getProjectName()))); 
                                    }
                                    // A project without a staffstatistics array is never added to
                                    // sbList.
                                    JSONArray jA = jsonO.optJSONArray("staffstatistics");
                                    if (jA != null) {
                                        // The people count is the array length, so it also counts
                                        // entries skipped below as null.
                                        sBean.setPeople(jA.length());
                                         ArrayList<StaffStaBean> ssList = new ArrayList<StaffStaBean>();
                                         double hours = 0;
                                         double fund = 0;
                                         for (int indexA = 0 ; indexA < jA.length(); indexA++) {
                                             // getJSONObject throws for a non-object element,
                                             // which drops the whole project through the outer
                                             // catch.
                                             JSONObject jb = jA.getJSONObject(indexA);
                                             if (jb != null) {
                                                 StaffStaBean ssBean = new StaffStaBean();
                                                 ssBean.setHour(jb.optDouble("hours", 0.0));
                                                 ssBean.setFund(jb.optDouble("cost", 0.0));
                                                 ssBean.setStaffName(jb.optString("staffname"));
                                                 ssList.add(ssBean);
                                                 // Totals are plain sums of the staff rows: 3.5 h at
                                                 // cost 100 plus 2 h at cost 50 give 5.5 hours and
                                                 // 150 in funds.
                                                 hours += ssBean.getHour();
                                                 fund += ssBean.getFund();
                                             }
                                         }
                                         
                                         sBean.setSsList(ssList);
                                         sBean.setTotalHours(hours);
                                         sBean.setTotalFunds(fund);
                                         sbList.add(sBean);
                                    }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // When every entry was dropped, the old views are cleared and the date bar
                    // stays visible so another range can be picked.
                    if (sbList.size() > 0) {
                        hideEmptyBody();
                        showView();
                    } else {
                        viewLayout.removeAllViews();
                        timeLay.setVisibility(View.VISIBLE);
                        showEmptyBody();
                    }
                } else {
                    // An empty or missing statistics array is handled the same way as a list that
                    // ended up empty.
                    timeLay.setVisibility(View.VISIBLE);
                    viewLayout.removeAllViews();
                    showEmptyBody();
                }
            } else {
                // The server's explanation is shown when present, otherwise a generic retry
                // message.
                String explanation = jObject.optString("explanation");
                if (StringUtil.isEmpty(explanation)) {
                    T.showLong(ProjectStatisticsActivity.this, "加载数据失败，请稍候再试");
                } else {
                    T.showLong(ProjectStatisticsActivity.this, explanation);
                }
            }
        }
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // System bar setup runs before super.onCreate.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_bar);
        // Optional "back" extra that becomes the back button's label; "返回" is used when it is
        // empty.
        backStr = getIntent().getStringExtra("back");
        initNavigationBar();
        initBody();
        proBarVisible(); // 显示加载框, 首次加载
        // First request with 0 for both times and an empty name; the range shown afterwards is
        // whatever starttime/endtime the response carries.
        post();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
   /**
    * Needs lp, progressbar, rightLayout and backLayout from initNavigationBar, so it must run
    * after it.
    */
   private void initBody() {
       LayoutInflater inflater = LayoutInflater.from(this);
       bodyView = (RelativeLayout)inflater.inflate(R.layout.body_project_statistics, null);
       
       emptyPageLayout = (RelativeLayout) bodyView.findViewById(R.id.project_statistics_empty_layout);
       viewLayout = (RelativeLayout) bodyView.findViewById(R.id.project_statistics_view_layout);
       probarLayout = (RelativeLayout) bodyView.findViewById(R.id.project_statistics_probar_layout);
       probarLayout.addView(progressbar);
       
       timeLay = (RelativeLayout) bodyView.findViewById(R.id.project_statistics_time_lay);
       startTimeLay = (RelativeLayout) bodyView.findViewById(R.id.statistics_starttime_lay);
       endTimeLay = (RelativeLayout) bodyView.findViewById(R.id.statistics_endtime_lay);
   
       startTimeTv = (TextView) bodyView.findViewById(R.id.statistics_starttime_text);
       endTimeTv = (TextView) bodyView.findViewById(R.id.statistics_endtime_text);
       
       // Date bar height is 85% of a table row; the same 0.85 factor is subtracted again when the
       // empty page is sized below.
       timeLay.getLayoutParams().height = (int)(CAMApp.getInstance().getProportion().tableRowH * 0.85);
    // 起始、结束时间栏平分宽度
       startTimeLay.getLayoutParams().width = (CAMApp.getInstance().getProportion().layoutW - 30) / 2;
       // Each date field gets half of the width left after 30 px: with layoutW 720, each is (720 -
       // 30) / 2 = 345.
       endTimeLay.getLayoutParams().width = (CAMApp.getInstance().getProportion().layoutW - 30) / 2;
       // All three views are created hidden and added to viewLayout; showView later swaps in fresh
       // instances.
       someView = new ProStaSomeView(this);
       fewView = new ProStaFewView(this, viewHandler);
       manyView = new ProStaManyView(this, viewHandler);
       // 隐藏view，
       hideFewView();
       hideManyView();
       hideSomeView();
       viewLayout.addView(manyView);
       viewLayout.addView(someView);
       viewLayout.addView(fewView);
       body.addView(bodyView);
       
       empPage = (RelativeLayout) inflater.inflate(
               R.layout.body_no_data, null);
       LinearLayout linearLayout = (LinearLayout) empPage
               .findViewById(R.id.body_no_data_height);
       ImageView icon = (ImageView) empPage.findViewById(R.id.body_no_data_icon);
       // The spacer puts the no-data block near the vertical middle: with layoutH 1200, itemH 100
       // and face 20, it is 600 - 70 = 530.
       linearLayout.getLayoutParams().height = lp.layoutH / 2 - (lp.itemH + 2
               * lp.face) / 2;
       linearLayout.getLayoutParams().width = 2 * lp.face;
       // The second size keeps a 390:288 ratio in integer maths: titleH 96 gives 192 and 192 * 390
       // / 288 = 260.
       Helper.setHeightAndWidth(icon, 2 * lp.titleH, 
               2 * lp.titleH * 390 / 288);
       emptyPageLayout.addView(empPage);
       // The empty page fills the height left after the title bar and the date bar.
       emptyPageLayout.getLayoutParams().height = (int)(lp.layoutH - lp.titleH -
               CAMApp.getInstance().getProportion().tableRowH * 0.85);
       
       rightLayout.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            jumpMine();
        }
    });
       
       backLayout.setOnClickListener(new backListener());
       startTimeLay.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // 0 marks the start date; the same value later becomes the dateHandler message's what.
            showToDate(0);
        }
    });
       endTimeLay.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // 1 marks the end date.
            showToDate(1);
        }
    });
   }

   
   /**
    * Sets lp and creates the progress bar, both of which initBody relies on.
    */
   private void initNavigationBar() {
       
       lp = CAMApp.getInstance().getProportion();
       layout = (RelativeLayout) findViewById(R.id.layout);
       titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
       title = (TextView) findViewById(R.id.navigation_title);
       body = (RelativeLayout) findViewById(R.id.navigation_body);
       backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
       backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
       backText = (TextView) findViewById(R.id.navigation_back_text);
       rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
       rightText = (TextView) findViewById(R.id.navigation_right_text);
       title.setText(COST_STATISTICS);
       // The "我的" button is shown only while CAMApp.isProjectCostStatisticsOpen is true.
       if (CAMApp.isProjectCostStatisticsOpen)
           rightLayout.setVisibility(View.VISIBLE);
       else
           rightLayout.setVisibility(View.GONE);
       if (!StringUtil.isEmpty(backStr)) {
           backText.setText(backStr);
       } else {
           backText.setText("返回");
       }
       if (backIcon != null) {
           backIcon.setVisibility(View.VISIBLE);
       }
       rightText.setText(MINE);
       
       titleLayout.getLayoutParams().height = lp.titleH;
       backIcon.getLayoutParams().height = lp.title_backH;
       backIcon.getLayoutParams().width = lp.title_backW;
       
       LayoutInflater inflater = LayoutInflater.from(this);
       progressbar = (RelativeLayout) inflater.inflate(
                       R.layout.progressbar_file, null);
        Helper.setProgressFor6((ProgressBar) progressbar
                       .findViewById(R.id.progressbar));
       pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
       pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);
       pbText.setText("请稍等...");
       // The loading layer is as tall as the screen, so it covers the whole page while visible.
       pbLayout.getLayoutParams().height = lp.screenH;
   }
   
   
   /**
    * 根据数据长度显示view
    */
   private void showView() {
       // A viewType outside 1 to 3 leaves the views and date bar unchanged; the many view is the
       // only one that hides the date bar.
       switch (viewType) {
           case 1:
               timeLay.setVisibility(View.VISIBLE);
               showFewView();
               break;
           case 2:
               timeLay.setVisibility(View.GONE);
               showManyView();
               break;
           case 3:
               timeLay.setVisibility(View.VISIBLE);
               showSomeView();
               break;
       }
   }
   
   private void showSomeView() {
       if (fewView != null) {
           fewView.setVisibility(View.GONE);
       }
       if (manyView != null) {
           manyView.setVisibility(View.GONE);
       }
       if (someView != null) {
           // The old instance is detached and a new one created, so no state from the previous
           // response carries over.
           viewLayout.removeView(someView);
       }
       someView = new ProStaSomeView(this);
       viewLayout.addView(someView);
       someView.setVisibility(View.VISIBLE);
       // The some view gets its data through setData and, unlike the other two, is built without
       // viewHandler.
       someView.setData(sbList);
       hideFewView();
       hideManyView();
   }
   
   private void showManyView() {
       if(fewView != null) {
           fewView.setVisibility(View.GONE);
       }
       if (someView != null) {
           someView.setVisibility(View.GONE);
       }
       if (manyView != null) {
           viewLayout.removeView(manyView);
       }
       // The new instance gets viewHandler again so it can still ask for the default range.
       manyView = new ProStaManyView(this, viewHandler);
       viewLayout.addView(manyView);
       manyView.setList(sbList);
       manyView.setVisibility(View.VISIBLE);
       hideFewView();
       hideSomeView();
   }
   
   private void showFewView() {
       if(someView != null) {
           someView.setVisibility(View.GONE);
       }
       if (manyView != null) {
           manyView.setVisibility(View.GONE);
       }
       if (fewView != null) {
           viewLayout.removeView(fewView);
       }
       // Rebuilt like the other two views, with viewHandler passed to the new instance.
       fewView = new ProStaFewView(this, viewHandler);
       viewLayout.addView(fewView);
       fewView.setList(sbList);
       fewView.setVisibility(View.VISIBLE);
       hideSomeView();
       hideManyView();
   }
   
   private void hideFewView() {
       if (fewView != null) {
           fewView.setVisibility(View.GONE);
       }
   }
   
   private void hideSomeView() {
       if (someView != null) {
           someView.setVisibility(View.GONE);
       }
   }
   
   private void hideManyView() {
       if (manyView != null) {
           manyView.setVisibility(View.GONE);
       }
   }
   
   
   private void  jumpMine() {
       Intent intent = new Intent();
       // The slide-left transition is applied right after the launch.
       intent.setClass(this, ProjectStatisticsMineActivity.class);
       startActivityForResult(intent, REQUEST_CODE_MINE);
       super.overridePendingTransition(com.cyvonia.cam.android.phone.R
               .anim.push_left_in, com.cyvonia.cam.android.phone.R.anim.push_left_out);
   } 
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   }
   
   private void showEmptyBody() {
       if (emptyPageLayout != null) {
           emptyPageLayout.setVisibility(View.VISIBLE);
       }
   }
   
   private void hideEmptyBody() {
       if (emptyPageLayout != null) {
           emptyPageLayout.setVisibility(View.GONE);
       }
   }
   
   class backListener implements View.OnClickListener {

       @Override
       public void onClick(View v) {
           whenback();
       }
   }
  
   
   /**
    * Every post overload creates its own DataHandler and shows the progress bar until that handler
    * runs.
    */
   private void post() {
       ProjectStatisticsHttp.post(this, new DataHandler(), 
               requestType, 0, 0, "");
       proBarVisible();
   }
   
   public void post(long start, long end ) {
       ProjectStatisticsHttp.post(this, new DataHandler(),
               requestType, start, end, "");
       proBarVisible();
   }

   /**
    * The name is passed as the last request argument next to the explicit range.
    */
   public void post(long start, long end, String name ) {
       ProjectStatisticsHttp.post(this, new DataHandler(),
               requestType, start, end, name);
       proBarVisible();
   }
       
   private void proBarGone() {
       if(progressbar != null) {
           progressbar.setVisibility(View.GONE);
       }
   }
   
   private void proBarVisible() {
       if(progressbar != null) {
           progressbar.setVisibility(View.VISIBLE);
       }
   }
   
   /**
    * t is 0 to edit the start date and 1 to edit the end date.
    */
   public void showToDate(final int t) {
       DatePickerDialog.OnDateSetListener dateSet = new DatePickerDialog.OnDateSetListener() {
           @Override
           public void onDateSet(DatePicker view, int year, int monthOfYear,
                   int dayOfMonth) {
               Calendar calBeijing = Calendar.getInstance();  
               calBeijing.setTimeInMillis(System.currentTimeMillis());
                Calendar cal = Calendar.getInstance();
                // The picked date keeps the current time of day, so the stored value is the chosen
                // day at the moment of picking.
                cal.setTimeInMillis(System.currentTimeMillis());
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Calendar months start at 0, hence the +1: monthOfYear 2 and day 5 give
                // "year-3-5" with no zero padding.
                String str = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                long temp;
                boolean timeDoubt = false;
                // The new value is stored at once and the old one is kept in temp so it can be
                // restored.
                if (t == 0) {
                    temp = startTime;
                    startTime = cal.getTimeInMillis();
                } else {
                    temp = endTime;
                    endTime = cal.getTimeInMillis();
                }
                // A reversed range is rejected unless ProStaUtil.isToday accepts the pair of
                // times.
                if (endTime < startTime) {
                    timeDoubt = true;
                    if (ProStaUtil.isToday(startTime, endTime)) {
                        timeDoubt = false;
                    }
                }
                // On rejection the edited field reverts and a toast explains which side is wrong;
                // no request is sent.
                if (timeDoubt) {
                    // 报错
                    if (t == 0) {
                        startTime = temp;
                        Toast.makeText(ProjectStatisticsActivity.this,
                                "起始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
                    } else {
                        endTime = temp;
                        Toast.makeText(ProjectStatisticsActivity.this,
                                "结束时间不能早于起始时间", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Message msg  = new Message();
                    // what repeats t so dateHandler knows which label to update.
                    msg.what = t;
                    msg.obj = str;
                    dateHandler.sendMessage(msg);
                }
   
           }
       };
       long time;
       if (t == 0) {
           time = startTime;
       } else {
           time = endTime;
       }
       // Before the first response the time is 0, so the dialog opens on today's date.
       if (time > 0) {
           Calendar cal = Calendar.getInstance();
           cal.setTime(new Date(time));
           dateDialog = new DatePickerDialog(this, dateSet,
                   cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                   cal.get(Calendar.DAY_OF_MONTH));
       } else {
           Calendar cal = Calendar.getInstance();
           dateDialog = new DatePickerDialog(this, dateSet,
                   cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                   cal.get(Calendar.DAY_OF_MONTH));
       }
       // The cancel button's listener does nothing, so pressing it only closes the dialog.
       dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
               new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                   }
               });
       dateDialog.show();
   }
   
   /**
    * Runs after a valid pick: it writes the unpadded date into the label, then requests with both
    * current times; the response then rewrites both labels in the LEAVE_DATE_SIMPLE format.
    */
   Handler dateHandler = new Handler() {
       public void handleMessage(Message msg) {
           String time = (String) msg.obj;
           switch (msg.what) {
           case 0:
               startTimeTv.setText(time.trim());
               break;
           case 1:
               endTimeTv.setText(time.trim());
               break;
           default:
               break;
           }
           ProjectStatisticsActivity.this.post(startTime, endTime);
           super.handleMessage(msg);
       }
   };
  
   
    /** 
     * 重写返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and closes the screen through whenback.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            whenback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Shared exit path for both back actions; it only finishes the activity.
     */
    private void whenback() {
        finish();
    }
}
