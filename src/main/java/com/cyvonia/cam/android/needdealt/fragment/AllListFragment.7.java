package com.cyvonia.cam.android.needdealt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.task.RequestMeetsList;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.adapter.AllAdapter;
import com.cyvonia.cam.android.needdealt.bean.AttAuditBean;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.needdealt.task.AddSignTask;
import com.cyvonia.cam.android.needdealt.task.HandleExternalTodoTask;
import com.cyvonia.cam.android.newmission.task.NewMissionListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.BatchAuditActivity;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AllListFragment extends AllTodoListFragment<NeedDealtBean> {
    private AllAdapter allAdapter;
    public boolean isNeedRefreshList = false;
    private NeedDealtActivity maActivity;

    private Handler mHandler;

    /**
     * Refresh chain: the meeting update runs first and its handler then calls handleMeet, which in
     * turn starts the mission update, so both categories end up in the same list before it is
     * handed back to the activity.
     */
    private void requestMeetUpdate(ArrayList<NeedDealtBean> mList) {
        RequestMeetsList.post(this.getActivity(),
                CAMApp.getInstance()
                        .getSpMeetVersionUtil(CAMApp.getInstance().getTenant())
                        .getVersion(), new ChangedMeetListHandler(mList));
    }


    private void requestMissionUpdate(ArrayList<NeedDealtBean> mList) {
        new NewMissionListTask(this.getActivity(), new ChangedMissionListHandler(mList), null).exe();
    }

    private class ChangedMeetListHandler extends Handler {
        private ArrayList<NeedDealtBean> orderList;

        public ChangedMeetListHandler(ArrayList<NeedDealtBean> orderList) {
            this.orderList = orderList;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Codes 101 and 0 both go on to merge the meetings, so the locally stored meetings
                // are applied even when the request reports something other than 0.
                case 101:
                    handleMeet(orderList);
                    break;
                case 0:
                    handleMeet(orderList);
                    break;
                default:
                    break;
            }
        }
    }

    private class ChangedMissionListHandler extends Handler {
        private ArrayList<NeedDealtBean> orderList;

        public ChangedMissionListHandler(ArrayList<NeedDealtBean> orderList) {
            this.orderList = orderList;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Codes 0 and 1 both run the merge, so the cached CAMApp.missionList is used
                // whatever the task result was.
                case 0:
                    handleMission(orderList);
                    break;
                case 1:
                    handleMission(orderList);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Puts the not-yet-started meetings into the list entry with function 11. The search runs from
     * the end and stops at the first match, so only the last such entry is updated. A new entry is
     * appended only when the database returns meetings and no function 11 entry exists. If no
     * meetings come back, the list is left unchanged, but the mission update still runs.
     */
    private void handleMeet(ArrayList<NeedDealtBean> mList) {
        ArrayList<MeetingBean> meetingboList = CAMApp.getInstance().getMeetingDbHelper(CAMApp.getInstance().getTenant()).getMeetingsNoStart();
        boolean isRefresh = false;
        if (meetingboList != null && meetingboList.size() > 0) {
            if (mList.size() > 0) {
                for (int i = mList.size() - 1; i >= 0; i--) {
                    NeedDealtBean bean = mList.get(i);
                    // 11: 会议
                    if (null != bean && 11 == bean.getFunction()) {
                        bean.setFunctionList(meetingboList);
                        isRefresh = true;
                        break;
                    }
                }
            }
            if (!isRefresh) {
                NeedDealtBean bean = new NeedDealtBean();
                bean.setFunction(11);
                bean.setFunctionList(meetingboList);
                mList.add(bean);
            }
        }
        // This call is made on every path, including when there are no meetings, so the mission
        // step and the final setMList are never skipped.
        requestMissionUpdate(mList);
    }

    /**
     * 移除签批
     *
     * @param id
     */
    public void removeCustomform(String id) {
        // Batch path: submitList may not have been set yet, in which case nothing is removed.
        if (StringUtil.isEmpty(id)) {
            if (submitList == null) {
                return;
            }
            for (int i = 0; i < submitList.size(); i++) {
                ExternalDealtBean submit = submitList.get(i);
                for (int j = 0; j < mList.size(); j++) {
                    NeedDealtBean bean = mList.get(j);
                    int function = bean.getFunction();
                    if (function == 19 || function == 9797) {
                        ArrayList<ExternalDealtBean> list = bean.getFunctionList();
                        if (list != null) {
                            for (int k = 0; k < list.size(); k++) {
                                ExternalDealtBean temp = list.get(k);
                                if (submit.id.equals(temp.id)) {
                                    list.remove(k);
                                    allAdapter.notifyDataSetChanged();
                                    // Only the first match is removed from each list. After each
                                    // removal, break stops the inner loop so the remaining indices
                                    // are never read after the list shrinks.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            for (int j = 0; j < mList.size(); j++) {
                NeedDealtBean bean = mList.get(j);
                int function = bean.getFunction();
                if (function == 19 || function == 9797) {
                    ArrayList<ExternalDealtBean> list = bean.getFunctionList();
                    if (list != null) {
                        for (int k = 0; k < list.size(); k++) {
                            ExternalDealtBean temp = list.get(k);
                            if (temp.id.equals(id)) {
                                list.remove(k);
                                allAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 移除签批
     */
    public void removeNvwaBill(String id) {
        for (int j = 0; j < mList.size(); j++) {
            NeedDealtBean bean = mList.get(j);
            int function = bean.getFunction();
            if (26 == function) {
                ArrayList<ExternalDealtBean> list = bean.getFunctionList();
                if (list != null) {
                    for (int k = 0; k < list.size(); k++) {
                        ExternalDealtBean temp = list.get(k);
                        if (temp.id.equals(id)) {
                            list.remove(k);
                            allAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same merge rule as handleMeet, but for function 12 using CAMApp.missionList. The merged list
     * is passed back to the activity only while the fragment is still attached to a
     * NeedDealtActivity.
     */
    private void handleMission(ArrayList<NeedDealtBean> mList) {
        boolean isRefresh = false;
        if (CAMApp.missionList != null && CAMApp.missionList.size() > 0) {
            if (mList.size() > 0) {
                for (int i = mList.size() - 1; i >= 0; i--) {
                    NeedDealtBean bean = mList.get(i);
                    // 12: 任务
                    if (null != bean && bean.getFunction() == 12) {
                        bean.setFunctionList(CAMApp.missionList);
                        isRefresh = true;
                        break;
                    }
                }
            }
            if (!isRefresh) {
                NeedDealtBean bean = new NeedDealtBean();
                bean.setFunction(12);
                bean.setFunctionList(CAMApp.missionList);
                mList.add(bean);
            }
        }
        if (this.getActivity() != null && this.getActivity() instanceof NeedDealtActivity) {
            ((NeedDealtActivity) this.getActivity()).setMList(mList);
        }
    }

    /**
     * When the activity already holds a non-empty list, it is reused and no new request is made.
     * Otherwise message 2 is sent to mHandler, so mHandler must be assigned before this method
     * runs.
     */
    @Override
    protected void loadCache() {
        if (getActivity() != null && getActivity() instanceof NeedDealtActivity) {
            ArrayList<NeedDealtBean> mList = ((NeedDealtActivity) getActivity()).getmList();
            if (mList != null && mList.size() > 0) {
                runRequest = false;
                hasLoadOnce = true;
                isNeedRefreshList = false;
                updataView(mList);
            } else {
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    public void setBatch(boolean setBatch) {
        if (allAdapter != null) {
            allAdapter.setBatch(setBatch);
        }
    }

    private String batActionStr;
    private ArrayList<ExternalDealtBean> addSignBeanList;
    private ExternalDealtBean addSignBean;
    private ArrayList<String> succesIds;
    private ArrayList<String> failIds;
    private Handler submitHandler;
    private Handler baffleHandler;

    /**
     * Returns true as soon as any bean offers an action 6002 whose name equals the given name.
     * Every bean must have a non-null actionList.
     */
    private boolean hasAddSign(ArrayList<ExternalDealtBean> mList, String name) {
        boolean has = false;
        Iterator<ExternalDealtBean> iterator = mList.iterator();
        while (iterator.hasNext()) {
            ExternalDealtBean next = iterator.next();
            List<CustAction> actionList = next.actionList;
            Iterator<CustAction> action = actionList.iterator();
            while (action.hasNext()) {
                CustAction next2 = action.next();
                if (6002 == next2.action &&
                        next2.name.equals(name)) {
                    /** 有加签功能 **/
                    has = true;
                    return has;
                }
            }

        }
        return has;
    }

    /**
     * Same check as hasAddSign, but for action 6003.
     */
    private boolean hasCC(ArrayList<ExternalDealtBean> mList, String name) {
        boolean has = false;
        Iterator<ExternalDealtBean> iterator = mList.iterator();
        while (iterator.hasNext()) {
            ExternalDealtBean next = iterator.next();
            List<CustAction> actionList = next.actionList;
            Iterator<CustAction> action = actionList.iterator();
            while (action.hasNext()) {
                CustAction next2 = action.next();
                if (6003 == next2.action &&
                        next2.name.equals(name)) {
                    /** 有抄送功能 **/
                    has = true;
                    return has;
                }
            }

        }
        return has;
    }

    /**
     * Collects the beans that have a staff-requiring action matching the chosen action: by id when
     * CAMApp.isNewEip is set, otherwise by name. Each bean is added at most once because of the
     * break.
     */
    private ArrayList<ExternalDealtBean> hasCS(
            ArrayList<ExternalDealtBean> mList, String contactStaff,
            CustAction contactCustAction) {
        ArrayList<ExternalDealtBean> canContList = new ArrayList<ExternalDealtBean>();
        Iterator<ExternalDealtBean> iterator = mList.iterator();
        while (iterator.hasNext()) {
            ExternalDealtBean next = iterator.next();
            List<CustAction> actionList = next.actionList;
            Iterator<CustAction> action = actionList.iterator();
            while (action.hasNext()) {
                CustAction next2 = action.next();
                if (next2.isrequeststaff) {
                    if (CAMApp.isNewEip) {
                        if (next2.id.equals(contactCustAction.id)) {
                            canContList.add(next);
                            break;
                        }

                    } else {
                        if (next2.name.equals(contactStaff)) {
                            canContList.add(next);
                            break;
                        }
                    }
                }
            }
        }
        return canContList;
    }

    /**
     * 处理选择人员后的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Any other result is ignored.
        if (resultCode == -1) {
            ArrayList<Staff> newList = new ArrayList<Staff>();
            ArrayList<String> staffList = new ArrayList<String>();
            // If the extra is missing or has the wrong type, the exception is swallowed and
            // staffList stays empty, so each case below shows its "please select" toast instead.
            try {
                newList =
                        (ArrayList<Staff>) data.getSerializableExtra("newList");
                for (int i = 0; i < newList.size(); i++) {
                    staffList.add(newList.get(i).getCode());
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            switch (requestCode) {
                case 1001:
                    if (staffList.size() > 0) {
                        if (allAdapter != null)
                            allAdapter.addSign(staffList);

                    } else {
                        T.showShort(getActivity(), "请选择加签人员");
                    }
                    break;
                case 1002:
                    if (staffList.size() > 0) {
                        // Message 0 to baffleHandler is paired with message 1, which the result
                        // handler sends once the task answers.
                        baffleHandler.sendEmptyMessage(0);
                        new AddSignTask(getActivity(), new AgreeHandler(
                                addSignBean, 9797),
                                null).submit(addSignBean.id, null, staffList);
                    } else {
                        T.showShort(getActivity(), "请选择加签人员");
                    }
                    break;
                case 1003:
                    // Batch action: the success and failure id lists and the shared bean map are
                    // reset before any task starts, so results from an earlier batch are not mixed
                    // in.
                    if (staffList.size() > 0) {
                        succesIds.clear();
                        failIds.clear();
                        CAMApp.batExternalDealtBeanMap.clear();

                        baffleHandler.sendEmptyMessage(0);
                        for (int i = 0; i < addSignBeanList.size(); i++) {
                            ExternalDealtBean temp = addSignBeanList.get(i);
                            int action_temp = 0;
                            boolean hasRequestStaff = false;
                            for (int j = 0; j < temp.actionList.size(); j++) {
                                if (batActionStr.equals(temp.actionList.get(j).name)) {
                                    hasRequestStaff = temp.actionList.get(j).isrequeststaff;
                                    action_temp = temp.actionList.get(j).action;
                                    break;
                                }
                            }
                            // Beans whose matched action itself needs staff are skipped. They are
                            // never put into the map and never submitted. A bean with no action
                            // named batActionStr keeps action 0 and is submitted through exe with
                            // action 0.
                            if (hasRequestStaff) {
                                continue;
                            } else {
                                // Each bean goes into the map before its task starts, so
                                // submitHandler can look it up by id when the result comes back.
                                CAMApp.batExternalDealtBeanMap.put(temp.id, temp);
                                if (6002 == action_temp) {
                                    new AddSignTask(getActivity(), submitHandler, null).submit(temp.id, null, staffList);
                                } else {
                                    new HandleExternalTodoTask(getActivity(),
                                            submitHandler, null).exe(
                                            temp.id, action_temp, null, true);
                                }
                            }
                        }
                    } else {
                        T.showShort(getActivity(), "请选择加签人员");
                    }
                    break;
                case 1004:
                    if (staffList.size() > 0) {
                        baffleHandler.sendEmptyMessage(0);
                        new HandleExternalTodoTask(getActivity(),
                                new AgreeHandler(addSignBean,
                                        9797), null)
                                .cc(addSignBean.id, staffList);
                    } else {
                        T.showShort(getActivity(), "请选择抄送人员");
                    }
                    break;
                // Same flow as 1003, but beans whose action is 6003 are sent as CC instead of
                // add-sign.
                case 1005:
                    if (staffList.size() > 0) {
                        succesIds.clear();
                        failIds.clear();
                        CAMApp.batExternalDealtBeanMap.clear();

                        baffleHandler.sendEmptyMessage(0);
                        for (int i = 0; i < addSignBeanList.size(); i++) {
                            ExternalDealtBean temp = addSignBeanList.get(i);
                            int action_temp = 0;
                            boolean hasRequestStaff = false;
                            for (int j = 0; j < temp.actionList.size(); j++) {
                                if (batActionStr.equals(temp.actionList.get(j).name)) {
                                    hasRequestStaff = temp.actionList.get(j).isrequeststaff;
                                    action_temp = temp.actionList.get(j).action;
                                    break;
                                }
                            }
                            if (hasRequestStaff) {
                                continue;
                            } else {
                                CAMApp.batExternalDealtBeanMap.put(temp.id, temp);
                                if (6003 == action_temp) {
                                    new HandleExternalTodoTask(getActivity(),
                                            submitHandler, null).cc(
                                            temp.id, staffList);
                                } else {
                                    new HandleExternalTodoTask(getActivity(),
                                            submitHandler, null).exe(
                                            temp.id, action_temp, null, true);
                                }
                            }
                        }
                    } else {
                        T.showShort(getActivity(), "请选择抄送人员");
                    }
                    break;
                case 1006:
                    if (staffList.size() > 0) {
                        if (allAdapter != null)
                            allAdapter.cc(staffList);

                    } else {
                        T.showShort(getActivity(), "请选择抄送人员");
                    }
                    break;
            }
        }
    }

    /**
     * 任务取消、完成、删除等操作的回调
     */
    private class ModifyHandler extends Handler {
        private int action;
        private Mission mi;
        private int pos;

        public ModifyHandler(int action, Mission mi) {
            this.action = action;
            this.mi = mi;
        }

        public ModifyHandler(int action, Mission mi, int pos) {
            this.action = action;
            this.mi = mi;
            this.pos = pos;
        }

        @Override
        public void handleMessage(Message msg) {
            // The baffle is hidden on every result, before the result is checked.
            baffleHandler.sendEmptyMessage(1);
            if (msg != null) {
                switch (msg.what) {
                    // what 1 means success and what 0 means failure. Action codes: 0 cancels, 1
                    // completes, 4 deletes.
                    case 1:
                        switch (action) {
                            case 0:
                                T.showShort(getActivity(), "已取消");
                                sendMissionUpdateBroad(mi.getId());
                                break;
                            case 1:
                                T.showShort(getActivity(), "已完成");
                                sendMissionUpdateBroad(mi.getId());
                                break;
                            case 4://删除
                                T.showShort(getActivity(), "已删除");
                                sendMissionUpdateBroad(mi.getId());
                                break;
                            default:
                                break;
                        }
                        break;
                    case 0:
                        switch (action) {
                            case 0:
                                T.showShort(getActivity(), "取消任务失败");
                                break;
                            case 1:
                                T.showShort(getActivity(), "完成任务失败");
                                break;
                            case 4:
                                T.showShort(getActivity(), "删除任务失败");
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
        }
    }

    private class AgreeHandler extends Handler {
        Object bean;

        /**
         * type is accepted but not stored. Both callers pass 9797, and that value is also
         * hard-coded into the broadcast.
         */
        public AgreeHandler(Object bean, int type) {
            this.bean = bean;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (baffleHandler != null) {
                baffleHandler.sendEmptyMessage(1);
            }
            switch (msg.what) {
                case 2:
                    if (msg.obj != null && msg.obj instanceof String) {
                        T.showShort(CAMApp.getInstance(),
                                (String) msg.obj);
                    }
                    break;
                case 0:
                    // Assumes bean is an ExternalDealtBean. This holds for every caller shown. The
                    // broadcast tells listeners which item and which action (msg.arg1) were
                    // handled.
                    ExternalDealtBean tmpBean = (ExternalDealtBean) bean;
                    Intent intent = new Intent("upload_todo_list_filter");
                    intent.putExtra("function",
                            9797);
                    intent.putExtra("typeid", tmpBean.typeid);
                    intent.putExtra("id", tmpBean.id);
                    intent.putExtra("action", msg.arg1);
                    // getActivity() is null once the fragment is detached, so a late callback
                    // would throw here.
                    getActivity().sendBroadcast(intent);
                    break;
                case 4:
                    T.showShort(CAMApp.getInstance(), "操作取消");
                    break;
            }
        }
    }

    private class OnEmptyListListener implements OnEmptyList {
        @Override
        public void onEmptyList() {
            showErrorPage();
        }
    }

    /**
     * Opens batch attendance audit only when both the records and the audit types are present.
     * Otherwise the click does nothing.
     */
    private class AttBatchAuditListenr implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AttAuditBean attBean = getAttAuditDatas();
            ArrayList<DataAttend4Aud> datas = attBean.getDatas();
            ArrayList<Map<String, Object>> audits = attBean.getAuditTypeList();
            if (null != datas && null != audits) {
                Intent intent = new Intent(getActivity(),
                        BatchAuditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectlist", datas);
                bundle.putSerializable("audittype", audits);
                intent.putExtra("batchaudtidata", bundle);
                startActivity(intent);
            }
        }
    }

    private ArrayList<ExternalDealtBean> submitList;

    class EipAuditHandler extends Handler {

        CustAction action;

        public EipAuditHandler(CustAction action) {
            this.action = action;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    T.show(maActivity, action.name + "成功");
                    // obj must be a non-null Integer. A result of 1 removes everything in
                    // submitList locally, and any other value reloads the whole list.
                    int results = (Integer) msg.obj;
                    if (results == 1) {
                        removeCustomform("");
                    } else {
                        refresh();
                    }
                    allAdapter.notifyDataSetChanged();
                    break;
                case 101:
                    // There is no break here, so this falls through to default. That path has no
                    // further effect before the baffle is hidden.
                    T.show(getActivity(), (String) msg.obj);

                default:
                    break;
            }
            // Every message, including unknown codes, hides the baffle.
            baffleHandler.sendEmptyMessage(1);
            super.handleMessage(msg);
        }

    }

}
