/*
 * A ListView that adds a pull-down header for refresh and a footer for loading more rows, and
 * reports both to an OnRefreshListener. Header progress is kept in mRefreshState and footer
 * progress in mLoadMoreState. onTouchEvent and onScroll move those states forward: onScroll is
 * registered on the list itself in init and reacts while the user drags or flings, while
 * onTouchEvent acts when the finger is lifted. The header is hidden by giving it a negative top
 * padding of its own height and selecting position 1. After a refresh or load-more, the caller
 * must call onRefreshComplete or onLoadMoreComplete, which reset the views and states so the next
 * gesture can start.
 */
package com.cyvonia.cam.android.phone.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

/**
 * Acts as its own scroll listener, so scroll callbacks drive the header and footer states, and any
 * outside listener stored in mOnScrollListener is called first.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener
{

    /**
     * Values 1 to 4 are the header states kept in mRefreshState; TAP_TO_LOADMORE, lOADMOREING and
     * PREPARE_lOADMORE are the footer states kept in mLoadMoreState.
     */
    private static final int TAP_TO_REFRESH = 1;
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;
    private static final int TAP_TO_LOADMORE = 5;
    private static final int PULL_TO_LOADMORE = 6;
    private static final int RELEASE_TO_LOADMORE = 7;
    private static final int lOADMOREING = 8;
    /**
     * TAP_TO_LOADMORE while the list bottom is not reached, PREPARE_lOADMORE once onScroll has
     * armed the footer, lOADMOREING from the moment the listener is asked for more rows until
     * onLoadMoreComplete.
     */
    private int mLoadMoreState;
    private static final int PREPARE_lOADMORE = 0;
    private int mRefreshState;
    private LinearLayout mRefreshView;
    private ImageView mRefreshViewImage;
    private TextView mRefreshViewText;
    private ProgressBar mRefreshViewProgress;
    /**
     * Measured once in init; serves both as the hide offset (top padding of minus this value) and
     * as the base of the pull and release thresholds in onScroll and onTouchEvent.
     */
    private int mRefreshViewHeight;
    /**
     * Restored by resetHeaderPadding; setHeaderFooterPadding replaces only the top and bottom
     * values.
     */
    private int mRefreshOriginalTopPadding;
    private int mRefreshOriginalBottomPadding;
    private int mRefreshOriginalLeftPadding;
    private int mRefreshOriginalRightPadding;
    /**
     * Written by onScrollStateChanged and read by onScroll to tell touch scrolling from flinging.
     */
    private int mCurrentScrollState;

    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;
    /**
     * Raw screen Y of the last ACTION_DOWN, the origin for the pull distance.
     */
    private int mLastMotionY;
    /**
     * Set when a fling reaches the top, so later fling frames keep hiding the header; each touch
     * event clears it again.
     */
    private boolean mBounceHack;
    private boolean isBottom;
    /**
     * Gates footer clicks and arming in onScroll; cancelLoadMore clears it and the completion
     * calls set it from their append flag.
     */
    private boolean isEnableLoadMore;
    private OnScrollListener mOnScrollListener;
    private OnRefreshListener mOnRefreshListener;
    private LinearLayout mLoadMoreView;
    private TextView mLoadMoreTextView;
    private ProgressBar mLoadMoreProgressBar;
    private int mLoadMoreViewHeight;
    private int mLoadMoreOriginalTopPading;
    private int mLoadMoreOriginalBottomPading;
    private int mLoadMoreOriginalLeftPading;
    private int mLoadMoreOriginalRightPading;
    private int moveY;

    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Runs init before setHeaderFooterPadding because the padding call works on the header and
     * footer views that init inflates.
     */
    public RefreshListView (Context context, int headtoppadding,
            int headbottompadding, int foottoppadding, int footbottompadding)
    {
        super(context);
        mContext = context;
        init(context);
        setHeaderFooterPadding(headtoppadding, headbottompadding, foottoppadding,
                footbottompadding);
    }

    public RefreshListView (Context context)
    {
        super(context);
        mContext = context;
        init(context);
    }

    public RefreshListView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    public RefreshListView (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        init(context);
    }

    public void init (Context context)
    {
        // The arrow turns 0 to 180 degrees about its centre in 250 ms, and fill-after keeps it
        // turned; the reverse animation runs from -180 back to 0 for the pull state.
        mFlipAnimation = new RotateAnimation(0, 180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);
        mReverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);
        setBackgroundColor(getResources().getColor(R.color.list_bg));
        setDivider(getResources().getDrawable(R.drawable.shepi_divider));
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRefreshView = (LinearLayout) mInflater.inflate(
                R.layout.refresh_list_header, this, false);
        mRefreshViewText = (TextView) mRefreshView
                .findViewById(R.id.refresh_list_header_text);
        mRefreshViewImage = (ImageView) mRefreshView
                .findViewById(R.id.refresh_list_header_pull_down);
        mRefreshViewProgress = (ProgressBar) mRefreshView
                .findViewById(R.id.refresh_list_header_progressbar);
        mLoadMoreView = (LinearLayout) mInflater.inflate(
                R.layout.loadmore_list_footer, this, false);
        mLoadMoreProgressBar = (ProgressBar) mLoadMoreView
                .findViewById(R.id.loadmore_list_footer_progressbar);
        mLoadMoreTextView = (TextView) mLoadMoreView
                .findViewById(R.id.loadmore_list_footer_text);
        mLoadMoreView.setBackgroundResource(R.drawable.list_item_x);
        // A tap on the footer is a second way to start a load-more besides releasing at the
        // bottom.
        mLoadMoreView.setOnClickListener(new onLoadMoreClickListener());
        mRefreshViewImage.setMinimumHeight(70);
        // Paddings are captured before any setPadding call, so the reset methods return to the
        // values from the inflated layouts.
        mRefreshOriginalTopPadding = mRefreshView.getPaddingTop();
        mRefreshOriginalBottomPadding = mRefreshView.getPaddingBottom();
        mRefreshOriginalLeftPadding = mRefreshView.getPaddingLeft();
        mRefreshOriginalRightPadding = mRefreshView.getPaddingRight();
        mLoadMoreOriginalBottomPading = mLoadMoreView.getPaddingBottom();
        mLoadMoreOriginalTopPading = mLoadMoreView.getPaddingTop();
        mLoadMoreOriginalLeftPading = mLoadMoreView.getPaddingLeft();
        mLoadMoreOriginalRightPading = mLoadMoreView.getPaddingRight();
        mRefreshState = TAP_TO_REFRESH;
        mLoadMoreState = TAP_TO_LOADMORE;
        isEnableLoadMore = true;
        setFadingEdgeLength(0);
        // The header is added as not selectable, so it sits at list position 0 and the first
        // adapter row is position 1.
        addHeaderView(mRefreshView, null, false);
        addFooterView(mLoadMoreView);
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        // Calls the superclass directly so this object gets the scroll callbacks.
        super.setOnScrollListener(this);
        // Measuring here, before any layout pass, gives the heights the thresholds need from the
        // first gesture on.
        measureView(mRefreshView);
        mRefreshViewHeight = mRefreshView.getMeasuredHeight();
        measureView(mLoadMoreView);
        mLoadMoreViewHeight = mLoadMoreView.getMeasuredHeight();
    }

    /**
     * Left and right padding keep the layout values; the new top and bottom values also become the
     * ones the reset methods restore.
     */
    public void setHeaderFooterPadding (int headtoppadding,
            int headbottompadding, int foottoppadding, int footbottompadding)
    {
        mRefreshOriginalTopPadding = headtoppadding;
        mRefreshOriginalBottomPadding = headbottompadding;
        mLoadMoreOriginalBottomPading = footbottompadding;
        mLoadMoreOriginalTopPading = foottoppadding;
        mRefreshView.setPadding(mRefreshOriginalLeftPadding, headtoppadding,
                mRefreshOriginalRightPadding, headbottompadding);
        mLoadMoreView.setPadding(mLoadMoreOriginalLeftPading, foottoppadding,
                mLoadMoreOriginalRightPading, footbottompadding);
    }

    @Override
    public void setAdapter (ListAdapter adapter)
    {
        super.setAdapter(adapter);
        // Position 1 is the first adapter row, so a new adapter starts with the header scrolled
        // off the top.
        setSelection(1);
    }

    /**
     * Ignores taps while a load is running or load-more is disabled; the state becomes lOADMOREING
     * only after the listener has been called.
     */
    private class onLoadMoreClickListener implements android.view.View.OnClickListener
    {
        @Override
        public void onClick (View v)
        {
            if (mLoadMoreState == lOADMOREING || !isEnableLoadMore) {
                return;
            }
            prepareForLoadMore();
            onLoadMore();
            mLoadMoreState = lOADMOREING;
        }
    }

    public void setOnRefreshListener (OnRefreshListener onRefreshListener)
    {
        mOnRefreshListener = onRefreshListener;
    }

    public void setEnableLoadMore ()
    {
        isEnableLoadMore = true;
    }

    /**
     * ACTION_DOWN records the start Y, ACTION_UP either starts a refresh or snaps the header away
     * and fires an armed load-more, and ACTION_MOVE resizes the header while pulling; every event
     * still reaches the ListView afterwards.
     */
    public boolean onTouchEvent (MotionEvent event)
    {
        mBounceHack = false;
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                if (!isVerticalScrollBarEnabled()) {
                    setVerticalScrollBarEnabled(true);
                }
                // Header handling on release only applies while the header row is first visible
                // and no refresh is running.
                if (getFirstVisiblePosition() == 0
                        && mRefreshState != REFRESHING) {
                    // The gesture is dropped when the header is still partly above the top or the
                    // state never reached RELEASE_TO_REFRESH; for example, with a height of 100, a
                    // header at top -30 and bottom 70 is dropped.
                    if (((mRefreshView.getBottom() < mRefreshViewHeight) && (mRefreshView
                            .getTop() < 0))
                            || mRefreshState != RELEASE_TO_REFRESH) {
                        // Abort refresh and scroll down below the refresh view
                        if (mRefreshView.getBottom() <= mRefreshViewHeight
                                || mRefreshView.getTop() <= 0) {
                            // Resets the header, pushes it up by its full height and reselects row
                            // 1 so it is out of view.
                            resetHeader();
                            mRefreshView.setPadding(0, -1 * mRefreshViewHeight, 0,
                                    0);
                            setSelection(1);
                        }
                    } else {
                        // Refresh path: the header switches to the progress view before the
                        // listener is told to refresh.
                        mRefreshState = REFRESHING;
                        prepareForRefresh();
                        onRefresh();
                    }
                }
                // Only fires when onScroll has armed the footer; getLastVisiblePosition() + 1 ==
                // getCount() means the footer row is on screen, e.g. 12 positions (header, 10
                // rows, footer) with last visible 11 gives 12.
                if (mLoadMoreState == PREPARE_lOADMORE) {
                    int lastItemId = getLastVisiblePosition() + 1;
                    if (lastItemId == getCount()) {
                        prepareForLoadMore();
                        onLoadMore();
                        mLoadMoreState = lOADMOREING;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move first restores the original padding; only the two pulling states then
                // replace the top padding with the pull-based value.
                resetHeaderPadding();
                if (mRefreshState == PULL_TO_REFRESH
                        || mRefreshState == RELEASE_TO_REFRESH) {
                    moveY = (int) event.getRawY();
                    // mLastMotionY holds the raw Y of ACTION_DOWN, so the top padding is a third of
                    // the pull distance. For example, a 600 px pull gives a top padding of 200.
                    mRefreshView.setPadding(mRefreshView.getPaddingLeft(), (moveY - mLastMotionY)/3,
                            mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent e)
    {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    private void applyHeaderPadding (MotionEvent ev)
    {
        int pointerCount = ev.getHistorySize();

        for (int p = 0; p < pointerCount; p++) {
            if (mRefreshState == 3) {
                if (isVerticalFadingEdgeEnabled()) {
                    setVerticalScrollBarEnabled(false);
                }
                int historicalY = (int) ev.getHistoricalY(p);
                int topPadding = (int) (((historicalY - mLastMotionY - mRefreshViewHeight) / 1.7));
                mRefreshView.setPadding(mRefreshView.getPaddingLeft(),
                        topPadding, mRefreshView.getPaddingRight(),
                        mRefreshView.getPaddingBottom());
            }
        }
    }

    private void applyFooterPading (MotionEvent ev)
    {
        int pointerCount = ev.getHistorySize();
        for (int p = 0; p < pointerCount; p++) {
            if (isVerticalFadingEdgeEnabled()) {
                setVerticalScrollBarEnabled(false);
            }
            int historicalY = (int) ev.getHistoricalY(p);
            int bottomPadding = (int) (((mLastMotionY - historicalY - mLoadMoreViewHeight) / 1.7));
            if (mLastMotionY == 0) {
                mLoadMoreView.setPadding(mLoadMoreView.getPaddingLeft(),
                        mLoadMoreOriginalTopPading,
                        mLoadMoreView.getPaddingRight(),
                        (int) (Math.abs(historicalY) * 1.7)
                );
            } else {
                mLoadMoreView.setPadding(mLoadMoreView.getPaddingLeft(),
                        mLoadMoreOriginalTopPading,
                        mLoadMoreView.getPaddingRight(), bottomPadding);
            }
        }
    }

    /**
     * Also restores left and right padding, which the hide calls elsewhere set to 0.
     */
    private void resetHeaderPadding ()
    {
        mRefreshView.setPadding(mRefreshOriginalLeftPadding,
                mRefreshOriginalTopPadding, mRefreshOriginalRightPadding,
                mRefreshOriginalBottomPadding);
    }

    private void resetFooterPadding ()
    {
        mLoadMoreView.setPadding(mLoadMoreOriginalLeftPading,
                mLoadMoreOriginalTopPading, mLoadMoreOriginalRightPading,
                mLoadMoreOriginalBottomPading);

    }

    /**
     * Does nothing when the header is already in TAP_TO_REFRESH; otherwise it hides the header and
     * its children and puts the pull arrow image back for the next pull.
     */
    private void resetHeader ()
    {
        if (mRefreshState != TAP_TO_REFRESH) {
            mRefreshState = TAP_TO_REFRESH;
            resetHeaderPadding();
            mRefreshView.setVisibility(GONE);
            mRefreshViewImage
                    .setImageResource(R.drawable.refresh_list_pull_down);
            mRefreshViewImage.clearAnimation();
            mRefreshViewImage.setVisibility(GONE);
            mRefreshViewProgress.setVisibility(View.GONE);
            mRefreshViewText.setVisibility(View.GONE);
        }
    }

    /**
     * Measures a view that has no parent layout yet: a missing LayoutParams defaults to
     * fill-parent width and wrap-content height, a positive layout height is measured exactly, and
     * any other height is unbounded, so getMeasuredHeight gives the natural height.
     */
    private void measureView (View child)
    {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * The outside listener is called first; then the header state is updated for touch scrolling
     * or flinging, and finally the footer is armed or disarmed depending on whether the last
     * position is visible.
     */
    public void onScroll (AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
    {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }

        // While dragging at the top, a header bottom under height + 50 with its top above 0 means
        // PULL_TO_REFRESH, and otherwise RELEASE_TO_REFRESH. With height 100, bottom 120 and top
        // -10 give pull, and bottom 160 gives release. Each state check stops the animation from
        // restarting on every frame.
        if (mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL
                && mRefreshState != REFRESHING) {

            if (firstVisibleItem == 0) {
                mRefreshView.setVisibility(View.VISIBLE);
                mRefreshViewImage.setVisibility(View.VISIBLE);
                if (((mRefreshView.getBottom() < mRefreshViewHeight + 50))
                        && mRefreshView.getTop() < 0
                        && mRefreshState != PULL_TO_REFRESH) {
                    mRefreshViewText.setVisibility(View.VISIBLE);
                    mRefreshViewText.setText("下拉刷新...");
                    mRefreshViewImage.clearAnimation();
                    mRefreshViewImage.startAnimation(mReverseFlipAnimation);
                    mRefreshState = PULL_TO_REFRESH;
                } else if ((mRefreshView.getBottom() >= mRefreshViewHeight + 50 || mRefreshView
                        .getTop() >= 0)
                        && mRefreshState != RELEASE_TO_REFRESH) {
                    mRefreshViewText.setVisibility(View.VISIBLE);
                    mRefreshViewText.setText("松开加载...");
                    mRefreshViewImage.clearAnimation();
                    mRefreshViewImage.startAnimation(mFlipAnimation);
                    mRefreshState = RELEASE_TO_REFRESH;
                } 
            } else {
                mRefreshViewImage.setVisibility(View.GONE);
                resetHeader();
            }
        } else if (mCurrentScrollState == SCROLL_STATE_FLING
                && firstVisibleItem == 0 && mRefreshState != REFRESHING) {
            mRefreshView.setPadding(0, -1 * mRefreshViewHeight, 0, 0);
            setSelection(1);
            mRefreshView.setVisibility(View.GONE);
            setVerticalScrollBarEnabled(false);
            mBounceHack = true;
        } else if (mBounceHack && mCurrentScrollState == SCROLL_STATE_FLING) {
            mRefreshView.setPadding(0, -1 * mRefreshViewHeight, 0, 0);
            setSelection(1);
            setVerticalScrollBarEnabled(false);
            mRefreshView.setVisibility(View.GONE);
        }
        // totalItemCount counts the header and footer, so 2 means the adapter is empty.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // No arming when the list is empty or everything fits from the top; for an empty list
            // the footer text is hidden and a visible header is collapsed.
            if ((totalItemCount == 2) || (totalItemCount == 0)
                    || (firstVisibleItem == 0)) {
                if (totalItemCount == 2 && firstVisibleItem == 0) {
                    mLoadMoreTextView.setVisibility(View.GONE);
                    mLoadMoreView.setPadding(0, 0, 0, 0);
                    if (mRefreshView.getBottom() > 0) {
                        mRefreshView
                                .setPadding(0, -1 * mRefreshViewHeight, 0, 0);
                        setSelection(1);
                        setVerticalScrollBarEnabled(false);
                        mRefreshViewImage.setVisibility(View.GONE);
                        mRefreshViewText.setVisibility(View.GONE);
                        mRefreshViewProgress.setVisibility(View.GONE);
                        invalidateViews();
                    }
                }
            } else {
                // At the bottom of a longer list, the footer is armed only if no load is running
                // and load-more is enabled; isBottom stays true only when it is not armed.
                isBottom = true;
                if (mLoadMoreState != lOADMOREING && isEnableLoadMore) {
                    isBottom = false;
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreTextView.setVisibility(View.VISIBLE);
                    mLoadMoreTextView.setText("更多");
                    resetFooterPadding();
                    mLoadMoreState = PREPARE_lOADMORE;
                }
            }
        } else {
            // Leaving the bottom disarms the footer, so a later release does not load.
            mLoadMoreState = TAP_TO_LOADMORE;
            isBottom = false;
        }
    }

    /**
     * The stored state decides how onScroll treats the next scroll frames.
     */
    public void onScrollStateChanged (AbsListView view, int scrollState)
    {
        mCurrentScrollState = scrollState;
        if (mCurrentScrollState == this.SCROLL_STATE_IDLE) {
        
            if (mLoadMoreState == PREPARE_lOADMORE) {
            }
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Restoring the padding shows the whole header; the arrow drawable is cleared and the progress
     * bar shown instead.
     */
    public void prepareForRefresh ()
    {
        resetHeaderPadding();
        mRefreshViewImage.setVisibility(View.GONE);
        // The ImageView continued to display the arrow because
        // mRefreshViewImage was
        // not redrawn.
        mRefreshViewImage.setImageDrawable(null);
        mRefreshViewProgress.setVisibility(View.VISIBLE);
        mRefreshViewText.setText("加载中...");
        mRefreshState = REFRESHING;
    }

    public void prepareForLoadMore ()
    {
        mLoadMoreTextView.setText("加载中...");
        mLoadMoreProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when no OnRefreshListener is set; onLoadMore behaves the same way.
     */
    public void onRefresh ()
    {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    public void onLoadMore ()
    {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onLoadMores();
        }
    }

    /**
     * onRefresh is called after a pull is released past the threshold; onLoadMores is called after
     * a footer tap or a release at the bottom while armed.
     */
    public interface OnRefreshListener
    {
        public void onRefresh ();

        public void onLoadMores ();
    }

    /**
     * Ends a refresh: isAppend decides whether the footer keeps offering more rows or is
     * cancelled, then the header is hidden and collapsed and row 1 reselected.
     */
    public void onRefreshComplete (boolean isAppend)
    {
        resetHeader();
        isEnableLoadMore = isAppend;
        if (!isAppend) {
            cancelLoadMore();
        } else {
            resetFooterPadding();
            mLoadMoreTextView.setVisibility(View.VISIBLE);
            mLoadMoreTextView.setText("更多");
        }
        mLoadMoreProgressBar.setVisibility(View.GONE);
        mRefreshViewImage.setVisibility(View.GONE);
        mRefreshViewText.setVisibility(View.GONE);
        mRefreshViewProgress.setVisibility(View.GONE);
        mRefreshView.setPadding(0, -1 * mRefreshViewHeight, 0, 0);
        setSelection(1);
        setVerticalScrollBarEnabled(false);
    }

    public void onFirstComplete (boolean isappend)
    {
        onRefreshComplete(isappend);
    }

    /**
     * Ends a load-more; setting the state back to TAP_TO_LOADMORE lets onScroll arm the footer
     * again and makes the footer clickable.
     */
    public void onLoadMoreComplete (boolean isappend)
    {
        resetFooterPadding();
        isEnableLoadMore = isappend;
        if (!isappend) {
            cancelLoadMore();
        } else {
            resetFooterPadding();
            mLoadMoreTextView.setVisibility(View.VISIBLE);
            mLoadMoreTextView.setText("更多");
            mLoadMoreProgressBar.setVisibility(View.GONE);
        }
        mRefreshView.setPadding(0, -1 * mRefreshViewHeight, 0, 0);
        if (mLoadMoreState != TAP_TO_LOADMORE) {
            mLoadMoreState = TAP_TO_LOADMORE;
        }
    }

    /**
     * Shows err in the footer for displaytime milliseconds, then runs the one-argument completion.
     * The Handler posts to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the UI thread.
     */
    public void onLoadMoreComplete (final boolean isappend, String err,
            int displaytime)
    {
        resetFooterPadding();
        mLoadMoreTextView.setVisibility(View.VISIBLE);
        mLoadMoreTextView.setText(null);
        mLoadMoreTextView.setText(err);
        mLoadMoreProgressBar.setVisibility(View.GONE);
        invalidate();
        Handler mHandler = new Handler();
        // 显示 err 一段时间后再复原底部
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run ()
            {
                onLoadMoreComplete(isappend);

            }
        }, displaytime);

    }

    /**
     * Shows msg in the full-size header, with the success icon only when isSuccess is true, then
     * collapses the header through onRefreshComplete after displaytime milliseconds.
     */
    public void onRefreshComplete (final boolean isappend, boolean isSuccess,
            String msg, int displaytime)
    {
        resetHeaderPadding();
        mRefreshViewText.setVisibility(View.VISIBLE);
        mRefreshViewText.setText(msg);
        if (isSuccess) {
            mRefreshViewImage.setVisibility(View.VISIBLE);
            mRefreshViewImage.clearAnimation();
            mRefreshViewImage.setImageResource(R.drawable.refresh_success);
        } else {
            mRefreshViewImage.setVisibility(View.GONE);
        }
        mRefreshViewProgress.setVisibility(View.GONE);
        Handler mHandler = new Handler();
        // 显示 msg 一段时间后再收起头部
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run ()
            {
                onRefreshComplete(isappend);

            }
        }, displaytime);

    }

    /**
     * Hides the footer contents and turns load-more off until a completion call passes true or
     * setEnableLoadMore is called.
     */
    public void cancelLoadMore ()
    {
        mLoadMoreView.setPadding(0, 0, 0, 0);
        mLoadMoreTextView.setVisibility(View.GONE);
        mLoadMoreProgressBar.setVisibility(View.GONE);
        isEnableLoadMore = false;
    }

}
