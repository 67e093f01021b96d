/*
 * Searches one conversation's stored text, forwarded-history and file messages for a keyword and
 * lists the matches; tapping a match opens the chat at that record. onCreate reads the
 * conversation from the intent. initView then wires the title, search box and shortcut entries,
 * and initData loads the candidate records from the database once into records. Each edit of the
 * search box bumps searchSeq and starts a thread that filters records into a new list under
 * searchLock, and baffHandler accepts that list on the main thread only if its sequence is still
 * the latest. The static keywordStr carries the last keyword across instances until goback clears
 * it.
 */
package com.cyvonia.cam.android.communication.activity;

import android.app.Activity;
import android.content.Context;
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
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.HisTextAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.db.MsgRecordDbHelper;
import com.cyvonia.cam.android.communication.util.ChatMessageSet;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchChatHisActivity extends BaseWatcherActivity{
	
	public static final String EXTRA_DATA = "extra_data";
	public static final String EXTRA_LIST = "extra_list";
	public static final String EXTRA_STAFF = "extra_staff";
	public static final String EXTRA_BACKINTENT = "extra_backintent";
	/**
	 * This field is static, so a list from an earlier launch stays in place when the intent
	 * carries no EXTRA_LIST. It is only passed on to ChatHistStaffActivity.
	 */
	private static ArrayList<Staff> staffList;
	
	private ArrayList<ChatMessage> dataList = new ArrayList<ChatMessage>();
	private HisTextAdapter adapter;
	private CAMApp app;
	private ListView listview;
	private ChatMessage assignChatMessage;
	/**
	 * Static and public, so it keeps the last keyword across instances: a new instance refills the
	 * box in initView and reruns the filter in initData. goback and an emptied box reset it to "".
	 */
	public static String keywordStr = "";
	private EditText edt_search;
	private ImageView img_delete;
	private MsgRecordDbHelper recordDbHelper;
	/**
	 * Holds the candidate messages of the conversation, loaded once in initData and sorted by send
	 * time. Every search scans this list rather than querying the database again.
	 */
	public ArrayList<ChatMessage> records;
	private RelativeLayout nodataLay;
	private RelativeLayout topLay;
	private HashMap<String, Staff> staffMap;
	private boolean needGoBackByIntent;
	/**
	 * These message types are handed to the database query. getDataByKeyword matches type 11 and
	 * type 6 in their own ways and any other type on its raw content.
	 */
	public int msgTypes[] = {1, 11, 6};
	private RelativeLayout baffleLayout;
	/**
	 * searchLock serializes filter runs. searchSeq numbers the edits; it is written on the main
	 * thread and read by filter threads, hence volatile.
	 */
	private final Object searchLock = new Object();
	private volatile int searchSeq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchchathis);
		app = CAMApp.getInstance();
		recordDbHelper = CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant());
		// This is the conversation being searched. Its user id and receive type select the
		// records, and it is what goChat opens whichever row is tapped.
		assignChatMessage = (ChatMessage) getIntent().getSerializableExtra(
				EXTRA_DATA);
		//是否直接返回讨论组会话页面
		needGoBackByIntent = getIntent().getBooleanExtra(EXTRA_BACKINTENT, false);
		if(getIntent().hasExtra(EXTRA_LIST)){
			staffList = (ArrayList<Staff>) getIntent().getSerializableExtra(EXTRA_LIST);
		}
		staffMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
		
		// initView must run first, because initData uses listview, img_delete, nodataLay and
		// topLay, which initView looks up.
		initView();
		initData();
	}

	private void initData() {
		ChatHistStaffActivity.keywordStr = "";
    	if(dataList == null){
    		dataList = new ArrayList<ChatMessage>();
    	}
		// Loads records before the adapter is created. The adapter starts on the empty dataList
		// and is only filled here when a keyword is already set.
		records = recordDbHelper.getTxtMsgAll(assignChatMessage.getUserId(), assignChatMessage.getReceiveType(), msgTypes);
    	ChatMessageSet.sortBySendTime(records);
    	adapter = new HisTextAdapter(this, dataList);
    	listview.setAdapter(adapter);
    	// A kept keyword is applied synchronously on the main thread, unlike typed searches, which
    	// go through a thread and baffHandler.
    	if(!TextUtils.isEmpty(keywordStr)){
    		img_delete.setVisibility(View.VISIBLE);
    		dataList = getDataByKeyword();
    		adapter.setList(dataList, keywordStr);
    		if(dataList.size() > 0){
        		listview.setVisibility(View.VISIBLE);
        		nodataLay.setVisibility(View.GONE);
        	}else{
        		listview.setVisibility(View.GONE);
        		nodataLay.setVisibility(View.VISIBLE);
        	}
    		topLay.setVisibility(View.GONE);
    	}
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Helper.hideInputMethod(SearchChatHisActivity.this, edt_search);
				// Reads dataList at tap time, so the position indexes the list most recently
				// published by baffHandler.
				ChatMessage item = dataList.get(pos);
				// Opens the searched conversation rather than the row's sender; only the row's
				// recordLoc is passed, as the location to show.
				goChat(SearchChatHisActivity.this, assignChatMessage, item.recordLoc);
			}

		});
	}

	/**
	 * Builds a new list and leaves the order of records unchanged, but it updates fields on the
	 * shared ChatMessage objects: sender name and id, display text, findCount4Search and receive
	 * type. Matching uses String.contains, so it is exact and case-sensitive; for example, keyword
	 * "plan" matches "the plan is set" but not "Plan B".
	 */
	private ArrayList<ChatMessage> getDataByKeyword() {
		ArrayList<ChatMessage> dataL = new ArrayList<ChatMessage>();
		if(records != null && records.size() > 0){
    		for(int i = 0; i < records.size(); i ++){
    			ChatMessage cur = records.get(i);
    			// Recalled messages are never listed.
    			if(cur.isRecall)
    				continue;
    			// A message with an empty sender id is treated as the current user's own and gets
    			// CAMApp.uname and app's own id. Otherwise the name comes from staffMap when the
    			// sender is known, and the sender id is kept either way.
    			if(!TextUtils.isEmpty(cur.getSenderId())){
    				Staff staff = staffMap.get(cur.getSenderId());
    				if(staff != null){
    					cur.setUserName(staff.getName());
    				}
    				cur.setUserId(cur.getSenderId());
    			}else{
    				cur.setUserName(CAMApp.uname);
    				cur.setUserId(app.getSelfId());
    			}
    			// Type 11 content is a JSON object whose "chathistory" object holds a "list" array
    			// of strings. The first string containing the keyword becomes the snippet, and
    			// later ones are ignored.
    			if(cur.getMsgType() == 11){
    				boolean needAdd = false;
    				String real = "";
    				try {
						JSONObject history = new JSONObject(cur.getContent()).optJSONObject("chathistory");
    					if(history != null){
    						JSONArray list = history.optJSONArray("list");
    						if(list != null && list.length() > 0){
    							for(int j = 0; j < list.length(); j ++){
    								String content = list.getString(j);
    								if(content.contains(keywordStr)){
    									needAdd = true;
    									real = content;
    									break;
    								}
    							}
    						}
    					}
    				} catch (JSONException e) {
    					// If the content is not valid JSON, the error is printed, needAdd stays
    					// false and the message is left out.
    					e.printStackTrace();
    				}
    				if(needAdd){
    					cur.findCount4Search = 1;
        				// The snippet comes from Utils.getShortContent around the keyword and
        				// carries the same tag as a prefix that is also passed to it.
        				cur.showContent4Search = "[聊天记录]" + Utils.getShortContent(SearchChatHisActivity.this, real, keywordStr, "[聊天记录]");
        				cur.setReceiveType(1);
        				dataL.add(cur);
    				}
    			}else if(cur.getMsgType() == 6){
        			// File messages match on the parsed file name only; a null bean or an empty
        			// name skips the message.
        			FileBean fileBean = JSONParseHelper.parseFileBody(cur.getContent());
    				if(fileBean != null && !TextUtils.isEmpty(fileBean.getName()) && fileBean.getName().contains(keywordStr)){
    					cur.showContent4Search = "[文件]" + Utils.getShortContent(SearchChatHisActivity.this, fileBean.getName(), keywordStr, "[文件]");
    					cur.setReceiveType(1);
    					dataL.add(cur);
    				}
    			}else if(cur.getContent().contains(keywordStr)){
    				cur.findCount4Search = 1;
    				cur.showContent4Search = Utils.getShortContent(SearchChatHisActivity.this, cur.getContent(), keywordStr, "");
    				cur.setReceiveType(1);
    				dataL.add(cur);
    			}
    		}
    	}
		// The result is sorted by send time before returning; the sort is skipped for an empty
		// list.
		if(dataL.size() > 0){
    		ChatMessageSet.sortBySendTime(dataL);
    	}
		return dataL;
	}

	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		LayoutProportion pro = CAMApp.getInstance().getProportion();
		// Title and back-icon sizes come from the app-wide LayoutProportion instead of the layout
		// file.
		titleLayout.getLayoutParams().height = pro.titleH;
		ImageView backImg = (ImageView)findViewById(R.id.back_list_img);
		TextView backTV = (TextView)findViewById(R.id.tv_back);
		LayoutParams params = backImg.getLayoutParams();
		params.height = pro.title_backH;
		params.width = pro.title_backW;
		findViewById(R.id.back_lay).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		// An optional "back" extra replaces the back label text. The shortcut entries below use
		// the same extra to set the label on the screens they open.
		String backStr = getIntent().getStringExtra("back");
		if(!TextUtils.isEmpty(backStr)){
			backTV.setText(backStr);
		}
		
		listview = (ListView) findViewById(R.id.listview);
		listview.setDividerHeight(0);
		edt_search = (EditText) findViewById(R.id.searcHEdt);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		// Prefills the box with a kept keyword. The watcher is added only after this, so the
		// prefill starts no search thread.
		if(!TextUtils.isEmpty(keywordStr)){
			edt_search.setText(keywordStr);
		}
		edt_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Input made only of whitespace counts as empty.
				String search = s.toString().trim();
				if(TextUtils.isEmpty(search)){
					img_delete.setVisibility(View.GONE);
					keywordStr = "";
					// Incrementing here makes any search still running stale, so its result cannot
					// refill the list after the box is cleared.
					searchSeq++;
					dataList.clear();
					adapter.setList(dataList, keywordStr);
					listview.setVisibility(View.GONE);
					nodataLay.setVisibility(View.GONE);
					topLay.setVisibility(View.VISIBLE);
				}else{
					img_delete.setVisibility(View.VISIBLE);
					topLay.setVisibility(View.GONE);
					keywordStr = search;
					// Each non-empty edit takes a new number. For example, typing "a" then "ab"
					// gives seq 1 and seq 2, and only the result tagged 2 is shown.
					final int seq = ++searchSeq;
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The filter runs off the main thread and builds a new list. The
							// handler then sets it as dataList and hands it to the adapter on the
							// main thread, so the list the adapter holds is never mutated in place
							// by this thread.
							ArrayList<ChatMessage> result;
							synchronized (searchLock) {
								// Under the lock, a thread whose edit has already been overtaken
								// returns without scanning, so queued threads for older keywords
								// skip the work.
								if(seq != searchSeq){
									return;
								}
								result = getDataByKeyword();
							}
							// what 1 carries the result, and arg1 carries seq so baffHandler can
							// drop the result if a newer edit arrives while it is queued.
							baffHandler.obtainMessage(1, seq, 0, result).sendToTarget();
						}
					}).start();
				}
			}
		});
		findViewById(R.id.img_delete).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text goes through afterTextChanged, which resets the views and the
				// keyword.
				edt_search.setText("");
			}
		});
		
		baffleLayout = (RelativeLayout)findViewById(R.id.baffleLayout);
		// The overlay is built once here; Helper.waitingOn and waitingOff in baffHandler show and
		// hide it.
		View bafView = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar)bafView.findViewById(R.id.progressBar1));
		baffleLayout.addView(bafView);
		// Focus and the soft keyboard come up after a 300 ms delay, and this is skipped when
		// needGoBackByIntent is set.
		if(!needGoBackByIntent){
			edt_search.postDelayed(new Runnable() {
				@Override
				public void run() {
					edt_search.requestFocus();
					InputMethodManager localInputMethodManager = (InputMethodManager) SearchChatHisActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (localInputMethodManager != null) {
						localInputMethodManager.showSoftInput(edt_search, 0);
					}
				}
			}, 300L);
		}
		nodataLay = (RelativeLayout)findViewById(R.id.nodataLay);
		ImageView nodataImg = (ImageView)findViewById(R.id.nodataImg);
		// The empty-state image is square, 2.5 times the title height with integer division; for
		// example, titleH 100 gives 250 by 250.
		Helper.setHeightAndWidth(nodataImg, (pro.titleH*5/2), (pro.titleH*5/2));
		topLay = (RelativeLayout)findViewById(R.id.topLay);
		TextView contactTv = (TextView)findViewById(R.id.contactTv);
		TextView groupTv = (TextView)findViewById(R.id.groupTv);
		TextView recordsTv = (TextView)findViewById(R.id.recordsTv);
		
		// Receive type 2 wires four shortcut entries, opening ChatHistStaffActivity,
		// ChatHisDateActivity, ChatHisPicActivity and ChatHisFileActivity. Any other type hides
		// fileLay and relabels the first three views to open the date, picture and file screens in
		// that order.
		if(assignChatMessage.getReceiveType() == 2){
			contactTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Helper.hideInputMethod(SearchChatHisActivity.this, edt_search);
					Intent intent = new Intent(SearchChatHisActivity.this, ChatHistStaffActivity.class);
					intent.putExtra(EXTRA_DATA, assignChatMessage);
					// Only this entry also passes staffList.
					intent.putExtra(EXTRA_LIST, staffList);
					intent.putExtra("back", "搜索");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			groupTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Helper.hideInputMethod(SearchChatHisActivity.this, edt_search);
					Intent intent = new Intent(SearchChatHisActivity.this, ChatHisDateActivity.class);
					intent.putExtra(EXTRA_DATA, assignChatMessage);
					intent.putExtra("back", "搜索");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			recordsTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Helper.hideInputMethod(SearchChatHisActivity.this, edt_search);
					Intent intent = new Intent(SearchChatHisActivity.this, ChatHisPicActivity.class);
					intent.putExtra("back", "搜索");
					intent.putExtra(EXTRA_DATA, assignChatMessage);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			TextView fileTv = (TextView)findViewById(R.id.fileTv);
			fileTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Helper.hideInputMethod(SearchChatHisActivity.this, edt_search);
					Intent intent = new Intent(SearchChatHisActivity.this, ChatHisFileActivity.class);
					intent.putExtra("back", "搜索");
					intent.putExtra(EXTRA_DATA, assignChatMessage);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}else{
			findViewById(R.id.fileLay).setVisibility(View.GONE);
			contactTv.setText("日期");
			groupTv.setText("图片");
			recordsTv.setText("文件");
			contactTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Helper.hideInputMethod(SearchChatHisActivity.this, edt_search);
					Intent intent = new Intent(SearchChatHisActivity.this, ChatHisDateActivity.class);
					intent.putExtra("back", "搜索");
					intent.putExtra(EXTRA_DATA, assignChatMessage);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			groupTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Helper.hideInputMethod(SearchChatHisActivity.this, edt_search);
					Intent intent = new Intent(SearchChatHisActivity.this, ChatHisPicActivity.class);
					intent.putExtra("back", "搜索");
					intent.putExtra(EXTRA_DATA, assignChatMessage);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			recordsTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Helper.hideInputMethod(SearchChatHisActivity.this, edt_search);
					Intent intent = new Intent(SearchChatHisActivity.this, ChatHisFileActivity.class);
					intent.putExtra("back", "搜索");
					intent.putExtra(EXTRA_DATA, assignChatMessage);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}
	}
	
	/**
	 * what 0 shows the loading overlay. Any other value takes the result list of the latest search
	 * as dataList, publishes it to the adapter, toggles between the list and the empty view, and
	 * hides the overlay.
	 */
	private Handler baffHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				Helper.waitingOn(baffleLayout);
			} else {
				// Drops results from superseded searches. For example, if searchSeq is 3, a
				// message with arg1 2 is ignored and the list and overlay are left as they are.
				if(msg.arg1 != searchSeq){
					return true;
				}
				// The list from the message becomes dataList, which the item click listener reads.
				dataList = (ArrayList<ChatMessage>) msg.obj;
				adapter.setList(dataList, keywordStr);
				if(dataList.size() > 0){
            		listview.setVisibility(View.VISIBLE);
            		nodataLay.setVisibility(View.GONE);
            	}else{
            		listview.setVisibility(View.GONE);
            		nodataLay.setVisibility(View.VISIBLE);
            	}
				Helper.waitingOff(baffleLayout);
			}
			return true;
		}
	});
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same path as the title's back area, so the keyword reset
		// and the group flag apply either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goback() {
		Helper.hideInputMethod(SearchChatHisActivity.this, edt_search);
		// Sets the static ChatActivity.needGoDiscussionGroup flag only when the intent asked for
		// it; nothing here clears it.
		if(needGoBackByIntent){
			ChatActivity.needGoDiscussionGroup = true;
		}
		// Clearing the static keyword makes the next instance open with an empty box and no
		// prefilled results.
		keywordStr = "";
    	finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Clears the conversation's unread count in the global counter, the red dot, the message
	 * object and the database. It then starts ChatActivity with the user id, receive type and
	 * record location.
	 */
	public static void goChat(Activity activity, ChatMessage chatMessage, int location){
    	int read = chatMessage.getReceiveType();
		String userId = chatMessage.getUserId();
		//全局未读
		CAMActivity.commu_noread -= chatMessage.getNoReadCount();
		CAMActivity.changeShowRedDot(2);
		chatMessage.setNoReadCount(0);
		//存储的未读
		CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).clearNoReadCount(userId, read);
		Intent toChat = new Intent(activity, ChatActivity.class);
		toChat.putExtra("back_type", 101);//从searchchatlist跳往chatactivity
		toChat.putExtra("fromclass", activity.getLocalClassName());
		toChat.putExtra("user", userId);
		toChat.putExtra("receive_type",read);
		toChat.putExtra("extra_recordloc", location);
		// Receive type 1 is treated as a person: two fixed ids get fixed display names, and any
		// other id gets the staff name from GetUserUtil. Every other receive type uses the group
		// name.
		if (read == 1) {
			if("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(userId)){
				toChat.putExtra("user_name", "我的电脑");
			}else if("00000000000000000000000000000000".equals(userId)){
				toChat.putExtra("user_name", "系统管理员");
			}else{
				String target_name = GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), userId);
				toChat.putExtra("user_name", target_name);
			}
		} else {
			String groupName = GetUserUtil.getGroupName(CAMApp.getInstance().getTenant(),
					userId);
			toChat.putExtra("user_name", groupName);
		}
		activity.startActivity(toChat);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
