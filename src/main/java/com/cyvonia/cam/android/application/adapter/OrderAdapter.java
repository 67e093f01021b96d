/*
 * Lists business-trip records so the user can pick one in SelectApplyOrderActivity. The context
 * must be that activity, because both click handlers cast to it. Each row shows a title of
 * applicant, city and duration, one line per place and period, the reason and any fellow
 * travellers. Tapping a row returns the chosen Business as the "business" extra with RESULT_OK and
 * closes the screen. The detail button opens BusinessFormActivity under request code 1011.
 */
package com.cyvonia.cam.android.application.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.activity.SelectApplyOrderActivity;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.bean.PlaceTimeBean;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.Date;

public class OrderAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Business> bussinesses;
    private CAMApp app;

    public OrderAdapter(ArrayList<Business> bussinesses, Context context) {
        this.bussinesses = bussinesses;
        this.mContext = context;
        app = CAMApp.getInstance();
    }

    /**
     * Replaces the data without notifying the list; the caller must call notifyDataSetChanged to
     * redraw.
     */
    public void setBussinesses(ArrayList<Business> bussinesses) {
        this.bussinesses = bussinesses;
    }

    @Override
    public int getCount() {
        // The list must not be null; getItem returns null for every row, so data is read only
        // through bussinesses.
        return bussinesses.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BussinessHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_item, null);
            holder = new BussinessHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BussinessHolder) convertView.getTag();
        }
        // All binding happens in initView, which also replaces click listeners left on a recycled
        // row.
        initView(holder, position);
        return convertView;
    }

    private void initView(BussinessHolder holder, int posistion) {
        final Business b = bussinesses.get(posistion);
        // 设置标题信息
        holder.reason.setText(b.getApplicantName() + " 出差" + b.getCity() + " "
                + BusinessUtil.getTimeStr(b.getDays(), b.getHours()));
        // address +time
        StringBuffer sBuffer = new StringBuffer();
        // Each place-time entry adds one line of place then period, so two entries give two lines;
        // the trailing newline is trimmed below.
        ArrayList<PlaceTimeBean> list = b.getPlaceTimeBeans();
        if (list != null && list.size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                PlaceTimeBean placeTimeBean = list.get(j);
                sBuffer.append(placeTimeBean.getPlace() + " ");
                // isHideHour picks a day-only period format over one that includes hours.
                sBuffer.append(b.isHideHour() ? Helper.getPeriodDayString(new Date(
                        placeTimeBean.getStartDate()), new Date(
                        placeTimeBean.getEndDate())) : Helper.getPeriodString(
                        new Date(placeTimeBean.getStartDate()), new Date(placeTimeBean
                                .getEndDate())));
                sBuffer.append("\n");
            }
        } else {
            // Without entries, the trip's own city and start and end times form the single line.
            sBuffer.append(b.getCity() + " ");
            sBuffer.append(b.isHideHour() ? Helper.getPeriodDayString(new Date(
                    b.getStart()), new Date(b.getEnd())) : Helper.getPeriodString(
                    new Date(b.getStart()), new Date(b.getEnd())));
        }
        String address = sBuffer.toString().trim();
        holder.address.setText(address);
        holder.content.setText(b.getReason());
        // 同行
        String memberString = GetAttdsCCsUtil.getNameStringByIdList(b.getMates());
        // The fellow-traveller row is hidden when the name string is empty, so a recycled row does
        // not keep an old list.
        if (StringUtil.isEmpty(memberString)) {
            holder.member.setVisibility(View.GONE);
        } else {
            holder.member.setVisibility(View.VISIBLE);
            holder.member.setText(memberString);
        }
        // 查看添加
        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, BusinessFormActivity.class);
                intent.putExtra("from", 5);
                intent.putExtra("connect", true);
                intent.putExtra("back", "出差单");
                // The form opens with from=5, connect=true and the trip itself; its result returns
                // to SelectApplyOrderActivity under request code 1011.
                intent.putExtra("object", b);
                ((SelectApplyOrderActivity)mContext).startActivityForResult(intent, 1011);
                ((SelectApplyOrderActivity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // 点击item
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the chosen trip to whatever started SelectApplyOrderActivity, then
                // finishes it.
                intent.putExtra("business", b);
                ((SelectApplyOrderActivity)mContext).setResult(SelectApplyOrderActivity.RESULT_OK, intent);
                ((SelectApplyOrderActivity)mContext).finish();
            }
        });
    }

    class BussinessHolder {
        TextView reason;// 出差事由
        TextView address;// 目的地,时间
        TextView content;// 行程安排
        TextView member;// 同行人员
        Button detail;// 查看添加
        RelativeLayout mainLayout;

        /**
         * Resolved once per inflated row; holders are reused through the view tag.
         */
        public BussinessHolder(View v) {
            reason = (TextView) v.findViewById(R.id.reason);
            address = (TextView) v.findViewById(R.id.address_datetime);
            content = (TextView) v.findViewById(com.baidu.location.R.id.content);
            member = (TextView) v.findViewById(R.id.member);
            detail = (Button) v.findViewById(R.id.detail);
            mainLayout = (RelativeLayout) v.findViewById(R.id.main_layout);
        }

    }
}
