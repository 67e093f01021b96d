/*
 * Custom View that draws a pie-style progress indicator sized to the smaller side of the view. On
 * each onDraw it re-reads its width and height and derives a radius from them. When isDrawArc is
 * set, it paints a green wedge from startAngle across sweepAngle, then a grey wedge of the same
 * angles inset by rimWidth, and finally strokes a grey circle outline. Every constructor builds
 * the paints through defaultPaint. The angle, distance, text and paint setters call invalidate,
 * but the colour setters and setDrawArc do not, so those changes appear only at the next redraw.
 */
package com.cyvonia.cam.android.mission.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class PieView extends View {
    // 外布局的大小
    private float width;// 宽
    private float height;// 高

    /**
     * When false, onDraw paints only the circle outline. Changing it through setDrawArc does not
     * request a redraw.
     */
    public boolean isDrawArc;
    private Paint mArcPaint;
    private Paint mSectorPaint;
    private Paint mSectorPaint2;
    private Paint mInnerPaint;
    private Paint mTextPaint;
    private Paint mLinPaint;

    /**
     * Filled only by widgetArgument2 and read only by getDiameter2, which onDraw uses for radius2.
     */
    private float width2;
    private float height2;

    public void setDrawArc(boolean isDrawArc) {
        this.isDrawArc = isDrawArc;
    }

    /**
     * Angles are in degrees as Canvas.drawArc takes them: 0 is at three o'clock and angles grow
     * clockwise, so 270 starts at the top. The sweep is 0, so no wedge shows until setAngle is
     * called.
     */
    private int startAngle = 270;
    private int sweepAngle = 0;
    private int distance = 13;
    private String text = "0人";
    /**
     * Size in pixels as Paint.setTextSize takes it; it is also the size kept when setText is given
     * 0.
     */
    private int textSize = 50;

    public PieView(Context context) {
        super(context);
        defaultPaint();
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultPaint();
    }

    public PieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultPaint();
    }

    /**
     * Serves as the outline's stroke width and as the inset of the grey wedge. The stroke width is
     * copied only once, in defaultPaint, so changing this field later moves the inset but not the
     * stroke.
     */
    int rimWidth = 2;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size is re-read on every draw, so layout changes take effect without a size-change hook.
        widgetArgument();
        // Worked example: a 300x200 view gives diameter 200, radius 100 and centre (150,100).
        // rectF then spans (50,0) to (250,200), and rectF2, with rimWidth 2, spans (52,2) to
        // (248,198).
        float radius = getDiameter() / 2;
        float radius2 = getDiameter2() / 2;
        float textWidth = this.getTextLength(mTextPaint, text);
        float textHeight = this.getTextHeight(mTextPaint);

        // 减去圆圈线宽 使其占用显示空间不超过View坐标轴
        RectF rectF2 = new RectF(width / 2 - radius + rimWidth, height / 2
                - radius + rimWidth, width / 2 + radius - rimWidth, height / 2 + radius
                - rimWidth);

        RectF rectF = new RectF(width / 2 - radius, height / 2 - radius, width
                / 2 + radius, height / 2 + radius);

        // The green sector is drawn first on the full rectangle, then the grey sector on the inset
        // one. The order leaves a green rim that is rimWidth wide.
        if (isDrawArc) {
            // With useCenter set to true, each arc is closed through the centre, giving a filled
            // wedge rather than a band.
            canvas.drawArc(rectF, startAngle, sweepAngle, true, mSectorPaint2);
            canvas.drawArc(rectF2, startAngle, sweepAngle, true, mSectorPaint);
        }
        // The outline is stroked centred on radius, so with rimWidth 2 it spans radius-1 to
        // radius+1. It therefore covers the outer half of the green rim.
        canvas.drawCircle(width / 2, height / 2, radius, mInnerPaint);
    }

    /**
     * @Title: defaultPaint
     * @Description 为成员变量赋值
     * @return void 返回类型
     */
    private void defaultPaint() {
        // Every paint here is antialiased. The text paint starts transparent and turns black only
        // in setText.
        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setStyle(Paint.Style.FILL);
        mArcPaint.setColor(Color.rgb(230, 230, 230));
        mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerPaint.setStyle(Paint.Style.STROKE);
        mInnerPaint.setColor(Color.rgb(230, 230, 230));
        mInnerPaint.setStrokeWidth(rimWidth);

        mSectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSectorPaint.setStyle(Paint.Style.FILL);
        mSectorPaint.setColor(Color.rgb(230, 230, 230));

        mSectorPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSectorPaint2.setStyle(Paint.Style.FILL);
        // Only this paint is green; every other default paint except the text paint uses the same
        // light grey, rgb 230,230,230.
        mSectorPaint2.setColor(Color.rgb(6, 163, 87));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.TRANSPARENT);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTypeface(Typeface.MONOSPACE);

        mLinPaint = new Paint();
        mLinPaint.setStyle(Paint.Style.STROKE);
        mLinPaint.setColor(Color.rgb(230, 230, 230));
        mLinPaint.setStrokeWidth(3);
        mLinPaint.setAntiAlias(true);
    }

    /**
     * @Title: widgetArgument
     * @Description 获取外布局的长高
     * @return void 返回类型
     */
    private void widgetArgument() {
        // Both values are 0 before layout, so a draw at that point gives radius 0 and nothing
        // visible.
        width = (float) getWidth();
        height = (float) getHeight();
    }

    private void widgetArgument2() {
        width2 = (float) getWidth();
        height2 = (float) getHeight();
    }

    /**
     * @Title: getDiameter
     * @Description 获取外布局的长或高的较小值
     * @return float 返回类型
     */
    private float getDiameter() {
        float diam;

        // Ties go to width. For example, 120x80 gives 80, so the pie fits the shorter side.
        diam = (width <= height ? width : height);
        return diam;
    }

    private float getDiameter2() {
        float diam;
        diam = (width2 <= height2 ? width2 : height2);
        return diam;
    }

    /**
     * @Title: setAngle
     * @Description 重新设置扇形角度
     * @param sweepAngle
     * @return void 返回类型
     */
    public void setAngle(int sweepAngle) {
        // Only the sweep changes, and startAngle keeps its last value. From the default 270,
        // setAngle(90) fills the top-right quarter. invalidate must be called on the UI thread, so
        // these setters belong there.
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    public void setAngle(int startAngle, int sweepAngle) {
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    /**
     * @Title: setDistance
     * @Description 重新设置距离
     * @param distance
     * @return void 返回类型
     */
    public void setDistance(int distance) {
        this.distance = distance;
        invalidate();
    }

    /**
     * @Title: setText
     * @Description 重新设置文字和字体大小
     * @param text
     * @param textSize
     * @return void 返回类型
     */
    public void setText(String text, int textSize) {
        this.text = text;
        // A size of 0 keeps the current size: after a size of 50, setText(s, 0) leaves it at 50.
        // Every call also turns the text paint black.
        this.textSize = textSize == 0 ? this.textSize : textSize;
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(this.textSize);
        invalidate();
    }

    /**
     * @Title: setPaint
     * @Description 重新设置画笔
     * @param mArcPaint
     * @param mSectorPaint
     * @param mInnerPaint
     * @param mTextPaint
     * @param mLinPaint
     * @return void 返回类型
     */
    public void setPaint(Paint mArcPaint, Paint mSectorPaint,
            Paint mInnerPaint, Paint mTextPaint, Paint mLinPaint) {
        // A null argument keeps the current paint, so setPaint(null, p, null, null, null) swaps
        // only the grey wedge paint. Passed paints are held by reference, so later changes to them
        // affect this view. The green wedge paint cannot be replaced here.
        this.mArcPaint = mArcPaint == null ? this.mArcPaint : mArcPaint;
        this.mSectorPaint = mSectorPaint == null ? this.mSectorPaint
                : mSectorPaint;
        this.mInnerPaint = mInnerPaint == null ? this.mInnerPaint : mInnerPaint;
        this.mTextPaint = mTextPaint == null ? this.mTextPaint : mTextPaint;
        this.mLinPaint = mLinPaint == null ? this.mLinPaint : mLinPaint;
        invalidate();
    }

    /**
     * @Title: setPaintColor
     * @Description 重新设置画笔颜色
     * @param mArcPaintColor
     * @param mSectorPaintColor
     * @param mInnerPaintColor
     * @param mTextPaintColor
     * @param mLinPaintColor
     * @return void 返回类型
     */
    public void setPaintColor(int mArcPaintColor, int mSectorPaintColor,
            int mInnerPaintColor, int mTextPaintColor, int mLinPaintColor) {
        // A value of 0 means keep the current colour, so Color.TRANSPARENT, which is 0, cannot be
        // set this way. No redraw is requested.
        if (mArcPaintColor != 0)
            mArcPaint.setColor(mArcPaintColor);
        if (mSectorPaintColor != 0)
            mSectorPaint.setColor(mSectorPaintColor);
        if (mInnerPaintColor != 0)
            mInnerPaint.setColor(mInnerPaintColor);
        if (mTextPaintColor != 0)
            mTextPaint.setColor(mTextPaintColor);
        if (mLinPaintColor != 0)
            mLinPaint.setColor(mLinPaintColor);
    }

    /**
     * The second colour goes to the outline paint, not the green wedge. The same rule applies: 0
     * is skipped and no redraw is requested.
     */
    public void setPaintColor(int mSectorPaintColor, int mSectorPaintColor2) {
        if (mSectorPaintColor != 0)
            mSectorPaint.setColor(mSectorPaintColor);
        if (mSectorPaintColor2 != 0)
            mInnerPaint.setColor(mSectorPaintColor2);
    }

    /**
     * @Title: getTextLength
     * @Description 字数的长度
     * @param paint
     * @param text
     * @return float 返回类型
     */
    private float getTextLength(Paint paint, String text) {
        float length;
        // The width is measured at the paint's current text size, in pixels.
        length = paint.measureText(text);

        return length;
    }

    /**
     * @Title: getTextHeight
     * @Description 字体的高度
     * @param paint
     * @return float 返回类型
     */
    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent gives the full line height. For example, an
        // ascent of -40 and a descent of 10 give 50.
        return fm.descent - fm.ascent;
    }
}
