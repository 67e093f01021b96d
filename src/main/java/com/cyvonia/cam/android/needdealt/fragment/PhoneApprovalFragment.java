package com.cyvonia.cam.android.needdealt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.adapter.PhoneApprovalAdapter;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.task.GetExternalTodoListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneApprovalFragment extends BasePageListFragment<ExternalDealtBean> {
    
    /**
     * The inflated view is kept across onCreateView calls so the same view tree is reused whenever
     * the fragment's view is rebuilt.
     */
    private View mView;
    private PhoneApprovalAdapter phoneApprovalAdapter;
    private NeedDealtActivity needDealtActivity;
    private String typeid;
    private boolean isPrepared;
    
    /**
     * Public override flag: when true, refreshList reloads regardless of its other conditions. It
     * is cleared only by a successful load.
     */
    public boolean isNeedRefreshList = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
        
        // The host is cached only when it is a NeedDealtActivity, so later uses null-check it.
        if(getActivity() instanceof NeedDealtActivity) {
            needDealtActivity = (NeedDealtActivity)getActivity();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        Bundle bundle = getArguments();
        // Assumes arguments were supplied. The type id is both sent in the request body and used
        // as the key when results are passed to the host.
        this.typeid = bundle.getString("typeid");
        
        // A reused view may still be attached to the previous container. Android refuses to add a
        // child that already has a parent, so it is detached first.
        if (mView != null) {
            ViewGroup p = (ViewGroup)mView.getParent();
            if (p != null)
                p.removeView(mView);
        } else {
            mView = initUI(inflater, container);
        }
        // Marks the view as ready, which is one of the conditions refreshList checks before
        // loading.
        isPrepared = true;
        return mView;
    }
    
    @Override
    protected void requestData() {
        // Set before sending so refreshList will not start a second request until mHandler clears
        // the flag on any reply.
        runRequest = true;
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.Todo));
        JSONObject json = new JSONObject();
        StringEntity postEntity = null;
        // JSON or encoding failures are only printed, and the request is still built with whatever
        // entity resulted.
        try {
            json.put("typeid", typeid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            postEntity = new StringEntity(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpPost.setEntity(postEntity);
        
        // The task needs a Context, so no request is started while the fragment is detached.
        if(getActivity() != null){
            GetExternalTodoListTask getTodoListTask = new GetExternalTodoListTask(getActivity(), mHandler, null, typeid);
            getTodoListTask.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(httpPost));
        }
    }
    
    @Override
    protected void refreshList(boolean showDialog) {
        // The first visible call after the view is prepared loads once. Later calls are skipped
        // once hasLoadOnce is set, unless a caller sets isNeedRefreshList to true.
        if ((isPrepared && isVisible && !runRequest && !hasLoadOnce) || isNeedRefreshList) {
            // An offset of zero makes updataView replace the list instead of appending to it.
            startIndex = 0;
            if (showDialog){
                showRefreshView();
            }
            // The host's bottom action bar and EB layout are hidden while the list reloads.
            if(needDealtActivity != null) {
                needDealtActivity.bottomLay.setVisibility(View.GONE);
                needDealtActivity.setEBLayoutVisibility(View.GONE);
            }
            requestData();
        }
    }
    
    /**
     * msg.what 0 carries the bean list in obj and a "hasmore" boolean in its data bundle. 2 is an
     * error with an optional String shown as a toast, and 4 is an error without a message.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            runRequest = false;
            switch (msg.what) {
                case 0:
                    hasLoadOnce = true;
                    isNeedRefreshList = false;
                    Bundle data = msg.getData();
                    @SuppressWarnings("unchecked")
                    ArrayList<ExternalDealtBean> beans = (ArrayList<ExternalDealtBean>) msg.obj;
                    boolean hasMore = data.getBoolean("hasmore", false);
                    updataView(beans, hasMore);
                    // Passes the loaded beans to the host keyed by this fragment's type id.
                    if (getActivity() != null && getActivity() instanceof NeedDealtActivity) {
                        ((NeedDealtActivity) getActivity()).setFunctionList(typeid,beans);
                    }
                    break;
                case 2:
                    showErrorPage();
                    onFinishLoad();
                    if (getActivity() != null && msg.obj != null && msg.obj instanceof String) {
                        String error = (String)msg.obj;
                        com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), error);
                    }
                    break;
                case 4:
                    showErrorPage();
                    onFinishLoad();
                    break;
            }
            return true;
        }
    });
    
    /**
     * 更新数据
     * @param beans
     * @param hasMore
     */
    private void updataView(ArrayList<ExternalDealtBean> beans, boolean hasMore) {
        // When startIndex is 0, the new list becomes mList and the existing adapter is reused
        // through setList. Otherwise the rows are appended. If the fragment is detached before an
        // adapter exists, the method returns without finishing the load state.
        mListView.setDividerHeight(0);
        // Pull-to-load-more is enabled only while the server reports more rows.
        mListView.setPullLoadEnable(hasMore);
        
        if (startIndex == 0) {
            mList = beans;
            if (phoneApprovalAdapter == null) {
                if (getActivity() == null) {
                    return;
                }
                phoneApprovalAdapter = new PhoneApprovalAdapter(getActivity(),
                        mList, mListView, new OnEmptyListListener());
            } else {
                phoneApprovalAdapter.setList(mList);
            }
            mListView.setAdapter(phoneApprovalAdapter);
        } else {
            mList.addAll(beans);
            if (phoneApprovalAdapter == null) {
                if (getActivity() == null) {
                    return;
                }
                phoneApprovalAdapter = new PhoneApprovalAdapter(getActivity(),
                        mList, mListView, new OnEmptyListListener());
                mListView.setAdapter(phoneApprovalAdapter);
            } else {
                phoneApprovalAdapter.notifyDataSetChanged();
            }
        }
        // An empty result shows the error page in place of the list.
        if (mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }
    
    /**
     * The adapter calls this when its rows run out, for example after items are removed.
     */
    private class OnEmptyListListener implements OnEmptyList{
        @Override
        public void onEmptyList() {
            showErrorPage();
        }
    }
    
    /**
     * Collects action names across the selected rows, each name once, in first-seen order. For
     * example, selected A with [approve, reject] and selected B with [approve] yields [approve,
     * reject]. Requires mList to have been loaded.
     */
    public ArrayList<String> getSelectExternalActions(){
        ArrayList<String> result = new ArrayList<String>();
        
        ArrayList<ExternalDealtBean> extList = mList;
        for(int i=0;i<extList.size();i++){
            ExternalDealtBean dealtbean = extList.get(i);
            
            if(dealtbean.isSelect){
                if(dealtbean.actionList != null){
                    
                    for(int j=0;j<dealtbean.actionList.size();j++){
                        CustAction action = dealtbean.actionList.get(j);
                        // 去重：每个操作名只添加一次
                        if(!result.contains(action.name)){
                            result.add(action.name);
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Removes only the first row whose id matches and ignores an empty id. The adapter is notified
     * even when nothing matched.
     */
    public void removeById(String id){
        if(StringUtil.isEmpty(id)){
            return;
        }
        
        for(int i=0;i<mList.size();i++){
            if(mList.get(i) != null && id.equals(mList.get(i).id)){
                mList.remove(i);
                if (mList.size() == 0) {
                    showErrorPage();
                }
                break;
            }
        }
        if (phoneApprovalAdapter != null) {
            phoneApprovalAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Unlike refreshList, this skips every condition and always shows the refresh view and
     * requests.
     */
    public void refresh(){
        startIndex = 0;
        showRefreshView();
        requestData();
    }
}
