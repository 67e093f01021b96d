/*
 * Binds a list of AchievementBean rows, each with contract, bill and payment amounts, to an item
 * layout that shows the three amounts as text and as horizontal bars scaled against the largest of
 * the three in that row. getView recycles rows through a Holder kept as the view tag, sizes the
 * bars, formats the money values and an optional sign date, and hides the belong, dept and staff
 * lines when their text is empty. Rows whose bean has a non-empty sub-code list are drawn as
 * summary rows. Tapping one posts a Message with the row's code and name to the Handler given at
 * construction; other rows ignore taps. update swaps in a new list and triggers a redraw.
 */
package com.cyvonia.cam.android.application.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.bean.AchievementBean;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;
import java.util.Date;

public class AchievementAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Held by reference, not copied. getCount and getView read it directly, so it must not be
     * null, and changes the caller makes to it show on the next redraw.
     */
    private ArrayList<AchievementBean> list;
    /**
     * Receives the Message sent when a summary row is tapped. The message is created with new
     * Message(), so its what code stays 0 and only the Bundle with code and name tells rows apart.
     */
    private Handler handler;
    
    /**
     * Replaces the backing list and asks the attached list view to rebind every visible row from
     * the new one.
     */
    public void update(ArrayList<AchievementBean> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }
    
    public AchievementAdapter(Context context, ArrayList<AchievementBean> list, Handler handler)
    {
        this.context = context;
        this.list = list;
        this.handler = handler;
    }
    
    @Override
    public int getCount()
    {
        return list.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        // Always null; getView reads rows from the list by position instead of going through this
        // method.
        return null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    /**
     * Rebinds a new or recycled row. All bar widths, texts, visibilities, the background and the
     * click listener are set on each call, so a reused view does not keep those values from its
     * previous bean.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        // The findViewById lookups run once per inflated view and are kept in the tag; later calls
        // with a recycled view reuse them.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_achievement, null);
            holder = new Holder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.img_bill = (ImageView) convertView.findViewById(R.id.img_bill);
            holder.img_contract = (ImageView) convertView.findViewById(R.id.img_contract);
            holder.img_contracthint = (ImageView) convertView.findViewById(R.id.img_contracthint);
            holder.img_billhint = (ImageView) convertView.findViewById(R.id.img_billhint);
            holder.img_payment = (ImageView) convertView.findViewById(R.id.img_payment);
            holder.img_paymenthint = (ImageView) convertView.findViewById(R.id.img_paymenthint);
            holder.tv_bill = (TextView) convertView.findViewById(R.id.tv_bill);
            holder.tv_contract = (TextView) convertView.findViewById(R.id.tv_contract);
            holder.tv_payment = (TextView) convertView.findViewById(R.id.tv_payment);
            
            holder.tv_signdate = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_signdateTitle = (TextView) convertView.findViewById(R.id.tv_timeTitle);
            
            holder.tv_belong = (TextView) convertView.findViewById(R.id.tv_belong);
            holder.tv_belongTitle = (TextView) convertView.findViewById(R.id.tv_belongTitle);
            
            holder.tv_dept = (TextView) convertView.findViewById(R.id.tv_dept);
            holder.tv_deptTitle = (TextView) convertView.findViewById(R.id.tv_deptTitle);
            
            holder.tv_staff = (TextView) convertView.findViewById(R.id.tv_staff);
            holder.tv_staffTitle = (TextView) convertView.findViewById(R.id.tv_staffTitle);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
            
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }
        
        final AchievementBean bean = list.get(position);
        
        // max is the largest of contract, bill and payment and acts as the full-length mark for
        // all three bars.
        double max = 0;
        if(bean.getContract() < bean.getBill()) {
            max = bean.getBill();
        } else {
            max = bean.getContract();
        }
        
        if(bean.getPayment() > max) {
            max = bean.getPayment();
        }
        
        // Full bar length is 140 dp converted to pixels by DensityUtil, for example 280 px.
        int maxWidth = DensityUtil.dip2px(context, 140);
        
        // Each bar gets maxWidth times its share of max, and the largest amount takes the else
        // branch and gets exactly maxWidth. Example: contract 50, bill 200 and payment 100 with
        // maxWidth 280 give max 200 and widths 70, 280 and 140. If all three amounts are 0, max
        // stays 0, no division runs and every bar is drawn at full width.
        if(bean.getContract() < max) {
            holder.img_contract.getLayoutParams().width = (int)(maxWidth * (bean.getContract()/max));
        } else {
            holder.img_contract.getLayoutParams().width = maxWidth;
        }
        
        if(bean.getBill() < max) {
            holder.img_bill.getLayoutParams().width = (int)(maxWidth * (bean.getBill()/max));
        } else {
            holder.img_bill.getLayoutParams().width = maxWidth;
        }
        
        if(bean.getPayment() < max) {
            holder.img_payment.getLayoutParams().width = (int)(maxWidth * (bean.getPayment()/max));
        } else {
            holder.img_payment.getLayoutParams().width = maxWidth;
        }
        
        holder.tv_contract.setText(ApplyUtil.Money_Format.format(bean.getContract()));
        holder.tv_bill.setText(ApplyUtil.Money_Format.format(bean.getBill()));
        holder.tv_payment.setText(ApplyUtil.Money_Format.format(bean.getPayment()));
        
        // signdate is read as epoch milliseconds; zero or a negative value hides both the date and
        // its title label.
        if(bean.getSigndate() >0) {
            holder.tv_signdate.setText(DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(bean.getSigndate())));
            holder.tv_signdate.setVisibility(View.VISIBLE);
            holder.tv_signdateTitle.setVisibility(View.VISIBLE);
        } else {
            holder.tv_signdate.setVisibility(View.GONE);
            holder.tv_signdateTitle.setVisibility(View.GONE);
        }
        
        String name = "";
        // A non-empty sub-code list marks an aggregate row, which gets the tinted background and
        // the name followed by the full-width total suffix. A leaf row shows code and name joined
        // with no separator.
        if(bean.getSubCodeList() != null && bean.getSubCodeList().size() > 0) {
            holder.itemLayout.setBackgroundResource(R.drawable.item_bg_x);
            name = bean.getName() + "（合计）";
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.item_white_bg);
            name = bean.getCode() + bean.getName();
        }
        
        // Belong, dept and staff each hide both the value and its title when the text is null or
        // empty, so a title never shows without a value.
        if(TextUtils.isEmpty(bean.getBelong())) {
            holder.tv_belong.setVisibility(View.GONE);
            holder.tv_belongTitle.setVisibility(View.GONE);
        } else {
            holder.tv_belong.setText(bean.getBelong());
            holder.tv_belong.setVisibility(View.VISIBLE);
            holder.tv_belongTitle.setVisibility(View.VISIBLE);
        }
        
        if(TextUtils.isEmpty(bean.getDept())) {
            holder.tv_dept.setVisibility(View.GONE);
            holder.tv_deptTitle.setVisibility(View.GONE);
        } else {
            holder.tv_dept.setText(bean.getDept());
            holder.tv_dept.setVisibility(View.VISIBLE);
            holder.tv_deptTitle.setVisibility(View.VISIBLE);
        }
        
        if(TextUtils.isEmpty(bean.getStaff())) {
            holder.tv_staff.setVisibility(View.GONE);
            holder.tv_staffTitle.setVisibility(View.GONE);
        } else {
            holder.tv_staff.setText(bean.getStaff());
            holder.tv_staff.setVisibility(View.VISIBLE);
            holder.tv_staffTitle.setVisibility(View.VISIBLE);
        }
        
        holder.tv_name.setText(name);
        
        // A new listener is set on every bind and replaces the one from the view's previous row,
        // so the click always refers to the bean bound here.
        holder.itemLayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Only aggregate rows react. Leaf rows consume the click and send nothing.
                if(bean.getSubCodeList() != null && bean.getSubCodeList().size() > 0) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("code", bean.getCode());
                    bundle.putString("name", bean.getName());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        });
        
        return convertView;
    }
    
    /**
     * Caches the child views of one inflated item_achievement row. The three hint images are
     * looked up here but getView does not change them.
     */
    private class Holder
    {
        TextView tv_name; 
        ImageView img_bill; 
        ImageView img_contract;
        ImageView img_payment;
        TextView tv_bill;
        TextView tv_contract;
        TextView tv_payment;
        ImageView img_paymenthint;
        ImageView img_contracthint;
        ImageView img_billhint;
        RelativeLayout itemLayout;
        
        TextView tv_signdate;
        TextView tv_signdateTitle;
        
        TextView tv_belong;
        TextView tv_belongTitle;
        
        TextView tv_dept;
        TextView tv_deptTitle;
        
        TextView tv_staff;
        TextView tv_staffTitle;
    }
}
