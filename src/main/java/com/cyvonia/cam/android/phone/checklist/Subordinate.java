/*
 * Shows a paged staff list inside an XListView, fetched 20 rows at a time from the StaffList
 * endpoint, with pull-to-refresh and load-more. The flags isFirst, isRefresh and isLoadMore decide
 * whether a response replaces CheckList and builds a new SubordinateAdapter, replaces it and
 * notifies, or appends to it. A response not marked right triggers a second CheckCount request for
 * the returned staff ids, whose counts are merged before a new adapter is shown. query must run
 * once before refresh or load-more, since both reuse the request URL and overlay layout it stores.
 */
package com.cyvonia.cam.android.phone.checklist;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subordinate extends XListView{
	Context mContext;
	public static final String JK_CHECKCOUNT_LIST = "stafflist";
	private ListData<DataSubordinate> CheckList;
	SubordinateAdapter adapter;
	private RelativeLayout baffleLayout;
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	RequestURL requestUrl;
	Handler managerClick;
	private ListData<DataSubordinate> staffList;
	String mName;
	private CheckListActivity clActivity;
	
	/**
	 * The context is cast to CheckListActivity, so any other context fails here; load-more starts
	 * disabled until a response enables it.
	 */
	public Subordinate(Context context,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks, Handler managerClick,String name){
		super(context);
		CheckList = new ListData<DataSubordinate>();
		mContext = context;
		clActivity = (CheckListActivity)mContext;
		this.managerClick = managerClick;
		this.setPullLoadEnable(false);
		this.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
		this.setDividerHeight(2);
		this.setLayoutParams(Helper.fillparent);
		this.mName = name;
		
		OnItemClickListener onItemClick =new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked list position is shifted down by one before reaching the adapter,
				// for both clicks and long clicks.
				adapter.clickItem(position -1);
			}
		};
		setOnItemClickListener(onItemClick);
		
		OnItemLongClickListener onItemLongClick =new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.longClickItem(position - 1);
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		};
		setOnItemLongClickListener(onItemLongClick);
		
		OnTouchListener onTouch = new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		};
		setOnTouchListener(onTouch);
		
		super.setXListViewListener(new IXListViewListener(){
			
			@Override
			public void onRefresh() {
				// Refresh asks again from offset 0; load-more uses the current row count, so with
				// 40 rows loaded it asks from offset 40. Both clear isFirst, so no overlay is
				// shown and the existing adapter is reused.
				isRefresh = true;
				isFirst = false;
				query(requestUrl, baffleLayout,0);
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				isFirst = false;
				query(requestUrl, baffleLayout,CheckList.size());
			}
		});
	}
	
	/**
	 * Starts true, so the first query shows the overlay and builds the adapter; setFirst(true)
	 * sends the next response down that path again.
	 */
	private boolean isFirst = true;
	
	public void setFirst(boolean b){
		isFirst = b;
	}
	
	private boolean visual;
	
	public boolean isVisual() {
		return visual;
	}

	public void setVisual(boolean visual) {
		this.visual = visual;
		if(visual){
			setVisibility(View.VISIBLE);
		}else{
			setVisibility(View.GONE);
		}
	}
	
	/**
	 * Toggles visibility between VISIBLE and GONE.
	 */
	public void setVisual(){
		boolean vslb = isVisual();
		setVisual(!vslb);
	}
	
	public void query(final RequestURL req, RelativeLayout layout,int offset){
		this.requestUrl = req;
		this.baffleLayout = layout;
		// The overlay is shown only for the first load; refresh and load-more rely on the list's
		// own indicators.
		if(isFirst){
			this.baffleLayout.setVisibility(View.VISIBLE);
			this.baffleLayout.bringToFront();
		}
		DoQuerySubordinate querySubordinate = new DoQuerySubordinate(mContext, null);
		DoQuerySubordinate.Listener4Subordinate listener = new DoQuerySubordinate.Listener4Subordinate() {
			
			@Override
			public void onReceiveWrongData(String info) {
				// On an error response the overlay is hidden, whichever indicator is running is
				// stopped, load-more is disabled and the message is shown in a dialog.
				baffleLayout.setVisibility(View.GONE);
				if(isRefresh){
					stopRefresh();
				}else{
					stopLoadMore();
				}
				setPullLoadEnable(false);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getString(R.string.query_error))
					.setMessage(info)
					.setPositiveButton(R.string.dialog_positive, null).show();
			}
			
			@Override
			public void onReceiveRightData(ListData<DataSubordinate> data, boolean isRight) {
				if(isRight){
					// An empty first page shows the activity's no-data view; otherwise the data's
					// append flag decides whether another page may be loaded.
					if(data.size() ==0 && isFirst){
						isLoadMore = false;
						Helper.showNoData(clActivity.nodata);
					}else{
						if(data.isAppend()){
							isLoadMore = true;
						}else{
							isLoadMore = false;
						}
					}
					if(isFirst){
						isFirst = false;
						CheckList.clear();
						for (int i = 0; i < data.size(); i++) {
							DataSubordinate listData = data.get(i);
							CheckList.add(listData);
						}
						adapter = new SubordinateAdapter(CheckList, mContext,managerClick,mName,req,false);
						setAdapter(adapter);
						setPullLoadEnable(isLoadMore);
					}else if(isRefresh){
						isRefresh = false;
						CheckList.clear();
						for (int i = 0; i < data.size(); i++) {
							DataSubordinate listData = data.get(i);
							CheckList.add(listData);
						}
						stopRefresh();
						adapter.notifyDataSetChanged();
						setPullLoadEnable(isLoadMore);
					}else{
						// Load-more path: new rows are appended to CheckList, the list handed to
						// the adapter at first load, and the view is redrawn.
						for (int i = 0; i < data.size(); i++) {
							DataSubordinate listData = data.get(i);
							CheckList.add(listData);
						}
						adapter.notifyDataSetChanged();
						setPullLoadEnable(isLoadMore);
					}
					baffleLayout.setVisibility(View.GONE);
				}else {
					if(isRefresh){
						isRefresh = false;
						stopRefresh();
					}
					// A response not marked right still carries staff rows; they go to
					// queryCheckCount, which builds the adapter from them instead of CheckList,
					// and the overlay stays up until that request ends.
					queryCheckCount(data);
				}
			}
			
			@Override
			public void onBind() {
				baffleLayout.setVisibility(View.GONE);
				if(isRefresh){
					stopRefresh();
				}else{
					stopLoadMore();
				}
				setPullLoadEnable(false);
			}
		};
		querySubordinate.setListener(listener);
		JSONObject json = new JSONObject();
		try {
			// Each page asks for at most 20 rows starting at offset, with counts requested.
			json.put("isneedcount", true);
			json.put("limit", 20);
			json.put("offset", offset);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = req.req(RequestURL.Path.StaffList);
		HttpJson hj = HttpJson.create(json, url);
		// The staff query runs on THREAD_POOL_EXECUTOR, while queryCheckCount calls plain execute.
		querySubordinate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hj);
	}
	
	/**
	 * Needs requestUrl and baffleLayout already set by query. The data is kept in staffList so
	 * either callback can build the adapter; the ids, in list order, go both into the body under
	 * stafflist and to setKeys.
	 */
	public void queryCheckCount(ListData<DataSubordinate> data){
		staffList = data;
		ArrayList<DataSubordinate> list = data.getArrayList();
		JSONArray idList = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			idList.put(list.get(i).getId());
		}
		JSONObject json = new JSONObject();
		try {
			json.put(JK_CHECKCOUNT_LIST, idList);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String url =requestUrl.req(RequestURL.Path.CheckCount);
		HttpJson hj = HttpJson.create(json, url);
		DoQueryCheckCount queryCheckCount = new DoQueryCheckCount(mContext, null);
		queryCheckCount.setKeys(idList);
		DoQueryCheckCount.CheckCountListener listener = new DoQueryCheckCount.CheckCountListener() {
			
			@Override
			public void onReceiveWrong(String info) {
				// On failure the staff list is still shown, only without counts; both callbacks
				// pass true as the last adapter argument, where the first-load path passes false.
				adapter = new SubordinateAdapter(staffList, mContext,managerClick,mName,requestUrl,true);
				setAdapter(adapter);
				baffleLayout.setVisibility(View.GONE);
			}
			
			@Override
			public void onReceiveRight(ListData<DataCheckCount> data) {
				// Counts are merged into staffList before it is displayed.
				DataCheckCount.gather(staffList, data);
				adapter = new SubordinateAdapter(staffList, mContext,managerClick,mName,requestUrl,true);
				setAdapter(adapter);
				baffleLayout.setVisibility(View.GONE);
			}
		};
		queryCheckCount.setListener(listener);
		queryCheckCount.execute(hj);
	}
	
	/**
	 * Before the first response creates an adapter there is nothing to cancel.
	 */
	public void cancelTasks(){
		if(adapter != null){
			adapter.cancelTask();
		}
	}
}
