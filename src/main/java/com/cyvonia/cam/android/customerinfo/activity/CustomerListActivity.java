/*
 * Shows the tenant's customers, keeps them in step with the server, and offers search, a
 * followed-customers view and adding customers by hand or from the phone's contacts. On create,
 * rows cached in the local database are shown at once. Then queryList posts the stored version
 * number, and QueryTask merges the returned changes and deletions into the database, saves the new
 * version and rebuilds the list from the database. The list field holds every customer and
 * attentionList the subset whose attention flag is 1; currentView decides which of them the single
 * adapter, the search box and the back handling act on. A broadcast receiver patches edited
 * customers into both lists in place, and a pushed customer id is looked for after the first
 * successful load.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.organization.utils.JudgeSearchType;
import com.cyvonia.cam.android.customeraudit.activity.CACustomerDetailActivity;
import com.cyvonia.cam.android.customerinfo.adapter.CustomerAdapter;
import com.cyvonia.cam.android.customerinfo.bean.CreCustomerIndex;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.customerinfo.util.CustomerVersionSpUtil;
import com.cyvonia.cam.android.customerinfo.util.SearchCustomer;
import com.cyvonia.cam.android.customervisit.util.VisitVersionSpUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 客户列表activity
 */
public class CustomerListActivity extends BaseWatcherActivity {
    /**
     * Column order here fixes the cursor indices used below: number at 0, display name at 1,
     * contact id at 2 (read with a literal 2 in queryContacts), row id at 3.
     */
    private static final String[] PHONES_PROJECTION = new String[] {
        Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID, Phone._ID
    };
    private static final int PHONES_NUMBER_INDEX = 0;
    private static final int PHONES_NAME_INDEX = 1;
    private XListView listView;//客户列表XListView
    private RelativeLayout gobackLayout;//返回键
    private ImageView addCustomerIcon;//添加客户图标
    private ImageView addAddressbookIcon;//从通讯录导入图标
    private RelativeLayout addCustomerLayout;//添加客户布局
    private RelativeLayout attentionLayout;//关注的客户栏布局
    private RelativeLayout searchLayout;//search布局
    private RelativeLayout noDataLay;//无数据时背景
    private RelativeLayout body;//底布局
    private RelativeLayout bodyLayout;//所有元素布局
    private RelativeLayout selectCombobox;//下拉框
    private RelativeLayout baffleLay;//下拉框后面蒙布
    private RelativeLayout wait_baffle;//等待布局
    private RelativeLayout titleLayout;//头布局
    private EditText searchBox;//搜索框
    private TextView title;//主页标题
    private TextView gobackText;//返回键的文字
    private TextView attentionNum;//关注的客户数量
    private RelativeLayout titleAddLayout;
    private ImageView enter;//进入关注的客户栏图标
    private ImageView deleteImg;//删除图标
    private ImageView img_back;//返回图标
    private ImageView emptyImg;//空图标
    private View line;//地址栏以下与列表之间的线
    private RequestURL res;//接口管理类
    private CAMApp app;
    private UploadListReceiver uploadReceiver;
    /**
     * Every customer, newest first; refilled from the database after each successful query and
     * handed again to app.setCustomerList each time.
     */
    private ArrayList<CustomerBean> list;//list,全部的
    /**
     * Subset of list whose attention is 1. InitAttentionList refills it with the same bean objects
     * as list, while the add and broadcast paths insert at index 0 by hand.
     */
    private ArrayList<CustomerBean> attentionList;//需显示在attention界面的
    private CustomerAdapter customerAdapter;//客户列表适配器
    private LayoutProportion layoutProportion;//屏幕具体显示参数类
    private CustomerVersionSpUtil vHelper;//版本管理sp数据库
    /**
     * Both version stores are reset to 0 together on a wipe, but only the customer version is
     * updated from sync replies.
     */
    private VisitVersionSpUtil visitVerHelper;//版本 拜访用
    private CustomerToolKit tool;
    private CustomerInfoDbHelper dbHelper;//客户数据库
    /**
     * Request code for coming back from the system permission settings; onActivityResult matches
     * it by its literal value 1024.
     */
    private final int FORRESULT_PERMISSION = 1024;
    private String customerId;
    /**
     * True while the add dropdown and its backing baffle are visible; every path that shows or
     * hides them sets this flag with them.
     */
    private boolean isComboboxShow = false;//下拉框隐藏
    /**
     * True while a load should replace list rather than append to it, and while the
     * pull-to-refresh header must be stopped; QueryTask sets it back to false when a result
     * arrives.
     */
    private boolean refresh = false;//刷新
    /**
     * MAIN or ATTENTION; chooses which list the adapter, search and back handling use.
     */
    private int currentView = 0;//当前页面
    /**
     * Read from the launching intent; only the value 100 makes setPush fetch a customer id to
     * open.
     */
    private int pushType = 0;

