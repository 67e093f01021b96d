/*
 * Binds a list of message beans to rows that show a read or unread icon, a title (the sender when
 * the title is null), the content with leading spacing removed, and a friendly time. Rows reuse
 * their inflated views through a Holder stored in the view's tag, and each bind attaches a click
 * listener tied to that row's bean. A click opens the detail screen, posts an asynchronous
 * "hasread" update for the bean's id, flips the local read flag and refreshes the list so the icon
 * changes at once. updateList swaps the actions of matching beans and refreshes.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.MsgDetailActivity;
import com.cyvonia.cam.android.communication.activity.MsgListActivity;
import com.cyvonia.cam.android.communication.bean.ActionBean;
import com.cyvonia.cam.android.communication.bean.Msgbean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MsgAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list by reference, so updateList and clicks change the caller's beans in
	 * place; setList swaps the reference without refreshing.
	 */
	private ArrayList<Msgbean> mList;
	private Context mContext;
	private LayoutProportion proportion;
	private RequestURL res;

	public MsgAdapter(Context context, ArrayList<Msgbean> list) {
		this.mContext = context;
		this.mList = list;
		proportion = CAMApp.getInstance().getProportion();
		res = CAMApp.getInstance().getRequestUrl();
	}

	public void setList(ArrayList<Msgbean> list) {
		this.mList = list;
	}

	/**
	 * Every bean whose id equals the given id gets the new actions, so duplicate ids are all
	 * updated. The refresh runs even when nothing matched or the id is empty.
	 */
	public void updateList(String id, ArrayList<ActionBean> action) {
		if (mList != null && mList.size() > 0 && !StringUtil.isEmpty(id)) {
			for (int i = 0; i < mList.size(); i++) {
				if (id.equals(mList.get(i).getId())) {
					mList.get(i).actions = action;
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list both count as zero rows.
		return (mList != null && mList.size() > 0) ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list is null or empty; otherwise position must be in range.
		return (mList != null && mList.size() > 0) ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.msg_list_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		setView(holder, position);
		return convertView;
	}

	private void setView(Holder holder, int position) {
		// The title is used if non-null, else the sender; both title or sender and content go
		// through cutStartSpace, which needs a non-null string.
		final Msgbean bean = mList.get(position);
		boolean isRead = mList.get(position).isHasRead();
		holder.msgOrNotifyIv.setBackgroundResource(decideMsgOrNotifyIv(isRead));
		String title = mList.get(position).getTitle();
		holder.titleTv
				.setText(cutStartSpace(title == null ? mList.get(position)
						.getSender() : title));
		holder.subTV.setText(cutStartSpace(mList.get(position).getContent()));
		holder.rightTv.setText(DatePeriodUtil.getFriendlyDate(mList.get(
				position).getTime(), true));
		// A new listener is set on every bind, so a recycled row always acts on the bean it now
		// shows.
		holder.itemLayout.setOnClickListener(new ItemOnclick(bean));
	}

	/**
	 * Sends the bean's id with hasread set to true as a UTF-8 JSON body; any failure while
	 * building the request is printed and the request is not sent.
	 */
	private void query(Msgbean bean) {
		QueryTask queryTask = new QueryTask(mContext, null, null);
		HttpPost post = new HttpPost(res.req(RequestURL.Path.Sysmsg));
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("id", bean.getId());
			jobj.put("hasread", true);
			StringEntity se = new StringEntity(jobj.toString(), "utf-8");
			post.setEntity(se);
			HttpJson httpJson = new HttpJson(post);
			queryTask.execute(httpJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class QueryTask extends BaseAsyncTask {
		public QueryTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
			super(context, handler, tasks);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			super.onPostExecute(jsonObj);
			// A cancelled task skips the response check.
			if (isCancelled()) {
				return;
			}
			Helper.check(jsonObj);

		}
	}

	/**
	 * Counts leading characters that match any of the three listed codes or an ASCII space and
	 * returns the rest. For example "  hi" counts 2 and returns "hi"; a string made only of such
	 * characters returns "".
	 */
	private String cutStartSpace(String str) {
		int i = 0;
		char[] chars = str.toCharArray();
		for (int k = 0; k < chars.length; k++) {
			if (chars[k] == 12288 || chars[k] == 8192 || chars[k] == 160
					|| chars[k] == ' ') {
				i++;
			} else {
				break;
			}
		}
		return str.substring(i);
	}

	class Holder {
		public RelativeLayout itemLayout;  
		public RelativeLayout editLay;
		public ImageView msgOrNotifyIv; 
		public TextView titleTv; 
		public TextView subTV; 
		public TextView rightTv; 

		public Holder(View convertView) {
			itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.msg_list_item);
			editLay = (RelativeLayout) convertView.findViewById(R.id.edit_lay);
			msgOrNotifyIv = (ImageView) convertView
					.findViewById(R.id.msg_list_item_img);
			titleTv = (TextView) convertView
					.findViewById(R.id.msg_list_item_title);
			subTV = (TextView) convertView
					.findViewById(R.id.msg_list_item_substate);
			rightTv = (TextView) convertView
					.findViewById(R.id.msg_list_item_datetime);
			ViewGroup.LayoutParams imgPro = msgOrNotifyIv.getLayoutParams();
			// The icon is a square 35% of the row height, e.g. itemH 120 gives 42 by 42 pixels.
			imgPro.height = (int) (proportion.itemH * 0.35);
			imgPro.width = (int) (proportion.itemH * 0.35);
		}
	}

	private int decideMsgOrNotifyIv(boolean isHasRead) {
		return isHasRead ? R.drawable.new_notify_hasread_img
				: R.drawable.new_notify_nomal_img;
	}

	class ItemOnclick implements View.OnClickListener {
		Msgbean bean;

		public ItemOnclick(Msgbean bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, MsgDetailActivity.class);
			intent.putExtra("msgbean", bean);
			intent.putExtra("back", "消息通知");
			// Navigation only happens from that activity; from any other context the bean is still
			// marked read below.
			if (mContext instanceof MsgListActivity) {
				((MsgListActivity) mContext).startActivity(intent);
				((MsgListActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
			// The server update, the local flag and the refresh run after navigation, so the list
			// already shows the read icon on return.
			query(bean);
			bean.setHasRead(true);
			MsgAdapter.this.notifyDataSetChanged();
		}
	}
}
