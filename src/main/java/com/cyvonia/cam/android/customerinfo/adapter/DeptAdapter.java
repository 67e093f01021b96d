/*
 * Lists departments one tree level at a time and lets the user drill down into sub-departments.
 * The constructor finds the department with the smallest level in the full list and shows every
 * department at that level. Tapping a row whose department has children in the list replaces
 * currDepts with those children, sends message 0 carrying the tapped department to the Handler,
 * and redraws. Tapping a name, or tapping a row with no children, goes to the OnNameClickListener.
 * depts holds the full list for the life of the adapter, and currDepts is the visible slice, which
 * callers can also replace through setCurrDepts.
 */
package com.cyvonia.cam.android.customerinfo.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class DeptAdapter extends BaseAdapter {
    private OnNameClickListener listener;
    private Context mContext;
    private ArrayList<Dept> depts;
    private ArrayList<Dept> currDepts;
    private Handler mHandler;
    
    public DeptAdapter(ArrayList<Dept> depts, Context mContext, Handler mHandler) {
        super();
        this.depts = depts;
        // getTopDept returns null for an empty list, and topDept.getLevel() then throws, so the
        // list must hold at least one department.
        Dept topDept = getTopDept(depts);
        this.mHandler = mHandler;
        currDepts = getCurrDepts(topDept.getLevel());
        this.mContext = mContext;
    }
    
    
    
    /**
     * Walks the full list in order and keeps the departments at the given level; for example,
     * levels [1,2,1] with level 1 give the first and third departments.
     */
    private ArrayList<Dept> getCurrDepts(int level) {
        ArrayList<Dept> currDepts = new ArrayList<Dept>();
        for (int i = 0; i < depts.size(); i++) {
            if (level == depts.get(i).getLevel()) {
                currDepts.add(depts.get(i));
            }
        }
        return currDepts;
    }



    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the view.
     */
    public void setCurrDepts(ArrayList<Dept> currDepts) {
        this.currDepts = currDepts;
    }



    private Dept getTopDept(ArrayList<Dept> list) {
        Dept dept = null;
        // Because the search starts at 100, only a level below 100 can be picked; if every level
        // is 100 or more the result is null. The comparison is strict, so on a tie the first
        // department found wins.
        int topLevel = 100;
        for (int i = 0; i < list.size(); i++) {
            Dept dep = list.get(i);
            int catLevel = dep.getLevel();
            if (catLevel < topLevel) {
                topLevel = catLevel;
                dept = dep;
            }
        }
        return dept;
        
    }



    public void setListener(OnNameClickListener listener) {
        this.listener = listener;
    }
    
    @Override
    public int getCount() {
        // Counts the departments at the current level, not the whole list.
        return currDepts.size();
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_selectdep_dept, null);
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.item_department_lay);

            holder.deptName = (TextView) convertView.findViewById(R.id.department_name);
            holder.rightArrow = (RelativeLayout) convertView.findViewById(R.id.department_select_lay);
            holder.deptStaff = (TextView) convertView.findViewById(R.id.department_staff);
            // These visibilities are set only when a row is inflated and are never changed when it
            // is rebound, so every row shows the tag image and hides both the select image and the
            // staff text.
            ImageView tagImg = (ImageView) convertView.findViewById(R.id.sub_dept_tag);
            ImageView selectImg = (ImageView) convertView.findViewById(R.id.department_select);
            tagImg.setVisibility(View.VISIBLE);
            selectImg.setVisibility(View.GONE);
            holder.deptStaff.setVisibility(View.GONE);
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        } 
        final Dept dept = currDepts.get(position);
        holder.deptName.setText(dept.getName());
        
        // 名字点击事件
        holder.deptName.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // If no listener has been set, a tap on the name does nothing.
                if (listener != null) {
                    listener.onNameClick(dept);
                }
                
            }
        });

        // 整个布局点击事件
        if (hasSubDept(dept)) {
            // A row with children shows the arrow and drills down when tapped; any other row
            // passes its department to the name listener, the same as tapping the name.
            holder.rightArrow.setVisibility(View.VISIBLE);
            holder.mainLayout.setOnClickListener(new OnMainClickListener(dept));
        } else {
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNameClick(dept);
                    }
                    
                }
            });
            holder.rightArrow.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    /**
     * 判断当前部门是否有子部门
     */
    private boolean hasSubDept(Dept dept) {
        // Returns true when at least one id in dept.getSubDept() matches a department in the full
        // list; an id with no match in depts does not count. The loop keeps going after a match,
        // and getSubDept must not return null.
        boolean isSubDept = false;
        ArrayList<Dept> subDepts;
        for (int i = 0; i < depts.size(); i++) {
            Dept dep = depts.get(i);
            subDepts = dept.getSubDept();
           
            for (int j = 0; j < subDepts.size(); j++) {
                
                Dept subDept = subDepts.get(j);
                if (dep.getId().equals(subDept.getId())) {
                    isSubDept = true;
                }
            }
        }
        return isSubDept;
    }



    /**
     * Collects the departments from the full list whose id appears in dept.getSubDept(), in the
     * order of depts; contains drops repeats when an id is listed twice. For example, depts
     * [A,B,C] with sub ids [C,A] give [A,C].
     */
    private ArrayList<Dept> getSubDepts(Dept dept) {
        ArrayList<Dept> list = new ArrayList<Dept>();
        ArrayList<Dept> depids = dept.getSubDept();
        String depid = "";
        for (int i = 0; i < depts.size(); i++) {
            Dept dep = depts.get(i);
            for (int j = 0; j < depids.size(); j++) {
                depid = depids.get(j).getId();
                if (depid.equals(dep.getId())){
                    if(!list.contains(dep)){
                        list.add(dep);
                    }
                }
            }
        }
        return list;
    }



    class ViewHolder {
        RelativeLayout mainLayout;
        TextView deptName;
        RelativeLayout rightArrow;
        TextView deptStaff;
    }



    @Override
    public Object getItem(int position) {
        // Always returns null; row data comes from currDepts.
        return null;
    }



    @Override
    public long getItemId(int position) {
        return position;
    }
    
    private class OnMainClickListener implements View.OnClickListener {
        private Dept dept;
        public OnMainClickListener(Dept dept) {
            this.dept = dept;
        }
        @Override
        public void onClick(View v) {
            // currDepts is replaced before notifyDataSetChanged so that the redraw shows the
            // children; the Handler gets what 0 with the parent department as obj.
            ArrayList<Dept> subDepts = getSubDepts(dept);
            currDepts = subDepts;
            Message msg = Message.obtain();
            msg.obj = dept;
            msg.what = 0;
            mHandler.sendMessage(msg);
            notifyDataSetChanged();
        }
        
    }

    /**
     * Called with the chosen department, both from taps on a name and from taps on rows with no
     * children.
     */
    public interface OnNameClickListener {
        public void onNameClick(Dept dept);
    }
}
