/*
 * Lays out child views left to right and starts a new row whenever the next child's
 * margin-inclusive width would push the current row past the width in the measure spec. onMeasure
 * splits the children into rows and stores them in mAllViews, storing each row's height (its
 * tallest child) in mLineHeight at the same index. onLayout reads both lists in order, so it
 * depends on the state left by the latest onMeasure pass. Each child must carry MarginLayoutParams
 * because both passes cast to that type.
 */
package com.cyvonia.cam.android.flowcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动换行的ViewGroup
 */
public class FlowGroupView extends ViewGroup
{

    /**
     * 存储所有的view
     */
    private List<List<View>> mAllViews = new ArrayList<List<View>>();
    /**
     * 每一行的高度
     */
    private List<Integer> mLineHeight = new ArrayList<Integer>();

    private String TAG="TAG";

    public FlowGroupView(Context context)
    {
        super(context);
    }

    public FlowGroupView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FlowGroupView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Both lists are rebuilt on every measure pass; without clearing them, rows from earlier
        // passes would remain and onLayout would place the same children again.
        mAllViews.clear();
        mLineHeight.clear();

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int cCount = getChildCount();

        // 存储每一行所有的childView
        List<View> lineViews = new ArrayList<View>();

        // 记录每一行的宽度
        int lineWidth = 0;
        // 当前行的高度(行内最高的子View)
        int lineHeight = 0;
        // 子View占据的高度
        int childHeight = 0;
        // 得到内容的高
        int height = 0;
        // 得到内容的宽
        int width = 0;

        // 遍历所有的childView
        for (int i = 0; i < cCount; i++)
        {
            // measureChild derives the child's spec from this view's specs minus its padding only;
            // the child's margins are added separately below.
            View child = getChildAt(i);
            // 测量子View的宽高
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            // 得到LayoutParams
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();
            // 子View占据的宽度
            int childWidth = child.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;
            // Height of this child; a row's recorded height is the tallest child in that row.
            childHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;

            // 换行时候
            if (lineWidth + childWidth > sizeWidth)
            {
                // Width is a running maximum of the widths of all closed rows.
                width = Math.max(width, lineWidth);
                // 记录当前行的Views
                mAllViews.add(lineViews);
                // 记录行高
                mLineHeight.add(lineHeight);
                // The closing row's height is added when the row closes.
                height += lineHeight;
                // 重置view的集合
                lineViews = new ArrayList<View>();
                // The child that did not fit opens the new row. For example, with sizeWidth 300, a
                // row at 250 and a child 80 wide, 330 exceeds 300, so the row closes at width 250
                // and the new row starts at 80.
                lineViews.add(child);
                // 重置lineWidth
                lineWidth = childWidth;
                // The new row's height starts from this child alone and grows in the else branch
                // as more children join it.
                lineHeight = childHeight;
            } else
            { // 未换行
                lineViews.add(child);
                // 叠加行宽
                lineWidth = lineWidth + childWidth;
                // A row is as tall as its tallest margin-inclusive child, so shorter children
                // leave space below them.
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // 如果是最后一个,则将当前lineWidth和子View宽度做比较
            if (i == cCount - 1)
            {
                // The last row is never closed by a wrap, so its width and height are folded into
                // the totals here.
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }

        // The still-open row is recorded after the loop; with no children this adds one empty row
        // of height 0, and width and height stay 0.
        mLineHeight.add(lineHeight);
        mAllViews.add(lineViews);
        // Only EXACTLY uses the spec size; AT_MOST and UNSPECIFIED both report the measured
        // content size.
        setMeasuredDimension(
                (modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width
                        ,(modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height
                        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Positions are relative to this view's own origin; l, t, r, b and padding are not used.
        int left = 0;
        List<View> linePara = new ArrayList<View>();
        int top = 0;

        int lineNums = mAllViews.size();
        for (int i = 0; i < lineNums; i++)
        {
            // 当前行的所有的view
            List<View> lineViews = mAllViews.get(i);
           
            // 当前行的高度
            int lineHeight = mLineHeight.get(i);
            // 遍历当前所有的view
            for (int j = 0; j < lineViews.size(); j++)
            {
                View child = lineViews.get(j);
                // GONE children are neither placed nor moved along the row by left.
                if (child.getVisibility() == View.GONE)
                {
                    continue;
                }
                // 计算childView的left,top,right,bottom
                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                // Each child is top-aligned within its row and offset by its own margins.
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);

                // left advances by the same margin-inclusive width used in onMeasure, so rows
                // break where measuring decided.
                left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin
                        ;
            }
            // The next row starts below the recorded height of this row, at the left edge.
            top += lineHeight;
            left = 0;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        // Children inflated from XML get MarginLayoutParams so that the casts in onMeasure and
        // onLayout succeed.
        return new MarginLayoutParams(getContext(), attrs);
    }
}
