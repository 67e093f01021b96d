package com.cyvonia.cam.android.customform.util;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfLocation;
import com.cyvonia.cam.android.customform.view.widget.FormLocationView;
import com.cyvonia.cam.android.phone.util.T;

/**
 * 表单定位项的自动定位：定位一次，把地址显示在控件上，并写回行数据和所在的 FormLocationView。
 */
public class CustfLocUtil
{
    private Context mContext;
    private CustfFormRowData rowData;
    private LocationClient client;

    public CustfLocUtil(Context context, CustfFormRowData rowData)
    {
        this.mContext = context;
        this.rowData = rowData;
    }

    /**
     * 开始定位；结果到达后停止定位。itemId 为该表单项的 id。
     */
    public void loc(final TextView tv, final String itemId)
    {
        if (client != null && client.isStarted())
        {
            return;
        }
        tv.setText("正在定位...");
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        client = new LocationClient(mContext.getApplicationContext());
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener()
        {
            @Override
            public void onReceiveLocation(BDLocation location)
            {
                client.stop();
                if (location == null)
                {
                    tv.setText("");
                    T.show(mContext, "定位失败");
                    return;
                }
                CustfLocation loc = new CustfLocation();
                loc.lat = location.getLatitude();
                loc.lng = location.getLongitude();
                loc.address = location.getAddrStr();
                if (rowData != null)
                {
                    rowData.location = loc;
                }
                FormLocationView locView = findLocationView(tv);
                if (locView != null)
                {
                    locView.setAddress(loc);
                }
                else
                {
                    tv.setText(loc.address);
                }
            }
        });
        client.start();
    }

    private static FormLocationView findLocationView(View view)
    {
        ViewParent parent = view.getParent();
        while (parent != null)
        {
            if (parent instanceof FormLocationView)
            {
                return (FormLocationView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
