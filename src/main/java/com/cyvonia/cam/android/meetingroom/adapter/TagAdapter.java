/*
 * Supplies tag views for a flow-tag layout, one per FacilityBean, and reports each tag's initial
 * selection through isSelectedPosition. Each name is measured with a TextPaint at text_size14
 * across the screen width: text that wraps is left-aligned, and text that fits on one line is
 * centred. The isReadOny flag switches between a read-only look, which hides the icon, and an
 * editable look, and defaultTagWidth sets an optional minimum width.
 */
package com.cyvonia.cam.android.meetingroom.adapter;

import android.content.Context;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.bean.FacilityBean;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.view.flowtag.OnInitSelectedPosition;

import java.util.List;

/**
 * 类似AdapterView的Adapter扩展
 *
 */
public class TagAdapter extends BaseAdapter implements OnInitSelectedPosition {
    private final Context mContext;
    private List<FacilityBean> mDataList;
    /**
     * Read in getView, so a change affects only views built after it.
     */
    public boolean isReadOny;
    /**
     * Zero means no minimum width is set on tags.
     */
    private int defaultTagWidth;
    private TextPaint textPaint;
    /**
     * Screen width in pixels, used as the wrapping width when measuring tag text.
     */
    private int viewWidth;

    public TagAdapter(Context context, List<FacilityBean> datas) {
        mContext = context;
        mDataList = datas;
        textPaint = new TextPaint();
        textPaint.setTextSize(mContext.getResources().getDimension(R.dimen.text_size14));
        viewWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    }


    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored, so nothing from a
        // previous tag carries over.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.tag_item, null);
        TextView tagItem = convertView.findViewById(R.id.tv_tag);
        ImageView imageView = convertView.findViewById(R.id.iv_tag);
        String s = (String) mDataList.get(position).name;
        // The minimum width applies only when the name is non-empty and a nonzero width was set.
        if (!StringUtil.isEmpty(s) && defaultTagWidth != 0) {
            tagItem.setMinWidth(defaultTagWidth);
        }
        tagItem.setText(s);
        // Lays the name out at text_size14 across the full screen width; more than one line means
        // the name wraps even at that width, so it is left-aligned instead of centred.
        DynamicLayout layout = new DynamicLayout(s, textPaint, viewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        if (layout.getLineCount() > 1) {
            tagItem.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            tagItem.setGravity(Gravity.CENTER);
        }

        // Read-only tags get their own background and text colours and hide the icon; editable
        // tags show it.
        if (isReadOny) {
            tagItem.setBackgroundResource(R.drawable.flow_tag_readonly_bg);
            tagItem.setTextColor(mContext.getResources().getColorStateList(R.color.tag_item_text_readonly_color));
            imageView.setVisibility(View.GONE);
        } else {
            tagItem.setBackgroundResource(R.drawable.flow_tag_rect_bg);
            tagItem.setTextColor(mContext.getResources().getColorStateList(R.color.tag_item_text_color));
            imageView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void setList(List<FacilityBean> datas) {
        mDataList = datas;
        notifyDataSetChanged();
    }

    @Override
    public boolean isSelectedPosition(int position) {
        return mDataList.get(position).isSelected;
    }

    public void setDefaultTagWidth(int defaultTagWidth) {
        this.defaultTagWidth = defaultTagWidth;
    }
}
