/*
 * Shows a searchable list of the staff passed in by the launching intent and opens a detail screen
 * for the staff the user taps. In onCreate the list is sorted, and initData builds a phonetic
 * index and a name index from it. Typing stores the trimmed text in the static keywordStr and
 * starts a background search by pinyin, mobile number or name. The result is posted back to
 * baffHandler and shown only if keywordStr still equals the key that started it. Because staffList
 * and keywordStr are static, a later instance reuses the old list when the intent has no
 * "extra_list", and re-runs the last keyword on start.
 */
package com.cyvonia.cam.android.communication.activity;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.ChatHisStaffAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.organization.utils.CreIndex;
import com.cyvonia.cam.android.communication.organization.utils.JudgeSearchType;
import com.cyvonia.cam.android.communication.organization.utils.SearchByType;
import com.cyvonia.cam.android.communication.view.SideBar;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class ChatHistStaffActivity extends BaseWatcherActivity{
	
	private EditText edt_search;
	private ImageView img_delete;
	private RelativeLayout baffleLayout;
	private CAMApp app;
	/**
	 * Rows currently shown; a finished search replaces the whole reference on the UI thread, while
	 * clearing the search empties and refills it with staffList.
	 */
	private ArrayList<Staff> dataList = new ArrayList<Staff>();
	/**
	 * Static, so it outlives the activity; onCreate replaces it only when the intent carries
	 * "extra_list", otherwise the previous instance's list is kept.
	 */
	private static ArrayList<Staff> staffList;
	//短期讨论查找拼接消息标记
	private ChatMessage assignChatMessage;
	private SideBar slideBar = null;// 索引排序栏

	private ListView listview;
	private RelativeLayout nodataLay;
	private ChatHisStaffAdapter adapter;
	/**
	 * Search kind from JudgeSearchType (1 pinyin, 2 mobile, anything else name), written on the
	 * worker thread and handed to the adapter.
	 */
	private int type = 0;
	/**
	 * Public and static so the last search text survives into the next instance, where initView
	 * and initData restore it.
	 */
	public static String keywordStr = "";
	private Index4Str indexName4Staff;
	private Index4phonetic indexPhonetic4Staff;
	//详情返回
	private boolean needGoBackByIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchchathis);
		app = CAMApp.getInstance();
		assignChatMessage = (ChatMessage) getIntent().getSerializableExtra(
				"extra_data");
		needGoBackByIntent = getIntent().getBooleanExtra("extra_backintent", false);
		if(getIntent().hasExtra("extra_list")){
			staffList = (ArrayList<Staff>) getIntent().getSerializableExtra("extra_list");
		}
		if(staffList == null){
			staffList = new ArrayList<Staff>();
		}else{
			// Sorted before CreIndex builds the indexes from it and before it is copied into
			// dataList.
			StaffSet.sort(staffList);
		}
		initView();
		initData();
	}
	private void initData() {
		indexPhonetic4Staff = new Index4phonetic();
		indexName4Staff = new Index4Str();
		// The constructed object is not kept; only the two indexes it fills are used later by
		// getDataByKeyword.
		new CreIndex(staffList, indexPhonetic4Staff, indexName4Staff);
		
		adapter = new ChatHisStaffAdapter(this, dataList,adapterHandler);
		listview.setAdapter(adapter);
		// A leftover keyword shows the waiting overlay (message 0) and searches again; dataList
		// stays empty until the result arrives.
		if(!TextUtils.isEmpty(keywordStr)){//存在上一步的输入
			slideBar.setVisibility(View.GONE);
			img_delete.setVisibility(View.VISIBLE);
			baffHandler.sendEmptyMessage(0);
			startSearch(keywordStr);
		}else{
			dataList.addAll(staffList);
			adapter.notifyDataSetChanged();
		}
		// With a restored keyword the search is still running here, so dataList is empty and the
		// no-data layout shows until message 1 refreshes the views.
		if (dataList.size() > 0) {
			nodataLay.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(keywordStr)){
				slideBar.setVisibility(View.VISIBLE);
			}
		} else {
			listview.setVisibility(View.GONE);
			nodataLay.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Each call spawns a thread, and synchronizing on the activity makes searches run one after
	 * another. getDataByKeyword reads the static keywordStr, not key. Example: typing "zh" then
	 * "zha" quickly; when the "zh" result posts, keywordStr is "zha", so that result is dropped.
	 */
	private void startSearch(final String key) {
		new Thread(new Runnable(){
			public void run() {
				synchronized (ChatHistStaffActivity.this) {
					final ArrayList<Staff> result = getDataByKeyword();
					// type was just set by getDataByKeyword on this thread; it is captured here
					// and applied on the UI thread together with the matching result.
					final int resultType = type;
					baffHandler.post(new Runnable() {
						public void run() {
							if (key.equals(keywordStr)) {
								dataList = result;
								type = resultType;
								// dispatchMessage runs handleMessage at once on this UI-thread
								// callback, so the adapter is refreshed before the post returns.
								baffHandler.dispatchMessage(baffHandler.obtainMessage(1));
							} else {
								// A stale result only hides the overlay; the search for the
								// current keyword posts its own refresh.
								Helper.waitingOff(baffleLayout);
							}
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Matches staffList against the static keywordStr using the indexes from initData; the result
	 * is never null, so callers can call size() on it.
	 */
	private ArrayList<Staff> getDataByKeyword(){
		if(staffList==null||staffList.size()==0){
			return new ArrayList<Staff>();
		}
		ArrayList<Staff> staffNodes = null;
		type = new JudgeSearchType().judgeType(keywordStr);
		SearchByType privateSearch = new SearchByType(staffList);
		switch (type) {
		case 1:// 拼音的查找
			// Keyword is converted to pinyin before it is looked up in the phonetic index.
			String pinyin = PinYin.transform(keywordStr);
			staffNodes = privateSearch.getByPhonetic(pinyin,
					indexPhonetic4Staff);
			break;
		case 2:// 手机号码查找
			staffNodes = privateSearch.getByMobile(keywordStr);
			break;
		default:// 中文名指查找
			staffNodes = privateSearch.getByName(keywordStr,indexName4Staff);
			break;
		}
		return staffNodes == null ? new ArrayList<Staff>() : staffNodes;
	}
	/**
	 * Must run before initData, which uses listview, slideBar, img_delete and nodataLay assigned
	 * here.
	 */
	private void initView() {
		RelativeLayout title =  (RelativeLayout) findViewById(R.id.titleLayout);
		LayoutProportion lp = CAMApp.getInstance().getProportion();
		title.getLayoutParams().height = lp.titleH;
		ImageView backImage = (ImageView) findViewById(R.id.back_list_img);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		backImage.getLayoutParams().height = lp.title_backH;
		backImage.getLayoutParams().width = lp.title_backW;
		RelativeLayout backLay = (RelativeLayout) findViewById(R.id.back_lay);
		findViewById(R.id.topLay).setVisibility(View.GONE);
		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText("按讨论组成员查找");
		backLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		String backStr = getIntent().getStringExtra("back");
		if (!TextUtils.isEmpty(backStr)) {
			tv_back.setText(backStr);
		}
		slideBar=(SideBar) findViewById(R.id.slidebar);
		slideBar.getLayoutParams().height = lp.sideBarH;
		slideBar.setOnTouchingLetterChangedListener(new SliderbarListener());
		listview = (ListView) findViewById(R.id.listview);
		listview.setDividerHeight(0);
		edt_search = (EditText) findViewById(R.id.searcHEdt);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		if(!TextUtils.isEmpty(keywordStr)){//存在上一步的输入
			// This runs before the TextWatcher below is added, so it does not fire
			// afterTextChanged; initData starts the search instead.
			edt_search.setText(keywordStr);
		}
		edt_search.setHint("输入姓名或手机号搜索");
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
				// Trimmed, so whitespace-only input takes the empty branch and restores the full
				// list.
				String str = s.toString().trim();
				// Clearing is synchronous with no overlay; a search still running is discarded
				// later because keywordStr is now "".
				if (TextUtils.isEmpty(str)) {
					img_delete.setVisibility(View.GONE);
					slideBar.setVisibility(View.VISIBLE);
					keywordStr = "";
					dataList.clear();
					dataList.addAll(staffList);
					adapter.setList(dataList, true,keywordStr,type);
					if (dataList.size() > 0) {
						nodataLay.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
					} else {
						listview.setVisibility(View.GONE);
						nodataLay.setVisibility(View.VISIBLE);
					}
				} else {
					img_delete.setVisibility(View.VISIBLE);
					slideBar.setVisibility(View.GONE);
					keywordStr = str;
					// Each keystroke starts its own thread; searches run one at a time and a result
					// is shown only if its keyword is still the current one.
					startSearch(str);
				}
			}
		});
		findViewById(R.id.img_delete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Setting empty text fires afterTextChanged, which does the actual reset.
						edt_search.setText("");
					}
				});
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		View baffleView = LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		ProgressBar pb = (ProgressBar) baffleView
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(pb);
		baffleLayout.addView(baffleView);
		nodataLay = (RelativeLayout) findViewById(R.id.nodataLay);
		ImageView img = (ImageView) findViewById(R.id.nodataImg);
		// No-data image is a square 2.5 title heights wide, e.g. titleH 80 gives 200 by 200.
		Helper.setHeightAndWidth(img,
				lp.titleH * 5 / 2, lp.titleH * 5 / 2);
	}
	/**
	 * Jumps the list to the letter touched on the side bar: "#" goes to the top, and any other
	 * letter goes to the adapter's section position. A result of -1 means no entry and leaves the
	 * list where it is.
	 */
	private class SliderbarListener implements
	SideBar.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			if (adapter != null) {
				//判断选中的首字母在listview中位置
				if (s.equals("#") && listview != null) {
					listview.setSelection(0);
				} else {
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1 && listview != null) {
						listview.setSelection(position);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back key is consumed here so the same return path and animation as the title back
			// button apply.
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Hides the keyboard, then, when "extra_backintent" was set, brings SearchChatHisActivity to
	 * the front with the same message before this screen always finishes.
	 */
	private void goback() {
		Helper.hideInputMethod(ChatHistStaffActivity.this, edt_search);
		if(needGoBackByIntent){
			Intent intent = new Intent(this,SearchChatHisActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("extra_data", assignChatMessage);
			intent.putExtra("extra_backintent", true);
			startActivity(intent);
		}
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	
	}

	/**
	 * The adapter sends a Message whose obj is the tapped Staff; it opens the detail screen with
	 * that staff and the message from the intent.
	 */
	private Handler adapterHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Staff item = (Staff) msg.obj;
			
			Intent intent = new Intent(ChatHistStaffActivity.this,ChatHisStaffDetailActivity.class);
			intent.putExtra("extra_data", assignChatMessage);
			intent.putExtra("extra_staff", item);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			return true;
		}
	});
	
	/**
	 * Message 0 shows the waiting overlay. Any other value pushes dataList, keywordStr and type to
	 * the adapter, switches between the list and the no-data layout, and hides the overlay.
	 */
	private Handler baffHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				Helper.waitingOn(baffleLayout);
			}else{
				adapter.setList(dataList, false,keywordStr,type);
				if (dataList.size() > 0) {
					nodataLay.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				} else {
					listview.setVisibility(View.GONE);
					nodataLay.setVisibility(View.VISIBLE);
				}
				Helper.waitingOff(baffleLayout);
			}
			return true;
		}
	});
}
