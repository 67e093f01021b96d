/*
 * Renders service-facility rows from CompensatesBean entries in one of three modes, chosen by two
 * flags that setList sets together with the list. In price mode each row shows a cost string; in
 * count mode it shows the count when that count is positive; otherwise the count column stays
 * blank. The row named "服务设施合计" is the total: it is shown only in price mode, where it displays
 * its price formatted by ApplyUtil plus the currency unit.
 */
package com.cyvonia.cam.android.meeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class ServiceAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CompensatesBean> list;
    /**
     * When both flags are true, serviceprice takes precedence because getView tests it first.
     */
    public boolean servcicecount;
    public boolean serviceprice;
    private String unit;

    public ServiceAdapter(Context mContext, ArrayList<CompensatesBean> list) {
        super();
        this.mContext = mContext;
        this.list = list;
        // The currency word is read from resources once and reused for every row.
        unit = mContext.getResources().getString(R.string.china_dollar_word);
    }

    /**
     * The list and both mode flags are replaced together before the redraw, so a row never renders
     * with a new list under old flags.
     */
    public void setList(ArrayList<CompensatesBean> list,
            boolean servcicecount, boolean serviceprice) {
        this.list = list;
        this.servcicecount = servcicecount;
        this.serviceprice = serviceprice;
        notifyDataSetChanged();
    }

    /**
     * There is no null guard here, unlike the other adapter, so list must be non-null whenever the
     * view asks for the count.
     */
    public int getCount() {
        return list.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_service, null);
            holder = new Holder();
            holder.item_lay = (LinearLayout) convertView.findViewById(R.id.item_service);
            holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }
        CompensatesBean bean = list.get(position);

        holder.tv_tip.setText(bean.name);
        if (serviceprice) { //是否可以编辑服务设施价格
            holder.item_lay.setVisibility(View.VISIBLE);
            // MRUtil builds the text from the unit, count and price of ordinary rows.
            String costStr = MRUtil.buildCostPriceStr(unit, bean.count,
                    bean.price);

            // The total row is recognised only by an exact name match, and it shows its own price
            // alone rather than a count-based cost.
            if (bean.name.equals("服务设施合计")) { //合计
                costStr = ApplyUtil.fmtMicrometer(String.valueOf(bean.price)) + unit; //显示总价
            }
            holder.tv_count.setText(costStr);
        } else if (servcicecount) { //是否可以编辑服务设施数量
            // The total row is hidden outside price mode; visibility is set in both branches
            // because rows are recycled.
            if(bean.name.equals("服务设施合计")) {
                holder.item_lay.setVisibility(View.GONE);
            } else {
                holder.item_lay.setVisibility(View.VISIBLE);
            }
            // Zero or negative counts show as blank, e.g. count 3 shows "3" and count 0 shows "".
            if (bean.count > 0) {
                holder.tv_count.setText(String.valueOf(bean.count));
            } else {
                holder.tv_count.setText("");
            }
        } else { //不可以编辑
            if(bean.name.equals("服务设施合计")) {
                holder.item_lay.setVisibility(View.GONE);
            } else {
                holder.item_lay.setVisibility(View.VISIBLE);
            }
            // In read-only mode the count column is cleared so a recycled row does not keep old
            // text.
            holder.tv_count.setText("");
        }

        return convertView;
    }

    class Holder {
        LinearLayout item_lay;
        TextView tv_tip, tv_count;
    }
}
