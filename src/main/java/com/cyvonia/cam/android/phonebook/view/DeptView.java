/*
 * Hosts a department list above a bottom bar inside a relative layout, and passes query results,
 * current-department changes, selection clearing and back navigation to that DeptListView. The bar
 * is built first and handed to the list, which keeps it for later refreshes. The bar starts
 * visible only when the memory query manager already holds selected phones. Touches are checked
 * here so the shared combobox collapses before they reach the list.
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
import com.cyvonia.cam.android.phonebook.model.Department;
import com.cyvonia.cam.android.phonebook.model.Staff;
import com.cyvonia.cam.android.phonebook.query.MemoryQueryManager;
import com.cyvonia.cam.android.phonebook.view.listview.DeptListView;

import java.util.ArrayList;

public class DeptView extends RelativeLayout
{
    private Context mContext;

    private LayoutProportion mProportion;

    private EditText searchEditText;

    private DeptListView deptListView;

    private Combobox mCombobox;

    private ImageView titleImageView;

    private RelativeLayout bottom;

    /**
     * View id that the list's ABOVE rule points at; it only has to differ from the other child ids
     * in this layout.
     */
    private final int DEPTVIEW_BOTTOM_ID = 696969;

    private MemoryQueryManager memoryManager;

    public DeptView(Context context, MemoryQueryManager queryMng,
            LayoutProportion proportion, EditText editText, Combobox combobox,
            ImageView imageView)
    {
        super(context);
        mProportion = proportion;
        mContext = context;
        searchEditText = editText;
        mCombobox = combobox;
        titleImageView = imageView;
        // memoryManager must be assigned before init4bottom, which reads its selected phones to
        // pick the bar's starting visibility.
        memoryManager = queryMng;
        init4bottom();

        // bottom must already exist here because the list is given it for its own refreshes.
        deptListView = new DeptListView(context, queryMng, bottom, searchEditText);
        LayoutParams listLayoutParams = new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        // Anchors the list's bottom edge to the top of the bar, so the rows end where the bar
        // begins instead of running underneath it.
        listLayoutParams.addRule(RelativeLayout.ABOVE, DEPTVIEW_BOTTOM_ID);
        addView(deptListView, listLayoutParams);

        // The list was added after the bar and would otherwise draw on top, so the bar is raised
        // over it in z-order.
        bottom.bringToFront();

    }

    /**
     * A gesture with two or more pointers is intercepted outright, so the list never sees it. A
     * single-pointer touch first closes an open combobox and resets the title arrow, then falls
     * back to the default interception decision.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean ret = true;
        if (ev.getPointerCount() <= 1)
        {
            if (mCombobox.getVisibility() == View.VISIBLE)
            {
                mCombobox.setVisibility(View.GONE);
                titleImageView.setImageResource(R.drawable.arrow_down);
            }
            ret = super.onInterceptTouchEvent(ev);
        }
        return ret;
    }

    @Deprecated
    public void notifyQueriedDept(ArrayList<Department> datas)
    {
        deptListView.notifyQueriedDept(datas);
    }

    public void notifyQueriedStaff(ArrayList<Staff> datas)
    {
        deptListView.notifyQueriedStaff(datas);
    }

    public Department getCurrentDept()
    {
        return deptListView.getCurrentDept();
    }

    public void setCurrentDept(Department dept)
    {
        deptListView.setCurrentDept(dept);
    }

    // 刷新底部数据
    public void refreshBottom()
    {
        deptListView.refreshBottom();
    }

    private void init4bottom()
    {
        bottom = new RelativeLayout(mContext);
        bottom.setId(DEPTVIEW_BOTTOM_ID);
        LayoutParams bottomParam = new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                mProportion.titleH);
        bottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom.setLayoutParams(bottomParam);
        bottom.setBackgroundResource(R.drawable.phonebook_bottom_normal_bg);
        // For example, with two selected phones the bar shows; with none it is GONE and takes no
        // space.
        if(memoryManager.getSelectPhone().size() > 0){
            bottom.setVisibility(View.VISIBLE);
        }else {
            bottom.setVisibility(View.GONE);
        }
        addView(bottom);
    }

    public void clearSelectState()
    {
        deptListView.clearSelectState();
    }
    
    /**
     * Returns the bar's current View visibility constant, such as VISIBLE or GONE.
     */
    public int getBottomVisible(){
        return bottom.getVisibility();
    }
    
    public boolean returnParentDeptLayer(){
        return deptListView.returnParentDeptLayer();
    }

}
