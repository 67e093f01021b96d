/*
 * Binds a list of AuditBean records to the rows of an audit trail list, styling each row as either
 * an audited step or a pending one. getView recycles row views through a Holder stored in the view
 * tag, and setView fills that Holder. Audited rows show the staff name with the action, an
 * optional tappable phone number and the audit text. Pending rows show the staff name in a top
 * label that opens a contact popup. One PopupWindow is built in the constructor and reused for
 * every pending row: showPop rebinds its three buttons to the tapped row's bean, and
 * PopItemOnClick then calls, messages or opens the profile before dismissing the popup.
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

public class EipAuditlistAdapter extends BaseAdapter
{
    /**
     * Backing rows. This is never null after construction, because a null list passed to the
     * constructor is replaced by an empty one, so getCount can call size() directly. The caller's
     * list is held by reference.
     */
    private ArrayList<AuditBean> auditBeans;
    private Context mContext;
    /**
     * Single popup shared by all pending rows. It is created once in initPopWindow and
     * reconfigured on every showPop call, so only one row's bean is bound to it at a time.
     */
    private PopupWindow popupWindow;
    
    
    public EipAuditlistAdapter(Context mContext,
            ArrayList<AuditBean> list)
    {
        super();
        this.mContext = mContext;
        this.auditBeans = list != null ? list : new ArrayList<AuditBean>();
        // The popup must exist before any row is bound, because the pending-row click handlers
        // call showPop, which uses it without a null check.
        initPopWindow();
    }
    
    @Override
    public int getCount()
    {
           return auditBeans.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        // Returns null only when the list is empty. With a non-empty list, an out-of-range
        // position goes straight to ArrayList.get and throws.
        if (auditBeans != null && auditBeans.size() > 0)
        {
            return auditBeans.get(position);
        }
        return null;
    }
    
    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids change whenever rows are inserted or removed.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        // Child views are inflated and looked up only for new rows. Recycled rows reuse the Holder
        // stored in their tag, which avoids calling findViewById on every scroll.
        if (convertView == null)
        {
            convertView = View.inflate(mContext,
                    R.layout.item_autoincreview_traceitem,
                    null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }
        setView(position, holder);
        return convertView;
    }
    
    /**
     * Colors, backgrounds and visibilities are set on every bind rather than left at layout
     * defaults, because a recycled Holder still carries whatever the previous row set.
     */
    private void setView(final int position, Holder holder)
    {
        final AuditBean aBean = auditBeans.get(position);
        if (!aBean.isHasAudit())
        {
            // showLeftDot picks the background of a row not yet audited: values 0, 1 and 2 map to
            // three drawables, and any other value leaves the background the recycled view already
            // had.
            switch(aBean.showLeftDot)
            {
            case 0:
                holder.itemLayout.setBackgroundResource(R.drawable.extrnal_linebg);
                break;
            case 1:
                holder.itemLayout
                .setBackgroundResource(R.drawable.extrnal_linebg_blue);
                break;
            case 2:
                holder.itemLayout
                .setBackgroundResource(R.drawable.extrnal_linebg_blue2);
                break;
            }

            holder.tv_time.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_name.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_phonetitle.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_phone.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_audit.setTextColor(Color.parseColor("#00c5ff"));
            // Compound drawables draw only with explicit bounds. Here the bounds are set to the
            // drawable's minimum size, so the icon left of the phone number keeps its intrinsic
            // dimensions.
            Drawable drawable = mContext.getResources().getDrawable(
                    R.drawable.extrnal_phone_blue);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//图表设定为宽高
            holder.tv_phone.setCompoundDrawables(drawable, null, null, null);
            
        }
        else
        {
            // Audited rows use a single background regardless of showLeftDot.
            holder.itemLayout
                    .setBackgroundResource(R.drawable.extrnal_linebg_gray);
            
            holder.tv_time.setTextColor(Color.parseColor("#999999"));
            holder.tv_name.setTextColor(Color.parseColor("#999999"));
            holder.tv_phonetitle.setTextColor(Color.parseColor("#999999"));
            holder.tv_phone.setTextColor(Color.parseColor("#999999"));
            holder.tv_audit.setTextColor(Color.parseColor("#999999"));
            Drawable drawable = mContext.getResources().getDrawable(
                    R.drawable.extrnal_phone_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//图表设定为宽高
            holder.tv_phone.setCompoundDrawables(drawable, null, null, null);
        }
        
        // A time of zero or below is treated as absent and hides the time view. For example, a
        // bean with time 0 shows no timestamp.
        if (aBean.getTime() > 0)
        {
            holder.tv_time.setText(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
                    .format(new Date(aBean.getTime())));
            holder.tv_time.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tv_time.setVisibility(View.GONE);
        }
        // The tag view is shown only when the bean carries a non-empty tag, so recycled rows do
        // not keep an earlier row's tag.
        if (StringUtil.isEmpty(aBean.tag))
        {
            holder.tv_tag.setVisibility(View.GONE);
        }
        else
        {
            holder.tv_tag.setVisibility(View.VISIBLE);
            holder.tv_tag.setText(aBean.tag);
        }

        if (aBean.isHasAudit())
        {
            // Builds the label from two optional parts. Staff name "X" with action "approved"
            // gives "X approved"; with no staff name but an action, the result starts with a
            // space, as in " approved".
            String name = "";
            if (!StringUtil.isEmpty(aBean.getStaffName()))
            {
                name = aBean.getStaffName();
            }
            if (!StringUtil.isEmpty(aBean.getAction()))
            {
                name += " " + aBean.getAction();
            }
            holder.tv_name.setText(name);
            // The phone number and its title are hidden or shown together, depending only on
            // whether a phone number is present.
            if (TextUtils.isEmpty(aBean.getPhone()))
            {
                holder.tv_phone.setVisibility(View.GONE);
                holder.tv_phonetitle.setVisibility(View.GONE);
            }
            else
            {
                holder.tv_phone.setVisibility(View.VISIBLE);
                holder.tv_phonetitle.setVisibility(View.VISIBLE);
                holder.tv_phone.setText(aBean.getPhone());
                // A new listener is attached on each bind and captures this row's bean, so a tap
                // dials this row's number.
                holder.tv_phone.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        CellPhoneApplication.takeCall(mContext,
                                aBean.getPhone());
                    }
                });
            }
            
            if (!StringUtil.isEmpty(aBean.getText()))
            {
                holder.tv_audit.setVisibility(View.VISIBLE);
                // The reason title, when present, is prefixed with a colon. For example, title "R"
                // and text "ok" display as "R: ok".
                if (StringUtil.isEmpty(aBean.reasonTitle))
                {
                    holder.tv_audit.setText(aBean.getText());
                }
                else
                {
                    holder.tv_audit.setText(aBean.reasonTitle + ": " + aBean.getText());
                }
            }
            else
            {
                holder.tv_audit.setVisibility(View.GONE);
            }
            // Audited rows hide both top labels and show the audit block; the pending branch below
            // does the reverse.
            holder.tv_topInfo.setVisibility(View.GONE);
            holder.tv_topInfoAudit.setVisibility(View.GONE);
            holder.auditLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // Overrides the color set earlier in this pass, so a pending row's placeholder name
            // uses the same color as audited rows' text.
            holder.tv_name.setTextColor(Color.parseColor("#999999"));
            holder.tv_name.setText("等待");
            // The staff name is padded with one space on each side inside the clickable top label.
            holder.tv_topInfo.setText(" " + aBean.getStaffName() + " ");
            holder.tv_topInfo.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    
                    // Anchors the popup at the tapped label's position on screen. The vertical
                    // offset passes a negative value through dip2px, so the popup is raised above
                    // the label's top edge.
                    int[] location = new int[2];
                    // 获取自身位置
                    v.getLocationOnScreen(location);
                    int popupWindowX = location[0];
                    int popupWindowY = location[1]
                            + DensityUtil.dip2px(mContext,
                                    -DensityUtil.dip2px(mContext, 15));
                    int minWidth = DensityUtil.dip2px(mContext, 0);
                    popupWindowX -= minWidth;
                    showPop(v, popupWindowX, popupWindowY, aBean);
                }
            });
            holder.tv_topInfo.setVisibility(View.VISIBLE);
            holder.tv_topInfoAudit.setVisibility(View.VISIBLE);
            holder.auditLayout.setVisibility(View.GONE);
            // Row 0 keeps the background chosen from showLeftDot above, while every later pending
            // row is reset to the plain line background.
            if(position != 0)
            {
                holder.itemLayout.setBackgroundResource(R.drawable.extrnal_linebg);
            }
        }
    }
    
    /**
     * Listeners are rebound on each call, so the three buttons act on the bean of the row just
     * tapped rather than one shown earlier.
     */
    public void showPop(View v, int popupWindowX, int popupWindowY, AuditBean bean)
    {
        // A background drawable is set so that touches outside the popup can dismiss it. Focus and
        // outside-touch settings must be applied before showAtLocation, and update() pushes them
        // to the popup if it is already showing.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        ((ImageView) popupWindow.getContentView()
                .findViewById(R.id.img_call)).setOnClickListener(new PopItemOnClick(bean));
        ((ImageView) popupWindow.getContentView()
                .findViewById(R.id.img_msg))
                .setOnClickListener(new PopItemOnClick(bean));
        ((ImageView) popupWindow.getContentView()
                .findViewById(R.id.img_info))
                .setOnClickListener(new PopItemOnClick(bean));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        
        // With NO_GRAVITY, the x and y values are taken as absolute screen coordinates.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, popupWindowX, popupWindowY);
        
    }
    
    private void initPopWindow()
    {
        
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.pop_contact_more, null);
        // The popup has a fixed width of 120 dp, converted to pixels for this screen's density,
        // and its height wraps the content layout.
        popupWindow = new PopupWindow(view,
                DensityUtil.dip2px(mContext, 120), ViewGroup.LayoutParams.WRAP_CONTENT);
         }
    
    /**
     * Handles all three popup buttons, dispatching on view id. Each showPop call creates one
     * instance per button, and all three hold the same bean.
     */
    private class PopItemOnClick implements View.OnClickListener
    {
        private AuditBean auditBean;
        
        public PopItemOnClick(AuditBean auditBean)
        {
            this.auditBean = auditBean;
        }
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId()) 
            {
            case R.id.img_call:
                // Calling and messaging both require a non-empty phone number. Without one, a
                // short toast is shown and the popup still closes.
                if (TextUtils.isEmpty(auditBean.getPhone()))
                {
                    T.showShort(mContext, "无该员工手机号");
                }
                else
                {
                    CellPhoneApplication.takeCall(
                            mContext, auditBean.getPhone());
                }
                break;
            case R.id.img_msg:
                if (TextUtils.isEmpty(auditBean.getPhone()))
                {
                    T.showShort(mContext, "无该员工手机号");
                }
                else
                {
                    CellPhoneApplication.takeMessage(mContext,
                            auditBean.getPhone());
                }
                break;
            case R.id.img_info:
                // Opening the profile requires a staff id, which is passed to the activity as the
                // extra_staff_id extra.
                if (TextUtils.isEmpty(auditBean.getStaffId()))
                {
                    T.showShort(mContext, "无该员工信息");
                }
                else
                {
                    v.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.grid_item_alpha_anim));
                    Intent intent = new Intent(
                            mContext,
                            ProfileEditingActivity.class);
                    intent.putExtra("extra_staff_id", auditBean.getStaffId());
                    mContext.startActivity(intent);
                    // The slide transition can be applied only when the adapter's context is an
                    // Activity; with any other context the default transition is used.
                    if (mContext instanceof Activity)
                    {
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                }
                break;
            default:
                break;
            }
            // Runs after every branch, including unknown ids, so any tap on the popup's buttons
            // closes it.
            if(popupWindow != null)
            {
                popupWindow.dismiss();
            }
        }
        
    }
    
    /**
     * Caches a row's child views. The fields are filled once when the row is inflated and reused
     * for as long as the view is recycled.
     */
    private class Holder
    {
        public RelativeLayout itemLayout;
        public TextView        tv_time;
        public TextView        tv_tag;
        public TextView        tv_name;
        public TextView        tv_topInfo;
        public RelativeLayout  auditLayout;
        public TextView        tv_phone;
        public TextView        tv_audit;
        public TextView        tv_phonetitle;
        public TextView        tv_topInfoAudit;
        
        public Holder(View convertView)
        {
            itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.itemLayout);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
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
}
