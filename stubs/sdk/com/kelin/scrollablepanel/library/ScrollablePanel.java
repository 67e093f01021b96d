/*
 * Stand-in for the scrollable panel library (com.kelin.scrollablepanel), which is not served
 * here. The smallest working view the callers need: a grid of the adapter's cells, where row 0
 * stays on top and column 0 on the left while the rest scrolls both ways.
 */
package com.kelin.scrollablepanel.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollablePanel extends FrameLayout {

    private PanelAdapter adapter;
    private ScrollView bodyScroll;
    private LinearLayout leftColumn;

    public ScrollablePanel(Context context) {
        super(context);
    }

    public ScrollablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollablePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPanelAdapter(PanelAdapter adapter) {
        this.adapter = adapter;
        build();
    }

    public void notifyDataSetChanged() {
        build();
    }

    /** Scrolls the rows so that the given row (of the adapter) is on top. */
    public void scrollToPosition(final int position) {
        if (bodyScroll == null) {
            return;
        }
        bodyScroll.post(new Runnable() {
            @Override
            public void run() {
                int index = position - 1;
                if (leftColumn == null || index < 0 || index >= leftColumn.getChildCount()) {
                    return;
                }
                bodyScroll.scrollTo(0, leftColumn.getChildAt(index).getTop());
            }
        });
    }

    private View cell(ViewGroup parent, int row, int column) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(row, column));
        adapter.onBindViewHolder(holder, row, column);
        View v = holder.itemView;
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        return v;
    }

    private void build() {
        removeAllViews();
        bodyScroll = null;
        leftColumn = null;
        if (adapter == null) {
            return;
        }
        Context c = getContext();
        int rows = adapter.getRowCount();
        int cols = adapter.getColumnCount();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);

        // row 0: the corner and the column headers
        LinearLayout top = new LinearLayout(c);
        final HorizontalScrollView topScroll = new HorizontalScrollView(c);
        topScroll.setHorizontalScrollBarEnabled(false);
        LinearLayout headers = new LinearLayout(c);
        if (rows > 0 && cols > 0) {
            top.addView(cell(top, 0, 0));
            for (int col = 1; col < cols; col++) {
                headers.addView(cell(headers, 0, col));
            }
        }
        topScroll.addView(headers);
        top.addView(topScroll);
        root.addView(top);

        // rows 1..: column 0 fixed on the left, the rest in a horizontal scroll
        bodyScroll = new ScrollView(c);
        LinearLayout body = new LinearLayout(c);
        LinearLayout left = new LinearLayout(c);
        left.setOrientation(LinearLayout.VERTICAL);
        leftColumn = left;
        final HorizontalScrollView gridScroll = new HorizontalScrollView(c);
        LinearLayout grid = new LinearLayout(c);
        grid.setOrientation(LinearLayout.VERTICAL);
        for (int row = 1; row < rows; row++) {
            if (cols > 0) {
                left.addView(cell(left, row, 0));
            }
            LinearLayout line = new LinearLayout(c);
            for (int col = 1; col < cols; col++) {
                line.addView(cell(line, row, col));
            }
            grid.addView(line);
        }
        gridScroll.addView(grid);
        body.addView(left);
        body.addView(gridScroll);
        bodyScroll.addView(body);
        root.addView(bodyScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // the headers follow the grid sideways, and the grid the headers
        gridScroll.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                if (topScroll.getScrollX() != x) {
                    topScroll.scrollTo(x, 0);
                }
            }
        });
        topScroll.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                if (gridScroll.getScrollX() != x) {
                    gridScroll.scrollTo(x, 0);
                }
            }
        });
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
