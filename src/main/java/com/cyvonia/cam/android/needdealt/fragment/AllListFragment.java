package com.cyvonia.cam.android.needdealt.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.needdealt.activity.HandlerByCSActivity;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.adapter.AllAdapter;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.needdealt.utils.JSONUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import java.util.ArrayList;
import org.json.JSONObject;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.expensemanage.bean.BaoXiaoBean;
import com.cyvonia.cam.android.needdealt.task.GetNeedDealtListTask;
import com.cyvonia.cam.android.nvwa.bean.NvwaTodo;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.bean.AttendanceChatBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.rulechange.bean.RuleChange;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meetingroom.bean.MRAuditBean;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.bean.CustActionType;
import android.text.TextUtils;
import android.widget.TextView;
import com.cyvonia.cam.android.customform.task.DealWithFormTask;
import com.cyvonia.cam.android.needdealt.bean.AttAuditBean;
import com.cyvonia.cam.android.needdealt.task.GetTodoStaffTask;
import com.cyvonia.cam.android.phone.activity.BatchAuditActivity;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import java.util.HashMap;
import java.util.Iterator;
import org.json.JSONArray;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RelativeLayout;
import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.mission.activity.MissionEstimateListActivity;
import com.cyvonia.cam.android.mission.task.MissionForceFinishTask;
import com.cyvonia.cam.android.needdealt.activity.AddSignActivity;
import com.cyvonia.cam.android.needdealt.activity.ResponseActivity;
import com.cyvonia.cam.android.needdealt.task.HandleExternalTodoTask;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.phone.face.http.FaceHttp;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import java.util.Set;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.task.RequestMeetsList;
import com.cyvonia.cam.android.needdealt.task.AddSignTask;
import com.cyvonia.cam.android.newmission.task.NewMissionListTask;
import java.util.List;
import com.cyvonia.cam.android.application.activity.OvertimeCheckRejectActivity;
import com.cyvonia.cam.android.application.task.OvertimeCheckRejectTask;
import com.cyvonia.cam.android.patchcheck.activity.BatAgreeActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckRejectActvity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phonenumber.activity.PhoneRejectActvity;
import com.cyvonia.cam.android.phonenumber.http.PhoneHttp;
import com.cyvonia.cam.android.project.activity.FillCheckRejectActivity;
import com.cyvonia.cam.android.project.activity.ProjectCheckRejectActivity;
import com.cyvonia.cam.android.project.activity.ProjectRejectActivity;
import com.cyvonia.cam.android.project.task.ProjectAutitTask;
import com.cyvonia.cam.android.project.task.ProjectCheckAutitTask;

/**
 * Each NeedDealtBean in the inherited mList is one group: getFunction gives its code and
 * getFunctionList its items, whose class depends on the code as the casts below show (1
 * DataAttend4Aud, 5 Patcheck, 6 CollectFace, 8 PhoneNO, 9 ProjectWork, 15 ProjectFillCheckBean, 16
 * ProjectCheckbean, 21 OvertimeCheckBean, 9797 ExternalDealtBean). Code 9797 can occur in several
 * groups told apart by type id, which is why some loops go on past a 9797 match instead of
 * stopping at the first group.
 */
public class AllListFragment extends AllTodoListFragment<NeedDealtBean>
{
    
    /**
     * Lets outside code force refreshList to request again even after the first load or while
     * hidden; it is cleared when a list arrives, when the cache is loaded and in onCreate.
     */
    public boolean isNeedRefreshList = false;
    
    /**
     * Host screen whose bottomLay, buttonsLayout, lp and btnTv0 to btnTv3 are rewired by the
     * selection callback. It must be set, normally through setContext, before any selection, batch
     * or result callback uses it.
     */
    private NeedDealtActivity maActivity;
    /**
     * Root view kept across onCreateView calls so the list and its state survive the view being
     * destroyed and recreated.
     */
    private View mView;
    
    /**
     * Function code read from the arguments; it is sent as the request's function field, and
     * jumpLog acts only when it is 0.
     */
    private int type;
    /**
     * Created on the first updataView call with this fragment's list. Most update methods call
     * notifyDataSetChanged on it directly, so they rely on a list having been shown once.
     */
    private AllAdapter allAdapter;
    /**
     * Becomes true once onCreateView has returned a view; refreshList needs it, together with
     * visibility, before a first load.
     */
    private boolean isPrepared;//是否邦定view
    
    
    /**
     * Number of items currently marked selected in the group being batch-handled. A toggle adds or
     * subtracts 1, select-all adds the group size, and cancel, a change of group or a finished
     * approval reset it to 0; at 0 or below the bottom bar is hidden and the adapter leaves batch
     * mode.
     */
    private int selectCount;

   
    /// 申批Begin---->>
    private int curFunction=-1;
    /**
     * Copied from the chosen action together with opinionCount and handed on as the
     * ableaduitopinion extra of the opinion screens.
     */
    private boolean ableAduitopinion;

    
    /// 群发begin
    private String batActionStr;
    
    private final String DELETE_SUCCESS = "已删除";
    private final String DELETE_FAIL = "删除任务失败";
    private final String CANCEL_SUCCESS = "已取消";
    private final String CANCEL_FAIL = "取消任务失败";
    private final String DONE_SUCCESS = "已完成";
    private final String DONE_FAIL = "完成任务失败";
    
    
    /**
     * Ids reported back by submitHandler during one batch, split by outcome. Both lists are
     * cleared before a batch starts, and their sizes make up the closing toast.
     */
    private ArrayList<String> succesIds = new ArrayList<String>();
    private ArrayList<String> failIds = new ArrayList<String>();
    /// 群发end
    
    /// 加签、传阅 begin
    private boolean addSignrequireResponse;
    
    /**
     * Action code of the single external item in the handler flow; 6003 and 6002 take the
     * staff-picker branches in handler(), other values go straight to HandleExternalTodoTask.
     */
    private int addSignAction;
    /**
     * Request codes routed by onActivityResult: the APTER and CC_ADAPTER results are handed to the
     * adapter, the plain FRAGMENT codes act on addSignBean alone, and the _LIST codes act on each
     * bean in addSignBeanList.
     */
    public static final int FORRESULT_ADDSIGN_APTER = 1001;
    public static final int FORRESULT_ADDSIGN_FRAGMENT = 1002;
    public static final int FORRESULT_ADDSIGN_FRAGMENT_LIST = 1003;
    public static final int FORRESULT_CC_FRAGMENT = 1004;
    public static final int FORRESULT_CC_FRAGMENT_LIST = 1005;
    public static final int FORRESULT_CC_ADAPTER = 1006;
    
    
    /// 加签、传阅 end
    
    private ArrayList<ExternalDealtBean> addSignBeanList;
    /**
     * Response length chosen for the current old-mode external action, -1 when none was found. A
     * value above 0 sends the user to an opinion screen before anything is submitted.
     */
    private int responselength = -1;
    /**
     * Selected external items that offer the tapped action, rebuilt on each action tap.
     * removeCustomform with an empty id also reads it, to take those items out after a successful
     * form audit.
     */
    private ArrayList<ExternalDealtBean> submitList;
    /**
     * Opinion count of the last matched action, passed as the opinioncount extra.
     */
    private int opinionCount;
    
    /**
     * Single external item handled through handler(); postHandler, the FRAGMENT results and
     * AgreeHandler read its id and typeid, so it must be set before those run.
     */
    private ExternalDealtBean addSignBean;
    
    /**
     * Confirmation dialog kept in a field so its own button listeners can dismiss it.
     */
    private BlueDialog formDialog;
    
