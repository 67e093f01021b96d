/*
 * Lets the user pick flows to supervise from a list fetched by FlowFunctionListTask, starting from
 * the selection passed in under the "flows" extra. onCreate copies that selection into selectMap
 * keyed by typeid, builds the list and adapter, then starts the query. queryHandler receives the
 * loaded beans, marks those already in selectMap, computes group headers and refreshes the
 * adapter. addData and removeData keep selectData, the cancel link and the bottom count in step.
 * Confirming returns beans chosen by their isSelect flags under the same "flows" extra.
 */
package com.cyvonia.cam.android.flowcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.flowcenter.adapter.SelectFucntionAdapter;
import com.cyvonia.cam.android.flowcenter.task.FlowFunctionListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.supervise.bean.FlowFunctionBean;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择需要监督的流程列表
 *
 */
public class SelectFunctionActivity extends NavigationBaseActivity {
	private RelativeLayout titleLay = null,baffleLayer = null,
			nodataLay = null,body = null,backLayout = null;
	private ImageView backIcon = null,noDataImg = null;
	private TextView titleTv,cancelTv,bottomTv;
	private ProgressBar progressBar;
	private CAMApp app;
	private LayoutProportion lp;
	private XListView listView;
	private boolean isRefresh = true;
	private SelectFucntionAdapter adapter;
	private String titleStr;
	/**
	 * Backing list handed to SelectFucntionAdapter; it is changed in place and never reassigned,
	 * so the adapter always sees the same list object.
	 */
	private ArrayList<FlowFunctionBean> functionlist = new ArrayList<FlowFunctionBean>();
	/**
	 * Selection passed in by the caller; addData, removeData and the cancel link change this same
	 * list directly.
	 */
	public ArrayList<FlowFunctionBean> selectData;
	private RelativeLayout bottomLay, confirmBtn;
	
	/**
	 * Maps the typeid of each initially selected bean to that bean, so setGroup can restore
	 * isSelect on freshly loaded beans. Only initSeelctMap fills it and only the cancel link
	 * clears it.
	 */
	private HashMap<String,FlowFunctionBean> selectMap = new HashMap<String, FlowFunctionBean>();