    /**
     * Request code for the contacts picker that is started once READ_CONTACTS is granted.
     */
    private final int FORRESULT_ADDRESSBOOK=1001;
    /**
     * email, company and compayPhone are reset on each queryContacts call and filled from the
     * picked contact; contactName is overwritten only when the phone cursor yields a row.
     */
    private String email;// 联系人的email
    private String company;//公司名
    private String contactName;//联系人姓名
    private String compayPhone;//工作电话
    private Uri emailUri=Email.CONTENT_URI;//联系人的信息
    private CreCustomerIndex index;//索引
    private Index4Str index4name;
    private Index4phonetic index4phonetic;
    //主列
    public static final int MAIN = 0;
    //关注列
    public static final int ATTENTION = 1;
    /**
     * Intent action UploadListReceiver listens for; senders put the changed bean in the "customer"
     * extra and may set "isAlterName".
     */
    public static final String UPLOAD_LIST_FILTER ="upload_list_filter";
    /**
     * Order matters: the app helpers are fetched before setPush and initListView use them, initUI
     * must run before initListView because the latter shows wait_baffle, and listView is added to
     * body only after initListView has created it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customerlist);

        app = (CAMApp) getApplication();
        res = app.getRequestUrl();
        layoutProportion = app.getProportion();

        tool = new CustomerToolKit();
        // Starting with refresh true makes the first QueryTask clear list before reloading it from
        // the database, so the rows already loaded in initListView are not added a second time.
        refresh = true;

        // The database and both version stores are looked up per tenant.
        dbHelper = app.getCustomerDbHelper(app.getTenant());
        vHelper = app.getSpCustomerVersionUtil(app.getTenant());
        visitVerHelper = app.getSpVisitVersionUtil(app.getTenant());

        setPush(getIntent());
        initUI();
        initListView();

        registerUploadBroad();
        body.addView(listView, Helper.fillparent);

    }
    /**
     *
     * 设置推送
     * void
     */
    public void setPush(Intent intent) {
        // A missing extra yields 0, which leaves customerId as it was. For 100 the id comes from
        // the app's push store, and PushTask opens it after the next successful load.
        pushType = intent.getIntExtra("pushType", 0);
        if(pushType==100) {
            customerId = app.getPushid(pushType, true);
        }
    }

    /**
     *
     * 初始化列表
     * void
     */
    private void initListView() {
        // Shows cached database rows before the network answers: list is filled, sorted newest
        // first and bound to the adapter, then queryList starts the sync with the wait layer
        // shown.
        listView = new XListView(this);
        list = new ArrayList<CustomerBean>();
        list.addAll(dbHelper.getCustomerBeans());
        sort(list, true);
        app.setCustomerList(list);
        customerAdapter = new CustomerAdapter(this, app,list);
        listView.setAdapter(customerAdapter);

        // Left empty here; QueryTask fills it through InitAttentionList.
        attentionList = new ArrayList<CustomerBean>();

        //设置listview样式
        listView.setDivider(this.getResources().getDrawable(R.drawable.shepi_divider));
        // Only pull-to-refresh is used; loading more is off, so onLoadMore has nothing to do.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Marks this load as a full reload, so QueryTask clears list and stops the header
                // afterwards.
                refresh=true;
                queryList();
            }

            @Override
            public void onLoadMore() {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Intent intent = new Intent();
                //跳转
                if(CAMApp.isCustomerAuditOpen||CAMApp.isCustomerApplyOpen){
                    intent.setClass(CustomerListActivity.this, CACustomerDetailActivity.class);
                    intent.putExtra("back", "返回");
                }else{
                    intent.setClass(CustomerListActivity.this, CustomerDetailActivity.class);
                }
                // Row positions are one ahead of the adapter's current list, so tapping position 1
                // sends element 0. Reading getCurreList means a tap on filtered search results
                // sends the filtered bean.
                intent.putExtra("customer", (Serializable)customerAdapter.getCurreList().get(position-1));

                startActivity(intent);
                CustomerListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        listView.setPullLoadEnable(false);
        wait_baffle.setVisibility(View.VISIBLE);
        queryList();
    }


    /**
     *
     * 查询客户列表
     */
    private void queryList() {
        // When the toolkit reports a pending wipe for this user and role, the cached customers are
        // deleted and both version stores reset to 0, so the request below carries version 0.
        if (tool.getDelState(this,app.getSelfId(),CAMApp.isMR)) {
            dbHelper.delete();
            vHelper.setVersion(0L);
            visitVerHelper.setVersion(0L);
        }

        if (CAMApp.isMR) {
            tool.saveStaffState(this,app.getSelfId(),CustomerToolKit.MANAGER);
        } else {
            tool.saveStaffState(this,app.getSelfId(),CustomerToolKit.STAFF);
        }

        // Runs with no handler and no task map; the result is handled in onPostExecute.
        QueryTask task = new QueryTask(this, null, null);
        HttpPost post = new HttpPost(res.req(RequestURL.Path.Customer));

        JSONObject object=new JSONObject();
        try {
            // The body is a JSON object holding only the stored version, e.g. {"version":0} after
            // a wipe; the reply is merged as a change list and a delete list.
            object.put("version", vHelper.getVersion());
            post.setEntity(new StringEntity(object.toString(),"utf-8"));
            // 使用execute（）执行一个异步任务
            task.execute(new HttpJson(post));
        } catch (Exception e) {
            // A failure building the body is only logged; the wait layer and any running pull
            // refresh are left as they were.
            e.printStackTrace();
        }
    }
    /**
     * Turns the sync reply into database writes and UI state. A cancelled task only undoes the
     * waiting UI. A checked reply applies changes, then deletions, then the new version, and
     * reloads list from the database; any other reply shows the server's explanation or message.
     */
    class QueryTask extends BaseAsyncTask {

