/*
 * Shows a pageable, searchable list of meeting records, 20 rows per query, and opens the edit
 * screen to add a record or open one for detail. Each load goes through queryList, which shows the
 * blocking overlay on request, tags the request with a sequence number and hands an MSListTask a
 * Handler that forwards only the newest reply to listHandler. listHandler either replaces the list
 * or appends to it, depending on the shared isRefresh flag that each caller sets just before
 * querying. The adapter reports back through adapterHandler to switch the overlay or the empty
 * view. A RESULT_OK return from the edit screen reloads the first page.
 */
package com.cyvonia.cam.android.meetingsummary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingsummary.adapter.MSListAdapter;
import com.cyvonia.cam.android.meetingsummary.bean.MSBean;
import com.cyvonia.cam.android.meetingsummary.task.MSListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class MSListActivity extends BaseWatcherActivity
{
    /**
     * Request code used both for adding a record and for opening an existing one, so a RESULT_OK
     * from either path triggers the same reload in onActivityResult.
     */
    public static final int FORRESULT_DETAIL = 1001;
    
    private CAMApp app;
    private LayoutProportion lp;
    
    private RelativeLayout noDataLayout, baffleLayout, titeLayout;
    private ImageView img_back, img_add, img_search, img_delete;
    private TextView tv_back, tv_nodata;
    private EditText edt_search;
    
    private XListView listView;
    /**
     * Backing data for the adapter. A refresh replaces this reference with the reply's list, and a
     * load-more appends to it, so its size is also the offset for the next page.
     */
    private ArrayList<MSBean> list = new ArrayList<MSBean>();
    private MSListAdapter adapter;
    
    /**
     * Chooses between replacing and appending in listHandler. Every refresh path sets it to true
     * and load-more sets it to false before calling queryList, and a successful reply resets it to
     * false.
     */
    private boolean isRefresh = true;
    private String backText;
    /**
     * Grows by one on each queryList call. A reply is applied only if its captured value still
     * equals this field.
     */
    private int querySeq = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_mslist);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        // Optional label for the back button, applied in initUI only when it is non-empty.
        backText = getIntent().getStringExtra("back");
        
        initUI();
        
        // Initial load: no keyword, offset 0, 20 rows, with the overlay shown. isRefresh starts as
        // true, so the reply replaces the empty list.
        queryList(null, 0, 20, true);
    }
    
    /**
     * offset is the index of the first row to fetch and count is the page size. isDialog decides
     * whether the full-screen overlay covers the screen while the request runs.
     */
    private void queryList(String keyword, int offset, int count, boolean isDialog)
    {
        // Pull-to-refresh and load-more pass false, so the overlay stays hidden for those
        // gestures. The overlay is hidden again in listHandler for any reply that passes the
        // sequence check.
        if (isDialog)
        {
            baffleLayout.setVisibility(View.VISIBLE);
        }
        // For example, if a refresh takes seq 1 and the user then searches, which takes seq 2, a
        // late reply for seq 1 fails the check below, so stale results cannot overwrite the search
        // results.
        final int seq = ++querySeq;
        // Only the reply to the latest query reaches listHandler; replies to earlier queries are dropped.
        Handler replyHandler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                // The callback runs on the thread that created replyHandler, which is the UI
                // thread here, so comparing against querySeq needs no locking.
                if (seq == querySeq)
                {
                    listHandler.dispatchMessage(msg);
                }
                return true;
            }
        });
        MSListTask task = new MSListTask(this, replyHandler, null);
        task.getList(null, keyword, count, offset);
    }
    
    private void initUI()
    {
        // The overlay content is inflated separately and placed inside baffleLayout, so toggling
        // baffleLayout's visibility shows or hides the progress bar with it.
        View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar1 = (ProgressBar)view.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar1);
        baffleLayout = (RelativeLayout)findViewById(R.id.baffleLayout);
        noDataLayout = (RelativeLayout)findViewById(R.id.nodataLayout);
        edt_search = (EditText)findViewById(R.id.edt_search);
        img_search = (ImageView)findViewById(R.id.img_search);
        img_delete = (ImageView)findViewById(R.id.img_delete);
        baffleLayout.addView(view);
        Helper.waitingOff(baffleLayout);
        
        // 编辑框获得焦点，点击搜索框的任何位置，都可以弹出键盘
        findViewById(R.id.searchLayout).setOnClickListener(new OnClickListener() {
            
            // Makes a tap anywhere in the search bar focus the field and raise the keyboard, not
            // only a tap on the text itself.
            @Override
            public void onClick(View v)
            {
                edt_search.requestFocus();
                Helper.showInputMethod(app, edt_search);
            }
        });
        
        edt_search.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // 编辑框获取焦点，搜索图标居左，编辑框居左
                if (hasFocus)
                {
                    // When focused, the icon is pinned to the left with a 10px margin and the
                    // field sits to its right.
                    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    imgParams.setMargins(10, 0, 0, 0);
                    img_search.setLayoutParams(imgParams);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.img_search);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    edt_search.setLayoutParams(params);
                }
                else
                {
                        // 编辑框失去焦点，搜索图标居中，编辑框居中
                    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // When not focused, the field is centred and the icon sits just to its left,
                    // so the pair appears centred together.
                    imgParams.addRule(RelativeLayout.LEFT_OF, R.id.edt_search);
                    imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    img_search.setLayoutParams(imgParams);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    edt_search.setLayoutParams(params);
                }
                edt_search.setSingleLine();
            }
        });
        
        edt_search.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // The delete icon is visible only when the trimmed text is non-empty, so a field
                // holding only spaces counts as empty.
                String search_str = s.toString().trim();
                if (null == search_str || search_str.length() == 0)
                {
                    img_delete.setVisibility(View.GONE);
                }
                else
                {
                    img_delete.setVisibility(View.VISIBLE);
                }
            }
        });
        
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the keyboard's search action is consumed here. Any other action returns
                // false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    String strKey = edt_search.getText().toString().trim();
                    // A blank keyword shows a short toast and does not query, so the current
                    // results stay on screen.
                    if (TextUtils.isEmpty(strKey))
                    {
                        T.showShort(MSListActivity.this, "请输入搜索内容");
                        img_delete.setVisibility(View.GONE);
                        return true;
                    }
                    // A new search always starts again from offset 0 and replaces the list instead
                    // of appending to it.
                    isRefresh = true;
                    queryList(strKey, 0, 20, true);
                    Helper.hideInputMethod(MSListActivity.this, edt_search);
                    return true;
                }
                return false;
            }
        });
        
        findViewById(R.id.img_delete).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // Clearing the text also fires afterTextChanged, which hides this icon. The
                // unfiltered first page is then reloaded with the overlay shown.
                edt_search.setText("");
                isRefresh = true;
                queryList(null, 0, 20, true);
            }
        });
        
        titeLayout = (RelativeLayout)findViewById(R.id.titleLayout);
        RelativeLayout back_lay = (RelativeLayout)findViewById(R.id.back_lay);
        back_lay.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // 返回
                goback();
            }
        });
        img_back = (ImageView)findViewById(R.id.back_list_img);
        tv_back = (TextView)findViewById(R.id.tv_back);
        ImageView imageView2 = (ImageView)findViewById(R.id.leavehistory_list_none_img);
        // The empty-state image is square, at 2.5 times the title height. For example, a title
        // height of 96 gives 96 * 5 / 2 = 240 for both sides.
        Helper.setHeightAndWidth(imageView2, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
        
        if (!TextUtils.isEmpty(backText))
        {
            tv_back.setText(backText);
        }
        
        listView = (XListView)findViewById(R.id.listview);
        listView.setDividerHeight(0);
        // Load-more starts disabled. listHandler enables it only when a reply's "hasmore" flag is
        // true.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh()
            {
                // A refresh keeps the current search text as the keyword, so pulling down while
                // filtered reloads the filtered first page.
                isRefresh = true;
                String key = edt_search.getText().toString().trim();
                queryList(key, 0, 20, false);
            }
            
            @Override
            public void onLoadMore()
            {
                // The offset equals the number of rows already held. For example, after 20 rows
                // the next request asks for rows starting at 20, and the reply is appended.
                isRefresh = false;
                String key = edt_search.getText().toString().trim();
                queryList(key, list.size(), 20, false);
            }
        });
        
        img_add = (ImageView)findViewById(R.id.img_add);
        img_add.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // 添加
                Helper.hideInputMethod(MSListActivity.this, edt_search);
                // Opens the edit screen in add mode, with no record attached and the back label
                // set.
                Intent intent = new Intent();
                intent.setClass(MSListActivity.this, ModifyMSActivity.class);
                intent.putExtra("back", "会议纪要");
                intent.putExtra("extra_isadd", true);
                startActivityForResult(intent, FORRESULT_DETAIL);
                MSListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // Title bar and back-icon sizes come from the app-wide LayoutProportion, not from the
        // layout file.
        titeLayout.getLayoutParams().height = lp.titleH;
        img_back.getLayoutParams().height = lp.title_backH;
        img_back.getLayoutParams().width = lp.title_backW;
        
        tv_nodata = (TextView)findViewById(R.id.leavehistory_list_none_text);
        tv_nodata.setText("暂无会议纪要");
        
        listView.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 进入会议纪要详情
                if (null != adapter)
                {
                    // Passing null to closeAllExcept is applied to every open row before leaving
                    // the screen.
                    adapter.closeAllExcept(null);
                }
                // The click position is one higher than the list index. For example, position 1
                // maps to list.get(0).
                MSBean ms = list.get(position - 1);
                Intent intent = new Intent(MSListActivity.this, ModifyMSActivity.class);
                // The selected bean and its ispresenter flag go to the edit screen. A RESULT_OK
                // return reloads the list from the first page.
                intent.putExtra("extra_data", ms);
                intent.putExtra("extra_ispresenter", ms.ispresenter);
                intent.putExtra("back", "会议纪要");
                startActivityForResult(intent, FORRESULT_DETAIL);
                MSListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        
    }
    
    /**
     * Receives only replies that pass the sequence check in queryList. what == 0 means success,
     * with an ArrayList of beans in obj and a "hasmore" boolean in the data bundle. Any other
     * value carries an error text in obj.
     */
    private Handler listHandler = new Handler(new Handler.Callback()
    {
        
        @Override
        public boolean handleMessage(Message msg)
        {
            // Both pull indicators and the overlay are stopped first, whichever kind of query
            // produced this reply, including a failed one.
            baffleLayout.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            if (msg.what == 0)
            {
                
                ArrayList<MSBean> list = (ArrayList<MSBean>)msg.obj;
                
                // On refresh, the field takes the reply's list itself. The adapter is created once
                // and afterwards only given the new list through setList.
                if (isRefresh)
                {
                    MSListActivity.this.list = list;
                    if (null == adapter)
                    {
                        adapter = new MSListAdapter(MSListActivity.this, MSListActivity.this.list, adapterHandler);
                        listView.setAdapter(adapter);
                    }
                    else
                    {
                        adapter.setList(MSListActivity.this.list);
                    }
                }
                else
                {
                    // Load-more appends onto the list the adapter already holds, so notifying the
                    // adapter is enough to show the new rows.
                    MSListActivity.this.list.addAll(list);
                    if (null == adapter)
                    {
                        adapter = new MSListAdapter(MSListActivity.this, MSListActivity.this.list, adapterHandler);
                        listView.setAdapter(adapter);
                    }
                    else
                    {
                        adapter.notifyDataSetChanged();
                    }
                    
                }
                // Cleared after every successful reply, so a later reply is appended unless the
                // caller sets the flag to true again.
                isRefresh = false;
                
                Bundle b = msg.getData();
                // A missing "hasmore" key defaults to false, which disables load-more.
                boolean hasMore = b.getBoolean("hasmore", false);
                listView.setPullLoadEnable(hasMore);
                
                // The empty view replaces the list only when the combined list ends up empty, not
                // merely when the latest page was empty.
                if (null == MSListActivity.this.list || MSListActivity.this.list.size() == 0)
                {
                    noDataLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                else
                {
                    noDataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Inside this branch, list is the field, because the local list exists only in the
                // success branch.
                String errorInfo = (String)msg.obj;
                if (!TextUtils.isEmpty(errorInfo))
                {
                    T.showShort(MSListActivity.this, errorInfo);
                }
                // On failure, rows that are already loaded stay visible. The empty view appears
                // only if nothing has been loaded yet.
                if (null == list || list.size() == 0)
                {
                    noDataLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
            return true;
        }
    });
    
    private Handler adapterHandler = new Handler(new Handler.Callback()
    {
        
        @Override
        public boolean handleMessage(Message msg)
        {
            // Codes sent by the adapter: 555 switches to the empty view, 0 shows the overlay and 1
            // hides it. Other codes are ignored.
            switch (msg.what)
            {
                case 555:
                    noDataLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
                case 0:
                    baffleLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    baffleLayout.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    });
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, or another request code, leaves the list as it is. A reload
        // ignores the search box and fetches the first page with no keyword.
        if (RESULT_OK == resultCode && requestCode == FORRESULT_DETAIL)
        {
            isRefresh = true;
            queryList(null, 0, 20, true);
        }
    }
    
    /**
     * The keyboard is hidden before finishing so it does not stay open over the previous screen.
     * The slide-right animation mirrors the slide-left used when opening the edit screen.
     */
    private void goback()
    {
        Helper.hideInputMethod(this, edt_search);
        finish();
        MSListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware back key is consumed and sent through goback, so it behaves the same as the
        // on-screen back button.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                goback();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