	/**
	 * 查询结果接收
	 */
	private Handler queryHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// On what 0 the loaded list replaces functionlist only while isRefresh is set, which
			// is true for the first load and after each pull-to-refresh. The empty-data layout and
			// the loading layer are updated for every message, so a failed query still removes the
			// loading layer.
			if(msg.what == 0)
			{
				ArrayList<FlowFunctionBean> list = (ArrayList<FlowFunctionBean>) msg.obj;
				if(isRefresh){
					functionlist.clear();
					functionlist.addAll(list);
					// With isRefresh cleared, a later result that arrives without a new refresh
					// request is not copied in, though setGroup and the adapter refresh still run.
					isRefresh = false;
				}
				setGroup();
				adapter.notifyDataSetChanged();
			}
			if(functionlist.size() <= 0 ){
				nodataLay.setVisibility(View.VISIBLE);
			}else{
				nodataLay.setVisibility(View.GONE);
			}
			baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
		
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_select_fucntion_list);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		selectData = (ArrayList<FlowFunctionBean>) getIntent().getSerializableExtra("flows");
		initView();
		initTitle();
		// The adapter must exist before query runs, because queryHandler calls
		// adapter.notifyDataSetChanged.
		initListView();
		initEvent();
		// selectMap is filled before query so the first setGroup pass can mark the incoming
		// selection.
		initSeelctMap(selectData);
		// The loading layer stays visible until queryHandler hides it.
		baffleLayer.setVisibility(View.VISIBLE);
		query();
	}
	
	private void initView(){
		titleLay = (RelativeLayout) findViewById(R.id.record_title_layout);
		body = (RelativeLayout) findViewById(R.id.record_body);
		bottomLay = (RelativeLayout) findViewById(R.id.record_bottom_lay);
		confirmBtn = (RelativeLayout) findViewById(R.id.confirm_lay);
		baffleLayer = (RelativeLayout) findViewById(R.id.record_baffle_layer);
		nodataLay = (RelativeLayout) findViewById(R.id.record_list_none_layout);
		backLayout = (RelativeLayout) findViewById(R.id.record_back_layout);
		backIcon = (ImageView) findViewById(R.id.record_back_icon);
		noDataImg = (ImageView) findViewById(R.id.record_list_none_img);
		titleTv = (TextView) findViewById(R.id.basedata_title);
		cancelTv = (TextView) findViewById(R.id.cancel_btn);
		bottomTv = (TextView) findViewById(R.id.bottom_tv);
		progressBar = (ProgressBar) findViewById(R.id.basedata_baffle_progress);
		Helper.setProgressFor6(progressBar);
		
		if(!StringUtil.isEmpty(titleStr)){
			titleTv.setText(titleStr);
		}
	}
	
	private void initParam(){
		titleLay.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		bottomLay.getLayoutParams().height = lp.bottomH;
		
		Helper.setHeightAndWidth(noDataImg, lp.titleH * 3 / 2, lp.titleH * 3 / 2);
		titleTv.setMaxWidth((int)(lp.layoutW * 0.65));
	}
	
	/**
	 * A null or empty list leaves the map empty; a later bean with the same typeid replaces an
	 * earlier one.
	 */
	private void initSeelctMap(ArrayList<FlowFunctionBean> list){
		if(list != null && list.size() > 0){
			for (int i = 0; i < list.size(); i++) {
				FlowFunctionBean bean = list.get(i);
				selectMap.put(bean.typeid, bean);
			}
		}
	}

	private void initEvent(){
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				SelectFunctionActivity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// The result is rebuilt from the isSelect flags on functionlist rather than taken
				// from selectData.
				intent.putExtra("flows", getCheckList());
				setResult(RESULT_OK,intent);
				finish();
				SelectFunctionActivity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		cancelTv.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				// Clears every flag in place, then empties both selection stores so a later
				// setGroup pass does not mark the cleared beans again.
				for (int i = 0; i < functionlist.size(); i++) {
					FlowFunctionBean bean = functionlist.get(i);
					if(bean.isSelect){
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
	
	
	/**
	 * 设置底部tv
	 */
	public void setBottomTv(){
		// For example, three entries in selectData give 已选择3条数据.
		bottomTv.setText("已选择"+selectData.size()+"条数据");
	}
	
	
	/**
	 * 获取选择的流程
	 * @return
	 * 		已选择流程
	 */
	private ArrayList<FlowFunctionBean> getCheckList(){
		// Collects beans from functionlist by their isSelect flag, so beans marked by setGroup and
		// beans marked through the adapter are treated alike; selectData is not consulted.
		ArrayList<FlowFunctionBean> list = new ArrayList<FlowFunctionBean>();
		for (int i = 0; i < functionlist.size(); i++) {
			FlowFunctionBean bean = functionlist.get(i);
			if(i != 0 && bean.isSelect){
				list.add(bean);
			}
		}
		return list;
	}
	
	private void initTitle(){
		title.setText("选择流程");
		topRigthBtnText.setText("完成");
		topRigthBtnText.setVisibility(View.VISIBLE);
		topRigthBtnLay.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 查询流程列表
	 */
	private void query(){
		// Results come back through queryHandler rather than as a return value.
		new FlowFunctionListTask(this,queryHandler,null).query();
	}
	
	/**
	 * 初始化列表
	 */
	private void initListView()
	{
		listView = new XListView(this);
		body.addView(listView,Helper.fillparent);
		listView.setDivider(getResources().getDrawable(R.drawable.list_item_bottom));
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener()
		{

			@Override
			public void onRefresh()
			{
				// Setting isRefresh makes the next result replace functionlist instead of being
				// ignored.
				isRefresh = true;
				query();
			}

			@Override
			public void onLoadMore()
			{
			}
		});
		adapter = new SelectFucntionAdapter(this, functionlist);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void addData(FlowFunctionBean functionBean){
		// Appends without a duplicate check and leaves selectMap unchanged.
		selectData.add(functionBean);
		cancelTv.setVisibility(View.VISIBLE);
		setBottomTv();
	}
	
	public void removeData(FlowFunctionBean functionBean){
		// Only the first entry for which equals returns true is removed; the cancel link is hidden
		// once nothing remains.
		for (int i = 0; i < selectData.size(); i++) {
			FlowFunctionBean fb =selectData.get(i);
			if(fb.equals(functionBean)){
				selectData.remove(i);
				break;
			}
		}
		if(selectData.size() <= 0){
			cancelTv.setVisibility(View.GONE);
		}
		setBottomTv();
	}
	

	/**
	 * 设置group
	 */
	private void setGroup(){
		// Marks beans whose typeid is in selectMap, and shows a group header on the first bean and
		// wherever flowType differs from the bean before it. For flowTypes 1,1,2,2,1, showGroup
		// becomes true,false,true,false,true, so a type that appears in two separate runs gets two
		// headers. isSelect is set here but never cleared.
		int temp = 0 ;
		for (int i = 0; i < functionlist.size(); i++) {
			FlowFunctionBean bean = functionlist.get(i);
			if(selectMap.containsKey(bean.typeid)){
				bean.isSelect = true;
			}
			if(i == 0){
				temp = bean.flowType;
				bean.showGroup = true;
			}else{
				if(temp != bean.flowType){
					bean.showGroup = true;
					temp = bean.flowType;
				}else{
					bean.showGroup = false;
				}
			}
			
		}
	}
}
