/*
 * Binds a list of AuditBean approval steps to rows and lets the user contact the staff member
 * behind a step. getView reuses rows through Holder, and setView sets colours, text, visibility
 * and click listeners for each row. The first row gets an accent colour and the rest are grey.
 * Completed steps show the action, phone and comment. Pending steps show a tappable staff name
 * that opens one shared PopupWindow, built in the constructor. showPop points the popup's call,
 * message and profile icons at the tapped bean, and PopItemOnClick does the chosen action and then
 * dismisses the popup.
 */
package com.cyvonia.cam.android.needdealt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import com.cyvonia.cam.android.needdealt.bean.AuditBean;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;
import java.util.Date;

public class AuditlistAdapter extends BaseAdapter {
    /**
     * Never null, because a null list passed to the constructor is replaced by an empty one.
     */
    private ArrayList<AuditBean> auditBeans;
    private Context mContext;
    /**
     * Created once in the constructor and reused for every row, so it only ever acts on the last
     * bean passed to showPop.
     */
    private PopupWindow popupWindow;
    public AuditlistAdapter(Context context, ArrayList<AuditBean> data) {
        mContext = context;
        auditBeans = null != data ? data : new ArrayList<AuditBean>();
        // Must run here, because showPop uses the popup without a null check.
        initPopWindow();
    }

    @Override
    public int getCount() {
        return auditBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list gives null instead of throwing, but an index past the end of a non-empty
        // list still throws.
        if (null != auditBeans && auditBeans.size() > 0) {
            return auditBeans.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows keep the colours, visibility and listeners of the row they showed before.
        // This is why setView sets each of these in both branches rather than only when they
        // differ from the layout defaults.
        Holder holder = null;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_autoincreview_traceitem, null);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        setView(position, holder);
        return view;
    }

