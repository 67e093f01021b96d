/*
 * Shows a paged, searchable list of meeting rooms to book, with a drop-down panel that filters by
 * area, capacity, group and facility tags. Every query goes through queryList, which starts an
 * MRBookTask whose reply arrives on listHandler. The shared fields groupStr, contain, area and
 * selectIds hold the current filter, so search, pull-to-refresh, load-more, clearing the search
 * and the filter submit all resend the same criteria. isRefresh tells listHandler whether to
 * replace the rows or append a page. Facility tags come from the static
 * MRManageActivity.facilityList when it has items; otherwise a FacilityTask fills both the tags
 * and that static list through facilityHandler.
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.adapter.MRBookAdapter;
import com.cyvonia.cam.android.meetingroom.adapter.TagAdapter;
import com.cyvonia.cam.android.meetingroom.bean.FacilityBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.fragment.BasdAuditMRFragment;
import com.cyvonia.cam.android.meetingroom.task.FacilityTask;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phone.view.flowtag.FlowTagLayout;
import com.cyvonia.cam.android.phone.view.flowtag.OnTagSelectListener;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议室预订界面
 */
public class MRBookActivity extends BaseWatcherFragmentActivity {

	private XListView listView;
	/**
	 * Rows currently shown: replaced on a refresh reply and appended on a load-more reply. Its
	 * size is the offset for the next page.
	 */
	private ArrayList<MRBookBean> list = new ArrayList<MRBookBean>();
	/**
	 * Facility tags offered in the filter panel. An index here matches a tag position in
	 * tagLayout, which is how selected positions become ids.
	 */
	private ArrayList<FacilityBean> facilityAllList = new ArrayList<FacilityBean>();
	private MRBookAdapter adapter;

	/**
	 * Set to true before each first-page query and read by listHandler to choose replace or
	 * append. It starts true so the first reply from onCreate replaces the rows.
	 */
	private boolean isRefresh = true;

	private RelativeLayout baffleLayout;
	private RelativeLayout noDataLayout;
	private RelativeLayout titeLayout;
	private ImageView img_back;
	private EditText edt_search;
	private ImageView img_search;
	private ImageView img_delete;
	private TextView tv_back;
	/**
	 * Label for the back button, read from the intent extra "back" and applied only when it is not
	 * empty.
	 */
	private String backText;
	private TextView tv_nodata;
	private CAMApp app;
	private LayoutProportion lp;

	private View popupView;
	private PopupWindow popupWindow;
	private TagAdapter tagAdapter;
	private EditText edt_area;
	private EditText edt_contain;
	private EditText edt_group;
	private View tagLine;
	private RelativeLayout groupRightLayout;
	/**
	 * The last applied filter values: area and contain fall back to 0 and groupStr to null or
	 * empty when not set, which queryList treats as no filter.
	 */
	private int area;
	private int contain;
	private String groupStr;
	private View dotview;
	private FlowTagLayout tagLayout;

