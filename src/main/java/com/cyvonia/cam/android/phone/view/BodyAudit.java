/*
 * Shows a leave-approval list that the user filters through a dropdown in the title bar and pages
 * through by pulling. getAuditListData builds a JSON POST of limit, offset and filter and hands it
 * to DoQueryLeaveAudit. That task runs the request off the UI thread, then in onPostExecute turns
 * each returned item into a map, trims the page and either rebuilds the adapter, replaces the rows
 * or appends them. approvalList is the one backing list read by the load-more offset and the
 * duplicate filter, and ListType holds the filter that refresh and load-more reuse. doAsyncTask
 * reloads the pending filter at most once per minute, and the title switch opens the dropdown
 * together with a transparent backdrop behind it.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AuditActivity;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.remind.Remind;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.ListAdapter;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top-level view for the approval screen; the host context must be an AuditActivity, because the
 * constructor casts it and later code reads its noData, bafflePlate and isAudit members.
 */
public class BodyAudit extends BodyBase {

    /**
     * Set by each successful response to whether the server returned more than one page (more than
     * 20 rows); read when enabling pull-to-load, including on an empty initial load, where it
     * still holds the previous response's value.
     */
    private boolean loadMore = false;

    /**
     * Handed to a newly built adapter on an initial load, and only when it is non-null and not
     * blank after trimming.
     */
    private String pushLeaveId = null;

    /**
     * Current filter sent as "filter": 0 pending, 1 approved, 2 all, 3 voided, following the
     * button labels; refresh and load-more reuse it, and a value of 2 also sets
     * ListAdapter.isOnTotalAuditList.
     */
    private int ListType = 0;
    /**
     * Filter whose button changeComboButtonState last styled as selected, so that it can unstyle
     * that button before styling ListType's.
     */
    private int lastListType = 0;

    private AuditActivity pActivity = null;
    XListView approvalListView = null;
    private ListAdapter aprvListAdater = null;
    private ArrayList<Map<String, Object>> approvalList = new ArrayList<Map<String, Object>>();
    private Context mContext = null;
    private CAMApp app = null;
    private RequestURL requestUrl = null;
    private RelativeLayout title = null;
    private RelativeLayout titleSwitchLayout = null;
    private TextView titletext = null;
    private ImageView titleImage = null;
    private ImageView gobackImg;
    private RelativeLayout tab4Combobox = null;
    private RelativeLayout goback;

    /**
     * Handler passed through to each ListAdapter this view builds.
     */
    private Handler baffle = null;

    private Button boxButtonUnAudit = null;
    private Button boxButtonAudited = null;
    private Button boxButtonTotal = null;
    private Button boxButtonAbolish = null;

    private TransBaffleView transBaffleView;

    private LayoutProportion proportion = null;

