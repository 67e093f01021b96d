/*
 * Shows a manager's monthly customer-visit statistics as a summary line, a bar chart and a
 * per-staff list, one month at a time. onCreate builds the views, sets the period to the current
 * month and calls query, which posts the period's start and end points to the CustomerStatictis
 * endpoint. QueryTast.onPostExecute fills mList, which the list adapter and bar chart share,
 * updates the summary header and redraws the chart. The previous and next month buttons change
 * year and month and send the new label to dateHandler. dateHandler parses it back, resets the
 * period, marks refresh and queries again.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvonia.cam.android.customerinfo.adapter.StaffCusStatictisAdapter;
import com.cyvonia.cam.android.customerinfo.bean.CusStatictis;
import com.cyvonia.cam.android.customerinfo.util.StatictisUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.Period;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class StaffCustomerStatisticsActivity extends NavigationBaseActivity {

    private CAMApp app;
    private RequestURL res; 
    /**
     * One CusStatictis per row of the response's "list" array. The adapter and the bar chart both
     * read this same list, so it is changed in place and never replaced.
     */
    private ArrayList<CusStatictis> mList;
    private LinearLayout headLay;
    private RelativeLayout head;
    /**
     * Chart size in pixels, set once in initBarChartParam and read by show on each redraw.
     */
    private int width;   
    private int height; 
    private String dateStr;
    private DatePickerDialog dateDialog;
    private Period period;
    private String backStr;
    private ListView listView;
    private StaffCusStatictisAdapter adapter;
    private boolean cancel = false;
    /**
     * Set by dateHandler when the month changes, so the next successful response clears the old
     * rows before appending new ones. The first load needs no clear because mList starts empty.
     */
    private boolean refresh = false;
    /**
     * The month shown in the picker, 1 to 12 rather than Calendar's 0 to 11. Both month buttons
     * and dateHandler change it.
     */
    private int year;
    private int month;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (CAMApp) this.getApplication();
        res = app.getRequestUrl();
        backStr = getIntent().getStringExtra("back");
        mList = new ArrayList<CusStatictis>();
        initTitle();
        initDateSelect();
        initHead();
        initTime();
        initBarChartParam();
        initListView();
        query();

    }

    /**
     * Builds the list header: a white RelativeLayout inside a LinearLayout, with the summary text
     * set to zero visits until data arrives.
     */
    private void initHead(){
        headLay = new LinearLayout(this);
        head = new RelativeLayout(this);
        sumTv.setText("拜访客户0名，共0次");
        sumTv.setPadding(15, 5, 0, 5);
        head.setBackgroundColor(Color.WHITE);
        sumTv.setTextColor(Color.parseColor("#666666"));
        sumTv.setTextSize(19);
        headLay.addView(head);
    }
    
    /**
     * Sets period to the current month. Calendar.MONTH counts from 0, so in March it returns 2 and
     * month becomes 3.
     */
    private void initTime(){
        period = new Period();
        long time = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        period.setPeriod(year, month);
        dateStr = year + "年" + month + "月";
    }
    
    /**
     *  函数说明: 初始化图表参数
     */
    private void initBarChartParam(){
        // Chart width is the screen width less 20dp on each side, and its height is 60% of that
        // width. For example, a 1080px screen at density 3 gives 1080 - 60*2 = 960 wide and 576
        // high.
        int w = this.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(app, 20) * 2;
        ViewGroup.LayoutParams p = barChart.getLayoutParams();
        p.height = (int)(w * 0.6);
        barChart.getLayoutParams().width = w;
        height = p.height;
        width = w;

    }
    
    /**
     * Shows the month selector starting at the current month. The two click listeners only change
     * year and month and then hand the label to dateHandler, which does the reload.
     */
    private void initDateSelect(){
        dateSelect.setVisibility(View.VISIBLE);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        selMonth.setText(year + "年" + month + "月");
        preMonth.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Message msg = Message.obtain();
                // Stepping back from January wraps to December of the previous year.
                if (month == 1) {
                    month = 12;
                    year = year - 1;
                } else {
                    month = month - 1;
                }
                selMonth.setText(year + "年" + month + "月");
                // The handler gets the label text, not the numbers, and parses it back into a
                // date.
                msg.obj = selMonth.getText().toString();
                dateHandler.sendMessage(msg);
            }
        });
        
        nextMonth.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                int y = c.get(Calendar.YEAR);
                int m =  c.get(Calendar.MONTH) + 1;
                // Moving forward is refused only when the selected month is the current year and
                // month, so the picker never passes the present month.
                if(year == y){
                    if(month == m){                       
                        Toast.makeText(StaffCustomerStatisticsActivity.this, "当前已是最新月份", Toast.LENGTH_LONG)
                        .show();   
                    }else{
                        Message msg = Message.obtain();
                        if (month == 12) {
                            month = 1;
                            year = year + 1;
                        } else {
                            month = month + 1;
                        }
                        selMonth.setText(year + "年" + month + "月");
                        msg.obj = selMonth.getText().toString();
                        dateHandler.sendMessage(msg);   
                    }
                }else{
                    // A year other than the current one can still move forward, for example
                    // December 2023 becomes January 2024.
                    Message msg = Message.obtain();
                    if (month == 12) {
                        month = 1;
                        year = year + 1;
                    } else {
                        month = month + 1;
                    }
                    selMonth.setText(year + "年" + month + "月");
                    msg.obj = selMonth.getText().toString();
                    dateHandler.sendMessage(msg);  
                }
            }
        });
        
    }
    
    private void initListView(){
        listView = new ListView(this);
        listView.setDividerHeight(1);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headLay);
        body.addView(listView, Helper.fillparent);  
        // The adapter holds the mList reference, so rows added later appear after
        // notifyDataSetChanged.
        adapter = new StaffCusStatictisAdapter(this, app, mList); 
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    private void initTitle(){
        if(!StringUtil.isEmpty(backStr)){
            backText.setText(backStr);
        }else{
            backText.setText("返回");
        }
        title.setText("客户拜访统计");
        titleImage.setVisibility(View.GONE);
    }
    
    /**
     * 获取数据
     */
    public void query() {  
        baffleLayer.setVisibility(View.VISIBLE);
        QueryTast tast = new QueryTast(StaffCustomerStatisticsActivity.this, null, null);
        HttpPost request = new HttpPost(res.req(RequestURL.Path.CustomerStatictis));
        JSONObject object = new JSONObject();        
        try {
            object.put("fromtime", period.getStartPoint());
            object.put("totime", period.getFinishPoint());
            object.put("ismanager", true);     
            request.setEntity(new StringEntity(object.toString(), "utf-8"));
            tast.execute(new HttpJson(request));           
        } catch (Exception e) {
            e.printStackTrace();
        }                  
    }
    
    class QueryTast extends BaseAsyncTask {

        public QueryTast(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
            super(context, handler, taskList);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A cancelled task leaves the views as they were.
            if (isCancelled()) {
                return;
            }
            if (Helper.check(result)) {
                // Old rows are cleared only on a response that passes Helper.check. Until then the
                // previous month's rows stay in mList.
                if (refresh == true) {
                    mList.clear();
                    refresh = false;
                }
                JSONArray array = result.optJSONArray("list");   
                JSONObject jsonObject = result.optJSONObject("summary");
                int count;
                int times;
                // An empty or missing "list" array shows the no-data layout. Any rows already in
                // mList are kept.
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {  
                        CusStatictis item = new CusStatictis();
                        JSONObject obj = array.optJSONObject(i);
                        item.setId(obj.optString("id"));
                        item.setName(obj.optString("name")); 
                        item.setCount(obj.optInt("count"));
                        item.setTimes(obj.optInt("times")); 
                        mList.add(item);
                    }
                    nodataLay.setVisibility(View.GONE);
                } else {
                    nodataLay.setVisibility(View.VISIBLE);
                }  
                if(jsonObject != null){
                    count = jsonObject.optInt("count");
                    times = jsonObject.optInt("times");
                    // The summary line shows only when the visit count is positive. The header
                    // stays visible whenever a "summary" object is present.
                    if(count > 0){
                        sumTv.setText("拜访客户" + count+ "名，共" + times +"次");
                        sumLayout.setVisibility(View.VISIBLE);
                    }else{
                        sumLayout.setVisibility(View.GONE); 
                    }   
                    head.setVisibility(View.VISIBLE);
                }else{
                    sumLayout.setVisibility(View.GONE); 
                    head.setVisibility(View.GONE); 
                }

                adapter.notifyDataSetChanged();
            } else {
                // The error text is "explanation", or "message" when "explanation" is empty or
                // absent.
                String err = result.optString("explanation", "");
                if (err.equals("")) {
                    err = result.optString("message", "");
                }
                Toast.makeText(StaffCustomerStatisticsActivity.this, err, Toast.LENGTH_LONG).show();       
            }
            
            // The chart is redrawn and the blocking layer hidden on both success and failure.
            initBarView();           
            baffleLayer.setVisibility(View.GONE);
        }
    }
    private void initBarView(){
        show();
    }
    
    /**
     * Returns the larger times value of the last pair (i, j) compared with j != i. For example,
     * times [3,5,2] end with i=2 and j=1, giving 5. An empty list returns 0.
     */
    private int getMaxValue(){
        int max = 0;
        int times;
        for(int i=0; i < mList.size(); i++){
            times = mList.get(i).getTimes();
            for(int j = 1; j < mList.size(); j++){
                if(j != i){
                    if(times >= mList.get(j).getTimes()){
                        max = times;
                    }else{
                        max = mList.get(j).getTimes();
                    }
                }
            }
        }
        // With a single row the inner loop never compares anything, so that row's times is used
        // directly.
        if(mList.size() == 1){
            max = mList.get(0).getTimes();
        }
        return max;
    }
    
    /**
     * Redraws the chart from mList. The width passed is the chart width less another 20dp on each
     * side: with the 960px example at density 3, that is 840.
     */
    private void show() {
        int y1 = 0;
        if(getMaxValue() % 2 != 0){
            y1 = getMaxValue();
        }else{
            y1 = getMaxValue();
        }
        int xRawDatas = mList.size();
        barChart.invalidate();
        int h = DensityUtil.dip2px(app, 20);
        barChart.setData(mList, width - h * 2, height);
    }
    
    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }
    
   
    /**
     * Created when the activity is constructed, so it runs on the main thread's looper. That lets
     * it reset the period and start a query straight after a month button is clicked.
     */
    Handler dateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {    
            dateStr = (String) msg.obj;
            // Turns the label back into a date through StatictisUtils. year and month are then
            // read back from that date rather than kept from the click handler.
            long millon = StatictisUtils.getLongDate(dateStr).getTime();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millon);
            year = c.get(Calendar.YEAR); // 获取年  
            month = c.get(Calendar.MONTH) + 1; // 获取月   
            period.setPeriod(year, month);
            // Marks the next successful result to replace the list instead of appending to it.
            refresh = true;
            query();
            super.handleMessage(msg);
        }
    };
}
