/*
 * Draws a horizontal bar chart where each row of datas gets a band yunit pixels tall. The row's
 * title is right-aligned in the column left of yLeftEdge, a bar starts at yLeftEdge with a length
 * of value / maxValue of xWidth, and the formatted value sits just past the bar's end. setValue
 * supplies the data, scale and geometry and must come before a meaningful draw, because until then
 * every size is zero. A press picks the row under the finger, and the release reports its index to
 * the TableClickBarListener.
 */
package com.cyvonia.cam.android.mission.tableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvonia.cam.android.phone.util.CAMLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import com.cyvonia.cam.android.phone.util.DensityUtil;

public class BarChartViewHo extends View 
{
    
    private TableClickBarListener clickBarListener;
    private DecimalFormat df;
    private Paint vLinePaint;
    
    private Paint yLinePaint;
    private Paint yLabelpaint;
    private Paint barPaint;
    private Paint valuePaint;
    
    /**
     * Value that maps to a full-width bar, taken from setValue's scale-count argument.
     */
    private int maxValue;
    
    /**
     * Right margin of 25dp kept out of xWidth; the value text of a full-scale bar lands in it.
     */
    private float xRightEdge = 0;
    private float yLeftEdge = 0;
    private float width;
    private float height;
    /**
     * Bar area width: width minus yLeftEdge minus xRightEdge, e.g. 720 - 216 - 50 = 454.
     */
    private float xWidth;
    /*** 点击柱子是的数据索引 */
    private int currentShowValueIndex = -1;
    /***Y轴坐标点个数   */
    private int yAxisScaleCount = 5;
    private ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String,Object>>();
    /**
     * Row pitch in pixels; barBetween (yunit/3) is the gap above each bar, so with yunit 60 row
     * i's bar spans 60i+20 to 60i+60.
     */
    private int yunit;
    private int barBetween;
    /**
     * A field initializer runs after the View constructor has stored the context, so getContext()
     * here returns the one passed in.
     */
    private Context context = getContext();
    
    
    public BarChartViewHo(Context context)
    {
        super(context);
        this.init();
    }
    
    public BarChartViewHo(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.init();
    }
    
    private void init()
    {
        this.yLinePaint = new Paint();
        this.vLinePaint = new Paint();
        this.yLabelpaint = new Paint();
        this.barPaint = new Paint();
        this.valuePaint = new Paint();
        this.yLinePaint.setColor(Color.parseColor("#ffffff"));
        this.vLinePaint.setColor(Color.parseColor("#ffffff"));
        this.yLabelpaint.setColor(Color.parseColor("#787878"));
        this.yLabelpaint.setTextSize(DensityUtil.dip2px(context,12));
        this.yLabelpaint.setAntiAlias(true);
        this.barPaint.setColor(BarChartConst.COLORS[3]);
        this.valuePaint.setColor(Color.parseColor("#999999"));
        this.valuePaint.setTextSize(DensityUtil.dip2px(context,12));
        this.valuePaint.setAntiAlias(true);
    }
    
    /**
     * @param data
     *            集合 <br>
     *            {@link BarChartConst#TITLE}
     *            ,{@link BarChartConst#VALUE}
     *            ,{@link BarChartConst#COLOR}
     * @param width
     *            宽
     * @param height
     *            高
     * @param left_ratio
     *            分割线占宽的比例
     */
    public void setValue(ArrayList<HashMap<String, Object>> data, DecimalFormat df,
            int xAxisScaleCount, int width, int height,int yunit, float left_ratio)
    {
        this.datas = data;
        this.df=df;
        // With 5 here, a value of 2 fills 2/5 of xWidth.
        this.maxValue =xAxisScaleCount;
        this.width = width;
        this.height = height;
        this.yunit =yunit ;
        // Integer division: yunit 50 gives a 16px gap and 34px bars.
        this.barBetween= yunit/3;
        this.xRightEdge = DensityUtil.dip2px(context, 25);
        // E.g. width 720 and left_ratio 0.3 put the axis at 216px; titles must fit to its left.
        this.yLeftEdge = width * left_ratio;
        this.xWidth = width - xRightEdge - yLeftEdge;
        // Only schedules a redraw; drawing happens later in onDraw.
        this.invalidate();
        
    }
    
