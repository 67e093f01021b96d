/*
 * Shows a flat list of departments and returns the tapped one to whoever started SelDeptActivity.
 * Each row shows the department name, with the arrow and the staff text hidden. A tap puts the
 * department into the result Intent under "selDept", sets result code -1, which is
 * Activity.RESULT_OK, and finishes the activity. The Context must be a SelDeptActivity, or the tap
 * throws ClassCastException.
 */
package com.cyvonia.cam.android.customerinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.customerinfo.activity.SelDeptActivity;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class UsualDeptAdapter extends BaseAdapter {
    private ArrayList<Dept> depts;
    private Context mContext;
    
    public UsualDeptAdapter(ArrayList<Dept> depts, Context mContext) {
        super();
        this.depts = depts;
        this.mContext = mContext;
    }
    
    /**
     * Unlike the setters in the other adapters, this one redraws at once.
     */
    public void setDepts(ArrayList<Dept> depts) {
        this.depts = depts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // depts must not be null, because size() is called without a check.
        return depts.size();
    }
    
    
    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_selectdep_dept, null);
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.item_department_lay);
            holder.deptName = (TextView) convertView.findViewById(R.id.department_name);
            holder.rightArrow = (RelativeLayout) convertView.findViewById(R.id.department_select_lay);
            holder.deptStaff = (TextView) convertView.findViewById(R.id.department_staff);
            holder.deptStaff.setVisibility(View.GONE);
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        } 
        final Dept dept = depts.get(position);
        holder.deptName.setText(dept.getName());

        // A new listener on every bind makes a recycled row return the department it now shows.
        holder.mainLayout.setOnClickListener(new OnMainClickListener(dept));
        holder.rightArrow.setVisibility(View.GONE);
        
        return convertView;
    }
    
    class ViewHolder {
        RelativeLayout mainLayout;
        TextView deptName;
        RelativeLayout rightArrow;
        TextView deptStaff;
    }



    @Override
    public Object getItem(int position) {
        // Always returns null; row data comes from depts.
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

            Intent intent = new Intent();
            // This putExtra call compiles only because Dept is Serializable or Parcelable, and the
            // receiving side reads it back under "selDept".
            intent.putExtra("selDept", dept);
            
            ((SelDeptActivity) mContext).setResult(-1, intent);
            ((SelDeptActivity) mContext).finish();
            
            
        }
        
    }

}
