/*
 * Opens the detail or audit screen for one flow-center item, one method per kind of item, by
 * filling an explicit Intent with the extras that screen expects and starting it from the given
 * context. The item id reaches the screen in one of two ways: as an intent extra, or through
 * CAMApp.setPushId, an application-wide map that is filled before startActivity. gotoLeave,
 * gotoOvertime, gotoProjectFill and gotoApply use the map, gotoApply alongside an id extra. The
 * class holds no fields, so one instance can serve every call.
 */
package com.cyvonia.cam.android.flowcenter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvonia.cam.android.application.activity.BuyApplyActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.application.activity.OvertimeActivity;
import com.cyvonia.cam.android.application.activity.PayApplyActivity;
import com.cyvonia.cam.android.application.activity.SalesApplyActivity;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.customeraudit.activity.CAuditDetailActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.expensemanage.activity.BaoXiaoActivty;
import com.cyvonia.cam.android.flowcenter.bean.FlowCenterBean;
import com.cyvonia.cam.android.meeting.activity.AuditMeetingDetailActivity;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtDetailActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckAuditFormActivity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockAuditFormActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.leave.AuditDetailActivity;
import com.cyvonia.cam.android.phonenumber.activity.PhoneAuditFormActivity;
import com.cyvonia.cam.android.project.activity.FillCheckDetaillActivity;
import com.cyvonia.cam.android.rulechange.activity.RuleChangeActivity;
import com.cyvonia.cam.android.schedulemanager.activity.AddChangeShiftActivity;

import java.util.HashMap;

public class FlowIntentUtil {
    
    /**
     * 跳转到报销详情
     */
    public void gotoBaoxiao(Context context,FlowCenterBean fBean){
        // The id is passed twice, as the id extra and inside the bxdetail map. The intent carries
        // both the default category and a WEEX category, together with pushType 61 and the url of
        // a script asset.
        Intent intent = new Intent();
        intent.setClass(context, BaoXiaoActivty.class);
        HashMap<String, Object> dataPushid = new HashMap<String, Object>();
        dataPushid.put("id", fBean.id);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("id", fBean.id);
        intent.putExtra("pushType", 61);
        intent.putExtra("bxdetail", dataPushid);
        intent.addCategory("com.moon.android.intent.category.WEEX");
        intent.putExtra("url", "file://assest/expensemanage/BXAuditDetailView.js");
        context.startActivity(intent);
    }
    
    /**
     *   跳转到改手机号详情
     */
    public void gotoAlterPhone(Context context,FlowCenterBean fBean){
        // function is 7+1, which evaluates to 8; the id goes only in the id extra.
        Intent intent = new Intent();
        intent.putExtra("id", fBean.id);
        intent.putExtra("back", "返回");
        intent.setClass(context, PhoneAuditFormActivity.class);
        intent.putExtra("function",7+1);
        context.startActivity(intent);
    }
    
    /**
     *    跳转到出差详情
     */
    public void gotoBusiness(Context context,FlowCenterBean fBean){
        // function evaluates to 4 and from to 8; the id is sent under busitravelid rather than id.
        Intent intent1 = new Intent();
        intent1.setClass(context, BusinessFormActivity.class);
        intent1.putExtra("function", 3+1);
        intent1.putExtra("from", 7+1);
        intent1.putExtra("busitravelid", fBean.id);
        context.startActivity(intent1);
    }
    