    public void setClickBarListener(TableClickBarListener listener)
    {
        this.clickBarListener = listener;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Bars come last, so they paint over the axis and grid lines they cross.
        drawYAxis(canvas);// 画Y轴
        drawXScale(canvas);// 画y轴分度值线
        drawYLabel(canvas);// 画title
        drawBar(canvas);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            int y = (int)event.getY();
            // Cleared first, so a press outside every row leaves no selection for ACTION_UP to
            // report.
            this.currentShowValueIndex = -1;
            // Hit test uses the same row geometry as drawBar, so a touch outside every row
            // selects no bar.
            for (int i = 0; i < datas.size(); i++)
            {
                // The hit band runs from top_y to top_y + yunit, taller than the drawn bar by
                // barBetween, so neighbouring bands share an edge and the break gives that edge to
                // the lower index.
                int top_y = i * yunit + barBetween;
                int bottom_y = top_y +yunit;
                CAMLog.e("tabletag","onTouchEvent=(y="+y+" top_y=,"+top_y+", bottom_y="+bottom_y+")");
                if (y <= bottom_y && y >= top_y)
                {
                    this.currentShowValueIndex=i;
                    break;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (event.getAction() != MotionEvent.ACTION_CANCEL &&
                    clickBarListener != null)
            {
                // Rejects the -1 left by a miss and any index past the end of the current list.
                if (datas.size() >= currentShowValueIndex + 1
                        && currentShowValueIndex >= 0)
                {
                    HashMap<String,Object> hashMap = datas.get(currentShowValueIndex);
                    if (hashMap != null)
                    {
                        clickBarListener.onClickBar(currentShowValueIndex);
                        CAMLog.e("barview", "点击柱子  currentShowValueIndex="+currentShowValueIndex);
                    }
                }
            }
            break;
        }
        // Returning true for every event, the press included, is what lets the view receive the
        // matching ACTION_UP.
        return true;
    }
    
    private void drawYLabel(Canvas canvas)
    {
        // Shadows the height field; this is the bar height, so the title is centred on the bar
        // rather than on the whole row.
        int height = yunit - barBetween;
        Paint.FontMetrics fontMetrics = yLabelpaint.getFontMetrics();
        // 文字高度
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        for (int i = 0; i < datas.size(); i++)
        {
            HashMap<String,Object> data = datas.get(i);
            String title = (String)data.get(BarChartConst.TITLE);
            int top = i * yunit + barBetween;
            
            // Titles get yLeftEdge minus 20dp, leaving a gap before the axis.
            int maxWidth = (int)(yLeftEdge
                    - DensityUtil.dip2px(context,20));
            float titleW = BarChartUtil.getStringWidth(yLabelpaint, title);
            if (titleW < maxWidth)
            {
                // Prepends spaces until the title reaches maxWidth, which right-aligns it to
                // within one space's width.
                while (titleW < maxWidth)
                {
                    title = " "+title;
                    titleW = BarChartUtil.getStringWidth(yLabelpaint, title);
                }
            }
            else
            {
                String temp = "";
                // Width is measured before each character is added, so temp can exceed maxWidth by
                // one character. With maxWidth 100 and 30px characters, the text grows to four
                // characters, the fifth check sees 120, and the result is the first three plus
                // "...". A title that only passes maxWidth with its last character is kept whole.
                for (int j = 0; j < title.length(); j++)
                {
                    String word = Character.toString(title.charAt(j));
                    float tempW = BarChartUtil.getStringWidth(yLabelpaint, temp);
                    if (tempW <= maxWidth)
                    {
                        temp += word;
                    }
                    else
                    {
                        temp = temp.substring(0, temp.length() - 1) + "...";
                        break;
                    }
                }
                title = temp;
            }
            // Baseline is the bar's vertical middle plus half the text height, less 3px, which
            // roughly centres the glyphs on the bar.
            canvas.drawText(title,
                    0,
                    top+(height/2) +(textHeight/2)-3, yLabelpaint);
        }
    }
    
    private void drawBar(Canvas canvas)
    {
        //柱子高度
        int height = yunit - barBetween;
        
        // Declared outside the loop, so a row without a color key reuses the color of the last
        // earlier row that had one; COLORS[3] applies only until the first colored row.
        int barColor = BarChartConst.COLORS[3];
        int i = 0;
        for (HashMap<String,Object> data : datas)
        {
            /* x坐标对应的值 */
            Object object = data.get(BarChartConst.VALUE);
            // Rows with no numeric value draw nothing and do not advance i, so the next drawn bar
            // takes their slot.
            if (null == object)
            {
                continue;
            }
            double xValue = 0;
            if (object instanceof Double)
            {
                xValue = (Double)object;
            }
            else if (object instanceof Integer)
            {
                int i_temp = (Integer)object;
                xValue = i_temp * 1.0;
            }
            else if (object instanceof Float)
            {
                float f = (Float)object;
                xValue = f * 1.0;
            }
            else
            {
                continue;
            }
            
            if(data.containsKey("color")){
                // The value is unboxed as an Integer, so it must be a packed color like the COLORS
                // entries.
                barColor = (Integer)data.get("color");
            }
            barPaint.setColor(barColor);
            // maxValue 0 gives a zero-length bar instead of a division by zero. Values above
            // maxValue run past xWidth into the right margin; with maxValue 5 and xWidth 454, a
            // value of 2 ends 181.6px right of yLeftEdge.
            double percentage_of_X = (maxValue == 0) ? 0 : xValue / maxValue;
            int top_y = i * yunit + barBetween;
            int bottom_y = top_y + height;//柱状图和title垂直中间为分界线而画
            
             
            
            float end_of_bar_X =(float)(percentage_of_X  * xWidth)+ yLeftEdge;
             canvas.drawRect(yLeftEdge, top_y, end_of_bar_X, bottom_y, barPaint);
             CAMLog.e("tabletag", "drawBar=(" + yLeftEdge+"," + top_y+","+end_of_bar_X+","+bottom_y+")");
             //文本y坐标不能是底部，而是中间
             int value_y_temp = top_y+height/2;
             // Without a DecimalFormat, the value prints whole or with one decimal via
             // BarChartUtil.
             String valueDes = null ==df? BarChartUtil
                     .formatDoubleValue(xValue):BarChartUtil
                     .formatDoubleValue(df,xValue);
             // Value text starts 10px right of the bar end, at the bar's vertical middle.
             drawXValue(canvas, valueDes, valuePaint, value_y_temp,end_of_bar_X+10);
            i++;
        }
    }
    
    private void drawXValue(Canvas canvas, String str, Paint pt,
            int y_bar_bottom_end, float x_bar_right_end)
    {
        // Measures with yLabelpaint rather than pt; both use 12dp text, so the centring offset
        // suits the value paint.
        Paint.FontMetrics fontMetrics = yLabelpaint.getFontMetrics();
        // 文字高度
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        canvas.drawText(str, x_bar_right_end, y_bar_bottom_end+textHeight/2-3, pt);
    }
    
    private void drawXScale(Canvas canvas)
    {
        // Five equal columns. Lines start at i = 1 because drawYAxis already draws x = yLeftEdge,
        // and the last one lands on the bar area's right end: with xWidth 500 they fall at
        // yLeftEdge + 100, 200, 300, 400 and 500.
        float split_width = xWidth/ yAxisScaleCount;
        float x;
        for (int i = 1; i < yAxisScaleCount+1; i++)
        {
            x = yLeftEdge + i * split_width;
            canvas.drawLine(x, 0, x, height, vLinePaint);
        }
    }
    
    private void drawYAxis(Canvas canvas)
    {
        canvas.drawLine(yLeftEdge, 0, yLeftEdge, height, yLinePaint);
        CAMLog.e("barview", "画y轴=("+yLeftEdge+",0,"+yLeftEdge+","+height+")");
    }
    
    /**
     * Receives the index into datas of the row that was pressed and then released on.
     */
    public interface TableClickBarListener
    {
        public void onClickBar(int i);
    }
    
}
