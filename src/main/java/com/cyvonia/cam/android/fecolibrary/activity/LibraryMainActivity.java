/*
 * Shows the library's book list with search, a category filter and paging, and opens the scan
 * screen to borrow, return or add books. onCreate builds the views in initUI, shows the waiting
 * overlay, then starts a first search and a query for the add-book permission. Replies come back
 * through Handler callbacks that fill the list, reveal the add button or fill the category popup.
 * Every search goes through queryList, which reads the current category field. The isRefresh flag,
 * set before each request, tells listHandler whether to replace the results or append them.
 */
package com.cyvonia.cam.android.fecolibrary.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.fecolibrary.adapter.CategoryAdapter;
import com.cyvonia.cam.android.fecolibrary.adapter.SearchAdapter;
import com.cyvonia.cam.android.fecolibrary.bean.BookBean;
import com.cyvonia.cam.android.fecolibrary.task.BookTask;
import com.cyvonia.cam.android.fecolibrary.task.GetCategoryTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 图书主界面
 * 
 *
 */
public class LibraryMainActivity extends BaseWatcherActivity {

	/**
	 * 标题
	 */
	public static final String INTENT_TITLE = "intent_title";
	/**
	 * 图书分类
	 */
	public static ArrayList<String> categoryList = new ArrayList<String>();
	/**
	 * 扫码请求码
	 */
	private final int FORRESULT_SCAN = 1001;
	/**
	 * 登录的app
	 */
	private CAMApp app;
	/**
	 * 布局的比例
	 */
	private LayoutProportion lp;
	/**
	 * 带阴影的等待布局
	 */
	private RelativeLayout baffleLayout;
	/**
	 * List inside the category popup; it is created in initPopWindow and fed by categoryAdapter.
	 */
	private ListView cateListView;
	
	/**
	 * 无数据时显示的布局
	 */
	private RelativeLayout noDataLayout;
	/**
	 * 图书列表
	 */
	private ArrayList<BookBean> list = new ArrayList<BookBean>();

