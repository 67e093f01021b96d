package com.cyvonia.cam.android.register.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.cyvonia.cam.android.phone.R;

/**
 * 可左滑露出“删除”的列表行：内容视图在左，删除区（slide_view_merge 中的 holder）在右侧屏幕外。
 * 触摸由 ListViewCompat 通过 onRequireTouchEvent 转来。
 */
public class SlideView extends LinearLayout {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    private static final int TAN = 2;

    private LinearLayout mViewContent;
    private View mHolder;
    private Scroller mScroller;
    private OnSlideListener mOnSlideListener;
    private int mHolderWidth;
    private int mLastX = 0;
    private int mLastY = 0;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    public SlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        mHolderWidth = Math.round(80 * context.getResources().getDisplayMetrics().density);
        View.inflate(context, R.layout.slide_view_merge, this);
        mViewContent = (LinearLayout) findViewById(R.id.view_content);
        mHolder = findViewById(R.id.holder);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 内容占满一行，删除区排在其后（屏幕外）
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mViewContent.getLayoutParams().width = width;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width + mHolderWidth,
                MeasureSpec.EXACTLY), heightMeasureSpec);
        setMeasuredDimension(width, getMeasuredHeight());
    }

    public void setContentView(View view) {
        mViewContent.addView(view, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /** 收起删除区 */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    /** 立即复位（不带动画），用于行被复用时 */
    public void reset() {
        mScroller.abortAnimation();
        scrollTo(0, 0);
    }

    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = getScrollX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            if (mOnSlideListener != null) {
                mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
            }
            break;
        case MotionEvent.ACTION_MOVE: {
            int deltaX = x - mLastX;
            int deltaY = y - mLastY;
            if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
                break;
            }
            int newScrollX = scrollX - deltaX;
            if (newScrollX < 0) {
                newScrollX = 0;
            } else if (newScrollX > mHolderWidth) {
                newScrollX = mHolderWidth;
            }
            scrollTo(newScrollX, 0);
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            int newScrollX = 0;
            if (scrollX - mHolderWidth * 0.75 > 0) {
                newScrollX = mHolderWidth;
            }
            smoothScrollTo(newScrollX);
            if (mOnSlideListener != null) {
                mOnSlideListener.onSlide(this, newScrollX == 0 ? SLIDE_STATUS_OFF
                        : SLIDE_STATUS_ON);
            }
            break;
        }
        default:
            break;
        }
        mLastX = x;
        mLastY = y;
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}
