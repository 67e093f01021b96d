package com.cyvonia.cam.android.register.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.cyvonia.cam.android.register.bean.Contacts;

/**
 * 把触摸事件转给按下处那一行的 SlideView，使行可左滑删除。
 */
public class ListViewCompat extends ListView {

    private SlideView mFocusedItemView;

    public ListViewCompat(Context context) {
        super(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            mFocusedItemView = null;
            if (position != INVALID_POSITION) {
                Object item = getItemAtPosition(position);
                if (item instanceof Contacts) {
                    mFocusedItemView = ((Contacts) item).slideView;
                }
            }
        }
        if (mFocusedItemView != null) {
            mFocusedItemView.onRequireTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
