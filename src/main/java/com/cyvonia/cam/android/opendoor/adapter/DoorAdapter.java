/*
 * Backs a grid of doors. Each cell shows a door's number and name, plus an open button whose look
 * and clickability follow the door's isSused flag. Cell sizes are scaled from the screen width in
 * CAMApp's LayoutProportion. Tapping an enabled button has the hosting OpenTheDoorActivity hide,
 * then possibly re-show, the operations panel for that door. It then posts the door code to the
 * handler, so the context must be an OpenTheDoorActivity.
 */
package com.cyvonia.cam.android.opendoor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.opendoor.activity.OpenTheDoorActivity;
import com.cyvonia.cam.android.opendoor.bean.TheDoorBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

import java.util.List;

public class DoorAdapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater inflater;
	private int totalsize = 0;
	private CAMApp mcamApp;
	private Handler mHandler;
	private LinearLayout doorItemLayout;
	private List<TheDoorBean> mdoorListData;
	
	public DoorAdapter(Context context, List<TheDoorBean> doorList) {
		this.mcontext = context;
		this.mdoorListData = doorList;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * This is the only constructor that sets mHandler, which the click listener in getView sends
	 * to, so use it whenever buttons must respond.
	 */
	public DoorAdapter(Context context, List<TheDoorBean> doorData, Handler handler) {
		this.mcontext = context;
		this.mdoorListData = doorData;
		this.inflater = LayoutInflater.from(context);
		this.mHandler = handler;
	}

	@Override
	public int getCount() {
		return mdoorListData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int idPossition, View view, ViewGroup arg2) {
		DoorViewHolder doorHolder = new DoorViewHolder();
		int type = getItemViewType(idPossition);
		
	    LayoutProportion proportion = null; //布局比例
		proportion = CAMApp.getInstance().getProportion();
		// A new cell is inflated and its views are cached in a holder with setTag; a recycled cell
		// reuses that holder and skips the findViewById calls.
		if (null == view) {
			inflater = LayoutInflater.from(mcontext);
			view = inflater.inflate(R.layout.item_door_gridview, arg2, false);
			
			doorItemLayout = (LinearLayout)view.findViewById(R.id.opendoor_door_item);
			doorHolder.doorNumber = (TextView)view.findViewById(R.id.opendoor_doorrode);
			doorHolder.doorBtn = (Button)view.findViewById(R.id.opendoor_gridview_button);
			doorHolder.doorName = (TextView)view.findViewById(R.id.opendoor_doorname);
			
			view.setTag(doorHolder);
		} else {
			doorHolder = (DoorViewHolder) view.getTag();
		}
		
		doorHolder.doorNumber.setText(mdoorListData.get(idPossition).getDoorNumber());
		doorHolder.doorName.setText(mdoorListData.get(idPossition).getDoorName());
		
		//权限检测未通过时的及时更新按钮状态
		if(mdoorListData.get(idPossition).isSused()) {
			// The enabled state set here also decides, further down, whether a click listener is
			// attached.
			doorHolder.doorBtn.setClickable(true);
			doorHolder.doorBtn.setEnabled(true);
			doorHolder.doorBtn.setBackgroundResource(R.drawable.list_kaimen_n);
		} else {
			doorHolder.doorBtn.setClickable(false);
			doorHolder.doorBtn.setEnabled(false);
			doorHolder.doorBtn.setBackgroundResource(R.drawable.list_kaimen_d);
		}
		
		//根据需要动态设置布局的宽高
		doorItemLayout.getLayoutParams().width = proportion.screenW / 4;
		// The button is square, two ninths of the screen width. Division runs first, so a
		// 1000-pixel screen gives 1000 / 9 = 111, then 111 * 2 = 222 pixels.
		doorHolder.doorBtn.getLayoutParams().width = proportion.screenW / 9 * 2;
		doorHolder.doorBtn.getLayoutParams().height = proportion.screenW / 9 * 2;
		
		if(doorHolder.doorBtn.isEnabled()) {
			//添加监听
			doorHolder.doorBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((OpenTheDoorActivity) mcontext).hideOperation();
					boolean isShow = ((OpenTheDoorActivity) mcontext).setOperationIsShow(mdoorListData.get(idPossition).getOperations());
					// Positions 2, 5, 8 and so on get setOperationBackGround and
					// leftShowDoorOperation. Every other position gets the normal background and
					// rightShowDoorOperation. Either panel call runs only if setOperationIsShow
					// returned true.
					if ((idPossition + 1) % 3 == 0) {
							((OpenTheDoorActivity) mcontext).setOperationBackGround();
							if (isShow) {
								((OpenTheDoorActivity) mcontext).leftShowDoorOperation(arg0);
							}
							
						} else {
							
							((OpenTheDoorActivity) mcontext).setOperationBackGroundNormal();
							if (isShow) {
								((OpenTheDoorActivity) mcontext).rightShowDoorOperation(arg0);
							}
								
						}
				
					// Sends message what 0 with the door code under "door_id"; despite its name,
					// doorTime holds that code.
					String doorTime = mdoorListData.get(idPossition).getDoorCode();
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					Log.v("doorid", doorTime);
					bundle.putString("door_id", doorTime);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					
				}
			});
		}
		
		return view;
	}

	public class DoorViewHolder {
		public TextView doorNumber;
		public Button doorBtn;
		public TextView doorName;
	}

}
