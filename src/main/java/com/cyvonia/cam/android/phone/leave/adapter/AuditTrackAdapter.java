/*
 * Shows the approval steps of a leave request as list rows, one LeaveApproved per row. A row whose
 * result is -1 shows a grey waiting label with the approver's name on a separate top line. Every
 * other row shows the name, the result text, an optional phone number and an optional opinion.
 * Tapping the approver's name opens one PopupWindow that the whole adapter shares, built in the
 * constructor and shown at the tapped view's screen position. Each time it opens, its three icons
 * are bound to that row's bean; the chosen icon calls, texts or opens a profile and then closes
 * the popup.
 */
package com.cyvonia.cam.android.phone.leave.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;
import java.util.Date;

public class AuditTrackAdapter extends BaseAdapter {

    /**
     * Never null after the constructor, because a null argument is replaced by an empty list;
     * getCount and setView depend on that.
     */
    private ArrayList<LeaveApproved> auditBeans;
    private Context mContext;
    /**
     * Shared by every row and created once by initPopWindow during construction, so showPop can
     * run from any row click.
     */
    private PopupWindow popupWindow;
    private final String HTML_COLOR_00c5ff = "<font color=\"#00c5ff\">";
    private final String HTML_COLOR_999999 = "<font color=\"#999999\">";
    private static final String HTML_FONT_END = "</font>";

    public AuditTrackAdapter(Context mContext,
            ArrayList<LeaveApproved> auditBeans) {
        this.mContext = mContext;
        // A null list becomes an empty one, so the adapter shows zero rows instead of throwing in
        // getCount.
        if (auditBeans == null) {
            auditBeans = new ArrayList<LeaveApproved>();
        }
        this.auditBeans = auditBeans;
        // Builds the popup before any row can be clicked, because showPop reads views from its
        // content view.
        initPopWindow();
    }

