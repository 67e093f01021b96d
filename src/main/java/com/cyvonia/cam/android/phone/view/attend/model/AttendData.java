/*
 * Loads the attendance list from the server page by page and shows it in a pull-to-refresh
 * XListView. The constructor builds the list view and an adapter over the shared attendListTotal.
 * It wires pull-to-refresh to a first-page request and load-more to the next page. Each request
 * posts a JSON body with limit, offset and filter, and a DoQueryAttendence task parses the reply
 * into DataAttend rows. offsetCount is shared between the request methods and counts the 20-row
 * pages already asked for, so the next offset is 20 times it. The task's flags decide whether the
 * new rows replace the list or are appended to it.
 */
package com.cyvonia.cam.android.phone.view.attend.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.cyvonia.cam.android.communication.mates.bean.Location;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttendActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.attend.managerlist.AbnormalChecked;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend;
import com.cyvonia.cam.android.phone.attend.managerlist.DoQueryMngAttList;
import com.cyvonia.cam.android.phone.attend.staff.AttendLocation;
import com.cyvonia.cam.android.phone.checklist.ChecklistIntent;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.AttendListAdapter;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phone.view.BodyAttend;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendData {
	
	private AttendListAdapter attendListAdapter  = null;
	/**
	 * Backing list shared with every adapter created here; replies replace or extend it in place,
	 * and the adapter shows the change after notifyDataSetChanged or setAdapter.
	 */
	private ListData<DataAttend> attendListTotal = new ListData<DataAttend>();
	private Context mContext                     = null;
	private AttendActivity pActivity             = null;
	private RequestURL requestUrl                = null;
	private BodyAttend bodyAttend                = null;
	private XListView attendListView             = null;
	private Handler hiddenCombobox               = null;
	/**
	 * Filter value sent with every request made from this class; it defaults to 1.
	 */
	public int ListType                          = 1;		
	/**
	 * Pages requested since the last reset; the next load-more offset is 20 times this value.
	 */
	private int offsetCount = 0;

	public AttendData(Context mContext,RequestURL requestUrl,
			BodyAttend bodyAttend){
		this.mContext             = mContext;
		// The context must be an AttendActivity, since the cast fails otherwise and this class
		// later reads its noData, bafflePlate and state.
		this.pActivity            = (AttendActivity)mContext;
		this.requestUrl           = requestUrl;
		this.bodyAttend           = bodyAttend;
	    this.hiddenCombobox       = this.bodyAttend.getHiddenCombobox();    //隐藏下拉列表
		
		AttendListAdapter.AttendListItemOnClickListener onClickListener = 
				new AttendListAdapter.AttendListItemOnClickListener(){

					@Override
					public void onClick(DataAttend attend) {
						Calendar attendDay = Calendar.getInstance();
						attendDay.setTimeInMillis(attend.getDate());
						// Calendar.MONTH counts from 0, so adding 1 gives the 1-to-12 month the
						// checklist intent receives; a date in March reads 2 and is sent as 3.
						Intent intent = ChecklistIntent.createIntent(mContext,
								attendDay.get(Calendar.YEAR),
								attendDay.get(Calendar.MONTH)+1,
								attendDay.get(Calendar.DATE)
								);
						mContext.startActivity(intent);
					}
		};
		
		attendListAdapter = new AttendListAdapter(mContext, 
				attendListTotal,onClickListener,hiddenCombobox);
		
		attendListView = new XListView(mContext);
		attendListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list asks the body to hide its drop-down; returning false
				// leaves the event to the list, so scrolling still works.
				hiddenCombobox.sendEmptyMessage(0);
				return false;
			}
		});
		attendListView.setAdapter(attendListAdapter);
		// Load-more stays off until a reply reports that more rows exist.
		attendListView.setPullLoadEnable(false);
		attendListView.setDivider(mContext.getResources().getDrawable(
						R.drawable.shepi_divider)) ;
		attendListView.setXListViewListener(new XListView.IXListViewListener() {
					public void onRefresh() {
						getAttendData(ListType, 0, false, true, false);
						// Refresh always asks for offset 0 and then leaves offsetCount at 1, so
						// the following load-more requests offset 20.
						offsetCount =0;
						offsetCount++;
					}

					public void onLoadMore() {
						loadMoreDate();
					}
		});

	}
  
	public XListView getAttendListView(){
		return attendListView;
	}

	/**
	 * Requests the next page as a load-more (neither initial nor refresh) and lets the
	 * four-argument overload compute the offset from offsetCount.
	 */
	private void loadMoreDate() {
		getAttendData(false, ListType, false, true);
	}
	
	/**
	 * Builds and sends one page request. Offset 0 turns load-more off until the reply decides
	 * again; isInitial also empties the list and shows the waiting plate, which onPostExecute
	 * removes.
	 */
	public void getAttendData(int filter,int offset,boolean isInitial,boolean isRefresh,boolean isLoadMore) {
		if(0==offset){
			attendListView.setPullLoadEnable(false);
		}
		if (isInitial) {
			Helper.cleanList(attendListAdapter, attendListTotal);
		}
		Helper.hideNoData(pActivity.noData);
		HttpPost post = new HttpPost(requestUrl
				.req(RequestURL.Path.Att));
		JSONObject params = new JSONObject();
		try {
			// The page size 20 must match the 20 used to compute offsets in the overload below.
			params.put("limit",20);
			params.put("offset",offset);
			params.put("filter", filter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(params.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		CAMLog.v("respone", "request" + params.toString());
		post.setEntity(entity);
		if (isInitial) {
			Helper.waitingOn(pActivity.bafflePlate);
		}
		HttpJson json = new HttpJson(post);
		// No handler or task map is passed to the base task; the three flags travel with the task
		// so the reply knows how to merge.
		new DoQueryAttendence(mContext,null,null,
				isInitial,isRefresh,isLoadMore).execute(json);
	}

	
	/**
	 * Picks the offset from offsetCount. For example, an initial call sends offset 0 and leaves
	 * offsetCount at 1; a load-more then sends 20 and sets it to 2; the next sends 40.
	 */
	public void getAttendData(boolean isInitial,int filter,boolean isRefresh,boolean isLoadMore) {
		if(isInitial){
			getAttendData(filter,0,isInitial,isRefresh,isLoadMore);
			offsetCount =0;
		}else{
			getAttendData(filter,20*offsetCount,isInitial,isRefresh,isLoadMore);			
		}
		offsetCount++;
	}
	
	/**
	 * Merges one reply into the list. A cancelled or failed reply ends any refresh or load-more
	 * animation, turns load-more off and resets the body's last staff-refresh time; a successful
	 * reply is parsed and merged.
	 */
	public class DoQueryAttendence extends BaseAsyncTask{
		private boolean isInitial;
		private boolean isRefresh = false;//标记刷新
		private boolean isLoadmore = false;//标记加载更多
		
		public DoQueryAttendence(Context context,Handler handler,HashMap<UUID, 
				AsyncTask<HttpJson, Integer, JSONObject>> httpTasks,boolean isInitial,boolean isRefresh,boolean isLoadMore) {
			super(context,handler,httpTasks);
			this.isInitial = isInitial;
			this.isRefresh = isRefresh;
			this.isLoadmore = isLoadMore;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The waiting plate is removed for every outcome, including cancellation.
			Helper.waitingOff(pActivity.bafflePlate);
			if(isCancelled()){
				if(isRefresh){
					attendListView.stopRefresh();
					attendListView.setPullLoadEnable(false);	
				}else if(isLoadmore){
					attendListView.stopLoadMore();
					attendListView.setPullLoadEnable(false);
				}		
				if(bodyAttend != null){
					bodyAttend.resetLastRefreshStaffAttTime();
				}
				return ;
			}
			if (!Helper.check(result)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// The error dialog appears only while the activity is alive and on the attendance
				// view; the cleanup below runs either way.
				if(!pActivity.isFinishing()&&pActivity.isAttend()){
					builder.setTitle("查询失败")
					.setView(null)
					.setMessage(Helper.getErrReason(result))
					.setPositiveButton(R.string.dialog_positive,null)
					.show();
				}
				
				if(isRefresh){
					attendListView.stopRefresh();
					attendListView.setPullLoadEnable(false);	
				}else if(isLoadmore){
					attendListView.stopLoadMore();
					attendListView.setPullLoadEnable(false);
				}		
				if(bodyAttend != null){
				    bodyAttend.resetLastRefreshStaffAttTime();
				}
				return;
			} else {
				ArrayList<DataAttend> attendList = new ArrayList<DataAttend>();
				// A missing hasmore key reads as false, which later disables load-more.
				Boolean hasMore = result.optBoolean("hasmore");
				JSONArray jsonList = null;
				// A missing or non-array attendancelist leaves jsonList null, so the loop adds no
				// rows and the initial branch treats the reply as empty.
				try {
					jsonList = result.getJSONArray("attendancelist");
				} catch (JSONException e1) {
				}
				for (int i = 0; jsonList != null && i < jsonList.length(); i++) {
					JSONObject _attend = null;
					long date = 0;
					long check_in = 0;
					long check_out = 0;
					String principal = null;
					// Never filled from the reply, so every row is built with a null abnormal
					// principal.
					String abn_principal = null;
					AttendLocation[] locationlist = null;
					try {
						_attend = (JSONObject) jsonList.get(i);
						// date uses getLong, so a row without it throws and skips the remaining
						// fields, leaving date 0, both check times 0 and principal null; checkin
						// and checkout become -1 only when they alone are absent.
						date = _attend.getLong("date");
						CAMLog.v("respone", "日期" 
							+ DateFormatUtil.LEAVE_DATE_FORMATE.format(date));
						check_in = _attend.optLong("checkin", -1);
						check_out = _attend.optLong("checkout", -1);
						principal = _attend.getString("principal");
						JSONArray locationArray = _attend.optJSONArray("locationlist");
						if(locationArray !=null){
							locationlist = new AttendLocation[locationArray.length()];
							for(int j=0;j<locationlist.length;j++){
								try {
									locationlist[j] = DoQueryMngAttList.parseAttendLocation((JSONObject)locationArray.get(j));
								} catch (Exception e) {
									// one unreadable location drops the whole list
									locationlist = null;
									break;
								}
							}
						}
					} catch (JSONException e) {
					}
					// A row is added even when parsing above failed, holding whatever values were
					// read before the exception.
					DataAttend dataAttend = new DataAttend(date, check_in,
							check_out, principal,abn_principal,locationlist);
					JSONArray jsonArray = _attend.optJSONArray("abnormallist");
					if (jsonArray != null && jsonArray.length() > 0) {
						ArrayList<AbnormalChecked> abnList = new ArrayList<AbnormalChecked>();
						for (int j = 0; j < jsonArray.length(); j++) {
							AbnormalChecked aChecked = new AbnormalChecked();
							JSONObject obj = jsonArray.optJSONObject(j);
							aChecked.setId(obj.optString("id"));
							// An absent checktime is stored as -1 so it can be told apart from a
							// real time.
							if (obj.has("checktime")) {
								aChecked.setCheckTime(obj.optLong("checktime"));
							}else{
								aChecked.setCheckTime(-1);
							}
							aChecked.setResult(obj.optString("result"));
							aChecked.setMemo(obj.optString("memo"));
							aChecked.setPatcheckId(obj.optString("patchcheckid"));
							aChecked.setFaceId(obj.optString("faceid"));
							aChecked.isAudited = obj.optBoolean("isaudited");
							aChecked.enableModify = obj.optBoolean("enableModify");
							// Each abnormal entry takes the day of its parent row.
							aChecked.setDate(date);
							JSONObject jsonLocation = obj.optJSONObject("location");
							// A location is attached only when the entry has one; a missing lat or
							// lng reads as NaN through optDouble.
							if (jsonLocation != null) {
							    Location location = new Location();
							    location.setAddress(jsonLocation.optString("address"));
							    location.setLat(jsonLocation.optDouble("lat"));
							    location.setLng(jsonLocation.optDouble("lng"));
							    aChecked.setLocation(location);
							}
							abnList.add(aChecked);
						}
						dataAttend.setAbnormallist(abnList);
					}
					attendList.add(dataAttend); 
				}
				
				attendListTotal.setAppend(hasMore);	
				// This branch handles a first load that is not a refresh; the flag is then cleared
				// so this task cannot merge as initial again.
				if (isInitial&&(!isRefresh)) {
					isInitial = false;
					// An empty first page shows the no-data view, but only while the activity is
					// on the attendance view.
					if (attendList.size() == 0) {
						if(pActivity.isAttend()){
							attendListView.setPullLoadEnable(false);
							Helper.showNoData(pActivity.noData);
						}
					} else {
						attendListTotal.clear();
						attendListTotal.add(attendList);
						CAMLog.v("respone", "首次");
						// A new adapter is built over the same list, using the body's item click
						// listener and hide handler instead of the ones set up in the constructor.
						attendListAdapter = new AttendListAdapter(mContext,
								attendListTotal,bodyAttend.getAttendItemOnClick(),bodyAttend.getHiddenCombobox());
						attendListView.setAdapter(attendListAdapter);
						attendListView.setPullLoadEnable(hasMore);
					}
					
				} else if(isRefresh) {	
					// Refresh replaces all rows with the first page and stops the refresh
					// animation.
					attendListTotal.clear();
					isRefresh = false;
					attendListTotal.add(attendList);
					CAMLog.v("respone", "刷新");
					attendListView.stopRefresh();
					attendListAdapter.notifyDataSetChanged();
					attendListView.setPullLoadEnable(hasMore);
				} else if(isLoadmore) {
					isLoadmore = false;
					CAMLog.v("respone", "更多");
					// Rows are appended only when the list already holds some, so a load-more
					// reply arriving after the list was emptied adds nothing.
					if (attendListTotal.size() != 0) {
						attendListTotal.add(attendList);
					}
					attendListAdapter.notifyDataSetChanged();
					attendListView.setPullLoadEnable(hasMore);
				}
			}
		}
	}

}