    /**
     * Receives the outcome of GetNeedDealtListTask, and the fallback message from loadCache.
     */
    private Handler mHandler = new Handler(new Handler.Callback()
    {
        
        @Override
        public boolean handleMessage(Message msg)
        {
            // Cleared first, whatever the message, so refreshList may start a new request after
            // this one.
            runRequest = false;
            switch (msg.what)
            {
                // Success: the list is marked loaded before the meeting and mission refreshes that
                // follow, so a refreshList call in between does not send a second request unless
                // isNeedRefreshList is set again.
                case 0:
                    hasLoadOnce = true;
                    isNeedRefreshList = false;
                    msg.getData();
                    // msg.obj must be the raw ArrayList produced by the request.
                    // JSONUtils.getOrderList turns it into the ordered beans that feed
                    // requestMeetUpdate.
                    ArrayList<NeedDealtBean> orderList = JSONUtils.getOrderList((ArrayList) msg.obj);
                    // Starts the chain requestMeetUpdate, handleMeet, requestMissionUpdate,
                    // handleMission, which merges meetings (group 11) and missions (group 12) into
                    // the list before it reaches the activity.
                    requestMeetUpdate(orderList);
                    break;
                // Failure with an optional message: the mission refresh still runs on an empty
                // list, so the result can still hold a missions group; the text is shown only
                // while attached.
                case 2:
                    requestMissionUpdate(new ArrayList<NeedDealtBean>());
                    if (getActivity() != null && msg.obj != null)
                    {
                        T.showShort(getActivity(), (String) msg.obj);
                    }
                    break;
                // Case 4 shows the error page and ends the loading state without touching the
                // list.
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
    
    /**
     * Receives the GetTodoStaffTask reply for a single external item; it is built in the
     * constructor.
     */
    private Handler postHandler;
    
    /**
     * Collects the per-item replies of a batch external action: what 0 is a success and 2 a
     * failure, both carrying the item id in the data bundle under id.
     * CAMApp.batExternalDealtBeanMap holds the items still waiting, so the reply that empties it
     * closes the batch.
     */
    private Handler submitHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            final int batActionResult_fail = 2;
            final int batActionResult_success = 0;
            switch (msg.what)
            {
                case batActionResult_fail:
                    String id = msg.getData().getString("id");
                    
                    // Removing the id is what moves the batch towards its end. For example, with
                    // three items in the map, replies of success, success, failure leave it empty
                    // after the third, and the toast then reports 2 successes and 1 failure.
                    CAMApp.batExternalDealtBeanMap.remove(id);
                    failIds.add(id);
                    if (CAMApp.batExternalDealtBeanMap.isEmpty())
                    {
                        baffleHandler.sendEmptyMessage(1);
                        if (failIds.size() > 0)
                        {
                            T.showLong(getActivity(), batActionStr + "成功" + succesIds.size() + "条,"
                                    + batActionStr + "失败" + failIds.size() + "条");
                        } else
                        {
                            T.showLong(getActivity(), batActionStr + "成功");
                        }
                        
                        // After the last reply the 9797 selection flags are cleared and the
                        // external button bar is hidden.
                        setSelect(9797, false, false);
                        maActivity.setEBLayoutVisibility(View.GONE);
                    }
                    break;
                case batActionResult_success:
                    String id_success = msg.getData().getString("id");
                    // The bean is read before it leaves the map so its typeid can go on the
                    // broadcast; if the id was not in the map the typeid extra is simply left out.
                    ExternalDealtBean externalDealtBean = CAMApp.batExternalDealtBeanMap.get(id_success);
                    
                    CAMApp.batExternalDealtBeanMap.remove(id_success);
                    succesIds.add(id_success);
                    
                    // Broadcast on upload_todo_list_filter so receivers can remove the handled
                    // item; the action code comes from arg1 of the reply.
                    Intent update_intent = new Intent("upload_todo_list_filter");
                    update_intent.putExtra("function", 9797);
                    update_intent.putExtra("action", msg.arg1);
                    if (null != externalDealtBean)
                    {
                        update_intent.putExtra("typeid", externalDealtBean.typeid);
                    }
                    update_intent.putExtra("id", id_success);
                    
                    // Uses getActivity(), so the fragment has to be attached when a success reply
                    // arrives.
                    getActivity().sendBroadcast(update_intent);
                    if (CAMApp.batExternalDealtBeanMap.isEmpty())
                    {
                        baffleHandler.sendEmptyMessage(1);
                        if (failIds.size() > 0)
                        {
                            T.showLong(getActivity(), batActionStr + "成功" + succesIds.size() + "条,"
                                    + batActionStr + "失败" + failIds.size() + "条");
                        } else
                        {
                            T.showLong(getActivity(), batActionStr + "成功");
                        }
                        
                        setSelect(9797, false, false);
                        maActivity.setEBLayoutVisibility(View.GONE);
                    }
                    
                    break;
                
                default:
                    break;
            }
            
        }
        
    };
    
    /**
     * Handles replies of the batch approve and reject requests started by PassListener and
     * showFaceDialog. It switches on curFunction rather than msg.what, so curFunction must still
     * hold the code of the submitted group when the reply arrives; some cases then read msg.what
     * to tell failure (1) from success.
     */
    private Handler auditHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch(curFunction){
                case 6:
                        // For face audits the reply object is a JSONObject that Helper.check
                        // judges.
                        JSONObject obj = (JSONObject)msg.obj;
                        // When the check fails, the server's explanation is shown if it has one,
                        // otherwise a generic failure text. The early return skips the baffle hide
                        // at the end of the method, so the baffle is hidden before returning.
                        if(!Helper.check(obj)){
                            String explanation = obj.optString("explanation") ;
                            if (!StringUtil.isEmpty(explanation))
                            {
                                T.showLong(getActivity(), explanation);
                            }else{
                                T.showLong(getActivity(), "审批失败");
                            }
                            baffleHandler.sendEmptyMessage(1);
                            return  ;
                        }
                        
                        T.showLong(getActivity(), "审批成功");
                        ArrayList<Object> faceFunctionList = null;
                        ArrayList<Object> object = null ;
                        ArrayList<String> faceIds = null ;
                        boolean hasAllSelectedItems6 = false;
                        // Walks to the first group with code 6 and splits its items: unselected
                        // ones are kept, selected ones have their face ids collected as handled.
                        // For example, three faces with two selected leave one item and broadcast
                        // two ids, while three of three selected remove the group.
                        for (int i = 0; i < mList.size(); i++)
                        {
                            int function = mList.get(i).getFunction();
                            
                            if (function != 6)
                            {
                                continue;
                            }
                            
                            faceFunctionList = new ArrayList<Object>();
                            object = (ArrayList<Object>) mList.get(i).getFunctionList();
                            faceIds = new ArrayList<String>();
                            for (int j = 0; j < object.size(); j++)
                            {
                                new JSONObject();
                                CollectFace item = (CollectFace) object.get(j);
                                if (!item.isSelect())
                                {
                                    faceFunctionList.add(item);
                                }else{
                                    faceIds.add(item.getFaceId()) ;
                                }
                            }
                            // An empty remainder removes the group itself, and the flag makes the
                            // host drop its code 6 view instead of receiving a broadcast.
                            if (faceFunctionList.size() <= 0)
                            {
                                mList.remove(i);
                                hasAllSelectedItems6 = true;
                                break;
                                
                            } else
                            {
                                mList.get(i).setFunctionList(faceFunctionList);
                                break;
                            }
                        }
                        
                        // The count is reset and the bottom bar hidden because the selected items
                        // have just been taken out of the list.
                        allAdapter.notifyDataSetChanged(); 
                        selectCount = 0;
                        maActivity.bottomLay.setVisibility(View.GONE);
                        
                        // When the group was removed the host's delFragment(6, null) is called;
                        // otherwise the handled face ids are broadcast with function 6 so other
                        // views can drop them.
                        if (hasAllSelectedItems6)
                        {
                            maActivity.delFragment(6, null);
                        } else
                        {
                            Intent it = new Intent(
                                    "upload_todo_list_filter");
                            it.putExtra("function",
                                    6);
                            it.putExtra("ids", faceIds);
                            getActivity().sendBroadcast(it);
                        }
                    break ;
                case 8:
                    // Phone number audits reply with a JSONObject too and use the same failure
                    // path as code 6.
                    JSONObject objPhone = (JSONObject)msg.obj;
                    if(!Helper.check(objPhone)){
                        String explanation = objPhone.optString("explanation") ;
                        if (!StringUtil.isEmpty(explanation))
                        {
                            T.showLong(getActivity(), explanation);
                        }else{
                            T.showLong(getActivity(), "审批失败");
                        }
                        baffleHandler.sendEmptyMessage(1);
                        return  ;
                    }
                    
                    T.showLong(getActivity(), "审批成功");
                    ArrayList<Object> phoneNOList = null;
                    ArrayList<String> phoneNOIDs = null;
                    ArrayList<Object> phoneObject = null;
                    boolean phoneHasAllSelectedItems = false;
                    // Same split as code 6 for the first code 8 group, keeping unselected PhoneNO
                    // items and collecting selected ids; the adapter is refreshed inside the loop
                    // before it breaks.
                    for (int i = 0; i < mList.size(); i++) {
                        int function = mList.get(i).getFunction();
                        if (function != 8) {
                            continue;
                        }
                        phoneNOList = new ArrayList<Object>();
                        phoneObject = (ArrayList<Object>) mList.get(i).getFunctionList();
                        phoneNOIDs = new ArrayList<String>();
                        for (int j = 0; j < phoneObject.size(); j++) {
                            PhoneNO item = (PhoneNO) phoneObject.get(j);
                            if (!item.isSelect()) {
                                phoneNOList.add(item);
                            } else {
                                phoneNOIDs.add(item.getId());
                            }
                        }
                        if (phoneNOList.size() <= 0) {
                            mList.remove(i);
                            phoneHasAllSelectedItems = true;
                        } else {
                            mList.get(i).setFunctionList(phoneNOList);
                        }
                        allAdapter.notifyDataSetChanged();
                        break;
                    }

                    selectCount = 0;
                    maActivity.bottomLay.setVisibility(View.GONE);

                    if (phoneHasAllSelectedItems) {
                        maActivity.delFragment(8, null);
                    } else {
                        Intent it = new Intent(
                                "upload_todo_list_filter");
                        it.putExtra("function", 8);
                        it.putExtra("ids", phoneNOIDs);
                        getActivity().sendBroadcast(it);
                    }
                    break ;
                case 9:
                    // For codes 9, 16, 15 and 21 the reply carries its result in msg.what: 1 means
                    // failure, with the message text in msg.obj.
                    if (msg.what == 1)
                    {
                        T.showLong(getActivity(), (String)msg.obj);
                        baffleHandler.sendEmptyMessage(1);
                        return  ;
                    }
                    ArrayList<Object> outWorkList = null;
                    ArrayList<String> outWorkIds = null;
                    Object outWorkItem = null;
                    boolean hasAllSelectedItems9 = false;
                    // Same keep-or-collect split for the first code 9 group, using
                    // ProjectWork.isSelected.
                    for (int i = 0; i < mList.size(); i++) {
                        int function = mList.get(i).getFunction();
                        outWorkList = new ArrayList<Object>();
                        if (function != 9) {
                            continue;
                        }
                        outWorkItem = mList.get(i).getFunctionList();
                        
                        outWorkIds = new ArrayList<String>();
                        for (int j = 0; j < ((ArrayList<ProjectWork>)outWorkItem).size(); j++) {
                            ProjectWork item = ((ArrayList<ProjectWork>)outWorkItem).get(j);
                            if (!item.isSelected()) {
                                outWorkList.add(item);
                            } else {
                                outWorkIds.add(item.getId());
                            }
                        } 
                        
                        if (outWorkList.size() <= 0) {
                            mList.remove(i);
                            hasAllSelectedItems9 = true;
                        } else {
                            mList.get(i).setFunctionList(outWorkList);
                        }
                        allAdapter.notifyDataSetChanged();
                        break;
                    }

                    selectCount = 0;
                    maActivity.bottomLay.setVisibility(View.GONE);

                    if (hasAllSelectedItems9) {
                        maActivity.delFragment(9, null);
                    } else {
                        Intent it = new Intent(
                                "upload_todo_list_filter");
                        it.putExtra("function", 9);
                        it.putExtra("ids", outWorkIds);
                        getActivity().sendBroadcast(it);
                    }
                    break ;
                case 16:
                    if (msg.what == 1)
                    {
                        T.showLong(getActivity(), (String)msg.obj);
                        baffleHandler.sendEmptyMessage(1);
                        return  ;
                    }
                    ArrayList<Object> projectCheckList = null;
                    ArrayList<String> projectCheckIds = null;
                    Object projectCheckItem = null;
                    boolean hasAllSelectedItems16 = false;
                    // Same split for the first code 16 group of ProjectCheckbean items.
                    for (int i = 0; i < mList.size(); i++) {
                        int function = mList.get(i).getFunction();
                        projectCheckList = new ArrayList<Object>();
                        if (function != 16) {
                            continue;
                        }
                        projectCheckItem = mList.get(i).getFunctionList();
                        projectCheckIds = new ArrayList<String>();
                        for (int j = 0; j < ((ArrayList<ProjectCheckbean>)projectCheckItem).size(); j++) {
                            ProjectCheckbean item = ((ArrayList<ProjectCheckbean>)projectCheckItem).get(j);
                            if (!item.isSelect()) {
                                projectCheckList.add(item);
                            } else {
                                projectCheckIds.add(item.getId());
                            }
                        } 
                        
                        if (projectCheckList.size() <= 0) {
                            mList.remove(i);
                            hasAllSelectedItems16 = true;
                        } else {
                            mList.get(i).setFunctionList(projectCheckList);
                        }
                        allAdapter.notifyDataSetChanged();
                        break;
                    }

                    selectCount = 0;
                    maActivity.bottomLay.setVisibility(View.GONE);

                    if (hasAllSelectedItems16) {
                        maActivity.delFragment(16, null);
                    } else {
                        Intent it = new Intent(
                                "upload_todo_list_filter");
                        it.putExtra("function", 16);
                        it.putExtra("ids", projectCheckIds);
                        getActivity().sendBroadcast(it);
                    }
                    break ;
                
                case 15:
                    if (msg.what == 1)
                    {
                        T.showLong(getActivity(), (String)msg.obj);
                        baffleHandler.sendEmptyMessage(1);
                        return  ;
                    }
                    ArrayList<Object> projectFillList = null;
                    ArrayList<String> projectFillIds = null;
                    Object projectFillItem = null;
                    boolean hasAllSelectedItems15 = false;
                    // Same split for the first code 15 group of ProjectFillCheckBean items.
                    for (int i = 0; i < mList.size(); i++) {
                        int function = mList.get(i).getFunction();
                        projectFillList = new ArrayList<Object>();
                        if (function != 15) {
                            continue;
                        }
                        projectFillItem = mList.get(i).getFunctionList();
                        
                        projectFillIds = new ArrayList<String>();
                        for (int j = 0; j < ((ArrayList<ProjectFillCheckBean>)projectFillItem).size(); j++) {
                            ProjectFillCheckBean item = ((ArrayList<ProjectFillCheckBean>)projectFillItem).get(j);
                            if (!item.isSelect()) {
                                projectFillList.add(item);
                            } else {
                                projectFillIds.add(item.getId());
                            }
                        } 
                        
                        if (projectFillList.size() <= 0) {
                            mList.remove(i);
                            hasAllSelectedItems15 = true;
                        } else {
                            mList.get(i).setFunctionList(projectFillList);
                        }
                        allAdapter.notifyDataSetChanged();
                        break;
                    }

                    selectCount = 0;
                    maActivity.bottomLay.setVisibility(View.GONE);

                    if (hasAllSelectedItems15) {
                        maActivity.delFragment(15, null);
                    } else {
                        Intent it = new Intent(
                                "upload_todo_list_filter");
                        it.putExtra("function", 15);
                        it.putExtra("ids", projectFillIds);
                        getActivity().sendBroadcast(it);
                    }
                    break ;
                case 21:
                    if (msg.what == 1)
                    {
                        T.showLong(getActivity(), (String)msg.obj);
                        baffleHandler.sendEmptyMessage(1);
                        return  ;
                    }
                    ArrayList<Object> overtimeList = null;
                    ArrayList<String> overtimeIds = null;
                    Object overItem = null;
                    boolean hasAllSelectedItems21 = false;
                    // Same split for the first code 21 group of OvertimeCheckBean items.
                    for (int i = 0; i < mList.size(); i++) {
                        int function = mList.get(i).getFunction();
                        overtimeList = new ArrayList<Object>();
                        if (function != 21) {
                            continue;
                        }
                        overItem = mList.get(i).getFunctionList();
                        overtimeIds = new ArrayList<String>();
                        for (int j = 0; j < ((ArrayList<OvertimeCheckBean>)overItem).size(); j++) {
                            OvertimeCheckBean item = ((ArrayList<OvertimeCheckBean>)overItem).get(j);
                            if (!item.isSelect()) {
                                overtimeList.add(item);
                            } else {
                                overtimeIds.add(item.getId());
                            }
                        } 
                        
                        if (overtimeList.size() <= 0) {
                            mList.remove(i);
                            hasAllSelectedItems21 = true;
                        } else {
                            mList.get(i).setFunctionList(overtimeList);
                        }
                        allAdapter.notifyDataSetChanged();
                        break;
                    }

                    selectCount = 0;
                    maActivity.bottomLay.setVisibility(View.GONE);

                    if (hasAllSelectedItems21) {
                        maActivity.delFragment(21, null);
                    } else {
                        Intent it = new Intent(
                                "upload_todo_list_filter");
                        it.putExtra("function", 21);
                        it.putExtra("ids", overtimeIds);
                        getActivity().sendBroadcast(it);
                    }
                    break ;
                default :
                    break ;
            }
            
            // Hides the baffle after every approval outcome that did not return early. Those early
            // returns send their own hide.
            baffleHandler.sendEmptyMessage(1);
            super.handleMessage(msg);
            
        };
    };
    
