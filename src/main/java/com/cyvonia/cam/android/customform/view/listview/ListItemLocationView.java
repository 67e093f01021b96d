/*
 * Displays one list row holding an address text; tapping the address opens a map screen for the
 * row's coordinates. The constructor inflates the layout into this view before wiring the click,
 * so addressTv exists when the listener is attached. setData stores the record that the click
 * handler later reads, and it hides the whole row when the text is empty.
 */
package com.cyvonia.cam.android.customform.view.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.bean.CustfListFormData;
import com.cyvonia.cam.android.customform.bean.CustfPluginListItem;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;

public class ListItemLocationView extends RelativeLayout {

    private CustfPluginListItem style;
    private RelativeLayout body;
    private TextView addressTv;

    private Context mContext;

    /**
     * Record shown by this row. It stays null until setData runs, and the click handler checks for
     * that.
     */
    private CustfListFormData data;

    public ListItemLocationView(Context context, CustfPluginListItem style) {
        super(context);
        this.mContext = context;
        this.style = style;
        initView();
        initEvent();
    }

    private void initEvent() {
        addressTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LocationViewActivityIntent intent = new LocationViewActivityIntent();
                // Without a record there are no coordinates to pass, so the handler shows a short
                // toast instead of opening the map.
                if(data!=null){
                    intent.setLat(data.lat);
                    intent.setLng(data.lng);
                    // This row always sends a radius of 0 and a fixed fromType value.
                    intent.setRadius(0);
                    intent.setAddr(data.text);
                    intent.setFromPush(false);
                    intent.setFromType(4);
                    // The launch needs an Activity. With any other Context, the tap builds the
                    // intent and then does nothing.
                    if(mContext instanceof Activity){
                        intent.startActivityWithAnimation((Activity) mContext);
                    }
                }else{
                    T.showShort(mContext, "没有检测到网络连接，不能查看地图");
                }
            }
        });
    }

    /**
     * Overload that takes a color string. Color.parseColor throws IllegalArgumentException on a
     * string it cannot parse: "#FF0000" works, but "#ZZ0000" fails.
     */
    public void setBackgroundColor(String color) {
        this.setBackgroundColor(Color.parseColor(color));
    }

    public void setData(CustfListFormData data){
        this.data = data;
        // data must be non-null here because data.text is read directly. Empty text hides the row
        // and leaves the previous address on the TextView.
        if (!StringUtil.isEmpty(data.text)) {
            addressTv.setText(data.text);
            this.setVisibility(View.VISIBLE);
        } else this.setVisibility(View.GONE);
    }

    /***********************************************
     * Setter
     ***********************************************/

    public void setAddress(String address) {
        addressTv.setText(address);
    }

    /***********************************************
     * Setter End
     ***********************************************/

    /***********************************************
     * INIT VIEW>>
     ***********************************************/

    private void initView() {
        // Inflating with this as root attaches the layout's children to this view and returns this
        // view, so body is the row itself.
        body = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.form_list_locationview, this);
        addressTv = (TextView) body.findViewById(R.id.location_tv);
    }

}