	/**
	 * Ids of the ticked facilities, rebuilt from scratch on every tag change and sent as
	 * facilityIds with every query.
	 */
	private ArrayList<String> selectIds = new ArrayList<String>();

	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult.
	 */
	public static final int FORRESULT_MY = 1001;
	public static final int FORRESULT_GROUP = 1002;
	public static final int FORRESULT_DETAIL = 1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_mrmanage);

		app = CAMApp.getInstance();
		lp = app.getProportion();
		backText = getIntent().getStringExtra("back");
		initUI();
		// The waiting overlay stays up until listHandler receives the first reply.
		baffleLayout.setVisibility(View.VISIBLE);
		// First page with no criteria: offset 0, 20 rows.
		queryList(null, null, 0, 0, 0, 20, null);

	}

	/**
	 * Picks the empty-state text, then starts the task. getList takes batchNum before fromPosition
	 * and area before seatNum, so load-more with 20 rows shown calls getList(key, groupId, 20, 20,
	 * area, seatNum, ids).
	 */
	private void queryList(String key, String groupId, int seatNum, int area,
			int fromPosition, int batchNum, ArrayList<String> facilityIds) {
		// The generic empty text is used only when no criterion is set; any one of them, e.g. area
		// 30 with everything else empty, selects the no-match text.
		if (TextUtils.isEmpty(key) && TextUtils.isEmpty(groupId)
				&& seatNum <= 0 && area <= 0
				&& (facilityIds == null || facilityIds.size() <= 0)) {
			tv_nodata.setText("暂无会议室");
		} else {
			tv_nodata.setText("暂无符合条件的会议室");
		}
		MRBookTask task = new MRBookTask(this, listHandler, null);
		task.getList(key, groupId, batchNum, fromPosition, area, seatNum,
				facilityIds);
	}

	/**
	 * Reached through OnEmptyListListener when the adapter reports an empty list; each view is
	 * checked for null before use.
	 */
	protected void showErrorPage() {
		if (listView != null) {
			listView.setVisibility(View.GONE);
		}
		if (noDataLayout != null) {
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initUI() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("会议室预订");
		// Spinner view inflated here and placed inside baffleLayout below.
		View waitting = LayoutInflater.from(MRBookActivity.this).inflate(
				R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) waitting
				.findViewById(R.id.progressBar1));
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		edt_search = (EditText) findViewById(R.id.edt_search);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_delete = (ImageView) findViewById(R.id.img_delete);

		baffleLayout.addView(waitting);
		Helper.waitingOff(baffleLayout);

		findViewById(R.id.searchLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						edt_search.requestFocus();
						Helper.showInputMethod(app, edt_search);
					}
				});

		edt_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focused: the icon is pinned left with a 10px margin and the text sits to its
				// right. Unfocused: the text is centered and the icon sits to its left. Each
				// branch builds fresh params.
				if (hasFocus) {
					RelativeLayout.LayoutParams lp_iamge = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp_iamge.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp_iamge.addRule(RelativeLayout.CENTER_VERTICAL);
					lp_iamge.setMargins(10, 0, 0, 0);
					img_search.setLayoutParams(lp_iamge);
					RelativeLayout.LayoutParams lp_edt = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp_edt.addRule(RelativeLayout.RIGHT_OF, R.id.img_search);
					lp_edt.addRule(RelativeLayout.CENTER_VERTICAL);
					edt_search.setLayoutParams(lp_edt);
				} else {
					RelativeLayout.LayoutParams lp_iamge = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp_iamge.addRule(RelativeLayout.LEFT_OF, R.id.edt_search);
					lp_iamge.addRule(RelativeLayout.CENTER_VERTICAL);
					img_search.setLayoutParams(lp_iamge);
					RelativeLayout.LayoutParams lp_edt = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp_edt.addRule(RelativeLayout.CENTER_IN_PARENT);
					edt_search.setLayoutParams(lp_edt);
				}
				edt_search.setSingleLine();
			}
		});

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
				// The delete icon tracks the trimmed text, so input made only of spaces counts as
				// empty and hides it.
				String key = s.toString().trim();
				if (key == null || key.length() == 0) {
					img_delete.setVisibility(View.GONE);
				} else {
					img_delete.setVisibility(View.VISIBLE);
				}
			}
		});

		edt_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// An empty key only shows a toast and runs no query. Both search outcomes
						// return true to mark the action handled; other actions return false.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String key = edt_search.getText().toString().trim();
							if (TextUtils.isEmpty(key)) {
								T.showShort(MRBookActivity.this,
										"请输入搜索内容");
								img_delete.setVisibility(View.GONE);
								return true;
							}
							// A new search always restarts at offset 0 and keeps the current
							// filter.
							isRefresh = true;
							baffleLayout.setVisibility(View.VISIBLE);
							queryList(key, groupStr, contain, area, 0, 20,
									selectIds);
							Helper.hideInputMethod(MRBookActivity.this,
									edt_search);
							return true;
						}
						return false;
					}
				});

		findViewById(R.id.img_delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Emptying the text also fires afterTextChanged, which hides the delete
						// icon; the query then runs with a null key but the same filters.
						edt_search.setText("");
						isRefresh = true;
						baffleLayout.setVisibility(View.VISIBLE);
						queryList(null, groupStr, contain, area, 0, 20,
								selectIds);
					}
				});
		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout btn_back_lay = (RelativeLayout) findViewById(R.id.back_lay);
		btn_back_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goback();
			}
		});
		img_back = (ImageView) findViewById(R.id.back_list_img);
		tv_back = (TextView) findViewById(R.id.tv_back);
		ImageView iv = (ImageView) findViewById(R.id.leavehistory_list_none_img);
		// The empty-state image is a square of 2.5 title heights in integer math, e.g. titleH 45
		// gives 45*5/2 = 112.
		Helper.setHeightAndWidth(iv, lp.titleH * 5 / 2,
				lp.titleH * 5 / 2);
		if (!TextUtils.isEmpty(backText)) {
			tv_back.setText(backText);
		}
		listView = (XListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		// Load-more stays off until a reply carries hasmore true.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				isRefresh = true;
				String key = edt_search.getText().toString().trim();
				queryList(key, groupStr, contain, area, 0, 20, selectIds);
			}

			@Override
			public void onLoadMore() {
				isRefresh = false;
				String key = edt_search.getText().toString().trim();
				// The offset is the number of rows already held, e.g. 40 loaded rows request rows
				// from 40 on.
				queryList(key, groupStr, contain, area, list.size(), 20,
						selectIds);
			}
		});
		titeLayout.getLayoutParams().height = lp.titleH;
		img_back.getLayoutParams().height = lp.title_backH;
		img_back.getLayoutParams().width = lp.title_backW;

		// Built here once; the filter click handler rebuilds it only if it is null.
		initPopWindow();
		findViewById(R.id.addLayout).setVisibility(View.GONE);
		LinearLayout filterLayout = (LinearLayout) findViewById(R.id.filterLayout);
		RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.myLayout);
		dotview = findViewById(R.id.dotview);
		filterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow == null) {
					initPopWindow();
				}

				// The filter button toggles the panel, which drops down under the title bar.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(titeLayout);
					popupWindow.update();
				}
			}
		});

		filterLayout.setVisibility(View.VISIBLE);
		myLayout.setVisibility(View.VISIBLE);
		// Red-dot count stored under key 61 in the app map; if reading or casting it throws, c
		// stays 0 and the dot stays hidden.
		int c = 0;
		try {
			c = (Integer) (CAMApp.getInstance().getRedDotMap().get(61));
		} catch (Exception e) {
		}
		if (c > 0) {
			dotview.setVisibility(View.VISIBLE);
		}
		myLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the bookings screen hides the dot; its FORRESULT_MY result is ignored.
				if (dotview != null) {
					dotview.setVisibility(View.GONE);
				}
				Helper.hideInputMethod(MRBookActivity.this, edt_search);
				Intent intent = new Intent();
				intent.setClass(MRBookActivity.this, MRMyBookActivity.class);
				startActivityForResult(intent, FORRESULT_MY);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		// tv_nodata must be assigned here, before onCreate calls queryList, because queryList sets
		// its text.
		tv_nodata = (TextView) findViewById(R.id.leavehistory_list_none_text);
		tv_nodata.setText("暂无会议室");

	}

	/**
	 * Clears isSelected on every facility but leaves selectIds alone; callers clear that list
	 * themselves.
	 */
	private void cleanFacilityChoose() {
		for (int i = 0; i < facilityAllList.size(); i++) {
			facilityAllList.get(i).isSelected = false;
		}
	}

	/**
	 * Builds the filter panel and its listeners. Typed values take effect only on submit; the
	 * clear button resets state without querying.
	 */
	private void initPopWindow() {
		popupView = LayoutInflater.from(MRBookActivity.this).inflate(
				R.layout.screenmr_pop, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		edt_area = (EditText) popupView.findViewById(R.id.edt_area);
		edt_contain = (EditText) popupView.findViewById(R.id.edt_contain);
		edt_group = (EditText) popupView.findViewById(R.id.edt_group);
		tagLine = popupView.findViewById(R.id.tagLine);
		ImageView img_group = (ImageView) popupView
				.findViewById(R.id.img_group);
		groupRightLayout = (RelativeLayout) popupView
				.findViewById(R.id.groupRightLayout);
		Helper.setHeightAndWidth(img_group, lp.item_enter, lp.item_enter);
		Button btn_submit = (Button) popupView.findViewById(R.id.btn_submit);
		Button btn_clean = (Button) popupView.findViewById(R.id.btn_clean);
		btn_clean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Resets the filter fields, inputs and tags without running a query; the next
				// submit or search uses the emptied filter. notifyDataSetChanged redraws the tags
				// as unselected.
				groupStr = null;
				area = 0;
				contain = 0;
				edt_area.setText("");
				edt_contain.setText("");
				edt_group.setText("");
				selectIds.clear();
				cleanFacilityChoose();
				tagAdapter.notifyDataSetChanged();
			}
		});
		groupRightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MRBookActivity.this,
						MRChooseGroupActivity.class);
				// The chosen group comes back in onActivityResult into edt_group and is applied
				// only on the next submit.
				startActivityForResult(intent, FORRESULT_GROUP);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty or non-numeric input falls back to 0: "12" gives 12, while "" and "abc"
				// give 0, meaning no area or capacity filter.
				popupWindow.dismiss();
				groupStr = edt_group.getText().toString().trim();
				String areaStr = edt_area.getText().toString().trim();
				String containStr = edt_contain.getText().toString().trim();
				try {
					area = Integer.parseInt(areaStr);
				} catch (NumberFormatException e) {
					area = 0;
				}
				try {
					contain = Integer.parseInt(containStr);
				} catch (NumberFormatException e) {
					contain = 0;
				}
				String key = edt_search.getText().toString().trim();
				baffleLayout.setVisibility(View.VISIBLE);
				isRefresh = true;
				queryList(key, groupStr, contain, area, 0, 20, selectIds);
			}
		});
		tagLayout = (FlowTagLayout) popupView.findViewById(R.id.tagLayout);
		tagAdapter = new TagAdapter(this, new ArrayList<FacilityBean>());
		// 多选模式
		tagLayout.setTagCheckedMode(2);
		// Tags stay hidden until facility data is present.
		tagLayout.setVisibility(View.GONE);
		tagLayout.setAdapter(tagAdapter);
		tagLayout.setOnTagSelectListener(new OnTagSelectListener() {

			@Override
			public void onItemSelect(FlowTagLayout parent,
					List<Integer> selectedList) {
				// The listener receives the full set of selected positions each time, so state is
				// rebuilt from scratch. Positions at or past the list size are skipped, e.g. [0,
				// 2] with three facilities selects items 0 and 2.
				cleanFacilityChoose();
				selectIds.clear();
				if (null != selectedList && selectedList.size() > 0) {
					for (Integer integer : selectedList) {
						int i = integer;
						if (i < facilityAllList.size()) {
							facilityAllList.get(i).isSelected = true;
							selectIds.add(facilityAllList.get(i).id);
							CAMLog.d("MyDebug",
									"id:"
											+ facilityAllList.get(i).id
											+ "  name:"
											+ facilityAllList.get(i).name);
						}
					}
				}
			}
		});
		// Tapping the bottom area closes the panel without applying anything.
		View centerLayout = popupView.findViewById(R.id.bottomLayout);
		centerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});

		// addAll copies references, so resetting isSelected here also resets the same objects held
		// in the static cache.
		if (MRManageActivity.facilityList != null
				&& MRManageActivity.facilityList.size() > 0) {
			facilityAllList.clear();
			facilityAllList.addAll(MRManageActivity.facilityList);
			for (int i = 0; i < facilityAllList.size(); i++) {
				facilityAllList.get(i).isSelected = false;
			}
			tagAdapter.setList(facilityAllList);
			tagLayout.setVisibility(View.VISIBLE);
			tagLine.setVisibility(View.VISIBLE);
		} else {
			// Without cached facilities they are fetched; the tag divider stays hidden until
			// facilityHandler gets a non-empty result.
			FacilityTask task = new FacilityTask(this, facilityHandler, null);
			task.getList();
			tagLine.setVisibility(View.GONE);
		}

		// Measures the panel against the screen size before it is first shown.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		popupView.measure(dm.widthPixels, dm.heightPixels);
		// The background drawable, focus and outside touch let a touch outside the panel dismiss
		// it while the edit fields can take input.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * Only what 0 is handled. It stores the result in the static cache even when null or empty,
	 * and shows the tags only when the result has items.
	 */
	private Handler facilityHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				ArrayList<FacilityBean> list = (ArrayList<FacilityBean>) msg.obj;
				MRManageActivity.facilityList = list;
				if (list != null && list.size() > 0) {
					facilityAllList.clear();
					facilityAllList.addAll(list);
					for (int i = 0; i < facilityAllList.size(); i++) {
						facilityAllList.get(i).isSelected = false;
					}
					tagAdapter.setList(facilityAllList);
					tagLayout.setVisibility(View.VISIBLE);
					tagLine.setVisibility(View.VISIBLE);
				} else {
					tagLine.setVisibility(View.GONE);
				}
			}
			return true;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request code.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case FORRESULT_MY:
				break;
			case FORRESULT_GROUP: {
				edt_group.setText(data.getStringExtra("group"));
				break;
			}
			// Returning from a detail screen reloads the first page with the current search text
			// and filters.
			case FORRESULT_DETAIL: {
				isRefresh = true;
				String key = edt_search.getText().toString().trim();
				queryList(key, groupStr, contain, area, 0, 20, selectIds);
			}
			default:
				break;
			}
		}
	}

	/**
	 * Hides the keyboard before finishing and plays the reverse slide animation.
	 */
	private void goback() {
		Helper.hideInputMethod(this, edt_search);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the back button so that it plays the same animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles MRBookTask replies. The overlay and the refresh and load-more indicators are stopped
	 * first, whatever the outcome.
	 */
	private Handler listHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();

			if (msg.what == 0) {
				ArrayList<MRBookBean> l = (ArrayList<MRBookBean>) msg.obj;
				// A refresh swaps in the new list object; a load-more appends to the current one
				// and notifies the adapter.
				if (isRefresh) {
					list = l;
					if (adapter == null) {
						adapter = new MRBookAdapter(MRBookActivity.this, list,
								adapterHandler, new OnEmptyListListener());
						listView.setAdapter(adapter);
					} else {
						adapter.setList(list);
					}
				} else {
					list.addAll(l);
					if (adapter == null) {
						adapter = new MRBookAdapter(MRBookActivity.this, list,
								adapterHandler, new OnEmptyListListener());
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				// Cleared after each successful reply; every first-page caller sets it to true
				// again before querying.
				isRefresh = false;
				// The hasmore flag, false when absent, enables or disables pull-to-load.
				boolean hasmore = msg.getData().getBoolean("hasmore", false);
				listView.setPullLoadEnable(hasmore);
				if (list != null && list.size() != 0) {
					noDataLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			} else {
				// On failure obj holds a message, shown as a toast when it is not empty. Loaded
				// rows are kept, and the empty page appears only if there are none.
				String msgstr = (String) msg.obj;
				if (!TextUtils.isEmpty(msgstr)) {
					T.showShort(MRBookActivity.this, msgstr);
				}
				if (list == null || list.size() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
			return true;
		}
	});

	/**
	 * Messages from MRBookAdapter: 0 shows the waiting overlay, 1 hides it, and 555 shows the
	 * empty page in place of the list.
	 */
	private Handler adapterHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				baffleLayout.setVisibility(View.VISIBLE);
				break;
			}
			case 1: {
				baffleLayout.setVisibility(View.GONE);
				break;
			}
			case 555: {
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;
			}
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Given to each MRBookAdapter so that an empty list reported by the adapter switches to the
	 * empty page.
	 */
	private class OnEmptyListListener implements BasdAuditMRFragment.OnEmptyList {
		@Override
		public void onEmptyList() {
			showErrorPage();
		}
	}
}
