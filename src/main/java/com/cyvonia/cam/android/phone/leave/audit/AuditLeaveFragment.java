/*
 * Shows a paged list of leave requests for approval, filtered by the list type from the fragment
 * arguments. refreshList or refresh calls requestData, which posts a JSON query for the LAudList
 * path through GetAuditLeaveListTask. The reply comes back through mHandler, which clears
 * runRequest and passes success data to updataView. updataView replaces or appends rows, drops
 * repeated ids and builds one ListAdapter, which gets baffleHandler for the loading overlay and
 * listeners for removed rows and an emptied list.
 */
package com.cyvonia.cam.android.phone.leave.audit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AuditActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.ListAdapter;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditLeaveFragment extends PageList4LeaveFragment<Map<String, Object>>
{
    /**
     * Set once the view exists. refreshList does a first load only after this, and only while the
     * page is visible.
     */
    private boolean isPrepared;
    private View mView;
    private RelativeLayout baffleLayout;
    /**
     * Read from the "type" argument and sent as the request filter. A value of 2 marks the adapter
     * as the total audit list.
     */
    private int type;// 请假审批列表类型
    public boolean isNeedRefreshList = false;
    private ListAdapter leaveAuditAdapter;
    private boolean isRequestBadge = false;
    private boolean isRequestAll = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		Bundle bundle=getArguments();
		// Arguments are read on every view creation, so a recreated view picks up the current type
		// and request flags.
		type = bundle.getInt("type",0);
		isRequestBadge = bundle.getBoolean("is_request_badge",false);
		isRequestAll = bundle.getBoolean("extra_request_all",false);
		// The inflated view is kept across view recreation. A view can have only one parent, so it
		// is detached from its old container before being returned again.
		if(mView!=null)
		{
            ViewGroup parent = (ViewGroup)mView.getParent();
            if (parent != null)
            {
                parent.removeView(mView);
            }
		}
		else
		{
			mView = initUI(inflater, container);
		}
		// A fresh progress overlay is inflated and added to baffleLayout on each call.
		View view = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) view
			.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffleLayout = (RelativeLayout) mView.findViewById(R.id.baffleLayout);
		baffleLayout.addView(view);
		Helper.waitingOff(baffleLayout);
		isPrepared = true;
		return mView;
	}

    @Override
    protected void requestData()
    {
        runRequest = true;
        RequestURL requestURL = CAMApp.getInstance()
				.getRequestUrl();
        String url = requestURL.req(RequestURL.Path.LAudList);
        
        HttpPost post = new HttpPost(url);
        JSONObject json = new JSONObject();
        try
        {
            // Requesting all asks for up to 2000 rows in one call. Otherwise a page of 21 is
            // requested, starting at startIndex.
            if(isRequestAll)
            {
                json.put("limit", 2000);
            }else
            {
                json.put("limit", 21);
            }
	        json.put("offset", startIndex);
	        json.put("filter", type);
	        
	        // Date and staff/department filters come only from an AuditActivity host. Times of
	        // zero or below are left out of the body.
	        if(getActivity() != null && getActivity() instanceof AuditActivity)
	        {
	            AuditActivity activity = (AuditActivity)getActivity();
	            if(activity.startTime > 0)
	            {
	                json.put("filterstarttime", activity.startTime);
	            }
	            if(activity.finishTime > 0)
	            {
	                json.put("filterfinishtime", activity.finishTime);
	            }
	            // Departments and staff share one filterstaffdepts array, told apart by type 0 and
	            // type 1. For 2 departments and 1 staff member it holds three entries, departments
	            // first.
	            JSONArray deptArray = new JSONArray();
	            if(activity.bookDepts != null && activity.bookDepts.size() > 0)
	            {
	                for(int i=0; i<activity.bookDepts.size(); i++)
	                {
	                    JSONObject object = new JSONObject();
	                    object.put("type", 0);//0代表部门
	                    object.put("id", activity.bookDepts.get(i));
	                    deptArray.put(object);
	                }
	            }
	            if(activity.bookStaffs != null && activity.bookStaffs.size() > 0)
	            {
	                for(int i=0; i<activity.bookStaffs.size(); i++)
	                {
	                    JSONObject object = new JSONObject();
	                    object.put("type", 1);//1代表人员
	                    object.put("id", activity.bookStaffs.get(i));
	                    deptArray.put(object);
	                }
	            }
	            json.put("filterstaffdepts", deptArray);
	        }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        
        StringEntity entity = null;
        try
        {
        	CAMLog.v("audit list entity",json.toString());
            entity = new StringEntity(json.toString(), "utf-8");
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        post.setEntity(entity);
        // The task reports back to mHandler, which is where runRequest is cleared.
        if (getActivity() != null)
        {
            new GetAuditLeaveListTask(getActivity(), mHandler, null)
            .execute(new HttpJson(post));
        }
    }

    @Override
    protected void refreshList(boolean isRequest)
    {
        // No new request starts while one is running. Otherwise it loads when the prepared,
        // visible page has not loaded yet or when isNeedRefreshList asks for a reload, in both
        // cases from offset 0.
        if(!runRequest)
        {
            if( (isPrepared && isVisible && !hasLoadOnce) || isNeedRefreshList )
            {
                startIndex = 0;
                if(isRequest)
                {
                	showRefreshView();
                }
                requestData();
            }
        }
    }

    /**
     * Keeps the paging offset in step when the adapter removes a row.
     */
    private class OnRemoveItemListener implements OnRemoveListItem
    {

		@Override
		public void onRemove()
		{
			startIndex--;
		}
    	
    }
    
    /**
     * Shows the error page when the adapter reports that its list became empty.
     */
    private class OnEmptyListListener implements OnEmptyList
    {

		@Override
		public void onEmptyList()
		{
			showErrorPage();
		}
    	
    }
    
    @SuppressWarnings("unchecked")
	private void updataView(ArrayList<Map<String, Object>> mList, boolean hasMore)
    {
        mListView.setPullLoadEnable(hasMore);
        // Offset 0 means a fresh first page: the result replaces mList and the adapter is
        // reattached. Later pages are appended and only notify the adapter.
        if (startIndex == 0)
        {
            this.mList = mList;
            removeDuplicateWithOrder(this.mList);
            if (leaveAuditAdapter == null)
            {
                // Without an activity no adapter can be built, so the method returns before the
                // empty check and onFinishLoad.
                if (getActivity() == null)
                {
                    return;
                }
                leaveAuditAdapter = new ListAdapter(getActivity(), this.mList,
                                                  CAMApp.getInstance()
                                                          .getRequestUrl(),
                                                  CAMApp.getInstance()
																		  .getProportion(), new Handler(),
                		baffleHandler, new OnEmptyListListener(),
                		new OnRemoveItemListener(), mListView);
            }
            else
            {
                leaveAuditAdapter.updateList(this.mList);
            }
            mListView.setAdapter(leaveAuditAdapter);
        }
        else
        {
            this.mList.addAll(mList);
            removeDuplicateWithOrder(this.mList);
            if (leaveAuditAdapter == null)
            {
                if (getActivity() == null)
                {
                    return;
                }
                leaveAuditAdapter = new ListAdapter(getActivity(), this.mList,
                                                  CAMApp.getInstance()
                                                          .getRequestUrl(),
                                                  CAMApp.getInstance()
																		  .getProportion(), new Handler(),
                		baffleHandler, new OnEmptyListListener(),
                		new OnRemoveItemListener(), mListView);
                mListView.setAdapter(leaveAuditAdapter);
            }
            else
            {
                leaveAuditAdapter.notifyDataSetChanged();
            }
        }
        // Set on each update, so the adapter knows whether it is showing the type 2 list.
        leaveAuditAdapter.isOnTotalAuditList = type == 2;
        if(this.mList.size() == 0)
        {
            showErrorPage();
        }else
        {
            showListView();
        }
        onFinishLoad();
    }

    private Handler mHandler = new Handler(new Handler.Callback()
    {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg)
        {
            // Every reply clears runRequest first, so both success and failure let refreshList
            // start again.
            runRequest = false;
            switch (msg.what)
            {
            // What 0 is success: msg.obj holds the rows, and the bundle's hasmore flag enables
            // loading further pages on the list view.
            case 0:
                hasLoadOnce = true;
                isNeedRefreshList = false;
                Bundle bundle = msg.getData();
                ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>)msg.obj;
                boolean isHasMore = bundle.getBoolean("hasmore", false);
                updataView(list, isHasMore);
                // A NeedDealtActivity host also receives the rows of this reply under function 2.
                if(getActivity() != null && getActivity() instanceof NeedDealtActivity)
                {
                    ((NeedDealtActivity)getActivity()).setFunctionList(2, list);

				}
                break;
            // What 2 carries an optional message shown as a toast, and what 4 only shows the error
            // page. Other codes just clear runRequest.
            case 2:
                showErrorPage();
                onFinishLoad();
                if(getActivity() != null && msg.obj != null && msg.obj instanceof String)
                {
                    T.showShort(getActivity(), (String)msg.obj);
                }
                break;
            case 4:
                showErrorPage();
                onFinishLoad();
                break;
            default:
                break;
            }
            return true;
        }
    });

    private Handler baffleHandler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            // What 0 shows the overlay, 1 hides it, and other values are ignored.
            if (msg.what == 0)
            {
                baffleLayout.setVisibility(View.VISIBLE);
            }
            else if (msg.what == 1)
            {
                baffleLayout.setVisibility(View.GONE);
            }
            return true;
        }
    });

    /**
     * Keeps the first row for each id in order and drops later repeats in place: ids A, B, A, C
     * become A, B, C. Rows without an id share one null key, so only the first of them stays.
     */
    private void removeDuplicateWithOrder(List<Map<String, Object>> list) {
        Set<String> set = new HashSet<String>();
        List<Map<String,Object>> newList = new ArrayList<Map<String,Object>>();
        for (Map<String,Object> maps : list){
			if(set.add((String)maps.get("id"))){
				newList.add(maps);
        }
    }
		list.clear();
        list.addAll(newList);
	}
	
	/**
	 * Removes the first row whose leaveid matches and lowers startIndex to keep the next page
	 * offset aligned. An empty or unmatched id changes nothing.
	 */
	public void removeById(String leaveid)
	{
		if(!StringUtil.isEmpty(leaveid))
		{
			for(int i=0; i<mList.size(); i++)
			{
				if(mList.get(i) != null && leaveid.equals((String)mList.get(i).get("leaveid")))
				{
					mList.remove(i);
                    startIndex--;
                    leaveAuditAdapter.notifyDataSetChanged();
					if(mList.size() == 0)
					{
						showErrorPage();
					}
					break;
				}
			}
		}
	}
	
    /**
     * The adapter applies the new audit result and reasons, and if mList is then empty the error
     * page is shown. Nothing happens before the adapter exists.
     */
    public void updateAuditState(String leaveid, int result, ArrayList<String> reasons)
    {
    	if(leaveAuditAdapter != null)
    	{
    		leaveAuditAdapter.updateItemState(leaveid, result, reasons);
    		if(mList != null && mList.size() == 0)
    		{
    			showErrorPage();
    		}
    	}
    }

    /**
     * Unlike refreshList, this reloads from the first page without checking runRequest or the
     * visibility flags.
     */
    public void refresh()
    {
        startIndex = 0;
        requestData();
    }
    
    public void doQueryAuditLeaveById(Context context, Handler handler,
            String recordId)
    {
        // Forwards the lookup of a single audit record to RequestLeave, whose reply goes to the
        // given handler. A null context skips it.
        if (context != null)
        {
            RequestLeave.postLeaveAuditById(context, handler,recordId);
        }
    }
}
