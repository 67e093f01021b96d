/*
 * Shows a row's text in one of two styles, chosen by showTitle in the constructor. In title style,
 * the text goes into the title and a state label appears beside it when the row has one.
 * Otherwise, the text goes into the sub line. setData runs once from the constructor after
 * initView has found the three TextViews.
 */
package com.cyvonia.cam.android.flowcenter.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.flowcenter.bean.FlowRowDetail;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

/**
 * 普通文本内容视图
 */
public class FlowListItemTextView extends RelativeLayout
{

    private RelativeLayout body;
    private Context mContext;
    private TextView stateTv;
    private TextView titleTv;
    private TextView subTv;
    private FlowRowDetail row;
    private boolean showTitle;

    public FlowListItemTextView(Context context, FlowRowDetail row,boolean showTitle)
    {
        super(context);
        this.mContext = context;
        this.row = row;
        this.showTitle=showTitle;
        initView();
        setData();
    }

    public void setData()
    {
        // The state label becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
        if(showTitle){
            titleTv.setText(row.text);
            titleTv.setVisibility(VISIBLE);
            subTv.setVisibility(GONE);
            if(row!=null && ! StringUtil.isEmpty(row.state)){
                stateTv.setText(row.state);
                stateTv.setVisibility(VISIBLE);
            }else {
                stateTv.setVisibility(INVISIBLE);
            }
        }else{
            // Empty text hides the sub line and the state label but leaves the title as the layout
            // defines it.
            if(StringUtil.isEmpty(row.text)){
                subTv.setVisibility(GONE);
                stateTv.setVisibility(GONE);
            }else {
                titleTv.setVisibility(GONE);
                subTv.setVisibility(VISIBLE);
                stateTv.setVisibility(INVISIBLE);
                subTv.setText(row.text);
            }
        }
    }

    /**
     * Only the title is limited, so this has no visible effect when showTitle is false, because
     * the title is then hidden or unused.
     */
    public void setLines(int maxLines){
        titleTv.setMaxLines(maxLines);
    }
    
    public void setBackgroundColor(String color){
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
        setBackgroundColor(Color.parseColor(color));
    }
    private void initView()
    {
        // Inflating with this as the root returns this view, so body is this view itself.
        body = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.flowcenter_list_textview, this);
        subTv = (TextView) body.findViewById(R.id.form_list_sub_tv);
        titleTv = (TextView) body.findViewById(R.id.form_list_title_tv);
        stateTv = (TextView) body.findViewById(R.id.form_list_state_tv);
    }

}