    @Override
    public int getCount() {
        return auditBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list; a non-empty list with an out-of-range position
        // still throws from ArrayList.get.
        if (auditBeans != null && auditBeans.size() > 0) {
            return auditBeans.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflates a row only when ListView has none to recycle; a recycled row gets its Holder
        // back from the tag instead of calling findViewById again.
        if (convertView == null) {
            convertView = View.inflate(mContext,
                    R.layout.item_autoincreview_traceitem, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setView(position, holder);
        return convertView;
    }

    /**
     * Binds every widget on each call, because recycled rows still carry the previous row's text,
     * colours and visibility; each visibility is set in both branches for this reason.
     */
    private void setView(int position, Holder holder) {
        final LeaveApproved aBean = auditBeans.get(position);
        // Rows with result -1 or 1 get the red line background and all other results get the blue
        // one.
        if (aBean.result == -1 || aBean.result == 1) {
            holder.itemLayout
                    .setBackgroundResource(R.drawable.extrnal_linebg_red);
        } else {
            holder.itemLayout
                    .setBackgroundResource(R.drawable.extrnal_linebg_blue2);
        }
        // Resets both colours to blue on each bind, because the -1 branch turns tv_name grey and a
        // recycled row would otherwise stay grey.
        holder.tv_name.setTextColor(Color.parseColor("#00c5ff"));
        holder.tv_phone.setTextColor(Color.parseColor("#00c5ff"));
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to the drawable's minimum width and height first.
        Drawable drawable = mContext.getResources().getDrawable(
                R.drawable.extrnal_phone_blue);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        holder.tv_phone.setCompoundDrawables(drawable, null, null, null);

        // auditortime is treated as epoch milliseconds; a value of zero or less hides the time
        // view rather than showing the 1970 epoch.
        if (aBean.auditortime > 0) {
            holder.tv_time.setText(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(new Date(
                    aBean.auditortime)));
            holder.tv_time.setVisibility(View.VISIBLE);
        } else {
            holder.tv_time.setVisibility(View.GONE);
        }

        // The tag view is hidden when the tag is empty and shown with its text otherwise.
        if (StringUtil.isEmpty(aBean.tag)) {
            holder.tv_tag.setVisibility(View.GONE);
        } else {
            holder.tv_tag.setVisibility(View.VISIBLE);
            holder.tv_tag.setText(aBean.tag);
        }

        // Pending step: the name slot shows the grey waiting label and the approver's name moves
        // to tv_topInfo, padded with a space on each side, and that view is the one that opens the
        // popup.
        if (aBean.result == -1) {
            holder.tv_nameLeft.setText("");
            holder.tv_name.setTextColor(Color.parseColor("#999999"));
            holder.tv_name.setText("等待");
            holder.tv_topInfo.setText(" " + aBean.auditorName + " ");
            holder.tv_topInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the tapped view's position on screen and shifts y by a negative
                    // density-scaled offset, so the popup appears relative to the name rather than
                    // at the list's origin.
                    int[] pos = new int[2];
                    v.getLocationOnScreen(pos);
                    int x = pos[0];
                    int y = pos[1]
                            + DensityUtil.dip2px(mContext, -DensityUtil.dip2px(mContext, 15));
                    x = x - DensityUtil.dip2px(mContext, 0);
                    showPop(v, x, y, aBean);
                }
            });
            holder.tv_topInfo.setVisibility(View.VISIBLE);
            holder.tv_topInfoAudit.setVisibility(View.VISIBLE);
            holder.auditLayout.setVisibility(View.GONE);
        } else {
            // Finished step: the approver's name sits left of the result sentence and is the view
            // that opens the popup.
            holder.tv_nameLeft.setText(aBean.auditorName + " ");
            holder.tv_nameLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int[] pos = new int[2];
                    v.getLocationOnScreen(pos);
                    int x = pos[0];
                    int y = pos[1]
                            + DensityUtil.dip2px(mContext, -DensityUtil.dip2px(mContext, 15));
                    x = x - DensityUtil.dip2px(mContext, 0);
                    showPop(v, x, y, aBean);
                }
            });
            // Html.fromHtml renders the font tag, so the whole sentence is grey with resultStr
            // inside the brackets; tv_name's blue colour from above does not apply to this spanned
            // text.
            holder.tv_name.setText(Html.fromHtml("<font color=\"#999999\">已 ["
                    + aBean.resultStr + "] 该单据</font>"));

            // Shows the phone only when a number exists and isContainId does not return 1. The
            // popup's call and message buttons use the same check before refusing.
            if (!TextUtils.isEmpty(aBean.auditorPhone)
                    && JudgePrivacyValue.isContainId(aBean.auditorid) != 1) {
                holder.tv_phone.setVisibility(View.VISIBLE);
                holder.tv_phonetitle.setVisibility(View.VISIBLE);
                holder.tv_phone.setText(aBean.auditorPhone);
                holder.tv_phone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CellPhoneApplication.takeCall(mContext,
                                aBean.auditorPhone);
                    }
                });
            } else {
                holder.tv_phone.setVisibility(View.GONE);
                holder.tv_phonetitle.setVisibility(View.GONE);
            }
            // The opinion line appears with its label prefix only when an opinion is present.
            if (TextUtils.isEmpty(aBean.opinion)) {
                holder.tv_audit.setVisibility(View.GONE);
            } else {
                holder.tv_audit.setText("审批意见: " + aBean.opinion);
                holder.tv_audit.setVisibility(View.VISIBLE);
            }
            // Finished rows hide both top-info views and show auditLayout; the pending branch does
            // the reverse, so a recycled row cannot show both layouts.
            holder.tv_topInfo.setVisibility(View.GONE);
            holder.tv_topInfoAudit.setVisibility(View.GONE);
            holder.auditLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Binds fresh listeners to the three icons on every call, so the shared popup always acts on
     * the bean of the row tapped last. The transparent background plus the focusable and
     * outside-touchable flags let a tap outside close it. update() applies the changed flags if
     * the window is already showing.
     */
    public void showPop(View v, int x, int y, LeaveApproved auditBean) {

        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        ImageView img_call = (ImageView) popupWindow.getContentView()
                .findViewById(R.id.img_call);
        img_call.setOnClickListener(new PopItemOnClick(auditBean));

        ImageView img_message = (ImageView) popupWindow.getContentView()
                .findViewById(R.id.img_msg);
        img_message.setOnClickListener(new PopItemOnClick(auditBean));

        ImageView img_info = (ImageView) popupWindow.getContentView()
                .findViewById(R.id.img_info);
        img_info.setOnClickListener(new PopItemOnClick(auditBean));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.update();

        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
    }

    private void initPopWindow() {
        View popLayout = LayoutInflater.from(mContext).inflate(
                R.layout.pop_contact_more, null);
        // Width is 120dp converted to pixels and height wraps the content of pop_contact_more.
        popupWindow = new PopupWindow(popLayout,
                DensityUtil.dip2px(mContext, 120), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Caches the row's child views so a rebind does no view lookups.
     */
    private class Holder {
        public TextView tv_time;
        public TextView tv_tag;
        public TextView tv_name;
        public TextView tv_nameLeft;
        public TextView tv_topInfo;
        public RelativeLayout auditLayout;
        public TextView tv_phone;
        public TextView tv_audit;
        public RelativeLayout itemLayout;
        public TextView tv_phonetitle;
        public TextView tv_topInfoAudit;

        public Holder(View convertView) {
            itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.itemLayout);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_nameLeft = (TextView) convertView.findViewById(R.id.tv_nameLeft);
            tv_topInfo = (TextView) convertView.findViewById(R.id.tv_topInfo);
            auditLayout = (RelativeLayout) convertView
                    .findViewById(R.id.auditLayout);
            tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            tv_audit = (TextView) convertView.findViewById(R.id.tv_audit);
            tv_phonetitle = (TextView) convertView
                    .findViewById(R.id.tv_phonetitle);
            tv_topInfoAudit = (TextView) convertView
                    .findViewById(R.id.tv_topInfoAudit);
        }

    }

    /**
     * A new instance is made for each icon on every showPop; it keeps the bean that was current
     * when the popup opened and picks its action by the clicked view's id.
     */
    private class PopItemOnClick implements View.OnClickListener {

        private LeaveApproved auditBean;

        public PopItemOnClick(LeaveApproved auditBean) {
            this.auditBean = auditBean;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.img_call:// 打电话
                // The privacy check comes before the empty-number check, so a protected approver
                // gets the privacy toast even when a number is stored.
                if (JudgePrivacyValue.isContainId(auditBean.auditorid) == 1) {
                    T.showShort(mContext, auditBean.auditorName
                            + "手机号已设置隐私保护");
                } else {
                    String phoneNum = auditBean.auditorPhone;
                    if (TextUtils.isEmpty(phoneNum)) {
                        T.showShort(mContext, "无该员工手机号");
                    } else {
                        CellPhoneApplication.takeCall(mContext, phoneNum);
                    }
                }

                break;
            case R.id.img_msg:// 发短信
                if (JudgePrivacyValue.isContainId(auditBean.auditorid) == 1) {
                    T.showShort(mContext, auditBean.auditorName
                            + "手机号已设置隐私保护");
                } else {
                    String phoneNum = auditBean.auditorPhone;
                    if (TextUtils.isEmpty(phoneNum)) {
                        T.showShort(mContext, "无该员工手机号");
                    } else {
                        CellPhoneApplication.takeMessage(mContext, phoneNum);
                    }
                }

                break;
            case R.id.img_info:// 该人信息
                // Opening the profile needs an auditorid, which is passed as the extra_staff_id
                // extra. The slide transition is applied only when the context is an Activity,
                // because overridePendingTransition exists only there.
                if (!TextUtils.isEmpty(auditBean.auditorid)) {
                    v.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.grid_item_alpha_anim));
                    Intent intent = new Intent(mContext,
                            ProfileEditingActivity.class);
                    intent.putExtra(
                            "extra_staff_id",
                            auditBean.auditorid);
                    mContext.startActivity(intent);
                    if (mContext instanceof Activity) {
                        ((Activity) mContext)
                                .overridePendingTransition(
                                        R.anim.push_left_in,
                                        R.anim.push_left_out);
                    }
                } else {
                    T.showShort(mContext, "无该员工信息");
                }
                break;

            default:
                break;
            }
            // 消失
            if (null != popupWindow) {
                // Runs after every branch, including an unknown id, so any icon tap closes the
                // popup.
                popupWindow.dismiss();
            }
        }
    }

}
