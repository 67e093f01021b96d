/*
 * Shows one row's address text, and tapping it opens a map screen with the row's latitude,
 * longitude and text. The constructor keeps the row, then initView inflates the layout and fills
 * the text, and only then does initEvent attach the click listener, because it needs addressTv.
 */
package com.cyvonia.cam.android.flowcenter.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.flowcenter.bean.FlowRowDetail;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.util.T;

/**
 * 查看地点视图
 */
public class FlowListItemLocationView extends RelativeLayout
{

    private RelativeLayout body;
    private Context mContext;
    private TextView addressTv;
    private FlowRowDetail row;

    public FlowListItemLocationView(Context context, FlowRowDetail row)
    {
        super(context);
        this.mContext = context;
        this.row = row;
        initView();
        initEvent();
    }

    private void initEvent()
    {
        addressTv.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                LocationViewActivityIntent intent = new LocationViewActivityIntent();
                // Without a row, a short message is shown instead of opening the map.
                if(row!=null){
                    intent.setLat(row.lat);
                    intent.setLng(row.lng);
                    intent.setRadius(0.0);
                    intent.setAddr(row.text);
                    intent.setFromPush(false);
                    intent.setFromType(4);
                    // The screen is opened only when the context is an Activity; otherwise the tap
                    // does nothing.
                    if(mContext instanceof Activity){
                        intent.startActivityWithAnimation((Activity)mContext);
                    }
                }else {
                    T.showShort(mContext, "没有检测到网络连接，不能查看地图");
                }
            }
        });
    }

    public void setBackgroundColor(String color){
        // Color.parseColor accepts forms such as "#FF0000" and throws IllegalArgumentException for
        // strings it cannot parse.
        setBackgroundColor(Color.parseColor(color));
    }
    
    public void setAddress(String address)
    {
        addressTv.setText(address);
    }

    private void initView()
    {
        // Inflating with this as the root attaches the layout and returns this view, so body is
        // this view itself.
        body = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.flowcenter_list_locationview, this);
        addressTv = (TextView) body.findViewById(R.id.location_tv);
        if (row != null)
        {
            addressTv.setText(row.text);
        }
    }

}
