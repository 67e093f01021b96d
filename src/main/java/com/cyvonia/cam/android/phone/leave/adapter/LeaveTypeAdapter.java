/*
 * Binds a list of LeaveTypeBean items to rows of item_leave_type_tip, one row per bean, showing
 * the type name, an optional warning line and an optional tip icon. getView inflates or recycles a
 * row and hands it to setView, which sizes, fills and colors it from the bean at that position.
 * Row taps and tip taps are forwarded to the CallBack set through setCallBack. With none set, taps
 * do nothing, and rows whose disable text is non-empty never report a type choice.
 */
package com.cyvonia.cam.android.phone.leave.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.leave.bean.LeaveTypeBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;

public class LeaveTypeAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * Backing data read by getCount and setView. setList never leaves it null, but the constructor
	 * stores whatever it is given.
	 */
	private ArrayList<LeaveTypeBean> list = null;
	private LayoutProportion lp = null;
	private CallBack callback = null;
	
	public LeaveTypeAdapter(Context context,
	                        ArrayList<LeaveTypeBean> list)
	{
		this.list = list;
		lp = CAMApp.getInstance().getProportion();
		mInflater = LayoutInflater.from(context);
	}
	
	public void setCallBack(CallBack callback)
	{
		this.callback = callback;
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}
	
	@Override
	public Object getItem(int arg0)
	{
		return null;
	}
	
	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		// Inflates the row and caches its child views in a Holder tag only when no recycled view
		// is offered. Recycled rows reuse the cached Holder.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_leave_type_tip,
			        null);
			holder = new Holder();
			holder.type = (TextView) convertView
			        .findViewById(R.id.item_leave_type);
			holder.warning = (TextView) convertView
			        .findViewById(R.id.item_leave_type_warning);
			holder.tip = (ImageView) convertView
			        .findViewById(R.id.item_leave_type_tip);
			holder.tipLayout = (RelativeLayout) convertView
			        .findViewById(R.id.item_leave_type_tip_layout);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.item_leave_type_layout);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		
		setView(position, holder);
		
		return convertView;
	}
	
	private void setView(final int position, Holder holder)
	{
		// The minimum row height is 78% of the shared table row height, truncated: a tableRowH of
		// 100 gives 78.
		holder.layout.setMinimumHeight((int)(lp.tableRowH*0.78));
		
		Helper.setHeightAndWidth(holder.tip, lp.item_enter, lp.item_enter);
		
		LeaveTypeBean bean = list.get(position);
		
		if (!StringUtil.isEmpty(bean.getType()))
		{
			holder.type.setText(bean.getType());
		}
		else
		{
			holder.type.setText("");
		}
		
		// Non-empty disable text marks the type as unavailable and greys its name.
		if (StringUtil.isEmpty(bean.getDisable()))
		{
			holder.type.setTextColor(Color.parseColor("#444444"));
		}
		else
		{
			holder.type.setTextColor(Color.parseColor("#aaaaaa"));
		}
		
		// The warning line shows the bean's warning first and falls back to its disable text. It
		// is hidden only when both are empty.
		if (!StringUtil.isEmpty(bean.getWarning()))
		{
			holder.warning.setVisibility(View.VISIBLE);
			holder.warning.setText(bean.getWarning());
		}
		else
		{
			if (!StringUtil.isEmpty(bean.getDisable()))
			{
				holder.warning.setVisibility(View.VISIBLE);
				holder.warning.setText(bean.getDisable());
			}
			else
			{
				holder.warning.setVisibility(View.GONE);
				holder.warning.setText("");
			}
		}
		
		if (StringUtil.isEmpty(bean.getTip()))
		{
			holder.tipLayout.setVisibility(View.GONE);
		}
		else
		{
			holder.tipLayout.setVisibility(View.VISIBLE);
		}
		
		// Both listeners are set again on every bind, so a recycled row reports the bean at its
		// current position, not the one it was created for.
		holder.tipLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Object o1 = ((View) v.getParent().getParent()).getTag();
				if (o1 instanceof Holder)
				{
					LeaveTypeBean bean = list.get(position);
					if(callback != null)
					{
						callback.onListenTip(bean);
					}
				}
			}
		});
		
		holder.layout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Object o1 = ((View) v.getParent()).getTag();
				if (o1 instanceof Holder)
				{
					LeaveTypeBean bean = list.get(position);
					if(callback != null)
					{
						// Disabled types are not reported as chosen, but their tip can still be
						// opened.
						if(StringUtil.isEmpty(bean.getDisable()))
						{
							callback.onListenType(bean);
						}
					}
				}
			}
		});
		
	}
	
	public void setList(ArrayList<LeaveTypeBean> list)
	{
		// A null list becomes an empty one, so getCount has a list to read after this call.
		if (list == null)
		{
			this.list = new ArrayList<LeaveTypeBean>();
		}
		else
		{
			this.list = null;
			this.list = list;
		}
		notifyDataSetChanged();
	}
	
	class Holder
	{
		TextView type;
		TextView warning;
		ImageView tip;
		RelativeLayout tipLayout;
		RelativeLayout layout;
	}
	
	/**
	 * Receives the bean of the tapped row: onListenType for a tap on the row, onListenTip for a
	 * tap on its tip area.
	 */
	public interface CallBack{
		void onListenType(LeaveTypeBean bean);
		void onListenTip(LeaveTypeBean bean);
	}
}
