/*
 * Shows a paged list of LikeMsgBean messages in an XListView, fetched LIMIT (20) at a time by
 * QueryAttendMsgTask. The "look more" click, the pull listener and MsgHandler share offset,
 * isUnread, runRequest and isShowWaittingView. Each request path sets these before calling
 * queryMsg, and MsgHandler resets the indicators and runRequest when a reply arrives. Opened with
 * EXTRA_IS_UNREAD true, the first query asks for unread records, and "look more" switches to the
 * full list from offset 0. A page at offset 0 replaces the list and later pages are appended.
 */
package com.cyvonia.cam.android.attendrank.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendrank.adapter.AttendRankingMsgAdapter;
import com.cyvonia.cam.android.attendrank.bean.LikeMsgBean;
import com.cyvonia.cam.android.attendrank.task.QueryAttendMsgTask;
import com.cyvonia.cam.android.attendsts.view.NavigationViewCommon;
import com.cyvonia.cam.android.attendsts.view.WaitingForView;
import com.cyvonia.cam.android.evaluatestaff.view.NoDataView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class AttendRankMsgActivity extends BaseWatcherActivity {
	public static final String EXTRA_TITLE = "extra_title";// 标题
	public static final String EXTRA_IS_UNREAD = "extra_is_unread";// 是否是未读记录
	private final String NO_DATA_TIP = "暂时没有消息哦";
	private NavigationViewCommon navView = null;
	private RelativeLayout waitforLay = null;
	private RelativeLayout nodataLay = null;
	private XListView mListView = null;
	private AttendRankingMsgAdapter adapter;
	private TextView lookMoreTv = null;
	private LayoutProportion lp = null;
	/**
	 * Starts from the intent extra; a refresh or a "look more" click sets it to false for the rest
	 * of the screen's life.
	 */
	private boolean isUnread = false;

	private final int LIMIT = 20;
	private int offset = 0;
	private boolean hasmore = false;// 是否还有更多
	/**
	 * Stops pull-to-refresh and load-more from starting a request while one is pending; the
	 * initial query leaves it false.
	 */
	private boolean runRequest = false;// 是否已经有网络请求了
	private boolean isShowWaittingView = false;// 是否需要显示加载动画
	private ArrayList<LikeMsgBean> likeList;
	private String doubtTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_ranking_msg);
		isUnread = getIntent().getBooleanExtra(EXTRA_IS_UNREAD, false);
		initView();
		initData();
	}
	
	private void initView() {
		String back = getIntent().getStringExtra("back");
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		RelativeLayout navigationLay = (RelativeLayout) findViewById(R.id.navi_lay);
		waitforLay = (RelativeLayout) findViewById(R.id.waitfor_lay);
		mListView =  (XListView) findViewById(R.id.xlistview);
		mListView.setXListViewListener(new ListViewListener());
		// Load-more stays disabled until a successful reply reports more pages through arg1.
		mListView.setPullLoadEnable(false);
		mListView.setDivider(getResources()
				.getDrawable(R.drawable.shepi_divider));
		mListView.setDividerHeight(1);
		lookMoreTv = (TextView) findViewById(R.id.look_more);
		if(isUnread){
			lookMoreTv.setVisibility(View.VISIBLE);
		}else{
			lookMoreTv.setVisibility(View.GONE);
		}
		
		nodataLay = (RelativeLayout) findViewById(R.id.nodata_lay);
		NoDataView nodata = new NoDataView(this, 1);
		nodataLay.addView(nodata);
		
		navView = new NavigationViewCommon(this, naviHandler, back, title);
		WaitingForView waitingView = new WaitingForView(this, null);
		navigationLay.addView(navView);
		waitforLay.addView(waitingView);
		lp = CAMApp.getInstance().getProportion();
		lookMoreTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				lookMoreTv.setVisibility(View.GONE);
				isUnread = false;
				offset = 0;
				runRequest = true;
				// Only this path shows the full loading overlay; the pull paths set it false and
				// rely on the list's own indicators, which MsgHandler stops.
				isShowWaittingView = true;
				queryMsg();
			}
			
		});
	}
	
	private void initData(){
		queryMsg();
	}
	
	/**
	 * 请求消息记录
	 */
	private void queryMsg(){
		// Each request gets a fresh task and MsgHandler and sends LIMIT, the current offset and
		// isUnread.
		QueryAttendMsgTask task = new QueryAttendMsgTask(AttendRankMsgActivity.this, new MsgHandler(), null);
		task.exe(LIMIT, offset, isUnread);
		// On the first load isShowWaittingView is still false, so no overlay appears.
		if(isShowWaittingView){
			waitforLay.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 初始化适配器
	 */
	private void initAdapter(ArrayList<LikeMsgBean> list){
		// A new adapter is built and set on every successful reply, including appended pages.
		adapter = new AttendRankingMsgAdapter(this, list);
		mListView.setAdapter(adapter);
		adapter.setRankCallback(new AttendRankingMsgAdapter.RankCallback() {
			@Override
			public void onListenLike() {
			}
		});
	}

	private void whenback() {
		finish();
	}

	Handler naviHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// what 1 from the navigation view closes the screen.
			case 1:
				whenback();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and closes the screen through the same path as the navigation back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whenback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 列表刷新与加载更多监听
	 * */
	protected class ListViewListener implements XListView.IXListViewListener {

		/**
		 * 下拉刷新
		 */
		@Override
		public void onRefresh() {
			if(!runRequest){
				isUnread = false;
				lookMoreTv.setVisibility(View.GONE);
				isShowWaittingView = false;
				runRequest = true;
				offset = 0;
				queryMsg();
			}
		}

		/**
		 * 上拉加载更多
		 */
		@Override
		public void onLoadMore() {
			if(!runRequest){
				isShowWaittingView = false;
				runRequest = true;
				// offset moves forward before the request is sent; MsgHandler moves it back if
				// the load fails.
				offset += LIMIT;
				queryMsg();
			}
		}

	}
	
	
	private class MsgHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, success or failure, hides the overlay, stops both list animations and
			// releases runRequest before the result is handled.
			waitforLay.setVisibility(View.GONE);
			mListView.stopRefresh();
			mListView.stopLoadMore();
			runRequest = false;
			switch (msg.what) {
				case 0:{ //成功
					// arg1 == 1 means more pages exist; any other value turns load-more off.
					hasmore = msg.arg1 == 1;
					mListView.setPullLoadEnable(hasmore);
					Bundle data = msg.getData();
					if(data != null){
						ArrayList<LikeMsgBean> list = (ArrayList<LikeMsgBean>) data.getSerializable("bundle_message");
						if(list != null){
							// For example, after two load-mores offset is 40 and the page is
							// appended. At offset 0 the old list is cleared and replaced by the
							// new one.
							if(offset > 0){
								likeList.addAll(list);
							}else{
								if(likeList != null){
									likeList.clear();
								}
								likeList = list;
							}
							initAdapter(likeList);
						}
						// The empty view follows the list's size after the merge, including when
						// the reply held no list.
						if(likeList == null || likeList.size() == 0){
							nodataLay.setVisibility(View.VISIBLE);
						}else{
							nodataLay.setVisibility(View.GONE);
						}
					}
					break;
				}
				case 2:{//失败
					String error = (String) msg.obj;
					if(offset > 0){
						// Undoes onLoadMore's advance, e.g. 20 back to 0, so the next load-more
						// asks for the same page. A failed refresh leaves offset at 0.
						offset -= LIMIT;
					}
					// Shows the server's message, or a fixed fallback text when it is empty.
					T.showLong(AttendRankMsgActivity.this, StringUtil.isEmpty(error) ? "获取统计数据失败，请稍后再试" : error);
					break;
				}
			}
		}
	}

}
