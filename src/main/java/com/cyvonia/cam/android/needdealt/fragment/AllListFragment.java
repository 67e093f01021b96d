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

public class AllListFragment extends AllTodoListFragment<NeedDealtBean>
{
    
    public boolean isNeedRefreshList = false;
    
    private NeedDealtActivity maActivity;
    private View mView;
    
    private int type;
    private AllAdapter allAdapter;
    private boolean isPrepared;//是否邦定view
    
    
    private int selectCount;

   
    /// 申批Begin---->>
    private int curFunction=-1;
    private boolean ableAduitopinion;

    
    /// 群发begin
    private String batActionStr;
    
    private final String DELETE_SUCCESS = "已删除";
    private final String DELETE_FAIL = "删除任务失败";
    private final String CANCEL_SUCCESS = "已取消";
    private final String CANCEL_FAIL = "取消任务失败";
    private final String DONE_SUCCESS = "已完成";
    private final String DONE_FAIL = "完成任务失败";
    
    
    private ArrayList<String> succesIds = new ArrayList<String>();
    private ArrayList<String> failIds = new ArrayList<String>();
    /// 群发end
    
    /// 加签、传阅 begin
    private boolean addSignrequireResponse;
    
    private int addSignAction;
    public static final int FORRESULT_ADDSIGN_APTER = 1001;
    public static final int FORRESULT_ADDSIGN_FRAGMENT = 1002;
    public static final int FORRESULT_ADDSIGN_FRAGMENT_LIST = 1003;
    public static final int FORRESULT_CC_FRAGMENT = 1004;
    public static final int FORRESULT_CC_FRAGMENT_LIST = 1005;
    public static final int FORRESULT_CC_ADAPTER = 1006;
    
    
    /// 加签、传阅 end
    
    private ArrayList<ExternalDealtBean> addSignBeanList;
    private int responselength = -1;
    private ArrayList<ExternalDealtBean> submitList;
    private int opinionCount;
    
    private ExternalDealtBean addSignBean;
    
    private BlueDialog formDialog;
    
