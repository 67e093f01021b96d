/*
 * Shows a paged list of overtime check records, fetched 20 at a time by OvertimeRecordListTask
 * using the type argument and the staff id and time range held by the hosting
 * OvertimeRecordActivity. requestData starts a query, and the reply arrives at mHandler, which on
 * success passes the page to updataView: a startIndex of 0 replaces the list and any other value
 * appends to it. The flags runRequest, hasLoadOnce, isPrepared and isNeedRefreshList decide
 * whether refreshList actually loads. The inflated view is kept and reused across onCreateView
 * calls.
 */
package com.cyvonia.cam.android.application.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.application.activity.OvertimeRecordActivity;
import com.cyvonia.cam.android.application.adapter.OvertimeRecordListAdapter;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.application.task.OvertimeRecordListTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class OvertimeRecordFragment extends BasePageListFragment<OvertimeCheckBean> {
	
    private OvertimeRecordActivity mActivity;
    /**
     * When set, refreshList reloads even after the first load has happened; a successful reply
     * clears it.
     */
    public boolean isNeedRefreshList = false;
    
	private int type;
    private View mView;
    private OvertimeRecordListAdapter adapter;
    private boolean isPrepared;
	
	  @Override
	    public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
            isNeedRefreshList = false;
	    }
	  
	  
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	    	// Requires the fragment to have been given arguments; "type" defaults to 0 and is
	    	// passed to every query.
	    	type = getArguments().getInt("type", 0);
	    	// A reused view must be detached from its old parent before it is returned again,
	    	// since Android refuses to attach a view that already has a parent.
	    	if (mView != null) {
	    		ViewGroup parent = (ViewGroup) mView.getParent();
	    		if (parent != null) {
	    			parent.removeView(mView);
	    		}
	    	} else {
	    		mView = initUI(inflater, container);
	    	}
	    	// refreshList checks this so the first load cannot start before the view exists.
	    	isPrepared = true;
	    	return mView;
	    }
	    
	    @Override
	    protected void requestData() {
	    	// Marks a request as in flight, which blocks refresh() and the first-load path until
	    	// mHandler clears it.
	    	runRequest = true;
	        if (getActivity() == null) {
				return;
			}
	        // The host must be an OvertimeRecordActivity; mHandler later reads baffleLayer through
	        // this field, so a reply depends on this assignment having run.
	        mActivity = (OvertimeRecordActivity) getActivity();
			new OvertimeRecordListTask(getActivity(), mHandler, null).query(type, startIndex, 20, mActivity.staffId, mActivity.startTime, mActivity.endTime);
	    }
	    
	    @Override
	    protected void refreshList(boolean showRefresh) {
	        // Loads on the first time the fragment is prepared, visible and idle, or whenever
	        // isNeedRefreshList is set; becoming visible again after a load does not reload on its
	        // own.
	        if ((isPrepared && isVisible && !runRequest && !hasLoadOnce) || isNeedRefreshList) {
	            startIndex = 0;
	            if (showRefresh) {
	                showRefreshView();
	            }
	            requestData();
	        }
	    }
	    
	    
	    
		
		/**
		 * what 0 carries a HashMap with "list" and "hasmore"; 2 shows the error page plus an
		 * optional String message as a toast; 4 shows the error page silently. Each branch ends by
		 * hiding the activity's baffle layer.
		 */
		private Handler mHandler = new Handler(new Handler.Callback() {
	        @SuppressWarnings("unchecked")
	        @Override
	        public boolean handleMessage(Message msg) {
	            runRequest = false;
	            switch (msg.what) {
	                case 0:
	                    hasLoadOnce = true;
	                    isNeedRefreshList = false;
	                    HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
	                    msg.getData();
	                    ArrayList<OvertimeCheckBean> l = (ArrayList<OvertimeCheckBean>) hashMap
	                            .get("list");
	                    boolean hasHasmoreData = (Boolean) hashMap
	                            .get("hasmore");
	                    updataView(l, hasHasmoreData);
	                    break;
	                case 2:
	                    showErrorPage();
	                    onFinishLoad();
	                    if(getActivity() != null && msg.obj != null) {
	                        T.showShort(getActivity(), (String) msg.obj);
	                    }
	                    break;
	                case 4:
	                    showErrorPage();
	                    onFinishLoad();
	                    break;
	                default:
	                    break;
	            }
	            mActivity.baffleLayer.setVisibility(View.GONE);
	            return true;
	        }
	    });
		
	    @SuppressWarnings("unchecked")
	    private void updataView(ArrayList<OvertimeCheckBean> list,
	            boolean hasHasmoreData) {
	        // Pull-to-load-more stays enabled only while the server reports more data.
	        mListView.setPullLoadEnable(hasHasmoreData);
	        // A startIndex of 0 means a fresh first page, so the list is replaced; any other value
	        // appends the page to the list already shown.
	        if (startIndex == 0) {
	            mList = list;
	            if (null == adapter) {
	            	if (getActivity() == null) {
						return;
					}
	                adapter = new OvertimeRecordListAdapter(getActivity(), mList);
	            } else {
		            adapter.updateList(mList);
	            }
	            
	            mListView.setAdapter(adapter);
	        } else {
	            ((ArrayList<OvertimeCheckBean>) mList).addAll(list);
	            if (null == adapter) {
	            	if (getActivity() == null) {
						return;
					}
	                adapter = new OvertimeRecordListAdapter(getActivity(),
	                        (ArrayList<OvertimeCheckBean>) mList);
	                mListView.setAdapter(adapter);
	            } else {
	                adapter.notifyDataSetChanged();
	            }
	            
	        }
	        // An empty result, after a replace or an append, shows the error page as the empty
	        // state.
	        if (mList.size() == 0) {
	            showErrorPage();
	        } else {
	            showListView();
	        }
	        onFinishLoad();
	    }
	    
	    /**
	     * Removes only the first record whose id matches; an empty id, or an id that is not found,
	     * leaves the list unchanged.
	     */
	    public void removeById(String id) {
	        if (!StringUtil.isEmpty(id)) {
	            for (int i = 0; i < mList.size(); i++) {
	                if (mList.get(i) != null
	                        && id.equals(mList.get(i).getId())) {
	                    mList.remove(i);
	                    adapter.notifyDataSetChanged();
	                    if (mList.size() == 0) {
	                        showErrorPage();
	                    }
	                    return;
	                }
	            }
	        }
	    }
	    
	    /**
	     * Unlike refreshList, this ignores the visibility and loaded-once flags and only refuses
	     * while a request is still running.
	     */
	    public void refresh(boolean showRefresh) {
	        if (runRequest) {
	            return;
	        }
	        startIndex = 0;
	        if (showRefresh) {
	            showRefreshView();
	        }
	        requestData();
	    }


	
}
