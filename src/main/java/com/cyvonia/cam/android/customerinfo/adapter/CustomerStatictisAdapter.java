/*
 * Shows a list of CusStatictis rows, each with a name and a label built from its visit count, and
 * opens CustomerVisitActivity for the row that is tapped. The constructor casts the Context it is
 * given to CustomerStatisticsActivity. The click handler reads the date string and staff id from
 * that activity at the moment of the tap, not when the row is bound. getView reuses rows through a
 * Holder kept in the view tag, and setView fills in that Holder.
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

import com.cyvonia.cam.android.customerinfo.activity.CustomerStatisticsActivity;
import com.cyvonia.cam.android.customerinfo.bean.CusStatictis;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customervisit.activity.CustomerVisitActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;

public class CustomerStatictisAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<CusStatictis> mList;
    private Context context;
    private CustomerStatisticsActivity mActivity;
    private CAMApp app;
    private CustomerInfoDbHelper dbHelper;
    private LayoutProportion proportion;
    private RequestURL res;
    
    public ArrayList<CusStatictis> getmList() {
        return mList;
    }
    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the caller must refresh
     * the list view itself.
     */
    public void setmList(ArrayList<CusStatictis> mList) {
        this.mList = mList;
    }

    public CustomerStatictisAdapter(Context context,CAMApp app , ArrayList<CusStatictis> mList) {
        this.mList = mList;
        this.context = context;
        // Throws ClassCastException if the context is any other kind of object; ItemOnclick needs
        // mActivity for the date, the staff id and the transition.
        mActivity = (CustomerStatisticsActivity) context;
        mContext = context;
        this.app = app;
        proportion = app.getProportion();
        dbHelper = app.getCustomerDbHelper(app.getTenant());
        res = app.getRequestUrl();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows, so the list view draws nothing
        // instead of failing.
        if (mList != null && mList.size() > 0) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise the position goes straight to get, so
        // an index out of range throws.
        if (mList != null && mList.size() > 0) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflates only when no recycled view is offered; a recycled view already carries the
        // Holder stored in its tag below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.customer_statictis_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setView(position,holder);
        return convertView;
    }
    

    private void setView(int position, Holder holder) {
        CusStatictis cus = mList.get(position);
        holder.tv_name.setText(cus.getName());
        holder.tv_address.setText("拜访"+cus.getTimes()+"次");
       //跳到具体信息页面
        ItemOnclick listener = new ItemOnclick(cus);
        holder.itemLayout.setOnClickListener(listener);
    }
    
    public class Holder {
        public RelativeLayout itemLayout;
        public TextView tv_name;
        public TextView tv_address;
        public Holder(View v) {
            itemLayout = (RelativeLayout) v.findViewById(R.id.customer_statictis_item);
            tv_name =  (TextView) v.findViewById(R.id.customer_statictis_tv_name);
            tv_address = (TextView) v.findViewById(R.id.customer_statictis_tv_address);
        }
    }
    
    class ItemOnclick implements View.OnClickListener{
        CusStatictis cus;
        public ItemOnclick(CusStatictis cus) {
            this.cus = cus;
        }

        @Override
        public void onClick(View v) {
            
            Intent intent = new Intent();
            intent.setClass(mContext, CustomerVisitActivity.class);
            // "date" and "staffid" come from the hosting activity when the row is tapped, while
            // "customer" is the tapped row's id.
            intent.putExtra("date", mActivity.getDateStr());
            intent.putExtra("customer", cus.getId());
            intent.putExtra("staffid", mActivity.getStaffId());
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            
        }
        
    }
    

}