    /**
     * List-load callback. Any message clears runRequest, so a finished, failed or errored request
     * lets the next load start.
     */
    private Handler mHandler = new Handler(new Handler.Callback()
    {
        
        @Override
        public boolean handleMessage(Message msg)
        {
            runRequest = false;
            switch (msg.what)
            {
                case 0:
                    // Set on success only. Code 2 still pushes an empty list, and code 4 shows the
                    // error page without marking the list as loaded.
                    hasLoadOnce = true;
                    isNeedRefreshList = false;
                    msg.getData();
                    // msg.obj must be the raw ArrayList produced by the request.
                    // JSONUtils.getOrderList turns it into the ordered beans that feed
                    // requestMissionUpdate.
                    ArrayList<NeedDealtBean> orderList = JSONUtils.getOrderList((ArrayList) msg.obj);
                    requestMissionUpdate(orderList);
                    break;
                case 2:
                    // An empty list is pushed first so the view leaves its loading state before
                    // any message is shown.
                    requestMissionUpdate(new ArrayList<NeedDealtBean>());
                    // The fragment may already be detached when the reply arrives; a toast needs a
                    // live activity.
                    if (getActivity() != null && msg.obj != null)
                    {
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
            return true;
        }
    });
    
    private Handler postHandler;
    
    /**
     * Collects one reply per item of a batch action. Each reply removes its id from
     * CAMApp.batExternalDealtBeanMap, and the summary runs only when that map becomes empty.
     * Example: 3 items sent, 1 fails, so the last reply shows "成功2条" and "失败1条".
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
                    // The id is removed even on failure; otherwise the map would never empty and
                    // the baffle would stay up.
                    String id = msg.getData().getString("id");
                    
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
                        
                        // 9797 is the function code of the batch list. Clearing its selection and
                        // hiding the bottom bar ends the batch mode.
                        setSelect(9797, false, false);
                        maActivity.setEBLayoutVisibility(View.GONE);
                    }
                    break;
                case batActionResult_success:
                    String id_success = msg.getData().getString("id");
                    // The bean is read before it is removed, so that its typeid can go into the
                    // broadcast. If it is missing, the broadcast goes out without a typeid.
                    ExternalDealtBean externalDealtBean = CAMApp.batExternalDealtBeanMap.get(id_success);
                    
                    CAMApp.batExternalDealtBeanMap.remove(id_success);
                    succesIds.add(id_success);
                    
                    Intent update_intent = new Intent("upload_todo_list_filter");
                    update_intent.putExtra("function", 9797);
                    // arg1 carries the action that was performed, and listeners use it to update
                    // their own lists.
                    update_intent.putExtra("action", msg.arg1);
                    if (null != externalDealtBean)
                    {
                        update_intent.putExtra("typeid", externalDealtBean.typeid);
                    }
                    update_intent.putExtra("id", id_success);
                    
                    // Every successful item is broadcast right away, while the toast waits for the
                    // last reply.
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
     * The reply is handled by curFunction, the approval type last started, and not by msg.what.
     * For cases 9, 15, 16 and 21, msg.what == 1 means the request failed and msg.obj is the error
     * text. Cases 6 and 8 check the JSON instead.
     */
    private Handler auditHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch(curFunction){
                case 6:
                        JSONObject obj = (JSONObject)msg.obj;
                        // When the check fails, the server's explanation is shown if it has one,
                        // otherwise a generic failure text. The early return skips the baffle hide
                        // at the end of the method, so that hide is left to the request side.
                        if(!Helper.check(obj)){
                            String explanation = obj.optString("explanation") ;
                            if (!StringUtil.isEmpty(explanation))
                            {
                                T.showLong(getActivity(), explanation);
                            }else{
                                T.showLong(getActivity(), "审批失败");
                            }
                            return  ;
                        }
                        
                        T.showLong(getActivity(), "审批成功");
                        ArrayList<Object> faceFunctionList = null;
                        ArrayList<Object> object = null ;
                        ArrayList<String> faceIds = null ;
                        boolean hasAllSelectedItems6 = false;
                        // Only the first group with function 6 is handled, and the loop breaks
                        // after it. Unselected faces stay in the group, and the ids of selected
                        // faces are collected for the broadcast.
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
                            // When every face was approved, the whole group row is removed and the
                            // tab for function 6 is dropped. Otherwise only the remaining items
                            // are kept.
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
                        
                        // selectCount is reset and the bottom action bar is hidden, because
                        // nothing stays selected after approval.
                        allAdapter.notifyDataSetChanged(); 
                        selectCount = 0;
                        maActivity.bottomLay.setVisibility(View.GONE);
                        
                        if (hasAllSelectedItems6)
                        {
                            maActivity.delFragment(6, null);
                        } else
                        {
                            // The broadcast tells other lists which ids were handled, so they can
                            // drop them without reloading.
                            Intent it = new Intent(
                                    "upload_todo_list_filter");
                            it.putExtra("function",
                                    6);
                            it.putExtra("ids", faceIds);
                            getActivity().sendBroadcast(it);
                        }
                    break ;
                case 8:
                    JSONObject objPhone = (JSONObject)msg.obj;
                    if(!Helper.check(objPhone)){
                        String explanation = objPhone.optString("explanation") ;
                        if (!StringUtil.isEmpty(explanation))
                        {
                            T.showLong(getActivity(), explanation);
                        }else{
                            T.showLong(getActivity(), "审批失败");
                        }
                        return  ;
                    }
                    
                    T.showLong(getActivity(), "审批成功");
                    ArrayList<Object> phoneNOList = null;
                    ArrayList<String> phoneNOIDs = null;
                    ArrayList<Object> phoneObject = null;
                    boolean phoneHasAllSelectedItems = false;
                    // Same pass as case 6, for phone number items. The adapter is refreshed inside
                    // the loop, so it is skipped when no function 8 group exists.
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
                    // The per-group result list is rebuilt before the function check, so only the
                    // matching group's contents are used.
                    for (int i = 0; i < mList.size(); i++) {
                        int function = mList.get(i).getFunction();
                        outWorkList = new ArrayList<Object>();
                        if (function != 9) {
                            continue;
                        }
                        outWorkItem = mList.get(i).getFunctionList();
                        
                        outWorkIds = new ArrayList<String>();
                        // getFunctionList is cast to the bean type of this function. A group whose
                        // list holds another type would throw here.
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
            // returns send their own hide, except the JSON-failure paths of cases 6 and 8.
            baffleHandler.sendEmptyMessage(1);
            super.handleMessage(msg);
            
        };
    };
    
    /**
     * Controls the blocking overlay. Message 0 shows it and message 1 hides it. Other codes are
     * ignored.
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
     * postHandler is built here, not in a field initializer, because its callback reads the
     * add-sign fields, which are set before each request.
     */
    public AllListFragment()
    {
        super();
        postHandler = new Handler(new Handler.Callback()
        {
            
            @Override
            public boolean handleMessage(Message msg)
            {
                // The baffle is hidden first on every reply, so both success and error leave the
                // screen usable.
                baffleHandler.sendEmptyMessage(1);
                final int resultSuccess = 0;
                switch(msg.what){
                    case resultSuccess:
                        ArrayList options = (ArrayList)msg.obj;
                        // With options, the add-sign/circulate picker opens with the current bean
                        // and action. Its result comes back with FORRESULT_ADDSIGN_APTER. With no
                        // options, handler() is called instead.
                        if(null != options && options.size() > 0){
                            Intent intent = new Intent(getActivity(), HandlerByCSActivity.class);
                            intent.putExtra("extra_max_content_num",
                                    responselength);
                            // addSignBean must be set before this request is sent, or this line
                            // dereferences null.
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
                        // Any code other than 0 carries the error text in msg.obj.
                        T.showShort(getActivity(), (String)msg.obj);
                        break ;
                      
                }
                return true ;
            }
        });
        // At construction the fragment is usually not attached yet, so getActivity() is normally
        // null here. maActivity then stays null unless it is set somewhere else.
        if (getActivity() != null)
        {
            maActivity = (NeedDealtActivity) getActivity();
        }
    }
}
