/*
 * Shows notices in an adapter view, each row with a title, a friendly time and a read or unread
 * icon. Row views are recycled through a Holder kept in the view tag, and setView rebinds it on
 * every getView call. Tapping a row starts a NoticeReadTask whose success message reaches
 * readHandler, which marks the matching bean in the shared list as read and redraws the rows. The
 * same tap opens EipNoticeActivity with the bean as an extra. setList swaps the backing list but
 * does not redraw by itself.
 */
package com.cyvonia.cam.android.eipnotice.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.eipnotice.activity.EipNoticeActivity;
import com.cyvonia.cam.android.eipnotice.bean.NoticeBean;
import com.cyvonia.cam.android.eipnotice.commom.NoticeConstant;
import com.cyvonia.cam.android.eipnotice.task.NoticeReadTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;

import java.util.ArrayList;

public class EipNoticeAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<NoticeBean> mList;
	/**
	 * Scaling values from the app; only itemH is read here, to size each row's icon.
	 */
	private LayoutProportion lp;
	
	public EipNoticeAdapter(Context mContext, ArrayList<NoticeBean> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		lp = CAMApp.getInstance().getProportion();
	}
	
	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so the adapter view asks for no rows.
		if(mList != null && mList.size() > 0){
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(mList != null && mList.size() > 0){
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup father) {
		Holder holder;
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.notice_list_item, null);
			holder = new Holder(view);
			view.setTag(holder);
		}else{
			holder = (Holder) view.getTag();
		}
		setView(position,holder);
		return view;
	}
	
	private void setView(int position,Holder holder){
		
		NoticeBean bean =mList.get(position);
		holder.titleTv.setText(bean.getTitle());
		String timesrt = DatePeriodUtil.getFriendlyDate(bean.getTime(),true);
		holder.timeTv.setText(timesrt);
		if(bean.isRead()){
			holder.icon.setBackgroundResource(R.drawable.new_notify_hasread_img);
		}else{
			holder.icon.setBackgroundResource(R.drawable.new_notify_nomal_img);
		}
		// A new listener is set on every bind because a recycled row may now show a different
		// bean.
		holder.body.setOnClickListener(new ItemOnclick(bean));
	}

	private class Holder{
		RelativeLayout body;
		ImageView icon; 
		TextView titleTv;
		TextView timeTv;
		public Holder(View view){
			body = (RelativeLayout) view.findViewById(R.id.notice_item_lay);
			icon = (ImageView) view.findViewById(R.id.notice_img);
			titleTv = (TextView) view.findViewById(R.id.notice_title);
			timeTv = (TextView) view.findViewById(R.id.notice_time);
			// The icon side is 35% of itemH, truncated: itemH 200 gives a 70 by 70 icon.
			icon.getLayoutParams().height = (int) (lp.itemH*0.35);
			icon.getLayoutParams().width = (int) (lp.itemH * 0.35);
		}
	}
	
	public void setList(ArrayList<NoticeBean> mList) {
		this.mList = mList;
	}

	/**
	 * Built with the no-argument Handler, so it runs on the looper of the thread that created the
	 * adapter. Message what 0 carries a notice id, and only the first bean with that id is marked
	 * read before the list is redrawn.
	 */
	private Handler readHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == 0){
				String noticeId = (String) msg.obj;
				for(int i=0;i<mList.size();i++){
					NoticeBean noticeBean = mList.get(i);
					if(noticeBean.getId().equals(noticeId)){
						noticeBean.setRead(true);
						EipNoticeAdapter.this.notifyDataSetChanged();
						break;
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private class ItemOnclick implements View.OnClickListener{
		NoticeBean bean;
		public ItemOnclick(NoticeBean bean){
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {      
			// The read request starts before the activity opens, and its reply arrives later
			// through readHandler.
			new NoticeReadTask(mContext, readHandler, null).query(bean.getId());
			Intent intent = new Intent();
			intent.setClass(mContext, EipNoticeActivity.class);
			intent.putExtra(NoticeConstant.NOTICE, bean);
			mContext.startActivity(intent);
		}
	}
}
