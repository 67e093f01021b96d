/*
 * Feeds a list of EvaMe records into a ListView, one item_evame row per record. Each row shows the
 * evaluation name, content, critic and a friendly time. getView reuses recycled rows through a
 * Holder kept in the view's tag, and setView fills the row and rebinds its click listener for the
 * current position. A tap hands the record to the CallBack registered with setCallBack.
 */
package com.cyvonia.cam.android.evaluatestaff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.evaluatestaff.bean.EvaMe;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

/**
 * 我所考评的
 */
public class EvaMeAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutProportion lp;
	private CallBack callback = null;
	private ArrayList<EvaMe> list = null;
	
	
	public EvaMeAdapter(Context context, ArrayList<EvaMe> datas) {
		this.mContext = context;
		this.list = datas;
		lp = CAMApp.getInstance().getProportion();
	}
	
	public void setList(ArrayList<EvaMe> list) {
		// A null argument becomes a fresh empty list. Otherwise the old list object is emptied
		// before the new one replaces it, so any other holder of the old reference sees it empty.
		if (list == null) {
			this.list = new ArrayList<EvaMe>();
		} else {
			this.list.clear();
			this.list = null;
			this.list = list;
		}
		notifyDataSetChanged();
	}
	
	public ArrayList<EvaMe> getList() {
		return list;
	}
	
	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Always null, so row data is only reachable through getList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		// A recycled view already carries its Holder in its tag, so findViewById runs only when a
		// row is first inflated.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_evame, null);
			holder = new Holder(view);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		setView(holder, position);
		return view;
	}
	
	private void setView(Holder holder,final int position) {
		EvaMe info = list.get(position);
		// Empty fields clear the TextView, so a recycled row does not keep text from an
		// earlier item.
		if(!StringUtil.isEmpty(info.getEvaName())){
			holder.evaTv.setText(info.getEvaName());
		} else {
			holder.evaTv.setText("");
		}
		if(!StringUtil.isEmpty(info.getContent())){
			holder.conTv.setText(info.getContent());
		} else {
			holder.conTv.setText("");
		}
		if(!StringUtil.isEmpty(info.getCritic())){
			holder.crtTv.setText(info.getCritic());
		} else {
			holder.crtTv.setText("");
		}
		holder.timeTv.setText(TimeUtil.getFriendlyChatTime(info.getTime(), true));
		// The listener is replaced on every bind, so the captured position matches the row
		// currently shown.
		holder.itemLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The callback runs only when the clicked layout carries a Holder tag; getView
				// sets that tag on the inflated root view.
				if (view.getTag()instanceof Holder) {					
					EvaMe data = list.get(position);
					if(callback != null){
						callback.onListenDetail(data);
					}
				}
			}
		});
	}

	class Holder{
		RelativeLayout itemLay;
		TextView evaTv;
		TextView conTv;
		TextView crtTv;
		TextView timeTv;
		
		Holder(View v){
			itemLay = (RelativeLayout) v.findViewById(R.id.item_evame);
			evaTv = (TextView) v.findViewById(R.id.eva);
			conTv = (TextView) v.findViewById(R.id.content);
			crtTv = (TextView) v.findViewById(R.id.critic);
			timeTv = (TextView) v.findViewById(R.id.time);
		}
	}
	
	public interface CallBack {
		void onListenDetail(EvaMe data);
	}

	/**
	 * Until a callback is set, taps do nothing.
	 */
	public void setCallBack(CallBack callback) {
		this.callback = callback;
	}
}
