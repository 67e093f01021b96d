package com.cyvonia.cam.android.needdealt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.task.DealWithFormTask;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.adapter.AllAdapter;
import com.cyvonia.cam.android.needdealt.bean.AttAuditBean;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.needdealt.task.GetTodoStaffTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BatchAuditActivity;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.T;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONArray;

public class AllListFragment extends AllTodoListFragment<NeedDealtBean> {
    private int opinionCount;
    private boolean ableAduitopinion;
    private int addSignAction;
    private ExternalDealtBean addSignBean;
    private boolean addSignrequireResponse;
    private BlueDialog formDialog;

    private class OnEmptyListListener implements OnEmptyList {
        @Override
        public void onEmptyList() {
            showErrorPage();
        }
    }

    private int curFunction = -1;
    private int selectCount;
    private AllAdapter allAdapter;
    private int responselength;
    private ArrayList<ExternalDealtBean> submitList;
    private NeedDealtActivity maActivity;

    private Handler postHandler;
    private Handler baffleHandler;



    private class AllselectOnclick implements View.OnClickListener {
        int function;
        boolean result;

        public AllselectOnclick(int function, boolean result) {
            this.function = function;
            this.result = result;
        }

        @Override
        public void onClick(View v) {
            // Cancel resets the count and hides the bar before clearing the selection. Select-all
            // marks every item of this function and puts the adapter into batch mode.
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
        mListView.setPullLoadEnable(false);
        // startIndex 0 means a fresh load, so the incoming list replaces the current one. Any
        // other value is a further page and is appended.
        if (startIndex == 0) {
            this.mList = mList;
            if (allAdapter == null) {
                // If the fragment is already detached, there is no context for the adapter. The
                // method returns before the callback is set and before the empty or list page is
                // chosen.
                if (getActivity() == null) {
                    return;
                }
                allAdapter = new AllAdapter(getActivity(), this.mList, mListView, new OnEmptyListListener(), baffleHandler);
                allAdapter.allListFragment = this;
            } else {
                allAdapter.setmList(this.mList);
            }
            // On a fresh load the adapter is set again even when it already exists, which returns
            // the view to the top of the new data.
            mListView.setAdapter(allAdapter);
        } else {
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

        // A new callback replaces the old one on every load, so the button wiring below always
        // sees the current fields.
        allAdapter.setCallBack(new AllAdapter.CallBack() {

            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onListenseleFile(String data, int function) {
                // Switching to a different function resets selectCount. This keeps the count from
                // carrying across approval types, since a batch holds items of one function only.
                if (curFunction == -1) {
                    curFunction = function;
                } else {
                    if (curFunction != function) {
                        selectCount = 0;
                    }
                    curFunction = function;
                }

                // Selections in the other function groups are cleared first, so a batch never
                // mixes item types.
                cleanOtherSelect(function, false);
                switch (function) {


                    // Each case rebinds the four shared bottom buttons to the actions of that
                    // function. btnTv3 is hidden only for case 1, which has a single action.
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
                    // For 9797 the bottom bar is built from the actions the selected items offer,
                    // not from fixed labels.
                    case 9797:
                        setSelectExternal(data, function);


                        final ArrayList<String> list = getSelectExternalActions();
                        final ArrayList<CustAction> newList = getNewSelectExternalActions();
                        maActivity.buttonsLayout.removeAllViews();
                        if (!CAMApp.isNewEip) {
                            // Inserting at index 0 twice leaves "取消" first and "全选" second, ahead
                            // of the item actions.
                            list.add(0, "全选");
                            list.add(0, "取消");

                            int width;
                            // Up to three buttons share layoutW equally. With four or more, each
                            // takes a quarter of the width. For example, with layoutW 800 and 3
                            // buttons each is 266 wide, and with 6 each is 200 wide.
                            if (list.size() < 4 && list.size() > 0) {
                                width = maActivity.lp.layoutW / list.size();
                            } else {
                                width = maActivity.lp.layoutW / 4;
                            }

                            for (int i = 0; i < list.size(); i++) {
                                final String action = list.get(i);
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
                            // The two fixed buttons are counted in the width, so one custom action
                            // gives layoutW / 3. Two or more actions fall back to a quarter of the
                            // width. With no actions the width is also a quarter, because the size
                            // check fails.
                            if (newList.size() + 2 < 4 && newList.size() > 0) {
                                width = maActivity.lp.layoutW / (newList.size() + 2);
                            } else {
                                width = maActivity.lp.layoutW / 4;
                            }

                            for (int i = 0; i < 2; i++) {

                                // In this branch "全选" comes before "取消", the reverse of the old
                                // layout.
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

                                // An empty action string with a CustAction marks a new-style
                                // action for ExternalBatchListener.
                                tv.setOnClickListener(new ExternalBatchListener("", action));
                                maActivity.buttonsLayout.addView(item);
                            }
                        }
                        break;
                }

                // The bottom bar is shown only while something is selected. 9797 uses the separate
                // external layout instead of bottomLay.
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
        // An empty list after the merge shows the error page. This also covers a fresh load that
        // returned nothing.
        if (this.mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }

    /**
     * This handles one action across the selected external items. With none selected it does
     * nothing.
     */
    private void oldEipClick(final String actionStr) {
        if (submitList.size() > 0) {
            // A single item is handled directly, without the batch checks, using the settings of
            // its action whose name matches actionStr.
            if (submitList.size() <= 1) {
                ExternalDealtBean bean = submitList.get(0);
                // If no action name matches, action stays 0 and a response is still required.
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
                // These fields keep the single-item request alive while staff are fetched
                // asynchronously. postHandler continues from them later.
                addSignBean = bean;
                addSignAction = action;
                addSignrequireResponse = requireResponse;
                if (requestStaff) {
                    // The overlay is raised before the staff query. The flow continues from
                    // postHandler, not from handler() here.
                    baffleHandler.sendEmptyMessage(0);
                    new GetTodoStaffTask(getActivity(), postHandler, null).exe(bean.id);
                    return;
                }
                handler();
                return;
            }

            // Items that can't take part in batch processing are collected. If all of them are
            // unsupported, only a notice is shown. If only some are, the user may continue, and
            // batSubmit then leaves those items out.
            ArrayList<ExternalDealtBean> unsupported = hasCS(submitList, actionStr, null);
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
                            batSubmit(actionStr, submitList, responselength);
                            mDialog.dismiss();
                        }
                    });
                    mDialog.showDialog();
                }
            } else {
                batSubmit(actionStr, submitList, responselength);
            }
        }
    }

    private class AttBatchAuditListenr implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AttAuditBean attAuditBean = getAttAuditDatas();
            ArrayList<DataAttend4Aud> selectList = attAuditBean.getDatas();
            ArrayList<Map<String, Object>> auditTypeList = attAuditBean.getAuditTypeList();
            // Batch audit opens only when both lists exist. Otherwise the click does nothing.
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

    class EipAuditHandler extends Handler {
        CustAction action;

        public EipAuditHandler(CustAction action) {
            this.action = action;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    T.show(maActivity, action.name + "成功");
                    // A success message must carry an Integer in obj. A code of 1 removes the
                    // handled items locally, and any other code reloads the whole list.
                    int code = (Integer) msg.obj;
                    if (code == 1) {
                        removeCustomform("");
                    } else {
                        refresh();
                    }
                    allAdapter.notifyDataSetChanged();
                }
                break;
                case 101: {
                    T.show(getActivity(), (String) msg.obj);
                }
                break;
            }
            // This runs for every message, success or failure, so the overlay is lowered even when
            // the task reports an error through 101.
            baffleHandler.sendEmptyMessage(1);
            super.handleMessage(msg);
        }
    }

