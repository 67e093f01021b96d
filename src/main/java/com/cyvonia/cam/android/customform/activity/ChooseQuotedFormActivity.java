/*
 * Lets the user pick quoted form records from a list and hands them back to the calling activity.
 * onCreate reads the form id, item id and any earlier selection from the intent, builds a
 * per-field style map from the form definition, and starts a query whose result arrives in
 * listHandler. listHandler fills the shared list, marks rows whose id is already in selectMap, and
 * creates or updates the adapter. Row toggles come back from the adapter through viewHandler,
 * which edits selectMap. Confirm returns every selected bean, while a plain row click returns only
 * that row.
 */
package com.cyvonia.cam.android.customform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.adapter.ChooseQFormAdapter;
import com.cyvonia.cam.android.customform.bean.Attribute;
import com.cyvonia.cam.android.customform.bean.CustFilter;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.bean.CustfPluginListItem;
import com.cyvonia.cam.android.customform.bean.QuotedFormBean;
import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
import com.cyvonia.cam.android.customform.task.GetQuotedFormsTask;
import com.cyvonia.cam.android.customform.view.widget.FilterPopupWindow;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChooseQuotedFormActivity extends BaseWatcherActivity {

    private XListView listView;// 列表
    private RelativeLayout baffleLayout, noDataLayout, filterLay;
    private RelativeLayout titeLayout, backLayout, confirmBtn,
            bottomLay;
    private CAMApp app;
    private ImageView img_back;
    private TextView tv_back,//返回文字
            cancelTv,//取消文字
            bottomTv;// 底部文字
    private LayoutProportion lp;
    /**
     * fromid names the form definition used to load plugins and filters, and itemId names the
     * quoting field within it. Both come from the intent extras "id" and "itemid".
     */
    private String itemId, fromid;
    public static final String EXTRA_ITEMID = "extra_itemid";
    public static final String EXTRA_LIST = "extra_LIST";// 返回选项集合
    public static final String EXTRA_FILTERS = "extra_filters";
    private String backText;// 返回文字
    private FilterPopupWindow popupWindow;// 筛选View
    private ImageView screenIcon;// 筛选图标
    /**
     * True when the next result replaces the list (first load and pull-to-refresh), false when it
     * is appended (load more).
     */
    private boolean isRefresh = true;
    private ArrayList<QuotedFormBean> list = new ArrayList<QuotedFormBean>();
    /**
     * Selected beans keyed by bean id. A LinkedHashMap keeps selection order, which confirm keeps
     * in the returned list, and a repeated id is stored only once.
     */
    private LinkedHashMap<String, QuotedFormBean> selectMap = new LinkedHashMap<String, QuotedFormBean>();;
    /**
     * The earlier selection from the "list" extra, or null if it is absent. initSelect reads it
     * only once, to seed selectMap.
     */
    private ArrayList<QuotedFormBean> selectList;
    private ChooseQFormAdapter adapter;
    /**
     * The what value that viewHandler treats as a row toggle; it ignores every other value.
     */
    public static final int MSG_SELECTED = 100;
    /**
     * 表单全维信息，itemId,对应样式
     */
    private HashMap<String, CustfPluginListItem> allStyleMap;
    /**
     * 列表样式字段，全维
     */
    private HashMap<String, CustfPluginListItem> listStyleMap = new HashMap<String, CustfPluginListItem>();

    /**
     * 表单的控件集合，key为控件ID
     */
    private HashMap<String, CustfPluginItem> pluginMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_choose_qform);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        Intent intent = getIntent();
        backText = intent.getStringExtra("back");
        fromid = intent.getStringExtra("id");
        itemId = intent.getStringExtra("itemid");
        selectList = (ArrayList<QuotedFormBean>) intent.getSerializableExtra("list");
        // Order matters: initUI binds the views that queryList and initFilter touch, and
        // getAllStyle and initSelect run before the query so its rows can be styled and matched
        // against selectMap. initEvent comes last because its filter click uses popupWindow, which
        // initFilter creates only when filters exist; otherwise the filter button is hidden.
        initUI();
        getAllStyle();
        initList();
        initSelect();
        queryList(0, true);
        initFilter();
        initEvent();
    }

    private void initSelect() {
        if (selectList != null && selectList.size() > 0) {
            for (int i = 0; i < selectList.size(); i++) {
                QuotedFormBean bean = selectList.get(i);
                // A later bean with the same id replaces an earlier one.
                selectMap.put(bean.id, bean);

            }

        }

    }

    /**
     * 初始化列表
     */
    private void initList() {
        listView = (XListView) findViewById(R.id.listview);
        listView.setDividerHeight(0);
        // Load more stays off until a result reports hasmore.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                queryList(0, false);
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                // The current row count is passed as the offset, e.g. 20 loaded rows gives offset
                // 20.
                queryList(list.size(), false);
            }
        });
    }

    /**
     * 初始化筛选
     */
    private void initFilter() {
        ArrayList<CustFilter> filteList = DefinitionFileHelper.getFilteList(
                this, fromid);
        if (filteList != null && filteList.size() > 0) {
            filterLay.setVisibility(View.VISIBLE);
            popupWindow = new FilterPopupWindow(this, filteList, filterHandler);
            popupWindow.setAnimationStyle(R.style.popviewRight);
        } else {
            filterLay.setVisibility(View.GONE);
        }

    }

    private void getAllStyle() {
        pluginMap = DefinitionFileHelper.getCPMap(this, fromid);
        // Only the quoting field's sub-items are indexed. If itemId is not in pluginMap,
        // allStyleMap stays null.
        CustfPluginItem item = pluginMap.get(itemId);
        if (item != null) {
            ArrayList<CustfPluginListItem> quotedOrSublistItem = item.quotedOrSublistItem;
            allStyleMap = new HashMap<String, CustfPluginListItem>();
            if (quotedOrSublistItem != null && quotedOrSublistItem.size() > 0) {
                for (int i = 0; i < quotedOrSublistItem.size(); i++) {
                    CustfPluginListItem bean = quotedOrSublistItem.get(i);
                    allStyleMap.put(bean.itemId, bean);
                }
            }

        }

    }

    /**
     * Adds to listStyleMap the style of each attribute that shows its value or its name. It is
     * called only on a refresh, with the first row's attributes, so that row decides the columns.
     */
    private void getListStyle(ArrayList<Attribute> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Attribute attribute = list.get(i);
                // allStyleMap is null when getAllStyle found no plugin item; no style is used then.
                CustfPluginListItem bean = allStyleMap == null ? null : allStyleMap.get(attribute.itemid);
                if (bean != null && (bean.showvalue || bean.showname)) {
                    // This writes to the same object held in allStyleMap, so the item type is also
                    // visible there.
                    bean.itemType = attribute.itemtype;
                    listStyleMap.put(attribute.itemid, bean);
                }

            }

        }

    }

    // 获取列表
    private void queryList(int offset, boolean flag) {
        // Only the first load passes true, because pull-to-refresh and load more use the list
        // view's own indicators.
        if (flag) {
            baffleLayout.setVisibility(View.VISIBLE);
        }
        GetQuotedFormsTask task = new GetQuotedFormsTask(this, listHandler, null);
        task.test();
    }

    /**
     * 列表接口
     */
    private Handler listHandler = new Handler(message -> {
        // Every result, success or failure, hides the overlay and stops both list indicators.
        baffleLayout.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();
        // what 0 means success, with obj as the bean list and "hasmore" in the data bundle. Any
        // other value carries an optional error text in obj.
        if (message.what == 0) {
            boolean isHasMore = message.getData().getBoolean("hasmore");// 是否有更多数据
            ArrayList<QuotedFormBean> list2 = (ArrayList<QuotedFormBean>) message.obj;
            // On refresh the old rows are dropped before the new ones are appended, and the column
            // styles come from the first new row.
            if (isRefresh) {
                list.clear();
                if (list2 != null && list2.size() > 0) {
                    QuotedFormBean quotedFormBean = list2.get(0);
                    getListStyle(quotedFormBean.attributes);
                }
            }
            if (list2 != null && list2.size() > 0) {
                for (int i = 0; i < list2.size(); i++) {
                    QuotedFormBean quotedFormBean = list2.get(i);

                    // Restores the selected mark on rows picked earlier, including the
                    // preselection from the intent.
                    if (selectMap.containsKey(quotedFormBean.id)) {
                        quotedFormBean.isSelected = true;
                    }
                    list.add(quotedFormBean);
                }
            }
            if (adapter == null) {
                // The adapter is given list and selectMap themselves, so later changes to them
                // appear once the adapter is notified or given the list again.
                adapter = new ChooseQFormAdapter(ChooseQuotedFormActivity.this, list, selectMap, ChooseQuotedFormActivity.this.viewHandler, listStyleMap);
                adapter.enable = true;
                adapter.isAtBill = false;
                listView.setAdapter(adapter);
            } else {
                adapter.setList(list);
            }
            listView.setPullLoadEnable(isHasMore);
            if (list == null || list.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

        } else {
            String msg = (String) message.obj;
            if (!TextUtils.isEmpty(msg)) {
                T.showShort(ChooseQuotedFormActivity.this, msg);
            }
            // On failure, rows already shown stay visible; the empty view appears only if nothing
            // was loaded before.
            if (list == null || list.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        }
        // Returning true tells the Handler the message is fully handled.
        return true;
    });

    /**
     * item点击回调
     */
    private Handler viewHandler = new Handler(message -> {
        if (message.what == MSG_SELECTED) {
            QuotedFormBean bean = (QuotedFormBean) message.obj;
            // Toggle: a bean whose id is already selected is removed, otherwise it is added.
            if (selectMap.containsKey(bean.id)) {
                selectMap.remove(bean.id);
            } else {
                selectMap.put(bean.id, bean);
            }
            adapter.notifyDataSetChanged();
        }
        // Returning false passes the message on to Handler.handleMessage, which does nothing in a
        // plain Handler.
        return false;
    });

    // 筛选
    private Handler filterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void initUI() {
        View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
                null);
        ProgressBar progressBar = (ProgressBar) view
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
        baffleLayout.addView(view);
        Helper.waitingOff(baffleLayout);
        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        filterLay = (RelativeLayout) findViewById(R.id.form_top_screen);
        backLayout = (RelativeLayout) findViewById(R.id.back_lay);
        bottomLay = (RelativeLayout) findViewById(R.id.qform_bottom_lay);
        confirmBtn = (RelativeLayout) findViewById(R.id.confirm_lay);
        img_back = (ImageView) findViewById(R.id.back_list_img);
        screenIcon = (ImageView) findViewById(R.id.form_top_screen_icon);
        tv_back = (TextView) findViewById(R.id.tv_back);
        cancelTv = (TextView) findViewById(R.id.cancel_btn);
        bottomTv = (TextView) findViewById(R.id.bottom_tv);
        ImageView noneImg = (ImageView) findViewById(R.id.leavehistory_list_none_img);
        // The no-data image is a square of 2.5 title heights, e.g. titleH 120 gives 120*5/2 = 300
        // px.
        Helper.setHeightAndWidth(noneImg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);// 无数据图片大小
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }
        // 顶部View高度
        titeLayout.getLayoutParams().height = lp.titleH;
        img_back.getLayoutParams().height = lp.title_backH;
        img_back.getLayoutParams().width = lp.title_backW;
        bottomLay.getLayoutParams().height = lp.bottomH;
        // 设置筛选icon大小
        Helper.setHeightAndWidth(screenIcon, (int) (lp.screenH * 0.028387096F), (int) (lp.screenH * 0.028387096F));// 筛选大小
    }

    private void initEvent() {
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            // List view positions run one ahead of list indices, so position 1 reads list index 0.
            // This path returns a single bean under "group" and ignores selectMap.
            intent.putExtra("group", (Serializable) list.get(position - 1));
            CAMLog.d("MyDebug", "选中：" + list.get(position - 1));
            setResult(RESULT_OK, intent);
            goback();
        });
        //筛选
        filterLay.setOnClickListener(v -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.setFocusable(true);
                popupWindow.showAsDropDown(titeLayout);
                popupWindow.update();
            }
        });
        backLayout.setOnClickListener(v -> goback());
        cancelTv.setOnClickListener(v -> {
            // Clears both the map and each loaded bean's flag so rows and count stay in step, then
            // updates the count text.
            selectMap.clear();
            for (int i = 0; i < list.size(); i++) {
                QuotedFormBean bean = list.get(i);
                bean.isSelected = false;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            setBottomTv();
        });
        confirmBtn.setOnClickListener(v -> {
            // An empty selection shows a toast and keeps the activity open.
            if (selectMap.size() <= 0) {
                T.showShort(CAMApp.getInstance(), "请至少选择一项");
                return;
            }
            // This local list shadows the field and holds the beans in selection order.
            ArrayList<QuotedFormBean> list = new ArrayList<QuotedFormBean>();
            for (Map.Entry<String, QuotedFormBean> entry : selectMap.entrySet()) {
                list.add(entry.getValue());
            }
            Intent intent = new Intent();
            // The result carries itemId so the caller can tell which field the selection belongs
            // to.
            intent.putExtra("itemid", itemId);
            intent.putExtra(EXTRA_LIST, list);
            setResult(RESULT_OK, intent);
            goback();
        });
    }

    public void setBottomTv() {
        bottomTv.setText("已选择" + selectMap.size() + "条数据");
    }

    private void goback() {
        finish();
        // The transition is set right after finish so the closing uses the slide-right animation.
        ChooseQuotedFormActivity.this.overridePendingTransition(
                R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes with the same animation and sets no result here, so the caller gets whatever
        // result was set before, or RESULT_CANCELED if none was.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
