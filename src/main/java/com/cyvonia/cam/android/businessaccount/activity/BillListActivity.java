/*
 * Shows a paged list of bills for a date range picked in a drop-down filter. onCreate builds the
 * views, and initUI also sets the default range to the last two months. It then asks for the first
 * page of 20 rows. GetBillListTask answers through listHandler, which either replaces the list or
 * appends to it, depending on isRefresh, and then toggles load-more and the empty view. The filter
 * popup edits tempStartTime and tempFinishTime, which are copied from startdate and enddate each
 * time it opens and are written back only on confirm, after which the list reloads from offset 0.
 */
package com.cyvonia.cam.android.businessaccount.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.businessaccount.adapter.BillAdapter;
import com.cyvonia.cam.android.businessaccount.bean.BillBean;
import com.cyvonia.cam.android.businessaccount.task.GetBillListTask;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BillListActivity extends BaseWatcherActivity {

	/**
	 * Rows held by the adapter. A refresh replaces this list with the received one and a load-more
	 * appends to it, and its size is the offset of the next page.
	 */
	private ArrayList<BillBean> list = new ArrayList<BillBean>();
	private BillAdapter adapter;
	public static final int FORRESULT_DETAIL = 0x3e9;
	/**
	 * When true, the next successful result replaces the list; when false, it is appended.
	 * listHandler sets it to false after every successful result, so each caller sets it before
	 * its query.
	 */
	private boolean isRefresh = true;
	private RelativeLayout noDataLayout;
	private String backText;
	/**
	 * Committed query range in epoch milliseconds, sent with every request. Zero is treated as no
	 * bound when the labels are shown.
	 */
	public long startdate, enddate;
	private PopupWindow popupWindow;
	private TextView startTimeTv, finishTimeTv;
	private View popAnchor;
	private LayoutProportion lp;
	private RelativeLayout baffleLayout;
	/**
	 * Range being edited in the popup. updatePop copies it from startdate and enddate when the
	 * popup opens, and only the confirm button commits it.
	 */
	private long tempStartTime;
	private long tempFinishTime;
	private XListView listView;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_billlist);
		lp = CAMApp.getInstance().getProportion();
		backText = this.getIntent().getStringExtra("back");
		// initUI must come first: it finds baffleLayout and listView, which queryList and the
		// handler use, and it sets startdate and enddate for the first query.
		initUI();
		queryList(0, 20, true);
	}

	/**
	 * Requests one page: start is the row offset and limit the page size. isShowDialog shows the
	 * blocking overlay, which listHandler hides again on any reply.
	 */
	private void queryList(int start, int limit, boolean isShowDialog) {
		if(isShowDialog){
			baffleLayout.setVisibility(View.VISIBLE);
		}
		GetBillListTask task = new GetBillListTask(BillListActivity.this,
				listHandler, null);
		// getList takes limit before start, the reverse of this method's parameter order.
		task.getList(startdate,enddate, limit, start);
	}

    /**
     * On success, what is 0, obj is an ArrayList of BillBean and the data bundle has a "hasmore"
     * flag. Any other what carries an error text in obj.
     */
    private Handler listHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every reply, success or failure, first ends the overlay and both pull animations, so
			// the list never stays in a loading state.
			baffleLayout.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			if(msg.what == 0){
			    final ArrayList<BillBean> contentlist = (ArrayList<BillBean>) msg.obj;
				if(isRefresh){
	                   // A refresh swaps the list reference, so an existing adapter is given the
	                   // new list through setList.
	                   list = contentlist;
	                   if (adapter == null ) {
	                       adapter = new BillAdapter(BillListActivity.this, list);
	                       listView.setAdapter(adapter);
	                   }else {
	                       adapter.setList(list);
	                   }
				}else{
					// Appending changes the same list object the adapter already holds, so
					// notifyDataSetChanged is enough.
					list.addAll(contentlist);
					if(adapter == null){
					       adapter = new BillAdapter(BillListActivity.this, list);
			                listView.setAdapter(adapter);
			            } else {
			                adapter.notifyDataSetChanged();
			            }
				}
				isRefresh = false;
				Bundle b = msg.getData();
				boolean hasmore = b.getBoolean("hasmore", false);
				// Load-more is enabled only while the reply says more rows exist; it starts
				// disabled in initUI.
				listView.setPullLoadEnable(hasmore);
				if (list == null || list.size() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					noDataLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}else{
				String des = (String)msg.obj;
				if(!TextUtils.isEmpty(des)){
					T.showShort(BillListActivity.this, des);
				}
				// On failure, rows already loaded stay visible; the empty view appears only if
				// nothing has been loaded.
				if(list == null || list.size() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
			return true;
		}
	});

	private void initUI(){
		LayoutInflater inflater = LayoutInflater.from(BillListActivity.this);
		View baffleView = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) baffleView
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);

		// The progress view lives inside baffleLayout; queryList and listHandler only toggle its
		// visibility.
		baffleLayout.addView(baffleView);
		Helper.waitingOff(baffleLayout);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout back_lay = (RelativeLayout) findViewById(R.id.back_lay);
		back_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goback();
			}
		});
		ImageView img_back = (ImageView) findViewById(R.id.back_list_img);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		ImageView noDataImg = (ImageView) findViewById(R.id.leavehistory_list_none_img);
		// The no-data image is square with a side of 2.5 title heights, e.g. titleH 96 gives 240
		// px.
		Helper.setHeightAndWidth(noDataImg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
		if(!TextUtils.isEmpty(backText)){
			tv_back.setText(backText);
		}
		listView = (XListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		listView.setPullLoadEnable(false);
		// Both pull gestures start disabled; listHandler turns load-more on when the reply reports
		// more rows.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				isRefresh = true;
				queryList(0, 20, false);
			}

			@Override
			public void onLoadMore() {
				isRefresh = false;
				// The next page starts after the rows already held, e.g. with 40 rows loaded the
				// request is start 40, limit 20.
				queryList(list.size(), 20, false);
			}
		});
		titleLayout.getLayoutParams().height = lp.titleH;
		img_back.getLayoutParams().height = lp.title_backH;
		img_back.getLayoutParams().width = lp.title_backW;
		LinearLayout filterLayout = (LinearLayout) findViewById(R.id.filterLayout);
		filterLayout.setVisibility(View.VISIBLE);
		popAnchor = findViewById(R.id.pop_anchor);
		popAnchor.setVisibility(View.VISIBLE);
		filterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The popup is built once on the first tap and reused; updatePop then opens it, or
				// closes it if it is showing.
				if (popupWindow == null) {
					initPopWindow();
				}
				updatePop();
			}
		});
		// Default range: from the same day and time two months ago up to now. The reset button in
		// the popup recomputes it the same way.
		Calendar temp = Calendar.getInstance();
        enddate = temp.getTimeInMillis();
        temp.add(Calendar.MONTH, -2);
        startdate = temp.getTimeInMillis();
	}

	/**
	 * Shared by the back row and the back key, so both close with the same slide-out animation.
	 */
	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so the exit uses goback's animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Builds the popup once: a full-screen view holding the inner panel popLay, with the two month
	 * fields and the confirm and reset buttons.
	 */
	private void initPopWindow() {
    	LayoutProportion lp = CAMApp.getInstance().getProportion();
		LayoutInflater inflater = LayoutInflater.from(BillListActivity.this);
		View popView = inflater.inflate(R.layout.audit_filter_pop, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout popLay = (RelativeLayout) popView.findViewById(R.id.popLay);
		popLay.getLayoutParams().width = lp.popWidth;
		// The two time fields share the panel width minus 76dp, and each button takes half the
		// panel. E.g. popWidth 600 px at density 2 gives 600 - 152 = 448, so 224 px per field and
		// 300 px per button.
		int width = lp.popWidth - DensityUtil.dip2px(this, 76);
		int btnWidth = lp.popWidth / 2;
		// The layout's name row is hidden; only the time range is filtered here.
		popView.findViewById(R.id.rl_name).setVisibility(View.GONE);
		startTimeTv = (TextView) popView.findViewById(R.id.tv_meetTime_from);
		finishTimeTv = (TextView) popView.findViewById(R.id.tv_meetTime_to);
		Button confirm = (Button) popView.findViewById(R.id.btn_submit);
		Button cancel = (Button) popView.findViewById(R.id.btn_clean);
		TextView timeTileTv = (TextView) popView.findViewById(R.id.timeTileTv);
		timeTileTv.setText("计费周期");
		startTimeTv.getLayoutParams().width = width / 2;
		finishTimeTv.getLayoutParams().width = width / 2;
		cancel.getLayoutParams().width = btnWidth;
		confirm.getLayoutParams().width = btnWidth;

		startTimeTv.setOnClickListener(new TimeListener());
		finishTimeTv.setOnClickListener(new TimeListener());
		// A tap on the popup that no clickable child takes closes it.
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reset puts the default two-month range into both the committed and the edited
				// values, refreshes both labels and reloads from offset 0 without dismissing the
				// popup.
				Calendar temp = Calendar.getInstance();
		        enddate = temp.getTimeInMillis();
		        temp.add(Calendar.MONTH, -2);
		        startdate = temp.getTimeInMillis();
		        tempStartTime = startdate;
		        tempFinishTime = enddate;
		        if (startdate > 0) {
		        	startTimeTv.setText(DateFormatUtil.LEAVE_NEW_MONTH
		        			.format(new Date(startdate)));
		        } else {
		        	startTimeTv.setText("");
		        }
		        if (enddate > 0) {
		        	finishTimeTv.setText(DateFormatUtil.LEAVE_NEW_MONTH
		        			.format(new Date(enddate)));
		        } else {
		        	finishTimeTv.setText("");
		        }
		        isRefresh = true;
				queryList(0, 20, true);
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order check applies only when both ends are set; a zero end counts as unset
				// and passes.
				if(tempStartTime > 0 && tempFinishTime > 0 && tempFinishTime < tempStartTime){
					T.showShort(BillListActivity.this, "结束时间不能早于开始时间");
					return;
				}
				// Only here do the edited values become the query range; the list then reloads
				// from the first page.
				startdate = tempStartTime;
				enddate = tempFinishTime;
				popupWindow.dismiss();
				isRefresh = true;
				queryList(0, 20, true);
			}
		});
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);// 获取分辨率
		popView.measure(metrics.widthPixels, metrics.heightPixels);
		// With a background set, focusable and outside-touchable, a touch outside or the back key
		// closes the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

	}
	/**
	 * Toggles the popup. Opening resets the edited range to the committed one, so edits abandoned
	 * by closing are discarded.
	 */
	private void updatePop() {
        if (popupWindow == null) {
            return;
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            tempStartTime = startdate;
            tempFinishTime = enddate;
            // A zero bound shows an empty label.
            if (startdate > 0) {
	        	startTimeTv.setText(DateFormatUtil.LEAVE_NEW_MONTH
	        			.format(new Date(startdate)));
	        } else {
	        	startTimeTv.setText("");
	        }
	        if (enddate > 0) {
	        	finishTimeTv.setText(DateFormatUtil.LEAVE_NEW_MONTH
	        			.format(new Date(enddate)));
	        } else {
	        	finishTimeTv.setText("");
	        }
            popupWindow.showAsDropDown(popAnchor);
            popupWindow.update();
        }
    }
	
	/**
	 * Opens a month picker for whichever time field was tapped. The result changes only the edited
	 * range and its label.
	 */
	private class TimeListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tv_meetTime_from) {//开始时间
				final CustomDatePicker picker = new CustomDatePicker(
						BillListActivity.this, new CustomDatePicker.ResultHandler() {

							@Override
							public void handle(String time) {
								try {
									// The picker returns text that is parsed back to milliseconds;
									// on a ParseException the edited range is left unchanged.
									Date date = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.parse(time);
									tempStartTime = date.getTime();
									// If the new start is past the edited end, the end is replaced
									// by a time in the start's month and its label is updated.
									if(tempStartTime > 0 && tempFinishTime > 0
											&& tempFinishTime < tempStartTime){
										Calendar calendar = Calendar.getInstance();
										calendar.setTimeInMillis(tempStartTime);
										calendar.set(Calendar.DATE, 1);
										calendar.set(Calendar.HOUR_OF_DAY, 23);
										calendar.set(Calendar.MINUTE, 59);
										calendar.set(Calendar.SECOND, 59);
										tempFinishTime = calendar.getTimeInMillis();
										finishTimeTv.setText(DateFormatUtil.LEAVE_NEW_MONTH
												.format(new Date(tempFinishTime)));
									}
									startTimeTv.setText(CustfHelper.formatTime(
											tempStartTime, "yyyy-M"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}, "1900-01-01 00:00",
						"2100-01-01 00:00", "开始时间");
				// The day column is hidden, so only a year and month are chosen.
				picker.showSpecificTime(true, false);
				picker.hideDay();
				picker.setIsLoop(true);

				// With no edited start yet, the picker opens at the current time.
				if (tempStartTime == 0L) {
					picker.show(CustfHelper.formatTime(System.currentTimeMillis(),
                            "yyyy-MM-dd HH:mm"));
				} else {
					picker.show(CustfHelper.formatTime(tempStartTime,
                            "yyyy-MM-dd HH:mm"));
				}
			} else if (id == R.id.tv_meetTime_to) {//结束时间
				final CustomDatePicker picker = new CustomDatePicker(
						BillListActivity.this, new CustomDatePicker.ResultHandler() {

							@Override
							public void handle(String time) {
								try {
									Date date = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.parse(time);
									// The chosen end month is stored as its last day at 23:59:59,
									// so every day of that month is inside the range.
									Calendar calendar = Calendar.getInstance();
									calendar.setTimeInMillis(date.getTime());
									calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
									calendar.set(Calendar.HOUR_OF_DAY, 23);
									calendar.set(Calendar.MINUTE, 59);
									calendar.set(Calendar.SECOND, 59);
									tempFinishTime = calendar.getTimeInMillis();
									// If the new end falls before the edited start, the start is
									// moved to the picked time. Both then lie in the same month,
									// with the end at its last second, so the pair is in order.
									if(tempStartTime > 0 && tempFinishTime > 0
											&& tempFinishTime < tempStartTime){
										tempStartTime = date.getTime();
										startTimeTv.setText(DateFormatUtil.LEAVE_NEW_MONTH
												.format(new Date(tempStartTime)));
									}
									finishTimeTv.setText(CustfHelper.formatTime(
											tempFinishTime, "yyyy-M"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}, "1900-01-01 00:00",
						"2100-01-01 00:00", "结束时间");
				picker.showSpecificTime(true, false);
				picker.hideDay();
				picker.setIsLoop(true);

				// Opens at the edited end, or at the current time if none is set.
				if (tempFinishTime == 0L) {
					picker.show(CustfHelper.formatTime(System.currentTimeMillis(),
                            "yyyy-MM-dd HH:mm"));
				} else {
					picker.show(CustfHelper.formatTime(tempFinishTime,
                            "yyyy-MM-dd HH:mm"));
				}
			}
		}
	}
}
