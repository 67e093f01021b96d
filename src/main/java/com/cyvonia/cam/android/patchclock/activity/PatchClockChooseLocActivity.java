/*
 * Shows a location picker that returns one chosen CheckLoc to the caller. onCreate reads an
 * ArrayList of CheckLoc from the EXTRA_LOC_LIST extra and, only when it is non-empty, binds it to
 * the history list through initHistoryAdapter. Each adapter's callback routes a tapped item to
 * whenback, which puts that single location back under the same key with RESULT_OK and finishes.
 * The search bar is hidden but still wired: the text watcher toggles the delete icon and
 * isSearching and rebuilds the history adapter, and focus changes rearrange the icon and the box.
 * The back button finishes without setting a result.
 */
package com.cyvonia.cam.android.patchclock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.patchclock.adapter.CheckLocListAdapter;
import com.cyvonia.cam.android.patchclock.bean.CheckLoc;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 选择地点活动
 * 
 * <b>功能描述:</b> 选择地点活动
 */
public class PatchClockChooseLocActivity extends BaseWatcherActivity
{
    /**
     * Overlay that historyHandler hides on every message it receives, whatever the message's what
     * value.
     */
    private RelativeLayout bafflePlater = null; // 阻隔页面
    
    // 标题布局
    private LayoutProportion lp = null;
    private RelativeLayout backLay;
    
    // 历史
    private RelativeLayout historyLay;
    private XListView historyListView;
    private CheckLocListAdapter historyAdapter = null;
    private ArrayList<CheckLoc> historyList;
    
    // 搜索
    private EditText searchBox;
    private ImageView searchImg;
    private ImageView deleteImg;
    
    // 附近
    private RelativeLayout nearbyLay;
    private XListView nearbyListView;
    private CheckLocListAdapter nearbyAdapter = null;
    private ArrayList<CheckLoc> nearbyList;
    private ArrayList<CheckLoc> searchList;
    
    /**
     * Set by TextChangListener: true while the search box holds non-empty text, false once it is
     * cleared.
     */
    private boolean isSearching = false;// 标识是否正在搜索
    
