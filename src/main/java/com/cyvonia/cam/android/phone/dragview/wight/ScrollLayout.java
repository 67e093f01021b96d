package com.cyvonia.cam.android.phone.dragview.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.dragview.adapter.ScrollAdapter;
import com.cyvonia.cam.android.phone.dragview.intf.OnDataChangeListener;

/**
 * 分页的功能格子：每页 colCount × rowCount 个，左右滑动翻页。
 * 长按进入编辑模式，编辑模式下点删除标记删去该功能。
 */
public class ScrollLayout extends ViewGroup {

    public interface OnAddOrDeletePage {
        void onAddOrDeletePage(int pageSize, boolean isAdd);

        void delFucntion(int idx);

        int getSize();
    }

    public interface OnPageChangedListener {
        void onPage2Other(int oldSelect, int newSelect);
    }

    public interface OnEditModeListener {
        void onEdit(boolean isEdit);
    }

    private static final int SNAP_VELOCITY = 600;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private float mLastMotionX;
    private float mDownX;
    private boolean mDragging;

    private ScrollAdapter mAdapter;
    private OnAddOrDeletePage onAddPage;
    private OnPageChangedListener pageChangedListener;
    private OnEditModeListener editModeListener;
    private ScrollView parentScrollView;

    private int colCount = 4;
    private int rowCount = 2;
    private int functionSize;
    private int mCurScreen;
    private int mode;
    private boolean isEditting;
    private int pageCount;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setParentScrollView(ScrollView scrollView) {
        parentScrollView = scrollView;
    }

    public void setOnAddPage(OnAddOrDeletePage listener) {
        onAddPage = listener;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListener = listener;
    }

    public void setOnEditModeListener(OnEditModeListener listener) {
        editModeListener = listener;
    }

    public void setSaAdapter(ScrollAdapter adapter) {
        mAdapter = adapter;
        mAdapter.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void ondataChange() {
                refreView();
            }
        });
    }

    public void setFunctionSize(int size) {
        functionSize = size;
    }

    public void setColCount(int count) {
        colCount = count;
    }

    public void setRowCount(int count) {
        rowCount = count;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEditting(boolean editting) {
        isEditting = editting;
    }

    /** 回到非拖动的初始状态 */
    public void setdefault(boolean reset) {
        if (reset) {
            mDragging = false;
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
        }
    }

    /** 按适配器重建所有格子 */
    public void refreView() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        int perPage = colCount * rowCount;
        int newPageCount = (count + perPage - 1) / perPage;
        if (pageCount != 0 && newPageCount != pageCount && onAddPage != null) {
            onAddPage.onAddOrDeletePage(newPageCount, newPageCount > pageCount);
        }
        pageCount = newPageCount;
        for (int i = 0; i < count; i++) {
            final int idx = i;
            View child = mAdapter.getView(i, null, this);
            child.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isEditting || mAdapter.getItem(idx).getType() == 999
                            || mAdapter.getItem(idx).getType() == -1) {
                        return false;
                    }
                    isEditting = true;
                    mode = 1;
                    if (editModeListener != null) {
                        editModeListener.onEdit(true);
                    }
                    return true;
                }
            });
            View del = child.findViewById(R.id.scroll_item_del);
            if (del != null) {
                del.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onAddPage != null) {
                            onAddPage.delFucntion(idx);
                        }
                    }
                });
            }
            addView(child);
        }
        if (mCurScreen >= Math.max(pageCount, 1)) {
            mCurScreen = Math.max(pageCount - 1, 0);
        }
        requestLayout();
    }

    /** 编辑模式下显示删除标记 */
    public void showDel(boolean show) {
        isEditting = show;
        if (mAdapter != null) {
            mAdapter.setEdit(show);
        }
    }

    /** 滑到最后一个功能（含“添加”）所在的页 */
    public void snapToScreen() {
        int perPage = colCount * rowCount;
        snapToScreen(functionSize / perPage);
    }

    private void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, Math.max(pageCount - 1, 0)));
        int width = getWidth();
        int delta = whichScreen * width - getScrollX();
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        if (whichScreen != mCurScreen && pageChangedListener != null) {
            pageChangedListener.onPage2Other(mCurScreen, whichScreen);
        }
        mCurScreen = whichScreen;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cellW = width / colCount;
        int cellH = height / rowCount;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellH, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int cellW = width / colCount;
        int cellH = (b - t) / rowCount;
        int perPage = colCount * rowCount;
        for (int i = 0; i < getChildCount(); i++) {
            int page = i / perPage;
            int inPage = i % perPage;
            int x = page * width + (inPage % colCount) * cellW;
            int y = (inPage / colCount) * cellH;
            getChildAt(i).layout(x, y, x + cellW, y + cellH);
        }
        scrollTo(mCurScreen * width, 0);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastMotionX = ev.getX();
            mDragging = !mScroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                mDragging = true;
            }
            break;
        default:
            mDragging = false;
            break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mLastMotionX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            if (parentScrollView != null) {
                parentScrollView.requestDisallowInterceptTouchEvent(true);
            }
            int deltaX = (int) (mLastMotionX - x);
            mLastMotionX = x;
            scrollBy(deltaX, 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mVelocityTracker.computeCurrentVelocity(1000);
            int velocityX = (int) mVelocityTracker.getXVelocity();
            if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                snapToScreen(mCurScreen - 1);
            } else if (velocityX < -SNAP_VELOCITY && mCurScreen < pageCount - 1) {
                snapToScreen(mCurScreen + 1);
            } else {
                int width = Math.max(getWidth(), 1);
                snapToScreen((getScrollX() + width / 2) / width);
            }
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            mDragging = false;
            if (parentScrollView != null) {
                parentScrollView.requestDisallowInterceptTouchEvent(false);
            }
            break;
        default:
            break;
        }
        return true;
    }
}
