package com.cyvonia.cam.android.needdealt.adapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import org.json.JSONObject;

public class AllAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutProportion lp;
    
    private Handler baffleHandler;
    
    /**
     * Holds every view for all the to-do item kinds in one shared row layout. Each row shows only
     * the section for its own kind, so every lookup here expects that id to exist in the inflated
     * layout.
     */
    class Holder
    {
        RelativeLayout rightLayout = null;
        
        LinearLayout formLay, checkLay;
        
        private CircleTextImageView detail_face;
        
        public RelativeLayout changShiftLay;
        LinearLayout nvwaLayout;
        public ForScrollListView listView;
        ImageView formDot;
        
        TextView tv0,
                shifTitle,
                tv_phoneApprovalTitle,
                tv1,
                tv_phoneApprovalContent;
        
        public TextView shiftMore;
        TextView shiftState;
        TextView stateTv;
        
        RelativeLayout siteLay;
        TextView tv2, tv3, tv4;
        
        public TextView shiftReason;
        TextView auditors, nextAuditors;
        
        RelativeLayout externalSelect_lay;
        ImageView img_externalSelect;
        Button connect;
        
        TextView memberTv;
        
        NoScrollGrid grid;
        
        TextView checkTitle,
                checkStateTv,
                subleft,
                checkTv0,
                checkTv1;
        
        LinearLayout checkSelectLay; // 选择
        ImageView selectIcon;
        
        NoScrollGrid grid4Multi;
        
        LinearLayout btnLay;// 同意拒绝撤销按钮
        Button agreeBtn, rejcetBtn, repealBtn;
        
        
        LinearLayout buttonsLayout;
        
        RelativeLayout externalBtnParent;
        // PC端确认
        RelativeLayout pcConfirmLay;
        ImageView pcConfirmSelectImg;
        
        // 人脸识别
        RelativeLayout faceLay;
        ImageView face;
        TextView nanme, nunber, dept;
        ImageView faceSelect;
        
        View bottomLine;
        
        // 报销item
        private RelativeLayout baoXiaoLay;
        private TextView baoXiaoTitle;
        private ImageView baoXiaoIcon;
        
        // ===== 任务======
        LinearLayout leftLay, rightLay;
        TextView titleTv, subTv, leaderTv, urgeorTv, parentTv, progressTv;
        ImageView enter;
        
        RelativeLayout missionLay;
        
        // ===== wifiPick======
        RelativeLayout wifiPickLayout;
        TextView tv_wifiPickName, tv_wifiPickStatus;
        Button btn_wifiPick;
        
        // 新客户审批
        public TextView tv_caName, tv_caType, tv_caStatus, tv_caAddress,
                tv_caApplyType, tv_caStaff, tv_caState, tv_caReject;
        public Button btn_caAgree, btn_caReject;
        
        public RelativeLayout caLayout;
        
        public LinearLayout caBtnsLayout;
        
        // 会议审核
        RelativeLayout mrAuditLayout;
        
        TextView mr_theme,
                mr_titleright,
                mr_time,
                mr_place,
                mr_covener,
                mr_applyTv,
                mr_reasonTv;
        
        LinearLayout mr_addBtnLayout,mr_meet_btns;
        
        // 巡店补签
        RelativeLayout checkAuditLayout;
        
        TextView checkAuditWhoTv,
                checkAuditApplyTv,
                checkAuditTitlerightTv,
                checkAuditSubleftTv;
        
        NoScrollGrid checkAuditPicGrid;
        ImageView checkAuditSelectImg;
        
        TextView checkAuditReasonTv;
        
        RelativeLayout nvwaOneLay, nvwaTwoLay;
        LinearLayout nvwaInfoLay;
        TextView nvwaOneLeftTv, nvwaOneRightTv, nvwaTwoLeftTv, nvwaTwoRight;
        
        LinearLayout attChatLay;
        TextView attChatNameTv;
        TextView attChatContentTv;
        
        public Holder(View v)
        {
            formLay = (LinearLayout) v.findViewById(R.id.need_dealt_item_form);
            checkLay = (LinearLayout) v.findViewById(R.id.need_dealt_item_check);
            
            detail_face = (CircleTextImageView) v.findViewById(R.id.iv_staff_face);
            
            changShiftLay = (RelativeLayout)v.findViewById(R.id.changshift_lay);
            nvwaLayout = (LinearLayout)v.findViewById(R.id.nvwa_bill_layout);
            listView = (ForScrollListView) v.findViewById(R.id.changeshiftlist_listview);
            formDot = (ImageView) v.findViewById(R.id.need_dealt_item_dot);
            tv0 = (TextView) v.findViewById(R.id.need_dealt_item_tv0);
            shifTitle = (TextView) v.findViewById(R.id.changeshift_title);
            shiftMore = (TextView)v.findViewById(R.id.changeshiftlist_more);
            shiftState = (TextView)v.findViewById(R.id.changeshift_state);
            tv1 = (TextView) v.findViewById(R.id.need_dealt_item_tv1);
            tv_phoneApprovalTitle = (TextView) v.findViewById(
                    R.id.tv_phoneapprovaltitle);
            tv_phoneApprovalContent = (TextView) v.findViewById(
                    R.id.tv_phoneapprovalcontent);
            stateTv = (TextView) v.findViewById(R.id.need_dealt_item_state);
            
            siteLay = (RelativeLayout) v.findViewById(R.id.need_dealt_item_site);
            tv2 = (TextView) v.findViewById(R.id.need_dealt_item_tv2);
            tv3 = (TextView) v.findViewById(R.id.need_dealt_item_tv3);
            tv4 = (TextView) v.findViewById(R.id.need_dealt_item_tv4);
            shiftReason = (TextView)v.findViewById(R.id.changeshiftlist_reason);
            
            auditors = (TextView) v.findViewById(R.id.need_dealt_item_audit);
            nextAuditors = (TextView) v.findViewById(R.id.need_dealt_item_nextaudit);
            
            externalSelect_lay = (RelativeLayout) v.findViewById(R.id.externalSelect_lay);
            img_externalSelect = (ImageView) v.findViewById(R.id.img_externalSelect);
            
            connect = (Button) v.findViewById(R.id.apply_connect);
            
            memberTv = (TextView) v.findViewById(R.id.need_dealt_item_member);
            
            grid = (NoScrollGrid) v.findViewById(R.id.need_dealt_item_grid);
            // Clearing the selector with a transparent drawable stops the grid from painting its
            // default highlight when a picture cell is pressed.
            grid.setSelector(new ColorDrawable(0));
            
            checkTitle = (TextView) v.findViewById(R.id.need_dealt_check_title);
            checkStateTv = (TextView) v.findViewById(R.id.need_dealt_check_state);
            subleft = (TextView) v.findViewById(R.id.need_dealt_check_subleft);
            checkTv0 = (TextView) v.findViewById(R.id.need_dealt_check_tv0);
            checkTv1 = (TextView) v.findViewById(R.id.need_dealt_check_tv1);
            checkSelectLay = (LinearLayout) v.findViewById(R.id.need_dealt_check_select_lay);
            selectIcon = (ImageView) v.findViewById(R.id.need_dealt_select_icon);
            grid4Multi = (NoScrollGrid) v.findViewById(R.id.item_check_gridview);
            
            btnLay = (LinearLayout) v.findViewById(R.id.need_dealt_btns);
            agreeBtn = (Button) v.findViewById(R.id.need_dealt_btn_agree);
            rejcetBtn = (Button) v.findViewById(R.id.need_dealt_btn_reject);
            repealBtn = (Button) v.findViewById(R.id.need_dealt_btn_repeal);
            
            buttonsLayout = (LinearLayout) v.findViewById(R.id.horizontalScrollView_ll);
            
            externalBtnParent = (RelativeLayout) v.findViewById(R.id.externalBtnParent);
            
            // =====PC端确认=====
            pcConfirmLay = (RelativeLayout) v.findViewById(R.id.pcConfirmLay);
            pcConfirmSelectImg = (ImageView) v.findViewById(R.id.pcConfirmSelectImg);
            
            // 人脸识别
            faceLay = (RelativeLayout) v.findViewById(R.id.need_dealt_face_layout);
            rightLayout = (RelativeLayout) v.findViewById(R.id.need_dealt_face_right);
            face = (ImageView) v.findViewById(R.id.need_dealt_face_icon);
            nanme = (TextView) v.findViewById(R.id.need_dealt_face_name);
            nunber = (TextView) v.findViewById(R.id.need_dealt_face_NO);
            dept = (TextView) v.findViewById(R.id.need_dealt_face_dept);
            faceSelect = (ImageView) v.findViewById(R.id.need_dealt_face_select);
            
            bottomLine = v.findViewById(R.id.need_dealt_bottom_line);
            
            // 报销item
            baoXiaoLay = (RelativeLayout) v.findViewById(R.id.baoxiao_item_lay);
            baoXiaoTitle = (TextView) v.findViewById(R.id.baoxiao_title_tv);
            baoXiaoIcon = (ImageView) v.findViewById(R.id.baoxiao_type_icon);
            
            // 适配
            ViewGroup.LayoutParams paramss = checkSelectLay.getLayoutParams();
            // The select column is given a quarter of the layout width, so the tick box keeps the
            // same share of the row on every screen size.
            paramss.width = (int) (lp.layoutW * 0.25);
            
            Helper.setHeightAndWidth(agreeBtn,
                    lp.auditItemButtonH,
                    lp.auditItemButtonW);
            Helper.setHeightAndWidth(rejcetBtn,
                    lp.auditItemButtonH,
                    lp.auditItemButtonW);
            Helper.setHeightAndWidth(repealBtn,
                    lp.auditItemButtonH,
                    lp.auditItemButtonW);
            
            // rightLayout is looked up in the face section above, and this sizing reads it, so
            // that lookup has to stay ahead of this line or this throws a NullPointerException.
            ViewGroup.LayoutParams param2 = rightLayout.getLayoutParams();
            // The face row's right column takes a fifth of the layout width. For example, a 1080
            // px layout gives (int)(1080 * 0.2) = 216 px.
            param2.width = (int) (lp.layoutW * 0.2);
            
            ViewGroup.LayoutParams param3 = faceLay.getLayoutParams();
            // The face row uses the same height as a reason row in the table, so both kinds of row
            // line up when they are shown together.
            param3.height = lp.tableRowH_Reason;
            
            // param4 and param5 are the same params object of the face image. Height and width are
            // both 0.8 of the row height, which keeps the picture square inside the row.
            ViewGroup.LayoutParams param4 = face.getLayoutParams();
            // For example, a row height of 100 px gives an 80 px by 80 px face image.
            param4.height = (int) (lp.tableRowH_Reason * 0.8);
            
            ViewGroup.LayoutParams param5 = face.getLayoutParams();
            param5.width = (int) (lp.tableRowH_Reason * 0.8);
            
            // ====== 任务=====
            leftLay = (LinearLayout) v.findViewById(R.id.mission_left_lay);
            rightLay = (LinearLayout) v.findViewById(R.id.mission_right_lay);
            titleTv = (TextView) v.findViewById(R.id.mission_title_tv);
            subTv = (TextView) v.findViewById(R.id.mission_sub_tv);
            leaderTv = (TextView) v.findViewById(R.id.mission_leader_tv);
            urgeorTv = (TextView) v.findViewById(R.id.mission_urgeor_tv);
            parentTv = (TextView) v.findViewById(R.id.mission_parent_tv);
            progressTv = (TextView) v.findViewById(R.id.mission_progress_tv);
            enter = (ImageView) v.findViewById(R.id.mission_enter_img);
            
            // The task enter arrow is sized in both branches so the row height stays the same.
            // Only missionMode 0 shows it; any other mode keeps its height but sets its width to
            // 0.
            if (CAMApp.missionMode == 0)
            {
                ViewGroup.LayoutParams p_enter = enter.getLayoutParams();
                p_enter.height = (int) (lp.item_enter * 0.6);
                ViewGroup.LayoutParams p_enter2 = enter.getLayoutParams();
                // The width keeps the icon's 24:42 width-to-height ratio. For example, item_enter
                // = 70 gives a height of (int)(70 * 0.6) = 42 and a width of (int)(42 * 24 / 42) =
                // 24.
                p_enter2.width = (int) (lp.item_enter * 0.6 * 24 / 42);
                enter.setVisibility(View.VISIBLE);
            }
            else
            {
                ViewGroup.LayoutParams p_enter = enter.getLayoutParams();
                p_enter.height = (int) (lp.item_enter * 0.6);
                ViewGroup.LayoutParams p_enter2 = enter.getLayoutParams();
                // Width 0 together with INVISIBLE frees the arrow's horizontal space while still
                // reserving its height.
                p_enter2.width = 0;
                enter.setVisibility(View.INVISIBLE);
            }
            
            ViewGroup.LayoutParams p_mrijl = rightLay.getLayoutParams();
            // The task's right column also takes a fifth of the layout width, matching the face
            // row's right column.
            p_mrijl.width = (int) (lp.layoutW * 0.2);
            
            missionLay = (RelativeLayout) v.findViewById(R.id.item_mission_layout);
            
            // ===== wifiPick======
            wifiPickLayout = (RelativeLayout)v.findViewById(R.id.wifiPickLayout);
            tv_wifiPickName = (TextView)v.findViewById(R.id.tv_wifiPickName);
            tv_wifiPickStatus = (TextView)v.findViewById(R.id.tv_wifiPickStatus);
            btn_wifiPick = (Button)v.findViewById(R.id.btn_wifiPick);
            
            // ===== 新客户审批=====
            tv_caName = (TextView)v.findViewById(R.id.tv_caName);
            tv_caType = (TextView)v.findViewById(R.id.tv_caType);
            tv_caStatus = (TextView)v.findViewById(R.id.tv_caStatus);
            tv_caAddress = (TextView)v.findViewById(R.id.tv_caAddress);
            tv_caApplyType = (TextView)v.findViewById(R.id.tv_caApplyType);
            tv_caStaff = (TextView)v.findViewById(R.id.tv_caStaff);
            tv_caState = (TextView)v.findViewById(R.id.tv_caState);
            
            btn_caAgree = (Button)v.findViewById(R.id.btn_caAgree);
            btn_caReject = (Button)v.findViewById(R.id.btn_caReject);
            tv_caReject = (TextView)v.findViewById(R.id.tv_caReject);
            
            caLayout = (RelativeLayout)v.findViewById(R.id.customerAudititem);
            
            caBtnsLayout = (LinearLayout)v.findViewById(R.id.caItembuttons);
            
            Helper.setHeightAndWidth(btn_caAgree,
                    lp.auditItemButtonH,
                    lp.auditItemButtonW);
            Helper.setHeightAndWidth(btn_caReject,
                    lp.auditItemButtonH,
                    lp.auditItemButtonW);
            
            // ===== 会议审核=====
            mrAuditLayout = (RelativeLayout)v.findViewById(R.id.mrAuditLayout);
            mr_theme = (TextView)v.findViewById(R.id.meet_list_item_theme);
            mr_titleright = (TextView)v.findViewById(R.id.meet_list_item_covener);
            mr_time = (TextView)v.findViewById(R.id.meet_list_item_time);
            mr_place = (TextView)v.findViewById(R.id.meet_list_item_place);
            mr_covener = (TextView)v.findViewById(R.id.meet_list_item_covene);
            mr_applyTv = (TextView)v.findViewById(R.id.applyTv);
            mr_reasonTv = (TextView)v.findViewById(R.id.reasonTv);
            
            mr_addBtnLayout = (LinearLayout)v.findViewById(R.id.addBtnLayout);
            mr_meet_btns = (LinearLayout)v.findViewById(R.id.meet_btns);
            
            // ===== 巡店补签=====
            checkAuditLayout = (RelativeLayout)v.findViewById(R.id.item_patcheck_audit_layout);
            
            checkAuditWhoTv = (TextView)v.findViewById(R.id.item_patcheck_audit_who);
            checkAuditApplyTv = (TextView)v.findViewById(R.id.item_patcheck_audit_apply);
            checkAuditTitlerightTv = (TextView)v.findViewById(R.id.item_patcheck_audit_state);
            checkAuditSubleftTv = (TextView)v.findViewById(R.id.item_patcheck_audit_subleft);
            
            checkAuditPicGrid = (NoScrollGrid)v.findViewById(R.id.patcheck_audit_pic_grid);
            checkAuditSelectImg = (ImageView)v.findViewById(R.id.checkAuditSelectImg);
            checkAuditReasonTv = (TextView)v.findViewById(R.id.item_patcheck_audit_reason);
            
            // =====女娲=====
            nvwaOneLay = (RelativeLayout)v.findViewById(R.id.nvwa_one_lay);
            nvwaTwoLay = (RelativeLayout)v.findViewById(R.id.nvwa_two_lay);
            nvwaInfoLay = (LinearLayout)v.findViewById(R.id.nvwa_info_lay);
            nvwaOneLeftTv = (TextView)v.findViewById(R.id.nvwa_one_left);
            nvwaOneRightTv = (TextView)v.findViewById(R.id.nvwa_one_right);
            nvwaTwoLeftTv = (TextView)v.findViewById(R.id.nvwa_two_left);
            nvwaTwoRight = (TextView)v.findViewById(R.id.nvwa_two_right);
            // =====chat=====
            attChatLay = (LinearLayout)v.findViewById(R.id.attChatLay);
            attChatNameTv = (TextView)v.findViewById(R.id.attChatNameTv);
            attChatContentTv = (TextView)v.findViewById(R.id.attChatContentTv);
            
            // Setting the divider height to 0 and the divider to null means rows inside the
            // embedded shift list are drawn with no separators.
            listView.setDividerHeight(0);
            listView.setDivider(null);
        }
        
    }
    
    /**
     * Sends one approval action in the background and reports the result. action and auditid are
     * fixed when the task is created, and one task handles one request.
     */
    class AuditSubmit extends AsyncTask<HttpJson, Integer, JSONObject>
    {
        private int action;
        private String auditid;
        
        AuditSubmit(int action,String auditid)
        {
            super();
            this.action = action;
            this.auditid = auditid;
        }
        
        @Override
        protected JSONObject doInBackground(HttpJson... params)
        {
            // Connectivity is checked first, so an offline device gets HttpJson.err_noConnect back
            // without any request being tried.
            ConnectionDetector detector = new ConnectionDetector(mContext);
            if (detector.isConnected())
            {
                // Only the first HttpJson passed in is run; any further arguments are ignored.
                return params[0].con();
            }
            else
            {
                return HttpJson.err_noConnect;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            // The baffle handler gets message 1 whether the request succeeded or failed, so
            // whatever waits on it is always released.
            baffleHandler.sendEmptyMessage(1);
            // Helper.check decides success. The error object returned when there is no connection
            // goes through this same check.
            if (Helper.check(result))
            {
                // On success the list is told through this broadcast to handle the item; function
                // 2 and the audit id are the extras the receiver reads.
                Intent intent = new Intent("upload_todo_list_filter");
                intent.putExtra("function",2);
                intent.putExtra("id",auditid);
                mContext.sendBroadcast(intent);
                T.showShort(CAMApp.getInstance(), "审批成功");
            }
            else
            {
                T.showShort(CAMApp.getInstance(), "审批失败");
            }
            
            super.onPostExecute(result);
        }
        
    }
    
    /**
     * Keeps the bean and the function code for one row's click.
     */
    private class itemOnclick implements View.OnClickListener
    {
        Object bean;
        int function;
        
        public itemOnclick(Object bean, int function)
        {
            super();
            this.bean = bean;
            this.function = function;
        }
        
        @Override
        public void onClick(View v)
        {
        }
        
    }
    
}
