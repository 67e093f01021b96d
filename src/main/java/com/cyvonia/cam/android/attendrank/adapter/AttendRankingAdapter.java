package com.cyvonia.cam.android.attendrank.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendrank.bean.AttendRankingBean;
import com.cyvonia.cam.android.attendrank.bean.UnreadMsgBean;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.CAMApp;

import java.util.ArrayList;

/**
 * 考勤排行列表：第一行为自己的排名（有未读点赞时附带条数），其后每行为名次、姓名、出勤率和点赞。
 * 点别人的赞通过 RankCallback 交给调用方发请求，成功后调用 setLiked。
 */
public class AttendRankingAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AttendRankingBean> list;
	private AttendRankingBean selfRanking;
	private ArrayList<Staff> cover;
	private int period;
	private UnreadMsgBean unreadMsgBean;
	private RankCallback callback;

	public interface RankCallback {
		void onListenLike(String staffId);
	}

	public AttendRankingAdapter(Context context, ArrayList<AttendRankingBean> list,
			AttendRankingBean selfRanking, ArrayList<Staff> cover, int period,
			UnreadMsgBean unreadMsgBean) {
		mContext = context;
		this.list = list != null ? list : new ArrayList<AttendRankingBean>();
		this.selfRanking = selfRanking;
		this.cover = cover;
		this.period = period;
		this.unreadMsgBean = unreadMsgBean;
	}

	public void setRankCallback(RankCallback callback) {
		this.callback = callback;
	}

	public void setNewCheckList(ArrayList<AttendRankingBean> list, AttendRankingBean selfRanking,
			ArrayList<Staff> cover) {
		this.list = list != null ? list : new ArrayList<AttendRankingBean>();
		this.selfRanking = selfRanking;
		this.cover = cover;
		notifyDataSetChanged();
	}

	public void clearUnreadMsg() {
		if (unreadMsgBean != null) {
			unreadMsgBean.setUnreadMsg(0);
		}
		notifyDataSetChanged();
	}

	/** 点赞成功：该人赞数加一并标为已赞 */
	public void setLiked(String staffId) {
		for (AttendRankingBean bean : list) {
			if (staffId != null && staffId.equals(bean.getStaffId())) {
				bean.setLiked(true);
				bean.setLikeSum(bean.getLikeSum() + 1);
			}
		}
		notifyDataSetChanged();
	}

	private int selfRows() {
		return selfRanking != null ? 1 : 0;
	}

	@Override
	public int getCount() {
		return selfRows() + list.size();
	}

	@Override
	public Object getItem(int position) {
		return position < selfRows() ? selfRanking : list.get(position - selfRows());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(mContext);
			row.setGravity(Gravity.CENTER_VERTICAL);
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			holder = new Holder();
			holder.rank = new TextView(mContext);
			holder.name = new TextView(mContext);
			holder.rate = new TextView(mContext);
			holder.like = new TextView(mContext);
			holder.like.setPadding(pad, 0, 0, 0);
			row.addView(holder.rank, new LinearLayout.LayoutParams(pad * 4, ViewGroup.LayoutParams.WRAP_CONTENT));
			row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.addView(holder.rate);
			row.addView(holder.like);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		final AttendRankingBean bean = (AttendRankingBean) getItem(position);
		holder.rank.setText(bean.getRanking() > 0 ? String.valueOf(bean.getRanking()) : "-");
		holder.rate.setText(bean.getRate() == null ? "" : bean.getRate());
		holder.like.setText("赞 " + bean.getLikeSum());
		if (position < selfRows()) {
			String name = "我的排名";
			if (unreadMsgBean != null && unreadMsgBean.getUnreadMsg() > 0) {
				name += "（" + unreadMsgBean.getUnreadMsg() + "条新赞）";
			}
			holder.name.setText(name);
			holder.like.setTextColor(Color.GRAY);
			holder.like.setOnClickListener(null);
		} else {
			holder.name.setText(GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(),
					bean.getStaffId()));
			boolean self = bean.getStaffId() != null
					&& bean.getStaffId().equals(CAMApp.getInstance().getSelfId());
			holder.like.setTextColor(bean.isLiked() || self ? Color.GRAY : Color.rgb(0x2f, 0x8c, 0xe6));
			holder.like.setOnClickListener(bean.isLiked() || self ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.onListenLike(bean.getStaffId());
					}
				}
			});
		}
		return convertView;
	}

	private static class Holder {
		TextView rank, name, rate, like;
	}
}
