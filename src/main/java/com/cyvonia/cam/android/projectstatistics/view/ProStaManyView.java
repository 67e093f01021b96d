/*
 * Shows a pull-to-refresh list of statistics beans with a text filter and a start/end date range
 * bar. The owning activity pushes data in through setList. That data is kept in list, and the
 * range bar is seeded from the first bean. The search box filters list through SearchUtil into the
 * adapter. Picking a date runs through showToDate, which checks the range and sends a message to
 * dateHandler; the handler updates the label and calls the activity's post with the new range.
 * Pull-to-refresh and row taps hand control back to the activity through the constructor's Handler
 * and an Intent.
 */
package com.cyvonia.cam.android.projectstatistics.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.projectstatistics.activity.ProjectStatisticsActivity;
import com.cyvonia.cam.android.projectstatistics.activity.ProjectStatisticsDetailActivity;
import com.cyvonia.cam.android.projectstatistics.adapter.ProManyListAdapter;
import com.cyvonia.cam.android.projectstatistics.bean.StatisticsBean;
import com.cyvonia.cam.android.projectstatistics.util.ProStaUtil;
import com.cyvonia.cam.android.projectstatistics.util.SearchUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ProStaManyView extends RelativeLayout {

	private Context mContext = null;

	private LayoutProportion lp = null;

	private RelativeLayout bodyView = null;

	private RelativeLayout schLayout = null;
	private EditText schEdit = null;

	private XListView mListView = null;
	
	private RelativeLayout noDataLayout = null;

	private ImageView delView = null;

	private DatePickerDialog dateDialog;

	private View empPage = null;

	private ProManyListAdapter adapter = null;

	/**
	 * Holds the full, unfiltered data from the last non-null setList call; every search filters
	 * from this list, while the adapter may be showing a filtered copy.
	 */
	private ArrayList<StatisticsBean> list = new ArrayList<StatisticsBean>();

	private RelativeLayout timeLay;
	private RelativeLayout startTimeLay;
	private RelativeLayout endTimeLay;
	private TextView startTimeTv;
	private TextView endTimeTv;
	
	private View sercLine;
	private View timeLine;
	
	/**
	 * Range bounds in epoch milliseconds, taken from the first bean in setList and overwritten by
	 * the date picker; both are sent to the detail screen and to the activity's post.
	 */
	private long startTime;
	private long endTime;
	
	private Handler mHandler;
	
	public ProStaManyView(Context context, Handler handler) {
		super(context);
		mContext = context;
		mHandler = handler;
		// initView must run before listener, because listener registers on views and on the
		// adapter that initView creates.
		initView();
		setLayoutParams(Helper.fillparent);
		addView(bodyView);
		listener();
	}

	private void listener() {
		
		startTimeLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showToDate(0);
			}
		});
		
		endTimeLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showToDate(1);
			}
		});
		
		adapter.setCallBack(new ProManyListAdapter.CallBack() {

			@Override
			public void onListenSele(StatisticsBean bean) {
				if (bean != null) {
					jumpProDetail(bean);
				}
			}
			
			// mContext must be a ProjectStatisticsActivity or the casts below throw; the current
			// startTime/endTime go along so the detail screen uses the same range.
			private void jumpProDetail(StatisticsBean bean) {	
				
				
				Intent intent = new Intent();
				
				intent.putExtra("bean", bean);
				intent.putExtra("kind", 3);
				intent.putExtra("mine", false);
				intent.putExtra("satrttime", startTime);
				intent.putExtra("endtime", endTime);
				intent.setClass(mContext, ProjectStatisticsDetailActivity.class);
				((ProjectStatisticsActivity) mContext).startActivity(intent);
				((ProjectStatisticsActivity) mContext).overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		delView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (schEdit != null) {
					schEdit.setText("");
				}
			}
		});

		schEdit.addTextChangedListener(new TextWatcher() {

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
				// An empty query restores the whole list and hides the clear button; any other
				// text filters the full list, not the last filtered result.
				if (StringUtil.isEmpty(s.toString())) {
					showSearchResult(list);
					delView.setVisibility(View.GONE);
				} else {
					delView.setVisibility(View.VISIBLE);
					ArrayList<StatisticsBean> searchList = SearchUtil.search(list, s.toString());
					showSearchResult(searchList);
				}
			}

		});
	}

	private void initView() {
		lp = CAMApp.getInstance().getProportion();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		bodyView = (RelativeLayout) inflater.inflate(R.layout.view_project_statistics_many, null);
		schLayout = (RelativeLayout) bodyView.findViewById(R.id.project_statistics_many_search_layout);
		schLayout.setVisibility(View.VISIBLE);
		
		timeLay = (RelativeLayout) bodyView.findViewById(R.id.project_statistics_time_lay);
		startTimeLay = (RelativeLayout) bodyView.findViewById(R.id.statistics_starttime_lay);
		endTimeLay = (RelativeLayout) bodyView.findViewById(R.id.statistics_endtime_lay);
		startTimeTv = (TextView) bodyView.findViewById(R.id.statistics_starttime_text);
		endTimeTv = (TextView) bodyView.findViewById(R.id.statistics_endtime_text);
		
		sercLine = (View) bodyView.findViewById(R.id.search_line);
		timeLine = (View) bodyView.findViewById(R.id.time_line);
		schLayout.setVisibility(View.VISIBLE);
		timeLay.setVisibility(View.VISIBLE);
		sercLine.setVisibility(View.VISIBLE);
		timeLine.setVisibility(View.VISIBLE);
		
		noDataLayout = (RelativeLayout) bodyView.findViewById(R.id.project_statistics_many_empty_layout);
		schEdit = (EditText) bodyView.findViewById(R.id.project_statistics_many_search);
		delView = (ImageView) bodyView.findViewById(R.id.project_statistics_many_search_delete);
		mListView = (XListView) bodyView.findViewById(R.id.project_statistics_many_list);
		// Only pull-to-refresh is used; load-more is switched off, so onLoadMore stays empty.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				if (mHandler != null) {
					// Refresh sends what = 1 to the constructor's handler; with a null handler
					// nothing is requested, and the refresh indicator is only stopped by the next
					// setList.
					mHandler.sendEmptyMessage(1);
				}
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		// The search bar starts hidden despite the earlier VISIBLE calls; setList shows it again
		// once non-empty data arrives.
		schLayout.setVisibility(View.GONE);
		empPage = (RelativeLayout) inflater.inflate(R.layout.body_no_data, null);
		LinearLayout emptyLay = (LinearLayout) empPage.findViewById(R.id.body_no_data_height);
		ImageView icon = (ImageView) empPage.findViewById(R.id.body_no_data_icon);
		// Spacer height above the empty icon: with layoutH 1000, itemH 100 and face 50 it is 500 -
		// (100 + 100) / 2 = 400.
		emptyLay.getLayoutParams().height = lp.layoutH / 2 - (lp.itemH + 2 * lp.face) / 2;
		emptyLay.getLayoutParams().width = 2 * lp.face;
		icon.getLayoutParams().height = 2 * lp.face;
		icon.getLayoutParams().width = 2 * lp.face;
		timeLay.getLayoutParams().height = (int) (0.85 * CAMApp.getInstance().getProportion().tableRowH);
		// The two date cells split the width less 30 px: layoutW 720 gives (720 - 30) / 2 = 345
		// each.
		startTimeLay.getLayoutParams().width = (CAMApp.getInstance().getProportion().layoutW - 30) / 2;
		endTimeLay.getLayoutParams().width = (CAMApp.getInstance().getProportion().layoutW - 30) / 2;
		
		noDataLayout.addView(empPage);
		adapter = new ProManyListAdapter(mContext, list, false);
		mListView.setAdapter(adapter);
		lp = CAMApp.getInstance().getProportion();
		schLayout.getLayoutParams().height = lp.tableRowH;
	}

	/**
	 * Always stops the refresh indicator first, so a refresh ends even when the data is null.
	 */
	public void setList(ArrayList<StatisticsBean> list) {
		if (mListView != null) {
			mListView.stopRefresh();
		}
		// A null list keeps the previous data, range labels and visibility unchanged.
		if (list != null) {
			this.list = list;
			
			if (list.size() > 0) {
				// Only the first bean's startTime and endTime seed the range; later beans are not
				// consulted.
				startTime = list.get(0).startTime;
				endTime = list.get(0).endTime;
				String startMonth = DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(startTime));
				String endMonth =  DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(endTime));
				startTimeTv.setText(startMonth);
				endTimeTv.setText(endMonth);
				schLayout.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
			} else {
				schLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
			if (adapter != null) {
				// Reapplies any query still in the box, so new data arrives already filtered
				// instead of replacing the visible results.
				String query = schEdit.getText().toString();
				if (StringUtil.isEmpty(query)) {
					adapter.setList(this.list);
				} else {
					showSearchResult(SearchUtil.search(this.list, query));
				}
			}
		}
	}

	/**
	 * Null or empty results give the adapter a fresh empty list and show the no-data layout;
	 * otherwise the no-data layout is hidden.
	 */
	private void showSearchResult(ArrayList<StatisticsBean> list) {
		if (adapter != null) {
			if (list != null && list.size() != 0) {
				hideNoDataView();
				adapter.setList(list);
			} else {
				if (adapter != null) {
					adapter.setList(new ArrayList<StatisticsBean>());
					showNoDataView();
				}
			}
		}
	}
	
	/**
	 * type 0 edits the start date and type 1 edits the end date; any other value is treated as the
	 * end date.
	 */
	public void showToDate(final int type) {
		DatePickerDialog.OnDateSetListener onDateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker arg0, int arg1, int arg2,
					int arg3) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				Calendar calendar1 = Calendar.getInstance();
				calendar1.setTimeInMillis(System.currentTimeMillis());
				calendar1.set(Calendar.YEAR, arg1);
				calendar1.set(Calendar.MONTH, arg2);
				calendar1.set(Calendar.DAY_OF_MONTH, arg3);
				// DatePicker months are zero-based, so month index 2 is written as 3 in the label
				// text.
				String date = arg1 + "-" + (arg2 + 1) + "-" + arg3;
				long time = 0;
				// The old value is kept so it can be restored if the new range is rejected.
				if (type == 0) {
					time = startTime;
					// calendar1 started from the current moment, so the stored value keeps the
					// current time of day with the chosen date.
					startTime = calendar1.getTimeInMillis();
				} else {
					time = endTime;
					endTime = calendar1.getTimeInMillis();
				}
				// An end before the start is accepted only when ProStaUtil.isToday returns true
				// for the pair; otherwise the edited bound is restored and a toast is shown, and
				// no message is sent.
				if (endTime < startTime) {
					if (ProStaUtil.isToday(startTime, endTime)) {
						Message msg = new Message();
						msg.what = type;
						msg.obj = date;
						dateHandler.sendMessage(msg);
					} else {
						if (type == 0) {
							startTime = time;
							Toast.makeText(mContext, "起始时间不能晚于结束时间", 0).show();
						} else {
							endTime = time;
							Toast.makeText(mContext, "结束时间不能早于起始时间", 0)
									.show();
						}	
					}		
				} else {
					Message msg = new Message();
					msg.what = type;
					msg.obj = date;
					dateHandler.sendMessage(msg);
				}
			}
		};
		long time = 0;
		if (type == 0) {
			time = startTime;
		} else {
			time = endTime;
		}

		// The dialog opens on the stored bound when it is positive, otherwise on today's date.
		if (time > 0) {
			Calendar date = Calendar.getInstance();
			Date d = new Date(time);
			date.setTime(d);
			int year = date.get(Calendar.YEAR);
			int month = date.get(Calendar.MONTH);
			int day = date.get(Calendar.DAY_OF_MONTH);
			dateDialog = new DatePickerDialog(mContext, onDateListener, year,
					month, day);
		} else {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			dateDialog = new DatePickerDialog(mContext, onDateListener, year,
					month, day);
		}
		// The negative button only closes the dialog; startTime and endTime stay unchanged.
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dateDialog.show();
	}

	private void showNoDataView() {
		if (noDataLayout != null) {
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideNoDataView() {
		if (noDataLayout != null) {
			noDataLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on the thread whose looper this handler was created with; msg.what picks which label to
	 * update, and msg.obj carries the date text built in onDateSet.
	 */
	Handler dateHandler = new Handler() {
		public void handleMessage(Message msg) {
			String selDate = (String) msg.obj;
			switch (msg.what) {
			case 0: {
				startTimeTv.setText(selDate.trim());
			}
			break;
			case 1: {
				endTimeTv.setText(selDate.trim());
			}
			break;
			}
			// Clearing the query before asking the activity for new data means the next setList
			// shows the full list.
			schEdit.setText("");
			((ProjectStatisticsActivity)mContext).post(startTime, endTime);
			super.handleMessage(msg);
		};
	};


}
