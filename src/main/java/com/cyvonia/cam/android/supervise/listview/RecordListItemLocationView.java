/*
 * Read-only row that shows one form address; tapping it opens a map screen with the data's
 * coordinates and address. The row stays hidden until setData receives non-empty text. The click
 * handler reads whatever data is current at tap time, so a later setData also changes where the
 * map opens.
 */
package com.cyvonia.cam.android.supervise.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.bean.CustfListFormData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;

/**
 * 只针对地图，只展示,地址
 *
 */
public class RecordListItemLocationView extends RelativeLayout{

	public RecordListItemLocationView(Context context, CustfListFormData data) {
		super(context);
		mContext = context;
		this.data = data;
		setVisibility(View.GONE);
		// initView must run first because initEvent attaches the listener to addressTv, which
		// initView creates.
		initView();
		initEvent();
	}
	
	private TextView addressTv;
	private RelativeLayout body;
	private Context mContext;
	private CustfListFormData data;
	
	private void initEvent(){
		addressTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LocationViewActivityIntent intent = new LocationViewActivityIntent();
				// With no data there are no coordinates, so a toast is shown instead of opening
				// the map.
				if(data != null){
					intent.setLat(data.lat);
					intent.setLng(data.lng);
					intent.setRadius(0);
					intent.setAddr(data.text);
					intent.setFromPush(false);
					intent.setFromType(4);
					// Starting the map needs an Activity; with any other context the tap does
					// nothing.
					if(mContext instanceof Activity){
						intent.startActivityWithAnimation((Activity)mContext);
					}
				}else{
					T.showShort(mContext, "没有检测到网络连接，不能查看地图");
				}
				
			}
		});
	}
	
	public void setBackgroundColor(String color){
		setBackgroundColor(Color.parseColor(color));
	}
	/**
	 * 加载地址
	 * @param data
	 */
	public void setData(CustfListFormData data){
		this.data = data;
		// data must not be null here, since its text is read directly.
		if(!StringUtil.isEmpty(data.text)){
			addressTv.setText(data.text);
			setVisibility(View.VISIBLE);
		}else{
			setVisibility(View.GONE);
		}
	}
	
	public void setAddress(String address){
		addressTv.setText(address);
	}
	
	private void initView(){
		body = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.form_list_locationview, this);
		addressTv = (TextView) body.findViewById(R.id.location_tv);
	}
	
}