    /**
     * Messages are handled on the looper of the thread that builds this view; each one hides only
     * the dropdown and resets the arrow image, without changing the backdrop's visibility. It is
     * sent on any list touch and from quit, and is also given to ListAdapter.
     */
    Handler hiddenCombobox = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (tab4Combobox.getVisibility() == View.VISIBLE) {
                tab4Combobox.setVisibility(View.GONE);
                titleImage.setImageResource(R.drawable.top_arrowd_a);
            }
        }
    };

    public BodyAudit(Context context, CAMApp app, RequestURL requestUrl,
            RelativeLayout title, LayoutProportion proprotion, Handler baffle) {
        super(context);

        this.baffle = baffle;

        this.proportion = proprotion;
        this.requestUrl = requestUrl;
        this.mContext = context;
        // Throws ClassCastException unless the context is an AuditActivity.
        this.pActivity = (AuditActivity) mContext;
        this.app = app;
        this.title = title;
        this.titleSwitchLayout = (RelativeLayout) title
                .findViewById(R.id.audit_switch_layout);
        this.setLayoutParams(Helper.fillparent);

        LayoutInflater li = LayoutInflater.from(context);

        approvalListView = new XListView(context);
        approvalListView.setDivider(getResources().getDrawable(
                R.drawable.shepi_divider));
        // Pull-to-load stays off until a response shows that more than one page exists.
        approvalListView.setPullLoadEnable(false);
        approvalListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A pull-down refresh refetches the first page of the current filter; the task's
                // refresh branch replaces the rows and stops the refresh spinner.
                getAuditListData(ListType, 0, false, true, false);
            }

            @Override
            public void onLoadMore() {
                // The offset is the number of rows already held, so after a first page of 20 the
                // next request asks from offset 20.
                getAuditListData(ListType, approvalList.size(), false, false,
                        true);
            }
        });
        addView(approvalListView, Helper.fillparent);

        tab4Combobox = (RelativeLayout) li.inflate(R.layout.tab4_leaveaudit,
                null);
        RelativeLayout.LayoutParams comboboxParam = new RelativeLayout.LayoutParams(
                proprotion.comboboxW, proprotion.comboboxH4);
        comboboxParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Backdrop shown behind the open dropdown; tapping its button closes both.
        transBaffleView = new TransBaffleView(mContext);
        transBaffleView.setVisibility(View.GONE);
        Button transButton = (Button) transBaffleView.findViewById(
        		R.id.trans_baffle_button);
        transButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				transBaffleView.setVisibility(View.GONE);
				tab4Combobox.setVisibility(View.GONE);
				titleImage.setImageResource(R.drawable.top_arrowd_a);
			}
        	
        });
        // Added before the dropdown, so the dropdown is drawn above it within this RelativeLayout.
        addView(transBaffleView);
        addView(tab4Combobox, comboboxParam);
        
        RelativeLayout R_BoxButton1 = (RelativeLayout) tab4Combobox
                .findViewById(R.id.tab4_unaudit_r);
        RelativeLayout R_BoxButton2 = (RelativeLayout) tab4Combobox
                .findViewById(R.id.tab4_audited_r);
        RelativeLayout R_BoxButton3 = (RelativeLayout) tab4Combobox
                .findViewById(R.id.tab4_total_r);
        RelativeLayout R_BoxButton_baolish = (RelativeLayout) tab4Combobox
                .findViewById(R.id.tab4_abolish_r);
        // The four filter rows split the dropdown height, less DensityUtil.dip2px(mContext, 5),
        // using integer division; if comboboxH4 is 410 and that call returns 10, each row is 400 /
        // 4 = 100 px tall.
        int fourBtnHeight = proprotion.comboboxH4 - DensityUtil.dip2px(mContext, 5);
        R_BoxButton1.getLayoutParams().height = fourBtnHeight / 4;
        R_BoxButton2.getLayoutParams().height = fourBtnHeight / 4;
        R_BoxButton3.getLayoutParams().height = fourBtnHeight / 4;
        R_BoxButton_baolish.getLayoutParams().height = fourBtnHeight / 4;
		boxButtonUnAudit = (Button) tab4Combobox.findViewById(R.id.tab4_unaudit);
        boxButtonAudited = (Button) tab4Combobox.findViewById(R.id.tab4_audited);
        boxButtonTotal = (Button) tab4Combobox.findViewById(R.id.tab4_total);
        boxButtonAbolish = (Button) tab4Combobox.findViewById(R.id.tab4_abolish);

        goback = (RelativeLayout)title.findViewById(R.id.goback_attend);
        gobackImg = (ImageView) title.findViewById(R.id.goback_attend_img);
        TextView top = (TextView) title.findViewById(R.id.goback_attend_tv);
        top.setText("审批");
        // Icon sizes come from the title height with integer arithmetic: titleH 88 gives 88*7/11 =
        // 56 and 88*15/44 = 30.
        Helper.setHeightAndWidth(gobackImg, proprotion.titleH * 7 / 11,
                proprotion.titleH * 15 / 44);
        titletext = (TextView) title.findViewById(R.id.title_tab4_text);
        titleImage = (ImageView) title.findViewById(R.id.title_tab4_image);
        Helper.setHeightAndWidth(titleImage, proprotion.titleH * 4 / 11,
                proprotion.titleH * 4 / 11);

        // Toggles the dropdown together with its backdrop and switches the arrow between its two
        // images.
        titleSwitchLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (tab4Combobox.getVisibility() == View.GONE) {
                    tab4Combobox.setVisibility(View.VISIBLE);
                    transBaffleView.setVisibility(View.VISIBLE);
                    titleImage.setImageResource(R.drawable.top_arrowd_up_n);

                } else {
                	tab4Combobox.setVisibility(View.GONE);
                	transBaffleView.setVisibility(View.GONE);
                	titleImage.setImageResource(R.drawable.top_arrowd_a);
                }
            }

        });
        
        // Each button carries its filter index, which becomes ListType and indexes the title
        // labels in BoxButtonOnClick.
        boxButtonUnAudit.setOnClickListener(new BoxButtonOnClick(0));
        boxButtonAudited.setOnClickListener(new BoxButtonOnClick(1));
        boxButtonTotal.setOnClickListener(new BoxButtonOnClick(2));
        boxButtonAbolish.setOnClickListener(new BoxButtonOnClick(3));

        // Returning false leaves the touch to the list itself, so scrolling still works while the
        // message closes the dropdown.
        approvalListView.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hiddenCombobox.sendEmptyMessage(0);
                return false;
            }

        });

        goback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closes the host activity and plays the slide-out animation pair.
                pActivity.finish();
                pActivity.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }

        });

    }

    /**
     * Forwards an approval result for one row to the adapter; before the first list has arrived no
     * adapter exists and the call does nothing.
     */
    public void updateAuditState(int position, int action, ArrayList<String> ccs) {
        if (aprvListAdater != null) {
            aprvListAdater.updateItemStatus(position, action, ccs);
        }
    }

    /**
     * Removes the row for a voided leave through the adapter, keyed by leave id; does nothing
     * while no adapter has been built.
     */
    public void delAbolishLeave(String leaveid) {
        if (aprvListAdater != null) {
            aprvListAdater.delItemByAbolish(leaveid);
        }
    }

    private void hideMoreTextInList() {

    }

    /**
     * Requests one page for the given filter and offset; exactly one of isInit, isfresh and ismore
     * is true at every call in this class, and that flag selects how DoQueryLeaveAudit merges the
     * result.
     */
    private void getAuditListData(int listType, int offset, boolean isInit,
            boolean isfresh, boolean ismore) {
        hideMoreTextInList();
        Helper.hideNoData(pActivity.noData);
        // An initial load clears the shown rows before the request is sent.
        if (isInit) {
            Helper.cleanList(aprvListAdater, approvalList);
        }
        HttpPost post = new HttpPost(requestUrl
                .req(RequestURL.Path.LAudList));

        JSONObject audListQuery = new JSONObject();
        try {
            // One row more than the page size of 20 is asked for; if 21 come back, onPostExecute
            // drops the 21st and enables load-more, otherwise load-more is turned off.
            audListQuery.put("limit", 20 + 1);
            audListQuery.put("offset", offset);
            audListQuery.put("filter", listType);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        StringEntity entity = null;

        try {
            CAMLog.v("audit list entity", audListQuery.toString());
            entity = new StringEntity(audListQuery.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(entity);
        // Only initial loads show the waiting plate; onPostExecute turns it off after every
        // response.
        if (isInit) {
            Helper.waitingOn(pActivity.bafflePlate);
        }
        // The request runs in the task's background step, and its result is applied on the UI
        // thread in onPostExecute.
        new DoQueryLeaveAudit(isInit, isfresh, ismore)
                .execute(new HttpJson(post));
    }

    /**
     * The offset argument is evaluated before getAuditListData clears the list, so it is the row
     * count held at the moment of the call.
     */
    protected void loadApprovalListItem() {
        getAuditListData(ListType, approvalList.size(), true, false, false);
    }

    /**
     * Keeps the first map for each "id" value (the audit id) in list order and drops later ones,
     * rewriting the same list object in place; for ids [a, b, a, c] the list becomes [a, b, c].
     */
    private void removeDuplicateWithOrder(List<Map<String, Object>> list) {
        Set<String> set = new HashSet<String>();
        List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
        for (Iterator<Map<String, Object>> iter = list.iterator(); iter
                .hasNext();) {
            Map<String, Object> element = iter.next();
            // Set.add returns false for an id already seen; a missing id counts as null, so only
            // the first such map is kept.
            if (set.add((String) element.get("id"))) {
                newList.add(element);
            }
        }
        list.clear();
        list.addAll(newList);
    }

    /**
     * With two or more pointers this view takes the gesture, so the list receives no multi-touch
     * events; single-pointer events follow the default rule.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }

    }

    /**
     * Time of the last reload started by doAsyncTask, in epoch milliseconds; 0 means none yet.
     */
    private long lastRefreshTime = 0;
    /**
     * Minimum gap between such reloads: 60 * 1000 = 60000 ms.
     */
    private static int outOfTime = 60 * 1000;

    @Override
    public void doAsyncTask() {
        // Reloads only on the first call or once a minute has passed; a call 45 s after the last
        // reload does nothing, while one at 60 s reloads.
        if (lastRefreshTime == 0
                || System.currentTimeMillis() - lastRefreshTime >= outOfTime) {
            Helper.cleanList(aprvListAdater, approvalList);
            Helper.hideNoData(pActivity.noData);
            if (titletext != null) {
                // Resets the filter to pending only when the title text view exists, matching the
                // label set next; the request itself always uses filter 0.
                ListType = 0;
                titletext.setText("待审批");
            }
            getAuditListData(0, 0, true, false, false);
            if (approvalListView != null) {
                approvalListView.setPullLoadEnable(false);
            }
            // Stamped when the request is sent, not when it succeeds, so a failed load still holds
            // off another reload for a minute.
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * Delegates the by-id query to RequestLeave, which receives the caller's handler.
     */
    public void doQueryAuditLeaveById(Handler goBillHandler, String leaveid) {
        RequestLeave.postLeaveAuditById(goBillHandler, leaveid);
    }

    /**
     * Unstyles the button for lastListType, records ListType as the new last type, then styles
     * ListType's button as selected; only filters 0 to 2 have cases, so the voided button is left
     * untouched here.
     */
    private void changeComboButtonState() {
        switch (lastListType) {
        case 0:
            boxButtonUnAudit.setBackgroundResource(R.drawable.combox_button_x_unfocus);
            boxButtonUnAudit.setTextColor(getResources()
                    .getColorStateList(R.drawable.combox_color_x_unfocus));
            break;
        case 1:
            boxButtonAudited.setBackgroundResource(R.drawable.combox_button_x_unfocus);
            boxButtonAudited.setTextColor(getResources()
                    .getColorStateList(R.drawable.combox_color_x_unfocus));
            break;
        case 2:
            boxButtonTotal.setBackgroundResource(R.drawable.combox_button_x_unfocus);
            boxButtonTotal.setTextColor(getResources()
                    .getColorStateList(R.drawable.combox_color_x_unfocus));
            break;
        default:
            break;
        }
        lastListType = ListType;
        switch (ListType) {
        case 0:
            boxButtonUnAudit.setBackgroundResource(R.drawable.combox_button_x_selected);
            boxButtonUnAudit.setTextColor(getResources()
                    .getColorStateList(R.drawable.combox_color_x_selected));
            break;
        case 1:
            boxButtonAudited.setBackgroundResource(R.drawable.combox_button_x_selected);
            boxButtonAudited.setTextColor(getResources()
                    .getColorStateList(R.drawable.combox_color_x_selected));
            break;
        case 2:
            boxButtonTotal.setBackgroundResource(R.drawable.combox_button_x_selected);
            boxButtonTotal.setTextColor(getResources()
                    .getColorStateList(R.drawable.combox_color_x_selected));
            break;
        default:
            break;
        }
    }

    /**
     * Returns null when the object has no "picinfos" array.
     */
    private JSONArray getPicArrayFromObj(JSONObject jo) {
        return jo.optJSONArray("picinfos");
    }

    /**
     * Builds PicInfo entries from an array, tagging each with the given staff id; a null array
     * yields an empty list, and an element whose get throws JSONException is skipped with its
     * stack trace printed.
     */
    private ArrayList<PicInfo> getPicList(JSONArray array, String staffid) {
        ArrayList<PicInfo> list = new ArrayList<PicInfo>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    PicInfo info = new PicInfo();
                    // Each element is cast to JSONObject, so elements must be objects; absent
                    // fields take optLong's 0 and optString's empty string.
                    info.setUploadTime(((JSONObject) array.get(i))
                            .optLong("uploadtime"));
                    info.setPicName(((JSONObject) array.get(i))
                            .optString("picname"));
                    info.setFileId(((JSONObject) array.get(i))
                            .optString("fileid"));
                    info.setStaffID(staffid);
                    list.add(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Click handler for one filter row; type is the filter index 0 to 3 and picks both the
     * highlight and the title label.
     */
    class BoxButtonOnClick implements OnClickListener {

        String[] txt = new String[] { "待审批", "已审批", "全部", "已作废" };
        int type = 0;

        BoxButtonOnClick(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View view) {

            switch (type) {
            case 0:
                boxButtonUnAudit.setBackgroundResource(R.drawable.combobox_light_blue_bg);
                boxButtonAudited.setBackgroundResource(R.color.transparent);
                boxButtonTotal.setBackgroundResource(R.color.transparent);
                boxButtonAbolish.setBackgroundResource(R.color.transparent);
                break;
            case 1:
                boxButtonUnAudit.setBackgroundResource(R.color.transparent);
                boxButtonAudited.setBackgroundResource(R.drawable.combobox_light_blue_bg);
                boxButtonTotal.setBackgroundResource(R.color.transparent);
                boxButtonAbolish.setBackgroundResource(R.color.transparent);
                break;
            case 2:
                boxButtonUnAudit.setBackgroundResource(R.color.transparent);
                boxButtonAudited.setBackgroundResource(R.color.transparent);
                boxButtonTotal.setBackgroundResource(R.drawable.combobox_light_blue_bg);
                boxButtonAbolish.setBackgroundResource(R.color.transparent);
                break;
            case 3:
                boxButtonUnAudit.setBackgroundResource(R.color.transparent);
                boxButtonAudited.setBackgroundResource(R.color.transparent);
                boxButtonTotal.setBackgroundResource(R.color.transparent);
                boxButtonAbolish.setBackgroundResource(R.drawable.combobox_light_blue_bg);
                break;
            default:
                break;
            }

            // Pull-to-load is turned off until the new filter's first page shows there is more.
            if (approvalListView != null) {
                approvalListView.setPullLoadEnable(false);
            }
            transBaffleView.setVisibility(View.GONE);
            // Set before the request so that later refresh and load-more calls use the new filter.
            ListType = type;

            tab4Combobox.setVisibility(View.GONE);
            titleImage.setImageResource(R.drawable.top_arrowd_a);

            getAuditListData(type, 0, true, false, false);
            // The title label changes as soon as the request is sent, before any response.
            titletext.setText(txt[type]);
        }

    }

    /**
     * Runs one list request and applies its result; the three flags, set at construction, pick how
     * the rows are merged.
     */
    class DoQueryLeaveAudit extends AsyncTask<HttpJson, Integer, JSONObject> {

        private boolean isInitial = false;
        private boolean isRefresh = false;
        private boolean isLoadmore = false;

        DoQueryLeaveAudit(boolean isInit, boolean isrefresh, boolean ismore) {
            this.isInitial = isInit;
            this.isRefresh = isrefresh;
            this.isLoadmore = ismore;
        }

        @Override
        protected JSONObject doInBackground(HttpJson... request) {
            JSONObject jsonResponse = null;
            ConnectionDetector cd = new ConnectionDetector(mContext);
            if (cd.isConnected()) {
                jsonResponse = request[0].con();
            } else {
                jsonResponse = HttpJson.err_noConnect;
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            JSONArray array = null;
            // Date.getYear gives the year minus 1900; Helper.getPeriodString receives that value
            // together with each item's start and end.
            @SuppressWarnings("deprecation")
            int currentyear = new Date(System.currentTimeMillis()).getYear();
            // Responses that fail Helper.check go to the error branch; passing ones are parsed
            // even when "leaveauditlist" is missing, which leaves array null and the page empty.
            if (Helper.check(result)) {

                try {
                    array = result.getJSONArray("leaveauditlist");
                } catch (JSONException e) {
                    CAMLog.e("cam error", "leaveAuditList error1");
                }

                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    try {
                        JSONObject item = (JSONObject) array.get(i);
                        // An item counts as a return from leave whenever the "resumework" key is
                        // present, whatever its value.
                        boolean isResumeWork = item.has("resumework");
                        int totalday = item.optInt("days");
                        // Zero days adds no day text; 2 days gives "2天".
                        String days = totalday == 0 ? "" : totalday + "天";
                        Double totalhour = item.optDouble("hours_f", 0);
                        // 整数小时不带小数，如28.0小时显示为28小时；10.5小时显示为10.5小时

                        float hours = new BigDecimal(totalhour).setScale(
                                1, BigDecimal.ROUND_HALF_UP).floatValue();
                        // hours is rounded half up to one decimal, so 7.96 becomes 8.0 and prints
                        // as 8, while 3.25 becomes 3.3; zero hours adds no hour text.
                        String tmp = Helper.isZero(hours-(int)hours) ? String.valueOf((int) hours)
                                : String.valueOf(hours);
                        String times = Helper.isZero(hours) ? "" : tmp + "小时";
                        String resumeString = isResumeWork ? "(销假)" : "";
                        // getString throws if "staff" or "leavetype" is missing, which drops the
                        // whole item through the catch below; staff A, type T, 1 day and 4 hours
                        // yields "A T 1天4小时".
                        map.put("title",
                                item.getString("staff") + " "
                                        + item.getString("leavetype")
                                        + resumeString
                                        + " " + days + times);
                        // Missing times default to 0, the epoch.
                        final Date timefrom = new Date(
                                item.optLong("starttime"));
                        final Date timeEnd = new Date(
                                item.optLong("finishtime"));
                        String subinfo = Helper.getPeriodString(currentyear,
                                timefrom, timeEnd);
                        map.put("info", subinfo);
                        map.put("staffid", item.optString("staffid"));
                        // The audit id is the key removeDuplicateWithOrder de-duplicates on.
                        map.put("id", item.optString("auditid"));
                        map.put("leaveid", item.optString("leaveid"));

                        map.put(
                                "state",
                                ConvertJsonUtil.getState(
                                        item.optInt("auditstate"),
                                        item.optInt("state")));
                        map.put("reason", "请假事由：" + item.optString("reason", "未填写请假事由"));
                        map.put("timeexception",
                                item.optString("timeexception", ""));
                        map.put("picinfos",
                                getPicList(item.optJSONArray("picinfos"),
                                        item.optString("staffid")));

                        map.put("leavetype", item.optString("leavetype"));
                        map.put("staff", item.optString("staff"));
                        // Unlike the Date values above, missing times are stored here as -1.
                        map.put("starttime", item.optLong("starttime", -1));
                        map.put("finishtime", item.optLong("finishtime", -1));
                        map.put("days", totalday);
                        map.put("hours_f", hours);
                        map.put("audit_state", ConvertJsonUtil.getStateInt(item.optInt("auditstate"), item.optInt("state")));
                        //抄送人列表
                        map.put("ccs", GetAttdsCCsUtil.getCCList(item.optJSONArray("ccs"))); 

                        // Replaces the prefixed "reason" put above, so the map keeps the
                        // unprefixed text or its default.
                        map.put("reason", item.optString("reason", "未填写请假事由"));
                        map.put("is_resume_work", isResumeWork);
                        if (isResumeWork) {
                            JSONObject resumeWork = item
                                    .optJSONObject("resumework");
                            if (resumeWork == null) {
                                resumeWork = new JSONObject();
                            }
                            map.put("old_finishtime",
                                    resumeWork.optLong("finishtime", -1));
                            map.put("old_total_day",
                                    resumeWork.optInt("days", 0));
                            map.put("old_total_hour",
                                    resumeWork.optDouble("hours", 0.0));
                            map.put("old_reason",
                                    resumeWork.optString("reason", ""));
                        }
                        list.add(map);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // An empty initial page shows the no-data view; pull-to-load gets loadMore as the
                // previous response left it, since this branch does not update it.
                if (list.size() == 0 && isInitial) {
                    Helper.showNoData(pActivity.noData);
                    isLoadmore = false;
                    approvalListView.setPullLoadEnable(loadMore);
                    if (pActivity.isAudit()) {
                        isLoadmore = false;
                    }
                } else if (list.size() > 20) {
                    loadMore = true;
                    list.remove(20);
                } else {
                    loadMore = false;
                }

                // Static, so the value is shared by all ListAdapter instances.
                ListAdapter.isOnTotalAuditList = ListType == 2;

                // Exactly one branch runs, chosen by the flags set at construction: initial load
                // builds a new adapter, refresh replaces the contents in place, load more appends.
                // Refresh builds the adapter when no initial load has; load more calls the one built.
                if (isInitial) {
                    isInitial = false;
                    approvalList.clear();
                    approvalList.addAll(list);
                    removeDuplicateWithOrder(approvalList);
                    aprvListAdater = new ListAdapter(mContext, approvalList,
                            requestUrl, proportion, hiddenCombobox, baffle,
                            approvalListView);
                    if (pushLeaveId != null && pushLeaveId.trim().length() != 0) {
                        aprvListAdater.setPushLeaveId(pushLeaveId);
                    }
                    approvalListView.setAdapter(aprvListAdater);
                    approvalListView.setPullLoadEnable(loadMore);
                } else if (isRefresh) {
                    isRefresh = false;
                    approvalList.clear();
                    approvalList.addAll(list);
                    removeDuplicateWithOrder(approvalList);
                    approvalListView.stopRefresh();
                    if (aprvListAdater == null) {
                        aprvListAdater = new ListAdapter(mContext, approvalList,
                                requestUrl, proportion, hiddenCombobox, baffle,
                                approvalListView);
                        approvalListView.setAdapter(aprvListAdater);
                    } else {
                        aprvListAdater.notifyDataSetChanged();
                    }
                    approvalListView.setPullLoadEnable(loadMore);
                    // Shows the no-data view when the refreshed page is empty after
                    // de-duplication.
                    if (approvalList.size() <= 0) {
                        Helper.showNoData(pActivity.noData);
                    }
                } else if (isLoadmore) {
                    isLoadmore = false;
                    // Appends, then de-duplicates the whole list, so a row returned again on a
                    // later page keeps its first position.
                    approvalList.addAll(list);
                    removeDuplicateWithOrder(approvalList);
                    // Called without a null check, so load-more relies on an earlier initial load
                    // or refresh having built the adapter.
                    aprvListAdater.notifyDataSetChanged();
                    approvalListView.setPullLoadEnable(loadMore);
                    if (approvalList.size() <= 0) {
                        Helper.showNoData(pActivity.noData);
                    }
                }
            } else {
                // The failure dialog appears only while the activity reports isAudit; the spinner
                // for a pending pull gesture is stopped either way.
                if (pActivity.isAudit()) {
                    AlertDialog.Builder mDialog = new AlertDialog.Builder(
                            mContext);
                    mDialog.setTitle("查询失败")
                            .setView(null)
                            .setMessage(Helper.getErrReason(result))
                            .setPositiveButton(R.string.dialog_positive, null)
                            .show();
                }
                if (isRefresh) {
                    approvalListView.stopRefresh();
                } else if (isLoadmore) {
                    approvalListView.stopLoadMore();
                }
                // After a failure load-more stays off until a later success enables it.
                approvalListView.setPullLoadEnable(false);
            }
            // Runs after every response, including refresh and load-more ones that never turned
            // the plate on.
            Helper.waitingOff(pActivity.bafflePlate);
            // The initial branch clears isInitial, so this reaches Remind.postRemindCount only
            // when an initial load's response failed Helper.check.
            if (isInitial) {
                Remind.postRemindCount(mContext, requestUrl, 10);
            }
            super.onPostExecute(result);
        }
    }
    
    @Override
    public void quit() {
        // The dropdown hides when the handler processes the message, not during this call.
        hiddenCombobox.sendEmptyMessage(0);
    }
    
    /**
     * Stored for the next initial load's adapter; an adapter already built does not receive it.
     */
    public void setPushLeaveId(String pushid) {
        this.pushLeaveId = pushid;
    }
}