    private void setView(int position, Holder holder) {
        final AuditBean aBean = auditBeans.get(position);
        // Row 0 gets the accent colour and its blue phone icon. Every other row is reset to grey
        // so a recycled first row does not keep its accent.
        if (position == 0){
            holder.itemLayout.setBackgroundResource(R.drawable.extrnal_linebg_blue);
            holder.tv_time.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_name.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_phonetitle.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_phone.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_audit.setTextColor(Color.parseColor("#00c5ff"));
            Drawable blue = mContext.getResources().getDrawable(R.drawable.extrnal_phone_blue);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size first.
            blue.setBounds(0, 0, blue.getMinimumWidth(), blue.getMinimumHeight());
            holder.tv_phone.setCompoundDrawables(blue, null, null, null);
        }else {
            holder.itemLayout.setBackgroundResource(R.drawable.extrnal_linebg_gray);
            holder.tv_time.setTextColor(Color.parseColor("#999999"));
            holder.tv_name.setTextColor(Color.parseColor("#999999"));
            holder.tv_phonetitle.setTextColor(Color.parseColor("#999999"));
            holder.tv_phone.setTextColor(Color.parseColor("#999999"));
            holder.tv_audit.setTextColor(Color.parseColor("#999999"));
            Drawable gray = mContext.getResources().getDrawable(R.drawable.extrnal_phone_gray);
            gray.setBounds(0, 0, gray.getMinimumWidth(), gray.getMinimumHeight());
            holder.tv_phone.setCompoundDrawables(gray, null, null, null);
        }
        // The time is read as epoch milliseconds. A value of zero or less hides the time view
        // instead of showing the 1970 epoch.
        if (aBean.getTime() > 0) {
            holder.tv_time.setText(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(new Date(aBean
                    .getTime())));
            holder.tv_time.setVisibility(View.VISIBLE);
        } else {
            holder.tv_time.setVisibility(View.GONE);
        }
        // An empty tag hides the tag view. A non-empty one is shown as given.
        if (StringUtil.isEmpty(aBean.tag)) {
            holder.tv_tag.setVisibility(View.GONE);
        } else {
            holder.tv_tag.setVisibility(View.VISIBLE);
            holder.tv_tag.setText(aBean.tag);
        }
        // Completed step: shows the staff name with the action taken, an optional phone line and
        // the approval comment, and hides the pending-only views.
        if (aBean.isHasAudit()) {
            holder.tv_name.setText(aBean.getStaffName() + " 已 [" + aBean.getAction() + "] 该单据");
            // With no phone both the number and its label are hidden. Any listener left over from
            // a recycled row stays attached, but it cannot be tapped while hidden.
            if (TextUtils.isEmpty(aBean.getPhone())){
                holder.tv_phone.setVisibility(View.GONE);
                holder.tv_phonetitle.setVisibility(View.GONE);
            }else {
                holder.tv_phone.setVisibility(View.VISIBLE);
                holder.tv_phonetitle.setVisibility(View.VISIBLE);
                holder.tv_phone.setText(aBean.getPhone());
                holder.tv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Tapping the number places a call to it directly, without the popup.
                       CellPhoneApplication.takeCall(mContext,aBean.getPhone());
                    }
                });
            }
            holder.tv_audit.setText("审批意见: " + aBean.getText());
            holder.tv_topInfo.setVisibility(View.GONE);
            holder.tv_topInfoAudit.setVisibility(View.GONE);
            holder.auditLayout.setVisibility(View.VISIBLE);
        } else {
            // Pending steps always show the name in grey, even on row 0, which overrides the
            // accent set above.
            holder.tv_name.setTextColor(Color.parseColor("#999999"));
            holder.tv_name.setText("等待");
            // The staff name gets a space on each side and becomes the tap target for the contact
            // popup.
            holder.tv_topInfo.setText(" " + aBean.getStaffName() + " ");
            holder.tv_topInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //通话弹出框
                    final int[] location = new int[2];
                    // Gets the view's absolute screen position, which showAtLocation with
                    // NO_GRAVITY uses as the popup's top-left offset.
                    v.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    // The vertical position gets an extra offset from nested density conversions.
                    // The horizontal position is adjusted by a zero dp offset and so does not
                    // move.
                    y = y + DensityUtil.dip2px(mContext, -DensityUtil.dip2px(mContext, 15));
                    x = x - DensityUtil.dip2px(mContext,0);
                    showPop(v, x, y, aBean);
                }
            });
            holder.tv_topInfo.setVisibility(View.VISIBLE);
            holder.tv_topInfoAudit.setVisibility(View.VISIBLE);
            holder.auditLayout.setVisibility(View.GONE);
            // Pending rows other than the first switch to a third background, replacing the grey
            // one set above. A pending first row keeps its accent background.
            if (position != 0) {
                holder.itemLayout.setBackgroundResource(R.drawable.extrnal_linebg);
            }
        }
    }

    /**
     * All three icons get fresh listeners for the given bean each time, so actions always target
     * the row tapped most recently.
     */
    public void showPop(View v, int x, int y, AuditBean aBean) {
        // A background drawable, here fully transparent, together with outside touch lets a tap
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        ImageView call = popupWindow.getContentView().findViewById(R.id.img_call);
        ImageView msg = popupWindow.getContentView().findViewById(R.id.img_msg);
        ImageView info = popupWindow.getContentView().findViewById(R.id.img_info);
        call.setOnClickListener(new PopItemOnClick(aBean));
        msg.setOnClickListener(new PopItemOnClick(aBean));
        info.setOnClickListener(new PopItemOnClick(aBean));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Applies the focusable and outside-touchable changes before the popup is shown.
        popupWindow.update();
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
    }

    private void initPopWindow() {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.pop_contact_more, null);
        // The width is fixed at 120 dp converted to pixels, and the height fits the inflated
        // layout.
        popupWindow = new PopupWindow(popView, DensityUtil.dip2px(mContext, 120),
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Holds the row's views, found once when a row is inflated and reused through the view tag.
     */
    private class Holder {
        public TextView    tv_time;
        public TextView    tv_tag;
        public TextView    tv_name;
        public TextView    tv_topInfo;
        public TextView    tv_topInfoAudit;
        public TextView    tv_phone;
        public TextView    tv_phonetitle;
        public TextView    tv_audit;
        public RelativeLayout    itemLayout;
        public RelativeLayout    auditLayout;

        public Holder(View v) {
            itemLayout = v.findViewById(R.id.itemLayout);
            tv_time = v.findViewById(R.id.tv_time);
            tv_tag = v.findViewById(R.id.tv_tag);
            tv_name = v.findViewById(R.id.tv_name);
            tv_topInfo = v.findViewById(R.id.tv_topInfo);
            auditLayout = v.findViewById(R.id.auditLayout);
            tv_phone = v.findViewById(R.id.tv_phone);
            tv_audit = v.findViewById(R.id.tv_audit);
            tv_phonetitle = v.findViewById(R.id.tv_phonetitle);
            tv_topInfoAudit = v.findViewById(R.id.tv_topInfoAudit);
        }

    }
    
    
    /**
     * Holds the bean for the row whose popup is open and acts on whichever icon was clicked,
     * matched by view id.
     */
    private class PopItemOnClick implements View.OnClickListener {
        private AuditBean auditBean;

        public PopItemOnClick(AuditBean aBean) {
            auditBean = aBean;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_call:
                    // A missing phone number shows a short toast instead of starting a call. The
                    // message action below does the same check.
                    if (TextUtils.isEmpty(auditBean.getPhone())){
                        T.showShort(mContext,"无该员工手机号");
                    }else {
                        CellPhoneApplication.takeCall(mContext,auditBean.getPhone());
                    }
                    break;
                case R.id.img_msg:
                    if (TextUtils.isEmpty(auditBean.getPhone())){
                        T.showShort(mContext,"无该员工手机号");
                    }else {
                        CellPhoneApplication.takeMessage(mContext,auditBean.getPhone());
                    }
                    break;
                case R.id.img_info:
                    // Without a staff id the profile screen is not opened and a toast is shown
                    // instead.
                    if (TextUtils.isEmpty(auditBean.getStaffId())){
                        T.showShort(mContext,"无该员工信息");
                        break;
                    }else {
                        // Plays a short animation on the icon and opens the profile screen with
                        // the staff id in the "extra_staff_id" extra.
                        v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim));
                        Intent profileEdit = new Intent(mContext, ProfileEditingActivity.class);
                        profileEdit.putExtra("extra_staff_id", auditBean.getStaffId());
                        mContext.startActivity(profileEdit);
                        // The transition can only be overridden on an Activity, so other contexts
                        // start the screen with the default animation.
                        if(mContext instanceof Activity){
                            ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Runs after every case, including the toast paths and unknown ids, so each click
            // closes the popup.
            if (AuditlistAdapter.this.popupWindow != null) {
                AuditlistAdapter.this.popupWindow.dismiss();
            }
        }
    }
}
