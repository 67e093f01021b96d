package com.cyvonia.cam.android.communication.swipelay;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 向左滑动露出底部操作区（如删除）的条目。第一个子视图是底部操作区（靠右），
 * 最后一个子视图是表面内容。
 */
public class SwipeLayout extends FrameLayout {

    private static final int ANIM_DURATION = 200;

    private boolean mSwipeEnabled = true;
    private boolean mOpened = false;
    private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 滑动时的回调 */
    public interface SwipeListener {
        public void onStartOpen(SwipeLayout layout);

        public void onOpen(SwipeLayout layout);

        public void onClose(SwipeLayout layout);
    }

    public void addSwipeListener(SwipeListener l) {
        mListeners.add(l);
    }

    public void removeSwipeListener(SwipeListener l) {
        mListeners.remove(l);
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
        if (!enabled) {
            close(false);
        }
    }

    public boolean isSwipeEnabled() {
        return mSwipeEnabled;
    }

    public boolean isOpened() {
        return mOpened;
    }

    private View getSurfaceView() {
        return getChildCount() >= 2 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() >= 2 ? getChildAt(0) : null;
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            // 底部操作区靠右
            int w = getWidth();
            int bw = bottomView.getMeasuredWidth();
            bottomView.layout(w - bw, bottomView.getTop(), w, bottomView.getBottom());
        }
        View surface = getSurfaceView();
        if (surface != null && (mAnimator == null || !mAnimator.isRunning()) && !mDragging) {
            surface.setTranslationX(mOpened ? -getDragDistance() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || getSurfaceView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mStartOffset = getSurfaceView().getTranslationX();
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                // 只朝本条目能动的方向（关着向左、开着向右）开始拖动，另一方向留给外层（如 ViewPager 翻页）
                if (canScrollHorizontally(dx < 0 ? 1 : -1)) {
                    startDrag();
                }
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }

    /** 外层 ViewPager 把能打开（向左）或关上（向右）本条目的拖动留给本条目 */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return mSwipeEnabled && getDragDistance() > 0 && (direction > 0 ? !mOpened : mOpened);
    }

    private void startDrag() {
        mDragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (!mOpened) {
            for (SwipeListener l : new ArrayList<SwipeListener>(mListeners)) {
                l.onStartOpen(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getSurfaceView();
        if (!mSwipeEnabled || surface == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mStartOffset = surface.getTranslationX();
            return true;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - mDownX;
            if (!mDragging && Math.abs(dx) > mTouchSlop && canScrollHorizontally(dx < 0 ? 1 : -1)) {
                startDrag();
            }
            if (mDragging) {
                float offset = Math.max(-getDragDistance(), Math.min(0, mStartOffset + dx));
                surface.setTranslationX(offset);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                mDragging = false;
                if (-surface.getTranslationX() > getDragDistance() / 2f) {
                    open(true);
                } else {
                    close(true);
                }
                return true;
            }
            if (!mOpened && ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - mDownX) <= mTouchSlop) {
                performAdapterViewItemClick();
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    /** 未拖动的轻点交给所在列表的条目点击（条目由本视图接住了触摸） */
    private void performAdapterViewItemClick() {
        ViewParent p = getParent();
        while (p != null && !(p instanceof AdapterView)) {
            p = p.getParent();
        }
        if (p != null) {
            AdapterView<?> list = (AdapterView<?>) p;
            int position = list.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                        list.getItemIdAtPosition(position));
            }
        }
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        boolean changed = !mOpened;
        mOpened = true;
        moveTo(-getDragDistance(), smooth);
        if (changed) {
            for (SwipeListener l : new ArrayList<SwipeListener>(mListeners)) {
                l.onOpen(this);
            }
        }
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        boolean changed = mOpened;
        mOpened = false;
        moveTo(0, smooth);
        if (changed) {
            for (SwipeListener l : new ArrayList<SwipeListener>(mListeners)) {
                l.onClose(this);
            }
        }
    }

    private void moveTo(float target, boolean smooth) {
        final View surface = getSurfaceView();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (surface == null) {
            return;
        }
        if (!smooth) {
            surface.setTranslationX(target);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(surface.getTranslationX(), target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                surface.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }
}
