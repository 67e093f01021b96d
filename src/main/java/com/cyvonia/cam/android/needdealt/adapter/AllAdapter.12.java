package com.cyvonia.cam.android.needdealt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.task.AuditOvertimeTask;
import com.cyvonia.cam.android.application.task.WorkAuditTask;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.http.BusinessHttp;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List adapter for pending audit items; each inner listener handles one item kind (overtime,
 * business trip, leave, apply) and either opens AuditActionActivity or submits the action
 * directly.
 */
public class AllAdapter extends BaseAdapter {
	
    private Context mContext;
    
    private Handler baffleHandler;

    private class OverTimeClickListener implements OnClickListener
    {
        private ActionBean actionBean;
        private OverTimeBean bean;

        public OverTimeClickListener(ActionBean actionBean, OverTimeBean bean)
        {
            this.actionBean = actionBean;
            this.bean = bean;
        }

        @Override
        public void onClick(View v)
        {
            // A non-empty rowBeans means the action needs more input from the user, so a form
            // screen is opened; otherwise the action is sent straight away with no extra input.
            if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0)
            {
                Intent intent = new Intent(mContext,
                        AuditActionActivity.class);
                intent.putExtra("action", actionBean);
                JSONArray cc = BusinessUtil.toJSONArray(bean.getCcs());
                if (cc != null) {
                    intent.putExtra("extra_cc", cc.toString());
                }
                intent.putExtra("auditid", bean.getId());
                intent.putExtra("function", 3);
                intent.putExtra("type", 2);
                ((Activity) mContext).startActivityForResult(intent,
                        9701);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
            else
            {
                OverTimeBean bean = this.bean;
                // Message 0 shows the blocking overlay; every path that fails before the task
                // starts must send 1 to hide it again, as the catch block does.
                baffleHandler.sendEmptyMessage(0);
                JSONObject jsonObject = new JSONObject();
                HttpPost httpPost;
                try
                {
                    RequestURL requestURL = CAMApp.getInstance()
                            .getRequestUrl();
                    httpPost = new HttpPost(
                            requestURL
                                    .req(RequestURL.Path.overTiemAudit));
                    jsonObject.put("id", bean.getId());
                    // The direct path always sends action 0 in the body, while actionBean.action
                    // is given to the task separately.
                    jsonObject.put("action", 0);
                    JSONArray staffList = new JSONArray();
                    ArrayList<String> lisc = bean.getStaffs();
                    // With no staffs, an empty array is still sent so the "staffs" key is always
                    // present.
                    if(lisc!=null&&lisc.size()>0)
                    {
                        for(int i = 0;i<lisc.size();i++)
                        {
                            staffList.put(lisc.get(i));
                        }
                    }
                    jsonObject.put("staffs", staffList);
                    httpPost.setEntity(new StringEntity(jsonObject
                            .toString(), "utf-8"));
                    HttpJson json = new HttpJson(
                            httpPost);
                    new AuditOvertimeTask(mContext,
                            new AgreeHandler(bean, 3), null,
                            bean, actionBean.action).execute(json);
                }
                catch (Exception e)
                {
                    // Reached if the URL, JSON or entity cannot be built; the task never runs, so
                    // the overlay is hidden here.
                    baffleHandler
                            .sendEmptyMessage(1);
                    e.printStackTrace();
                }
            }
        }
    }

    private class BussActionListener implements OnClickListener
    {
        private ActionBean actionBean;
        private Business business;

        public BussActionListener(ActionBean actionBean,
                Business business)
        {
            this.actionBean = actionBean;
            this.business = business;
        }

        @Override
        public void onClick(View v)
        {
            if (actionBean.rowBeans != null
                    && actionBean.rowBeans.size() > 0)
            {
                Intent intent = new Intent(mContext,
                        AuditActionActivity.class);
                intent.putExtra("action", actionBean);
                JSONArray cc = BusinessUtil.toJSONArray(business
                        .getCc());
                if (cc != null)
                {
                    intent.putExtra("extra_cc", cc.toString());
                }
                intent.putExtra("auditid", business.getId());
                intent.putExtra("function", 4);
                intent.putExtra("type", 3);
                ((Activity) mContext).startActivityForResult(
                        intent, 9700);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
            else
            {
                baffleHandler
                        .sendEmptyMessage(0);
                // The overlay message is sent both before and inside this null check, so a null
                // baffleHandler throws before the check is reached.
                if (baffleHandler != null)
                {
                    baffleHandler
                            .sendEmptyMessage(0);
                }
                // Cc and mates are both sent as JSON arrays built from the business bean; the
                // result is reported through AgreeHandler with function 4.
                BusinessHttp.post(
                        mContext,
                        new AgreeHandler(business,
                                4), business.getId(),
                        actionBean.action, null,
                        BusinessUtil
                                .toJSONArray(business
                                        .getCc()),
                        BusinessUtil
                                .toJSONArray(business
                                        .getMates()));
            }
        }
    }

