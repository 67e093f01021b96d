/*
 * Binds a list of DailyMonthAttend rows to a list view, one staff member's monthly counts per row
 * in fixed-width columns. The constructor stores the context and list, then initData fetches the
 * proportion object from CAMApp and the inflater. getView inflates a row only when no recycled
 * view is passed in, caches its child views in a Holder stored as the view's tag, and setView
 * copies the row's fields into them. Column widths are set once per Holder from lp.layoutW.
 */
package com.cyvonia.cam.android.attendsts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendsts.bean.DailyMonthAttend;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;

/**
 * @ClassName:MonthDetailAttendAdapter
 */
public class MonthDetailAttendAdapter extends BaseAdapter {
    
    private Context mContext = null;
    private LayoutInflater mInflater;
    private LayoutProportion lp = null;
    private ArrayList<DailyMonthAttend> list = null;
    
    public MonthDetailAttendAdapter(Context mContext, ArrayList<DailyMonthAttend> list) {
        this.mContext = mContext;
        this.list = list;
        initData();
    }
    
    /**
     * Must run before any getView call, because the Holder constructor reads lp and getView
     * inflates through mInflater. A null list is replaced with an empty one, so getCount returns 0
     * instead of failing.
     */
    private void initData() {
        lp = CAMApp.getInstance().getProportion();
        mInflater = LayoutInflater.from(mContext);
        if (null == list) {
            list = new ArrayList<DailyMonthAttend>();
        }
    }
    
    public int getCount() {
        return list.size();
    }
    
    public Object getItem(int position) {
        return list.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A recycled row already carries its Holder as its tag, so the view lookups and width
        // setup run only for newly inflated rows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_attend_sts_month_detail, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder)convertView.getTag();
        }
        setView(position, holder);
        return convertView;
    }
    
    private void setView(final int position, Holder holder) {
        // position comes from getView and must lie within 0 to getCount()-1. String.valueOf turns
        // a null staffName into the text "null", while leaveCount is already a String and is
        // passed to setText directly.
        DailyMonthAttend data = list.get(position);
        
        // 姓名
        holder.staffNameTv.setText(String.valueOf(data.staffName));
        
        // 需签到
        holder.needCheckTv.setText(String.valueOf(data.needCheckCount));
        
        // 请假
        holder.leaveTv.setText(data.leaveCount);
        
        // 公出
        holder.offsiteTv.setText(String.valueOf(data.offsiteCount));
        
        // 旷工
        holder.absenteeismTv.setText(String.valueOf(data.absenteeismCount));
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each
        // of the three color fields must hold a valid color string such as "#FF0000".
        holder.absenteeismTv.setTextColor(Color.parseColor(data.absenteeismColor));
        
        // 未打卡
        holder.missedcardTv.setText(String.valueOf(data.missedCardCount));
        holder.missedcardTv.setTextColor(Color.parseColor(data.missedCardColor));
        
        // 异常
        holder.abnormalTv.setText(String.valueOf(data.abnormalCount));
        holder.abnormalTv.setTextColor(Color.parseColor(data.abnormalColor));
        
        // 待审批
        holder.notapprovedTv.setText(String.valueOf(data.notApprovedCount));
        
        // 设置关注
        if (data.isAttention) {
            // Both branches are needed because a recycled row may still carry the previous row's
            // icon state; GONE also removes the icon's space.
            holder.attentionIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.attentionIcon.setVisibility(View.GONE);
        }
    }
    
    private class Holder {
        LinearLayout monthDetailLay;
        TextView staffNameTv;
        ImageView attentionIcon;
        TextView needCheckTv;
        TextView leaveTv;
        TextView offsiteTv;
        TextView absenteeismTv;
        TextView missedcardTv;
        TextView abnormalTv;
        TextView notapprovedTv;
        
        Holder(View view) {
            monthDetailLay = (LinearLayout)view.findViewById(R.id.month_detail_lay);
            staffNameTv = (TextView)view.findViewById(R.id.staff_name_tv);
            attentionIcon = (ImageView)view.findViewById(R.id.attention_icon);
            needCheckTv = (TextView)view.findViewById(R.id.month_need_check_tv);
            leaveTv = (TextView)view.findViewById(R.id.month_leave_tv);
            offsiteTv = (TextView)view.findViewById(R.id.month_offsite_tv);
            absenteeismTv = (TextView)view.findViewById(R.id.month_absenteeism_tv);
            missedcardTv = (TextView)view.findViewById(R.id.month_missedcard_tv);
            abnormalTv = (TextView)view.findViewById(R.id.month_abnormal_tv);
            notapprovedTv = (TextView)view.findViewById(R.id.month_notapproved_tv);
            
            // Each column gets a fixed share of lp.layoutW, truncated to int, and this first count
            // column also gives up DensityUtil.dip2px(mContext, 15.0F).
            needCheckTv.getLayoutParams().width = (int)(lp.layoutW * 0.17)
                    - DensityUtil.dip2px(mContext, 15.0F);
            leaveTv.getLayoutParams().width = (int)(lp.layoutW * 0.11);
            offsiteTv.getLayoutParams().width = (int)(lp.layoutW * 0.16);
            absenteeismTv.getLayoutParams().width = (int)(lp.layoutW * 0.11);
            missedcardTv.getLayoutParams().width = (int)(lp.layoutW * 0.11);
            abnormalTv.getLayoutParams().width = (int)(lp.layoutW * 0.17);
            
            // The last column takes whatever the other shares leave, so truncation losses end up
            // here. With layoutW 1080: 1080 - 183*2 - 356 - 172 = 186, while the three 0.11
            // columns actually get 118 each, 354 rather than 356.
            int remain = lp.layoutW - (int)(lp.layoutW * 0.17) * 2 - (int)(lp.layoutW * 0.11 * 3)
                    - (int)(lp.layoutW * 0.16);
            notapprovedTv.getLayoutParams().width = remain;
        }
    }
}
