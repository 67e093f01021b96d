package com.cyvonia.cam.android.worktrack.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.worktrack.bean.MapPoint;
import com.cyvonia.cam.android.worktrack.bean.WorkModul;

import java.util.Date;

/**
 * 点轨迹点时弹出的信息窗：该点的地址和在此处的各项工作（时间与标题），点窗口关闭。
 */
public class TrackOverLay extends LinearLayout {

	public TrackOverLay(Context context, final BaiduMap baiduMap, MapPoint point) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		TextView addr = new TextView(context);
		addr.setTextColor(Color.BLACK);
		addr.setText(StringUtil.isEmpty(point.getAddress()) ? "未取到地址" : point.getAddress());
		addView(addr, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (point.getWorkList() != null) {
			for (WorkModul work : point.getWorkList()) {
				TextView tv = new TextView(context);
				tv.setTextColor(Color.DKGRAY);
				String time = work.getTime() > 0 ? DateFormatUtil.SHORT_TIME.format(new Date(work.getTime())) + " " : "";
				String title = !StringUtil.isEmpty(work.getTitle()) ? work.getTitle()
						: (work.getType() == 100 ? "签到" : work.getType() == 101 ? "签退" : "");
				tv.setText(time + title);
				addView(tv);
			}
		}
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baiduMap.hideInfoWindow();
			}
		});
	}
}
