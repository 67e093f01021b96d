/*
 * Binds a list of CustomerBean records to rows of the list_item_customer layout through a plain
 * BaseAdapter, showing each customer's name and address with swiping turned off. getView inflates
 * a row only when no recycled view is offered, caches the row's child views in a Holder stored as
 * the view's tag, and then setView fills that Holder from the customer at the same position. The
 * constructor keeps the list by reference, so getCount, getItem and setView read whatever it holds
 * at call time.
 */
package com.cyvonia.cam.android.customerinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.swipelay.SwipeLayout;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;

public class CusGroupAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CustomerBean> customerList = new ArrayList<CustomerBean>();

    private LayoutProportion proportion;
    private CustomerInfoDbHelper dbHelper;
    private RequestURL res;
    
    private CAMApp app;

    public CusGroupAdapter(Context context,CAMApp app,
            ArrayList<CustomerBean> customerList) {
        this.customerList = customerList;
        this.context = context;
        this.app = app;
        proportion = app.getProportion();
        dbHelper = app.getCustomerDbHelper(app.getTenant());
        res = app.getRequestUrl();
    }

    public int getCount() {
        return customerList.size();
    }

    public Object getItem(int position) {
        return customerList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means no row is available for reuse, so a new row and Holder are
        // built; otherwise the Holder saved by setTag is reused and the findViewById lookups are
        // skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_customer, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setView(holder, position);
        return convertView;
    }

    private void setView(final Holder holder, final int position) {
        CustomerBean customer = customerList.get(position);
        holder.tv_name.setText(customer.getName());
        // Null and empty addresses both get the fixed placeholder text, so a recycled row never
        // keeps the previous customer's address.
        if (customer.getAddress() != null && !customer.getAddress().equals("")) {
            holder.tv_address.setText(customer.getAddress());
        } else {
            holder.tv_address.setText("暂无地址");
        }
        // Swipe is disabled on every row this adapter binds.
        holder.swipeLayout.setSwipeEnabled(false);

    }

    /**
     * Looks up a row's child views once per inflated row; the fields are public so setView can
     * write to them directly.
     */
    public class Holder {
        public TextView tv_name;
        public TextView tv_address;
        public SwipeLayout swipeLayout;
        public RelativeLayout itemLayout;
        public ImageView icon;
        public RelativeLayout delLay;
        public View deleteButton;
        public Holder(View convertView) {
            itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
            swipeLayout = (SwipeLayout) convertView.findViewById(R.id.cutomer_list_item_swipe);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            deleteButton = convertView.findViewById(R.id.customer_del_btn);
            delLay = (RelativeLayout) convertView.findViewById(R.id.del_lay);
            icon = (ImageView) convertView.findViewById(R.id.customer_icon);
            // The icon's existing layout params are resized to a square of 0.45 times
            // proportion.titleH, truncated to int: with titleH 100 both sides become 45. This
            // reads the enclosing adapter's proportion, which the constructor sets before any
            // Holder can be created.
            ViewGroup.LayoutParams para = icon.getLayoutParams();
            para.height = (int) (0.45 * proportion.titleH);
            para.width = (int) (0.45 * proportion.titleH);
        }
    }
}
