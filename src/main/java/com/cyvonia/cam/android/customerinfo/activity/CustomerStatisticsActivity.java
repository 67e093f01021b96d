/*
 * Shows customer-visit statistics for one staff member and one month, as a list with a summary
 * header and a bar chart. On creation it settles the staff id (from the intent or the signed-in
 * user) and the month, then refreshes customer data. The server request reports to
 * requestCustomersHandler, which starts a local read. That read's ReadCustomersHandler fills the
 * id-to-name map and then calls query. query posts the month's start and end times with the staff
 * id, and QueryTast fills mList, the header text and the chart. Month changes from the arrows or
 * the picker all go through dateHandler, which sets refresh so the next result replaces mList
 * instead of adding to it.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.adapter.CustomerStatictisAdapter;
import com.cyvonia.cam.android.customerinfo.bean.CusStatictis;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.customerinfo.util.StatictisPickerDialog;
import com.cyvonia.cam.android.customerinfo.util.StatictisUtils;
import com.cyvonia.cam.android.customervisit.task.ReadCustomerTask;
import com.cyvonia.cam.android.customervisit.task.RequestGetCustomers;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.Period;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户拜访统计
 */
public class CustomerStatisticsActivity extends NavigationBaseActivity {

    /**
     * Adapter over mList; mList is also what initBarView hands to the chart, so the list and chart
     * always show the same rows.
     */
    private CustomerStatictisAdapter adapter;
    private ArrayList<CusStatictis> mList;
    private ArrayList<CustomerBean> list;
    private ListView listView;
    /**
     * Chart size in pixels, set in initBarChartParam: screen width minus 20dp on each side, with
     * height at 60% of that width.
     */
    private int height, width;
    private RequestURL res;
    private CAMApp app;
    private Period period;
    /**
     * Month of the shown period, 1 to 12 (not Calendar's 0 to 11); the arrow listeners change
     * these in place before dateHandler recomputes them from the label.
     */
    private int year, month;
    private String dateStr;
    private DatePickerDialog dateDialog;
    private HashMap<String, Staff> staffHashMap;
    /**
     * staffName stays empty for the signed-in user, so header text then starts directly with
     * "拜访客户".
     */
    private String staffId, staffName = "";
    private RelativeLayout head;
    private LinearLayout headLay;
    /**
     * cancel is set by the picker's cancel button so the date-set callback ignores that dismissal;
     * refresh tells the next QueryTast result to clear mList first.
     */
    private boolean cancel = false, refresh = false;

    // 客户ID到客户名称的映射
    private HashMap<String, String> customerMap = new HashMap<String, String>();

