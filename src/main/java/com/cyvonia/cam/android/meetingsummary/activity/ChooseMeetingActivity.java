/*
 * Shows a paged, searchable list of meetings and returns the one the user picks to the calling
 * activity. onCreate reads the optional back label, wires the views in initUI and starts the first
 * query. Each queryList call runs a GetMyRelatedMeeting task that reports back to mHandler, and
 * the isRefresh flag decides whether the rows it returns replace the list or are appended to it.
 * When the adapter posts a MeetingBean to adapterHandler, that bean is put into the result intent
 * under EXTRA_DATA with RESULT_OK, and the activity closes.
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meetingsummary.adapter.MeetingAdapter;
import com.cyvonia.cam.android.meetingsummary.task.GetMyRelatedMeeting;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 会议速记里面选择参加的会议
 */
public class ChooseMeetingActivity extends BaseWatcherActivity{
	
	/**
	 * Key under which the selected MeetingBean is put in the result intent.
	 */
	public static final String EXTRA_DATA="extra_data";
	
	private CAMApp app;
	/**
	 * Rows the adapter shows. A refresh replaces this reference with the list the task returned; a
	 * load-more appends to it.
	 */
	private ArrayList<MeetingBean> meetlist = new ArrayList<MeetingBean>();
	private RelativeLayout baffleLayout;
	private RelativeLayout noDataLayout;
	private TextView tv_nodata;
	private LayoutProportion lp;
	/**
	 * Optional label for the back button, taken from the "back" intent extra.
	 */
	private String backText;
	
	private RelativeLayout titeLayout;
	private ImageView img_back;
	private TextView tv_back;
	
	private ImageView img_search;
	private EditText edt_search;
	private ImageView img_delete;
	
