/*
 * Shows cost service items fetched by GetCostServiceTask and returns the edited list to the
 * caller. onCreate reads the preselected items and two mode flags from the intent, builds the
 * views, then starts the query. Results come back through listHandler, which merges the
 * preselection, creates or refills the adapter and updates the summary line. The adapter reports
 * later edits through SumChangeListner or SelChangeListner, which keep compensatesBeans current so
 * confirm returns the latest list under the same "compensates" key.
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.customervisit.util.SoftKeyBoardListener;
import com.cyvonia.cam.android.meetingroom.adapter.CostServiceAdapter;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.task.GetCostServiceTask;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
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

public class CostServiceActivity extends BaseWatcherActivity {
	
	private LayoutProportion lp;
	private XListView listView;
	private CostServiceAdapter costServiceAdapter;
	private RelativeLayout titeLayout,baffleLayout,noDataLayout;
	private TextView confirmTv,sumTv;
	private LinearLayout convertLayout;
	private ArrayList<CompensatesBean> compensatesBeans, selects;
	private boolean serviceCount, servicePrice;
	private String sumStrBefroe;
	private String backText;
	private boolean isShowBaffle = true;
	public EditText currentEdt;
	
	/**
	 * Any message first hides the loading baffle and stops the list indicators. A what of 0 then
	 * carries the fetched list, and a what of 2 carries an error text.
	 */
	private Handler listHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			baffleLayout.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			switch (msg.what) {
			case 0:
				ArrayList<CompensatesBean> compensatesBeans = (ArrayList<CompensatesBean>) msg.obj;
				CostServiceActivity.this.compensatesBeans = compensatesBeans;
				// The fetched list becomes the working list and is merged with the items passed in
				// under "compensates" before the summary is computed from it.
				MRUtil.mergeCompensatesBeans(
						CostServiceActivity.this.compensatesBeans, selects);
				if (compensatesBeans!= null && compensatesBeans.size() != 0) {
					noDataLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// In price mode the summary is the prefix plus the money-formatted total.
					// Otherwise it reads 共N项, with N from MRUtil.sumCount using serviceCount, for
					// example 共3项.
					if (servicePrice){
						sumTv.setText(sumStrBefroe
								+ ApplyUtil.Money_Format.format(MRUtil
										.sumAllCost(CostServiceActivity.this.compensatesBeans)));
					}else {
						sumTv.setText("共"
								+ MRUtil.sumCount(CostServiceActivity.this.compensatesBeans, serviceCount) + "项");
					}
					
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				// The adapter and its listener are made only on the first result. Later results
				// just swap the list through setList, so the listener chosen by servicePrice stays
				// fixed.
				if(CostServiceActivity.this.costServiceAdapter == null){
					costServiceAdapter = new CostServiceAdapter(CostServiceActivity.this, CostServiceActivity.this.compensatesBeans, listView, serviceCount, servicePrice);
					listView.setAdapter(costServiceAdapter);
					if (servicePrice){
						costServiceAdapter.sumChangeListner = new SumChangeListner() {
							
							@Override
							public void onSumChange(double sum, ArrayList<CompensatesBean> compensatesBeans) {
								sumTv.setText(sumStrBefroe
										+ ApplyUtil.Money_Format.format(sum));
								// Storing the adapter's list here makes ConfirmListner return what
								// the user edited, not the list as fetched.
								CostServiceActivity.this.compensatesBeans = compensatesBeans;
								
							}
							
						};
					}else {
						costServiceAdapter.selChangeListner = new SelChangeListner() {
							
							@Override
							public void onSelChange(ArrayList<CompensatesBean> compensatesBeans) {
								sumTv.setText( "共"
										+ MRUtil.sumCount(compensatesBeans, serviceCount) + "项");
								CostServiceActivity.this.compensatesBeans = compensatesBeans;
							}
						};
					}
					
				}else{
					costServiceAdapter.setList(CostServiceActivity.this.compensatesBeans);
				}
				break;
				
			case 2:
				
				String errorMsg = (String) msg.obj;
				if (!StringUtil.isEmpty(errorMsg)){
					T.showShort(CostServiceActivity.this, errorMsg);
				}
				// The no-data view appears only when no list has been loaded yet, so an error on a
				// retry leaves an already shown list in place.
				if (CostServiceActivity.this.compensatesBeans == null || CostServiceActivity.this.compensatesBeans.size() <= 0){
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}

				break;
			default:
				break;
			}

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avmeet_recordlist);
		lp = CAMApp.getInstance().getProportion();
		// The trailing space separates the prefix from the amount appended in listHandler.
		sumStrBefroe = getResources().getString(R.string.sum_cost_before) + " ";
		// Intent extras are read before initView, which needs servicePrice for the initial summary
		// text. queryList runs last because it shows baffleLayout.
		selects = (ArrayList<CompensatesBean>) getIntent().getSerializableExtra("compensates");
		serviceCount = getIntent().getBooleanExtra("servicecount", false);
		servicePrice = getIntent().getBooleanExtra("serviceprice", false);
		initView();
		queryList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void initView() {
		View view = LayoutInflater.from(CostServiceActivity.this).inflate(
				R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		baffleLayout.addView(view);
		Helper.waitingOff(baffleLayout);
		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		TextView tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText(R.string.cost_service);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_lay);
		convertLayout = (LinearLayout) findViewById(R.id.convertLayout);
		convertLayout.setVisibility(View.GONE);
		RelativeLayout sumLayout = (RelativeLayout) findViewById(R.id.sum_lay);
		sumLayout.setVisibility(View.VISIBLE);
		sumTv = (TextView) findViewById(R.id.sum_tv);
		// In count mode the summary starts with the initial count text; in price mode it keeps the
		// layout's text until the first result.
		if (!servicePrice){
			sumTv.setText(getResources().getString(R.string.sum_count_init));
		}
		confirmTv = (TextView) findViewById(R.id.confirm_tv);
		confirmTv.setOnClickListener(new ConfirmListner());
		ImageView img_Back = (ImageView) findViewById(R.id.back_list_img);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		ImageView img_listNone = (ImageView) findViewById(R.id.list_none_img);
		TextView tv_listNone = (TextView) findViewById(R.id.list_none_text);
		tv_listNone.setText(R.string.cost_service_nodata);
		Helper.setHeightAndWidth(img_listNone, lp.titleH * 5 / 2,
				lp.titleH * 5 / 2);
		if (!TextUtils.isEmpty(backText)) {
			tv_back.setText(backText);
		}
		listView = (XListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {

			}
		});

		titeLayout.getLayoutParams().height = lp.titleH;
		Helper.setHeightAndWidth(img_Back, lp.title_backH, lp.title_backW);

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				goback();
			}
		});
		// Tapping the empty view retries the query with the loading baffle shown again.
		noDataLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isShowBaffle = true;
				queryList();
			}
		});
		SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener(){
			

			@Override
			public void keyBoardShow(int height) {
				
			}

			// When the soft keyboard closes, focus is cleared from the adapter's rows and the
			// input method is hidden.
			@Override
			public void keyBoardHide(int height) {
				if (costServiceAdapter != null){
					costServiceAdapter.clearAllFocus();
				}
				hideInput();
				
			}
		});
		
	}

	private void queryList() {
		// isShowBaffle is consumed here, so only the first load and taps on the empty view show
		// the loading overlay.
		if (isShowBaffle) {
			baffleLayout.setVisibility(View.VISIBLE);
			isShowBaffle = false;
		}
		new GetCostServiceTask(CostServiceActivity.this, listHandler, null)
				.getCostService();
	}

	private void goback() {
		hideInput();
		CostServiceActivity.this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * The back key is handled by goback and reported as consumed, so the default back handling
	 * does not also run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class ConfirmListner implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Returns compensatesBeans under the key it was read from; it is still null if no
			// result has arrived.
			intent.putExtra("compensates", compensatesBeans);
			setResult(RESULT_OK, intent);
			hideInput();
			finish();
			
		}
		
	}
	public static interface SumChangeListner{
		public void onSumChange(double sum, ArrayList<CompensatesBean> compensatesBeans);
	}
	
	public static interface SelChangeListner{
		public void onSelChange(ArrayList<CompensatesBean> compensatesBeans);
	}
	
	/**
	 * currentEdt is a public field not assigned in this class; while it is null, nothing is
	 * hidden.
	 */
	private void hideInput(){
		if (currentEdt != null){
			Helper.hideInputMethod(this, currentEdt);
		}
	}
	
}
