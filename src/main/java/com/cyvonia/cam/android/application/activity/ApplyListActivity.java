/*
 * Shows one page at a time of application forms for a single form type and audit state, loads more
 * pages on demand, and opens the matching detail screen when a row is tapped. The type and state
 * come from the launch intent and drive the request body, the titles, how rows are drawn and which
 * detail screen opens. Pull-to-refresh and load-more set the shared refresh/loadmore flags and
 * offset, then call queryList; QueryTask reads those flags when the response arrives to decide
 * whether to replace or append rows. After each successful load a pending push from the launch
 * intent may open its row. A detail screen that returns OK with an id removes that row.
 */
package com.cyvonia.cam.android.application.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.bean.ApplyBean;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RemindGuidamceUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen's list and its paging flags are used only on the main thread: the listener, the
 * task's onPostExecute and the adapter all read and write them there.
 */
public class ApplyListActivity extends BaseWatcherActivity {
    /**
     * These codes are sent as "state" in the request and compared in gotoBill and initTitle. The
     * per-row badge in setView uses a different numbering, taken from bean.getState().
     */
    public static final int APPROVAL_PENDING = 0; // 待审批
    public static final int PASS = 1;// 通过
    public static final int REJECT = 2;// 驳回
    public static final int COPYTO = 3;// 抄送给我
    private RelativeLayout titleLay;
    private ImageView titleImg;
    private RelativeLayout gobacklay;
    private ImageView gobackImg;
    private TextView title;
    private TextView goBackText;
    private RelativeLayout baffleLay;
    private ProgressBar progressBar;
    private RelativeLayout listBody;
    private RelativeLayout noDataLay;
    private ImageView emptyImg;
    private XListView listView;
    private ArrayList<AuditListbean> list;
    /**
     * Set from the STATE extra in onCreate; defaults to pending when the extra is absent.
     */
    private int state = APPROVAL_PENDING;
    // 审批单类型：0、费用报销；1、促销申请；2、采购申请；3、通用申请
    private int type = 0;
    private ListAdapter adapter;
    /**
     * Page size sent with every request.
     */
    private int limit = 20;
    /**
     * Index of the first row to fetch: 0 on refresh, list.size() on load-more.
     */
    private int offset = 0;
    /**
     * Last "hasmore" value from the server. It enables or disables the load-more footer.
     */
    private boolean hasmore = false;
    /**
     * True until the first response arrives, so the initial load behaves as a refresh and replaces
     * the list.
     */
    private boolean refresh = true;
    private boolean loadmore = false;
    /**
     * Intent extra keys. ACTION carries the form type (0–3), not an action.
     */
    public static final String ACTION = "action";
    public static final String OBJECT = "object";
    public static final String STATE = "state";
    private HashMap<String, Staff> stafffHashMap;
    private RequestURL res;
    private CAMApp app;
    private ApplyUtil util;
    private LayoutProportion proportion;
    /**
     * Id from the app's push store for pushType 25, matched against row ids in setPush.
     */
    private String pushId = null;
    private int pushType = 0;
    private RemindGuidamceUtil dotUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before setContentView, so the system bar is set up before the layout is inflated.
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_application_list);
        app = (CAMApp) this.getApplication();
        res = app.getRequestUrl();
        util = new ApplyUtil();
        dotUtil = new RemindGuidamceUtil();
        stafffHashMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
        proportion = app.getProportion();
        list = new ArrayList<AuditListbean>();
        adapter = new ListAdapter();
        listView = new XListView(ApplyListActivity.this);
        listView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
        // The footer stays off until a response reports hasmore=true.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting the offset makes the next response replace the list from the first
                // row.
                offset = 0;
                refresh = true;
                loadmore = false;
                queryList(offset);
            }

            @Override
            public void onLoadMore() {
                loadmore = true;
                refresh = false;
                // The next page starts after the rows already shown. For example, after two pages
                // of 20 the offset is 40.
                offset = list.size();
                refresh = false;
                queryList(offset);
            }
        });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Intent intent = getIntent();
        // Both extras must be read before initView/initTitle and queryList, because those switch
        // on them and send them to the server.
        state = intent.getIntExtra(STATE, 0);
        type = intent.getIntExtra(ACTION, 0);
        initView();
        initTitle();
        // refresh is still true here, so the baffle overlay is not shown for the first load.
        queryList(offset);
        // The superclass onCreate runs only after the views exist and the first request has
        // started.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws rows so that beans marked read in gotoBill hide their unread dot after the
            // detail screen closes.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the activity's launch intent each time a page loads. Only pushType 25 is handled: the
     * loaded row whose id equals the stored push id is marked read and opened. If that row is not
     * in the rows loaded so far, nothing happens until a later page brings it in.
     */
    public void setPush(Intent intent) {
        pushType = intent.getIntExtra("pushType", 0);
        // 25: push for the audit list
        if (pushType == 25) {
            pushId = app.getPushid(pushType, true);
            // With no rows loaded yet there is nothing to match, so the push is left for the next
            // load.
            if (pushId != null && list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    AuditListbean bean = list.get(i);
                    if (pushId != null && pushId.equals(bean.getId())) {
                        bean.setRead(true);
                        gotoBill(bean);
                        // Stops at the first matching row, so only one detail screen opens.
                        return;
                    }
                }
            }
        }
    }

    /** 标题 */
    private void initTitle() {
        // Any other state leaves the title text as the layout defines it.
        switch (state) {
            case APPROVAL_PENDING:// 待审批
                title.setText("待审批");
                break;
            case PASS:// 通过
                title.setText("通过");
                break;
            case REJECT:// 驳回
                title.setText("驳回");
                break;
            case COPYTO:// 抄送给我
                title.setText("抄送给我");
                break;
            default:
                break;
        }
    }

    /** 请求列表 */
    private void queryList(int offset) {
        // The full-screen baffle covers only non-refresh loads. For a pull-to-refresh, the list's
        // own header shows progress.
        if (!refresh) {
            baffleLay.setVisibility(View.VISIBLE);
        }
        // No handler or task map is passed to this task.
        QueryTask queryTask = new QueryTask(this, null, null);
        HttpPost post = new HttpPost(res
                .req(RequestURL.Path.applyQuery));
        JSONObject object = new JSONObject();
        try {
            object.put("state", state);
            object.put("applytype", type);
            object.put("limit", limit);
            object.put("offset", offset);
            // The request always asks with isAudit=false. The server filters by state and
            // applytype with limit/offset paging.
            object.put("isAudit", false);
            post.setEntity(new StringEntity(object.toString(), "utf-8"));
            queryTask.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the list response on the main thread. It uses the refresh/loadmore flags set by the
     * caller to decide whether to clear the list, and stops whichever list indicator is running.
     */
    class QueryTask extends BaseAsyncTask {
        public QueryTask(Context context, Handler mHandler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
            super(context, mHandler, map);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // For a cancelled task only the overlay is hidden; rows and flags stay as they were.
            if (this.isCancelled()) {
                baffleLay.setVisibility(View.GONE);
                return;
            }
            if (Helper.check(json)) {
                hasmore = json.optBoolean("hasmore", false);
                // Load-more becomes available only while the server says more rows exist.
                listView.setPullLoadEnable(hasmore);
                if (refresh) {
                    // A refresh clears the old rows before the new page is added, so page 0
                    // replaces the list instead of duplicating it.
                    list.clear();
                    listView.stopRefresh();
                    refresh = false; // 以上是刷新
                }
                if (loadmore) {
                    listView.stopLoadMore();
                    loadmore = false;
                }
                JSONArray array = json.optJSONArray("auditlist");
                // The auditlist array from the response is passed with the current list to
                // ApplyUtil.changeAuditorList, which fills the rows the adapter shows.
                util.changeAuditorList(array, list);
                adapter.notifyDataSetChanged();
                // Runs after the new rows are in place, so a pushed item on this page can be
                // found.
                setPush(getIntent());

            } else {
                // On failure the indicators are stopped and the flags reset so the next gesture
                // works. The existing rows are kept.
                if (refresh) {
                    listView.stopRefresh();
                    refresh = false;
                }
                if (loadmore) {
                    listView.stopLoadMore();
                    loadmore = false;
                }
                // Uses "explanation" first and falls back to "message". If both are missing, the
                // toast shows empty text.
                String explanation = json.optString("explanation", "");
                if (explanation.equals("")) {
                    explanation = json.optString("message", "");
                }
                Toast.makeText(ApplyListActivity.this, explanation,
                        Toast.LENGTH_LONG).show();
            }
            baffleLay.setVisibility(View.GONE);
            // Shows the empty-state layer whenever no rows remain, whether the request succeeded
            // or failed.
            if (list.size() <= 0) {
                noDataLay.setVisibility(View.VISIBLE);
            } else {
                noDataLay.setVisibility(View.GONE);
            }
        }
    }

    /** 初始化控件，分辨率适配 */
    private void initView() {
        // Looks up the header, overlay and empty-state views, then sizes them from the screen
        // proportions.
        titleLay = (RelativeLayout) findViewById(R.id.list_top);
        titleImg = (ImageView) findViewById(R.id.overtime_title_image);
        titleImg.setVisibility(View.GONE);
        gobacklay = (RelativeLayout) findViewById(R.id.list_goback);
        gobackImg = (ImageView) findViewById(R.id.list_goback_icon);
        title = (TextView) findViewById(R.id.list_title_text);
        goBackText = (TextView) findViewById(R.id.list_goback_text);
        baffleLay = (RelativeLayout) findViewById(R.id.apply_list_baffle_layer);
        listBody = (RelativeLayout) findViewById(R.id.apply_list_body);
        noDataLay = (RelativeLayout) findViewById(R.id.apply_list_none_layout);
        emptyImg = (ImageView) findViewById(R.id.apply_list_none_img);
        progressBar = (ProgressBar) findViewById(R.id.apply_list_baffle_progress);

        // The empty-state image is 1.5 × title height, e.g. titleH 120 gives 180 × 180. Integer
        // division truncates odd results.
        Helper.setHeightAndWidth(emptyImg, proportion.titleH * 3 / 2,
                proportion.titleH * 3 / 2);
        // The list is created in code, so it has to be added to its container here, filling it.
        listBody.addView(listView, Helper.fillparent);

        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
                proportion.title_backW);
        Helper.setProgressFor6(progressBar);
        // The back label names the form type. An unknown type keeps the layout's text.
        switch (type) {
            case 0:
                goBackText.setText("报销申请");
                break;
            case 1:
                goBackText.setText("促销申请");
                break;
            case 2:
                goBackText.setText("采购申请");
                break;
            case 3:
                goBackText.setText("通用申请");
                break;
            default:
                break;
        }
        gobacklay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes with the same right-slide animation the back key uses in onKeyDown.
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

    }

    /**
     * Reads the outer list directly, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when a row is removed.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // New rows get a Holder stored as the view tag. Recycled rows reuse it and skip
            // inflating and the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(ApplyListActivity.this)
                        .inflate(R.layout.application_list_item, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Binding runs on every call, because a recycled view still holds another row's data.
            setView(holder, position);
            return convertView;

        }

        class Holder {
            LinearLayout item;
            RelativeLayout item_body;
            TextView title;
            TextView time;
            TextView state;
            TextView content;
            ImageView icom;
            ImageView dot;
            ImageView block;

            Holder(View view) {
                item = (LinearLayout) view.findViewById(R.id.apply_list_item);
                item_body = (RelativeLayout) view
                        .findViewById(R.id.apply_item_body);
                title = (TextView) view.findViewById(R.id.apply_staffname);
                time = (TextView) view.findViewById(R.id.apply_time);
                state = (TextView) view.findViewById(R.id.state_text);
                content = (TextView) view.findViewById(R.id.apply_content);
                icom = (ImageView) view.findViewById(R.id.item_icon);
                dot = (ImageView) view.findViewById(R.id.apply_dot);
                block = (ImageView) view.findViewById(R.id.item_block_icon);
                // Sizes are scaled from the proportions and truncated by the int cast, e.g.
                // more_item_otherH 150 gives 135 and item_enter 75 gives 60.
                item_body.getLayoutParams().height = (int) (0.9 * proportion.more_item_otherH);
                icom.getLayoutParams().height = (int) (0.8 * proportion.item_enter);
                icom.getLayoutParams().width = (int) (0.8 * proportion.item_enter);
                block.getLayoutParams().height = (int) (0.8 * proportion.item_enter);
                block.getLayoutParams().width = (int) (0.8 * proportion.item_enter);
            }
        }

        /**
         * The unread dot follows bean.isRead(). Title and content text depend on the form type.
         * The badge text and icon depend on the row's own state code.
         */
        private void setView(Holder holder, int position) {
            final AuditListbean bean = list.get(position);
            if (bean.isRead()) {
                holder.dot.setVisibility(View.GONE);
            } else {
                holder.dot.setVisibility(View.VISIBLE);
            }
            ApplyBean applyBean = bean.getApplyBean();
            switch (type) {
                case 0:
                    holder.title.setText(applyBean.getPaytype());
                    holder.content.setText(applyBean.getPurpose());

                    break;
                case 1:
                    holder.title.setText(applyBean.getGoods());
                    // Start and end times are turned into Date objects and formatted by
                    // Helper.getPeriodString as the row's content.
                    String period = Helper.getPeriodString(new Date(
                                    applyBean.getStarttime()),
                            new Date(applyBean.getEndtime()));
                    holder.content.setText(period);
                    break;
                case 2:
                    holder.title.setText(applyBean.getGoods());
                    // The sum is turned into a string before ApplyUtil.fmtMicrometer formats it.
                    String sum = ApplyUtil.fmtMicrometer(applyBean.getSum()
                            + "");
                    holder.content.setText("总额：" + sum);
                    break;
                case 3:
                    holder.title.setText(applyBean.getTheme());
                    // Null or empty detail shows a placeholder instead of a blank line.
                    String detail = applyBean.getDetail() == null
                            || applyBean.getDetail().equals("") ? "未填写内容"
                            : applyBean.getDetail();
                    holder.content.setText(detail);
                    break;
                default:
                    break;
            }
            // Row codes: 0 passed, 1 rejected, 2 pending, 3 revoked. Any other code leaves the
            // previous text and icon of a recycled view.
            switch (bean.getState()) {
                case 0:
                    holder.state.setText("通过");
                    holder.icom
                            .setBackgroundResource(R.drawable.list_left_jbtongguo);
                    break;
                case 1:
                    holder.state.setText("驳回");
                    holder.icom
                            .setBackgroundResource(R.drawable.list_left_jbbohui);
                    break;
                case 2:
                    holder.state.setText("待审批");
                    holder.icom
                            .setBackgroundResource(R.drawable.list_left_djbaishenpi);
                    break;
                case 3:
                    holder.state.setText("撤销");
                    holder.icom.setBackgroundResource(R.drawable.daishenpi);
                    break;
                default:
                    break;
            }

            // The listener is replaced on each bind, so it always refers to the bean now shown in
            // this row.
            holder.item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the bill only when the clicked view's tag is a Holder. getView sets
                    // that tag on the row's convertView.
                    if (v.getTag() instanceof Holder) {
                        bean.setRead(true);
                        gotoBill(bean);
                    }
                }
            });

        }
    }


    /**
     * Marks the row read in RemindGuidamceUtil, using the form type, the row id and a sub-state
     * code: 4 on the copied-to-me list, otherwise the value mapped from the row state. It then
     * picks the detail activity for the type and opens it for a result.
     */
    public void gotoBill(final AuditListbean bean) {
        Intent intent = new Intent();
        intent.putExtra(OBJECT, bean);
        intent.putExtra("isAdd", false);
        switch (type) {
            case 0:// "0"对应费用报销
                if (state == COPYTO) {
                    dotUtil.setRead(0, bean.getId(), 4);
                } else {

                    dotUtil.setRead(0, bean.getId(), dotUtil.getWorkApplyState(bean.getState()));
                }
                intent.setClass(this, PayApplyActivity.class);
                break;
            case 1:// "1"对应促销申请
                if (state == COPYTO) {
                    dotUtil.setRead(1, bean.getId(), 4);
                } else {
                    dotUtil.setRead(1, bean.getId(), dotUtil.getWorkApplyState(bean.getState()));
                }
                intent.setClass(this, SalesApplyActivity.class);
                break;
            case 2:// "2"对应采购申请
                if (state == COPYTO) {
                    dotUtil.setRead(2, bean.getId(), 4);
                } else {
                    dotUtil.setRead(2, bean.getId(), dotUtil.getWorkApplyState(bean.getState()));
                }
                intent.setClass(this, BuyApplyActivity.class);
                break;
            case 3:
                if (state == COPYTO) {
                    dotUtil.setRead(3, bean.getId(), 4);
                } else {
                    dotUtil.setRead(3, bean.getId(), dotUtil.getWorkApplyState(bean.getState()));
                }
                intent.setClass(this, GeneralApplyActivity.class);
                break;
            default:
                break;
        }
        // Only the pending list tells the detail screen it is waiting for this user's audit.
        if (state == APPROVAL_PENDING) {
            intent.putExtra("iswaitAudit", true);
        } else {
            intent.putExtra("iswaitAudit", false);
        }
        // The CC flag is added only for the copied-to-me list; other lists send no such extra.
        if (state == COPYTO) {
            intent.putExtra("fromCCList", true);
        }
        intent.putExtra(ApplyListActivity.STATE, state);
        // Request code 101 is the one onActivityResult checks to remove a finished row.
        startActivityForResult(intent, 101);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result carries the id of the handled form. The first row with that id is removed
        // and the list redrawn.
        switch (requestCode) {
            case 101:
                if (resultCode != RESULT_OK) {
                    return;
                }
                String id = data.getStringExtra("id");
                for (int i = 0; i < list.size(); i++) {
                    AuditListbean bean = list.get(i);
                    if (id.equals(bean.getId())) {
                        list.remove(bean);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
        }
        // Checked for every request code, so the empty layer appears once the last row is removed.
        if (list.size() <= 0) {
            noDataLay.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with the same animation as the header back button. For
        // any other key, this method returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        return false;
    }
}
