/*
 * Adds an equal gap around RecyclerView items, given in dp and converted to pixels once. Left,
 * right and bottom always get the gap, while the top gap goes only to the first row, so two rows
 * never double it between them.
 */
package com.cyvonia.cam.android.customform.plugin.camera.mediapicker.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
 
    public SpaceItemDecoration(Context context, int space) {
        // For example, 4 dp at density 2.75 gives 11 px; the int cast truncates any fraction.
        this.space = (int) (space * context.getResources().getDisplayMetrics().density);
    }
 
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
 
        // 只有第一行的item才设置top == space
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            // With 3 spans, positions 0 to 2 get the top gap and position 3 onward get 0, because
            // the row above already supplies its bottom gap.
            if (parent.getChildPosition(view) < spanCount) {
                outRect.top = space;
            } else {
                outRect.top = 0;
            }
        }
        else
        {
        	// Any manager that is not a grid is cast to LinearLayoutManager; horizontal lists give
        	// every item a top gap since they share one row, vertical lists only position 0.
        	int orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        	if(orientation == androidx.recyclerview.widget.RecyclerView.HORIZONTAL 
        		|| (parent.getChildPosition(view) == 0)) {
        		outRect.top = space;
            } else {
                outRect.top = 0;
            }
        }
    }
}
