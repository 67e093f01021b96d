/*
 * Holds one location record and, in work(), opens the map view for it when app.cd.isConnected() is
 * true, or else shows an alert. Only a CheckListActivity or CheckListLocationViewActivity context
 * starts the map screen; any other context does nothing even when connected.
 */
package com.cyvonia.cam.android.phone.util;

import android.app.AlertDialog;
import android.content.Context;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.checklist.CheckListActivity;
import com.cyvonia.cam.android.phone.checklist.CheckListLocationViewActivity;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;

public class LocationClick {
	LocationClick(CAMApp app,Context context,double lat, double lng, String name,double accuracy,String addr,String memo,String checkTime,boolean isFromPush,String pushStaffId) {
		
		this.app = app;
		this.lat = lat;
		this.lng = lng;
		this.name = name;
		this.memo = memo;
		this.addr = addr;
		this.checkTime = checkTime;
		this.accuracy = accuracy;
		this.isFromPush = isFromPush;
		this.pushStaffID = pushStaffId;
		mContext = context;
	}
	
	CAMApp app;
	double lat;
	double lng;
	String name;
	double accuracy;
	String addr;
	String memo;
	Context mContext;
	String checkTime;
	String pushStaffID;
	boolean isFromPush;
	
	public void work(){
		LocationViewActivityIntent intent = new LocationViewActivityIntent();
		 if (app.cd.isConnected()) {
		intent.setLat(lat);
		intent.setLng(lng);
		intent.setName(name);
		// accuracy is passed on as the intent's radius.
		intent.setRadius(accuracy);
		intent.setMemo(memo);
		intent.setAddr(addr);
		intent.setCheckTime(checkTime);
		intent.setFromPush(isFromPush);
		intent.setPushStaffId(pushStaffID);
		intent.setFromType(1);	
		
			// Each cast selects the startActivity overload for that activity type.
			if(mContext instanceof CheckListActivity){
				intent.startActivity((CheckListActivity)mContext);
			}
			else if(mContext instanceof CheckListLocationViewActivity){
				intent.startActivity((CheckListLocationViewActivity)mContext);
			}
			}
		
		else{

			// The title says no network connection was found so the map can't be viewed; with a
			// null listener the button only closes the dialog.
			new AlertDialog.Builder(mContext)
					.setTitle(
							"没有检测到网络连接，不能查看地图")
					.setMessage(null).setView(null).setPositiveButton(
							R.string.dialog_positive, null).show();
		
			}
	
	}

}
