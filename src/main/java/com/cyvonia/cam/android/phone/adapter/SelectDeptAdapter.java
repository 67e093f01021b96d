/*
 * Lists departments as indented rows for picking one in AttendanceSelectDeptActivity. The
 * constructor finds the smallest level in the list once. getView then indents each row that has a
 * parent by its level distance from that minimum. Clickable rows are drawn dark and, when tapped,
 * return the chosen Dept to the hosting activity as the "dept" extra with result code 5 and close
 * it. Other rows are grey and have no click handler.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttendanceSelectDeptActivity;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectDeptAdapter extends BaseAdapter
{
    /**
     * The constructor replaces this with the caller's list reference, so later changes to that
     * list show up in getCount and getView.
     */
    private ArrayList<Dept> deptList=new ArrayList<Dept>();
    private Context mContext;
    /**
     * Smallest level in the list, found once at construction and not recomputed if the list
     * changes later.
     */
    private int rootLevel;

    public SelectDeptAdapter(Context c,ArrayList<Dept> list)
    {
        mContext=c;
        deptList=list;
        rootLevel=getRootLevel(deptList);
    }
    
    /**
     * Returns the minimum level, starting from 1000, so an empty list, or one whose levels are all
     * 1000 or more, yields 1000.
     */
    private int getRootLevel(ArrayList<Dept> dept){
        int level=1000;
        int size=dept.size();
        for (int i = 0; i < size; i++) {
            int tmp = dept.get(i).getLevel();
            if (tmp<level) {
                level=tmp;
            }
        }
        return level;
    }

    @Override
    public int getCount()
    {
        return deptList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
       
        DeptHolder holder = new DeptHolder();
        LayoutInflater li=LayoutInflater.from(mContext);
        if (convertView == null) {
            convertView = li.inflate(R.layout.item_selectattendancedept, null);
            holder.deptBody = (RelativeLayout)convertView.findViewById(R.id.dept_item_body);
            holder.deptName = (TextView)convertView.findViewById(R.id.dept_name_tv);
            convertView.setTag(holder);
        }else {
            holder = (DeptHolder)convertView.getTag();
        }
        Dept dept=deptList.get(position);
        holder.deptName.setText(dept.getName());
        int padding=10;
        padding=DensityUtil.dip2px(mContext, padding);
        if(dept.getSuperId()!=null){
            int level = deptList.get(position).getLevel();
            // Left padding grows one 10dp step per level below the root. With rootLevel 1 and
            // level 3 the left padding is (3-1)*p+p = 3p, where p is 10dp converted to pixels.
            holder.deptBody.setPadding((level-rootLevel)*padding+padding, padding, padding, padding);
        }
        if (dept.isClickable()) {
            holder.deptName.setTextColor(Color.parseColor("#333333"));
            holder.deptBody.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    // The Dept is cast to Serializable to go into the intent, so Dept must
                    // implement it or the cast throws at tap time.
                    intent.putExtra("dept", (Serializable) deptList.get(position));
                    if (mContext instanceof AttendanceSelectDeptActivity) {
                        ((AttendanceSelectDeptActivity)mContext).setResult(5, intent);
                        ((AttendanceSelectDeptActivity)mContext).finish();
                    }
                }
            });
        }else {
            // Rows are recycled, so the listener is cleared here; otherwise a grey row could keep
            // the click handler of a clickable item it showed before.
            holder.deptBody.setOnClickListener(null);
            holder.deptName.setTextColor(Color.parseColor("#999999"));
        }
        return convertView;
    }

    private class DeptHolder{
        private RelativeLayout deptBody;
        private TextView deptName;
    }
}
