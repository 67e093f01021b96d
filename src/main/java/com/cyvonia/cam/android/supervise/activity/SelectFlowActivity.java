/*
 * Lists flow functions fetched by FlowFunctionListTask and lets the user tick them, returning the
 * ticked rows as the "flows" extra. Earlier picks arrive in the same extra and go into selectMap,
 * keyed by typeid. After each reply, setGroup ticks rows found in that map and marks where each
 * flowType group starts. selectData counts picks for the bottom label, while the isSelect flags on
 * functionlist decide what confirm returns. The "type" extra hides the bottom bar when above zero
 * and goes to the adapter; "from" goes to the task.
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

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.supervise.adapter.SelectFlowAdapter;
import com.cyvonia.cam.android.supervise.bean.FlowFunctionBean;
import com.cyvonia.cam.android.supervise.task.FlowFunctionListTask;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectFlowActivity extends NavigationBaseActivity
{

	private LayoutProportion lp;

	private CAMApp app;

	private RelativeLayout titleLay = null;
	private RelativeLayout baffleLayer = null;
	private RelativeLayout nodataLay = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;

	private RelativeLayout filterLay;

	private ImageView backIcon = null;
	private ImageView noDataImg = null;

	private TextView titleTv;
	private TextView cancelTv;

	private TextView bottomTv;

	private XListView listView;

	/**
	 * Starts true so the first reply fills the list; a reply that arrives while it is false leaves
	 * the rows unchanged.
	 */
	private boolean isRefresh = true;

	private String titleStr;

	private ProgressBar progressBar;

	private ArrayList<FlowFunctionBean> functionlist = new ArrayList<FlowFunctionBean>();

	/**
	 * Earlier picks by typeid, used only to tick matching rows; a later duplicate typeid replaces
	 * the earlier entry.
	 */
	private HashMap<String, FlowFunctionBean> selectMap = new HashMap<String, FlowFunctionBean>();

	private int type = 0;

	public ArrayList<FlowFunctionBean> selectData;

	private RelativeLayout bottomLay;

	private SelectFlowAdapter adapter;

	private RelativeLayout confirmBtn;

	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_select_fucntion_list);
		app = CAMApp.getInstance();
		lp = app.getProportion();

		type = getIntent().getIntExtra("type", 0);
		selectData = (ArrayList<FlowFunctionBean>) getIntent()
				.getSerializableExtra("flows");
		if (selectData == null)
		{
			selectData = new ArrayList<FlowFunctionBean>();
		}
		// titleStr must be read before initView and initTitle, which both show it.
		titleStr = getIntent().getStringExtra("title");
		from = getIntent().getIntExtra("from", 0);

		initView();
		initParam();
		initTitle();
		initListView();
		initEvent();
		// The map is built before query(), so it is ready when the first reply reaches setGroup.
		initSeelctMap(selectData);
		baffleLayer.setVisibility(View.VISIBLE);
		query();
	}

	private void initView()
	{
		titleLay = (RelativeLayout) findViewById(R.id.function_list_title_layout);
		body = (RelativeLayout) findViewById(R.id.function_list_body);
		bottomLay = (RelativeLayout) findViewById(R.id.function_list_bottom_lay);
		confirmBtn = (RelativeLayout) findViewById(R.id.confirm_lay);
		baffleLayer = (RelativeLayout) findViewById(R.id.function_list_baffle_layer);
		nodataLay = (RelativeLayout) findViewById(R.id.function_list_list_none_layout);
		backLayout = (RelativeLayout) findViewById(R.id.function_list_back_layout);
		filterLay = (RelativeLayout) findViewById(R.id.function_list_screen_lay);
		backIcon = (ImageView) findViewById(R.id.function_list_back_icon);
		noDataImg = (ImageView) findViewById(R.id.function_list_list_none_img);
		titleTv = (TextView) findViewById(R.id.function_list_title);
		filterLay.setVisibility(View.GONE);
		cancelTv = (TextView) findViewById(R.id.cancel_btn);
		bottomTv = (TextView) findViewById(R.id.bottom_tv);
		progressBar = (ProgressBar) findViewById(R.id.basedata_baffle_progress);
		Helper.setProgressFor6(progressBar);
		if (!StringUtil.isEmpty(titleStr))
		{
			titleTv.setText(titleStr);
		}
		// A type above zero hides the bottom bar with the count label and confirm button.
		if (type > 0)
		{
			bottomLay.setVisibility(View.GONE);
		} else
		{
			bottomLay.setVisibility(View.VISIBLE);
		}
	}

	private void initParam()
	{
		titleLay.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		bottomLay.getLayoutParams().height = lp.bottomH;
		Helper.setHeightAndWidth(noDataImg, lp.titleH * 3 / 2, lp.titleH * 3
				/ 2);
		titleTv.setMaxWidth((int) (0.65 * lp.layoutW));
	}

	/**
	 * Null or empty input leaves the map empty.
	 */
	private void initSeelctMap(ArrayList<FlowFunctionBean> selectData2)
	{
		if (selectData2 != null && selectData2.size() > 0)
			for (int i = 0; i < selectData2.size(); i++)
			{
				FlowFunctionBean bean = selectData2.get(i);
				selectMap.put(bean.typeid, bean);
			}
	}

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
				// getCheckList reads the isSelect flags on the loaded rows, not selectData, so
				// picks that are not in the loaded list are not returned.
				intent.putExtra("flows", getCheckList());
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
				// Clearing the row flags, the map and selectData together keeps a later setGroup
				// from ticking the rows again.
				for (int i = 0; i < functionlist.size(); i++)
				{
					FlowFunctionBean bean = functionlist.get(i);
					if (bean.isSelect)
					{
						bean.isSelect = false;
					}
				}
				selectMap.clear();
				selectData.clear();
				cancelTv.setVisibility(View.GONE);
				setBottomTv();
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void setBottomTv()
	{
		bottomTv.setText("已选择" + selectData.size() + "条数据");
	}

	/**
	 * Walks functionlist in order, so the result keeps display order.
	 */
	private ArrayList<FlowFunctionBean> getCheckList()
	{
		ArrayList<FlowFunctionBean> selectList = new ArrayList<FlowFunctionBean>();
		for (int i = 0; i < functionlist.size(); i++)
		{
			FlowFunctionBean bean = functionlist.get(i);
			// The first row is the all-flows row (flowtype 100), left out of the result.
			if (i == 0)
				continue;
			if (bean.isSelect)
			{
				selectList.add(bean);
			}
		}
		return selectList;
	}

	private void initTitle()
	{
		if (!StringUtil.isEmpty(titleStr))
		{
			title.setText(titleStr);
		}
		// The inherited title bar also gets the title and a visible right button labelled "完成"
		// (done).
		topRigthBtnText.setText("完成");
		topRigthBtnText.setVisibility(View.VISIBLE);
		topRigthBtnLay.setVisibility(View.VISIBLE);

	}

	private void query()
	{
		new FlowFunctionListTask(this, queryHandler, null).query(from);

	}

	private void initListView()
	{
		listView = new XListView(this);
		body.addView(listView, Helper.fillparent);
		listView.setDivider(getResources()
				.getDrawable(R.drawable.list_item_bottom));
		// Load-more is off and onLoadMore is empty, so the whole list comes in one reply.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener()
		{

			@Override
			public void onRefresh()
			{
				isRefresh = true;
				query();
			}

			@Override
			public void onLoadMore()
			{

			}
		});
		adapter = new SelectFlowAdapter(this, functionlist, type);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private Handler queryHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					ArrayList<FlowFunctionBean> tempList = (ArrayList<FlowFunctionBean>) msg.obj;
					// A successful reply replaces the list only when a refresh is pending;
					// setGroup and the adapter notify still run either way.
					if (isRefresh)
					{
						functionlist.clear();
						functionlist.addAll(tempList);
						isRefresh = false;
					}
					setGroup();
					adapter.notifyDataSetChanged();
					break;

			}
			// Runs for any message, success or not, so the empty view, blocking layer and refresh
			// spinner all settle after every reply.
			if (functionlist.size() <= 0)
			{
				nodataLay.setVisibility(View.VISIBLE);
			} else
			{
				nodataLay.setVisibility(View.GONE);
			}
			baffleLayer.setVisibility(View.GONE);
			listView.stopRefresh();
			super.handleMessage(msg);
		}
	};

	public void addData(FlowFunctionBean data)
	{
		selectData.add(data);
		cancelTv.setVisibility(View.VISIBLE);
		setBottomTv();
	}

	/**
	 * Removes the map entry by typeid and the first equal element from selectData, so later
	 * regrouping no longer ticks the row from the map.
	 */
	public void removeData(FlowFunctionBean bean)
	{
		selectMap.remove(bean.typeid);
		for (int i = 0; i < selectData.size(); i++)
		{
			if (selectData.get(i).equals(bean))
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

	private void setGroup()
	{
		// showGroup is true on the first row and wherever flowType changes from the row before;
		// for example, types 1,1,2,2,1 give true,false,true,false,true. Rows must arrive sorted by
		// flowType for each group to show a single header. Ticking only sets isSelect to true and
		// never clears it.
		int key = 0;
		for (int i = 0; i < functionlist.size(); i++)
		{
			FlowFunctionBean tempBean = functionlist.get(i);
			if (selectMap.containsKey(tempBean.typeid))
			{
				tempBean.isSelect = true;
			}
			if (i == 0)
			{
				key = tempBean.flowType;
				tempBean.showGroup = true;
			} else
			{
				if (key != tempBean.flowType)
				{
					tempBean.showGroup = true;
					key = tempBean.flowType;
				} else
				{
					tempBean.showGroup = false;
				}
			}
		}
	}

}
