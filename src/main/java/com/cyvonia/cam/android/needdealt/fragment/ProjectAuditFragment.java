/*
 * Lists project work items awaiting audit and lets the user approve or reject selected items. The
 * type argument is sent as "filter" to auditProjectWork in 20-row pages, or one request of up to
 * 2000 rows when isRequestAll is set, with startIndex as the offset. The reply reaches mHandler as
 * a map holding "projectworks" and "hasmore". The adapter's selection callback keeps selectCount
 * in step and wires NeedDealtActivity's four bottom buttons. Confirm posts action 1 with the
 * selected ids to ProjectAudit behind a blocking overlay, and AuditHandler removes approved rows
 * and broadcasts their ids. Reject hands the selected ids to ProjectRejectActivity.
 */
package com.cyvonia.cam.android.needdealt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.remind.GetAttdRemindTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.activity.ProjectRejectActivity;
import com.cyvonia.cam.android.project.adapter.AuditListAdapter;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.task.ProjectAutitTask;
import com.cyvonia.cam.android.project.task.QueryProjectWorkTask;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectAuditFragment extends BasePageListFragment<ProjectWork> {
    
    private View mView;
    private AuditListAdapter adapter = null;
    private NeedDealtActivity needDealtActivity;
    /**
     * Number of selected rows. It goes up or down per adapter callback, is set to the list size by
     * select-all, and is reset to 0 by cancel, a successful audit and clearSelect.
     */
    private int selectCount;
    private int type;
    private boolean isPrepared;
    
    public boolean isNeedRefreshList = false;
    /** 是否需要请求角标 */
    private boolean isRequestBadge = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
    }
    
    /**
     * 设置底部按钮
     */
    private void initBottomBtns() {
        // Runs on every selection change and rebinds labels and listeners. It is the only place
        // needDealtActivity is assigned, so the button listeners and AuditHandler can use it once
        // the bar has been shown. Cancel and select-all share SetSelectAll with false and true.
        if(getActivity() instanceof NeedDealtActivity) {
            needDealtActivity = (NeedDealtActivity)getActivity();
            needDealtActivity.btnTv3.setVisibility(View.VISIBLE);
            needDealtActivity.btnTv0.setText("取消");
            needDealtActivity.btnTv1.setText("全选");
            needDealtActivity.btnTv2.setText("驳回");
            needDealtActivity.btnTv3.setText("确认");
            needDealtActivity.btnTv0.setOnClickListener(new SetSelectAll(false));
            needDealtActivity.btnTv1.setOnClickListener(new SetSelectAll(true));
            needDealtActivity.btnTv2.setOnClickListener(new RejectListener());
            needDealtActivity.btnTv3.setOnClickListener(new PassListener());
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Reads the filter type (default 0), whether to also fetch the badge count, and the
        // inherited request-all flag.
        type = bundle.getInt("type", 0);
        isRequestBadge = bundle.getBoolean("is_request_badge", false);
        this.isRequestAll = bundle.getBoolean("extra_request_all", false);
        if (mView != null) {
            ViewGroup p = (ViewGroup)mView.getParent();
            if (p != null)
                p.removeView(mView);
        } else {
            mView = initUI(inflater, container);
        }
        isPrepared = true;
        return mView;
    }
    
    @Override
    protected void requestData() {
        runRequest = true;
        // The query task reports to mHandler.
        QueryProjectWorkTask qt = new QueryProjectWorkTask(getActivity(),
                mHandler, null);
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.auditProjectWork));
        StringEntity se;
        try {
            JSONObject json = new JSONObject();
            json.put("filter", type);
            // Either one request of up to 2000 rows or pages of 20. For example, the second page
            // is offset 20, limit 20.
            if(isRequestAll){
                json.put("limit", 2000);
            }else{
                json.put("limit", 20);
            }
            json.put("offset", startIndex);
            se = new StringEntity(json.toString(), "utf-8");
            httpPost.setEntity(se);
            qt.execute(new HttpJson(httpPost));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 刷新待审批列表
     */
    @Override
    protected void refreshList(boolean showDialog) {
        // Same conditions as the list gate: load once when prepared and visible with nothing
        // running, or whenever isNeedRefreshList is forced.
        if ((isPrepared && isVisible && !runRequest && !hasLoadOnce) || isNeedRefreshList) {
            startIndex = 0;
            if (showDialog){
                showRefreshView();
            }
            requestData();
            
            // The badge count is fetched alongside the list only when the argument requested it.
            if(isRequestBadge){
                requestBadge();
            }
        }
    }
    
    /**
     * 请求角标
     */
    private void requestBadge(){
        if(getActivity() != null){
            // The result is delivered to showbadgeHandler.
            new GetAttdRemindTask(getActivity(), showbadgeHandler, null).exe(7);
        }
    }
    
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what 0 carries a map with the rows and a Boolean "hasmore", which must be
            // present to unbox. 1 is an error with an optional String toast, and 4 is an error
            // with no message.
            runRequest = false;
            switch (msg.what) {
                case 0:
                    hasLoadOnce = true;
                    isNeedRefreshList = false;
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> hashmap = (HashMap<String, Object>) msg
                            .obj;
                    ArrayList<ProjectWork> workrs = (ArrayList<ProjectWork>) hashmap
                            .get("projectworks");
                    boolean hasMore = (Boolean)hashmap.get("hasmore");
                    updataView(workrs, hasMore);
                    if(getActivity() != null && getActivity() instanceof NeedDealtActivity){
                        ((NeedDealtActivity)getActivity()).setFunctionList(9, workrs);
                    }
                    break;
                case 1:
                    showErrorPage();
                    onFinishLoad();
                    if(getActivity() != null && msg.obj != null && msg.obj instanceof String){
                        String errorMsg = (String)msg.obj;
                        com.cyvonia.cam.android.phone.util.T.showShort(ProjectAuditFragment.this.getActivity(), errorMsg);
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
    
    /** 更新角标 */
    private Handler showbadgeHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                setTabBadge();
            }
        };
    };
    
    private void updataView(ArrayList<ProjectWork> workrs, boolean hasMore) {
        // Replaces the list when startIndex is 0 and appends otherwise. The adapter is created
        // lazily, and the method returns early if the fragment is detached before an adapter
        // exists.
        mListView.setPullLoadEnable(hasMore);
        if (startIndex == 0) {
            this.mList = workrs;
            if (adapter == null) {
                if (getActivity() == null) {
                    return;
                }
                adapter = new AuditListAdapter(getActivity(), CAMApp
                        .getInstance(), workrs);
            } else {
                adapter.setList(mList);
            }
            mListView.setAdapter(adapter);
        } else {
            mList.addAll(workrs);
            if (adapter == null) {
                if (getActivity() == null) {
                    return;
                }
                adapter = new AuditListAdapter(getActivity(), CAMApp
                        .getInstance(), workrs);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        // The selection callback is reinstalled after every load. The adapter is expected to have
        // toggled the row's selected state before calling it, so updateSelectCount can read the
        // new state.
        adapter.setSelectCallBack(new AuditListAdapter.SelectCallBack() {

            @Override
            public void onListenSeleFiles(String id) {
                ProjectAuditFragment.this.updateSelectCount(id);
                if (getActivity() instanceof NeedDealtActivity) {
                    initBottomBtns();
                    // For example, selecting one row gives a count of 1 and shows the bar, and
                    // deselecting it returns the count to 0 and hides the bar.
                    if (selectCount > 0) {
                        needDealtActivity.bottomLay.setVisibility(View.VISIBLE);
                    } else {
                        needDealtActivity.bottomLay.setVisibility(View.GONE);
                    }
                }
            }

            // The map-based overload is ignored here.
            @Override
            public void onListenSeleFiles(HashMap<String, ProjectWork> id) {

            }
        });
        if (mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }
    
    private class OnEmptyListListener implements OnEmptyList{
        @Override
        public void onEmptyList() {
            showErrorPage();
        }
    }
    /**
     * 获取选中的项目id
     */
    private JSONArray getProjectIds() {
        // Ids are returned in list order.
        JSONArray array = new JSONArray();
        for (int i = 0; i < mList.size(); i++) {
            ProjectWork work = mList.get(i);
            if (work.isSelected()) {
                array.put(work.getId());
            }
        }
        return array;
    }
    
    /**
     * 点击条目更新已选择计数
     */
    private void updateSelectCount(String id) {
        // Adjusts the count by one for the first row with this id: up if it is now selected, down
        // if not.
        for (int i = 0; i < mList.size(); i++) {
            ProjectWork work = mList.get(i);
            if (work.getId().equals(id)) {
                if (work.isSelected()) {
                    selectCount++;
                } else {
                    selectCount--;
                }
                break;
            }
        }
    }
    
    /**
     * 驳回
     */
    class RejectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            
            // Gathers selected ids in list order. The reject screen is opened only when the host
            // is NeedDealtActivity, and it is tagged with function 9.
            ArrayList<String> ids = new ArrayList<String>();
            for (int i = 0; i < mList.size(); i++) {
                ProjectWork work = mList.get(i);
                if (work.isSelected()) {
                    ids.add(work.getId());
                }
            }
            Intent intent = new Intent();
            intent.putExtra("ids", ids);
            intent.setClass(getActivity(), ProjectRejectActivity.class);
            
            if(getActivity() instanceof NeedDealtActivity) {
                intent.putExtra("function", 9);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        }
        
    }
    
    /**
     * 审批
     */
    class PassListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Shows the overlay through baffleHandler before the audit request. AuditHandler hides
            // it on any non-null reply.
            baffleHandler.sendEmptyMessage(0);
            JSONArray array = getProjectIds();
            ProjectAutitTask projectAutiTask = new ProjectAutitTask(getActivity(),
                    new AuditHandler(), null);
            HttpPost httpRequest = new HttpPost(CAMApp.getInstance()
                    .getRequestUrl().req(RequestURL.Path.ProjectAudit));
            StringEntity se;
            try {
                JSONObject json = new JSONObject();
                // Action 1 is the approve action, applied to every selected id at once.
                json.put("action", 1);
                json.put("ids", array);
                se = new StringEntity(json.toString(), "utf-8");
                httpRequest.setEntity(se);
                projectAutiTask.execute(new HttpJson(httpRequest));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /** 显示/隐藏遮罩 */
    private Handler baffleHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                showHideBaffle(true);
            }else if(msg.what == 1){
                showHideBaffle(false);
            }
        };
    };
    
    /**
     * 审批操作结果
     */
    private class AuditHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // The overlay is hidden before the reply is examined, so it also goes away on failure.
            baffleHandler.sendEmptyMessage(1);
            switch (msg.what) {
                case 0:
                    com.cyvonia.cam.android.phone.util.T.showLong(CAMApp.getInstance(),"审批成功");
                    if (getActivity() instanceof NeedDealtActivity) {
                        needDealtActivity.bottomLay.setVisibility(View.GONE);
                        selectCount = 0;
                    }
                    // Splits the rows into kept unselected rows and approved ids. For example,
                    // [a*, b, c*] keeps [b] and broadcasts [a, c].
                    ArrayList<ProjectWork> list = new ArrayList<ProjectWork>();
                    ArrayList<String> ids = new ArrayList<String>();
                    for (int i = 0; i < mList.size(); i++) {
                        ProjectWork newList = mList.get(i);
                        if (!newList.isSelected()) {
                            list.add(newList);
                        } else {
                            ids.add(newList.getId());
                        }
                    }
                    // Clears and refills the same list instance instead of assigning a new one, so
                    // anything holding mList sees the trimmed rows.
                    mList.clear();
                    mList.addAll(list);

                    adapter.setList(mList);
                    adapter.notifyDataSetChanged();

                    if (mList.size() == 0) {
                        showErrorPage();
                    }
                    if (getActivity() instanceof NeedDealtActivity) {
                        // Tells other receivers which ids under function 9 were approved, so they
                        // can drop them too.
                        Intent intent = new Intent("upload_todo_list_filter");
                        intent.putExtra("function", 9);
                        intent.putExtra("ids", ids);
                        getActivity().sendBroadcast(intent);
                    }
                    break;
                case 1:
                    // 展示错误信息
                    if (msg.obj != null && msg.obj instanceof String){
                        String error = (String)msg.obj;
                        if(StringUtil.isEmpty(error)){
                            com.cyvonia.cam.android.phone.util.T.showLong(CAMApp.getInstance(),"审批失败");
                        }else{
                            com.cyvonia.cam.android.phone.util.T.showLong(CAMApp.getInstance(),error);
                        }
                    }
                    break;
            }
        }
    }
    
    class SetSelectAll implements View.OnClickListener {
        /**
         * True selects every row, false deselects every row.
         */
        boolean result;
        
        public SetSelectAll(boolean result) {
            this.result = result;
        }
        
        @Override
        public void onClick(View arg0) {
            for (int i = 0; i < mList.size(); i++) {
                ProjectWork work = mList.get(i);
                work.setSelected(result);
            }
            // Select-all sets the count to the full list size, for example 5 rows gives 5. Cancel
            // resets it to 0 and hides the bottom bar.
            if (result == true) {
                selectCount = mList.size();
            } else {
                selectCount = 0;
                needDealtActivity.bottomLay.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        
    }
    
    /**
     * 单个审批操作后，需要将该条目移除数据集合
     * */
    public void removeById(String id){
        // Removes only the first matching row, ignores an empty id, and shows the error page if
        // that empties the list.
        if(StringUtil.isEmpty(id)){
            return;
        }
        
        for(int i=0;i<mList.size();i++){
            if(mList.get(i) != null && id.equals(mList.get(i).getId())){
                mList.remove(i);
                if (mList.size() == 0) {
                    showErrorPage();
                }
                break;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Rebuilds the list, keeping rows whose id is not in ids and dropping null rows. For example,
     * ids [b] applied to [a, null, b] leaves [a].
     */
    public void removeByIds(ArrayList<String> ids){
        ArrayList<ProjectWork> news = new ArrayList<ProjectWork>();
        for(int i=0;i<mList.size();i++){
            ProjectWork work = mList.get(i);
            
            if(work == null){
                continue;
            }
            
            boolean exist = false;
            
            for(int j=0;j<ids.size();j++){
                if(ids.get(j).equals(work.getId())){
                    exist = true;
                    break;
                }
            }
            
            if(!exist){
                news.add(work);
            }
        }
        mList.clear();
        mList.addAll(news);
        
        if (adapter != null) {
            adapter.setList(mList);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Reloads from offset 0 with no refresh view and none of refreshList's conditions.
     */
    public void refresh(){
        startIndex = 0;
        requestData();
    }
    
    public void setTabBadge(){
        if (getActivity() !=null) {
            
            boolean isNeedDealtActivity = getActivity() instanceof NeedDealtActivity;
        }
    }

    /** 重置已选择list */
    public void clearSelect(){
        // Does nothing, including leaving the count unchanged, when the list is null or empty.
        if(mList != null && mList.size() > 0){
            for(int i=0;i<mList.size();i++){
                ProjectWork work = mList.get(i);
                if(work != null){
                    work.setSelected(false);
                }
            }

            selectCount = 0;

            if(adapter != null){
                // 同时清除适配器中的已选集合
                adapter.getSeleWork().clear();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