	private XListView listView;
	private MeetingAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_mslist);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		// Read before initUI, because initUI applies it to the back label.
		backText = getIntent().getStringExtra("back");
		initUI();
		// First load: no filter, offset 0, with the progress overlay. isRefresh starts true, so
		// this result replaces the list.
		queryList(null, 0, true);
	}
	
	/**
	 * True means the next successful result replaces the list; false means it is appended. Every
	 * caller sets it before calling queryList.
	 */
	private boolean isRefresh = true;
	/**
	 * Requests one page of up to 20 meetings starting at offset start. Pull gestures pass isShow
	 * false, so the overlay stays hidden for them.
	 */
	private void queryList(String filter, int start, boolean isShow){
		if (isShow) {
			baffleLayout.setVisibility(View.VISIBLE);
		}
		// A new task is made for each call, and its result arrives as a message on mHandler.
		GetMyRelatedMeeting task = new GetMyRelatedMeeting(this, mHandler, null);
		task.getList(filter, 20, start);
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Every reply, success or error, hides the overlay and stops both pull indicators.
			baffleLayout.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			
			switch (msg.what) {
				// what 0 is a success, and obj holds the ArrayList of MeetingBean for this page.
				case 0:{
					ArrayList<MeetingBean> tpList = (ArrayList<MeetingBean>) msg.obj;							
					if(isRefresh){// 刷新
						meetlist = tpList;
						if (adapter == null) {
							adapter = new MeetingAdapter(ChooseMeetingActivity.this, meetlist, adapterHandler);
							listView.setAdapter(adapter);
						} else {
							adapter.setList(meetlist);
						}
					}else{// 加载更多
						// Load-more keeps the rows already shown and appends the new page.
						meetlist.addAll(tpList);
						if (adapter == null) {
							adapter = new MeetingAdapter(ChooseMeetingActivity.this, meetlist, adapterHandler);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					// Cleared after each success, so later results append unless a caller sets it
					// to true again.
					isRefresh = false;
					
					Bundle b = msg.getData();
	                // The "hasmore" flag, false if absent, turns pull-to-load-more on or off for
	                // the next gesture.
	                boolean hasMore = b.getBoolean("hasmore", false); // 有没有更多的数据
					listView.setPullLoadEnable(hasMore);
					// Shows the empty-state view instead of the list when no rows are loaded at
					// all.
					if(meetlist == null || meetlist.size() == 0){
						noDataLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}else{
						noDataLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					break;
				}
				// what 2 is an error, and obj holds the message text. Rows already loaded stay
				// visible; the empty view appears only if nothing is loaded.
				case 2:{
					T.showShort(ChooseMeetingActivity.this, (String) msg.obj);
					if(meetlist == null || meetlist.size() <= 0){
						noDataLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					break;
				}
			}
			return true;
		}
	});
	
	private void searchList(String text){
		// Creates an adapter over an empty list if no query result has arrived yet.
		if (adapter == null) {
			adapter = new MeetingAdapter(ChooseMeetingActivity.this, new ArrayList<MeetingBean>(), adapterHandler);
			listView.setAdapter(adapter);
		}
		// Empty text restores the full loaded list.
		if(StringUtil.isEmpty(text)){
			adapter.setList(meetlist);
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			ArrayList<MeetingBean> searchlist = new ArrayList<MeetingBean>();
			adapter.setList(searchlist);
			if(searchlist.size() == 0){
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				noDataLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
		baffleLayout.setVisibility(View.GONE);
	}
	
	private void initUI() {
		// The progress overlay is inflated from baffle_plate and added to baffleLayout, which
		// queryList shows and mHandler hides.
		View vpop = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar progress = (ProgressBar) vpop.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progress);
		((TextView) findViewById(R.id.tv_title)).setText("选择会议");
		
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		
		edt_search = (EditText) findViewById(R.id.edt_search);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		
		baffleLayout.addView(vpop);
		Helper.waitingOff(baffleLayout);
		// Tapping anywhere in the search bar focuses the edit box and opens the keyboard.
		findViewById(R.id.searchLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edt_search.requestFocus();
				Helper.showInputMethod(app, edt_search);
			}
		});
		// When focused, the search icon moves to the left edge with the edit box to its right.
		// When focus is lost, the edit box is centred with the icon just left of it.
		edt_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					params.setMargins(10, 0, 0, 0);
					img_search.setLayoutParams(params);
					
					RelativeLayout.LayoutParams paramseditext = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramseditext.addRule(RelativeLayout.RIGHT_OF, R.id.img_search);
					paramseditext.addRule(RelativeLayout.CENTER_VERTICAL);
					edt_search.setLayoutParams(paramseditext);
				}else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.LEFT_OF, R.id.edt_search);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					img_search.setLayoutParams(params);
					
					RelativeLayout.LayoutParams paramseditext = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramseditext.addRule(RelativeLayout.CENTER_IN_PARENT);
					edt_search.setLayoutParams(paramseditext);
				}
				edt_search.setSingleLine();
			}
		});
		// Only shows or hides the clear button. Typing alone never starts a query.
		edt_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				if(text == null || text.length() == 0){
					img_delete.setVisibility(View.GONE);
				}else{
					img_delete.setVisibility(View.VISIBLE);
				}
			}
		});
		
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action runs a server query with the trimmed text from
				// offset 0. An empty key only shows a toast. Returning true consumes the search
				// action; other actions pass through.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchKey = edt_search.getText().toString().trim();
					if (TextUtils.isEmpty(searchKey)) {
						T.showShort(ChooseMeetingActivity.this, "请输入搜索内容");
						img_delete.setVisibility(View.GONE);
					}else {
						isRefresh = true;
						queryList(searchKey, 0, true);
						Helper.hideInputMethod(ChooseMeetingActivity.this ,edt_search);
					}
					return true;
				}
				return false;
			}
		});
		// Clearing empties the box and reloads the list from offset 0 with an empty filter.
		findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edt_search.setText("");
				isRefresh = true;
				queryList("", 0, true);
			}
		});
		
		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		((RelativeLayout) findViewById(R.id.back_lay)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		img_back = (ImageView) findViewById(R.id.back_list_img);
		tv_back = (TextView) findViewById(R.id.tv_back);
		ImageView img_none = (ImageView) findViewById(R.id.leavehistory_list_none_img);
		// The empty-state image is a square 2.5 title heights wide. For example, titleH 48 gives
		// 48*5/2 = 120. The multiply comes first, so integer division loses less.
		Helper.setHeightAndWidth(img_none, lp.titleH*5/2, lp.titleH*5/2);

		// The layout's default label stays when the extra is absent or empty.
		if (!TextUtils.isEmpty(backText)) {
			tv_back.setText(backText);
		}
		
		listView = (XListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// Both gestures reuse the current search text, so paging stays within the filtered
		// results. Load-more uses the number of rows already loaded as its offset; with 35 rows,
		// the next page starts at 35.
		listView.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh() {
				isRefresh = true;
				String searchKey = edt_search.getText().toString().trim();
				queryList(searchKey, 0, false);
			}
			
			@Override
			public void onLoadMore() {
				isRefresh = false;
				String searchKey = edt_search.getText().toString().trim();
				queryList(searchKey, meetlist.size(), false);
			}
		});
		
		findViewById(R.id.img_add).setVisibility(View.GONE);
		// Title bar and back icon are sized from the app-wide proportions.
		titeLayout.getLayoutParams().height = lp.titleH;
		img_back.getLayoutParams().height = lp.title_backH;
		img_back.getLayoutParams().width = lp.title_backW;
		
		tv_nodata = (TextView) findViewById(R.id.leavehistory_list_none_text);
		tv_nodata.setText("暂无会议");
	}
	
	private Handler adapterHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// msg.obj is expected to be the chosen MeetingBean. It is returned under EXTRA_DATA
			// with RESULT_OK before the activity closes.
			MeetingBean bean = (MeetingBean) msg.obj;
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DATA, bean);
			setResult(RESULT_OK, intent);
			goback();
			return true;
		}
	});

	/**
	 * Shared exit path for the back button, the hardware back key and a selection. It hides the
	 * keyboard, finishes, and plays the slide-right transition.
	 */
	private void goback() {
		Helper.hideInputMethod(this, edt_search);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through goback so the keyboard and transition match, and no
		// result is set on this path.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goback();
			return true;
		}else
		return super.onKeyDown(keyCode, event);
	}
}