    /**
     * Shows or hides the blocking layer through showHideBaffle. Callers post 0 or 1 instead of
     * calling it, so the change runs on this handler's looper after the current callback; the
     * adapter is given this handler as well.
     */
    private Handler baffleHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // 0 shows the baffle, 1 hides it
            if (msg.what == 0)
            {
                showHideBaffle(true);
            } else if (msg.what == 1)
            {
                showHideBaffle(false);
            }
        }
    };
    
    
    /**
     * Builds postHandler here; it runs the second half of the single-item flow started in
     * oldEipClick.
     */
    public AllListFragment()
    {
        super();
        postHandler = new Handler(new Handler.Callback()
        {
            
            @Override
            public boolean handleMessage(Message msg)
            {
                // Lowers the baffle raised in oldEipClick before GetTodoStaffTask was started,
                // whatever the reply.
                baffleHandler.sendEmptyMessage(1);
                final int resultSuccess = 0;
                switch(msg.what){
                    case resultSuccess:
                        ArrayList options = (ArrayList)msg.obj;
                        // A non-empty option list opens HandlerByCSActivity with the options and
                        // the details of addSignBean, its result returning as
                        // FORRESULT_ADDSIGN_APTER; an empty list continues with handler() as for
                        // an item needing no staff choice.
                        if(null != options && options.size() > 0){
                            Intent intent = new Intent(getActivity(), HandlerByCSActivity.class);
                            intent.putExtra("extra_max_content_num",
                                    responselength);
                            intent.putExtra("typeid", addSignBean.typeid);
                            intent.putExtra("id", addSignBean.id);
                            intent.putExtra("title", addSignBean.title);
                            intent.putExtra("action", addSignAction);
                            intent.putExtra("requireresponse",
                                    addSignrequireResponse);
                            intent.putExtra("datas", options);
                            getActivity().startActivityForResult(intent,
                                    FORRESULT_ADDSIGN_APTER);
                            getActivity().overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }else{
                            handler() ;
                        }
                        break ;
                    default:
                        // Any other reply carries a message string, which is shown.
                        T.showShort(getActivity(), (String)msg.obj);
                        break ;
                      
                }
                return true ;
            }
        });
        // At construction the fragment is not yet attached, so this normally leaves maActivity
        // unset and setContext supplies it.
        if (getActivity() != null)
        {
            maActivity = (NeedDealtActivity) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A newly created fragment does not start with a forced refresh.
        isNeedRefreshList = false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The arguments bundle must have been set; getArguments returns null when none were, and
        // reading type would then fail.
        Bundle b = getArguments();
        type = b.getInt("type", 0);
        // A cached view is detached from its previous parent, because a view may have only one
        // parent and the container adds it again.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = initUI(inflater, container);
        }
        isPrepared = true;
        return mView;
    }
    
    public void setContext(Context aContext)
    {
        // The context has to be a NeedDealtActivity, or the cast throws ClassCastException.
        maActivity = (NeedDealtActivity)aContext;
    }
    
    @Override
    protected void requestData() {
        // Set before the task starts so refreshList will not send a second request; mHandler
        // clears it when a reply arrives.
        runRequest = true;
        HttpPost httprequest = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.Todo));
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is a single field, for example function set to 0 for type 0.
            jsonObject.put("function", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            // The JSON text is sent as a UTF-8 string entity; if the encoding were refused the
            // entity would stay null.
            entity = new StringEntity(jsonObject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httprequest.setEntity(entity);
        if (getActivity() != null) {
            // The task runs on the shared unlimited pool and replies to mHandler; nothing is sent
            // while detached.
            new GetNeedDealtListTask(getActivity(), mHandler, null)
                    .executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
                            new HttpJson(httprequest));
        }
    }
    
    @Override
    protected void refreshList(boolean showLoadding) {
        // A load runs on the first call that finds the view prepared, the page visible, no request
        // running and nothing loaded yet, or whenever isNeedRefreshList forces it. For example
        // with isPrepared and isVisible true, runRequest false and hasLoadOnce true, nothing
        // happens unless isNeedRefreshList is set.
        if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
                || isNeedRefreshList) {
            // startIndex 0 makes updataView replace the list instead of appending to it.
            startIndex = 0;
            if (showLoadding) {
                showRefreshView();
            }
            // Hides both batch bars, since the selection they act on is about to be replaced.
            if( maActivity != null )
            {
                maActivity.bottomLay.setVisibility(View.GONE);
                maActivity.setEBLayoutVisibility(View.GONE);
            }
            requestData();
        }
    }

    private void isNeedShowErrPage(){
        // Shows the error page when the list has become null or empty after a removal.
        if (mList == null || mList.size() <= 0) {
            showErrorPage();
        }
    }
    
    public boolean isNodata(){
        // True for a null or empty list.
        return (mList == null || mList.size() <= 0)?true:false;
    }
    public <E> void updateFunctionList(int function, ArrayList<E> list) {
        // Replaces the items of the first group with this function code; a null or empty list
        // removes that group, and the error page appears if it was the last. Nothing changes when
        // no group has the code.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        for (int j = 0; j < mList.size(); j++) {
            NeedDealtBean needDealtBean = mList.get(j);
            if (needDealtBean.getFunction() == function) {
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
    public <E> void updateFunctionList(String typeId, ArrayList<E> list) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // Works on 9797 groups, which are matched by type id as well as code; an empty type id
        // leaves the list untouched.
        if(StringUtil.isEmpty(typeId)){
            return;
        }
        for (int j = 0; j < mList.size(); j++) {
            NeedDealtBean needDealtBean = mList.get(j);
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
        // Removes one external item from the first 9797 group with this type id and reports
        // whether the whole group went; groupTypeId must not be null since equals is called on it.
        // For example, a group holding only item a, called with a, drops a, then the group, and
        // returns true; an unknown id leaves the group and returns false.
        for (int i = 0; i < mList.size(); i++) {
            String typeId = mList.get(i).getTypeId();
            if (mList.get(i).getFunction() == 9797 && groupTypeId.equals(typeId)) {
                ArrayList<ExternalDealtBean> functionList2 = mList.get(i).getFunctionList();
                // A group that is already empty is removed at once without looking for the id.
                if (functionList2 != null && functionList2.size() == 0) {
                    mList.remove(i);
                    allAdapter.notifyDataSetChanged();
                    isNeedShowErrPage();
                    return true;
                }
                for (int j = 0; j < functionList2.size(); j++) {
                    ExternalDealtBean bean = (ExternalDealtBean) functionList2.get(j);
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
                // Only the first matching group is searched; the loop stops there even when the id
                // was not found.
                break;
            }

        }
        return false;
    }
    
    /**
     * 加签审批成功后，变颜色
     */
    public void afterAddsignReqStaff(String aId, String groupTypeId) {
        // Finds the item by id in the first 9797 group with this type id and sets isrequeststaff
        // to false on its actions, so hasCS no longer collects it as needing a staff choice; the
        // row is then redrawn.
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
        // Same removal as updateExternalTodo for the first group with code 19, whose items are
        // read as ExternalDealtBean.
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
        // Same removal for the first code 26 group, whose items are NvwaTodo.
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
        // Removes from the first group with this code each item whose id is in ids, and returns
        // true when the group ends up empty and is removed. The q-- step re-reads the index after
        // a removal shifts the rest left: with items a, b, c and ids a, b, removing a at 0 moves b
        // to 0, q returns to 0, b goes, and c remains.
        for (int i = 0; i < mList.size(); i++) {
            if (afunction == mList.get(i).getFunction()) {
                ArrayList<DataAttend4Aud> functionList2 = mList.get(i).getFunctionList();
                for (int q = 0; q < functionList2.size(); q++) {
                    DataAttend4Aud abstractAttendDataList = functionList2.get(q);
                    for( int w = 0; w < ids.size() ; w++ ){
                        String id = ids.get(w);
                        // Empty ids in the list are skipped instead of compared.
                        if (!StringUtil.isEmpty(id) && id.equals(abstractAttendDataList.getId())) {
                            functionList2.remove(q);
                            
                            q--;
                            break;
                        }
                    }
                }
                // An empty group is checked only after the removals here, unlike the single-id
                // version.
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
        // Single-id version: an already empty group is removed right away; otherwise the first
        // item with that id goes and the group is removed if that emptied it. Returns true only
        // when the group was removed.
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
        // Leave items are maps matched on their id entry; aId must not be null, because equals is
        // called on it.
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
        // Same pattern for AuditListbean items, matched by getId.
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
        // Same pattern for BaoXiaoBean items, matched on their id field.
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
        // Same pattern for RuleChange items, matched on their id field.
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
     * Same pattern for AttendanceChatBean items, matched on their id field.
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
        // Same pattern for Business items; true means the group was removed from the list.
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
     * Same pattern for OverTimeBean items.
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
     * Same pattern for Patcheck items.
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
        // Same pattern for PatchClock items, without calling isNeedShowErrPage after a group is
        // removed.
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
        // Same pattern for CollectFace items, matched by face id.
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
     * Removes the first item matching each face id from the first group with this code, then drops
     * the group when it is empty and returns true. With faces f1, f2 and ids f2, f9, only f2 goes
     * and false is returned.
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

 public boolean updatePhone(String id, int function) {
     // The labelled loop lets an inner match leave both loops at once after removing one PhoneNO
     // item; the group goes when that was its last item.
     needdelt: for (int i = 0; i < mList.size(); i++) {
         if (function == mList.get(i).getFunction()) {
             ArrayList list = mList.get(i).getFunctionList();
             if (list != null && list.size() == 0) {
                 mList.remove(i);
                 allAdapter.notifyDataSetChanged();
                 isNeedShowErrPage();
                 return true;
             }
             for (int j = 0; j < list.size(); j++) {
                 if (id.equals(((PhoneNO)list.get(j)).getId())) {
                     list.remove(j);
                     if (list != null && list.size() == 0) {
                         mList.remove(i);
                         allAdapter.notifyDataSetChanged();
                         isNeedShowErrPage();
                         return true;
                     }else{
                         allAdapter.notifyDataSetChanged();
                     }
                     break needdelt;
                 }
             }
             break;
         }
     }
     return false;
 }

 // 根据函数 删除 项目记录
 public boolean updateProject(String id, int function) {
     // Same pattern for ProjectWork items.
     needdelt: for (int i = 0; i < mList.size(); i++) {
         if (function == mList.get(i).getFunction()) {
             ArrayList list = mList.get(i).getFunctionList();
             if (list != null && list.size() == 0) {
                 mList.remove(i);
                 allAdapter.notifyDataSetChanged();
                 isNeedShowErrPage();
                 return true;
             }
             for (int j = 0; j < list.size(); j++) {
                 if (id.equals(((ProjectWork)list.get(j)).getId())) {
                     list.remove(j);
                     if (list != null && list.size() == 0) {
                         mList.remove(i);
                         allAdapter.notifyDataSetChanged();
                         isNeedShowErrPage();
                         return true;
                     }else{
                         allAdapter.notifyDataSetChanged();
                     }
                     break needdelt;
                 }
             }
             break;
         }
     }
     return false;
 }
 
 /**
  * Same pattern for ProjectFillCheckBean items, without an error-page check.
  */
 public boolean updateProjFillcheck(String id, int function) {
     needdelt: for (int i = 0; i < mList.size(); i++) {
         if (function == mList.get(i).getFunction()) {
             ArrayList list = mList.get(i).getFunctionList();
             if (list != null && list.size() == 0) {
                 mList.remove(i);
                 allAdapter.notifyDataSetChanged();
                 return true;
             }
             for (int j = 0; j < list.size(); j++) {
                 if (id.equals(((ProjectFillCheckBean)list.get(j)).getId())) {
                     list.remove(j);
                     if (list != null && list.size() == 0) {
                         mList.remove(i);
                         allAdapter.notifyDataSetChanged();
                         return true;
                     }else{
                         allAdapter.notifyDataSetChanged();
                     }
                     break needdelt;
                 }
             }
             break;
         }
     }
     return false;
 }
 
 /**
  * Same pattern for ProjectCheckbean items, without an error-page check.
  */
 public boolean updateProjCheckAffiram(String id, int function) {
     needdelt: for (int i = 0; i < mList.size(); i++) {
         if (function == mList.get(i).getFunction()) {
             ArrayList list = mList.get(i).getFunctionList();
             if (list != null && list.size() == 0) {
                 mList.remove(i);
                 allAdapter.notifyDataSetChanged();
                 return true;
             }
             for (int j = 0; j < list.size(); j++) {
                 if (id.equals(((ProjectCheckbean)list.get(j)).getId())) {
                     list.remove(j);
                     if (list != null && list.size() == 0) {
                         mList.remove(i);
                         allAdapter.notifyDataSetChanged();
                         return true;
                     }else{
                         allAdapter.notifyDataSetChanged();
                     }
                     break needdelt;
                 }
             }
             break;
         }
     }
     return false;
 }
 
 //加班确认统一处理
 public boolean updateOvertimrCheckAffiram(String id,int function){
 	// Same pattern for OvertimeCheckBean items.
 	needdelt: for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();
            if (list != null && list.size() == 0) {
                mList.remove(i);
                allAdapter.notifyDataSetChanged();
                return true;
            }
            for (int j = 0; j < list.size(); j++) {
                if (id.equals(((OvertimeCheckBean)list.get(j)).getId())) {
                    list.remove(j);
                    if (list != null && list.size() == 0) {
                        mList.remove(i);
                        allAdapter.notifyDataSetChanged();
                        return true;
                    }else{
                        allAdapter.notifyDataSetChanged();
                    }
                    break needdelt;
                }
            }
            break;
        }
    }
    return false;
 }

   /**
    * Keeps the ProjectWork items whose id is not in ids and returns true when none are left and
    * the group is removed. Kept items are written back into the same list object with clear and
    * addAll, so holders of that list see the change; for example items x, y, z with ids y leave x,
    * z.
    */
   public boolean updateProjects(ArrayList<String> ids, int function) {
       boolean hasDeleteCompleted = false;
       needdelt: for (int i = 0; i < mList.size(); i++) {
           if (function == mList.get(i).getFunction()) {
               ArrayList list = mList.get(i).getFunctionList();
               ArrayList<ProjectWork> remap = new ArrayList<ProjectWork>();
               for (int j = 0; j < list.size(); j++) {
                   ProjectWork pw = (ProjectWork)list.get(j);
                   boolean has = false;
                   for (int k = 0; k < ids.size(); k++) {
                       if (ids.get(k).equals(pw.getId())) {
                           has = true;
                           break;
                       }
                   }
                   if (!has) {
                       remap.add(pw);
                   }
               }
               if (remap.size() <= 0) {
                   
                   mList.remove(i);
                   hasDeleteCompleted = true;
               }else{
                   list.clear();
                   list.addAll(remap);
               }
               allAdapter.notifyDataSetChanged();
               break needdelt;
           }
       }
       return hasDeleteCompleted;
   }
   
   /**
    * Same filtering as updateProjects for ProjectFillCheckBean items; here the error page is
    * checked after a group removal and the adapter may still be null.
    */
   public boolean updateProjFillChecks(ArrayList<String> ids, int function) {
       boolean hasDeleteCompleted = false;
       needdelt: for (int i = 0; i < mList.size(); i++) {
           if (function == mList.get(i).getFunction()) {
               ArrayList list = mList.get(i).getFunctionList();
               ArrayList<ProjectFillCheckBean> remap = new ArrayList<ProjectFillCheckBean>();
               for (int j = 0; j < list.size(); j++) {
                   ProjectFillCheckBean pw = (ProjectFillCheckBean)list.get(j);
                   boolean has = false;
                   for (int k = 0; k < ids.size(); k++) {
                       if (ids.get(k).equals(pw.getId())) {
                           has = true;
                           break;
                       }
                   }
                   if (!has) {
                       remap.add(pw);
                   }
               }
               if (remap.size() <= 0) {
                   
                   mList.remove(i);
                   isNeedShowErrPage();
                   hasDeleteCompleted = true;
               }else{
                   list.clear();
                   list.addAll(remap);
               }
               if (allAdapter != null)
                   allAdapter.notifyDataSetChanged();
               break needdelt;
           }
       }
       return hasDeleteCompleted;
   }

   /**
    * Same filtering for ProjectCheckbean items.
    */
   public boolean updateProjCheckAffirams(ArrayList<String> ids, int function) {
       boolean hasDeleteCompleted = false;
       needdelt: for (int i = 0; i < mList.size(); i++) {
           if (function == mList.get(i).getFunction()) {
               ArrayList list = mList.get(i).getFunctionList();
               ArrayList<ProjectCheckbean> remap = new ArrayList<ProjectCheckbean>();
               for (int j = 0; j < list.size(); j++) {
                   ProjectCheckbean pw = (ProjectCheckbean)list.get(j);
                   boolean has = false;
                   for (int k = 0; k < ids.size(); k++) {
                       if (ids.get(k).equals(pw.getId())) {
                           has = true;
                           break;
                       }
                   }
                   if (!has) {
                       remap.add(pw);
                   }
               }
               if (remap.size() <= 0) {
                   
                   mList.remove(i);
                   hasDeleteCompleted = true;
                   isNeedShowErrPage();
               }else{
                   list.clear();
                   list.addAll(remap);
               }
               if (allAdapter != null)
                   allAdapter.notifyDataSetChanged();
               break needdelt;
           }
       }
       return hasDeleteCompleted;
   }
   
   /**
    * Same filtering for Patcheck items.
    */
   public boolean updateCheckAudit(ArrayList<String> ids, int function) {
       boolean hasDeleteCompleted = false;
       needdelt: for (int i = 0; i < mList.size(); i++) {
           if (function == mList.get(i).getFunction()) {
               ArrayList list = mList.get(i).getFunctionList();
               ArrayList<Patcheck> remap = new ArrayList<Patcheck>();
               for (int j = 0; j < list.size(); j++) {
                   Patcheck pw = (Patcheck)list.get(j);
                   boolean has = false;
                   for (int k = 0; k < ids.size(); k++) {
                       if (ids.get(k).equals(pw.getId())) {
                           has = true;
                           break;
                       }
                   }
                   if (!has) {
                       remap.add(pw);
                   }
               }
               if (remap.size() <= 0) {
                   
                   mList.remove(i);
                   hasDeleteCompleted = true;
                   isNeedShowErrPage();
               }else{
                   list.clear();
                   list.addAll(remap);
               }
               if (allAdapter != null)
                   allAdapter.notifyDataSetChanged();
               break needdelt;
           }
       }
       return hasDeleteCompleted;
   }
   
 
 //加班统一处理
 public boolean updateOVertimeChecks(ArrayList<String> ids, int function){
     // Same filtering for OvertimeCheckBean items; the list object is cleared and refilled whether
     // or not its group was removed.
     boolean hasDeleteCompleted = false;
     needdelt: for (int i = 0; i < mList.size(); i++) {
         if (function == mList.get(i).getFunction()) {
        	 ArrayList list = mList.get(i).getFunctionList();
 			ArrayList<OvertimeCheckBean> remap = new ArrayList<OvertimeCheckBean>();
 			for (int j = 0; j < list.size(); j++) {
 			    OvertimeCheckBean pw = (OvertimeCheckBean)list.get(j);
 			    boolean has = false;
 			    for (int k = 0; k < ids.size(); k++) {
 			        if (ids.get(k).equals(pw.getId())) {
 			            has = true;
 			            break;
 			        }
 			    }
 			    if (!has) {
 			        remap.add(pw);
 			    }
 			}
 			if (remap.size() <= 0) {
 	            mList.remove(i);
 	            hasDeleteCompleted = true;
	            isNeedShowErrPage();
 	        }
 	        list.clear();
 	        list.addAll(remap);
 	        if (allAdapter != null)
 	            allAdapter.notifyDataSetChanged();
 	        break needdelt;
         }
     }
     return hasDeleteCompleted;
 }
   
   /**
    * Same filtering for PhoneNO items, with the same clear and refill.
    */
   public boolean updatePhones(ArrayList<String> ids, int function) {
       boolean hasDeleteCompleted = false;
       needdelt: for (int i = 0; i < mList.size(); i++) {
           if (function == mList.get(i).getFunction()) {
               ArrayList list = mList.get(i).getFunctionList();
               ArrayList<PhoneNO> remap = new ArrayList<PhoneNO>();
               for (int j = 0; j < list.size(); j++) {
            	   PhoneNO pw = (PhoneNO)list.get(j);
                   boolean has = false;
                   for (int k = 0; k < ids.size(); k++) {
                       if (ids.get(k).equals(pw.getId())) {
                           has = true;
                           break;
                       }
                   }
                   if (!has) {
                       remap.add(pw);
                   }
               }
               if (remap.size() <= 0) {
                   
                   mList.remove(i);
                   hasDeleteCompleted = true;
                   isNeedShowErrPage();
               }
               list.clear();
               list.addAll(remap);
               if (allAdapter != null)
                   allAdapter.notifyDataSetChanged();
               break needdelt;
           }
       }
       return hasDeleteCompleted;
   }

// 根据函数 删除 位置记录
 public boolean updateLoc(String id, int function) {
     // Location items are maps matched on their locationid entry, cast to String.
     needdelt: for (int i = 0; i < mList.size(); i++) {
         if (function == mList.get(i).getFunction()) {
             ArrayList list = mList.get(i).getFunctionList();
             if (list != null && list.size() == 0) {
                 mList.remove(i);
                 allAdapter.notifyDataSetChanged();
                 isNeedShowErrPage();
                 return true;
             }
             for (int j = 0; j < list.size(); j++) {
               if (id.equals((String)((Map)list.get(j)).get("locationid"))) {
                     list.remove(j);
                     if (list != null && list.size() == 0) {
                         mList.remove(i);
                         allAdapter.notifyDataSetChanged();
                         return true;
                     }else{
                         allAdapter.notifyDataSetChanged();
                     }
                     break needdelt;
                 }
             }
             break;
         }
     }
     return false;
 }
//根据函数 删除 WIFI记录
 public boolean updateWifiPick(String id, int function) {
     // WIFI items are maps matched on their id entry.
     needdelt: for (int i = 0; i < mList.size(); i++) {
         if (function == mList.get(i).getFunction()) {
             ArrayList list = mList.get(i).getFunctionList();
             if (list != null && list.size() == 0) {
                 mList.remove(i);
                 allAdapter.notifyDataSetChanged();
                 return true;
             }
             for (int j = 0; j < list.size(); j++) {
                 if(id.equals((String)((Map)list.get(j)).get("id"))){
                     list.remove(j);
                     if (list != null && list.size() == 0) {
                         mList.remove(i);
                         allAdapter.notifyDataSetChanged();
                         isNeedShowErrPage();
                         return true;
                     }else{
                         allAdapter.notifyDataSetChanged();
                     }
                     break needdelt;
                 }
             }
             break;
         }
     }
     return false;
 }
 
 /**
  * 客户审核的
  */
public boolean updateCustomerAudit(String id, int function) {
	// Customer items are matched by getAuditId rather than an item id.
	needdelt: for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();
            if (list != null && list.size() == 0) {
                mList.remove(i);
                allAdapter.notifyDataSetChanged();
                return true;
            }
            for (int j = 0; j < list.size(); j++) {
            	if (id.equals(((CustomerBean)list.get(j)).getAuditId())) {
                    list.remove(j);
                    if (list != null && list.size() == 0) {
                        mList.remove(i);
                        allAdapter.notifyDataSetChanged();
                        isNeedShowErrPage();
                        return true;
                    }else{
                        allAdapter.notifyDataSetChanged();
                    }
                    break needdelt;
                }
            }
            break;
        }
    }
      return false;
  }
/**
 * 会议室审核的
 */
public boolean updateMRAudit(String id, int function) {
	// Meeting room items are matched by getAuditid.
	needdelt: for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();
            if (list != null && list.size() == 0) {
                mList.remove(i);
                allAdapter.notifyDataSetChanged();
                return true;
            }
            for (int j = 0; j < list.size(); j++) {
            	if (id.equals(((MRAuditBean)list.get(j)).getAuditid())) {
                    list.remove(j);
                    if (list != null && list.size() == 0) {
                        mList.remove(i);
                        allAdapter.notifyDataSetChanged();
                        isNeedShowErrPage();
                        return true;
                    }else{
                        allAdapter.notifyDataSetChanged();
                    }
                    break needdelt;
                }
            }
            break;
        }
    }
    return false;
}
/**
 * 会议
 */
