/*
 * Popup content for several customers who share one location. It shows the number of customers and
 * an address, and tapping it opens CusGroupListActivity with the whole list. The context must be a
 * CustomerManageActivity, because it is cast to one for the transition animation.
 */
package com.cyvonia.cam.android.customerinfo.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customerinfo.activity.CusGroupListActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerManageActivity;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

/**
 * 同一地点客户PopWindow
 */
public class GroupPopview extends RelativeLayout {

    private ArrayList<CustomerBean> similar;
    private LayoutProportion proportion;
    private Context mContext;
    private View popView_people;
    private CustomerManageActivity mActivity;

    public GroupPopview(Context context, ArrayList<CustomerBean> similar,
                    LayoutProportion proportion) {
        super(context);
        this.mContext = context;
        // The cast throws ClassCastException if the view is created from any other context.
        this.mActivity = (CustomerManageActivity) context;
        this.similar = similar;
        this.proportion = proportion;
        initView();

    }

    private void initView() {
        popView_people = LayoutInflater.from(mContext).inflate(
                        R.layout.popview_group, null);
        this.addView(popView_people);
        LinearLayout cus_popView_group_body = (LinearLayout) popView_people
                        .findViewById(R.id.cus_popView_group_body);
        TextView cus_popView_group_details = (TextView) popView_people
                        .findViewById(R.id.cus_popView_group_details);
        TextView cus_popView_group_addr = (TextView) popView_people
                        .findViewById(R.id.cus_popView_group_addr);

        // Shows the size of the group, for example 3 for a three-entry list.
        cus_popView_group_details.setText("点击查看多人详情(" + similar.size()
                        + "人)");
        // Uses the first non-null address in list order. Every scanned entry must have a non-null
        // location, and if no address is found the text view keeps its layout text.
        for (int i = 0; i < similar.size(); i++) {
            if (similar.get(i).getLocation().getAddress() != null) {
                cus_popView_group_addr.setText(similar.get(i).getLocation()
                                .getAddress());
                break;
            }
        }
        cus_popView_group_body.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CusGroupListActivity.class);
                // The list is passed under the key "customerlist" through the Serializable
                // overload of putExtra, together with a label under "basktext".
                intent.putExtra("customerlist", similar);
                intent.putExtra("basktext", "返回");
                mContext.startActivity(intent);
                // The slide animation is set right after startActivity so that it applies to this
                // transition.
                mActivity.overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
            }
        });

    }
}