    public void showFormDialog(final ArrayList<ExternalDealtBean> beans, final CustAction action)
    {

        // A new dialog is built on every call and stored in formDialog, so the button handlers
        // always dismiss the most recent one.
        formDialog = new BlueDialog(getActivity());
        formDialog.setCanceledOnTouchOutside(true);
        formDialog.setTitle("提示");
        formDialog.setCancelable(false);
        // The prompt comes only from the first entry of action.types. With no types the dialog
        // shows an empty message.
        String msg = "";
        if(action.types != null && action.types.size() > 0){
            msg = action.types.get(0).message;
        }
        formDialog.setMessage(msg);
        // The positive slot carries the dialog_negative label and only dismisses. The real submit
        // is wired to the negative slot below, so the two labels and handlers must be swapped
        // together.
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
                        // Message 0 to baffleHandler raises the blocking overlay. Each
                        // EipAuditHandler sends 1 when a task answers, which lowers it.
                        baffleHandler.sendEmptyMessage(0);
                        // Selected beans are grouped by form code, and one DealWithFormTask is
                        // started per code. With two codes, two tasks run and two result messages
                        // arrive.
                        HashMap<String, JSONArray> idsMap = getIdMap(beans);
                        Iterator<String> iterator = idsMap.keySet().iterator();
                        while(iterator.hasNext()) {
                            String formCode = iterator.next();
                            JSONArray idsArray = idsMap.get(formCode);
                            if (idsArray != null){
                                // Each task gets its own EipAuditHandler, so the success toast and
                                // the refresh happen once per form-code group.
                                new DealWithFormTask(getActivity(), new EipAuditHandler(action), null)
                                        .query(idsArray, formCode, action.id, null, null);
                            }
                        }
                        formDialog.dismiss();
                    }
                });

        formDialog.showDialog();
    }



}