        public QueryTask(Context context, Handler handler,
                         HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
            super(context, handler, taskList);
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            super.onPostExecute(result);
            // A cancelled task leaves the data untouched but must still stop the refresh header
            // and hide the wait layer.
            if (isCancelled()) {
                if(refresh){
                    refresh = false;
                    listView.stopRefresh();
                }
                wait_baffle.setVisibility(View.GONE);
                return;
            }

            // Helper.check decides whether the reply counts as success; only then are the lists
            // and versions touched.
            if (Helper.check(result)) {

                JSONArray changelist = result.optJSONArray("changelist");
                JSONArray deletelist = result.optJSONArray("deletelist");
                long version=result.optLong("version");

                ArrayList<CustomerBean> listBeans = new ArrayList<CustomerBean>();

                // changelist处理
                if (changelist != null && changelist.length() > 0) {

                    for (int j = 0; j < changelist.length(); j++) {

                        JSONObject objectBean = changelist.optJSONObject(j);
                        listBeans.add(tool.ChangeCustomerJSONA(objectBean));
                    }
                    dbHelper.replaceCustomers(listBeans);
                }

                try {
                    // Only a full reload clears list; otherwise the database rows are appended to
                    // whatever list already holds.
                    if (refresh) {
                        list.clear();
                    }

                    ArrayList<String> delids = new ArrayList<String>();
                    if (deletelist != null && deletelist.length() > 0) {

                        for (int j = 0; j < deletelist.length(); j++) {

                            // Delete entries are cast straight to String, so a non-string id
                            // throws and is caught below, skipping the rest of this block
                            // including the version update.
                            delids.add((String) deletelist.get(j));
                        }
                        dbHelper.delCustomers(delids);
                    }

                    // The version is saved only after changes and deletions are applied, so a
                    // throw above keeps the old version for the next request.
                    vHelper.setVersion(version);

                    // list is rebuilt from the database rather than from the reply, so it holds
                    // the merged result of cache and server changes.
                    list.addAll(dbHelper.getCustomerBeans());
                    sort(list, true);
                    app.setCustomerList(list);
                    // Runs after list is current, so a pushed id is matched against the newest
                    // data.
                    new PushTask().execute("");

                    // 数据源改变 刷新界面
                    customerAdapter.notifyDataSetChanged();
                    // Must follow the reload, since attentionList is derived from list.
                    InitAttentionList();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Falls back to "message" when "explanation" is missing or empty; if both are
                // empty, an empty toast is shown.
                String explStr = result.optString("explanation","");
                if (explStr.equals("")) {
                    explStr = result.optString("message","");
                }
                Toast.makeText(CustomerListActivity.this, explStr, Toast.LENGTH_LONG)
                        .show();
            }
            // Reached for success and error replies alike.
            if(refresh){
                refresh = false;
                listView.stopRefresh();
            }
            wait_baffle.setVisibility(View.GONE);

            //判断是否有数据 设置需要展示的界面
            if(list.size()<=0){
                noDataLay.setVisibility(View.VISIBLE);
            }else{
                noDataLay.setVisibility(View.GONE);
            }
            // Zero followed customers hides the followed bar and its divider line; otherwise the
            // bar shows the count, e.g. "(3)" for three.
            if(attentionList.size()<=0){
                attentionLayout.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }else{
                attentionLayout.setVisibility(View.VISIBLE);
                attentionNum.setText("("+attentionList.size()+")");
            }

        }

    }
    /**
     * Finds the views, sizes them from the screen proportions, builds the add dropdown and its
     * baffle, then wires listeners through initEvent.
     */
    private void initUI() {
        titleAddLayout = (RelativeLayout) findViewById(R.id.titleAddLayout);//标题添加布局
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        bodyLayout = (RelativeLayout) findViewById(R.id.customerBodyLayout);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);//搜索布局
        attentionLayout = (RelativeLayout) findViewById(R.id.attentionLayout);
        body = (RelativeLayout) findViewById(R.id.customer_list_lay);
        noDataLay = (RelativeLayout) findViewById(R.id.customer_list_none_layout);
        wait_baffle = (RelativeLayout) findViewById(R.id.customerlist_baffle_layer);
        searchBox = (EditText) findViewById(R.id.search_box);
        deleteImg = (ImageView) findViewById(R.id.search_delete);
        enter = (ImageView) findViewById(R.id.attention_enter);
        gobackLayout = (RelativeLayout) findViewById(R.id.back_layout);//返回键布局
        img_back = (ImageView) findViewById(R.id.img_back);
        emptyImg = (ImageView) findViewById(R.id.customer_list_none_img);
        title = (TextView) findViewById(androidx.media.R.id.title);
        gobackText = (TextView) findViewById(R.id.goback_text);
        attentionNum = (TextView) findViewById(R.id.attention_number);
        line = findViewById(R.id.line02);

        // The empty-state image is a square of one and a half title heights with integer math,
        // e.g. titleH 80 gives 120 by 120.
        Helper.setHeightAndWidth(emptyImg, (layoutProportion.titleH *3)/2, (layoutProportion.titleH *3)/2);//设置空图标大小

        searchLayout.getLayoutParams().height=layoutProportion.searchH;//设置search布局大小
        img_back.getLayoutParams().width=layoutProportion.title_backW;//设置返回键图标大小
        img_back.getLayoutParams().height=layoutProportion.title_backH;
        enter.getLayoutParams().height=layoutProportion.item_enter;
        enter.getLayoutParams().width=layoutProportion.item_enter;
        attentionLayout.getLayoutParams().height=layoutProportion.tableRowH;

