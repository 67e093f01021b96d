package com.cyvonia.cam.android.needdealt.fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.expensemanage.bean.BaoXiaoBean;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.adapter.AllAdapter;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.needdealt.task.GetNeedDealtListTask;
import com.cyvonia.cam.android.nvwa.bean.NvwaTodo;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.bean.AttendanceChatBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.rulechange.bean.RuleChange;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AllListFragment extends AllTodoListFragment<NeedDealtBean> {
    private int type;
    /** * 为true时 全部list重新加载 */
    public boolean isNeedRefreshList = false;
    
    private AllAdapter allAdapter;
    private View mView;
    private NeedDealtActivity maActivity;
    private boolean isPrepared;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A newly created fragment never starts with a forced reload.
        isNeedRefreshList = false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle b = getArguments();
        type = b.getInt("type", 0);
        // The view is created once and reused; when the fragment view is rebuilt it is first
        // detached from its old parent, because a view can belong to only one parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = initUI(inflater, container);
        }
        // refreshList waits for this flag, so no load starts before the view exists.
        isPrepared = true;
        return mView;
    }
    
    /**
     * The context must be a NeedDealtActivity, otherwise the cast throws ClassCastException.
     */
    public void setContext(Context aContext)
    {
        maActivity = (NeedDealtActivity)aContext;
    }
    
    @Override
    protected void requestData() {
        // The flag is set before the request is sent, so a second refreshList call made meanwhile
        // does not start a duplicate load.
        runRequest = true;
        HttpPost httprequest = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.Todo));
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body names only the function code taken from the fragment arguments, for
            // example {"function":0} when no "type" was passed.
            jsonObject.put("function", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httprequest.setEntity(entity);
        // No task is started once the fragment is detached from its activity, since the task needs
        // a context.
        if (getActivity() != null) {
            new GetNeedDealtListTask(getActivity(), mHandler, null)
                    .executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
                            new HttpJson(httprequest));
        }
    }
    
    @Override
    protected void refreshList(boolean showLoadding) {
        // A load runs only once the view exists, the page is visible, no request is in flight and
        // nothing has loaded yet; isNeedRefreshList bypasses all four checks to force a full
        // reload.
        if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
                || isNeedRefreshList) {
            // Paging restarts from the first item, because the whole list is requested again.
            startIndex = 0;
            if (showLoadding) {
                showRefreshView();
            }
            // maActivity is set only through setContext, so it can still be null here and the
            // bottom bars are then left as they are.
            if( maActivity != null )
            {
                maActivity.bottomLay.setVisibility(View.GONE);
                maActivity.setEBLayoutVisibility(View.GONE);
            }
            requestData();
        }
    }

    /**
     * The error page stands in for the list whenever no group is left.
     */
    private void isNeedShowErrPage(){
        if (mList == null || mList.size() <= 0) {
            showErrorPage();
        }
    }
    
    /**
     * True when the list was never loaded or every group has been removed.
     */
    public boolean isNodata(){
        return (mList == null || mList.size() <= 0)?true:false;
    }
    /**
     * Finds the first group with this function code and swaps in the new item list; an empty or
     * null list removes the group instead. Only the first match is touched, and nothing happens if
     * no group matches.
     */
    public <E> void updateFunctionList(int function, ArrayList<E> list) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        for (int j = 0; j < mList.size(); j++) {
            NeedDealtBean needDealtBean = mList.get(j);
            if (needDealtBean.getFunction() == function) {
                if (list == null || list.size() == 0) {
                    // Returning right after the removal keeps the shifted index j from being used
                    // again.
                    mList.remove(j);
                    isNeedShowErrPage();
                } else {
                    needDealtBean.setFunctionList(list);
                }
                if (allAdapter != null) {
                    allAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }
    /**
     * Same as the function-code overload, but only for groups with function code 9797 whose typeId
     * matches. An empty typeId changes nothing.
     */
    public <E> void updateFunctionList(String typeId, ArrayList<E> list) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        if(StringUtil.isEmpty(typeId)){
            return;
        }
        for (int j = 0; j < mList.size(); j++) {
            NeedDealtBean needDealtBean = mList.get(j);
            // Null entries in the list are skipped rather than compared.
            if (needDealtBean != null ){
                               
                if(9797 == needDealtBean.getFunction() && typeId.equals(needDealtBean.getTypeId())){
                    if (list == null || list.size() == 0) {
                        mList.remove(j);
                        isNeedShowErrPage();
                    } else {
                        needDealtBean.setFunctionList(list);
                    }
                    if (allAdapter != null) {
                        allAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }
    
    
    /**
     * 外部接入审批成功后，删除list对应
     * @return 是否应该删除list
     */
    public boolean updateExternalTodo(String aId, String groupTypeId) {
        // Only the first group with function code 9797 and this groupTypeId is searched; the break
        // below stops the scan even when the item is not found. Returns true when the whole group
        // was removed.
        for (int i = 0; i < mList.size(); i++) {
            String typeId = mList.get(i).getTypeId();
            if (mList.get(i).getFunction() == 9797 && groupTypeId.equals(typeId)) {
                ArrayList<ExternalDealtBean> functionList2 = mList.get(i).getFunctionList();
                // A group that is already empty is dropped at once without looking for the item.
                if (functionList2 != null && functionList2.size() == 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    return true;
                }
                for (int j = 0; j < functionList2.size(); j++) {
                    ExternalDealtBean bean = (ExternalDealtBean) functionList2.get(j);
                    if (!StringUtil.isEmpty(aId) && aId.equals(bean.id)) {
                        // The item is removed in place, so it also disappears from the group the
                        // adapter is showing.
                        functionList2.remove(j);
                        // When the last item of a group goes, the group goes too, and the error
                        // page shows if no group is left.
                        if (functionList2 != null && functionList2.size() == 0) {
                            mList.remove(i);
                            allAdapter.notifyDataSetChanged();
                            isNeedShowErrPage();
                            return true;
                        }
                        allAdapter.notifyDataSetChanged();
                        return false;
                    }
                }
                break;
            }

        }
        return false;
    }
    
    /**
     * 加签审批成功后，变颜色
     */
    public void afterAddsignReqStaff(String aId, String groupTypeId) {
        // After an added-signer approval, every action of the matching item has its isrequeststaff
        // flag cleared, so the adapter can draw it differently. Only the first matching item is
        // changed.
        for (int i = 0; i < mList.size(); i++) {
            String typeId = mList.get(i).getTypeId();
            if (mList.get(i).getFunction() == 9797 && groupTypeId.equals(typeId)) {
                ArrayList<ExternalDealtBean> functionList2 = mList.get(i).getFunctionList();
                for (int j = 0; j < functionList2.size(); j++) {
                    ExternalDealtBean bean = functionList2.get(j);
                    if (!StringUtil.isEmpty(aId) && aId.equals(bean.id)) {
                        if (bean.actionList != null && bean.actionList.size() > 0) {
                            for (int m = 0; m < bean.actionList.size(); m++) {
                                bean.actionList.get(m).isrequeststaff = false;
                            }
                        }
                        allAdapter.notifyDataSetChanged();
                        return;
                    }
                }

            }

        }

    }
    
    /**
     * 手机审批成功后，删除list对应
     * @return 是否应该删除list
     */
    public boolean updatePhoneApproval(String aId , String groupTypeId ) {
        // Works like updateExternalTodo, but for groups with function code 19.
        for (int i = 0; i < mList.size(); i++) {
            String typeId = mList.get(i).getTypeId();
            if (mList.get(i).getFunction() == 19 && groupTypeId.equals(typeId)) {
                ArrayList<ExternalDealtBean> functionList2 = mList.get(i).getFunctionList();
                if (functionList2 != null && functionList2.size() == 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    return true;
                }
                for (int j = 0; j < functionList2.size(); j++) {
                    ExternalDealtBean bean = (ExternalDealtBean)functionList2.get(j);
                    if (!StringUtil.isEmpty(aId) && aId.equals(bean.id)) {
                        functionList2.remove(j);
                        if (functionList2 != null && functionList2.size() == 0) {
                            mList.remove(i);
                            allAdapter.notifyDataSetChanged();
                            isNeedShowErrPage();
                            return true;
                        }
                        allAdapter.notifyDataSetChanged();
                        return false;
                    }
                }
                break;
            }
            
        }
        return false;
    }
    
    /**
     * 女娲账单
     */
    public boolean updateNvwaBill(String aId , String groupTypeId ) {
        // Works like updateExternalTodo, but for groups with function code 26 whose items are
        // NvwaTodo.
        for (int i = 0; i < mList.size(); i++) {
            String typeId = mList.get(i).getTypeId();
            if (mList.get(i).getFunction() == 26 && groupTypeId.equals(typeId)) {
                ArrayList<NvwaTodo> functionList2 = mList.get(i).getFunctionList();
                if (functionList2 != null && functionList2.size() == 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    return true;
                }
                for (int j = 0; j < functionList2.size(); j++) {
                    NvwaTodo bean = (NvwaTodo)functionList2.get(j);
                    if (!StringUtil.isEmpty(aId) && aId.equals(bean.id)) {
                        functionList2.remove(j);
                        if (functionList2 != null && functionList2.size() == 0) {
                            mList.remove(i);
                            allAdapter.notifyDataSetChanged();
                            isNeedShowErrPage();
                            return true;
                        }
                        allAdapter.notifyDataSetChanged();
                        return false;
                    }
                }
                break;
            }
            
        }
        return false;
    }


    /**
     * 更新考勤list
     */
    public boolean updateAttd(ArrayList<String> ids ,int afunction) {
        // Removes every item whose id is in ids from the first group with this function code.
        // Returns true when the group became empty and was removed, false otherwise, including
        // when no group matches.
        for (int i = 0; i < mList.size(); i++) {
            if (afunction == mList.get(i).getFunction()) {
                ArrayList<DataAttend4Aud> functionList2 = mList.get(i).getFunctionList();
                for (int q = 0; q < functionList2.size(); q++) {
                    DataAttend4Aud abstractAttendDataList = functionList2.get(q);
                    for( int w = 0; w < ids.size() ; w++ ){
                        String id = ids.get(w);
                        if (!StringUtil.isEmpty(id) && id.equals(abstractAttendDataList.getId())) {
                            // After a removal the next item has moved into slot q; stepping q back
                            // makes the outer loop check it, and the break stops comparing the
                            // removed item with the remaining ids.
                            functionList2.remove(q);
                            
                            q--;
                            break;
                        }
                    }
                }
                // The emptiness check runs once after all removals, so a batch that empties the
                // group removes the group a single time.
                if (functionList2 != null && functionList2.size() == 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    
                    return true;
                }
                allAdapter.notifyDataSetChanged();
                return false;
            }
        }
          
        return false;
    }

    /**
     * 更新考勤list
     */
    public boolean updateAttd(String aId , int afunction) {
        // Removes one item by id from the first group with this function code; the group itself is
        // removed if it is empty already or becomes empty.
        for (int i = 0; i < mList.size(); i++) {
            if (afunction == mList.get(i).getFunction()) {
                ArrayList<DataAttend4Aud> functionList2 = mList.get(i).getFunctionList();
                if (functionList2 != null && functionList2.size() == 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    return true;
                }
                for (int j = 0; j < functionList2.size(); j++) {
                    DataAttend4Aud abstractAttendDataList = functionList2.get(j);
                    if (!StringUtil.isEmpty(aId) && aId.equals(abstractAttendDataList.getId())) {
                        functionList2.remove(j);
                        if (functionList2 != null && functionList2.size() == 0) {
                            mList.remove(i);
                            allAdapter.notifyDataSetChanged();
                            isNeedShowErrPage();
                            return true;
                        }
                        allAdapter.notifyDataSetChanged();
                        return false;
                    }
                }
                break;
            }
        }
        return false;
    }
    /**
     * 更新请假list
     */
    public boolean updateLeave(String aId, int afunction) {
        // Leave items are maps, so the id is read from their "id" key.
        for (int i = 0; i < mList.size(); i++) {
            if (afunction == mList.get(i).getFunction()) {
                ArrayList<Map<String, Object>> functionList2 = mList.get(i).getFunctionList();
                if(functionList2 != null && functionList2.size() == 0){
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    return true;
                }
                for (int j = 0; j < functionList2.size(); j++) {
                    Map<String, Object> abstractAttendDataList = functionList2.get(j);

                    // aId is the receiver of equals, so a null aId throws here instead of matching
                    // nothing.
                    if (aId.equals(abstractAttendDataList.get("id"))) {
                        functionList2.remove(j);
                        if(functionList2 != null && functionList2.size() == 0){
                            mList.remove(i);
                            allAdapter.notifyDataSetChanged();
                            isNeedShowErrPage();
                            return true;
                        }
                        allAdapter.notifyDataSetChanged();
                        return false;
                    }

                }
                break;
            }
        }
        return false;
    }
    /**
     * 更新申请审批list
     */
    public boolean updateApply(String aId, int afunction) {
        for (int i = 0; i < mList.size(); i++) {
            if (afunction == mList.get(i).getFunction()) {
                ArrayList<AuditListbean> functionList2 = mList.get(i).getFunctionList();
                if (functionList2 != null && functionList2.size() == 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    return true;
                }
                for (int j = 0; j < functionList2.size(); j++) {
                    AuditListbean auditListbean = functionList2.get(j);
                    if (aId.equals(auditListbean.getId())) {
                        functionList2.remove(j);
                        if (functionList2 != null && functionList2.size() == 0) {
                            mList.remove(i);
                            allAdapter.notifyDataSetChanged();
                            isNeedShowErrPage();
                            return true;
                        }
                        allAdapter.notifyDataSetChanged();
                        return false;
                    }

                }
                break;
            }
        }
        return false;
    }

    /**
     * 报销审批list更新
     */
    public boolean updateBaoxiao(String aId, int afunction) {
        for (int i = 0; i < mList.size(); i++) {
            if (afunction == mList.get(i).getFunction()) {
                ArrayList<BaoXiaoBean> functionList2 = mList.get(i).getFunctionList();
                if (functionList2 != null && functionList2.size() == 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    return true;
                }
                for (int j = 0; j < functionList2.size(); j++) {
                    BaoXiaoBean baoXiaoBean = functionList2.get(j);
                    if (aId.equals(baoXiaoBean.id)) {
                        functionList2.remove(j);
                        if (functionList2 != null && functionList2.size() == 0) {
                            mList.remove(i);
                            allAdapter.notifyDataSetChanged();
                            isNeedShowErrPage();
                            return true;
                        }
                        allAdapter.notifyDataSetChanged();
                        return false;
                    }

                }
                break;
            }
        }
        return false;
    }

    /**
     * 更新 打卡规则变更 list
     */
    public boolean updateRuleChange(String aId, int afunction) {
        for (int i = 0; i < mList.size(); i++) {
            if (afunction == mList.get(i).getFunction()) {
                ArrayList<RuleChange> functionList2 = mList.get(i).getFunctionList();
                if (functionList2 != null && functionList2.size() == 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    return true;
                }
                for (int j = 0; j < functionList2.size(); j++) {
                    RuleChange ruleChange = functionList2.get(j);
                    if (aId.equals(ruleChange.id)) {
                        functionList2.remove(j);
                        if (functionList2 != null && functionList2.size() == 0) {
                            mList.remove(i);
                            allAdapter.notifyDataSetChanged();
                            isNeedShowErrPage();
                            return true;
                        }
                        allAdapter.notifyDataSetChanged();
                        return false;
                    }

                }
                break;
            }

        }
        return false;
    }

    /**
     * Same removal rule as updateLeave, with items of type AttendanceChatBean.
     */
    public boolean updateAttChat(String aId, int afunction) {
        for (int i = 0; i < mList.size(); i++) {
            if (afunction == mList.get(i).getFunction()) {
                ArrayList<AttendanceChatBean> functionList2 = mList.get(i).getFunctionList();
                if (functionList2 != null && functionList2.size() == 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    return true;
                }
                for (int j = 0; j < functionList2.size(); j++) {
                    AttendanceChatBean ruleChange = functionList2.get(j);
                    if (aId.equals(ruleChange.id)) {
                        functionList2.remove(j);
                        if (functionList2 != null && functionList2.size() == 0) {
                            mList.remove(i);
                            allAdapter.notifyDataSetChanged();
                            isNeedShowErrPage();
                            return true;
                        }
                        allAdapter.notifyDataSetChanged();
                        return false;
                    }

                }
                break;
            }

        }
        return false;

    }
    /**
     * 删除的出差单号 从list中删除
     * 
     * @param aId	单据编号
     * @return true 需要删除list false不需要删除
     */
    public boolean updateBusiness(String aId, int afunction) {
        // Only the first group with this function code is searched; the break below ends the scan
        // whether or not the id was found.
        for (int i = 0; i < mList.size(); i++) {
            if (afunction == mList.get(i).getFunction()) {
                ArrayList<Business> functionList2 = mList.get(i).getFunctionList();
                if (functionList2 != null && functionList2.size() == 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    return true;
                }
                for (int j = 0; j < functionList2.size(); j++) {
                    Business business = functionList2.get(j);
                    if (aId.equals(business.getId())) {
                        functionList2.remove(j);
                        if (functionList2 != null && functionList2.size() == 0) {
                            mList.remove(i);
                            allAdapter.notifyDataSetChanged();
                            isNeedShowErrPage();
                            return true;
                        }
                        allAdapter.notifyDataSetChanged();
                        return false;
                    }

                }
                break;
            }
        }
        return false;
    }
    /**
     * Same removal rule as updateBusiness, with items of type OverTimeBean.
     */
    public boolean updateAOvertime(String aId, int afunction) {
        for (int i = 0; i < mList.size(); i++) {
            if (afunction == mList.get(i).getFunction()) {
                ArrayList<OverTimeBean> functionList2 = mList.get(i).getFunctionList();
                if (functionList2 != null && functionList2.size() == 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    return true;
                }
                for (int j = 0; j < functionList2.size(); j++) {
                    OverTimeBean aovertime = functionList2.get(j);
                    if (aId.equals(aovertime.getId())) {
                        functionList2.remove(j);
                        if (functionList2 != null && functionList2.size() == 0) {
                            mList.remove(i);
                            allAdapter.notifyDataSetChanged();
                            isNeedShowErrPage();
                            return true;
                        }
                        allAdapter.notifyDataSetChanged();
                        return false;
                    }

                }
                break;
            }
        }
        return false;
    }

    /**
     * Same removal rule as updateBusiness, with items of type Patcheck.
     */
    public boolean updatePatcheck(String aId, int afunction) {
        for (int i = 0; i < mList.size(); i++) {
            if (afunction == mList.get(i).getFunction()) {
                ArrayList<Patcheck> functionList2 = mList.get(i).getFunctionList();
                if (functionList2 != null && functionList2.size() == 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    return true;
                }
                for (int j = 0; j < functionList2.size(); j++) {
                    Patcheck aovertime = functionList2.get(j);
                    if (aId.equals(aovertime.getId())) {
                        functionList2.remove(j);
                        if (functionList2 != null && functionList2.size() == 0) {
                            mList.remove(i);
                            allAdapter.notifyDataSetChanged();
                            isNeedShowErrPage();
                            return true;
                        }
                        allAdapter.notifyDataSetChanged();
                        return false;
                    }

                }
                break;
            }
        }
        return false;
    }

    /**
     * 补卡审批list更新
     */
    public boolean updatePatchClock(String aId, int afunction) {
        // Same removal rule as updateBusiness, with items of type PatchClock; this method never
        // calls isNeedShowErrPage.
        for (int i = 0; i < mList.size(); i++) {
            if (afunction == mList.get(i).getFunction()) {
                ArrayList<PatchClock> functionList2 = mList.get(i).getFunctionList();
                if (functionList2 != null && functionList2.size() == 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    return true;
                }
                for (int j = 0; j < functionList2.size(); j++) {
                    PatchClock aovertime = functionList2.get(j);
                    if (aId.equals(aovertime.getId())) {
                        functionList2.remove(j);
                        if (functionList2 != null && functionList2.size() == 0) {
                            mList.remove(i);
                            allAdapter.notifyDataSetChanged();
                            return true;
                        }
                        allAdapter.notifyDataSetChanged();
                        return false;
                    }

                }
                break;
            }
        }
        return false;
    }

    /**
     * 更新人脸識別 list
     */
    public boolean updateFace(String aId, int afunction) {
        for (int i = 0; i < mList.size(); i++) {
            if (afunction == mList.get(i).getFunction()) {
                ArrayList<CollectFace> functionList2 = mList.get(i).getFunctionList();
                if (functionList2 != null && functionList2.size() == 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    return true;
                }
                for (int j = 0; j < functionList2.size(); j++) {
                    CollectFace abstractAttendDataList = functionList2.get(j);
                    if (aId.equals(abstractAttendDataList.getFaceId())) {
                        functionList2.remove(j);
                        if (functionList2 != null && functionList2.size() == 0) {
                            mList.remove(i);
                            allAdapter.notifyDataSetChanged();
                            isNeedShowErrPage();
                            return true;
                        }
                        allAdapter.notifyDataSetChanged();
                        return false;
                    }
                }
                break;
            }
        }
        return false;
        
    }
    /**
     * For each id only the first matching face is removed, which is why the break follows the
     * removal. For example, ids [a, a] remove two faces with id a, but [a] removes just one.
     */
    public boolean updateFace(ArrayList<String> aIds, int afunction) {
        for (int i = 0; i < mList.size(); i++) {
            if (afunction == mList.get(i).getFunction()) {
                ArrayList<CollectFace> functionList2 = mList.get(i).getFunctionList();

                for (int j = 0; j < aIds.size(); j++) {
                    String aId = aIds.get(j);
                    for( int q = 0 ; q < functionList2.size(); q++ ){
                        CollectFace abstractAttendDataList = functionList2.get(q);
                        if (!StringUtil.isEmpty(aId) && aId.equals(abstractAttendDataList.getFaceId())) {
                            functionList2.remove(q);
                            break;
                        }
                    }
                }
                // Checked once after the whole batch; an emptied group is removed and true is
                // returned.
                if (functionList2.size() <= 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    return true;
                }
                allAdapter.notifyDataSetChanged();
                return false;
            }
        }
        return false;
        
    }
}