	private EditText edt_search;
	private ImageView img_search;
	private ImageView img_delete;
	private RelativeLayout titeLayout;
	private String backText; // 返回上一层文字描述
	private ImageView img_back;// 返回
	private TextView tv_back;// 返回
	private XListView listView;
	/**
	 * True means the next reply in listHandler replaces the list; false means it is appended for
	 * load-more. listHandler resets it to false after each successful reply.
	 */
	private boolean isRefresh = true;// 刷新列表时候使用
	private RelativeLayout addLayout;
	/**
	 * Comes from addAuthHandler and is passed to the scan screen as the "canadd" extra; until that
	 * reply arrives it stays false.
	 */
	private boolean canAdd = false;
	private CategoryAdapter categoryAdapter;
	private PopupWindow popupWindow;
	private RelativeLayout categoryLayout;// 选择分类的布局
	private TextView tv_category;// 分类的名称
	/**
	 * Stays null until a category is picked in the popup; queryList passes it as-is to every
	 * search.
	 */
	private String category = null;
	private SearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the system bar setup is in place before the layout is
		// shown.
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_librarymain);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		backText = getIntent().getStringExtra("back");
		initUI();
		// initUI switches the overlay off, so it is turned back on here to cover the first load;
		// listHandler hides it again on any reply.
		baffleLayout.setVisibility(View.VISIBLE);
		queryList("", 0);
		// 获取权限
		BookTask task = new BookTask(this, addAuthHandler, null);
		task.getAddAuth();
	}

	/**
	 * 获取图书管理列表
	 */
	private void queryList(String searchword,int pagindex) {
		// Each call makes a new task whose reply goes to listHandler; the caller must set
		// isRefresh first. The index is an item offset: load-more passes list.size(), so with 20
		// books loaded it asks from 20.
		BookTask task = new BookTask(this, listHandler, null);
		task.search(category, searchword, pagindex);
	}

	/**
	 * 页面初始化
	 * 
	 */
	private void initUI() {
		// The inflated progress view is styled and then added to baffleLayout, which is found
		// further down.
		View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
				null);
		ProgressBar progress = (ProgressBar) view
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progress);
		
		// 淡黑的阴影布局加上控件
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		//无数据
		noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		//输入的文字
		edt_search = (EditText) findViewById(R.id.edt_search);
		//搜索按钮
		img_search = (ImageView) findViewById(R.id.img_search);
		//删除按钮
		img_delete = (ImageView) findViewById(R.id.img_delete);
		//分类布局
		categoryLayout = (RelativeLayout) findViewById(R.id.categoryLayout);
		//分类的文字
		tv_category = (TextView) findViewById(R.id.tv_category);
		
		baffleLayout.addView(view);
		// 默认阴影布局关闭
		Helper.waitingOff(baffleLayout);

		// Tapping anywhere on the search bar forwards focus to the text field and opens the
		// keyboard.
		findViewById(R.id.searchLayout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						edt_search.requestFocus();
						// 调出软件盘
						Helper.showInputMethod(app, edt_search);
						
					}
				});
		edt_search.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 得到焦点时搜索图标移到左侧
				if (hasFocus) {
					// When focused, the icon sits at the parent's left edge with a 10 px margin,
					// and the field sits to its right.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					params.setMargins(10, 0, 0, 0);
					img_search.setLayoutParams(params);

					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params1.addRule(RelativeLayout.RIGHT_OF, R.id.img_search);;
					params1.addRule(RelativeLayout.CENTER_VERTICAL);
					edt_search.setLayoutParams(params1);

				} else {
					// When unfocused, the field is centred and the icon sits just left of it.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.LEFT_OF, R.id.edt_search);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					img_search.setLayoutParams(params);
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params1.addRule(RelativeLayout.CENTER_IN_PARENT);// 居中
					edt_search.setLayoutParams(params1);
				}
				// Runs after every layout swap, because the new params would otherwise let the
				// text wrap onto more lines.
				edt_search.setSingleLine();// 设置单行，防止强制换行

			}
		});
		edt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means text made only of spaces still hides the delete icon.
				String content = s.toString().trim();
				if (content == null || content.length() == 0) {
					img_delete.setVisibility(View.GONE);
				} else {
					img_delete.setVisibility(View.VISIBLE);
				}
			}
		});
		// 表示搜素确定
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search action starts a query; other actions return
						// false so the default handling runs.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String str = edt_search.getText().toString().trim();
							// An empty entry only shows a toast; no query is sent and the current
							// list stays.
							if (TextUtils.isEmpty(str)) { // 不允许为空
								T.showShort(LibraryMainActivity.this,
										"\u8bf7\u8f93\u5165\u641c\u7d22\u5185\u5bb9");
								img_delete.setVisibility(View.GONE);
							} else {
								isRefresh = true;
								queryList(str,0);
								Helper.hideInputMethod(LibraryMainActivity.this,
										edt_search);
							}
							// Returns true on both branches, so the search action is consumed even
							// when nothing is sent.
							return true;
						}
						return false;
					}
				});
		// 搜索删除
		findViewById(R.id.img_delete).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing the field also reloads page 0 with no search word, keeping the
						// current category.
						edt_search.setText("");
						isRefresh = true;
						queryList("",0);
					}
				});
		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// 返回按钮
		RelativeLayout back_lay = (RelativeLayout) findViewById(R.id.back_lay);
		back_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		// 返回按钮
		img_back = (ImageView) findViewById(R.id.back_list_img);
		tv_back = (TextView) findViewById(R.id.tv_back);
		ImageView leavehistory_list_none_img = (ImageView) findViewById(R.id.leavehistory_list_none_img);
		// The empty-state image is a square 2.5 title heights wide; with titleH 121, integer math
		// gives 121*5/2 = 302 px.
		Helper.setHeightAndWidth(leavehistory_list_none_img, lp.titleH * 5 / 2,
				lp.titleH * 5 / 2);
		if (!TextUtils.isEmpty(backText)) {
			tv_back.setText(backText);
		}

		listView = (XListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		// Load-more stays off until a reply reports more pages.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh repeats the current search word and category from offset 0.
				isRefresh = true;
				String searchword = edt_search.getText().toString().trim();
				queryList(searchword,0);
			}

			@Override
			public void onLoadMore() {
				// Appends the next page; the offset is the number of books already shown.
				isRefresh = false;
				String searchword = edt_search.getText().toString().trim();
				queryList(searchword,list.size());
			}
		});
		findViewById(R.id.tv_history).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Helper.hideInputMethod(LibraryMainActivity.this,
								edt_search);
						Intent intent = new Intent(); // 借阅历史
						intent.setClass(LibraryMainActivity.this,
								BorrowHistoryFragmentActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
		// Title bar and back icon sizes come from the app-wide layout proportions, not from the
		// layout file.
		titeLayout.getLayoutParams().height = lp.titleH;
		img_back.getLayoutParams().height = lp.title_backH;
		img_back.getLayoutParams().width = lp.title_backW;
		
		//借书
		findViewById(R.id.lendLayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Helper.hideInputMethod(LibraryMainActivity.this, edt_search);
				Intent intent = new Intent();
				// Operate code 0 is the borrow mode; return uses 1 and add uses 2. All three share
				// FORRESULT_SCAN, so onActivityResult handles their results the same way.
				intent.putExtra("extra_operate", 0);
				intent.putExtra("canadd", canAdd); 
				intent.setClass(LibraryMainActivity.this, ISBNScanActivity.class);
				startActivityForResult(intent, FORRESULT_SCAN);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				
			}
		});
		//还书
		findViewById(R.id.returnLayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Helper.hideInputMethod(LibraryMainActivity.this, edt_search);
				Intent intent = new Intent();
				intent.putExtra("extra_operate", 1);
				intent.putExtra("canadd", canAdd); 
				intent.setClass(LibraryMainActivity.this, ISBNScanActivity.class);
				startActivityForResult(intent, FORRESULT_SCAN);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				
			}
		});
		
		addLayout = (RelativeLayout) findViewById(R.id.addLayout);
		addLayout.setOnClickListener(new OnClickListener() {//添加图书
			
			@Override
			public void onClick(View v) {
				Helper.hideInputMethod(LibraryMainActivity.this, edt_search);
				Intent intent = new Intent();
				intent.putExtra("extra_operate", 2);
				intent.putExtra("canadd", canAdd); 
				intent.setClass(LibraryMainActivity.this, ISBNScanActivity.class);
				startActivityForResult(intent, FORRESULT_SCAN);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				
			}
		});
		
		initPopWindow();
		
		categoryLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A second tap closes an open popup. Otherwise cached categories are shown at
				// once, or the overlay covers the wait when none are cached yet. A fresh category
				// fetch is started either way.
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{
					if(categoryList.size() == 0){
						baffleLayout.setVisibility(View.VISIBLE);
					}else{
						showPop(categoryLayout);
					}
					GetCategoryTask task = new GetCategoryTask(LibraryMainActivity.this, categoryHandler, null);
					task.exe();
				}
			}
		});
	}
	
	/**
	 * 获取添加图书权限
	 */
	private Handler addAuthHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Only what 0 is handled; on any other reply canAdd stays false and the add button is
			// left as the layout set it.
			if(msg.what == 0){
				Bundle data = msg.getData();
				canAdd = data.getBoolean("canadd");
				if(canAdd){
					// The button is only made visible here; nothing in this class hides it again.
					addLayout.setVisibility(View.VISIBLE);
				}
			}
			return true;
		}
	});
	
	private Handler listHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The overlay and both pull indicators are cleared before the result is checked, so a
			// failed request does not leave them spinning.
			baffleLayout.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			if(msg.what == 0){
				ArrayList<BookBean> newlist = (ArrayList<BookBean>) msg.obj;
				if(isRefresh){
					// On refresh the reply list becomes the activity's list. The adapter is only
					// created on the first reply; after that it is handed the new list.
					list = newlist;
					if(adapter == null){
						adapter = new SearchAdapter(LibraryMainActivity.this, list);
						listView.setAdapter(adapter);
					}else{
						adapter.setList(list);
					}
				}else{
					// On load-more the existing list object keeps its items and grows, so a notify
					// is enough for the adapter, which already holds that object.
					list.addAll(newlist);
					if(adapter == null){
						adapter = new SearchAdapter(LibraryMainActivity.this, list);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
				isRefresh = false;
				// A missing "hasmore" flag counts as false and turns load-more off.
				boolean hasmore = msg.getData().getBoolean("hasmore", false);
				listView.setPullLoadEnable(hasmore);
				if(list == null || list.size() == 0){
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else{
					noDataLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				
			}else{
				// On failure msg.obj holds a message that is only shown if non-empty. Books
				// already on screen stay; the empty view appears only when nothing was loaded.
				String content = (String) msg.obj;
				if(!TextUtils.isEmpty(content)){
					T.showShort(LibraryMainActivity.this, content);
				}
				if(list == null || list.size() == 0){
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
			return true;
		}
	});
	
	private Handler categoryHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			if(msg.what == 0){
				// Replaces the static cache shared by all instances, so a later popup opens with
				// these categories at once.
				categoryList = (ArrayList<String>) msg.obj;
				categoryAdapter.updateList(categoryList);
				// If the user tapped while the cache was empty, the popup opens here once the
				// categories arrive.
				if(!popupWindow.isShowing()){
					showPop(categoryLayout);
				}
			}else{
				T.showLong(LibraryMainActivity.this, (String) msg.obj);
			}
			return true;
		}
	});

	/**
	 * 分类列
	 */
	private void initPopWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_category,
				null);
		popupWindow = new PopupWindow(view);
		// Popup size is fixed at 150 by 400 dp, converted to pixels for this screen.
		popupWindow.setWidth(DensityUtil.dip2px(this, 150));
		popupWindow.setHeight(DensityUtil.dip2px(this, 400));
		cateListView = (ListView) view
				.findViewById(R.id.listView);
		cateListView.setDividerHeight(0);
		// The adapter starts with whatever categories are cached; a pick is sent to viewHandler.
		categoryAdapter = new CategoryAdapter(this, categoryList, viewHandler);
		cateListView.setAdapter(categoryAdapter);
	}
	/**
	 * 分类事件
	 */
	private Handler viewHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// msg.obj is the picked category string. It becomes the filter for every later search,
			// and the list reloads from offset 0 with the current search word under the waiting
			// overlay.
			popupWindow.dismiss();
			category = (String) msg.obj;
			tv_category.setText(category);
			isRefresh = true;
			String searchword = edt_search.getText().toString().trim();
			baffleLayout.setVisibility(View.VISIBLE);
			queryList(searchword,0);
			return true;
		}
	});

	/**
	 * 分类弹出框
	 * 
	 */
	public void showPop(View anchor) {
		Helper.hideInputMethod(this, edt_search);
		// Screen coordinates of the anchor; y plus the anchor's height places the popup's top at
		// the anchor's bottom edge.
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, y + anchor.getHeight());
		// A transparent background together with focusable and outside-touchable lets a tap
		// outside close the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);  
        popupWindow.setOutsideTouchable(true); 
        popupWindow.update();
		popupWindow.showAtLocation(anchor, 0, x, y);
	}
	/**
	 * 返回
	 */
	private void goback() {
		// Hides the keyboard before finishing, then plays the right-slide exit to match the
		// left-slide used when opening screens.
		Helper.hideInputMethod(LibraryMainActivity.this, edt_search);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so cancelled scans leave the list as it is. After a successful
		// borrow, return or add, the list reloads from offset 0 with the current search word and
		// category.
		if(-1 == resultCode){
			if(requestCode == FORRESULT_SCAN){
				isRefresh = true;
				String searchword = edt_search.getText().toString().trim();
				baffleLayout.setVisibility(View.VISIBLE);
				queryList(searchword,0);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through goback for the same keyboard hiding and animation;
			// returning true stops the default handling.
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