public boolean updateMeet(String id, int function) {
	// Same removal pattern for MeetingBean items.
	needdelt: for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();
            if (list != null && list.size() == 0) {
                mList.remove(i);
                allAdapter.notifyDataSetChanged();
                isNeedShowErrPage();
                return true;
            }
            for (int j = 0; j < list.size(); j++) {
            	if (id.equals(((MeetingBean)list.get(j)).getId())) {
                    list.remove(j);
                    if (list != null && list.size() == 0) {
                        mList.remove(i);
                        allAdapter.notifyDataSetChanged();
                        isNeedShowErrPage();
                        return true;
                    }else{
                        allAdapter.notifyDataSetChanged();
                    }
                    break needdelt;
                }
            }
            break;
        }
    }
    return false;
}
/**
 * 将会议设为已读
 */
public void updateMeetRead(String id, int function) {
	// Marks matching meetings of the first group with this code as read by setting isread to 1;
	// the inner loop does not stop at a match, so duplicates of the id are marked too.
	for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();

            for (int j = 0; j < list.size(); j++) {
            	MeetingBean pw = (MeetingBean)list.get(j);
            	if (id.equals(pw.getId())) {
            		pw.setIsread(1);
                    allAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }
}

/**
 * Same removal pattern for Mission items.
 */
public boolean updateMission(String id, int function) {
	needdelt: for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();
            if (list != null && list.size() == 0) {
                mList.remove(i);
                allAdapter.notifyDataSetChanged();
                isNeedShowErrPage();
                return true;
            }
            for (int j = 0; j < list.size(); j++) {
            	if (id.equals(((Mission)list.get(j)).getId())) {
                    list.remove(j);
                    if (list != null && list.size() == 0) {
                        mList.remove(i);
                        allAdapter.notifyDataSetChanged();
                        isNeedShowErrPage();
                        return true;
                    }else{
                        allAdapter.notifyDataSetChanged();
                    }
                    break needdelt;
                }
            }
            break;
        }
    }
    return false;
}

/**更新待办中任务日志展示
 */