    private class LeavelClickListener implements OnClickListener
    {
        private ActionBean actionBean;
        private Map<String, Object> bean;

        public LeavelClickListener(ActionBean actionBean,
                Map<String, Object> bean)
        {
            this.actionBean = actionBean;
            this.bean = bean;
        }

        @Override
        public void onClick(View v)
        {
            // Both values are read as Strings from the map; a value of another type throws
            // ClassCastException.
            final String auditid = (String) bean.get("id");
            String timeexception =  (String) bean.get("timeexception");
            if (actionBean.rowBeans != null
                    && actionBean.rowBeans.size() > 0) {
                Intent intent = new Intent(mContext,
                        AuditActionActivity.class);
                intent.putExtra("action", actionBean);
                intent.putExtra("auditid", auditid);
                intent.putExtra("function", 2);
                intent.putExtra("type", 1);
                ((Activity) mContext).startActivityForResult(
                        intent, 9700);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            } else {
                // Without a time exception the audit is submitted at once; with one, the user must
                // confirm first.
                if (StringUtil.isEmpty(timeexception)) {
                    doSubmitAuditdata(auditid,
                            actionBean.action, null);
                }else {
                    // A time exception exists: ask for confirmation before submitting
                    final CustomDialog mDialog = new CustomDialog(mContext);
                    StringBuffer msg = new StringBuffer();
                    msg.append("是否继续审批?");
                    mDialog.setTitle("提示");
                    mDialog.setMessage(msg.toString());
                    // Not cancelable, so the dialog only closes through one of its two buttons.
                    mDialog.setCancelable(false);
                    mDialog.setPositiveButton("确定",
                            new OnClickListener() {

                                public void onClick(View v) {
                                    // The dialog closes only after the submit call returns.
                                    doSubmitAuditdata(auditid,
                                            actionBean.action, null);
                                    mDialog.dismiss();
                                }
                            });
                    mDialog.setNegativeButton("取消",
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                }
                            });
                    mDialog.showDialog();
                }
            }
        }
    }

    private class ApplyActionListener implements
            OnClickListener {
        private ActionBean actionBean;
        private AuditListbean auditListbean;

        public ApplyActionListener(ActionBean actionBean,
                AuditListbean auditListbean) {
            this.actionBean = actionBean;
            this.auditListbean = auditListbean;
        }

        @Override
        public void onClick(View v) {
            if (actionBean.rowBeans != null
                    && actionBean.rowBeans.size() > 0) {
                Intent intent = new Intent(mContext,
                        AuditActionActivity.class);
                intent.putExtra("action", actionBean);
                JSONArray cc = BusinessUtil.toJSONArray(auditListbean.getCcs());
                // Cc is passed on only when isaddccs is set, matching the direct path below.
                if (cc != null && auditListbean.isaddccs) {
                    intent.putExtra("extra_cc", cc.toString());
                }
                intent.putExtra("auditid", auditListbean.getId());
                intent.putExtra("function", 7);
                // Map the apply type to the audit type passed on
                int audittype = 7;
                // Apply types 0, 1 and 2 map to audit types 10, 8 and 9; any other type keeps the
                // default 7.
                switch (auditListbean.getType()) {
                case 0:
                    audittype = 10;
                    break;
                case 1:
                    audittype = 8;
                    break;
                case 2:
                    audittype = 9;
                    break;
                }
                // The raw apply type is sent as well, so the next screen gets both values.
                intent.putExtra("extra_applytype", auditListbean.getType());
                intent.putExtra("type", audittype);
                ((Activity) mContext).startActivityForResult(
                        intent, 9700);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            } else {
                baffleHandler.sendEmptyMessage(0);
                ArrayList cc;
                // With isaddccs unset, cc is passed as null instead of the bean's list.
                if (auditListbean.isaddccs) {
                    cc = auditListbean.getCcs();
                } else {
                    cc = null;
                }
                new WorkAuditTask(mContext, new AgreeHandler(
                        auditListbean, 7), null).exe(
                        auditListbean.getId(), auditListbean.getType(),
                        actionBean, cc);
            }
        }
    }


    /**
     * Implemented by the hosting screen to reload the list and to handle a selected file by tag
     * and position.
     */
    public interface CallBack
    {
        public void onRefresh();
        
        public void onListenseleFile(String tag,int postion);
    }
}
