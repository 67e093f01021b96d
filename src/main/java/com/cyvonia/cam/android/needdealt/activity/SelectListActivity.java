/*
 * Shows a list of Staff entries and returns the one the user picks to the calling activity.
 * onCreate reads the title, back label and list from the launching intent, falling back to a
 * built-in list, and then initUI builds the title bar, an XListView backed by SelectAdapter and an
 * optional search bar. The adapter is given the shared handler. A message posted to that handler
 * carries the picked id and name, which become the activity result before the screen closes.
 * Typing in the search box rebuilds the adapter over either the full list or the ChooseUtil.search
 * result.
 */
package com.cyvonia.cam.android.needdealt.activity;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.needdealt.adapter.SelectAdapter;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;
import com.cyvonia.cam.android.utils.choosemember.util.SearchDeptUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class SelectListActivity extends BaseWatcherActivity {
	private String titleText, backText;
	private ImageView img_back;
	private TextView tv_back, tv_title, tv_cancel;
	private RelativeLayout titeLayout;
	private CAMApp app;
	private LayoutProportion lp;
	/**
	 * Intent extra key for the serializable ArrayList of Staff to display. The same list is the
	 * source that afterTextChanged filters on every edit.
	 */
	public static final String EXTRA_DATA = "extra_data";
	private ArrayList<Staff> datas;
	private XListView listView;
	private RelativeLayout rl_search, rela_lucency_below;
	private EditText edt_search;
	private ImageView img_search, img_delete;
	private View lucency_below;
	/**
	 * Intent extra key for a boolean. Unless it is true the whole search bar is hidden, and a
	 * missing extra counts as false.
	 */
	public static final String EXTRA_NEEDSEARCH="extra_needsearch";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_phoneapproval_list);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		titleText = getIntent().getStringExtra("title");
		backText = getIntent().getStringExtra("back");
		// The cast is unchecked: the extra must hold an ArrayList of Staff, or a
		// ClassCastException is thrown here.
		datas=(ArrayList<Staff>) getIntent().getSerializableExtra(EXTRA_DATA);
		// With no list in the intent, the screen falls back to the fixed list from getTestStaff,
		// so the adapter never receives null.
		if(datas==null){
			datas=new ArrayList<Staff>();
			datas=getTestStaff();
		}
		initUI();
	}

	private void initUI() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View baffle = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar1 = (ProgressBar) baffle
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar1);
		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		img_back = (ImageView) findViewById(R.id.img_backicon);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (!TextUtils.isEmpty(titleText)) {
			tv_title.setText(titleText);
		}
		if (!TextUtils.isEmpty(backText)) {
			tv_back.setText(backText);
		}
		// Title bar and back icon sizes come from the app-wide LayoutProportion, so they match the
		// other screens that use it.
		titeLayout.getLayoutParams().height = lp.titleH;
		img_back.getLayoutParams().height = lp.title_backH;
		img_back.getLayoutParams().width = lp.title_backW;
		listView=(XListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		// Pull-to-refresh and load-more are both switched off just below. onRefresh still stops
		// the refresh at once, so the header never stays spinning if a refresh is triggered.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				listView.stopRefresh();				
			}
			
			@Override
			public void onLoadMore() {
			}
		});
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		// The adapter receives the handler so that a selection can reach handleMessage, which ends
		// the screen with a result.
		SelectAdapter adapter=new SelectAdapter(this,handler,datas);
		listView.setAdapter(adapter);
		// 搜索事件
		edt_search = (EditText) findViewById(R.id.et_orga_search_text);
		rl_search = (RelativeLayout) findViewById(R.id.rela_orga_search);
		img_delete = (ImageView) findViewById(R.id.iv_orga_search_delete);
		img_search = (ImageView) findViewById(R.id.iv_orga_search_image);
		tv_cancel = (TextView) findViewById(R.id.cancel_search);
		// Search is opt-in: the container is removed from layout (GONE) unless the caller passed
		// EXTRA_NEEDSEARCH as true.
		if(!getIntent().getBooleanExtra(EXTRA_NEEDSEARCH, false))
			findViewById(R.id.rela_orga_search_lay).setVisibility(View.GONE);
		rl_search.getLayoutParams().height = lp.searchH;
		// Tapping anywhere on the search bar moves focus to the text field and toggles the soft
		// keyboard.
		rl_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edt_search.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// Both the search icon and the delete icon clear the query. Clearing triggers
		// afterTextChanged, which restores the unfiltered list.
		img_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edt_search.setText("");
			}
		});
		img_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img_delete.setVisibility(View.GONE);
				edt_search.setText("");
			}
		});
		// A transparent overlay is added inside the search bar. It becomes visible when the text
		// field is touched and is hidden again by hi().
		lucency_below = LayoutInflater.from(this).inflate(R.layout.lucency,
				null);
		rela_lucency_below = (RelativeLayout) lucency_below
				.findViewById(R.id.rela_lucency);
		rl_search.addView(lucency_below);

		// Returning false lets the touch continue to the EditText, so it still gains focus and
		// places the cursor.
		edt_search.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rela_lucency_below.setVisibility(View.VISIBLE);
				return false;
			}
		});

		// Touching the overlay dismisses the keyboard and the overlay. Returning false keeps the
		// event flowing to the views beneath.
		rela_lucency_below.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hi();
				return false;
			}
		});

		// Cancel drops focus first, which fires the focus listener to recentre the field and hide
		// this button. It then hides the keyboard and clears the query.
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edt_search.clearFocus();
				Helper.hideInputMethod(app, edt_search);
				edt_search.setText("");
			}
		});
		// Swaps between two layouts. While the field is focused, the icon sits at the left with a
		// 10px margin, the field follows it and Cancel is shown. When focus is lost, the field is
		// centred, the icon sits just left of it and Cancel is hidden.
		edt_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					params.setMargins(10, 0, 0, 0);

					tv_cancel.setVisibility(View.VISIBLE);
					img_search.setLayoutParams(params);
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params2.addRule(RelativeLayout.RIGHT_OF, R.id.iv_orga_search_image);
					params2.addRule(RelativeLayout.CENTER_VERTICAL);
					edt_search.setLayoutParams(params2);
					Helper.hideInputMethod(app, edt_search);
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.LEFT_OF, R.id.et_orga_search_text);
					params.addRule(RelativeLayout.CENTER_VERTICAL);

					img_search.setLayoutParams(params);
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params2.addRule(RelativeLayout.CENTER_IN_PARENT);
					edt_search.setLayoutParams(params2);
					tv_cancel.setVisibility(View.GONE);
				}
			}
		});
		edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The query is lowercased before matching, so typing "Li" and "li" both search
				// with "li".
				String str = s.toString().toLowerCase();
				// An empty query hides the delete icon and shows every entry from datas again. A
				// new adapter is built here rather than the old one being updated.
				if (str == null || str.length() == 0) {
					img_delete.setVisibility(View.GONE);
					SelectAdapter adapter=new SelectAdapter(SelectListActivity.this,handler,datas);
					listView.setAdapter(adapter);
				}else{
					img_delete.setVisibility(View.VISIBLE);
					// Each edit searches datas again rather than the previous result, so deleting
					// characters widens the match.
					ArrayList<Staff> filterList = ChooseUtil.search(
							datas, str, false);
					SelectAdapter adapter=new SelectAdapter(SelectListActivity.this,handler,filterList);
					listView.setAdapter(adapter);
				}
			}
		});
	}
	
	/**
	 * Hides both the soft keyboard for the search field and the touch overlay. Any exception from
	 * the input manager is swallowed, so the overlay is still hidden.
	 */
	public void hi() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(edt_search.getWindowToken(),
					0);
		} catch (Exception e) {
		}
		rela_lucency_below.setVisibility(View.GONE);
	}

	/**
	 * Closes the screen with a slide-out animation. It does not set a result, so only
	 * handleMessage returns a selection.
	 */
	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Back is consumed here so that it leaves through goback with the same animation as the back
	 * button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Receives a picked row. msg.obj must be the id String, and the message data bundle carries
	 * the name under "name". Both go into the result intent under "id" and "name" with RESULT_OK,
	 * then the screen closes. Returning true marks the message as handled.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			String id=(String) msg.obj;
			Bundle bundle=msg.getData();
			Intent intent = new Intent();  
			intent.putExtra("id", id);
			intent.putExtra("name", bundle.getString("name"));
	        setResult(RESULT_OK, intent);  
			goback();
			return true;
		}
	});
	/**
	 * Builds the fallback list: five entries with codes "0" to "4" from the loop, plus six with
	 * codes "1001" to "1006", eleven in all.
	 */
	private ArrayList<Staff> getTestStaff() {
		ArrayList<Staff> datas = new ArrayList<Staff>();
		for (int i = 0; i < 5; i++) {
			Staff staff = new Staff();
			staff.setCode(i + "");
			staff.setName("李四" + i);
			// Each entry's whole and simple spellings are computed from PinYin.transform of its
			// name, and every entry below is given the same pair.
			staff.setWholeSpell(SearchDeptUtil.getWholeSpell(PinYin
					.transform(staff.getName())));
			staff.setSimpleSpell(SearchDeptUtil.getSimpleSpell(PinYin
					.transform(staff.getName())));
			datas.add(staff);
		}
		Staff staff = new Staff();
		staff.setName("李四");
		staff.setCode("1001");
		staff.setWholeSpell(SearchDeptUtil.getWholeSpell(PinYin.transform(staff
				.getName())));
		staff.setSimpleSpell(SearchDeptUtil.getSimpleSpell(PinYin
				.transform(staff.getName())));
		datas.add(staff);
		staff = new Staff();
		staff.setName("陈四");
		staff.setCode("1002");
		staff.setWholeSpell(SearchDeptUtil.getWholeSpell(PinYin.transform(staff
				.getName())));
		staff.setSimpleSpell(SearchDeptUtil.getSimpleSpell(PinYin
				.transform(staff.getName())));
		datas.add(staff);
		staff = new Staff();
		staff.setName("风起于");
		staff.setCode("1003");
		staff.setWholeSpell(SearchDeptUtil.getWholeSpell(PinYin.transform(staff
				.getName())));
		staff.setSimpleSpell(SearchDeptUtil.getSimpleSpell(PinYin
				.transform(staff.getName())));
		datas.add(staff);
		staff = new Staff();
		staff.setName("莫有雪");
		staff.setCode("1004");
		staff.setWholeSpell(SearchDeptUtil.getWholeSpell(PinYin.transform(staff
				.getName())));
		staff.setSimpleSpell(SearchDeptUtil.getSimpleSpell(PinYin
				.transform(staff.getName())));
		datas.add(staff);
		staff = new Staff();
		staff.setName("博古特");
		staff.setCode("1005");
		staff.setWholeSpell(SearchDeptUtil.getWholeSpell(PinYin.transform(staff
				.getName())));
		staff.setSimpleSpell(SearchDeptUtil.getSimpleSpell(PinYin
				.transform(staff.getName())));
		datas.add(staff);
		staff = new Staff();
		staff.setName("姚明");
		staff.setCode("1006");
		staff.setWholeSpell(SearchDeptUtil.getWholeSpell(PinYin.transform(staff
				.getName())));
		staff.setSimpleSpell(SearchDeptUtil.getSimpleSpell(PinYin
				.transform(staff.getName())));
		datas.add(staff);
		return datas;
	}
}
