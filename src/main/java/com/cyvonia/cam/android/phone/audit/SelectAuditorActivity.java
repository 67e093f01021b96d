/*
 * Lets the user pick staff from a list of ids passed in the starting Intent, resolving each id
 * through the app's staff map, and returns the chosen Staff objects under "newList" as the
 * activity result. onCreate reads the extras, builds the views in initUI, then setData fills the
 * list and pre-checks staff that also appear in the passed "newList". The list adapter reports
 * check changes through the handler, which calls addMember or removeMember. Those two methods keep
 * addMemberList, the horizontal strip of chosen members and the finish button in step. Search text
 * filters datas and rebuilds each row's checked flag from addMemberList. In single-choice mode the
 * first pick ends the activity at once.
 */
package com.cyvonia.cam.android.phone.audit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.adapter.AddMemberGridViewAdapter;
import com.cyvonia.cam.android.needdealt.adapter.SelectStaffAdapter;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class SelectAuditorActivity extends BaseWatcherActivity {
	/**
	 * Key of the String id list extra; onCreate shows a toast and sets no list adapter when it is
	 * absent or empty.
	 */
	public static final String EXTRA_IDS = "extra_ids";
	/**
	 * Key of the boolean extra for single-choice mode; it defaults to false, which allows several
	 * picks and keeps the bottom strip visible.
	 */
	public static final String EXTRA_ISRADIO = "extra_isradio";
	private CAMApp app;
	private LayoutProportion lp;
	private ListView listView;
	private SelectStaffAdapter staffAdapter;
	private String backText;
	private ImageView img_back, img_delete, img_search;
	private TextView tv_back;
	private RelativeLayout titeLayout, baffleLayout, noDataLayout, searchLay;
	private boolean isRadio = false;
	private TextView addFinishText;
	private RelativeLayout addFinishLay;
	private GridView addMemberGridview;
	private AddMemberGridViewAdapter gridviewAdapter;
	/**
	 * Pixel width last computed by alterGridViewWidth; moveHorizontalScrollView scrolls to it so
	 * the newest member comes into view.
	 */
	public int width;
	private HorizontalScrollView hScrollview;
	/**
	 * Chosen members in pick order, used by the grid adapter, the search filter and the returned
	 * result; it is handed to the grid adapter once in onCreate and afterwards only mutated, with
	 * notifyDataSetChanged after each change.
	 */
	private ArrayList<Staff> addMemberList = new ArrayList<Staff>();
	/**
	 * Staff resolved from the passed ids, in id order, with ids missing from the staff map
	 * dropped; stays null when no ids were passed.
	 */
	private ArrayList<Staff> datas;
	private final String FINISH_STR = "完成";
	/**
	 * Previously chosen staff from the "newList" extra, matched by code in setData to pre-check
	 * rows.
	 */
	private ArrayList<Staff> chooseList;
	private EditText edt_scarch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_list);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		// Optional label for the back button; initUI applies it only when it is not empty.
		backText = getIntent().getStringExtra("back");
		isRadio = getIntent().getBooleanExtra(EXTRA_ISRADIO, false);
		chooseList = (ArrayList<Staff>) getIntent().getSerializableExtra(
				"newList");
		// initUI must run before the grid adapter is attached and before setData, since both use
		// the views it looks up.
		initUI();
		gridviewAdapter = new AddMemberGridViewAdapter(this, addMemberList, lp);
		addMemberGridview.setAdapter(gridviewAdapter);
		ArrayList<String> staffs = getIntent()
				.getStringArrayListExtra(EXTRA_IDS);
		if (staffs != null && staffs.size() > 0) {
			setData(staffs);
		} else {
			T.showShort(this, "无可选人员");
		}
	}

	/**
	 * Resolves the ids one by one through getStaffMap for the current tenant; for ids a, b, c
	 * where b is unknown, datas holds the staff for a and c.
	 */
	private void setData(ArrayList<String> staffs) {
		datas = new ArrayList<Staff>();
		for (int i = 0; i < staffs.size(); i++) {
			CAMApp camApp = CAMApp.getInstance();
			Staff staff = (Staff) camApp.getStaffMap(camApp.getTenant(), false)
					.get(staffs.get(i));
			if (staff != null) {
				datas.add(staff);
			}
		}
		if (datas != null && datas.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			// Each resolved staff whose code equals a code in chooseList is checked and passed to
			// addMember, so the strip and finish button start out showing the earlier choice; the
			// break stops after the first match, so each staff is added at most once here.
			if (chooseList != null && chooseList.size() > 0) {
				for (int i = 0; i < datas.size(); i++) {
					for (Staff staff : chooseList) {
						if (staff.getCode().equals(datas.get(i).getCode())) {
							datas.get(i).setChecked(true);
							addMember(datas.get(i));
							break;
						}
					}
				}
			}
			// The adapter gets the handler so row check changes come back as messages 101 and 102.
			staffAdapter = new SelectStaffAdapter(this, datas, app, handler,
					isRadio);
			listView.setAdapter(staffAdapter);
		} else {
			listView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initUI() {
		View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
				null);
		Helper.setProgressFor6((ProgressBar) view
				.findViewById(R.id.progressBar1));
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		baffleLayout.addView(view);
		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout backLay = (RelativeLayout) findViewById(R.id.back_lay);
		backLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goback();
			}
		});
		img_back = (ImageView) findViewById(R.id.back_list_img);
		tv_back = (TextView) findViewById(R.id.tv_back);
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("选择审批人员");
		// Keeps the layout's default back text when no label was passed.
		if (!TextUtils.isEmpty(backText)) {
			tv_back.setText(backText);
		}
		// Title bar and back icon sizes come from the app's LayoutProportion so they scale with
		// the screen.
		titeLayout.getLayoutParams().height = lp.titleH;
		img_back.getLayoutParams().height = lp.title_backH;
		img_back.getLayoutParams().width = lp.title_backW;
		listView = (ListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		addMemberGridview = (GridView) findViewById(R.id.add_member_gridview);
		addMemberGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		hScrollview = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);
		addFinishText = (TextView) findViewById(R.id.add_finish_text);
		addFinishLay = (RelativeLayout) findViewById(R.id.add_finish_lay);
		// Single-choice mode hides the bottom bar holding the chosen-member strip and finish
		// button, since a pick returns at once.
		if (isRadio) {
			findViewById(R.id.group_bottom_lay).setVisibility(View.GONE);
		}
		searchLay = (RelativeLayout) findViewById(R.id.searchLay);
		searchLay.setVisibility(View.VISIBLE);
		findViewById(R.id.searchLine).setVisibility(View.VISIBLE);
		edt_scarch = (EditText) findViewById(R.id.search_box);
		img_delete = (ImageView) findViewById(R.id.search_delete);
		img_search = (ImageView) findViewById(R.id.search_image);
		searchLay.getLayoutParams().height = lp.searchH;
		// Tapping anywhere in the search bar focuses the box and toggles the soft keyboard.
		searchLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_scarch.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		img_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				edt_scarch.setText("");
			}
		});
		edt_scarch.addTextChangedListener(new TextChangListener());
		edt_scarch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					sParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					sParams.addRule(RelativeLayout.CENTER_VERTICAL);
					sParams.setMargins(10, 0, 0, 0);
					img_search.setLayoutParams(sParams);
					// 搜索
					RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					iParams.addRule(RelativeLayout.RIGHT_OF, R.id.search_image);
					iParams.addRule(RelativeLayout.CENTER_VERTICAL);
					edt_scarch.setLayoutParams(iParams);
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.LEFT_OF, R.id.search_box);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					img_search.setLayoutParams(params);
					RelativeLayout.LayoutParams eParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					eParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					edt_scarch.setLayoutParams(eParams);
				}
			}
		});
	}

	/**
	 * Filters datas by the typed text and refreshes the list; it runs after every edit, including
	 * the clear done by the delete icon.
	 */
	private class TextChangListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable arg0) {
			// The keyword is lower-cased, then matched with contains against each staff's name and
			// default mobile.
			String keyWord = arg0.toString().toLowerCase();
			ArrayList<Staff> datasNew = null;
			// An empty keyword restores the full datas list and hides the delete icon.
			if (TextUtils.isEmpty(keyWord)) {
				img_delete.setVisibility(View.GONE);
				datasNew = datas;
			} else {
				img_delete.setVisibility(View.VISIBLE);
				if (datas != null) {
					datasNew = new ArrayList<Staff>();
					for (int i = 0; i < datas.size(); i++) {
						if (datas.get(i).getName().contains(keyWord)
								|| datas.get(i).getDefaultMobile()
										.contains(keyWord)) {
							datasNew.add(datas.get(i));
						}
					}
				}
			}
			// Checked flags are reset and rebuilt from addMemberList, matched by id, so a row
			// shows as checked after filtering only while it is still chosen.
			if (datasNew != null && datasNew.size() > 0) {
				for (int i = 0; i < datasNew.size(); i++) {
					datasNew.get(i).setChecked(false);
					for (int j = 0; j < addMemberList.size(); j++) {
						if (datasNew.get(i).getId()
								.equals(addMemberList.get(j).getId())) {
							datasNew.get(i).setChecked(true);
							break;
						}
					}
				}
				// The adapter does not exist yet when setData resolved no staff, so it is created
				// here on the first non-empty result.
				if (staffAdapter == null) {
					staffAdapter = new SelectStaffAdapter(
							SelectAuditorActivity.this, datasNew, app, handler,
							isRadio);
					listView.setAdapter(staffAdapter);
				} else {
					staffAdapter.setCurrStaffList(datasNew);
					staffAdapter.notifyDataSetChanged();
				}
				listView.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

	}

	/**
	 * Receives check changes from SelectStaffAdapter; msg.obj carries the affected Staff for both
	 * codes.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Staff staff = (Staff) msg.obj;
			switch (msg.what) {
			// a staff was selected in the list
			case 101:
				// In single-choice mode the chosen list is reset to just this staff and returned
				// as the result before the activity finishes.
				if (isRadio) {
					addMemberList.clear();
					addMemberList.add(staff);
					Intent intent = new Intent();
					intent.putExtra("newList", addMemberList);
					SelectAuditorActivity.this.setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
				addMember(staff);
				break;
			// a staff was deselected in the list
			case 102:
				removeMember(staff);
				break;
			}
			return true;
		}
	});

	/**
	 * Appends the staff, then resizes the grid and scrolls the strip to its end. While the list is
	 * non-empty the finish button gets its active background, a count label such as FINISH_STR
	 * followed by "(3)" for three members, and a click listener.
	 */
	public void addMember(Staff staff) {
		addMemberList.add(staff);
		gridviewAdapter.notifyDataSetChanged();
		alterGridViewWidth();
		moveHorizontalScrollView();
		addFinishText.getPaint().measureText(addFinishText.getText().toString());
		int appraise_btn_w = lp.appraise_btn_w;
		if (addMemberList.size() > 0) {
			addFinishLay.setBackgroundResource(R.drawable.btn_background);
			addFinishText.setText(FINISH_STR + "(" + addMemberList.size() + ")");
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			addFinishLay.setOnClickListener(new FinishOnclick());
		}
	}

	/**
	 * Removes the first entry with the same code and leaves the list unchanged when none matches.
	 * When the list becomes empty the label loses its count, the button takes the inactive
	 * background and its listener is cleared, so tapping it does nothing.
	 */
	public void removeMember(Staff staff) {
		for (int i = 0; i < addMemberList.size(); i++) {
			if (addMemberList.get(i).getCode().equals(staff.getCode())) {
				addMemberList.remove(i);
				break;
			}
		}
		gridviewAdapter.notifyDataSetChanged();
		alterGridViewWidth();
		moveHorizontalScrollView();
		addFinishText.setText(FINISH_STR + "(" + addMemberList.size() + ")");
		if (addMemberList.size() < 1) {
			addFinishText.setText(FINISH_STR);
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			addFinishLay.setBackgroundResource(R.drawable.btn_background2);
			addFinishLay.setOnClickListener(null);
		}
	}

	/**
	 * The 200 ms delay gives the grid's new width time to be laid out before the strip scrolls to
	 * width.
	 */
	public void moveHorizontalScrollView() {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				hScrollview.scrollTo(width, 0);
			}
		}, 200);
	}

	/**
	 * Width is one head size per member plus a tenth of a head size for each gap, counting the
	 * gaps at both ends; with staff_headH 100 and 3 members this is 3*100 + 4*100/10 = 340.
	 * Setting the column count to the member count keeps all heads in one row.
	 */
	public void alterGridViewWidth() {
		width = addMemberList.size() * lp.staff_headH
				+ (addMemberList.size() + 1) * lp.staff_headH * 1 / 10;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		addMemberGridview.setLayoutParams(params);
		addMemberGridview.setHorizontalSpacing(lp.staff_headH * 1 / 10);
		addMemberGridview.setColumnWidth(lp.staff_headH);
		addMemberGridview.setStretchMode(GridView.NO_STRETCH);
		addMemberGridview.setNumColumns(addMemberList.size());
	}

	/**
	 * Returns the current addMemberList under "newList" with RESULT_OK; it is attached only while
	 * at least one member is chosen.
	 */
	class FinishOnclick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.putExtra("newList", addMemberList);
			SelectAuditorActivity.this.setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	/**
	 * Finishes without setting a result, so the caller receives RESULT_CANCELED.
	 */
	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here so it uses the same slide-out animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				datas.get(i).setChecked(false);
			}
		}
		super.onDestroy();
	}
}
