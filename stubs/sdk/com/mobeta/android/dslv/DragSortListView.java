/*
 * Stand-in for the drag-sort list (com.mobeta.android.dslv), which is not served here. The
 * smallest working view the callers need: a ListView whose rows are dragged by the view with the
 * id "drag_handle" (press it, move, lift over the row to drop on); the drop listener then hears
 * from/to. removeItem(position) hands a row to the remove listener.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private boolean dragEnabled = true;
    private int dragFrom = INVALID_POSITION;
    private final int handleId;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleId = context.getResources().getIdentifier("drag_handle", "id", context.getPackageName());
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** Removes a row through the remove listener. */
    public void removeItem(int which) {
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dragEnabled && dropListener != null) {
            int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (pos != INVALID_POSITION && onHandle(pos, (int) ev.getX(), (int) ev.getY())) {
                dragFrom = pos;
                return true;
            }
            dragFrom = INVALID_POSITION;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            int from = dragFrom;
            dragFrom = INVALID_POSITION;
            if (to != INVALID_POSITION && dropListener != null) {
                dropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            dragFrom = INVALID_POSITION;
        }
        return true;
    }

    private boolean onHandle(int position, int x, int y) {
        if (handleId == 0) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View handle = row.findViewById(handleId);
        if (handle == null || handle.getVisibility() != VISIBLE) {
            return false;
        }
        Rect r = new Rect();
        handle.getHitRect(r);
        // the handle's rectangle in the row, moved to the list's coordinates
        View p = (View) handle.getParent();
        while (p != null && p != row) {
            r.offset(p.getLeft(), p.getTop());
            p = p.getParent() instanceof View ? (View) p.getParent() : null;
        }
        r.offset(row.getLeft(), row.getTop());
        return r.contains(x, y);
    }
}
