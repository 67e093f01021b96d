/*
 * Swipe-row adapter for a list of MSDetailBean entries: each row shows name and content, and its
 * modify, delete and mission buttons post Messages to the Handler given by the owner instead of
 * acting themselves. The Message what value names the action: 0 for modify with the bean, 1 for a
 * confirmed delete with the record id and position, 2 for mission with the bean. Button visibility
 * depends on global state in ModifyMSActivity and CAMApp, read again each time a row is bound.
 */
package com.cyvonia.cam.android.meetingsummary.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.meetingsummary.activity.ModifyMSActivity;
import com.cyvonia.cam.android.meetingsummary.bean.MSDetailBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class MSDetailAdapter extends BaseMSSwipeAdapter {

	private ArrayList<MSDetailBean> list = new ArrayList<MSDetailBean>();
	private Context mContext = null;
	private Handler handler;

	public MSDetailAdapter(Context context, ArrayList<MSDetailBean> list,
			Handler handler) {
		this.mContext = context;
		this.handler = handler;
		// The caller's list is kept by reference, so changes the owner makes to it show after
		// notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(R.layout.item_mslist,
				null);
	}

	@Override
	public void fillValues(final int position, Holder holder) {
		final MSDetailBean bean = list.get(position);
		holder.tv_name.setText(bean.name);
		holder.tv_time.setText(bean.content);
		holder.swipeLayout.setSwipeEnabled(true);
		if(ModifyMSActivity.isPresenter){
			holder.tv_modify.setVisibility(View.VISIBLE);
			holder.tv_delete.setVisibility(View.VISIBLE);
		} else {
			
			// Non-presenters see modify and delete only for entries whose staffid equals
			// CAMApp.userId; an entry whose recordid starts with localdata_ shows both anyway,
			// overriding this check.
			if (CAMApp.userId.equals(bean.staffid)) {
			holder.tv_modify.setVisibility(View.VISIBLE);
			holder.tv_delete.setVisibility(View.VISIBLE);
		} else {
			holder.tv_modify.setVisibility(View.GONE);
			holder.tv_delete.setVisibility(View.GONE);
		}
		if (bean.recordid.startsWith("localdata_")) {
			holder.tv_modify.setVisibility(View.VISIBLE);
			holder.tv_delete.setVisibility(View.VISIBLE);
		}	
			
		}
		//如果关闭了任务，则不能进行摘录转任务
		if(CAMApp.isMissionOpen){
			holder.tv_mission.setVisibility(View.VISIBLE);
		}else{
			holder.tv_mission.setVisibility(View.GONE);
		}		

		// Listeners are attached again on each bind so the captured bean and position match the
		// row's current item.
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomDialog blueDialog = new CustomDialog(mContext);
				blueDialog.setCancelable(false);
				blueDialog.setCanceledOnTouchOutside(false);
				blueDialog.setTitle("提示");
				blueDialog.setMessage("确定要删除该会议纪要？");
				blueDialog.setPositiveButton("确定",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only the confirm button sends the delete message; the dialog
								// cannot be closed by back or an outside touch, so the user must
								// pick one of its two buttons.
								Message message = new Message();
								message.what = 1;
								message.obj = bean.recordid;
								message.arg1 = position;
								handler.sendMessage(message);
								blueDialog.dismiss();
							}
						});
				blueDialog.setNegativeButton("取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								blueDialog.dismiss();
							}
						});
				blueDialog.showDialog();
			}
		});

		holder.tv_modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 0;
				message.obj = bean;
				handler.sendMessage(message);
			}
		});
		
		holder.tv_mission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 2;
				message.obj = bean;
				handler.sendMessage(message);
			}
		});
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipeLayout;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * On any result it first sends what 1 to the owner's handler, then removes the entry with the
	 * stored id when msg.what is 0 and shows a failure toast for any other value.
	 */
	private class PostHandler extends Handler {

		private String id;

		public PostHandler(String id) {
			this.id = id;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if (handler != null) {
				handler.sendEmptyMessage(1);
			}
			if (msg.what == 0) {
				// success
				removeItemById(id);
			} else {
				T.showShort(CAMApp.getInstance(), "操作失败，请稍后再试");
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Removes the first entry whose recordid equals id and stops; if that empties the list, the
	 * owner gets message 555 before the redraw. An empty id or no match leaves the list as it is.
	 */
	private void removeItemById(String id) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			if (id.equals(list.get(i).recordid)) {
				list.remove(i);
				if (list != null && list.size() == 0) {
					handler.sendEmptyMessage(555);
				}
				notifyDataSetChanged();
				return;
			}

		}
	}

	/**
	 * Swaps in the new list reference and redraws; later removals act on this list.
	 */
	public void setList(ArrayList<MSDetailBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

}