    /**
     *    跳转到换班详情
     */
    public void gotoChangShift(Context context,FlowCenterBean fBean){
        // State 1 opens the screen as non-audit with from 2; every other state, including 0, opens
        // it as an audit with from 1. function evaluates to 18 and cc is always false here.
        Intent intent = new Intent(context, AddChangeShiftActivity.class);
        intent.putExtra("back", "返回");
        intent.putExtra("shiftid", fBean.id);
        intent.putExtra("cc", false);
        intent.putExtra("function", 17 + 1);
        if (fBean.state == 1) {
            intent.putExtra("from", 2);
            intent.putExtra("isaudit", false);
        } else {
            intent.putExtra("from", 1);
            intent.putExtra("isaudit", true);
        }
        // The cast requires an Activity context; overridePendingTransition is called right after
        // startActivity so the left-push animation replaces the default transition.
        Activity activity = (Activity)context;
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out );
    }
    
    /**
     *    跳转到顾客审核详情
     */
    public void gotoCustomer(Context context,FlowCenterBean fBean){
        // Started for result with request code 1002, so the reply goes to the calling Activity's
        // onActivityResult; the context must therefore be an Activity or the cast throws
        // ClassCastException.
        Intent intent = new Intent(context, CAuditDetailActivity.class);
        intent.putExtra("back", "返回");
        intent.putExtra("auditid", fBean.id);
        intent.putExtra("extra_isaudit", true);
        ((Activity)context).startActivityForResult(intent, 1002);
    }
    
    /**
     *    跳转到补卡详情
     */
    public void gotoFillCheck(Context context,FlowCenterBean fBean){
        // function evaluates to 5; the id and the back label go as plain extras.
        Intent intent = new Intent();
        intent.setClass(context, PatcheckAuditFormActivity.class);
        intent.putExtra("function", 4 + 1);
        intent.putExtra("id", fBean.id);
        intent.putExtra("back", "返回");
        context.startActivity(intent);
    }
    
    /**
     *    跳转到请假详情
     */
    public void gotoLeave(Context context,FlowCenterBean fBean){
        // No id extra is added: the leave id reaches the screen only through the push-id map under
        // leaveid, set just before startActivity. Both function and pushType are 2.
        Intent intent = new Intent();
        intent.setClass(context, AuditDetailActivity.class);
        intent.putExtra("back_text", "返回");
        intent.putExtra("function", 2);
        intent.putExtra("pushType", 2);

        HashMap<String, Object> dataPushid = new HashMap<String, Object>();
        dataPushid.put("leaveid", fBean.id);
        CAMApp.getInstance().setPushId(dataPushid);

        context.startActivity(intent);
    }
    
    /**
     *    跳转到会议详情
     */
    public void gotoMetting(Context context,FlowCenterBean fBean){
        Intent intent = new Intent();
        intent.putExtra("back", "返回");
        intent.setClass(context, AuditMeetingDetailActivity.class);
        intent.putExtra("extra_push_meetid", fBean.id);
        context.startActivity(intent);
    }
    
    /**
     *    跳转到加班详情
     */
    public void gotoOvertime(Context context,FlowCenterBean fBean){
        // Follows the same pattern as gotoLeave: the flags mark the viewer as auditor and the
        // screen as opened from a push, while the record id travels only in the push-id map under
        // extworkid.
        Intent intent = new Intent();
        intent.putExtra("pushType", 20);
        intent.putExtra("function", 3);
        intent.putExtra("isAuditor", true);
        intent.putExtra("isPush", true);
        intent.putExtra("isAdd", false);
        intent.setClass(context, OvertimeActivity.class);
        intent.putExtra("back", "返回");
        HashMap<String, Object> dataPushid = new HashMap<String, Object>();
        dataPushid.put("extworkid", fBean.id);
        CAMApp.getInstance().setPushId(dataPushid);
        context.startActivity(intent);
    }
    
    /**
     *    跳转到打卡审核详情
     */
    public void gotoPatcheCheck(Context context,FlowCenterBean fBean){
        // function evaluates to 17; otherwise the extras match gotoFillCheck, with a different
        // target screen.
        Intent intent = new Intent();
        intent.setClass(context, PatchClockAuditFormActivity.class);
        intent.putExtra("function", 16 + 1);
        intent.putExtra("id", fBean.id);
        intent.putExtra("back", "返回");
        context.startActivity(intent);
    }
    
    /**
     *    跳转到项目填报详情
     */
    public void gotoProjectFill(Context context,FlowCenterBean fBean){
        // The push-id map is filled first, under fillcheckid, and the intent carries no id extra.
        HashMap<String, Object> dataPushid = new HashMap<String, Object>();
        dataPushid.put("fillcheckid", fBean.id);
        CAMApp.getInstance().setPushId(dataPushid);

        Intent intent = new Intent();
        intent.setClass(context, FillCheckDetaillActivity.class);
        intent.putExtra("pushType", 104);
        intent.putExtra("function", 15);
        intent.putExtra("back", "返回");
        intent.putExtra("from", 2);
        context.startActivity(intent);
    }
    
    /**
     *    跳转到申请
     */
    public void gotoApply(Context context,FlowCenterBean fBean,int expensetypegroupid){
        // The id is stored both in the push-id map under applyid and in the id extra; function
        // evaluates to 7.
        HashMap<String, Object> dataPushid = new HashMap<String, Object>();
        dataPushid.put("applyid", fBean.id);
        CAMApp.getInstance().setPushId(dataPushid);
        
        Intent intent = new Intent();
        intent.putExtra("function", 6+1);
        intent.putExtra("isAdd", false); // 添加还是修改
        intent.putExtra("isAuditor", true); // 是否审批人
        intent.putExtra("id", fBean.id);
        intent.putExtra("pushType", 100);
        intent.putExtra("isPush", true);
        intent.putExtra("back", "返回");
        // expensetypegroupid picks the screen and sets the global CAMApp.APPLY_TYPE: 7 gives
        // GeneralApplyActivity with 3, 8 SalesApplyActivity with 1, 9 BuyApplyActivity with 2, and
        // 10 PayApplyActivity with 0. Any other value leaves the intent without a target class and
        // APPLY_TYPE unchanged.
        switch(expensetypegroupid){
            case 7 :
                intent.setClass(context, GeneralApplyActivity.class);
                CAMApp.APPLY_TYPE = 3;
                break;
            case 8 :
                intent.setClass(context, SalesApplyActivity.class);
                CAMApp.APPLY_TYPE = 1;
                break;
            case 9 :
                intent.setClass(context, BuyApplyActivity.class);
                CAMApp.APPLY_TYPE = 2;
                break;
            case 10:
                intent.setClass(context, PayApplyActivity.class);
                CAMApp.APPLY_TYPE = 0;
                break;
        }
        context.startActivity(intent);
    }
    
    /**
     *    人脸识别，不做跳转
     */
    public void gotoFace(Context context,FlowCenterBean fBean){
        
    }
    
    /**
     *    跳转到自定义表单
     */
    public void gotoCustomForm(Context context,FlowCenterBean fBean){
        // The global isNewEip flag selects between two screens. Both get id, typeid and title, and
        // only CustomFormDetailActivity also gets detailtype 0.
        if(CAMApp.isNewEip){
            Intent intent = new Intent();
            intent.setClass(context, CustomFormDetailActivity.class);
            intent.putExtra("detailtype", 0);
            intent.putExtra("id", fBean.id);
            intent.putExtra("typeid", fBean.typeid);
            intent.putExtra("title", fBean.title);
            context.startActivity(intent);
        }else{
            Intent intent = new Intent(context,
                    NeedDealtDetailActivity.class);
            intent.putExtra("id", fBean.id);
            intent.putExtra("typeid", fBean.typeid);
            intent.putExtra("title", fBean.title);
            context.startActivity(intent);
        }
    }
    
    /**
     *    跳转到改排班详情
     */
    public void gotoRuleChangeForm(Context context,FlowCenterBean fBean){
        // function 2 and the id are the only extras; unlike most methods here, no back label is
        // sent.
        Intent intent = new Intent();
        intent.setClass(context, RuleChangeActivity.class);
        intent.putExtra("function", 2);
        intent.putExtra("id", fBean.id);
        context.startActivity(intent);
    }
    
    
}
