/*
 * Shows a pull-to-refresh, paged list of records fetched by GetRecordTask and lets the user pick
 * records, returning them as the "list" extra on confirm. Intent extras seed the title, type id,
 * function type, selection limit and any earlier picks. query() sends the current offset and
 * filter values, and queryHandler either replaces or appends the rows depending on isRefresh.
 * selectData holds picks across pages: setSelected re-marks matching rows in each new page, and
 * addData/removeData keep the count label and the cancel button in step. The filter popup and
 * onActivityResult both restart loading from offset zero.
 */
package com.cyvonia.cam.android.supervise.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.supervise.View.RecordFilterPopupWindow;
import com.cyvonia.cam.android.supervise.adapter.RecordListAdapter;
import com.cyvonia.cam.android.supervise.bean.RecordBean;
import com.cyvonia.cam.android.supervise.task.GetRecordTask;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class RecordListActivty extends BaseWatcherActivity
{
	private LayoutProportion lp;
	private CAMApp app;

	private RelativeLayout titleLay = null;
	private RelativeLayout baffleLayer = null;
	private RelativeLayout nodataLay = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;

	private ImageView backIcon = null;
	private ImageView screenIcon = null;
	private ImageView noDataImg = null;

	private TextView titleTv;
	private TextView cancelTv;

	private TextView bottomTv;

	private XListView listView;
	private RecordListAdapter adapter;
	private ArrayList<RecordBean> dataList = new ArrayList<RecordBean>();
	/**
	 * True while a reload from the start is pending, so queryHandler clears dataList before adding
	 * the new rows instead of appending them.
	 */
	private boolean isRefresh = false;
	public int functionType;
	public String titleStr;
	public String typeId;
	public String staffid;
	/**
	 * startTime, endTime and staffid are sent with every query but are not assigned anywhere in
	 * this class; -1 stays the value when nothing sets them.
	 */
	public long startTime = -1;
	public long endTime = -1;
	public Staff staff;

	/**
	 * Start index for the next request: 0 on refresh, dataList.size() on load-more.
	 */
	private int offset;
	private ProgressBar progressBar;

	private RelativeLayout screenLay;
	private RelativeLayout bottomLay;

	private RecordFilterPopupWindow popupWindow;
	private View topLine;

	private RelativeLayout confirmBtn;

	/**
	 * Maximum number of picks; -1 (the default when the intent has no "limitsize") means no limit.
	 */
	private int limitSize;

	/**
	 * Picks carried across pages and refreshes; seeded from the intent so an earlier choice
	 * survives reopening the screen.
	 */
	public ArrayList<RecordBean> selectData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_record_list);
		// initData must run first: initView reads titleStr and selectData, and initListView passes
		// typeId to the adapter.
		initData();
		initView();
		initListView();
		initParam();
		initEvent();
		setBottomTv();
		initFilter();
		// The blocking layer stays up until queryHandler hides it after the first reply.
		baffleLayer.setVisibility(View.VISIBLE);
		query();
	}

	private void initFilter()
	{
		popupWindow = new RecordFilterPopupWindow(this, filterHandler);
		popupWindow.setAnimationStyle(R.style.popviewRight);
		popupWindow.setTouchable(true);
	}

	private Handler filterHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Any message from the popup is treated as a changed filter: reload from the first
			// row, replacing the current list.
			isRefresh = true;
			offset = 0;
			baffleLayer.setVisibility(View.VISIBLE);
			query();
			super.handleMessage(msg);
		}

	};

	private void initEvent()
	{
		backLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				// Returns the whole pick list, including picks from earlier openings that are not
				// among the loaded rows.
				intent.putExtra("list", selectData);
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		cancelTv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clears the flag on each loaded row as well as the pick list, so the adapter
				// redraws every row unchecked.
				for (int i = 0; i < dataList.size(); i++)
				{
					RecordBean bean = dataList.get(i);
					bean.isSelected = false;
				}
				selectData.clear();
				cancelTv.setVisibility(View.GONE);
				setBottomTv();
				adapter.notifyDataSetChanged();
			}
		});

		screenLay.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (popupWindow.isShowing())
				{
					popupWindow.dismiss();
				} else
				{
					popupWindow.setFocusable(true);
					popupWindow.showAsDropDown(topLine);
					popupWindow.update();
				}
			}
		});
	}

	/**
	 * Returns false without adding when the limit is reached, and a toast states the most that may
	 * be picked; for example, with limitSize 3 and three picks, the fourth is rejected. With -1
	 * every add succeeds.
	 */
	public boolean addData(RecordBean data)
	{
		if (limitSize != -1)
		{
			if (selectData.size() < limitSize)
			{
				selectData.add(data);
				cancelTv.setVisibility(View.VISIBLE);
				setBottomTv();
				return true;
			} else
			{
				T.show(this, "最多只能选择" + limitSize + "条记录");
				return false;
			}
		} else
		{
			selectData.add(data);
			cancelTv.setVisibility(View.VISIBLE);
			setBottomTv();
			return true;
		}

	}

	/**
	 * Matches by id rather than by reference, since a stored pick and a freshly loaded row with
	 * the same id may be different objects; only the first match is removed.
	 */
	public void removeData(RecordBean bean)
	{
		for (int i = 0; i < selectData.size(); i++)
		{
			if (selectData.get(i).id.equals(bean.id))
			{
				selectData.remove(i);
				break;
			}
		}
		if (selectData.size() <= 0)
		{
			cancelTv.setVisibility(View.GONE);
		}
		setBottomTv();
	}

	public void setBottomTv()
	{
		bottomTv.setText("已选择" + selectData.size() + "条数据");
	}

	private void initListView()
	{
		listView = new XListView(this);
		body.addView(listView, Helper.fillparent);
		listView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
		listView.setDividerHeight(1);
		listView.setXListViewListener(new XListView.IXListViewListener()
		{

			@Override
			public void onRefresh()
			{
				isRefresh = true;
				offset = 0;
				query();
			}

			@Override
			public void onLoadMore()
			{
				// The next page starts after the rows already shown; for example, 20 loaded rows
				// give offset 20.
				offset = dataList.size();
				query();
			}
		});
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a reply reports hasmore.
		listView.setPullLoadEnable(false);
		adapter = new RecordListAdapter(this, dataList, listView,typeId);
		listView.setAdapter(adapter);
	}

	private void query()
	{
		// Each call starts a new task; results come back through queryHandler with what 0 for rows
		// or 101 for an error text.
		new GetRecordTask(this, queryHandler, null).exe(typeId, functionType,
				offset, staffid, startTime, endTime);
	}

	private void initParam()
	{
		titleLay.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		bottomLay.getLayoutParams().height = lp.bottomH;
		Helper.setHeightAndWidth(noDataImg, lp.titleH * 3 / 2, lp.titleH * 3
				/ 2);
		// The filter icon is a square scaled to the screen height.
		Helper.setHeightAndWidth(screenIcon,
				(int) (0.028387096f * lp.screenH),
				(int) (0.028387096f * lp.screenH));
		// Title text is capped at 65% of the layout width; for example, 1080 gives 702.
		titleTv.setMaxWidth((int) (0.65 * lp.layoutW));

	}

	private void initView()
	{
		titleLay = (RelativeLayout) findViewById(R.id.record_title_layout);
		topLine = findViewById(R.id.record_top_line);
		body = (RelativeLayout) findViewById(R.id.record_body);
		screenLay = (RelativeLayout) findViewById(R.id.record_screen_lay);
		bottomLay = (RelativeLayout) findViewById(R.id.record_bottom_lay);
		confirmBtn = (RelativeLayout) findViewById(R.id.confirm_lay);
		baffleLayer = (RelativeLayout) findViewById(R.id.record_baffle_layer);
		nodataLay = (RelativeLayout) findViewById(R.id.record_list_none_layout);
		backLayout = (RelativeLayout) findViewById(R.id.record_back_layout);
		backIcon = (ImageView) findViewById(R.id.record_back_icon);
		screenIcon = (ImageView) findViewById(R.id.record_screen_icon);
		noDataImg = (ImageView) findViewById(R.id.record_list_none_img);

		titleTv = (TextView) findViewById(R.id.record_title);
		cancelTv = (TextView) findViewById(R.id.cancel_btn);
		bottomTv = (TextView) findViewById(R.id.bottom_tv);
		progressBar = (ProgressBar) findViewById(R.id.basedata_baffle_progress);
		Helper.setProgressFor6(progressBar);

		if (!StringUtil.isEmpty(titleStr))
		{
			titleTv.setText(titleStr);
		}

		if (selectData.size() > 0)
		{
			cancelTv.setVisibility(View.VISIBLE);
		}
	}

	private void initData()
	{
		app = CAMApp.getInstance();
		lp = app.getProportion();

		titleStr = getIntent().getStringExtra("title");
		typeId = getIntent().getStringExtra("typeid");
		limitSize = getIntent().getIntExtra("limitsize", -1);
		functionType = getIntent().getIntExtra("functiontype", 0);
		selectData = (ArrayList<RecordBean>) getIntent().getSerializableExtra(
				"list");
		if (selectData == null)
		{
			selectData = new ArrayList<RecordBean>();
		}
	}

	Handler queryHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					// On a refresh the old rows are dropped only once the new page arrives, so the
					// list stays filled while loading.
					if (isRefresh)
					{
						listView.stopRefresh();
						dataList.clear();
						isRefresh = false;
					}
					Bundle bundle = msg.getData();
					if (bundle != null)
					{
						boolean hasmore = bundle.getBoolean("hasmore");
						listView.setPullLoadEnable(hasmore);
					}
					// Rows are marked against selectData before being added, so their checked
					// state shows right away.
					ArrayList<RecordBean> data = (ArrayList<RecordBean>) msg.obj;
					if (data != null && data.size() > 0)
					{
						setSelected(data);
						dataList.addAll(data);
					}

					adapter.notifyDataSetChanged();
					break;
				case 101:
					if (isRefresh)
					{
						listView.stopRefresh();
						isRefresh = false;
					}
					T.show(RecordListActivty.this, (String)msg.obj);
					break;

			}
			// Runs for any message, success or error, so the empty view and blocking layer match
			// the list after every reply.
			if (dataList.size() <= 0)
			{
				nodataLay.setVisibility(View.VISIBLE);
			} else
			{
				nodataLay.setVisibility(View.GONE);
			}
			baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

	private void setSelected(ArrayList<RecordBean> alldata)
	{
		// For each pick, the first row in the new page with the same id is checked, and its
		// details are copied into the pick so the returned list carries current staff, form data
		// and auditors. Picks with no match in this page are left as they were.
		if (selectData.size() <= 0)
		{
			return;
		}
		for (int i = 0; i < selectData.size(); i++)
		{
			RecordBean select = selectData.get(i);
			for (int j = 0; j < alldata.size(); j++)
			{
				RecordBean bean = alldata.get(j);
				if (select.id.equals(bean.id))
				{
					bean.isSelected = true;
					select.id = bean.id;
					select.staffName = bean.staffName;
					select.staffId = bean.staffId;
					select.typeId = typeId;
					select.formDatas = bean.formDatas;
					select.auditors = bean.auditors;
					break;
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result other than RESULT_OK is ignored, and in that case the superclass is not
		// called either.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode)
		{
			// Request 1 brings back a chosen staff member for the filter popup; request 100
			// reloads the list from the first row.
			case 1:
				staff = (Staff) data.getSerializableExtra("staff");
				if (staff != null)
					popupWindow.setStaff(staff);
				break;
			case 100:
				isRefresh = true;
				offset = 0;
				query();
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
