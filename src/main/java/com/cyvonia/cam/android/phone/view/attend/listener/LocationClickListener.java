/*
 * Click handler for a check-in location. The coordinates, name, accuracy, time, memo and address
 * are captured at construction. On click it shows a "no location" toast when both coordinates are
 * near zero. Otherwise it opens the location view if mapp.cd.isConnected() returns true, and shows
 * a no-network dialog if not.
 */
package com.cyvonia.cam.android.phone.view.attend.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;

public class LocationClickListener implements View.OnClickListener {
	private CAMApp mapp = null;
	private double lat;
	private double lng;
	private Context mContext = null;
	private String name;
	private String addr;
	private String memo;
	private String checkTime;
	double accuracy;

	public LocationClickListener(CAMApp app, Context context, double lat, double lng,
			String name, double accuracy, String checkTime, String memo, String addr) {
		this.lat = lat;
		this.lng = lng;
		this.name = name;
		this.accuracy = accuracy;
		this.checkTime = checkTime;
		this.memo = memo;
		this.addr = addr;
		this.mapp = app;
		this.mContext = context;
	}

	@Override
	public void onClick(View v) {
		// Both values must be within 0.01 of zero to count as no location. For example, lat 0.005
		// and lng 0.003 show the toast, while lat 0.005 and lng 30 go on to the map.
		if(Math.abs(lng - 0.00) < 0.01 && Math.abs(lat - 0.00) < 0.01){
			Toast.makeText(mContext, "无位置打卡", Toast.LENGTH_SHORT).show();
			return;
		}
		LocationViewActivityIntent intent = new LocationViewActivityIntent();
		if (mapp.cd.isConnected()) {
			intent.setLat(lat);// 纬度
			intent.setLng(lng);// 经度
			intent.setName(name);// 地点名称
			// The stored accuracy is passed on as the radius.
			intent.setRadius(accuracy);
			intent.setAddr(addr);
			intent.setMemo(memo);
			intent.setCheckTime(checkTime);
			intent.setFromType(3);
			intent.startActivity(v);
		} else {
			// The positive button has a null listener, so it only dismisses the dialog.
			new AlertDialog.Builder(mContext)
					.setTitle("没有检测到网络连接，不能查看地图")
					.setMessage(null)
					.setView(null)
					.setPositiveButton(R.string.dialog_positive,
							null)
					.show();
		}
	}

}