        //设置下拉框布局大小、位置
        RelativeLayout.LayoutParams cboxLp=new RelativeLayout.LayoutParams((int)(1.1*layoutProportion.moodComboboxW), layoutProportion.tableRowH*2);
        // The dropdown is 1.1 times moodComboboxW wide and two table rows tall, one row per
        // option, pinned to the right edge with a 10-pixel right margin.
        cboxLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cboxLp.setMargins(0, 0, 10, 0);

        //设置添加布局从通讯录导入内布局缩放
        selectCombobox = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.select_customerlistadd, null);
        addCustomerLayout = (RelativeLayout) selectCombobox.findViewById(R.id.select_addcustomer);
        RelativeLayout importAddressbookLayout = (RelativeLayout) selectCombobox.findViewById(R.id.select_importaddressbook);
        addCustomerLayout.setOnClickListener(new AddCustomerListener());
        importAddressbookLayout.setOnClickListener(new ImportAddressbookListener());
        addCustomerLayout.getLayoutParams().height=layoutProportion.tableRowH;
        importAddressbookLayout.getLayoutParams().height=layoutProportion.tableRowH;
        addCustomerIcon = (ImageView) selectCombobox.findViewById(R.id.addcustomer_icon);
        addAddressbookIcon = (ImageView) selectCombobox.findViewById(R.id.addaddressbook_icon);
        // Icons are 70 percent of a row, truncated to int, e.g. a 100-pixel row gives 70-pixel
        // icons.
        addCustomerIcon.getLayoutParams().height = (int)(0.7*layoutProportion.tableRowH);
        addCustomerIcon.getLayoutParams().width = (int)(0.7*layoutProportion.tableRowH);
        addAddressbookIcon.getLayoutParams().height = (int)(0.7*layoutProportion.tableRowH);
        addAddressbookIcon.getLayoutParams().width = (int)(0.7*layoutProportion.tableRowH);
        selectCombobox.setVisibility(View.GONE);
        // Added hidden; OpenComboboxListener shows it.
        bodyLayout.addView(selectCombobox, cboxLp);