    /**
     * Codes 0, 101 and 9702 all go on to read customers locally, and 101 also shows a failure
     * toast; any other code is ignored, so no query follows.
     */
    private Handler requestCustomersHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Integer 0 is the task's argument; its result reaches ReadCustomersHandler, which
                // then calls query.
                new ReadCustomerTask(new ReadCustomersHandler())
                        .execute(new Integer[] { 0 });
                break;
            case 101:
                T.showShort(CAMApp.getInstance(), "更新客户信息失败");
                new ReadCustomerTask(new ReadCustomersHandler())
                        .execute(new Integer[] { 0 });
                break;
            case 9702:
                new ReadCustomerTask(new ReadCustomersHandler())
                        .execute(new Integer[] { 0 });
                break;
            default:
                break;
            }
        }
    };

    /**
     * Every month change arrives here with a label in msg.obj; the label is parsed back with
     * getLongDate, so year and month follow the text, not the caller's fields.
     */
    Handler dateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            searchBox.setText("");
            dateStr = (String) msg.obj;

            // Calendar.MONTH is 0-based, hence the +1 to keep month in the 1 to 12 range used by
            // Period.setPeriod.
            long dateLong = StatictisUtils.getLongDate(dateStr).getTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateLong);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            period.setPeriod(year, month);
            // Without refresh the new month's rows would be appended to the previous month's rows.
            refresh = true;
            baffleLayer.setVisibility(View.VISIBLE);
            query();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ((CAMApp) getApplication());
        res = app.getRequestUrl();
        staffHashMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
        mList = new ArrayList<CusStatictis>();

        Intent intent = getIntent();
        dateStr = intent.getStringExtra("date");
        staffId = intent.getStringExtra("staffid");

        // With no staff id in the intent, the statistics are for the signed-in user and staffName
        // stays empty, so the summary text starts with "拜访客户".
        if (staffId == null || staffId.equals("")) {
            staffId = app.getSelfId();
            backText.setText("工作");
        } else {
            // The intent's staff id must be a key in the tenant's staff map, or getNickName is
            // called on null.
            staffName = staffHashMap.get(staffId).getNickName();
            backText.setText("返回");
        }

        // Order matters: initTime sets year and month before initDateSelect prints them, and
        // initHead builds headLay before InitListView adds it as header.
        initTitle();
        initTime();
        initDateSelect();
        list = new ArrayList<CustomerBean>();
        initHead();
        initBarChartParam();
        InitListView();
        upadteCustomer();
    }

    private void initBarChartParam() {
        // Example: a 1080 px screen where 20dp is 60 px gives width 1080 - 120 = 960 and height
        // 576.
        width = this.getResources().getDisplayMetrics().widthPixels
                - (DensityUtil.dip2px(app, 20) * 2);
        height = (int) (width * 0.6);

        ViewGroup.LayoutParams params = barChart.getLayoutParams();
        params.height = height;
        params.width = width;
    }

    public void upadteCustomer() {
        CustomerToolKit ct = new CustomerToolKit();
        // When getDelState reports true, the local customer store is deleted and both versions
        // reset to 0, so the request below is sent with version 0.
        if (ct.getDelState(this, app.getSelfId(), CAMApp.isMR)) {
            CAMApp.getInstance()
                    .getCustomerDbHelper(CAMApp.getInstance().getTenant())
                    .delete();
            CAMApp.getInstance()
                    .getSpCustomerVersionUtil(CAMApp.getInstance().getTenant())
                    .setVersion(0);
            CAMApp.getInstance()
                    .getSpVisitVersionUtil(CAMApp.getInstance().getTenant())
                    .setVersion(0);
        }
        // Stores the current role, manager or staff, for the signed-in user.
        if (CAMApp.isMR)
            ct.saveStaffState(this, app.getSelfId(), CustomerToolKit.MANAGER);
        else
            ct.saveStaffState(this, app.getSelfId(), CustomerToolKit.STAFF);

        // The overlay shown here is hidden only at the end of QueryTast.onPostExecute.
        baffleLayer.setVisibility(View.VISIBLE);
        RequestGetCustomers.post(
                this,
                CAMApp.getInstance()
                        .getSpCustomerVersionUtil(
                                CAMApp.getInstance().getTenant()).getVersion(),
                requestCustomersHandler);
    }

    /**
     * headLay wraps head and becomes the list header; sumTv shows zero counts until a result
     * arrives.
     */
    private void initHead() {
        headLay = new LinearLayout(this);
        head = new RelativeLayout(this);
        sumTv.setText(staffName + "拜访客户0名，共0次");
        sumTv.setPadding(15, 5, 0, 5);
        sumTv.setTextColor(Color.parseColor("#666666"));
        sumTv.setTextSize(19);
        head.setBackgroundColor(Color.parseColor("#F7F7F7"));
        headLay.addView(head);
    }

    private void initTime() {
        period = new Period();
        // An intent date is parsed as a month label; otherwise the current month is used and
        // dateStr is built in the same "年…月" form.
        if (dateStr != null && !(dateStr.equals(""))) {
            long dateLong = StatictisUtils.getLongDate(dateStr).getTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateLong);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            period.setPeriod(year, month);
        } else {
            long time = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            period.setPeriod(year, month);
            dateStr = year + "年" + month + "月";
        }
    }

    private void initDateSelect() {
        dateSelect.setVisibility(View.VISIBLE);
        selMonth.setText(year + "年" + month + "月");
        preMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                // Month 1 wraps to month 12 of the previous year; there is no lower limit on going
                // back.
                if (month == 1) {
                    month = 12;
                    year--;
                } else {
                    month--;
                }
                selMonth.setText(year + "年" + month + "月");
                // The label text is what dateHandler parses, so it must match the format
                // getLongDate reads.
                msg.obj = selMonth.getText().toString();
                dateHandler.sendMessage(msg);
            }
        });
        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving forward is blocked only on the current year and month; from any earlier
                // year, month 12 rolls to month 1 of the next year.
                Calendar calendar = Calendar.getInstance();
                int current_year = calendar.get(Calendar.YEAR);
                int current_month = calendar.get(Calendar.MONTH) + 1;
                if (year == current_year) {
                    if (month == current_month) {
                        Toast.makeText(CustomerStatisticsActivity.this,
                                "当前已是最新月份", Toast.LENGTH_LONG).show();
                    } else {
                        Message msg = Message.obtain();
                        if (month == 12) {
                            month = 1;
                            year++;
                        } else {
                            month++;
                        }
                        selMonth.setText(year + "年" + month + "月");
                        msg.obj = selMonth.getText().toString();
                        dateHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain();
                    if (month == 12) {
                        month = 1;
                        year++;
                    } else {
                        month++;
                    }
                    selMonth.setText(year + "年" + month + "月");
                    msg.obj = selMonth.getText().toString();
                    dateHandler.sendMessage(msg);
                }
            }
        });
    }

    private void initTitle() {
        title.setText("客户拜访统计");
        titleImage.setVisibility(View.GONE);
        labelView.setVisibility(View.INVISIBLE);
    }

    private void InitListView() {
        listView = new ListView(this);
        listView.setDividerHeight(1);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headLay);
        body.addView(listView, Helper.fillparent);
        adapter = new CustomerStatictisAdapter(this, app, mList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void query() {
        // No handler or task map is passed; the result is handled only in onPostExecute.
        QueryTast queryTast = new QueryTast(this, null, null);
        HttpPost request = new HttpPost(res.req(RequestURL.Path.CustomerStatictis));
        JSONObject jo = new JSONObject();
        try {
            // Bounds of the month set by the last setPeriod(year, month) call.
            long fromTime = period.getStartPoint();
            long toTime = period.getFinishPoint();
            jo.put("fromtime", fromTime);
            jo.put("totime", toTime);
            jo.put("staffid", staffId);
            // Body is a JSON object with fromtime, totime and staffid, encoded as UTF-8.
            request.setEntity(new StringEntity(jo.toString(), "utf-8"));
            queryTast.execute(new HttpJson[] { new HttpJson(request) });
        } catch (Exception e) {
            // On an exception no task runs, so onPostExecute never hides the overlay.
            e.printStackTrace();
        }
    }

    /**
     * The chart draws within a further 20dp margin on each side: with width 960 and 60 px padding
     * it gets 840 by 576.
     */
    private void initBarView() {
        barChart.setVisibility(View.VISIBLE);
        barChart.invalidate();
        int padding = DensityUtil.dip2px(app, 20);
        int mwidth = width - padding * 2;
        barChart.setData(mList, mwidth, height);
    }

    public void showDate() {
        // The local dateStr here is the picked month, 0-based monthOfYear plus 1, sent to
        // dateHandler like an arrow click.
        final DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                if (!cancel) {
                    String dateStr = year + "年" + (monthOfYear + 1) + "月";
                    Message message = new Message();
                    message.obj = dateStr;
                    message.what = 1;
                    dateHandler.sendMessage(message);
                } else
                    cancel = false;
                dateDialog.dismiss();
            }
        };
        // Reset so a cancel from an earlier dialog does not swallow this one's date.
        cancel = false;

        // initTitle sets the title to a non-empty text that is not "本月", so the picker starts at
        // the month parsed from dateStr.
        String searchStr = title.getText().toString();
        if (searchStr == null || searchStr.equals("")) {
            Calendar calendar = Calendar.getInstance();
            dateDialog = new StatictisPickerDialog(this, callBack,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            Date date;
            if (searchStr.equals("本月"))
                date = new Date();
            else
                date = StatictisUtils.getLongDate(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            dateDialog = new StatictisPickerDialog(this, callBack,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }
        dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel = true;
                    }
                });
        dateDialog.show();
        // 隐藏日期选择器中的“日”列，只保留年月
        final DatePicker dp = findDatePicker((ViewGroup) dateDialog
                .getWindow().getDecorView());
        if (dp != null) {
            View view = ((ViewGroup) ((ViewGroup) ((ViewGroup) dp
                    .getChildAt(0)).getChildAt(0))).getChildAt(2);
            if (view != null)
                ((ViewGroup) ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
                        .getChildAt(0))).getChildAt(2).setVisibility(View.GONE);
        }
    }

    /**
     * Depth-first search that returns the first DatePicker met, or null when the group is null or
     * holds none.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    /**
     * Turns the statistics response into list rows, header text and the chart, then hides the
     * overlay.
     */
    class QueryTast extends BaseAsyncTask {
        public QueryTast(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
            super(context, handler, taskMap);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A cancelled task leaves the list, header and overlay untouched.
            if (isCancelled()) {
                return;
            }

            if (Helper.check(result)) {

                // refresh is consumed here, so only the first result after a month change clears
                // the list.
                if (refresh) {
                    mList.clear();
                    refresh = false;
                }

                JSONArray ja = result.optJSONArray("list");
                JSONObject summary = result.optJSONObject("summary");

                // Each element becomes one row; missing fields fall back to optString's empty
                // string and optInt's 0.
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        CusStatictis statictis = new CusStatictis();
                        JSONObject jb = ja.optJSONObject(i);
                        statictis.setId(jb.optString("id"));
                        statictis.setName(jb.optString("name"));
                        statictis.setTimes(jb.optInt("times"));
                        mList.add(statictis);
                    }
                    nodataLay.setVisibility(View.GONE);
                } else
                    nodataLay.setVisibility(View.VISIBLE);

                if (summary != null) {
                    int companyNum = summary.optInt("count");
                    int allVisits = summary.optInt("times");
                    // Example: count 3 and times 7 give staffName + "拜访客户3名，共7次"; a count of 0
                    // hides the summary instead.
                    if (companyNum > 0) {
                        sumTv.setText(staffName + "拜访客户" + companyNum + "名，共"
                                + allVisits + "次");
                        sumLayout.setVisibility(View.VISIBLE);
                    } else
                        sumLayout.setVisibility(View.GONE);
                    head.setVisibility(View.VISIBLE);
                } else {
                    sumLayout.setVisibility(View.GONE);
                    head.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            } else {
                // The error text comes from explanation, then message; if both are missing the
                // toast is empty.
                String explanation = result.optString("explanation", "");
                if (explanation.equals(""))
                    explanation = result.optString("message", "");
                Toast.makeText(CustomerStatisticsActivity.this, explanation,
                        Toast.LENGTH_LONG).show();
            }
            // Runs after both success and error, so the chart is redrawn and the overlay hidden
            // either way.
            initBarView();
            baffleLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the customer id-to-name map from the local read, then starts the statistics query.
     */
    private class ReadCustomersHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Later entries with the same customer id overwrite earlier names; the map is
                // published to the app only when at least one customer was read.
                if (msg.obj != null && msg.obj instanceof Bundle) {
                    @SuppressWarnings("unchecked")
                    ArrayList<CustomerBean> customers = (ArrayList<CustomerBean>) ((Bundle) msg.obj)
                            .getSerializable("extra_customers");
                    if (customers != null && customers.size() > 0) {
                        for (int i = 0; i < customers.size(); i++) {
                            CustomerBean customer = customers.get(i);
                            if (customer != null)
                                customerMap.put(customer.getCustomerid(),
                                        customer.getName());
                        }
                        app.setCustomerMap(customerMap);
                    }
                }
                query();
            } else {
                // query also runs when the read fails, so statistics still load without the name
                // map.
                query();
            }
            super.handleMessage(msg);
        }
    }
}
