/*
 * Stacks a staff list over a bottom selection bar and passes data, selection and teardown calls on
 * to that StaffListView. The bar is created first, visible only if the memory query manager
 * already holds selected phones. It is then passed into the list along with the scroll-character
 * listener, layout proportions, search field, combobox and title image. Gestures with more than
 * one pointer are intercepted here, so the list handles only single-finger touches.
 */
package com.cyvonia.cam.android.phonebook.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.subview.Combobox;
import com.cyvonia.cam.android.phonebook.model.Staff;
import com.cyvonia.cam.android.phonebook.query.MemoryQueryManager;
import com.cyvonia.cam.android.phonebook.view.listview.StaffListView;

import java.util.ArrayList;

public class StaffView extends RelativeLayout
{
    private Context mContext;

    private LayoutProportion mProportion;

    private StaffListView staffListView;

    private RelativeLayout bottom;

    /**
     * Id the list's ABOVE rule refers to; it must differ from the other children's ids in this
     * layout.
     */
    private final int STAFFVIEW_BOTTOM_ID = 686868;

    private MemoryQueryManager memoryManager;

    public StaffView(Context context, MemoryQueryManager memoryManager,
            StaffListView.onScrollCharacterChangedListener scrollCharChangedl,
            LayoutProportion proportion, EditText searchEditText, Combobox cb, ImageView imageView)
    {
        super(context);
        mProportion = proportion;
        mContext = context;
        this.memoryManager = memoryManager;
        // Runs after memoryManager is stored because it reads the selected phones, and before the
        // list is built because the list takes bottom.
        init4bottom();

        staffListView = new StaffListView(context, memoryManager, null,
                scrollCharChangedl, bottom, proportion, searchEditText, cb, imageView);
        LayoutParams listLayoutParams = new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps the list's last rows above the bar rather than underneath it.
        listLayoutParams.addRule(RelativeLayout.ABOVE, STAFFVIEW_BOTTOM_ID);
        addView(staffListView, listLayoutParams);

        // The list was added later and would draw over the bar, so the bar is raised in drawing
        // order.
        bottom.bringToFront();
    }

    public void refreshSelectStaffBottom()
    {
        staffListView.refreshSelectStaffBottom();
    }

    public void clearData()
    {
        staffListView.clearData();
    }

    public void notifyNewData(ArrayList<Staff> datas)
    {
        staffListView.notifyNewData(datas);
    }

    private void init4bottom()
    {
        bottom = new RelativeLayout(mContext);
        bottom.setId(STAFFVIEW_BOTTOM_ID);
        // Bar height reuses the title height from the layout proportions.
        LayoutParams bottomParam = new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                mProportion.titleH);
        bottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom.setLayoutParams(bottomParam);
        bottom.setBackgroundResource(R.drawable.phonebook_bottom_normal_bg);
        if(memoryManager.getSelectPhone().size() > 0){
            bottom.setVisibility(View.VISIBLE);
        }else {
            bottom.setVisibility(View.GONE);
        }
        addView(bottom);
    }

    public int getBottomVisible()
    {
        return bottom.getVisibility();
    }

    public void setBottomVisible(int visible)
    {
        bottom.setVisibility(visible);
    }

    /**
     * The bar is hidden first, then the list clears its own selection lists and map.
     */
    public void clearSelectStateListAndMap()
    {
        bottom.setVisibility(View.GONE);
        staffListView.clearSelectStateListAndMap();
    }

    public void onDestroy()
    {
        // Passes teardown to the list only when one exists.
        if (staffListView != null)
        {
            staffListView.onDestroy();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // With two or more pointers, returns true and takes the gesture from the list; with one
        // pointer, uses the default decision.
        return (ev.getPointerCount() <= 1)?super.onInterceptTouchEvent(ev):true;
    }

}
