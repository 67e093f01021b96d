/*
 * Builds the bar chart widget from the bar_view_mission layout. It sizes the axis-label strip to
 * one line of 12sp text plus 10dp, and sizes the chart either to its rows or to the space left
 * after the strip. Both children receive the data, the formatter and a fixed scale maximum of 5.
 * Each constructor runs init, and the two that take a listener attach it to the chart afterwards,
 * once init has looked the chart up.
 */
package com.cyvonia.cam.android.mission.tableview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import com.cyvonia.cam.android.phone.util.DensityUtil;

public class BarView extends RelativeLayout 
{
    private Context mContext;
    private BarChartViewHo barChartView;
    private int barCount =5;
    
    

    public BarView(Context context,ArrayList<HashMap<String, Object>>  datas,DecimalFormat df,int width,int height,int barCount,float left_ratio)
    {
        super(context);
        this.mContext = context;
        this.barCount = barCount;
        this.init(datas, df, width, height, left_ratio);
    }
    
    public BarView(Context context, ArrayList<HashMap<String, Object>>  datas,DecimalFormat df,int width,int height,BarChartViewHo.TableClickBarListener clickBarListener,float left_ratio)
    {
        super(context);
        this.mContext = context;
        this.init(datas,df,width,height,left_ratio);
        if(this.barChartView != null)
            this.barChartView.setClickBarListener(clickBarListener);
    }

    public BarView(Context context, ArrayList<HashMap<String, Object>>  datas,DecimalFormat df,int width,int height,int barCount,BarChartViewHo.TableClickBarListener clickBarListener,float left_ratio)
    {
        this(context, datas, df, width, height, barCount, left_ratio);
        if(this.barChartView != null)
            this.barChartView.setClickBarListener(clickBarListener);
        
    }
    
    private void init(ArrayList<HashMap<String, Object>>  datas,DecimalFormat df,int width,int height,float left_ratio){
        // With attachToRoot true, inflate returns the root, so layout is this view and the
        // children are found inside it.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.bar_view_mission, this, true);
        int height_all = height;
        // -1 for height or width means half the screen height or the full screen width.
        if (height_all == -1)
        {
            height_all = DensityUtil.getScreenHeight(mContext) / 2;
        }
        int width_all = width;
        if (width == -1)
        {
            width_all = DensityUtil.getScreenWidth(mContext);
        }
        
       
        Paint x_label_paint =buildXLabelPaint();
        Paint.FontMetrics fontMetrics = x_label_paint.getFontMetrics();
        //文字高度
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        int height_x =(int)textHeight;
        int height_xLabel = height_x + DensityUtil.dip2px(mContext, 10);
        XAxisLabel xAxisLabel = (XAxisLabel)layout.findViewById(R.id.x_axis_label);
        xAxisLabel.getLayoutParams().height =height_xLabel;
        xAxisLabel.getLayoutParams().width =width_all;
        // The same maximum of 5 goes to the chart's setValue, so axis labels and bar lengths share
        // one scale.
        xAxisLabel.setValue(x_label_paint, df, 5, textHeight, width_all);
        CAMLog.e("barview", "x轴 xLabelHeight="+textHeight+"width="+width_all);
        
        //Y轴一个单位的高度
        int yunit=(int)(CAMApp.getInstance().getProportion().titleH*0.8);
        CAMLog.e("barview", "yunit="+yunit);
        
        int barBetween = yunit/3;
        barChartView = (BarChartViewHo)layout.findViewById(R.id.bar_chart_view);
        int height_barChartView_temp = yunit*datas.size() +barBetween;
        int height_barChartView = height_barChartView_temp;
        // E.g. yunit 60 and 3 rows need 200px; with height_all 800, a 30px strip and 10dp/15dp at
        // 20/30px, the limit is 720, so the chart fills 800 - 30 - 20 = 750. With 20 rows, 1220px
        // exceeds the limit and the chart becomes 1250px, its content plus 15dp.
        if (height_barChartView_temp > height_all - height_x
                - DensityUtil.dip2px(mContext,10)
                - DensityUtil.dip2px(mContext,15))
        {
            height_barChartView = yunit*datas.size() +barBetween+ DensityUtil.dip2px(mContext,15);
        }
        else
        {
            height_barChartView = height_all - height_x
                    - DensityUtil.dip2px(mContext,10);
        }
        barChartView.getLayoutParams().width =width_all;
        barChartView.getLayoutParams().height =height_barChartView;
        barChartView.setValue(datas, df, 5, width_all, height_barChartView, yunit,left_ratio);
    }
    
    private Paint buildXLabelPaint(){
        
        Paint pt = new Paint();
        pt.setColor(Color.parseColor("#ffffff"));
        // Right-aligned, so the x given to drawText is where each label ends.
        pt.setTextAlign(Paint.Align.RIGHT);
        pt.setTextSize(DensityUtil.sp2px(mContext, 12));
        pt.setAntiAlias(true);
        pt.setStyle(Paint.Style.FILL);
        return pt;
    }
    
    
}
