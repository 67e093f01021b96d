/*
 * Shows the user's collected news as a paged, pull-to-refresh list. onCreate builds the views and
 * requests the first page. GetNewsListTask reports to mHandler, which either replaces the list or
 * appends to it, enables load-more from the "hasmore" flag, and switches between the list and the
 * empty view. Tapping a row opens NewsDetailActivity for a result; a returned comment count is
 * written into the matching bean, and goback then passes RESULT_OK on to the caller. The
 * runRequest flag keeps refresh and load-more from overlapping.
 */
package com.cyvonia.cam.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.news.NewsConst;
import com.cyvonia.cam.android.news.adapter.NewsAdapter;
import com.cyvonia.cam.android.news.bean.NewsBean;
import com.cyvonia.cam.android.news.task.GetNewsListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class NewsCollectListActivity extends BaseWatcherActivity{
	private CAMApp app;
	private LayoutProportion lp;
	private String backText;
	private RelativeLayout titeLayout;
	private ImageView img_back;
	private TextView tv_back;
	private XListView listView;
	private ArrayList<NewsBean> mList = new ArrayList<NewsBean>();
	/**
	 * Offset sent with each request: 0 on refresh, otherwise the current list size, so with 20
	 * items loaded the next page starts at 20. mHandler reads it again to choose between replacing
	 * and appending.
	 */
	protected int startIndex = 0;// 请求数据索引
	/**
	 * Set before each request and cleared in mHandler whatever the outcome; both listener
	 * callbacks do nothing while it is true.
	 */
	protected boolean runRequest = false;// 移动端向后台请求中标识
	private NewsAdapter adapter;
	private RelativeLayout baffleLayout; // 等待层
	private RelativeLayout noDataLayout; // 无数据层
	/**
	 * Becomes true once any detail screen returns RESULT_OK, even if no bean matched, so that
	 * goback reports a change.
	 */
	private boolean isSetResult = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newscollectlist);
		app = CAMApp.getInstance();
		lp = app.getProportion();

		// Label for the back button; when the extra is absent, the layout's default text stays.
		backText = getIntent().getStringExtra("back");

		initUI();

		// 请求列表数据
		requestData(true);
	}
	
	private void initUI() {
		// The overlay is added to baffleLayout and switched on with waitingOn; mHandler hides it
		// when the first response arrives.
		View data = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
				null);
		ProgressBar progressbar = (ProgressBar) data
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressbar);

		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		ImageView logo = (ImageView) findViewById(R.id.leavehistory_list_none_img);
		// Sets the empty-state logo to a square 2.5 title heights wide, for example 250px when
		// titleH is 100.
		Helper.setHeightAndWidth(logo, lp.titleH * 5 / 2, lp.titleH * 5 / 2);

		baffleLayout.addView(data);
		Helper.waitingOn(baffleLayout);

		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titeLayout.getLayoutParams().height = lp.titleH;
		RelativeLayout lay_back = (RelativeLayout) findViewById(R.id.back_lay);
		lay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}

		});
		img_back = (ImageView) findViewById(R.id.back_list_img);
		Helper.setHeightAndWidth(img_back, lp.title_backH, lp.title_backW);

		tv_back = (TextView) findViewById(R.id.tv_back);

		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("收藏列表");
		if (!TextUtils.isEmpty(backText)) {
			tv_back.setText(backText);
		}

		listView = (XListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		listView.setXListViewListener(new ListViewListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter!=null) {
					adapter.closeAllExcept(null);
				}
				// Click positions are offset by one from mList indexes, so position 1 maps to the
				// first bean.
				NewsBean bean = mList.get(position - 1);
				Intent intent = new Intent(NewsCollectListActivity.this,
						NewsDetailActivity.class);
				intent.putExtra(NewsConst.DATA, bean);
				// Text the detail screen shows on its back button.
				intent.putExtra("back", "收藏列表");
				startActivityForResult(intent,
						NewsConst.FORRESULT_DETAIL);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}

		});
	}
	
	/**
	 * Receives task results. A what of 0 means success, with the list in obj and a "hasmore"
	 * boolean in the bundle. Any other what is a failure, and obj, when present, is a message
	 * shown as a toast.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Clearing the flag and the overlay before branching lets the next pull start even
			// after a failure.
			runRequest = false;
			baffleLayout.setVisibility(View.GONE);

			if (msg.what != 0) {
				if (msg.obj != null) {
					T.showShort(NewsCollectListActivity.this, (String) msg.obj);

				}
			} else {
				Bundle bundle = msg.getData();
				ArrayList<NewsBean> list = (ArrayList<NewsBean>) msg.obj;
				boolean hasMore = bundle.getBoolean("hasmore", false);

				listView.setPullLoadEnable(hasMore);

				// On a refresh, mList becomes the very list object the task returned. The adapter
				// is created once and later re-pointed with setList, so both keep referring to the
				// same list.
				if (startIndex == 0) {
					mList = list;
					if (adapter == null) {
						adapter = new NewsAdapter(NewsCollectListActivity.this,
								mList, baffleHandler, true);
					} else {
						adapter.setList(mList);
					}
					listView.setAdapter(adapter);
				} else {
					// Appends in place to the list the adapter already holds, so
					// notifyDataSetChanged is enough to show the new rows.
					mList.addAll(list);
					if (adapter != null)
						adapter.notifyDataSetChanged();
					else {
						adapter = new NewsAdapter(NewsCollectListActivity.this,
								mList, baffleHandler, true);
						listView.setAdapter(adapter);
					}
				}
			}

			// Checked after both success and failure, so a failed first load, which leaves the
			// list empty, shows the no-data layout.
			if (mList.size() == 0) {
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);

			}
			// Both indicators are stopped because one response can end either a refresh or a
			// load-more.
			listView.stopRefresh();
			listView.stopLoadMore();
			return true;
		}
	});

	/**
	 * Given to NewsAdapter so it can drive this screen: 0 shows the waiting overlay, 1 hides it,
	 * and 555 hides the list and shows the no-data layout.
	 */
	private Handler baffleHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				baffleLayout.setVisibility(View.VISIBLE);
			} else if (msg.what == 1) {
				baffleLayout.setVisibility(View.GONE);
			} else if (msg.what == 555) {
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
			return true;
		}
	});
	
	/**
	 * 请求列表数据
	 * @param isRefresh 是否下拉
	 */
	private void requestData(boolean isRefresh) {
		if (isRefresh) {
			startIndex = 0;
		} else {
			// Loads the next page from the end of what is already held.
			startIndex = mList.size();
		}

		runRequest = true;
		GetNewsListTask task = new GetNewsListTask(
				NewsCollectListActivity.this, mHandler, null);
		task.exe(null, true, startIndex);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == NewsConst.FORRESULT_DETAIL) {
				// Only the first bean whose newsid matches is updated, then the loop stops.
				String newsid = data.getStringExtra("newsid");
				int commentcount = data.getIntExtra("commentcount", 0);
				isSetResult = true;
				for (int i = 0; i < mList.size(); i++) {
					if (newsid.equals(mList.get(i).newsid)) {
						mList.get(i).commentcount = commentcount;
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
		// Calls the base class after the local handling, for every request and result code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void goback() {
		if (isSetResult) {
			// Without this, the caller receives the default result and does not learn that a count
			// changed.
			setResult(RESULT_OK);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private class ListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			if (!runRequest) {
				requestData(true);
			}
		}
		@Override
		public void onLoadMore() {
			if (!runRequest) {
				// Sets the flag at once so a second callback arriving before requestData cannot
				// start another request.
				runRequest = true;
				requestData(false);
			}
		}
	}

}
