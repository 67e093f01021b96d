/*
 * Shows a paged list of attendance records from the server, twenty per page, with pull-to-refresh
 * and pull-to-load-more. query posts a JSON body with filter, limit 20 and offset through
 * DoQueryMngAttList, and the updateList handler takes the result: it advances mOffset, then
 * rebuilds the adapter, replaces the rows on refresh, or appends them. The flags isFirst,
 * isRefresh and isLoadMore are shared between the XListView callbacks and that handler and decide
 * which branch runs. setRequest must be called before any query, since query dereferences
 * requestUrl.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttendActivity;
import com.cyvonia.cam.android.phone.checklist.ChecklistIntent;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.Period;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phone.view.BodyAttend;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AttMngListView extends RelativeLayout {

    Context mContext;

    AttMngListAdapter adapter;

    XListView listView;

    RequestURL requestUrl;

    /**
     * Only resumeOffsetCount touches this; paging itself runs on mOffset.
     */
    int offsetCount = 0;

    RelativeLayout waiting;

    private boolean isAppend = false;

    /**
     * The adapter is built over this instance, so refresh and append clear or add to it in place
     * and then call notifyDataSetChanged.
     */
    ListData<DataAttend> list = new ListData<DataAttend>();

    private AttendActivity pActivity = null;

    /**
     * Offset for the next request: 0 after refresh or setFirst, plus 20 per successful response,
     * so 40 after two pages.
     */
    int mOffset = 0;

    private boolean isRefresh = false;

    private boolean isLoadMore = false;

    /**
     * While true, the next successful response discards the old rows and builds a fresh adapter.
     */
    private boolean isFirst = true;

    /**
     * Kept from the last query so pull gestures repeat the same filter.
     */
    private int currentFilter = 1;

    TextView nodata;

    BodyAttend bodyAttend;
    Handler hiddenCombobox;

    /**
     * The context is cast to AttendActivity, so any other context throws ClassCastException; ba
     * supplies the year, the query month and the handler sent on touch.
     */
    public AttMngListView(Context context, RelativeLayout waiting, final BodyAttend ba) {
        super(context);
        mContext = context;
        this.waiting = waiting;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        pActivity = (AttendActivity) context;
        bodyAttend = ba;
        hiddenCombobox = ba.getHiddenCombobox();

        listView = new XListView(mContext);
        listView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
        // Load-more stays off until a response reports more data through isAppend.
        listView.setPullLoadEnable(false);

        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles pull gestures.
                hiddenCombobox.sendEmptyMessage(0);
                return false;
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                isRefresh = true;
                // Refresh starts again at offset 0 and clears isFirst so the response takes the
                // refresh branch once an adapter exists.
                mOffset = 0;
                isFirst = false;
                query(ba.getYear(), ba.getQueryMonth(), currentFilter, 0);
            }

            @Override
            public void onLoadMore() {
                isLoadMore = true;
                isFirst = false;
                // Load-more asks from mOffset, which the handler advances by 20 after every
                // successful response.
                query(ba.getYear(), ba.getQueryMonth(), currentFilter, mOffset);

            }
        });
        addView(listView, Helper.fillparent);
        // Placeholder centred over the list; query hides it before each request.
        nodata = (TextView) inflater.inflate(R.layout.textview_no_data, null);
        RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pa.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(nodata, pa);
    }

    /**
     * Passing true makes the next response rebuild the list; the offset is reset either way.
     */
    public void setFirst(boolean b) {
        this.mOffset = 0;
        this.isFirst = b;
    }

    public void setInitLoadMoreDisable() {
        if (listView != null) {
            listView.setPullLoadEnable(false);
        }
    }

    public ListData<DataAttend> getList() {
        return this.list;
    }

    public void setList(ListData<DataAttend> list) {
        this.list = list;
    }

    /**
     * The limit of 20 must match the 20 the handler adds to mOffset, or pages would overlap or
     * skip rows.
     */
    public void query(int year, int month, int filter, int offset) {
        this.currentFilter = filter;
        new Period().setPeriod(year, month);
        showWaiting(true);
        nodata.setVisibility(View.GONE);
        boolean isFirst = this.isFirst;

        JSONObject json = new JSONObject();
        try {
            json.put("filter", filter);
            json.put("limit", 20);
            json.put("offset", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpJson hj = HttpJson.create(json, requestUrl.req(RequestURL.Path.Att));
        DoQueryMngAttList request = new DoQueryMngAttList(mContext, updateList, null);
        request.execute(hj);
    }

    /**
     * The spinner stays up until updateList receives the next response.
     */
    public void doComboboxSwitch() {
        clean();
        showWaiting(true);
    }

    /**
     * Does nothing before the first response has created an adapter.
     */
    public void clean() {
        if (adapter != null) {
            adapter.clean();
            adapter.notifyDataSetChanged();
            nodata.setVisibility(View.GONE);
        }
    }

    public void setRequest(RequestURL request) {
        this.requestUrl = request;
    }

    /**
     * Handles every response, success or not: the offset moves on by 20 only when msg.what is 0.
     */
    Handler updateList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for failures too, so the spinner never stays up after a reply.
            showWaiting(false);
            CAMLog.v("respone", "" + mOffset);
            if (msg.what == 0) {
                // Advanced before the rows are handled, so after a first page of 20 the next
                // load-more asks from offset 20.
                mOffset = mOffset + 20;
                ListData<DataAttend> leaveList = new ListData<DataAttend>();
                leaveList = (ListData<DataAttend>) msg.obj;
                // An empty first page in audit mode turns load-more off; otherwise the response's
                // isAppend flag decides.
                if (leaveList.size() == 0 && isFirst) {
                    if (pActivity.isAudit()) {
                        isLoadMore = false;
                        listView.setPullLoadEnable(isLoadMore);
                    }
                } else if (!leaveList.isAppend()) {
                    isLoadMore = false;
                } else {
                    isLoadMore = true;
                }

                // Also taken whenever no adapter exists yet, even if a refresh is pending.
                if (isFirst || adapter == null) {
                    isFirst = false;
                    list.clear();
                    for (int i = 0; i < leaveList.size(); i++) {
                        DataAttend leaveinfo = leaveList.get(i);
                        list.add(leaveinfo);
                    }
                    adapter = new AttMngListAdapter(mContext, list);
                    listView.setAdapter(adapter);
                    listView.setPullLoadEnable(isLoadMore);
                } else if (isRefresh) {
                    isRefresh = false;
                    list.clear();
                    for (int i = 0; i < leaveList.size(); i++) {
                        DataAttend leaveinfo = leaveList.get(i);
                        list.add(leaveinfo);
                    }
                    // Ends the pull-to-refresh state once the rows are replaced.
                    listView.stopRefresh();
                    adapter.notifyDataSetChanged();
                    listView.setPullLoadEnable(isLoadMore);
                } else {
                    for (int i = 0; i < leaveList.size(); i++) {
                        DataAttend leaveinfo = leaveList.get(i);
                        list.add(leaveinfo);
                    }
                    adapter.notifyDataSetChanged();
                    listView.setPullLoadEnable(isLoadMore);
                }
                // Set again on every successful response, including after a new adapter is made.
                adapter.setListener(new AttMngListAdapter.AttMngAdapterListener() {

                    @Override
                    public void onClick(DataAttend leave) {
                        // open the check list for the clicked day
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(leave.getDate());
                        // Calendar.MONTH counts from 0, so a March date gives 2 and is passed as
                        // 3.
                        Intent intent = ChecklistIntent.createIntent(mContext,
                                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                                cal.get(Calendar.DAY_OF_MONTH));
                        mContext.startActivity(intent);
                    }
                });
            } else if (isRefresh) {
                // A failed refresh still ends the refresh state; a failed load-more leaves the
                // rows and offset as they were.
                isRefresh = false;
                listView.stopRefresh();
            }
        }
    };

    private void showWaiting(boolean show) {
        if (show) {
            waiting.setVisibility(View.VISIBLE);
        } else
            waiting.setVisibility(View.GONE);
    }

    private void resumeOffsetCount() {
        offsetCount = 0;
    }
}