        // The full-size baffle is added after the dropdown, so it lies above the rest of the body
        // and catches touches outside the dropdown.
        baffleLay = new RelativeLayout(this);
        bodyLayout.addView(baffleLay,Helper.fillparent);
        baffleLay.setVisibility(View.GONE);
        //设置头布局大小
        titleLayout.getLayoutParams().height = layoutProportion.titleH;
        titleAddLayout.getLayoutParams().height = layoutProportion.titleButtonH;
        titleAddLayout.getLayoutParams().width = layoutProportion.titleSmallBtnW;
        // Must run last, since the listeners use the views and the baffle created above.
        initEvent();
    }

    private void initEvent() {
        titleAddLayout.setOnClickListener(new OpenComboboxListener());
        gobackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In the followed view, back returns to the full list by binding a new adapter
                // over list instead of finishing; no reload is sent.
                if(currentView==MAIN){
                    finish();
                    CustomerListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }else{
                    //返回主列页面不需要刷新列
                    title.setText("客户");
                    gobackText.setText("办公");
                    titleAddLayout.setVisibility(View.VISIBLE);
                    customerAdapter = new CustomerAdapter(CustomerListActivity.this, app,list);
                    listView.setAdapter(customerAdapter);

                    customerAdapter.notifyDataSetChanged();
                    // Pull refresh is switched off when leaving the followed view.
                    listView.setPullRefreshEnable(false);

                    //判断是否有数据 设置需要展示的界面
                    if(list.size()<=0){
                        noDataLay.setVisibility(View.VISIBLE);
                    }else{
                        noDataLay.setVisibility(View.GONE);
                    }
                    if (attentionList.size()<=0) {
                        attentionLayout.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    }else {
                        attentionLayout.setVisibility(View.VISIBLE);
                        attentionNum.setText("("+attentionList.size()+")");
                    }
                    currentView=MAIN;
                }
            }
        });
        //关注列表点击进入重写方法
        attentionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setAttention();
            }
        });
        baffleLay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the baffle closes the dropdown; returning false leaves the event
                // unconsumed by this listener.
                isComboboxShow = false;
                baffleLay.setVisibility(View.GONE);
                selectCombobox.setVisibility(View.GONE);

                return false;
            }
        });

        deleteImg.setOnClickListener(new View.OnClickListener() {//删除输入框

            @Override
            public void onClick(View v) {
                searchBox.setText("");
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {//输入框内容改变

            @Override
            public void afterTextChanged(Editable s) {

                // Search text is lowercased, so SearchCustomer always receives lowercase input.
                String content =s.toString().toLowerCase();
                //取消事件
                if (content ==null||content .length()==0) {
                    deleteImg.setVisibility(View.GONE);

                    // Clearing the text restores the unfiltered list of whichever view is showing.
                    if(currentView==MAIN){
                        if(list!=null){
                            customerAdapter.setCurreList(list);
                            customerAdapter.notifyDataSetChanged();
                        }
                    }else{
                        if(attentionList!=null){
                            customerAdapter.setCurreList(attentionList);
                            customerAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    deleteImg.setVisibility(View.VISIBLE);
                    JudgeSearchType judgeSearchType = new JudgeSearchType();
                    //判断类型
                    judgeSearchType.judgeType(content);
                    SearchCustomer searchCustomer;
                    // Searches only the current view's list, so in the followed view only followed
                    // customers can match.
                    if(currentView==MAIN){
                        searchCustomer = new SearchCustomer(list);
                    }else{
                        searchCustomer = new SearchCustomer(attentionList);
                    }
                    ArrayList<CustomerBean> resultList=searchCustomer.search(content);
                    // A null result is shown as an empty list rather than keeping the old rows.
                    if (resultList==null) {
                        resultList = new ArrayList<CustomerBean>();
                    }
                    customerAdapter.setCurreList(resultList);
                    customerAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
    }

    /**
     *
     * 关注列
     */
    private void setAttention() {
        // Switches to the followed view: hides the bar and add button, disables pull refresh and
        // binds a fresh adapter over attentionList. The search box text is left as it is.
        currentView=ATTENTION;
        title.setText("关注的客户");
        gobackText.setText("客户");
        attentionLayout.setVisibility(View.GONE);
        titleAddLayout.setVisibility(View.GONE);
        listView.setPullRefreshEnable(false);
        customerAdapter = new CustomerAdapter(CustomerListActivity.this, app,attentionList);
        listView.setAdapter(customerAdapter);
        customerAdapter.notifyDataSetChanged();
    }




    /**
     *
     * 初始化关注列顺讯录
     */
    public void InitAttentionList() {
        // Refills in list order, so the newest-first sort carries over, using the same bean
        // objects as list; called after each reload and when a followed customer is edited in the
        // main view.
        attentionList.clear();
        for (int i = 0; i < list.size(); i++) {
            CustomerBean cb=list.get(i);
            if (cb.getAttention()==1) {
                attentionList.add(cb);
            }
        }

    }

    /**
     *
     * 按时间排序
     * @param list
     * void
     */
    private void sort(ArrayList<CustomerBean> list,final boolean b){
        // With b true the order is createTime descending: for times 100 and 200, compareTo gives
        // -1, flipped to 1, so 200 comes first. With b false the order is ascending. Null beans
        // and exceptions from the getters compare as equal.
        Collections.sort(list, new Comparator<CustomerBean>() {

            @Override
            public int compare(CustomerBean o1, CustomerBean o2) {

                if (o1 != null && o2 != null){
                    int result=0;
                    try {
                        long time =o1.getCreateTime();
                        long time2 =o2.getCreateTime();

                        result=Long.valueOf(time).compareTo(Long
                                .valueOf(time2));
                        if(b){

                            if(result<0){
                                return 1;
                            }else if(result>0){
                                return -1;
                            }else{

                                return 0;
                            }
                        }
                        return result;
                    } catch (Exception e) {
                        return 0;
                    }
                }

                return 0;
            }
        });
    }
    /**
     * Non-OK results are ignored for every request code.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode!=RESULT_OK){
            return;
        }

        switch(requestCode){

            // 1000 is the add-customer screen, started both by the add option and after a contact
            // import. The new bean goes to index 0 of list to fit the newest-first order, and to
            // attentionList too when it is followed.
            case 1000:
                CustomerBean newCustomer = (CustomerBean)data.getSerializableExtra("customer");
                list.add(0,newCustomer);
                if(newCustomer.getAttention()==1){
                    attentionList.add(0,newCustomer);
                }
                if(attentionList.size()<=0){
                    attentionLayout.setVisibility(View.GONE);
                    // With no followed customers the divider line is made INVISIBLE, which keeps
                    // its space, unlike the GONE used elsewhere.
                    line.setVisibility(View.INVISIBLE);
                }else{
                    attentionLayout.setVisibility(View.VISIBLE);
                    attentionNum.setText("("+attentionList.size()+")");
                }
                customerAdapter.notifyDataSetChanged();
                noDataLay.setVisibility(View.GONE);
                break;
            // Coming back from permission settings re-checks READ_CONTACTS without the dialog, so
            // a second refusal shows only a toast.
            case 1024:

                getPermission(false);
                break;

            case FORRESULT_ADDRESSBOOK:
                String phoneNumber;
                // The picked row id is the data URI's encoded path after its first six characters;
                // for a path such as /data/42 this gives 42. A non-numeric remainder throws
                // NumberFormatException.
                String uriPhone=data.getData().getEncodedPath().toString().substring(6);
                long phoneId=Long.parseLong(uriPhone);
                // queryContacts also fills contactName, email, company and compayPhone, which are
                // passed on below only when non-empty.
                phoneNumber=queryContacts(phoneId);
                if(TextUtils.isEmpty(phoneNumber)){
                    T.showShort(this, "没找到号码，请重试");
                    return;
                }
                Intent intent=new Intent(this, AddCustomerActivity.class);
                intent.putExtra("intent_phone", phoneNumber);
                if (!TextUtils.isEmpty(contactName)) {
                    intent.putExtra("intent_name", contactName);
                }
                if (!TextUtils.isEmpty(email)) {
                    intent.putExtra("intent_email", email);
                }
                if (!TextUtils.isEmpty(company)) {
                    intent.putExtra("intent_company", company);
                }
                if (!TextUtils.isEmpty(compayPhone)) {
                    intent.putExtra("intent_company_phone", compayPhone);
                }
                // Uses request code 1000, so the created customer comes back through the case
                // above.
                startActivityForResult(intent, 1000);
                CustomerListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for READ_CONTACTS and, once granted, opens the system picker over phone rows and closes
     * the dropdown. isShowDialog is true for a tap on the import option, offering the settings
     * screen on denial; it is false after coming back from settings, where denial only shows a
     * toast.
     */
    private void getPermission(final boolean isShowDialog) {
        Helper.getPermission(this, new String[] {
                Manifest.permission.READ_CONTACTS
        }, new PermissionManager.PermissionsListener() {
            @Override
            public void onPermissionGranted() {
                Intent intentCon = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                CustomerListActivity.this.startActivityForResult(intentCon, FORRESULT_ADDRESSBOOK);
                isComboboxShow=false;
                baffleLay.setVisibility(View.GONE);
                selectCombobox.setVisibility(View.GONE);
            }

            @Override
            public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermission) {
                super.onPermissionDenied(noPermission);
                if (isShowDialog) {
                    CustomDialog mDialog = new CustomDialog(CustomerListActivity.this);
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setTitle("提示");
                    mDialog.setMessage("已禁用了通讯录权限，是否进行设置？");
                    mDialog.setCancelable(false);
                    mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens settings with FORRESULT_PERMISSION, whose result arrives in
                            // the 1024 case of onActivityResult.
                            MobileSettingUtil.gotoPermissionSettings(CustomerListActivity.this, FORRESULT_PERMISSION);
                            mDialog.dismiss();
                        }
                    });
                    mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                    mDialog.showDialog();
                } else {
                    T.showShort(CustomerListActivity.this, "无通讯录权限");
                }
            }
        });
    }

    /**
     * 读取联系人属性
     * @param phoneId
     * @return
     */
    private String queryContacts(long phoneId) {

        // Reads the picked phone row, then the owning contact's email, organization and phone
        // rows. Where several rows match, the last one read wins. Returns the number to use, or
        // null when no phone row is found.
        String phoneNumber=null;
        email="";
        company="";
        compayPhone="";
        ContentResolver resolver = getContentResolver();
        // Selects the single phone data row by its _ID.
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, Phone._ID + "=" + phoneId, null,null);
        if (phoneCursor != null) {
            String contactid=null;
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //得到联系人名称
                contactName = phoneCursor.getString(PHONES_NAME_INDEX);

                //得到联系人ID
                contactid = phoneCursor.getString(2);

                if(phoneNumber!=null){
                    // Removes whitespace, tab, carriage return and newline characters, e.g. "12 34
                    // 56" becomes "123456".
                    Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                    Matcher m = p.matcher(phoneNumber);
                    phoneNumber = m.replaceAll("");
                }
            }
            phoneCursor.close();

            //读取email
            if(contactid!=null){
                // Runs only when a phone row gave a contact id; each email row overwrites email,
                // so the last one is kept.
                Cursor emailCursor = resolver.query(emailUri,null, ContactsContract.CommonDataKinds.Email.CONTACT_ID+" = "+contactid, null,null);
                while(emailCursor.moveToNext()){
                    //获取邮箱账号
                    email = emailCursor.getString(emailCursor.getColumnIndex("data1"));

                }
                emailCursor.close();

                //读取公司名字
                String companyWhere= ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                // Organization rows are found by contact id and MIME type; the COMPANY column of
                // the last row becomes company.
                String[] companyWhereParms = new String[]{contactid,ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
                Cursor companyCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, companyWhere, companyWhereParms, null);
                while(companyCursor.moveToNext()){

                    //获取公司名称
                    company = companyCursor.getString(companyCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));

                }
                companyCursor.close();


                //读取电话，可读取公司，家庭等电话
                String phoneWhere= ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                // Phone rows of the same contact: a mobile entry replaces the picked number and a
                // work entry fills compayPhone; numbers taken here are not whitespace-stripped.
                String[] phoneWhereParms = new String[]{contactid,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
                Cursor phonesCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, phoneWhere, phoneWhereParms, null);
                while(phonesCursor.moveToNext()){
                    //获取手机号码
                    int phoneId1 = phonesCursor.getInt(phonesCursor.getColumnIndex(Phone.TYPE));
                    if(phoneId1 ==Phone.TYPE_MOBILE){
                        phoneNumber = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));
                    }

                    if(phoneId1==Phone.TYPE_HOME){
                        String homePhone = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));
                    }

                    if(phoneId1==Phone.TYPE_WORK){

                        compayPhone = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));
                    }
                }
                phonesCursor.close();
            }
        }
        // May be null when the phone row was not found; the caller then shows a retry toast.
        return phoneNumber;
    }

    /**
     *
     * 开启等待
     * void
     */
    public void baffleVisible(){
        wait_baffle.setVisibility(View.VISIBLE);
    }

    /**
     *
     * 关闭等待
     * void
     */
    public void baffleHide(){
        wait_baffle.setVisibility(View.GONE);
    }
    /**
     *
     * 单项修改刷新列表
     * @param cb
     * void
     */
    public void notifyDate(CustomerBean cb) {


        // In the main view, rebinds list, drops the customer with cb's id from attentionList and
        // updates the followed bar; in the followed view, rebinds attentionList and drops that
        // customer from list. Matching is by customer id, and only the first match is removed.
        if(currentView==MAIN){
            //去关注去取关
            if(list.size()<=0){
                noDataLay.setVisibility(View.VISIBLE);
            }
            customerAdapter = new CustomerAdapter(CustomerListActivity.this, app,list);
            listView.setAdapter(customerAdapter);
            customerAdapter.notifyDataSetChanged();
            for (int i = 0; i < attentionList.size(); i++) {
                CustomerBean bean=attentionList.get(i);
                if (cb.getCustomerid().equals(bean.getCustomerid())) {
                    attentionList.remove(bean);
                    break;
                }

            }
            if(attentionList.size()>0){
                attentionNum.setText("("+attentionList.size()+")");
                attentionLayout.setVisibility(View.VISIBLE);

            }else{
                attentionLayout.setVisibility(View.GONE);
            }
        }else{
            if(attentionList.size()<=0){
                noDataLay.setVisibility(View.VISIBLE);
            }
            customerAdapter = new CustomerAdapter(CustomerListActivity.this, app,attentionList);
            listView.setAdapter(customerAdapter);
            customerAdapter.notifyDataSetChanged();
            for (int i = 0; i < list.size(); i++) {
                CustomerBean bean=list.get(i);
                if (cb.getCustomerid().equals(bean.getCustomerid())) {
                    list.remove(bean);
                    break;
                }

            }

        }

    }

    /* 刷新列表广播变量 */
    private class UploadListReceiver extends BroadcastReceiver {
        /**
         * Applies an edited customer sent with UPLOAD_LIST_FILTER. The matching bean in list is
         * updated in place. The followed view then moves the customer in or out of attentionList
         * and the filtered results, while the main view rebinds list and rebuilds or trims
         * attentionList.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String searchKey = searchBox.getText().toString().trim();
            CustomerBean changeCustomer = (CustomerBean)intent.getSerializableExtra("customer");
            boolean isAlterName = intent.getBooleanExtra("isAlterName",false);
            // Broadcasts without a "customer" extra change nothing.
            if (changeCustomer!=null) {

                //普通修改
                for (int i = 0; i < list.size(); i++) {
                    CustomerBean cBean=list.get(i);
                    if (cBean.getCustomerid().equals(changeCustomer.getCustomerid())) {
                        cBean.setName(changeCustomer.getName());
                        cBean.setState(changeCustomer.getState());
                        cBean.setType(changeCustomer.getType());
                        cBean.setPhone(changeCustomer.getPhone());
                        cBean.setFax(changeCustomer.getFax());
                        cBean.setZipcode(changeCustomer.getZipcode());
                        cBean.setEmail(changeCustomer.getEmail());
                        cBean.setWebsite(changeCustomer.getWebsite());
                        cBean.setPhoneList(changeCustomer.getPhoneList());
                        cBean.setLocation(changeCustomer.getLocation());
                        cBean.setAddress(changeCustomer.getAddress());
                        cBean.setScale(changeCustomer.getScale());
                        cBean.setNature(changeCustomer.getNature());
                        cBean.setIndustry(changeCustomer.getIndustry());
                        cBean.setAllocations(changeCustomer.getAllocations());
                        cBean.setAttention(changeCustomer.getAttention());
                        cBean.setRemark(changeCustomer.getRemark());
                        break;
                    }
                }

                // In the followed view, the old entry is removed first and, if the customer is
                // still followed, the broadcast bean is put back at index 0.
                if (currentView==ATTENTION) {
                    for (int i = 0; i < attentionList.size(); i++) {
                        CustomerBean cBean=attentionList.get(i);
                        if (cBean.getCustomerid().equals(changeCustomer.getCustomerid())) {
                            attentionList.remove(cBean);
                            break;
                        }
                    }
                    if (changeCustomer.getAttention()==0) {
                        // With a search term, the same change is applied to the filtered list from
                        // getCurreList; without one, only attentionList is changed.
                        if(searchKey==null||searchKey.equals("")){

                        }else{
                            for(int i = 0;i<customerAdapter.getCurreList().size();i++){
                                CustomerBean customerBean = customerAdapter.getCurreList().get(i);
                                if (customerBean.getCustomerid().equals(changeCustomer.getCustomerid())) {
                                    customerAdapter.getCurreList().remove(customerBean);
                                    break;
                                }
                            }

                        }

                    }else if (changeCustomer.getAttention()==1) {
                        if (customerAdapter!=null) {
                            attentionList.add(0, changeCustomer);
                            if (searchKey==null||searchKey.equals("")) {

                            }else{
                                customerAdapter.getCurreList().add(0, changeCustomer);
                            }
                        }
                    }
                    customerAdapter.notifyDataSetChanged();
                }else{
                    // Main view: a new adapter over list shows the copied fields.
                    customerAdapter = new CustomerAdapter(CustomerListActivity.this, app,list);
                    listView.setAdapter(customerAdapter);
                    customerAdapter.notifyDataSetChanged();
                    // list is handed to app.setCustomerList again only when the name changed.
                    if(isAlterName){
                        app.setCustomerList(list);
                    }
                    // A followed customer rebuilds attentionList from list, which already holds
                    // the updated flag; an unfollowed one is removed by id.
                    if(changeCustomer.getAttention()==1){
                        attentionLayout.setVisibility(View.VISIBLE);
                        InitAttentionList();
                        attentionNum.setText("("+attentionList.size()+")");
                        line.setVisibility(View.VISIBLE);
                    }else{
                        for (int i = 0; i < attentionList.size(); i++) {
                            CustomerBean cBean=attentionList.get(i);
                            if (cBean.getCustomerid().equals(changeCustomer.getCustomerid())) {
                                attentionList.remove(cBean);
                                break;
                            }
                        }

                        if(attentionList.size()>0){
                            attentionNum.setText("("+attentionList.size()+")");
                        }else{
                            line.setVisibility(View.GONE);
                            attentionLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }


        }
    }

    /* 注册刷新广播 */
    private void registerUploadBroad() {

        IntentFilter filterMoodAudit = new IntentFilter(UPLOAD_LIST_FILTER);
        uploadReceiver = new UploadListReceiver();
        // Other screens send UPLOAD_LIST_FILTER with a "customer" extra to patch this list in
        // place. The receiver is registered until onDestroy, not exported: only this app's
        // broadcasts reach it.
        ContextCompat.registerReceiver(this, uploadReceiver, filterMoodAudit, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     *
     * 删除缓存中对应的客户
     * @param mBean
     * void
     */
    public void delCustomer(CustomerBean mBean){
        // Removes the bean from list only in the followed view, using List.remove(Object), which
        // matches by equals; in the main view nothing happens.
        if(currentView==ATTENTION){
            list.remove(mBean);
        }

    }
    /**
     * Unregisters the receiver and ignores anything thrown while doing so.
     */
    @Override
    protected void onDestroy() {
        if (uploadReceiver != null) {
            try {
                unregisterReceiver(uploadReceiver);
            } catch(Throwable e){

            }
        }
        super.onDestroy();
    }
    /**
     * Back in the main view finishes with the slide-out animation; in the followed view it returns
     * to list, restoring the bars, title and add button as the on-screen back button does. The
     * method returns false in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键
            switch(currentView){
                case MAIN:
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case ATTENTION:
                    customerAdapter = new CustomerAdapter(CustomerListActivity.this, app,list);
                    listView.setAdapter(customerAdapter);
                    customerAdapter.notifyDataSetChanged();

                    //判断是否有数据 设置需要展示的界面
                    if(list.size()<=0){
                        noDataLay.setVisibility(View.VISIBLE);
                    }else{
                        noDataLay.setVisibility(View.GONE);
                    }
                    if (attentionList.size()<=0) {
                        attentionLayout.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    }else {
                        attentionLayout.setVisibility(View.VISIBLE);
                        attentionNum.setText("("+attentionList.size()+")");
                    }
                    currentView = MAIN;
                    title.setText("客户");
                    gobackText.setText("办公");
                    titleAddLayout.setVisibility(View.VISIBLE);
                    listView.setPullRefreshEnable(false);
                    break;

            }
        }
        return false;
    }

    //打开下拉框
    private class OpenComboboxListener implements View.OnClickListener{

        /**
         * Toggles the dropdown and baffle together, with isComboboxShow tracking their state;
         * bringToFront lifts the dropdown above the baffle added after it.
         */
        @Override
        public void onClick(View v) {

            if (isComboboxShow) {
                baffleLay.setVisibility(View.GONE);
                selectCombobox.setVisibility(View.GONE);
                isComboboxShow = false;
            }else {
                baffleLay.setVisibility(View.VISIBLE);
                selectCombobox.setVisibility(View.VISIBLE);
                selectCombobox.bringToFront();
                isComboboxShow = true;
            }

        }

    }

    /*
     * 添加客户
     */
    private class AddCustomerListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Closes the dropdown before opening the add screen; request code 1000 brings the new
            // customer back to onActivityResult.
            isComboboxShow = false;
            baffleLay.setVisibility(View.GONE);
            selectCombobox.setVisibility(View.GONE);
            Intent intent = new Intent(CustomerListActivity.this,AddCustomerActivity.class);
            startActivityForResult(intent, 1000);
            CustomerListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

    }

    /**
     * 通讯录导入
     */
    private class ImportAddressbookListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Passes true, so a refused READ_CONTACTS offers the settings dialog.
            getPermission(true);

        }
    }
    /**
     * Matches the pushed customerId against the freshly loaded list and opens that customer's
     * detail screen. If the id is not in the list, nothing happens. Either way the id is then
     * cleared, so only the first load after the push looks for it.
     */
    class PushTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            // A null or empty id skips the search, so loads without a pending push do nothing
            // here.
            if(customerId !=null&&!customerId .equals("")){
                for(int i=0;i<list.size();i++){
                    if(customerId .equals(list.get(i).getCustomerid())){
                        //打开客户详情界面
                        Intent intent=new Intent();
                        //跳转
                        if(CAMApp.isCustomerAuditOpen||CAMApp.isCustomerApplyOpen){
                            intent.setClass(CustomerListActivity.this, CACustomerDetailActivity.class);
                            intent.putExtra("back", "返回");
                        }else{
                            intent.setClass(CustomerListActivity.this, CustomerDetailActivity.class);
                        }
                        intent.putExtra("customer", (Serializable)list.get(i));
                        startActivity(intent);
                        CustomerListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;

                    }
                }
                // The push is handled once; a later refresh must not open the customer again.
                customerId = null;
            }
            return null;
        }

    }
}
