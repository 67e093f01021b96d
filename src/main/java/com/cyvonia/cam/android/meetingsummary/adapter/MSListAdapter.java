/*
 * Swipe-row adapter for MSBean meeting summaries that lets a presenter delete an entry. After the
 * user confirms, it sends what 0 to the owner's Handler, starts an MSModifyTask delete, and gets
 * the result back through a PostHandler holding that entry's id and position. On success the row
 * is closed and the entry removed from the list; on failure a toast is shown; in both cases the
 * owner first gets what 1.
 */
package com.cyvonia.cam.android.meetingsummary.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.meetingsummary.bean.MSBean;
import com.cyvonia.cam.android.meetingsummary.task.MSModifyTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class MSListAdapter extends BaseMSSwipeAdapter {

	private ArrayList<MSBean> list = new ArrayList<MSBean>();
	private Context mContext = null;
	private Handler handler;

	public MSListAdapter(Context context, ArrayList<MSBean> list,
			Handler handler) {
		this.mContext = context;
		this.handler = handler;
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
		final MSBean bean = list.get(position);
		holder.tv_name.setText(bean.title);
		// Mission and modify are hidden on every row; only delete can show, and only when
		// bean.ispresenter is true.
		holder.tv_mission.setVisibility(View.GONE);
		holder.tv_modify.setVisibility(View.GONE);
		holder.tv_time.setText(bean.time);
		holder.swipeLayout.setSwipeEnabled(true);
		if (bean.ispresenter) {
			holder.tv_delete.setVisibility(View.VISIBLE);
		} else {
			holder.tv_delete.setVisibility(View.GONE);
		}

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
								handler.sendEmptyMessage(0);
								// The PostHandler captures id and position at click time; the
								// entry is later found again by id, and position is used only to
								// close the swipe row.
								new MSModifyTask(mContext, new PostHandler(
										bean.id, position), null).delete(bean.id);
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
	
	private class PostHandler extends Handler {

		private String id;
		private int position;

		public PostHandler(String id, int position) {
			this.id = id;
			this.position = position;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if (handler != null) {
				handler.sendEmptyMessage(1);
			}
			if (msg.what == 0) {
				// success
				closeItem(position);
				removeItemById(id);
			} else {
				T.showShort(CAMApp.getInstance(), "操作失败，请稍后再试");
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Linear search by id that removes only the first match, sends 555 to the owner when the list
	 * becomes empty, then redraws; an empty id is ignored.
	 */
	private void removeItemById(String id) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			if (id.equals(list.get(i).id)) {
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
	 * Replaces the list reference and redraws; later deletes search this list.
	 */
	public void setList(ArrayList<MSBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

}
