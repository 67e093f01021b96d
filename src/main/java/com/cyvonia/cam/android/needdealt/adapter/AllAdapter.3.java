package com.cyvonia.cam.android.needdealt.adapter;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.cyvonia.cam.android.application.bean.ApplyBean;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.expensemanage.bean.BaoXiaoBean;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.needdealt.bean.FaceAuditBean;
import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.checklist.CheckItemGridAdapter;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import java.util.ArrayList;
import java.util.Date;

public class AllAdapter extends BaseAdapter
{

    private Context mContext;

    private ArrayList<NeedDealtBean> mList;

    private LayoutProportion lp;

    /**
     * When true, tapping a face, phone or project row toggles its selection instead of opening it.
     */
    private boolean isBatch;// 是否批量操作

    private ImageWorker mImageWorker = null;

    private void setPatchClockView(
            Holder holder, PatchClock pc)
    {
        holder.formLay.setVisibility(View.VISIBLE);
        holder.tv1.setVisibility(View.VISIBLE);
        holder.tv0.setVisibility(View.VISIBLE);
        StringBuffer applyName = new StringBuffer();
        if (!StringUtil.isEmpty(pc.getApplicant())) {
            // Applicant names longer than five characters are cut to five and followed by "...",
            // e.g. "ABCDEFG" becomes "ABCDE...".
            if (pc.getApplicant().length() > 5) {
                applyName.append(
                        pc.getApplicant().substring(
                                0, 5)).append("...");
            } else {
                applyName.append(pc.getApplicant());
            }

        }
        // When the applicant is empty tv0 is left untouched, so a recycled row keeps its earlier
        // text.
        if (!StringUtil.isEmpty(applyName.toString())) {
            holder.tv0.setText(applyName.toString());
            // The check type is appended after a space: 1 means sign-out, every other value means
            // sign-in.
            applyName.append(" ");// 签到 or 签退
            applyName.append(
                    pc.getCheckType() == 1 ? "签退"
                            : "签到");
            holder.tv0.setText(applyName.toString());
        }
        holder.tv1.setText(TimeUtil
                .getFriendlyChatTime(
                        pc.getCheckDate(), true));
        if (pc.getCheckLoc() != null
                && !StringUtil.isEmpty(pc
                        .getCheckLoc().getAddress())) {
            holder.tv2.setVisibility(View.VISIBLE);
            holder.tv2.setText(pc.getCheckLoc()
                    .getAddress());
        } else {
            holder.tv2.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(pc.getWhy())) {
            holder.tv3.setVisibility(View.GONE);
        } else {
            holder.tv3.setVisibility(View.VISIBLE);
            holder.tv3.setText(pc.getWhy());
        }
        holder.stateTv.setText(PatcheckUtil
                .getStateStr(pc.getState()));
        holder.agreeBtn.setText("同意");
        holder.rejcetBtn.setText("驳回");
        Helper.setHeightAndWidth(
                holder.agreeBtn,
                lp.auditItemButtonH,
                lp.auditItemButtonW);
        Helper.setHeightAndWidth(
                holder.rejcetBtn,
                lp.auditItemButtonH,
                lp.auditItemButtonW);
        // The code 17 marks the record as a patch clock item for the agree, reject and item
        // listeners.
        holder.agreeBtn.setOnClickListener(new AgreeListener(
                pc, 17));
        holder.rejcetBtn.setOnClickListener(new RejectListener(
                pc, 17));
        holder.formLay
                .setOnClickListener(new itemOnclick(
                        pc, 17));
        // Only state 0 shows the agree and reject buttons; all other states hide them.
        if (pc.getState() == 0) {
            holder.btnLay.setVisibility(View.VISIBLE);
        } else {
            holder.btnLay.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one FaceAuditBean from the face items held under the first function-6 entry; with no
     * such entry it returns a bean with two empty lists rather than null.
     */
    private FaceAuditBean getFaceAuditBean()
    {
        ArrayList<CollectFace> cfs = new ArrayList<CollectFace>();
        ArrayList<PicInfo> pics = new ArrayList<PicInfo>();
        for (int i = 0; i < mList.size(); i++) {
            NeedDealtBean nd = mList.get(i);
            if (nd != null
                    && nd.getFunction() == 6) {
                // The list is raw and each element is cast to CollectFace, so a function-6 entry
                // holding any other type throws ClassCastException here.
                ArrayList cpis = nd.getFunctionList();
                if (cpis != null) {
                    for (int j = 0; j < cpis.size(); j++) {
                        CollectFace cf = (CollectFace) cpis
                                .get(j);
                        cfs.add(cf);

                        // A PicInfo is added for every CollectFace, so cfs and pics stay the same
                        // length and index i in one matches index i in the other.
                        PicInfo picInfo = getPicInfo(cf);
                        pics.add(picInfo);
                    }
                }
                // Only the first function-6 entry in the list supplies faces; later function-6
                // entries are never read, so all face items must sit under that one entry.
                break;
            }
        }
        FaceAuditBean fab = new FaceAuditBean(cfs, pics);
        return fab;
    }

    private void setFaceAuditView(
            Holder holder, int position, CollectFace cf)
    {
        holder.faceLay.setVisibility(View.VISIBLE);
        // The selection area and its marker are shown only for status 2.
        if (cf.getStatus() == 2) {
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.faceSelect.setVisibility(View.VISIBLE);
        } else {
            holder.rightLayout.setVisibility(View.GONE);
            holder.faceSelect.setVisibility(View.GONE);
        }
        setFaceImage(holder.face, cf, position);
        holder.nanme.setText(cf.getStaName());
        // With no department name the dept view keeps its earlier text.
        if (!StringUtil.isEmpty(cf.getDepName())) {
            holder.dept.setText(cf.getDepName());
        }

        if (cf.isSelect()) {
            holder.faceSelect
                    .setBackgroundResource(R.drawable.item_selected);
        } else {
            holder.faceSelect
                    .setBackgroundResource(R.drawable.item_unselect);
        }
        holder.rightLayout
                .setOnClickListener(new SelectOnclick(
                        cf, 6));
        // In batch mode a tap on the row toggles selection; otherwise it opens the item. The right
        // area always toggles selection.
        if (isBatch) {
            holder.faceLay
                    .setOnClickListener(new SelectOnclick(
                            cf, 6));
        } else {
            holder.faceLay
                    .setOnClickListener(new itemOnclick(
                            cf, 6));
        }
    }

    private void setFaceImage(
            ImageView iv, CollectFace cf, int pos)
    {
        // With no file id nothing is loaded and the ImageView keeps whatever image a recycled row
        // last showed.
        if (cf != null
                && !StringUtil.isEmpty(cf
                        .getFileId())) {
            PicInfo pi = new PicInfo();
            pi.setFileId(cf.getFileId());
            // The picture name is the file id with ".cam" appended, e.g. id "abc" becomes
            // "abc.cam".
            pi.setPicName(cf.getFileId() + ".cam");
            // The position is passed so the worker can tie the request to this row; mImageWorker
            // must be set before any face row is bound or this throws.
            mImageWorker.loadImage(
                    pos, pi, iv, null,
                    "small", null,
                    14);
        }
    }

    private void setApplyView(
            Holder holder, int pos, AuditListbean au)
    {
        holder.formLay.setVisibility(View.VISIBLE);
        holder.checkLay.setVisibility(View.GONE);
        holder.tv1.setVisibility(View.VISIBLE);
        holder.tv0.setVisibility(View.VISIBLE);
        // The link button is given the same height as the audit buttons from the layout
        // proportions before any type-specific content is set.
        holder.connect.getLayoutParams().height = lp.auditItemButtonH;
        int applyType = au.getType();
        // 获取申请表的数据
        final ApplyBean ap = au.getApplyBean();
        switch (applyType) {
            case 0:
                holder.tv0.setText(ap.getPurpose());
                holder.tv1.setText(ap.getPaytype()
                        + " "
                        + ApplyUtil.fmtMicrometer(ap
                                .getSum()) + "元");
                // The pay date is a millisecond timestamp turned into a Date and formatted with
                // the leave date format.
                String time = DateFormatUtil.LEAVE_DATE_FORMATE
                        .format(new Date(ap
                                .getPayDate()));
                if (!StringUtil.isEmpty(time)) {
                    holder.tv2.setVisibility(View.VISIBLE);
                    holder.tv2.setText(time);
                } else {
                    holder.tv2.setVisibility(View.GONE);
                }
                // A null or empty business id hides the link button and its label; any other value
                // shows "已关联出差单" and lets the button open the business form.
                if (ap.getBusinessId() == null
                        || ap.getBusinessId().equals(
                                "")) {
                    holder.connect
                            .setVisibility(View.GONE);
                    holder.tv3.setVisibility(View.GONE);
                } else {
                    holder.connect
                            .setVisibility(View.VISIBLE);
                    holder.tv3.setVisibility(View.VISIBLE);
                    holder.tv3.setText("已关联出差单");
                }
                holder.connect
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(
                                    View v)
                            {
                                Intent intent = new Intent(
                                        mContext,
                                        BusinessFormActivity.class);
                                intent.putExtra(
                                        "back",
                                        "待办事项");
                                intent.putExtra(
                                        "businessId",
                                        ap.getBusinessId());
                                // The "from" extra tells BusinessFormActivity it was opened from
                                // this list; "back" sets the label of its back control.
                                intent.putExtra(
                                        "from",
                                        9);
                                mContext.startActivity(intent);
                            }
                        });
                break;
            case 1:
                holder.tv0.setText(ap.getGoods());
                String leavetime = Helper
                        .getPeriodString(
                                new Date(ap
                                        .getStarttime()),
                                new Date(ap
                                        .getEndtime()));
                holder.tv1.setText(leavetime);
                String again = ap.getTheme();
                if (!StringUtil.isEmpty(again)) {
                    holder.tv2.setVisibility(View.VISIBLE);
                    holder.tv2.setText(again);
                } else {
                    holder.tv2.setVisibility(View.GONE);
                }
                String address = ap.getShop();
                if (!StringUtil.isEmpty(address)) {
                    holder.tv3.setVisibility(View.VISIBLE);
                    holder.tv3.setText(address);
                } else {
                    holder.tv3.setVisibility(View.GONE);
                }
                break;
            case 2:
                holder.tv2.setVisibility(View.VISIBLE);
                holder.tv0.setText(ap.getGoods());
                // The total line is written only when a sum is present; otherwise tv1 keeps the
                // text it had from a recycled row.
                if (ap.getSum() != null
                        && !ap.getSum().equals("")) {
                    holder.tv1.setText("总额："
                            + ApplyUtil
                                    .fmtMicrometer(ap
                                            .getSum())
                            + "元");
                }
                holder.tv2.setText("数量："
                        + ApplyUtil.getSum(Double.valueOf(ap
                                .getAmount())));
                // A unit price of exactly "0" is treated like a missing one and hides the line.
                if (!StringUtil.isEmpty(ap
                        .getUnitprice())
                        && !"0".equals(ap
                                .getUnitprice())) {
                    holder.tv3.setVisibility(View.VISIBLE);
                    holder.tv3.setText("单价："
                            + ApplyUtil
                                    .fmtMicrometer(ap
                                            .getUnitprice())
                            + "元");
                } else {
                    holder.tv3.setVisibility(View.GONE);
                }
                break;
            case 3:
                holder.tv0.setText(ap.getTheme());
                // An empty or null detail shows "未填写内容" so the line is never blank.
                String detail = ap.getDetail() != null
                        && !ap.getDetail().equals("")
                                ? ap.getDetail() : "未填写内容";
                holder.tv1.setText(detail);
                break;
            default:
                break;
        }
        // Pictures are rebuilt from the id list on every bind, and a fresh grid adapter is set
        // each time so a recycled row never shows the previous row's images.
        ArrayList<PicInfo> pis = createPicInfo(au
                .getPicturids());
        if (pis != null && pis.size() > 0) {
            holder.grid.setVisibility(View.VISIBLE);

            CheckItemGridAdapter adapter = new CheckItemGridAdapter(
                    pos, pis, mContext, mImageWorker,
                    8);
            holder.grid.setAdapter(adapter);
            holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(
                        AdapterView<?> arg0, View view,
                        int arg2, long arg3)
                {
                    // Items whose upload progress is 101 do not open the browser or animate; any
                    // other progress value does.
                    int process = pis.get(arg2)
                            .getUpload_progress();
                    if (process != 101) {
                        view.startAnimation(AnimationUtils
                                .loadAnimation(
                                        mContext,
                                        R.anim.grid_item_alpha_anim));
                        imageBrower4Apply(
                                arg2, pis);
                    }
                }
            });
        } else {
            holder.grid.setVisibility(View.GONE);
        }
        int state = au.getState();
        String auditor = GetAttdsCCsUtil
                .getNameStringByIdList(au
                        .getAuditorIds());
        if (!StringUtil.isEmpty(auditor)) {
            holder.auditors.setVisibility(View.VISIBLE);
            holder.auditors.setText("已审批人："
                    + auditor);
        } else {
            holder.auditors.setVisibility(View.GONE);
        }
        String nextAuditor = GetAttdsCCsUtil
                .getNameStringByIdList(au.nextAuditors);
        if (!StringUtil.isEmpty(nextAuditor)) {
            holder.nextAuditors
                    .setVisibility(View.VISIBLE);
            holder.nextAuditors
                    .setText("下一审批人："
                            + nextAuditor);
        } else {
            holder.nextAuditors
                    .setVisibility(View.GONE);
        }
        switch (state) {
            case 0:
                holder.stateTv.setText("通过");
                break;
            case 1:
                holder.stateTv.setText("驳回");
                break;
            case 2:
                // State 2 shows "待审批" when the present auditor is the current user or is not set,
                // and "等待下一审批人" only when another user is the present auditor.
                if (au.getPresentauditor() != null
                        && !au.getPresentauditor()
                                .equals("")) {
                    // The comparison is by string equality against the logged-in user's id from
                    // CAMApp.
                    if (au.getPresentauditor()
                            .equals(CAMApp
                                    .getInstance()
                                    .getSelfId())) {
                        holder.stateTv.setText("待审批");
                    } else {
                        holder.stateTv
                                .setText("等待下一审批人");
                    }
                } else {
                    holder.stateTv.setText("待审批");
                }
                break;
            case 3:
                holder.stateTv.setText("撤销");
                break;
            default:
                break;
        }
        if (au.actionBeans != null
                && au.actionBeans.size() > 0) {
            // Old buttons are removed first because rows are recycled; without this, each bind
            // would append another set of action buttons.
            holder.buttonsLayout.removeAllViews();
            holder.externalBtnParent
                    .setVisibility(View.VISIBLE);
            for (int i = 0; i < au.actionBeans.size(); i++) {
                ActionBean bean = au.actionBeans.get(i);
                if (bean != null) {
                    View buttonLayout = LayoutInflater
                            .from(mContext)
                            .inflate(
                                    R.layout.external_btns_item,
                                    null);
                    Button btn = (Button) buttonLayout
                            .findViewById(R.id.btn);
                    btn.setText(bean.name);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A 10 dp side margin and 8 dp by 4 dp padding are converted to pixels for the
                    // current screen density.
                    int marginSize = DensityUtil
                            .dip2px(mContext, 10);
                    layoutParams.setMargins(
                            marginSize,
                            0,
                            marginSize,
                            0);
                    int hPaddingSize = DensityUtil
                            .dip2px(mContext, 8);
                    int vPaddingSize = DensityUtil
                            .dip2px(mContext, 4);
                    btn.setPadding(
                            hPaddingSize,
                            vPaddingSize,
                            hPaddingSize,
                            vPaddingSize);
                    btn.setLayoutParams(layoutParams);
                    // Each button carries its own ActionBean and the owning record, so a click
                    // acts on the row that was bound, not on whichever row later reuses the view.
                    btn.setOnClickListener(new ApplyActionListener(
                            bean, au));
                    holder.buttonsLayout
                            .addView(buttonLayout);
                }
            }

        } else {
            holder.externalBtnParent
                    .setVisibility(View.GONE);
        }
        // The code 7 marks the record as an application form for the item listener.
        holder.formLay
                .setOnClickListener(new itemOnclick(
                        au, 7));
    }

    /**
     * Binds an expense claim row; types 0 to 5 pick an icon, and any other type leaves the icon
     * that was already there.
     */
    private void setBaoXiaoView(
            Holder holder, BaoXiaoBean bean)
    {
        holder.formLay.setVisibility(View.VISIBLE);
        holder.checkLay.setVisibility(View.GONE);
        holder.baoXiaoLay.setVisibility(View.VISIBLE);
        holder.tv2.setVisibility(View.VISIBLE);
        holder.tv3.setVisibility(View.VISIBLE);
        switch (bean.type) {
            case 0:
                holder.baoXiaoIcon
                        .setBackgroundResource(R.drawable.other_account);
                break;
            case 1:
                holder.baoXiaoIcon
                        .setBackgroundResource(R.drawable.communicate_account);
                break;
            case 2:
                holder.baoXiaoIcon
                        .setBackgroundResource(R.drawable.bx_business_icon);
                break;
            case 3:
                holder.baoXiaoIcon
                        .setBackgroundResource(R.drawable.traffic_account);
                break;
            case 4:
                holder.baoXiaoIcon
                        .setBackgroundResource(R.drawable.purchase_account);
                break;
            case 5:
                holder.baoXiaoIcon
                        .setBackgroundResource(R.drawable.repast_account);
                break;
        }
        holder.baoXiaoTitle.setText(bean.typeName);
        holder.stateTv.setText(bean.state);
        holder.tv2.setText(bean.sum);
        holder.tv3.setText(bean.time);
        if (!StringUtil.isEmpty(bean.reject)) {
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv4.setText(bean.reject);
        } else {
            holder.tv4.setVisibility(View.GONE);
        }
        // The auditor check runs after the reject check and writes the same tv4 view, so when both
        // are present the auditor line is the one shown.
        if (!StringUtil.isEmpty(bean.auditor)) {
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv4.setText("下一审批人：" + bean.auditor);
        } else {
            holder.tv4.setVisibility(View.GONE);
        }
        if (bean.actionBeans != null
                && bean.actionBeans.size() > 0) {
            holder.buttonsLayout.removeAllViews();
            holder.externalBtnParent
                    .setVisibility(View.VISIBLE);
            for (int i = 0; i < bean.actionBeans
                    .size(); i++) {
                ActionBean actionBean = bean.actionBeans
                        .get(i);
                if (actionBean != null) {
                    View buttonLayout = LayoutInflater
                            .from(mContext)
                            .inflate(
                                    R.layout.external_btns_item,
                                    null);
                    Button btn = (Button) buttonLayout
                            .findViewById(R.id.btn);
                    btn.setText(actionBean.name);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    int marginSize = DensityUtil
                            .dip2px(mContext, 10);
                    layoutParams.setMargins(
                            marginSize,
                            0,
                            marginSize,
                            0);
                    int hPaddingSize = DensityUtil
                            .dip2px(mContext, 8);
                    int vPaddingSize = DensityUtil
                            .dip2px(mContext, 4);
                    btn.setPadding(
                            hPaddingSize,
                            vPaddingSize,
                            hPaddingSize,
                            vPaddingSize);
                    btn.setLayoutParams(layoutParams);
                    btn.setOnClickListener(new BaoXiaoActionListener(
                            actionBean, bean));
                    holder.buttonsLayout
                            .addView(buttonLayout);
                }
            }
        } else {
            holder.externalBtnParent
                    .setVisibility(View.GONE);
        }
        // The code 24 marks the record as an expense claim for the item listener.
        holder.formLay
                .setOnClickListener(new itemOnclick(
                        bean,
                        24));
    }

    private void setPhoneAuditView(
            Holder holder, PhoneNO ph)
    {
        // The phone row reuses the check layout and always shows "待审批" as its state.
        holder.checkLay.setVisibility(View.VISIBLE);
        holder.checkTv0.setVisibility(View.VISIBLE);
        holder.checkStateTv.setText("待审批");
        if (ph != null) {
            // Only status 0 shows the select icon.
            if (ph.getStatus() == 0) {
                holder.selectIcon
                        .setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon
                        .setVisibility(View.GONE);
            }
            holder.checkTitle.setText(ph
                    .getStaffName());
            if (!StringUtil.isEmpty(ph.getDeptName())) {
                holder.subleft.setText(ph
                        .getDeptName());
            }

            holder.checkTv0.setText("原手机号："
                    + ph.getOld());
            if (!StringUtil.isEmpty(ph.getYoung())) {
                holder.checkTv1.setVisibility(View.VISIBLE);
                holder.checkTv1.setText("新手机号："
                        + ph.getYoung());
            } else {
                holder.checkTv1.setVisibility(View.VISIBLE);
            }
            if (ph.isSelect()) {
                holder.selectIcon
                        .setBackgroundResource(R.drawable.item_selected);
            } else {
                holder.selectIcon
                        .setBackgroundResource(R.drawable.item_unselect);
            }
            // The code 8 marks the record as a phone number change for the select and item
            // listeners.
            holder.checkSelectLay
                    .setOnClickListener(new SelectOnclick(
                            ph, 8));
            if (isBatch) {
                holder.checkLay
                        .setOnClickListener(new SelectOnclick(
                                ph,
                                8));
            } else {
                holder.checkLay
                        .setOnClickListener(new itemOnclick(
                                ph,
                                8));
            }
        }

    }

    /**
     * Binds a project work row; confidential projects show only the code, or "暂未设置项目编号" when no
     * code is set, and never the name.
     */
    private void setProjectView(
            Holder holder, ProjectWork proWork)
    {
        holder.checkLay.setVisibility(View.VISIBLE);
        holder.detail_face.setVisibility(View.GONE);
        Project project = proWork.getProject();
        boolean hasCode = !StringUtil.isEmpty(project
                .getCode());
        if (project.isConfidential) {
            String projectCode = hasCode ? project
                    .getCode() : "暂未设置项目编号";
            holder.checkTitle.setText(projectCode);
        } else {
            if (hasCode) {
                String projectInfo = project
                        .getName()
                        + "\u3000"
                        + project.getCode();
                // The offset is the name length plus one for the ideographic space, so the grey
                // span starts exactly at the code; with a name "Alpha" (5 chars) the span covers
                // index 6 to the end.
                int len = project.getName()
                        .length() + 1;
                SpannableString span = new SpannableString(
                        projectInfo);
                // project code shown in grey after the name
                span.setSpan(
                        new ForegroundColorSpan(0xff999999),
                        len, projectInfo.length(), 33);
                holder.checkTitle.setText(span);
            } else {
                holder.checkTitle.setText(project
                        .getName());
            }
        }

        holder.stateTv.setVisibility(View.VISIBLE);
        if (proWork.isSelected()) {
            holder.selectIcon
                    .setBackgroundResource(R.drawable.item_selected);
        } else {
            holder.selectIcon
                    .setBackgroundResource(R.drawable.item_unselect);
        }
        // The select icon is visible only for unconfirmed, unexpired work; expired or handled
        // items hide it but keep its space with INVISIBLE.
        if (proWork.getState() == 0) {
            if (proWork.isExceedTime()) {
                holder.selectIcon
                        .setVisibility(View.INVISIBLE);
                holder.selectIcon
                        .setOnClickListener(null);
            } else {
                holder.selectIcon
                        .setVisibility(View.VISIBLE);
            }
        } else {
            holder.selectIcon
                    .setVisibility(View.INVISIBLE);
        }
        // With a mission title the staff, hours and progress go on the first detail line and the
        // remark on the second; without one, staff and hours go in the subtitle and the remark on
        // the first line.
        if (!StringUtil.isEmpty(proWork.missionTitle)) {
            holder.subleft
                    .setText(proWork.missionTitle);
            holder.checkTv0.setVisibility(View.VISIBLE);
            // The text reads as staff name, hours with "小时", then progress with a percent sign,
            // e.g. "A 2.5小时 40%".
            holder.checkTv0.setText(proWork
                    .getStaffName()
                    + " " + proWork.getHours() + "小时\u2000"
                    + proWork.missionProgress + "%");
            if (!StringUtil.isEmpty(proWork
                    .getRemark())) {
                holder.checkTv1
                        .setVisibility(View.VISIBLE);
                holder.checkTv1
                        .setText("备注："
                                + proWork.getRemark());
            }
        } else {
            holder.subleft.setText(proWork
                    .getStaffName()
                    + " "
                    + proWork.getHours() + "小时");
            if (!StringUtil.isEmpty(proWork
                    .getRemark())) {
                holder.checkTv0
                        .setVisibility(View.VISIBLE);
                holder.checkTv0.setText("备注："
                        + proWork.getRemark());
            }
        }
        // State 0 adds "(过期)" when the time has passed; states 2 and 3 both show "已作废".
        switch (proWork.getState()) {
            case 0:
                if (proWork.isExceedTime()) {
                    holder.checkStateTv
                            .setText("未确认(过期)");
                } else {
                    holder.checkStateTv
                            .setText("未确认");
                }
                break;
            case 1:
                holder.checkStateTv.setText("已确认");
                break;
            case 2:
                holder.checkStateTv.setText("已作废");
                break;
            case 3:
                holder.checkStateTv.setText("已作废");
                break;
            default:
                break;
        }
        // The code 9 marks the record as project work for the select and item listeners.
        holder.checkSelectLay
                .setOnClickListener(new SelectOnclick(
                        proWork,
                        9));
        if (isBatch) {
            holder.checkLay
                    .setOnClickListener(new SelectOnclick(
                            proWork,
                            9));
        } else {
            holder.checkLay
                    .setOnClickListener(new itemOnclick(
                            proWork,
                            9));
        }
    }

}
