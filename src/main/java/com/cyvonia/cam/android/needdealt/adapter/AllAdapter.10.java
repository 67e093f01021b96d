package com.cyvonia.cam.android.needdealt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import com.cyvonia.cam.android.application.activity.ManagerAuditor;
import com.cyvonia.cam.android.application.activity.RejectActivity;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.task.AuditOvertimeTask;
import com.cyvonia.cam.android.business.activity.RejectActvity;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.http.BusinessHttp;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.patchcheck.activity.AgreeAttendResultActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckRejectActvity;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchclock.activity.PatchClockRejectActvity;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.patchclock.task.PatchClockAuditTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.leave.RejectLeaveActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedulemanager.activity.AddRejectReasonActivity;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import com.cyvonia.cam.android.schedulemanager.task.ChangeShiftAuditTask;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllAdapter extends BaseAdapter
{
    private Handler baffleHandler;
    private Context mContext;
    private NeedDealtActivity mActivity;
    private LayoutProportion lp;

    /**
     * Click handler for a row's reject button. The function code picks the record type and decides
     * how bean is cast, so the code and the bean class must always match or the cast throws
     * ClassCastException.
     */
    private class RejectListener implements View.OnClickListener
    {
        int function;
        private Object bean;

        public RejectListener(Object bean, int function)
        {
            this.bean = bean;
            this.function = function;
        }

        @Override
        public void onClick(View v)
        {
            // Codes 1, 6, 8, 9 and 10 have no reject action here, so the click is ignored. Codes
            // not listed fall out of the switch and also do nothing.
            switch (function)
            {
            case 1:
            case 6:
            case 8:
            case 9:
                return;

            case 2:
                // For code 2 the bean is a map and its "id" entry is the audit id. An empty id
                // shows a short message and does not open the reject screen.
                String auditid0 = (String) ((Map<String, Object>) bean)
                        .get("id");
                if (!StringUtil.isEmpty(auditid0))
                {
                    // mContext is cast to Activity for startActivityForResult, so this adapter
                    // needs an Activity context. Any other Context throws ClassCastException here.
                    Intent intent = new Intent(mContext,
                            RejectLeaveActivity.class);
                    intent.putExtra("auditid", auditid0);
                    // An action of 2 tells RejectLeaveActivity to reject. The agree path sends 1
                    // to the same screen.
                    intent.putExtra("action", 2);
                    intent.putExtra("function", function);
                    ((Activity) mContext).startActivityForResult(intent,
                            9700);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
                else
                {
                    T.showShort(mContext, "auditid为空");
                }
                break;
            case 3:
                OverTimeBean overTimeBean = (OverTimeBean) bean;
                Intent intent = new Intent();
                intent.putExtra("object", overTimeBean);
                intent.putExtra("function", function);
                intent.setClass(mContext, RejectActivity.class);
                ((Activity) mContext).startActivityForResult(intent,
                        9701);
                break;
            case 4:
                Intent rejectintent = new Intent(mContext, RejectActvity.class);
                rejectintent.putExtra("object", (Business) bean);
                rejectintent.putExtra("function", function);
                // Business rejects use startActivity, so no result comes back to this screen.
                mActivity.startActivity(rejectintent);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case 5:
                Patcheck pc = (Patcheck) bean;
                Intent pcrintent = new Intent();
                // "from" = 3 marks the reject screen as opened from this list. Patch-check and
                // patch-clock rejects both return under request code 9797.
                pcrintent.putExtra("from", 3);
                pcrintent.putExtra("function", function);
                pcrintent.putExtra("ccs", pc.getCc());
                pcrintent.putExtra("object", pc);
                pcrintent.setClass(mContext, PatcheckRejectActvity.class);
                ((Activity) mContext).startActivityForResult(pcrintent,
                        9797);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 17:
                PatchClock pc1 = (PatchClock) bean;
                Intent i = new Intent();
                i.putExtra("from", 3);
                i.putExtra("function", function);
                i.putExtra("ccs", pc1.getCc());
                i.putExtra("object", pc1);
                i.setClass(mContext, PatchClockRejectActvity.class);
                ((Activity) mContext).startActivityForResult(i,
                        9797);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 7:
                AuditListbean auditListBean = (AuditListbean) bean;
                intent = new Intent();
                intent.setClass(mContext, ManagerAuditor.class);
                intent.putExtra("object", auditListBean);
                intent.putExtra("function", function);
                // An "agree" value of false opens ManagerAuditor in reject mode. The agree path
                // leaves this extra out.
                intent.putExtra("agree", false);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;

            case 10:
                return;

            case 18:
                final ChangeShift changeShift = (ChangeShift) bean;
                // A change-shift in state 1 is rejected straight away after a confirm dialog. Any
                // other state opens a screen to enter the reject reason first.
                if (changeShift.getState() == 1)
                {
                    final BlueDialog mDialog = new BlueDialog(mContext);

                    mDialog.setCanceledOnTouchOutside(true);
                    // The button height is 7% of the layout height, truncated to int. For example,
                    // a layoutH of 1920 gives 134.
                    mDialog.setPositiveButtonHeigth((int) (lp.layoutH * 0.07));
                    mDialog.setNegativeButtonHeigth((int) (lp.layoutH * 0.07));
                    if (changeShift.getType() == 1)
                    {
                        mDialog.setTitle("提示");
                        mDialog.setMessage("是否确认不换班");
                        mDialog.setCancelable(false);
                        // 添加按钮
                        mDialog.setPositiveButtonBgRose();
                        // The positive slot is labelled cancel and the negative slot confirm. The
                        // request is sent only from the negative button.
                        mDialog.setPositiveButton("取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }

                                });
                        mDialog.setNegativeButton("确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                        // Message 0 goes to baffleHandler before the request is
                                        // sent. The handler is optional, so it is null-checked.
                                        if (baffleHandler != null)
                                            baffleHandler.sendEmptyMessage(0);
                                        ChangeShiftAuditTask changeShiftAuditTask = new ChangeShiftAuditTask(
                                                mContext,
                                                new ShiftRejectHandler(
                                                        changeShift), null);
                                        // Action 1 rejects the change-shift. The agree path sends
                                        // 0. ShiftRejectHandler receives the result for this
                                        // record.
                                        changeShiftAuditTask.changeShiftAudit(
                                                changeShift.getId(), 1, null);
                                    }

                                });
                        // 最后一步显示出一个dialog
                        mDialog.showDialog();
                    }
                    else
                    {
                        mDialog.setTitle("提示");
                        mDialog.setMessage("是否确认不替班");
                        mDialog.setCancelable(false);
                        // 添加按钮
                        mDialog.setPositiveButtonBgRose();
                        mDialog.setPositiveButton("取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }

                                });
                        mDialog.setNegativeButton("确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                        if (baffleHandler != null)
                                            baffleHandler.sendEmptyMessage(0);
                                        ChangeShiftAuditTask changeShiftAuditTask = new ChangeShiftAuditTask(
                                                mContext,
                                                new ShiftRejectHandler(
                                                        changeShift), null);
                                        changeShiftAuditTask.changeShiftAudit(
                                                changeShift.getId(), 1, null);
                                    }

                                });
                        // 最后一步显示出一个dialog
                        mDialog.showDialog();
                    }
                }
                else
                {
                    Intent changeintent = new Intent(mContext,
                            AddRejectReasonActivity.class);
                    // The reason screen gets only the id and function code 18. Its result returns
                    // under request code 43.
                    changeintent.putExtra("id", changeShift.getId());
                    changeintent.putExtra("function",
                            18);
                    ((Activity) mContext).startActivityForResult(changeintent,
                            43);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
                
            case 11:
                MeetingBean meetingBean = (MeetingBean) bean;
                // Meeting rejects are handled through showMeetDialog.
                showMeetDialog(meetingBean);
                break;

            }

        }
    }

    /**
     * Click handler for a row's agree button. It uses the same function codes and bean types as
     * RejectListener.
     */
    private class AgreeListener implements View.OnClickListener
    {
        private Object bean;
        int function;

        public AgreeListener(Object bean, int function)
        {
            this.bean = bean;
            this.function = function;
        }

        @Override
        public void onClick(final View v)
        {
            // Every case ends with return or break, and both simply end the click. Codes 1, 6, 8
            // and 9 do nothing.
            switch (function)
            {
            case 1:
            case 6:
            case 8:
            case 9:
                return;
            case 2:
                /** 待审 */
                final Map<String, Object> hashMap = (Map<String, Object>) bean;
                final String auditid = (String) hashMap.get("id");
                // A non-empty "timeexception" on the leave record means the user must confirm
                // through a dialog before approval goes ahead.
                String timeException = (String) hashMap.get("timeexception");
                if (StringUtil.isEmpty(timeException))
                {
                    // When CAMApp.isLeaveAgreeNeedReason is set, approval goes through
                    // RejectLeaveActivity with action 1 to collect a reason. Otherwise the
                    // approval is submitted at once with no reason.
                    if (CAMApp.isLeaveAgreeNeedReason)
                    {
                        Intent intent = new Intent(mContext,
                                RejectLeaveActivity.class);
                        intent.putExtra("auditid", auditid);
                        intent.putExtra("action", 1);
                        intent.putExtra("function",
                                2);
                        ((Activity) mContext).startActivityForResult(intent,
                                9700);
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    }
                    else
                    {
                        doSubmitAuditdata(auditid, 1, null);
                    }
                }
                else
                {
                    final CustomDialog dialog = new CustomDialog(mContext);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("是否继续审批?");
                    dialog.setTitle("提示");
                    dialog.setMessage(buffer.toString());
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (CAMApp.isLeaveAgreeNeedReason)
                            {
                                Intent intent = new Intent(mContext,
                                        RejectLeaveActivity.class);
                                intent.putExtra("auditid", auditid);
                                intent.putExtra("action", 1);
                                intent.putExtra("function",
                                        2);
                                ((Activity) mContext).startActivityForResult(
                                        intent, 9700);
                                ((Activity) mContext)
                                        .overridePendingTransition(
                                                R.anim.push_left_in,
                                                R.anim.push_left_out);
                            }
                            else
                            {
                                doSubmitAuditdata(auditid, 1, null);
                            }
                            // The dialog is dismissed only after the chosen action has been
                            // started.
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }

                    });
                    dialog.showDialog();
                }
                break;
            case 3:
                OverTimeBean overTimeBean = (OverTimeBean) bean;
                // Unlike the other cases, baffleHandler is used here without a null check.
                baffleHandler.sendEmptyMessage(0);
                JSONObject jsonObject = new JSONObject();
                try
                {
                    HttpPost request = new HttpPost(CAMApp.getInstance()
                            .getRequestUrl().req(RequestURL.Path.overTiemAudit));
                    jsonObject.put("id", overTimeBean.getId());
                    // Action 0 in the request body means approval. The same task class is also
                    // given 1 as its last constructor argument.
                    jsonObject.put("action", 0);
                    JSONArray staffJSONArray = new JSONArray();
                    ArrayList<String> staffs = overTimeBean.getStaffs();
                    // A null or empty staff list still sends "staffs" as an empty JSON array.
                    if (null != staffs && staffs.size() > 0)
                    {
                        for (int j = 0; j < staffs.size(); j++)
                        {
                            staffJSONArray.put(staffs.get(j));
                        }
                    }
                    jsonObject.put("staffs", staffJSONArray);
                    StringEntity stringEntity = new StringEntity(
                            jsonObject.toString(), "utf-8");
                    request.setEntity(stringEntity);
                    AuditOvertimeTask task = new AuditOvertimeTask(mContext,
                            new AgreeHandler(overTimeBean, function), null,
                            overTimeBean, 1);
                    task.execute(new HttpJson(request));
                }
                catch (Exception e)
                {
                    // If building or starting the request fails, message 1 is sent to undo the
                    // message 0 sent above, and no request goes out.
                    baffleHandler.sendEmptyMessage(1);
                    e.printStackTrace();
                }

                return;
            case 4:
                if (baffleHandler != null)
                {
                    baffleHandler.sendEmptyMessage(0);
                }
                Business business = (Business) bean;
                // Business approval posts action 0 together with the cc and mates lists turned
                // into JSON arrays.
                BusinessHttp.post(mContext, new AgreeHandler(business, function),
                        business.getId(), 0, null,
                        BusinessUtil.toJSONArray(business.getCc()),
                        BusinessUtil.toJSONArray(business.getMates()));
                return;
            case 5:
                Patcheck pc = (Patcheck) bean;
                Intent i = new Intent();
                // Patch-check approval does not call the server here. It opens
                // AgreeAttendResultActivity with the attend id, record id and cc list, and the
                // result returns under request code 9797.
                i.putExtra("attendId", pc.getAttendId());
                i.putExtra("id", pc.getId());
                i.putExtra("ccs", pc.getCc());
                i.putExtra("function", 5);
                i.setClass(mContext, AgreeAttendResultActivity.class);
                ((Activity) mContext).startActivityForResult(i,
                        9797);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
                return;
            case 17:
                    PatchClock pc1 = (PatchClock) bean;
                    PatchClockAuditTask patchClockAuditTask = new PatchClockAuditTask(mContext,
                            new AgreeHandler(pc1, 17),
                            null);
                    // An empty cc list is passed as null, so the task never gets an empty list.
                    patchClockAuditTask.exe(pc1.getId(), 0, null,
                            pc1.getCc()!=null && pc1.getCc().size()>0?pc1.getCc():null);
                      // In this case, message 0 is sent after the task has been started rather
                      // than before.
                      if (baffleHandler != null) {
                              baffleHandler.sendEmptyMessage(0);
                      }
                return;
            case 7:
                AuditListbean auditListBean = (AuditListbean) bean;
                Intent intent = new Intent();
                intent.setClass(mContext, ManagerAuditor.class);
                intent.putExtra("function", function);
                intent.putExtra("object", auditListBean);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                return;
            case 10:
                Map<String, Object> map = (Map<String, Object>) bean;
                // Location-pick approval is submitted with action 1 by doSubmitLocationPick.
                doSubmitLocationPick(map, 1);
                return;
            case 18:
                final ChangeShift changeShift = (ChangeShift) bean;
                // A change-shift in state 1 needs a confirm dialog before approval. Any other
                // state is approved straight away with no prompt.
                if (changeShift.getState() == 1)
                {
                    final BlueDialog mDialog = new BlueDialog(mContext);

                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setPositiveButtonHeigth((int) (lp.layoutH * 0.07));
                    mDialog.setNegativeButtonHeigth((int) (lp.layoutH * 0.07));
                    if (changeShift.getType() == 1)
                    {
                        mDialog.setTitle("提示");
                        mDialog.setMessage("是否确认换班");
                        mDialog.setCancelable(false);
                        // 添加按钮
                        mDialog.setPositiveButtonBgRose();
                        mDialog.setPositiveButton("取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }

                                });
                        // As in the reject flow, the negative slot holds the confirm action.
                        // Action 0 approves, and AgreeHandler gets code 18 for the result.
                        mDialog.setNegativeButton("确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                        if (baffleHandler != null)
                                            baffleHandler.sendEmptyMessage(0);
                                        ChangeShiftAuditTask changeShiftAuditTask = new ChangeShiftAuditTask(
                                                mContext, new AgreeHandler(
                                                        changeShift,
                                                        18),
                                                null);
                                        changeShiftAuditTask.changeShiftAudit(
                                                changeShift.getId(), 0, null);
                                    }

                                });
                        // 最后一步显示出一个dialog
                        mDialog.showDialog();
                    }
                    else
                    {
                        mDialog.setTitle("提示");
                        mDialog.setMessage("是否确认替班");
                        mDialog.setCancelable(false);
                        // 添加按钮
                        mDialog.setPositiveButtonBgRose();
                        mDialog.setPositiveButton("取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }

                                });
                        mDialog.setNegativeButton("确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                        if (baffleHandler != null)
                                            baffleHandler.sendEmptyMessage(0);
                                        ChangeShiftAuditTask changeShiftAuditTask = new ChangeShiftAuditTask(
                                                mContext, new AgreeHandler(
                                                        changeShift,
                                                        18),
                                                null);
                                        changeShiftAuditTask.changeShiftAudit(
                                                changeShift.getId(), 0, null);
                                    }

                                });
                        // 最后一步显示出一个dialog
                        mDialog.showDialog();
                    }
                }
                else
                {
                    // This direct approval sends message 0 and action 0 just as the dialog path
                    // does.
                    if (baffleHandler != null)
                        baffleHandler.sendEmptyMessage(0);
                    ChangeShiftAuditTask changeShiftAuditTask = new ChangeShiftAuditTask(
                            mContext, new AgreeHandler(changeShift,
                                    18), null);
                    changeShiftAuditTask.changeShiftAudit(changeShift.getId(),
                            0, null);
                }
                return;
            }
        }

    }

}
