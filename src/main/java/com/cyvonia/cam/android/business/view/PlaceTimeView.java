/*
 * Compound view that shows a place and a time period, with an optional row for the actual period.
 * The constructor inflates place_time_view into this layout and sizes its rows from the app's
 * LayoutProportion. setData fills the place and the planned period. setRealTime then either marks
 * both as struck-through or reveals the actual-period row. formatTipWidth pads the two label texts
 * afterwards.
 */
package com.cyvonia.cam.android.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.Date;

public class PlaceTimeView extends RelativeLayout
{
    private RelativeLayout body;
    private Context mContext;
    private RelativeLayout startEndLayout = null;
    private RelativeLayout placeLayout = null;
    private TextView placeText;
    private TextView timeText;
    private RelativeLayout realTimeLay;
    private ImageView delImg;
    
    private RelativeLayout oldTimeLay;
    private TextView oldTimeTv;
    private TextView realTimeTv;
    private TextView realTimeTipTv;
    private TextView timeTipTv;
    private TextView placeTipTv;

    /**
     * Only a Context constructor exists, so the view is built in code rather than from XML
     * attributes.
     */
    public PlaceTimeView(Context context)
    {
        super(context);
        mContext = context;
        initView();
    }
    
    private void initView()
    {
        // Inflating with attachToRoot true makes this layout the parent, so the returned root is
        // searched for the child views.
        body = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.place_time_view, this, true);
        startEndLayout = (RelativeLayout) body
                .findViewById(R.id.business_detail_start_layout);
        placeLayout = (RelativeLayout) body
                .findViewById(R.id.business_detail_place_layout);
        oldTimeLay = (RelativeLayout) body
                .findViewById(R.id.business_old_time_layout);
        realTimeLay = (RelativeLayout) body
                .findViewById(R.id.business_real_time_layout);
        delImg = (ImageView) body.findViewById(R.id.del_or_cancel_img);
        placeText = (TextView) body.findViewById(R.id.business_detail_place_text);
        placeTipTv = (TextView) body.findViewById(R.id.business_detail_where_text);
        timeTipTv = (TextView) body.findViewById(R.id.business_detail_startend_tip);
        realTimeTipTv = (TextView) body.findViewById(R.id.business_real_time_tip);
        
        timeText = (TextView) body
                .findViewById(R.id.business_detail_startend_date_text);
        oldTimeTv = (TextView) body
                .findViewById(R.id.business_detail_old_time_text);
        realTimeTv = (TextView) body
                .findViewById(R.id.business_real_time_text);
        LayoutProportion proportion = CAMApp.getInstance().getProportion();
        // 使文字在一行的高度内垂直居中
        int pd = (int)((proportion.tableRowH - placeTipTv.getTextSize() * 1.4166f) / 2);
        placeTipTv.setPadding(0, pd, 0, 0);
        timeTipTv.setPadding(0, pd, 0, 0);
        realTimeTipTv.setPadding(0, pd, 0, 0);
        placeText.setPadding(0, pd, 0, pd);
        timeText.setPadding(0, pd, 0, pd);
        realTimeTv.setPadding(0, pd, 0, pd);
        // The old-time row height is written into its existing LayoutParams before the first
        // layout pass.
        ViewGroup.LayoutParams lp = oldTimeLay.getLayoutParams();
        lp.height = proportion.tableRowH;
        // The place row may grow for long text but never becomes shorter than one table row.
        placeLayout.setMinimumHeight(proportion.tableRowH);
    }
    
    /**
     * 地点、原始时间设置
     * 
     * @param place
     * @param startTime
     * @param endTime
     */
    public void setData(String place, long startTime, long endTime,boolean cutsecond)
    {
        placeText.setText(place);
        if(cutsecond){
            timeText.setText(Helper.getPeriodDayStringAllShow(new Date(startTime),new Date(endTime)));
        }else{
            timeText.setText(Helper.getPeriodStringAllShow(new Date(startTime),new Date(endTime)));
        }
        
    }
    
    /**
     * 实际时间设置
     * @param hasStartbefore
     * @param startTime
     * @param endTime
     */
    public void setRealTime(boolean hasStartbefore,long startTime, long endTime,boolean cutsecond)
    {
        if(hasStartbefore){
            placeText.setTextColor(Color.parseColor("#CCCCCC"));
            timeText.setTextColor(Color.parseColor("#CCCCCC"));
            placeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            timeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // The views are invalidated because changing paint flags does not redraw the text by
            // itself.
            placeText.invalidate();
            timeText.invalidate();
        }else {
            if(startTime > 0 && endTime > 0){
                realTimeLay.setVisibility(View.VISIBLE);
                timeTipTv.setText("原始时间");
                if(cutsecond){
                    realTimeTv.setText(Helper.getPeriodDayStringAllShow(new Date(startTime),new Date(endTime)));
                }else{
                    realTimeTv.setText(Helper.getPeriodStringAllShow(new Date(startTime),new Date(endTime)));
                }
            }
        }
        
    }
    
    /**
     * Appends one ideographic space (U+3000) to each label. Each call adds another space, so it
     * should run once.
     */
    public void formatTipWidth()
    {
        String content = placeTipTv.getText().toString();
        String contentTime = timeTipTv.getText().toString();
        placeTipTv.setText(content + "　");
        timeTipTv.setText(contentTime + "　");
    }

}