    /** 传入历史地点列表及返回所选地点所用的键 */
    public static final String EXTRA_LOC_LIST = "extra_loc";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The system bar is set up before super.onCreate and setContentView run.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_loc);
        
        // Unchecked cast; historyList stays null when the caller did not supply the extra.
        historyList = (ArrayList<CheckLoc>)getIntent().getSerializableExtra(EXTRA_LOC_LIST);
        
        initView();
        
        // An adapter is attached only for a non-empty list, so with no history the history list
        // view has no adapter at all.
        if (historyList != null && historyList.size() != 0)
        {
            initHistoryAdapter();
        }
    }
    
    /**
     * <p> Title: initView </p>
     * <p> Description: 初始化View </p>
     */
    private void initView()
    {
        // 标题
        bafflePlater = (RelativeLayout)findViewById(R.id.dept_baffle_plater_layout);
        RelativeLayout titleRe = (RelativeLayout)findViewById(R.id.choose_loc_title_lay);
        backLay = (RelativeLayout)findViewById(R.id.back_lay);
        ImageView backIm = (ImageView)findViewById(R.id.back);
        lp = CAMApp.getInstance().getProportion();
        // Title sizes come from the shared LayoutProportion so the title bar scales with the
        // screen.
        titleRe.getLayoutParams().height = lp.titleH;
        backIm.getLayoutParams().height = lp.title_backH;
        backIm.getLayoutParams().width = lp.title_backW;
        
        // 历史
        historyLay = (RelativeLayout)findViewById(R.id.history_loc_lay);
        nearbyLay = (RelativeLayout)findViewById(R.id.nearby_loc_lay);
        historyListView = (XListView)findViewById(R.id.history_loc_list);
        historyListView.setFadingEdgeLength(0);
        // A cache color hint of 0 (transparent) lets the list background show through while
        // scrolling.
        historyListView.setCacheColorHint(0);
        historyListView.setPullLoadEnable(false);// 下拉加载，设置为true时在底部有显示更多点击按钮
                                                 
        // 附近
        nearbyListView = (XListView)findViewById(R.id.nearby_loc_list);
        nearbyListView.setFadingEdgeLength(0);
        nearbyListView.setCacheColorHint(0);
        nearbyListView.setPullLoadEnable(false);// 下拉加载，设置为true时在底部有显示更多点击按钮
        
        // 搜索栏
        RelativeLayout searchLay = (RelativeLayout)findViewById(R.id.choose_loc_search_lay);
        // The search bar is hidden, but the listeners registered below are still attached to its
        // views.
        searchLay.setVisibility(View.GONE);
        
        RelativeLayout searchBg = (RelativeLayout)findViewById(R.id.search_bg);
        searchBox = (EditText)findViewById(R.id.search_box);
        searchImg = (ImageView)findViewById(R.id.search_image);
        deleteImg = (ImageView)findViewById(R.id.search_delete);
        
        nearbyListView.setXListViewListener(new XListView.IXListViewListener()
        {
            @Override
            public void onRefresh()
            {
                
            }
            
            @Override
            public void onLoadMore()
            {
                // Each load-more request switches paging off again, so the footer cannot keep
                // triggering loads.
                nearbyListView.setPullLoadEnable(false);
            }
        });
        
        searchBox.setOnKeyListener(onEnterKey);
        searchBox.addTextChangedListener(new TextChangListener());
        
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Focused: the icon is pinned left with a 10px margin and the box sits to its
                // right. Unfocused: the box is centered and the icon sits just left of it, so the
                // idle bar looks centered.
                if (hasFocus)
                {
                    RelativeLayout.LayoutParams imLp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    imLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    imLp.addRule(RelativeLayout.CENTER_VERTICAL);
                    imLp.setMargins(10, 0, 0, 0);
                    searchImg.setLayoutParams(imLp);
                    RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tvlp.addRule(RelativeLayout.RIGHT_OF, R.id.search_image);
                    tvlp.addRule(RelativeLayout.CENTER_VERTICAL);
                    searchBox.setLayoutParams(tvlp);
                }
                else
                {
                    RelativeLayout.LayoutParams imLp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    imLp.addRule(RelativeLayout.LEFT_OF, R.id.search_box);
                    imLp.addRule(RelativeLayout.CENTER_VERTICAL);
                    searchImg.setLayoutParams(imLp);
                    RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tvlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    searchBox.setLayoutParams(tvlp);
                }
            }
        });
        
        deleteImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the text fires afterTextChanged, which hides this delete icon and
                // resets isSearching.
                searchBox.setText("");
            }
        });
        
        searchBg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping anywhere on the search background focuses the box and opens the
                // keyboard.
                searchBox.requestFocus();
                Helper.showInputMethod(PatchClockChooseLocActivity.this,
                        searchBox);
            }
        });
        
        backLay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No setResult call precedes this, so the caller receives RESULT_CANCELED and no
                // location.
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
        
    }
    
    
    
    /**
     * <p> Title: initHistoryAdapter </p>
     * <p> Description: 初始化历史适配 </p>
     */
    private void initHistoryAdapter()
    {
        // Each call builds a fresh adapter over the current historyList and reattaches it. Its
        // callback sends any tapped location to whenback.
        historyAdapter = new CheckLocListAdapter(this, historyList);
        historyListView.setAdapter(historyAdapter);
        historyAdapter.setCallBack(new CheckLocListAdapter.CallBack()
        {
            @Override
            public void onListenClick(CheckLoc loc)
            {
                whenback(loc);
            }
        });
    }
    
    /**
     * <p> Title: initNearbyAdapter </p>
     * <p> Description: 初始化附近适配 </p>
     */
    private void initNearbyAdapter()
    {
        // Same wiring as initHistoryAdapter, but over nearbyList, so a tapped nearby item also
        // ends the activity through whenback.
        nearbyAdapter = new CheckLocListAdapter(this, nearbyList);
        nearbyListView.setAdapter(nearbyAdapter);
        nearbyAdapter.setCallBack(new CheckLocListAdapter.CallBack()
        {
            @Override
            public void onListenClick(CheckLoc loc)
            {
                whenback(loc);
            }
        });
    }
    
    /**
     * 接收历史数据
     */
    private Handler historyHandler = new Handler()
                                   {
                                       
                                       // Only what == 0 with a non-empty list replaces
                                       // historyList, with a fresh copy, and rebuilds the adapter.
                                       // Any other message only hides the overlay.
                                       public void handleMessage(Message msg)
                                       {
                                           bafflePlater.setVisibility(View.GONE);
                                           
                                           if (msg.what == 0)
                                           {
                                               // Unchecked cast: msg.obj is expected to be an
                                               // ArrayList of CheckLoc.
                                               ArrayList<CheckLoc> tempList = (ArrayList<CheckLoc>)msg.obj;
                                               if (tempList != null
                                                       && tempList.size() != 0)
                                               {
                                                   historyList = new ArrayList<CheckLoc>();
                                                   historyList.addAll(tempList);
                                                   initHistoryAdapter();
                                               }
                                           }
                                       };
                                   };
    
    /**
     * <p> Title: onEnterKey </p>
     * <p> Description: 回车键操作 </p>
     */
    View.OnKeyListener onEnterKey = new View.OnKeyListener()
                             {
                                 @Override
                                 public boolean onKey(View v, int keyCode,
                                         KeyEvent event)
                                 {
                                     // Enter hides the keyboard, rewrites the text and clears
                                     // focus. Clearing focus runs the focus listener, which
                                     // re-centers the box. Returning true consumes the key.
                                     if (keyCode == KeyEvent.KEYCODE_ENTER)
                                     {
                                         InputMethodManager imm = (InputMethodManager)v.getContext()
                                                 .getSystemService(Context.INPUT_METHOD_SERVICE);
                                         imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                                                 0);
                                         String searchStr = searchBox.getText()
                                                 .toString();
                                         // Setting the same string fires afterTextChanged again,
                                         // so the history adapter is rebuilt once more.
                                         searchBox.setText(searchStr);
                                         searchBox.clearFocus();
                                         return true;
                                     }
                                     return false;
                                 }
                             };
    
    
    /**
     * Returns the chosen location under EXTRA_LOC_LIST with RESULT_OK and finishes. Unlike the
     * back button, no transition animation is overridden here.
     */
    private void whenback(CheckLoc loc){
        Intent intent = new Intent();
        intent.putExtra(EXTRA_LOC_LIST, loc);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * 文字改变监听
     */
    class TextChangListener implements TextWatcher
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            // An empty string hides the delete icon; anything else shows it. Either way the
            // history adapter is rebuilt, once per text change.
            if (StringUtil.isEmpty(s.toString()))
            {
                deleteImg.setVisibility(View.GONE);
                isSearching = false;
            }
            else
            {
                deleteImg.setVisibility(View.VISIBLE);
                isSearching = true;
            }
            initHistoryAdapter();
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
        }
    }
}
