/*
 * Feeds attendance records to a list view: each row shows one DataAttend's principal, check
 * description and date string. A tap on the row hands that record to the listener given to
 * setListener. The backing list comes from a ListData and can be replaced, extended or cleared,
 * and row views are recycled through a Holder kept in each row's tag.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

/**
 *    考勤管理人员信息显示列表适配器
 */
public class AttMngListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this with the ListData's own list, so clean and append change that
     * list.
     */
    private ArrayList<DataAttend> mList = new ArrayList<DataAttend>();
    private AttMngAdapterListener listener;

    public AttMngListAdapter(Context context,ListData<DataAttend> list) {
    	mList = list.getArrayList();
        this.mContext = context;
    }

    public interface AttMngAdapterListener {
        public void onClick(DataAttend data);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates and looks up child views only for new rows; holder.data is refreshed on every bind,
     * so a recycled row reports its current record.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.attendence_list_item, null);
            holder = new Holder();
            holder.title = (TextView)convertView.findViewById(R.id.att_item_title);
            holder.subleft = (TextView)convertView.findViewById(R.id.att_sub_left);
            holder.subright = (TextView)convertView.findViewById(R.id.att_sub_right);
            holder.bg = (LinearLayout) convertView.findViewById(R.id.attendence_list_item_);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        
        DataAttend data = mList.get(position);
        holder.data = data;
        holder.title.setText(data.getPrincipal());
        String desc = data.getCheckDescription();
        holder.subleft.setText(desc);
        holder.subright.setText(data.getDateString());
        // A new click listener is set on each bind; it reads the Holder from the clicked view's
        // tag and needs setListener to have been called first.
        holder.bg.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Holder hd = (Holder)v.getTag();
                if(hd.data != null) {
                    listener.onClick(hd.data);
                }
            }
        });
        
        return convertView;
    }
    
    /**
     * None of clean, updateList or append notifies the list view; callers must do that.
     */
    public void clean(){
    	mList.clear();
    }
    
    public void updateList(ListData<DataAttend> list){
    	// Swaps the reference, so later append and clean act on the new ListData's list.
    	mList = list.getArrayList();
    }
   
    public void append(ListData<DataAttend> list){
    	mList.addAll(list.getArrayList());
    }

    public void setListener(AttMngAdapterListener l) {
        this.listener = l;
    }

    class Holder {
        TextView title;
        TextView subleft;
        TextView subright;
        LinearLayout bg;
        DataAttend data;
    }
}
