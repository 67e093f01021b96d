/*
 * Lets the user pick markets from a searchable list and hands the picks back to the caller. The
 * caller passes its current selection under EXTRA_SELECTED_LIST, and initData builds a
 * SelectMarketAdapter over the static GetCusMarketsTask.marketAllList with that selection marked.
 * Typing in the search box filters through the adapter and switches between the list and the
 * no-data panel. Submit returns adapter.getSelectList() under the same key with RESULT_OK. The
 * title back button and the Back key only close the screen.
 */
package com.cyvonia.cam.android.customervisit.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customervisit.adapter.SelectMarketAdapter;
import com.cyvonia.cam.android.customervisit.task.GetCusMarketsTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class SelectCusMarketActivity extends BaseWatcherActivity {

	private EditText et_search;
	private RelativeLayout baffleLayout;
	private RelativeLayout nodataLayout;
	
	/**
	 * Intent key used both ways: the caller's prior selection comes in under it, and the submitted
	 * selection goes back out under it.
	 */
	public static final String EXTRA_SELECTED_LIST = "extra_selected_list";
	private ListView listView;
	private SelectMarketAdapter adapter;
	private ImageView iv_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_cusmarket);
		// initView must come first because initData uses baffleLayout and listView, which are only
		// looked up there.
		initView();
		initData();
	}

	private void initData(){
		Helper.waitingOn(baffleLayout);
		
		// The extra may be absent, in which case null is handed to setSelectedList unchanged.
		@SuppressWarnings("rawtypes")
		ArrayList tempMarkets = (ArrayList) getIntent()
				.getSerializableExtra(EXTRA_SELECTED_LIST);
		
		@SuppressWarnings("rawtypes")
		ArrayList selected = tempMarkets;
		
		// The adapter wraps the list held in the static field of GetCusMarketsTask, so the rows
		// are whatever that list holds when the screen opens.
		adapter = new SelectMarketAdapter(this, GetCusMarketsTask.marketAllList);
		adapter.setSelectedList(selected);
		listView.setAdapter(adapter);

		Helper.waitingOff(baffleLayout);
	}

	private void initView() {
		LayoutProportion layoutProportion = ((CAMApp) getApplication())
				.getProportion();

		View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
				null);
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);

		RelativeLayout btn_titleback = (RelativeLayout) findViewById(R.id.select_customer_out_blankview);
		ImageView btn_img_back = (ImageView) findViewById(R.id.select_customer_out_blankview_img);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.select_customer_title);
		RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.select_customer_search);
		et_search = (EditText) findViewById(R.id.select_customer_search_text);
		iv_delete = (ImageView) findViewById(R.id.select_customer_search_delete);
		listView = (ListView) findViewById(R.id.select_customer_list);
		listView.setDivider(new ColorDrawable(0xffd1d1d1));
		listView.setDividerHeight(1);
		listView.setCacheColorHint(0);
		baffleLayout = (RelativeLayout) findViewById(R.id.select_customer_baffle);
		baffleLayout.addView(view);
		Helper.waitingOff(baffleLayout);

		nodataLayout = (RelativeLayout) findViewById(R.id.select_customer_none_layout);
		TextView nodataTxt = (TextView) findViewById(R.id.select_customer_none_text);
		ImageView nodataImg = (ImageView) findViewById(R.id.select_customer_none_img);

		nodataTxt.setText("没有搜索到产品");

		Helper.setHeightAndWidth(btn_img_back, layoutProportion.title_backH,
				layoutProportion.title_backW);
		// The no-data image is square at one and a half title heights; with titleH 80 it is 120 by
		// 120.
		Helper.setHeightAndWidth(nodataImg, layoutProportion.titleH * 3 / 2,
				layoutProportion.titleH * 3 / 2);

		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		searchLayout.getLayoutParams().height = layoutProportion.searchH;

		et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			public void afterTextChanged(Editable edit) {
				// The query is lower-cased, and an empty string still goes to getListBySearch, so
				// the returned count alone decides between list and no-data panel.
				String str = edit.toString().toLowerCase();
				if (str.length() == 0) {
					iv_delete.setVisibility(View.GONE);
				} else {
					iv_delete.setVisibility(View.VISIBLE);
				}
				
				// getListBySearch returns the number of matching rows; a query matching nothing
				// gives 0, which hides the list and shows the no-data panel.
				int count = adapter.getListBySearch(str);
				if (count>0) {
					listView.setVisibility(View.VISIBLE);
					nodataLayout.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					nodataLayout.setVisibility(View.VISIBLE);
				}
				
			}
		});

		btn_titleback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				goBack();
			}
		});

		iv_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides this icon and reruns the
				// search with an empty query.
				et_search.setText("");
			}
		});

		TextView tv_submit = (TextView) findViewById(R.id.tv_submit);
		// Only this path calls setResult; leaving by the title button or Back gives the caller
		// Android's default canceled result with no data.
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_SELECTED_LIST,
						adapter.getSelectList());
				setResult(RESULT_OK, intent);
				goBack();
			}
		});

	}

	private void goBack() {
		SelectCusMarketActivity.this.finish();
		SelectCusMarketActivity.this.overridePendingTransition(
				R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed and routed through goBack so it gets the same exit animation; other
		// keys fall through to the base class.
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