public void updateMissionLog(String id, int function) {
	// For matching missions, loads the two latest log entries for the id from the tenant's mission
	// log database, stores them on the mission and marks it read.
	for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();

            for (int j = 0; j < list.size(); j++) {
            	Mission pw = (Mission)list.get(j);
            	if (id.equals(pw.getId())) {
            		MissionUtil.setLast2Log(pw, CAMApp.getInstance().getMissionLogDbHelper(CAMApp.getInstance().getTenant()).getLast2Log(id));
            		pw.setRead(true);
                    allAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }
}

/**
 * 将任务设为已读
 */
public void updateMissionRead(String id, int function) {
	// Marks matching missions of the first group with this code as read.
	for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();

            for (int j = 0; j < list.size(); j++) {
            	Mission pw = (Mission)list.get(j);
            	if (id.equals(pw.getId())) {
            		pw.setRead(true);
                    allAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }
}

/**
 * 用新的任务替换同一id的任务
 */
public void updateMissionPic(String id, int function,Mission mis) {
	// Puts mis in place of each mission with this id at the same index, so the row order does not
	// change.
	for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();

            for (int j = 0; j < list.size(); j++) {
            	if (id.equals(((Mission)list.get(j)).getId())) {
            		list.remove(j);
            		list.add(j,mis);
                    allAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }
}

/**
 * Same removal pattern for ChangeShift items.
 */
public boolean updateChangeShift(String id, int function) {
	needdelt: for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();
            if (list != null && list.size() == 0) {
                mList.remove(i);
                allAdapter.notifyDataSetChanged();
                isNeedShowErrPage();
                return true;
            }
            for (int j = 0; j < list.size(); j++) {
            	if (id.equals(((ChangeShift)list.get(j)).getId())) {
                    list.remove(j);
                    if (list != null && list.size() == 0) {
                        mList.remove(i);
                        allAdapter.notifyDataSetChanged();
                        isNeedShowErrPage();
                        return true;
                    }else{
                        allAdapter.notifyDataSetChanged();
                    }
                    break needdelt;
                }
            }
            break;
        }
    }
    return false;
}
	
	public void setSelectCheckAudit(String id, int function){
		// Toggles the select flag of one Patcheck item in the first group with this code and moves
		// selectCount by one. For example, from a count of 1, unselecting the last selected item
		// gives 0, which hides the bottom bar and takes the adapter out of batch mode.
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<Patcheck> array = (ArrayList<Patcheck>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					Patcheck patcheck = array.get(j);
					if (id.equals(patcheck.getId())) {
						if (patcheck.isSelect) {
							patcheck.isSelect = false;
							selectCount--;
						} else {
							patcheck.isSelect = true;
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Same toggle for OvertimeCheckBean items.
	 */
	public void setSelectOvertimeFillCheck(String id, int function){
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<OvertimeCheckBean> array = (ArrayList<OvertimeCheckBean>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					OvertimeCheckBean patcheck = array.get(j);
					if (id.equals(patcheck.getId())) {
						if (patcheck.isSelect()) {
							patcheck.setSelect(false);
							selectCount--;
						} else {
							patcheck.setSelect(true);
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 填报检查
	 * */
	public void setSelectProjFillCheck(String id, int function){
		// Same toggle for ProjectFillCheckBean items.
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<ProjectFillCheckBean> array = (ArrayList<ProjectFillCheckBean>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					ProjectFillCheckBean patcheck = array.get(j);
					if (id.equals(patcheck.getId())) {
						if (patcheck.isSelect()) {
							patcheck.setSelect(false);
							selectCount--;
						} else {
							patcheck.setSelect(true);
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 检查
	 * */
	public void setSelectProjCheck(String id, int function){
		// Same toggle for ProjectCheckbean items.
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<ProjectCheckbean> array = (ArrayList<ProjectCheckbean>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					ProjectCheckbean patcheck = array.get(j);
					if (id.equals(patcheck.getId())) {
						if (patcheck.isSelect()) {
							patcheck.setSelect(false);
							selectCount--;
						} else {
							patcheck.setSelect(true);
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 项目进展
	 */
	public void setSelectProject(String id, int function){
		// Same toggle for ProjectWork items, which use isSelected and setSelected.
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<ProjectWork> array = (ArrayList<ProjectWork>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					ProjectWork patcheck = array.get(j);
					if (id.equals(patcheck.getId())) {
						if (patcheck.isSelected()) {
							patcheck.setSelected(false);
							selectCount--;
						} else {
							patcheck.setSelected(true);
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Same toggle for PhoneNO items.
	 */
	public void setSelectPhone(String id, int function){
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<PhoneNO> array = (ArrayList<PhoneNO>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					PhoneNO patcheck = array.get(j);
					if (id.equals(patcheck.getId())) {
						if (patcheck.isSelect()) {
							patcheck.setSelect(false);
							selectCount--;
						} else {
							patcheck.setSelect(true);
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 人脸采集
	 * */
	public void setSelectFace(String id, int function){
		// Same toggle for CollectFace items, matched by face id.
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<CollectFace> array = (ArrayList<CollectFace>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					CollectFace patcheck = array.get(j);
					if (id.equals(patcheck.getFaceId())) {
						if (patcheck.isSelect()) {
							patcheck.setSelect(false);
							selectCount--;
						} else {
							patcheck.setSelect(true);
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 考勤审批
	 */
	public void setSelectCheck(String id, int function){
		// Same toggle for DataAttend4Aud items.
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<DataAttend4Aud> array = (ArrayList<DataAttend4Aud>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					DataAttend4Aud attend = array.get(j);
					if (id.equals(attend.getId())) {
						if (attend.isSelect()) {
							attend.setSelect(false);
							selectCount--;
						} else {
							attend.setSelect(true);
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}
	}
	
	public void setSelectExternal(String id, int function){
		// Same toggle for external items, but reaching zero hides the external bar instead of
		// bottomLay.
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<ExternalDealtBean> array = (ArrayList<ExternalDealtBean>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					ExternalDealtBean attend = array.get(j);
					if (id.equals(attend.id)) {
						if (attend.isSelect) {
							attend.isSelect = false;
							selectCount--;
						} else {
							attend.isSelect = true;
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.setEBLayoutVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				// external groups may be split over several entries
				if (function != 9797) {
					break;
				}
			}
		}
	}
	
	/**
	 * Collects the distinct action names of the selected items in all 9797 groups, in first-seen
	 * order. Duplicates are found by exact name match against the names already collected.
	 */
	public ArrayList<String> getSelectExternalActions(){
		ArrayList<String> actions = new ArrayList<>();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getFunction() == 9797) {
				ArrayList<ExternalDealtBean> array = (ArrayList<ExternalDealtBean>) mList
						.get(i).getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					ExternalDealtBean ext = array.get(j);
					if (ext.isSelect && ext.actionList != null
							&& ext.actionList.size() > 0) {
						for (int k = 0; k < ext.actionList.size(); k++) {
							CustAction type = ext.actionList.get(k);
							// List.contains compares with equals, so two actions with the same
							// name are listed once even if their codes differ.
							if (!actions.contains(type.name)) {
								actions.add(type.name);
							}
						}
					}
				}
			}
		}
		return actions;
	}
	
	/**
	 * Collects the distinct actions of the selected external items, deduplicated by id, matching
	 * whole entries of the comma-joined id string.
	 */
	public ArrayList<CustAction> getNewSelectExternalActions(){
		String names = "";
		ArrayList<CustAction> actions = new ArrayList<>();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getFunction() == 9797) {
				ArrayList<ExternalDealtBean> array = (ArrayList<ExternalDealtBean>) mList
						.get(i).getFunctionList();
				// isAll turns true when the items of this group do not share the first item's
				// typeid.
				String typeid = "";
				boolean isAll = false;
				for (int j = 0; j < array.size(); j++) {
					ExternalDealtBean ext = array.get(j);
					if (j == 0) {
						typeid = ext.typeid;
					}else{
						if (!typeid.equals(ext.typeid)) {
							isAll = true;
						}
					}
				}
				for (int j = 0; j < array.size(); j++) {
					ExternalDealtBean ext = array.get(j);
					if (ext.isSelect && ext.actionList != null
							&& ext.actionList.size() > 0) {
						for (int k = 0; k < ext.actionList.size(); k++) {
							CustAction type = ext.actionList.get(k);
							// names lists the ids already handled, each followed by a comma;
							// wrapping both sides in commas makes the test match whole ids. For
							// example with names 31, a new id 1 tests ,1, against ,31, and is not
							// treated as seen, while 31 again would be.
							if (!("," + names).contains("," + type.id + ",")) {
								boolean istar = true;
								if (isAll) {
									// with mixed item types, actions of type 3 or 4 are left out
									if (type.types != null && type.types.size() > 0) {
										for (int l = 0; l < type.types.size(); l++) {
											CustActionType custActionType = type.types.get(l);
											if (custActionType.type == 3
													|| custActionType.type == 4) {
												istar = false;
												break;
											}
										}
										if (istar) {
											actions.add(type);
										}
									}else{
										actions.add(type);
									}
								}else{
									actions.add(type);
								}
							}
							// The id is recorded even when the type filter left the action out, so
							// a later item with the same action id does not add it either.
							names += type.id + ",";
						}
					}
				}
			}
		}
		return actions;
	}
	
	public void setSelect(int function, boolean select, boolean isAddCount){
		// Sets the select flag on each item of the first group with this code, or of each 9797
		// group, using the cast that belongs to the code; a code missing from the switch changes
		// no item. With isAddCount the group size is added to selectCount, so select-all from a
		// count of 0 on a five-item group gives 5.
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<?> array = mList.get(i)
						.getFunctionList();
				if (array != null && array.size() > 0) {
					if (isAddCount) {
						selectCount += array.size();
					}
					for (int j = 0; j < array.size(); j++) {
						switch (function) {
						case 5:
							((Patcheck) array.get(j)).isSelect = select;
							break;
						case 8:
							((PhoneNO) array.get(j)).setSelect(select);
							break;
						case 1:
							((DataAttend4Aud) array.get(j)).setSelect(select);
							break;
						case 15:
							((ProjectFillCheckBean) array.get(j)).setSelect(select);
							break;
						case 16:
							((ProjectCheckbean) array.get(j)).setSelect(select);
							break;
						case 6:
							((CollectFace) array.get(j)).setSelect(select);
							break;
						case 21:
							((OvertimeCheckBean) array.get(j)).setSelect(select);
							break;
						case 9797:
							((ExternalDealtBean) array.get(j)).isSelect = select;
							break;
						case 9:
							((ProjectWork) array.get(j)).setSelected(select);
							break;
						default:
							break;
						}
					}
				}
				// Non-9797 codes stop at the first group; 9797 goes on through the rest of mList.
				if (function != 9797) {
					break;
				}
			}
		}
		if (allAdapter != null) {
			allAdapter.notifyDataSetChanged();
		}
	}
	
	public void cleanOtherSelect(int function, boolean isAll){
		// Walks mList clearing selection flags on groups whose code differs from function, or of
		// the same code too when isAll is true, with the same casts as setSelect; like setSelect
		// it stops after handling a group whose code is not 9797.
		for (int i = 0; i < mList.size(); i++) {
			int fakeFun = mList.get(i).getFunction();
			if (isAll || fakeFun != function) {
				ArrayList<?> array = mList.get(i)
						.getFunctionList();
				if (array != null && array.size() > 0) {
					for (int j = 0; j < array.size(); j++) {
						switch (fakeFun) {
						case 5:
							((Patcheck) array.get(j)).isSelect = false;
							break;
						case 8:
							((PhoneNO) array.get(j)).setSelect(false);
							break;
						case 1:
							((DataAttend4Aud) array.get(j)).setSelect(false);
							break;
						case 15:
							((ProjectFillCheckBean) array.get(j)).setSelect(false);
							break;
						case 16:
							((ProjectCheckbean) array.get(j)).setSelect(false);
							break;
						case 6:
							((CollectFace) array.get(j)).setSelect(false);
							break;
						case 21:
							((OvertimeCheckBean) array.get(j)).setSelect(false);
							break;
						case 9797:
							((ExternalDealtBean) array.get(j)).isSelect = false;
							break;
						case 9:
							((ProjectWork) array.get(j)).setSelected(false);
							break;
						default:
							break;
						}
					}
				}
				if (fakeFun != 9797) {
					break;
				}
			}
		}
		if (allAdapter != null) {
			allAdapter.notifyDataSetChanged();
		}
	}
	
	// 未开会议获取
	private ArrayList<MeetingBean> getMeetData() {
		// Meetings that have not started, read from the tenant's meeting database.
		return CAMApp.getInstance().getMeetingDbHelper(CAMApp.getInstance().getTenant()).getMeetingsNoStart();
	}

    /**
     * Given to the adapter so it can show the error page when its list runs empty.
     */
    private class OnEmptyListListener implements OnEmptyList {
        @Override
        public void onEmptyList() {
            showErrorPage();
        }
	}



    /**
     * Click handler for the cancel and select-all buttons of the fixed batch bar: false resets the
     * count, hides the bar, clears the flags and leaves batch mode; true selects the whole group,
     * adding its size to selectCount, and enters batch mode.
     */
    private class AllselectOnclick implements View.OnClickListener {
        int function;
        boolean result;

        public AllselectOnclick(int function, boolean result) {
            this.function = function;
            this.result = result;
        }

        @Override
        public void onClick(View v) {
            if (!result) {
                selectCount = 0;
                maActivity.bottomLay.setVisibility(View.GONE);
                setSelect(function, result, false);
                allAdapter.setBatch(false);
            } else {
                setSelect(function, result, true);
                allAdapter.setBatch(true);
            }
        }
	}



    private void updataView(final ArrayList<NeedDealtBean> mList) {
        // Paging is switched off; the whole list comes in one reply.
        mListView.setPullLoadEnable(false);
        // startIndex 0 replaces the list and rebinds the adapter; otherwise the new groups are
        // appended. The adapter is built only while attached, and when detached the method returns
        // before setting the callback or the page state.
        if (startIndex == 0) {
            this.mList = mList;
            if (allAdapter == null) {
                if (getActivity() == null) {
                    return;
                }
                // The adapter is built on the fragment's own list object, so removals made here
                // appear after notifyDataSetChanged; it also keeps a reference back to this
                // fragment.
                allAdapter = new AllAdapter(getActivity(), this.mList, mListView, new OnEmptyListListener(), baffleHandler);
                allAdapter.allListFragment = this;
            } else {
                allAdapter.setmList(this.mList);
            }
            mListView.setAdapter(allAdapter);
        } else {
            // Appended groups go into the existing list object that the adapter already holds.
            this.mList.addAll(mList);
            if (allAdapter == null) {
                if (getActivity() == null) {
                    return;
                }
                allAdapter = new AllAdapter(getActivity(), this.mList, mListView, new OnEmptyListListener(), baffleHandler);
                allAdapter.allListFragment = this;
                mListView.setAdapter(allAdapter);
            } else {
                allAdapter.notifyDataSetChanged();
            }

        }

        // A new callback is set on each call, replacing the previous one.
        allAdapter.setCallBack(new AllAdapter.CallBack() {

            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onListenseleFile(String data, int function) {
                // The first touch sets curFunction; a touch in a different group resets
                // selectCount to 0 before cleanOtherSelect clears the other groups' flags, so the
                // count restarts for the new group.
                if (curFunction == -1) {
                    curFunction = function;
                } else {
                    if (curFunction != function) {
                        selectCount = 0;
                    }
                    curFunction = function;
                }

                cleanOtherSelect(function, false);
                switch (function) {


                    // Code 1 uses three buttons, cancel, select-all and a check button that opens
                    // BatchAuditActivity; the fourth is hidden.
                    case 1:
                        maActivity.btnTv0.setOnClickListener(new AllselectOnclick(curFunction, false));
                        maActivity.btnTv1.setOnClickListener(new AllselectOnclick(curFunction, true));
                        maActivity.btnTv2.setOnClickListener(new AttBatchAuditListenr());
                        maActivity.btnTv3.setVisibility(View.GONE);
                        maActivity.btnTv0.setText("取消");
                        maActivity.btnTv1.setText("全选");
                        maActivity.btnTv2.setText("核对");
                        setSelectCheck(data, function);
                        break;


                    // Code 5 and the codes below get cancel, select-all, reject and pass buttons
                    // wired to RejectListener and PassListener, which switch on curFunction.
                    case 5:
                        maActivity.btnTv0.setOnClickListener(new AllselectOnclick(curFunction, false));
                        maActivity.btnTv1.setOnClickListener(new AllselectOnclick(curFunction, true));
                        maActivity.btnTv2.setOnClickListener(new RejectListener());
                        maActivity.btnTv3.setOnClickListener(new PassListener());
                        maActivity.btnTv3.setVisibility(View.VISIBLE);
                        maActivity.btnTv0.setText("取消");
                        maActivity.btnTv1.setText("全选");
                        maActivity.btnTv2.setText("驳回");
                        maActivity.btnTv3.setText("同意");
                        setSelectCheckAudit(data, function);
                        break;

                    // Code 6 uses the same four buttons and then toggles the face item.
                    case 6:
                        maActivity.btnTv0.setOnClickListener(new AllselectOnclick(curFunction, false));
                        maActivity.btnTv1.setOnClickListener(new AllselectOnclick(curFunction, true));
                        maActivity.btnTv2.setOnClickListener(new RejectListener());
                        maActivity.btnTv3.setOnClickListener(new PassListener());
                        maActivity.btnTv3.setVisibility(View.VISIBLE);
                        maActivity.btnTv0.setText("取消");
                        maActivity.btnTv1.setText("全选");
                        maActivity.btnTv2.setText("驳回");
                        maActivity.btnTv3.setText("通过");
                        setSelectFace(data, function);
                        break;

                    // Code 8 toggles a PhoneNO item.
                    case 8:
                        maActivity.btnTv0.setOnClickListener(new AllselectOnclick(curFunction, false));
                        maActivity.btnTv1.setOnClickListener(new AllselectOnclick(curFunction, true));
                        maActivity.btnTv2.setOnClickListener(new RejectListener());
                        maActivity.btnTv3.setOnClickListener(new PassListener());
                        maActivity.btnTv3.setVisibility(View.VISIBLE);
                        maActivity.btnTv0.setText("取消");
                        maActivity.btnTv1.setText("全选");
                        maActivity.btnTv2.setText("驳回");
                        maActivity.btnTv3.setText("通过");
                        setSelectPhone(data, function);
                        break;
                    // Code 9 toggles a ProjectWork item.
                    case 9:
                        maActivity.btnTv0.setOnClickListener(new AllselectOnclick(curFunction, false));
                        maActivity.btnTv1.setOnClickListener(new AllselectOnclick(curFunction, true));
                        maActivity.btnTv2.setOnClickListener(new RejectListener());
                        maActivity.btnTv3.setOnClickListener(new PassListener());
                        maActivity.btnTv3.setVisibility(View.VISIBLE);
                        maActivity.btnTv0.setText("取消");
                        maActivity.btnTv1.setText("全选");
                        maActivity.btnTv2.setText("驳回");
                        maActivity.btnTv3.setText("确认");
                        setSelectProject(data, function);
                        break;

                    // Code 15 toggles a ProjectFillCheckBean item.
                    case 15:
                        maActivity.btnTv0.setOnClickListener(new AllselectOnclick(curFunction, false));
                        maActivity.btnTv1.setOnClickListener(new AllselectOnclick(curFunction, true));
                        maActivity.btnTv2.setOnClickListener(new RejectListener());
                        maActivity.btnTv3.setOnClickListener(new PassListener());
                        maActivity.btnTv3.setVisibility(View.VISIBLE);
                        maActivity.btnTv0.setText("取消");
                        maActivity.btnTv1.setText("全选");
                        maActivity.btnTv2.setText("驳回");
                        maActivity.btnTv3.setText("通过");
                        setSelectProjFillCheck(data, function);
                        break;
                    // Code 16 toggles a ProjectCheckbean item, with different labels on the last
                    // two buttons.
                    case 16:
                        maActivity.btnTv0.setOnClickListener(new AllselectOnclick(curFunction, false));
                        maActivity.btnTv1.setOnClickListener(new AllselectOnclick(curFunction, true));
                        maActivity.btnTv2.setOnClickListener(new RejectListener());
                        maActivity.btnTv3.setOnClickListener(new PassListener());
                        maActivity.btnTv3.setVisibility(View.VISIBLE);
                        maActivity.btnTv0.setText("取消");
                        maActivity.btnTv1.setText("全选");
                        maActivity.btnTv2.setText("作废");
                        maActivity.btnTv3.setText("确认");
                        setSelectProjCheck(data, function);
                        break;
                    // Code 21 toggles an OvertimeCheckBean item, with the same labels as code 16.
                    case 21:
                        maActivity.btnTv0.setOnClickListener(new AllselectOnclick(curFunction, false));
                        maActivity.btnTv1.setOnClickListener(new AllselectOnclick(curFunction, true));
                        maActivity.btnTv2.setOnClickListener(new RejectListener());
                        maActivity.btnTv3.setOnClickListener(new PassListener());
                        maActivity.btnTv3.setVisibility(View.VISIBLE);
                        maActivity.btnTv0.setText("取消");
                        maActivity.btnTv1.setText("全选");
                        maActivity.btnTv2.setText("作废");
                        maActivity.btnTv3.setText("确认");
                        setSelectOvertimeFillCheck(data, function);
                        break;
                    // External items get buttons built from their actions; the toggle comes first
                    // so the new selection decides which actions appear.
                    case 9797:
                        setSelectExternal(data, function);


                        // Both action lists are read; CAMApp.isNewEip decides which one is used.
                        final ArrayList<String> list = getSelectExternalActions();
                        final ArrayList<CustAction> newList = getNewSelectExternalActions();
                        maActivity.buttonsLayout.removeAllViews();
                        if (!CAMApp.isNewEip) {
                            list.add(0, "全选");
                            list.add(0, "取消");

                            int width;
                            // Old mode: the two fixed labels go in front of the action names, and
                            // each button is layoutW divided by the count when fewer than four,
                            // otherwise a quarter of layoutW. For example, with layoutW 1080 and
                            // one action name three buttons of 360 are made; with three names,
                            // five buttons of 270.
                            if (list.size() < 4 && list.size() > 0) {
                                width = maActivity.lp.layoutW / list.size();
                            } else {
                                width = maActivity.lp.layoutW / 4;
                            }

                            for (int i = 0; i < list.size(); i++) {
                                final String action = list.get(i);
                                // Empty names get no button.
                                if (TextUtils.isEmpty(action)) continue;
                                View item = LayoutInflater.from(
                                        getActivity()).inflate(
                                        R.layout.external_bottombtns_item, null);
                                TextView tv = (TextView) item.findViewById(R.id.tv);
                                tv.setText(action);
                                tv.getLayoutParams().width = width;
                                tv.setOnClickListener(new ExternalBatchListener(action, null));
                                maActivity.buttonsLayout.addView(item);
                            }

                        } else {
                            int width;
                            // New mode: two fixed buttons plus one per action, sized the same way.
                            // For example one action gives three buttons of layoutW / 3, and an
                            // empty list falls to layoutW / 4.
                            if (newList.size() + 2 < 4 && newList.size() > 0) {
                                width = maActivity.lp.layoutW / (newList.size() + 2);
                            } else {
                                width = maActivity.lp.layoutW / 4;
                            }

                            for (int i = 0; i < 2; i++) {

                                String action = i == 0 ? "全选" : "取消";
                                View item = LayoutInflater.from(
                                        getActivity()).inflate(
                                        R.layout.external_bottombtns_item, null);
                                TextView tv = (TextView) item.findViewById(R.id.tv);
                                tv.setText(action);
                                tv.getLayoutParams().width = width;
                                tv.setOnClickListener(new ExternalBatchListener(action, null));
                                maActivity.buttonsLayout.addView(item);
                            }

                            for (int i = 0; i < newList.size(); i++) {
                                final CustAction action = newList.get(i);
                                if (action == null) continue;
                                View item = LayoutInflater.from(
                                        getActivity()).inflate(
                                        R.layout.external_bottombtns_item, null);
                                TextView tv = (TextView) item.findViewById(R.id.tv);
                                tv.setText(action.name);
                                tv.getLayoutParams().width = width;

                                // Action buttons pass an empty label and the CustAction, so
                                // ExternalBatchListener goes to its default branch.
                                tv.setOnClickListener(new ExternalBatchListener("", action));
                                maActivity.buttonsLayout.addView(item);
                            }
                        }
                        break;
                }

                // Zero selected hides both bars; otherwise external groups show the external bar
                // and the rest show bottomLay.
                if (selectCount <= 0) {
                    maActivity.bottomLay.setVisibility(View.GONE);
                    maActivity.setEBLayoutVisibility(View.GONE);
                } else {
                    if(function == 9797){
                        maActivity.bottomLay.setVisibility(View.GONE);
                        maActivity.setEBLayoutVisibility(View.VISIBLE);
                    }else {
                        maActivity.bottomLay.setVisibility(View.VISIBLE);
                        maActivity.setEBLayoutVisibility(View.GONE);
                    }
                }
            }
        });
        // The error page replaces an empty list; onFinishLoad ends the loading state in either
        // case.
        if (this.mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }

    private void oldEipClick(final String actionStr) {
        // Old-mode submit. With one item its action is looked up by name; action stays 0 and
        // requireResponse true when no name matches. The details go into the addSign fields read
        // later by handler() and postHandler.
        if (submitList.size() > 0) {
            if (submitList.size() <= 1) {
                ExternalDealtBean bean = submitList.get(0);
                int action = 0;
                boolean requireResponse = true;
                boolean requestStaff = false;
                for (int i = 0; i < bean.actionList.size(); i++) {
                    if (actionStr.equals(bean.actionList.get(i).name)) {
                        action = bean.actionList.get(i).action;
                        requireResponse = bean.actionList.get(i).requireresponse;
                        requestStaff = bean.actionList.get(i).isrequeststaff;
                        opinionCount = bean.actionList.get(i).opinionCount;
                        ableAduitopinion = bean.actionList.get(i).ableAduitOpinion;
                        break;
                    }
                }
                addSignBean = bean;
                addSignAction = action;
                addSignrequireResponse = requireResponse;
                // An action that needs a staff choice first asks the server for the candidates;
                // postHandler continues once they arrive.
                if (requestStaff) {
                    baffleHandler.sendEmptyMessage(0);
                    new GetTodoStaffTask(getActivity(), postHandler, null).exe(bean.id);
                    return;
                }
                handler();
                return;
            }

            // Items that can't take part in batch processing are collected. If all of them are
            // unsupported, only a notice is shown. If only some are, the user may continue, and
            // those items are then removed from submitList before batSubmit.
            final ArrayList<ExternalDealtBean> unsupported = hasCS(submitList, actionStr, null);
            if (unsupported.size() > 0) {
                if (unsupported.size() == submitList.size()) {
                    final CustomDialog mDialog = new CustomDialog(getActivity());
                    mDialog.setTitle("提示");
                    mDialog.setCancelable(true);
                    mDialog.setMessage("所选的单据都不支持批量操作");
                    mDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                    mDialog.showDialog();
                } else {
                    final CustomDialog mDialog = new CustomDialog(getActivity());
                    mDialog.setTitle("提示");
                    mDialog.setCancelable(true);
                    mDialog.setMessage("所选单据中有不支持批量操作的单据，继续操作将会过滤掉");
                    mDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                    mDialog.setPositiveButton("继续", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitList.removeAll(unsupported);
                            batSubmit(actionStr, submitList, responselength);
                            mDialog.dismiss();
                        }
                    });
                    mDialog.showDialog();
                }
            } else {
                // No item needs a staff choice, so the whole list goes to batSubmit.
                batSubmit(actionStr, submitList, responselength);
            }
        }
    }

    /**
     * Opens BatchAuditActivity with the selected attendance items and the group's audit types in a
     * bundle; nothing opens when the audit type list is null, as with no code 1 group.
     */
    private class AttBatchAuditListenr implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AttAuditBean attAuditBean = getAttAuditDatas();
            ArrayList<DataAttend4Aud> selectList = attAuditBean.getDatas();
            ArrayList<Map<String, Object>> auditTypeList = attAuditBean.getAuditTypeList();
            if (selectList != null && auditTypeList != null) {
                Intent intent = new Intent(getActivity(), BatchAuditActivity.class);
                Bundle extrasBundle = new Bundle();
                extrasBundle.putSerializable("selectlist", selectList);
                extrasBundle.putSerializable("audittype", auditTypeList);
                intent.putExtra("batchaudtidata", extrasBundle);
                startActivity(intent);
            }
        }
	}

    /**
     * Reply handler for one DealWithFormTask; several may be running at once, one per form code.
     * On what 0 it shows the action name with a success text and reads an Integer from obj: 1
     * removes the submitted items locally through removeCustomform with an empty id, other values
     * reload the list.
     */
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
                    int results = (Integer) msg.obj;
                    if (results == 1) {
                        removeCustomform("");
                    } else {
                        refresh();
                    }
                    allAdapter.notifyDataSetChanged();
                    break;
                // The error text for 101 is shown, then it falls through to default, which does
                // nothing.
                case 101:
                    T.show(getActivity(), (String) msg.obj);

                default:
                    break;
            }
            // The baffle is lowered on each reply.
            baffleHandler.sendEmptyMessage(1);
            super.handleMessage(msg);
        }
	}

    public void showFormDialog(final ArrayList<ExternalDealtBean> beans, final CustAction action)
    {

        // Confirmation before a type 1 action, showing the first type's message. The button set
        // through setPositiveButton only dismisses; the one set through setNegativeButton raises
        // the baffle and submits.
        formDialog = new BlueDialog(getActivity());
        formDialog.setCanceledOnTouchOutside(true);
        formDialog.setTitle("提示");
        formDialog.setCancelable(false);
        String msg = "";
        if(action.types != null && action.types.size() > 0){
            msg = action.types.get(0).message;
        }
        formDialog.setMessage(msg);
        formDialog.setPositiveButton(R.string.dialog_negative,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        formDialog.dismiss();
                    }
                });

        formDialog.setNegativeButton(R.string.dialog_positive,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        baffleHandler.sendEmptyMessage(0);
                        // Items are grouped by typeid so one DealWithFormTask per form code
                        // carries all of its ids.
                        HashMap<String, JSONArray> idsMap = getIdMap(beans);
                        Iterator<String> iterator = idsMap.keySet().iterator();
                        while(iterator.hasNext()) {
                            String formCode = iterator.next();
                            JSONArray idsArray = idsMap.get(formCode);
                            if (idsArray != null){
                                new DealWithFormTask(getActivity(), new EipAuditHandler(action), null)
                                        .query(idsArray, formCode, action.id, null, null);
                            }
                        }
                        formDialog.dismiss();
                    }
                });

        formDialog.showDialog();
    }
	
	private void newHandler(final ArrayList<ExternalDealtBean> mList, final CustAction action)
	{
		// Routes a new-mode action by its types list. One type picks by its value: 0 submits at
		// once, 1 asks for confirmation first, 2 to 4 open CustomFormAuditActivity with from 3;
		// several types open that activity without from; no types submits at once. action.types
		// must not be null, since its size is read first.
		int size = action.types.size();
		if(size == 1) {
			switch (action.types.get(0).type) {
			case 0:
				baffleHandler.sendEmptyMessage(0);
				HashMap<String, JSONArray> IdMap = getIdMap(mList);
				Set<String> keys = IdMap.keySet();
				for (String typeid : keys) {
					JSONArray ids = IdMap.get(typeid);
					if(ids != null){
						new DealWithFormTask(getActivity(), new EipAuditHandler(action), null)
							.query(ids, typeid, action.id, null, null);;
					}
				}
				break;
			case 1:
				showFormDialog(mList, action);
				break;
			case 2:
				Intent intent = new Intent();
				intent.putExtra("list", mList);
				intent.putExtra("action", action);
				intent.putExtra("from", 3);
				intent.putExtra("function", 9797);
				intent.setClass(getActivity(), CustomFormAuditActivity.class);
				// Started from the host activity, so its result goes to the activity's
				// onActivityResult.
				getActivity().startActivityForResult(intent, 201);
				break;
			case 3:
				intent = new Intent();
				intent.putExtra("list", mList);
				intent.putExtra("action", action);
				intent.putExtra("from", 3);
				intent.putExtra("function", 9797);
				intent.setClass(getActivity(), CustomFormAuditActivity.class);
				getActivity().startActivityForResult(intent, 201);
				break;
			case 4:
				intent = new Intent();
				intent.putExtra("list", mList);
				intent.putExtra("action", action);
				intent.putExtra("from", 3);
				intent.putExtra("function", 9797);
				intent.setClass(getActivity(), CustomFormAuditActivity.class);
				getActivity().startActivityForResult(intent, 201);
				break;
			default:
				break;
			}
		}else if(size > 1){
			Intent intent = new Intent();
			intent.putExtra("list", mList);
			intent.putExtra("action", action);
			intent.putExtra("function", 9797);
			intent.setClass(getActivity(), CustomFormAuditActivity.class);
			getActivity().startActivityForResult(intent, 201);
		}else {
			// No types: the same direct submission as type 0.
			baffleHandler.sendEmptyMessage(0);
			HashMap<String, JSONArray> IdMap = getIdMap(mList);
			Set<String> keys = IdMap.keySet();
			for (String typeid : keys) {
				JSONArray ids = IdMap.get(typeid);
				if(ids != null){
					new DealWithFormTask(getActivity(), new EipAuditHandler(action), null)
						.query(ids, typeid, action.id, null, null);;
				}
			}
			
		}
	}
	private HashMap<String, JSONArray> getIdMap(ArrayList<ExternalDealtBean> mList){
		// Groups item ids by typeid. For example items (t1, a), (t1, b), (t2, c) give t1 mapped to
		// [a, b] and t2 to [c]; HashMap defines no key order, so the tasks built from it start in
		// no fixed order.
		HashMap<String, JSONArray> maps = new HashMap<String, JSONArray>();
		for (int i = 0; i < mList.size(); i++) {
			ExternalDealtBean dealtBean = mList.get(i);
			String typeId = dealtBean.typeid;
			JSONArray jsonArray = maps.get(typeId);
			if (jsonArray == null) {
				JSONArray array = new JSONArray();
				array.put(dealtBean.id);
				maps.put(typeId, array);
			} else {
				jsonArray.put(dealtBean.id);
			}
		}
		return maps;
	}
	
	/**
	 * Submits one named action for many external to-do items. The order of checks is carbon copy,
	 * then the opinion screen, then the add-sign staff picker, and only then direct per-item
	 * requests.
	 */
	private void batSubmit(String actionStr,ArrayList<ExternalDealtBean> mList,int requestLimit){
		// The CC check is by name: if any item offers action 6003 under this name, a staff picker
		// opens and the whole list waits for FORRESULT_CC_FRAGMENT_LIST.
		if(hasCC(mList, actionStr))
		{
			batActionStr = actionStr;
			Intent intent = new Intent(getActivity(), SelectStaffActivity.class);
			addSignBeanList = mList;
			startActivityForResult(intent, FORRESULT_CC_FRAGMENT_LIST);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return;
		}
		// True when any item offers action 6002 under this name.
		boolean isAddSign = hasAddSign(mList,actionStr);
		
		
		if(requestLimit > 0)//需要填写意见，不受直接加签影响
		{
			// Opinion screen for the whole list, or AddSignActivity when an add-sign action is
			// involved; it is started from the host activity, so its result reaches the host
			// first.
			Intent intent = new Intent(getActivity(), ResponseActivity.class);
			if(isAddSign) {
				intent = new Intent(getActivity(), AddSignActivity.class);
			}
			intent.putExtra("extra_max_content_num", requestLimit);
			intent.putExtra("datas", mList);
			intent.putExtra("name", actionStr);
			intent.putExtra("back_text", "列表");
			intent.putExtra("opinioncount", opinionCount);
			intent.putExtra("ableaduitopinion", ableAduitopinion);
			maActivity.startActivityForResult(intent, FORRESULT_ADDSIGN_APTER);
			return;
		}
		
		if(isAddSign) {//需要加签
			batActionStr = actionStr;
			// Staff picker for add-sign; FORRESULT_ADDSIGN_FRAGMENT_LIST then submits item by
			// item.
			Intent intent = new Intent(getActivity(), SelectStaffActivity.class);
			addSignBeanList = mList;
			startActivityForResult(intent, FORRESULT_ADDSIGN_FRAGMENT_LIST);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return;
		}
		
		batActionStr = actionStr;
		// Direct path: the shared map and the id lists are reset, then each bean is entered in the
		// map before its task starts, because submitHandler closes the batch when the map becomes
		// empty. An item with no action of this name is sent with action 0.
		succesIds.clear();
		failIds.clear();
		CAMApp.batExternalDealtBeanMap.clear();
		baffleHandler.sendEmptyMessage(0);
		for (int i = 0; i < mList.size(); i++) {
			ExternalDealtBean bean = mList.get(i);
			int action = 0;
			for (int j = 0; j < bean.actionList.size(); j++) {
				if(actionStr.equals(bean.actionList.get(j).name)) {
					action = bean.actionList.get(j).action;
					break;
				}
			}
			CAMApp.batExternalDealtBeanMap.put(bean.id, bean);
			new HandleExternalTodoTask(getActivity(), submitHandler, null).exe(bean.id, action, null, true);
		}
	}
	private void handler()
	{
		// Single-item path. Order: action 6003 opens the CC picker; a positive responselength
		// opens the opinion screen, AddSignActivity for 6002; then 6002 opens the add-sign picker;
		// any other action is sent at once with AgreeHandler.
		if(addSignAction == 6003){//询阅
			Intent intent = new Intent(getActivity(), SelectStaffActivity.class);
			startActivityForResult(intent, FORRESULT_CC_FRAGMENT);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return;
		}
		
		if(responselength > 0)//需要填写意见，不受直接加签影响
		{
			Intent intent = new Intent(getActivity(), ResponseActivity.class);
			if(addSignAction == 6002){//加签
				intent = new Intent(getActivity(), AddSignActivity.class);
			}
			intent.putExtra("extra_max_content_num", responselength);
			intent.putExtra("typeid", addSignBean.typeid);
			intent.putExtra("id", addSignBean.id);
			intent.putExtra("action", addSignAction);
			intent.putExtra("opinioncount", opinionCount);
			intent.putExtra("ableaduitopinion", ableAduitopinion);
			intent.putExtra("requireresponse", addSignrequireResponse);
			getActivity().startActivityForResult(intent, FORRESULT_ADDSIGN_APTER);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return;
		}
		
		// The baffle goes up before the picker as well; onActivityResult lowers it when the picker
		// returns without RESULT_OK.
		baffleHandler.sendEmptyMessage(0);
		if(addSignAction == 6002){//加签
			Intent intent = new Intent(getActivity(), SelectStaffActivity.class);
			startActivityForResult(intent, FORRESULT_ADDSIGN_FRAGMENT);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else {
			new HandleExternalTodoTask(getActivity(), new AgreeHandler(addSignBean, 9797), null)
					.exe(addSignBean.id, addSignAction, null, false);
		}
	}
	
	/**
	 * 驳回提示框
	 */
	private void showFaceDialog() {
		// Asks for a reject reason, then posts the selected face ids with 1 and the reason;
		// PassListener posts the same ids with 0 and no reason. Nothing is sent when no face is
		// selected.
		final CustomDialog mDialog = new CustomDialog(getActivity());
		LayoutInflater factory = LayoutInflater.from(getActivity());
		RelativeLayout view = (RelativeLayout) factory
				.inflate(R.layout.dialog_face_audit_reason, null);
		final EditText reason = (EditText) view
				.findViewById(R.id.face_audit_reason);
		reason.getLayoutParams().height = CAMApp.getInstance().getProportion().tableRowH;
		mDialog.setTitle("驳回原因");
		mDialog.setView(view);
		mDialog.setCancelable(false);
		mDialog.setPositiveButton("驳回",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						// The dialog is dismissed first; the EditText still holds the typed text
						// when it is read.
						String reasonStr = reason.getText().toString();
						JSONArray jsonArray = getFaceIds();
						if (jsonArray != null && jsonArray.length() > 0) {
							FaceHttp.post(getActivity(), auditHandler, jsonArray, 1, reasonStr);
						}
					}
				});
		mDialog.setNegativeButton("取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
		mDialog.showDialog();
	}

	private JSONArray getFaceIds() {
		// Builds objects carrying faceid for the selected faces of the first code 6 group; the
		// other id helpers put plain id strings.
		JSONArray jsonArray = new JSONArray();
		P_1:for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).getFunction() == 6)
			{
				ArrayList functionList = mList.get(i).getFunctionList();
				for (int j = 0; j < functionList.size(); j++) {
					JSONObject jsonObject = new JSONObject();
					CollectFace collectFace = (CollectFace) functionList.get(j);
					if(collectFace.isSelect()){
						try {
							jsonObject.put("faceid", collectFace.getFaceId());
							jsonArray.put(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break P_1;
			}
		}
		return jsonArray;
	}

	private JSONArray getProjectIds() {
		// Ids of the selected ProjectWork items in the first code 9 group.
		JSONArray jsonArray = new JSONArray();
		P_1:for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).getFunction() == 9)
			{
				ArrayList functionList = mList.get(i).getFunctionList();
				for (int j = 0; j < functionList.size(); j++) {
					ProjectWork work = (ProjectWork) functionList.get(j);
					if(work.isSelected()){
						jsonArray.put(work.getId());
					}
				}
				break P_1;
			}
		}
		return jsonArray;
	}

	private JSONArray getProjectFillCheckIds() {
		// Ids of the selected ProjectFillCheckBean items in the first code 15 group.
		JSONArray jsonArray = new JSONArray();
		P_1:for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).getFunction() == 15)
			{
				ArrayList functionList = mList.get(i).getFunctionList();
				for (int j = 0; j < functionList.size(); j++) {
					ProjectFillCheckBean work = (ProjectFillCheckBean) functionList.get(j);
					if(work.isSelect()){
						jsonArray.put(work.getId());
					}
				}
				break P_1;
			}
		}
		return jsonArray;
	}
	
	private JSONArray getPhoneIds() {
		// Ids of the selected PhoneNO items in the first code 8 group.
		JSONArray jsonArray = new JSONArray();
		P_1:for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).getFunction() == 8)
			{
				ArrayList functionList = mList.get(i).getFunctionList();
				for (int j = 0; j < functionList.size(); j++) {
					PhoneNO work = (PhoneNO) functionList.get(j);
					if(work.isSelect()){
						jsonArray.put(work.getId());
					}
				}
				break P_1;
			}
		}
		return jsonArray;
	}
	private AttAuditBean getAttAuditDatas() {
		// Selected DataAttend4Aud items of the first code 1 group plus that group's audit type
		// list; with no such group the item list is empty and the type list null.
		ArrayList auditTypeList = null;
		ArrayList<DataAttend4Aud> datas = new ArrayList<DataAttend4Aud>();
		P_1: for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).getFunction() == 1)
			{
				ArrayList functionList = mList.get(i).getFunctionList();
				for (int j = 0; j < functionList.size(); j++) {
					DataAttend4Aud att = (DataAttend4Aud) functionList.get(j);
					if(att.isSelect()){
						datas.add(att);
					}
				}
				auditTypeList = mList
								.get(i)
								.getAuditTypeList();
				break P_1;
			}
		}
		return new AttAuditBean(datas, auditTypeList);
	}
	
	/**
	 * 进入日志状态
	 * @param mi
	 */
	private void jumpLog(Mission mi){

		// Acts only for type 0 and a non-null mission: marks it read in the mission database,
		// opens NewMissionActivity on page 14 with a script chosen by CAMApp.missionMode, and
		// broadcasts the read state.
		if(type == 0 && mi != null){
			CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).updateRead(mi);
			HashMap map = new HashMap();
			map.put("id",mi.getId());
			Intent intent = new Intent();
			intent.setClass(getActivity(), NewMissionActivity.class);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("page",14);
			intent.putExtra("missionid",mi.getId());
			intent.putExtra("map",map);
			intent.putExtra("url","file://assest/mission/AddCompleteMissionView.js");
			// missionMode 1 overwrites the url extra with the project detail script.
			if(CAMApp.missionMode == 1){
				intent.putExtra("url","file://assest/mission/ProjectMissionViewDetail.js");
			}
			getActivity().startActivityForResult(intent, 9712);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);

			if(allAdapter != null){
				allAdapter.notifyDataSetChanged();
			}

			sendMissionReadBroad(mi.getId());
		}
	}
	/**
	 * 估时记录
	 * @param mi
	 */
	private void jumpEstList(Mission mi){
		// Opens the mission's estimate list, passing whether the current user created it.
		if(mi != null){
		    Intent intent =new Intent();
		    intent.putExtra("mission_id", mi.getId());
		    intent.putExtra("navi_back", "任务");
		    intent.putExtra("is_creator", MissionUtil.isCreator(mi.getCreator()));
		    intent.setClass(getActivity(),MissionEstimateListActivity.class);
		    getActivity().startActivityForResult(intent,9711);
		    getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	
	/**
	 * 任务强制操作
	 * @param mi
	 */
	private void forceOpe(final Mission mi,final int position){
		// Only the creator gets options. Status 1 offers three choices mapped in order to action
		// codes 1, 0 and 4 in showConfirmDoneMission; status 0 or 2 offers one choice mapped to 4;
		// other statuses show nothing.
		if(MissionUtil.isCreator(mi.getCreator())){
			if(mi.getStatus() == 1){
				String[] str = new String[]{"完成任务","取消任务","删除任务"};
				AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
				builder.setItems(str, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
	    				case 0:
	    					showConfirmDoneMission(1, mi, position);
	    					break;
	    				case 1:
	    					showConfirmDoneMission(0, mi, position);
	    					break;
						case 2:
							showConfirmDoneMission(4, mi, position);
							break;
	    				}
					}
				});
		        AlertDialog dialog=builder.create();
		        dialog.setCanceledOnTouchOutside(true);
		        dialog.show();	
			}else if(mi.getStatus() == 0 || mi.getStatus() == 2){
				String[] str = new String[]{"删除任务"};
				AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
				builder.setItems(str, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							showConfirmDoneMission(4, mi, position);
						}
					}
				});
				AlertDialog dialog=builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}
	}
	
	/**
	 * 完成、取消或删除任务
	 */
	private void showConfirmDoneMission(final int acton,final Mission mi,final int postion){

		// Confirms action code 0, 1 or 4 with a title and message built from the mission title,
		// then starts MissionForceFinishTask with that code and a ModifyHandler for the reply.
		// Another code leaves both texts empty and the confirm button only dismisses.
		String wTitle="",wContent="",missionName="";
		if(mi != null && !StringUtil.isEmpty(mi.getTitle())){
			missionName = mi.getTitle();
		}
		switch(acton){
		case 0:
			wTitle = "取消任务";
			wContent = "是否确定取消任务“"+missionName+"”，取消后任务不可恢复";
			break;
		case 1:
			wTitle = "完成任务";
			wContent = "是否确定完成任务“"+missionName+"”";
			break;
		case 4:
			wTitle = "删除任务";
			wContent = "是否确定删除任务“"+missionName+"”，删除后任务将移出列表";
			break;
		}	
		final CustomDialog mDialog = new CustomDialog(getActivity());
		mDialog.setTitle(wTitle);
		mDialog.setMessage(wContent);
		mDialog.setCancelable(false);
		mDialog.setPositiveButton("确定",new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mDialog.dismiss();
				switch(acton){
				case 0:
				{
					new MissionForceFinishTask(getActivity(), new ModifyHandler(0,mi), null, mi,0).exe(mi.getId(),0);
					baffleHandler.sendEmptyMessage(0);
				}
				break;
				case 1:
				{
					// Code 1 shows the baffle directly as well as through the handler.
					new MissionForceFinishTask(getActivity(), new ModifyHandler(1,mi,postion), null, mi,1).exe(mi.getId(),1);
					showHideBaffle(true);
					baffleHandler.sendEmptyMessage(0);
				}
					break;
				case 4://删除任务
				{
					new MissionForceFinishTask(getActivity(), new ModifyHandler(4,mi), null, mi,4).exe(mi.getId(),4);
					baffleHandler.sendEmptyMessage(0);
				}
				break;
				}
			}
		});

		mDialog.setNegativeButton("取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
		mDialog.showDialog();
	}
	
	/**
	 * Broadcast with function 12 and the mission id.
	 */
	private void sendMissionUpdateBroad(String id){
		Intent intent = new Intent("upload_todo_list_filter");
		intent.putExtra("function", 12);
		intent.putExtra("id", id);
		getActivity().sendBroadcast(intent);
	}
	
	/**
	 * Same broadcast with update_mission set to 1 added.
	 */
	private void sendMissionReadBroad(String id){
		Intent intent = new Intent("upload_todo_list_filter");
		intent.putExtra("function", 12);
		intent.putExtra("id", id);
		intent.putExtra("update_mission", 1);
		getActivity().sendBroadcast(intent);
	}

	public void refresh(){
		// Reloads without the guards of refreshList, with the loading view shown.
		startIndex = 0;
		showRefreshView();
		requestData();
	}

    private void requestMeetUpdate(ArrayList<NeedDealtBean> mList) {
        // Asks for meeting changes since the version stored for the tenant; the handler then
        // merges the stored meetings into the list.
        RequestMeetsList.post(this.getActivity(),
                CAMApp.getInstance()
                        .getSpMeetVersionUtil(CAMApp.getInstance().getTenant())
                        .getVersion(), new ChangedMeetListHandler(mList));
    }


    private void requestMissionUpdate(ArrayList<NeedDealtBean> mList) {
        // Fetches missions; the handler merges CAMApp.missionList into the list.
        new NewMissionListTask(this.getActivity(), new ChangedMissionListHandler(mList), null).exe();
    }

    /**
     * Holds the list from the request so handleMeet can work on it when the meeting reply arrives;
     * what 101 and 0 both continue the chain.
     */
    private class ChangedMeetListHandler extends Handler {
        private ArrayList<NeedDealtBean> orderList;

        public ChangedMeetListHandler(ArrayList<NeedDealtBean> orderList) {
            this.orderList = orderList;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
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

    /**
     * Same for missions: what 0 and 1 both go on to handleMission.
     */
    private class ChangedMissionListHandler extends Handler {
        private ArrayList<NeedDealtBean> orderList;

        public ChangedMissionListHandler(ArrayList<NeedDealtBean> orderList) {
            this.orderList = orderList;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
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

    private void handleMeet(ArrayList<NeedDealtBean> mList) {
        // Reads the meetings that have not started. The last group with code 11, searched from the
        // end, gets them; if none exists a new group 11 is appended. With no meetings the list is
        // left as is, and the mission refresh follows in every case.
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
        requestMissionUpdate(mList);
    }

    /**
     * 移除签批
     *
     * @param id
     */
    public void removeCustomform(String id) {
        // Removes handled items from groups 19 and 9797. An empty id removes each item of
        // submitList, one match per group per item; otherwise the given id is removed. Groups left
        // empty stay in the list.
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
        // Removes the first item with this id from each group with code 26.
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

    private void handleMission(ArrayList<NeedDealtBean> mList) {
        // The last group with code 12 is given CAMApp.missionList, or a new group 12 is appended;
        // with no missions the list is left as is. The merged list is then handed to
        // NeedDealtActivity.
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

    @Override
    protected void loadCache() {
        // Shows the list kept by NeedDealtActivity when it has groups and marks it loaded;
        // otherwise posts 2 to mHandler, which runs the mission refresh on an empty list.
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
        // Passes batch mode to the adapter when it exists.
        if (allAdapter != null) {
            allAdapter.setBatch(setBatch);
        }
    }

    private boolean hasAddSign(ArrayList<ExternalDealtBean> mList, String name) {
        // Returns true on the first item with an action coded 6002 under this name.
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

    private boolean hasCC(ArrayList<ExternalDealtBean> mList, String name) {
        // Returns true on the first item with an action coded 6003 under this name.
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

    private ArrayList<ExternalDealtBean> hasCS(
            ArrayList<ExternalDealtBean> mList, String contactStaff,
            CustAction contactCustAction) {
        // Collects the items whose matching action needs a staff choice: in new mode matched by
        // the id of contactCustAction, which must then be non-null, in old mode by the name
        // contactStaff. Each item is added at most once.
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
        // -1 is Activity.RESULT_OK. Any other result only lowers the baffle raised for
        // FORRESULT_ADDSIGN_FRAGMENT.
        if (resultCode != -1 && requestCode == FORRESULT_ADDSIGN_FRAGMENT) {
            baffleHandler.sendEmptyMessage(1);
        }
        if (resultCode == -1) {
            // Picked staff codes come from the newList extra. If reading it fails the codes
            // collected so far are kept, and an empty result shows a prompt instead of submitting.
            ArrayList<Staff> newList = new ArrayList<Staff>();
            ArrayList<String> staffList = new ArrayList<String>();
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
                // The adapter started this add-sign and does the submission itself.
                case FORRESULT_ADDSIGN_APTER:
                    if (staffList.size() > 0) {
                        if (allAdapter != null)
                            allAdapter.addSign(staffList);

                    } else {
                        T.showShort(getActivity(), "请选择加签人员");
                    }
                    break;
                case FORRESULT_ADDSIGN_FRAGMENT:
                    // Single item: AddSignTask for addSignBean with the chosen staff; AgreeHandler
                    // lowers the baffle and broadcasts the result.
                    if (staffList.size() > 0) {
                        baffleHandler.sendEmptyMessage(0);
                        new AddSignTask(getActivity(), new AgreeHandler(
                                addSignBean, 9797),
                                null).submit(addSignBean.id, null, staffList);
                    } else {
                        T.showShort(getActivity(), "请选择加签人员");
                    }
                    break;
                case FORRESULT_ADDSIGN_FRAGMENT_LIST:
                    // List add-sign: the batch state is reset, then items whose matching action
                    // needs a staff choice are skipped and the rest are entered in the shared map
                    // and sent, 6002 as add-sign and others as their plain action, with replies
                    // counted by submitHandler.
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
                case FORRESULT_CC_FRAGMENT:
                    // Single-item CC of addSignBean to the chosen staff.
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
                // Same flow as FORRESULT_ADDSIGN_FRAGMENT_LIST, but beans whose action is 6003 are
                // sent as CC instead of add-sign.
                case FORRESULT_CC_FRAGMENT_LIST:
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
                case FORRESULT_CC_ADAPTER:
                    // The adapter started this CC and sends it.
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
        /**
         * Reply of MissionForceFinishTask: what 1 shows the success text for the action and
         * broadcasts the mission id, what 0 shows the failure text. The baffle is lowered first in
         * each case.
         */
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
            baffleHandler.sendEmptyMessage(1);
            if (msg != null) {
                switch (msg.what) {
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
        /**
         * Reply of a single external action: 2 shows a message, 0 broadcasts the handled item with
         * the action code from arg1, and 4 shows a cancel notice. The baffle is lowered first.
         */
        Object bean;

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
                    ExternalDealtBean tmpBean = (ExternalDealtBean) bean;
                    Intent intent = new Intent("upload_todo_list_filter");
                    intent.putExtra("function",
                            9797);
                    intent.putExtra("typeid", tmpBean.typeid);
                    intent.putExtra("id", tmpBean.id);
                    intent.putExtra("action", msg.arg1);
                    // The application context is used, since getActivity() is null once the
                    // fragment is detached.
                    CAMApp.getInstance().sendBroadcast(intent);
                    break;
                case 4:
                    T.showShort(CAMApp.getInstance(), "操作取消");
                    break;
            }
        }
    }


	class PassListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Raises the baffle, then submits the selected items of curFunction; the replies go to
			// auditHandler, which lowers it again.
			baffleHandler.sendEmptyMessage(0);
			switch (curFunction) {
				case 15 :
					JSONArray array = getProjectFillCheckIds();
					// Code 15 sends action 0 with the ids to FillCheckAudit.
					int operatetype = 0;
					ProjectAutitTask porjectTask = new ProjectAutitTask(
							getActivity(), auditHandler, null);
					HttpPost req = new HttpPost(CAMApp.getInstance()
							.getRequestUrl().req(RequestURL.Path.FillCheckAudit));
					JSONObject object = new JSONObject();
					try {
						object.put("action", operatetype);
						object.put("ids", array);
						StringEntity reqEntity = new StringEntity(
								object.toString(), "utf-8");
						req.setEntity(reqEntity);
						porjectTask.execute(new HttpJson(req));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				case 5 :
					// Code 5 opens BatAgreeActivity instead of sending, so the baffle raised above
					// is lowered at once.
					baffleHandler.sendEmptyMessage(1);
					ArrayList<Patcheck> patList = new ArrayList<Patcheck>();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i)
								.getFunction() == 5) {
							ArrayList<Patcheck> functionList = (ArrayList<Patcheck>) mList
									.get(i).getFunctionList();
							for (Patcheck p : functionList) {
								if (p.isSelect) {
									patList.add(p);
								}
							}
							break;
						}
					}
					Intent baIntent = new Intent();
					baIntent.putExtra("list", patList);
					baIntent.putExtra(
							"function",
							5);
					baIntent.setClass(getActivity(), BatAgreeActivity.class);
					getActivity().startActivityForResult(baIntent, 9797);
					getActivity().overridePendingTransition(
							R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 6 :
					// Code 6 posts the selected face ids with 0; nothing is sent when none are
					// selected.
					array = getFaceIds();
					if (array != null && array.length() > 0) {
						FaceHttp.post(getActivity(),
								auditHandler, array, 0, null);
					}
					break;
				case 8 :
					// Code 8 posts the selected phone ids with 1 when there are any.
					array = getPhoneIds();
					if (array != null && array.length() > 0) {
						PhoneHttp.post(auditHandler, getActivity(), 1,
								null, array);
					}
					break;
				case 9 :
					// Code 9 sends action 1 with the ProjectWork ids to ProjectAudit.
					array = getProjectIds();
					porjectTask = new ProjectAutitTask(getActivity(),
							auditHandler, null);
					req = new HttpPost(CAMApp.getInstance().getRequestUrl()
							.req(RequestURL.Path.ProjectAudit));
					object = new JSONObject();
					try {
						object.put("action", 1);
						object.put("ids", array);
						StringEntity reqEntity = new StringEntity(
								object.toString(), "utf-8");
						req.setEntity(reqEntity);
						porjectTask.execute(new HttpJson(req));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				case 16 :
					// Code 16 sends action 1 with one object per selected item carrying id,
					// workcount and postname.
					array = new JSONArray();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i).getFunction() == 16) {
							ArrayList<ProjectCheckbean> fillList = (ArrayList<ProjectCheckbean>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < fillList.size(); j++) {
								ProjectCheckbean bean = fillList.get(j);
								if (bean.isSelect()) {
									try {
										JSONObject obj = new JSONObject();
										obj.put("id", bean.getId());
										obj.put("workcount", bean.getWorkCount());
										obj.put("postname", bean.getPostName());
										array.put(obj);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							}
							break;
						}
					}
					ProjectCheckAutitTask task = new ProjectCheckAutitTask(
							getActivity(), auditHandler, null);
					req = new HttpPost(CAMApp.getInstance().getRequestUrl()
							.req(RequestURL.Path.ProjectCheckAudit));
					object = new JSONObject();
					try {
						object.put("action", 1);
						object.put("audits", array);
						CAMLog.d("ProjectCheckAudit", object.toString());
						StringEntity reqEntity = new StringEntity(
								object.toString(), "utf-8");
						req.setEntity(reqEntity);
						task.execute(new HttpJson(req));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				case 21 :
					// Code 21 sends the selected ids through OvertimeCheckRejectTask.agree with an
					// empty first argument.
					array = new JSONArray();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i)
								.getFunction() == 21) {
							ArrayList<OvertimeCheckBean> functionList = (ArrayList<OvertimeCheckBean>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < functionList.size(); j++) {
								OvertimeCheckBean overtimecheck = functionList
										.get(j);
								if (overtimecheck.isSelect()) {
									array.put(overtimecheck.getId());
								}
							}
							break;
						}
					}
					OvertimeCheckRejectTask overtimetask = new OvertimeCheckRejectTask(
							getActivity(), auditHandler, null);
					overtimetask.agree("", array);
					break;
			}
		}
	}

	class RejectListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Opens a reject screen for the selected items of curFunction, except code 6, which
			// asks for a reason in a dialog. Some screens get ids, others a map from id to item;
			// code 5 is started for a result with request code 9797.
			switch (curFunction) {
				case 15 :
					HashMap<String, ProjectFillCheckBean> fills = new HashMap<String, ProjectFillCheckBean>();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i)
								.getFunction() == 15) {
							ArrayList<ProjectFillCheckBean> fillList = (ArrayList<ProjectFillCheckBean>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < fillList.size(); j++) {
								ProjectFillCheckBean bean = fillList.get(j);
								if (bean.isSelect()) {
									fills.put(bean.getId(), bean);
								}
							}
							break;
						}
					}
					Intent fillIntent = new Intent();
					fillIntent.setClass(maActivity,
							FillCheckRejectActivity.class);
					fillIntent.putExtra("function",
							15);
					fillIntent.putExtra("fillchecks", fills);
					maActivity.startActivity(fillIntent);
					maActivity.overridePendingTransition(
							R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 5 :
					ArrayList<String> patList = new ArrayList<String>();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i)
								.getFunction() == 5) {
							ArrayList<Patcheck> functionList = (ArrayList<Patcheck>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < functionList.size(); j++) {
								Patcheck pat = functionList.get(j);
								if (pat.isSelect) {
									patList.add(pat.getId());
								}
							}
							break;
						}
					}
					Intent intent = new Intent();
					intent.putExtra("from", 3);
					intent.putExtra("ids", patList);
					intent.putExtra("function",
							5);
					intent.setClass(getActivity(), PatcheckRejectActvity.class);
					getActivity().startActivityForResult(intent, 9797);
					getActivity().overridePendingTransition(
							R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 6 :
					// 显示拒绝对话框
					showFaceDialog();
					break;
				case 8 :
					ArrayList<String> phoneList = new ArrayList<String>();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i)
								.getFunction() == 8) {
							ArrayList<PhoneNO> functionList = (ArrayList<PhoneNO>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < functionList.size(); j++) {
								PhoneNO pat = functionList.get(j);
								if (pat.isSelect()) {
									phoneList.add(pat.getId());
								}
							}
							break;
						}
					}
					Intent phoneIntent = new Intent();
					phoneIntent.putExtra("function", 8);
					phoneIntent.putExtra("ids", phoneList);
					phoneIntent.setClass(getActivity(),
							PhoneRejectActvity.class);
					maActivity.startActivity(phoneIntent);
					maActivity.overridePendingTransition(
							R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 9 :
					ArrayList<String> proList = new ArrayList<String>();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i)
								.getFunction() == 9) {
							ArrayList<ProjectWork> functionList = (ArrayList<ProjectWork>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < functionList.size(); j++) {
								ProjectWork pat = functionList.get(j);
								if (pat.isSelected()) {
									proList.add(pat.getId());
								}
							}
							break;
						}
					}
					Intent proIntent = new Intent();
					proIntent.putExtra("function",
							9);
					proIntent.putExtra("ids", proList);
					proIntent.setClass(getActivity(),
							ProjectRejectActivity.class);
					maActivity.startActivity(proIntent);
					maActivity.overridePendingTransition(
							R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 16 :
					HashMap<String, ProjectCheckbean> projs = new HashMap<String, ProjectCheckbean>();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i).getFunction() == 16) {
							ArrayList<ProjectCheckbean> fillList = (ArrayList<ProjectCheckbean>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < fillList.size(); j++) {
								ProjectCheckbean bean = fillList.get(j);
								if (bean.isSelect()) {
									projs.put(bean.getId(), bean);
								}
							}
							break;
						}
					}
					Intent profillIntent = new Intent();
					profillIntent.setClass(maActivity, ProjectCheckRejectActivity.class);
					profillIntent.putExtra("function", 16);
					profillIntent.putExtra("projectchecks", projs);
					maActivity.startActivity(profillIntent);
					maActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 21 :

					HashMap<String, OvertimeCheckBean> overtimes = new HashMap<String, OvertimeCheckBean>();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i)
								.getFunction() == 21) {
							ArrayList<OvertimeCheckBean> functionList = (ArrayList<OvertimeCheckBean>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < functionList.size(); j++) {
								OvertimeCheckBean overtimecheck = functionList
										.get(j);
								if (overtimecheck.isSelect()) {
									overtimes.put(overtimecheck.getId(),
											overtimecheck);
								}
							}
							break;
						}
					}
					Intent overtimeIntent = new Intent();
					overtimeIntent.setClass(maActivity, OvertimeCheckRejectActivity.class);
					overtimeIntent.putExtra("overtimechecks", overtimes);
					overtimeIntent.putExtra("function", 21);
					maActivity.startActivity(overtimeIntent);
					maActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
			}
		}

	}

	/**
	 * Button handler of the external bar. actionStr is one of the two fixed labels or, in old
	 * mode, an action name; in new mode action buttons pass an empty label and the CustAction.
	 */
	private class ExternalBatchListener implements View.OnClickListener {
		private String actionStr;
		private CustAction action;

		public ExternalBatchListener(String s, CustAction action) {
			actionStr = s;
			this.action = action;
		}

		@Override
		public void onClick(View arg0) {
			// The first case selects each 9797 item, adds them to the count and rebuilds the bar
			// from the actions of the new selection; the second clears the selection and hides the
			// bar; any other label submits.
			switch (actionStr) {
			case "\u5168\u9009":
				setSelect(9797, true, true);
				allAdapter.setBatch(true);
				ArrayList<String> actionList = getSelectExternalActions();
				ArrayList<CustAction> newActionList = getNewSelectExternalActions();
				maActivity.buttonsLayout.removeAllViews();
				if (CAMApp.isNewEip) {
					ViewGroup.LayoutParams params = null;
					// Widths follow the rule used in updataView: a quarter of layoutW, or layoutW
					// divided by the button count when fewer than four.
					int w = maActivity.lp.layoutW / 4;
					if ((2 + newActionList.size()) < 4
							&& newActionList.size() > 0) {
						w = maActivity.lp.layoutW
								/ (2 + newActionList.size());
					}
					for (int z = 0; z < 2; z++) {
						String str = z == 0 ? "\u5168\u9009"
								: "\u53d6\u6d88";
						View view = LayoutInflater.from(getActivity()).inflate(
								R.layout.external_bottombtns_item, null);
						TextView tView = (TextView) view.findViewById(R.id.tv);
						tView.setText(str);
						params = tView.getLayoutParams();
						params.width = w;
						tView.setOnClickListener(new ExternalBatchListener(str,
								null));
						maActivity.buttonsLayout.addView(view);
					}
					for (int i = 0; i < newActionList.size(); i++) {
						CustAction ea = newActionList.get(i);
						if (null != ea) {
							View view = LayoutInflater.from(getActivity())
									.inflate(R.layout.external_bottombtns_item,
											null);
							TextView tView = (TextView) view
									.findViewById(R.id.tv);
							tView.setText(ea.name);
							params = tView.getLayoutParams();
							params.width = w;
							tView.setOnClickListener(new ExternalBatchListener(
									"", ea));
							maActivity.buttonsLayout.addView(view);
						}

					}
				} else {
					actionList.add(0, "\u5168\u9009");
					actionList.add(0, "\u53d6\u6d88");
					int w = maActivity.lp.layoutW / 4;
					if (actionList.size() < 4 && actionList.size() > 0) {
						w = maActivity.lp.layoutW / (actionList.size());
					}
					for (int i = 0; i < actionList.size(); i++) {
						String s = actionList.get(i);
						if (!TextUtils.isEmpty(s)) {
							View view = LayoutInflater.from(getActivity())
									.inflate(R.layout.external_bottombtns_item,
											null);
							TextView tView = (TextView) view
									.findViewById(R.id.tv);
							tView.setText(s);
							ViewGroup.LayoutParams params = tView
									.getLayoutParams();
							params.width = w;
							tView.setOnClickListener(new ExternalBatchListener(
									s, null));
							maActivity.buttonsLayout.addView(view);
						}

					}
				}
				// Groups of other codes lose their selection flags.
				cleanOtherSelect(9797, false);
				break;
			case "\u53d6\u6d88":
				selectCount = 0;
				maActivity.setEBLayoutVisibility(View.GONE);
				setSelect(9797, false, false);
				allAdapter.setBatch(false);
				break;
			default:
				// Builds submitList from selected 9797 items that offer the action, matched by id
				// in new mode and by name in old mode. In old mode the match also sets
				// responselength, opinionCount and ableAduitopinion, the last two from the last
				// matching item.
				submitList = new ArrayList<ExternalDealtBean>();
				responselength = -1;
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i)
							.getFunction() == 9797) {
						ArrayList<ExternalDealtBean> functionList = mList.get(
								i).getFunctionList();
						if (functionList != null && functionList.size() > 0) {
							for (int j = 0; j < functionList.size(); j++) {
								ExternalDealtBean eb = functionList.get(j);
								if (eb.isSelect && eb.actionList != null
										&& eb.actionList.size() > 0) {
									for (int k = 0; k < eb.actionList.size(); k++) {
										if (CAMApp.isNewEip) {
											if (action.id
													.equals(eb.actionList
															.get(k).id)) {
												submitList.add(eb);
												break;
											}
										} else {
											if (actionStr
													.equals(eb.actionList
															.get(k).name)) {
												submitList.add(eb);
												// Across all matching items, the smallest
												// positive responselength is kept.
												if (responselength <= 0) {
													responselength = eb.actionList
															.get(k).responselength;
												} else {
													if (eb.actionList.get(k).responselength > 0
															&& responselength > eb.actionList
															.get(k).responselength) {
														responselength = eb.actionList
																.get(k).responselength;
													}
												}
												opinionCount = eb.actionList
														.get(k).opinionCount;
												ableAduitopinion = eb.actionList
														.get(k).ableAduitOpinion;
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				// New mode hands a non-empty list to newHandler; old mode continues in
				// oldEipClick, which does nothing for an empty list.
				if (CAMApp.isNewEip) {

					if (submitList.size() > 0) {
						newHandler(submitList, action);
					}
				} else {
					oldEipClick(actionStr);
				}
				break;
			}
		}
	}
}
