/*
 * Lists FlowFunctionBean entries, each with an optional group header and a check image, for a
 * SelectFlowActivity that must be the context. When type is 0, taps toggle isSelect and mirror the
 * change into the activity through addData/removeData. A tap on the header's image is treated as
 * select all or deselect all. In any other mode, tapping an entry returns it as the activity's
 * result and finishes the activity.
 */
package com.cyvonia.cam.android.supervise.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.supervise.activity.SelectFlowActivity;
import com.cyvonia.cam.android.supervise.bean.FlowFunctionBean;

import java.util.ArrayList;

public class SelectFlowAdapter extends BaseAdapter {
    private ArrayList<FlowFunctionBean> mList;
    private Context mContext;
    private SelectFlowActivity mActivity;
    private int type = 0;// 0-多选，其他为单选
    private LayoutProportion lp;

    public SelectFlowAdapter(Context c, ArrayList<FlowFunctionBean> list,
            int type) {
        mContext = c;
        // The unchecked cast requires the context to be a SelectFlowActivity.
        mActivity = (SelectFlowActivity) mContext;
        mList = list;
        this.type = type;
        lp = CAMApp.getInstance().getProportion();
    }

    @Override
    public int getCount() {
        // A null or empty list yields a count of 0 rather than failing.
        if (null != mList && 0 < mList.size())
            return mList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (null != mList && 0 < mList.size())
            return mList.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder cacheHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.flow_function_list_item, null);
            cacheHolder = new Holder(convertView);
            convertView.setTag(cacheHolder);
        } else {
            cacheHolder = (Holder) convertView.getTag();
        }
        setView(position, cacheHolder);
        return convertView;
    }

    private void setView(int pos, Holder holder) {
        FlowFunctionBean bean = mList.get(pos);
        // Whenever the header is shown, its select image is hidden.
        if (bean.showGroup) {// 是否显示分类
            holder.groupLay.setVisibility(View.VISIBLE);
            holder.groupImg.setVisibility(View.GONE);
        } else {
            holder.groupLay.setVisibility(View.GONE);
        }
        // flowType picks the header label: 1 work, 0 attendance, 2 other, 100 all flows. Any other
        // value leaves whatever text the recycled row held before.
        switch (bean.flowType) {
        case 1:
            holder.groupTv.setText("工作");
            break;
        case 0:
            holder.groupTv.setText("考勤");
            break;
        case 2:
            holder.groupTv.setText("其他");
            break;
        case 100:
            holder.groupTv.setText("全部流程");
            break;
        default:
            break;
        }
        if (bean.isSelect) {
            holder.nameImg.setBackgroundResource(R.drawable.list_checkbox_a);
        } else {
            holder.nameImg.setBackgroundResource(R.drawable.list_checkbox_n);
        }
        holder.nameTv.setText(bean.text);
        // isAll is true only for the header image; the entry's image and row both toggle just that
        // entry.
        holder.groupImg.setOnClickListener(new SelectOnclick(bean, true));
        holder.nameImg.setOnClickListener(new SelectOnclick(bean, false));
        holder.nameLay.setOnClickListener(new SelectOnclick(bean, false));
    }

    class SelectOnclick implements View.OnClickListener {
        FlowFunctionBean bean;
        boolean isAll;

        public SelectOnclick(FlowFunctionBean bean, boolean isAll) {
            this.bean = bean;
            this.isAll = isAll;
        }

        @Override
        public void onClick(View view) {
            if (type == 0) {
                if (isAll) {
                    // The direction comes from the tapped bean's own flag. If it is selected,
                    // every entry is cleared and removed; otherwise every entry is set and added,
                    // including entries already selected. For example, with three entries, the
                    // tapped one unselected and one other selected, all three become selected and
                    // addData is called three times.
                    boolean isGroupAll = bean.isSelect;
                    for (int i = 0; i < mList.size(); i++) {
                        FlowFunctionBean data = mList.get(i);
                        if (isGroupAll) {
                            data.isSelect = false;
                            mActivity.removeData(data);
                        } else {
                            data.isSelect = true;
                            mActivity.addData((FlowFunctionBean) data);
                        }
                    }
                } else {
                    if (bean.isSelect) {
                        bean.isSelect = false;
                        mActivity.removeData(bean);
                    } else {
                        bean.isSelect = true;
                        mActivity.addData(bean);
                    }
                }
                notifyDataSetChanged();
            } else if (!isAll) {
                Intent intent = new Intent();
                intent.putExtra("function", bean);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        }

    }

    private class Holder {
        RelativeLayout groupLay;
        RelativeLayout nameLay;
        TextView groupTv;
        TextView nameTv;
        ImageView groupImg;
        ImageView nameImg;
        LinearLayout body;

        public Holder(View view) {
            body = (LinearLayout) view
                    .findViewById(R.id.flow_function_item_body);
            groupLay = (RelativeLayout) view
                    .findViewById(R.id.function_group_lay);
            nameLay = (RelativeLayout) view.findViewById(R.id.function_name_lay);
            groupTv = (TextView) view.findViewById(R.id.function_group_tv);
            nameTv = (TextView) view.findViewById(R.id.function_name_tv);
            groupImg = (ImageView) view.findViewById(R.id.function_group_select);
            nameImg = (ImageView) view.findViewById(R.id.function_name_select);
            ViewGroup.LayoutParams param = groupLay.getLayoutParams();
            // Header and entry rows share one height of 0.8 times itemH.
            param.height = (int) (0.8 * lp.itemH);
            param = nameLay.getLayoutParams();
            param.height = (int) (0.8 * lp.itemH);
            // A type above 0 hides both check images, since in that mode a tap returns the entry
            // directly.
            if (type > 0) {
                nameImg.setVisibility(View.GONE);
                groupImg.setVisibility(View.GONE);
            }
        }
    }
}
